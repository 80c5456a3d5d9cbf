/*
 * Runs name and location queries against a SQLite file of places and peaks through the jsqlite
 * native binding. getInstance opens one shared instance on first use, and every query method
 * returns an empty list when isOpen is false. Name searches use full-text MATCH on places_idx or
 * peaks_idx joined on docid. Location searches add a distance computed with spatial SQL functions,
 * and results are copied into Place, Peak or ARMarker objects. jsqlite errors are logged rather
 * than thrown, and the rows read before the error are returned.
 */
package com.misanix.hellaspath.model;

import android.content.Context;
import android.util.Log;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jsqlite.Database;
import jsqlite.Function;
import jsqlite.FunctionContext;
import jsqlite.Stmt;

public class POIDatabase {

    private static String databaseFileName = "poi.sqlite";

    Database db ;
    boolean isOpen ;
    static POIDatabase sInstance = null ;
    /**
     * Modification time of the database file, recorded when it is opened.
     */
    long ts ;
    static final String TAG = "POIDatabase" ;

    static {
        // Loads the native jsqlite library when the class is first initialised, before any
        // Database object is created.
        System.loadLibrary("jsqlite");
    }

    /**
     * Creates and opens the shared instance on the first call, from the file in the preferred
     * storage folder; the context argument is not used. If that open fails, the closed instance is
     * still kept, and later calls return it without trying to open it again.
     */
    public static POIDatabase getInstance(Context context){
        if ( sInstance == null ){
            sInstance = new POIDatabase() ;

            sInstance.open(new File(Application.getPreferedStorageFolder(), databaseFileName)) ;
        }

        return sInstance ;
    }

    public POIDatabase(){
        db = new Database() ;
        isOpen = false ;
    }



    public boolean open(File dbFile) {

        if ( isOpen )
            return true ;

        try {
            db.open(dbFile.getAbsolutePath(), 2);
            ts = dbFile.lastModified() ;
            isOpen = true ;

            Stmt stmt = db.prepare("PRAGMA cache_size = 100000") ;
            stmt.step();

            db.create_function("pr", 2, new POIDatabase.PrefixFunc());


            return true ;
        } catch (jsqlite.Exception e) {
            isOpen = false ;
            return false ;
        }

    }


    /**
     * Placeholders are numbered in SQL text order: 1 and 2 are longitude then latitude because
     * MakePoint takes x before y, and 3 is the MATCH filter. maxDistance and maxCount take the
     * next free positions. Example: with maxDistance null and maxCount 20, LIMIT is bound at 4;
     * with maxDistance set it moves to 5.
     */
    public ArrayList<Place> queryPlacesLoc(String filter, double lat, double lon, Double maxDistance, Integer maxCount, int sort) {

        String sql = "SELECT places.rowid, places.name as name, places.region, " +
                "ST_Distance(Transform(geom,2100), Transform(MakePoint(?, ?, 4326), 2100)) as distance, " +
                "ST_X(geom) as lon, ST_Y(geom) as lat " +
                "FROM places join places_idx on docid = places.rowid " +
                "WHERE places.rowid IN (SELECT docid FROM places_idx WHERE places_idx MATCH ?) ";

        // Compares against the computed distance alias; both points are first transformed to SRID
        // 2100, so ST_Distance works in one shared coordinate system.
        if ( maxDistance != null  ) sql += " AND distance < ? " ;

        // sort 0 orders by distance, anything else by name
        sql += sort == 0 ? " ORDER BY distance ASC" : "ORDER BY name ASC";

        if ( maxCount != null )
            sql += " LIMIT ?" ;


        ArrayList<Place> rc = new ArrayList<>();

        // The SQL is built first, but nothing runs if the database failed to open.
        if ( !isOpen ) return rc ;

        try {
            Stmt stmt = db.prepare(sql);
            stmt.bind(1, lon);
            stmt.bind(2, lat);
            stmt.bind(3, filter);

            int pos = 4 ;
            if ( maxDistance != null ) {
                stmt.bind(pos, (double)maxDistance);
                ++pos ;
            }
            if ( maxCount != null )
                stmt.bind(pos, (int)maxCount);

            while (stmt.step()) {

                String id = stmt.column_string(0) ;
                String name = stmt.column_string(1) ;
                String region = stmt.column_string(2) ;

                // Columns are read by position in the SELECT list, so adding or reordering
                // selected columns means changing these indexes.
                double distance = stmt.column_double(3);
                double lo = stmt.column_double(4);
                double la = stmt.column_double(5);

                Place place = new Place(id, name, region, distance, la, lo) ;
                rc.add(place);
            }
        } catch (jsqlite.Exception e) {

            android.util.Log.e( "SQLite", e.getMessage() ) ;
        }

        return rc ;
    }


    /**
     * There are two SQL variants so that the LIMIT placeholder exists only when maxCount is given;
     * without it, all matches are returned sorted by name. No distance is computed, so dist is
     * null.
     */
    public ArrayList<Place> queryPlaces(String filter, Integer maxCount) {
        // create the sql statement
        String sql =  maxCount != null ? "SELECT places.rowid, places.name as name, places.region, " +
                "ST_X(geom) as lon, ST_Y(geom) as lat " +
                "FROM places join places_idx on docid = places.rowid WHERE content MATCH ? ORDER BY name ASC LIMIT ?" :
                "SELECT places.rowid, places.name as name, places.region, " +
                "ST_X(geom) as lon, ST_Y(geom) as lat " +
                "FROM places join places_idx on docid = places.rowid WHERE content MATCH ? ORDER BY name ASC" ;

        ArrayList<Place> rc = new ArrayList<>();

        if ( !isOpen ) return rc ;

        try {
            Stmt stmt = db.prepare(sql);
            stmt.bind(1, filter);

            if ( maxCount != null )
                stmt.bind(2, (int)maxCount);


            while (stmt.step()) {
                String id = stmt.column_string(0) ;
                String name = stmt.column_string(1) ;
                String region = stmt.column_string(2) ;
                double lo = stmt.column_double(3);
                double la = stmt.column_double(4);

                Place place = new Place(id, name, region, null, la, lo) ;
                rc.add(place);
            }
        } catch (jsqlite.Exception e) {
            android.util.Log.e( "SQLite", e.getMessage() ) ;
        }

        return rc ;

    }


    /**
     * Returns distinct matching place names in alphabetical order, at most maxCount of them,
     * without reading coordinates.
     */
    public ArrayList<String> queryPlaceNames(String query, int maxCount) {

        ArrayList<String> rc = new ArrayList<>();
        if ( !isOpen ) return rc ;


        String sql = "SELECT DISTINCT places.name as name " +
                     "FROM places join places_idx on docid = places.rowid WHERE content MATCH ? ORDER BY name ASC LIMIT ?" ;


        try {
            Stmt stmt = db.prepare(sql);
            stmt.bind(1, query);
            stmt.bind(2, maxCount);

            while (stmt.step()) {
                String name = stmt.column_string(0) ;
                rc.add(name);
            }
        } catch (jsqlite.Exception e) {
            android.util.Log.e( "SQLite", e.getMessage() ) ;
        }

        return rc ;

    }


    /**
     * Works like queryPlaces for peaks. ele becomes null for an SQL NULL instead of the 0 that
     * column_double would give, and dist is null.
     */
    public ArrayList<Peak> queryPeak(String filter, Integer maxCount) {


        String sql =  maxCount != null ? "SELECT peaks.rowid, peaks.name as name, peaks.region, peaks.ele, " +
                "ST_X(geom) as lon, ST_Y(geom) as lat " +
                "FROM peaks join peaks_idx on docid = peaks.rowid WHERE content MATCH ? ORDER BY name ASC  LIMIT ?" :
                "SELECT peaks.rowid, peaks.name as name, peaks.region, peaks.ele, " +
                        "ST_X(geom) as lon, ST_Y(geom) as lat " +
                        "FROM peaks join peaks_idx on docid = peaks.rowid WHERE content MATCH ? ORDER BY name ASC " ;

        ArrayList<Peak> rc = new ArrayList<>();

        if ( !isOpen ) return rc ;

        try {
            Stmt stmt = db.prepare(sql);
            stmt.bind(1, filter);

            if ( maxCount != null )
                stmt.bind(2, (int)maxCount);

            while (stmt.step()) {

                String id = stmt.column_string(0) ;
                String name = stmt.column_string(1) ;
                String region = stmt.column_string(2) ;


                // column type 5 is SQLITE_NULL
                Double ele = stmt.column_type(3) != 5 ? Double.valueOf(stmt.column_double(3)) : null ;

                double lo = stmt.column_double(4);
                double la = stmt.column_double(5);

                Peak peak = new Peak(id, name, region, ele, null, la, lo) ;
                rc.add(peak);
            }
        } catch (jsqlite.Exception e) {
            android.util.Log.e( "SQLite", e.getMessage() ) ;
        }

        return rc ;

    }

    /**
     * Uses the same placeholder numbering as queryPlacesLoc; because ele occupies column 3,
     * distance, lon and lat move to columns 4, 5 and 6.
     */
    public ArrayList<Peak> queryPeakLoc(String query, double lat, double lon, Double maxDistance, Integer maxCount, int sort) {

        String sql =  "SELECT peaks.rowid, peaks.name as name, peaks.region, peaks.ele, "+
                "ST_Distance(Transform(geom,2100), Transform(MakePoint(?, ?, 4326), 2100)) as distance, " +
                "ST_X(geom) as lon, ST_Y(geom) as lat "+
                "FROM peaks join peaks_idx on docid = peaks.rowid "+
                "WHERE peaks.ROWID IN (SELECT docid FROM peaks_idx WHERE peaks_idx MATCH ?)  " ;

        if ( maxDistance != null ) sql += " AND distance < ?" ;

        // sort 0 orders by distance, anything else by name
        sql += sort == 0 ? "ORDER BY distance ASC" : "ORDER BY name ASC" ;
        if ( maxCount != null )
            sql += " LIMIT ?" ;


        ArrayList<Peak> rc = new ArrayList<>();
        if ( !isOpen ) return rc ;

        try {
            Stmt stmt = db.prepare(sql);
            stmt.bind(1, lon);
            stmt.bind(2, lat);
            stmt.bind(3, query);

            int pos = 4 ;
            if ( maxDistance != null ) {
                stmt.bind(pos, (double)maxDistance);
                ++pos ;
            }

            if ( maxCount != null )
                stmt.bind(pos, (int)maxCount);


            while (stmt.step()) {
                String id = stmt.column_string(0) ;
                String name = stmt.column_string(1) ;
                String region = stmt.column_string(2) ;
                Double ele = stmt.column_type(3) != 5 ? Double.valueOf(stmt.column_double(3)) : null ;
                double distance = stmt.column_double(4);
                double lo = stmt.column_double(5);
                double la = stmt.column_double(6);

                Peak peak = new Peak(id, name, region, ele, distance, la, lo) ;
                rc.add(peak);
            }
        } catch (jsqlite.Exception e) {

            android.util.Log.e( "SQLite", e.getMessage() ) ;
        }

        return rc ;

    }

    /**
     * Returns distinct peak names matching the full-text query in alphabetical order, at most
     * maxCount of them.
     */
    public ArrayList<String> queryPeakNames(String query, int maxCount) {

        ArrayList<String> rc = new ArrayList<>();
        if ( !isOpen ) return rc ;


        String sql = "SELECT DISTINCT peaks.name as name " +
                "FROM peaks join peaks_idx on docid = peaks.rowid WHERE content MATCH ? ORDER BY name ASC LIMIT ?" ;


        try {
            Stmt stmt = db.prepare(sql);
            stmt.bind(1, query);
            stmt.bind(2, maxCount);

            while (stmt.step()) {
                String name = stmt.column_string(0) ;
                rc.add(name);
            }
        } catch (jsqlite.Exception e) {
            android.util.Log.e( "SQLite", e.getMessage() ) ;
        }

        return rc ;

    }

    /**
     * Scans every peak, with no full-text filter, for those closer than maxDistance to the given
     * point. The subtitle is a formatted altitude only when the peak has an elevation; otherwise
     * it is null.
     */
    public List<ARMarker> queryPeakMarkers(double latitude, double longitude, float maxDistance) {

        List<ARMarker> rc = new ArrayList<>();
        if ( !isOpen ) return rc ;


        String sql =  "SELECT peaks.rowid, peaks.name as name, peaks.region, peaks.ele, "+
                "ST_Distance(Transform(geom,2100), Transform(MakePoint(?, ?, 4326), 2100)) as distance, " +
                "ST_X(geom) as lon, ST_Y(geom) as lat "+
                "FROM peaks " +
                " WHERE distance < ?";

        try {
            Stmt stmt = db.prepare(sql);
            stmt.bind(1, longitude);
            stmt.bind(2, latitude);
            stmt.bind(3, maxDistance);


            while (stmt.step()) {
                String id = stmt.column_string(0) ;
                String name = stmt.column_string(1) ;
                String region = stmt.column_string(2) ;
                Double ele = stmt.column_type(3) != 5 ? Double.valueOf(stmt.column_double(3)) : null ;
                double distance = stmt.column_double(4);
                double lo = stmt.column_double(5);
                double la = stmt.column_double(6);

                ARMarker marker = new ARMarker() ;

                marker.lat = la ;
                marker.lon = lo ;
                marker.title = name ;
                marker.ele = ele ;
                marker.subTitle = ele != null ? Application.getInstance().getResources().getString(R.string.altitude_display_normal, ele) : null ;
                marker.distance = distance ;

                rc.add(marker) ;
            }
        } catch (jsqlite.Exception e) {

            android.util.Log.e( "SQLite", e.getMessage() ) ;
        }

        return rc ;

    }

    /**
     * Works like queryPeakMarkers for places, which have no elevation column: ele is fixed at 0,
     * and the subtitle passes distance divided by 1000 to distance_km_normal, e.g. 2500 becomes
     * 2.5.
     */
    public List<ARMarker> queryPlacesMarkers(double latitude, double longitude, float maxDistance) {

        List<ARMarker> rc = new ArrayList<>();
        if ( !isOpen ) return rc ;


        String sql =  "SELECT places.name as name, "+
                "ST_Distance(Transform(geom,2100), Transform(MakePoint(?, ?, 4326), 2100)) as distance, " +
                "ST_X(geom) as lon, ST_Y(geom) as lat "+
                "FROM places " +
                " WHERE distance < ?";

        try {
            Stmt stmt = db.prepare(sql);
            stmt.bind(1, longitude);
            stmt.bind(2, latitude);
            stmt.bind(3, maxDistance);


            while (stmt.step()) {
                String name = stmt.column_string(0) ;
                double distance = stmt.column_double(1);
                double lo = stmt.column_double(2);
                double la = stmt.column_double(3);

                ARMarker marker = new ARMarker() ;

                marker.lat = la ;
                marker.lon = lo ;
                marker.ele = 0. ;
                marker.title = name ;
                marker.subTitle = Application.getInstance().getResources().getString(R.string.distance_km_normal, distance/1000.) ;
                marker.distance = distance ;

                rc.add(marker) ;
            }
        } catch (jsqlite.Exception e) {

            android.util.Log.e( "SQLite", e.getMessage() ) ;
        }

        return rc ;

    }

    /**
     * Result row of a place query; id is the rowid read as a string, and dist is null when the
     * query computed no distance.
     */
    public static class Place {
        public String id, name, region ;
        public Double dist ;
        public double lat, lon ;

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
     * Result row of a peak query; ele is null when the database holds no elevation, and dist is
     * null when no distance was computed.
     */
    public static class Peak {
        public String id, name, region ;
        public Double ele, dist ;
        public double lat, lon ;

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

    /**
     * Backs the SQL function registered as pr in open. For any two arguments it sets the result to
     * 1, and an exception while reading them is reported through set_error. The step and last_step
     * callbacks are empty.
     */
    public static class PrefixFunc implements Function {
        @Override
        public synchronized void  function(FunctionContext fc, String[] args) {
            try {
                String str1 = args[0] ;
                String str2 = args[1] ;
                fc.set_result(1) ;
            }
            catch (Exception e) {
                fc.set_error("prefix( "+args[0]+","+args[1]+"):"+e);
            }
        }
        @Override
        public void last_step(FunctionContext fc) {
        }
        @Override
        public void  step(FunctionContext fc, String[] args) {
        }
    }



}
