/*
 * Keeps the user's own points of interest in a SpatiaLite database file: points with a geometry, a
 * tree of folders, photo and audio attachments, and an FTS3 index on upper-cased point names. One
 * shared helper is created lazily through getInstance, and most public methods open the readable
 * or writable database, run their SQL, and log and swallow any exception, returning an empty list,
 * null, -1 or the default marker style instead. Folder work such as visibility, extents, marker
 * style, deletion, export and import walks the tree recursively through the parent column, where
 * -1 means no parent and 0 is the root folder. The schema version is kept in a metadata table, and
 * onConfigure copies it into the SQLite header so that the helper's create and upgrade logic sees
 * the stored value.
 */
package com.misanix.hellaspath.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.catalog.POISortOptions;
import com.misanix.hellaspath.map.features.SpatialQueryResult;
import com.misanix.hellaspath.map.features.UserPOIResult;
import com.misanix.hellaspath.model.Attachment;
import com.misanix.hellaspath.model.Folder;
import com.misanix.hellaspath.model.ImportedPOIContainer;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.model.POI;
import com.misanix.hellaspath.search.SearchPreferences;
import com.misanix.hellaspath.search.SearchResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.spatialite.database.SQLiteDatabase;
import org.spatialite.database.SQLiteOpenHelper;
import org.spatialite.database.SQLiteStatement;

/**
 * Singleton SQLiteOpenHelper over the SpatiaLite driver; geometries are stored in SRID 4326 with X
 * as longitude and Y as latitude, and every query reads them back as ST_Y for latitude and ST_X
 * for longitude.
 */
public class UserPOIDatabase extends SQLiteOpenHelper {

    static final int DATABASE_V1 = 1;
    static final int DATABASE_V2 = 2;
    /**
     * Version written into the metadata row on create and compared against in migrate; raising it
     * requires adding a matching migration step.
     */
    static final int DATABASE_VERSION = DATABASE_V2;

    private static final String TAG = "UserPOIDatabase" ;

    /**
     * Joined to the preferred storage folder in getInstance to give the full database path.
     */
    public static final String DB_FILE_NAME = "user_pois.sqlite" ;

    /**
     * Set once by getInstance and reused afterwards; the constructor alone does not register the
     * instance here.
     */
    private static UserPOIDatabase sInstance;
    /**
     * Static and replaced by every constructor call; used as the fallback whenever a point or
     * folder has no stored style, and its JSON is copied into POIs that have none.
     */
    private static MarkerStyle defaultMarkerStyle;

    /**
     * Values stored in attachments.type; getPhotos and getAudio filter with the literals 0 and 1,
     * which must stay equal to these constants.
     */
    public static final int ATTACHMENT_PHOTO = 0 ;
    public static final int ATTACHMENT_AUDIO = 1 ;

    // In the User POI database there is one root folder with ID equal to POIS_FOLDER (0)

    public static final long POIS_FOLDER = 0 ;

    // locale used to build the normalized names of imported POIs
    static Locale locale = new Locale("el") ;

    /**
     * In-memory folder with id POIS_FOLDER, parent -1 and visible; queryFolder returns it for id
     * -1, and onCreate uses its name for the root row.
     */
    Folder rootFolder ;


    /**
     * Synchronized so that concurrent first calls build only one helper; later calls ignore ctx
     * and return the first instance. The file location is supplied through the DatabaseContext
     * built with the full path, while the name argument is left empty.
     */
    public static synchronized UserPOIDatabase getInstance(Context ctx) {

        if (sInstance == null) {

            File path = new File(Application.getPreferedStorageFolder(), DB_FILE_NAME);
            sInstance = new UserPOIDatabase(new DatabaseContext(ctx.getApplicationContext(), path), "", null, DATABASE_VERSION);
        }

        return sInstance;
    }

    public static MarkerStyle getDefaultMarkerStyle() {
        return defaultMarkerStyle ;
    }

    /**
     * Called only through getInstance in the shown code; it reads the root folder name from a
     * string resource and loads the default marker style from a raw resource.
     */
    public UserPOIDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

        rootFolder = new Folder(POIS_FOLDER, context.getString(R.string.poi_folder_name), -1, true);

        defaultMarkerStyle = MarkerStyle.fromResource(context, R.raw.poi_marker_style);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);

        // Copies the version stored in the metadata table into the header before the helper
        // compares versions. On a new file the metadata query fails, getVersion returns 0, and the
        // helper treats the database as new and calls onCreate. For example, a file whose metadata
        // says 1 gets header 1, the helper sees 1 below DATABASE_VERSION 2, and it calls
        // onUpgrade(db, 1, 2).
        db.setVersion(getVersion(db));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only differing versions reach migrate, which runs every step above oldVersion.
        if ( oldVersion != newVersion )
            migrate(db, oldVersion) ;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        try {
            // InitSpatialMetaData has to run before AddGeometryColumn and CreateSpatialIndex,
            // which rely on the SpatiaLite metadata tables it creates. moveToNext makes the SELECT
            // actually step so that the function is executed.
            Cursor cursor = db.rawQuery("SELECT InitSpatialMetaData();", null) ;
            cursor.moveToNext() ;

            // The single 'version' row is the one getVersion reads and setVersion updates.
            db.execSQL("CREATE TABLE IF NOT EXISTS `metadata` (`key` TEXT NOT NULL, `value` TEXT NULL);") ;
            db.execSQL("INSERT INTO `metadata` (key, value) VALUES ('version', ?)", new String[] {String.valueOf(DATABASE_VERSION)}) ;

            // norm_name holds the upper-cased name that the triggers below copy into the full-text
            // index; the geometry column is not declared here but added by AddGeometryColumn.
            String qry = "CREATE TABLE IF NOT EXISTS `points` (" +
                    "`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`ele` DOUBLE DEFAULT NULL," +
                    "`folder` INTEGER DEFAULT -1," +
                    "`name` TEXT," +
                    "`norm_name` TEXT," ;

            qry += "`desc` TEXT DEFAULT NULL," ;
            qry += "`style` TEXT DEFAULT NULL)" ;

            db.execSQL(qry);

            // Registers geom as a 2D POINT in SRID 4326; GeomFromText in add and
            // importPOIsContainer must use the same SRID, or the insert is rejected by
            // SpatiaLite's geometry checks.
            cursor = db.rawQuery("SELECT AddGeometryColumn('points', 'geom', 4326, 'POINT', 'XY')", null) ;
            cursor.moveToNext() ;

            // Builds the R*Tree that the SpatialIndex virtual table queries in getPOIsInBox and
            // nearest use to prefilter by bounding frame.
            cursor = db.rawQuery("SELECT CreateSpatialIndex('points', 'geom')", null) ;
            cursor.moveToNext() ;


            // A parent of -1 marks a top-level folder; visibility is 1 for shown and 0 for hidden,
            // and a null style means the style is inherited.
            qry = "CREATE TABLE IF NOT EXISTS `folders` (" +
                    "`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`name` TEXT NOT NULL," +
                    "`visibility` INTEGER DEFAULT 1," ;

            qry += "`style` TEXT DEFAULT NULL," ;
            qry += "`parent` INTEGER DEFAULT -1)" ;

            db.execSQL(qry);


            // The root row gets an explicit id 0 so that it equals POIS_FOLDER, with parent -1 so
            // that upward walks stop there.
            db.execSQL("INSERT INTO `folders` (`id`, `name`, `parent`,  `style`) VALUES (0, ?, -1, null)", new String[] {rootFolder.name});

            // Same definition as in migrateV2, so new files and files upgraded from version 1 end
            // up with the same attachments table.
            qry = "CREATE TABLE IF NOT EXISTS `attachments` (" +
                    "`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`poi` INTEGER NOT NULL," +
                    "`type` INTEGER NOT NULL," ;
            qry += "`name` TEXT DEFAULT NULL," ;
            qry += "`path` TEXT DEFAULT NULL)" ;

            db.execSQL(qry);


            // The docid of each index row is set to points.id by the triggers, which is how the
            // search queries join back to points.
            db.execSQL("CREATE VIRTUAL TABLE pts_index USING fts3 (content TEXT)") ;


            // These three triggers keep pts_index in step with norm_name, so code that inserts,
            // updates or deletes points only has to write norm_name correctly.
            db.execSQL("CREATE TRIGGER `after_pts_insert` AFTER INSERT ON `points` BEGIN INSERT INTO pts_index (docid, content) VALUES ( new.id, new.norm_name ) ; END") ;
            db.execSQL("CREATE TRIGGER `after_pts_delete` AFTER DELETE ON `points` BEGIN DELETE FROM pts_index WHERE docid = old.id ; END") ;
            db.execSQL("CREATE TRIGGER `after_pts_update` AFTER UPDATE ON `points` BEGIN UPDATE `pts_index` SET content = new.norm_name WHERE docid = new.id; END") ;


        } catch(Exception e) {
            Log.e(TAG, e.getMessage()) ;
        }


    }


    /**
     * Static variant that reads the same string resource as rootFolder's name, for callers without
     * an instance.
     */
    public static String getRootFolderName(Context ctx) {
        return ctx.getString(R.string.poi_folder_name) ;
    }


    /**
     * Updates only an existing 'version' row; if the row is missing, nothing is written and no
     * error is raised. The int is stored in a TEXT column and read back by getVersion with getInt.
     */
    public void setVersion(SQLiteDatabase db, int version) {
        try {
            ContentValues cs = new ContentValues() ;
            cs.put("value", version) ;
            db.update("metadata", cs, "key = 'version'", null) ;
        }
        catch( Exception e ) {
            Log.e(TAG, e.getMessage()) ;
        }
    }

    /**
     * CREATE TABLE IF NOT EXISTS makes the step harmless on a file that already has attachments;
     * the version is set to 2 only after the table statement has succeeded.
     */
    private void migrateV2(SQLiteDatabase db) {
        try {
            String qry = "CREATE TABLE IF NOT EXISTS `attachments` (" +
                    "`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`poi` INTEGER NOT NULL," +
                    "`type` INTEGER NOT NULL," ;
            qry += "`name` TEXT DEFAULT NULL," ;
            qry += "`path` TEXT DEFAULT NULL)" ;

            db.execSQL(qry);

            setVersion(db, DATABASE_V2);
        }
        catch( Exception e) {
            Log.e(TAG, e.getMessage()) ;
        }
    }

    /**
     * Each step is guarded by the version it introduces, so a version-1 file runs every later step
     * in ascending order.
     */
    private void migrate(SQLiteDatabase db, int version) {


        if ( version < DATABASE_V2 )
            migrateV2(db);



    }

    /**
     * Returns 0 when the metadata table or its version row is absent, which is the value that
     * leads the helper to call onCreate.
     */
    public int getVersion(SQLiteDatabase db) {
        try (Cursor cursor = db.rawQuery("SELECT value FROM metadata WHERE key = 'version'", null)) {

            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage()) ;
        }


        return 0 ;
    }

    /**
     * Sets the listed folders' flag, then recurses into each folder's subfolders with
     * setParentVisibility false, so whole subtrees follow and the ancestor step runs only at the
     * top level. When showing and setParentVisibility is true, it reads the first distinct parent
     * and walks up from it through setParentFolderVisible.
     */
    public void setFoldersVisibility(ArrayList<Long> ids, boolean visible, boolean setParentVisibility) {

        SQLiteDatabase db = getWritableDatabase() ;

        try {
            // An empty list would produce "id IN ()", which is invalid SQL, so it returns first.
            if ( ids.isEmpty() ) return ;

            ContentValues args = new ContentValues() ;
            args.put("visibility", visible ? 1 : 0) ;



            // For ids [3, 7] this gives "id IN (3,7)".
            String criteria = "id IN (" + makeInclusionClause(ids) + ")" ;

            db.update("folders",  args,   criteria, null);

            // set parent and child folders visibility

            for(long id: ids)
                setFoldersVisibility(getSubfolders(id), visible, false);

            if ( !setParentVisibility ) return ;

            // isolate parent folders

            String query = "SELECT DISTINCT parent FROM folders WHERE id IN (" + makeInclusionClause(ids) + ")";

            try (Cursor cursor = db.rawQuery(query, null)) {

                if (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    if ( visible )
                    setParentFolderVisible(id);
                }
            }
        }
        catch( Exception e ) {
            Log.e("SQLite", e.getMessage()) ;
        }

    }

    /**
     * Despite the parameter name, the given folder itself is set visible first, and then the
     * method recurses on its parent until a parent below 0 is read. For folder 5 inside 2 inside
     * root 0, it sets 5, then 2, then 0, and the root's parent of -1 stops the walk.
     */
    public void setParentFolderVisible(long childId) {
        SQLiteDatabase db = getWritableDatabase() ;

        try {
            ContentValues cs = new ContentValues() ;
            cs.put("visibility", 1) ;
            db.update("folders", cs,  "id = ?", new String[] {String.valueOf(childId)});

            String query = "SELECT parent FROM folders WHERE id = ?" ;
            // isolate parent folders

            try (Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(childId)})) {

                if (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    if ( id >= 0 )
                        setParentFolderVisible(id);
                }
            }


        }
        catch(Exception e ) {
            Log.e("SQLite", e.getMessage()) ;
        }

    }

    /**
     * Points have no visibility column, so the only effect is making a containing folder chain
     * visible. When isolate is false, it returns without touching the database; otherwise, when
     * visible, the first distinct folder found starts the upward walk.
     */
    public void setPOIsVisibility(List<Long> ids, boolean visible, boolean isolate) {

        SQLiteDatabase db = getWritableDatabase() ;

        // isolate parent folders

        String query = "SELECT DISTINCT folder FROM points WHERE id IN (" + makeInclusionClause(ids) + ")";

       if ( !isolate ) return ;

        try {
            Cursor cursor = db.rawQuery(query, null);


            if (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                if (visible)
                    setParentFolderVisible(id);
            }
        }
        catch( Exception e ) {
            Log.e("SQLite", e.getMessage());
        }
    }

    /**
     * Returns the union of the extents of the folder's points and of every subfolder reached
     * recursively, or null when the subtree has no points or a query fails. Extent is an
     * aggregate, so the first query yields one row, all null for a folder with no points, and that
     * row is skipped.
     */
    public BoundingBox getFolderExtents(long folder) {

        SQLiteDatabase db = getReadableDatabase() ;

        BoundingBox rc = null ;

        try {
            String query = "SELECT MbrMinX(Transform(Extent(geom), 4326)), MbrMinY(Transform(Extent(geom), 4326)), MbrMaxX(Transform(Extent(geom), 4326)), MbrMaxY(Transform(Extent(geom), 4326)) FROM points WHERE folder = ?" ;

            try (Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(folder)})) {

                while (cursor.moveToNext()) {
                    Double lon1 = cursor.isNull(0) ? null : cursor.getDouble(0) ;
                    Double lat1 = cursor.isNull(1) ? null : cursor.getDouble(1) ;
                    Double lon2 = cursor.isNull(2) ? null : cursor.getDouble(2) ;
                    Double lat2 = cursor.isNull(3) ? null : cursor.getDouble(3) ;

                    if ( lon1 == null || lat1 == null || lon2 == null || lat2 == null ) continue ;


                    // BoundingBox takes north, east, south and west. For points at lat 38, lon 23
                    // and lat 39, lon 24, the MBR is minX 23, minY 38, maxX 24, maxY 39, giving
                    // BoundingBox(39, 24, 38, 23).
                    BoundingBox bbox = new BoundingBox(lat2, lon2, lat1, lon1) ;
                    if ( rc == null ) rc = bbox ;
                    else rc = rc.concat(bbox) ;
                }
            }

            query = "SELECT id FROM folders where parent = ?" ;

            try (Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(folder)})) {

                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0) ;

                    BoundingBox bbox = getFolderExtents(id) ;
                    if ( bbox == null ) continue ;

                    // A subfolder result is merged in even when this folder has no points of its
                    // own, in which case it becomes the result.
                    rc = rc != null ? rc.concat(bbox) : bbox ;
                }
            }
        }
        catch( Exception e) {
            Log.e("SQLite", e.getMessage());
            return null ;
        }

        return rc ;
    }


    /**
     * The SpatialIndex subquery limits rows to points whose index entries fall in the frame built
     * by SpatialDatabase.buildMBR. The join with folders gives each point's folder visibility, and
     * points in hidden folders are dropped in Java rather than in SQL.
     */
    public List<POI> getPOIsInBox(double lat1, double lon1, double lat2, double lon2) {
        SQLiteDatabase db = getReadableDatabase() ;
        List<POI> rc = new ArrayList<>() ;

        Application.getLanguage() ;

        try {
            String query =
                    "SELECT points.id, points.name, ST_Y(geom) as lat, ST_X(geom) as lon, ele, folders.visibility " +
                            "FROM points JOIN folders ON folders.id = points.folder " +
                            "WHERE points.rowid IN ( " +
                            "SELECT ROWID FROM SpatialIndex " +
                            "WHERE f_table_name='points' AND search_frame = " + SpatialDatabase.buildMBR(lon1, lat1, lon2, lat2) + ") ";


            try (Cursor cursor = db.rawQuery(query, null)) {

                while (cursor.moveToNext()) {
                    long poi_id = cursor.getLong(0) ;
                    String name = cursor.getString(1) ;
                    double lat = cursor.getDouble(2);
                    double lon = cursor.getDouble(3);
                    double ele = cursor.getDouble(4);

                    // A visibility of 0 marks the folder as hidden.
                    boolean hidden = cursor.getInt(5) == 0 ;

                    if ( !hidden  ) {
                        POI poi = new POI() ;
                        poi.id = poi_id ;
                        poi.coords = new GeoPoint(lat, lon) ;
                        poi.name = name ;
                        poi.ele = ele ;
                        rc.add(poi) ;
                    }
                }
            }
        }
        catch( Exception e ) {
            Log.e("TAG", e.getMessage());
        }


        return rc ;
    }

    /**
     * Returns the new row id, or -1 when any step throws. A null ele is stored as SQL NULL, and
     * norm_name is the name upper-cased with the application locale so that the insert trigger
     * indexes it.
     */
    public long add(GeoPoint coords, String name, String description, Double ele, long folder) {
        SQLiteDatabase db = getWritableDatabase() ;

        // Locale.ROOT keeps the decimal point a dot on any device, and longitude comes first
        // because WKT X is longitude; %f gives six decimals, as in POINT(23.727539 37.983810).
        String coordsQuery = String.format(Locale.ROOT, "POINT(%f %f)", coords.getLongitude(), coords.getLatitude()) ;

        try {
            SQLiteStatement st = db.compileStatement(
                    "INSERT INTO `points` (`ele`, `name`, `desc`, `geom`,  `norm_name`, `folder`) " +
                            "VALUES ( ?, ?, ?, GeomFromText(?, 4326), ?, ?)");

            // bind arguments
            int i = 1 ;

            if ( ele == null ) st.bindNull(i++) ;
            else st.bindDouble(i++, ele) ;

            st.bindString(i++, name) ;
            st.bindString(i++, description) ;
            st.bindString(i++, coordsQuery) ;
            // This value reaches pts_index through the after_pts_insert trigger, so searches match
            // the upper-cased form.
            st.bindString(i++, name.toUpperCase(Application.getLocale())) ;
            st.bindLong(i, folder) ;

            return st.executeInsert() ;
        }
        catch( Exception e ) {
            Log.e(TAG, e.getMessage());
        }
        return -1 ;
    }

    /**
     * Visibility and style take the column defaults, 1 and NULL, so a new folder is visible and
     * inherits its style; returns the new id or -1.
     */
    public long createFolder(String name, long parent) {
        SQLiteDatabase db = getWritableDatabase() ;

        try {
            ContentValues cs = new ContentValues() ;
            cs.put("name", name) ;
            cs.put("parent", parent) ;

            return db.insert("folders", null, cs) ;
        }
        catch( Exception e ) {
            Log.e("SQLite", e.getMessage()) ;
        }

        return -1 ;
    }

    /**
     * Id -1 maps to the in-memory root rather than to a row; any other id that has no row yields
     * null.
     */
    public Folder queryFolder(long folder_id) {

        if ( folder_id == -1 ) return rootFolder ;
        SQLiteDatabase db = getReadableDatabase() ;

        Folder rc = null ;

        try {
            String qry = "SELECT id, name, parent, visibility FROM `folders` WHERE id = ?" ;

            try (Cursor cursor = db.rawQuery(qry, new String[] {String.valueOf(folder_id) })) {

                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    String name = cursor.getString(1);
                    long parent = cursor.getLong(2) ;
                    boolean visibility = cursor.getInt(3) != 0;

                    return new Folder(id, name, parent, visibility) ;
                }
            }

        }
        catch( Exception e ) {
            Log.e("SQLite", e.getMessage()) ;
        }

        return rc ;

    }

    public ArrayList<Folder> readFolders(long parent, POISortOptions options) {
        SQLiteDatabase db = getReadableDatabase() ;
        ArrayList<Folder> rc = new ArrayList<>() ;
        // Any sort order other than SORT_ORDER_ASC gives descending order by folder name.
        String qry = "SELECT id, name, visibility FROM `folders` WHERE parent = " + parent + " ORDER BY name " + (options.sortOrder != POISortOptions.SORT_ORDER_ASC ? "DESC" : "ASC") ;

        try (Cursor cursor = db.rawQuery(qry, null)) {

            while (cursor.moveToNext()) {
                long id = cursor.getLong(0) ;
                String name = cursor.getString(1) ;
                boolean visibility = cursor.getInt(2) != 0 ;

                rc.add(new Folder(id, name, parent, visibility)) ;
            }

        }
        catch( Exception e ) {
            Log.e("SQLite", e.getMessage()) ;
        }

        return rc ;
    }

    /**
     * The id is passed to queryFolder, so it is treated as a folder id. Each folder is inserted at
     * the front while walking up, which makes the list run from the top down. For folder 5 (parent
     * 2), folder 2 (parent 0) and root 0 (parent -1), the result is [0, 2, 5].
     */
    public List<Folder> getFolderPath(long poi_id) {
        ArrayList<Folder> rc = new ArrayList<>();

        Folder f;

        while(true) {
            f = queryFolder(poi_id) ;

            rc.add(0, f) ;

            if ( f.parent >= 0 )
                poi_id = f.parent;
            else break ;
        }

        return rc;
    }

    /**
     * Name and norm_name are written together so that the update trigger refreshes the search
     * index; a null desc clears the column rather than keeping the old text.
     */
    public void updatePOI(long id, String name, String desc) {
        SQLiteDatabase db = getWritableDatabase() ;

        try {

                ContentValues cs = new ContentValues() ;
                cs.put("name", name) ;
                cs.put("norm_name", name.toUpperCase(Application.getLocale())) ;

                if ( desc != null )
                    cs.put("desc", desc) ;
                else cs.putNull("desc") ;


                db.update("points", cs,  "ID=?", new String[] {String.valueOf(id)});

        }  catch( Exception e ) {
            Log.e("SQLite", e.getMessage()) ;
        }
    }


    /**
     * The distance column is selected only when sorting by distance, since ORDER BY distance needs
     * that alias; options.loc is read only in that case. Any sort order other than ascending gives
     * DESC.
     */
    public ArrayList<POI> readPOIs(long folderId, POISortOptions options) {

        SQLiteDatabase db = getReadableDatabase() ;
        ArrayList<POI> rc = new ArrayList<>() ;

        // sortBy 2: order by distance from options.loc
        String orderBy = options.sortBy == POISortOptions.SORT_BY_DISTANCE ? "distance" : "name" ;

        String order = options.sortOrder != POISortOptions.SORT_ORDER_ASC ? "DESC" : "ASC" ;

        String qry;

        if ( options.sortBy == POISortOptions.SORT_BY_DISTANCE ) {

            qry = "SELECT id, name, desc, ele, ST_Y(geom) as lat, ST_X(geom) as lon, style," +
                    "Distance(" + SpatialDatabase.makePoint(options.loc.latitude, options.loc.longitude) +
                    ", geom) as distance FROM `points` WHERE folder = " + folderId;
        }
        else
            qry = "SELECT id, name, desc, ele, ST_Y(geom) as lat, ST_X(geom) as lon, style FROM `points` WHERE folder = " + folderId;

        qry += " ORDER BY " + orderBy + " " + order ;


        try (Cursor cursor = db.rawQuery(qry, null)) {

            while (cursor.moveToNext()) {
                POI poi = new POI();

                poi.id = cursor.getLong(0) ;
                poi.name = cursor.getString(1) ;
                poi.desc = cursor.getString(2) ;
                // A stored NULL elevation stays null instead of becoming a number.
                poi.ele = cursor.isNull(3) ? null : cursor.getDouble(3) ;
                double lat = cursor.getDouble(4) ;
                double lon = cursor.getDouble(5) ;
                poi.coords = new GeoPoint(lat, lon) ;
                poi.style = cursor.getString(6) ;


                // Points without their own style get the default style's JSON, not the folder's
                // style, so callers here always receive a non-null style string.
                if ( poi.style == null ) poi.style = defaultMarkerStyle.toJson() ;

                rc.add(poi) ;
            }

        }
        catch( Exception e ) {
            Log.e("SQLite", e.getMessage()) ;
        }

        return rc ;

    }


    /**
     * Returns the first matching name, or null when the id is absent or the query fails.
     */
    public String getPOIName(long id) {
        SQLiteDatabase db = getReadableDatabase() ;
        String qry = "SELECT name from points WHERE id = ? LIMIT 1" ;

        try (Cursor cursor = db.rawQuery(qry, new String[] { String.valueOf(id) })) {

            while (cursor.moveToNext()) {
                String name = cursor.getString(0) ;
                return name ;
            }
        }
        catch( Exception e ) {
            Log.e("SQLite", e.getMessage()) ;
        }

        return null ;
    }


    /**
     * Same columns and style fallback as readPOIs, plus the folder id; returns null when no point
     * has this id.
     */
    public POI getPOI(long id) {
        SQLiteDatabase db = getReadableDatabase() ;
        String qry = "SELECT id, name, desc, ele, ST_Y(geom) as lat, ST_X(geom) as lon, style, folder FROM `points` WHERE id = " + id + " LIMIT 1" ;

        try (Cursor cursor = db.rawQuery(qry, null)) {

            while (cursor.moveToNext()) {
                POI poi = new POI() ;
                poi.id = cursor.getLong(0) ;
                poi.name = cursor.getString(1) ;
                poi.desc = cursor.getString(2) ;
                poi.ele = cursor.isNull(3) ? null : cursor.getDouble(3) ;
                double lat = cursor.getDouble(4) ;
                double lon = cursor.getDouble(5) ;
                poi.coords = new GeoPoint(lat, lon) ;
                poi.style = cursor.getString(6) ;
                poi.folder = cursor.getInt(7) ;

                if ( poi.style == null ) poi.style = defaultMarkerStyle.toJson() ;

                return poi ;
            }

        }
        catch( Exception e ) {
            Log.e("SQLite", e.getMessage()) ;
        }

        return null ;
    }

    public String getFolderName(long id) {
        SQLiteDatabase db = getReadableDatabase() ;
        String qry = "SELECT name FROM folders WHERE id = ? LIMIT 1" ;

        try (Cursor cursor = db.rawQuery(qry, new String[] { String.valueOf(id) })) {

            while (cursor.moveToNext()) {
                String name = cursor.getString(0) ;
                return name ;
            }
        }
        catch( Exception e ) {
            Log.e("SQLite", e.getMessage()) ;
        }
        return null ;
    }

    /**
     * A folder's own style is parsed and normalized; without one, the style is inherited
     * recursively from the parent, and a top-level folder falls back to the default. For folder 5
     * with no style under folder 2 with style S, the result is S. An unknown id or any error also
     * gives the default.
     */
    public MarkerStyle getFolderMarkerStyle(long id) {
        SQLiteDatabase db = getReadableDatabase() ;
        String query = "SELECT style, parent FROM folders WHERE id = ?" ;


        try (Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id)})) {

            while (cursor.moveToNext()) {

                MarkerStyle markerStyle ;

               if (!cursor.isNull(0)) {
                    String style = cursor.getString(0);
                    markerStyle =  MarkerStyle.parseJson(style) ;
                    markerStyle.normalize();
                }
                else {
                    long parent = cursor.getLong(1) ;
                    if (parent != -1)
                        markerStyle =  getFolderMarkerStyle(parent);
                    else
                        markerStyle = defaultMarkerStyle ;
                }

                return markerStyle ;
            }
        }
        catch( Exception e ) {
            Log.e("SQLite", e.getMessage()) ;
        }

        return defaultMarkerStyle;

    }


    /**
     * Writing null clears the column, so those folders go back to inheriting their parent's style
     * through getFolderMarkerStyle.
     */
    public void updateFoldersMarkerStyle(List<Long> ids, MarkerStyle style) {

        SQLiteDatabase db = getWritableDatabase() ;

        try {
            if ( ids.isEmpty() ) return ;

            String criteria = " IN (" + makeInclusionClause(ids) + ")" ;

            ContentValues cs = new ContentValues() ;
            if ( style != null ) cs.put("style", style.toJson()) ;
            else cs.putNull("style") ;

            db.update("folders", cs, "id" + criteria, null) ;

        }
        catch( Exception e ) {
            Log.e("SQLite", e.getMessage()) ;
        }

    }


    /**
     * Writing null clears the column, so those points fall back to their folder's style in
     * getPOIMarkerStyle.
     */
    public void updatePOIMarkerStyle(List<Long> ids, MarkerStyle style) {

        SQLiteDatabase db = getWritableDatabase() ;

        try {
            if ( ids.isEmpty() ) return ;

            String criteria = " IN (" + makeInclusionClause(ids) + ")" ;

            ContentValues cs = new ContentValues() ;
            if ( style != null ) cs.put("style", style.toJson()) ;
            else cs.putNull("style") ;

            db.update("points", cs, "id" + criteria, null) ;

        }
        catch( Exception e ) {
            Log.e("SQLite", e.getMessage()) ;
        }

    }


    /**
     * Uses the point's own normalized style if one is set, otherwise the style that
     * getFolderMarkerStyle resolves for its folder; an unknown id gives the default.
     */
    public MarkerStyle getPOIMarkerStyle(long poi) {
        SQLiteDatabase db = getReadableDatabase() ;
        String query = "SELECT style, folder FROM points WHERE id = ?" ;


        try (Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(poi)})) {

            while (cursor.moveToNext()) {
                MarkerStyle markerStyle ;

                if (!cursor.isNull(0)) {
                    String style = cursor.getString(0);
                    markerStyle =  MarkerStyle.parseJson(style) ;
                    markerStyle.normalize();
                }
                else {
                    long folder = cursor.getLong(1) ;
                    markerStyle = getFolderMarkerStyle(folder);
                }

                return markerStyle ;
            }
        }
        catch( Exception e ) {
            Log.e("SQLite", e.getMessage()) ;
        }

        return defaultMarkerStyle;

    }

    /**
     * Joins the ids with their string forms, so [4, 9, 12] becomes "4,9,12" and an empty list
     * becomes an empty string.
     */
    private static String makeInclusionClause(List<Long> ids) {
        return TextUtils.join(",", ids) ;

    }

    /**
     * Returns only direct children; callers recurse themselves when they need the whole subtree.
     */
    public ArrayList<Long> getSubfolders(long folder) {
        SQLiteDatabase db = getReadableDatabase() ;
        ArrayList<Long> rc = new ArrayList<>();

        try {
            String query = "SELECT id FROM folders WHERE parent = ?" ;

            try (Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(folder)})) {

                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);

                    rc.add(id);
                }
            }
        }
        catch( Exception e ) {
            Log.e("SQLite", e.getMessage());
        }

        return rc ;
    }

    /**
     * Each deleted row fires after_pts_delete, which removes the point from pts_index.
     */
    public void deletePOIs(List<Long> ids) {

        SQLiteDatabase db = getWritableDatabase() ;

        try {
            String criteria = " IN (" + makeInclusionClause(ids) + ")" ;
            db.delete("points", "id" + criteria, null) ;

        }
        catch( Exception e ) {
            Log.e("SQLite", e.getMessage()) ;
        }

    }

    public ArrayList<Long> getPOIsInFolder(long folder) {
        SQLiteDatabase db = getReadableDatabase() ;
        ArrayList<Long> rc = new ArrayList<Long>() ;
        try {
            String query = "SELECT id FROM points WHERE folder = ?" ;

            try (Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(folder)})) {

                while (cursor.moveToNext()) {
                    rc.add(cursor.getLong(0)) ;
                }
            }
        }
        catch( Exception e ) {
            Log.e("SQLite", e.getMessage()) ;
        }

        return rc ;
    }

    /**
     * Deletes depth-first: first the folder's points, then each subfolder through deleteFolders,
     * which calls back into this method, and finally the folder row itself. Each delete runs as
     * its own statement, without an enclosing transaction.
     */
    public void deleteFolder(long id) {

        SQLiteDatabase db = getWritableDatabase() ;

        deletePOIs(getPOIsInFolder(id)) ;

        deleteFolders(getSubfolders(id));

        try {
            db.delete("folders", "id=?", new String[] {String.valueOf(id)});

        }
        catch( Exception e ) {
            Log.e("SQLite", e.getMessage()) ;
        }
    }


    public void deleteFolders(List<Long> ids) {

        for(long id: ids)
            deleteFolder(id);

    }


    /**
     * After reparenting, a visible moved folder has itself and its new ancestors made visible
     * through setParentFolderVisible, so it does not end up under a hidden folder. A hidden folder
     * is left as it is.
     */
    public void moveFolder(long id, long parent) {

        SQLiteDatabase db = getWritableDatabase() ;

        try {
            ContentValues cs = new ContentValues() ;
            cs.put("parent", parent) ;

            db.update("folders", cs, "id=?", new String[] {String.valueOf(id)});

            // if the moved folder is visible, make its new parent folders visible too

            String query = "SELECT visibility from `folders` " +
                    " WHERE id = ?";

            try (Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(id)})) {

                if (cursor.moveToNext()) {
                    int visible = cursor.getInt(0);

                    if ( visible != 0 )
                        setParentFolderVisible(id);
                }
            }


        }
        catch( Exception e ) {
            Log.e("SQLite", e.getMessage()) ;
        }

    }

    public void moveFolders(List<Long> ids, long parent) {
        for(long id: ids) moveFolder(id, parent);
    }


    /**
     * All listed points are reparented in one UPDATE; folder visibility is left unchanged.
     */
    public void movePOIs(List<Long> ids, long folder) {
        SQLiteDatabase db = getWritableDatabase() ;

        try {
            String criteria = " IN (" + makeInclusionClause(ids) + ")" ;

            ContentValues cs = new ContentValues() ;
            cs.put("folder", folder) ;

            db.update("points", cs, "id" + criteria, null);

        }
        catch( Exception e ) {
            Log.e("SQLite", e.getMessage()) ;
        }
    }

    public void renameFolder(long id, String name) {
        SQLiteDatabase db = getWritableDatabase() ;

        try {
            ContentValues cs = new ContentValues() ;
            cs.put("name", name) ;

            db.update("folders", cs, "id=?", new String[] {String.valueOf(id)});
        }
        catch( Exception e ) {
            Log.e("SQLite", e.getMessage()) ;
        }

    }

    /**
     * Builds an export tree: the listed points go into this container, and each listed folder
     * becomes a nested container named after it, filled recursively with its own points and
     * subfolders. Each point comes from getPOI, so it carries a resolved style.
     */
    public ImportedPOIContainer getContainer(List<Long> poiIds, List<Long> folderIds) {

        ImportedPOIContainer container = new ImportedPOIContainer() ;

        for ( long id: poiIds) {
            container.pois.add(getPOI(id)) ;
        }

        for( long id: folderIds) {
            ArrayList<Long> subpoiIds = getPOIsInFolder(id);
            ArrayList<Long> subfolderIds = getSubfolders(id);

            ImportedPOIContainer sub = getContainer(subpoiIds, subfolderIds);

            sub.name = getFolderName(id);

            container.folders.add(sub);
        }

        return container ;
    }


    /**
     * Inserts this level's points into the folder given by parent, then creates one child folder
     * per nested container and recurses into it. Returns the union of all inserted coordinates, or
     * null on failure. Here norm_name uses the static locale field rather than the application
     * locale used by add and updatePOI.
     */
    public BoundingBox importPOIsContainer(ImportedPOIContainer container, String name, long parent) {
        SQLiteDatabase db = getWritableDatabase() ;

        try {
            SQLiteStatement st = db.compileStatement(
                    "INSERT INTO `points` (`ele`,  `name`, `desc`, `geom`, `folder`, `norm_name`) " +
                            "VALUES ( ?, ?, ?, GeomFromText(?, 4326), ?, ?)");


            // All points of one level are committed together: setTransactionSuccessful is reached
            // only if every insert succeeds, otherwise endTransaction rolls back and the exception
            // goes to the outer catch, which returns null.
            db.beginTransaction();

            ArrayList<GeoPoint> coords = new ArrayList<>();
            try {
            for (POI poi : container.pois) {

                // The one compiled statement is reused for every point, so the previous bindings
                // are cleared first.
                st.clearBindings();;

                String coordsQuery = String.format(Locale.ROOT, "POINT(%f %f)", poi.coords.getLongitude(), poi.coords.getLatitude());

                if ( poi.ele != null ) st.bindDouble(1, poi.ele);
                else st.bindNull(1);

                st.bindString(2, poi.name);
                if ( poi.desc != null ) st.bindString(3, poi.desc);
                else st.bindNull(3);
                st.bindString(4, coordsQuery);
                st.bindLong(5, parent);
                st.bindString(6, poi.name.toUpperCase(locale));
                coords.add(poi.coords);

                st.executeInsert();
            }

            db.setTransactionSuccessful();
            } finally {
                db.endTransaction() ;
            }

            // The box covers only this level's points; nested levels are merged in below as they
            // are imported.
            BoundingBox bbox = BoundingBox.fromGeoPoints(coords) ;

            for( ImportedPOIContainer folder: container.folders ) {
                // createFolder's new id becomes the parent for the nested import, which runs
                // outside this level's transaction.
                BoundingBox folderBbox = importPOIsContainer(folder, null, createFolder(folder.name, parent)) ;
                if ( folderBbox != null ) bbox = bbox.concat(folderBbox) ;
            }

            return bbox ;
        }
        catch( Exception e ) {
            Log.e("SQLite", e.getMessage()) ;
        }

        return null;
    }

    /**
     * Imports straight into an existing folder without creating a new one for the container
     * itself.
     */
    public BoundingBox importPOIs(ImportedPOIContainer container, long folder) {
        return importPOIsContainer(container, null, folder) ;
    }

    /**
     * The SpatialIndex subquery with the frame from SpatialDatabase.circleMBR prefilters
     * candidates, then the exact test keeps those with distance below dist, nearest first. dist is
     * compared with ST_Distance computed on the stored SRID 4326 geometries, so it must be in that
     * function's units for them.
     */
    public ArrayList<SpatialQueryResult> nearest(double lat, double lon, double dist) {
        SQLiteDatabase db = getReadableDatabase() ;
        ArrayList<SpatialQueryResult> rc = new ArrayList<>() ;

        try {

            String query = "SELECT id, name, ST_Y(geom) as lat, ST_X(geom) as lon, ele, desc, folder, " +
                    "ST_Distance(geom, " + SpatialDatabase.makePoint(lat, lon) + ") as distance " +
                    "FROM points" ;

            // filter output

            query += " WHERE distance < "  + dist +
                     " AND ROWID IN (" +
                    "SELECT ROWID FROM SpatialIndex WHERE f_table_name = 'points' AND search_frame = " + SpatialDatabase.circleMBR(lat, lon, dist) + ")" ;

            query += " ORDER BY distance";

            try (Cursor c = db.rawQuery(query, null)) {

                while (c.moveToNext()) {

                    long wpt_id = c.getLong(0);
                    String name = c.getString(1);
                    double lat1 = c.getDouble(2) ;
                    double lon1 = c.getDouble(3) ;
                    Double ele = c.isNull(4) ? null : c.getDouble(4);
                    String desc = c.getString(5);
                    long folder = c.getLong(6);
                    double distance = c.getDouble(7) ;


                    POI poi = new POI() ;
                    poi.coords = new GeoPoint(lat1, lon1);
                    poi.ele = ele ;
                    poi.name = name ;
                    poi.desc = desc ;
                    poi.id = wpt_id ;
                    poi.folder = folder ;

                    rc.add(new UserPOIResult(poi));
                }
            }
        }
        catch( Exception e ) {
            Log.e("SQLite", e.getMessage()) ;
        }

        return rc ;
    }

    /**
     * Finds points whose indexed name matches the bound FTS query, with the folder name as
     * subtitle. Both geometries are transformed to SRID 2100 before ST_Distance, so both distance
     * and maxDist are in that reference system's units. Sorts by distance when sort equals
     * ORDER_BY_DISTANCE and by name otherwise; limit and maxDist are optional.
     */
    public ArrayList<SearchResult> queryLoc(String query, double lat, double lon, Double maxDist, Integer limit, int sort) {
        SQLiteDatabase db = getReadableDatabase() ;


        String qry = "SELECT points.id, points.name, folders.name, " +
                "ST_Distance(Transform(points.geom,2100), Transform(" + SpatialDatabase.makePoint(lat, lon) + ", 2100)) as distance, " +
                "ST_X(geom) as lon, ST_Y(geom) as lat " +
                "FROM points join folders on folders.id = points.folder " +
                "join pts_index on docid = points.id ";

        // The search text is bound as a parameter and used as an FTS3 MATCH expression on
        // pts_index.
        qry += " WHERE points.ROWID IN (SELECT docid FROM pts_index WHERE pts_index MATCH ?) " ;
        if ( maxDist != null )
            qry += " AND distance < " + maxDist ;

        // sort 0: by distance, otherwise by name
        qry += ( sort == SearchPreferences.ORDER_BY_DISTANCE ) ? " ORDER BY distance ASC" : " ORDER BY points.name ASC";
        if ( limit != null )
            qry += " LIMIT " + limit ;

        ArrayList<SearchResult> rc = new ArrayList<>() ;

        try (Cursor c = db.rawQuery(qry, new String[] {query})) {

            while ( c.moveToNext() ) {

                long id = c.getLong(0);
                String name = c.getString(1);
                String category = c.getString(2);
                double dist = c.getDouble(3);
                double lon1 = c.getDouble(4) ;
                double lat1 = c.getDouble(5) ;


                SearchResult res = new SearchResult() ;
                res.coords = new GeoPoint(lat1, lon1) ;
                res.title = name ;
                res.subTitle = category ;
                res.id = id ;
                res.dist = dist ;
                res.type = SearchResult.USER_POIS ;

                rc.add(res) ;
            }
        }
        catch( Exception e ) {
            Log.e("SQLite", e.getMessage()) ;
        }

        return rc ;
    }


    /**
     * Name-ordered full-text search that computes no distance, so each result's dist is null; the
     * id is taken from points.rowid, which equals the id column.
     */
    public ArrayList<SearchResult> query(String query, Integer limit) {
        SQLiteDatabase db = getReadableDatabase() ;
        String qry = "SELECT points.rowid, points.name as name, folders.name, ST_X(geom) as lon, ST_Y(geom) as lat " +
                "FROM points " +
                "join pts_index on docid = points.rowid " +
                "join folders on folders.id = points.folder " +
                "WHERE content MATCH ? ORDER BY name ASC" ;


        if ( limit != null )
            qry += " LIMIT " + limit ;

        ArrayList<SearchResult> rc = new ArrayList<>() ;

        try (Cursor c = db.rawQuery(qry, new String[] {query})) {

            while ( c.moveToNext() ) {

                long id = c.getLong(0);
                String name = c.getString(1);
                String category = c.getString(2);
                double lon = c.getDouble(3);
                double lat = c.getDouble(4) ;


                SearchResult res = new SearchResult() ;
                res.coords = new GeoPoint(lat, lon) ;
                res.title = name ;
                res.subTitle = category ;
                res.id = id ;
                res.dist = null ;
                res.type = SearchResult.USER_POIS ;

                rc.add(res) ;

            }
        }
        catch( Exception e ) {
            Log.e("SQLite", e.getMessage()) ;
        }

        return rc ;
    }

    /**
     * Returns distinct matching names only, in ascending order; limit is always applied.
     */
    public ArrayList<String> queryNames(String query, int limit) {
        SQLiteDatabase db = getReadableDatabase() ;
        String qry = "SELECT DISTINCT points.name as name FROM points " +
                "join pts_index on docid = points.id " +
                "WHERE content MATCH ? ORDER BY name ASC LIMIT " + limit  ;


        ArrayList<String> rc = new ArrayList<>() ;

        try (Cursor c = db.rawQuery(qry, new String[] {query})) {

            while ( c.moveToNext() ) {

                String name = c.getString(0);

                rc.add(name) ;

            }
        }
        catch( Exception e ) {
            Log.e("SQLite", e.getMessage()) ;
        }

        return rc ;
    }

    /**
     * The given name is stored in the path column; the name column, used as a caption, stays null
     * until updatePhotoCaption sets it.
     */
    public void addPhoto(long wpt_id, String name) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            ContentValues cs = new ContentValues();

            cs.put("poi", wpt_id);
            cs.put("type", ATTACHMENT_PHOTO);
            cs.put("path", name);

            db.insert("attachments", null, cs);


        } catch (Exception e) {
            Log.e("SQLite", e.getMessage()) ;
        }

    }

    /**
     * Returns every photo row of the point, or an empty list on failure.
     */
    public List<Attachment> getPhotos(long wpt_id) {
        SQLiteDatabase db = getReadableDatabase() ;

        ArrayList<Attachment> rc = new ArrayList<>();

        try {
            String query = "SELECT id, type, path, name FROM `attachments` WHERE poi = ? AND type = 0";

            try (Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(wpt_id)})) {

                while (cursor.moveToNext()) {
                    Attachment att = new Attachment() ;
                    att.id = cursor.getInt(0) ;
                    att.wptId = wpt_id ;
                    att.type = cursor.getInt(1) ;
                    att.path = cursor.getString(2) ;
                    att.name = cursor.getString(3) ;

                    rc.add(att);
                }
            }
        }
        catch( Exception e ) {
            Log.e("SQLite", e.getMessage()) ;
        }

        return rc ;
    }

    /**
     * Returns only the first audio row for the point, or null when there is none.
     */
    public Attachment getAudio(long wpt_id) {
        SQLiteDatabase db = getReadableDatabase() ;
        String query = "SELECT id, type, path, name FROM `attachments` WHERE poi = ? AND type = 1";

        try (Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(wpt_id)})) {

            while (cursor.moveToNext()) {
                Attachment att = new Attachment() ;
                att.id = cursor.getInt(0) ;
                att.wptId = wpt_id ;
                att.type = cursor.getInt(1) ;
                att.path = cursor.getString(2) ;
                att.name = cursor.getString(3) ;

                return att ;
            }
        }
        catch( Exception e ) {
            Log.e("SQLite", e.getMessage()) ;
        }

        return null ;
    }


    /**
     * Removes only the rows; any files they point to are not deleted here.
     */
    public void deleteAttachments(List<Long> ids) {

        SQLiteDatabase db = getWritableDatabase() ;
        try {

            String criteria = " IN (" + makeInclusionClause(ids) + ")" ;
            db.delete("attachments", "id" + criteria, null) ;

        }
        catch( Exception e ) {
            Log.e("SQLite", e.getMessage()) ;
        }

    }

    public void updatePhotoCaption(long id, String caption) {
        SQLiteDatabase db = getWritableDatabase() ;

        try {
            ContentValues cs = new ContentValues() ;
            cs.put("name", caption) ;

            db.update("attachments", cs, "id=?", new String[] {String.valueOf(id)});
        }
        catch( Exception e ) {
            Log.e("SQLite", e.getMessage()) ;
        }

    }

    /**
     * The file of the first audio attachment is deleted from disk before the rows go, since
     * getAudio needs the row to find the path. Then every audio row of the point is removed.
     */
    public void deleteAudio(long wpt_id) {
        SQLiteDatabase db = getWritableDatabase() ;

        // delete file
        Attachment att = getAudio(wpt_id) ;
        if ( att != null ) {
            File file = new File(att.path) ;
            file.delete() ;
        }

        // delete database entry
        String criteria = "poi=? AND type=?" ;



        try {
            db.delete("attachments", criteria, new String[] {String.valueOf(wpt_id), String.valueOf(ATTACHMENT_AUDIO)}) ;

        }
        catch( Exception e ) {
            Log.e("SQLite", e.getMessage()) ;
        }

    }

    /**
     * As in addPhoto, the name goes into the path column, with type set to ATTACHMENT_AUDIO.
     */
    public void addAudio(long wpt_id, String name) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            ContentValues cs = new ContentValues();

            cs.put("poi", wpt_id);
            cs.put("type", ATTACHMENT_AUDIO);
            cs.put("path", name);

            db.insert("attachments", null, cs);


        } catch (Exception e) {
            Log.e("SQLite", e.getMessage()) ;
        }

    }

    public boolean restore(File file) {
        return true ;

    }
}
