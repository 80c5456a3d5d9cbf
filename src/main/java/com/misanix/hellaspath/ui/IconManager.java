/*
 * Loads a JSON asset of POI categories and their icons on first access and resolves each icon name
 * to a drawable resource id by reflection. It then answers queries for categories, icon ids and
 * per-icon drawing info. getInstance creates the single instance and runs loadIcons once.
 * loadIcons reads the asset, parsePOICategories walks the "categories" object, and
 * queryIconResourceId strips suffix markers and tries three name prefixes. Two maps hold the
 * state: icons maps a category to the icon ids that resolved, and resourceIds maps an icon id to
 * its Resource. Icons with no matching drawable are left out of both maps.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;

import com.misanix.hellaspath.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IconManager {

    /**
     * Drawable id plus flags from the icon's suffix in the JSON: "*" sets isOpaque only, "+" sets
     * both isOpaque and anchorBottom.
     */
    public static class Resource {
        public int id ;
        public boolean isOpaque;
        public boolean anchorBottom;

        Resource(int id, boolean isOpaque, boolean anchorBottom) {
            this.id = id;
            this.isOpaque = isOpaque;
            this.anchorBottom = anchorBottom;
        }

    }

    /**
     * Category name to resolved icon ids, in the order the JSON array lists them; filled only by
     * parsePOICategories.
     */
    private HashMap<String, List<String>> icons = new HashMap<>();
    /**
     * Icon id (suffix stripped, dashes kept) to its Resource; an id listed in several categories
     * keeps the flags of the last one parsed.
     */
    private HashMap<String, Resource> resourceIds = new HashMap<>();

    static IconManager instance;

    /**
     * The first call builds the instance and loads the data; later calls ignore ctx. If loading
     * throws, the instance is still kept, with whatever the maps hold.
     */
    public static IconManager getInstance(Context ctx) {
        if ( instance == null ) {
            instance = new IconManager();
            try {
                instance.loadIcons(ctx);
            } catch (Exception e) { e.printStackTrace(); }
        }
        return instance;
    }

    private void loadIcons(Context ctx) throws IOException {
        try {
            InputStream is = ctx.getAssets().open("poi_categories.json");
            // The whole asset is read into one buffer sized by available(), then decoded as UTF-8.
            byte []buffer = new byte[is.available()];
            is.read(buffer);
            is.close();

            String json = new String(buffer, "UTF-8");
            parsePOICategories(json);
        } catch (IOException e) {
           e.printStackTrace();
        }

    }


    /**
     * Looks up a static int field named iconName on R.drawable and returns its value, or -1 when
     * no such field exists. A field name cannot contain dashes, which is why callers convert them
     * first.
     */
    private int getIconResourceId(String iconName) {
        int resId = -1;
        try {
           Field field = R.drawable.class.getDeclaredField(iconName);
           resId = field.getInt(null) ;
        } catch (NoSuchFieldException | IllegalAccessException e) { }

       return resId;
    }

    private void parsePOICategories(String json) {
        try {
            JSONObject jsonRoot = new JSONObject(json) ;
            JSONObject jsonCategories = jsonRoot.getJSONObject("categories");
            Iterator<String> it = jsonCategories.keys();
            while(it.hasNext()){
                String cat = it.next();

                // Each category must be an object with an "icons" array; a malformed entry throws
                // JSONException, which ends the loop, so later categories stay unloaded.
                JSONObject obj = jsonCategories.getJSONObject(cat);

                JSONArray jsonIcons = obj.getJSONArray("icons") ;

                List<String> ids = new ArrayList<>() ;

                for( int i=0 ; i<jsonIcons.length() ; i++ )
                    queryIconResourceId(jsonIcons.getString(i), ids);

                // A category is stored even when none of its icons resolved, giving an empty list.
                icons.put(cat, ids) ;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: "fuel-station+" gives id "fuel-station", opaque and bottom-anchored, tried as
     * fuel_station, then osmand_fuel_station, then osmand_poi_colored_fuel_station; the first
     * match is recorded and the rest are skipped.
     */
    private void queryIconResourceId(String id, List<String> ids )  {
        boolean isOpaque = false;
        boolean anchorBottom = false;

        if( id.endsWith("*") ) {
            id = id.substring(0, id.length() - 1);
            isOpaque = true ;
        } else if ( id.endsWith("+") ) {
            isOpaque = true ;
            anchorBottom = true ;
            id = id.substring(0, id.length() - 1);
        }

        // Only the lookup name uses underscores; the stored id keeps its dashes so callers can use
        // the JSON spelling.
        String iconName = id.replace('-', '_') ;

        int resId = getIconResourceId(iconName) ;
        if ( resId != -1 ) {
            ids.add(id);
            resourceIds.put(id, new Resource(resId, isOpaque, anchorBottom));
            return ;
        }

        resId = getIconResourceId("osmand_" + iconName) ;
        if ( resId != -1 ) {
            ids.add(id);
            resourceIds.put(id, new Resource(resId, isOpaque, anchorBottom));
            return ;
        }

        resId = getIconResourceId("osmand_poi_colored_" + iconName) ;

        if ( resId != -1 ) {
            ids.add(id);
            resourceIds.put(id, new Resource(resId, isOpaque, anchorBottom));
            return ;
        }

    }

    /**
     * A known category returns the stored list itself, so a caller that changes it changes the
     * manager's data; an unknown one gets a fresh empty list.
     */
    public List<String> getIconIdsForCategory(String cat) {
        if ( icons.containsKey(cat) ) return icons.get(cat) ;
        else return new ArrayList<>() ;
    }

    /**
     * A copy of the keys, in HashMap order rather than file order.
     */
    public List<String> getCategories() {
        return new ArrayList<>(icons.keySet());
    }

    /**
     * Returns null for an id that never resolved to a drawable.
     */
    public Resource getResourceId(String id) {
        if ( resourceIds.containsKey(id) ) return resourceIds.get(id) ;
        else return null ;
    }
}
