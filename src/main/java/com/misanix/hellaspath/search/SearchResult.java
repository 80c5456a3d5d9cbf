/*
 * Plain data record for one search hit from any source. type holds one of the constants below, and
 * dist stays null when no distance is known.
 */
package com.misanix.hellaspath.search;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

public class SearchResult {

    public int type ; // route, peak, poi etc
    public String title ;
    public String subTitle ;
    public String category ;
    public GeoPoint coords ;
    public long id ;
    public String query ;
    public String tag ;
    public Double dist = null;
    public BoundingBox box = null;

    public static final int PLACES = 0 ;
    public static final int ROUTES = 1 ;
    public static final int WPTS = 2 ;
    public static final int PEAKS = 3 ;
    public static final int USER_POIS = 4 ;
    public static final int MAP_POIS = 5 ;
    public static final int TRACKS = 6 ;
}
