/*
 * Plain holder for a route's name, its descriptions in desc and desc_en, and its stats and details
 * text, all set by the constructor.
 */
package com.misanix.hellaspath.model;

public class RouteDetails {
    public String name ;
    public String desc ;
    public String desc_en ;
    public String stats ;
    public String details ;

    public RouteDetails(String name, String desc, String desc_en, String stats, String details) {
        this.name = name ;
        this.desc = desc ;
        this.desc_en = desc_en ;
        this.stats = stats ;
        this.details = details ;
    }

}
