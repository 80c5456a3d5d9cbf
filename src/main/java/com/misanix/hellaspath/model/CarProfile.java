/*
 * Estimates car travel time as distance over a 70000 average speed, ignoring ascent and descent;
 * 35000 gives 0.5.
 */
package com.misanix.hellaspath.model;

public class CarProfile extends RoutingProfile {

    public CarProfile() {
        avgSpeed = 70 * 1000;

    }

    @Override
    public double estimateTravelTime(double distance, double ascent, double descent) {
        return (distance) / getAverageSpeed();
    }
}
