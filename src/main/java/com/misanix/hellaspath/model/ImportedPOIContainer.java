/*
 * Tree of imported POIs: each node holds its own POIs and nested folders. hasPOIs searches
 * depth-first and returns true at the first node with a POI; a tree of empty folders gives false.
 */
package com.misanix.hellaspath.model;

import java.util.ArrayList;

public class ImportedPOIContainer {
    public ArrayList<POI> pois = new ArrayList<>() ;
    public ArrayList<ImportedPOIContainer> folders = new ArrayList<>() ;
    public String name ;

    public boolean hasPOIs() {
        if ( !pois.isEmpty() ) return true ;
        for( ImportedPOIContainer c: folders ) {
            if ( c.hasPOIs() ) return true ;
        }
        return false ;
    }
}
