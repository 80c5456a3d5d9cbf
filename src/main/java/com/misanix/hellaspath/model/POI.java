/*
 * Plain data holder for a POI record; ele and time are boxed and may be null, and media starts as
 * an empty list.
 */
package com.misanix.hellaspath.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.osmdroid.util.GeoPoint;

public class POI {
    public long id, folder;
    public String label;
    public String style, category, categoryName;
    public GeoPoint coords;
    public Double ele;

    public String desc = null;
    public List<Attachment> media = new ArrayList<>();

    public int priority ;

    public Long time;

    public String name;

    public Map<String, String> tags;
}
