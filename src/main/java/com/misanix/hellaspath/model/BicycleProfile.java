package com.misanix.hellaspath.model;

public class BicycleProfile extends RoutingProfile {

    public BicycleProfile() {
        avgSpeed = 15 * 1000;

    }

    private static final double uphillFactor = 8;
    private static final double downhillFactor = 8;
    private static final double roughnessCost = 1;

    /**
     * Effective distance is distance + 8*ascent - 8*descent, but never less than distance; e.g. 1000, 50 up, 0 down gives 1400 /
     * 15000 ≈ 0.093.
     */
    @Override
    public double estimateTravelTime(double distance, double ascent, double descent) {
        return roughnessCost * Math.max(distance + uphillFactor * ascent - downhillFactor * descent, distance) / getAverageSpeed();
    }
}
