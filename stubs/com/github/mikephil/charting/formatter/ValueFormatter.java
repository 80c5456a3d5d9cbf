// Small stand-in for MPAndroidChart's ValueFormatter: turns an axis or data value into its label.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public abstract class ValueFormatter {

    /** Default label: the number with at most two decimals. */
    public String getFormattedValue(float value) {
        return new DecimalFormat("0.##").format(value);
    }
}
