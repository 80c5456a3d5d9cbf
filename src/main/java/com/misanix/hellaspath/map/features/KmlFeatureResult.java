/*
 * Wraps a KML feature from a stored overlay as a spatial query result of type "kml", together with
 * the overlay entry it came from. Its position is the centre of the feature's bounding box, and it
 * counts as named only when the feature's name is non-empty.
 */
package com.misanix.hellaspath.map.features;

import com.misanix.hellaspath.storage.OverlayDatabase;

import org.apache.commons.lang3.StringUtils;
import org.osmdroid.bonuspack.kml.KmlFeature;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

public class KmlFeatureResult extends SpatialQueryResult
{

    public OverlayDatabase.OverlayEntry container;

    public KmlFeatureResult(KmlFeature f, OverlayDatabase.OverlayEntry container) {
        super("kml");
        feature = f;
        this.container = container;
    }

    public KmlFeature feature;

    @Override
    public GeoPoint getCoords() {
        BoundingBox bb = feature.getBoundingBox();
        return new GeoPoint(bb.getCenterLatitude(), bb.getCenterLongitude());
    }

    @Override
    public boolean hasName() {
        return !StringUtils.isEmpty(feature.mName);
    }
}
