/*
 * Imports tracks and waypoints from a content URI into the track log database on a background
 * thread and reports the outcome as a LiveData Result. Callers observe getResult(), then start
 * either loadKML for KML/KMZ files or load for formats read by an Importer; both forward to the
 * model's single TaskLiveData, which starts a new Thread per call. The started flag is set by the
 * progress dialogs that drive this model and keeps an import from running twice for one model.
 * Results carry OK, EMPTY or ERROR, the requested folder id and, when show was requested and the
 * import succeeded, the bounding box of what was stored.
 */
package com.misanix.hellaspath.catalog;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.misanix.hellaspath.model.ImportedTrackContainer;
import com.misanix.hellaspath.storage.Importer;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.storage.kml.KmlDocument;
import com.misanix.hellaspath.storage.kml.KmlFeature;
import com.misanix.hellaspath.storage.kml.KmlParser;
import com.misanix.hellaspath.storage.kml.KmlPlacemark;
import com.misanix.hellaspath.utils.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

import org.osmdroid.util.BoundingBox;

public class ImportTracksModel extends AndroidViewModel {

        /**
         * LiveData that also runs the tasks; worker threads deliver with postValue, so observers
         * are notified on the main thread and see only the latest of values posted in quick
         * succession.
         */
        public class TaskLiveData extends LiveData <Result> {

            /**
             * Application context from the model's constructor, used off the main thread for the
             * cache directory, the content resolver and the database.
             */
            Context context;

            public TaskLiveData(Context context) {
                this.context = context;
            }

            /**
             * The format comes from the display name's ".kml"/".kmz" suffix; the name chosen in
             * the dialog is passed to importKml.
             */
            private void loadKML(Uri uri, String name, long folderId, boolean makeFolders, boolean show, boolean retainDefaultStyle) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        File cacheDir = context.getCacheDir();
                        TrackLogDatabase db = TrackLogDatabase.getInstance(context);
                        KmlFeature kmlFeature = null;

                        try {

                            String fileName = FileUtil.getFileNameForUri(context, uri, false);
                            InputStream is = context.getContentResolver().openInputStream(uri);

                            KmlParser parser = new KmlParser();

                            if (fileName.endsWith(".kml") || fileName.endsWith(".KML"))  {
                                kmlFeature = parser.parseKMLStream(is, null);
                            } else if (fileName.endsWith(".kmz") || fileName.endsWith(".KMZ") ) {
                                // parseKMZFile reads from a File, so the KMZ stream is first
                                // copied into a temporary file under the cache directory.
                                File tmpFile = File.createTempFile("ovr", ".kmz", cacheDir);

                                FileUtil.copyFile(is, tmpFile, null);
                                kmlFeature = parser.parseKMZFile(tmpFile);
                            } else {
                                postValue(new Result(Result.ERROR, folderId, null));
                            }

                            // Also reached when the suffix matched neither format, since
                            // kmlFeature then stays null; returning here keeps importKml from
                            // receiving null.
                            if ( kmlFeature == null ){
                                postValue(new Result(Result.ERROR, folderId, null));
                                return;
                            }

                            // A file whose root is a lone placemark is wrapped in a KmlDocument
                            // named after it, with an empty child list, so importKml always gets a
                            // document. For example a KML holding only a placemark named "Ridge"
                            // is imported as a document "Ridge" with one placemark.
                            if ( kmlFeature instanceof  KmlPlacemark ) {
                                KmlDocument doc = new KmlDocument() ;
                                doc.placemarks = new ArrayList<>();
                                doc.placemarks.add((KmlPlacemark)kmlFeature) ;
                                doc.children = new ArrayList<>();
                                doc.name = kmlFeature.name ;

                                kmlFeature = doc ;
                            }

                            // A null box from importKml is reported as EMPTY.
                            BoundingBox bbox = db.importKml(kmlFeature, name, folderId, makeFolders, show, retainDefaultStyle) ;

                            if ( bbox == null) {
                                postValue(new Result(Result.EMPTY, folderId, null));
                                return;
                            }

                            // The box is passed on only when show is set, so OK with a null bbox
                            // means show was off.
                            postValue(new Result(Result.OK, folderId, show ? bbox : null) );

                        } catch (Exception e) {
                            // Any exception from the name lookup, parsing or import ends in ERROR.
                            e.printStackTrace();
                            // send error
                            postValue( new Result(Result.ERROR, folderId, null) );
                        }

                    }
                }).start();

            }

            /**
             * A type with no Importer ends in ERROR before the URI is opened. The result is EMPTY
             * only when the file has neither tracks nor waypoints; a file with zero tracks and one
             * waypoint is still imported.
             */
            void load(Uri uri, int type, String name, long folderId, boolean show){

                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        TrackLogDatabase db = TrackLogDatabase.getInstance(context);

                        Importer importer = Importer.getInstance(type);

                        if ( importer == null ) {
                            postValue( new Result(Result.ERROR, folderId, null) );
                            return ;
                        }

                        try {
                            InputStream is = context.getContentResolver().openInputStream(uri);

                            ImportedTrackContainer container = importer.read(is);

                            if ( container.tracks.isEmpty() && container.waypoints.isEmpty() )
                                postValue( new Result(Result.EMPTY, folderId, null) );
                            else {
                                BoundingBox bb = db.importTrackContainer(container, name, folderId, show);
                                postValue( new Result(Result.OK, folderId, show ? bb : null) );
                            }

                        } catch (FileNotFoundException | Importer.ParseException e) {
                            // Missing files and parse failures are recorded in Crashlytics and
                            // reported as ERROR.
                            FirebaseCrashlytics.getInstance().recordException(e);
                            // send error
                            postValue( new Result(Result.ERROR, folderId, null) );
                        }
                    }
                }).start();


            }

        }

        /**
         * Outcome of one import: code is OK (0), ERROR (1) or EMPTY (2), targetFolderId echoes the
         * requested folder, and bbox is null unless the code is OK and show was set.
         */
        public static class Result {
            public Result(int code, long folder, BoundingBox bbox) {
                this.code = code; targetFolderId = folder; this.bbox = bbox ;
            }

            public long targetFolderId ;
            public int code ;
            public BoundingBox bbox ;
            public static int OK = 0 ;
            public static int ERROR = 1;
            public static int EMPTY = 2;
        }

        /**
         * The single TaskLiveData is built with the Application, so the worker threads it starts
         * hold no Activity.
         */
        public ImportTracksModel(@NonNull Application application) {
            super(application);
            data = new TaskLiveData(application);
        }

        public LiveData<Result> getResult() {
            return data;
        }

        private static final String KML_MIME = "application/vnd.google-earth.kml+xml" ;
        private static final String KMZ_MIME = "application/vnd.google-earth.kmz";

        public void loadKML(Uri uri, String name, long folder, boolean makeFolders, boolean show, boolean retainDefaultStyle) {
            data.loadKML(uri, name, folder, makeFolders, show, retainDefaultStyle);
        }

        public void load(Uri uri, int type, String name, long parentFolder, boolean show) {
            data.load(uri, type, name, parentFolder, show);
        }

        private final TaskLiveData data;

        // Set by the progress dialog that starts the import, so a dialog recreated with this
        // model does not start it again.
        boolean started ;
    }
