/*
 * Reads map points of interest from a SpatiaLite file whose path comes from the app preferences,
 * and never creates or migrates its schema. getInstance keeps one shared helper and reopens it
 * only when the configured path changes. The fetch, getPOI, nearest, fetchRadius, queryLoc and
 * query methods each build SQL whose name columns carry the current language code as a suffix,
 * read the cursor by column position into MapPOI, MapPOIResult or SearchResult objects, and turn
 * the JSON attrs column into a map through fromJSON. On a database error these read methods log it
 * and return whatever they had gathered so far, or null for single-item and bounding-box lookups.
 */
package com.misanix.hellaspath.storage;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.map.features.MapPOIResult;
import com.misanix.hellaspath.map.features.SpatialQueryResult;
import com.misanix.hellaspath.model.MapPOI;
import com.misanix.hellaspath.preferences.AppPreferences;
import com.misanix.hellaspath.search.SearchPreferences;
import com.misanix.hellaspath.search.SearchResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.spatialite.database.SQLiteDatabase;
import org.spatialite.database.SQLiteOpenHelper;

public class MapPOIDatabase extends SQLiteOpenHelper {

    final static int DATABASE_V1 = 1;
    final static int DATABASE_V2 = 2;
    final static int DATABASE_VERSION = 1;
    /**
     * Shared helper handed out by getInstance; it is replaced, and the old one closed, whenever
     * the preferred file path differs from its filePath.
     */
    static MapPOIDatabase sInstance;

    /**
     * Absolute path of the opened file, which getInstance compares with the preference value to
     * decide whether to reopen.
     */
    String filePath;

    private static final String TAG = MapPOIDatabase.class.getSimpleName();

    /**
     * Returns null when the preferred file does not exist, so callers must check for null before
     * querying. When the file exists, it reuses sInstance while the path string is unchanged;
     * otherwise it closes the old helper before building a new one, so at most one helper from
     * this method stays open.
     */
    public static MapPOIDatabase getInstance(Context context) {

        String filepath = AppPreferences.getInstance().mapDisplay.getCurrentMapPOIs();
        File f = new File(filepath);

        if(!f.exists())return null;

        if(sInstance == null || ! filepath.equals(sInstance.filePath)) {
            if (sInstance != null)
                sInstance.close();
            sInstance = new MapPOIDatabase(context, f);
        }

        return sInstance;
    }

    public MapPOIDatabase(Context context, File f) {
        // The file is passed in through a DatabaseContext and the name argument is left empty.
        super(new DatabaseContext(context, f), "", null, DATABASE_VERSION);

        filePath = f.getAbsolutePath() ;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // Stamping the version before the helper checks it makes the stored version match
        // DATABASE_VERSION, so the helper does not go on to call onCreate or onUpgrade on a
        // prebuilt file.
        db.setVersion(DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // can't create a db....

        Log.i(TAG, "Creating database");

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the POIs whose spatial-index entry falls in the box minx..maxx, miny..maxy,
     * optionally limited to the tag row ids in tagIdx. A null or empty tagIdx applies no tag
     * filter. For example, tagIdx [3, 7] adds "pois.tag IN (3,7) AND " before the spatial
     * condition.
     */
    public List<MapPOI> fetch( double minx, double miny, double maxx, double maxy, List<Integer> tagIdx ) {

        List<MapPOI> res = new ArrayList<>() ;

        StringBuilder sb = new StringBuilder();
        // Column order here fixes the cursor indexes read below: 0 rowid, 1 osm_id, 2 name, 3 lat,
        // 4 lon, 5 tag key, 6 tag name, 7 attrs.
        sb.append("SELECT pois.rowid, pois.osm_id, pois.name_") ;
        String lang = Application.getLanguage() ;
        sb.append(lang) ;
        sb.append(", ST_Y(centroid) as lat, ST_X(centroid) as lon, tags.key, tags.name_") ;
        sb.append(lang);
        sb.append(",attrs FROM pois JOIN tags ON tags.rowid = pois.tag WHERE ") ;

        if (tagIdx != null && !tagIdx.isEmpty()) {
            sb.append("pois.tag IN (");

            boolean first = true ;
            for (Integer t : tagIdx) {
                if (!first) sb.append(",") ;
                sb.append(t) ;
                first = false ;
            }

            sb.append(") AND ");
        }

        // The spatial-index subquery limits the result to rows whose bounding rectangle meets the
        // search frame, so only candidates inside the box are joined and returned.
        sb.append("pois.rowid IN ( SELECT ROWID FROM SpatialIndex WHERE f_table_name='pois' AND search_frame = ");
        sb.append(SpatialDatabase.buildMBR(minx, miny, maxx, maxy)) ;
        sb.append(") ") ;

        SQLiteDatabase db = getReadableDatabase();
        try {
            try (Cursor cursor = db.rawQuery(sb.toString(), null)) {

                while (cursor.moveToNext()) {

                    long id = cursor.getLong(0);
                    String osmid = cursor.getString(1);
                    String name = cursor.getString(2);
                    double lat = cursor.getDouble(3) ;
                    double lon = cursor.getDouble(4) ;

                    String tag = cursor.getString(5) ;
                    String tagName = cursor.getString(6) ;
                    String attrs = cursor.getString(7) ;

                    MapPOI o = new MapPOI() ;
                    o.id = id ;
                    o.osmId = osmid ;
                    o.coords = new GeoPoint(lat, lon) ;
                    o.name = name ;
                    o.tag = tag ;
                    o.tagName = tagName ;
                    // If attrs is not a JSON object, fromJSON throws and the outer catch ends the
                    // loop, so the list keeps only the rows read before it.
                    o.attrs = fromJSON(attrs) ;
                    res.add(o) ;

                }
            }
        }
        catch (Exception e) {
            Log.e("TAG", e.getMessage()) ;
        }

        return res ;
    }

    /**
     * Looks up one POI by rowid, including its munic and pref names from the admin table. Returns
     * null when no row matches or the query fails. Because the admin tables are inner joins, a POI
     * without matching munic or pref rows also yields null.
     */
    public MapPOI getPOI( long poiId  ) {

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT pois.osm_id, pois.name_") ;
        String lang = Application.getLanguage() ;
        sb.append(lang);
        sb.append(", ST_Y(centroid) as lat, ST_X(centroid) as lon, tags.key, tags.name_") ;
        sb.append(lang);
        sb.append(", munic.name_");
        sb.append(lang);
        sb.append(", pref.name_");
        sb.append(lang);
        sb.append(",attrs FROM pois JOIN tags ON tags.rowid = pois.tag ");
        sb.append(" JOIN admin as munic ON munic.ROWID = pois.munic");
        sb.append(" JOIN admin as pref ON pref.ROWID = pois.pref ");
        // The id is bound as a parameter rather than appended, and the cursor reads columns 0 to 8
        // in select order: osm_id, name, lat, lon, key, tag name, munic, pref, attrs.
        sb.append("WHERE pois.ROWID = ?") ;

        SQLiteDatabase db = getReadableDatabase();
        try (Cursor cursor = db.rawQuery(sb.toString(), new String[]{String.valueOf(poiId)})) {

            if (cursor.moveToNext()) {

                String osmid = cursor.getString(0);
                String name = cursor.getString(1);
                double lat = cursor.getDouble(2);
                double lon = cursor.getDouble(3);

                String tag = cursor.getString(4);
                String tagName = cursor.getString(5);
                String munic = cursor.getString(6);
                String pref = cursor.getString(7);
                String attrs = cursor.getString(8);

                MapPOI o = new MapPOI();
                o.id = poiId;
                o.osmId = osmid;
                o.coords = new GeoPoint(lat, lon);
                o.name = name;
                o.tag = tag;
                o.tagName = tagName;
                o.munic = munic ;
                o.pref = pref ;
                o.attrs = fromJSON(attrs);

                return o;
            }
        }
        catch (Exception e) {
            Log.e("TAG", e.getMessage()) ;
        }

        return null ;
    }




    /**
     * Joins ids with commas for an IN list, e.g. [4, 9] gives "4,9".
     */
    private static String makeInclusionClause(List<Long> ids) {

        return TextUtils.join(",", ids);
    }

    /**
     * Parses the attrs text as a JSON object and copies each member as a string. Input that is not
     * a JSON object makes the parse throw, and every caller catches this in its query try block.
     */
    static Map<String, String> fromJSON(String string) {
        JsonObject obj = JsonParser.parseString(string).getAsJsonObject() ;

        Map<String, String> data = new HashMap<>() ;

        for( String key: obj.keySet() ) {
            String val = obj.get(key).getAsString();
            if ( val != null)
                data.put(key, val) ;
        }

        return data ;
    }

    /**
     * Finds POIs whose centroid Distance to (lat, lon) is below range, ordered nearest first. A
     * circle-shaped frame from SpatialDatabase.circleMBR narrows the candidates through the
     * spatial index, and the exact distance filter then drops those outside the circle.
     */
    public ArrayList<SpatialQueryResult> nearest(double lat, double lon, double range)  {

        ArrayList<SpatialQueryResult> res = new ArrayList<>() ;
        String lang = Application.getLanguage() ;
        StringBuilder sb = new StringBuilder() ;
        sb.append("SELECT pois.ROWID, pois.osm_id, pois.name_") ;
        sb.append(lang) ;
        sb.append(" as name, ST_Y(centroid) as lat, ST_X(centroid) as lon, attrs, munic.name_");
        sb.append(lang);
        sb.append(", pref.name_");
        sb.append(lang) ;

        // The computed distance is aliased so the WHERE and ORDER BY clauses can refer to it by
        // name. Cursor indexes follow this select list: 0 ROWID, 1 osm_id, 2 name, 3 lat, 4 lon, 5
        // attrs, 6 munic, 7 pref, 8 distance, 9 key, 10 tag name.
        sb.append(" ,Distance(centroid, ");
        sb.append(SpatialDatabase.makePoint(lat, lon)) ;

        sb.append(") as distance, tags.key, tags.name_") ;
        sb.append(lang) ;

        sb.append(" FROM pois JOIN tags on pois.tag = tags.ROWID") ;
        sb.append(" JOIN admin as munic ON munic.ROWID = pois.munic") ;
        sb.append(" JOIN admin as pref ON pref.ROWID = pois.pref ") ;
        sb.append(" WHERE distance < " ) ;
        sb.append(range) ;
        sb.append(" AND pois.ROWID IN (");
        sb.append("SELECT pois.ROWID FROM SpatialIndex WHERE f_table_name = 'pois' AND search_frame = ");
        sb.append(SpatialDatabase.circleMBR(lat, lon, range)) ;
        sb.append(")") ;

        sb.append(" ORDER BY distance") ;


        SQLiteDatabase db = getReadableDatabase();

        try (Cursor cursor = db.rawQuery(sb.toString(), null)) {

            while (cursor.moveToNext()) {

                long id = cursor.getLong(0) ;
                String osmid = cursor.getString(1) ;
                String name = cursor.getString(2) ;
                double lat2 = cursor.getDouble(3) ;
                double lon2 = cursor.getDouble(4) ;
                String attrs = cursor.getString(5) ;
                String munic = cursor.getString(6) ;
                String pr = cursor.getString(7) ;
                double distance = cursor.getDouble(8) ;
                String tag = cursor.getString(9) ;
                String tagName = cursor.getString(10) ;

                MapPOIResult r = new MapPOIResult() ;
                r.poi.id = id ;
                r.poi.coords = new GeoPoint(lat2, lon2) ;
                r.poi.name = name ;
                r.poi.attrs = fromJSON(attrs) ;
                r.poi.osmId = osmid ;
                r.distance = null ;
                r.poi.tag = tag ;
                r.poi.tagName = tagName ;
                r.poi.munic = munic ;
                r.poi.pref = pr ;
                res.add(r) ;

            }
        }
        catch (Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return res ;

    }

    /**
     * Text search on the normalised name column nrm_<lang>, bound as a LIKE pattern, so the caller
     * supplies any wildcards in query. The distance to (lat, lon) is computed after transforming
     * both geometries to SRID 2100, so range is compared in that system's units. A null range
     * skips the distance filter and a null limit returns all matches. sort equal to
     * SearchPreferences.ORDER_BY_DISTANCE sorts nearest first; any other value sorts by name.
     */
    public ArrayList<SearchResult> queryLoc(String query, double lat, double lon, Double range, Integer limit, int sort)  {

        SQLiteDatabase db = getReadableDatabase();
        String lang = Application.getLanguage() ;
        StringBuilder sb = new StringBuilder() ;
        sb.append("SELECT pois.ROWID, pois.name_") ;
        sb.append(lang) ;
        sb.append(" as name, ST_Distance(Transform(pois.centroid,2100), Transform(") ;
        sb.append(SpatialDatabase.makePoint(lat, lon)) ;
        // In this select list lon comes before lat (indexes 3 and 4), unlike in fetch and nearest,
        // and the reads below follow that order.
        sb.append(", 2100)) as distance, ST_X(centroid) as lon, ST_Y(centroid) as lat,") ;
        sb.append(" tags.key, tags.name_");
        sb.append(lang);
        sb.append(", munic.name_");
        sb.append(lang);
        sb.append(", pref.name_") ;
        sb.append(lang);
        sb.append(" FROM pois JOIN tags ON pois.tag = tags.ROWID ");
        sb.append(" JOIN admin as munic ON munic.ROWID = pois.munic");
        sb.append(" JOIN admin as pref ON pref.ROWID = pois.pref ");
        sb.append(" WHERE pois.nrm_");
        sb.append(lang) ;
        sb.append(" LIKE ?");

        if ( range != null ) {
            sb.append(" AND distance < ") ;
            sb.append(range) ;
        }


        if ( sort == SearchPreferences.ORDER_BY_DISTANCE )
            sb.append(" ORDER BY distance ASC") ;
        else
            sb.append(" ORDER BY name ASC") ;

        if ( limit != null ) {
            sb.append(" LIMIT ");
            sb.append(limit);
        }

        String sql = sb.toString() ;

        ArrayList<SearchResult> res = new ArrayList<>() ;

        try (Cursor cursor = db.rawQuery(sql, new String[]{query})) {

            while (cursor.moveToNext()) {

                long id = cursor.getLong(0) ;
                String name = cursor.getString(1) ;
                double dist = cursor.getDouble(2) ;
                double lon2 = cursor.getDouble(3) ;
                double lat2 = cursor.getDouble(4) ;
                String tag = cursor.getString(5) ;
                String tagName = cursor.getString(6) ;
                String munic = cursor.getString(7) ;
                String pref = cursor.getString(8) ;

               SearchResult r = new SearchResult() ;
               r.coords = new GeoPoint(lat2, lon2) ;
               r.title = name ;
               r.subTitle = munic ;
               r.id = id ;
               r.dist = dist ;
               r.type = SearchResult.MAP_POIS ;
               r.tag = tag ;
                res.add(r) ;
            }
        }
        catch (Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return res ;
    }


    /**
     * Same LIKE search on nrm_<lang> as queryLoc, but with no reference point: there is no
     * distance column, results are always ordered by name, and dist is left null on each result.
     */
    public ArrayList<SearchResult> query(String query, Integer limit)  {

        SQLiteDatabase db = getReadableDatabase();
        String lang = Application.getLanguage() ;
        StringBuilder sb = new StringBuilder() ;
        sb.append("SELECT pois.ROWID, pois.name_") ;
        sb.append(lang) ;
        sb.append(" as name, ST_X(centroid) as lon, ST_Y(centroid) as lat,") ;
        sb.append(" tags.key, tags.name_");
        sb.append(lang);
        sb.append(", munic.name_");
        sb.append(lang);
        sb.append(", pref.name_") ;
        sb.append(lang);
        sb.append(" FROM pois JOIN tags ON pois.tag = tags.ROWID ");
        sb.append(" JOIN admin as munic ON munic.ROWID = pois.munic");
        sb.append(" JOIN admin as pref ON pref.ROWID = pois.pref ");
        sb.append(" WHERE pois.nrm_");
        sb.append(lang) ;
        sb.append(" LIKE ?");

             sb.append(" ORDER BY name ASC") ;

        if ( limit != null ) {
            sb.append(" LIMIT ");
            sb.append(limit);
        }

        String sql = sb.toString() ;

        ArrayList<SearchResult> res = new ArrayList<>() ;

        try (Cursor cursor = db.rawQuery(sql, new String[]{query})) {

            while (cursor.moveToNext()) {

                long id = cursor.getLong(0) ;
                String name = cursor.getString(1) ;
                // lon is read from index 2 and lat from index 3, matching the select list of this
                // query.
                double lon2 = cursor.getDouble(2) ;
                double lat2 = cursor.getDouble(3) ;
                String tag = cursor.getString(4) ;
                String tagName = cursor.getString(5) ;
                String munic = cursor.getString(6) ;
                String pref = cursor.getString(7) ;

                SearchResult r = new SearchResult() ;
                r.coords = new GeoPoint(lat2, lon2) ;
                r.title = name ;
                r.subTitle = munic ;
                r.id = id ;
                r.dist = null ;
                r.type = SearchResult.MAP_POIS ;
                r.tag = tag ;
                res.add(r) ;
            }
        }
        catch (Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return res ;
    }


    /**
     * Full-text search over pts_index, joined to the points table by docid, returning up to limit
     * distinct names in alphabetical order. It reads the points tables, not pois, and query uses
     * MATCH syntax rather than a LIKE pattern.
     */
    public ArrayList<String> queryNames(String query, int limit)  {

        SQLiteDatabase db = getReadableDatabase();

        StringBuilder sb = new StringBuilder() ;
        sb.append("SELECT DISTINCT points.name as name FROM points join pts_index on docid = points.id ");
        sb.append("WHERE content MATCH ?") ;
        sb.append(" ORDER BY name ASC LIMIT ");
        sb.append(limit);
        String sql = sb.toString() ;

        ArrayList<String> res = new ArrayList<>() ;

        try (Cursor cursor = db.rawQuery(sql, new String[]{query})) {

            while (cursor.moveToNext()) {

                String name = cursor.getString(0) ;
                res.add(name) ;

            }
        }
        catch (Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return res ;
    }


    /**
     * Returns features tagged 'natural=peak' whose distance from (lat, lon), measured after
     * transforming to SRID 2100, lies strictly between minDist and maxDist. Results are ordered
     * farthest first. For example, minDist 100 and maxDist 5000 keep a peak at 2500 but drop peaks
     * at exactly 100 or 5000. Unlike fetch, it uses no spatial-index subquery, so every peak row
     * has its distance computed.
     */
    public List<MapPOIResult> fetchRadius(double lat, double lon, double minDist, double maxDist) {

        SQLiteDatabase db = getReadableDatabase();

        StringBuilder sb = new StringBuilder() ;
        sb.append("SELECT pois.ROWID, pois.name_") ;
        sb.append(Application.getLanguage()) ;
        sb.append(" as name, ST_Distance(Transform(pois.centroid,2100), Transform(") ;
        sb.append(SpatialDatabase.makePoint(lat, lon)) ;
        sb.append(", 2100)) as distance, ST_X(centroid) as lon, ST_Y(centroid) as lat,") ;
        sb.append(" tags.key as key, attrs");
        sb.append(" FROM pois JOIN tags ON pois.tag = tags.ROWID ");
        sb.append(" WHERE key = 'natural=peak' AND distance < ") ;
        sb.append(maxDist) ;
        sb.append(" AND distance > ") ;
        sb.append(minDist) ;
        sb.append(" ORDER BY distance DESC");
        String sql = sb.toString() ;

        ArrayList<MapPOIResult> res = new ArrayList<>() ;

        try (Cursor cursor = db.rawQuery(sql, null)) {

            while (cursor.moveToNext()) {

                long id = cursor.getLong(0) ;
                String name = cursor.getString(1) ;
                double dist = cursor.getDouble(2) ;
                double lon2 = cursor.getDouble(3) ;
                double lat2 = cursor.getDouble(4) ;
                String tag = cursor.getString(5) ;
                String attrs = cursor.getString(6) ;

                MapPOI poi = new MapPOI() ;
                poi.coords = new GeoPoint(lat2, lon2) ;
                poi.tag = tag ;
                poi.attrs = fromJSON(attrs) ;
                poi.name = name ;
                poi.id = id ;

                // Only coords, tag, attrs, name and id are set on the POI. osmId, tagName, munic
                // and pref are not read by this query.
                MapPOIResult r = new MapPOIResult() ;
                r.poi = poi ;
                r.distance = dist ;

                res.add(r) ;

            }
        }
        catch (Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return res ;

    }


    /**
     * Returns the extent of all POI centroids, or null when the query fails or the extent comes
     * back with zero min and max x, which is treated as no data.
     */
    public BoundingBox getBoundingBox()
    {



        SQLiteDatabase db = getReadableDatabase();


        String sql = "SELECT ST_MinX(Extent(centroid)) AS min_x, ST_MinY(Extent(centroid)) AS min_y, " +
                "ST_MaxX(Extent(centroid)) AS max_x, ST_MaxY(Extent(centroid)) AS max_y FROM pois";



        try (Cursor cursor = db.rawQuery(sql, null)) {

            while (cursor.moveToNext()) {

                double minx = cursor.getDouble(0) ;
                double miny = cursor.getDouble(1) ;
                double maxx = cursor.getDouble(2) ;
                double maxy = cursor.getDouble(3) ;

                if ( minx == 0 && maxx == 0 )
                    return null ;

                // osmdroid's BoundingBox takes north, east, south, west, so maxy, maxx, miny, minx
                // map to those sides in that order.
                return new BoundingBox(maxy, maxx, miny, minx) ;

            }
        }
        catch (Exception e) {
            Log.e(TAG, "Error getting bounding box: " + e.getMessage()) ;
        }

        return null ;
    }


    /**
     * Maps tag keys to their tag row ids, the form fetch takes as tagIdx. An empty list returns at
     * once without querying. Each key gets its own placeholder, e.g. ["a", "b"] builds "key IN
     * (?,?)". Keys with no tag row are left out, and ids come back in cursor order, not input
     * order.
     */
    public List<Integer> getTagIds(List<String> tags)
    {
        if ( tags.isEmpty() )
            return new ArrayList<>() ;

        SQLiteDatabase db = getReadableDatabase();

        StringBuilder sb = new StringBuilder() ;
        sb.append("SELECT ROWID from tags WHERE key IN (") ;

        boolean first = true ;
        for( String tag: tags ) {
            if ( !first ) sb.append(",") ;
            sb.append("?") ;
            first = false ;
        }

        sb.append(")") ;

        ArrayList<Integer> res = new ArrayList<>() ;

        try (Cursor c = db.rawQuery(sb.toString(), tags.toArray(new String[0]))) {

            while ( c.moveToNext() ) {
                int id = c.getInt(0) ;
                res.add(id) ;
            }

        }
        catch (Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return res ;
    }

}
