/*
 * Caches bitmap icons as PNG blobs in an SQLite table keyed by a component string together with a
 * reference id, reached through one lazily created instance. insert flattens a bitmap through
 * Helper.newContentValues and flattenBitmap. fetch reads the first matching blob and decodes it
 * back. delete drops every row for the given reference ids, whatever their component. Helper owns
 * the icons.db file and creates the table when the database is first created.
 */
package com.misanix.hellaspath.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The class to describe a database, referenced as a singleton
 */
class IconDatabase {
    public static final String TAG = "IconDatabase";


    static IconDatabase instance = null;

    /**
     * The Context of the first call is the one kept; later calls get the same instance whatever
     * context they pass.
     */
    public static IconDatabase getInstance(Context context) {

        if ( instance == null ) {
            instance = new IconDatabase(context);
        }

        return instance;
    }

    // declare the helper
    Helper helper;

    // constructor
    IconDatabase(Context context) {
        // instantiate the helper
        helper = new Helper(context);
    }



    /**
     * Because component and ref form the primary key, inserting a pair that already exists breaks
     * the constraint; SQLiteDatabase.insert then returns -1 instead of throwing, so the stored
     * icon stays as it was.
     */
    public void insert(Bitmap bmp, String component, long docId) {

        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = helper.newContentValues(bmp, component, docId);

        db.insert(Helper.TABLE_NAME, null, values);
    }

    public  void delete(List<Long> ids) {
        // An empty list returns early, since it would build the invalid clause IN ().
        if (ids.isEmpty()) {
            return;
        }

        SQLiteDatabase db = helper.getWritableDatabase();
        // Ids are joined as plain numbers, so [3, 7] gives ref IN (3,7); rows of every component
        // with those ids are removed.
        db.delete(Helper.TABLE_NAME, Helper.COLUMN_REF_ID + " IN (" + TextUtils.join(",", ids) + ")", null);

    }

    public Bitmap fetch(String component, long docId) {

        String SQL = String.format("SELECT %s FROM %s WHERE %s = ? AND %s = ? LIMIT 1", Helper.COLUMN_ICON, Helper.TABLE_NAME, Helper.COLUMN_COMPONENT, Helper.COLUMN_REF_ID);

        SQLiteDatabase db = helper.getReadableDatabase();
        // Both values are bound as parameters, the id passed in text form.
        Cursor cursor = db.rawQuery(SQL, new String[]{component, String.valueOf(docId)});

        try {
            // No matching row skips to the final null. A null blob, which the icon column allows,
            // fails on length and is caught, also ending in null.
            if ( cursor.moveToFirst()) {
                int iconCol = cursor.getColumnIndex(Helper.COLUMN_ICON);
                byte []iconData = cursor.getBlob(iconCol);
                Bitmap bmp = BitmapFactory.decodeByteArray(iconData, 0, iconData.length, null);
                return bmp;
            }
        } catch (Exception e) {
            Log.d(TAG, "Error while trying to get posts from database");
        } finally {
            // Runs on every path, including the early return of a decoded bitmap.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return null;
    }

    public static byte[] flattenBitmap (Bitmap bmp) {

        // Only the initial buffer capacity: a 32 by 32 bitmap reserves 4096 bytes, and the stream
        // grows if the PNG needs more.
        int bytes = bmp.getWidth() * bmp.getHeight() * 4; //calculate how many bytes our image consists of.

        ByteArrayOutputStream bo = new ByteArrayOutputStream(bytes);

        try {
            // PNG is lossless, so the quality argument has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, bo);
            bo.flush();
            bo.close();
            return  bo.toByteArray();
        } catch (IOException e) {
            Log.w(TAG, "Could not write bitmap");
            // A null result goes into ContentValues as a null icon, which the nullable icon column
            // accepts.
            return null;
        }
    }

    // helper class
    static class Helper extends SQLiteOpenHelper {

        // release version
        private static final int RELEASE_VERSION = 1;

        // table name
        public static final String TABLE_NAME = "icons";

        public static final String COLUMN_COMPONENT = "component";
        public static final String COLUMN_REF_ID = "ref";
        public static final String COLUMN_ICON = "icon";

        public static final String COLUMN_ROWID = "rowid";

        public Helper(Context context) {
            // The file name and version select the database; a higher version would run onUpgrade.
            super(context, "icons.db", null, RELEASE_VERSION);

        }

        private ContentValues newContentValues(Bitmap icon, String component, long docId) {
            ContentValues values = new ContentValues();

            byte []iconData = flattenBitmap(icon);

            values.put(COLUMN_ICON, iconData);
            values.put(COLUMN_COMPONENT, component);
            values.put(COLUMN_REF_ID, docId);

            return values;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // create the table if it doesn't exist
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("+
                    COLUMN_COMPONENT + " TEXT NOT NULL, " +
                    COLUMN_REF_ID + " INTEGER NOT NULL, " +
                    COLUMN_ICON + " BLOB, " +
                    "PRIMARY KEY (" + COLUMN_COMPONENT + ", " + COLUMN_REF_ID + ") );");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Re-running onCreate keeps any existing table and rows because of IF NOT EXISTS, and
            // leaves the schema unchanged.
            onCreate(db);
        }
    }

}
