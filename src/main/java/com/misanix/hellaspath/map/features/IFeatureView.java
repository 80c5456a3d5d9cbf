/*
 * Contract for map panels that display a spatial query result and hide.
 */
package com.misanix.hellaspath.map.features;

public interface IFeatureView {
    void show(SpatialQueryResult result) ;
    void hide() ;
}
