/*
 * Nested container tagged with the FOLDER type, adding nothing to its parent.
 */
package com.misanix.hellaspath.model.kml;

public class KmlFolder extends KmlContainer {

    public KmlFolder() {
        super(FOLDER);
    }


}
