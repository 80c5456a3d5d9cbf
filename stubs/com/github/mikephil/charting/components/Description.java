// Small stand-in for MPAndroidChart's Description. Callers set no text, so nothing is drawn;
// they only switch it off.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
