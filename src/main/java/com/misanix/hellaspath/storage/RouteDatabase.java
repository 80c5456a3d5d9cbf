/*
 * Provides read-only access to a prebuilt SpatiaLite route database in the preferred storage
 * folder, turning rows about mountains, tracks, track points, waypoints and users into model
 * objects. getInstance opens the file once and caches the helper. The constructor then reads the
 * schema version from the metadata table and registers a TRANSLITERATE SQL function on that
 * connection. Each query method gets the readable database, runs one SQL statement and maps the
 * cursor rows; it logs any exception and returns what it has gathered, an empty list or null.
 * Spatial lookups prefilter through the SpatialIndex virtual table, and route details are built as
 * HTML fragments by a query chosen from the detected version.
 */
package com.misanix.hellaspath.storage;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.map.features.NearestRouteResult;
import com.misanix.hellaspath.map.features.RouteWaypointResult;
import com.misanix.hellaspath.map.features.SpatialQueryResult;
import com.misanix.hellaspath.model.MountainInfo;
import com.misanix.hellaspath.model.RouteDetails;
import com.misanix.hellaspath.model.RouteInfo;
import com.misanix.hellaspath.model.RouteSearchInfo;
import com.misanix.hellaspath.model.TrackPoint;
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.search.SearchPreferences;
import com.misanix.hellaspath.utils.GeomUtils;
import com.misanix.hellaspath.utils.TransliterationHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.spatialite.database.SQLiteDatabase;
import org.spatialite.database.SQLiteOpenHelper;

public class RouteDatabase extends SQLiteOpenHelper {

    /**
     * File name looked up inside Application.getPreferedStorageFolder(); getInstance refuses to
     * open anything when this file is absent.
     */
    private static String databaseFileName = "hellaspath.sqlite";
    public long ts;

    static RouteDatabase sInstance = null;
    /**
     * Version handed to the helper; onConfigure writes the same value into the file, so the two
     * always agree when the helper compares them.
     */
    final static int version = 1;

    /**
     * Schema levels reported by getVersion: V1 when there is no metadata table or no readable
     * version row, otherwise the stored number, which getRouteDetails uses to pick its query.
     */
    static final int DB_VERSION_V1 = 1;
    static final int DB_VERSION_V2 = 2;
    static final int DB_VERSION_V3 = 3;

    static final String TAG_DB_HELPER = "RouteDatabase";

    /**
     * Starts at V3 but the constructor replaces it with getVersion's answer whenever a readable
     * database is obtained.
     */
    private int dbVersion = DB_VERSION_V3;

    /**
     * Returns null, without creating or caching anything, while the database file is missing, so
     * callers must handle null. Once the file exists, the first call builds the helper and later
     * calls return that same cached instance.
     */
    static public RouteDatabase getInstance(Context context) {

        final File databaseFile = new File(Application.getPreferedStorageFolder(), databaseFileName);

        if ( !databaseFile.exists() )
            return null;

        if (sInstance == null) {
            // The application context is wrapped in a DatabaseContext together with the resolved
            // file, and an empty name is passed to the helper.
            sInstance = new RouteDatabase(new DatabaseContext(context.getApplicationContext(), databaseFile), "", null, version);
        }
        return sInstance;
    }

    /**
     * Opening the database here, not lazily, lets the version be read and the custom function
     * registered before any query method runs.
     */
    public RouteDatabase(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version)
    {
        super(context, name, cursorFactory, version);

        SQLiteDatabase db = getReadableDatabase();
        if ( db == null ) return;

        // Example: a file whose metadata table holds key 'version' = 3 gives dbVersion 3, so
        // getRouteDetails takes the V3 query with the English description join.
        this.dbVersion = getVersion(db);

        // add transliterate custom function
        db.addCustomFunction("TRANSLITERATE", 1, new SQLiteDatabase.CustomFunction() {
            @Override
            public String callback(String[] args) {
                if ( args.length > 0 ) {
                    String input = args[0];
                    if ( input != null )
                        return TransliterationHelper.convertGreekToLatin(input);
                }

                // A call with no arguments or a SQL NULL argument yields NULL rather than an
                // exception.
                return null;
            }
        });
    }

    /**
     * Writing user_version 1 before the helper compares it with the requested version 1 keeps
     * onCreate and onUpgrade from doing work on the shipped file.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);

        db.setVersion(1);

    }

    /**
     * Looks the name up in sqlite_master with a bound parameter; any exception, or a null cursor,
     * is reported as "table does not exist".
     */
    public boolean tableExists(SQLiteDatabase db, String name)
    {
        try {
            String query = "SELECT name FROM sqlite_master WHERE type='table' AND name=?";
            try(Cursor cursor = db.rawQuery(query, new String[] {name})) {
                if (cursor != null) {
                    return cursor.getCount() > 0;
                }
            }

            return false;
        }
        catch(Exception ex) {
            return false;
        }
    }


    // get the version of the DB we open : if db contains a metadata table read its 'version' value

    private int getVersion(SQLiteDatabase db) {
        // A database without a metadata table is treated as the oldest schema, which has no
        // tracks_en table.
        if ( !tableExists(db, "metadata") ) return DB_VERSION_V1;

        try (Cursor cursor = db.rawQuery("SELECT value FROM metadata WHERE key = 'version'", null)) {
            if ( cursor.moveToNext() ) {
                return cursor.getInt(0);
            }

        }
        catch(Exception ex) {
            Log.i(TAG_DB_HELPER, ex.getMessage());
        }

        // Reached when the metadata table exists but has no 'version' row, or when reading it
        // threw; both fall back to V1.
        return DB_VERSION_V1;
    }

    /**
     * Returns true unconditionally, so the !isOpen() guards in the query methods never take their
     * early-return path.
     */
    public boolean isOpen() {
        return true;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // does nothing since we open the database that is already created
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        // does nothing since we open the database that is already created
    }


    /**
     * Returns only mountains that own at least one track, sorted by name, each with its track
     * count. The count comes from a correlated subquery per mountain, and SQLite lets the WHERE
     * clause filter on that route_count alias. On error the list holds whatever rows were read
     * before the failure.
     */
    public ArrayList<MountainInfo> readMountains()  {

        SQLiteDatabase db = getReadableDatabase();
        ArrayList<MountainInfo> mnts = new ArrayList<>();

        String sql = "select id, name, ( SELECT count(tracks.id) FROM tracks where mnt_id = mountains.id ) as route_count from mountains WHERE route_count > 0 ORDER BY name;";

        try(Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {

                long id = cursor.getLong(0);
                String name = cursor.getString(1);
                int routeCount = cursor.getInt(2);

                MountainInfo mnt = new MountainInfo(id, name, routeCount);

                mnts.add(mnt);
            }

        }
        catch (Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return mnts;

    }

    /**
     * Takes the first matching row and sets the route count to 0, since only the name is queried;
     * an unknown id gives null.
     */
    public MountainInfo getMountainInfo(long mountainId) {

        SQLiteDatabase db = getReadableDatabase();
        if ( !this.isOpen() ) return null;

        String sql = "select name from mountains where id = ?";

        try(Cursor cursor = db.rawQuery(sql,  new String[] { Long.toString(mountainId) })) {
            while (cursor.moveToNext()) {

                String name = cursor.getString(0);

                return new MountainInfo(mountainId, name, 0);
            }

        }
        catch (Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return null;
    }

    /**
     * SELECT * relies on the tracks table keeping id as its first column and name as its second;
     * the mountain id given is copied into each RouteInfo rather than read back.
     */
    public ArrayList<RouteInfo> readRoutesOfMountain(long mountainId)  {

        SQLiteDatabase db = getReadableDatabase();

        ArrayList<RouteInfo> routes = new ArrayList<>();

        if ( !isOpen() ) return routes;

        String sql = "SELECT * from tracks WHERE mnt_id = ? ORDER BY name ASC";

        try(Cursor cursor = db.rawQuery(sql, new String[] { Long.toString(mountainId) })) {

            while (cursor.moveToNext()) {

                long routeId = cursor.getLong(0);

                String name = cursor.getString(1);

                RouteInfo route = new RouteInfo(routeId, name, mountainId);

                routes.add(route);
            }

        }
        catch (Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return routes;

    }

    /**
     * Yields "" both when no user has that id and when the query fails, so makeDetails skips that
     * name either way.
     */
    private String getUserName(int user) {
        SQLiteDatabase db = getReadableDatabase();
        if ( !isOpen() ) return null;

        String sql = "SELECT name from users WHERE userid = ?";

        try(Cursor cursor = db.rawQuery(sql, new String[] { Integer.toString(user) })) {
            if ( cursor.moveToNext() ) {

                return cursor.getString(0);
            }

        }
        catch (Exception e) {
            Log.e("SQLite", e.getMessage());
            return "";
        }

        return "";
    }

    /**
     * Builds one labelled paragraph with the value followed by the localized meters string, e.g.
     * key "Length" and 1200 give <p><strong>Length: </strong><br />1200 followed by that string
     * and </p>.
     */
    private String fieldHtml(String key, int val) {
        String html = "<p><strong>" + key + ": </strong>";
        html += "<br />" + val + " " + Application.getContext().getString(R.string.meters);
        html += "</p>";

        return html;
    }

    /**
     * Builds the recording credit and publication date HTML. The credit paragraph is always
     * emitted, even when no name was found. A comma is added only after an earlier name was
     * appended: names "A", "" and "C" give "A, C".
     */
    private String makeDetails(int user1, int user2, int user3, int pub_date) {

        String yourname = getUserName(user1);
        String theirname1 = getUserName(user2);
        String theirname2 = getUserName(user3);

        String html = "";

        Context context = Application.getContext();

        html += "<p><strong>" + context.getString(R.string.route_recording) + ": \n</strong>";
        html += "<br />";

        boolean empty = true;
        if (yourname != null && !yourname.isEmpty()) {
            html += yourname;
            empty = false;

        }
        if (theirname1 != null && !theirname1.isEmpty()) {
            if(!empty)
                html += ", ";
            html += theirname1;
            empty = false;
        }
        if (theirname2 != null && !theirname2.isEmpty()) {
            if(!empty)
                html += ", ";
            html += theirname2;
            empty = false;
        }

        html += "</p>";


        // A zero or negative timestamp leaves out the date paragraph entirely.
        if(pub_date > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("d MMMM, yyyy", Application.getLocale());// format the date

            // Casting to long before multiplying avoids int overflow: 1600000000 * 1000 does not
            // fit in an int but does fit in a long.
            Date pub_d = new Date((long) pub_date * 1000); // convert time to millisecond

            String date_formated = sdf.format(pub_d);

            html += "<p><strong>" + context.getString(R.string.pub_date) + ":</strong>";
            html += "<br />" + date_formated + "</p>";
        }

        return html;
    }

    /**
     * Emits paragraphs in the order length, ascent, descent, maximum, then minimum altitude, which
     * differs from the parameter order.
     */
    private String makeStats(int ascent, int descent, int length, int min_altitude, int max_altitude) {

        String html = "";

        Context context = Application.getContext();

        html += fieldHtml(context.getString(R.string.length), length);

        html += fieldHtml(context.getString(R.string.ascend), ascent);

        html += fieldHtml(context.getString(R.string.descent), descent);

        html += fieldHtml(context.getString(R.string.max_altitude), max_altitude);

        html += fieldHtml(context.getString(R.string.min_altitude), min_altitude);

        return html;

    }


    /**
     * Query for schemas without tracks_en: the English description is passed as null. Only the
     * first row for the id is used, and an unknown id or a failure gives null.
     */
    public RouteDetails getRouteDetailsV2(long routeId)
    {


        SQLiteDatabase db = getReadableDatabase();
        if ( !isOpen() ) return null;

        String sql =
                "SELECT name, description, ascent, descent, length, userid, userid1, userid2, pub_date, min_alt, max_alt FROM tracks WHERE id = ?";

        try(Cursor cursor = db.rawQuery(sql, new String[] { Long.toString(routeId) })) {
            while (cursor.moveToNext()) {

                String tname = cursor.getString(0);

                String tdesc = cursor.getString(1);

                int ascent = cursor.getInt(2);

                int descent = cursor.getInt(3);

                int length = cursor.getInt(4);

                int userid = cursor.getInt(5);

                int userid1 = cursor.getInt(6);

                int userid2 = cursor.getInt(7);

                int pub_date = cursor.getInt(8);

                int min_altitude = cursor.getInt(9);

                int max_altitude = cursor.getInt(10);

                String stats = makeStats(ascent, descent, length, min_altitude, max_altitude);

                String details = makeDetails(userid, userid1, userid2, pub_date);

                return new RouteDetails(tname, tdesc, null, stats, details);

            }
        }
        catch (Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return null;


    }

    /**
     * The inner join with tracks_en means a route that has no tracks_en row is not found, so this
     * returns null for it even when tracks holds the route.
     */
    public RouteDetails getRouteDetailsV3(long routeId)
    {

        SQLiteDatabase db = getReadableDatabase();
        if ( !isOpen() ) return null;

        String sql =
                "SELECT tracks.name, tracks.description, ascent, descent, length, userid, userid1, userid2, pub_date, min_alt, max_alt, tracks_en.description FROM tracks JOIN tracks_en ON tracks.id = tracks_en.id WHERE tracks.id = ?";

        try(Cursor cursor = db.rawQuery(sql, new String[] { Long.toString(routeId) }) ) {

            while (cursor.moveToNext()) {

                String tname = cursor.getString(0);

                String tdesc = cursor.getString(1);

                int ascent = cursor.getInt(2);

                int descent = cursor.getInt(3);

                int length = cursor.getInt(4);

                int userid = cursor.getInt(5);

                int userid1 = cursor.getInt(6);

                int userid2 = cursor.getInt(7);

                int pub_date = cursor.getInt(8);

                int min_altitude = cursor.getInt(9);

                int max_altitude = cursor.getInt(10);

                String tdescEn = cursor.getString(11);

                String stats = makeStats(ascent, descent, length, min_altitude, max_altitude);

                String details = makeDetails(userid, userid1, userid2, pub_date);

                return new RouteDetails(tname, tdesc, tdescEn, stats, details);

            }
        }
        catch (Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return null;

    }

    /**
     * Only V3 takes the join query; V1, V2 and any other stored number fall through to the V2
     * query.
     */
    public RouteDetails getRouteDetails(long routeId) {

        switch (dbVersion) {
            case DB_VERSION_V3:
                return getRouteDetailsV3(routeId);
            default:
                return getRouteDetailsV2(routeId);
        }
    }



    /**
     * Returns the full-resolution track from the points table, ordered by the aa column. Each
     * point gets a synthetic time, so e.g. the third point has time 2000, and an altitude of 1000
     * ft becomes 304.8 m.
     */
    public ArrayList<TrackPoint> getTrackCoords(long routeId)
    {
        SQLiteDatabase db = getReadableDatabase();

        ArrayList<TrackPoint> geoPoints = new ArrayList<>();
        if ( !isOpen() ) return geoPoints;

        String sql = "SELECT ST_Y(geom) as lat, ST_X(geom) as lon, alt from points WHERE track_id = ? ORDER BY aa ASC";

        try(Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(routeId) }) ) {
            long i = 0;
            while (cursor.moveToNext()) {

                double lat = cursor.getDouble(0);
                double lon = cursor.getDouble(1);
                double alt = cursor.getDouble(2);

                // altitude is stored in feet; points are spaced one second apart
                geoPoints.add(new TrackPoint(lat, lon, i, alt * 0.3048, 0));
                i += 1000L;
            }

        }
        catch (Exception e) {
            Log.e("SQLite", e.getMessage());
        }
        return geoPoints;
    }


    /**
     * Reads the whole track geometry from the tracks row as well-known binary and lets
     * TrackLogDatabase.parseWKB build the points; a missing route or a failure gives an empty
     * list.
     */
    public ArrayList<TrackPoint> getTrackCoordsSimplified(long routeId)
    {
        SQLiteDatabase db = getReadableDatabase();

        if ( !isOpen() ) return new ArrayList<>();

        String sql = "SELECT AsBinary(geom) from `tracks`  WHERE id = ?";

        try(Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(routeId) }) ) {

            while (cursor.moveToNext()) {
                byte[] geom = cursor.getBlob(0);

                return TrackLogDatabase.parseWKB(geom);
            }

        }
        catch (Exception e) {
            Log.e("SQLite", e.getMessage());
        }
        return new ArrayList<>();
    }


    /**
     * Arguments run west, south, east, north. The inner SpatialIndex query returns waypoints whose
     * indexed rectangles meet the frame from SpatialDatabase.buildMBR. Rows with null or invalid
     * geometry are then dropped, and date and altitude are left null on the results.
     */
    public ArrayList<WayPoint> getWaypointsInBox(double minLon, double minLat, double maxLon, double maxLat) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<WayPoint> items = new ArrayList<>();
        if ( !isOpen() ) return items;

        // usual query with index
         String sql =
          "SELECT name, ST_Y(geom) as lat, ST_X(geom) as lon, id, description FROM waypoints " +
          "WHERE ROWID IN ( " +
          "SELECT ROWID FROM SpatialIndex WHERE f_table_name='waypoints' AND " +
                      "search_frame = " + SpatialDatabase.buildMBR(minLon, minLat, maxLon, maxLat) +
          ") AND geom NOT NULL AND ST_IsValid(geom) ";

        try(Cursor cursor = db.rawQuery(sql, null) ) {

            while (cursor.moveToNext()) {

                String name = cursor.getString(0);

                double lat = cursor.getDouble(1);
                double lon = cursor.getDouble(2);
                long id = cursor.getLong(3);
                String description = cursor.getString(4);

                WayPoint wpt = new WayPoint(lat, lon, null, null);
                wpt.name = name;
                wpt.id = id;
                wpt.desc = description;

                items.add(wpt);
            }
        }
        catch (Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return items;
    }

    /**
     * Matches through the index on the tracks 'box' column, so a route is returned when its
     * bounding box meets the frame, even if no track point lies inside it; only ids come back.
     */
    public ArrayList<Long> getRoutesInBox(double minLon, double minLat, double maxLon, double maxLat) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<Long> items = new ArrayList<>();
        if ( !isOpen() ) return items;

        String sql = "SELECT id FROM tracks WHERE ROWID IN ( " +
                "SELECT ROWID FROM SpatialIndex WHERE f_table_name='tracks' AND f_geometry_column='box' AND search_frame=" +
                SpatialDatabase.buildMBR(minLon, minLat, maxLon, maxLat) +
                ")";

        try(Cursor cursor = db.rawQuery(sql, null) ) {

            while (cursor.moveToNext()) {

                long id = cursor.getLong(0);

                items.add(id);
            }
        }
        catch (Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return items;
    }


    /**
     * Two-stage search: the SpatialIndex prefilter uses the square from circleMBR around the
     * point, then the exact ST_Distance test keeps only waypoints closer than rad, sorted nearest
     * first. rad is compared in the geometry's own units and is appended to the SQL as text.
     */
    public ArrayList<SpatialQueryResult> nearestWaypoints(double lat, double lon, double rad) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<SpatialQueryResult> result = new ArrayList<>();
        if ( !isOpen() ) return result;

        String sql = "SELECT id, name, ST_Y(geom) as lat, ST_X(geom) as lon, wpt_date, alt, description, ST_Distance(geom, ";
        sql += SpatialDatabase.makePoint(lat, lon) + ") as distance, mnt_id FROM waypoints";
        sql += " WHERE distance < " + rad + " AND ROWID IN ";
        sql += "(SELECT ROWID FROM SpatialIndex WHERE f_table_name = 'waypoints' AND search_frame = ";
        sql += SpatialDatabase.circleMBR(lat, lon, rad) + ")";
        sql += "  ORDER BY distance";

        try(Cursor cursor = db.rawQuery(sql, null) ) {

            while (cursor.moveToNext()) {

                long id = cursor.getLong(0);

                String name = cursor.getString(1);

                double wpt_lat = cursor.getDouble(2);
                double wpt_lon = cursor.getDouble(3);
                // Stored dates are in seconds; multiplying by 1000L gives milliseconds, and NULL
                // columns stay null instead of becoming 0.
                Long wpt_date = !cursor.isNull(4) ? cursor.getLong(4) * 1000L : null;
                Double altitude = !cursor.isNull(5) ? cursor.getDouble(5) : null;
                String description = cursor.getString(6);
                cursor.getDouble(7);
                long mntId = cursor.getLong(8);

                // altitude is stored in feet
                WayPoint wpt = new WayPoint(wpt_lat, wpt_lon, wpt_date, altitude != null ? altitude * 0.3048 : null);
                wpt.name = name;
                wpt.id = id;
                wpt.desc = description;

                // Each waypoint is wrapped together with the mountain id of its row, so callers
                // can tell which mountain it belongs to.
                result.add(new RouteWaypointResult(wpt, mntId));
            }
        }
        catch (Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return result;
    }

    /**
     * Extent aggregates the boxes of all tracks of the mountain into one row. A mountain with no
     * tracks yields NULL bounds, which leads to a null return rather than a zero box.
     */
    public BoundingBox getMountainBox(long id) {
        SQLiteDatabase db = getReadableDatabase();
        if ( !isOpen() ) return null;

        String sql = "SELECT MbrMinX(Extent(box)), MbrMinY(Extent(box)), MbrMaxX(Extent(box)), MbrMaxY(Extent(box)) FROM tracks WHERE mnt_id = ?";

        try(Cursor cursor = db.rawQuery(sql, new String[] { id + "" }) ) {

            while (cursor.moveToNext()) {

                Double minLon = !cursor.isNull(0) ? cursor.getDouble(0) : null;
                Double minLat = !cursor.isNull(1) ? cursor.getDouble(1) : null;
                Double maxLon = !cursor.isNull(2) ? cursor.getDouble(2) : null;
                Double maxLat = !cursor.isNull(3) ? cursor.getDouble(3) : null;

                if ( minLon != null && minLat != null && maxLat != null && maxLon != null ) {
                    // BoundingBox takes north, east, south, west, so the max/min values are passed
                    // in that order.
                    return new BoundingBox(maxLat, maxLon, minLat, minLon);
                }

            }
        }
        catch (Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return null;
    }


    /**
     * Finds routes with any point within rad of the location, one row per track, sorted by their
     * closest distance. Points are prefiltered through the SpatialIndex, tracks missing from the
     * tracks table are excluded, and HAVING keeps only tracks whose minimum distance is below rad.
     */
    public ArrayList<SpatialQueryResult> nearestRoutes(double lat, double lon, double rad) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<SpatialQueryResult> result = new ArrayList<>();
        if ( !isOpen() ) return result;

        // With a bare MIN() aggregate, SQLite takes the other plain columns from the row holding
        // the minimum, so lat and lon are the track point closest to the location.
        String sql = "SELECT DISTINCT track_id, ST_Y(points.geom) as lat, ST_X(points.geom) as lon, MIN(ST_Distance(geom, MakePoint";
        // Locale.ROOT keeps a dot as the decimal separator; a locale using commas would turn the
        // coordinates into extra SQL arguments. MakePoint takes longitude first.
        sql +=  String.format(Locale.ROOT, "(%f, %f)", lon, lat);
        sql += ")) as distance FROM points ";

         sql += " WHERE ROWID IN (SELECT ROWID FROM SpatialIndex WHERE " +
         "f_table_name = 'points' AND search_frame =";
         sql += SpatialDatabase.circleMBR(lat, lon, rad);
         sql += ")";
         sql += " AND track_id IN (SELECT id FROM tracks)";

        sql += " GROUP BY track_id HAVING distance < " + rad + " ORDER BY distance";



        try(Cursor cursor = db.rawQuery(sql, null) ) {
            long prevTrackId = -1;
            while (cursor.moveToNext()) {

                long track_id = cursor.getLong(0);

                double route_lat = cursor.getDouble(1);

                double route_lon = cursor.getDouble(2);

                // Skips a row whose track id repeats the previous row's, so a track appears at
                // most once as long as repeats arrive next to each other.
                if(track_id == prevTrackId) {
                    continue;
                }
                else {
                    prevTrackId = track_id;
                }

                NearestRouteResult route = new NearestRouteResult(track_id, route_lat, route_lon);

                result.add(route);
            }

        }
        catch (Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return result;
    }

    /**
     * LIMIT 1 with an immediate return gives the first matching route, or null when the id is
     * unknown or the query fails.
     */
    public RouteInfo getRouteInfo(long routeId) {
        SQLiteDatabase db = getReadableDatabase();
        if ( !isOpen() ) return null;

        String sql =
                "SELECT name, mnt_id FROM tracks WHERE id = ? LIMIT 1";

        try(Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(routeId) }) ) {
            while (cursor.moveToNext()) {

                String tname = cursor.getString(0);

                long mountainId = cursor.getLong(1);

                return new RouteInfo(routeId, tname, mountainId);

            }

        }
        catch (Exception e) {
            Log.e("SQLite", e.getMessage());
        }
        return null;
    }

    /**
     * Returns the stored bounding box of one route as north, east, south, west; unlike getRouteBox
     * it does not check the columns for NULL.
     */
    public BoundingBox getTrackExtents(long routeId) {
        SQLiteDatabase db = getReadableDatabase();
        if ( !isOpen() ) return null;

        String sql = "SELECT MbrMinX(box), MbrMinY(box), MbrMaxX(box), MbrMaxY(box) FROM tracks WHERE id = ?";

        try(Cursor cursor = db.rawQuery(sql, new String[] { routeId + "" })) {

            while (cursor.moveToNext()) {

                double minLon = cursor.getDouble(0);
                double minLat = cursor.getDouble(1);
                double maxLon = cursor.getDouble(2);
                double maxLat = cursor.getDouble(3);

                return new BoundingBox(maxLat, maxLon, minLat, minLon);

            }
        }
        catch (Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return null;
    }

    // queries for routes matching a search phrase, with their distance from a given point

    public ArrayList<RouteSearchInfo> queryRoutesLoc(String query, double lat, double lon, Double distance, Integer limit, int order) {

        SQLiteDatabase db = getReadableDatabase();

        String sql = "select tracks.id, tracks.name as name, mountains.name, ST_X(ST_Centroid(box)) as c_lon, ST_Y(ST_Centroid(box)) as c_lat, " +
        "ST_Distance(Transform(ST_Centroid(box),2100), Transform(" +
        SpatialDatabase.makePoint(lat, lon)
        + ", 2100)) as distance, " +
        "AsText(box) " +
        "FROM " +
        "tracks JOIN tracks_idx ON tracks.id = tracks_idx.ref_id JOIN mountains ON mountains.id = tracks.mnt_id " +
        "WHERE tracks_idx MATCH ? ";

        if ( distance != null )
            sql += " and distance < " + String.valueOf(distance);

        if ( order == SearchPreferences.ORDER_BY_DISTANCE)
            sql +=  " ORDER BY distance ASC";
        else
            sql += " ORDER BY name ASC";

        if ( limit != null )
            sql += " LIMIT " + String.valueOf(limit);

        ArrayList<RouteSearchInfo> result = new ArrayList<>();
        if ( !isOpen() ) return result;

        try(Cursor cursor = db.rawQuery(sql, new String[]{query}) ) {

            while (cursor.moveToNext()) {

                long route_id = cursor.getLong(0);

                String rname = cursor.getString(1);

                String mname = cursor.getString(2);

                double lon_ = cursor.getDouble(3);
                double lat_ = cursor.getDouble(4);
                double distance_ = cursor.getDouble(5);
                // The box comes back as WKT from AsText and is turned into a BoundingBox by
                // GeomUtils.fromWKT.
                BoundingBox box = GeomUtils.fromWKT(cursor.getString(6));



                RouteSearchInfo routeInfo = new RouteSearchInfo(route_id, rname, mname, distance_, new GeoPoint(lat_, lon_), box);

                result.add(routeInfo);

            }

        }
        catch (Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return result;

    }




    /**
     * Name-sorted full-text search against the content column with no reference point, so each
     * result's distance is null. A null limit selects the unlimited variant of the same statement.
     */
    public ArrayList<RouteSearchInfo> queryRoutes(String query, Integer limit) {

        SQLiteDatabase db = getReadableDatabase();

        String sql = null;

        if ( limit != null ) {
            sql = "select tracks.id, tracks.name as name, mountains.name, ST_X(ST_Centroid(box)) as c_lon, ST_Y(ST_Centroid(box)) as c_lat, AsText(box) " +
                "FROM  tracks JOIN tracks_idx ON tracks.id = tracks_idx.ref_id  JOIN  mountains ON mountains.id = tracks.mnt_id " +
                "WHERE content MATCH ?  ORDER BY name ASC LIMIT " + limit.intValue();
        }
        else {
            sql = "select tracks.id, tracks.name as name, mountains.name, ST_X(ST_Centroid(box)) as c_lon, ST_Y(ST_Centroid(box)) as c_lat, AsText(box) " +
                        "FROM  tracks JOIN tracks_idx ON tracks.id = tracks_idx.ref_id  JOIN  mountains ON mountains.id = tracks.mnt_id " +
                        "WHERE content MATCH ?  ORDER BY name ASC";
        }

        ArrayList<RouteSearchInfo> result = new ArrayList<>();

        if ( !isOpen() ) return result;

        try(Cursor cursor = db.rawQuery(sql, new String[]{query}) ) {

            while (cursor.moveToNext()) {

                long route_id = cursor.getLong(0);

                String rname = cursor.getString(1);

                String mname = cursor.getString(2);

                double lon_ = cursor.getDouble(3);

                double lat_ = cursor.getDouble(4);

                BoundingBox box = GeomUtils.fromWKT(cursor.getString(5));

                RouteSearchInfo routeInfo = new RouteSearchInfo(route_id, rname, mname, null, new GeoPoint(lat_, lon_), box);

                result.add(routeInfo);

            }

        }
        catch (Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return result;

    }


    /**
     * DISTINCT collapses routes that share a name, so the limit counts unique names, e.g.
     * suggestions for a search box; limit is always appended.
     */
    public ArrayList<String> queryRouteNames(String query, int limit) {

        SQLiteDatabase db = getReadableDatabase();

        String sql = "SELECT DISTINCT tracks.name as name FROM tracks join tracks_idx on ref_id = tracks.id " +
                "WHERE content MATCH ? ORDER BY name ASC LIMIT " + limit;

        ArrayList<String> result = new ArrayList<>();
        if ( !isOpen() ) return result;

        try(Cursor cursor = db.rawQuery(sql, new String[]{query}) ) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);

                result.add(name);

            }

        }
        catch (Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return result;
    }


    /**
     * Same query as getTrackExtents, but a NULL in any of the four bounds yields null instead of a
     * box.
     */
    public BoundingBox getRouteBox(long route_id) {
        SQLiteDatabase db = getReadableDatabase();
        if ( !isOpen() ) return null;

        String sql = "SELECT MbrMinX(box), MbrMinY(box), MbrMaxX(box), MbrMaxY(box) FROM tracks WHERE id = ?";

        try(Cursor cursor = db.rawQuery(sql, new String[] { route_id + "" }) ) {

            while (cursor.moveToNext()) {

                Double minLon = !cursor.isNull(0) ? cursor.getDouble(0) : null;
                Double minLat = !cursor.isNull(1) ? cursor.getDouble(1) : null;
                Double maxLon = !cursor.isNull(2) ? cursor.getDouble(2) : null;
                Double maxLat = !cursor.isNull(3) ? cursor.getDouble(3) : null;

                if ( minLon != null && minLat != null && maxLat != null && maxLon != null )
                    return new BoundingBox(maxLat, maxLon, minLat, minLon);

            }
        }
        catch (Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return null;
    }







}
