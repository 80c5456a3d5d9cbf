/*
 * Wraps one SQLite file of points of interest that uses spatial SQL functions (MakePoint,
 * Transform, ST_Distance); it is opened once through getInstance and shared by the search engines.
 * Each query builds SQL against a data table (places or peaks) joined to its full-text index,
 * binds the key and the optional distance and limit, and copies each row into a Place or Peak. The
 * location queries also compute a projected distance from a reference point. The isOpen flag is
 * shared state: every query returns an empty list when the file could not be opened.
 */
package com.misanix.hellaspath.storage;

import android.content.Context;
import android.util.Log;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.search.SearchPreferences;

import java.io.File;
import java.util.ArrayList;

import jsqlite.Database;
import jsqlite.Function;
import jsqlite.FunctionContext;
import jsqlite.Stmt;

public class POIDatabase {

    static final String TAG = "POIDatabase";
    /**
     * Native jsqlite handle; it is created in the constructor but usable only after open succeeds.
     */
    Database db ;
    /**
     * True only after open has opened the file and finished its setup; every query checks it
     * before preparing a statement.
     */
    boolean isOpen ;
    /**
     * Last-modified time of the database file, recorded when open succeeds.
     */
    long ts ;

    private static String databaseFileName = "poi.sqlite";

    /**
     * Shared instance, created lazily by getInstance.
     */
    static POIDatabase sInstance ;

    static {
        // Loads the native jsqlite library once, when the class is initialized, before any
        // Database is created.
        System.loadLibrary("jsqlite");
    }

    /**
     * The first call creates the instance and opens poi.sqlite in the folder from
     * Application.getPreferedStorageFolder(); later calls return the same instance even if open
     * failed, and its queries then yield empty lists.
     */
    public static POIDatabase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new POIDatabase() ;
            sInstance.open(new File(Application.getPreferedStorageFolder(), databaseFileName)) ;
        }
        return sInstance ;
    }
    public POIDatabase() {
        db = new Database() ;
        isOpen = false ;
    }

    /**
     * Returns true at once when already open. On any jsqlite error during opening or setup it
     * clears isOpen and returns false, so a half-set-up handle is never treated as open.
     */
    public boolean open(File file) {
        if ( isOpen ) return true ;

        try {
            // Opens read-write without a create flag, so SQLite fails if the file does not already
            // exist.
            db.open(file.getAbsolutePath(), jsqlite.Constants.SQLITE_OPEN_READWRITE);
            ts = file.lastModified() ;

            isOpen = true ;

            Stmt stmt = db.prepare("PRAGMA cache_size = 100000");
            stmt.step();

            // Registers PrefixFunc on this connection as the two-argument SQL function pr.
            db.create_function("pr", 2,  new PrefixFunc()) ;

        } catch (jsqlite.Exception e) {
            isOpen = false ;
            return false ;
        }

        return true ;
    }


    /**
     * Full-text prefix search on places with distances from (lat, lon). key is the MATCH
     * expression; a null maxdist means no distance cap, a null limit means no LIMIT clause, and
     * orderBy picks distance or name order.
     */
    public ArrayList<Place> queryPlacesLoc(String key,  double lat, double lon, Double maxdist, Integer limit, int orderBy) {

        // MakePoint takes x then y, so longitude is bound before latitude. Both points are moved
        // from SRID 4326 into SRID 2100 before ST_Distance, so distances are in that system's
        // units, not degrees. SQLite lets the WHERE clause use the distance alias.
        String sql = maxdist != null ?
            "SELECT places.rowid, places.name as name, places.region, ST_Distance(Transform(geom,2100), Transform(MakePoint(?, ?, 4326), 2100)) as distance, " +
                "ST_X(geom) as lon, ST_Y(geom) as lat FROM places join places_idx on docid = places.rowid WHERE places.rowid IN " +
                "(SELECT docid FROM places_idx WHERE places_idx MATCH ?)  AND distance < ? " :
            "SELECT places.rowid, places.name as name, places.region, ST_Distance(Transform(geom,2100), Transform(MakePoint(?, ?, 4326), 2100)) as distance, " +
                "ST_X(geom) as lon, ST_Y(geom) as lat FROM places join places_idx on docid = places.rowid WHERE places.rowid IN " +
                "(SELECT docid FROM places_idx WHERE places_idx MATCH ?) " ;

        // orderBy 0 sorts by distance, anything else by name
        sql += orderBy == SearchPreferences.ORDER_BY_DISTANCE ? " ORDER BY distance ASC" : "ORDER BY name ASC" ;

        if ( limit != null )
            sql = sql + " LIMIT ?" ;

        ArrayList<Place> places = new ArrayList<>() ;

        if ( !isOpen ) return places ;


        try {
            Stmt stmt = db.prepare(sql) ;

            stmt.bind(1, lon);
            stmt.bind(2, lat);
            stmt.bind(3, key);

            // Placeholders after the first three shift with the optional clauses: with maxdist the
            // cap is bound at 4 and LIMIT at 5; without it, LIMIT takes 4.
            int pidx = 4 ;
            if ( maxdist != null ) {
                stmt.bind(pidx, maxdist.doubleValue());
                ++pidx ;
            }

            if ( limit != null ) {
                stmt.bind(pidx, limit.intValue());
            }

            // Columns are read by position in SELECT order: rowid, name, region, distance, lon,
            // lat.
            while (stmt.step()) {

                String id = stmt.column_string(0) ;
                String name = stmt.column_string(1);
                String region = stmt.column_string(2);
                double dist = stmt.column_double(3);
                double lon_ = stmt.column_double(4);
                double lat_ = stmt.column_double(5);

                Place p = new Place(id, name, region, dist, lat_, lon_);
                places.add(p) ;
            }

        } catch (jsqlite.Exception e) {
            // Errors are only logged; rows collected before the failure are still returned.
            Log.e("SQLite", e.getMessage()) ;
        }

        return places ;
    }

    /**
     * Name-only prefix search on places, sorted by name; each Place gets a null dist.
     */
    public ArrayList<Place> queryPlaces(String key, Integer limit) {

        String sql = limit != null ?
        "SELECT places.rowid, places.name as name, places.region, "  +
            "ST_X(geom) as lon, ST_Y(geom) as lat FROM places join places_idx on docid = places.rowid " +
            "WHERE content MATCH ? " +
        "ORDER BY name ASC LIMIT ?" :
        "SELECT places.rowid, places.name as name, places.region, "  +
            "ST_X(geom) as lon, ST_Y(geom) as lat FROM places join places_idx on docid = places.rowid " +
            "WHERE content MATCH ? " +
            "ORDER BY name ASC";

        ArrayList<Place> places = new ArrayList<>() ;

        if ( !isOpen ) return places ;


        try {
            Stmt stmt = db.prepare(sql) ;
            stmt.bind(1, key);

            // The LIMIT placeholder exists only in the limited form of the SQL, so it is bound
            // only then.
            if ( limit != null )
                stmt.bind(2, limit.intValue()) ;

            while (stmt.step()) {

                String id = stmt.column_string(0) ;
                String name = stmt.column_string(1);
                String region = stmt.column_string(2);
                double lon = stmt.column_double(3);
                double lat = stmt.column_double(4);

                Place p = new Place(id, name, region, null, lat, lon);
                places.add(p) ;
            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage()) ;
        }

        return places ;
    }



    /**
     * Returns at most limit distinct place names matching key, in name order, without coordinates.
     */
    public ArrayList<String> queryPlaceNames(String key, int limit) {
        String sql = "SELECT DISTINCT places.name as name " +
                "FROM places join places_idx on docid = places.rowid " +
                "WHERE content MATCH ? " +
                "ORDER BY name ASC LIMIT ?" ;


        ArrayList<String> names = new ArrayList<>() ;

        if ( !isOpen ) return names ;


        try {
            Stmt stmt = db.prepare(sql) ;
            stmt.bind(1, key);
            stmt.bind(2, limit) ;

            while (stmt.step()) {
                String name = stmt.column_string(0);
                names.add(name) ;
            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage()) ;
        }

        return names ;
    }


    /**
     * Peak counterpart of queryPlaces that also reads the elevation column.
     */
    public ArrayList<Peak> queryPeak(String key, Integer limit) {

        String sql = limit != null ?
                "SELECT peaks.rowid, peaks.name as name, peaks.region, peaks.ele, "  +
                        "ST_X(geom) as lon, ST_Y(geom) as lat FROM peaks join peaks_idx on docid = peaks.rowid " +
                        "WHERE content MATCH ? " +
                        "ORDER BY name ASC  LIMIT ?" :
                "SELECT peaks.rowid, peaks.name as name, peaks.region, peaks.ele, "  +
                        "ST_X(geom) as lon, ST_Y(geom) as lat FROM peaks join peaks_idx on docid = peaks.rowid " +
                        "WHERE content MATCH ? " +
                        "ORDER BY name ASC ";

        ArrayList<Peak> peaks = new ArrayList<>() ;

        if ( !isOpen ) return peaks ;


        try {
            Stmt stmt = db.prepare(sql) ;
            stmt.bind(1, key);

            if ( limit != null )
                stmt.bind(2, limit.intValue()) ;

            while (stmt.step()) {

                String id = stmt.column_string(0) ;
                String name = stmt.column_string(1);
                String region = stmt.column_string(2);
                // column_type is checked first so that a SQL NULL elevation becomes a null Double
                // instead of 0.0.
                Double ele = stmt.column_type(3) != jsqlite.Constants.SQLITE_NULL ? stmt.column_double(3) : null;
                double lon = stmt.column_double(4);
                double lat = stmt.column_double(5);

                Peak p = new Peak(id, name, region, ele, null, lat, lon);
                peaks.add(p) ;
            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage()) ;
        }

        return peaks ;
    }

    /**
     * Peak counterpart of queryPlacesLoc. The optional distance cap is appended as its own clause,
     * and the elevation column shifts the others by one, so distance is read at 4 and lon and lat
     * at 5 and 6.
     */
    public ArrayList<Peak> queryPeakLoc(String q, double lat, double lon, Double maxdist, Integer limit, int orderBy) {

        String sql = "SELECT peaks.rowid, peaks.name as name, peaks.region, peaks.ele, " +
                "ST_Distance(Transform(geom,2100), Transform(MakePoint(?, ?, 4326), 2100)) as distance, " +
                "ST_X(geom) as lon, ST_Y(geom) as lat FROM peaks join peaks_idx on docid = peaks.rowid " +
                "WHERE peaks.ROWID IN " +
                "(SELECT docid FROM peaks_idx WHERE peaks_idx MATCH ?)  ";

        if ( maxdist != null )
            sql += " AND distance < ?" ;

        // orderBy 0 sorts by distance, anything else by name
        sql += orderBy == SearchPreferences.ORDER_BY_DISTANCE ? "ORDER BY distance ASC" : "ORDER BY name ASC" ;

        if ( limit != null )
            sql = sql + " LIMIT ?" ;

        ArrayList<Peak> peaks = new ArrayList<>() ;

        if ( !isOpen ) return peaks ;


        try {
            Stmt stmt = db.prepare(sql) ;

            stmt.bind(1, lon);
            stmt.bind(2, lat);
            stmt.bind(3, q);

            // Example: maxdist 5000 and limit 20 bind 5000 at 4 and 20 at 5; with maxdist null, 20
            // goes to 4.
            int pidx = 4 ;
            if ( maxdist != null ) {
                stmt.bind(pidx, maxdist.doubleValue());
                ++pidx ;
            }

            if ( limit != null ) {
                stmt.bind(pidx, limit.intValue());
            }

            while (stmt.step()) {

                String id = stmt.column_string(0) ;
                String name = stmt.column_string(1);
                String region = stmt.column_string(2);
                // A NULL elevation stays null here too, which makes the peak search leave altitude
                // out of the title.
                Double ele = stmt.column_type(3) != jsqlite.Constants.SQLITE_NULL ? stmt.column_double(3) : null;
                double dist = stmt.column_double(4);
                double lon_ = stmt.column_double(5);
                double lat_ = stmt.column_double(6);

                Peak p = new Peak(id, name, region, ele, dist, lat_, lon_);
                peaks.add(p) ;
            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage()) ;
        }

        return peaks ;
    }


    /**
     * Peak counterpart of queryPlaceNames; DISTINCT collapses peaks that share a name.
     */
    public ArrayList<String> queryPeakNames(String key, int limit) {
        String sql = "SELECT DISTINCT peaks.name as name " +
                "FROM peaks join peaks_idx on docid = peaks.rowid " +
                "WHERE content MATCH ? " +
                "ORDER BY name ASC LIMIT ?" ;


        ArrayList<String> names = new ArrayList<>() ;

        if ( !isOpen ) return names ;


        try {
            Stmt stmt = db.prepare(sql) ;
            stmt.bind(1, key);
            stmt.bind(2, limit) ;

            while (stmt.step()) {
                String name = stmt.column_string(0);
                names.add(name) ;
            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage()) ;
        }

        return names ;
    }

    /**
     * Row holder filled by the place queries; its public fields are set once by the constructor.
     */
    public static class Place {

        public double lon, lat ;
        public String name, region ;
        public String id ;
        /**
         * Distance from the reference point, or null when the query had no point.
         */
        public Double dist ;

        public Place(String id, String name, String region, Double dist, double lat, double lon) {
            this.id = id ;
            this.name = name ;
            this.region = region ;
            this.dist = dist ;
            this.lat = lat ;
            this.lon = lon ;
        }
    }

    /**
     * Row holder for peaks, like Place plus elevation.
     */
    public static class Peak {

        public double lon, lat ;
        public String name, region ;
        public String id ;
        public Double dist ;
        /**
         * Elevation, or null when the row had none.
         */
        public Double ele ;

        public Peak(String id, String name, String region, Double ele, Double dist, double lat, double lon) {
            this.id = id ;
            this.name = name ;
            this.region = region ;
            this.dist = dist ;
            this.lat = lat ;
            this.lon = lon ;
            this.ele = ele ;
        }
    }

    // SQL function "pr": currently accepts every row
    public static class PrefixFunc implements Function {
        /**
         * Gets both arguments as strings from jsqlite and reports 1 through the context; any
         * exception becomes an SQL error message naming both arguments.
         */
        @Override
        public synchronized void function(FunctionContext fc, String[] args) {
            try {
                String prefix = args[0] ;
                String string = args[1] ;

                fc.set_result(1);
            }
            catch (Exception e) {
                fc.set_error( "prefix( " + args[0] + "," + args[1] + "):" + e );
            }
        }
        /**
         * step and last_step are the aggregate callbacks of the jsqlite Function interface and do
         * nothing for this scalar function.
         */
        @Override
        public void last_step(FunctionContext fc) { }

        @Override
        public void step(FunctionContext fc, String[] args) { }

    }
}
