/*
 * Keeps the track being recorded, saved tracks, waypoints, photo and audio attachments, a folder
 * tree and route options in one SpatiaLite database, normally reached through the lazily built
 * instance from getInstance. Points and waypoints being recorded carry track id -1 until
 * saveTrackLog copies the points and re-tags the waypoints under a new tracks row; file and KML
 * imports arrive through writeImportedTrack in the same way. A track's geometry is held twice: as
 * per-point rows in SRID 4326, and as a simplified multi-line in SRID 3857 on its tracks row,
 * which serves spatial-index lookups, extents and distance queries. Folders form a tree through
 * their parent column with root 0, and visibility and line or marker styles are propagated or
 * inherited along that tree. Most methods catch their own exceptions, log them and return an empty
 * list, null, -1, 0 or false instead of throwing.
 */
package com.misanix.hellaspath.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.catalog.TrackSortOptions;
import com.misanix.hellaspath.map.features.NearestTrackResult;
import com.misanix.hellaspath.map.features.SpatialQueryResult;
import com.misanix.hellaspath.map.features.TrackLogWaypointResult;
import com.misanix.hellaspath.map.features.TrackWaypointResult;
import com.misanix.hellaspath.model.Attachment;
import com.misanix.hellaspath.model.ColorRef;
import com.misanix.hellaspath.model.Folder;
import com.misanix.hellaspath.model.ImportedTrackContainer;
import com.misanix.hellaspath.model.LineStyle;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.model.Route;
import com.misanix.hellaspath.model.Track;
import com.misanix.hellaspath.model.TrackPoint;
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.search.SearchPreferences;
import com.misanix.hellaspath.search.SearchResult;
import com.misanix.hellaspath.storage.kml.KmlContainer;
import com.misanix.hellaspath.storage.kml.KmlFeature;
import com.misanix.hellaspath.storage.kml.KmlGeometry;
import com.misanix.hellaspath.storage.kml.KmlLineString;
import com.misanix.hellaspath.storage.kml.KmlMultiGeometry;
import com.misanix.hellaspath.storage.kml.KmlPlacemark;
import com.misanix.hellaspath.storage.kml.KmlPoint;
import com.misanix.hellaspath.storage.kml.KmlStyle;
import com.misanix.hellaspath.utils.EndianDataInputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.spatialite.database.SQLiteDatabase;
import org.spatialite.database.SQLiteOpenHelper;
import org.spatialite.database.SQLiteStatement;

/*
    Local database that saves the recorded track points and waypoints with attachments. It also maintains user-created folders and track logs.
 */

public class
TrackLogDatabase extends SQLiteOpenHelper {

    /**
     * Default shared preferences, reassigned every time a TrackLogDatabase is constructed because
     * the field is static.
     */
    static SharedPreferences prefs;

    /**
     * DATABASE_VERSION is handed to the helper and written into the metadata table; onUpgrade runs
     * migrate when the helper's stored version differs from it.
     */
    public static final int DATABASE_V1 = 1;
    public static final int DATABASE_V2 = 2;
    public static final int DATABASE_VERSION = DATABASE_V2;
    /**
     * Fixed ids of the two folders that onCreate inserts directly under the root folder (id 0), so
     * other code can refer to them without a lookup.
     */
    public static final long TRACKLOGS_FOLDER = 1L;
    public static final long COLLECTION_FOLDER = 2L;
    /**
     * Localized titles read once in the constructor: the active track row gets activeTrackLogName
     * and getTrackName(-1) returns it, and rootFolderName replaces the stored name "root" whenever
     * folder 0 is read back.
     */
    final String activeTrackLogName;
    final String trackLogsTitle;
    final String collectionTitle;
    final String rootFolderName;

    /**
     * Values stored in attachments.type; getPhotos and getAudio filter on them, and deleteAudio
     * also removes files only for the audio type.
     */
    public static final int ATTACHMENT_PHOTO = 0;
    public static final int ATTACHMENT_AUDIO = 1;

    static final String TAG_TRACKLOG_DB = "TrackLogDatabase";

    /**
     * Default styles loaded from raw resources in the constructor and serialized into the root
     * folder and active track rows by onCreate; being static, each new instance overwrites them.
     */
    static LineStyle defaultCatalogLineStyle, defaultActiveTrackLineStyle;
    static MarkerStyle defaultCatalogMarkerStyle, defaultActiveTrackMarkerStyle;
    /**
     * Greek locale used every time a waypoint name is upper-cased into norm_name, the column that
     * the triggers copy into the full-text index; since case mapping depends on the locale, every
     * writer must use this same locale or stored index content will not match.
     */
    static Locale locale = new Locale("el");

    /**
     * Returns the catalog marker style loaded by the constructor, so it is null until some
     * TrackLogDatabase has been created.
     */
    public static MarkerStyle getDefaultMarkerStyle() {
        return defaultCatalogMarkerStyle;
    }

    private static TrackLogDatabase sInstance;


    /**
     * Builds the helper on the first call only, pointing it at tracklog.sqlite inside the
     * preferred storage folder through a DatabaseContext that carries that file, with an empty
     * database name; later calls return the cached instance and ignore their context argument.
     * Being synchronized, concurrent first calls cannot create two instances.
     */
    public static synchronized TrackLogDatabase getInstance(Context context) {

        if (sInstance == null) {
            File file = new File(Application.getPreferedStorageFolder(), "tracklog.sqlite") ;
            sInstance = new TrackLogDatabase(new DatabaseContext(context, file), "", null, DATABASE_VERSION);
        }

        return sInstance;
    }

    /**
     * Brings a version-1 database up to version 2 by adding the waypoint full-text index; migrate
     * calls it only when the stored version is below 2.
     */
    private void migrateV2(SQLiteDatabase db) {

        createWaypointsIndex(db);

        populateWaypointsIndex();

    }

    /**
     * Creates an FTS3 table whose docid equals the waypoint id, adds the norm_name column to
     * waypoints, and installs three triggers so the index follows every insert, delete and update.
     * The statements run in order inside one try, so if one fails (for example when the column
     * already exists) the later ones are skipped and the failure is only logged.
     */
    private void createWaypointsIndex(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE VIRTUAL TABLE wpts_index USING fts3 (content TEXT)");
            db.execSQL("ALTER TABLE `waypoints` ADD COLUMN `norm_name` TEXT");

            // The insert trigger copies new.norm_name, so every INSERT into waypoints must set
            // norm_name itself (addWayPoint, writeImportedTrack and saveRoute do) or the index row
            // gets NULL content.
            db.execSQL("CREATE TRIGGER `after_wpts_insert` AFTER INSERT ON `waypoints` BEGIN INSERT INTO wpts_index (docid, content) VALUES ( new.id, new.norm_name ) ; END");
            db.execSQL("CREATE TRIGGER `after_wpts_delete` AFTER DELETE ON `waypoints` BEGIN DELETE FROM wpts_index WHERE docid = old.id ; END");
            // Fires on any update of a waypoint row, including the track re-tag in saveTrackLog
            // and visibility changes, and each time rewrites the index content from the row's
            // current norm_name.
            db.execSQL("CREATE TRIGGER `after_wpts_update` AFTER UPDATE ON `waypoints` BEGIN UPDATE `wpts_index` SET content = new.norm_name WHERE docid = new.id; END");

        } catch (Exception e) {
            android.util.Log.e("TrackLogDatabase", e.getMessage());

        }
    }


    /**
     * Loads the localized titles and the four default styles before anything else; onCreate runs
     * later, on the first getWritableDatabase or getReadableDatabase call, and serializes these
     * styles, so they must already be set.
     */
    public TrackLogDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

        activeTrackLogName = context.getString(R.string.active_tracklog) ;
        trackLogsTitle = context.getString(R.string.tracks) ;
        collectionTitle = context.getString(R.string.collection) ;
        rootFolderName = context.getString(R.string.my_tracks) ;

        defaultCatalogLineStyle = LineStyle.fromResource(context, R.raw.catalog_line_style) ;
        defaultCatalogMarkerStyle = MarkerStyle.fromResource(context, R.raw.catalog_marker_style) ;
        defaultActiveTrackLineStyle = LineStyle.fromResource(context, R.raw.active_track_line_style) ;
        defaultActiveTrackMarkerStyle = MarkerStyle.fromResource(context, R.raw.active_track_marker_style) ;

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a version mismatch leads to migrate, which applies the needed steps and stamps the
        // new version into metadata.
        if (oldVersion != newVersion)
            migrate(db, oldVersion);
    }

    /**
     * Builds the whole schema on a new file. Order matters: InitSpatialMetaData must precede every
     * AddGeometryColumn, each table must exist before its geometry column is added, each geometry
     * column before its spatial index, and the waypoints table before createWaypointsIndex alters
     * it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Cursor cursor;

        // initialize the SpatiaLite metadata layout

        cursor = db.rawQuery("SELECT InitSpatialMetaData();", null);
        // rawQuery only prepares the SELECT; moveToNext makes the SpatiaLite function actually
        // execute, and the same pattern follows each later spatial call.
        cursor.moveToNext() ;

        // database metadata: schema version
        db.execSQL("CREATE TABLE IF NOT EXISTS `metadata` (`key` TEXT NOT NULL, `value` TEXT NULL);" ) ;
        // Records the schema version so getVersion can read it and setVersion has a row to update.
        db.execSQL("INSERT INTO `metadata` (key, value) VALUES ('version', ?)", new Integer[]{DATABASE_VERSION}) ;

        // points of the current track

        String sqlCreate = "CREATE TABLE IF NOT EXISTS `points` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "`ele` DOUBLE DEFAULT NULL," +
                "`track` INTEGER DEFAULT -1," +
                "`seg` INTEGER DEFAULT -1," ;

        // dist holds the cumulative distance along the track up to this point, as supplied by
        // addPoint callers or computed during imports.
        sqlCreate += "`dist` DOUBLE DEFAULT NULL," ;

        sqlCreate += "`time` INTEGER DEFAULT NULL )" ;
        db.execSQL(sqlCreate);

        // Points are stored as 2D XY in SRID 4326, x being longitude and y latitude; elevation
        // lives only in the ele column.
        cursor = db.rawQuery("SELECT AddGeometryColumn('points', 'geom', 4326, 'POINT', 'XY')", null);
        cursor.moveToNext() ;

        // Creates the spatial index that SpatiaLite exposes through its SpatialIndex virtual
        // table, queried by f_table_name and search_frame.
        cursor = db.rawQuery("SELECT CreateSpatialIndex('points', 'geom')", null);
        cursor.moveToNext() ;

        // waypoints

        sqlCreate = "CREATE TABLE IF NOT EXISTS `waypoints` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "`ele` DOUBLE DEFAULT NULL," +
                "`time` INTEGER DEFAULT NULL," +
                "`name` TEXT," +
                "`style` TEXT DEFAULT NULL," ;
        // New waypoints are visible by default and belong to the active recording (track -1)
        // unless the insert names another track.
        sqlCreate += "`visibility` INTEGER DEFAULT 1," ;
        sqlCreate += "`track` INTEGER DEFAULT -1," ;
        sqlCreate += "`desc` TEXT DEFAULT NULL)" ;
        db.execSQL(sqlCreate);

        // Waypoint geometry is also 2D SRID 4326, so bounding boxes given in degrees can be
        // matched against it without any Transform.
        cursor = db.rawQuery("SELECT AddGeometryColumn('waypoints', 'geom', 4326, 'POINT', 'XY')", null);
        cursor.moveToNext() ;

        cursor = db.rawQuery("SELECT CreateSpatialIndex('waypoints', 'geom')", null);
        cursor.moveToNext() ;

        // attachments of waypoints

        sqlCreate = "CREATE TABLE IF NOT EXISTS `attachments` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "`wpt` INTEGER NOT NULL," +
                "`type` INTEGER NOT NULL," +
                "`time` INTEGER NOT NULL," +
                "`name` TEXT," +
                "`desc` TEXT," +
                "`path` TEXT DEFAULT NULL)" ;
        // wpt holds the owning waypoint id and type one of ATTACHMENT_PHOTO or ATTACHMENT_AUDIO;
        // no foreign key links the rows.
        db.execSQL(sqlCreate);

        // tracks stored in database

        sqlCreate = "CREATE TABLE IF NOT EXISTS `tracks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "`time` INTEGER NOT NULL," +
                "`name` TEXT NOT NULL," +
                "`visibility` INTEGER DEFAULT 0," +
                "`length` DOUBLE DEFAULT 0," +
                "`duration` LONG DEFAULT NULL," +
                "`ascent` DOUBLE DEFAULT 0," +
                "`descend` DOUBLE DEFAULT 0," +
                "`minAlt` DOUBLE DEFAULT 0," +
                "`maxAlt` DOUBLE DEFAULT 0," +
                "`folder` INTEGER DEFAULT -1," +
                "`line_style` TEXT DEFAULT NULL," +
                "`marker_style` TEXT DEFAULT NULL," +
                "`color` INTEGER DEFAULT 0)" ;
        // A track with no folder set gets -1, which no folder row uses, and new tracks are hidden
        // (visibility 0) unless the insert says otherwise.
        db.execSQL(sqlCreate);

        // field for storing the track geometry

        cursor = db.rawQuery("SELECT AddGeometryColumn('tracks', 'geom', 3857, 'MULTILINESTRING', 'XY')", null);
        cursor.moveToNext() ;

        cursor = db.rawQuery("SELECT CreateSpatialIndex('tracks', 'geom')", null);
        cursor.moveToNext() ;

        // insert the default 'active TrackLog' entry (id = -1)

        ContentValues v = new ContentValues() ;
        // The active track gets explicit id -1, so points and waypoints tagged -1 join to a real
        // tracks row for their name, styles and the bounding geometry written by
        // updateActiveTrack.
        v.put("id", -1) ;
        v.put("name", activeTrackLogName) ;
        v.put("time", System.currentTimeMillis()) ;
        v.put("line_style", defaultActiveTrackLineStyle.toJson()) ;
        v.put("marker_style", defaultActiveTrackMarkerStyle.toJson()) ;

        // Its folder stays at the default -1, so readTracks never lists it under any folder.
        db.insert("tracks", null, v);

        // folders
        sqlCreate = "CREATE TABLE IF NOT EXISTS `folders` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "`name` TEXT NOT NULL," +
                "`visibility` INTEGER DEFAULT 0," +      // folder visibility
                "`line_style` TEXT DEFAULT NULL," +      // default style for tracks inside the folder
                "`marker_style` TEXT DEFAULT NULL," +    // default style for waypoints inside the folder
                "`parent` INTEGER DEFAULT -1)" ;
        db.execSQL(sqlCreate);

        // insert the root folder

        v.clear() ;
        // The root row (id 0, parent -1) carries the catalog default styles and ends every
        // style-inheritance chain, because getFolderLineStyle and getFolderMarkerStyle stop
        // climbing at parent -1.
        v.put("id", 0) ;
        v.put("name", "root") ;
        v.put("parent", -1) ;
        v.put("line_style", defaultCatalogLineStyle.toJson()) ;
        v.put("marker_style", defaultCatalogMarkerStyle.toJson()) ;


        db.insert("folders", null, v);

        v.clear() ;
        v.put("id", TRACKLOGS_FOLDER) ;
        v.put("name", trackLogsTitle) ;
        v.put("parent", 0) ;
        // Null styles on the built-in folders make them, and their tracks, inherit the root's
        // catalog styles.
        v.putNull("line_style") ;
        v.putNull("marker_style") ;

        db.insert("folders", null, v);

        v.clear() ;
        v.put("id", COLLECTION_FOLDER) ;
        v.put("name", collectionTitle) ;
        v.put("parent", 0) ;
        v.putNull("line_style") ;
        v.putNull("marker_style") ;

        db.insert("folders", null, v);

        sqlCreate = "CREATE TABLE IF NOT EXISTS `routes` (`id` INTEGER PRIMARY KEY)";
        db.execSQL(sqlCreate) ;

        // route_options holds one row per route id, replaced wholesale by setRouteColor, with the
        // colour stored as an integer.
        sqlCreate = "CREATE TABLE IF NOT EXISTS `route_options` (`id` INTEGER PRIMARY KEY," +
                "`modified` INTEGER NOT NULL," +
                "`color` NOT NULL)";
        db.execSQL(sqlCreate);

        // styles is keyed by the combination of id, appliesTo and itemId, so one id may appear
        // once per item and target kind.
        sqlCreate = "CREATE TABLE IF NOT EXISTS `styles` (`id` INTEGER NOT NULL, " +
                "`itemId` INTEGER NOT NULL," +
                "`appliesTo` INTEGER NOT NULL," +
                "`data` BLOB NULL," + "PRIMARY KEY(`id`, `appliesTo`, `itemId`))" ;

        db.execSQL(sqlCreate);


        // Adds the full-text index and norm_name after waypoints exists, so new and migrated
        // databases end up with the same waypoint schema.
        createWaypointsIndex(db);

    }

    private void migrate(SQLiteDatabase db, int version) {
        // Each step runs only for databases older than its version, then the metadata row is
        // stamped with the current version even if a step only logged an error.
        if ( version < DATABASE_V2 ) migrateV2(db) ;

        setVersion(db, DATABASE_VERSION) ;
    }

    public int getVersion(SQLiteDatabase db) {

        // Reads the version stored in metadata; a missing row or a failed query gives 0.
        try(Cursor cur = db.rawQuery("SELECT value FROM metadata WHERE key = 'version'", null)) {

            if ( cur.moveToNext() )
                return cur.getInt(0) ;

        }
        catch (Exception e) { android.util.Log.e(TAG_TRACKLOG_DB, e.getMessage()) ; }

        return 0 ;
    }

    public void setVersion(SQLiteDatabase db, int version) {
        try {
            ContentValues v = new ContentValues() ;
            v.put("value", version) ;

            // Updates the existing version row only; if metadata has no such row nothing changes
            // and no error is raised.
            db.update("metadata", v, "key='version'", null);
        }
        catch (Exception e) { android.util.Log.e(TAG_TRACKLOG_DB, e.getMessage()) ; }

    }


    // add a simple (hence waypoint-less) point to the current track

    public void addPoint(double lat, double lon, Double ele, Long time, int seg, double dist) {
        // Adds a point to the active recording: the insert leaves track at its default -1. The WKT
        // is built longitude first with Locale.ROOT so the decimal separator is always a dot; lat
        // 37.97, lon 23.72 gives "POINT(23.720000 37.970000)", %f keeping six decimals.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String pt = String.format(Locale.ROOT, "POINT(%f %f)", lon, lat);
            SQLiteStatement stat =
                    db.compileStatement("INSERT INTO `points` (`ele`, `time`, `geom`, `seg`, `dist`) VALUES ( ?, ?, GeomFromText(?, 4326), ?, ?)");

            // Null elevation and time are stored as SQL NULL so getTrackPoints can hand them back
            // as null rather than 0.
            if ( ele != null )
                stat.bindDouble(1, ele);
            else stat.bindNull(1);

            if ( time != null )
                stat.bindLong(2, time) ;
            else stat.bindNull(2);

            stat.bindString(3, pt);
            // seg decides where geomFromPoints starts a new line string, and dist is stored
            // exactly as the caller computed it.
            stat.bindLong(4, seg);
            stat.bindDouble(5, dist);

            stat.executeInsert();

        } catch (Exception e) {
            android.util.Log.e(TAG_TRACKLOG_DB, e.getMessage()) ;
        }
    }


    // add a user-created waypoint to the current track

    public long addWayPoint(double lat, double lon, Double alt, Long ts, String name, String desc, MarkerStyle style) {
        long id;

        // Inserts a visible waypoint on the active recording and fills norm_name so the insert
        // trigger indexes it. A null name fails at toUpperCase, is caught, and the method returns
        // -1, as it does for any other failure.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String pt = String.format(Locale.ROOT, "POINT(%f %f)", lon, lat);
            SQLiteStatement stat =
                    db.compileStatement("INSERT INTO `waypoints` (`ele`, `time`, `name`, `desc`, `geom`, `visibility`, `norm_name`, `style`) VALUES ( ?, ?, ?, ?, GeomFromText(?, 4326), 1, ?, ?)");

            if (alt == null)
                stat.bindNull(1);
            else stat.bindDouble(1, alt);

            if ( ts != null )
                stat.bindLong(2, ts);
            else stat.bindNull(2);

            stat.bindString(3, name);

            if (desc == null)
                stat.bindNull(4);
            else
                stat.bindString(4, desc);

            stat.bindString(5, pt);
            // The index content is the name upper-cased with the Greek locale, for example
            // "spring" becomes "SPRING".
            stat.bindString(6, name.toUpperCase(locale));

            // A null style leaves the column NULL, which makes getWaypointMarkerStyle fall back to
            // the track's and then the folder's style.
            if ( style != null )
                stat.bindString(7, style.toJson());
            else stat.bindNull(7);


            // The new row id is also the waypoint's docid in the full-text index and the wpt value
            // addPhotoWayPoint and addAudioWayPoint attach to.
            id = stat.executeInsert();
            return id ;

        } catch (Exception e) {
            android.util.Log.e(TAG_TRACKLOG_DB, e.getMessage());

        }
        return -1 ;
    }


    public List<WayPoint> getWaypointsInBox(double minLon, double minLat, double maxLon, double maxLat, long trackId) {

        // Finds a track's waypoints whose index boxes meet the given lon/lat box; the SpatialIndex
        // subquery yields candidate ROWIDs, and the remaining conditions keep one track and skip
        // missing or invalid geometry. Only id, name and position are filled in, time and
        // elevation stay null.
        List<WayPoint> wpts = new ArrayList<>() ;

        StringBuilder sb = new StringBuilder() ;
        sb.append("SELECT id, name, ST_Y(geom) as lat, ST_X(geom) as lon FROM waypoints ") ;
        sb.append("WHERE ROWID IN") ;
        sb.append(" (SELECT ROWID FROM SpatialIndex WHERE f_table_name='waypoints' AND search_frame = ");
        // The box goes into buildMBR in minLon, minLat, maxLon, maxLat order and needs no
        // Transform because waypoints are stored in SRID 4326.
        sb.append(SpatialDatabase.buildMBR(minLon, minLat, maxLon, maxLat)) ;
        sb.append(")") ;
        sb.append(" AND track = ") ;
        // The track id is appended as a number, so -1 selects waypoints of the active recording.
        sb.append(trackId);
        sb.append(" AND geom NOT NULL AND ST_IsValid(geom) ");

        SQLiteDatabase db = getReadableDatabase() ;
        try (Cursor cur = db.rawQuery(sb.toString(), null)) {
            while ( cur.moveToNext() ) {
                long id = cur.getLong(0) ;
                String name = cur.getString(1) ;
                double lat = cur.getDouble(2) ;
                double lon = cur.getDouble(3) ;

                WayPoint wpt = new WayPoint(lat, lon, null, null) ;
                wpt.id = id ;
                wpt.name = name ;

                wpts.add(wpt) ;
            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return wpts ;
    }

    public List<WayPoint> getStoredWaypointsInBox(double minLon, double minLat, double maxLon, double maxLat) {

        // Same box search as getWaypointsInBox, but across all tracks whose row has visibility 1.
        List<WayPoint> wpts = new ArrayList<>() ;

        StringBuilder sb = new StringBuilder() ;
        sb.append("SELECT id, name, ST_Y(geom) as lat, ST_X(geom) as lon FROM waypoints ") ;
        sb.append("WHERE ROWID IN") ;
        sb.append(" (SELECT ROWID FROM SpatialIndex WHERE f_table_name='waypoints' AND search_frame = ");
        sb.append(SpatialDatabase.buildMBR(minLon, minLat, maxLon, maxLat)) ;
        sb.append(")") ;
        sb.append(" AND track in (");
        // Inside this subquery, track is not a column of tracks, so it refers to the outer
        // waypoint's track; waypoints of the active recording (-1) are therefore left out.
        sb.append("SELECT id FROM `tracks` WHERE visibility=1 AND track != -1");
        sb.append(")") ;
        sb.append(" AND geom NOT NULL AND ST_IsValid(geom) ");

        SQLiteDatabase db = getReadableDatabase() ;
        try (Cursor cur = db.rawQuery(sb.toString(), null)) {
            while ( cur.moveToNext() ) {
                long id = cur.getLong(0) ;
                String name = cur.getString(1) ;
                double lat = cur.getDouble(2) ;
                double lon = cur.getDouble(3) ;

                WayPoint wpt = new WayPoint(lat, lon, null, null) ;
                wpt.name = name ;
                wpt.id = id ;

                wpts.add(wpt) ;
            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return wpts ;
    }

    // read the points of a track

    public ArrayList<TrackPoint> getTrackPoints(long trackId) {

        // Returns every stored point of one track, -1 giving the active recording, with null time
        // and elevation kept as null and the segment number carried over; an error leaves whatever
        // was read before it.
        ArrayList<TrackPoint> points = new ArrayList<>() ;

        SQLiteDatabase db = getReadableDatabase() ;
        try (Cursor cur = db.rawQuery("SELECT ST_Y(geom) as lat, ST_X(geom) as lon, time, ele, seg from points WHERE track = ?", new Long[]{trackId})) {

            while ( cur.moveToNext() ) {
                double lat = cur.getDouble(0) ;
                double lon = cur.getDouble(1) ;
                Long time = cur.isNull(2) ? null : cur.getLong(2) ;
                Double ele = cur.isNull(3) ? null : cur.getDouble(3) ;
                int seg = cur.getInt(4) ;
                points.add(new TrackPoint(lat, lon, time, ele, seg)) ;
            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }


        return points ;
    }

    /**
     * Decodes WKB for a MultiLineString into TrackPoints whose segment is the index of the line
     * they came from; any other top-level type yields an empty list. For a multi-line of two lines
     * with 3 and 2 points the result holds 5 points with segments 0,0,0,1,1.
     */
    public static ArrayList<TrackPoint> parseWKB(byte[] wkb) throws IOException {

        ArrayList<TrackPoint> pts = new ArrayList<>() ;

        ByteArrayInputStream bis = new ByteArrayInputStream(wkb);
        EndianDataInputStream ds = new EndianDataInputStream(bis);

        // read endianess

        int endian = ds.readByte();

        // Each geometry starts with its own byte-order byte, so the stream's order is set here and
        // set again for every nested line.
        if (endian == wkbNDR) {
            ds.order(ByteOrder.LITTLE_ENDIAN);
        } else {
            ds.order(ByteOrder.BIG_ENDIAN);
        }

        int type = ds.readInt();
        // The type word may carry a flag bit for an embedded SRID; masking to the low 16 bits and
        // taking the remainder by 1000 reduces codes such as 1002 to 2 and 0x20000005 to 5.
        boolean hasSrid = (type & 0x20000000) != 0;
        type = (type & 0xFFFF) % 1000;

        if (hasSrid) {
            ds.readInt(); // skip SRID
        }

        if ( type == wkbMultiLineString ) {
            int numLines = ds.readInt() ;

            for( int i=0 ; i<numLines ; i++ ) {

                // Nested line strings may use a different byte order from the outer header, hence
                // the second check.
                int endian2 = ds.readByte();

                if (endian2 == wkbNDR) {
                    ds.order(ByteOrder.LITTLE_ENDIAN);
                } else {
                    ds.order(ByteOrder.BIG_ENDIAN);
                }

                int type2 = ds.readInt();
                boolean hasSrid2 = (type2 & 0x20000000) != 0;
                type2 = (type2 & 0xFFFF) % 1000;

                if (hasSrid2) {
                    ds.readInt() ; // skip SRID
                }

                if ( type2 == wkbLineString ) {
                    int numPts = ds.readInt() ;

                    for( int k=0; k<numPts ; k++ ) {
                        // Coordinates are read as x then y and stored as lon and lat unchanged, so
                        // the caller must supply geometry already in SRID 4326.
                        double x = ds.readDouble() ;
                        double y = ds.readDouble() ;

                        TrackPoint pt = new TrackPoint() ;
                        pt.lat = y ;
                        pt.lon = x ;
                        pt.segment = i ;
                        pts.add(pt) ;
                    }
                }
            }
        }

        return pts ;
    }

    private static final int wkbXDR = 0;            //* Big Endian
    private static final int wkbNDR = 1;            //* Little Endian
    /**
     * Geometry type codes compared against the reduced type word.
     */
    private static final int wkbLineString = 2;
    private static final int wkbMultiLineString = 5;

    // read the simplified geometry of a stored track as a list of points

    public ArrayList<TrackPoint> getSimplifiedTrackPoints(long trackId) {

        // Returns the stored, already simplified geometry of a saved track as points, transformed
        // back to SRID 4326 before decoding. A missing row leaves the list empty, and a decoding
        // failure is logged and also yields the empty list because the assignment never happens.
        ArrayList<TrackPoint> pts = new ArrayList<>() ;

        SQLiteDatabase db = getReadableDatabase() ;
        try (Cursor cur = db.rawQuery("SELECT AsBinary(Transform(geom, 4326)) from `tracks`  WHERE id = ?", new Long[]{trackId})) {

            if ( cur.moveToNext() ) {

                byte[] wkb = cur.getBlob(0) ;

                pts = parseWKB(wkb) ;
            }

        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return pts ;
    }

    // read the waypoints of a track

    public ArrayList<WayPoint> getWaypoints(long trackId) {

        // Returns all waypoints of one track regardless of their visibility, with time, elevation
        // and description; the WayPoint's trackId is not set.
        ArrayList<WayPoint> wpts = new ArrayList<>() ;

        SQLiteDatabase db = getReadableDatabase() ;
        try (Cursor cur = db.rawQuery("SELECT id, name, ST_Y(geom) as lat, ST_X(geom) as lon, time, ele, desc FROM waypoints WHERE track = ?", new Long[]{trackId})) {

            while ( cur.moveToNext() ) {
                long id = cur.getLong(0) ;
                String name = cur.getString(1) ;
                double lat = cur.getDouble(2) ;
                double lon = cur.getDouble(3) ;
                Long ts = cur.isNull(4) ? null : cur.getLong(4) ;
                Double ele = cur.isNull(5) ? null : cur.getDouble(5) ;
                String desc = cur.getString(6) ;

                WayPoint wpt = new WayPoint(lat, lon, ts, ele) ;
                wpt.id = id ;
                wpt.name = name ;
                wpt.desc = desc ;

                wpts.add(wpt) ;
            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return wpts ;

    }

    public BoundingBox getTrackExtents(long trackId) {

        SQLiteDatabase db = getReadableDatabase() ;

        // Extent aggregates the track's geometry, so exactly one row comes back; it is transformed
        // to SRID 4326 before the four MBR corners are read.
        try (Cursor cur = db.rawQuery("SELECT MbrMinX(Transform(Extent(geom), 4326)), MbrMinY(Transform(Extent(geom), 4326)), MbrMaxX(Transform(Extent(geom), 4326)), MbrMaxY(Transform(Extent(geom), 4326)) FROM tracks WHERE id = ?",
                new Long[]{trackId})) {
            while ( cur.moveToNext() ) {
                Double minLon = cur.isNull(0) ? null : cur.getDouble(0) ;
                Double minLat = cur.isNull(1) ? null : cur.getDouble(1) ;
                Double maxLon = cur.isNull(2) ? null : cur.getDouble(2) ;
                Double maxLat = cur.isNull(3) ? null : cur.getDouble(3) ;

                // A NULL geometry, such as the active track before updateActiveTrack or a
                // waypoints-only import track, makes every corner NULL and yields null;
                // getTrackBoundingBox relies on that to fall back.
                if ( minLon == null || minLat == null || maxLon == null || maxLat == null ) return null ;
                // osmdroid's BoundingBox takes north, east, south, west, hence the reordered
                // arguments.
                return new BoundingBox(maxLat, maxLon, minLat, minLon) ;
            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }
        return null ;
    }

    public BoundingBox getFolderExtents(long folderId) {


        // Unions the extents of a folder's own tracks with those of all subfolders, recursing down
        // the tree. A folder whose tracks span latitudes 37 to 38 and whose subfolder spans 39 to
        // 40 gives a box from 37 to 40. An error in either query discards everything and returns
        // null.
        BoundingBox bbox = null ;

        SQLiteDatabase db = getReadableDatabase() ;
        // The Extent aggregate covers every track of the folder in one row; the loop copes with
        // that row having NULL corners when no track has geometry.
        try (Cursor cur = db.rawQuery("SELECT MbrMinX(Transform(Extent(geom), 4326)), MbrMinY(Transform(Extent(geom), 4326)), MbrMaxX(Transform(Extent(geom), 4326)), MbrMaxY(Transform(Extent(geom), 4326)) FROM tracks WHERE folder = ?",
                new Long[]{folderId})) {
            while ( cur.moveToNext() ) {
                Double minLon = cur.isNull(0) ? null : cur.getDouble(0) ;
                Double minLat = cur.isNull(1) ? null : cur.getDouble(1) ;
                Double maxLon = cur.isNull(2) ? null : cur.getDouble(2) ;
                Double maxLat = cur.isNull(3) ? null : cur.getDouble(3) ;

                if ( minLon == null || minLat == null || maxLon == null || maxLat == null ) continue ;
                BoundingBox b = new BoundingBox(maxLat, maxLon, minLat, minLon) ;
                if ( bbox == null ) bbox = b ;
                else bbox = bbox.concat(b) ;
            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
            return null ;
        }

        try (Cursor cur = db.rawQuery("SELECT id FROM folders where parent = ?",
                new Long[]{folderId})) {
            while ( cur.moveToNext() ) {
                long id = cur.getLong(0);
                // Each subfolder's box already includes its own subtree, and empty subfolders
                // return null and are skipped.
                BoundingBox b = getFolderExtents(id) ;
                if ( b == null ) continue ;
                bbox = bbox != null ? bbox.concat(b) : b ;
            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
            return null ;
        }


        return bbox ;
    }

    private long queryFolderByName(String name, long parent) {
        SQLiteDatabase db = this.getReadableDatabase() ;

        // Exact name match among the children of one parent; -1 means no such folder or a failed
        // query.
        try (Cursor cur = db.rawQuery("SELECT id FROM `folders` WHERE name = ? AND parent = ? LIMIT 1", new String[]{name, String.valueOf(parent)})) {
            if ( cur.moveToNext() ) {
                return cur.getLong(0) ;
            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return -1;
    }

    // create a new user folder in the database

    public long createFolder(String title, long parentId) {
        // Inserts a folder with only name and parent, so it starts hidden with NULL styles that
        // inherit from its ancestors. Duplicate names are not rejected here; folderNameExists is
        // the separate check. Returns the new id, or -1 on failure.
        SQLiteDatabase db = this.getWritableDatabase() ;

        try {
            ContentValues v = new ContentValues();

            v.put("name", title);
            v.put("parent", parentId);
            long id = db.insert("folders", null, v);
            return id ;
        } catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage());
        }

        return -1 ;

    }

    public long parseFolder(String path) {
        // Resolves a slash- or backslash-separated path into a folder id, creating missing folders
        // on the way, starting from root 0; an empty path is the root itself.
        if( path.isEmpty() ) return 0;

        // Runs of separators count as one. "/Hikes/Crete" splits into "", "Hikes", "Crete":
        // "Hikes" is looked up or created under 0, then "Crete" under it, and Crete's id is
        // returned. The path must begin with a separator, since the first component is always
        // skipped.
        String[] comp = path.split("[/\\\\]+") ;
        long parent = 0 ; // root
        // first component is evaluated to empty string
        for(int i=1 ; i<comp.length ; i++ ) {
            String name = comp[i] ;
            // query subfolder with this name
            long subfolder;
            if( (subfolder = queryFolderByName(name, parent)) == -1 ) // not found, create one
                subfolder = createFolder(name, parent) ;

            parent = subfolder ;
        }

        return parent ;
    }

    // delete the points and waypoints of the active track

    public void deleteActive() {
        // Clears the active recording's points and waypoints; the active tracks row itself stays,
        // and the waypoint delete trigger removes their index rows.
        try {
            SQLiteDatabase db = this.getWritableDatabase() ;
            db.delete("points", "track=-1", null);
            db.delete("waypoints", "track=-1", null) ;

        } catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage());
        }
    }

    /**
     * Appends -1, -2 and so on to the original name until no track in the folder has it: if "Walk"
     * and "Walk-1" exist the result is "Walk-2". The suffix is always added to the base name,
     * never stacked, and a query error returns null.
     */
    String getUniqueTrackName(String name, long folderId) {
        SQLiteDatabase db = this.getReadableDatabase() ;
        try {
            String n = name ;
            int i = 1 ;

            while ( true ) {

                try (Cursor cur = db.rawQuery("SELECT name FROM `tracks` WHERE name = ? AND folder = ?", new String[]{n, String.valueOf(folderId)})) {
                    if ( cur.moveToNext() ) {
                        n = name + String.format("-%d", i) ;
                        i++ ;
                    } else break ;
                } ;
            }
            return n ;
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
            return null ;
        }

    }

    // save the current track into the database

    public void saveTrackLog(String name, long folderId, boolean visible, boolean delete) {
        // Turns the active recording into a saved track: it computes duration and length from the
        // active points, stores a simplified geometry, copies the points and moves the waypoints
        // to the new id, and clears the recording when delete is true. Because waypoints are moved
        // rather than copied, a call with delete false leaves the recording with its points but
        // without its waypoints.
        SQLiteDatabase db = this.getWritableDatabase() ;

        try {
            ArrayList<TrackPoint> trackPoints = getTrackPoints(-1) ;
            Double duration = Track.computeDuration(trackPoints) ;
            Double length = Track.computeLength(trackPoints) ;

            // The WKT keeps one line string per segment, which the INSERT turns into SRID 3857,
            // simplifies with tolerance 20.0 in 3857 units and casts back to a multi-line.
            String geom = geomFromPoints(trackPoints) ;

            SQLiteStatement stat =
                    db.compileStatement("INSERT INTO `tracks` ( name, time, duration, length, folder,  geom, visibility ) " +
                            "VALUES (?, ?, ?, ?, ?, " +
                            "CastToMultiLinestring(Simplify(Transform(GeomFromText(?, 4326), 3857), 20.0)), ?);" );


            // The name is made unique inside the target folder with a -N suffix by
            // getUniqueTrackName.
            stat.bindString(1, getUniqueTrackName(name, folderId));
            stat.bindLong(2, System.currentTimeMillis());
            if ( duration != null )
                stat.bindDouble(3, duration);
            else stat.bindNull(3) ;
            if ( length != null )
                stat.bindDouble(4, length);
            else stat.bindNull(4) ;
            stat.bindLong(5, folderId);

            stat.bindString(6, geom);

            stat.bindLong(7, visible ? 1 : 0);

            long id = stat.executeInsert();

            // INSERT ... SELECT copies the stored point blobs, times, elevations, segments and
            // distances unchanged, tagging the copies with the new track id.
            db.execSQL("INSERT INTO `points` ( time, ele, geom, seg, track, dist ) SELECT time, ele, geom, seg, ?, dist FROM `points` WHERE track = -1",
                    new Long[]{id});
            // Each re-tagged waypoint fires the update trigger, which rewrites its index content
            // with the same norm_name.
            db.execSQL("UPDATE `waypoints` SET track = ? WHERE track = -1", new Long[]{id});

            if ( delete )
                deleteActive();
        } catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage());
        }

        Log.i(TAG_TRACKLOG_DB, "TrackLog saved: " + name);

    }

    // read a list of all saved tracks

    public ArrayList<Track> readTracks(long folderId, TrackSortOptions options) {
        // Lists the tracks of one folder with their statistics, sorted by the column chosen in
        // options; visible is true only for a stored value of exactly 1.
        SQLiteDatabase db = this.getReadableDatabase() ;

        ArrayList<Track> tracks = new ArrayList<>() ;

        // Unknown sort options fall through the switch and keep time as the sort column.
        String sortBy = "time";

        switch (options.sortBy) {
            case TrackSortOptions.SORT_BY_NAME:
                sortBy = "name";
                break;
            case TrackSortOptions.SORT_BY_DATE:
                sortBy = "time";
                break;
            case TrackSortOptions.SORT_BY_DURATION:
                sortBy = "duration";
                break;
            case TrackSortOptions.SORT_BY_LENGTH:
                sortBy = "length";
                break;
            case TrackSortOptions.SORT_BY_DISTANCE:
                sortBy = "distance";
                break;
        }

        // Any order other than SORT_ORDER_ASC sorts descending.
        String sortOrder = options.sortOrder != TrackSortOptions.SORT_ORDER_ASC ? "DESC" : "ASC";


        String query;
        // For distance sorting an extra column measures from options.loc, transformed to SRID
        // 3857, to the centroid of each track's geometry, so the value is in 3857 units; only then
        // is column 10 read back.
        if (options.sortBy == TrackSortOptions.SORT_BY_DISTANCE)
            query = "SELECT id, name, time, length, duration, minAlt, maxAlt, ascent, descend, visibility," +
                    "Distance(Transform(" + SpatialDatabase.makePoint(options.loc.latitude, options.loc.longitude) + ", 3857), Centroid(geom)) as distance";

        else
            query = "SELECT id, name, time, length, duration, minAlt, maxAlt, ascent, descend, visibility";

        query += " FROM `tracks`";

        // The folder id is appended as a number, so only tracks whose folder column equals it are
        // listed.
        query += " WHERE folder = " + folderId;

        query += " ORDER BY " + sortBy;
        query += " " + sortOrder;

        try (Cursor cur = db.rawQuery(query, null)) {
            while ( cur.moveToNext() ) {

                Track log = new Track() ;
                log.id = cur.getLong(0) ;
                log.name = cur.getString(1) ;
                log.time = cur.getLong(2) ;
                log.length = cur.getDouble(3) ;
                log.duration = cur.isNull(4) ? null : cur.getDouble(4) ;
                log.minAlt = cur.getDouble(5) ;
                log.maxAlt = cur.getDouble(6) ;
                log.ascend = cur.getDouble(7) ;
                log.descend = cur.getDouble(8) ;
                log.visible = cur.getInt(9) == 1 ;
                if (options.sortBy == TrackSortOptions.SORT_BY_DISTANCE)
                    log.distance = cur.getDouble(10);

                tracks.add(log) ;
            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return tracks ;
    }

        // create a comma separated inclusion clause for a list of track/folder ids

    private static String makeInclusionClause(List<Long> ids) {
        // Joins ids with commas for an IN list: 3, 7 and 12 become "3,7,12". An empty list gives
        // "IN ()", which SQLite accepts and which matches no rows.
        return TextUtils.join(",", ids);
    }

    public void setParentFolderVisible(long parentId) {
        // Marks a folder visible and then every ancestor, climbing while the stored parent is 0 or
        // more: folder 12 under folder 1 under root sets 12, 1 and 0.
        SQLiteDatabase db = this.getWritableDatabase() ;
        try {
            db.execSQL("UPDATE folders SET visibility = 1 WHERE id = ?", new Long[]{parentId});

            // get the parent folder if any and set its visibility

            try (Cursor cur = db.rawQuery("SELECT parent FROM folders WHERE id = ?", new Long[]{parentId})) {

                if (cur.moveToNext()) {
                    long grandparent = cur.getLong(0);
                    if ( grandparent >= 0)
                        setParentFolderVisible(grandparent) ;
                }
            }

        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }
    }

    // update the visibility property of a parent folder based on the presence (and visibility) of other folders and tracks in the parent

    public void updateParentFolderVisibility(long id) {
        // Recomputes one folder's visibility from its direct contents and then does the same for
        // each ancestor up to the root, whose parent -1 stops the climb.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            int nVisibleFoldersAndTracks = 0;
            // count visible subfolders under the parent folder
            try (Cursor cur = db.rawQuery("SELECT count(id) FROM folders WHERE visibility = 1 AND parent = ?", new Long[]{id})) {

                if (cur.moveToNext())
                    nVisibleFoldersAndTracks = cur.getInt(0);

            }

            // count visible tracks under the parent folder

            try (Cursor cur = db.rawQuery("SELECT count(id) FROM tracks WHERE visibility = 1 AND folder = ?", new Long[]{id})) {

                if (cur.moveToNext())
                    nVisibleFoldersAndTracks += cur.getInt(0);
            }

            // A folder stays visible while at least one direct subfolder or track is visible: with
            // 0 visible subfolders and 2 visible tracks the count is 2 and visibility becomes 1;
            // hiding both tracks makes it 0, and the root is then recounted.
            db.execSQL("UPDATE folders SET visibility = ? WHERE id = ?", new Long[]{nVisibleFoldersAndTracks == 0 ? 0L : 1L, id});

            // get the parent folder if any and update it too

            try (Cursor cur = db.rawQuery("SELECT parent from folders WHERE id = ?", new Long[]{id})) {

                if (cur.moveToNext()) {
                    long grandparent = cur.getLong(0);
                    if ( grandparent != -1 )
                        updateParentFolderVisibility(grandparent) ;
                }

            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

    }

    /**
     * Sets visibility on the tracks and on all their waypoints, then optionally propagates to the
     * parent folder chain.
     */
    public void setTracksVisibility(List<Long> tracks, boolean visible, boolean updateParents) {

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues v = new ContentValues() ;
            v.put("visibility", visible ? 1 : 0) ;

            db.update("tracks", v, "id IN (" + makeInclusionClause(tracks) + ")", null);
            db.update("waypoints", v, "track IN (" + makeInclusionClause(tracks) + ")", null);

            if (!updateParents) return ;

            try (Cursor cur = db.rawQuery("SELECT DISTINCT folder FROM tracks WHERE id IN (" + makeInclusionClause(tracks) + ")", null)) {

                // Only the first folder returned is propagated to, so the ids are expected to
                // share one folder; showing marks the chain visible, hiding recounts it.
                if (cur.moveToNext()) {
                    long parentId = cur.getLong(0) ;

                    if ( visible ) setParentFolderVisible(parentId) ;
                    else updateParentFolderVisibility(parentId);
                }


            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

    }

    /**
     * Sets the given folders, their tracks and, recursively, all their subfolders to one
     * visibility, and optionally fixes up the ancestors of the first folder returned afterwards.
     */
    public void setFoldersVisibility(ArrayList<Long> folders, boolean visible, boolean updateParent) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            db.execSQL("UPDATE `folders` SET  visibility = ? WHERE id IN (" + makeInclusionClause(folders) + ")", new Long[]{visible ? 1L : 0L});

            // then set folder's tracks visibility

            for (long fid : folders) {
                ArrayList<Long> tracks = getTracksInFolder(fid) ;
                // Inner calls pass false so the ancestor chain is handled once, at the outermost
                // call, instead of for every nested folder.
                setTracksVisibility(tracks, visible, false);

                // recursively set sub-folder visibilities

                ArrayList<Long> subfolders = getSubfolders(fid) ;
                setFoldersVisibility(subfolders, visible, false);
            }

            if ( !updateParent ) return ;

            try (Cursor cur = db.rawQuery("SELECT DISTINCT parent FROM folders WHERE id IN (" + makeInclusionClause(folders) + ")", null)) {

                if (cur.moveToNext()) {
                    long parentId = cur.getLong(0) ;

                    if ( visible ) setParentFolderVisible(parentId) ;
                    else updateParentFolderVisibility(parentId);
                }
            }


        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

    }

    // delete a list of tracks

    public void deleteTracks(List<Long> tracks) {

        // Removes points, then waypoints, then the tracks rows for all given ids; the waypoint
        // delete trigger drops their full-text entries.
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            String where = " IN (" + makeInclusionClause(tracks) + ")" ;

            db.delete("points", "track" + where, null);
            db.delete("waypoints", "track" + where, null) ;
            db.delete("tracks", "id" + where, null) ;
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }
    }


    // read a list of user-defined folders contained in a given parent folder

    public ArrayList<Folder> readFolders(long parentId, TrackSortOptions options) {

        // Lists only the direct child folders of parentId, ordered by name in the requested
        // direction, any nonzero visibility counting as visible.
        ArrayList<Folder> folders = new ArrayList<>() ;
        String sortOrder = options.sortOrder != TrackSortOptions.SORT_ORDER_ASC ? "DESC" : "ASC";

        SQLiteDatabase db = this.getReadableDatabase();
        try (Cursor cur = db.rawQuery("SELECT id, name, visibility FROM `folders` WHERE parent = ? ORDER BY name " + sortOrder, new Long[]{parentId})) {

            while (cur.moveToNext()) {
                long id = cur.getLong(0);
                String name = cur.getString(1);
                boolean visible = cur.getInt(2) != 0 ;
                folders.add(new Folder(id, name, parentId, visible));
            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return folders ;
    }

    // read a user-defined folder object from the database

    public Folder queryFolder(long id) {

        // Returns the folder with this id, showing the localized title instead of the stored name
        // for the root, or null when it does not exist.
        SQLiteDatabase db = this.getReadableDatabase() ;
        try (Cursor cur = db.rawQuery("SELECT id, name, parent, visibility FROM `folders` WHERE id = ?", new Long[]{id})) {

            while (cur.moveToNext()) {
                long fid = cur.getLong(0);
                String fname = cur.getString(1);
                if (fid == 0) fname = rootFolderName ;
                long parent = cur.getLong(2);
                boolean visible = cur.getInt(3) != 0 ;
                return new Folder(fid, fname, parent, visible);
            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return null ;
    }

    public List<Folder> getFolderPath(long folderId) {
        // Collects a folder and its ancestors with the root first: folder 12 under Tracks (1)
        // under root gives [root, Tracks, folder 12]. A missing folder ends the walk and returns
        // what was gathered so far.
        List<Folder> path = new ArrayList<>() ;

        while ( true ) {
            Folder curr = queryFolder(folderId) ;
            if ( curr == null ) return path ;
            path.add(0, curr) ;
            folderId = curr.parent ;
            if ( folderId < 0 ) break ;
        }

        return path ;
    }

    // return the list of tracks within a specific bounding box

    public ArrayList<Long> getTracksInBox(double minLat, double minLon, double maxLat, double maxLon) {

        // Returns ids of visible tracks whose index boxes meet a box given in degrees; the box is
        // transformed to SRID 3857 to match tracks.geom, and only the index rectangle is tested,
        // not the exact line.
        SQLiteDatabase db = this.getReadableDatabase() ;

        ArrayList<Long> ids = new ArrayList<>() ;

        StringBuilder query = new StringBuilder() ;
        query.append("SELECT id FROM `tracks` WHERE ") ;
        query.append("ROWID IN") ;
        query.append(" (SELECT ROWID FROM SpatialIndex WHERE f_table_name='tracks' AND search_frame = Transform(");

        // buildMBR takes longitude first, while this method's parameters put latitude first.
        String bbox = SpatialDatabase.buildMBR(minLon, minLat, maxLon, maxLat) ;

        query.append(bbox) ; // Transform to Spherical Mercator
        query.append(",3857) )");
        query.append(" AND visibility = 1") ; // only consider visible tracks

        try (Cursor cur = db.rawQuery(query.toString(), null)) {
            while ( cur.moveToNext() ) {
                long id = cur.getLong(0) ;
                ids.add(id) ;
            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return ids ;
    }

    /**
     * Lists the ids held in the routes table, in table scan order.
     */
    public ArrayList<Long> getRoutes() {

        SQLiteDatabase db = this.getReadableDatabase() ;

        ArrayList<Long> ids = new ArrayList<>() ;

        String query = "SELECT id FROM routes" ;

        try (Cursor cur = db.rawQuery(query, null)) {
            while ( cur.moveToNext() ) {
                long id = cur.getLong(0) ;
                ids.add(id) ;
            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return ids ;
    }

    public int getRouteColor(long id) {

        SQLiteDatabase db = this.getReadableDatabase() ;

        // Returns the stored route colour, or 0 when the route has no options row or the query
        // fails.
        String query = "SELECT color FROM route_options WHERE id=? LIMIT 1" ;

        try (Cursor cur = db.rawQuery(query, new Long[]{id})) {

            if ( cur.moveToNext() ) {
                return cur.getInt(0) ;
            }

        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return 0 ;
    }

    public long getRouteModifiedTimestamp(long id) {

        SQLiteDatabase db = this.getReadableDatabase() ;

        // Returns when the route's options were last written, or 0 when there is no row.
        String query = "SELECT modified FROM route_options WHERE id=? LIMIT 1" ;

        try (Cursor cur = db.rawQuery(query, new Long[]{id})) {

            if ( cur.moveToNext() ) {
                return cur.getLong(0) ;
            }

        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return 0 ;
    }

    public void setRouteColor(long id, int color) {

        SQLiteDatabase db = this.getWritableDatabase() ;

        // INSERT OR REPLACE rewrites the whole row, so each colour change also resets modified to
        // the current time.
        String query = "INSERT OR REPLACE INTO route_options (id, color, modified) VALUES (?, ?, ?)" ;

        try {
            db.execSQL(query, new Long[]{id, (long)color, System.currentTimeMillis()});
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }


    }

    // return a list of tracks that are within a certain distance from a choosen point sorted by distance

    public ArrayList<SpatialQueryResult> nearestTracks(double lat, double lon, double minDist) {
        // Finds visible tracks lying within minDist metres of a point, nearest first, returning
        // for each the closest point on its stored line. Candidates come from a circle box
        // intersection, then the distance in SRID 3857 units is checked against minDist.
        SQLiteDatabase db = this.getReadableDatabase() ;

        ArrayList<SpatialQueryResult> tracks = new ArrayList<>() ;

        // The search circle is sized in degrees using the ratio in the comment: 100 m gives a
        // radius of 0.0009 degrees.
        double d = minDist * 0.000009 ; // approximate translation from meters to degrees


        StringBuilder query = new StringBuilder() ;
        query.append("SELECT id, name, ST_Distance(Transform(") ;

        String ptClause = SpatialDatabase.makePoint(lat, lon) ;

        query.append(ptClause) ; // Transform to Spherical Mercator
        query.append(", 3857), geom) AS distance FROM tracks");
        query.append(" WHERE visibility=1");
        query.append(" AND geom NOT NULL");
        query.append(" AND ST_Intersects(Transform(");

        String bbox = SpatialDatabase.circleMBR(lat, lon, d) ;

        query.append(bbox) ; // Transform to Spherical Mercator
        query.append(", 3857), geom) ORDER BY distance");

        try (Cursor cur = db.rawQuery(query.toString(), null)) {
            while ( cur.moveToNext() ) {
                long id = cur.getLong(0) ;
                String name = cur.getString(1) ;
                double dist = cur.getDouble(2) ;

                // Rows keep the ORDER BY distance order, and only those closer than minDist get a
                // second query for the closest point.
                if ( dist < minDist ) {
                    // ClosestPoint is taken in SRID 3857 and transformed back to 4326, so x is
                    // longitude and y latitude, hence the swapped arguments when building the
                    // result.
                    String query2 = "SELECT ST_X(pt), ST_Y(pt) FROM (SELECT Transform(ClosestPoint(Transform(" + ptClause + ", 3857), geom), 4326) as pt FROM tracks WHERE id = ?)" ;

                    try (Cursor cur2 = db.rawQuery(query2, new Long[]{id})) {
                        if ( cur2.moveToNext() ) {
                            double x = cur2.getDouble(0) ;
                            double y = cur2.getDouble(1) ;
                            NearestTrackResult res = new NearestTrackResult(id, y, x) ;
                            tracks.add(res);
                        }

                    }
                    catch (Exception e) {
                        android.util.Log.e("SQLite", e.getMessage()) ;
                    }

                }
            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return tracks ;
    }



    // return a list of waypoints that are within a certain distance from a choosen point

    public ArrayList<SpatialQueryResult> nearestWaypoints(double lat, double lon, double minDist) {

        // Returns visible waypoints near a point, ordered by distance; the distance here is
        // measured directly in SRID 4326 units, so minDist is compared as degrees, unlike
        // nearestTracks. Waypoints of the active recording become TrackLogWaypointResult and the
        // rest TrackWaypointResult.
        ArrayList<SpatialQueryResult> results = new ArrayList<>() ;
        StringBuilder sb = new StringBuilder() ;

        sb.append("SELECT id, name, ST_Y(geom) as lat, ST_X(geom) as lon, time, ele, desc, track, ") ;
        String ptClause = SpatialDatabase.makePoint(lat, lon) ;
        sb.append("ST_Distance(geom, ") ; // in degrees
        sb.append(ptClause);
        sb.append(") as distance") ;
        sb.append(" FROM waypoints");
        sb.append(" WHERE visibility = 1");
        // SQLite lets the WHERE clause use the distance alias defined in the select list.
        sb.append(" AND distance < ");
        sb.append(minDist);

        sb.append(" AND ROWID IN (SELECT ROWID FROM SpatialIndex WHERE ");
        sb.append("f_table_name = 'waypoints' AND ");
        sb.append("search_frame = ");
        // The spatial-index frame is a box around the point with radius minDist, so the index
        // narrows candidates before the exact distance test.
        sb.append(SpatialDatabase.circleMBR(lat, lon, minDist)) ;
        sb.append(")");

        sb.append(" ORDER BY distance") ;
        SQLiteDatabase db = getReadableDatabase() ;

        try (Cursor cur = db.rawQuery(sb.toString(), null)) {
            while ( cur.moveToNext() ) {
                long id = cur.getLong(0) ;
                String name = cur.getString(1) ;
                double wptLat = cur.getDouble(2) ;
                double wptLon = cur.getDouble(3) ;
                Long ts = cur.isNull(4) ? null : cur.getLong(4) ;
                Double ele = cur.isNull(5) ? null : cur.getDouble(5) ;
                String desc = cur.getString(6) ;

                long trackId = cur.getLong(7);
                double dist = cur.getDouble(8) ;


                WayPoint wpt = new WayPoint(wptLat, wptLon, ts, ele) ;
                wpt.name = name ;
                wpt.desc = desc ;
                wpt.id = id ;
                wpt.trackId = trackId ;

                if ( trackId == -1 )
                    results.add(new TrackLogWaypointResult(wpt)) ;
                else {

                    results.add(new TrackWaypointResult(wpt, trackId));

                }
            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return results ;
    }

    // generate a unique waypoint name, if name prefix is X then the waypoint with highest integer
    // suffix will be found and the approprweate name will be returned

    public String selectWaypointName(String prefix, long trackId)  {

        // Finds the highest integer suffix among the track's waypoints named prefix plus a number
        // and returns one more: with WPT1, WPT3 and WPTx present, "WPT" gives "WPT4"; with none,
        // "WPT1". LIKE is case-insensitive for ASCII, so "wpt7" would also count.
        int i = 0 ;
        SQLiteDatabase db = this.getReadableDatabase() ;

        try (Cursor cur = db.rawQuery("SELECT name FROM `waypoints` WHERE name LIKE ? AND track=?", new String[] {prefix + '%', String.valueOf(trackId)})) {

            while (cur.moveToNext()) {
                String name = cur.getString(0) ;
                String suffix = name.substring(prefix.length()) ;

                try {
                    // Suffixes that are not integers, such as "x" or an empty string, are ignored
                    // through the caught NumberFormatException.
                    int n = Integer.parseInt(suffix) ;
                    i = Math.max(n, i) ;
                }
                catch (NumberFormatException e) {}

            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        i++ ;

        return prefix + i ;
    }
    // generate a unique track name within a folder by appending an increasing counter to the prefix

    public String selectTrackName(String prefix, long folderId)  {

        // Tries the prefix, then "prefix (1)", "prefix (2)" and so on until no track in the folder
        // matches: with "Walk" and "Walk (1)" present the result is "Walk (2)". The LIKE pattern
        // has no wildcard, so it is an ASCII case-insensitive match, and any % or _ in the name
        // still act as wildcards.
        int i = 0 ;
        String name = prefix ;
        SQLiteDatabase db = this.getReadableDatabase() ;

        while (true) {
            try {
                while (true) {
                    try (Cursor cur = db.rawQuery("SELECT name FROM `tracks` WHERE name LIKE ? AND folder=?", new String[]{name, String.valueOf(folderId)})) {

                        if (!cur.moveToNext()) return name ;
                        else {
                            i++ ;
                            name = prefix + " (" + i + ")" ;
                        }

                    }
                }
            }
            catch (Exception e) {
                android.util.Log.e("SQLite", e.getMessage()) ;
            }
        }
    }

    // move a list of tracks to a folder

    public void moveTracks(List<Long> ids, long target) {
        // Reassigns the folder of every given track; folder visibility is not recomputed here.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String where = " IN (" + makeInclusionClause(ids) + ")" ;

            db.execSQL("UPDATE `tracks` SET folder = ? WHERE id" + where, new Long[]{target});
        } catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage());
        }
    }

    // change the parent folder of a folder

    public void moveFolder(long id, long parent) {

        // Re-parents one folder; its subtree moves with it because children reference it by id.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("UPDATE `folders` SET parent = ? WHERE id = ?", new Long[]{parent, id});
        } catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage());
        }
    }

    // check if a track log name is unique within a folder

    public boolean trackNameExists(String name, long folderId) {
        // A failed query counts as a name clash, so callers never reuse a name they could not
        // check.
        SQLiteDatabase db = this.getReadableDatabase() ;

        try (Cursor cur = db.rawQuery("SELECT id FROM tracks WHERE name = ? AND folder = ? LIMIT 1", new String[]{name, String.valueOf(folderId)})) {
            if ( cur.moveToNext() ) return true ;
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
            return true ;
        }

        return false ;
    }

    // check if a folder name is unique within a parent folder

    public boolean folderNameExists(String name, long parentId) {
        // Same rule as trackNameExists: on a failed query the name is treated as taken.
        SQLiteDatabase db = this.getReadableDatabase() ;

        try (Cursor cur = db.rawQuery("SELECT id FROM folders WHERE name = ? AND parent = ? LIMIT 1", new String[]{name, String.valueOf(parentId)})) {
            if ( cur.moveToNext() ) return true ;
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
            return true ;
        }

        return false ;
    }

    // rename a track log

    public void renameTrack(long id, String newName) {

        // Renames without any uniqueness check; trackNameExists is the separate test.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("UPDATE `tracks` SET name = ? WHERE id = ?", new String[]{newName, String.valueOf(id)});

        } catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage());
        }
    }

    // return a list of all subfolders of a folder

    public ArrayList<Long> getSubfolders(long parentId) {
        // Returns only the direct children of the folder; recursive callers walk deeper
        // themselves.
        SQLiteDatabase db = this.getReadableDatabase() ;

        ArrayList<Long> subfolders = new ArrayList<>() ;

        try (Cursor cur = db.rawQuery("SELECT id FROM folders WHERE parent = ?", new Long[]{ parentId })) {
            while ( cur.moveToNext() ) {
                long fid = cur.getLong(0) ;
                subfolders.add(fid) ;
            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return subfolders ;
    }

    public void moveFolders(List<Long> ids, long target) {
        for (long folderId : ids )
            moveFolder(folderId, target);
    }

    /**
     * A null style binds SQL NULL, which makes the folders inherit the line style of their
     * ancestors again.
     */
    public void updateFoldersLineStyle(ArrayList<Long> ids, LineStyle style) {

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String where = " IN (" + makeInclusionClause(ids) + ")" ;

            db.execSQL("UPDATE `folders` SET line_style = ? WHERE id" + where,
                    new String[]{style != null ? style.toJson() : null});
        } catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage());
        }

    }

    /**
     * A null style clears the tracks' own line style so getTrackLineStyle falls back to the folder
     * chain.
     */
    public void updateTracksLineStyle(ArrayList<Long> ids, LineStyle style) {

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String where = " IN (" + makeInclusionClause(ids) + ")" ;

            db.execSQL("UPDATE `tracks` SET line_style = ? WHERE id" + where,
                    new String[]{style != null ? style.toJson() : null });
        } catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage());
        }

    }

    /**
     * A null style clears the folders' own marker style so lookups fall through to the parent
     * chain.
     */
    public void updateFoldersMarkerStyle(List<Long> ids, MarkerStyle style) {

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String where = " IN (" + makeInclusionClause(ids) + ")" ;

            db.execSQL("UPDATE `folders` SET marker_style = ? WHERE id" + where,
                    new String[]{style != null ? style.toJson() : null});
        } catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage());
        }

    }

    /**
     * A null style clears the tracks' own marker style so getTrackMarkerStyle falls back to the
     * folder chain.
     */
    public void updateTracksMarkerStyle(List<Long> ids, MarkerStyle style) {

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String where = " IN (" + makeInclusionClause(ids) + ")" ;

            db.execSQL("UPDATE `tracks` SET marker_style = ? WHERE id" + where,
                    new String[]{style != null ? style.toJson() : null } );
        } catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage());
        }

    }

    // rename a user-defined folder

    public void renameFolder(long id, String name) {

        // Renames one folder by id without a uniqueness check; folderNameExists is the separate
        // test.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("UPDATE `folders` SET name = ? WHERE id = ?", new String[]{name, String.valueOf(id)});
        } catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage());
        }
    }

    public String getFolderName(long id) {

        // The root's title comes from resources rather than its stored name; an unknown id gives
        // null.
        if ( id == 0 ) return rootFolderName ;

        SQLiteDatabase db = this.getReadableDatabase() ;

        try (Cursor cur = db.rawQuery("SELECT name FROM folders WHERE id = ? LIMIT 1", new Long[]{id})) {
            if ( cur.moveToNext() ) {
                String title = cur.getString(0) ;
                return title ;
            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return null ;
    }

    public long getParentFolder(long id) {
        SQLiteDatabase db = this.getReadableDatabase() ;

        // Returns -1 both for a missing folder and for the root, whose stored parent is -1.
        try (Cursor cur = db.rawQuery("SELECT parent FROM folders WHERE id = ? LIMIT 1", new Long[]{id})) {
            if ( cur.moveToNext() ) {
                long parentId = cur.getLong(0) ;
                return parentId ;
            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return -1 ;
    }

    public ArrayList<Long> getTracksInFolder(long folderId) {

        // Returns the ids of the tracks directly inside the folder, not those of subfolders.
        SQLiteDatabase db = this.getReadableDatabase() ;

        ArrayList<Long> tracks = new ArrayList<>() ;

        try (Cursor cur = db.rawQuery("SELECT id FROM tracks WHERE folder = ?", new Long[]{ folderId })) {
            while ( cur.moveToNext() ) {
                long id = cur.getLong(0) ;
                tracks.add(id) ;
            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return tracks ;

    }

    // delete a user-defined folder

    public void deleteFolder(long id) {

        // Deletes depth-first: the folder's tracks, then each subfolder with its whole subtree
        // through deleteFolders, and only then the folder row itself.
        List<Long> tracks = getTracksInFolder(id);
        deleteTracks(tracks);

        ArrayList<Long> subfolders = getSubfolders(id) ;
        deleteFolders(subfolders);

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete("folders", "id=?", new String[]{String.valueOf(id)});
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage());
        }

    }

    // delete a list of folders

    public void deleteFolders(List<Long> ids) {

        for ( long fid: ids )
            deleteFolder(fid);

    }

    // check if the active track has recorded points or waypoints
    public boolean hasActiveTrackLog() {
        // True as soon as the active recording has any point; only when it has none are its
        // waypoints counted.
        SQLiteDatabase db = getReadableDatabase();

        try (Cursor cur = db.rawQuery("SELECT count(*) FROM points WHERE track = -1", null)) {
            if ( cur.moveToNext() ) {
                if ( cur.getInt(0) > 0 )
                    return true ;
                else {

                    try (Cursor cur2 = db.rawQuery("SELECT count(*) FROM waypoints WHERE track = -1", null)) {
                        if ( cur2.moveToNext() ) {
                            if ( cur2.getInt(0) > 0 )
                                return true ;
                        }
                    }
                }
            }
        }
        catch (Exception e) { android.util.Log.e("SQLite", e.getMessage()) ; }


        return false ;
    }

    // create a MULTILINESTRING geometry from a list of track points

    public static String geomFromPoints(ArrayList<TrackPoint> pts) {
        // Builds MULTILINESTRING WKT from points in list order, opening a new line string whenever
        // the segment number changes; lines with a single point are dropped. Segments 0,0,1,2,2
        // give two lines, from segment 0 and segment 2. An empty list gives "MULTILINESTRING()".
        StringBuilder sb = new StringBuilder() ;
        sb.append("MULTILINESTRING(");

        ArrayList<String> lineStrs = new ArrayList<>() ;

        int npts = 0 ;
        StringBuilder sbl = new StringBuilder() ;
        int currSeg = -1 ;
        for( int i=0 ; i<pts.size() ; i++ ) {
            TrackPoint pt = pts.get(i);
            // new segment
            if ( pt.segment != currSeg ) {
                // A line string is closed and kept only when it has at least two points; otherwise
                // its text is discarded by the reset that follows.
                if ( npts > 1 ) { sbl.append(')'); lineStrs.add(sbl.toString()); }
                sbl.setLength(0) ;
                sbl.append("(") ;
                // Coordinates are written longitude first with six decimals and a dot separator,
                // the axis order GeomFromText expects for SRID 4326.
                sbl.append(String.format(Locale.ROOT, "%f %f", pt.lon, pt.lat)) ;

                npts = 1 ;
            }
            else {
                sbl.append(String.format(Locale.ROOT, ",%f %f", pt.lon, pt.lat)) ;
                npts ++ ;
            }

            currSeg = pt.segment ;
        }
        // The last open line string has no following segment change to close it, so it is closed
        // here under the same two-point rule.
        if ( npts > 1 ) { sbl.append(')'); lineStrs.add(sbl.toString()); } // close last line string


        for( int i=0 ; i<lineStrs.size() ; i++ ) {
            if ( i > 0 )
                sb.append(',');

            sb.append(lineStrs.get(i));
        }
        sb.append(")");

        return sb.toString() ;
    }

    // save the imported track(s) into the database

    private BoundingBox writeImportedTrack(ImportedTrackContainer container, String defTrackName, long folderId, boolean importAsMultiSegment, boolean makeTracksVisible) {
        // writes importedTrack in database folder.
        SQLiteDatabase db = this.getWritableDatabase() ;
        // Every inserted point and waypoint position is collected here so the method can return
        // their bounding box.
        List<GeoPoint> osmdroidGeopoints = new ArrayList<>();
        List<Long> ids = new ArrayList<>();
        // The track that imported waypoints are attached to, chosen below.
        long wptsTrackId = 0 ;


        long ts = container.getTimeStamp() ;
        // Waypoints need a track: with exactly one track they go into it, otherwise into an extra
        // track created just for them.
        boolean separateTracks = container.tracks.size() > 1 ;
        /// when we have waypoints, they should be inserted to a track.
        /// if we have only one track, we insert the waypoints to it
        /// if we have multiple tracks, create a new track just for the waypoints

        try {

            if ((container.tracks.isEmpty() || separateTracks) && !container.waypoints.isEmpty()) {
                SQLiteStatement trackStat =
                        db.compileStatement("INSERT INTO `tracks` ( name, time, duration, length, folder, visibility, geom ) " +
                                "VALUES (?, ?, ?, ?, ?, ?, " +
                                "GeomFromText(?, 4326));" );
                // The extra track is named after defTrackName with a " (waypoints)" suffix.
                trackStat.bindString(1, defTrackName + " (waypoints)");
                trackStat.bindLong(2, ts);
                trackStat.bindNull(3) ;
                trackStat.bindDouble(4, 0.0);
                trackStat.bindLong(5, folderId);
                trackStat.bindLong(6, makeTracksVisible ? 1 : 0);
                // A NULL WKT makes GeomFromText return NULL, so this track has no geometry, and
                // getTrackBoundingBox later falls back to its waypoints.
                trackStat.bindNull(7);

                wptsTrackId = trackStat.executeInsert();
                ids.add(wptsTrackId) ;

            }

            for (ImportedTrackContainer.Track t : container.tracks) {

                SQLiteStatement stat;
                ArrayList<TrackPoint> pts = t.pts ;

                Double duration = Track.computeDuration(pts);
                Double length = Track.computeLength(pts);
                String geom = geomFromPoints(pts);

                stat =
                        db.compileStatement("INSERT INTO `tracks` ( name, time, duration, length, folder,  line_style, visibility, geom ) " +
                                "VALUES (?, ?, ?, ?, ?, ?, ?, " +
                                "CastToMultiLinestring(Simplify(Transform(GeomFromText(?, 4326), 3857), 20.0)))");

                // Naming: with several tracks, a non-empty own name is used unless
                // importAsMultiSegment is set; with one track any non-null own name is used under
                // the same condition; otherwise defTrackName. selectTrackName then adds " (n)" if
                // the folder already has that name, so two tracks named "A" become "A" and "A
                // (1)".
                String trackName = defTrackName ;
                if (separateTracks) {
                    if ( t.name != null && !t.name.isEmpty() && !importAsMultiSegment )
                        trackName = t.name ;
                    else trackName = defTrackName ;
                }
                else {
                    if ( t.name != null && !importAsMultiSegment )
                        trackName = t.name ;
                }

                trackName = selectTrackName(trackName, folderId) ;

                stat.bindString(1, trackName);
                stat.bindLong(2, ts);

                if ( duration != null )
                    stat.bindDouble(3, duration);
                else stat.bindNull(3) ;

                if ( length != null )
                    stat.bindDouble(4, length);
                else stat.bindNull(4) ;

                stat.bindLong(5, folderId);

                if ( t.lineStyle == null )
                    stat.bindNull(6);
                else stat.bindString(6, t.lineStyle.toJson());

                stat.bindLong(7, makeTracksVisible ? 1 : 0);
                stat.bindString(8, geom); // set initial path as geom
                long id = stat.executeInsert();
                ids.add(id);

                // With a single track its new id becomes the waypoint owner.
                if ( !container.tracks.isEmpty() && !separateTracks )
                    wptsTrackId = id ;

                SQLiteStatement ptStat =
                        db.compileStatement("INSERT INTO `points` (`ele`, `time`, `geom`, `seg`, `track`, `dist`) VALUES ( ?, ?, GeomFromText(?, 4326), ?, ?, ?)");

                // Each track's point inserts run in their own transaction; the tracks row itself
                // was inserted before it began.
                db.beginTransaction();

                // currLength is the running distance in metres from osmdroid's distanceToAsDouble.
                // Starting a new segment only clears prevP, so the gap between segments is not
                // counted but the sum carries on: A and B 100 m apart in segment 0, then C and D
                // 50 m apart in segment 1, store 0, 100, 100 and 150.
                float currLength = 0;
                int prevSeg = -1;
                TrackPoint prevP = null;
                for (TrackPoint p : pts) {

                    if ( p.segment != prevSeg ) {
                        prevSeg = p.segment ;
                        prevP = null ;
                    }

                    if ( prevP != null ) {
                        GeoPoint prevGp = new GeoPoint(prevP.lat, prevP.lon);
                        GeoPoint p1 = new GeoPoint(p.lat, p.lon);
                        currLength += prevGp.distanceToAsDouble(p1);
                    }

                    ptStat.clearBindings();

                    String pt_ = String.format(Locale.ROOT, "POINT(%f %f)", p.lon, p.lat);

                    if (p.hasElevation())
                        ptStat.bindDouble(1, p.ele);
                    else
                        ptStat.bindNull(1);

                    if (p.hasTime())
                        ptStat.bindLong(2, p.ts);
                    else
                        ptStat.bindNull(2);

                    ptStat.bindString(3, pt_);
                    ptStat.bindLong(4, p.segment);

                    ptStat.bindLong(5, id);
                    ptStat.bindDouble(6, currLength);

                    long id2 = ptStat.executeInsert();
                    osmdroidGeopoints.add(new GeoPoint(p.lat, p.lon));
                    prevP = p ;
                }

                db.setTransactionSuccessful();
                db.endTransaction();
            }


            // All waypoints go in one transaction, tagged with wptsTrackId and getting the default
            // visibility 1.
            db.beginTransaction();

            SQLiteStatement ptStat =
                    db.compileStatement("INSERT INTO `waypoints` (`ele`, `time`, `name`, `desc`, `geom`, `track`, `norm_name`) VALUES ( ?, ?, ?, ?, GeomFromText(?, 4326), ?, ?)");

            for ( WayPoint p: container.waypoints ) {
                ptStat.clearBindings();

                String pt_ = String.format(Locale.ROOT, "POINT(%f %f)", p.lon, p.lat);

                if (p.hasElevation())
                    ptStat.bindDouble(1, p.ele);
                else
                    ptStat.bindNull(1);

                if (p.hasTime())
                    ptStat.bindLong(2, p.ts);
                else
                    ptStat.bindNull(2);

                ptStat.bindString(3, p.name);

                if ( p.desc != null )
                    ptStat.bindString(4, p.desc) ;
                else ptStat.bindNull(4);

                ptStat.bindString(5, pt_);

                ptStat.bindLong(6, wptsTrackId);
                // Waypoints need a non-null name here; a null name throws, which lands in the
                // catch below.
                ptStat.bindString(7, p.name.toUpperCase(locale));

                osmdroidGeopoints.add(new GeoPoint(p.lat, p.lon));
                long id2 = ptStat.executeInsert();

            }

            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception e) {
            // On any failure the error is logged and reported to Crashlytics, and an open
            // transaction is ended without being marked successful, so only that batch rolls back;
            // tracks and points committed earlier stay.
            android.util.Log.e("SQLite", e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
            if ( db.inTransaction() ) db.endTransaction();
            return null ;
        }

        // null is also returned when nothing with a position was imported.
        if ( osmdroidGeopoints.isEmpty() ) return null ;

        // Tracks were inserted already visible; this call also marks their folder chain visible.
        if ( makeTracksVisible )
            setTracksVisibility(ids, true, true);

        BoundingBox bbox = BoundingBox.fromGeoPoints(osmdroidGeopoints);

        return bbox ;

    }


    /**
     * Passes importAsMultiSegment true, so every track takes defTrackName (made unique) rather
     * than its own name.
     */
    public BoundingBox importTrackContainer(ImportedTrackContainer container, String defTrackName, long folderId, boolean makeTracksVisible) {
        return writeImportedTrack(container, defTrackName, folderId, true, makeTracksVisible);
    }

    public WayPoint getWaypoint(long id) {
        SQLiteDatabase db = this.getReadableDatabase() ;

        // Returns one waypoint with its owning track id, or null when the id is unknown.
        try (Cursor cur = db.rawQuery("SELECT ST_Y(geom) as lat, ST_X(geom) as lon, time, ele, name, desc, track FROM `waypoints` WHERE id = ? LIMIT 1", new Long[]{id})) {
            if ( cur.moveToNext() ) {
                double lat = cur.getDouble(0) ;
                double lon = cur.getDouble(1) ;
                Long ts = cur.isNull(2) ? null : cur.getLong(2) ;
                Double ele = cur.isNull(3) ? null : cur.getDouble(3) ;
                String name = cur.getString(4) ;
                String desc = cur.getString(5) ;
                long trackId = cur.getLong(6) ;

                WayPoint wpt = new WayPoint(lat, lon, ts, ele) ;

                wpt.name = name ;
                wpt.desc = desc ;
                wpt.trackId = trackId ;
                wpt.id = id ;

                return wpt ;
            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return null ;
    }





    // update waypoint's name and description

    public void updateWaypoint(long id, String name, String desc) {
        // Rewrites name, norm_name and description, and the update trigger copies the new
        // norm_name into the index. The upper-casing runs before the try, so a null name throws to
        // the caller.
        SQLiteDatabase db = this.getWritableDatabase() ;
        ContentValues v = new ContentValues() ;
        v.put("name", name) ;
        v.put("norm_name", name.toUpperCase(locale));
        v.put("desc", desc) ;

        try {
            db.update("waypoints", v, "id=?", new String[]{String.valueOf(id)});
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

    }

    // delete a lest of waypoints

    public void deleteWaypoints(ArrayList<Long> ids) {

        // Deletes the waypoints and also deletes index rows with the same docids directly.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String where = " IN (" + makeInclusionClause(ids) + ")" ;

            db.delete("waypoints", "id" + where, null);
            db.delete("wpts_index", "docid" + where, null);
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }
    }

    // return the track id to which the waypoint belongs

    public long getTrackForWaypoint(long id) {

        // Returns -1 when the waypoint does not exist, which is the same value as the active
        // recording's track id.
        SQLiteDatabase db = this.getReadableDatabase() ;

        try (Cursor cur = db.rawQuery("SELECT `track` FROM `waypoints` WHERE id=? LIMIT 1", new Long[]{id})) {

            if ( cur.moveToNext() ) {

                return cur.getLong(0) ;

            }

        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return -1 ;

    }

    public String getTrackName(long id) {

        // The active recording's title comes from resources without a query; other ids read the
        // stored name, null when missing.
        if ( id == -1 ) return activeTrackLogName ;

        SQLiteDatabase db = this.getReadableDatabase() ;

        try (Cursor cur = db.rawQuery("SELECT name from tracks WHERE id = ? LIMIT 1", new Long[]{id})) {

            if ( cur.moveToNext() ) {

                return cur.getString(0) ;

            }

        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return null ;
    }

    public boolean getTrackVisibility(long id) {
        // false for hidden tracks and for unknown ids alike.
        SQLiteDatabase db = this.getReadableDatabase() ;

        try (Cursor cur = db.rawQuery("SELECT visibility FROM `tracks` WHERE id = ?", new Long[]{id})) {
            if ( cur.moveToNext() ) {
                return cur.getInt(0) == 1 ;
            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return false;
    }

    public ArrayList<Attachment> getWaypointAttachments(long id, int type) {

        // Returns all attachments of one type for a waypoint; wptId is filled from the argument
        // rather than read back.
        ArrayList<Attachment> photos = new ArrayList<>() ;
        SQLiteDatabase db = this.getReadableDatabase() ;

        try (Cursor cur = db.rawQuery("SELECT id, type, time, name, desc, path from attachments WHERE wpt = ? AND type = ?", new Long[]{id, (long)type})) {
            while ( cur.moveToNext() ) {

                Attachment p = new Attachment() ;
                p.id = cur.getLong(0) ;
                p.type = cur.getInt(1) ;
                p.time = cur.getLong(2) ;
                p.name = cur.getString(3) ;
                p.desc = cur.getString(4) ;
                p.path = cur.getString(5) ;
                p.wptId = id ;
                photos.add(p) ;

            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return photos ;
    }

    public long addPhoto(long wptId, String name, String desc, String path) {

        // Stores a photo attachment stamped with the current time and returns its id, or -1 on
        // failure.
        SQLiteDatabase db = this.getWritableDatabase() ;
        try {
            ContentValues v = new ContentValues() ;
            v.put("wpt", wptId) ;
            v.put("name", name) ;
            v.put("desc", desc) ;
            v.put("path", path) ;
            v.put("time", System.currentTimeMillis()) ;
            v.put("type", ATTACHMENT_PHOTO) ;

            long id = db.insert("attachments", null, v);
            return id ;
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return -1 ;

    }

    // get an attachment from the database

    public Attachment getAttachment(long id) {


        // An unknown id returns an empty Attachment rather than null, with only defaults in its
        // fields.
        Attachment p = new Attachment() ;

        SQLiteDatabase db = this.getReadableDatabase() ;

        try (Cursor cur = db.rawQuery("SELECT wpt, type, time, name, desc, path from attachments WHERE id = ?", new Long[]{id})) {
            if ( cur.moveToNext() ) {

                p.wptId = cur.getLong(0) ;
                p.type = cur.getInt(1) ;
                p.time = cur.getInt(2) ;
                p.name = cur.getString(3) ;
                p.desc = cur.getString(4) ;
                p.path = cur.getString(5) ;
                p.id = id ;

            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return p ;

    }



    // delete a list of attachments

    public void deleteAttachments(List<Long> ids) {

        // Removes only the attachment rows; files at their paths are left in place.
        SQLiteDatabase db = this.getWritableDatabase();
        try {

            String where = " IN (" + makeInclusionClause(ids) + ")" ;

            db.delete("attachments", "id" + where, null);
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }
    }

    // update attachment's name and description

    public void updateAttachment(long id, String name, String desc) {
        // Rewrites name and description of one attachment.
        SQLiteDatabase db = this.getWritableDatabase() ;
        ContentValues v = new ContentValues() ;
        v.put("name", name) ;
        v.put("desc", desc) ;

        try {
            db.update("attachments", v, "id=?", new String[]{String.valueOf(id)});
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

    }


    // process KML features

    class KmlImportException extends Throwable {
    }

    /**
     * Nested mode creates a folder for each KML container and imports its placemarks there; flat
     * mode pulls every placemark of the tree into one import into folderId. A KmlImportException
     * leaves the result null.
     */
    public BoundingBox importKml(KmlFeature feature, String defaultTrackName, long folderId, boolean nestedFeatures, boolean makeTracksVisible, boolean importAsMultiSegment) {

        BoundingBox bbox = null ;
        try {
            if ( nestedFeatures )
                bbox = importKmlFeature(feature, defaultTrackName, folderId, null, makeTracksVisible, importAsMultiSegment) ;
             else
                bbox = importKmlFeatureFlat(feature, defaultTrackName, folderId, null, makeTracksVisible, importAsMultiSegment);

        }
        catch (KmlImportException e) {

        }

        return bbox ;
    }

    private BoundingBox importKmlFeature(KmlFeature feature, String defaultTrackName, long folderId, KmlFeature parent, boolean makeTracksVisible, boolean importAsMultiSegment) throws KmlImportException {
        // Only containers are imported, other features give null. The top-level folder is named
        // defaultTrackName and deeper ones take their own name, or "folder" when it is empty.
        BoundingBox bbox = null ;

        if ( feature instanceof KmlContainer ) {
            KmlContainer container = (KmlContainer) feature ;

            String folderName ;

            if ( parent == null )
                folderName = defaultTrackName ;
            else {
                folderName = feature.name ;
                if ( folderName == null || folderName.isEmpty() )
                    folderName = "folder" ;
            }

            long parentFolderId = createFolder(folderName, folderId);

            ImportedTrackContainer trackContainer = new ImportedTrackContainer();
            // Only this container's own placemarks are converted; its children are handled by the
            // recursive calls below, each writing into its own new folder.
            convertKmlFeature(container, trackContainer, false, importAsMultiSegment) ;

            // importAsMultiSegment false here lets placemarks keep their own names as track names.
            BoundingBox localBbox = writeImportedTrack(trackContainer, folderName, parentFolderId, false, makeTracksVisible);

            for( KmlFeature child: container.children ) {
                // Child boxes are merged into this level's box, so the top call returns the extent
                // of everything imported.
                BoundingBox cb = importKmlFeature(child, null, parentFolderId, feature, makeTracksVisible, importAsMultiSegment) ;
                if ( cb != null ){
                    if ( localBbox == null ) localBbox = cb ;
                    else localBbox = localBbox.concat(cb);
                }

            }

            bbox = localBbox ;
        }

        return bbox ;
    }

    private BoundingBox importKmlFeatureFlat(KmlFeature feature, String defaultTrackName, long folderId, KmlFeature parent, boolean makeTracksVisible, boolean importAsMultiSegment) throws KmlImportException {
        BoundingBox bbox = null ;

        // Gathers the placemarks of this container and all nested containers into one import, so
        // they all land directly in folderId.
        if ( feature instanceof KmlContainer ) {
            KmlContainer container = (KmlContainer) feature ;

            String trackName = defaultTrackName ;
            if ( parent != null ) {
                trackName = feature.name ;
                if ( trackName == null || trackName.isEmpty() )
                    trackName = "folder" ;
            }

            ImportedTrackContainer trackContainer = new ImportedTrackContainer();
            convertKmlFeature(container, trackContainer, true, importAsMultiSegment) ;

            // Passes true, so all tracks are named after trackName, made unique by
            // selectTrackName.
            return writeImportedTrack(trackContainer, trackName, folderId, true, makeTracksVisible);

        }

        return bbox ;
    }

    /**
     * Looks a style id up in the container's styles, then through its style map to a second id,
     * and then in each enclosing container up to the top, which returns null. If "s1" is not a
     * style but the map sends "s1" to "s1n" and "s1n" is a style, that style is returned.
     */
    static KmlStyle findStyle(KmlContainer container, String id) {

        if ( container == null ) return null ;

        if (container.styles != null && !container.styles.isEmpty()) {
            KmlStyle style = container.styles.get(id) ;
            if ( style != null ) return style ;
        }

        if ( container.styleMap != null && !container.styleMap.isEmpty() ) {
            String styleId = container.styleMap.get(id) ;
            if ( styleId != null ) {
                KmlStyle style = container.styles.get(styleId) ;
                if ( style != null ) return style ;
            }
        }

        return findStyle(container.parent, id);
    }

    static LineStyle makeLineStyle(com.misanix.hellaspath.storage.kml.LineStyle st) {

        // Only the KML final colour is carried into a new LineStyle's front line; everything else
        // keeps LineStyle defaults.
        int color = st.getFinalColor() ;
        float width = st.width ;

        LineStyle style = new LineStyle() ;
        style.lineFront.color = new ColorRef(color);

        return style ;
    }

    private void convertKmlFeature(KmlContainer container, ImportedTrackContainer trackContainer, boolean parseNestedFolders, boolean importAsMultiSegment) {

        // Point placemarks become waypoints without time; a LineString becomes one track with all
        // points in segment 0; a MultiGeometry becomes one track with one segment per LineString
        // part.
        for( KmlPlacemark feature: container.placemarks ) {
            if ( feature.geometry instanceof KmlPoint ) {
                KmlPoint pt = (KmlPoint) feature.geometry ;
                WayPoint wpt = new WayPoint(pt.coord.lat, pt.coord.lon, null, pt.coord.ele) ;
                wpt.name = feature.name ;
                wpt.desc = feature.description ;
                trackContainer.waypoints.add(wpt) ;
            }
            else if ( feature.geometry instanceof KmlLineString ) {
                KmlLineString ls = (KmlLineString) feature.geometry ;

                LineStyle style = null ;
                // Styles are looked up only when importAsMultiSegment is set; otherwise the
                // track's line style stays null and inherits from its folder.
                if ( importAsMultiSegment ) {
                    KmlStyle st = findStyle(container, feature.styleUri);
                    if ( st != null ) style = makeLineStyle(st.lineStyle) ;
                }

                ArrayList<TrackPoint> pts = new ArrayList<>() ;

                for( com.misanix.hellaspath.storage.kml.GeoPoint p: ls.coordinates ) {
                    TrackPoint pt = new TrackPoint() ;
                    pt.lat = p.lat ;
                    pt.lon = p.lon ;
                    pt.ele = p.ele ;
                    pt.segment = 0 ;

                    pts.add(pt) ;

                }

                ImportedTrackContainer.Track t = new ImportedTrackContainer.Track(feature.name, pts) ;
                t.name = feature.name ;
                t.lineStyle = style ;

                trackContainer.tracks.add(t) ;
            }
            else if ( feature.geometry instanceof KmlMultiGeometry ) {
                KmlMultiGeometry mg = (KmlMultiGeometry) feature.geometry ;

                ArrayList<TrackPoint> pts = new ArrayList<>() ;
                LineStyle style = null ;
                if ( importAsMultiSegment ) {
                    KmlStyle st = findStyle(container, feature.styleUri);
                    style = makeLineStyle(st.lineStyle) ;
                }

                // iline advances only on LineString parts, so other geometries inside the
                // MultiGeometry neither add points nor leave gaps in the segment numbers.
                int iline = 0 ;
                for( KmlGeometry g: mg.geometries ) {
                    if ( g instanceof KmlLineString ) {
                        KmlLineString ls = (KmlLineString) g ;

                        for( com.misanix.hellaspath.storage.kml.GeoPoint p: ls.coordinates ) {
                            TrackPoint pt = new TrackPoint() ;
                            pt.lat = p.lat ;
                            pt.lon = p.lon ;
                            pt.ele = p.ele ;
                            pt.segment = iline ;
                            pts.add(pt) ;
                        }

                        iline++ ;
                    }
                }

                ImportedTrackContainer.Track t = new ImportedTrackContainer.Track(feature.name, pts) ;
                t.name = feature.name ;
                t.lineStyle = style ;
                trackContainer.tracks.add(t) ;
            }


        }

        // Recursion into child containers appends their placemarks to the same trackContainer,
        // which is how flat import merges the tree.
        if ( parseNestedFolders ) {
            for (KmlContainer child : container.children)
                convertKmlFeature(child, trackContainer, parseNestedFolders, importAsMultiSegment);
        }

    }

    public LineStyle getFolderLineStyle(long folderId) {

        // Returns the folder's own line style, or walks up its parents until one has a style;
        // reaching a folder whose parent is -1 without a style gives null. A track in folder 12
        // with no style, under folder 1 with no style, resolves to the root's catalog style.
        SQLiteDatabase db = this.getReadableDatabase() ;

        try (Cursor cur = db.rawQuery("SELECT line_style, parent FROM folders WHERE id = ?", new Long[]{folderId})) {

            if ( cur.moveToNext() ) {

                if ( cur.isNull(0) ) {
                    long parentFolderId = cur.getLong(1) ;
                    if ( parentFolderId == -1 ) return null ;

                    return getFolderLineStyle(parentFolderId) ;
                }
                else
                    return LineStyle.parseJson(cur.getString(0)) ;

            }

        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return null ;
    }

    public LineStyle getTrackLineStyle(long id) {

        SQLiteDatabase db = getReadableDatabase() ;

        // A track's own style wins; otherwise its folder chain is asked.
        try (Cursor cur = db.rawQuery("SELECT line_style, folder FROM tracks WHERE id = ?", new Long[]{id})) {

            if ( cur.moveToNext() ) {

                if ( cur.isNull(0) )
                    return getFolderLineStyle(cur.getLong(1));
                else
                    return LineStyle.parseJson(cur.getString(0)) ;

            }

        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }
        return null ;


    }

    public MarkerStyle getFolderMarkerStyle(long folderId) {

        SQLiteDatabase db = getReadableDatabase() ;
        // Marker styles inherit up the folder tree just like line styles, and every style found is
        // normalized before being returned.
        try (Cursor cur = db.rawQuery("SELECT marker_style, parent FROM folders WHERE id = ?", new Long[]{folderId})) {

            if ( cur.moveToNext() ) {

                if ( cur.isNull(0) ) {
                    long parentFolderId = cur.getLong(1) ;
                    if ( parentFolderId == -1 ) return null ;

                    return getFolderMarkerStyle(parentFolderId) ;
                }
                else {
                    MarkerStyle style = MarkerStyle.parseJson(cur.getString(0)) ;
                    style.normalize();
                    return style ;
                }

            }

        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return null ;
    }

    public MarkerStyle getTrackMarkerStyle(long id) {

        SQLiteDatabase db = getReadableDatabase() ;

        // A track's own marker style wins, otherwise its folder chain decides.
        try (Cursor cur = db.rawQuery("SELECT marker_style, folder FROM tracks WHERE id = ?", new Long[]{id})) {

            if ( cur.moveToNext() ) {

                if (cur.isNull(0)) {
                    return getFolderMarkerStyle(cur.getLong(1));
                } else {
                    MarkerStyle style = MarkerStyle.parseJson(cur.getString(0)) ;
                    style.normalize();
                    return style ;
                }

            }

        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return null ;
    }

    public MarkerStyle getWaypointMarkerStyle(long id) {

        SQLiteDatabase db = getReadableDatabase() ;

        // Resolution runs waypoint, then track, then folders up to the root.
        try (Cursor cur = db.rawQuery("SELECT style, track FROM waypoints WHERE id = ?", new Long[]{id})) {

            if ( cur.moveToNext() ) {

                if (cur.isNull(0)) {
                    return getTrackMarkerStyle(cur.getLong(1));
                } else {
                    MarkerStyle style = MarkerStyle.parseJson(cur.getString(0)) ;
                    style.normalize();
                    return style ;
                }

            }

        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return null ;
    }

    public void merge(List<Long> trackIds, List<Long> folderIds, ImportedTrackContainer container) {

        // Appends each track's name and points as a track and its waypoints to the shared
        // container, then recurses through the folders' tracks and subfolders; nothing is written
        // to the database.
        for( long trackId: trackIds ) {
            String name = getTrackName(trackId) ;
            ArrayList<TrackPoint> pts = getTrackPoints(trackId) ;
            ArrayList<WayPoint> wpts = getWaypoints(trackId) ;

            container.tracks.add(new ImportedTrackContainer.Track(name, pts)) ;
            container.waypoints.addAll(wpts);
        }

        for( long folderId: folderIds ) {
            merge(getTracksInFolder(folderId), getSubfolders(folderId), container);
        }
    }

    public void updateWaypointsStyle(List<Long> ids, MarkerStyle style) {
        // A null style clears the waypoints' own style so they inherit again from their track.
        SQLiteDatabase db = getWritableDatabase() ;

        try {
            db.execSQL("UPDATE `waypoints` SET style = ? WHERE id IN (" + makeInclusionClause(ids) + ")",
                    new String[]{style != null ? style.toJson() : null} );
        } catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage());
        }

    }

    public void updateActiveTrack(BoundingBox bbox) {
        // Stores, as the active track's geometry, two vertical lines along the west and east edges
        // of the given box in SRID 3857 rather than the recorded path, so extent and index queries
        // on id -1 cover the recorded area; null clears it. West 23, south 37, east 24, north 38
        // gives lines (23 37, 23 38) and (24 38, 24 37).
        SQLiteDatabase db = getWritableDatabase() ;

        try {

            String geomStr = "null" ;
            if ( bbox != null ) {
                geomStr = String.format(Locale.ROOT, "Transform(GeomFromText('MULTILINESTRING((%1$f %2$f, %1$f %4$f), (%3$f %4$f, %3$f %2$f))', 4326), 3857)",
                        bbox.getLonWest(), bbox.getLatSouth(), bbox.getLonEast(), bbox.getLatNorth()) ;
            }

            db.execSQL("UPDATE `tracks` SET geom = " + geomStr + " WHERE id = -1" );
        } catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage());
        }


    }

    /**
     * The caption is stored in the attachment's name column.
     */
    public void updatePhotoCaption(long id, String caption) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            db.execSQL("UPDATE attachments SET name = ? WHERE id = ?", new String[]{caption, String.valueOf(id)});

        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage());
        }


    }

    public void saveRoute(Route route, String name, long folderId) {
        // Saves a route as a visible track in folderId with no duration, the route's length, its
        // path simplified like recorded tracks, its points, and its instructions as waypoints. The
        // given name is used as is, without a uniqueness check.
        SQLiteDatabase db = this.getWritableDatabase() ;

        try {
            ArrayList<TrackPoint> pts = route.getTrack() ;
            List<WayPoint> wpts = route.getInstructionsAsWaypoints() ;
            Double duration = null;
            Double length = (double) route.length();
            String geom = geomFromPoints(pts) ;

            SQLiteStatement stat =
                    db.compileStatement("INSERT INTO `tracks` ( name, time, duration, length, folder,  geom, visibility ) " +
                            "VALUES (?, ?, ?, ?, ?, " +
                            "CastToMultiLinestring(Simplify(Transform(GeomFromText(?, 4326), 3857), 20.0)), 1);" );

            stat.bindString(1, name);
            stat.bindLong(2, System.currentTimeMillis());
            if ( duration != null )
                stat.bindDouble(3, duration);
            else stat.bindNull(3) ;
            if ( length != null )
                stat.bindDouble(4, length);
            else stat.bindNull(4) ;
            stat.bindLong(5, folderId);

            stat.bindString(6, geom);

            long id = stat.executeInsert();

            SQLiteStatement ptStat =
                    db.compileStatement("INSERT INTO `points` (`ele`, `time`, `geom`, `seg`, `track`, `dist`) VALUES ( ?, ?, GeomFromText(?, 4326), ?, ?, ?)");

            db.beginTransaction();

            // Running distance in metres, restarted only in the sense that a new segment does not
            // count the gap to the previous one, as in writeImportedTrack.
            float currLength = 0;
            int prevSeg = -1;
            TrackPoint prevP = null;
            for (TrackPoint p : pts) {

                if ( p.segment != prevSeg ) {
                    prevSeg = p.segment ;
                    prevP = null ;
                }

                if ( prevP != null ) {
                    GeoPoint prevGp = new GeoPoint(prevP.lat, prevP.lon);
                    GeoPoint p1 = new GeoPoint(p.lat, p.lon);
                    currLength += prevGp.distanceToAsDouble(p1);
                }

                ptStat.clearBindings();

                String pt_ = String.format(Locale.ROOT, "POINT(%f %f)", p.lon, p.lat);

                if (p.hasElevation())
                    ptStat.bindDouble(1, p.ele);
                else
                    ptStat.bindNull(1);

                if (p.hasTime())
                    ptStat.bindLong(2, p.ts);
                else
                    ptStat.bindNull(2);

                ptStat.bindString(3, pt_);
                ptStat.bindLong(4, p.segment);

                ptStat.bindLong(5, id);
                ptStat.bindDouble(6, currLength);

                ptStat.execute() ;

                prevP = p ;

            }

            db.setTransactionSuccessful();
            db.endTransaction();

            // Instruction waypoints get only name, position, track and norm_name, so time,
            // elevation and description stay NULL and visibility takes its default 1.
            SQLiteStatement wptStat =
                    db.compileStatement("INSERT INTO `waypoints` ( `name`,  `geom`, `track`, `norm_name`) VALUES ( ?, GeomFromText(?, 4326), ?, ?)");

            db.beginTransaction();

            for (WayPoint p : wpts) {
                wptStat.clearBindings();

                String pt_ = String.format(Locale.ROOT, "POINT(%f %f)", p.lon, p.lat);

                wptStat.bindString(1, p.name);
                wptStat.bindString(2, pt_);
                wptStat.bindLong(3, id);
                wptStat.bindString(4, p.name.toUpperCase(locale));

                wptStat.executeInsert();

            }

            db.setTransactionSuccessful();
            db.endTransaction();



        } catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage());

        }

        Log.i(TAG_TRACKLOG_DB, "Route saved: " + name);
    }

    public BoundingBox getTrackBoundingBox(long id) {

        // Uses the stored geometry extents first; when those are missing, as for a waypoints-only
        // track, the box is computed from the track's point rows and waypoints, either of which
        // may be null.
        BoundingBox b = getTrackExtents(id) ;
        if ( b != null ) return b ;

        ArrayList<WayPoint> wpts = getWaypoints(id) ;
        BoundingBox bwpt = null, btrack = null ;


        ArrayList<TrackPoint> pts = getTrackPoints(id);
        btrack = Track.computeBoundingBox(pts) ;
        bwpt = Track.computeBoundingBoxOfWaypoints(wpts) ;

        if ( bwpt == null && btrack != null ) return btrack ;
        else if ( bwpt != null && btrack == null ) return bwpt ;
        else if ( bwpt != null && btrack != null ) return bwpt.concat(btrack) ;

        return null ;
    }



    public boolean restore(File file) {
        // Attaches another SQLite file and copies its tracks rows, keeping existing rows whenever
        // ids clash; points, waypoints and folders of that file are not copied. SELECT * requires
        // both tracks tables to have the same columns in the same order. The finally detaches the
        // file even when the copy fails.
        SQLiteDatabase db = getWritableDatabase() ;

        try {
            db.execSQL("ATTACH DATABASE ? AS other", new String[]{file.getAbsolutePath()});
            try {
                db.execSQL("INSERT OR IGNORE INTO tracks SELECT * FROM other.tracks");
            } finally {
                db.execSQL("DETACH DATABASE other");
            }

            return true ;
        } catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage());
        }

        return false ;
    }

    /**
     * Creates the waypoint first, then a photo attachment named like it on the returned id.
     */
    public long addPhotoWayPoint(double lat, double lon, Double ele, Long ts, String name, MarkerStyle style, String path) {
        long id = addWayPoint(lat, lon, ele, ts, name, null, style);
        addPhoto(id, name, null, path);
        return id ;
    }

    /**
     * Creates the waypoint first, then attaches the audio file to the returned id.
     */
    public long addAudioWayPoint(double lat, double lon, Double ele, Long ts, String name, MarkerStyle style, String path) {
        long id = addWayPoint(lat, lon, ele, ts, name, null, style);
        addAudio(id, path) ;
        return id ;
    }

    public List<Attachment> getPhotos(long wptId) {
        return getWaypointAttachments(wptId, ATTACHMENT_PHOTO) ;
    }

    /**
     * Returns the first audio attachment of the waypoint, or null when there is none.
     */
    public Attachment getAudio(long wptId) {
        List<Attachment> attach = getWaypointAttachments(wptId, ATTACHMENT_AUDIO);
        if ( attach.isEmpty() ) return null ;

        return attach.get(0) ;
    }

    /**
     * Deletes the file of the first audio attachment, then every audio row of the waypoint.
     */
    public void deleteAudio(long wptId) {

        Attachment a = getAudio(wptId) ;
        if ( a != null ) new File(a.path).delete();

        SQLiteDatabase db = this.getWritableDatabase();
        try {

            db.delete("attachments", "wpt=? AND type=?", new String[]{String.valueOf(wptId), String.valueOf(ATTACHMENT_AUDIO)});
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

    }

    /**
     * Audio attachments carry only waypoint, type, path and time, with no name or description.
     */
    public void addAudio(long wptId, String path) {

        SQLiteDatabase db = this.getWritableDatabase() ;
        try {
            ContentValues v = new ContentValues() ;
            v.put("wpt", wptId) ;
            v.put("type", ATTACHMENT_AUDIO) ;
            v.put("path", path) ;
            v.put("time", System.currentTimeMillis()) ;

            db.insert("attachments", null, v);
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

    }

    // full text search for waypoints

    public ArrayList<SearchResult> queryWptsLoc(String query, double lat, double lon, Double distLimit, Integer limit, int sortBy) {
        // Full-text search on waypoints with distance from a point; the query text is matched
        // against norm_name content, the Greek-locale upper-cased name. Distances are measured
        // after transforming both geometries to SRID 2100, and distLimit is compared in those
        // units.
        SQLiteDatabase db = getReadableDatabase() ;

        String geom = SpatialDatabase.makePoint(lat, lon);

        StringBuilder sb = new StringBuilder() ;
        sb.append("SELECT wpts.id, wpts.name as name, tracks.name, ") ;
        sb.append("ST_Distance(") ;
        sb.append("Transform(wpts.geom,2100)") ;
        sb.append(", Transform(") ;
        sb.append(geom);
        sb.append(", 2100)) as distance") ;
        sb.append(", ST_X(wpts.geom) as lon, ST_Y(wpts.geom) as lat") ;
        // The inner join on tracks drops waypoints whose track row does not exist;
        // active-recording waypoints still match the id -1 row and show its name.
        sb.append(" FROM waypoints as wpts join tracks on tracks.id = wpts.track");
        sb.append(" join wpts_index on docid = wpts.id ");
        sb.append(" WHERE wpts.ROWID IN (SELECT docid FROM wpts_index WHERE wpts_index MATCH ?) ") ;

        if ( distLimit != null ) {
            sb.append(" AND distance < ") ;
            sb.append(distLimit);
        }

        // Any sort other than ORDER_BY_DISTANCE orders by waypoint name.
        if ( sortBy == SearchPreferences.ORDER_BY_DISTANCE ) sb.append(" ORDER BY distance ASC") ;
        else sb.append(" ORDER BY name ASC") ;

        if ( limit != null ) {
            sb.append(" LIMIT ");
            sb.append(limit) ;
        }

        ArrayList<SearchResult> results = new ArrayList<>() ;

        try (Cursor cur = db.rawQuery(sb.toString(), new String[]{query})) {

            while ( cur.moveToNext() ) {
                long id = cur.getLong(0) ;
                String name = cur.getString(1) ;
                String trackName = cur.getString(2) ;
                double dist = cur.getDouble(3) ;
                double wlon = cur.getDouble(4) ;
                double wlat = cur.getDouble(5) ;

                SearchResult res = new SearchResult() ;
                res.coords = new GeoPoint(wlat, wlon) ;
                res.title = name ;
                res.subTitle = trackName ;
                res.id = id ;
                res.dist = dist ;
                res.type = SearchResult.WPTS ;
                results.add(res) ;
            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return results ;

    }

    // full text search waypoints

    public ArrayList<SearchResult> queryWpts(String query, Integer limit) {
        // Full-text waypoint search ordered by name with no distance; rowid equals id because id
        // is the INTEGER PRIMARY KEY, so joining on rowid matches the index docid.
        SQLiteDatabase db = getReadableDatabase() ;

        StringBuilder sb = new StringBuilder() ;

        sb.append("SELECT wpts.rowid, wpts.name as name, tracks.name, ") ;
        sb.append("ST_X(wpts.geom) as lon, ST_Y(wpts.geom) as lat") ;
        sb.append(" FROM waypoints as wpts join") ;
        sb.append(" wpts_index on docid = wpts.rowid join tracks");
        sb.append(" on tracks.id = wpts.track");

        sb.append(" WHERE content MATCH ?");
        sb.append(" ORDER BY name ASC") ;

        if ( limit != null ) {
            sb.append(" LIMIT ");
            sb.append(limit) ;
        }

        ArrayList<SearchResult> results = new ArrayList<>() ;

        try (Cursor cur = db.rawQuery(sb.toString(), new String[]{query})) {

            while ( cur.moveToNext() ) {
                long id = cur.getLong(0) ;
                String name = cur.getString(1) ;
                String trackName = cur.getString(2) ;
                double wlon = cur.getDouble(3) ;
                double wlat = cur.getDouble(4) ;

                SearchResult res = new SearchResult() ;
                res.coords = new GeoPoint(wlat, wlon) ;
                res.title = name ;
                res.subTitle = trackName ;
                res.id = id ;
                res.dist = null ;
                res.type = SearchResult.WPTS ;

                results.add(res) ;
            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return results ;
    }

    public ArrayList<String> queryWptsNames(String query, int limit) {
        // Returns distinct waypoint names whose index content matches, at most limit of them.
        SQLiteDatabase db = getReadableDatabase() ;

        StringBuilder sb = new StringBuilder() ;

        sb.append("SELECT DISTINCT waypoints.name as name") ;
        sb.append(" FROM waypoints join wpts_index on docid = waypoints.id");
        sb.append(" WHERE content MATCH ?");
        sb.append(" ORDER BY name ASC") ;

        sb.append(" LIMIT ");
        sb.append(limit) ;

        ArrayList<String> names = new ArrayList<>() ;

        try (Cursor cur = db.rawQuery(sb.toString(), new String[]{query})) {

            while ( cur.moveToNext() ) {
                names.add(cur.getString(0)) ;
            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return names ;
    }

    private void populateWaypointsIndex() {
    }

    // search tracks by location sorted by distance and name


    public ArrayList<SearchResult> queryTracksLoc(String query, double lat, double lon, Double distLimit, Integer limit, int sortBy) {
        // Searches tracks whose name contains the query, with the distance from a point measured
        // in SRID 2100 and a result position at the closest point on the track.
        SQLiteDatabase db = getReadableDatabase() ;

        String geom = SpatialDatabase.makePoint(lat, lon);

        StringBuilder sb = new StringBuilder() ;
        sb.append("SELECT tracks.id, tracks.name as name, ") ;
        sb.append("ST_Distance(") ;
        sb.append("Transform(tracks.geom,2100)") ;
        sb.append(", Transform(") ;
        sb.append(geom);
        sb.append(", 2100)) as distance") ;

        sb.append(", folders.name");
        // The inner join on folders drops tracks whose folder row does not exist, such as the
        // active track with folder -1.
        sb.append(" FROM tracks JOIN folders ON folders.id = tracks.folder");
        sb.append(" WHERE tracks.name LIKE ? ");

        if ( distLimit != null ) {
            sb.append(" AND distance < ") ;
            sb.append(distLimit);
        }

        if ( sortBy == SearchPreferences.ORDER_BY_DISTANCE ) sb.append(" ORDER BY distance ASC") ;
        else sb.append(" ORDER BY name ASC") ;

        if ( limit != null ) {
            sb.append(" LIMIT ");
            sb.append(limit) ;
        }

        ArrayList<SearchResult> results = new ArrayList<>() ;

        // The query is wrapped in % wildcards, so it matches anywhere in the name.
        try (Cursor cur = db.rawQuery(sb.toString(), new String[]{"%" + query + "%"})) {

            while ( cur.moveToNext() ) {
                long id = cur.getLong(0) ;
                String title = cur.getString(1) ;
                double dist = cur.getDouble(2) ;
                String subTitle = cur.getString(3) ;

                // find a point on the track


                String query2 = "SELECT ST_X(pt), ST_Y(pt) FROM (SELECT Transform(ClosestPoint(Transform(" + geom + ", 3857), geom), 4326) as pt FROM tracks WHERE id = ?)" ;

                // A track gets a result only when the closest-point query returns a row; otherwise
                // it is left out.
                try (Cursor cur2 = db.rawQuery(query2, new Long[]{id})) {
                    if ( cur2.moveToNext() ) {
                        double tlon = cur2.getDouble(0) ;
                        double tlat = cur2.getDouble(1) ;

                        SearchResult res = new SearchResult() ;
                        res.coords = new GeoPoint(tlat, tlon) ;
                        res.title = title ;
                        res.subTitle = subTitle ;
                        res.id = id ;
                        res.dist = dist ;
                        res.type = SearchResult.TRACKS ;
                        results.add(res) ;
                    }

                }
                catch (Exception e) {
                    android.util.Log.e("SQLite", e.getMessage()) ;
                }

            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return results ;

    }

    // search tracks by name


    public ArrayList<SearchResult> queryTracks(String query, Integer limit) {
        // Substring name search across all folders, ordered by name, placing each result at the
        // centroid of the stored geometry.
        SQLiteDatabase db = getReadableDatabase() ;

        StringBuilder sb = new StringBuilder() ;

        sb.append("SELECT tracks.id, tracks.name as name, ") ;
        sb.append("ST_X(ST_Centroid(tracks.geom)), ST_Y(ST_Centroid(tracks.geom))");
        sb.append(", folders.name");
        sb.append(" FROM tracks JOIN folders ON folders.id = tracks.folder");
        sb.append(" WHERE tracks.name LIKE ?");
        sb.append(" ORDER BY tracks.name ASC");

        if ( limit != null ) {
            sb.append(" LIMIT ");
            sb.append(limit) ;
        }

        ArrayList<SearchResult> results = new ArrayList<>() ;

        try (Cursor cur = db.rawQuery(sb.toString(), new String[]{"%" + query + "%"})) {

            while ( cur.moveToNext() ) {
                long id = cur.getLong(0) ;
                String title = cur.getString(1) ;
                double tlon = cur.getDouble(2) ;
                double tlat = cur.getDouble(3) ;
                String subTitle = cur.getString(4) ;

                SearchResult res = new SearchResult() ;
                res.coords = new GeoPoint(tlat, tlon) ;
                res.title = title ;
                res.subTitle = subTitle ;
                res.id = id ;
                res.dist = null ;
                res.type = SearchResult.TRACKS ;

                results.add(res) ;
            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return results ;
    }

    public ArrayList<String> queryTrackNames(String query, int limit) {
        // Returns at most limit track names containing the query, without the folder join, so the
        // active track's name can match.
        SQLiteDatabase db = getReadableDatabase() ;

        StringBuilder sb = new StringBuilder() ;

        sb.append("SELECT name") ;
        sb.append(" FROM tracks ");
        sb.append(" WHERE name like ?");
        sb.append(" ORDER BY name ASC") ;
        sb.append(" LIMIT ");
        sb.append(limit) ;

        ArrayList<String> names = new ArrayList<>() ;

        try (Cursor cur = db.rawQuery(sb.toString(), new String[]{"%" + query + "%"})) {

            while ( cur.moveToNext() ) {
                names.add(cur.getString(0)) ;
            }
        }
        catch (Exception e) {
            android.util.Log.e("SQLite", e.getMessage()) ;
        }

        return names ;
    }
}
