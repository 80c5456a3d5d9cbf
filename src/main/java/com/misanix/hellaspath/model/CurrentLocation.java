/*
 * Copy of a platform Location, kept as its own type for the current fix.
 */
package com.misanix.hellaspath.model;

import android.location.Location;

public class CurrentLocation extends Location {
    public CurrentLocation(Location location) {
        super(location);
    }
}
