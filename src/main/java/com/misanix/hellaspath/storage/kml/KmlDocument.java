/*
 * Top-level KML container, tagged with the DOCUMENT feature type.
 */
package com.misanix.hellaspath.storage.kml;

public class KmlDocument extends KmlContainer {

    public KmlDocument() {
        super(DOCUMENT);
    }

}
