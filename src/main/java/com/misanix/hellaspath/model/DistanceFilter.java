/*
 * Accepts a point only if it lies at least the threshold from the last accepted point, comparing
 * squared distances on the first two coordinates; with threshold 2, (1,1) after (0,0) gives 2 < 4
 * and is dropped.
 */
package com.misanix.hellaspath.model;

public class DistanceFilter {

    public DistanceFilter(Double dist) {
        distThresholdSq = dist * dist;
        init();
    }

    public boolean filter(double x[]) {

        if ( prev == null ) {
            prev = x;
            return true;
        }

        double d = (x[0] - prev[0]) * (x[0] - prev[0]) + (x[1] - prev[1]) * (x[1] - prev[1]);

        if ( d < distThresholdSq ) return false;
        else {
            prev = x;
            return true;
        }

    }

    public void init() { prev = null; }

    private double[] prev = null;
    private double distThresholdSq ;
}
