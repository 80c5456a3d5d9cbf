// Stands in for android-spatialite's org.spatialite.database.SQLiteOpenHelper (not served): opens the
// file that the context names for the database (Context.getDatabasePath) as a SpatiaLite database through
// SQLiteDatabase, and runs the create/upgrade/downgrade lifecycle on SQLite's PRAGMA user_version.
package org.spatialite.database;

import android.content.Context;
import android.database.sqlite.SQLiteException;

public abstract class SQLiteOpenHelper {

    private final Context context;
    private final String name;
    private final int version;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this.context = context;
        this.name = name;
        this.version = version;
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        return getDatabase();
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        return getDatabase();
    }

    /**
     * Opens the database once and keeps it until it is closed. onConfigure runs first; then, when the
     * stored version differs from the helper's, onCreate (version 0), onUpgrade or onDowngrade runs in
     * one transaction that ends by storing the helper's version.
     */
    private SQLiteDatabase getDatabase() {
        if (database != null && database.isOpen())
            return database;

        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(name).getPath(), null,
                SQLiteDatabase.CREATE_IF_NECESSARY);

        onConfigure(db);

        int current = db.getVersion();
        if (current != version) {
            db.beginTransaction();
            try {
                if (current == 0)
                    onCreate(db);
                else if (current > version)
                    onDowngrade(db, current, version);
                else
                    onUpgrade(db, current, version);
                db.setVersion(version);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        database = db;
        return db;
    }

    public void onConfigure(SQLiteDatabase db) {
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new SQLiteException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
    }

    public synchronized void close() {
        if (database != null && database.isOpen())
            database.close();
        database = null;
    }
}
