/*
 * Copy of a platform Location, kept as its own type for the last known fix.
 */
package com.misanix.hellaspath.model;

import android.location.Location;

public class LastKnownLocation extends Location {
    public LastKnownLocation(Location location) {
        super(location);
    }
}
