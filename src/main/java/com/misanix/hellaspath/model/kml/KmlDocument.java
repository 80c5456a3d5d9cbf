/*
 * Top-level container, tagged with the DOCUMENT type and otherwise the same as its parent.
 */
package com.misanix.hellaspath.model.kml;

public class KmlDocument extends KmlContainer {

    public KmlDocument() {
        super(DOCUMENT);
    }

}
