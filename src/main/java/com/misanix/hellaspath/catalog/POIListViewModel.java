/*
 * Keeps a browsable list of user points of interest and folders, plus single-item updates and
 * export results, as LiveData that observers watch. Each action from the UI is handed to one of
 * four inner LiveData holders; most of them run the database or exporter work on a new background
 * thread and publish the outcome with postValue. The inner classes are non-static, so the list
 * reload reads the outer currentFolder and the ITEM_FIELD constants directly. Set currentFolder
 * before calling load, because the reload reads it only when it runs.
 */
package com.misanix.hellaspath.catalog;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.misanix.hellaspath.model.Folder;
import com.misanix.hellaspath.model.POI;
import com.misanix.hellaspath.storage.Exporter;
import com.misanix.hellaspath.storage.GPXExporter;
import com.misanix.hellaspath.storage.KMLExporter;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.storage.UserPOIDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.osmdroid.util.BoundingBox;

public class POIListViewModel extends AndroidViewModel {


    /**
     * Tags ItemData.field so an observer knows which member carries the update: name for 0, id
     * plus visible for 1, id plus bbox for 2.
     */
    public static final int ITEM_FIELD_NAME = 0;
    public static final int ITEM_FIELD_VISIBILITY = 1;
    public static final int ITEM_FIELD_BBOX = 2;

    /**
     * Each holder is created once per ViewModel, so observers keep the same LiveData across
     * configuration changes.
     */
    private final POIListLiveData data;
    private final POIItemLiveData poi;
    private final FolderItemLiveData folder;
    private final ExportResultLiveData exportResult;

    public TrackSortOptions sortOptions;
    /**
     * Parent folder whose contents the list shows. The reload reads it on a background thread, so
     * a change shows up only on the next load.
     */
    public long currentFolder = 0;

    public POIListViewModel(final Application app) {
        super(app);
        data = new POIListLiveData(app);
        poi = new POIItemLiveData(app);
        folder = new FolderItemLiveData(app);
        exportResult = new ExportResultLiveData(app);
    }

    /**
     * One snapshot of a folder's contents. The POIs and subfolders are read separately but with
     * the same folder and sort options.
     */
    public class ListData {
        public ListData(ArrayList<POI> t, ArrayList<Folder> f) {
            pois = t;
            folders = f;
        }
        public ArrayList<POI> pois;
        public ArrayList<Folder> folders;
    }

    /**
     * Only the members matching field are filled in. The others keep their defaults, for example
     * id is 0 after a rename.
     */
    public class ItemData {
        public int field;
        public long id;
        public boolean visible;
        public String name;
        public BoundingBox bbox;
    }

    public LiveData<ListData> getData() { return data; }

    public LiveData<ItemData> getPOI() { return poi; }

    public LiveData<ItemData> getFolder() { return folder; }

    public LiveData<ExportResult> getExportResult() { return exportResult; }

    SharedPreferences prefs ;

    /**
     * Returns at once. The new ListData arrives later through getData.
     */
    public void load() {
        data.load();
    }

    public void deleteItems(List<Long> pois, List<Long> folders) {
        data.deleteItems(pois, folders);
    }

    public void moveItems(List<Long> pois, List<Long> folders, long destId) {
        data.moveItems(pois, folders, destId);
    }

    /**
     * The database update runs on the caller's thread, and only the reload that follows runs in
     * the background.
     */
    public void updatePOI(long id, String name, String description) {
        data.updatePOI(id, name, description);
        load();
    }

    public void renameFolder(long id, String name) {
        data.renameFolder(id, name);
        load();
    }

    /**
     * The result goes to getFolder, not getData. A list observer needs a separate load to see the
     * change.
     */
    public void setFolderVisibility(long id, boolean visible) {
        folder.setFolderVisibility(id, visible);
    }

    public void computeFolderExtents(long id) {
        folder.computeFolderExtents(id);
    }

    /**
     * Nothing is returned here. The observer of getExportResult receives the outcome along with
     * the share flag to decide what to do with the file.
     */
    public void export(List<Long> poisSelection, List<Long> foldersSelection, String fileName, int format, boolean incMedia, boolean share) {
        exportResult.export(poisSelection, foldersSelection, fileName, format, incMedia, share) ;
    }

    /**
     * Pairs the exporter's result with the caller's share choice, so one observer can both report
     * and share.
     */
    public static class ExportResult {
        public ExportResult(com.misanix.hellaspath.storage.Exporter.Result res, boolean share) {
            result = res;
            this.share = share;
        }
        public com.misanix.hellaspath.storage.Exporter.Result result;
        public boolean share;
    }

    public class POIListLiveData extends LiveData<ListData> {
        SharedPreferences prefs;
        UserPOIDatabase db;
        Context context;
        public POIListLiveData(final Context context) {
            this.context = context;
            db = UserPOIDatabase.getInstance(context) ;
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        /**
         * Sort options are re-read from preferences on every reload, so a changed sort order takes
         * effect on the next load without extra wiring.
         */
        private ListData reload() {
            POISortOptions sort = POISortOptions.readFromPreferences(prefs) ;
            ArrayList<POI> pois = db.readPOIs(currentFolder, sort) ;
            ArrayList<Folder> folders = db.readFolders(currentFolder, sort) ;

            return new ListData(pois, folders) ;
        }

        /**
         * Each call starts its own thread, and postValue delivers the value on the main thread. If
         * two reloads post before the main thread runs, observers see only the later value.
         */
        private void load() {
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    postValue(reload()) ;
                }
            }) ;
            thread.start() ;
        }

        /**
         * POIs are removed before folders, and the list is rebuilt in the same thread. Observers
         * therefore see the state after both deletions.
         */
        private void deleteItems(final List<Long> pois, final List<Long> folders) {
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    db.deletePOIs(pois) ;
                    db.deleteFolders(folders);
                    postValue(reload()) ;
                }
            }) ;
            thread.start() ;
        }

        /**
         * Both moves use the same destination folder id. The reload still lists currentFolder, so
         * moved items drop out of the view when destId differs from it.
         */
        private void moveItems(final List<Long> pois, final List<Long> folders, final long destId) {
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    db.movePOIs(pois, destId) ;
                    db.moveFolders(folders, destId);
                    postValue(reload()) ;
                }
            }) ;
            thread.start() ;
        }

        /**
         * Runs the update on the calling thread, then reloads in the background.
         */
        private void updatePOI(final long id, final String name, final String description) {
            db.updatePOI(id, name, description);
            load();
        }

        private void renameFolder(final long id, final String name) {
            db.renameFolder(id, name);
            load();
        }

    }

    public class POIItemLiveData extends LiveData<ItemData> {
        UserPOIDatabase db;
        Context context;
        public POIItemLiveData(final Context context) {
            this.context = context;
            this.db = UserPOIDatabase.getInstance(context) ;
        }
        /**
         * Posts only the new name with field set to the name tag. The id stays 0, so observers
         * must already know which item was edited.
         */
        public void updatePOI(long id, final String name, String description) {
            db.updatePOI(id, name, description);
            final ItemData data = new ItemData();
            data.name = name;
            data.field = ITEM_FIELD_NAME;
            postValue(data);
        }
    }

    public class FolderItemLiveData extends LiveData<ItemData> {
        UserPOIDatabase db;
        Context context;

        public FolderItemLiveData(final Context context) {
            this.context = context;
            this.db = UserPOIDatabase.getInstance(context) ;
        }

        /**
         * Writes synchronously and then posts the name. This holder's observers get the rename
         * without a full list reload.
         */
        public void renameFolder(long id, String name) {
            db.renameFolder(id, name);
            ItemData data = new ItemData();
            data.name = name;
            data.field = ITEM_FIELD_NAME;
            postValue(data);
        }

        public void setFolderVisibility(long id, boolean visible) {

            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The database call takes a list, so the single id is wrapped
                                    // in a one-element ArrayList.
                                    db.setFoldersVisibility(new ArrayList<>(Arrays.asList(id)), visible, true);

                                    ItemData data = new ItemData();
                                    data.id = id;
                                    data.visible = visible;
                                    data.field = ITEM_FIELD_VISIBILITY;
                                    postValue(data);
                                }
                            }
            ).start();

        }

        /**
         * Looks up the bounding box in the background and posts it tagged with the bounding-box
         * field and the folder id. The observer can then match the box to the folder it asked
         * about.
         */
        public void computeFolderExtents(long id) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    BoundingBox bbox = db.getFolderExtents(id) ;

                    ItemData data = new ItemData();
                    data.id = id;
                    data.bbox = bbox;
                    data.field = ITEM_FIELD_BBOX;
                    postValue(data);
                }
            }).start();

        }
    }


    public class ExportResultLiveData extends LiveData<ExportResult> {
        Context context;
        TrackLogDatabase db;

        public ExportResultLiveData(final Context context) {
            this.context = context;
            this.db = TrackLogDatabase.getInstance(context) ;
        }

        private void export(final List<Long> poisSelection, final List<Long> foldersSelection, final String fileName, final int format, final boolean incMedia, final boolean share) {
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Exporter.Result res = null;
                    // Only the GPX and KML format constants are handled. For any other format, res
                    // stays null and is still posted.
                    switch (format) {
                        case Exporter.EXPORT_FORMAT_GPX: { // GPX
                            GPXExporter exp = GPXExporter.getInstance(context);
                            res = exp.writePOIs(poisSelection, foldersSelection, fileName, incMedia) ;
                        }
                        break;
                        case Exporter.EXPORT_FORMAT_KML: { // KML
                            KMLExporter exp = KMLExporter.getInstance(context);
                            res = exp.writePOIs(poisSelection, foldersSelection, fileName, incMedia) ;
                        }
                        break;
                    }

                    // Always posts exactly once per export, even when res is null, so an observer
                    // waiting for a result is not left hanging.
                    postValue(new ExportResult(res, share)) ;
                }
            }) ;
            thread.start() ;
        }


    }



}
