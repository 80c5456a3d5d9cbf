// Small stand-in for MPAndroidChart's XAxis. Labels are drawn below the data, the one position
// the callers choose.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition { BOTTOM }

    public void setPosition(XAxisPosition position) {
    }
}
