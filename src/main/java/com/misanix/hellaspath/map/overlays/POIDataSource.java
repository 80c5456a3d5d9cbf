/*
 * Thin adapter over UserPOIDatabase that fetches POIs inside a bounding box and their marker
 * styles, and keeps the id of one selected POI.
 */
package com.misanix.hellaspath.map.overlays;

import android.content.Context;

import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.model.POI;
import com.misanix.hellaspath.storage.UserPOIDatabase;

import java.util.List;

public class POIDataSource{

     UserPOIDatabase db;

    Long selection = null;

    public POIDataSource(Context context) {
        db = UserPOIDatabase.getInstance(context);
    }

    public void setSelection(Long id) {
        this.selection = id;
    }

    /**
     * Arguments arrive longitude first and are passed on latitude first.
     */
    public List<POI> fetch(double minLon, double minLat, double maxLon, double maxLat) {
        return db.getPOIsInBox(minLat, minLon, maxLat, maxLon);
    }

    public MarkerStyle getMarkerStyle(long poiId) {
        return db.getPOIMarkerStyle(poiId);
    }


    public boolean isSelected(long id) {
        // A null selection matches no id.
        return ( selection != null ) && selection == id;
    }
}
