/*
 * Forwards bounding-box and marker-style requests to the shared UserPOIDatabase, passing the box
 * longitude-first.
 */
package com.misanix.hellaspath.model;

import android.content.Context;

import java.util.List;

public class POIDataSource  {
    UserPOIDatabase db ;

    public POIDataSource(Context context){
        db = UserPOIDatabase.getInstance(context) ;
    }

    public List<POI> fetch(double minLat, double minLon, double maxLat, double maxLon) {
        return db.getPOIsInBox(minLon, minLat, maxLon, maxLat) ;
    }

    public MarkerStyle getMarkerStyle(long poiId){
        return db.getPOIMarkerStyle(poiId) ;
    }
}
