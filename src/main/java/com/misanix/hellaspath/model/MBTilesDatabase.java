/*
 * Opens an MBTiles SQLite file through the jsqlite native binding and serves tile blobs and
 * metadata from it. open or openWritable must run first, since every query uses the db field they
 * set. open also reads the metadata table into the fields returned by the getters. Both reject a
 * file whose first tile is neither PNG nor JPEG. Database errors are logged or turned into 0,
 * false or null instead of being thrown.
 */
package com.misanix.hellaspath.model;

import android.util.Log;

import java.io.File;
import java.util.StringTokenizer;

import jsqlite.Database;
import jsqlite.Stmt;

import org.osmdroid.util.BoundingBox;

public class MBTilesDatabase {

    Database db;
    String name, type, format, version, description;
    BoundingBox bounds;
    static final String TAG = MBTilesDatabase.class.getCanonicalName();

    static {
        // Runs once when the class is first used; if the native library is missing, class loading
        // fails with an UnsatisfiedLinkError.
        System.loadLibrary("jsqlite");
    }
    public byte getMinZoomLevel() {
        try {
            Stmt stmt = db.prepare("SELECT MIN(zoom_level) FROM tiles");

            // The zoom level is cast to byte, so values above 127 would wrap to negative numbers;
            // any query error yields 0.
            if ( stmt.step() ) return (byte)stmt.column_int(0);
        } catch (jsqlite.Exception e) {
            return 0;
        }

        return 0;

    }

    public byte getMaxZoomLevel() {
        try {
            Stmt stmt = db.prepare("SELECT MAX(zoom_level) FROM tiles");

            if ( stmt.step() ) return (byte)stmt.column_int(0);
        } catch (jsqlite.Exception e) {
            return 0;
        }

        return 0;
    }

    public boolean isValid() {

        // This local variable is separate from the format field read from metadata; only the first
        // tile's bytes decide validity, and an empty tiles table gives false.
        String format = null;

        try {
            Stmt stmt = db.prepare("SELECT tile_data FROM tiles LIMIT 1");
            if ( stmt.step() ) {
                byte [] ba = stmt.column_bytes(0);
                if ( ba == null ) return false;
                // Checks for the 8-byte PNG signature, then for the JPEG start marker FF D8 and
                // end marker FF D9 at the two ends of the blob.
                if(       (ba.length > 7) &&
                        ((ba[0] & 0xff) == 0x89) &&
                        ((ba[1] & 0xff) == 'P') &&
                        ((ba[2] & 0xff) == 'N') &&
                        ((ba[3] & 0xff) == 'G') &&
                        ((ba[4] & 0xff) == '\r') &&
                        ((ba[5] & 0xff) == '\n') &&
                        ((ba[6] & 0xff) == 0x1a) &&
                        ((ba[7] & 0xff) == '\n')
                ) format = "png";
                else if (  ((ba[0] & 0xff) == 0xff) && ((ba[1] & 0xff) == 0xd8) && ((ba[ba.length - 2] & 0xff) == 0xff) &&
                            ((ba[ba.length - 1] & 0xff) == 0xd9) ) format = "jpg";
            }
        } catch (jsqlite.Exception e) {
            return false;
        }

        return format != null ;

    }

    /**
     * Splits a comma-separated list and assigns tokens by position as minLon, minLat, maxLon,
     * maxLat; "1,2,3,4" gives minLon 1 and maxLat 4, fewer than four tokens give null, and extra
     * tokens are ignored.
     */
    private static BoundingBox parseBBox(String bboxStr) {
        StringTokenizer st = new StringTokenizer(bboxStr, ",");
        int count = 0;
        Double minLon = null, minLat = null, maxLon = null, maxLat = null;
        while ( st.hasMoreTokens() ) {
            // A non-numeric token throws NumberFormatException, which the jsqlite catch in
            // loadMetadata does not handle.
            double value = Double.valueOf(st.nextToken());
            switch(count) {
                case 0: minLon = value; break;
                case 1: minLat = value; break;
                case 2: maxLon = value; break;
                case 3: maxLat = value; break;
            }

            count++;
        }

        return minLat != null && minLon != null && maxLat != null && maxLon != null ?
                new BoundingBox(minLat, minLon, maxLat, maxLon) : null;
    }

    private void loadMetadata() {
        try {
            Stmt stmt = db.prepare("SELECT name, value FROM metadata");

            while ( stmt.step() ) {
                String key = stmt.column_string(0);
                String value = stmt.column_string(1);

                // Unknown keys are ignored, and when a key repeats, the last row read wins.
                if ( key.equals("name") ) name = value;
                else if ( key.equals("bounds") ) bounds = parseBBox(value);
                else if ( key.equals("type") ) type = value;
                else if ( key.equals("version") ) version = value;
                else if ( key.equals("format") ) format = value;
                else if ( key.equals("description") ) description = value;
            }

        } catch (jsqlite.Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public boolean open(File file) {
        db = new Database();

        try {
            db.open(file.getAbsolutePath(), jsqlite.Constants.SQLITE_OPEN_READONLY);
            db.prepare("PRAGMA cache_size = 100000").step();

            loadMetadata();

            // Metadata is loaded before validation, so a rejected file has already filled the
            // fields, although its connection is closed.
            if ( !isValid() ){
                db.close();
                return false;
            }
            return true;
        } catch (jsqlite.Exception e) {
            db = null;
            return false;
        }
    }

    public boolean openWritable(File file) {
        db = new Database();

        try {
            db.open(file.getAbsolutePath(), jsqlite.Constants.SQLITE_OPEN_READWRITE);

            if ( !isValid() ){
                db.close();
                return false;
            }
            return true;
        } catch (jsqlite.Exception e) {
            db = null;
            return false;
        }
    }

    public byte []  getTileData(int x, int y, int zoom) {
        try {
            // x is bound to tile_row and y to tile_column; the statement is closed in finally
            // whether or not a row is found, and null means either no tile or a logged error.
            Stmt stmt = db.prepare("SELECT tile_data FROM tiles WHERE tile_row=? AND tile_column=? AND zoom_level=?");
            try {
                stmt.bind(1, x);
                stmt.bind(2, y);
                stmt.bind(3, zoom);

                if ( stmt.step() ) {
                    return stmt.column_bytes(0);
                }
            } finally {
                stmt.close();
            }

        } catch (jsqlite.Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return null;
    }

    public void writeMetaData(String key, String value) {
        try {
            // INSERT OR REPLACE overwrites an existing row only when a uniqueness constraint on
            // the table conflicts; otherwise it adds another row.
            Stmt stmt = db.prepare("INSERT OR REPLACE INTO metadata (name, value) VALUES (?, ?)");
            stmt.bind(1, key);
            stmt.bind(2, value);
            stmt.step();

        } catch (jsqlite.Exception e) {
            Log.e(TAG, e.getMessage());
        }

    }

    public void close() {
        try {
            db.close();
        } catch (jsqlite.Exception e) {
            e.printStackTrace();
        }
    }


    public BoundingBox getBounds() {
        return bounds;
    }

    public String getDescription() {
        return description;
    }

    public String getFormat() {
        return format;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }
}
