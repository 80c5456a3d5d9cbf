/*
 * Keeps a SpatiaLite store of the latest position reported by each user plus a short recent trail
 * of positions per user. insertLocation parses a string map and writes in two steps.
 * updateLocation replaces the user's single row in locations. updateTrails then prunes that user's
 * trail points older than trailInterval and appends the new one. fetchUsers reads back users whose
 * point falls inside a map rectangle and whose timestamp is within forgetInterval of now, and
 * deleteLocation removes a user from both tables.
 */
package com.misanix.hellaspath.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.provider.BaseColumns;
import android.util.Log;

import com.misanix.hellaspath.model.UserLocationMsg;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.osmdroid.util.GeoPoint;
import org.spatialite.database.SQLiteDatabase;
import org.spatialite.database.SQLiteOpenHelper;
import org.spatialite.database.SQLiteStatement;

public class UserLocationsDatabase extends SQLiteOpenHelper {
    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "user_locations.db";
    private static final String SQL_CREATE_LOCATION_ENTRIES =
            "CREATE TABLE " + LocationEntry.TABLE_NAME + " (" +
                    LocationEntry.COLUMN_USER_ID + " INTEGER PRIMARY KEY," +
                    LocationEntry.COLUMN_USER_NAME + " TEXT," +
                    LocationEntry.COLUMN_GROUP + " TEXT," +
                    LocationEntry.COLUMN_ALT + " DOUBLE," +
                    LocationEntry.COLUMN_TS + " INTEGER," +
                    LocationEntry.COLUMN_BEARING + " DOUBLE," +
                    LocationEntry.COLUMN_SPEED + " DOUBLE)";

    private static final String SQL_CREATE_TRAIL_ENTRIES =
            "CREATE TABLE " + TrailEntry.TABLE_NAME + " (" +
                    TrailEntry._ID + " INTEGER PRIMARY KEY," +
                    TrailEntry.COLUMN_USER_ID + " INTEGER," +
                    TrailEntry.COLUMN_TS + " INTEGER)";

    private static final String SQL_DELETE_TRAIL_ENTRIES =
            "DROP TABLE IF EXISTS " + TrailEntry.TABLE_NAME;

    private static final String SQL_DELETE_LOCATION_ENTRIES =
            "DROP TABLE IF EXISTS " + LocationEntry.TABLE_NAME;

    /**
     * Trail points whose ts is more than 1800 seconds (30 minutes) behind the current time are
     * pruned in updateTrails.
     */
    private static final long trailInterval = 30 * 60; // seconds
    /**
     * Users whose last ts is 86400 seconds (24 hours) or more behind now are left out of
     * fetchUsers results, but their rows are not deleted.
     */
    private static final long forgetInterval = 24 * 60 * 60; // seconds

    public UserLocationsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The spatial metadata tables must exist before AddGeometryColumn can register a geometry
        // column; each SELECT is stepped with moveToNext so the function call is carried out.
        Cursor cursor = db.rawQuery("SELECT InitSpatialMetaData();", null);
        cursor.moveToNext();

        db.execSQL(SQL_CREATE_LOCATION_ENTRIES);

        // The geometry column is added after the plain table exists, as a WGS84 (SRID 4326)
        // two-dimensional POINT; updateLocation and fetchUsers rely on this column name and SRID.
        cursor = db.rawQuery("SELECT AddGeometryColumn('locations', 'geom', 4326, 'POINT', 'XY')", null);
        cursor.moveToNext();
        // This spatial index is what fetchUsers queries through SpatialIndex with
        // f_table_name='locations'.
        cursor = db.rawQuery("SELECT CreateSpatialIndex('locations','geom')", null);
        cursor.moveToNext();

        db.execSQL(SQL_CREATE_TRAIL_ENTRIES);

        // Trail points get the same kind of geometry column and index; the trail index is not
        // queried in this class.
        cursor = db.rawQuery("SELECT AddGeometryColumn('trail_points', 'geom', 4326, 'POINT', 'XY')", null);
        cursor.moveToNext();
        cursor = db.rawQuery("SELECT CreateSpatialIndex('trail_points','geom')", null);
        cursor.moveToNext();

    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // discard the data and start over
        db.execSQL(SQL_DELETE_LOCATION_ENTRIES);
        db.execSQL(SQL_DELETE_TRAIL_ENTRIES);

        onCreate(db);
    }
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade is handled exactly like an upgrade: drop everything and recreate.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Stores one user's latest position and returns the row id from executeInsert. Because user_id
     * is the primary key, INSERT OR REPLACE overwrites any earlier row for that id, so locations
     * holds at most one row per user.
     */
    private long updateLocation(long id, String name, String group, double lat, double lon, long ts, double alt, double speed, double bearing) throws SQLException {

        String query = "INSERT OR REPLACE INTO `locations` (`user_id`, `user_name`, `group_name`, `geom`, `alt`, `ts`, `speed`, `bearing`) VALUES ( ?, ?, ?, GeomFromText(?, 4326), ?, ?, ?, ?)";

        SQLiteDatabase db = getWritableDatabase();
        SQLiteStatement insertStmt = db.compileStatement(query);
        // WKT puts longitude first: lat 37.98, lon 23.73 becomes POINT(23.73 37.98). Locale.ROOT
        // keeps a dot as the decimal separator, which a comma-decimal locale would otherwise
        // replace.
        String textGeom = String.format(Locale.ROOT, "POINT(%s %s)", lon, lat);

        insertStmt.bindLong(1,  id);
        // user_name and group_name are optional and stored as NULL when absent.
        if (name != null) insertStmt.bindString(2,  name); else insertStmt.bindNull(2);
        if (group != null) insertStmt.bindString(3,  group); else insertStmt.bindNull(3);
        insertStmt.bindString(4, textGeom);
        insertStmt.bindDouble(5, alt);
        insertStmt.bindLong(6, ts);
        insertStmt.bindDouble(7,  speed);
        insertStmt.bindDouble(8,  bearing);

        return insertStmt.executeInsert();
    }

    /**
     * Returns users whose point lies in the rectangle given by the two corners and whose ts is
     * newer than now minus forgetInterval. The inner SELECT asks the SpatiaLite spatial index for
     * candidate ROWIDs in the search frame, and the outer query keeps only non-null, valid
     * geometries.
     */
    public List<UserLocationMsg> fetchUsers(double lon1, double lat1, double lon2, double lat2) {

        List<UserLocationMsg> users = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        StringBuilder st = new StringBuilder("SELECT user_id, user_name, group_name, alt, ts, ST_Y(geom) as lat, ST_X(geom) as lon, speed, bearing FROM locations WHERE ROWID IN ( SELECT ROWID FROM SpatialIndex ")
                .append("WHERE f_table_name='locations' AND search_frame = ");
        // The rectangle text comes from SpatialDatabase.buildMBR and is spliced into the SQL as
        // the search_frame value.
        st.append(SpatialDatabase.buildMBR(lon1, lat1, lon2, lat2));

        int ts = (int) (System.currentTimeMillis() / 1000.0);

        // With now = 1,000,000 seconds, the filter becomes ts > 913600, since forgetInterval is
        // 86400.
        st.append(")  AND geom NOT NULL AND ST_IsValid(geom) AND ts > ").append(ts - forgetInterval);
        try(Cursor cursor = db.rawQuery(st.toString(), null)){
            while (cursor.moveToNext()) {
                long idx = cursor.getLong(0);
                String name = cursor.getString(1);
                String group = cursor.getString(2);
                double alt = cursor.getDouble(3);
                long timestamp = cursor.getLong(4);
                // Column indexes follow the SELECT list: lat is ST_Y and lon is ST_X of the stored
                // point.
                double lat = cursor.getDouble(5);
                double lon = cursor.getDouble(6);
                double speed = cursor.getDouble(7);
                double bearing = cursor.getDouble(8);

                users.add(new UserLocationMsg(idx, name, group, null, new GeoPoint(lat, lon), alt, timestamp, speed, bearing));
            }
        }
        catch (Exception e){
            // Any query or read failure is logged, and the users gathered so far are returned,
            // possibly as an empty list.
            Log.e("SQLite", e.getMessage());
        }
        finally {
            db.close();
        }
        return users;
    }

    /**
     * Keeps a rolling trail: first deletes this user's points with ts older than now minus
     * trailInterval, then appends the new point with the reported ts. For example, with now =
     * 10,000 the points with ts < 8,200 are deleted. The cutoff uses the device clock, while the
     * inserted ts comes from the message.
     */
    private long updateTrails(long id, double lat, double lon, long ts) throws SQLException {

        SQLiteDatabase db = getWritableDatabase();

        int lastTs = (int) (System.currentTimeMillis() / 1000.0);

        SQLiteStatement stmt = db.compileStatement("DELETE FROM `trail_points` WHERE user_id=? AND ts<?");

        stmt.bindLong(1,  id);
        stmt.bindLong(2,  lastTs - trailInterval);
        stmt.executeUpdateDelete();

        // Same lon-then-lat WKT form as in updateLocation.
        String textGeom = String.format(Locale.ROOT, "POINT(%s %s)", lon, lat);

        String query = "INSERT INTO `trail_points` (`user_id`, `ts`, `geom`) VALUES (?, ?, GeomFromText(?, 4326))";

        SQLiteStatement insertStmt = db.compileStatement(query);

        insertStmt.bindLong(1,  id);
        insertStmt.bindLong(2, ts);
        insertStmt.bindString(3, textGeom);

        return insertStmt.executeInsert();
    }
    /**
     * Entry point for a location update given as strings. user_id, lat, lon, ts, alt, speed and
     * bearing are required and must parse as numbers, while user_name and group may be missing.
     * All parsing happens before any write, so a missing or malformed field leaves both tables
     * untouched, and any exception is printed and swallowed. If updateLocation succeeds but
     * updateTrails throws, the location row stays written.
     */
    public void insertLocation(Map<String, String> props){
        try {
            long id = Long.parseLong(Objects.requireNonNull(props.get("user_id")));
            String name = props.get("user_name");
            // The map key is group, but the value is stored in the group_name column.
            String group = props.get("group");
            double lat = Double.parseDouble(Objects.requireNonNull(props.get("lat")));
            double lon = Double.parseDouble(Objects.requireNonNull(props.get("lon")));
            long ts = Long.parseLong(Objects.requireNonNull(props.get("ts")));
            double alt = Double.parseDouble(Objects.requireNonNull(props.get("alt")));
            double speed = Double.parseDouble(Objects.requireNonNull(props.get("speed")));
            double bearing = Double.parseDouble(Objects.requireNonNull(props.get("bearing")));

            updateLocation(id, name, group, lat, lon, ts, alt, speed, bearing);
            updateTrails(id, lat, lon, ts);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a user's trail points and then their location row. Both user_id and group must be
     * present and parse as long values; otherwise an exception is printed and nothing is deleted.
     */
    public void deleteLocation(Map<String, String> props) {
        try {
            long id = Long.parseLong(Objects.requireNonNull(props.get("user_id")));
            Long.parseLong(Objects.requireNonNull(props.get("group")));

            SQLiteDatabase db = getWritableDatabase();

            SQLiteStatement stmt = db.compileStatement("DELETE FROM `trail_points` WHERE user_id=?");
            stmt.bindLong(1,  id);
            stmt.executeUpdateDelete();

            stmt = db.compileStatement("DELETE FROM `locations` WHERE user_id=?");
            stmt.bindLong(1,  id);
            stmt.executeUpdateDelete();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /* Inner class that defines the table contents */
    public static class LocationEntry implements BaseColumns {
        public static final String TABLE_NAME = "locations";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_USER_NAME = "user_name";
        public static final String COLUMN_GROUP = "group_name";
        /**
         * The created table has no lat or lon columns; the position is kept in geom, from which
         * fetchUsers reads lat and lon.
         */
        public static final String COLUMN_LAT = "lat";
        public static final String COLUMN_LON = "lon";
        public static final String COLUMN_ALT = "alt";
        public static final String COLUMN_TS = "ts";
        public static final String COLUMN_SPEED = "speed";
        public static final String COLUMN_BEARING = "bearing";

    }

    /**
     * Names for the trail_points table, whose _ID from BaseColumns is the auto-assigned integer
     * primary key of each trail point.
     */
    public static class TrailEntry implements BaseColumns {
        public static final String TABLE_NAME = "trail_points";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_TS = "ts";

    }


}
