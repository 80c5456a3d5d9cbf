/*
 * Backs the POI list screen with four LiveData streams: the POIs and folders in the current
 * folder, item updates for a POI, item updates for a folder, and export results. The public
 * methods forward to the matching stream, which does the database work and publishes the outcome
 * with postValue, so observers receive it on the main thread. The list stream re-reads the whole
 * current folder after each change instead of patching the previous list. Set currentFolder before
 * calling load, since the reload reads it when the worker thread runs.
 */
package com.misanix.hellaspath.model;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.misanix.hellaspath.storage.Exporter;

import java.util.ArrayList;
import java.util.Arrays;

import org.osmdroid.util.BoundingBox;

public class POIListViewModel extends AndroidViewModel {

    /**
     * Values for ItemData.field. The item streams carry mixed kinds of updates, so observers must
     * check field before reading the other members.
     */
    public static final int ITEM_FIELD_NAME = 0;
    public static final int ITEM_FIELD_VISIBILITY = 1;
    public static final int ITEM_FIELD_BBOX = 2;


    /**
     * Folder whose contents the list shows. Reload reads it on the worker thread, so a new value
     * takes effect on the next load, delete, move or edit.
     */
    public long currentFolder = 0;
    SharedPreferences prefs;

    public TrackSortOptions sortOptions;

    private final POIListViewModel.POIListLiveData data;
    private final POIListViewModel.POIItemLiveData track;
    private final POIListViewModel.FolderItemLiveData folder;
    private final POIListViewModel.ExportResultLiveData exportResult;

    /**
     * Snapshot of one folder's contents; every reload builds and posts a new instance.
     */
    public class ListData {
        public ArrayList<POI> pois;
        public ArrayList<Folder> folders;

        public ListData(ArrayList<POI> pois, ArrayList<Folder> folders) {
            this.pois = pois;
            this.folders = folders;
        }

    }

    /**
     * One item change. Only the members that belong to field are set and the rest keep their
     * defaults: for example, a bbox update leaves name null and visible false.
     */
    public class ItemData {
        public int field;
        public long id;
        public boolean visible;
        public String name;

        public BoundingBox bbox;
    }


    /*
        Provides data for the POI list
     */
    public class POIListLiveData extends LiveData<ListData> {
        Context context;
        UserPOIDatabase db;
        SharedPreferences prefs;

        public POIListLiveData(Context context) {
            this.context = context;
            db = UserPOIDatabase.getInstance(context);
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        /**
         * Reads the sort options from preferences on every call, so a changed sort setting shows
         * on the next load. Each caller invokes it from a worker thread.
         */
        private ListData reload() {
            ArrayList<POI> pois;
            ArrayList<Folder> folders;

            POISortOptions sortOptions = POISortOptions.readFromPreferences(prefs);

            pois = db.readPOIs( currentFolder, sortOptions );
            folders = db.readFolders( currentFolder, sortOptions );

            return new POIListViewModel.ListData( pois, folders );
        }

        /**
         * Each call starts its own thread, which reads the folder and posts a complete ListData.
         */
        private void load() {
            new Thread( new Runnable() {

                @Override
                public void run() {
                    postValue(reload());
                }
            } ).start();

        }

        /**
         * On one background thread, deletes the POIs, then the folders, then reloads, so the
         * posted list no longer holds them.
         */
        private void deleteItems(ArrayList<Long> pois, ArrayList<Long> folders) {

            new Thread( new Runnable() {
                @Override
                public void run() {
                    db.deletePOIs(pois);
                    db.deleteFolders( folders );

                    postValue(reload());
                }
            }).start();

        }

        /**
         * After the move the current folder is reloaded, so moved items drop out of the list
         * unless to equals currentFolder.
         */
        private void moveItems(ArrayList<Long> pois, ArrayList<Long> folders, long to) {

            new Thread( new Runnable() {
                @Override
                public void run() {
                    db.movePOIs(pois, to);
                    db.moveFolders(folders, to);

                    postValue(reload());
                }
            }).start();

        }

        /**
         * Unlike delete and move, the database write runs on the calling thread; only the reload
         * goes to a background thread. renameFolder below follows the same pattern.
         */
        private void updatePOI(long id, String name, String desc) {
            db.updatePOI(id, name, desc );
            load();
        }

        private void renameFolder(long id, String name) {
            db.renameFolder( id, name );
            load();
        }

    }

    /**
     * Runs an export on a worker thread and posts the exporter's result together with the caller's
     * share flag.
     */
    public class ExportResultLiveData extends LiveData<POIListViewModel.ExportResult> {
        Context context;
        TrackLogDatabase db;

        public ExportResultLiveData(Context context) {
            this.context = context;
            db = TrackLogDatabase.getInstance(context);
        }

        private void export(ArrayList<Long> pois, ArrayList<Long> folders, String folder, int format, boolean overview, boolean share) {

            new Thread( new Runnable() {
                @Override
                public void run() {

                    Exporter.Result result = null;

                    // Format 0 writes GPX and 1 writes KML. Any other value leaves result null,
                    // and an ExportResult holding that null is still posted.
                    switch( format ) {

                        case 0:
                            result = GPXExporter.getInstance(context).writePOIs( pois, folders, folder, overview );
                            break;
                        case 1:
                            result = KMLExporter.getInstance(context).writePOIs( pois, folders, folder, overview );
                            break;
                        default:
                    }

                    postValue( new POIListViewModel.ExportResult( result, share ));
                }
            }).start();

        }

    }

    public static class ExportResult {
        public Exporter.Result result;
        public boolean share;

        public ExportResult(Exporter.Result result, boolean share) {
            this.result = result;
            this.share = share;
        }
    }

    public LiveData<ListData> getData() {
        return data;
    }

    public LiveData<ExportResult> getExportResult() { return exportResult; }

    public LiveData<ItemData> getFolder() {
        return folder ;
    }

    public class POIItemLiveData extends LiveData<POIListViewModel.ItemData> {
        Context context;
        UserPOIDatabase db;

        public POIItemLiveData(Context context) {
            this.context = context;
            db = UserPOIDatabase.getInstance(context);
        }

        /**
         * Writes on the calling thread and posts an update with only name and field set; id stays
         * 0.
         */
        public void updatePOI(long id, String name, String desc) {
            db.updatePOI(id, name, desc );

            POIListViewModel.ItemData d = new POIListViewModel.ItemData();
            d.name = name;
            d.field = ITEM_FIELD_NAME;

            this.postValue( d );
        }

    }


    public LiveData<ItemData> getTrack() { return track; }

    /**
     * Rename, visibility and extent updates for folders share this one stream and are told apart
     * by ItemData.field.
     */
    public class FolderItemLiveData extends LiveData<POIListViewModel.ItemData> {
        Context context;
        UserPOIDatabase db;

        public FolderItemLiveData(Context context) {
            this.context = context;
            db = UserPOIDatabase.getInstance(context);
        }

        public void renameFolder(long id, String name) {
            db.renameFolder( id, name );

            POIListViewModel.ItemData d = new POIListViewModel.ItemData();
            d.name = name;
            d.field = ITEM_FIELD_NAME;

            this.postValue( d );
        }

        /**
         * The single id is wrapped in a list because the database call takes a list of folders;
         * the posted update carries id and visible.
         */
        public void setFolderVisibility(long id, boolean visible) {
            new Thread( new Runnable() {
                @Override
                public void run() {
                    db.setFoldersVisibility(new ArrayList<>(Arrays.asList(id)), visible, true );

                    POIListViewModel.ItemData d = new POIListViewModel.ItemData();
                    d.id = id;
                    d.visible = visible;
                    d.field = ITEM_FIELD_VISIBILITY;

                    postValue( d );
                }
            }).start();


        }

        /**
         * Computes the folder's bounding box on a worker thread and posts whatever
         * getFolderExtents returns, together with the id.
         */
        public void computeFolderExtents(long id)
        {
            new Thread( new Runnable() {
                @Override
                public void run() {

                    BoundingBox bbox = db.getFolderExtents( id );

                    POIListViewModel.ItemData d = new POIListViewModel.ItemData();
                    d.id = id;
                    d.bbox = bbox;
                    d.field = ITEM_FIELD_BBOX;

                    postValue( d );
                }
            }).start();

        }

    }

    public POIListViewModel(Application app) {
        super(app);

        data = new POIListViewModel.POIListLiveData(app);
        track = new POIListViewModel.POIItemLiveData(app);
        folder = new POIListViewModel.FolderItemLiveData(app);
        exportResult = new POIListViewModel.ExportResultLiveData(app);
    }

    public void load() {
        data.load();
    }

    public void deleteItems( ArrayList<Long> pois, ArrayList<Long> folders) {

        data.deleteItems( pois, folders );

    }

    public void moveItems( ArrayList<Long> pois, ArrayList<Long> folders, long to ) {
        data.moveItems( pois, folders, to);
    }

    /**
     * The write runs on the calling thread before any reload starts, so every reload sees the new
     * values.
     */
    public void updatePOI(long id, String name, String desc) {
        data.updatePOI( id, name, desc );
        load();
    }

    public void renameFolder(long id, String name) {
        data.renameFolder( id, name );
        load();
    }

    public void setFolderVisibility(long id, boolean visible) {
        folder.setFolderVisibility(id, visible);
    }

    public void computeFolderExtents(long id) { folder.computeFolderExtents( id );  }

    public void export(ArrayList<Long> pois, ArrayList<Long> folders, String name, int format, boolean overview, boolean share) {
        exportResult.export( pois, folders, name, format, overview, share );
    }

}
