/*
 * Keeps a lasting queue of download requests in a SQLite table, one row per request id, holding
 * URL, title, file names, status, error code and byte counts. enqueDownload inserts a pending row,
 * and setDownloadStatus and setDownloadProgress update that row by id. getDownloadProgress,
 * getRequestInfo, getRequests and the two count methods read rows back, while clearDownloadRequest
 * and cleanAll remove them. The shared instance wraps one Storage helper built from the first
 * Context given to getInstance. Listener declares per-id callbacks for start, progress, failure,
 * finish and cancel, none of which this class calls itself.
 */
package com.misanix.hellaspath.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.model.DownloadRequest;

import java.io.File;
import java.util.HashMap;

/**
 * Facility to download assets in the background.
 */

public class AssetDownloadManager {

    private static final String TAG = AssetDownloadManager.class.getCanonicalName() ;

    // error codes
    public static final int ERROR_UNKNOWN = 1000;
    /**
     * These codes go into COLUMN_ERROR_CODE; enqueDownload stores ERROR_UNKNOWN, and no method
     * here writes another code afterwards.
     */
    public static final int ERROR_FILE_ERROR = 1001;
    public static final int ERROR_UNHANDLED_HTTP_CODE = 1002;
    public static final int ERROR_CANNOT_RESUME = 1008;
    public static final int ERROR_HTTP_DATA_ERROR = 1004;
    public static final int ERROR_TOO_MANY_REDIRECTS = 1005;
    public static final int ERROR_INSUFFICIENT_SPACE = 1006;
    public static final int ERROR_DEVICE_NOT_FOUND = 1007;
    public static final int ERROR_FILE_ALREADY_EXISTS = 1009;


    // COLUMN_STATUS
    public static final int STATUS_PENDING = 1;
    /**
     * Status values are distinct powers of two (1, 2, 4, 8, 16), but they are stored and compared
     * as whole values; for example numActiveDownloads matches status = 2 exactly, not by bit test.
     */
    public static final int STATUS_DOWNLOADING = 1 << 1;
    public static final int STATUS_COPYING = 1 << 2;
    public static final int STATUS_SUCCESSFUL = 1 << 3;
    public static final int STATUS_FAILED = 1 << 4;


    /**
     * SQLiteOpenHelper for downloads.db. The id column is the primary key, so each request id has
     * at most one row.
     */
    public static class Storage extends SQLiteOpenHelper {


        // If you change the database schema, you must increment the database version.
        public static final int DATABASE_VERSION = 2 ;
        public static final String DATABASE_NAME = "downloads.db";

        public static final   String TABLE_NAME = "downloads";
        public static final   String COLUMN_ID = "id" ;
        public static final   String COLUMN_URI = "uri" ;
        public static final   String COLUMN_TITLE = "title" ;
        public static final   String COLUMN_LOCAL_FILENAME = "local_name"; // the name of the file in the temporary directory before unzip
        public static final   String COLUMN_UNZIP_FOLDER = "unzip_folder" ;

        public static final   String COLUMN_STATUS = "status" ;
        public static final   String COLUMN_STORAGE_LOCATION = "storage"  ;
        public static final   String COLUMN_ERROR_CODE = "error_code"  ;
        public static final   String COLUMN_BYTES_SO_FAR = "bytes_so_far" ;
        public static final   String COLUMN_BYTES_TOTAL = "bytes_total" ;


        /**
         * bytes_total defaults to NULL so an unknown size can be told apart from 0; storage
         * location and bytes so far default to 0.
         */
        private static final String SQL_CREATE_ENTRIES ="CREATE TABLE " + Storage.TABLE_NAME + " (" +
                Storage.COLUMN_ID + " TEXT PRIMARY KEY," +
                Storage.COLUMN_URI + " TEXT," +
                Storage.COLUMN_TITLE + " TEXT," +
                Storage.COLUMN_LOCAL_FILENAME + " TEXT," +
                Storage.COLUMN_UNZIP_FOLDER + " TEXT," +
                Storage.COLUMN_STATUS + " INTEGER," +
                Storage.COLUMN_ERROR_CODE + " INTEGER," +
                Storage.COLUMN_STORAGE_LOCATION + " INTEGER DEFAULT 0," +
                Storage.COLUMN_BYTES_SO_FAR + " INTEGER DEFAULT 0," +
                Storage.COLUMN_BYTES_TOTAL + " INTEGER DEFAULT NULL" +
                ")";

        private static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + Storage.TABLE_NAME;

            public Storage(Context context) {
                super(context, DATABASE_NAME, null, DATABASE_VERSION);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(SQL_CREATE_ENTRIES);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // discard the data and start over
                db.execSQL(SQL_DELETE_ENTRIES);
                // Any version change drops the table and recreates it empty, so all queued
                // requests and their progress are lost.
                onCreate(db);
            }
            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // A downgrade is handled the same way as an upgrade: drop and recreate.
                onUpgrade(db, oldVersion, newVersion);
            }
    }

    public interface Listener {

        void onDownloadStarted(String requestId) ;
        void onDownloadProgress(String requestId, long bytes, long total) ;
        void onDownloadFailed(String requestId) ;
        void onDownloadFinished(String requestId) ;
        void onDownloadCanceled(String requestId) ;

    }


    private static AssetDownloadManager instance ;
    Storage storage ;

    /**
     * Creates the shared instance lazily on first call; the ctx passed on later calls is ignored.
     */
    public static AssetDownloadManager getInstance(Context ctx) {
        if ( instance == null )
            instance = new AssetDownloadManager(ctx) ;

        return instance ;
    }


    File installDir ;
    File downloadDir ;

    /**
     * Private, so instances only come from getInstance; the data and cache folders are resolved
     * once, here.
     */
    private AssetDownloadManager(Context ctx) {

        storage = new Storage(ctx) ;
        installDir = Application.getDataFolder(ctx) ;
        downloadDir = Application.getCacheFolder(ctx) ;
    }

    public void enqueDownload(DownloadRequest request) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = storage.getWritableDatabase();
        // The stored local file name prefers downloadFileName and falls back to localFileName only
        // when the first is null.
        String localFilename = request.downloadFileName != null ? request.downloadFileName : request.localFileName ;
        values.put(Storage.COLUMN_ID, request.id);
        values.put(Storage.COLUMN_TITLE, request.title);
        values.put(Storage.COLUMN_URI, request.downloadUrl);
        values.put(Storage.COLUMN_LOCAL_FILENAME, localFilename);
        values.put(Storage.COLUMN_UNZIP_FOLDER, request.unzipFolder);
        // A new row starts as STATUS_PENDING with ERROR_UNKNOWN, and bytes so far takes its column
        // default of 0.
        values.put(Storage.COLUMN_STATUS, STATUS_PENDING);
        values.put(Storage.COLUMN_ERROR_CODE, ERROR_UNKNOWN);
        values.put(Storage.COLUMN_BYTES_TOTAL, request.totalBytes);

        // insert returns -1 instead of throwing on a constraint conflict, so enqueuing an id that
        // already has a row leaves the existing row as it was.
        db.insert(Storage.TABLE_NAME, null, values) ;
    }


    public void setDownloadStatus(String requestId, int status) {
        SQLiteDatabase db = storage.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(Storage.COLUMN_STATUS, status) ;

        // Updates only the row with this id; an unknown id changes nothing and raises no error.
        db.update(Storage.TABLE_NAME, values, Storage.COLUMN_ID + " = ?", new String[] {requestId}) ;
    }

    public void setDownloadProgress(String requestId, long bytes, long total) {
        SQLiteDatabase db = storage.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(Storage.COLUMN_BYTES_SO_FAR, bytes) ;
        // The total is overwritten on every progress update, replacing the size given at enqueue
        // time.
        values.put(Storage.COLUMN_BYTES_TOTAL, total) ;

        db.update(Storage.TABLE_NAME, values, Storage.COLUMN_ID + " = ?", new String[] {requestId}) ;
    }

    public static class DownloadProgress {
        DownloadProgress(long bytes, long total) { this.bytes = bytes ; this.total = total ; }
        public long bytes ;
        public long total ;
    }
    /**
     * Returns null when no row has this id. Index 0 is bytes so far and index 1 the total, in
     * projection order, and the cursor is closed on both paths.
     */
    public DownloadProgress getDownloadProgress(String id) {
        SQLiteDatabase db = storage.getWritableDatabase();

        Cursor cursor = db.query(Storage.TABLE_NAME,
                new String[] { Storage.COLUMN_BYTES_SO_FAR,  Storage.COLUMN_BYTES_TOTAL },
                Storage.COLUMN_ID + "=?", new String[] {id}, null, null, null) ;

        if ( cursor.moveToNext() ) {
            long bytes = cursor.getLong(0) ;
            long total = cursor.getLong(1) ;

            cursor.close();
            return new DownloadProgress(bytes, total) ;
        } else {
            cursor.close();
            return null ;
        }
    }



    public void clearDownloadRequest(String id) {

        SQLiteDatabase db = storage.getWritableDatabase();
        db.delete(Storage.TABLE_NAME, Storage.COLUMN_ID + "=?", new String[]{id}) ;
    }

    public boolean isDownloadActive(String id) {

        SQLiteDatabase db = storage.getReadableDatabase();

        // Counts rows with this id whatever their status. Because id is the primary key the count
        // is 0 or 1, so a pending, running, finished or failed request all count as active until
        // cleared.
        long rows = DatabaseUtils.queryNumEntries(db, Storage.TABLE_NAME, Storage.COLUMN_ID + "=?", new String[]{id}) ;
        return rows == 1 ;
    }

    public long numActiveDownloads() {
        SQLiteDatabase db = storage.getReadableDatabase();

        // Matches status equal to STATUS_DOWNLOADING only; pending, copying, finished and failed
        // rows are not counted.
        long rows = DatabaseUtils.queryNumEntries(db, Storage.TABLE_NAME, Storage.COLUMN_STATUS + "=" + STATUS_DOWNLOADING) ;
        return rows ;
    }

    /**
     * Plain snapshot of one table row. total is a Long so that null can stand for an unknown size.
     */
    public static class RequestInfo {
        public String id ;
        public int status ;
        public int storage ;
        public int errorCode ;
        public String localFileName ;
        public String uri ;
        public String title ;
        public String unzipFolder ;
        public long bytes ;
        public Long total = null;
    }

    public RequestInfo getRequestInfo(String id) {
        SQLiteDatabase db = storage.getReadableDatabase();

        // The getXxx indices below follow this projection order, so adding or reordering columns
        // here means renumbering those reads. The limit of "1" matches the primary-key rule.
        Cursor cursor = db.query(
                Storage.TABLE_NAME,
                new String[]{
                        Storage.COLUMN_URI,
                        Storage.COLUMN_TITLE,
                        Storage.COLUMN_LOCAL_FILENAME,
                        Storage.COLUMN_UNZIP_FOLDER,
                        Storage.COLUMN_STATUS,
                        Storage.COLUMN_STORAGE_LOCATION,
                        Storage.COLUMN_ERROR_CODE,
                        Storage.COLUMN_BYTES_SO_FAR,
                        Storage.COLUMN_BYTES_TOTAL
                },
                Storage.COLUMN_ID + " = ?", new String[] {id},
                null, // groupBy,
                null, // having,
                null, // orderBy,
                "1"   // limit
        );

        // Returns null when no row has this id; the cursor is closed on both paths.
        if ( cursor.moveToNext() ) {
            RequestInfo entry = new RequestInfo() ;

            entry.id = id ;
            entry.uri = cursor.getString(0) ;
            entry.title = cursor.getString(1) ;
            entry.localFileName = cursor.getString(2) ;
            entry.unzipFolder = cursor.getString(3) ;
            entry.status = cursor.getInt(4) ;
            entry.storage = cursor.getInt(5) ;
            entry.errorCode = cursor.getInt(6) ;
            entry.bytes = cursor.getLong(7) ;
            // Checks for SQL NULL so that an unknown total stays null instead of becoming a
            // number.
            entry.total = cursor.isNull(8) ? null : cursor.getLong(8) ;
            cursor.close();
            return entry ;
        } else {
            cursor.close();
            return null ;
        }
    }

    /**
     * Reads every row into a map keyed by id; an empty table gives an empty map.
     */
    public HashMap<String, RequestInfo> getRequests() {
        HashMap<String, RequestInfo> ret = new HashMap<>();

        SQLiteDatabase db = storage.getReadableDatabase();
        Cursor cursor = db.query(
                Storage.TABLE_NAME,
                new String[]{
                        Storage.COLUMN_ID,
                        Storage.COLUMN_URI,
                        Storage.COLUMN_TITLE,
                        Storage.COLUMN_LOCAL_FILENAME,
                        Storage.COLUMN_UNZIP_FOLDER,
                        Storage.COLUMN_STATUS,
                        Storage.COLUMN_STORAGE_LOCATION,
                        Storage.COLUMN_ERROR_CODE,
                        Storage.COLUMN_BYTES_SO_FAR,
                        Storage.COLUMN_BYTES_TOTAL
                },
                null, 	// where
                null,	// where args
                null, 	// group by
                null, 	// having
                null	// sort
        );

        while ( cursor.moveToNext() ) {
            RequestInfo entry = new RequestInfo() ;

            // Index 0 is the id here, so every other column index is one higher than in
            // getRequestInfo.
            entry.id = cursor.getString(0) ;
            entry.uri = cursor.getString(1) ;
            entry.title = cursor.getString(2) ;
            entry.localFileName = cursor.getString(3) ;
            entry.unzipFolder = cursor.getString(4) ;
            entry.status = cursor.getInt(5) ;
            entry.storage = cursor.getInt(6) ;
            entry.errorCode = cursor.getInt(7) ;
            entry.bytes = cursor.getLong(8) ;
            entry.total = cursor.getLong(9) ;

            ret.put(entry.id, entry) ;
        }

        cursor.close();

        return ret ;
    }

    /**
     * Deletes every row whatever its status; the table itself is kept.
     */
    public void cleanAll() {
        SQLiteDatabase db = storage.getWritableDatabase();
        db.delete(Storage.TABLE_NAME, null, null) ;
    }
}
