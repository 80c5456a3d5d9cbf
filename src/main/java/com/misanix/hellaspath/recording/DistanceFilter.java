/*
 * Passes a point only if its first two coordinates lie at least the threshold away from the last
 * passed point, comparing squared distances; the first point after init always passes.
 */
package com.misanix.hellaspath.recording;

public class DistanceFilter {

    private double[] prev = null;
    private double distThresholdSq;

    public DistanceFilter(Double distThreshold) {
        distThresholdSq = distThreshold * distThreshold;
        init();
    }

    public void init() {
        prev = null;
    }

    public boolean filter(double[] pt) {
        if ( prev == null ) {
            prev = pt;
            return true;
        }

        double dx = pt[0] - prev[0], dy = pt[1] - prev[1];

      double dist2 = dx*dx + dy*dy;

      if ( dist2 < distThresholdSq ) return false;

      prev = pt;

      return true;
    }

}
