/*
 * A view model that serves the track-log screen through four LiveData holders: the track and
 * folder listing of the current folder, single-field updates for one track, single-field updates
 * for one folder, and export results. Each operation does its database work on a fresh thread and
 * hands the result to observers with postValue. Listing operations re-read the whole folder after
 * changing it. Set currentFolder before calling load, because the reload reads it on the worker
 * thread.
 */
package com.misanix.hellaspath.model;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.misanix.hellaspath.ui.TrackPreviewRenderer;
import com.misanix.hellaspath.storage.Exporter;

import java.util.ArrayList;
import java.util.Arrays;

import org.osmdroid.util.BoundingBox;

public class TrackListViewModel extends AndroidViewModel {

    /**
     * Read on the background thread by every reload to choose which folder's tracks and subfolders
     * are listed; change it before calling load.
     */
    public long currentFolder;
    SharedPreferences prefs;
    public TrackSortOptions trackSortOptions; // sort order for tracks/folders

    /**
     * Tags written to ItemData.field so observers know which single member of the posted ItemData
     * was filled in: name, visibility or bounding box.
     */
    public static final int ITEM_FIELD_NAME = 0;
    public static final int ITEM_FIELD_VISIBILITY = 1;
    public static final int ITEM_FIELD_BBOX = 2;

    private final TrackListLiveData data;
    private final TrackItemLiveData track;
    private final FolderItemLiveData folder;
    private final ExportResultLiveData exportResult ;

    public TrackListViewModel(Application application) {
        super(application);
        data = new TrackListLiveData(application);
        track = new TrackItemLiveData(application);
        folder = new FolderItemLiveData(application);
        exportResult = new ExportResultLiveData(application);
    }

    /**
     * Holds the database, the icon cache and the preview renderer for the listing; each mutating
     * method ends by posting a freshly reloaded ListData.
     */
    public class TrackListLiveData extends LiveData<ListData>
    {
        Context context;
        TrackLogDatabase db;
        IconDatabase iconDatabase ;
        TrackPreviewRenderer rdr ;
        SharedPreferences prefs;

        public TrackListLiveData(Context context) {
            this.context = context;
            this.db = TrackLogDatabase.getInstance(context);
            this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
            this.iconDatabase = IconDatabase.getInstance(context) ;
            this.rdr = new TrackPreviewRenderer(context) ;
        }


        /**
         * Sort options are read from preferences on each call, so a changed sort order applies on
         * the next load. Icons are looked up by the key pair ("track", id), and a rendered icon is
         * cached only when non-null, so a failed render leaves that track's icon null and is
         * attempted again on the next reload.
         */
        private ListData reload() {

            TrackSortOptions prefs = TrackSortOptions.readFromPreferences(this.prefs) ;

            ArrayList<Track> tracks = db.readTracks(currentFolder, prefs) ;
            ArrayList<Folder> folders = db.readFolders(currentFolder, prefs) ;

            // add previews either from cache or by drawing
            for ( Track track: tracks ) {
                // attempt to read from icon cache
                Bitmap icon = iconDatabase.fetch("track", track.id) ;
                if ( icon == null ) { // needs drawing
                    icon = rdr.render(track.id);
                    if ( icon != null ) iconDatabase.insert(icon, "track",  track.id) ;
                }

                track.icon = icon ;
            }

            return new ListData(tracks, folders) ;
        }


        /**
         * Every call starts its own thread, so overlapping loads can finish out of order, and
         * observers keep whichever list was posted last.
         */
        private void load()  {

            // run in background thread in case preview rendering takes a long time

            Thread thread = new Thread(new Runnable() {
                public void run() {

                    ListData data = reload() ;
                    postValue(data) ;

                }
            }) ;
            thread.start();

        }

        /**
         * Cached icons are removed first, then the tracks and folders. The list is reloaded on the
         * same thread after the deletes, so the posted list no longer contains the removed items.
         */
        private void deleteItems(ArrayList<Long> tracks, ArrayList<Long> folders) {

            Thread thread = new Thread(new Runnable() {
                public void run() {
                    iconDatabase.delete(tracks) ;
                    db.deleteTracks(tracks) ;
                    db.deleteFolders(folders);

                    ListData data = reload() ;
                    postValue(data) ;

                }
            }) ;
            thread.start();
        }


        /**
         * Both moves finish before the reload on the same thread, so the posted list already
         * excludes items moved out of the current folder.
         */
        private void moveItems(ArrayList<Long> tracks, ArrayList<Long> folders, long targetFolderId) {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    db.moveTracks(tracks, targetFolderId );
                    db.moveFolders(folders, targetFolderId);

                    ListData data = reload() ;
                    postValue(data) ;
                }
            });

            thread.start();
        }

        /**
         * After updating the styles this posts null rather than a reloaded list, so observers of
         * getData must accept a null ListData.
         */
        private void changeLineStyle(ArrayList<Long> tracks, ArrayList<Long> folders, LineStyle lineStyle) {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    db.updateFoldersLineStyle(folders, lineStyle);
                    db.updateTracksLineStyle(tracks, lineStyle);

                    postValue(null) ;
                }
            });

            thread.start();

        }

        /**
         * The rename runs on the caller's thread, and only the following reload runs in the
         * background, so the renamed item is re-sorted in the posted list.
         */
        private void renameTrack(long trackId, String name) {
            db.renameTrack(trackId, name);
            load() ; // reload to enable sorting
        }

        private void renameFolder(long folderId, String name) {
            db.renameFolder(folderId, name);
            load() ; // reload to enable sorting
        }

    }

    public void load() {
        data.load();
    }

    public void deleteItems(ArrayList<Long> tracks, ArrayList<Long> folders) {
        data.deleteItems(tracks, folders);
    }

    public void moveItems(ArrayList<Long> tracks, ArrayList<Long> folders, long targetFolderId) {
        data.moveItems(tracks, folders, targetFolderId);

    }

    /**
     * The inner renameTrack already starts a reload, and the load call here starts a second one,
     * so two lists are posted for one rename.
     */
    public void renameTrack(long trackId, String name) {
        data.renameTrack(trackId, name) ;
        load();
    }

    public void renameFolder(long folderId, String name) {
        data.renameFolder(folderId, name);
        load();
    }

    public LiveData<ListData> getData() {
        return data;
    }

    /**
     * Posts one-field changes for a single track, which lets a list row update without reloading
     * the whole folder.
     */
    public class TrackItemLiveData extends LiveData<ItemData>
    {
        TrackLogDatabase db;
        Context context;

        public TrackItemLiveData(Context context) {
            this.context = context;
            this.db = TrackLogDatabase.getInstance(context);
        }

        /**
         * Runs the rename on the caller's thread. The posted ItemData carries the name and the
         * field tag, but id is left at its default of 0.
         */
        public void renameTrack(long trackId, String name) {
            db.renameTrack(trackId, name);
            ItemData data = new ItemData() ;
            data.name = name ;
            data.field = ITEM_FIELD_NAME ;

            postValue(data);
        }

        /**
         * Wraps the id in a one-element list for the batch visibility call and posts the new state
         * tagged as a visibility change once the write is done.
         */
        public void setTrackVisibility(final long trackId, final boolean visible) {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    db.setTracksVisibility(new ArrayList<>(Arrays.asList(trackId)), visible, true) ;

                    ItemData data = new ItemData() ;
                    data.id = trackId ;
                    data.visible = visible ;
                    data.field = ITEM_FIELD_VISIBILITY ;

                    postValue(data) ;
                }
            });

            thread.start();
        }

    }

    /**
     * The folder counterpart of TrackItemLiveData; it also computes folder extents for zooming to
     * a folder.
     */
    public class FolderItemLiveData extends LiveData<ItemData>
    {
        TrackLogDatabase db;
        Context context;

        public FolderItemLiveData(Context context) {
            this.context = context;
            this.db = TrackLogDatabase.getInstance(context);
        }

        public void renameFolder(long folderId, String name) {
            db.renameFolder(folderId, name);
            ItemData data = new ItemData() ;
            data.name = name ;
            data.field = ITEM_FIELD_NAME ;

            postValue(data);
        }

        public void setFolderVisibility(final long folderId, final boolean visible) {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    db.setFoldersVisibility(new ArrayList<>(Arrays.asList(folderId)), visible, true) ;

                    ItemData data = new ItemData() ;
                    data.id = folderId ;
                    data.visible = visible ;
                    data.field = ITEM_FIELD_VISIBILITY ;

                    postValue(data) ;
                }
            });

            thread.start();
        }

        /**
         * Posts whatever bounding box the database returns for the folder, tagged with
         * ITEM_FIELD_BBOX, so the observer reads bbox only when field matches.
         */
        public void computeFolderExtents(final long folderId) {
            Thread thread = new Thread(new Runnable() {
                public void run() {

                    BoundingBox bbox = db.getFolderExtents(folderId);

                    ItemData data = new ItemData() ;
                    data.id = folderId ;
                    data.bbox = bbox ;
                    data.field = ITEM_FIELD_BBOX ;

                    postValue(data);
                }
            });

            thread.start();
        }

    }

    /**
     * A mutable record for one change; only the member named by field and id are meaningful, and
     * the others keep their defaults.
     */
    public class ItemData {
        public long id ;
        public String name ;
        public BoundingBox bbox ;
        public boolean visible ;
        public int field ;
    }

    /**
     * The result of one reload: the current folder's tracks, each with its icon set or null, and
     * its subfolders, in the order given by the sort options.
     */
    public class ListData {
        public ListData(ArrayList<Track> tracks, ArrayList<Folder> folders) {
            this.tracks = tracks ;
            this.folders = folders ;
        }
        public ArrayList<Track> tracks ;
        public ArrayList<Folder> folders ;
    }

    public void setTrackVisibility(long trackId, boolean visible) {
        track.setTrackVisibility(trackId, visible);
    }

    public void setFolderVisibility(long folderId, boolean visible) {
        folder.setFolderVisibility(folderId, visible);
    }


    public void computeFolderExtents(long folderId) {
        folder.computeFolderExtents(folderId);
    }

    /**
     * Runs exports in the background and posts one ExportResult per request.
     */
    public class ExportResultLiveData extends LiveData<ExportResult>
    {
        TrackLogDatabase db;
        Context context;

        public ExportResultLiveData(Context context) {
            this.context = context;
            this.db = TrackLogDatabase.getInstance(context);
        }

        /**
         * fmt selects the exporter: 0 writes GPX and 1 writes KML. Any other value leaves result
         * null, which is still posted with the share flag, so observers must handle a null result.
         * keepF and keepM are passed unchanged to either exporter.
         */
        private void export(ArrayList<Long> tracks, ArrayList<Long> folders, String fileName, int fmt, boolean keepF, boolean keepM, boolean share) {

            Thread thread = new Thread(new Runnable() {
                public void run() {
                    Exporter.Result result = null;
                    if ( fmt == 0 ) {
                        result = GPXExporter.getInstance(context).write(tracks, folders, fileName, keepF, keepM);
                    } else if (fmt == 1) {
                        result = KMLExporter.getInstance(context).write(tracks, folders, fileName, keepF, keepM);
                    }

                    postValue( new ExportResult(result, share) ) ;
                }
            });

            thread.start();
        }


    }

    public LiveData<ExportResult> getExportResult() {
        return exportResult ;
    }

    public void export(ArrayList<Long> tracks, ArrayList<Long> folders, String fileName, int fmt, boolean keepF, boolean keepM, boolean share) {
        exportResult.export(tracks, folders, fileName, fmt, keepF, keepM, share) ;
    }

    public LiveData<ItemData> getFolder() {
        return folder;
    }

    public LiveData<ItemData> getTrack()  {
        return track ;
    }


    /**
     * Pairs the exporter's result with the caller's share flag, so the observer knows, once the
     * file is written, whether it was asked to share it.
     */
    public static class ExportResult {
        public ExportResult (Exporter.Result result, boolean share) {
            this.result = result ;
            this.share = share ;
        }
        public Exporter.Result result ;
        public boolean share ;

    }
}
