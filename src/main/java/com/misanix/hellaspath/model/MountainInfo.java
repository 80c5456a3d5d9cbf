/*
 * Holds a mountain's id, name and track count; toString returns just the name.
 */
package com.misanix.hellaspath.model;

public class MountainInfo {
    public long id ;
    public String name ;
    public int numTracks ;

    public MountainInfo(long id, String name, int numTracks) {
        this.id = id ;
        this.name = name ;
        this.numTracks = numTracks ;
    }

    @Override
    public String toString() { return name ; }
}
