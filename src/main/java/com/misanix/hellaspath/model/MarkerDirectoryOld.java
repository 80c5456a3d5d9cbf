/*
 * Lazily creates one shared directory of four MarkerOld entries keyed by ids 0 to 3. The first
 * getInstance call builds and fills it, and later calls return the same object whatever Context
 * they pass.
 */
package com.misanix.hellaspath.model;

import android.content.Context;
import android.util.SparseArray;

import com.misanix.hellaspath.R;

import java.util.ArrayList;

public class MarkerDirectoryOld {

    static MarkerDirectoryOld instance ;

    private SparseArray<MarkerOld> markers = new SparseArray<>() ;

    public static MarkerDirectoryOld getInstance(Context ctx) {
        if ( instance == null ) {
            instance = new MarkerDirectoryOld() ;
            instance.loadMarkers(ctx) ;
        }

        return instance ;
    }

    private void loadMarkers(Context ctx) {
        markers.put(0, new MarkerOld(0, R.drawable.ic_map_marker_red, 0.5f, 1)) ;
        markers.put(1, new MarkerOld(1, R.drawable.ic_map_marker_blue, 0.5f, 1)) ;
        markers.put(2, new MarkerOld(2, R.drawable.ic_map_marker_brown, 0.5f, 1)) ;
        markers.put(3, new MarkerOld(3, R.drawable.ic_camera, 0.5f, 0.5f)) ;
    }


    /**
     * Returns null for an id with no entry.
     */
    public MarkerOld getMarker(int id) {
        return markers.get(id) ;
    }

    public ArrayList<MarkerOld> getMarkerList() {
        // SparseArray keeps its keys sorted, so the list comes out in id order, 0 to 3.
        ArrayList<MarkerOld> lst = new ArrayList<>(markers.size()) ;
        for (int i=0 ; i<markers.size();i++) {
            MarkerOld mi = markers.valueAt(i) ;

            lst.add(mi) ;
        }

        return lst ;
    }
}
