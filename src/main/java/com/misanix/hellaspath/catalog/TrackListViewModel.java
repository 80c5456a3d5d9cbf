/*
 * Backs a track catalog screen by listing the tracks and folders inside currentFolder and applying
 * delete, move, rename, visibility, extents and export requests to the track database. Each public
 * request is forwarded to one of four inner LiveData holders. Most holders do the database work on
 * a new background thread and publish the outcome with postValue, so observers receive it on the
 * main thread. List changes publish a freshly reloaded ListData, while single-item changes publish
 * an ItemData whose field code says which member is meaningful. currentFolder is read when reload
 * runs on the worker, not when load is called.
 */
package com.misanix.hellaspath.catalog;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.misanix.hellaspath.model.Folder;
import com.misanix.hellaspath.model.LineStyle;
import com.misanix.hellaspath.model.Track;
import com.misanix.hellaspath.storage.Exporter;
import com.misanix.hellaspath.storage.GPXExporter;
import com.misanix.hellaspath.storage.IconDatabase;
import com.misanix.hellaspath.storage.KMLExporter;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.ui.TrackPreviewRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.osmdroid.util.BoundingBox;

public class TrackListViewModel extends AndroidViewModel {

    /**
     * Folder whose children reload lists; it is read on the worker thread, so changing it between
     * load and the thread running changes what is listed.
     */
    public long currentFolder;
    public TrackSortOptions trackSortOptions;

    SharedPreferences prefs;

    public TrackListViewModel(Application app) {
        super(app);
        data = new TrackListLiveData(app);
        exportResult = new ExportResultLiveData(app);
        track = new TrackItemLiveData(app);
        folder = new FolderItemLiveData(app);
    }

    /**
     * Codes stored in ItemData.field that tell an observer which of name, visible or bbox the
     * posted item carries; the other members keep their Java defaults.
     */
    public static final int ITEM_FIELD_NAME = 0;
    public static final int ITEM_FIELD_VISIBILITY = 1;
    public static final int ITEM_FIELD_BBOX = 2;


    public class ListData {
        public ArrayList<Track> tracks;
        public ArrayList<Folder> folders;

        public ListData(ArrayList<Track> tracks, ArrayList<Folder> folders) {
            this.tracks = tracks;
            this.folders = folders;
        }
    }

    /**
     * One per-item update, where only field and the member it names are filled in, plus id for
     * visibility and extent updates; rename posts leave id at 0.
     */
    public class ItemData {
        public long id;
        public boolean visible;
        public BoundingBox bbox;
        public String name;

        public int field;
    }



    /**
     * Outcome of one export, with share carried through unchanged for the observer; result is null
     * when the format matched neither GPX nor KML.
     */
    static public class ExportResult {
        public ExportResult(Exporter.Result r, boolean shareFile) {
            result = r;
            share = shareFile;
        }
        public Exporter.Result result;
        public boolean share;
    }

    public LiveData<ListData> getData() {
        return data;
    }
    public LiveData<ItemData> getTrack() { return track; }
    public LiveData<ItemData> getFolder() { return folder; }

    public LiveData<ExportResult> getExportResult() {
        return exportResult;
    }

    private final TrackListLiveData data;
    private final TrackItemLiveData track;
    private final FolderItemLiveData folder;
    private final ExportResultLiveData exportResult;

    public void load() {
        data.load();
    }
    public void deleteItems(List<Long> tracks, List<Long> folders) {
        data.deleteItems(tracks, folders);
    }
    public void moveItems(List<Long> tracks, List<Long> folders, long target) { data.moveItems(tracks, folders, target); }
    /**
     * data.renameTrack writes on the calling thread and starts its own reload, and the load here
     * starts a second reload thread, so observers may see two ListData posts.
     */
    public void renameTrack(long id, String name) {
        data.renameTrack(id, name);
        load();
    }

    public void renameFolder(long id, String name) {
        data.renameFolder(id, name);
        load();
    }

    /**
     * The result arrives later through getTrack as an ItemData marked ITEM_FIELD_VISIBILITY, not
     * as a return value.
     */
    public void setTrackVisibility(long id, boolean v) { track.setTrackVisibility(id, v); }

    public void setFolderVisibility(long id, boolean v) { folder.setFolderVisibility(id, v); }

    /**
     * The extents come back asynchronously on getFolder with ITEM_FIELD_BBOX.
     */
    public void computeFolderExtents(long id) { folder.computeFolderExtents(id);}

    public void export(List<Long> tracks, List<Long> folders, String filename, int format,
                       boolean merge, boolean media, boolean share) { exportResult.export(tracks, folders, filename, format, merge, media, share); }

    /**
     * Holds the current listing; each mutation runs its database work and then reload on the same
     * new thread, so the posted list already reflects the change.
     */
    public class TrackListLiveData extends LiveData<ListData> {
        Context context;
        TrackLogDatabase db;
        IconDatabase iconDatabase;
        SharedPreferences prefs;
        TrackPreviewRenderer renderer;
        public TrackListLiveData(Context ctx) {
            context = ctx;
            db = TrackLogDatabase.getInstance(ctx);
            prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            iconDatabase = IconDatabase.getInstance(ctx);
            renderer = new TrackPreviewRenderer(ctx);
        }

        /**
         * postValue hands the result to the main thread; if several loads finish close together,
         * LiveData may deliver only the latest one.
         */
        private void load() {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    ListData data = reload();
                    postValue(data);
                }
            }).start();
        }

        private ListData reload() {
            // Sort options are re-read from preferences on every reload, so a changed sort setting
            // takes effect at the next load.
            TrackSortOptions sortOptions = TrackSortOptions.readFromPreferences(prefs);

            ArrayList<Track> tracks = db.readTracks(currentFolder, sortOptions);
            ArrayList<Folder> folders = db.readFolders(currentFolder, sortOptions);

            // Each track's icon comes from the icon cache; on a miss a preview is rendered and
            // cached for later reloads, while a track that fails to render keeps a null icon and
            // is tried again next time.
            for(Track t: tracks) {
                Bitmap icon = iconDatabase.fetch("track", t.id);

                if ( icon == null ) { // check to see if we can render the icon
                    icon = renderer.render(t.id);
                    if ( icon != null )
                        iconDatabase.insert(icon, "track", t.id);
                }

                t.icon = icon;
            }

            return new ListData(tracks, folders);
        }

        private void deleteItems(List<Long> tracks, List<Long> folders) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Cached icons are removed using the same id list as the tracks, before the
                    // track rows are deleted.
                    iconDatabase.delete(tracks);
                    db.deleteTracks(tracks);
                    db.deleteFolders(folders);
                    ListData data = reload();
                    postValue(data);
                }
            }).start();
        }

        private void moveItems(List<Long> tracks, final List<Long> folders, long targetFolder) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Tracks and folders move in two separate calls, then currentFolder is
                    // reloaded, so moved items drop out of the list unless the target is
                    // currentFolder itself.
                    db.moveTracks(tracks, targetFolder);
                    db.moveFolders(folders, targetFolder);
                    ListData data = reload();
                    postValue(data);
                }
            }).start();
        }

        /**
         * Updates the line style for both id lists and then posts null instead of a ListData, so
         * getData observers must cope with a null value.
         */
        private void changeLineStyle(final ArrayList<Long> tracks, final ArrayList<Long> folders, LineStyle style) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    db.updateFoldersLineStyle(folders, style);
                    db.updateTracksLineStyle(tracks, style);
                    postValue(null);
                }
            }).start();
        }


        /**
         * The database write runs on the calling thread; only the reload that follows moves to a
         * worker.
         */
        private void renameTrack(long id, String name) {
            db.renameTrack(id, name);
            load();
        }

        private void renameFolder(long id, String name) {
            db.renameFolder(id, name);
            load();
        }
    }


    /**
     * Per-track updates for a single row, published separately from the full list.
     */
    public class TrackItemLiveData extends LiveData<ItemData> {
        Context context;
        TrackLogDatabase db;

        public TrackItemLiveData(Context ctx) {
            context = ctx;
            db = TrackLogDatabase.getInstance(ctx);
        }

        /**
         * Writes the name on the calling thread and posts an ItemData with only name and field
         * set.
         */
        public void renameTrack(long id, String name) {
            db.renameTrack(id, name);

            ItemData d = new ItemData();
            d.name = name;
            d.field = ITEM_FIELD_NAME;

            postValue(d);
        }

        public void setTrackVisibility(long trackId, boolean v) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The single id is wrapped in an ArrayList to match the database call's list
                    // argument.
                    db.setTracksVisibility(new ArrayList<>(Arrays.asList(trackId)), v, true);
                    ItemData d = new ItemData();
                    d.id = trackId;
                    d.visible = v;
                    d.field = ITEM_FIELD_VISIBILITY;
                    postValue(d);
                }
            }).start();
        }
    }

    /**
     * Per-folder updates for a single row, in the same ItemData shape as track updates.
     */
    public class FolderItemLiveData extends LiveData<ItemData> {
        Context context;
        TrackLogDatabase db;

        public FolderItemLiveData(Context ctx) {
            context = ctx;
            db = TrackLogDatabase.getInstance(ctx);
        }

        public void renameFolder(long id, String name) {
            db.renameFolder(id, name);

            ItemData d = new ItemData();
            d.name = name;
            d.field = ITEM_FIELD_NAME;

            postValue(d);
        }

        public void setFolderVisibility(long folderId, boolean v) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The single folder id is wrapped in a list for the database call, and the
                    // posted item carries id and visible so the observer can update that row.
                    db.setFoldersVisibility(new ArrayList<>(Arrays.asList(folderId)), v, true);
                    ItemData d = new ItemData();
                    d.id = folderId;
                    d.visible = v;
                    d.field = ITEM_FIELD_VISIBILITY;
                    postValue(d);
                }
            }).start();
        }


        public void computeFolderExtents(long folderId) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The bounding box from the database is passed through unchanged into the
                    // posted item.
                    BoundingBox bbox = db.getFolderExtents(folderId);
                    ItemData d = new ItemData();
                    d.id = folderId;
                    d.bbox = bbox;
                    d.field = ITEM_FIELD_BBOX;
                    postValue(d);
                }
            }).start();
        }
    }

    /**
     * Runs exports off the main thread and publishes one ExportResult per export call.
     */
    public class ExportResultLiveData extends LiveData<ExportResult> {
        Context context;
        TrackLogDatabase db;

        public ExportResultLiveData(Context ctx) {
            context = ctx;
            db = TrackLogDatabase.getInstance(ctx);
        }

        private void export(List<Long> tracks, List<Long> folders, String filename, int format, boolean merge, boolean media, boolean share) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Starts as null, so a format code other than EXPORT_FORMAT_GPX or
                    // EXPORT_FORMAT_KML still posts an ExportResult, with a null result.
                    Exporter.Result result = null;
                    if ( format == Exporter.EXPORT_FORMAT_GPX ) result = GPXExporter.getInstance(context).write(tracks, folders, filename, merge, media);
                    else if ( format == Exporter.EXPORT_FORMAT_KML ) result = KMLExporter.getInstance(context).write(tracks, folders, filename, merge, media);
                    postValue(new ExportResult(result, share));
                }
            }).start();
        }

    }

}
