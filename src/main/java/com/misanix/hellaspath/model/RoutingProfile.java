/*
 * Abstract travel-time model per routing mode with a settable average speed. fromId maps
 * RoutingEngine profile codes to subclasses and falls back to walking for any other code,
 * including NO_ROUTING.
 */
package com.misanix.hellaspath.model;

public abstract class RoutingProfile {


    double avgSpeed;

    public abstract double estimateTravelTime(double dist, double ascent, double descent);

    public static RoutingProfile fromId(int id) {
        switch ( id ) {
            case  RoutingEngine.PROFILE_BIKE: return new BicycleProfile();
            case  RoutingEngine.PROFILE_CAR: return new CarProfile();
            default:
            case  RoutingEngine.PROFILE_WALK: return new WalkingProfile();
        }
    }

    public double getAverageSpeed(){
        return avgSpeed;
    }

    public void setAverageSpeed(double avgSpeed){
        this.avgSpeed = avgSpeed;
    }

}
