// Small stand-in for MPAndroidChart's Legend. This stand-in draws no legend; callers only switch
// it off.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
