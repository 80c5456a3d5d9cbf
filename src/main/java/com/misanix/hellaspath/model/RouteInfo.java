/*
 * Holds a route's id, name and mountain id; toString returns only the name.
 */
package com.misanix.hellaspath.model;

public class RouteInfo {
    public long id ;
    public String name ;
    public long mntId ;

    public RouteInfo(long id, String name, long mountainId) {
        this.id= id ;
        this.name = name ;
        this.mntId = mountainId ;
    }

    @Override
    public String toString() {
        return name ;
    }
}
