/*
 * Estimates walking time by counting each unit of ascent as eight units of distance and ignoring
 * descent: length 1000 with ascent 100 counts as 1800.
 */
package com.misanix.hellaspath.model;

public class WalkingProfile extends RoutingProfile {

    public WalkingProfile() {
        avgSpeed = 5000.0 ;
    }

    @Override
    public double estimateTravelTime(double length, double totalAscent, double totalDescent) {
        return (length + 8 * totalAscent) / getAverageSpeed() ;
    }
}
