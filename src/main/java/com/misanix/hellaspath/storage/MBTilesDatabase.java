/*
 * Reads map tiles and their metadata from an MBTiles SQLite file through a Spatialite
 * SQLiteDatabase handle. open or openWritable sets the shared db field that every other method
 * queries, so one of them must succeed first. Only open also fills the metadata fields, by reading
 * the metadata table before the validity check. Validity is judged by sampling one tile blob's
 * image signature. Each method catches exceptions and falls back to 0, false, null or a log
 * message.
 */
package com.misanix.hellaspath.storage;

import android.database.Cursor;
import android.util.Log;

import java.io.File;
import java.util.StringTokenizer;

import org.osmdroid.util.BoundingBox;
import org.spatialite.database.SQLiteDatabase;

public class MBTilesDatabase {

    /**
     * Set by open or openWritable and set to null when opening throws; after a failed validity
     * check it still refers to the closed database.
     */
    SQLiteDatabase db ;
    /**
     * Assigned only in loadMetadata, so these stay null after openWritable or when the metadata
     * table has no row for a key.
     */
    String name, type, version, description, format ;
    BoundingBox bounds ;
    static final String TAG = MBTilesDatabase.class.getName();


    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getFormat() {
        return format;
    }

    public BoundingBox getBounds() {
        return bounds;
    }

    /**
     * The aggregate yields a single row, so the loop returns on its first pass; the int is
     * narrowed to byte, and 0 comes back if the query throws.
     */
    public byte getMinZoomLevel(){
        try (Cursor cursor = db.rawQuery("SELECT MIN(zoom_level) FROM tiles", null)) {

            while (cursor.moveToNext())
            {
                byte zoomLevel = (byte)cursor.getInt(0);
                return zoomLevel ;
            }

        } catch (Exception e) {
            return 0 ;
        }

        return 0 ;
    }

    /**
     * Same pattern as getMinZoomLevel, using MAX instead of MIN.
     */
    public byte getMaxZoomLevel(){
        try (Cursor cursor = db.rawQuery("SELECT MAX(zoom_level) FROM tiles", null)) {

            while (cursor.moveToNext())
            {
                byte zoomLevel = (byte)cursor.getInt(0);
                return zoomLevel ;
            }

        } catch (Exception e) {
            return 0 ;
        }

        return 0 ;
    }

    public boolean isValid(){

        // Only the first tile row is checked; an empty tiles table skips the loop and yields
        // false.
        try (Cursor cursor = db.rawQuery("SELECT tile_data FROM tiles LIMIT 1", null)) {

            while (cursor.moveToNext())
            {
                byte[] data = cursor.getBlob(0);
                if ( data == null ) return false ;

                // detect the image format from the file signature
                String type = null ;
                // The length guard ensures all eight signature bytes exist before they are
                // compared.
                if ( data.length > 7 &&  data[0] == (byte)0x89 && data[1] == 0x50 && data[2] == 0x4e && data[3] == 0x47 &&
                        data[4] == 0x0d && data[5] == 0x0a && data[6] == 0x1a && data[7] == 0x0a )
                    type = "png" ;
                else if (data[0] == (byte)0xff && data[1] == (byte)0xd8 && data[data.length-2] == (byte)0xff && data[data.length-1] == (byte)0xd9){
                    type = "jpg" ;
                }

                return type != null ;
            }

        } catch (Exception e) {
            return false ;
        }

        return false ;
    }


    /**
     * Expects "west,south,east,north". For example, "20.1,35.0,28.3,41.7" gives west 20.1, south
     * 35.0, east 28.3 and north 41.7, which are passed on in north, east, south, west order.
     * Tokens after the fourth are ignored, and fewer than four give null.
     */
    private static BoundingBox parseBBox(String bounds){
        StringTokenizer st = new StringTokenizer(bounds, ",");

        Double west = null, east = null, south = null, north  = null ;
        int i = 0 ;
        while ( st.hasMoreTokens() ){
            // A non-numeric token throws NumberFormatException, which ends loadMetadata's loop, so
            // later metadata rows are not read.
            Double val = Double.valueOf(st.nextToken());
            switch (i){
                case 0: west = val ;
                    break;
                case 1: south = val ;
                    break;
                case 2: east = val ;
                    break;
                case 3: north = val ;
                    break;
            }

            ++i ;
        }

        if ( west == null || south == null || east == null || north == null ) return null ;

        return new BoundingBox(north, east, south, west) ;
    }

    private void loadMetadata(){
        try (Cursor cursor = db.rawQuery("SELECT name, value FROM metadata", null)) {

            while (cursor.moveToNext())
            {
                String name  = cursor.getString(0);
                String val = cursor.getString(1);

                // Unknown keys are ignored, and a repeated key keeps the last value read.
                if ( name.equals("name") ) this.name = val ;
                else if ( name.equals("bounds") ) this.bounds = parseBBox(val) ;
                else if ( name.equals("type") ) this.type = val ;
                else if ( name.equals("version") ) this.version = val ;
                else if ( name.equals("format") ) this.format = val ;
                else if ( name.equals("description") ) this.description = val ;
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage()) ;
        }
    }

    public boolean open(File path){
        try {
            db = SQLiteDatabase.openDatabase(path.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            loadMetadata();

            // The metadata is loaded before validation, so the fields stay filled even when open
            // returns false.
            if ( !isValid() ) {
                db.close() ;
                return false ;
            }

        }catch ( Exception e ){
            db = null ;
            return false ;
        }


        return true ;
    }

    public boolean openWritable(File path){
        try {
            db = SQLiteDatabase.openDatabase(path.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);


            if ( !isValid() ) {
                db.close() ;
                return false ;
            }
        }catch ( Exception e ){
            db = null ;
            return false ;
        }

        return true ;
    }

    public byte []  getTileData(int x, int y, int z){
        // x is bound to tile_row and y to tile_column. The first matching blob is returned, and
        // null is returned when nothing matches.
        try (Cursor cursor = db.rawQuery("SELECT tile_data FROM tiles WHERE tile_row=? AND tile_column=? AND zoom_level=?",
                new Integer[]{x, y, z})) {

            while (cursor.moveToNext())
            {
                return cursor.getBlob(0);
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage()) ;
            return null ;
        }

        return null ;
    }

    public void writeMetaData(String name, String val){
        String query =
                "INSERT OR REPLACE INTO metadata (name, value) VALUES (?, ?)";

        try {
            // Only the stored table changes; fields already loaded by loadMetadata keep their old
            // values.
            db.execSQL(query, new String[]{name, val});

        }catch (Exception e){
            Log.e(TAG, e.getMessage()) ;
        }
    }

    public void close() {
        try {
            // Throws if db is null after a failed open; the catch only prints the stack trace.
            db.close() ;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
