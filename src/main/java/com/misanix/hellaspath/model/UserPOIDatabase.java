/*
 * Stores named points in a SpatiaLite file, grouped in a folder tree, and answers spatial and
 * full-text searches over them and over place tables chosen by the app language. A single lazily
 * built instance opens or creates the file when it is constructed, and a metadata version row
 * drives schema migration. Methods then run prepared statements on the shared db handle, and most
 * of them catch jsqlite errors, log them and return an empty list, null or -1. Folders link to
 * each other through a parent column with row 0 as root, and visibility, marker style, extents,
 * deletes, exports and imports work by walking that tree recursively. Triggers keep an FTS3 index
 * in step with each point's upper-cased norm_name, and attachment rows tie photo and audio paths
 * to points.
 */
package com.misanix.hellaspath.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.util.Strings;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jsqlite.Database;
import jsqlite.Stmt;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

public class UserPOIDatabase {

    /**
     * The constructor resolves this name against Application.getPreferedStorageFolder().
     */
    public static final String DB_FILE_NAME = "user_pois.sqlite" ;
    /**
     * The single handle that the queries use. create opens this initial instance, open replaces it
     * with a fresh Database, and a failure in create, migrateV2 or open sets it to null.
     */
    Database db = new Database();

    /**
     * Id of the root folder row. create inserts the folders row with this id and parent -1, and
     * rootFolder is built with it too.
     */
    public static final long POIS_FOLDER = 0 ;

    private static UserPOIDatabase sInstance ;
    private static final String TAG = UserPOIDatabase.class.getSimpleName();
    /**
     * create writes this schema version and open compares against it. A file whose stored version
     * differs is passed to migrate.
     */
    static final int DATABASE_VERSION = 2 ;

    static final int DATABASE_V1 = 1 ;
    static final int DATABASE_V2 = 2 ;

    /**
     * Values stored in attachments.type, which the photo and audio queries filter on.
     */
    public static final int ATTACHMENT_PHOTO = 0 ;
    public static final int ATTACHMENT_AUDIO = 1;

    static {
        // Loads the native jsqlite library when the class initialises, before any Database is
        // opened.
        System.loadLibrary("jsqlite");
    }

    /**
     * Only importPOIsContainer uses this locale, to upper-case names into norm_name. add and
     * updatePOI use Application.getLocale() instead.
     */
    static Locale locale = new Locale("el") ;

    /**
     * In-memory folder with id POIS_FOLDER and parent -1. queryFolder(-1) returns it, and create
     * stores its name as the name of row 0.
     */
    Folder rootFolder ;
    /**
     * Static, yet the constructor assigns it from a raw resource. It stands in for points and
     * folders that have no stored style.
     */
    private static MarkerStyle defaultMarkerStyle ;

    /**
     * Builds the single instance lazily while holding the class lock. Only the first caller's
     * context is used for strings and resources; contexts passed later are ignored.
     */
    public static synchronized UserPOIDatabase getInstance(Context context) {
        if ( sInstance == null)
            sInstance = new UserPOIDatabase(context) ;

        return sInstance ;
    }

    /**
     * Static, so the root folder's display name is available without touching the database. It is
     * the same string the constructor gives rootFolder.
     */
    public static String getRootFolderName(Context context) {

        return context.getString(R.string.poi_folder_name);
    }

    /**
     * rootFolder must be set before create runs, because create stores rootFolder.name as the name
     * of the root row. An existing file goes through open, which may migrate it. A missing file
     * gets the full current schema from create.
     */
    private UserPOIDatabase(Context context) {

        rootFolder = new Folder(POIS_FOLDER, context.getString(R.string.poi_folder_name), -1, true) ;

        defaultMarkerStyle = MarkerStyle.fromResource(context, R.raw.poi_marker_style) ;

        File path = new File(Application.getPreferedStorageFolder(), DB_FILE_NAME) ;
        if ( path.exists() ) {
            open(path) ;
        } else
            create(path) ;
    }
    /**
     * Rewrites the value of the existing version row in metadata. If no such row exists, the
     * UPDATE changes nothing and no row is added.
     */
    public void setVersion(int version) {

        try {
            Stmt st = db.prepare("UPDATE metadata SET value = ? WHERE key = 'version'");
            st.bind(1, version);
            st.step();
        } catch (jsqlite.Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Brings a version 1 file up to version 2 by adding the attachments table. IF NOT EXISTS makes
     * this harmless when the table is already there. The version row is bumped only after the
     * table statement has succeeded, because an exception skips setVersion.
     */
    private void migrateV2() {
        try {

            String sql = "CREATE TABLE IF NOT EXISTS `attachments` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `poi` INTEGER NOT NULL," +
                    "`type` INTEGER NOT NULL," +
                    "`name` TEXT DEFAULT NULL," +
                    "`path` TEXT DEFAULT NULL)";

            Stmt st = db.prepare(sql);
            st.step();

            setVersion(2);

        } catch (jsqlite.Exception e) {
            Log.e(TAG, e.getMessage());
            db = null ;
        }
    }

    /**
     * Only one migration step exists. Any version below 2, including the 0 that getVersion returns
     * when the row is missing, runs migrateV2. A version above 2 is left alone.
     */
    private void migrate(int version) {

        if ( version < 2 )
            migrateV2();
    }

    /**
     * Lays out the whole current schema in a fresh file, in a fixed order. Spatial metadata comes
     * first, since AddGeometryColumn and CreateSpatialIndex register geom there. Then come the
     * tables, the root folder row, attachments, and last the full-text index with its triggers on
     * points. If any step throws, the steps before it stay applied and db becomes null.
     */
    private void create(File path) {

        try {
            db.open(path.getAbsolutePath(), jsqlite.Constants.SQLITE_OPEN_READWRITE| jsqlite.Constants.SQLITE_OPEN_CREATE);

            // InitSpatialMetaData(1) builds SpatiaLite's metadata tables inside a single
            // transaction. It must run before any geometry column can be added.
            Stmt st = db.prepare("SELECT InitSpatialMetaData(1);");
            st.step();

            st = db.prepare("CREATE TABLE IF NOT EXISTS `metadata` (`key` TEXT NOT NULL, `value` TEXT NULL);") ;
            st.step();

            // Seeds the version row with DATABASE_VERSION, so a newly created file never triggers
            // migrate on the next open.
            st = db.prepare("INSERT INTO `metadata` (key, value) VALUES ('version', ?)") ;
            st.bind(1, DATABASE_VERSION);
            st.step();

            String sql = "CREATE TABLE IF NOT EXISTS `points` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `ele` DOUBLE DEFAULT NULL," +
                    "`folder` INTEGER DEFAULT -1," +
                    "`name` TEXT," +
                    "`norm_name` TEXT," +
                    "`desc` TEXT DEFAULT NULL," +
                    "`style` TEXT DEFAULT NULL)";
            st = db.prepare(sql);
            st.step();

            // Adds geom as a 2D point column in SRID 4326, which is longitude/latitude. add and
            // importPOIsContainer fill it through GeomFromText with the same SRID.
            st = db.prepare("SELECT AddGeometryColumn('points', 'geom', 4326, 'POINT', 'XY')");
            st.step();

            // This R*Tree index over geom is what nearest reads through SpatiaLite's SpatialIndex
            // table.
            st = db.prepare("SELECT CreateSpatialIndex('points', 'geom')");
            st.step();

            sql = "CREATE TABLE IF NOT EXISTS `folders` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT NOT NULL," +
                  "`visibility` INTEGER DEFAULT 1," +
                  "`style` TEXT DEFAULT NULL," +
                  "`parent` INTEGER DEFAULT -1)" ;

            st = db.prepare(sql) ;
            st.step();

            // The root gets the explicit id 0 to match POIS_FOLDER. Its parent -1 is what ends the
            // upward walks in setParentFolderVisible and getFolderPath.
            st = db.prepare("INSERT INTO `folders` (`id`, `name`, `parent`,  `style`) VALUES (0, ?, -1, null)");
            st.bind(1, rootFolder.name) ;
            st.step();

            sql = "CREATE TABLE IF NOT EXISTS `attachments` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `poi` INTEGER NOT NULL," +
                    "`type` INTEGER NOT NULL," +
                    "`name` TEXT DEFAULT NULL," +
                    "`path` TEXT DEFAULT NULL)";

            st = db.prepare(sql);
            st.step();

            // create full text search indices

            st = db.prepare("CREATE VIRTUAL TABLE pts_index USING fts3 (content TEXT)");
            st.step();

            // docid mirrors points.id, so each point has one index row holding its norm_name. The
            // delete and update triggers below key on the same id.
            st = db.prepare("CREATE TRIGGER `after_pts_insert` AFTER INSERT ON `points` BEGIN INSERT INTO pts_index (docid, content) VALUES ( new.id, new.norm_name ) ; END");
            st.step();

            st = db.prepare("CREATE TRIGGER `after_pts_delete` AFTER DELETE ON `points` BEGIN DELETE FROM pts_index WHERE docid = old.id ; END") ;
            st.step();

            st = db.prepare("CREATE TRIGGER `after_pts_update` AFTER UPDATE ON `points` BEGIN UPDATE `pts_index` SET content = new.norm_name WHERE docid = new.id; END") ;
            st.step();

        } catch (jsqlite.Exception e) {

            Log.e(TAG, e.getMessage());
            db = null ;
        }
    }

    /**
     * Returns 0 both when the version row is absent and when the query fails. migrate treats 0 as
     * older than version 2.
     */
    public int getVersion() {
        try {
            Stmt stmt = db.prepare("SELECT value FROM metadata WHERE key = 'version'") ;
            if ( stmt.step() )
                return stmt.column_int(0);
        } catch (jsqlite.Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return 0 ;

    }
    /**
     * Replaces the handle, opens the file read-write without the create flag, and sets SQLite's
     * page cache to 100000 pages. It then reads the stored version and migrates when that differs.
     * A jsqlite error returns false with db null. Errors inside migrate are logged there and still
     * let this return true.
     */
    public boolean open(File path) {
        db = new Database() ;
        try {
            db.open(path.getAbsolutePath(), jsqlite.Constants.SQLITE_OPEN_READWRITE);
            db.prepare("PRAGMA cache_size = 100000").step();

            int version = getVersion() ;
            if ( version != DATABASE_VERSION )
                migrate(version) ;
            return true ;
        } catch (jsqlite.Exception e) {
            Log.e(TAG, e.getMessage());
            db = null ;
            return false ;
        }
    }

    public boolean restore(File path) {

        return true ;
    }

    /**
     * Writes the new visibility to each listed folder, then recurses into each folder's direct
     * children with setParent false, so the whole subtree gets the same value. When setParent and
     * show are both true, one parent of the list and that parent's ancestors are made visible.
     * Hiding never touches ancestors. An empty list returns before any SQL runs.
     */
    public void setFoldersVisibility(ArrayList<Long> folders, boolean show, boolean setParent) {

        try {
            if (folders.isEmpty())
                return;

            // set folder visibility

            Stmt st = db.prepare("UPDATE `folders` SET " +
                    " visibility = ? WHERE id IN (" + makeInclusionClause(folders) + ")");
            st.bind(1, show ? 1 : 0);
            st.step();

            // recursively set contained folders

            for( Long id: folders ) {
                // Each recursive call on a leaf folder gets an empty child list and returns at the
                // isEmpty check, which ends the descent.
                ArrayList<Long> children = getSubfolders(id);
                setFoldersVisibility(children, show, false);
            }

            // set containing folder visibility too

            if ( setParent ) {
                // Only the first row is read. If the listed folders have different parents, only
                // one of those parents is made visible.
                st = db.prepare("SELECT DISTINCT parent FROM folders WHERE id IN (" + makeInclusionClause(folders) + ")");
                if ( st.step() ) {
                    long parent = st.column_long(0) ;
                    if ( show )
                        setParentFolderVisible(parent) ;
                }
            }


        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

    }

    /**
     * Makes the given folder visible, then repeats for its parent until a parent below 0 turns up.
     * Root row 0 has parent -1, so a chain 5 → 2 → 0 updates folders 5, 2 and 0 and then stops.
     */
    public void setParentFolderVisible(long folderId) {
        try {
            // set folder visible

            Stmt st = db.prepare("UPDATE folders SET visibility = 1 WHERE id = ?");
            st.bind(1, folderId) ;
            st.step();

            // set parent visible too

            st = db.prepare("SELECT parent FROM folders WHERE id = ?");
            st.bind(1, folderId) ;
            if ( st.step() ) {
                long parent = st.column_long(0) ;
                if ( parent >= 0 )
                    setParentFolderVisible(parent);
            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }
    }

    /**
     * Only folder rows change here. When setFolder and show are both true, the folder of the first
     * row returned for the listed points becomes visible, along with its ancestors. Otherwise
     * nothing is written.
     */
    public void setPOIsVisibility(List<Long> pois, boolean show, boolean setFolder) {
        if ( setFolder )
        try {
            Stmt st = db.prepare("SELECT DISTINCT folder FROM points WHERE id IN (" + makeInclusionClause(pois) + ")");
            if ( st.step() ) {
                long folder = st.column_long(0) ;
                if ( show )
                    setParentFolderVisible(folder);
            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }
    }

    /**
     * Merges the extent of the folder's own points with the extents of each subfolder, which are
     * found recursively. Returns null when neither the folder nor any descendant has a point, or
     * when a query fails.
     */
    public BoundingBox getFolderExtents(long id) {
        try {
            // Extent is an aggregate, so this query yields one row. For a folder without points,
            // all four values are NULL and the loop skips the row.
            Stmt st = db.prepare("SELECT MbrMinX(Transform(Extent(geom), 4326)), MbrMinY(Transform(Extent(geom), 4326)), " +
                    "MbrMaxX(Transform(Extent(geom), 4326)), MbrMaxY(Transform(Extent(geom), 4326)) FROM points WHERE folder = ?");
            st.bind(1, id);

            BoundingBox bbox = null ;

            while (st.step()) {
                Double minx = st.column_type(0) == jsqlite.Constants.SQLITE_NULL ? null : st.column_double(0);
                Double miny = st.column_type(1) == jsqlite.Constants.SQLITE_NULL ? null : st.column_double(1);
                Double maxx = st.column_type(2) == jsqlite.Constants.SQLITE_NULL ? null : st.column_double(2);
                Double maxy = st.column_type(3) == jsqlite.Constants.SQLITE_NULL ? null : st.column_double(3);

                if ( minx == null || miny == null || maxy == null || maxx == null ) continue;

                // osmdroid's BoundingBox takes north, east, south and west, hence the order maxy,
                // maxx, miny, minx.
                BoundingBox nbbox = new BoundingBox(maxy, maxx, miny, minx);

                if ( bbox == null ) bbox = nbbox;
                else
                        bbox = bbox.concat(nbbox) ;
            }

            st = db.prepare("SELECT id FROM folders where parent = ?");
            st.bind(1, id);

            while (st.step()) {
                long fid = st.column_long(0) ;

                BoundingBox nbbox = getFolderExtents(fid) ;
                if ( nbbox == null ) continue ;
                // The first non-null box, whether from points or from a subfolder, becomes the
                // start value for later concat calls.
                bbox = bbox != null ? bbox.concat(nbbox) : nbbox ;
            }

            return bbox ;

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
            return null;
        }

    }

    // query the displayed name of the given category id

    public String getCategoryName(String category) {
        // The table name is categories_ followed by the current app language. Returns null when no
        // row has this id or the query fails.
        try {
            String lang = Application.getLanguage() ;

            Stmt stm = db.prepare("SELECT name FROM categories_" + lang + " WHERE id = ?") ;
            stm.bind(1, category);
            if ( stm.step() )
                return stm.column_string(0);

        } catch (  jsqlite.Exception e ) {
            Log.e("TAG" , e.getMessage());
        }

        return null ;
    }
    /**
     * Same lookup as getCategoryName, but it reads the label column. getNearest and getPOIInfo use
     * that column as the format string for formatLabel.
     */
    public String getCategoryLabel(String category) {
        try {
            String lang = Application.getLanguage() ;

            Stmt stm = db.prepare("SELECT label FROM categories_" + lang + " WHERE id = ?") ;
            stm.bind(1, category);
            if ( stm.step() )
                return stm.column_string(0);

        } catch (  jsqlite.Exception e ) {
            Log.e("TAG" , e.getMessage());
        }

        return null ;
    }

    /**
     * The arguments come latitude first, but BuildMbr expects x before y, so they are bound as
     * minx, miny, maxx, maxy. The inner join drops points whose folder row is missing. The loop
     * then skips points whose own folder has visibility 0; the visibility of ancestor folders is
     * not consulted.
     */
    public List<POI> getPOIsInBox(double miny, double minx, double maxy, double maxx  ) {
        List<POI> pois = new ArrayList<>() ;
        String lang = Application.getLanguage() ;

        try {
            Stmt st = db.prepare("SELECT points.id, points.name, ST_Y(geom) as lat, ST_X(geom) as lon, ele, folders.visibility FROM points " +
                         "JOIN folders ON folders.id = points.folder " +
                         "WHERE MBRContains(BuildMbr(?, ?, ?, ?), geom)");


            st.bind(1, minx);
            st.bind(2, miny);
            st.bind(3, maxx);
            st.bind(4, maxy);

            while (st.step()) {
                long id = st.column_long(0);
                String name = st.column_string(1);
                double lat = st.column_double(2);
                double lon = st.column_double(3);
                double ele = st.column_double(4);
                int visibility = st.column_int(5);

                if ( visibility == 0 ) continue ;

                POI poi = new POI() ;
                poi.id = id ;
                poi.coords = new GeoPoint(lat, lon) ;
                poi.name = name ;
                poi.ele = ele ;

                pois.add(poi) ;

            }

        } catch (jsqlite.Exception e) {
            Log.e("TAG", e.getMessage());
        }

        return pois ;

    }

    /**
     * Copies formatString and replaces each {tag} as it goes. {name} becomes name, other tags are
     * looked up in keyValues, and unknown tags are dropped. For example, "{name} ({ref})" with
     * name "Peak" and ref=12 gives "Peak (12)". An empty or whitespace-only format returns name
     * unchanged, and a tag with no closing brace is discarded.
     */
    public static String formatLabel(String name, String formatString, Map<String, String> keyValues) {

        if ( Strings.isEmptyOrWhitespace(formatString) ) return name ;

        StringBuilder builder = new StringBuilder();

        boolean inTag = false ;
        String tag = "";

        for( int i=0 ; i<formatString.length() ; i++ ) {

            char c = formatString.charAt(i);
            // A second '{' inside a tag only keeps inTag set. The characters gathered so far stay
            // in tag.
            if ( c == '{' ) inTag = true ;
            else if ( c == '}' ) {
                if ( tag.equals("name") ) builder.append(name) ;
                else {
                    String value = keyValues.get(tag) ;
                    if ( value != null )
                        builder.append(value) ;
                }

                inTag = false ;
                tag = "" ;
            }
            else if ( inTag ) tag += c ;
            else
                builder.append(c) ;
        }

        return builder.toString();
    }

    /**
     * Finds rows of the pois table inside the bounding rectangle of a circle of radius dist around
     * coord, ordered by category priority and then by distance. Each label comes from formatLabel,
     * with the category's label as the template. The category name stands in when the place has no
     * name.
     */
    public List<SpatialQueryResult> getNearest(GeoPoint coord, byte layer, double dist) {
        ArrayList<SpatialQueryResult> results = new ArrayList<>();

        String sql = "SELECT pois.id, names.name, poi_categories.key, categories.name, categories.label, ST_Y(pois.geom) as lat, ST_X(pois.geom) as lon," +
                "ST_M(pois.geom) as ele, "+
                "ST_Distance(pois.geom, MakePoint(?, ?)) as distance, pois.tags as tags, categories.priority as priority " +
                "FROM pois " +
                "JOIN names_" + Application.getLanguage() + " as names ON pois.id = names.id " +
                "JOIN poi_categories ON poi_categories.id = pois.category " +
                "JOIN categories_" + Application.getLanguage() + " as categories ON categories.id = poi_categories.key " +
                " WHERE MBRContains(BuildCircleMbr(?, ?, ?), pois.geom) " +
                "ORDER BY priority, distance" ;


        try {

            Stmt st = db.prepare(sql);
            // MakePoint and BuildCircleMbr both take x then y, so longitude is bound before
            // latitude both times. Parameter 5 is the circle radius.
            st.bind(1, coord.getLongitude());
            st.bind(2, coord.getLatitude());

            st.bind(3, coord.getLongitude());
            st.bind(4, coord.getLatitude());
            st.bind(5, dist);

            while (st.step()) {
                long id = st.column_long(0);
                String name = st.column_string(1);
                String category = st.column_string(2);
                String cname = st.column_string(3);
                String cating_label = st.column_string(4);
                double lat = st.column_double(5);
                double lon = st.column_double(6);
                double ele = st.column_double(7);
                double distance = st.column_double(8);
                String stags = st.column_string(9) ;
                int priority = st.column_int(10);
                POI poi = new POI() ;
                poi.id = id;
                poi.category = category ;
                poi.categoryName = cname ;
                poi.coords = new GeoPoint(lat, lon) ;
                poi.ele = ele ;
                poi.tags = parseTags(stags) ;
                poi.name = name ;
                poi.label = formatLabel( Strings.isEmptyOrWhitespace(name) ? cname : name, cating_label, poi.tags);

                poi.priority = priority ;

                results.add(new POIQueryResult(poi)) ;
            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return results;
    }


    /**
     * Lists places from the language-specific tables, ordered by distance from lat/lon. When query
     * is not null, a full-text MATCH on names_idx filters them; a null query returns every joined
     * row. Both points are transformed to SRID 2100 before ST_Distance, so dist is in that
     * system's units.
     */
    public ArrayList<SearchResult> queryPlacesLoc(String query, double lat, double lon) {

        String sql = "SELECT pois.id, names.name, poi_categories.key, categories.name, ST_Distance(ST_Transform(geom,2100), ST_Transform(MakePoint(?, ?, 4326), 2100)) as distance, ST_X(geom) as lon, ST_Y(geom) as lat " +
                "FROM pois " +
                "JOIN names_" + Application.getLanguage() + " as names on names.id = pois.id " +
                "JOIN names_idx_" + Application.getLanguage() + " as names_idx ON names_idx.id = pois.id " +
                "JOIN poi_categories ON poi_categories.id = pois.category " +
                "JOIN categories_" + Application.getLanguage() + "  as categories ON categories.id = poi_categories.key " +
                "WHERE 1" ;

        ArrayList<SearchResult> results = new ArrayList<>();

        if ( query != null )
            sql += " AND names_idx.content MATCH ?" ;
        sql += " ORDER BY distance ASC" ;

        try {
            Stmt st = db.prepare(sql);
            st.bind(1, lon) ;
            st.bind(2, lat) ;

            // Parameter 3 is bound only when the MATCH clause was appended, which keeps the bind
            // count equal to the number of placeholders.
            if ( query != null )
                st.bind(3, query);

            while (st.step()) {
                long id = st.column_long(0);
                String name = st.column_string(1);
                String category = st.column_string(2);
                String cname = st.column_string(3);
                double distance = st.column_double(4);
                double x = st.column_double(5);
                double y = st.column_double(6);

                SearchResult res = new SearchResult() ;
                res.id = id ;
                res.category = category ;
                res.title = name ;
                res.subTitle = cname ;
                res.coords = new GeoPoint(y, x) ;
                res.dist = distance;

                results.add(res) ;

            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return results ;
    }

    /**
     * Like queryPlacesLoc, but it filters categories.name_nrm with LIKE, so the caller supplies
     * any % wildcards. A null pattern leaves parameter 3 unbound. SQLite reads that as NULL, LIKE
     * NULL matches no row, and the result is empty.
     */
    public ArrayList<SearchResult> queryCategoryLoc(String pattern, double lat, double lon) {
        String sql = "SELECT pois.id, names.name, poi_categories.key, categories.name, ST_Distance(ST_Transform(geom,2100), ST_Transform(MakePoint(?, ?, 4326), 2100)) as distance, ST_X(geom) as lon, ST_Y(geom) as lat " +
                "FROM pois " +
                "JOIN names_" + Application.getLanguage() + " as names on names.id = pois.id " +
                "JOIN poi_categories ON poi_categories.id = pois.category " +
                "JOIN categories_" + Application.getLanguage() + "  as categories ON categories.id = poi_categories.key " +
                "WHERE categories.name_nrm LIKE ? ORDER BY distance ASC";

        ArrayList<SearchResult> results = new ArrayList<>();

        try {
            Stmt st = db.prepare(sql);
            st.bind(1, lon) ;
            st.bind(2, lat) ;

            if ( pattern != null )
                st.bind(3, pattern);

            while (st.step()) {
                long id = st.column_long(0);
                String name = st.column_string(1);
                String category = st.column_string(2);
                String cname = st.column_string(3);
                double distance = st.column_double(4);
                double x = st.column_double(5);
                double y = st.column_double(6);

                SearchResult res = new SearchResult() ;
                res.id = id ;
                res.category = category ;
                res.title = name ;
                res.subTitle = cname ;
                res.coords = new GeoPoint(y, x) ;
                res.dist = distance;

                results.add(res) ;

            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return results ;

    }


    /**
     * Full-text search over names_idx in the current language, sorted by name. dist stays null
     * because no reference point is given.
     */
    public List<SearchResult> queryPlaces(String query) {

        List<SearchResult> results = new ArrayList<>() ;

        String sql = "SELECT pois.id, names.name, poi_categories.key, ST_X(geom) as lon, ST_Y(geom) as lat FROM pois " +
                    "JOIN names_" + Application.getLanguage() + " as names ON names.id = pois.id " +
                "JOIN poi_categories ON poi_categories.id = pois.category " +
                "JOIN names_idx_" + Application.getLanguage() + " as names_idx ON names_idx.id = pois.id WHERE names_idx.content MATCH ? ORDER BY name ASC" ;

        try {
            Stmt st = db.prepare(sql);
            st.bind(1, query);

            while (st.step()) {
                long id = st.column_long(0);
                String name = st.column_string(1);
                String category = st.column_string(2);
                double x = st.column_double(3);
                double y = st.column_double(4);

                SearchResult res = new SearchResult() ;
                res.id = id ;
                res.category = category ;
                res.title = name ;
                res.coords = new GeoPoint(y, x) ;
                res.dist = null ;

                results.add(res) ;
            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return results ;
    }

    /**
     * Category LIKE search with no reference point, sorted by the normalized category name. dist
     * stays null.
     */
    public List<SearchResult> queryCategory(String cat) {

        List<SearchResult> results = new ArrayList<>() ;

        String sql = "SELECT pois.id, names.name, poi_categories.key,  ST_X(geom) as lon, ST_Y(geom) as lat FROM pois " +
                "JOIN names_" + Application.getLanguage() + " as names ON names.id = pois.id " +
                "JOIN poi_categories ON poi_categories.id = pois.category " +
                "JOIN categories_" + Application.getLanguage() + "  as categories ON categories.id = poi_categories.key " +
                "WHERE categories.name_nrm LIKE ? ORDER BY categories.name_nrm ASC" ;

        try {
            Stmt st = db.prepare(sql);
            st.bind(1, cat);

            while (st.step()) {
                long id = st.column_long(0);
                String name = st.column_string(1);
                String category = st.column_string(2);
                double x = st.column_double(3);
                double y = st.column_double(4);

                SearchResult res = new SearchResult() ;
                res.id = id ;
                res.category = category ;
                res.title = name ;
                res.coords = new GeoPoint(y, x) ;
                res.dist = null ;

                results.add(res) ;
            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return results ;
    }

    /**
     * Reads the names_db schema rather than the per-language tables. DISTINCT lists a name shared
     * by several places only once, and limit caps the length of the list.
     */
    public ArrayList<String> queryPlaceNames(String query, int limit) {

        ArrayList<String> names = new ArrayList<>() ;


        String sql = "SELECT DISTINCT names.name FROM names_db.names AS names " +
                    "JOIN names_db.names_idx AS names_idx on names_idx.id = names.id WHERE names_idx.content MATCH ? ORDER BY name ASC LIMIT ?";

        try {
            Stmt st = db.prepare(sql);
            st.bind(1, query);
            st.bind(2, limit) ;

            while (st.step()) {
                String name = st.column_string(0);
                names.add(name) ;
            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return names ;
    }

    /**
     * Returns each key in poi_categories, in the order SQLite yields them. The list is empty on
     * error.
     */
    public List<String> getCategories() {

        List<String> categories = new ArrayList<>() ;

        String sql = "SELECT key FROM poi_categories" ;
        try {
            Stmt st = db.prepare(sql);
            while (st.step()) {
                String category = st.column_string(0);
                categories.add(category) ;
            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return categories ;
    }

    /**
     * Splits a "k1=v1;k2=v2" string into a map. A piece without exactly one '=', such as "url=a=b"
     * or "flag", is skipped, and a repeated key keeps its last value. Null or empty input gives an
     * empty map.
     */
    private static Map<String, String> parseTags(String stags) {
        if ( stags == null ) return new HashMap<>() ;

        Map<String, String> tags = new HashMap<>() ;

        String[] keyVals = stags.split(";");
        for( String keyVal: keyVals) {
            String parts[] = keyVal.split("=") ;
            if ( parts.length == 2 )
                tags.put(parts[0], parts[1]);
        }

        return tags ;
    }

    /**
     * Loads one place with its category name and tag map, and builds its label the same way
     * getNearest does. Returns null when the id has no row in the joined tables or the query
     * fails.
     */
    public POI getPOIInfo(long id) {
        String sql = "SELECT names.name, poi_categories.key, ST_Y(pois.geom) as lat, ST_X(pois.geom) as lon, ST_M(pois.geom) as ele, pois.tags as tags, cn.name, cn.label FROM pois " +
                "JOIN names_" + Application.getLanguage()  + " as names ON pois.id = names.id " +
                "JOIN poi_categories ON pois.category = poi_categories.id " +
                "JOIN categories_" + Application.getLanguage() + " as cn ON poi_categories.key = cn.id" +
                " WHERE pois.id = ?";


        try {
            Stmt st = db.prepare(sql);
            st.bind(1, id);

            if (st.step()) {
                String name = st.column_string(0);
                String category = st.column_string(1);
                double lat = st.column_double(2);
                double lon = st.column_double(3);
                double ele = st.column_double(4);
                String stags = st.column_string(5) ;
                String cname = st.column_string(6) ;
                String category_label = st.column_string(7);
                POI poi = new POI() ;

                poi.id = id ;
                poi.coords = new GeoPoint(lat, lon) ;
                poi.category = category ;
                poi.name = name ;
                poi.ele = ele ;
                poi.tags = parseTags(stags) ;
                poi.categoryName = cname ;
                poi.label = formatLabel(Strings.isEmptyOrWhitespace(name) ? cname : name, category_label, poi.tags);

                return poi ;
            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return null ;

    }

    /**
     * Reads the description text from desc_ followed by the language. Returns null when there is
     * no row.
     */
    public String getPOIDescription(long id) {
        String sql = "SELECT content FROM desc_" + Application.getLanguage() + " WHERE id = ?" ;

        try {
            Stmt st = db.prepare(sql);
            st.bind(1, id);

            if (st.step()) {
                return st.column_string(0) ;
            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return null ;

    }

    /**
     * Unlike getCategoryName, the caller passes the language, so any language's table can be read.
     */
    public Map<String, String> getCategoryNames(String lang) {

        Map<String, String> categories = new HashMap<>() ;

        String sql = "SELECT categories.id, categories.name FROM categories_" + lang + " as categories" ;
        try {
            Stmt st = db.prepare(sql);

            while (st.step()) {

                categories.put(st.column_string(0), st.column_string(1)) ;
            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return categories ;
    }

    /**
     * Inserts a point into the folder and returns its new rowid, or -1 on a jsqlite error. name
     * must not be null. It is upper-cased with the app locale into norm_name, which the insert
     * trigger copies into pts_index for searching.
     */
    public long add(GeoPoint point, String name, String desc, Double ele, long folder) {

        try {

            // Locale.ROOT keeps the decimal separator a '.', as WKT requires, even under locales
            // that use commas. %f keeps six decimals, so longitude 23.7275 and latitude 37.9838
            // give POINT(23.727500 37.983800).
            String wkt = String.format(Locale.ROOT, "POINT(%f %f)", point.getLongitude(), point.getLatitude());

            Stmt st = db.prepare("INSERT INTO `points` (`ele`, `name`, `desc`, `geom`,  `norm_name`, `folder`) VALUES ( ?, ?, ?, GeomFromText(?, 4326), ?, ?)");

            // Binding with only a position stores NULL, so a missing elevation stays distinct from
            // 0.
            if (ele != null)
                st.bind(1, ele.doubleValue());
            else
                st.bind(1);
            st.bind(2, name);
            st.bind(3, desc);
            st.bind(4, wkt);
            st.bind(5, name.toUpperCase(Application.getLocale()));
            st.bind(6, folder);

            st.step();

            return db.last_insert_rowid();


        } catch (jsqlite.Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return -1 ;

    }

    /**
     * Relies on the table defaults, so the new folder starts visible, with a NULL style that
     * inherits through getFolderMarkerStyle. Returns the new id, or -1 on error.
     */
    public long createFolder(String name, long parentId) {

        try {
            Stmt st = db.prepare("INSERT INTO `folders` (name, parent) VALUES ( ?, ? )");
            st.bind(1, name);
            st.bind(2, parentId);
            st.step();

            return db.last_insert_rowid();

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());

        }

        return -1 ;

    }

    /**
     * -1, the parent id the root carries, maps straight to the in-memory rootFolder (whose id is
     * 0) without a query. Other ids are read from folders; an unknown id or an error gives null.
     */
    public Folder queryFolder(long id) {

        if ( id == -1 ) return rootFolder ;

        List<String> files = new ArrayList<>() ;
        try {
            Stmt st = db.prepare("SELECT id, name, parent, visibility FROM `folders` WHERE id = ?");
            st.bind(1, id);

            if ( st.step() ) {

                id = st.column_long(0);
                String folderName = st.column_string(1) ;
                long folderParent = st.column_long(2);
                boolean folderVisibility = st.column_int(3) != 0;

                return new Folder(id, folderName, folderParent, folderVisibility);
            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return null ;

    }


    // get list of user defined folders ordered according to parameter

    public ArrayList<Folder> readFolders(long parent, POISortOptions so) {

        ArrayList<Folder> folders = new ArrayList<>() ;
        int sortOrder = so.sortOrder;

        try {
            // Any non-zero sortOrder sorts names descending and 0 sorts them ascending. Only
            // direct children of parent are listed. The sort keyword goes into the SQL text
            // because ORDER BY direction cannot be a bound parameter.
            String sort = ( sortOrder != 0 ) ? "DESC" : "ASC";

            Stmt st = db.prepare("SELECT id, name, visibility FROM `folders` WHERE parent = ? ORDER BY name " + sort) ;
            st.bind(1, parent);

            while ( st.step() ) {

                long id = st.column_long(0) ;
                String name = st.column_string(1);
                boolean visibility = st.column_int(2) != 0 ;

                Folder folder = new Folder(id, name, parent, visibility);
               folders.add(folder) ;
            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return folders ;

    }

    /**
     * Walks from id up through the parents and inserts each folder at the front, so the list runs
     * from the top folder down to id. For 5 → 2 → 0 it returns [0, 2, 5]. The loop stops after the
     * first folder whose parent is below 0. Each folder on the chain must exist, because
     * queryFolder's result is dereferenced.
     */
    public List<Folder> getFolderPath(long id) {

        ArrayList<Folder> path = new ArrayList<>() ;

        while ( true ) {
            Folder folder = queryFolder(id ) ;
            path.add(0, folder);

            id = folder.parent ;

            if ( id < 0 ) break ;
        }

        return path ;
    }

    /**
     * A null desc is stored as NULL. norm_name is refreshed from the new name.
     */
    public void updatePOI(long id, String name, String desc) {
        try {
            // Parameters bind by position, so binding 3 before 2 is fine. A new norm_name fires
            // after_pts_update, which rewrites the matching pts_index entry.
            Stmt st = db.prepare("UPDATE `points` SET name = ?, desc = ?, norm_name = ? WHERE id = ?");
            st.bind(1, name) ;
            if ( name != null )
                st.bind(3, name.toUpperCase(Application.getLocale()));
            else
                st.bind(3);
            if ( desc != null )
                st.bind(2, desc);
            else
                st.bind(2);

            st.bind(4, id);

            st.step();

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }
    }

    /**
     * Lists the points of one folder sorted by name, or by distance from so.loc when so.sortBy is
     * 2; any other non-zero sortBy still sorts by name. A non-zero so.sortOrder means descending.
     * Points without a stored style get the default style's JSON, so display code always has a
     * style.
     */
    public ArrayList<POI> readPOIs(long folderId, POISortOptions so) {

        ArrayList<POI> pois = new ArrayList<>() ;
        int orderBy = so.sortBy;
        int direction = so.sortOrder;

        String column = "name" ;
        if ( orderBy != 0 ) { // order by distance
            switch (orderBy) {
                case 2:
                    column = "distance";
                    break;
            }
        }

        String dir = ( direction != 0 ) ? "DESC" : "ASC";

        try {

            // Only the distance variant has the two MakePoint placeholders. The folder parameter
            // is therefore index 3 there and index 1 otherwise, and index tracks which applies.
            String sql = orderBy == 2 ? "SELECT id, name, desc, ele, ST_Y(geom) as lat, ST_X(geom) as lon, style," +
                                "Distance(MakePoint(?, ?), geom) as distance" :
                                "SELECT id, name, desc, ele, ST_Y(geom) as lat, ST_X(geom) as lon, style" ;

            sql += " FROM `points` WHERE folder = ?" ;
            sql += " ORDER BY " + column;
            sql += " " + dir ;

            Stmt st = db.prepare(sql) ;

            int index = 1 ;
            if ( orderBy == 2 ) {
                st.bind(index++, so.loc.longitude);
                st.bind(index++, so.loc.latitude);
            }

            st.bind(index, folderId) ;

            while ( st.step() ) {
                POI poi = new POI() ;

                poi.id = st.column_long(0) ;
                poi.name = st.column_string(1) ;
                poi.desc = st.column_string(2) ;

                // A NULL elevation stays null instead of being read as a number.
                Double d = st.column_type(3) == jsqlite.Constants.SQLITE_NULL ? null : st.column_double(3);

                poi.ele = d;
                double lat = st.column_double(4) ;
                double lon = st.column_double(5) ;

                poi.coords = new GeoPoint(lat, lon) ;
                poi.style = st.column_string(6);

                if ( poi.style == null ) // if style not defined default to system style for display purposes
                    poi.style = defaultMarkerStyle.toJson();

                pois.add(poi) ;
            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return pois ;

    }

    public String getPOIName(long wptId) {

        try {
            Stmt st = db.prepare("SELECT name from points WHERE id = ? LIMIT 1");
            st.bind(1, wptId);
            if (st.step())
                return st.column_string(0);
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return null ;

    }

    /**
     * Same columns as readPOIs, plus folder, for a single id. Returns null when the id has no row,
     * and a missing style falls back to the default style's JSON.
     */
    public POI getPOI(long wptId) {

        try {
            Stmt st = db.prepare("SELECT id, name, desc, ele, ST_Y(geom) as lat, ST_X(geom) as lon, style, folder FROM `points` WHERE id = ? LIMIT 1");
            st.bind(1, wptId);
            if (st.step()) {

                POI poi = new POI();

                poi.id = st.column_long(0);
                poi.name = st.column_string(1);
                poi.desc = st.column_string(2);

                Double d = st.column_type(3) == jsqlite.Constants.SQLITE_NULL ? null : st.column_double(3);

                poi.ele = d;
                double lat = st.column_double(4);
                double lon = st.column_double(5);

                poi.coords = new GeoPoint(lat, lon);
                poi.style = st.column_string(6);
                poi.folder = st.column_int(7) ;

                if ( poi.style == null ) // if style not defined default to system style for display purposes
                    poi.style = defaultMarkerStyle.toJson();

                return poi ;
            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return null ;

    }

    /**
     * Returns null for an unknown folder id or on error.
     */
    public String getFolderName(long folderId) {
        try {
            Stmt st = db.prepare("SELECT name FROM folders WHERE id = ? LIMIT 1");
            st.bind(1, folderId);
            if (st.step())
                return st.column_string(0);
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return null ;
    }

    /**
     * Returns -1 both for an unknown folder and for a folder whose stored parent is -1, such as
     * the root row.
     */
    public long getParentFolder(long folderId) {
        try {
            Stmt st = db.prepare("SELECT parent FROM folders WHERE id = ? LIMIT 1");
            st.bind(1, folderId);
            if (st.step())
                return st.column_long(0);
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return -1 ;
    }

    /**
     * Climbs the parent chain until it finds a folder with a stored style, then parses and
     * normalizes that JSON. If the chain reaches parent -1 with no style, or the folder row is
     * missing, the default style is returned. For example, folder 5 with no style under folder 2
     * with style S yields S.
     */
    public MarkerStyle getFolderMarkerStyle(long folderId) {
        try {
            Stmt st = db.prepare("SELECT style, parent FROM folders WHERE id = ?");
            st.bind(1, folderId);
            if (st.step()) {

                if ( st.column_type(0) != jsqlite.Constants.SQLITE_NULL ) {
                    MarkerStyle style = MarkerStyle.parseJson(st.column_string(0));
                    style.normalize();

                    return style;
                } else {
                    long parent = st.column_long(1) ;
                    if ( parent != -1 )
                        return getFolderMarkerStyle(parent) ;
                    else
                        return defaultMarkerStyle ;
                }
            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return defaultMarkerStyle;

    }


    /**
     * Stores one style JSON on all the listed folders. A null style writes NULL, which makes those
     * folders inherit from their ancestors again. An empty list returns without running SQL.
     */
    public void updateFoldersMarkerStyle(ArrayList<Long> ids, MarkerStyle style) {
        if ( ids.isEmpty() ) return ;

        try {
            String clause = " IN (" + makeInclusionClause(ids) + ")" ;
            Stmt st = db.prepare("UPDATE `folders` SET style = ? WHERE id" + clause );
            if ( style != null )
                st.bind(1, style.toJson()) ;
            else
                st.bind(1);
            st.step();
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

    }

    /**
     * The same update for points. A NULL style makes getPOIMarkerStyle fall back to the point's
     * folder chain.
     */
    public void updatePOIMarkerStyle(ArrayList<Long> ids, MarkerStyle style) {
        if ( ids.isEmpty() ) return ;

        try {
            String clause = " IN (" + makeInclusionClause(ids) + ")" ;
            Stmt st = db.prepare("UPDATE `points` SET style = ? WHERE id" + clause );
            if ( style != null )
                st.bind(1, style.toJson()) ;
            else
                st.bind(1);
            st.step();
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

    }


    /**
     * A point's own style takes precedence. Without one, the style comes from its folder through
     * getFolderMarkerStyle, and an unknown point gets the default.
     */
    public MarkerStyle getPOIMarkerStyle(long poiId) {

        try {
            Stmt st = db.prepare("SELECT style, folder FROM points WHERE id = ?");
            st.bind(1, poiId);
            if (st.step()) {

               if ( st.column_type(0) != jsqlite.Constants.SQLITE_NULL ) {
                   MarkerStyle style = MarkerStyle.parseJson(st.column_string(0));
                   style.normalize();

                   return style;
               } else
                   return getFolderMarkerStyle(st.column_long(1)) ;
            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return defaultMarkerStyle;

    }

    /**
     * Converts one stored point to a WayPoint, keeping a NULL elevation as null and passing null
     * as the third constructor argument. Returns null when the id is missing.
     */
    WayPoint getWaypoint(long poiId) {
        try {
            Stmt st = db.prepare("SELECT id, name, desc, ele, ST_Y(geom) as lat, ST_X(geom) as lon FROM `points` WHERE id = ? LIMIT 1");
            st.bind(1, poiId);
            if (st.step()) {

                String name = st.column_string(1);
                String description = st.column_string(2);

                Double ele = st.column_type(3) == jsqlite.Constants.SQLITE_NULL ? null : st.column_double(3);
                double lat = st.column_double(4) ;
                double lon = st.column_double(5) ;

                WayPoint wpt = new WayPoint(lat, lon, null, ele) ;
                wpt.name = name ;
                wpt.desc = description ;

                return wpt ;
            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return null ;

    }
    /**
     * Flattens a selection depth-first. The listed points come first, then each listed folder
     * contributes its own points followed by the contents of its subfolders. An id with no row
     * adds a null entry, because getWaypoint's result is added unchecked.
     */
    public ArrayList<WayPoint> getWaypoints(ArrayList<Long> pois, ArrayList<Long> folders) {
        ArrayList<WayPoint> waypoints = new ArrayList<>() ;

        for( long id: pois ) {
            WayPoint wpt = getWaypoint(id);
            waypoints.add(wpt) ;
        }

        for( long id: folders ) {

            ArrayList<Long> folderPois = getPOIsInFolder(id) ;
            ArrayList<Long> subFolders = getSubfolders(id) ;

            ArrayList<WayPoint> folderWpts = getWaypoints(folderPois, subFolders);

            waypoints.addAll(folderWpts) ;

        }

        return waypoints ;
    }

    /**
     * Joins the ids with commas for an IN list, so [3, 7, 9] gives "3,7,9".
     */
    private static String makeInclusionClause(List<Long> ids) {
        return TextUtils.join(",", ids) ;
    }

    /**
     * Returns direct children only; deeper levels come from the recursive callers.
     */
    public ArrayList<Long> getSubfolders(long parentFolder) {

        ArrayList<Long> folders = new ArrayList<>() ;

        try {
            Stmt st = db.prepare("SELECT id FROM folders WHERE parent = ?");
            st.bind(1, parentFolder);

            while ( st.step() ) {
                long id = st.column_long(0) ;
                folders.add(id) ;

            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return folders ;

    }

    /**
     * Deletes all the ids in one statement. The after_pts_delete trigger removes their pts_index
     * entries.
     */
    public void deletePOIs(ArrayList<Long> ids) {

        try {
            String clause = " IN (" + makeInclusionClause(ids) + ")" ;

            Stmt st = db.prepare("DELETE FROM `points` WHERE id" + clause );
            st.step();

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

    }

    public ArrayList<Long> getPOIsInFolder(long folderId) {

        ArrayList<Long> pois = new ArrayList<>() ;

        try {
            Stmt st = db.prepare("SELECT id FROM points WHERE folder = ?");
            st.bind(1, folderId);

            while ( st.step() ) {
                long id = st.column_long(0) ;
                pois.add(id) ;

            }
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return pois ;

    }

    /**
     * Deletes bottom-up: first the folder's points, then each subfolder through deleteFolders
     * (which calls back into this method), and the folder row last. No transaction wraps these
     * statements, so each one takes effect as it runs.
     */
    public void deleteFolder(long folderId) {

        deletePOIs(getPOIsInFolder(folderId)) ;
        deleteFolders(getSubfolders(folderId));

        // now delete this folder

        try {
            Stmt st = db.prepare("DELETE FROM folders WHERE id = ?");
            st.bind(1, folderId) ;
            st.step();

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

    }

    public void deleteFolders(ArrayList<Long> ids)  {

        for( Long id: ids ) {
            deleteFolder(id) ;

        }
    }

    /**
     * Re-parents folderId under newId. If the moved folder is visible, setParentFolderVisible also
     * makes its new ancestors visible, so it does not end up under a hidden folder.
     */
    public void moveFolder(long folderId, long newId) {
        try {
            Stmt st = db.prepare("UPDATE `folders` SET parent = ? WHERE id = ?");
            st.bind(1, newId) ;
            st.bind(2, folderId) ;

            st.step();

            // if the folder is visible then move up the visible chain

            st = db.prepare("SELECT visibility from `folders`  WHERE id = ?");
            st.bind(1, folderId) ;

            if ( st.step() )
                if ( st.column_int(0) != 0 ) {
                    setParentFolderVisible(folderId) ;
                }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }
    }

    public void moveFolders(ArrayList<Long> folders, long newId) {
        for ( Long id: folders)
            moveFolder(id, newId);

    }

    /**
     * All the listed points move in one UPDATE. Their styles and attachment rows are untouched.
     */
    public void movePOIs(ArrayList<Long> pois, long newFolderId) {

        try {
            String clause = " IN (" + makeInclusionClause(pois) + ")" ;
            Stmt st = db.prepare("UPDATE `points` SET folder = ? WHERE id" + clause) ;
            st.bind(1, newFolderId) ;
            st.step();

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

    }

    public void renameFolder(long folderId, String newName) {

        try {
            Stmt st = db.prepare("UPDATE `folders` SET name = ? WHERE id = ?");
            st.bind(1, newName) ;
            st.bind(2, folderId) ;

            st.step();

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }
    }


    /**
     * Copies a selection into an ImportedPOIContainer tree. Listed points go into ct.pois, and
     * each listed folder becomes a nested container named after it, filled recursively with its
     * points and subfolders. The top container's name is not set here.
     */
    public ImportedPOIContainer getContainer(ArrayList<Long> pois, ArrayList<Long> folders) {

        ImportedPOIContainer ct = new ImportedPOIContainer() ;

        for( long wpt: pois) {
            ct.pois.add(getPOI(wpt));
        }

        for( long folder: folders ) {

            ArrayList<Long> poisInFolder = getPOIsInFolder(folder) ;
            ArrayList<Long> subFolders = getSubfolders(folder) ;

            ImportedPOIContainer sct = getContainer(poisInFolder, subFolders);
            sct.name = getFolderName(folder) ;
            ct.folders.add(sct) ;
        }

        return ct ;
    }

    /**
     * Inserts the container's points into folderId, then creates a subfolder for each nested
     * container and imports it recursively. Returns the bounding box of the imported points. After
     * a jsqlite error it issues ROLLBACK and returns null.
     */
    public BoundingBox importPOIsContainer(ImportedPOIContainer ct, String nameOverride, long folderId) {

        try {

            // Prepared once and reused for every point. clear_bindings and reset below make it
            // ready for the next row.
            Stmt st = db.prepare("INSERT INTO `points` (`ele`,  `name`, `desc`, `geom`, `folder`, `norm_name`) VALUES ( ?, ?, ?, GeomFromText(?, 4326), ?, ?)");

            ArrayList<GeoPoint> points = new ArrayList<>();

            // Wrapping the inserts in one transaction commits them together instead of once per
            // point.
            db.prepare("BEGIN TRANSACTION").step() ;

            for ( POI poi: ct.pois  ) {

                st.clear_bindings();
                st.reset();

                String wkt = String.format(Locale.ROOT, "POINT(%f %f)", poi.coords.getLongitude(), poi.coords.getLatitude());

                if (poi.ele != null)
                    st.bind(1, poi.ele.doubleValue());
                else
                    st.bind(1);

                st.bind(2, poi.name);
                st.bind(3, poi.desc);
                st.bind(4, wkt);
                st.bind(5, folderId);
                // poi.name must not be null, since it is upper-cased here.
                st.bind(6, poi.name.toUpperCase(locale));

                points.add(poi.coords) ;

                st.step();

            }

            // The transaction covers only this level's points. Subfolders are created afterwards,
            // and each recursive call opens its own transaction.
            db.prepare("END TRANSACTION").step() ;

            // This box covers only this level's points. Boxes from nested levels are merged in
            // when they come back non-null.
            BoundingBox bbox = BoundingBox.fromGeoPoints(points) ;

            for ( ImportedPOIContainer tfolder: ct.folders  ) {

                String name = tfolder.name;

                long newFolderId = createFolder(name, folderId);
                // The new folder takes the nested container's name, and the recursive call imports
                // that container's points and subfolders into it.
                BoundingBox folderBBOX = importPOIsContainer(tfolder, null, newFolderId);
                if ( folderBBOX != null)
                    bbox = bbox.concat(folderBBOX) ;
            }

            return bbox ;

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
            try {
                db.prepare("ROLLBACK").step();
            } catch (jsqlite.Exception re) {
                Log.e("SQLite", re.getMessage());
            }
        }

        return null ;

    }
    public BoundingBox importPOIs(ImportedPOIContainer container, long folderId) {

        return importPOIsContainer(container, null, folderId);
    }

    /**
     * Finds stored points within distance of lat/lon, nearest first, each wrapped as a
     * UserPOIResult. The SpatialIndex subquery keeps only rows inside the circle's bounding
     * rectangle, and the distance < ? test then drops the corners. distance is in the units of the
     * geometry's coordinates.
     */
    public ArrayList<SpatialQueryResult> nearest(double lat, double lon, double distance) {
        ArrayList<SpatialQueryResult> ret = new ArrayList<>() ;

        try {

            Stmt st = db.prepare("SELECT id, name, ST_Y(geom) as lat, ST_X(geom) as lon, ele, desc, folder, ST_Distance(geom, MakePoint(?, ?)) as distance FROM points " +
                            "WHERE distance < ? " +
                            "AND ROWID IN (SELECT ROWID FROM SpatialIndex WHERE f_table_name = 'points' AND search_frame = BuildCircleMbr(?, ?, ?)) " +
                            " ORDER BY distance");
            // Parameters 1 to 3 feed ST_Distance and the threshold, and 4 to 6 feed the circle for
            // the index lookup. Longitude comes before latitude each time because the functions
            // take x, y.
            st.bind(1, lon);
            st.bind(2, lat);
            st.bind(3, distance);
            st.bind(4, lon) ;
            st.bind(5, lat);
            st.bind(6, distance);

            while ( st.step() ) {
                long id = st.column_long(0) ;
                String poiname = st.column_string(1) ;
                double latWpt = st.column_double(2);
                double lonWpt = st.column_double(3);

                Double ele = st.column_type(4) == jsqlite.Constants.SQLITE_NULL ? null : st.column_double(4);
                String description = st.column_string(5);
                long folderId = st.column_long(6) ;

                double dist = st.column_double(7) ;

                POI poi = new POI() ;
                poi.coords = new GeoPoint(latWpt, lonWpt) ;
                poi.ele = ele ;
                poi.name = poiname ;
                poi.desc = description ;
                poi.id = id ;
                poi.folder = folderId ;

                ret.add(new UserPOIResult(poi)) ;

            }

        }  catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return ret ;
    }

    /**
     * Runs a full-text match over pts_index and measures distance to lat/lon in SRID 2100 units.
     * dist and limit, when given, cap the results. orderBy 0 sorts by distance and any other value
     * sorts by name. Results are tagged type 4.
     */
    public ArrayList<SearchResult> queryLoc(String query, double lat, double lon, Double dist, Integer limit, int orderBy) {

        // The MATCH runs inside a docid subquery. The extra join on pts_index also requires each
        // returned point to have an index row.
        String sql = "SELECT points.id, points.name, folders.name, ST_Distance(Transform(points.geom,2100), Transform(MakePoint(?, ?, 4326), 2100)) as distance, ST_X(geom) as lon, ST_Y(geom) as lat " +
                "FROM points " +
                "join folders on folders.id = points.folder " +
                "join pts_index on docid = points.id " +
                " WHERE points.ROWID IN (SELECT docid FROM pts_index WHERE pts_index MATCH ?) " ;

        // distance is the SELECT alias. SQLite accepts an alias in WHERE, so the filter reuses the
        // computed value.
        if ( dist != null )
            sql += " AND distance < ? " ;

        sql += ( orderBy == 0 ) ? "ORDER BY distance ASC" : "ORDER BY points.name ASC" ;

        if ( limit != null ) sql += " LIMIT ?" ;

        ArrayList<SearchResult> results = new ArrayList<>();

        try {
            Stmt st = db.prepare(sql);
            // pcount keeps the bind positions in step with the optional clauses. With dist set and
            // no limit, the positions are lon=1, lat=2, query=3, dist=4.
            int pcount = 1 ;
            st.bind(pcount++, lon) ;
            st.bind(pcount++, lat) ;
            st.bind(pcount++, query) ;

            if ( dist != null )
                st.bind(pcount++, dist) ;

            if ( limit != null )
                st.bind(pcount++, limit);

            while (st.step()) {
                long id = st.column_long(0);
                String name = st.column_string(1);
                String cname = st.column_string(2);
                double distance = st.column_double(3);
                double x = st.column_double(4);
                double y = st.column_double(5);

                SearchResult res = new SearchResult() ;
                res.coords = new GeoPoint(y, x) ;
                res.title = name ;
                res.subTitle = cname ;
                res.id = id ;
                res.dist = distance;
                res.type = 4 ;

                results.add(res) ;

            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return results ;


    }

    /**
     * Name search over pts_index without a location. type 2 and a null dist mark these results,
     * and the folder name becomes the subtitle.
     */
    public ArrayList<SearchResult> query(String query, Integer limit) {

        String sql = "SELECT points.rowid, points.name as name, folders.name, ST_X(geom) as lon, ST_Y(geom) as lat " +
                        "FROM points " +
                        "join pts_index on docid = points.rowid " +
                        "join folders on folders.id = points.folder " +
                        "WHERE content MATCH ?" +
                        " ORDER BY name ASC" ;

        if ( limit != null ) sql += " LIMIT ?" ;
        ArrayList<SearchResult> results = new ArrayList<>();

        try {
            Stmt st = db.prepare(sql);
            int pcount = 1 ;
            st.bind(pcount++, query);
            if ( limit != null )
                st.bind(pcount++, limit);


            while (st.step()) {
                long id = st.column_long(0);
                String name = st.column_string(1);
                String cname = st.column_string(2);
                double x = st.column_double(3);
                double y = st.column_double(4);

                SearchResult res = new SearchResult() ;
                res.coords = new GeoPoint(y, x) ;
                res.title = name ;
                res.subTitle = cname ;

                res.id = id ;
                res.dist = null ;
                res.type = 2;

                results.add(res) ;

            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return results ;

    }


    /**
     * Returns distinct matching point names in alphabetical order, at most limit of them.
     */
    public ArrayList<String> queryNames(String query, int limit) {

        ArrayList<String> names = new ArrayList<>() ;


        String sql = "SELECT DISTINCT points.name as name " +
                "FROM points " +
                "join pts_index on docid = points.id " +
                "WHERE content MATCH ? ORDER BY name ASC LIMIT ?";

        try {
            Stmt st = db.prepare(sql);
            st.bind(1, query);
            st.bind(2, limit) ;

            while (st.step()) {
                String name = st.column_string(0);
                names.add(name) ;
            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return names ;
    }

    /**
     * Records a photo path for a point. The name column stays NULL until updatePhotoCaption sets
     * it.
     */
    public void addPhoto(long wptId, String path) {

        try {

            Stmt st = db.prepare("INSERT INTO `attachments` (poi, type, path) VALUES (?, ?, ?)");

            st.bind(1, wptId);
            st.bind(2, ATTACHMENT_PHOTO) ;
            st.bind(3, path);

            st.step();

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

    }

    /**
     * Returns all photo attachments of a point, in the order SQLite yields them. The list is empty
     * on error.
     */
    public List<Attachment> getPhotos(long wptId) {

        List<Attachment> photos = new ArrayList<>() ;

        try {
            Stmt st = db.prepare("SELECT id, type, path, name FROM `attachments` WHERE poi = ? AND type = ?");
            st.bind(1, wptId);
            st.bind(2, ATTACHMENT_PHOTO) ;

            while (st.step()) {
                Attachment a = new Attachment() ;
                a.id = st.column_int(0) ;
                a.wptId = wptId ;
                a.type = st.column_int(1) ;
                a.path = st.column_string(2) ;
                a.name = st.column_string(3) ;

                photos.add(a) ;

            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return photos ;

    }

    /**
     * Returns only the first audio row, or null when there is none.
     */
    public Attachment getAudio(long poiId) {
        try {
            Stmt st = db.prepare("SELECT id, type, path, name FROM `attachments` WHERE poi = ? AND type = ? LIMIT 1");
            st.bind(1, poiId);
            st.bind(2, ATTACHMENT_AUDIO) ;

            if (st.step()) {
                Attachment a = new Attachment() ;
                a.id = st.column_int(0) ;
                a.wptId = poiId;
                a.type = st.column_int(1) ;
                a.path = st.column_string(2) ;
                a.name = st.column_string(3) ;

                return a ;

            }

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }

        return null;
    }

    /**
     * Removes only the attachment rows; files at their paths stay on disk.
     */
    public void deleteAttachments(List<Long> attachmentIds) {

        try {

            String clause = " IN (" + makeInclusionClause(attachmentIds) + ")";

            Stmt st = db.prepare("DELETE FROM `attachments` WHERE id" + clause);
            st.step();

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }
    }

    public void updatePhotoCaption(long attachmentId, String name) {
        try {
            Stmt st = db.prepare("UPDATE attachments SET name = ? WHERE id = ?") ;
            st.bind(1, name);
            st.bind(2, attachmentId);
            st.step();

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }
    }

    /**
     * Deletes the file of the first audio attachment, then every audio row of the point. The file
     * goes first because its path is known only from the row.
     */
    public void deleteAudio(long poiId) {

        Attachment a = getAudio(poiId);
        if ( a != null ) new File(a.path).delete() ;

        try {
            Stmt st = db.prepare("DELETE FROM `attachments` WHERE poi = ? AND type = ?");
            st.bind(1, poiId);
            st.bind(2, ATTACHMENT_AUDIO) ;

            st.step();
        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }
    }

    /**
     * Adds an audio row without removing earlier ones. getAudio returns just the first row.
     */
    public void addAudio(long wptId, String path) {
        try {

            Stmt st = db.prepare("INSERT INTO `attachments` (poi, type, path) VALUES (?, ?, ?)");

            st.bind(1, wptId);
            st.bind(2, ATTACHMENT_AUDIO) ;
            st.bind(3, path);

            st.step();

        } catch (jsqlite.Exception e) {
            Log.e("SQLite", e.getMessage());
        }
    }

    /**
     * Only the constructor sets this, so it is null until getInstance has built the instance.
     */
    public static MarkerStyle getDefaultMarkerStyle() {
        return defaultMarkerStyle ;
    }
}
