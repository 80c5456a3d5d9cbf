/*
 * Loads, once, a mapping from POI category names to icon ids, and from each id to a drawable
 * resource with display flags, out of the poi_categories.json asset. Each id in the JSON is
 * resolved by reflection on R.drawable, trying the bare name, then the osmand_ prefix, then
 * osmand_poi_colored_. Ids that match none of these are left out of both maps. Lookups return an
 * empty list or null for unknown keys rather than failing.
 */
package com.misanix.hellaspath.model;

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
    static IconManager instance;

    private HashMap<String, List<String>> icons = new HashMap<>();
    private HashMap<String, Resource> resourceIds = new HashMap<>();


    /**
     * Resolved drawable id plus the flags taken from the id's suffix in the JSON.
     */
    public static class Resource {
        public int id;
        public boolean isOpaque, anchorBottom;

        Resource(int id, boolean isOpaque, boolean anchorBottom) {
            this.id = id;
            this.isOpaque = isOpaque;
            this.anchorBottom = anchorBottom;
        }
    }

    /**
     * Built once with the first caller's context; a load failure is only printed and leaves the
     * maps empty or partly filled.
     */
    public static IconManager getInstance(Context context) {
        if ( instance == null ) {
            instance = new IconManager();
            try {
                instance .loadIcons(context) ;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return instance;
    }

    private void loadIcons(Context context) throws IOException {
        InputStream is;
        try {
            is = context.getAssets().open("poi_categories.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // The whole asset is decoded as UTF-8 before parsing.
            parsePOICategories(new String(buffer, "UTF-8"));

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private int getIconResourceId(String pIdentifier) {
        try {
            // Looks up a static int field by exact name, read with a null target; a missing field
            // yields -1.
            Field field = R.drawable.class.getDeclaredField(pIdentifier);
            return field.getInt(null);
        } catch (NoSuchFieldException e) {
            return -1;
        } catch (IllegalAccessException e) {
            return -1;
        }
    }

    private void parsePOICategories(String json) {

        try {
            JSONObject root = new JSONObject(json);
            // Expected shape: a categories object whose keys are category names, each holding an
            // icons array of id strings. A JSON error stops parsing at that point, keeping the
            // categories already stored.
            JSONObject categoriesObj = root.getJSONObject("categories");

            Iterator<String> keys = categoriesObj.keys();

            while (keys.hasNext()) {

                String category = keys.next();

                JSONObject categoryObj = categoriesObj.getJSONObject(category);
                JSONArray iconsArray = categoryObj.getJSONArray("icons");

                ArrayList<String> categoryIcons = new ArrayList<>();

                for (int i = 0; i<iconsArray.length(); i++) {
                    String id = iconsArray.getString(i);
                    queryIconResourceId(id, categoryIcons);
                }

                // A category is stored even when none of its icons resolved, giving an empty list.
                icons.put(category, categoryIcons);
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void queryIconResourceId(String id, List<String> categoryIcons) {

        // A trailing * marks opaque, + marks opaque and bottom-anchored, and no suffix leaves both
        // false: bench* gives id bench, opaque, while bench gives id bench, not opaque.
        boolean isOpaque = true, anchorBottom = false;
        if ( id.endsWith("*") ) {
            id = id.substring(0, id.length()-1);
            isOpaque = true;
        }
        else if ( id.endsWith("+") ) { // this forces anchor at the bottom end of the vertical axis
            id = id.substring(0, id.length()-1);
            anchorBottom = true;
            isOpaque = true;
        }
        else isOpaque = false;

        // Resource field names cannot hold hyphens, so picnic-site is looked up as picnic_site
        // while the map key keeps picnic-site.
        String name = id.replace('-', '_');

        int resId = getIconResourceId(name);

        if ( resId != -1 ) {

            categoryIcons.add(id);
            // If an id appears in several categories, the last one read sets its Resource flags.
            resourceIds.put(id, new Resource(resId, isOpaque, anchorBottom));
            return;
        }

        resId = getIconResourceId("osmand_" + name);
        if ( resId != -1 ) {

            categoryIcons.add(id);
            resourceIds.put(id, new Resource(resId, isOpaque, anchorBottom));
            return;
        }

        resId = getIconResourceId("osmand_poi_colored_" + name);
        if ( resId != -1 ) {

            categoryIcons.add(id);
            resourceIds.put(id, new Resource(resId, isOpaque, anchorBottom));
        }

    }

    public List<String> getIconIdsForCategory(String cat) {
        // Returns the stored list itself for a known category, or a new empty list.
        if ( icons.containsKey(cat) )
            return icons.get(cat);
        else return new ArrayList<String>() ;
    }

    public List<String> getCategories() {
        // A copy of the keys, in no fixed order since they come from a HashMap.
        return new ArrayList<String>(icons.keySet());
    }

    public Resource getResourceId(String id) {
        if ( resourceIds.containsKey(id) ) {
            return resourceIds.get(id);
        }
        else return null;
    }

}
