/*
 * KML folder: a container tagged with the FOLDER feature type.
 */
package com.misanix.hellaspath.storage.kml;

public class KmlFolder extends KmlContainer {


    public KmlFolder() {
        super(FOLDER);
    }

}
