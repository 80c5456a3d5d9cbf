/*
 * Keeps map overlays in a SpatiaLite table where each row holds an integer type code, a name, an
 * optional description, a visibility flag, the raw overlay bytes and a bounding polygon in the
 * spatially indexed box column. getInstance builds one shared helper on the file in the preferred
 * storage folder. onCreate then sets up the spatial metadata, the table, the geometry column and
 * its index, in that order. Rows are addressed by ROWID: addOverlay returns it, and the update,
 * delete and read methods take it back. The insert and read methods log failures and return an
 * empty list, null or -1 instead of throwing.
 */
package com.misanix.hellaspath.storage;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.utils.GeomUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.osmdroid.util.BoundingBox;
import org.spatialite.database.SQLiteDatabase;
import org.spatialite.database.SQLiteOpenHelper;
import org.spatialite.database.SQLiteStatement;

public class OverlayDatabase extends SQLiteOpenHelper {
    private static final String TAG = OverlayDatabase.class.getSimpleName();

    public static final String DB_FILE_NAME = "overlays.sqlite";
    static final int DATABASE_VERSION = 1;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static OverlayDatabase sInstance;

    /**
     * Values meant for the type column written by addOverlay.
     */
    public static int OVERLAY_KML = 0;
    public static int OVERLAY_KMZ = 1;

    /**
     * Synchronized so that concurrent first calls build only one helper; the storage path is fixed
     * at that first call and the contexts passed later are ignored.
     */
    public static synchronized OverlayDatabase getInstance(Context context) {
        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            File dbPath = new File(Application.getPreferedStorageFolder(), DB_FILE_NAME);
            // The file path goes to DatabaseContext along with the application context, and the
            // helper itself receives an empty name.
            sInstance = new OverlayDatabase(new DatabaseContext(context.getApplicationContext(),
                    dbPath), "", null, DATABASE_VERSION);
        }
        return sInstance;
    }

    public OverlayDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
    }

    // Called when the database needs to be upgraded.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Equal versions need no migration.
        if (oldVersion == newVersion) {
            return;
        }
        migrate(db, newVersion);
    }

    private void migrate(SQLiteDatabase db, int version) {
        switch(version) {

        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // InitSpatialMetaData must run before AddGeometryColumn, which registers the new
            // column in the metadata tables this call creates; stepping the cursor makes the
            // SELECT actually execute.
            Cursor cursor = db.rawQuery("SELECT InitSpatialMetaData();", null);
            cursor.moveToNext();
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `overlays` (" +
                            "`type` INTEGER NOT NULL," +
                            "`name` TEXT NOT NULL," +
                            "`desc` TEXT DEFAULT NULL," +
                            "`visible` INTEGER DEFAULT 1," +
                            "`data` BLOB NOT NULL)"
            );

            // The geometry column is added through SpatiaLite only after the plain table exists,
            // with SRID 4326 to match the GeomFromText and BuildMbr calls used for inserts and
            // searches.
            db.rawQuery("SELECT AddGeometryColumn('overlays', 'box', 4326, 'POLYGON', 'XY')", null).moveToNext();

            // getOverlaysInBox reads this index through the SpatialIndex virtual table, so it must
            // exist before any box search.
            db.rawQuery("SELECT CreateSpatialIndex('overlays', 'box')", null).moveToNext();

        } catch (Exception e) {
            // Creation errors are only logged and onCreate returns normally.
            Log.e(TAG, e.getMessage());
        }
    }



    /**
     * Listing row without type or data, as filled by readAll.
     */
    public static class OverlayDesc {
        public long id;
        public String name;
        public String desc;
        public BoundingBox box;
        public boolean visible;
    }

    /**
     * Full row as read by readOverlay; data stays null unless the caller asks for it.
     */
    public static class OverlayEntry {
        public long id;
        public String name;
        public String desc;
        public long type;
        public BoundingBox box;
        public byte [] data;
        boolean visible;
    }


    /**
     * Stored as 1 or 0; getOverlaysInBox returns only rows holding 1, while readAll returns both
     * kinds.
     */
    public void setVisible(long id, boolean visible) {
        SQLiteDatabase db = getWritableDatabase();
        String cmd = "UPDATE overlays SET visible = " + (visible ? 1 : 0) + " WHERE ROWID=" + id;
        db.execSQL(cmd);
    }

    /**
     * Deleting an id that has no row changes nothing.
     */
    public void removeOverlay(long overlayId) {
        SQLiteDatabase db = getWritableDatabase();
        String cmd = "DELETE FROM overlays WHERE ROWID=" + overlayId;
        db.execSQL(cmd);
    }

    public void renameOverlay(long overlayId, String newName) {
        SQLiteDatabase db = getWritableDatabase();
        // The new name is bound as a parameter, so quotes inside it need no escaping.
        String cmd = "UPDATE overlays SET name = ? WHERE ROWID=" + overlayId;

        db.execSQL(cmd, new Object[] { newName });
    }

    /**
     * Returns ROWIDs of visible overlays whose stored box is found by the spatial index for the
     * given frame, in degrees with longitude first; on a query error the ids gathered so far are
     * returned.
     */
    public List<Long> getOverlaysInBox(double min_lon, double min_lat, double max_lon, double max_lat) {
        SQLiteDatabase db = getReadableDatabase();

        List<Long> list = new ArrayList<>() ;
        try {

            // The inner SELECT on SpatialIndex with f_table_name and search_frame is the
            // SpatiaLite form of an index lookup, and the outer query then drops hidden rows.
            String sqlCreate =

                    "SELECT ROWID FROM overlays WHERE visible = 1 AND ROWID IN ( " +
                            "SELECT ROWID FROM SpatialIndex WHERE " +
                            "f_table_name='overlays' AND search_frame = " +
                            SpatialDatabase.buildMBR(min_lon, min_lat, max_lon, max_lat) + ") " ;

            try (Cursor cursor = db.rawQuery(sqlCreate, null)) {
                while( cursor.moveToNext() ) {
                    long id = cursor.getLong(0);
                    list.add(id);
                }
            }

            return list;

        } catch (Exception e) {
            Log.e("TAG", e.getMessage());
        }
        return list;
    }

    public List<OverlayDesc> readAll() {

        SQLiteDatabase db = getReadableDatabase();

        List<OverlayDesc> list = new ArrayList<>() ;
        try {

            // AsText turns the geometry into WKT text, which GeomUtils.fromWKT turns back into a
            // BoundingBox; hidden overlays are included.
            try (Cursor cursor = db.rawQuery("SELECT ROWID, name, desc, visible, AsText(box) FROM overlays", null)) {
                while( cursor.moveToNext() ) {

                    OverlayDesc s = new OverlayDesc() ;
                    s.id = cursor.getLong(0) ;
                    s.name = cursor.getString(1) ;
                    s.desc = cursor.getString(2);
                    // The column defaults to 1, so rows inserted by addOverlay read as visible.
                    s.visible = cursor.getInt(3) == 1;
                    String wktBox = cursor.getString(4) ;
                    s.box = GeomUtils.fromWKT(wktBox);
                    list.add(s);
                }
            }

            return list ;

        } catch (Exception e) {
            Log.e("TAG", e.getMessage());
        }
        return list ;
    }


    /**
     * Builds a closed ring that starts and ends at the south-west corner and runs
     * counter-clockwise, longitude before latitude. West 20, south 35, east 30 and north 42 give
     * POLYGON((20.000000 35.000000, 30.000000 35.000000, 30.000000 42.000000, 20.000000 42.000000,
     * 20.000000 35.000000)).
     */
    String makeWKTBox(BoundingBox box) {
        // XY order

        if ( box == null ) return null ;

        // Locale.US keeps a dot as the decimal separator whatever the device language, as WKT
        // requires.
        String wkt = String.format(Locale.US, "POLYGON((%f %f, %f %f, %f %f, %f %f, %f %f))",
                box.getLonWest(), box.getLatSouth(),
                box.getLonEast(), box.getLatSouth(),
                box.getLonEast(), box.getLatNorth(),
                box.getLonWest(), box.getLatNorth(),
                box.getLonWest(), box.getLatSouth()
                );

        return wkt;
    }

    /**
     * visible is left out of the column list, so a new overlay starts visible through the column
     * default; returns the new ROWID, or -1 when any step fails.
     */
    public long addOverlay(int type, String name, String desc, byte [] data, BoundingBox box) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            String sql = "INSERT INTO `overlays` " +
                         "(`type`, `name`, `desc`, `box`,  `data`) " +
                    "VALUES " +
                    "( ?, ?, ?, GeomFromText(?, 4326), ?)";

            SQLiteStatement stmt = db.compileStatement(sql);
            stmt.bindLong(1, type ) ;
            stmt.bindString(2, name);
            // Null and empty descriptions are both stored as SQL NULL.
            if ( TextUtils.isEmpty(desc) )
                stmt.bindNull(3);
            else
                stmt.bindString(3, desc);
            stmt.bindString(4, makeWKTBox(box));
            stmt.bindBlob(5, data);

            long rowId = stmt.executeInsert();

            return rowId ;

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return -1;
        }
    }

    public OverlayEntry readOverlay(long id, boolean data) {
        SQLiteDatabase db = getReadableDatabase();

        // When data is false the blob column is not selected, which is why column 6 is read only
        // under the same flag below.
        String cmd = data == true ?
                "SELECT ROWID, name, desc, type, AsText(box), visible,data" :
                "SELECT ROWID, name, desc, type, AsText(box), visible" ;

        cmd += " FROM overlays WHERE ROWID=" + id ;

        try (Cursor cursor = db.rawQuery(cmd, null)) {
            // ROWID is unique, so the first row is returned at once; null covers both a missing id
            // and a query error.
            while( cursor.moveToNext() ) {

                OverlayEntry s = new OverlayEntry() ;
                s.id = cursor.getLong(0) ;
                s.name = cursor.getString(1) ;
                s.desc = cursor.getString(2) ;
                s.type = cursor.getLong(3) ;
                String wktBox = cursor.getString(4) ;
                s.box = GeomUtils.fromWKT(wktBox);
                s.visible = cursor.getInt(5) == 1;
                if ( data )
                    s.data = cursor.getBlob(6);

                return s ;
            }

        } catch (Exception e) {
            Log.e("SQLite", e.getMessage());
        }


        return null ;
    }


}
