/*
 * Plain data holder for one search hit: display texts, category, a type code from the constants
 * below, a point or a box, an id, an optional distance, and the query text that produced it.
 */
package com.misanix.hellaspath.model;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

public class SearchResult {
    public String query;
    public String title;
    public String subTitle;
    public String category;
    public int type;
    public GeoPoint coords;
    public BoundingBox box;
    public long id;
    /**
     * null means no distance is known.
     */
    public Double dist = null;

    public static final int PLACES = 0, ROUTES = 1, WPTS = 2, PEAKS = 3, POIS = 4;
}
