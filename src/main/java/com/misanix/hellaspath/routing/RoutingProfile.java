/*
 * Base for per-mode travel-time estimates; fromId picks the subclass from a RoutingEngine id, and
 * any id other than bike or car, including NO_ROUTING, yields a WalkingProfile. The base returns
 * null for the template prefix and both variant lists, and subclasses override what they support.
 */
package com.misanix.hellaspath.routing;

import java.util.List;

public abstract class RoutingProfile {
    /**
     * Package-private so subclass constructors can set it directly; it stays 0 unless a subclass
     * or setAverageSpeed assigns it.
     */
    double avgSpeed ;

    public RoutingProfile() {}

    public double getAverageSpeed() {  return avgSpeed ; }

    public abstract double estimateTravelTime(double distance, double ascent, double descent) ;


    public static RoutingProfile fromId(int id) {
        switch (id) {
            case RoutingEngine.PROFILE_BIKE: return new BicycleProfile() ;
            case RoutingEngine.PROFILE_CAR: return new CarProfile() ;
            default:
            case RoutingEngine.PROFILE_WALK: return new WalkingProfile() ;
        }
    }

    public String getTemplatePrefix() {
        return null ;
    }

    public void setAverageSpeed(double value) {
        avgSpeed = value ;
    }

    public List<String> getVariantKeys() {
        return null ;
    }

    public List<String> getVariantValues() {
        return null ;
    }
}
