/*
 * Reads hiking routes, mountains, waypoints and track points from a SpatiaLite file that is opened
 * read-only, and turns the rows into the app's model objects. getInstance loads the native library
 * and builds one shared instance, then open sets up the connection and reads the schema version.
 * Almost every query first checks isOpen and falls back to null or an empty list when it is false.
 * On a query error the method logs it and returns the same fallback. Spatial lookups pre-filter
 * candidates through the SpatialIndex table with BuildMbr or BuildCircleMbr and then test the
 * exact geometry or distance. Route details are returned as HTML strings assembled from positional
 * columns of tracks.
 */
package com.misanix.hellaspath.model;

import android.content.Context;
import android.util.Log;

import com.misanix.hellaspath.Application;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jsqlite.Database;
import jsqlite.Stmt;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

public class RouteDatabase {

    /**
     * Connection to the route file; the same object serves every query once open succeeds.
     */
    Database db;
    /**
     * Set only by open; the query methods use it through isOpen() to decide whether to touch db.
     */
    boolean isOpen;
    /**
     * Schema version read from the metadata table; getTrackCoordsSimplified refuses version 1.
     */
    int version;
    /**
     * Last-modified time of the file when it was opened; getTimeStamp reads the file's current
     * time again instead of using this value.
     */
    long ts ;

    private static String databaseFileName = "hellaspath.sqlite";

    final static String TAG_DB_HELPER = "RouteDatabase";

    /**
     * Shared instance created lazily by getInstance.
     */
    static RouteDatabase sInstance;

    static final int DB_VERSION_V1 = 1;
    static final int DB_VERSION_V2 = 2;

    // SQLite column type code for NULL values
    private static final int SQLITE_NULL = 5;

    /**
     * Every call goes through open, but open returns at once after the first success, so later
     * calls do no I/O. A failed open leaves isOpen false, and the next call tries again.
     */
    public static RouteDatabase getInstance(Context context){
        if (sInstance == null) {
            synchronized (RouteDatabase.class) {
                if (sInstance == null) {

                    // Loads the jsqlite native library once, before the first Database object is
                    // created.
                    System.loadLibrary("jsqlite");

                    sInstance = new RouteDatabase();
                }
            }
        }

        // The file is resolved under whatever folder Application.getPreferedStorageFolder()
        // returns at the time of the call.
        sInstance.open(new File(Application.getPreferedStorageFolder(), databaseFileName));

        return sInstance ;
    }

    public RouteDatabase(){
        db = new Database();
        isOpen = false ;
        version = DB_VERSION_V1 ;
    }


    /**
     * Falls back to 1 (DB_VERSION_V1) when there is no version row or the query throws, for
     * example when the metadata table does not exist.
     */
    private int getVersion() {

        try {
            Stmt st = db.prepare("SELECT value FROM metadata WHERE key = 'version'");

            if (st.step())
                return st.column_int(0);

        } catch (jsqlite.Exception e) {
        }

        return 1;
    }

    /**
     * Once open has succeeded, the dbFile argument of later calls is ignored. Opening uses the
     * SQLite read-only flag, so no method here can write to the file.
     */
    public boolean open(File dbFile){
        if ( isOpen ) return true ;

        final int SQLITE_OPEN_READONLY = 0x00000001 ;

        try {
            db.open(dbFile.getAbsolutePath(), SQLITE_OPEN_READONLY) ;
            // The timestamp is taken only after db.open succeeds.
            ts = dbFile.lastModified() ;

            // Raises the page cache for this connection before any other query runs.
            db.prepare("PRAGMA cache_size = 100000").step();

            version = getVersion() ;

            isOpen = true ;
            return true ;
        }
        catch (jsqlite.Exception e){
            Log.e(TAG_DB_HELPER, e.getMessage());

            isOpen = false ;
            return false ;
        }
    }

    public long getTimeStamp(){
        // Reads the last-modified time from the path the connection reports, so it reflects
        // changes made after open.
        return new File(db.getFilename()).lastModified() ;
    }

    public ArrayList<MountainInfo> readMountains(){

        ArrayList<MountainInfo> result = new ArrayList<MountainInfo>() ;

        try {
            // The correlated subquery counts each mountain's tracks, and filtering on the
            // route_count alias keeps only mountains with at least one track, sorted by name.
            Stmt st = db.prepare("select id, name, ( SELECT count(tracks.id) FROM tracks where mnt_id = mountains.id ) as route_count from mountains WHERE route_count > 0 ORDER BY name;");

            while (st.step()) {
                long id = st.column_long(0);
                String name = st.column_string(1);
                int route_count = st.column_int(2) ;
                result.add(new MountainInfo(id, name, route_count)) ;
            }
        }
        catch (jsqlite.Exception e){
            Log.e("SQLite", e.getMessage());
        }
        catch (NullPointerException e){
            Log.e("Null", e.getMessage());
        }

        return result ;
    }

    public MountainInfo getMountainInfo(long id) {

        if ( !isOpen() ) return null ;

        try {
            Stmt st = db.prepare("select name from mountains where id = ?;");

            st.bind(1, id);

            if (st.step()) {
                String name = st.column_string(0);
                // The route count is not queried here, so it is passed as 0.
                MountainInfo mnt = new MountainInfo(id, name, 0);
                return mnt;
            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return null ;
    }

    public ArrayList<RouteInfo> readRoutesOfMountain(long id){
        ArrayList<RouteInfo> result = new ArrayList<RouteInfo>() ;

        if ( !isOpen() )
            return result ;

        try {
            // SELECT * relies on column order: column 0 is the track id and column 1 its name. The
            // mountain id argument is copied into each RouteInfo.
            Stmt st = db.prepare("SELECT * from tracks WHERE mnt_id = ? ORDER BY name ASC");
            st.bind(1, id);

            while (st.step()) {
                long fid = st.column_long(0);
                String name = st.column_string(1);

                result.add(new RouteInfo(fid, name, id)) ;
            }
        }
        catch (jsqlite.Exception e){
            Log.e("SQLite", e.getMessage());
        }

        return result ;
    }

    /**
     * Returns an empty string when no user has that id, which makeDetails uses to skip the name.
     */
    private String getUserName(int id){
        if ( ! isOpen() )
            return null ;

        try {
            Stmt st = db.prepare("SELECT name from users WHERE userid = ?");
            st.bind(1, id);

            if (st.step()) {
                String name = st.column_string(0);
                return name ;
            }
        }
        catch (jsqlite.Exception e){
            Log.e("SQLite", e.getMessage());
        }

        return "" ;
    }

    /**
     * Example: fieldHtml(label, 1200) gives "<p><strong>label: </strong><br />1200 μ.</p>", with
     * the unit suffix always appended.
     */
    private String fieldHtml(String key, int value){
        StringBuilder sb = new StringBuilder() ;
        sb.append("<p><strong>").append(key).append(": ").append("</strong>") ;
        sb.append("<br />") ;
        sb.append(value).append(" μ.") ;
        sb.append("</p>") ;

        return sb.toString() ;
    }

    /**
     * Lists the non-empty names separated by ", " under a heading, then adds a publication date
     * paragraph. Example: names "X", "" and "Z" give "X, Z". The no_users flag decides whether a
     * separator is needed before the next name.
     */
    private String makeDetails(int user_id, int user_id_2, int user_id_3, int date){

        String user_1 = getUserName(user_id) ;
        String user_2 = getUserName(user_id_2) ;
        String user_3 = getUserName(user_id_3) ;

        StringBuilder sb = new StringBuilder() ;
        sb.append("<p><strong>Καταγραφή διαδρομής: ").append("\n</strong><br />") ;

        boolean no_users = true ;
        if ( !user_1.isEmpty() ){
            no_users = false ;
            sb.append(user_1) ;
        }

        if ( !user_2.isEmpty() ) {
            if ( !no_users )
                sb.append(", ");

            sb.append(user_2);

            no_users = false ;
        }

        if ( !user_3.isEmpty() ) {
            if ( !no_users )
                sb.append(", ");

            sb.append(user_3);
        }

        sb.append("</p>") ;

        // A date of 0 or below leaves out the date paragraph. The value is in seconds, and the
        // 1000L makes the product a long so it cannot overflow int. Example: 1500000000 becomes
        // 1500000000000 ms.
        if ( date > 0 ) {
            // Formats with Greek month names, for example "14 Ιουλίου, 2017".
            SimpleDateFormat formatter = new SimpleDateFormat("d MMMM, yyyy", new Locale("el"));
            String dateString = formatter.format(new Date(date * 1000L));

            sb.append("<p><strong>Ημερομηνία Δημοσίευσης: ").append("</strong>");
            sb.append("<br />").append(dateString).append("</p>");
        }

        return sb.toString() ;
    }


    /**
     * The output order is length, ascent, descent, maximum, then minimum height, which differs
     * from the order of the parameters.
     */
    private String makeStats(int ascent, int descent, int length, int height_min, int height_max){

        StringBuilder sb = new StringBuilder() ;

        sb.append(fieldHtml("Μήκος", length)) ;
        sb.append(fieldHtml("Υψ. Ανάβαση", ascent)) ;
        sb.append(fieldHtml("Υψ. Κατάβαση", descent)) ;
        sb.append(fieldHtml("Μέγιστο Υψόμετρο", height_max)) ;
        sb.append(fieldHtml("Ελάχιστο Υψόμετρο", height_min)) ;

        return sb.toString() ;
    }


    public RouteDetails getRouteDetails(long id){
        if ( !isOpen() )
            return null ;

        try {
            // Columns are read by position from SELECT *: 1 name, 2 description, 3 ascent, 4
            // descent, 5 length, 10–12 user ids, 13 date, 14–15 min and max height. Any change to
            // the tracks column layout shifts these indices.
            Stmt st = db.prepare("SELECT * from tracks WHERE id = ?");
            st.bind(1, id);

            if (st.step()) {

                String name = st.column_string(1) ;
                String desc = st.column_string(2) ;
                int ascent = st.column_int(3) ;
                int descent = st.column_int(4) ;
                int length = st.column_int(5) ;

                int user_1 = st.column_int(10) ;
                int user_2 = st.column_int(11) ;
                int user_3 = st.column_int(12) ;

                int date = st.column_int(13);

                int height_min = st.column_int(14) ;
                int height_max = st.column_int(15) ;

                String details = makeDetails(user_1, user_2, user_3, date) ;
                String stats = makeStats(ascent, descent, length, height_min, height_max) ;

                RouteDetails route = new RouteDetails(name, desc, stats, details) ;

                return route ;
            }
        }
        catch (jsqlite.Exception e){
            Log.e("SQLite", e.getMessage());
        }

        return null ;
    }



    public ArrayList<TrackPoint> getTrackCoords(long id){
        ArrayList<TrackPoint> lst = new ArrayList<TrackPoint>() ;

        if ( !isOpen() )
            return lst ;

        try {
            // Points come back in the order of the aa column. ST_Y gives latitude and ST_X gives
            // longitude.
            Stmt st = db.prepare("SELECT ST_Y(geom) as lat, ST_X(geom) as lon, alt from points WHERE track_id = ? ORDER BY aa ASC");
            st.bind(1, id);

            // No time is stored, so each point gets a synthetic time that rises by 1000 ms per
            // point: 0, 1000, 2000 and so on.
            long timeStamp = 0 ;        // dummy timestamp

            while (st.step()) {

                double lat = st.column_double(0);
                double lon = st.column_double(1);
                double ele = st.column_double(2) ;

                // Elevation is scaled by 0.3048 before it is stored; for example, alt 1000 becomes
                // 304.8.
                lst.add( new TrackPoint(lat, lon, timeStamp, 0.3048 * ele, 0) ) ;
                timeStamp += 1000 ;
            }
        }
        catch (jsqlite.Exception e){
            Log.e("SQLite", e.getMessage());
        }

        return lst ;
    }


    /**
     * For version 1 this returns null, not an empty list. An empty list instead means the file is
     * not open, the track id was not found, or the query failed. The version check runs before the
     * isOpen check.
     */
    public ArrayList<TrackPoint> getTrackCoordsSimplified(long id) {
        if ( version == DB_VERSION_V1 )
            return null ;

        if ( !isOpen() )
            return new ArrayList<TrackPoint>();

        try {
            Stmt st = db.prepare("SELECT AsBinary(geom) from `tracks`  WHERE id = ?");
            st.bind(1, id);

            if (st.step()) {

                byte blob[] = st.column_bytes(0) ;
                // The whole track geometry comes back as WKB and is decoded by
                // TrackLogDatabase.parseWKB; the IOException catch below covers that decoding.
                return TrackLogDatabase.parseWKB(blob) ;
            }
        }
        catch (jsqlite.Exception e){
            Log.e("SQLite", e.getMessage());
        }
        catch (IOException e){
            Log.e("SQLite", e.getMessage());
        }

        return new ArrayList<TrackPoint>() ;
    }


    public ArrayList<WayPoint> getWaypointsInBox(double minx, double miny, double maxx, double maxy){

        ArrayList<WayPoint> pts = new ArrayList<>() ;

        if ( !isOpen()  )
            return pts ;

        try {
            // The SpatialIndex subquery picks rows whose geometry rectangle meets the frame
            // BuildMbr(minx, miny, maxx, maxy), with x as longitude and y as latitude. The outer
            // conditions drop NULL or invalid geometries.
            Stmt st = db.prepare("SELECT name, ST_Y(geom) as lat, ST_X(geom) as lon, id, description FROM waypoints WHERE ROWID IN ( SELECT ROWID FROM SpatialIndex WHERE f_table_name='waypoints' AND search_frame = BuildMbr(?, ?, ?, ?) ) AND geom NOT NULL AND ST_IsValid(geom) ");
            st.bind(1, minx);
            st.bind(2, miny);
            st.bind(3, maxx);
            st.bind(4, maxy);

            while (st.step()) {
                String name = st.column_string(0) ;

                double lat = st.column_double(1);
                double lon = st.column_double(2);

                long id = st.column_long(3) ;

                String desc = st.column_string(4) ;


                // Waypoints from the box query have no date or elevation, so both are passed as
                // null.
                WayPoint pt = new WayPoint(lat, lon, null, null) ;
                pt.name = name ;
                pt.id = id ;
                pt.desc = desc ;


                pts.add(pt) ;
            }
        }
        catch (jsqlite.Exception e){
            Log.e("SQLite", e.getMessage());
        }
        catch (NullPointerException e){
            Log.e("SQLite", e.getMessage());
        }

        return pts ;
    }

    public ArrayList<Long> getRoutesInBox(double minx, double miny, double maxx, double maxy){

        ArrayList<Long> result = new ArrayList<>() ;

        if ( !isOpen() )
            return result ;

        try {
            // Matches against the tracks' box column, so a track is returned when its rectangle
            // meets the frame, even if none of its points lie inside.
            Stmt st = db.prepare("SELECT id FROM tracks WHERE ROWID IN ( SELECT ROWID FROM SpatialIndex WHERE f_table_name='tracks' AND f_geometry_column='box' AND search_frame = BuildMbr(?, ?, ?, ?) ) AND box NOT NULL AND ST_IsValid(box) ");
            st.bind(1, minx);
            st.bind(2, miny);
            st.bind(3, maxx);
            st.bind(4, maxy);

            while (st.step()) {
                long id = st.column_long(0) ;
                result.add(id) ;
            }
        }
        catch (jsqlite.Exception e){
            Log.e("SQLite", e.getMessage());
        }
        catch (NullPointerException e){

        }

        return result ;
    }

    public ArrayList<Long> getRoutesInBoxExact(double minx, double miny, double maxx, double maxy){

        ArrayList<Long> result = new ArrayList<>() ;

        if ( !isOpen()  )
            return result ;

        try {
            // Works on individual track points, so a track is returned only if at least one of its
            // points falls in the frame. DISTINCT gives each track id once.
            Stmt st = db.prepare("SELECT DISTINCT track_id FROM points WHERE ROWID IN ( SELECT ROWID FROM SpatialIndex WHERE f_table_name='points' AND search_frame = BuildMbr(?, ?, ?, ?) ) AND geom NOT NULL AND ST_IsValid(geom) ");
            st.bind(1, minx);
            st.bind(2, miny);
            st.bind(3, maxx);
            st.bind(4, maxy);

            while (st.step()) {
                long id = st.column_long(0) ;
                result.add(id) ;
            }
        }
        catch (jsqlite.Exception e){
            Log.e("SQLite", e.getMessage());
        }

        return result ;
    }

    public ArrayList<SpatialQueryResult> nearestWaypoints(double lat, double lon, double radius){

        ArrayList<SpatialQueryResult> result = new ArrayList<>() ;

        if ( !isOpen()  )
            return result ;


        try {
            // The circle MBR only pre-filters candidates by a square around the point; "distance <
            // ?" then keeps the exact circle. ST_Distance here uses raw untransformed coordinates,
            // so radius must be in the same units as the stored geometry.
            Stmt st = db.prepare("SELECT id, name, ST_Y(geom) as lat, ST_X(geom) as lon, wpt_date, alt, description, ST_Distance(geom, MakePoint(?, ?)) as distance, mnt_id FROM waypoints WHERE distance < ? AND ROWID IN (SELECT ROWID FROM SpatialIndex WHERE f_table_name = 'waypoints' AND search_frame = BuildCircleMbr(?, ?, ?))  ORDER BY distance");

            // Placeholder order: 1–2 are MakePoint(lon, lat), 3 is the distance limit, and 4–6 are
            // the circle centre and radius.
            st.bind(1, lon);
            st.bind(2, lat);
            st.bind(3, radius);
            st.bind(4, lon);
            st.bind(5, lat);
            st.bind(6, radius);


            while (st.step()) {
                long id = st.column_long(0) ;
                String name = st.column_string(1) ;

                double wlat = st.column_double(2);
                double wlon = st.column_double(3);

                // NULL dates stay null. Other dates are in seconds and become milliseconds, for
                // example 1600000000 to 1600000000000.
                Long date = st.column_type(4) == SQLITE_NULL ? null : st.column_long(4) * 1000L ;

                Double hmsl = st.column_type(5) == SQLITE_NULL ? null : st.column_double(5) ;

                String desc = st.column_string(6) ;

                double dist = st.column_double(7) ;

                long mnt = st.column_long(8) ;

                // Elevation is scaled by 0.3048 only when present, and each waypoint is wrapped
                // together with its mnt_id.
                WayPoint pt = new WayPoint(wlat, wlon, date, hmsl == null ? null : hmsl * 0.3048 ) ;
                pt.name = name ;
                pt.id = id ;
                pt.desc = desc ;


                result.add(new RouteWaypointResult(pt, mnt)) ;
            }
        }
        catch (jsqlite.Exception e){
            Log.e("SQLite", e.getMessage());
        }

        return result ;
    }


    public BoundingBox getMountainBox(long id){
        if ( !isOpen()  )
            return null ;

        try {
            // Extent aggregates the boxes of all tracks on the mountain. A mountain with no tracks
            // still yields one row, but with NULL values, which the checks below turn into a null
            // result.
            Stmt st = db.prepare("SELECT MbrMinX(Extent(box)), MbrMinY(Extent(box)), MbrMaxX(Extent(box)), MbrMaxY(Extent(box)) FROM tracks WHERE mnt_id = ?") ;

            st.bind(1, id);

            if (st.step()) {
                Double min_lon = st.column_type(0) == SQLITE_NULL ? null : st.column_double(0);
                Double min_lat = st.column_type(1) == SQLITE_NULL ? null : st.column_double(1);
                Double max_lon = st.column_type(2) == SQLITE_NULL ? null : st.column_double(2);
                Double max_lat = st.column_type(3) == SQLITE_NULL ? null : st.column_double(3);

                if ( min_lon != null && min_lat != null && max_lat != null && max_lon != null)
                    return new BoundingBox(max_lat, max_lon, min_lat, min_lon) ;


                return null ;
            }
        }
        catch (jsqlite.Exception e){
            Log.e("SQLite", e.getMessage());
        }

        return null ;
    }

    public ArrayList<SpatialQueryResult> nearestRoutes(double lat, double lon, double radius){

        ArrayList<SpatialQueryResult> result = new ArrayList<>() ;

        if ( !isOpen()  )
            return result ;

        try {
            // GROUP BY gives one row per track, ordered by its distance. The lat/lon read back
            // come from the track's nearest point, the row that MIN picks.
            Stmt st = db.prepare("SELECT DISTINCT track_id, ST_Y(points.geom) as lat, ST_X(points.geom) as lon, MIN(ST_Distance(geom, MakePoint(?, ?))) as distance FROM points  WHERE ROWID IN (SELECT ROWID FROM SpatialIndex WHERE f_table_name = 'points' AND search_frame = BuildCircleMbr(?, ?, ?))  GROUP BY track_id HAVING distance < ? ORDER BY distance ") ;

            // The placeholder order differs from nearestWaypoints: 1–2 are MakePoint(lon, lat),
            // 3–5 are the circle, and 6 is the HAVING limit.
            st.bind(1, lon);
            st.bind(2, lat);
            st.bind(3, lon);
            st.bind(4, lat);
            st.bind(5, radius);
            st.bind(6, radius);

            // Keeps only the first row for each track id, so even if the same id appears on
            // several consecutive rows it is added once.
            long prev_id = -1 ;

            while (st.step()) {
                long id = st.column_long(0) ;

                double plat = st.column_double(1);
                double plon = st.column_double(2);

                if ( id != prev_id)
                    result.add(new NearestRouteResult(id, plat, plon)) ;

                prev_id = id ;
            }
        }
        catch (jsqlite.Exception e){
            Log.e("SQLite", e.getMessage());
        }

        return result ;
    }


    public RouteInfo getRouteInfo(long id){
        if ( !isOpen()  )
            return null ;

        try {
            Stmt st = db.prepare("SELECT name, mnt_id FROM tracks WHERE id = ? LIMIT 1") ;

            st.bind(1, id);

            if (st.step()) {

                String name = st.column_string(0) ;
                long mnt_id = st.column_long(1) ;

                return new RouteInfo(id, name, mnt_id) ;
            }
        }
        catch (jsqlite.Exception e){
            Log.e("SQLite", e.getMessage());
        }

        return null ;
    }


    public BoundingBox getTrackExtents(long id){
        if ( !isOpen()  )
            return null ;

        try {
            // Same query as getRouteBox, but the corners are read as plain doubles with no NULL
            // check.
            Stmt st = db.prepare("SELECT MbrMinX(box), MbrMinY(box), MbrMaxX(box), MbrMaxY(box) FROM tracks WHERE id = ?") ;

            st.bind(1, id);

            if (st.step()) {
                double min_lon = st.column_double(0) ;
                double min_lat = st.column_double(1) ;
                double max_lon = st.column_double(2) ;
                double max_lat = st.column_double(3) ;

                return new BoundingBox(max_lat, max_lon, min_lat, min_lon) ;
            }
        }
        catch (jsqlite.Exception e){
            Log.e("SQLite", e.getMessage());
        }

        return null ;

    }

    /**
     * Both geometries are transformed to SRID 2100 before measuring, so the result is in that
     * system's units rather than in raw coordinates. The search frame is a fixed 0.0090053 around
     * the point in raw coordinates. When no point of the track falls inside it, MIN over zero rows
     * is NULL and the method returns null.
     */
    public Double distanceToNearestPoint(long trackId, double lat, double lon){

        if ( !isOpen() ) return null ;

        try {
            Stmt st = db.prepare("SELECT Min(ST_Distance(Transform(geom,2100), Transform(MakePoint(?, ?, 4326), 2100))) FROM points WHERE track_id = ? AND ROWID IN (SELECT ROWID FROM SpatialIndex WHERE f_table_name = 'points' AND search_frame = BuildCircleMbr(?, ?, ?))");

            st.bind(1, lon );
            st.bind(2, lat );
            st.bind(3, trackId);

            st.bind(4, lon );
            st.bind(5, lat );
            st.bind(6, 0.0090053);

            if (st.step()) {
                if ( st.column(0) == null ) return null ;
                double distance = st.column_double(0) ;
                return distance ;
            }
        }
        catch (jsqlite.Exception e){
            Log.e("SQLite", e.getMessage());
        }

        return null ;
    }

    public WayPoint getWayPoint(long id){
        if ( !isOpen() ) return null ;

        try {
            Stmt st = db.prepare("SELECT ST_Y(geom) as lat, ST_X(geom) as lon, name, wpt_date, alt, description, mnt_id FROM waypoints WHERE id=? LIMIT 1");

            st.bind(1, id);

            if (st.step()) {

                double lat = st.column_double(0) ;
                double lon = st.column_double(1) ;

                String name = st.column_string(2) ;

                // Converts seconds to milliseconds and scales elevation by 0.3048; NULL columns
                // give null fields.
                Long date = st.column_type(3) == SQLITE_NULL ? null : st.column_long(3) * 1000L ;
                Double hmsl = st.column_type(4) == SQLITE_NULL ? null : st.column_double(4) * 0.3048 ;

                String desc = st.column_string(5) ;

                long trackId = st.column_long(6);

                WayPoint pt = new WayPoint(lat, lon, date, hmsl) ;
                pt.name = name ;
                pt.id = id ;
                pt.desc = desc ;
                // trackId is filled from the row's mnt_id column.
                pt.trackId = trackId ;

                return pt ;
            }
        }
        catch (jsqlite.Exception e){
            Log.e("SQLite", e.getMessage());
        }

        return null ;
    }


    public boolean isOpen(){
        return isOpen ;
    }


    /**
     * Full-text MATCH on tracks_idx.content, joined to the track and its mountain. Distance is
     * measured from the centre of the track's box in SRID 2100. An orderBy of 0 sorts by distance;
     * any other value sorts by name.
     */
    public ArrayList<RouteSearchInfo> queryRoutesLoc(String txt, double lon, double lat, Double radius, Integer limit, int orderBy){

        String sql = radius != null ?
                "select tracks.id, tracks.name as name, mountains.name, ST_X(ST_Centroid(box)) as c_lon, ST_Y(ST_Centroid(box)) as c_lat," +
                        " ST_Distance(Transform(ST_Centroid(box),2100), Transform(MakePoint(?, ?, 4326), 2100)) as distance " +
                        "FROM tracks " +
                        "JOIN tracks_idx ON tracks.id = tracks_idx.ref_id " +
                        "JOIN mountains ON mountains.id = tracks.mnt_id " +
                        "WHERE content MATCH ? " +
                        " and distance < ?" :
             "select tracks.id, tracks.name as name, mountains.name, ST_X(ST_Centroid(box)) as c_lon, ST_Y(ST_Centroid(box)) as c_lat," +
                        " ST_Distance(Transform(ST_Centroid(box),2100), Transform(MakePoint(?, ?, 4326), 2100)) as distance " +
                        "FROM tracks " +
                        "JOIN tracks_idx ON tracks.id = tracks_idx.ref_id " +
                        "JOIN mountains ON mountains.id = tracks.mnt_id " +
                        "WHERE content MATCH ? " ;

        // The ORDER BY clause is appended after the optional radius condition, and LIMIT after
        // that, so the SQL matches the bind order below.
        if ( orderBy == 0 )
            sql += "ORDER BY distance ASC" ;
        else
            sql += "ORDER BY name ASC" ;

        if ( limit != null )
         sql += " LIMIT ?" ;

        ArrayList<RouteSearchInfo> result = new ArrayList<>() ;

        if ( !isOpen() )
            return result ;

        try {
            Stmt st = db.prepare(sql) ;

            st.bind(1, lon);
            st.bind(2, lat);
            st.bind(3, txt);
            // Placeholder numbers after the first three depend on which options are set. Example:
            // with radius 5000 and limit 20, radius binds at 4 and the limit at 5. With no radius,
            // the limit binds at 4.
            int pcount = 4 ;

            if ( radius != null ) {
                st.bind(pcount, radius);
                pcount++ ;
            }

            if ( limit != null )
                st.bind(pcount, limit) ;


            while (st.step()) {
                long id = st.column_long(0);
                String name = st.column_string(1);
                String mnt = st.column_string(2);

                double c_lon = st.column_double(3) ;
                double c_lat = st.column_double(4) ;
                double distance = st.column_double(5) ;

                result.add(new RouteSearchInfo(id, name, mnt, distance, new GeoPoint(c_lat, c_lon))) ;
            }
        }
        catch (jsqlite.Exception e){
            Log.e("SQLite", e.getMessage());
        }

        return result ;
    }

    /**
     * Same text search without location: results are always sorted by name, the distance in each
     * RouteSearchInfo is null, and the point is the centre of the track's box.
     */
    public ArrayList<RouteSearchInfo> queryRoutes(String txt, Integer limit){


        String sql = limit != null ?
                "select tracks.id, tracks.name as name," +
                        " mountains.name," +
                        " ST_X(ST_Centroid(box)) as c_lon," +
                        " ST_Y(ST_Centroid(box)) as c_lat " +
                        "FROM  tracks " +
                        "JOIN tracks_idx " +
                        "ON tracks.id = tracks_idx.ref_id " +
                        " JOIN  mountains " +
                        "ON mountains.id = tracks.mnt_id " +
                        "WHERE content MATCH ?  ORDER BY name ASC LIMIT ?" :
                "select tracks.id, tracks.name as name," +
                        " mountains.name," +
                        " ST_X(ST_Centroid(box)) as c_lon," +
                        " ST_Y(ST_Centroid(box)) as c_lat " +
                        "FROM  tracks " +
                        "JOIN tracks_idx " +
                        "ON tracks.id = tracks_idx.ref_id " +
                        " JOIN  mountains " +
                        "ON mountains.id = tracks.mnt_id " +
                        "WHERE content MATCH ?  ORDER BY name ASC" ;

        ArrayList<RouteSearchInfo> result = new ArrayList<>() ;

        if ( !isOpen() )
            return result ;

        try {
            Stmt st = db.prepare(sql) ;

            st.bind(1, txt);
            if ( limit != null )
                st.bind(2, limit) ;

            while (st.step()) {
                long id = st.column_long(0);
                String name = st.column_string(1);
                String mnt = st.column_string(2);

                double lon = st.column_double(3) ;
                double lat = st.column_double(4) ;

                result.add(new RouteSearchInfo(id, name, mnt, null, new GeoPoint(lat, lon))) ;
            }
        }
        catch (jsqlite.Exception e){
            Log.e("SQLite", e.getMessage());
        }

        return result ;
    }

    public ArrayList<String> queryRouteNames(String keywords, int limit){

        ArrayList<String> result = new ArrayList<>() ;

        if ( !isOpen() ) return result ;

        try {
            // DISTINCT collapses routes that share a name, so fewer than limit names can come back
            // even when more routes match.
            Stmt st = db.prepare("SELECT DISTINCT tracks.name as name FROM tracks join tracks_idx on ref_id = tracks.id WHERE content MATCH ? ORDER BY name ASC LIMIT ?");

            st.bind(1, keywords);
            st.bind(2, limit) ;

            while (st.step()) {
                String name = st.column_string(0);
                result.add(name) ;
            }
        }
        catch (jsqlite.Exception e){
            Log.e("SQLite", e.getMessage());
        }

        return result ;
    }

    /**
     * Returns null when the track is missing or any corner of its box is NULL, otherwise a box in
     * osmdroid's north, east, south, west order.
     */
    public BoundingBox getRouteBox(long routeId){
        if ( !isOpen()  )
            return null ;

        try {
            Stmt st = db.prepare("SELECT MbrMinX(box), MbrMinY(box), MbrMaxX(box), MbrMaxY(box) FROM tracks WHERE id = ?") ;

            st.bind(1, routeId);

            if (st.step()) {
                Double min_lon = st.column_type(0) == SQLITE_NULL ? null : st.column_double(0);
                Double min_lat = st.column_type(1) == SQLITE_NULL ? null : st.column_double(1);
                Double max_lon = st.column_type(2) == SQLITE_NULL ? null : st.column_double(2);
                Double max_lat = st.column_type(3) == SQLITE_NULL ? null : st.column_double(3);

                if ( min_lon != null && min_lat != null && max_lat != null && max_lon != null)
                    return new BoundingBox(max_lat, max_lon, min_lat, min_lon) ;

                return null ;
            }
        }
        catch (jsqlite.Exception e){
            Log.e("SQLite", e.getMessage());
        }

        return null ;

    }

}
