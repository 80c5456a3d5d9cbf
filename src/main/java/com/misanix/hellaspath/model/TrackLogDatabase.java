/*
 * Stores GPS track logs, waypoints, photo and audio attachments, a folder tree and imported KML
 * overlays in one SpatiaLite database file, reached through a lazily built single instance.
 * Recording appends points and waypoints under track id -1, the active log. saveTrackLog copies
 * those points and moves those waypoints to a new track row, whose geometry is a simplified
 * multi-linestring. Folders form a tree rooted at id 0; recursive methods walk parent links to
 * propagate visibility and to inherit line or marker styles. Imported track containers and KML
 * features are written through writeImportedTrack and insertKmlFeature, and triggers keep an FTS3
 * table in step for searching waypoint names.
 */
package com.misanix.hellaspath.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.kml.KmlContainer;
import com.misanix.hellaspath.model.kml.KmlDocument;
import com.misanix.hellaspath.model.kml.KmlFeature;
import com.misanix.hellaspath.model.kml.KmlFolder;
import com.misanix.hellaspath.model.kml.KmlGeometry;
import com.misanix.hellaspath.model.kml.KmlGroundOverlay;
import com.misanix.hellaspath.model.kml.KmlLineString;
import com.misanix.hellaspath.model.kml.KmlMultiGeometry;
import com.misanix.hellaspath.model.kml.KmlPlacemark;
import com.misanix.hellaspath.model.kml.KmlPoint;
import com.misanix.hellaspath.model.kml.KmlStyle;
import com.misanix.hellaspath.utils.EndianDataInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jsqlite.Database;
import jsqlite.Stmt;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

/**
 * Holds one jsqlite Database handle that all instance methods share. Only getInstance is
 * synchronized; none of the instance methods are.
 */
public class TrackLogDatabase {

    /**
     * Schema versions stored in the metadata table. open() compares the stored value with
     * DATABASE_VERSION, and migrate() upgrades older files one step at a time.
     */
    public static final int DATABASE_V1 = 1;
    public static final int DATABASE_V2 = 2;
    public static final int DATABASE_V3 = 3;
    public static final int DATABASE_VERSION = DATABASE_V3;

    /**
     * Values of attachments.type. addPhoto writes the literal 0, which must stay equal to
     * ATTACHMENT_PHOTO.
     */
    static final int ATTACHMENT_PHOTO = 0;
    static final int ATTACHMENT_AUDIO = 1;

    /**
     * Values of overlays.type, written by insertKmlFeature to record which serialized layout the
     * data blob holds.
     */
    static final int OVR_PLACEMARK = 0;
    static final int OVR_GROUNDOVERLAY = 1;
    static final int OVR_DOCUMENT = 2;
    static final int OVR_FOLDER = 3;

    /**
     * WKB byte-order marker values: 0 means big-endian (XDR) and 1 means little-endian (NDR).
     */
    private static final int wkbXDR = 0, wkbNDR = 1;
    /**
     * WKB geometry type codes. parseWKB decodes only multi-linestrings, and only their linestring
     * parts.
     */
    private static final int wkbLineString = 2;
    private static final int wkbMultiLineString = 5;

    /**
     * Localized strings read once in the constructor: the active log's name, the titles of the two
     * default folders, and the display name that replaces the root folder's stored name 'root'.
     */
    final String activeTrackLogName, trackLogsTitle, collectionTitle, rootFolderName;

    /**
     * Fixed ids of the two folders that create() puts under root (id 0). Because these ids are
     * inserted explicitly, later AUTOINCREMENT folders get ids above them.
     */
    public static final long TRACKLOGS_FOLDER = 1, COLLECTION_FOLDER = 2;

    /**
     * The single connection used by every method; most methods prepare a fresh statement on each
     * call.
     */
    Database db;

    private Context context;

    static final String TAG_TRACKLOG_DB = "TrackLogDatabase";

    /**
     * Lazily created singleton, guarded by the synchronized getInstance.
     */
    private static TrackLogDatabase sInstance;

    /**
     * Static defaults loaded from raw resources by the constructor. The catalog styles go into the
     * root folder row and the active-track styles into the active log row; getDefaultMarkerStyle
     * exposes the catalog marker style.
     */
    static LineStyle defaultCatalogLineStyle;
    static MarkerStyle defaultCatalogMarkerStyle;

    static LineStyle defaultActiveTrackLineStyle;
    static MarkerStyle defaultActiveTrackMarkerStyle;

    /**
     * Builds the instance on the first call with the given context. Later calls ignore their
     * argument and return the same object.
     */
    public static synchronized TrackLogDatabase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TrackLogDatabase(context);
        }
        return sInstance;
    }

    static SharedPreferences prefs;
    static Locale locale;
    private static final String TAG = "TrackLogDatabase";
    static {
        // The jsqlite native library must be loaded before any Database object is built.
        System.loadLibrary("jsqlite") ;
        // Greek-language locale used to upper-case waypoint names into norm_name, which is the
        // text indexed for search.
        locale = new Locale("el");
    }

    /**
     * Opens tracklog.sqlite in the preferred storage folder, or builds the full schema when the
     * file is absent. Strings and styles are loaded first because create() writes them into the
     * default rows.
     */
    TrackLogDatabase(Context context) {

        File sd = Application.getPreferedStorageFolder();

        File db_file = new File(sd, "tracklog.sqlite");

        // Keeping only the application context stops the singleton from holding on to the caller's
        // context for its whole lifetime.
        this.context = context.getApplicationContext() ;
        db = new Database();

        activeTrackLogName = context.getString(R.string.active_tracklog);
        trackLogsTitle = context.getString(R.string.tracks);
        collectionTitle = context.getString(R.string.collection);
        rootFolderName = this.context.getString(R.string.my_tracks);

        defaultCatalogLineStyle = LineStyle.fromResource(context, R.raw.catalog_line_style);
        defaultCatalogMarkerStyle = MarkerStyle.fromResource(context, R.raw.catalog_marker_style);

        defaultActiveTrackLineStyle = LineStyle.fromResource(context, R.raw.active_track_line_style);
        defaultActiveTrackMarkerStyle = MarkerStyle.fromResource(context, R.raw.active_track_marker_style);

        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);


        // An existing file goes through open(), which may migrate it; a missing file gets the
        // current schema directly, so create() must always produce the DATABASE_VERSION layout.
        if( db_file.exists() ) {
            open(db_file) ;
        } else
            create(db_file);
    }

    /**
     * Builds a new file with the version-3 schema in one pass. The first failure logs, sets db to
     * null and skips all remaining statements.
     */
    private void create(File file) {
        try {
            db.open(file.getAbsolutePath(), jsqlite.Constants.SQLITE_OPEN_READWRITE | jsqlite.Constants.SQLITE_OPEN_CREATE );
            Stmt stmt;

            // InitSpatialMetaData must run before any AddGeometryColumn, because it creates the
            // spatial metadata tables where those columns are registered.
            stmt = db.prepare("SELECT InitSpatialMetaData(1);");
            stmt.step();

            stmt = db.prepare("CREATE TABLE IF NOT EXISTS `metadata` (`key` TEXT NOT NULL, `value` TEXT NULL);") ;
            stmt.step();

            // The version is bound as an integer into a TEXT column; getVersion reads it back with
            // column_int.
            stmt = db.prepare("INSERT INTO `metadata` (key, value) VALUES ('version', ?)") ;
            stmt.bind(1, DATABASE_VERSION);
            stmt.step();

            String sql = "CREATE TABLE IF NOT EXISTS `points` ";

            // A track value of -1 marks points of the active log. seg numbers the segments within
            // a track, and dist holds the running distance along it.
            sql += "(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `ele` DOUBLE DEFAULT NULL," +
                    "`track` INTEGER DEFAULT -1," +
                    "`seg` INTEGER DEFAULT -1," ;

            sql+="`dist` DOUBLE DEFAULT NULL,";
            sql +="`time` INTEGER DEFAULT NULL )";

            stmt = db.prepare(sql);
            stmt.step();

            // Points are stored in SRID 4326 (WGS84 longitude/latitude) and get a spatial index,
            // as waypoints do below.
            sql = "SELECT AddGeometryColumn('points', 'geom', 4326, 'POINT', 'XY')";
            stmt = db.prepare(sql);
            stmt.step();

            sql = "SELECT CreateSpatialIndex('points', 'geom')";
            stmt = db.prepare(sql);
            stmt.step();

            sql = "CREATE TABLE IF NOT EXISTS `waypoints` ";

            sql += "(`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`ele` DOUBLE DEFAULT NULL," +
                    "`time` INTEGER DEFAULT NULL," +
                    "`name` TEXT,";
            // style holds MarkerStyle JSON; NULL means the waypoint inherits its track's style.
            sql += "`style` TEXT DEFAULT NULL,";
            sql += "`visibility` INTEGER DEFAULT 1,";
            sql += "`track` INTEGER DEFAULT -1,";
            sql += "`desc` TEXT DEFAULT NULL)";

            stmt = db.prepare(sql);
            stmt.step();

            sql = "SELECT AddGeometryColumn('waypoints', 'geom', 4326, 'POINT', 'XY')";
            stmt = db.prepare(sql);
            stmt.step();

            sql = "SELECT CreateSpatialIndex('waypoints', 'geom')";
            stmt = db.prepare(sql);
            stmt.step();


            sql = "CREATE TABLE IF NOT EXISTS `attachments` ";

            // wpt links an attachment to a waypoint id, type is ATTACHMENT_PHOTO or
            // ATTACHMENT_AUDIO, and path locates the media file.
            sql += "(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `wpt` INTEGER NOT NULL," ;
            sql += "`type` INTEGER NOT NULL," ;
            sql += "`time` INTEGER NOT NULL," ;
            sql += "`name` TEXT," ;
            sql += "`desc` TEXT," ;
            sql += "`path` TEXT DEFAULT NULL)";

            stmt = db.prepare(sql);
            stmt.step();


            sql = "CREATE TABLE IF NOT EXISTS `tracks` ";

            // folder links to folders.id. line_style and marker_style hold JSON, with NULL meaning
            // the value is inherited along the folder chain.
            sql += "(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `time` INTEGER NOT NULL,`name` TEXT NOT NULL," ;
            sql +="`visibility` INTEGER DEFAULT 0," ;
            sql +="`length` DOUBLE DEFAULT 0," ;
            sql +="`duration` LONG DEFAULT NULL,";
            sql +="`ascent` DOUBLE DEFAULT 0,";
            sql +="`descend` DOUBLE DEFAULT 0,";
            sql +="`minAlt` DOUBLE DEFAULT 0,";
            sql +="`maxAlt` DOUBLE DEFAULT 0,";
            sql +="`folder` INTEGER DEFAULT -1," ;
            sql +="`line_style` TEXT DEFAULT NULL," ;
            sql +="`marker_style` TEXT DEFAULT NULL," ;
            sql +="`color` INTEGER DEFAULT 0)" ;

            stmt = db.prepare(sql);
            stmt.step();

            // Track geometry, unlike points and waypoints, uses SRID 3857 (Web Mercator, metres).
            // Simplify tolerances and distance queries therefore work in projected metres, and
            // reads transform back to 4326.
            sql = "SELECT AddGeometryColumn('tracks', 'geom', 3857, 'MULTILINESTRING', 'XY')";
            stmt = db.prepare(sql);
            stmt.step();

            sql = "SELECT CreateSpatialIndex('tracks', 'geom')";
            stmt = db.prepare(sql);
            stmt.step();


            // A fixed row with id -1 stands for the active log. It lets joins from waypoints to
            // tracks find active-log waypoints, and it carries the default active-track styles.
            sql = "INSERT into tracks (id, name, time, line_style, marker_style) VALUES (-1, ?, ?, ?, ?)";
            stmt = db.prepare(sql);
            stmt.bind(1, activeTrackLogName) ;
            stmt.bind(2, System.currentTimeMillis());
            stmt.bind(3, defaultActiveTrackLineStyle.toJson());
            stmt.bind(4, defaultActiveTrackMarkerStyle.toJson());
            stmt.step();

            sql = "CREATE TABLE IF NOT EXISTS `folders` ";

            // parent -1 marks the root; every other folder stores its parent's id.
            sql += "(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT NOT NULL," ;
            sql +="`visibility` INTEGER DEFAULT 0," ;
            sql +="`line_style` TEXT DEFAULT NULL," ;
            sql +="`marker_style` TEXT DEFAULT NULL," ;
            sql +="`parent` INTEGER DEFAULT -1)" ;

            stmt = db.prepare(sql);
            stmt.step();

            // create root folder (id = 0) and add default folders
            sql = "INSERT INTO `folders` (`id`, `name`, `parent`, `line_style`, `marker_style`) VALUES (0, 'root', -1, ?, ?), (?, ?, 0, null, null), (?, ?, 0, null, null)";
            // One multi-row insert. Root carries the catalog default styles, so style lookups that
            // walk up parents end there; the two default child folders have NULL styles and
            // inherit from root.
            stmt = db.prepare(sql);
            stmt.bind(1, defaultCatalogLineStyle.toJson()) ;
            stmt.bind(2, defaultCatalogMarkerStyle.toJson()) ;
            stmt.bind(3, TRACKLOGS_FOLDER) ;
            stmt.bind(4, trackLogsTitle) ;
            stmt.bind(5, COLLECTION_FOLDER) ;
            stmt.bind(6, collectionTitle) ;
            stmt.step() ;

            // routes only lists ids; route_options keeps a colour and a last-modified time per
            // route id.
            sql = "CREATE TABLE IF NOT EXISTS `routes` (`id` INTEGER PRIMARY KEY)";
            stmt = db.prepare(sql);
            stmt.step();

            sql = "CREATE TABLE IF NOT EXISTS `route_options` ";

            sql += "(`id` INTEGER PRIMARY KEY," ;
            sql += "`modified` INTEGER NOT NULL," ;
            sql += "`color` NOT NULL)" ;

            stmt = db.prepare(sql);
            stmt.step();

            // A styles row is keyed by style id plus owning overlay id. It holds either a
            // serialized KmlStyle in data or, for a style-map alias, the target style id in uri.
            sql = "CREATE TABLE IF NOT EXISTS `styles` ";

            sql += "(`id` INTEGER NOT NULL, `overlay` INTEGER NOT NULL," ;
            sql += "`uri` TEXT NULL," ;
            sql += "`data` BLOB NULL,";
            sql += "PRIMARY KEY(`id`, `overlay`))" ;

            stmt = db.prepare(sql);
            stmt.step();
            // Run last so that a new file ends with the same search index and overlays table that
            // migrate() adds to older files. The waypoints table above is built without norm_name,
            // so the index helper's ALTER is needed here too.
            createWaypointsIndex();
            createOverlaysTable();

        } catch (jsqlite.Exception e) {
            Log.e(TAG_TRACKLOG_DB, e.getMessage());
            db = null;
        }

    }
    /**
     * Opens an existing file read-write and upgrades it when its stored version differs from
     * DATABASE_VERSION. A failure logs and leaves db null.
     */
    private void open(File file) {
        try {

            db.open(file.getAbsolutePath(), jsqlite.Constants.SQLITE_OPEN_READWRITE );
            int version = getVersion() ;
            if(version != DATABASE_VERSION)
                migrate(version);


        } catch (jsqlite.Exception e) {
            Log.e(TAG_TRACKLOG_DB, e.getMessage());
            db = null;
        }

    }

    /**
     * Builds the FTS3 table wpts_index, adds norm_name to waypoints, and installs triggers that
     * mirror each waypoint insert, delete and update, keyed by waypoint id as docid. The
     * statements run in order, and the first failure stops the rest; both create() and migrateV2()
     * call this.
     */
    private void createWaypointsIndex() {
        try {
            String sql = "CREATE VIRTUAL TABLE wpts_index USING fts3 (content TEXT)" ;
            db.prepare(sql).step();

            sql = "ALTER TABLE `waypoints` ADD COLUMN `norm_name` TEXT";
            db.prepare(sql).step();

            // docid equals waypoints.id, so search hits join straight back to waypoints. The
            // indexed content is the upper-cased norm_name, not the raw name.
            sql = "CREATE TRIGGER `after_wpts_insert` AFTER INSERT ON `waypoints` " +
                    "BEGIN INSERT INTO wpts_index (docid, content) VALUES ( new.id, new.norm_name )" +
                    " ; END";
            db.prepare(sql).step();

            sql = "CREATE TRIGGER `after_wpts_delete` AFTER DELETE ON `waypoints` " +
                    "BEGIN DELETE FROM wpts_index WHERE docid = old.id ; END";
            db.prepare(sql).step();

            // Fires on every waypoint update, including a move to another track, and rewrites the
            // indexed content from norm_name.
            sql = "CREATE TRIGGER `after_wpts_update` AFTER UPDATE ON `waypoints` " +
                  "BEGIN UPDATE `wpts_index` SET content = new.norm_name WHERE docid = new.id; END";
            db.prepare(sql).step();

        } catch (jsqlite.Exception e) {
            Log.e(TAG_TRACKLOG_DB, e.getMessage());
        }
    }

    /**
     * Upgrade step for files older than version 2: adds the name search index.
     */
    private void migrateV2() {
        createWaypointsIndex();
        populateWaypointsIndex();
    }

    /**
     * Adds the table of stored KML features, whose geom is the feature's bounding box.
     */
    private void createOverlaysTable() {
        try {
            // parent is the id of the containing overlay, or -1 at top level. For nested rows,
            // root is the id of the top-level overlay. data is a Java-serialized blob whose layout
            // depends on type.
            String sql = "CREATE TABLE IF NOT EXISTS `overlays` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT," +
                    "`description` TEXT, `type` INTEGER NOT NULL, `visibility` INTEGER DEFAULT 0," +
                    "`parent` INTEGER DEFAULT -1, `root` INTEGER DEFAULT -1, `data` BLOB NULL)" ;
            db.prepare(sql).step();

            // geom holds the feature's bounding rectangle in 4326; no spatial index is created for
            // it here.
            sql = "SELECT AddGeometryColumn('overlays', 'geom', 4326, 'POLYGON', 'XY')";
            db.prepare(sql).step();

        } catch (jsqlite.Exception e) {
            Log.e(TAG_TRACKLOG_DB, e.getMessage());
        }
    }

    /**
     * Upgrade step for files older than version 3: adds the overlays table and rebuilds styles.
     */
    private void migrateV3() {
        createOverlaysTable();
        try {
            // The styles table of older files has no overlay or uri column, and nothing was
            // stored in it.
            db.prepare("DROP TABLE IF EXISTS `styles`").step();
            // Same definition as in create(), so upgraded and newly created files share one styles
            // layout.
            db.prepare("CREATE TABLE `styles` (`id` INTEGER NOT NULL, `overlay` INTEGER NOT NULL," +
                    "`uri` TEXT NULL, `data` BLOB NULL, PRIMARY KEY(`id`, `overlay`))").step();
        } catch (jsqlite.Exception e) {
            Log.e(TAG_TRACKLOG_DB, e.getMessage());
        }
    }

    private void populateWaypointsIndex() {

    }
    /**
     * Applies each upgrade step whose version is above from, oldest first. For example, from = 1
     * runs migrateV2 and then migrateV3, while from = 2 runs only migrateV3. A stored version of
     * 0, which getVersion also returns when the row is missing, runs both.
     */
    private void migrate(int from) {
        if(from < 2) migrateV2();
        if(from < 3) migrateV3();
        setVersion(3); // must be last!
    }
    /**
     * Returns the value of the version row, or 0 when that row is missing or the query fails; 0
     * makes migrate() run every step.
     */
    public int getVersion() {
        try {
            String sql = "SELECT value FROM metadata WHERE key = 'version'" ;
            Stmt stmt = db.prepare(sql);

            if( stmt.step() ) {
                return stmt.column_int(0) ;
            }
        } catch (jsqlite.Exception e) {
            Log.e(TAG_TRACKLOG_DB, e.getMessage());
        }

        return 0 ;
    }

    /**
     * Updates the existing version row only; if metadata has no such row, nothing is written.
     */
    public void setVersion(int version) {
        try {
            String sql = "UPDATE metadata SET value = ? WHERE key = 'version'";
            Stmt st = db.prepare(sql);
            st.bind(1, version) ;
            st.step() ;
        } catch (jsqlite.Exception e) {
            Log.e(TAG_TRACKLOG_DB, e.getMessage());
        }
    }

    /**
     * Appends one fix to the active log, leaving track at its default -1. Coordinates go in as WKT
     * with longitude first. Locale.ROOT keeps a dot as the decimal separator whatever the device
     * locale, and %f keeps six decimals, so lat 37.9755, lon 23.7348 becomes 'POINT(23.734800
     * 37.975500)'. Null elevation or time is bound as SQL NULL.
     */
    public void addPoint(double lat, double lon, Double ele, Long time, int cur_segment, double dist) {
        try {
            String wkt = String.format(Locale.ROOT, "POINT(%f %f)", lon, lat);

            String sql = "INSERT INTO `points` (`ele`, `time`, `geom`, `seg`, `dist`) VALUES ( ?, ?, GeomFromText(?, 4326), ?, ?)";
            Stmt st = db.prepare(sql);

            if (ele != null)
                st.bind(1, ele);
            else
                st.bind(1);

            if (time != null)
                st.bind(2, time);
            else
                st.bind(2);

            st.bind(3, wkt);

            st.bind(4, cur_segment) ;
            st.bind(5, dist) ;

            st.step();
        } catch (jsqlite.Exception e) {
            Log.e(TAG_TRACKLOG_DB, e.getMessage());
        }
    }

    /**
     * Inserts a visible waypoint on the active log (track -1) and returns its row id, or -1 on
     * failure. name must be non-null because it is upper-cased into norm_name, which the insert
     * trigger copies into wpts_index. A null style is stored as NULL, so getWaypointMarkerStyle
     * falls back to the track's style.
     */
    public long addWayPoint(double lat, double lon, Double ele, Long time, String name, String desc, MarkerStyle style) {
        try {
            String wkt = String.format(Locale.ROOT, "POINT(%f %f)", lon, lat);

            String sql = "INSERT INTO `waypoints` (`ele`, `time`, `name`, `desc`, `geom`, `visibility`, `norm_name`, `style`) VALUES ( ?, ?, ?, ?, GeomFromText(?, 4326), 1, ?, ?)";
            Stmt st = db.prepare(sql);

            if (ele != null)
                st.bind(1, ele);
            else
                st.bind(1);

            if (time != null)
                st.bind(2, time);
            else
                st.bind(2);

            st.bind(3, name) ;
            st.bind(4, desc) ;
            st.bind(5, wkt);
            st.bind(6, name.toUpperCase(locale)) ;

            if (style != null)
                st.bind(7, style.toJson());
            else
                st.bind(7);

            st.step();

            return db.last_insert_rowid();

        } catch (jsqlite.Exception e) {
            Log.e(TAG_TRACKLOG_DB, e.getMessage());
        }

        return -1;
    }

    /**
     * Same as addWayPoint, except that the eighth parameter attaches the waypoint to trackId
     * instead of the active log.
     */
    public long addWayPointToTrack(long trackId, double lat, double lon, Double ele, Long time, String name, String desc, MarkerStyle style) {
        try {
            String wkt = String.format(Locale.ROOT, "POINT(%f %f)", lon, lat);

            String sql = "INSERT INTO `waypoints` (`ele`, `time`, `name`, `desc`, `geom`, `visibility`, `norm_name`, `style`, `track`) VALUES ( ?, ?, ?, ?, GeomFromText(?, 4326), 1, ?, ?, ?)";
            Stmt st = db.prepare(sql);

            if (ele != null)
                st.bind(1, ele);
            else
                st.bind(1);

            if (time != null)
                st.bind(2, time);
            else
                st.bind(2);

            st.bind(3, name) ;
            st.bind(4, desc) ;
            st.bind(5, wkt);
            st.bind(6, name.toUpperCase(locale)) ;

            if (style != null)
                st.bind(7, style.toJson());
            else
                st.bind(7);

            st.bind(8, trackId);

            st.step();

            return db.last_insert_rowid();

        } catch (jsqlite.Exception e) {
            Log.e(TAG_TRACKLOG_DB, e.getMessage());
        }

        return -1;
    }

    /**
     * Returns the waypoints of one track whose position lies in the lon/lat box, filling only id,
     * name and position. The SpatialIndex virtual table pre-filters rowids by bounding rectangle,
     * and ST_IsValid drops broken geometries. Arguments are bound in BuildMbr's x-then-y order.
     */
    public List<WayPoint> getWaypointsInBox(double minLon, double minLat, double maxLon, double maxLat, long trackId) {

        List<WayPoint> wpts = new ArrayList<>() ;

        try {
            String sql = "SELECT id, name, ST_Y(geom) as lat, ST_X(geom) as lon FROM waypoints WHERE ROWID IN " +
                    "( SELECT ROWID FROM SpatialIndex WHERE f_table_name='waypoints' AND search_frame = BuildMbr(?, ?, ?, ?) )" +
                    " AND track = ? AND geom NOT NULL AND ST_IsValid(geom) " ;

            Stmt stmt = db.prepare(sql);
            stmt.bind(1, minLon);
            stmt.bind(2, minLat);
            stmt.bind(3, maxLon);
            stmt.bind(4, maxLat);
            stmt.bind(5, trackId);

            while (stmt.step()) {

                long id = stmt.column_long(0) ;
                String name = stmt.column_string(1) ;
                double lat = stmt.column_double(2) ;
                double lon = stmt.column_double(3) ;

                WayPoint wpt = new WayPoint(lat, lon, null, null) ;
                wpt.id = id ;
                wpt.name = name ;

                wpts.add(wpt) ;
            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return wpts ;
    }

    /**
     * Unlike getWaypointsInBox, this takes no track argument: membership comes from the tracks
     * subquery. The returned waypoints carry only id, name and position.
     */
    public List<WayPoint> getStoredWaypointsInBox(double minLon, double minLat, double maxLon, double maxLat) {

        List<WayPoint> wpts = new ArrayList<>() ;

        try {
            // select waypoints in box which are parts of visible tracks

            String sql = "SELECT id, name, ST_Y(geom) as lat, ST_X(geom) as lon FROM waypoints WHERE ROWID IN " +
                    "( SELECT ROWID FROM SpatialIndex WHERE f_table_name='waypoints' AND search_frame = BuildMbr(?, ?, ?, ?) )" +
                    " AND track in ( SELECT id FROM `tracks` WHERE visibility=1 AND track != -1) AND geom NOT NULL AND ST_IsValid(geom) " ;

            Stmt stmt = db.prepare(sql);
            stmt.bind(1, minLon);
            stmt.bind(2, minLat);
            stmt.bind(3, maxLon);
            stmt.bind(4, maxLat);

            while (stmt.step()) {

                long id = stmt.column_long(0) ;
                String name = stmt.column_string(1) ;
                double lat = stmt.column_double(2) ;
                double lon = stmt.column_double(3) ;

                WayPoint wpt = new WayPoint(lat, lon, null, null) ;
                wpt.name = name ;
                wpt.id = id;

                wpts.add(wpt) ;
            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return wpts ;
    }

    /**
     * Reads every stored point of a track, with -1 meaning the active log. NULL time and elevation
     * stay null, and an unknown id gives an empty list.
     */
    public ArrayList<TrackPoint> getTrackPoints(long id) {

        ArrayList<TrackPoint> coord = new ArrayList<>();

        try {
            // first query for f_geometry in WGS84-lat-lon
            String sql = "SELECT ST_Y(geom) as lat, ST_X(geom) as lon, time, ele, seg from points WHERE track = ?";

            Stmt stmt = db.prepare(sql);
            stmt.bind(1, id);

            while (stmt.step()) {

                double lat = stmt.column_double(0);
                double lon = stmt.column_double(1);
                Long t = stmt.column_type(2) == jsqlite.Constants.SQLITE_NULL ? null : stmt.column_long(2);
                Double e = stmt.column_type(3) == jsqlite.Constants.SQLITE_NULL ? null : stmt.column_double(3);
                int s = stmt.column_int(4) ;

                coord.add(new TrackPoint(lat, lon, t, e, s));
            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return coord;

    }

    /**
     * Decodes a WKB byte array into track points, with one segment number per linestring of a
     * multi-linestring; any other top-level type gives an empty list. Only XY coordinates are
     * read, x as longitude and y as latitude.
     */
    public static ArrayList<TrackPoint> parseWKB(byte[] bytes) throws IOException {

        ArrayList<TrackPoint> segments = new ArrayList<>() ;
        ByteArrayInputStream bs = new ByteArrayInputStream(bytes) ;
        EndianDataInputStream in = new EndianDataInputStream(bs) ;

        // The first byte sets the byte order for the numbers that follow. Each nested geometry
        // carries its own marker, which is reapplied inside the loop.
        int byteOrder = in.readByte();
        if (byteOrder == wkbNDR) in.order(ByteOrder.LITTLE_ENDIAN);
        else in.order(ByteOrder.BIG_ENDIAN);

        int rawType = in.readInt();
        // The low 16 bits taken modulo 1000 give the base type, and the 0x20000000 bit signals an
        // embedded SRID that must be read past. For example, rawType 0x20000005 gives type 5
        // (multi-linestring) plus one SRID int to skip.
        int type = (rawType & 0x0000FFFF) % 1000;
        if ((rawType & 0x20000000) != 0) in.readInt();   // Skip SRID

        int num;

        if( type == wkbMultiLineString ) {

            num = in.readInt() ;

            for(int i=0 ; i<num ; i++) {
                byte bo = in.readByte() ;
                if (bo == wkbNDR) in.order(ByteOrder.LITTLE_ENDIAN);
                else in.order(ByteOrder.BIG_ENDIAN);

                rawType = in.readInt();
                type = (rawType & 0x0000FFFF) % 1000;
                if ((rawType & 0x20000000) != 0) in.readInt();

                if (type != wkbLineString)
                    continue;
                int count = in.readInt();
                for (int j = 0; j < count; j++) {
                    double x = in.readDouble();
                    double y = in.readDouble();
                    TrackPoint tp = new TrackPoint() ;
                    tp.lat = y ; tp.lon = x ;
                    // The linestring's position i becomes the segment number, so consecutive parts
                    // map to segments 0, 1, 2 and so on.
                    tp.segment = i ;
                    segments.add(tp);
                }
            }

        }



        return segments;
    }

    /**
     * Returns the stored simplified geometry of a track, transformed from 3857 back to 4326 and
     * decoded with parseWKB. A NULL geometry, a missing row or any error gives an empty list.
     */
    public ArrayList<TrackPoint> getSimplifiedTrackPoints(long trackId) {

        try {
            String sql = "SELECT AsBinary(Transform(geom, 4326)) from `tracks`  WHERE id = ?";

            Stmt stmt = db.prepare(sql);
            stmt.bind(1, trackId);

            if (stmt.step()) {
                byte[] bytes = stmt.column_bytes(0);
                if (bytes == null) return new ArrayList<>();
                return parseWKB(bytes);
            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        } catch (IOException e) {
            Log.e("SQLite", e.getMessage());
        }

        return new ArrayList<>() ;
    }

    /**
     * Reads all waypoints of one track with full detail, with trackId -1 giving the active log's
     * waypoints. NULL time and elevation stay null.
     */
    public ArrayList<WayPoint> getWaypoints(long trackId) {

        ArrayList<WayPoint> wpts = new ArrayList<>();
        try {
            String sql = "SELECT id, name, ST_Y(geom) as lat, ST_X(geom) as lon, time, ele, desc FROM waypoints WHERE track = ?";

            Stmt stmt = db.prepare(sql);
            stmt.bind(1, trackId);

            while (stmt.step()) {

                long id = stmt.column_long(0) ;
                String name = stmt.column_string(1);
                double lat = stmt.column_double(2);
                double lon = stmt.column_double(3);
                Long time = stmt.column_type(4) == jsqlite.Constants.SQLITE_NULL ? null : stmt.column_long(4);
                Double ele = stmt.column_type(5) == jsqlite.Constants.SQLITE_NULL ? null : stmt.column_double(5);
                String desc = stmt.column_string(6);

                WayPoint wpt = new WayPoint(lat, lon, time, ele) ;
                wpt.id = id ;
                wpt.name = name ;
                wpt.desc = desc ;

                wpts.add(wpt);

            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return wpts ;
    }

    /**
     * Returns the lon/lat bounding box of a track's stored geometry, or null when the geometry is
     * NULL, the id is unknown or the query fails. osmdroid's BoundingBox takes north, east, south,
     * west, hence the order maxy, maxx, miny, minx.
     */
    public BoundingBox getTrackExtents(long trackId) {
        BoundingBox b = null ;
        try {
            // first query for f_geometry in WGS84-lat-lon
            String sql = "SELECT MbrMinX(Transform(Extent(geom), 4326)), MbrMinY(Transform(Extent(geom), 4326)), MbrMaxX(Transform(Extent(geom), 4326)), MbrMaxY(Transform(Extent(geom), 4326)) FROM tracks WHERE id = ?";

            Stmt stmt = db.prepare(sql);
            stmt.bind(1, trackId);

            if (stmt.step()) {
                // Extent is an aggregate, so even a missing track yields one row, filled with
                // NULLs; the null checks catch that case.
                Double minx = stmt.column_type(0) == jsqlite.Constants.SQLITE_NULL ? null : stmt.column_double(0);
                Double miny = stmt.column_type(1) == jsqlite.Constants.SQLITE_NULL ? null : stmt.column_double(1);
                Double maxx = stmt.column_type(2) == jsqlite.Constants.SQLITE_NULL ? null : stmt.column_double(2);
                Double maxy = stmt.column_type(3) == jsqlite.Constants.SQLITE_NULL ? null : stmt.column_double(3);

                if( minx != null && miny != null && maxx != null && maxy != null )
                    b = new BoundingBox(maxy, maxx, miny, minx) ;
            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return b;
    }

    /**
     * Unions the extents of the tracks directly in the folder with those of every subfolder,
     * recursing down the tree. Returns null when nothing has geometry or when any query fails.
     */
    public BoundingBox getFolderExtents(long folderId) {
        BoundingBox b = null ;
        try {
            // first query for f_geometry in WGS84-lat-lon
            String sql = "SELECT MbrMinX(Transform(Extent(geom), 4326)), MbrMinY(Transform(Extent(geom), 4326)), MbrMaxX(Transform(Extent(geom), 4326)), MbrMaxY(Transform(Extent(geom), 4326)) FROM tracks WHERE folder = ?";

            Stmt stmt = db.prepare(sql);
            stmt.bind(1, folderId);

            // Extent aggregates over all matching tracks, so this loop sees a single row.
            while (stmt.step()) {
                Double minx = stmt.column_type(0) == jsqlite.Constants.SQLITE_NULL ? null : stmt.column_double(0);
                Double miny = stmt.column_type(1) == jsqlite.Constants.SQLITE_NULL ? null : stmt.column_double(1);
                Double maxx = stmt.column_type(2) == jsqlite.Constants.SQLITE_NULL ? null : stmt.column_double(2);
                Double maxy = stmt.column_type(3) == jsqlite.Constants.SQLITE_NULL ? null : stmt.column_double(3);

                if( minx != null && miny != null && maxx != null && maxy != null ) {
                    BoundingBox bb = new BoundingBox(maxy, maxx, miny, minx);
                    b = b == null ? bb : b.concat(bb) ;
                }
            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
            return null;
        }

        // query subfolders
        try {
            String sql = "SELECT id FROM folders where parent = ?" ;

            Stmt stmt = db.prepare(sql) ;

            stmt.bind(1, folderId) ;

            while (stmt.step()) {
                long id = stmt.column_long(0) ;

                // Recursion depth equals the depth of the folder tree. A child with no geometry
                // returns null and is skipped.
                BoundingBox bb = getFolderExtents(id);
                if( bb == null )
                    continue;

                b = b == null ? bb : b.concat(bb) ;

            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
            return null;
        }

        return b;
    }

    /**
     * Returns the id of the first folder with this exact name under parent, or -1 when none exists
     * or the query fails.
     */
    private long queryFolderByName(String name, long parent) {
        try {

            String sql = "SELECT id FROM `folders` WHERE name = ? AND parent = ? LIMIT 1";
            Stmt stmt = db.prepare(sql);
            stmt.bind(1, name) ;
            stmt.bind(2, parent);

            if (stmt.step()) {
                return stmt.column_long(0) ;
            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return -1;
    }

    /**
     * Inserts a folder under parent with default visibility 0 and NULL styles, which are
     * inherited, and returns its new id or -1.
     */
    public long createFolder(String name, long parent) {

        try {

            String sql = "INSERT INTO `folders` (name, parent) VALUES ( ?, ? )";
            Stmt stmt = db.prepare(sql);
            stmt.bind(1, name) ;
            stmt.bind(2, parent);

            stmt.step() ;

            return db.last_insert_rowid() ;

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return -1 ;
    }

    /**
     * Creates an empty track row in the given folder, with no geometry and with NULL duration and
     * length. Returns its id or -1.
     */
    public long createTrack(String name, long parent) {
        try {

            String sql = "INSERT INTO `tracks` ( name, time, duration, length, folder) VALUES (?, ?, ?, ?, ?)";
            Stmt stmt = db.prepare(sql);
            stmt.bind(1, name) ;
            stmt.bind(2, System.currentTimeMillis()) ;

            stmt.bind(3) ;
            stmt.bind(4) ;

            stmt.bind(5, parent);

            stmt.step() ;

            return db.last_insert_rowid() ;

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return -1 ;
    }



    /**
     * Maps a path separated by slashes or backslashes to a folder id, creating missing folders
     * along the way from root 0. Runs of separators collapse: '/Trips//Crete' splits into '',
     * 'Trips', 'Crete', so Trips is found or created under root and then Crete under Trips. The
     * first part is always skipped, which assumes a leading separator. An empty path returns root.
     */
    public long parseFolder(String path) {
        if( path.isEmpty() ) return 0;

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

    /**
     * Clears the active log by deleting its points and any waypoints still on track -1. The track
     * -1 row itself and its styles stay.
     */
    public void deleteActive() {

        try {

            String sql = "DELETE FROM `points` WHERE track = -1";
            db.prepare(sql).step() ;

            sql = "DELETE FROM `waypoints` WHERE track = -1";
            db.prepare(sql).step() ;

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

    }

    /**
     * Returns name when no track in the folder has it, otherwise the first free name-i. With
     * 'Walk' and 'Walk-1' taken, round 1 finds 'Walk', round 2 finds 'Walk-1', and round 3 returns
     * 'Walk-2'. One statement is reset and rebound each round. Any error returns name unchanged.
     */
    String getUniqueTrackName(String name, long folder) {
        try {
            String sql = "SELECT name FROM `tracks` WHERE name = ? AND folder = ?;";

            Stmt stmt = db.prepare(sql);

            String unique = name ;

            for(int i=1 ; ; i++) {

                stmt.bind(1, unique) ;
                stmt.bind(2, folder) ;

                if( stmt.step() ) {
                    unique = name + String.format("-%d", i) ;
                    stmt.reset() ;
                }
                else
                    return unique;
            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return name;
    }

    /**
     * Turns the active log into a stored track. It reads the active points, computes duration and
     * length, and inserts a track row with simplified geometry and a name unique in the folder. It
     * then copies the points under the new id and moves the active waypoints to it. With clear
     * set, the active points are then deleted; the waypoints have left track -1 either way,
     * because they were moved rather than copied.
     */
    public void saveTrackLog(String name, long folder, boolean showInGPS, boolean clear)  {
        long track_id;
        try {
            ArrayList<TrackPoint> pts = getTrackPoints(-1);

            Double duration = Track.computeDuration(pts) ;
            Double length = Track.computeLength(pts);

            // simplify and store as multi-linestring
            String geom = geomFromPoints(pts) ;


            // The geometry is built as 4326 WKT, projected to 3857, simplified with a tolerance of
            // 20 projected metres, and cast to a multi-linestring because Simplify can return
            // another geometry type.
            String sql = "INSERT INTO `tracks` ( name, time, duration, length, folder,  geom, visibility ) " +
                         "VALUES (?, ?, ?, ?, ?, CastToMultiLinestring(Simplify(Transform(GeomFromText(?, 4326), 3857), 20.0)), ?);";

            Stmt stmt = db.prepare(sql);
            stmt.bind(1, getUniqueTrackName(name, folder)) ;
            stmt.bind(2, System.currentTimeMillis()) ;

            if(duration != null) stmt.bind(3, duration.doubleValue()) ;
            else stmt.bind(3) ;

            if(length!= null) stmt.bind(4, length.doubleValue()) ;
            else stmt.bind(4) ;

            stmt.bind(5, folder);
            stmt.bind(6, geom) ;

            stmt.bind(7, showInGPS ? 1 : 0) ;

            stmt.step();
            // Must be read straight after the track insert, since the point copy below needs this
            // id and is itself an insert.
            track_id = db.last_insert_rowid() ;

            // clone active track log

            stmt = db.prepare("INSERT INTO `points` ( time, ele, geom, seg, track, dist ) SELECT time, ele, geom, seg, ?, dist FROM `points` WHERE track = -1");
            // The INSERT…SELECT keeps time, elevation, geometry, segment and distance, and swaps
            // only the track id.
            stmt.bind(1, track_id) ;

            stmt.step() ;

            stmt = db.prepare("UPDATE `waypoints` SET track = ? WHERE track = -1");
            stmt.bind(1, track_id) ;

            stmt.step() ;

            if( clear )
                deleteActive();
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        Log.i(TAG, "TrackLog saved: " + name) ;
    }

    /**
     * Lists the tracks of one folder in the order set by options. sortBy 0 means name, 2 duration,
     * 3 length, 4 distance from options.loc, and any other value time; sortOrder 0 means ascending
     * and anything else descending.
     */
    public ArrayList<Track> readTracks(long folder, TrackSortOptions options) {

        ArrayList<Track> tracks = new ArrayList<>();

        String ord ;
        switch (options.sortBy) {
            case 0: ord = "name" ; break ;
            case 3: ord = "length" ; break ;
            case 2: ord = "duration" ; break ;
            case 4: ord = "distance" ; break ;
            default: ord = "time" ; break ;
        }

        String sort = options.sortOrder == 0 ? "ASC" : "DESC" ;
        try {
            // For distance sorting, the query gains two leading parameters, the location's
            // longitude and latitude, and measures in 3857 to the centroid of the track geometry.
            // The folder parameter therefore moves from index 1 to 3, as set in d.
            String sql = (options.sortBy == 4 ?
                    "SELECT id, name, time, length, duration, minAlt, maxAlt, ascent, descend, visibility,Distance(Transform(MakePoint(?, ?, 4326), 3857), Centroid(geom)) as distance" +
                    " FROM `tracks` WHERE folder = ?" :
                    "SELECT id, name, time, length, duration, minAlt, maxAlt, ascent, descend, visibility FROM `tracks` WHERE folder = ?") ;

            sql += " ORDER BY " + ord + " " + sort ;

            Stmt stmt = db.prepare(sql);

            int d = (options.sortBy == 4) ? 3 : 1;

            if(options.sortBy == 4) {
                stmt.bind(1, options.loc.longitude);
                stmt.bind(2, options.loc.latitude);
            }

            stmt.bind(d, folder);

            while (stmt.step()) {
                Track track = new Track() ;
                track.id = stmt.column_long(0) ;
                track.name = stmt.column_string(1) ;
                track.time = stmt.column_long(2) ;
                track.length = stmt.column_double(3) ;
                // duration can be NULL, for example on routes and waypoint-only tracks, so it is
                // read as a nullable Double. The other numeric columns read NULL as 0.
                track.duration = stmt.column_type(4) == jsqlite.Constants.SQLITE_NULL ? null : stmt.column_double(4);

                track.minAlt = stmt.column_double(5) ;
                track.maxAlt = stmt.column_double(6) ;
                track.ascend = stmt.column_double(7) ;
                track.descend = stmt.column_double(8) ;

                track.visible = stmt.column_int(9) == 1 ;

                tracks.add(track);
            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return tracks ;
    }

    /**
     * Joins ids with commas for an SQL IN list, so [3, 7, 9] gives '3,7,9'. An empty list gives
     * 'IN ()', which SQLite accepts and which matches no row.
     */
    private static String makeInclusionClause(List<Long> tracks) {

        return TextUtils.join(",", tracks) ;
    }

    // move toward root
    public void setParentFolderVisible(long id) {
        try {
            String sql = "UPDATE folders SET visibility = 1 WHERE id = ?" ;
            Stmt stmt = db.prepare(sql) ;
            stmt.bind(1, id) ;
            stmt.step() ;

            sql = "SELECT parent FROM folders WHERE id = ?" ; // select parent
            stmt = db.prepare(sql) ;
            stmt.bind(1, id) ;

            if( stmt.step() ) {
                long parent = stmt.column_long(0) ;
                if( parent >= 0 )
                    setParentFolderVisible(parent);
            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }
    }

    /**
     * Recomputes a folder's visibility from its contents: 1 if any direct subfolder or track in it
     * is visible, otherwise 0. It then does the same for the parent, up to the root. For example,
     * hiding the last visible track in folder 5 sets folder 5 to 0; its parent drops to 0 only if
     * nothing else inside it is visible.
     */
    public void updateParentFolderVisibility(long id) {
        try {
            String sql = "SELECT count(id) FROM folders WHERE visibility = 1 AND parent = ?" ;
            Stmt stmt = db.prepare(sql) ;
            stmt.bind(1, id) ;

            int subfolders = 0 ;
            if( stmt.step() ) {
                subfolders = stmt.column_int(0) ;
            }

            sql = "SELECT count(id) FROM tracks WHERE folder = ? AND visibility = 1";
            stmt = db.prepare(sql) ;
            stmt.bind(1, id) ;
            if( stmt.step() ) {
                subfolders += stmt.column_int(0) ;
            }

            // update current folder

            sql = "UPDATE folders SET visibility = ? WHERE id = ?" ;
            stmt = db.prepare(sql) ;
            stmt.bind(1, subfolders == 0 ? 0 : 1) ;
            stmt.bind(2, id) ;
            stmt.step() ;

            // update parent

            sql = "SELECT parent from folders WHERE id = ?" ;
            stmt = db.prepare(sql) ;
            stmt.bind(1, id) ;

            if( stmt.step() ) {
                long parent = stmt.column_long(0) ;
                if( parent != -1 )
                    updateParentFolderVisibility(parent);
            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }
    }

    /**
     * Sets visibility on the listed tracks and on all their waypoints. With updateFolder set, one
     * folder of those tracks is propagated upward: showing marks it and its ancestors visible,
     * while hiding recomputes them.
     */
    public void setTracksVisibility(List<Long> trackIds, boolean visible, boolean updateFolder) {
        try {
            Stmt stmt = db.prepare("UPDATE `tracks` SET  visibility = ? WHERE id IN (" + makeInclusionClause(trackIds) + ")");
            stmt.bind(1, visible ? 1 : 0);
            stmt.step();

            stmt = db.prepare("UPDATE `waypoints` SET  visibility = ? WHERE track IN (" + makeInclusionClause(trackIds) + ")");
            stmt.bind(1, visible ? 1 : 0);
            stmt.step();

            if( updateFolder ) {
                stmt = db.prepare("SELECT DISTINCT folder FROM tracks WHERE id IN (" + makeInclusionClause(trackIds) + ")");
                // Only the first distinct folder row is used, so the ids are expected to come from
                // a single folder.
                if (stmt.step()) {
                    long folderId = stmt.column_long(0);

                    if( visible ) setParentFolderVisible(folderId);
                    else updateParentFolderVisibility(folderId);
                }
            }


        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }
    }

    /**
     * Sets visibility on the listed folders and, recursively, on every track and subfolder below
     * them; the recursive calls are told not to propagate upward. With updateTracks set, the first
     * parent among the folders is then updated upward, as in setTracksVisibility.
     */
    public void setFoldersVisibility(ArrayList<Long> folders, boolean visible, boolean updateTracks) {

        try {
            Stmt stmt = db.prepare("UPDATE `folders` SET  visibility = ? WHERE id IN (" + makeInclusionClause(folders) + ")");
            stmt.bind(1, visible ? 1 : 0);
            stmt.step();

            for(long id: folders) {

                // update tracks in folder
                setTracksVisibility(getTracksInFolder(id), visible, false) ;

                // update subfolders
                setFoldersVisibility(getSubfolders(id), visible, false);
            }

            if( updateTracks ) {
                stmt = db.prepare("SELECT DISTINCT parent FROM folders WHERE id IN (" + makeInclusionClause(folders) + ")");
                if (stmt.step()) {
                    long parentId = stmt.column_long(0);

                    if( visible ) setParentFolderVisible(parentId) ;
                    else updateParentFolderVisibility(parentId);
                }
            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }
    }

    /**
     * Flips each listed track's visibility between 0 and 1, and flips each of their waypoints the
     * same way, independently of the track. Folder visibility is not recomputed.
     */
    public void toggleTracksVisibility(ArrayList<Long> tracks) {
        try {
            Stmt stmt = db.prepare("UPDATE `tracks` SET  visibility = CASE visibility WHEN 1 THEN 0 WHEN 0 THEN 1 END WHERE id IN (" + makeInclusionClause(tracks) + ")");
            stmt.step();

            stmt = db.prepare("UPDATE `waypoints` SET  visibility = CASE visibility WHEN 1 THEN 0 WHEN 0 THEN 1 END WHERE track IN (" + makeInclusionClause(tracks) + ")");
            stmt.step();


        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }
    }


    /**
     * Removes points, then waypoints, then the track rows for the listed ids. The search-index
     * rows go through the waypoints delete trigger.
     */
    public void deleteTracks(ArrayList<Long> tracks) {
        try {
            String ids = " IN (" + makeInclusionClause(tracks) + ")" ;

            Stmt stmt;

            stmt = db.prepare("DELETE FROM `points` WHERE track" + ids);
            stmt.step() ;

            stmt = db.prepare("DELETE FROM `waypoints` WHERE track" + ids);
            stmt.step() ;

            stmt = db.prepare("DELETE FROM `tracks` WHERE id" + ids);
            stmt.step() ;


        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

    }

    /**
     * Lists the direct subfolders of parent, ordered by name only in the direction from options;
     * sortBy plays no part here.
     */
    public ArrayList<Folder> readFolders(long parent, TrackSortOptions options) {
        ArrayList<Folder> folders = new ArrayList<>();

        String sort = options.sortOrder == 0 ? "ASC" : "DESC" ;

        try {
            String sql = "SELECT id, name, visibility FROM `folders` WHERE parent = ? ORDER BY name " + sort;

            Stmt stmt = db.prepare(sql);

            stmt.bind(1, parent);

            while (stmt.step()) {
                long id = stmt.column_long(0) ;
                String name = stmt.column_string(1) ;
                boolean visible = stmt.column_int(2) != 0 ;

                Folder folder = new Folder(id, name, parent, visible) ;
                folders.add(folder) ;
            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return folders ;

    }

    /**
     * Returns the folder with this id, or null if there is none. Root (id 0) is shown under the
     * localized rootFolderName because its stored name is the fixed 'root'.
     */
    public Folder queryFolder(long id) {
        ArrayList<Folder> folders = new ArrayList<>();

        try {
            String sql = "SELECT id, name, parent, visibility FROM `folders` WHERE id = ?";

            Stmt stmt = db.prepare(sql);

            stmt.bind(1, id);

            while (stmt.step()) {
                long id2 = stmt.column_long(0) ;
                String name = stmt.column_string(1) ;
                if( id2 == 0 ) name = rootFolderName ;  // root
                long parent = stmt.column_long(2) ;
                boolean visible = stmt.column_int(3) != 0 ;

                Folder folder = new Folder(id2, name, parent, visible) ;

                return folder ;
            }


        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return null ;
    }

    /**
     * Builds the chain from root down to id by following parent links and inserting each folder at
     * the front. For example, id 7 under 2 under 0 gives [root, 2, 7]. Every folder on the chain
     * must exist.
     */
    public List<Folder> getFolderPath(long id) {
        List<Folder> folders = new ArrayList<>() ;

        while( true ) {
            Folder folder = queryFolder(id) ;
            folders.add(0, folder) ;
            long parentId = folder.parent ;
            if( parentId < 0 ) break ;

            id = parentId ;
        }


        return folders ;
    }

    /**
     * Returns the ids of visible tracks whose index rectangle meets the box. The box is built in
     * 4326 and transformed to 3857 to match the tracks spatial index, with x bound as longitude
     * and y as latitude.
     */
    public ArrayList<Long> getTracksInBox(double minLat, double minLon, double maxLat, double maxLon) {

        ArrayList<Long> tracks = new ArrayList<>();

        try {
            String sql = "SELECT id FROM `tracks` WHERE ROWID IN " +
                        "( SELECT ROWID FROM SpatialIndex WHERE f_table_name='tracks'" +
                        " AND search_frame = Transform(BuildMbr(?, ?, ?, ?, 4326), 3857) ) AND tracks.visibility = 1" ;

            Stmt stmt = db.prepare(sql);
            stmt.bind(1, minLon);
            stmt.bind(2, minLat);
            stmt.bind(3, maxLon);
            stmt.bind(4, maxLat);

            while (stmt.step()) {
                tracks.add(stmt.column_long(0));
            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return tracks ;

    }

    /**
     * Returns the stored colour, or 0 when the track is missing or the query fails; 0 is also the
     * column default.
     */
    public int getTrackColor(long id) {
        try {
            String sql = "SELECT color FROM tracks WHERE id = ?";

            Stmt stmt = db.prepare(sql);

            stmt.bind(1, id);

            if (stmt.step()) {
                return stmt.column_int(0) ;
            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return 0;
    }

    /**
     * Lists every id in routes, in the order SQLite returns them.
     */
    public ArrayList<Long> getRoutes() {
        ArrayList<Long> routes = new ArrayList<>();

        try {
            String sql = "SELECT id FROM routes";
            Stmt stmt = db.prepare(sql);

            while (stmt.step()) {
                routes.add(stmt.column_long(0));
            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return routes ;
    }

    /**
     * Returns the route's colour from route_options, or 0 when none has been set.
     */
    public int getRouteColor(long id) {
        try {
            String sql = "SELECT color FROM route_options WHERE id=? LIMIT 1";

            Stmt stmt = db.prepare(sql);
            stmt.bind(1, id);
            if (stmt.step()) {
                return stmt.column_int(0) ;
            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return 0;
    }

    /**
     * Returns when the route's options were last written, in milliseconds, or 0 if they never
     * were.
     */
    public long getRouteModifiedTimestamp(long id) {
        try {
            String sql = "SELECT modified FROM route_options WHERE id=? LIMIT 1";

            Stmt stmt = db.prepare(sql);
            stmt.bind(1, id);
            if (stmt.step()) {
                return stmt.column_long(0) ;
            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return 0;
    }


    /**
     * Upserts the route's options row and refreshes its modified time. INSERT OR REPLACE replaces
     * the whole row keyed by id.
     */
    public void setRouteColor(long id, int color) {

        try {
            String sql = "INSERT OR REPLACE INTO route_options (id, color, modified) VALUES (?, ?, ?)";
            Stmt stmt = db.prepare(sql);
            stmt.bind(1, id);
            stmt.bind(2, color);
            stmt.bind(3, System.currentTimeMillis());
            stmt.step() ;
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

    }

    /**
     * Finds visible tracks within maxDistance metres of a point, nearest first, together with the
     * closest point on each. A circle rectangle in degrees filters the candidates; then the exact
     * 3857 distance is checked, and for each match a second query projects the closest point back
     * to lon/lat.
     */
    public ArrayList<SpatialQueryResult> nearestTracks(double lat, double lon, double maxDistance) {

        ArrayList<SpatialQueryResult> results = new ArrayList<>();

        try {

            String sql = "SELECT id, name, ST_Distance(Transform(MakePoint(?, ?, 4326), 3857), geom) AS distance FROM tracks" +
                    " WHERE visibility=1 AND geom NOT NULL AND ST_Intersects(Transform(BuildCircleMbr(?, ?, ?, 4326), 3857), geom) ORDER BY distance" ;

            Stmt stmt = db.prepare(sql);

            stmt.bind(1, lon);
            stmt.bind(2, lat);
            stmt.bind(3, lon);
            stmt.bind(4, lat);
            // For example, maxDistance 1000 gives BuildCircleMbr a radius of 0.009.
            stmt.bind(5, maxDistance * 9e-6); // convert meters to degrees (rough)

            while (stmt.step()) {
                long id = stmt.column_long(0);
                String name = stmt.column_string(1);
                double dist = stmt.column_double(2) ;

                // The rectangle test is coarse, so the projected distance makes the final
                // decision.
                if( dist < maxDistance ) {

                    String sql2 = "SELECT ST_X(pt), ST_Y(pt) FROM (SELECT Transform(ClosestPoint(Transform(MakePoint(?, ?, 4326), 3857), geom), 4326) as pt FROM tracks WHERE id = ?)";

                    Stmt stmt2 = db.prepare(sql2);

                    stmt2.bind(1, lon);
                    stmt2.bind(2, lat);
                    stmt2.bind(3, id);

                    if (stmt2.step()) {
                        double lon2 = stmt2.column_double(0);
                        double lat2 = stmt2.column_double(1);

                        // Only the track id and the closest point go into the result.
                        NearestTrackResult result = new NearestTrackResult(id, lat2, lon2) ;
                        results.add(result);
                    }
                }

            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }
        return results;
    }

    /**
     * Finds visible waypoints near a point, nearest first. Active-log waypoints (track -1) are
     * wrapped as TrackLogWaypointResult and all others as TrackWaypointResult.
     */
    public  ArrayList<SpatialQueryResult> nearestWaypoints(double lat, double lon, double distance) {

        ArrayList<SpatialQueryResult> wpts = new ArrayList<>();

        try {

            // first query for f_geometry in WGS84-lat-lon

            String sql = "SELECT id, name, ST_Y(geom) as lat, ST_X(geom) as lon, time, ele, desc, track, ST_Distance(geom, MakePoint(?, ?)) as distance FROM waypoints " +
                    "WHERE visibility = 1 AND distance < ? AND ROWID IN (SELECT ROWID FROM SpatialIndex WHERE f_table_name = 'waypoints' AND search_frame = " +
                    "BuildCircleMbr(?, ?, ?)) " +
                    " ORDER BY distance";

            Stmt stmt = db.prepare(sql);
            stmt.bind(1, lon);
            stmt.bind(2, lat);
            // distance is bound twice: once as the upper bound on the computed distance, and once
            // as the radius of the index search rectangle.
            stmt.bind(3, distance);
            stmt.bind(4, lon);
            stmt.bind(5, lat);
            stmt.bind(6, distance);

            while (stmt.step()) {

                long id = stmt.column_long(0);
                String name = stmt.column_string(1);
                double lat2 = stmt.column_double(2);
                double lon2 = stmt.column_double(3);
                Long time = stmt.column_type(4) == jsqlite.Constants.SQLITE_NULL ? null : stmt.column_long(4) ;
                Double ele = stmt.column_type(5) == jsqlite.Constants.SQLITE_NULL ? null : stmt.column_double(5) ;
                String desc = stmt.column_string(6);
                long trackId = stmt.column_long(7);
                double dist = stmt.column_double(8) ;

                WayPoint wpt = new WayPoint(lat2, lon2, time, ele);
                wpt.name = name;
                wpt.desc = desc;
                wpt.id = id;
                wpt.trackId = trackId ;

                if( trackId == -1 )
                    wpts.add(new TrackLogWaypointResult(wpt));
                else
                    wpts.add(new TrackWaypointResult(wpt, trackId)) ;
            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return wpts;
    }


    public void setTrackColor(long id, int color) {
        try {
            String sql = "UPDATE tracks SET color = ? WHERE id = ?";
            Stmt stmt = db.prepare(sql);
            stmt.bind(1, color);
            stmt.bind(2, id);

            stmt.step() ;


        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }
    }

    /**
     * Proposes the next numbered waypoint name on a track. Among names starting with base, the
     * remainders are parsed as numbers, and the largest plus one is appended. Base 'WPT' with
     * 'WPT3', 'WPT10' and 'WPTa' gives 'WPT11', and with no match it gives 'WPT1'. Non-numeric
     * remainders are skipped.
     */
    public String selectWaypointName(String base, long id) {
        int count = 0;
        try {
            String sql = "SELECT name FROM `waypoints` WHERE name LIKE ? AND track=?";
            Stmt stmt = db.prepare(sql);

            stmt.bind(1, base + "%");
            stmt.bind(2, id);
            while( stmt.step() ) {
                String n = stmt.column_string(0) ;
                n = n.substring(base.length());
                try {
                    count = Math.max(Integer.parseInt(n), count) ;
                } catch (NumberFormatException ex) {}
            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        count ++ ;
        return base + String.valueOf(count);
    }

    /**
     * Returns base when no track in parent has that name, otherwise base + ' (n)' with the first
     * free n, trying 'Hike', 'Hike (1)', 'Hike (2)'. LIKE is given no wildcard, so it acts as an
     * equality test that ignores ASCII letter case.
     */
    public String selectTrackName(String base, long parent) {
        int count = 0;
        String name = base ;

        try {
            while(true) {

                String sql = "SELECT name FROM `tracks` WHERE name LIKE ? AND folder=?";
                Stmt stmt = db.prepare(sql);

                stmt.bind(1, name);
                stmt.bind(2, parent);
                if (stmt.step()) {
                    ++count ;
                    name = base + " (" + count + ")";
                } else break ;
            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return name;
    }


    /**
     * Re-parents the listed tracks to folder parent. Folder visibilities are not recomputed.
     */
    public void moveTracks(ArrayList<Long> tracks, long parent) {
        try {
            String ids = " IN (" + makeInclusionClause(tracks) + ")" ;

            String sql = "UPDATE `tracks` SET folder = ? WHERE id" + ids;

            Stmt stmt = db.prepare(sql);
            stmt.bind(1, parent);
            stmt.step();

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

    }

    /**
     * Sets source's parent to dest. Its subfolders and tracks move with it because they reference
     * source.
     */
    public void moveFolder(long source, long dest) {
        try {
            String sql = "UPDATE `folders` SET parent = ? WHERE id = ?";
            Stmt stmt = db.prepare(sql);

            stmt.bind(1, dest);
            stmt.bind(2, source);

            stmt.step();

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

    }


    /**
     * True when a track with this name exists in folder id. A query failure also returns true.
     */
    public boolean trackNameExists(String name, long id) {
        try {
            String sql = "SELECT id FROM tracks WHERE name = ? AND folder = ? LIMIT 1";
            Stmt stmt = db.prepare(sql);
            stmt.bind(1, name);
            stmt.bind(2, id);

            return stmt.step();
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return true;
    }

    /**
     * Same test for folders under parentId, which likewise returns true on failure.
     */
    public boolean folderNameExists(String name, long parentId) {
        try {
            String sql = "SELECT id FROM folders WHERE name = ? AND parent = ? LIMIT 1";
            Stmt stmt = db.prepare(sql);
            stmt.bind(1, name);
            stmt.bind(2, parentId);

            return stmt.step();
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return true;
    }

    /**
     * Sets the name exactly as given, without the uniqueness step used on save and import.
     */
    public void renameTrack(long id, String name) {
        try {
            String sql = "UPDATE `tracks` SET name = ? WHERE id = ?";
            Stmt stmt = db.prepare(sql);
            stmt.bind(1, name);
            stmt.bind(2, id);

            stmt.step();

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

    }

    /**
     * Returns the ids of the direct subfolders of id. The recursive walks in setFoldersVisibility,
     * deleteFolder and merge call it once per level.
     */
    public ArrayList<Long> getSubfolders(long id) {

        ArrayList<Long> folders = new ArrayList<>() ;

        try {
            String sql = "SELECT id FROM folders WHERE parent = ?";
            Stmt stmt = db.prepare(sql);

            stmt.bind(1, id);

            while (stmt.step()) {
                folders.add(stmt.column_long(0)) ;
            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return folders ;
    }

    /**
     * Moves each folder with a separate update, so an error on one does not stop the others.
     */
    public void moveFolders(ArrayList<Long> list, long dest) {
        for(long source: list)
            moveFolder(source, dest);
    }

    /**
     * Sets or, with null, clears the line-style JSON of the listed folders. A cleared folder then
     * inherits from its parent in getFolderLineStyle.
     */
    public void updateFoldersLineStyle(ArrayList<Long> folders, LineStyle ls) {
        try {
            String inc = " IN (" + makeInclusionClause(folders) + ")" ;
            String sql = "UPDATE `folders` SET line_style = ? WHERE id" + inc ;
            Stmt stmt = db.prepare(sql);
            if( ls != null )
                stmt.bind(1, ls.toJson());
            else
                stmt.bind(1);

            stmt.step() ;

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }
    }

    /**
     * Same for tracks; a cleared track falls back to its folder's line style.
     */
    public void updateTracksLineStyle(ArrayList<Long> tracks, LineStyle ls) {
        try {
            String id = " IN (" + makeInclusionClause(tracks) + ")" ;
            String sql = "UPDATE `tracks` SET line_style = ? WHERE id" + id ;
            Stmt stmt = db.prepare(sql);
            if( ls != null )
                stmt.bind(1, ls.toJson());
            else
                stmt.bind(1);

            stmt.step() ;

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }
    }

    /**
     * Sets or clears the marker-style JSON of the listed folders; null lets getFolderMarkerStyle
     * look upward.
     */
    public void updateFoldersMarkerStyle(ArrayList<Long> folders, MarkerStyle mk) {
        try {
            String inc = " IN (" + makeInclusionClause(folders) + ")" ;
            String sql = "UPDATE `folders` SET marker_style = ? WHERE id" + inc ;
            Stmt stmt = db.prepare(sql);
            if( mk != null )
                stmt.bind(1, mk.toJson());
            else
                stmt.bind(1);

            stmt.step() ;

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }
    }



    /**
     * The list holds track ids, matched against tracks.id. null clears their marker style, so
     * their waypoints fall back to the folder chain.
     */
    public void updateTracksMarkerStyle(ArrayList<Long> folders, MarkerStyle mk) {
        try {
            String inc = " IN (" + makeInclusionClause(folders) + ")" ;
            String sql = "UPDATE `tracks` SET marker_style = ? WHERE id" + inc ;
            Stmt stmt = db.prepare(sql);
            if( mk != null )
                stmt.bind(1, mk.toJson());
            else
                stmt.bind(1);

            stmt.step() ;

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }
    }

    /**
     * Renames exactly as given, with no clash check; folderNameExists provides that test.
     */
    public void renameFolder(long id, String name) {
        try {
            String sql = "UPDATE `folders` SET name = ? WHERE id = ?";
            Stmt stmt = db.prepare(sql);
            stmt.bind(1, name);
            stmt.bind(2, id);

            stmt.step();

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }
    }


    /**
     * Root gets the localized name without a query. Other ids return their stored name, or null if
     * the row is missing.
     */
    public String getFolderName(long folderId) {
        if( folderId == 0 ) return rootFolderName ;

        try {
            String sql = "SELECT name FROM folders WHERE id = ? LIMIT 1";
            Stmt stmt = db.prepare(sql);
            stmt.bind(1, folderId);

            if( stmt.step() )
                return stmt.column_string(0) ;
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return null;
    }


    /**
     * Returns the parent id, or -1 for the root, for an unknown id, or on failure.
     */
    public long getParentFolder(long folderId) {
        try {
            String sql = "SELECT parent FROM folders WHERE id = ? LIMIT 1";
            Stmt stmt = db.prepare(sql);
            stmt.bind(1, folderId);

            if( stmt.step() )
                return stmt.column_long(0) ;
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return -1 ;
    }

    /**
     * Returns the tracks directly in one folder; subfolders are not searched.
     */
    public ArrayList<Long> getTracksInFolder(long folder) {
        ArrayList<Long> tracks = new ArrayList<>() ;

        try {
            String sql = "SELECT id FROM tracks WHERE folder = ?";
            Stmt stmt = db.prepare(sql);

            stmt.bind(1, folder);

            while (stmt.step()) {

                tracks.add(stmt.column_long(0)) ;
            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return tracks ;
    }

    /**
     * Deletes a folder bottom-up: first its tracks, then each subfolder through deleteFolders
     * (which recurses back here), then its own row. Each step logs its own errors, so a failure
     * lower down does not stop the folder row from being deleted.
     */
    public void deleteFolder(long folder) {
        deleteTracks(getTracksInFolder(folder));
        deleteFolders(getSubfolders(folder));

        try {
            String sql = "DELETE FROM folders WHERE id = ?";
            Stmt stmt = db.prepare(sql);
            stmt.bind(1, folder);

            stmt.step();

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }
    }

    public void deleteFolders(ArrayList<Long> folders) {
        for(long t: folders) deleteFolder(t);
    }

    /**
     * True when the active log (track -1) has at least one point or at least one waypoint.
     * Waypoints are counted only when there are no points.
     */
    public boolean hasActiveTrackLog() {
        try {
            Stmt stmt = db.prepare("SELECT count(*) from points WHERE track = -1");
            if (stmt.step()) {
                if (stmt.column_int(0) > 0) {
                    return true;
                }
                Stmt stmt1 = db.prepare("SELECT count(*) from waypoints WHERE track = -1");
                if (stmt1.step() && stmt1.column_int(0) > 0) {
                    return true;
                }
            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }
        return false;
    }

    /**
     * Loads one waypoint with full detail, including its track id, or returns null if it is
     * absent.
     */
    public WayPoint getWaypoint(long wptId) {
        try {
            String sql = "SELECT ST_Y(geom) as lat, ST_X(geom) as lon, time, ele, name, desc, track FROM `waypoints` WHERE id = ? LIMIT 1";

            Stmt stmt = db.prepare(sql);
            stmt.bind(1, wptId);

            if (stmt.step()) {
                double lat = stmt.column_double(0);
                double lon = stmt.column_double(1);
                Long time = stmt.column_type(2) == jsqlite.Constants.SQLITE_NULL ? null : stmt.column_long(2);
                Double elev =  stmt.column_type(3) == jsqlite.Constants.SQLITE_NULL ? null : stmt.column_double(3);
                String name = stmt.column_string(4);
                String desc = stmt.column_string(5);
                long track = stmt.column_long(6) ;

                WayPoint wpt = new WayPoint(lat, lon, time, elev) ;
                wpt.name = name ;
                wpt.desc = desc ;
                wpt.trackId = track ;
                wpt.id = wptId ;

                return wpt ;
            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return null;
    }

    /**
     * Updates name, norm_name and description together, so the update trigger re-indexes the new
     * upper-cased name. name must be non-null.
     */
    public void updateWaypoint(long wptId, String name, String desc) {
        try {
            String sql = "UPDATE `waypoints` SET name = ?, norm_name = ?, desc = ? WHERE id = ?";
            Stmt stmt = db.prepare(sql);
            stmt.bind(1, name);
            stmt.bind(2, name.toUpperCase(locale)) ;
            stmt.bind(3, desc);
            stmt.bind(4, wptId);

            stmt.step();

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

    }

    /**
     * Deletes the waypoint rows and their search-index rows, matched through docid = waypoint id.
     */
    public void deleteWaypoints(ArrayList<Long> waypoints) {
        try {
            String ids = " IN (" + makeInclusionClause(waypoints) + ")" ;

            Stmt stmt ;

            stmt = db.prepare("DELETE FROM `waypoints` WHERE id" + ids);
            stmt.step() ;

            stmt = db.prepare("DELETE FROM `wpts_index` WHERE docid" + ids);
            stmt.step() ;

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }
    }

    /**
     * Returns the waypoint's track id, -1 meaning the active log. -1 also comes back when the
     * waypoint is missing or the query fails.
     */
    public long getTrackForWaypoint(long wptId) {
        try {
            String sql = "SELECT `track` FROM `waypoints` WHERE id=? LIMIT 1";

            Stmt stmt = db.prepare(sql);
            stmt.bind(1, wptId);
            if (stmt.step()) {
                return stmt.column_long(0);
            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return -1;
    }

    /**
     * The active log's name comes from resources, not from its stored row. Other ids return the
     * stored name, or null.
     */
    public String getTrackName(long id) {
        if( id == -1 )
            return activeTrackLogName ;

        try {
            String sql = "SELECT name from tracks WHERE id = ? LIMIT 1";

            Stmt stmt = db.prepare(sql);
            stmt.bind(1, id);

            if (stmt.step()) {
                return stmt.column_string(0) ;
            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return null ;

    }

    /**
     * Static catalog default set by the constructor; null until the singleton has been built.
     */
    public static MarkerStyle getDefaultMarkerStyle() {
        return defaultCatalogMarkerStyle;
    }

    /**
     * Returns a waypoint's attachments of one type, such as ATTACHMENT_PHOTO, each with its file
     * path.
     */
    public ArrayList<Attachment> getWaypointAttachments(long wptId, int type)  {
        ArrayList<Attachment> attachments = new ArrayList<>();
        try {
            String sql = "SELECT id, type, time, name, desc, path from attachments WHERE wpt = ? AND type = ?";

            Stmt stmt = db.prepare(sql);
            stmt.bind(1, wptId);
            stmt.bind(2, type);

            while( stmt.step() ) {
                Attachment a = new Attachment() ;
                a.id = stmt.column_long(0) ;
                a.type = stmt.column_int(1) ;
                a.time = stmt.column_long(2) ;
                a.name = stmt.column_string(3) ;
                a.desc = stmt.column_string(4) ;
                a.path = stmt.column_string(5) ;
                a.wptId = wptId ;
                attachments.add(a) ;

            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }
        return attachments ;
    }

    /**
     * Adds a photo attachment (type 0, i.e. ATTACHMENT_PHOTO) timestamped now, and returns its id
     * or -1.
     */
    public long addPhoto(long wpt, String caption, String description, String path) {
        try {
            String sql = "INSERT INTO attachments (wpt, name, desc, path, time, type) VALUES (?, ?, ?, ?, ?, 0)";

            Stmt stmt = db.prepare(sql);
            stmt.bind(1, wpt);
            stmt.bind(2, caption);
            stmt.bind(3, description);
            stmt.bind(4, path);
            stmt.bind(5, System.currentTimeMillis());

            stmt.step();

            return db.last_insert_rowid();

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return -1 ;
    }

    /**
     * Always returns an Attachment object. When the id is unknown its fields keep their defaults,
     * so a missing attachment cannot be detected by a null check.
     */
    public Attachment getAttachment(long id) {
        Attachment a = new Attachment() ;

        try {
            String sql = "SELECT wpt, type, time, name, desc, path from attachments WHERE id = ?";

            Stmt stmt = db.prepare(sql);
            stmt.bind(1, id);

            if( stmt.step() ) {
                a.wptId = stmt.column_long(0) ;
                a.type = stmt.column_int(1) ;
                a.time = stmt.column_int(2) ;
                a.name = stmt.column_string(3) ;
                a.desc = stmt.column_string(4) ;
                a.path = stmt.column_string(5) ;
                a.id = id ;
            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }
        return a ;
    }

    /**
     * Removes the attachment rows only; the media files they point to stay on disk.
     */
    public void deleteAttachments(List<Long> ids) {

        try {
            String idsStr = " IN (" + makeInclusionClause(ids) + ")" ;

            String sql = "DELETE FROM `attachments` WHERE id" + idsStr ;
            Stmt stmt = db.prepare(sql);

            stmt.step();
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }
    }


    /**
     * Stores the title in the name column, along with the description.
     */
    public void updateAttachment(long id, String title, String desc) {
        try {
            String sql = "UPDATE `attachments` SET name = ?, desc = ? WHERE id = ?";
            Stmt stmt = db.prepare(sql);
            stmt.bind(1, title);
            stmt.bind(2, desc);
            stmt.bind(3, id);

            stmt.step();

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

    }

    /**
     * Declared by the KML import methods and caught in importKml, which turns it into a null
     * result.
     */
    class KmlImportException extends Throwable {
    }

    /**
     * Builds MULTILINESTRING WKT with one part per run of equal segment values, in list order.
     * Coordinates are lon before lat with six decimals. A one-point part, the last one included,
     * gets its point repeated, since a linestring needs two points. E.g. segments 0, 1, 1 at A, B,
     * C give "MULTILINESTRING((A,A),(B,C))".
     */
    static String geomFromPoints(ArrayList<TrackPoint> pts) {
        // Previous point, repeated to pad a one-point part when a new segment begins.
        TrackPoint last_tp = null ;
        String wkt = "MULTILINESTRING(";
        // Starts at -1 so that the first point of any non-negative segment opens a part.
        int last_segment = -1 ;

        int count = 0 ; // number of points in segment
        for(int i=0 ; i<pts.size() ;) {
            TrackPoint tp = pts.get(i) ;

            boolean new_segment = false ;

            // A change in segment number closes the previous part (padding it if it has one point)
            // and opens a new one. Segments are not sorted, so the sequence 0, 1, 0 gives three
            // parts.
            if( tp.segment != last_segment ) {
                if(i>0) {
                    if (count < 2) // ensure line string contains at least 2 points
                        wkt += String.format(Locale.ROOT, ",%f %f", last_tp.lon, last_tp.lat);
                    wkt += ")," ;
                }

                new_segment = true ;
                last_segment = tp.segment ;
                wkt += "(" ;
                count = 0 ;
            }
            // Within a part, every point after the first is preceded by a comma.
            if( !new_segment )
                wkt += "," ;

            ++count ;

            wkt += String.format(Locale.ROOT, "%f %f", tp.lon, tp.lat);
            last_tp = tp ;
            ++i ;

        }
        // Same padding for the final part. An empty list produces 'MULTILINESTRING())' because no
        // part is ever opened.
        if (count == 1) // ensure the last line string contains at least 2 points
            wkt += String.format(Locale.ROOT, ",%f %f", last_tp.lon, last_tp.lat);
        wkt += "))";

        return wkt ;
    }
    /* import tracks and waypoints to the database */
    private BoundingBox writeImportedTrack(ImportedTrackContainer container, String name, long folder, boolean enforceName, boolean showInGPS)
    {
        // Collects the ids of every track row written, for the final visibility update.
        ArrayList<Long> trackIds = new ArrayList<>() ;
        // Collects every point and waypoint position; their bounding box is the return value.
        ArrayList<GeoPoint> geoPoints = new ArrayList<>() ;

        // The track that imported waypoints attach to. It is a separate '(waypoints)' track when
        // there are no tracks or several, and the single track's id, set in the loop, otherwise.
        // It stays 0 only when there are no waypoints to insert.
        long track_id ;
        long time = container.getTimeStamp();

        // With more than one track, waypoints cannot belong to any one of them, so they get their
        // own track row.
        boolean mergeTracks = container.tracks.size()  > 1 ? true : false ;
        try {

            // A waypoint-only track row has no geometry: NULL bound to GeomFromText yields NULL.
            // Its length is 0 and its duration NULL.
            if ( (container.tracks.isEmpty() ||mergeTracks) && !container.waypoints.isEmpty()) {

                String sql = "INSERT INTO `tracks` ( name, time, duration, length, folder, visibility, geom ) VALUES (?, ?, ?, ?, ?, ?, GeomFromText(?, 4326));";
                Stmt stmt = db.prepare(sql);
                stmt.bind(1, name + " (waypoints)") ;
                stmt.bind(2, time) ;
                stmt.bind(3) ;
                stmt.bind(4, 0.0) ;

                stmt.bind(5, folder);
                stmt.bind(6, showInGPS ? 1 : 0) ;
                stmt.bind(7) ;

                stmt.step();
                track_id = db.last_insert_rowid() ;
                trackIds.add(track_id) ;
            } else
                track_id = 0 ;



            Stmt stmt ;

            for(ImportedTrackContainer.Track track: container.tracks) {

                ArrayList<TrackPoint> segments = track.pts;

                Double duration = Track.computeDuration(segments) ;
                Double length = Track.computeLength(segments) ;

                // simplify and store as multi-linestring

                String geom = geomFromPoints(segments) ;

                String sql = "INSERT INTO `tracks` ( name, time, duration, length, folder,  visibility, geom ) VALUES (?, ?, ?, ?, ?, ?, " +
                        "CastToMultiLinestring(Simplify(Transform(GeomFromText(?, 4326), 3857), 20.0)" +
                        ")" +
                        ")";

                stmt = db.prepare(sql);

                String trackName = track.name ;

                // Name choice: merged tracks with a null or empty name take the container name,
                // and so does every track when enforceName is set. A single track keeps an empty
                // name; only a null one is replaced. selectTrackName then makes the result unique
                // in the folder.
                if( mergeTracks ) {
                    if( trackName == null || trackName.isEmpty() || enforceName )
                        trackName = name ;
                } else {
                    if( trackName == null || enforceName )
                        trackName = name ;
                }


                stmt.bind(1, selectTrackName(trackName, folder)) ;
                stmt.bind(2, time) ;

                if(duration != null) stmt.bind(3, duration.doubleValue()) ;
                else stmt.bind(3) ;

                if(length != null) stmt.bind(4, length) ;
                else stmt.bind(4) ;

                stmt.bind(5, folder);
                stmt.bind(6, showInGPS ? 1 : 0);
                stmt.bind(7, geom) ;

                stmt.step();
                long tid = db.last_insert_rowid() ;

                trackIds.add(tid) ;

                // A single track becomes the owner of the container's waypoints.
                if( !mergeTracks )
                    track_id = tid ;

                // Each track's point inserts run in their own transaction, so the many inserts
                // commit together. The track row above was written before this transaction began.
                db.prepare("BEGIN TRANSACTION").step() ;
                // write track points

                if (!segments.isEmpty()) {

                    sql = "INSERT INTO `points` (`ele`, `time`, `geom`, `seg`, `track`, `dist`) VALUES ( ?, ?, GeomFromText(?, 4326), ?, ?, ?)";

                    stmt = db.prepare(sql);

                    // dist is the running length within the track. When the segment number
                    // changes, last is cleared, so the gap between segments is not counted. Points
                    // A and B in segment 0 and C in segment 1 store 0, |AB| and |AB|.
                    float dist = 0.f ;
                    int last_segment = -1 ;
                    TrackPoint last = null ;

                    for (TrackPoint tp : segments) {

                        if( tp.segment != last_segment ) {
                            last_segment = tp.segment ;
                            last = null ;
                        }

                        if( last != null )
                            dist += new GeoPoint(last.lat, last.lon).distanceToAsDouble(new GeoPoint(tp.lat, tp.lon));

                        if (stmt != null) {

                            // The one prepared statement is reused: reset and cleared of the
                            // previous row's values before new values are bound.
                            stmt.clear_bindings();
                            stmt.reset();

                            String wkt = String.format(Locale.ROOT, "POINT(%f %f)", tp.lon, tp.lat);
                            if (tp.hasElevation()) stmt.bind(1, tp.ele);
                            else
                                stmt.bind(1);

                            if (tp.hasTime()) stmt.bind(2, tp.ts);
                            else stmt.bind(2);

                            stmt.bind(3, wkt);
                            stmt.bind(4, tp.segment);
                            stmt.bind(5, tid) ;
                            stmt.bind(6, dist) ;

                            stmt.step();

                            geoPoints.add(new GeoPoint(tp.lat, tp.lon));
                        }

                        last = tp ;
                    }
                }

                db.prepare("COMMIT TRANSACTION").step() ;
            }

            // All waypoints go in within one transaction, each linked to track_id.
            db.prepare("BEGIN TRANSACTION").step() ;

            // populate waypoints
            String sql = "INSERT INTO `waypoints` (`ele`, `time`, `name`, `desc`, `geom`, `track`, `norm_name`) VALUES ( ?, ?, ?, ?, GeomFromText(?, 4326), ?, ?)";
            stmt = db.prepare(sql);

            for (WayPoint wp : container.waypoints) {
                stmt.clear_bindings();
                stmt.reset();

                String wkt = String.format(Locale.ROOT, "POINT(%f %f)", wp.lon, wp.lat);
                if (wp.hasElevation()) stmt.bind(1, wp.ele);
                else
                    stmt.bind(1);

                if (wp.hasTime()) stmt.bind(2, wp.ts);
                else stmt.bind(2);

                stmt.bind(3, wp.name);
                stmt.bind(4, wp.desc);
                stmt.bind(5, wkt);
                stmt.bind(6, track_id);
                // norm_name feeds the search index through the insert trigger; a waypoint without
                // a name gets NULL there.
                if (wp.name != null) stmt.bind(7, wp.name.toUpperCase(locale));
                else stmt.bind(7);

                geoPoints.add(new GeoPoint(wp.lat, wp.lon));

                stmt.step();
            }

            db.prepare("COMMIT TRANSACTION").step() ;

            // Returns null when nothing with a position was written, otherwise the box around all
            // points and waypoints. With showInGPS set, the folder above the new tracks is also
            // marked visible.
            if( geoPoints.isEmpty() )
                return null ;
            else {
                if( showInGPS)
                    setTracksVisibility(trackIds, true, true);

                return BoundingBox.fromGeoPoints(geoPoints);
            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
            // Rolls back the open transaction. Rows committed earlier, such as track rows and the
            // points of earlier tracks, remain.
            rollbackTransaction();
        }


        return null;
    }

    /**
     * Imports a parsed track container into folder, always naming tracks after name (made unique),
     * and returns the area it covers or null.
     */
    public BoundingBox importTrackContainer(ImportedTrackContainer container, String name, long folder, boolean showInGPS) {

        return writeImportedTrack(container, name, folder, true, showInGPS);
    }

    /**
     * Writes a container's styles for one overlay in a single transaction. Each KmlStyle is
     * Java-serialized into data with a NULL uri, and each style-map entry stores its target id in
     * uri with NULL data. resolveStyle tells the two kinds apart by which column is NULL.
     */
    public void writeStyles(long overlayId, HashMap<String, KmlStyle> styles, HashMap<String, String> styleMap) {

        try {
            db.prepare("BEGIN TRANSACTION").step() ;

              // populate styles
            String sql = "INSERT INTO styles ( id, overlay, data, uri ) VALUES ( ?, ?, ?, ?)";
            Stmt stmt = db.prepare(sql);

            for(Map.Entry<String, KmlStyle> entry: styles.entrySet()) {

                String id = entry.getKey() ;
                KmlStyle style = entry.getValue() ;

                // A fresh stream per style makes each blob a standalone serialization that
                // readObject can read on its own.
                ByteArrayOutputStream baos = new ByteArrayOutputStream() ;
                ObjectOutputStream oss = new ObjectOutputStream(baos) ;
                oss.writeObject(style);
                oss.flush();

                stmt.bind(1, id) ;
                stmt.bind(2, overlayId) ;
                stmt.bind(3, baos.toByteArray());
                stmt.bind(4);

                stmt.step() ;
                // Clearing and resetting after each step lets the one prepared statement serve
                // both loops.
                stmt.clear_bindings() ;
                stmt.reset() ;
            }


            for(Map.Entry<String, String> entry: styleMap.entrySet()) {

                String id = entry.getKey() ;
                String uri = entry.getValue() ;

                stmt.bind(1, id) ;
                stmt.bind(2, overlayId) ;
                stmt.bind(3) ;
                stmt.bind(4, uri);

                stmt.step() ;
                stmt.clear_bindings() ;
                stmt.reset() ;
            }


            db.prepare("COMMIT TRANSACTION").step() ;

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
            rollbackTransaction();
        } catch (IOException e) {
            // A serialization failure rolls back every style of this overlay.
            e.printStackTrace();
            rollbackTransaction();
        }
    }

    /**
     * Undoes the open transaction; if none is open, the error is only logged.
     */
    private void rollbackTransaction() {
        try {
            db.prepare("ROLLBACK TRANSACTION").step() ;
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }
    }

    /**
     * Stores one KML feature as an overlays row and, for containers, also their styles and all
     * children beneath. parentFolder -1 marks a top-level feature, which is stored hidden whatever
     * its own flag says. Features with no bounding box, or of a type not handled below, are not
     * stored, and neither are their children.
     */
    public void insertKmlFeature(KmlFeature feature, long parentFolder, long rootFolder) {

        int type = OVR_DOCUMENT ;
        String name = feature.name ;
        String description = feature.description ;
        int visibility = parentFolder == -1 ? 0 : ( feature.visibility ? 1 : 0	);

        BoundingBox bb = feature.getBoundingBox() ;
        if( bb == null ) return ;

        byte[] data = null ;

        ByteArrayOutputStream baos = new ByteArrayOutputStream() ;

        try {
            ObjectOutputStream oss = new ObjectOutputStream(baos);

            // Blob layout by type, to be read back in the same order: a placemark writes geometry,
            // style URI and inline style; a ground overlay writes colour, draw order, rotation,
            // icon link and bounds; a folder or document writes its placemarks and ground
            // overlays.
            if( feature instanceof KmlPlacemark ) {
                KmlPlacemark placemark = (KmlPlacemark)feature ;
                type = OVR_PLACEMARK ;
                oss.writeObject(placemark.geometry);
                oss.writeObject(placemark.styleUri);
                oss.writeObject(placemark.inlineStyle);
            }
            else if( feature instanceof KmlGroundOverlay ) {
                KmlGroundOverlay overlay = (KmlGroundOverlay)feature ;
                type = OVR_GROUNDOVERLAY ;

                oss.writeInt(overlay.color);
                oss.writeFloat(overlay.drawOrder) ;
                oss.writeFloat(overlay.rotation) ;
                oss.writeObject(overlay.iconHref);
                oss.writeObject(overlay.bounds);
            }
            else if( feature instanceof KmlFolder ) {
                type = OVR_FOLDER ;
                KmlFolder folder = (KmlFolder)feature ;
                oss.writeObject(folder.placemarks);
                oss.writeObject(folder.groundOverlays);
            } else if( feature instanceof KmlDocument ) {
                type = OVR_DOCUMENT ;
                KmlDocument document = (KmlDocument)feature ;
                oss.writeObject(document.placemarks);
                oss.writeObject(document.groundOverlays);
            } else return ;

            oss.flush();
            data = baos.toByteArray() ;


        } catch (IOException e) {
            // If serialization throws, data stays null and the row is still inserted without a
            // blob.
            e.printStackTrace();
        }

        try {

            String sql = "INSERT INTO `overlays` ( name, description, type, visibility, parent, root, data, geom )" +
                    "VALUES ( ?, ?, ?, ?, ?, ?, ?, GeomFromText(?, 4326)) ";
            Stmt stmt = db.prepare(sql);
            stmt.bind(1, name);
            stmt.bind(2,  description);
            stmt.bind(3, type);
            stmt.bind(4, visibility);
            stmt.bind(5, parentFolder);
            stmt.bind(6, rootFolder);
            stmt.bind(7, data) ;

            // Closed ring around the box: west-south, west-north, east-north, east-south and back
            // to the start, longitude first. W 23, S 37, E 24, N 38 gives 'POLYGON((23.000000
            // 37.000000, 23.000000 38.000000, 24.000000 38.000000, 24.000000 37.000000, 23.000000
            // 37.000000))'.
            String wkt = String.format(Locale.ROOT, "POLYGON((%1$f %2$f, %1$f %4$f, %3$f %4$f, %3$f %2$f, %1$f %2$f))",
                    bb.getLonWest(), bb.getLatSouth(), bb.getLonEast(), bb.getLatNorth());

            stmt.bind(8, wkt) ;
            stmt.step() ;
            // Read before the styles are written, because those inserts go into another table and
            // would replace last_insert_rowid.
            long id = db.last_insert_rowid() ;

            if( feature instanceof KmlContainer ) {
                KmlContainer container = (KmlContainer) feature;

                // write styles

                writeStyles(id, container.styles, container.styleMap);

              // write children with current folder as parent

                for ( int i=0 ; i<container.children.size() ; i++ ) {
                    // Children get this row as parent. At the first level root becomes this id;
                    // below that it is passed down unchanged.
                    insertKmlFeature(container.children.get(i), id, parentFolder == -1 ? id : rootFolder) ;
                }
            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }


    }

    /**
     * Finds the KmlStyle for styleId as seen from overlay parent. An alias row may first replace
     * the id with its uri, and then a data row for that id is deserialized. When this overlay has
     * neither, the search repeats from its parent overlay. null comes back at the top (-1), for a
     * missing overlay, or on any error.
     */
    public KmlStyle resolveStyle(String styleId, long parent) {
        try {
            // query for indirect link to style id

            String sql = "SELECT uri FROM styles WHERE id = ? AND data IS NULL AND overlay = ?" ;
            Stmt stmt = db.prepare(sql);

            stmt.bind(1, styleId);
            stmt.bind(2, parent);

            // For example, an alias 'm1' pointing to 's1' stored for overlay 5 makes the next
            // query look up 's1' in overlay 5.
            String resolvedId = styleId ;
            if( stmt.step() )
                resolvedId = stmt.column_string(0) ;

            sql = "SELECT data FROM styles WHERE id = ? AND uri IS NULL AND overlay = ?" ;
            stmt = db.prepare(sql);

            stmt.bind(1, resolvedId);
            stmt.bind(2, parent);

            if( stmt.step() ) {
                byte[] data = stmt.column_bytes(0) ;

                ByteArrayInputStream bi = new ByteArrayInputStream(data) ;
                ObjectInputStream ois = new ObjectInputStream(bi) ;

                return (KmlStyle) ois.readObject();
            }

            sql = "SELECT parent FROM overlays WHERE id = ?" ;
            stmt = db.prepare(sql) ;
            stmt.bind(1, parent) ;

            if( stmt.step() ) {
                long parentId = stmt.column_long(0) ;
                if( parentId == -1 ) return null ;

                // The original styleId, not the alias result, is passed upward, so each level
                // resolves aliases on its own.
                return resolveStyle(styleId, parentId) ;
            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Imports a KML tree into folder. With createFolders, each container becomes its own folder;
     * otherwise every placemark in the tree becomes a track or waypoint directly in folder.
     * Returns the covered area, or null.
     */
    public BoundingBox importKml(KmlFeature feature, String name, long folder, boolean createFolders, boolean showInGPS)  {

        try {
            if( createFolders ) {
                return importKmlFeature(feature, name, folder, null, showInGPS) ;
            } else
                return importKmlFeatureFlat(feature, name, folder, null, showInGPS) ;

        } catch (KmlImportException e) {
            return null ;
        }
    }

    /**
     * Converts a container's placemarks into the import form. Point placemarks become waypoints
     * without time, and a line string becomes a one-segment track. A multi-geometry becomes one
     * track whose line strings are numbered as segments 0, 1, 2; other geometries are skipped.
     * With copyRecursive, child containers are flattened into the same tc.
     */
    private void convertKmlFeature(KmlContainer container, ImportedTrackContainer tc, boolean copyRecursive) {

        for( KmlPlacemark pm : container.placemarks ) {
            if( pm.geometry instanceof KmlPoint) {
                KmlPoint pt = (KmlPoint)pm.geometry ;

                WayPoint wp = new WayPoint(pt.coord.lat, pt.coord.lon, null, pt.coord.ele) ;
                wp.name = pm.name ;
                wp.desc = pm.description ;

                tc.waypoints.add(wp) ;
            } else if( pm.geometry instanceof KmlLineString) {
                KmlLineString ls = (KmlLineString)pm.geometry ;

                ArrayList<TrackPoint> track = new ArrayList<>() ;

                for(com.misanix.hellaspath.model.kml.GeoPoint c : ls.coordinates ) {
                    TrackPoint point = new TrackPoint() ;
                    point.lat = c.lat ; point.lon = c.lon ; point.ele = c.ele ;
                    point.segment = 0 ;

                    track.add(point) ;
                }

                ImportedTrackContainer.Track r = new ImportedTrackContainer.Track(pm.name, track) ;
                r.name = pm.name ;

                tc.tracks.add(r) ;

            } else if( pm.geometry instanceof KmlMultiGeometry) {
                KmlMultiGeometry mg = (KmlMultiGeometry)pm.geometry ;

                // segment advances only after a line string, so non-line parts leave no gaps in
                // the numbering.
                int segment = 0 ; ArrayList<TrackPoint> track = new ArrayList<>() ;

                for(KmlGeometry g: mg.geometries ) {
                    if( g instanceof KmlLineString) {
                        KmlLineString ls = (KmlLineString) g ;
                        for(com.misanix.hellaspath.model.kml.GeoPoint c : ls.coordinates ) {
                            TrackPoint point = new TrackPoint() ;
                            point.lat = c.lat ; point.lon = c.lon ; point.ele = c.ele ;
                            point.segment = segment ;
                            track.add(point) ;
                        }

                        ++segment ;
                    }
                }

                ImportedTrackContainer.Track r = new ImportedTrackContainer.Track(pm.name, track) ;
                r.name = pm.name ;
                tc.tracks.add(r) ;
            }

        }

        if( copyRecursive ) {
            for(KmlContainer container1 : container.children) {
                convertKmlFeature(container1, tc, copyRecursive);
            }
        }

    }

    /**
     * Nested import. Each container gets a folder named after name at the top level, and after its
     * feature name or 'folder' below. Its own placemarks are written into that folder without
     * forcing names, then each child is imported beneath it. Non-container features return null;
     * the result is the union of every area written.
     */
    private BoundingBox importKmlFeature(KmlFeature feature, String name, long folder, KmlFeature parent, boolean showInGPS) throws KmlImportException {

        if( feature instanceof KmlContainer ) {
            KmlContainer container = (KmlContainer)feature ;
            // Starts from an empty box and grows it with concat, so a container that writes
            // nothing still returns this empty box rather than null.
            BoundingBox bb = new BoundingBox() ;

            // create a folder for this feature

            String folderName ;
            if ( parent == null )
                folderName = name ;
            else {
                String featureName = feature.name ;
                folderName = featureName == null || featureName.isEmpty() ? "folder" : featureName ;
            }

            long new_folder = createFolder(folderName, folder) ;

            ImportedTrackContainer tc = new ImportedTrackContainer() ;
            
            // false keeps child containers out of this folder; the loop below imports them
            // separately.
            convertKmlFeature(container, tc, false);

            BoundingBox bb2 = writeImportedTrack(tc, folderName, new_folder, false, showInGPS) ;

            if( bb2 != null) bb = bb.concat(bb2);

            for(KmlFeature f1: container.children ) {
                BoundingBox bb1 = importKmlFeature(f1, null, new_folder, feature, showInGPS) ;
                if( bb1 != null ) bb = bb.concat(bb1);
            }

            return bb ;


        }

        return null ;
    }

    /**
     * Flat import: the whole tree is collected into one container and written into folder. Every
     * track is named folderName and then made unique as 'name (1)', 'name (2)' and so on.
     * importKml passes a null parent, so folderName is always name here.
     */
    private BoundingBox importKmlFeatureFlat(KmlFeature feature, String name, long folder, KmlFeature parent, boolean showInGPS) throws KmlImportException {

        if( feature instanceof KmlContainer ) {
            KmlContainer container = (KmlContainer)feature ;

            String folderName ;
            if ( parent == null )
                folderName = name ;
            else {
                String featureName = feature.name ;
                folderName = featureName == null || featureName.isEmpty() ? "folder" : featureName ;
            }

            ImportedTrackContainer tc = new ImportedTrackContainer() ;

            convertKmlFeature(container, tc, true);

            return writeImportedTrack(tc, folderName, folder, true, showInGPS) ;

        }

        return null ;
    }

    /**
     * Returns the folder's line style, or the nearest ancestor's when its own is NULL. Root is
     * given the catalog default at creation, so null normally means a missing id, an error, or a
     * chain with no style at all.
     */
    public LineStyle getFolderLineStyle(long id) {
        try {
            String sql = "SELECT line_style, parent FROM folders WHERE id = ?";
            Stmt stmt = db.prepare(sql);

            stmt.bind(1, id);

            if( stmt.step() ) {
                if( stmt.column_type(0) != jsqlite.Constants.SQLITE_NULL ) {
                    String json = stmt.column_string(0);
                    return LineStyle.parseJson(json);
                } else {
                    long parent = stmt.column_long(1) ;
                    if( parent != -1 )
                        return getFolderLineStyle(parent) ;
                }
            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return null ;
    }
    /**
     * A track without a line style of its own inherits its folder's, resolved up the folder chain.
     */
    public LineStyle getTrackLineStyle(long id) {
        try {
            String sql = "SELECT line_style, folder FROM tracks WHERE id = ?";
            Stmt stmt = db.prepare(sql);

            stmt.bind(1, id);

            if( stmt.step() ) {
                if( stmt.column_type(0) != jsqlite.Constants.SQLITE_NULL ) {
                    String json = stmt.column_string(0);
                    return LineStyle.parseJson(json);
                } else {
                    long parent = stmt.column_long(1) ;
                    return getFolderLineStyle(parent) ;
                }
            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return null ;
    }

    /**
     * Marker style with the same upward inheritance as getFolderLineStyle; a parsed style is
     * normalized before it is returned.
     */
    public MarkerStyle getFolderMarkerStyle(long id) {
        try {
            String sql = "SELECT marker_style, parent FROM folders WHERE id = ?";
            Stmt stmt = db.prepare(sql);

            stmt.bind(1, id);

            if( stmt.step() ) {
                if( stmt.column_type(0) != jsqlite.Constants.SQLITE_NULL ) {
                    String json = stmt.column_string(0);
                    MarkerStyle mk = MarkerStyle.parseJson(json) ;
                    mk.normalize() ;
                    return mk ;
                } else {
                    long parent = stmt.column_long(1) ;
                    if( parent != -1 )
                        return getFolderMarkerStyle(parent) ;
                    else return null ;
                }
            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return null ;
    }

    /**
     * Returns the track's own marker style, or else the one resolved from its folder chain.
     */
    public MarkerStyle getTrackMarkerStyle(long id) {
        try {
            String sql = "SELECT marker_style, folder FROM tracks WHERE id = ?";
            Stmt stmt = db.prepare(sql);

            stmt.bind(1, id);

            if( stmt.step() ) {
                if( stmt.column_type(0) != jsqlite.Constants.SQLITE_NULL ) {
                    String json = stmt.column_string(0);
                    MarkerStyle mk = MarkerStyle.parseJson(json) ;
                    mk.normalize() ;
                    return mk ;
                } else
                    return getFolderMarkerStyle(stmt.column_long(1)) ;
                }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return null ;
    }

    /**
     * Resolution order for a waypoint: its own style, then its track's, then the folder chain.
     * Active-log waypoints reach the style stored on track row -1.
     */
    public MarkerStyle getWaypointMarkerStyle(long id) {
        try {
            String sql = "SELECT style, track FROM waypoints WHERE id = ?";
            Stmt stmt = db.prepare(sql);

            stmt.bind(1, id);

            if( stmt.step() ) {
                if( stmt.column_type(0) != jsqlite.Constants.SQLITE_NULL ) {
                    String json = stmt.column_string(0);
                    MarkerStyle mk = MarkerStyle.parseJson(json) ;
                    mk.normalize();
                    return mk ;
                } else
                    return getTrackMarkerStyle(stmt.column_long(1)) ;
            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return null ;
    }

    /**
     * Flattens the given tracks, plus every track found recursively under the given folders, into
     * result. Each track's points become one entry, and its waypoints are added to the shared
     * list. The folders themselves leave no trace in result.
     */
    public void merge(ArrayList<Long> tracks, ArrayList<Long> folders, ImportedTrackContainer result) {
            for(long id: tracks) {
                String name = getTrackName(id) ;
                ArrayList<TrackPoint> pts = getTrackPoints(id) ;
                ArrayList<WayPoint> wpts = getWaypoints(id) ;

                result.tracks.add(new ImportedTrackContainer.Track(name, pts)) ;
                result.waypoints.addAll(wpts) ;

            }
            for(long f: folders) {
                ArrayList<Long> tracks_id = getTracksInFolder(f) ;
                ArrayList<Long> subfolders_id = getSubfolders(f);

                merge(tracks_id, subfolders_id, result);
            }
        }

    /**
     * Sets or clears the waypoints' own marker style; null makes them fall back to their track's.
     */
    public void updateWaypointsStyle(ArrayList<Long> waypoints, MarkerStyle mk) {
        try {
            String ids = " IN (" + makeInclusionClause(waypoints) + ")" ;
            String sql = "UPDATE `waypoints` SET style = ? WHERE id" + ids ;
            Stmt stmt = db.prepare(sql);
            if( mk != null )
                stmt.bind(1, mk.toJson());
            else
                stmt.bind(1);

            stmt.step() ;

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }
    }

    /**
     * True only when the stored visibility is exactly 1; a missing track or an error reads as
     * hidden.
     */
    public boolean getTrackVisibility(long id) {
        try {
            String sql = "SELECT visibility FROM `tracks` WHERE id = ?";
            Stmt stmt = db.prepare(sql);
            stmt.bind(1, id);

            if (stmt.step()) {
                return stmt.column_int(0) == 1 ;
            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return false;
        
    }

    /**
     * Gives the active log row (-1) a placeholder geometry spanning bb, so extent and
     * spatial-index queries can cover it. The geometry is two vertical lines along the west and
     * east edges, transformed to 3857. A null bb sets geom to NULL. The numbers are formatted into
     * the SQL text, with Locale.ROOT keeping dot decimals.
     */
    public void updateActiveTrack(BoundingBox bb) {
        try {
            String geomWKT = "null" ;

            if( bb != null ) {
                geomWKT = String.format(Locale.ROOT, "Transform(GeomFromText('MULTILINESTRING((%1$f %2$f, %1$f %4$f), (%3$f %4$f, %3$f %2$f))', 4326), 3857)",
                        bb.getLonWest(), bb.getLatSouth(), bb.getLonEast(), bb.getLatNorth());
            }

            String sql = "UPDATE `tracks` SET geom = " + geomWKT + " WHERE id = -1" ;
            db.prepare(sql).step() ;
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }
    }

    /**
     * Copies, rather than moves, the listed waypoints into trackId. The copies get default
     * visibility 1 and no style of their own, and the insert trigger indexes their copied
     * norm_name.
     */
    public void copyWaypointsToTrack(long trackId , ArrayList<Long> ids) {
        try {
            String idsString = " IN (" + makeInclusionClause(ids) + ")" ;

            String sql = "INSERT INTO `waypoints` ( time, ele, name, norm_name, desc,  geom, track ) " +
                    "SELECT time, ele, name, norm_name, desc, geom, ?" +
                    " FROM `waypoints` WHERE id" + idsString;

            Stmt stmt = db.prepare(sql);
            stmt.bind(1, trackId);
            stmt.step();

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

    }

    /**
     * Changes only the caption, stored in name; the description is untouched.
     */
    public void updatePhotoCaption(long id,  String caption) {
        try {
            String sql = "UPDATE attachments SET name = ? WHERE id = ?" ;
            Stmt stmt = db.prepare(sql) ;
            stmt.bind(1, caption) ;
            stmt.bind(2, id) ;

            stmt.step() ;

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

    }

    // save route as a track in the tracks db
    public void saveRoute(Route route, String name, long folderId) {

        try {

            // Stores a route as a visible track with NULL duration and the route's length. Its
            // geometry is built as in saveTrackLog, and its points are copied in one transaction
            // with a per-segment running distance, as in writeImportedTrack. The name is used as
            // given.
            ArrayList<TrackPoint> pts = route.getTrack();

            // length() is widened to double and boxed.
            Double length = (double) route.length() ;

            // simplify and store as multi-linestring
            String geom = TrackLogDatabase.geomFromPoints(pts) ;

            String sql = "INSERT INTO `tracks` ( name, time, duration, length, folder,  geom, visibility ) " +
                    "VALUES (?, ?, ?, ?, ?, CastToMultiLinestring(Simplify(Transform(GeomFromText(?, 4326), 3857), 20.0)), 1);";

            Stmt stmt = db.prepare(sql);
            stmt.bind(1, name) ;
            stmt.bind(2, System.currentTimeMillis()) ;

            stmt.bind(3);

            if(length!= null) stmt.bind(4, length.doubleValue()) ;
            else stmt.bind(4) ;

            stmt.bind(5, folderId);
            stmt.bind(6, geom) ;

            stmt.step();
            // Read before the transaction starts, since the point inserts would replace it.
            long track_id = db.last_insert_rowid() ;

            db.prepare("BEGIN TRANSACTION").step() ;
            // write track points

            sql = "INSERT INTO `points` (`ele`, `time`, `geom`, `seg`, `track`, `dist`) VALUES ( ?, ?, GeomFromText(?, 4326), ?, ?, ?)";

            stmt = db.prepare(sql);

            float dist = 0.f ;
            int last_segment = -1 ;
            TrackPoint last = null ;

            for (TrackPoint tp : pts) {

                if( tp.segment != last_segment ) {
                    last_segment = tp.segment ;
                    last = null ;
                }

                if( last != null )
                    dist += new GeoPoint(last.lat, last.lon).distanceToAsDouble(new GeoPoint(tp.lat, tp.lon));

                if (stmt != null) {

                    stmt.clear_bindings();
                    stmt.reset();

                    String wkt = String.format(Locale.ROOT, "POINT(%f %f)", tp.lon, tp.lat);
                    if (tp.hasElevation()) stmt.bind(1, tp.ele);
                    else
                        stmt.bind(1);

                    if (tp.hasTime()) stmt.bind(2, tp.ts);
                    else stmt.bind(2);

                    stmt.bind(3, wkt);
                    stmt.bind(4, tp.segment);
                    stmt.bind(5, track_id) ;
                    stmt.bind(6, dist) ;

                    stmt.step();

                }

                last = tp ;
            }

            db.prepare("COMMIT TRANSACTION").step() ;

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        Log.i(TAG, "Route saved: " + name) ;
    }

    /**
     * Prefers the extent of the stored track geometry. When that is NULL, as on a waypoint-only
     * track, it computes a box from the track's points and waypoints, joining the two when both
     * exist and returning null when neither does.
     */
    public  BoundingBox getTrackBoundingBox(long id) {
        BoundingBox bb = getTrackExtents(id) ;
        if( bb != null )
            return bb ;

        // fall back to waypoints and track points

        ArrayList<WayPoint> wpts = getWaypoints(id) ;
        ArrayList<TrackPoint> pts = getTrackPoints(id) ;

        BoundingBox bb1 = Track.computeBoundingBox(pts);
        BoundingBox bb2 = Track.computeBoundingBoxOfWaypoints(wpts) ;

        if( bb1 == null && bb2 != null)
            bb = bb2 ;
        else if( bb2 == null && bb1 != null)
            bb = bb1 ;
        else if( bb2 == null)
            bb = null ;
        else bb = bb2.concat(bb1) ;

        return bb ;
    }

    /**
     * Copies track rows from a backup file into this database through ATTACH, and INSERT OR IGNORE
     * skips rows whose id already exists. Only the tracks table is read, and SELECT * requires the
     * backup's tracks columns to match in number and order. DETACH runs in finally so the alias is
     * released even when the copy fails; true means both statements ran.
     */
    public boolean restore(File backup) {
        try {
            String sql = "ATTACH DATABASE ? AS other";
            Stmt stmt = db.prepare(sql) ;
            stmt.bind(1, backup.getAbsolutePath()) ;
            stmt.step() ;

            try {
                sql = "INSERT OR IGNORE INTO tracks SELECT * FROM other.tracks" ;
                db.prepare(sql).step() ;
            } finally {
                db.prepare("DETACH DATABASE other").step() ;
            }
            return true ;


        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return false ;
    }

    /**
     * Creates a waypoint on the active log and attaches the photo at path to it, captioned with
     * title; returns the waypoint id.
     */
    public long addPhotoWayPoint(double lat, double lon, Double ele, Long time, String title, MarkerStyle mk, String path) {
        long id = addWayPoint(lat, lon, ele, time, title, null, mk) ;
        addPhoto(id, title, null, path);
        return id ;
    }

    /**
     * Same for an audio recording, which gets no caption.
     */
    public long addAudioWayPoint(double lat, double lon, Double ele, Long time, String title, MarkerStyle mk, String path) {
        long id = addWayPoint(lat, lon, ele, time, title, null, mk) ;
        addAudio(id, path);
        return id ;
    }

    public List<Attachment> getPhotos(long wpt) {
        return getWaypointAttachments(wpt, ATTACHMENT_PHOTO) ;
    }

    /**
     * Returns the first audio attachment, or null, treating a waypoint as having at most one.
     */
    public Attachment getAudio(long wpt) {
        List<Attachment> audio = getWaypointAttachments(wpt, ATTACHMENT_AUDIO);

        if(audio.isEmpty())
            return null ;
        return audio.get(0) ;

    }

    /**
     * Deletes the audio file first, then every audio attachment row of the waypoint.
     */
    public void deleteAudio(long wpt) {
        Attachment a = getAudio(wpt) ;
        if( a != null ) {
            File file = new File(a.path) ;
            file.delete() ;
        }

        try {
            String sql = "DELETE FROM `attachments` WHERE wpt = ? AND type = ?";

            Stmt pstmt = db.prepare(sql);
            pstmt.bind(1, wpt);
            pstmt.bind(2, ATTACHMENT_AUDIO);

            pstmt.step();

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

    }

    /**
     * Audio attachments are stored without a name or description.
     */
    public void addAudio(long wpt, String path) {
        try {
            String sql = "INSERT INTO `attachments` (wpt, type, path, time) VALUES (?, ?, ?, ?)";

            Stmt pstmt = db.prepare(sql);
            pstmt.bind(1, wpt);
            pstmt.bind(2, ATTACHMENT_AUDIO);
            pstmt.bind(3, path);
            pstmt.bind(4, System.currentTimeMillis()) ;

            pstmt.step();

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

    }

    /**
     * Full-text search over waypoint names, with the distance from a point. Active-log waypoints
     * are included because their track row -1 satisfies the join. Parameters after the MATCH term
     * are numbered as they are added: with no maxDist and limit 10, the limit is bound at 4; with
     * both set, maxDist is at 4 and limit at 5. order 0 sorts by distance and any other value by
     * name.
     */
    public ArrayList<SearchResult> queryWptsLoc(String query, double latitude, double longitude, Double maxDist, Integer limit, int order) {
        // The distance is computed after transforming both the waypoint and the given point into
        // SRID 2100.
        String sql = "SELECT wpts.id, wpts.name as name, tracks.name, ST_Distance(Transform(wpts.geom,2100), Transform(MakePoint(?, ?, 4326), 2100)) as distance, ST_X(wpts.geom) as lon, ST_Y(wpts.geom) as lat" +
                " FROM waypoints as wpts " +
                "join tracks on tracks.id = wpts.track " +
                "join wpts_index on docid = wpts.id " +
                " WHERE wpts.ROWID IN (SELECT docid FROM wpts_index WHERE wpts_index MATCH  ?) " ;

        // The computed distance alias is filtered in WHERE, which SQLite allows.
        if( maxDist != null )
            sql += " AND distance < ? " ;

        sql += order == 0 ? "ORDER BY distance ASC" : "ORDER BY name ASC" ;
        if( limit != null )
            sql += " LIMIT ?" ;

        ArrayList<SearchResult> results = new ArrayList<>() ;
        try {
            Stmt stmt = db.prepare(sql) ;

            stmt.bind(1, longitude);
            stmt.bind(2, latitude);
            stmt.bind(3, query);

            int count = 4 ;

            if( maxDist != null )
                stmt.bind(count++, maxDist.doubleValue()) ;
            if( limit != null )
                stmt.bind(count++, limit.intValue());

            while (stmt.step()) {
                long id = stmt.column_long(0);
                String name = stmt.column_string(1);
                String trackName = stmt.column_string(2);
                double dist = stmt.column_double(3);
                double lon = stmt.column_double(4);
                double lat = stmt.column_double(5);

                SearchResult result = new SearchResult();
                result.coords = new GeoPoint(lat, lon) ;
                result.title = name;
                result.subTitle = trackName;
                result.id = id ; result.dist = dist ; result.type = 2 ;

                results.add(result);
            }


        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return results ;
    }

    /**
     * Name-only search: an FTS MATCH on the index content, sorted by name, with no distance. Ids
     * come from rowid, which equals waypoints.id because id is the INTEGER PRIMARY KEY.
     */
    public ArrayList<SearchResult> queryWpts(String query, Integer limit) {
        String sql = "SELECT wpts.rowid, wpts.name as name, tracks.name, ST_X(wpts.geom) as lon, ST_Y(wpts.geom) as lat" +
                " FROM waypoints as wpts " +
                "join wpts_index on docid = wpts.rowid " +
                "join tracks on tracks.id = wpts.track " +
                "WHERE content MATCH ? ORDER BY name ASC" ;
        if( limit != null )
            sql += " LIMIT ?" ;

        ArrayList<SearchResult> results = new ArrayList<>() ;
        try {
            Stmt stmt = db.prepare(sql) ;

            stmt.bind(1, query);

            if( limit != null )
                stmt.bind(2, limit.intValue());

            while (stmt.step()) {
                long id = stmt.column_long(0);
                String name = stmt.column_string(1);
                String trackName = stmt.column_string(2);
                double lon = stmt.column_double(3);
                double lat = stmt.column_double(4);

                SearchResult result = new SearchResult();
                result.coords = new GeoPoint(lat, lon) ;
                result.title = name;
                result.subTitle = trackName;
                result.id = id ; result.dist = null ; result.type = 2 ;

                results.add(result);
            }


        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return results ;
    }
    /**
     * Returns up to limit distinct matching names in name order. Unlike the other searches, it
     * does not join tracks.
     */
    public ArrayList<String> queryWptsNames(String query, int limit) {
        ArrayList<String> results = new ArrayList<>() ;
        try {

            String sql = "SELECT DISTINCT waypoints.name as name FROM waypoints " +
                            "join wpts_index on docid = waypoints.id " +
                            "WHERE content MATCH ? ORDER BY name ASC LIMIT ?" ;
            Stmt stmt = db.prepare(sql) ;

            stmt.bind(1, query);
            stmt.bind(2, limit) ;

            while (stmt.step()) {
                String name = stmt.column_string(0);

                results.add(name);
            }


        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return results ;
    }
}
