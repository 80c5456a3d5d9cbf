package com.misanix.hellaspath.model;

/**
 * Class holding various options for drawing markers on the map
 */

public class MarkerDrawOptions {

    public int labelSize;
    public MarkerOld marker;
    public int markerSize;


    public MarkerDrawOptions(MarkerOld marker, int markerSize, int labelSize) {
        this.labelSize = labelSize;
        this.marker = marker;
        this.markerSize = markerSize;
    }
}
