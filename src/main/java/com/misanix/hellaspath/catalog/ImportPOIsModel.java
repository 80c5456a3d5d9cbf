/*
 * Imports points of interest from a content URI into the user POI database on a background thread
 * and reports the outcome through LiveData. A caller holds the AndroidViewModel, observes
 * getResult(), then calls loadKML for KML/KMZ files or load for formats read by an Importer. Both
 * forward to the model's single TaskLiveData, which starts a new Thread per call. KML features are
 * turned into an ImportedPOIContainer tree by makeContainerFromKml before
 * UserPOIDatabase.importPOIs stores them under the given folder. Each task ends by posting a
 * Result whose code is OK, EMPTY or ERROR, with a bounding box only when the code is OK.
 */
package com.misanix.hellaspath.catalog;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.misanix.hellaspath.model.ImportedPOIContainer;
import com.misanix.hellaspath.model.POI;
import com.misanix.hellaspath.storage.Importer;
import com.misanix.hellaspath.storage.UserPOIDatabase;
import com.misanix.hellaspath.storage.kml.KmlContainer;
import com.misanix.hellaspath.storage.kml.KmlFeature;
import com.misanix.hellaspath.storage.kml.KmlParser;
import com.misanix.hellaspath.storage.kml.KmlPlacemark;
import com.misanix.hellaspath.storage.kml.KmlPoint;
import com.misanix.hellaspath.utils.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

public class ImportPOIsModel extends AndroidViewModel {

        /**
         * LiveData that also runs the tasks: each worker thread delivers its Result with
         * postValue, which hands the value to the main thread; if two values are posted before the
         * main thread runs, observers see only the later one.
         */
        public class TaskLiveData extends LiveData<Result> {

            /**
             * The Application passed in by the model's constructor; worker threads use it for the
             * cache directory, the content resolver and the database singleton.
             */
            Context context;

            public TaskLiveData(Context context) {
                this.context = context;
            }

            /**
             * Picks the parser from the file name reported for the URI, not from the name
             * argument. For example a display name of "walks.KMZ" takes the KMZ branch, while
             * "walks.gpx" matches neither suffix.
             */
            private void loadKML(Uri uri, String name, long folderId, boolean makeFolders, boolean show) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        File cacheDir = context.getCacheDir();
                        UserPOIDatabase db = UserPOIDatabase.getInstance(context);
                        KmlFeature kmlFeature = null;

                        try {

                            String name = FileUtil.getFileNameForUri(context, uri, false);
                            InputStream is = context.getContentResolver().openInputStream(uri);

                            KmlParser parser = new KmlParser();

                            if (name.endsWith(".kml") || name.endsWith(".KML"))  {
                                kmlFeature = parser.parseKMLStream(is, null);
                            } else if (name.endsWith(".kmz") || name.endsWith(".KMZ") ) {
                                // parseKMZFile reads from a File, so the stream is first copied
                                // into a temporary file in the app cache directory.
                                File tmpFile = File.createTempFile("ovr", ".kmz", cacheDir);
                                FileUtil.copyFile(is, tmpFile, null);
                                kmlFeature = parser.parseKMZFile(tmpFile);
                            } else {
                                postValue(new Result(Result.ERROR, folderId, null));
                            }

                            // Reached with a null feature when the suffix matched neither format
                            // or the parser returned null; returning here keeps
                            // makeContainerFromKml from being called with null.
                            if ( kmlFeature == null ){
                                postValue(new Result(Result.ERROR, folderId, null));
                                return;
                            }

                            ImportedPOIContainer notes = makeContainerFromKml(kmlFeature);

                            // The container is written to the database only when hasPOIs() holds;
                            // the bounding box goes into the Result only when show is set.
                            if ( notes.hasPOIs() ) {
                                BoundingBox bbox = db.importPOIs(notes, folderId);
                                postValue( new Result(Result.OK, folderId, show ? bbox : null) );
                            }
                            else {
                                postValue(new Result(Result.EMPTY, folderId, null));
                            }


                        } catch (Exception e) {
                            // Any exception from resolving the name, opening, parsing or storing
                            // ends the task with ERROR.
                            e.printStackTrace();
                            // send error
                            postValue( new Result(Result.ERROR, folderId, null) );
                        }

                    }
                }).start();

            }

            /**
             * Reads the stream with the Importer for type. The bounding box is passed with OK
             * whenever the import succeeds, since this path has no show flag; an empty pois list
             * gives EMPTY without touching the database.
             */
            void load(Uri uri, int type, String name, long folderId){

                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        UserPOIDatabase db = UserPOIDatabase.getInstance(context);

                        Importer importer = Importer.getInstance(type);

                        try {
                            InputStream is = context.getContentResolver().openInputStream(uri);

                            ImportedPOIContainer container = importer.readPOIs(is);

                            if (container.pois.isEmpty())
                                postValue(new Result(Result.EMPTY, folderId, null));
                            else {
                                BoundingBox bbox = db.importPOIs(container, folderId);
                                postValue(new Result(Result.OK, folderId, bbox));
                            }

                        } catch (FileNotFoundException e) {
                            // A missing URI target and a parse failure both end in ERROR.
                            e.printStackTrace();
                            // send error
                            postValue( new Result(Result.ERROR, folderId, null) );
                        } catch (Importer.ParseException e) {
                            // send error
                            postValue( new Result(Result.ERROR, folderId, null) );
                        }
                    }
                }).start();


            }

        }

        /**
         * Outcome of one import: code is OK (0), ERROR (1) or EMPTY (2), targetFolderId echoes the
         * folder the caller asked for, and bbox is null unless the code is OK.
         */
        public static class Result {
            public Result(int code, long folder, BoundingBox bbox) {
                this.code = code; targetFolderId = folder; this.bbox = bbox;
            }

            public long targetFolderId;
            public BoundingBox bbox;
            public int code;

            public static int OK = 0;
            public static int ERROR = 1;
            public static int EMPTY = 2;
        }

        /**
         * One TaskLiveData per model, so every import started on this model reports through the
         * LiveData returned by getResult.
         */
        public ImportPOIsModel(@NonNull Application application) {
            super(application);
            data = new TaskLiveData(application);
        }

        public LiveData<Result> getResult() {
            return data;
        }

        private static final String KML_MIME = "application/vnd.google-earth.kml+xml" ;
        private static final String KMZ_MIME = "application/vnd.google-earth.kmz";

        public void loadKML(Uri uri, String name, long folder, boolean makeFolders, boolean show) {
            data.loadKML(uri, name, folder, makeFolders, show);
        }

        public void load(Uri uri, int type, String name, long parentFolder) {
            data.load(uri, type, name, parentFolder);
        }

        private final TaskLiveData data;

        /**
         * Converts a KML feature tree recursively. A lone placemark becomes a container with one
         * POI if its geometry is a KmlPoint and an empty container otherwise. A KmlContainer keeps
         * its name, turns each child container into a nested folder and each point placemark into
         * a POI, skipping placemarks with other geometry. Any other feature type yields an empty
         * container. For example a document with one subfolder and three placemarks, two of them
         * points, gives one folder entry and two POIs.
         */
        static ImportedPOIContainer makeContainerFromKml(KmlFeature kml) {
            ImportedPOIContainer rc = new ImportedPOIContainer();

            if ( kml instanceof KmlPlacemark ) {
                KmlPlacemark placemark = (KmlPlacemark)kml ;
                if ( placemark.geometry instanceof KmlPoint ) {
                    KmlPoint kmlPOI = (KmlPoint)placemark.geometry ;
                    POI poi = new POI() ;
                    // Latitude, longitude and elevation come from the point's coordinate; time is
                    // set to null because no time is read from the placemark.
                    poi.coords = new GeoPoint(kmlPOI.coord.lat, kmlPOI.coord.lon) ;
                    poi.time = null;
                    poi.ele = kmlPOI.coord.ele ;
                    poi.name = placemark.name ;
                    poi.desc = placemark.description ;
                    rc.pois.add(poi) ;
                } else
                    return rc ;
            } else if (kml instanceof KmlContainer) {
                KmlContainer container = (KmlContainer) kml ;
                rc.name = container.name ;

                // Each child is added as a folder even when its conversion yields no POIs.
                for(KmlContainer child: container.children )  {
                    ImportedPOIContainer c = makeContainerFromKml(child);
                    rc.folders.add(c);
                }

                for ( KmlPlacemark placemark: container.placemarks ) {

                    if ( placemark.geometry instanceof KmlPoint ){
                        KmlPoint kmlPOI = (KmlPoint)placemark.geometry ;
                        POI poi = new POI() ;
                        poi.coords = new GeoPoint(kmlPOI.coord.lat, kmlPOI.coord.lon) ;
                        poi.time = null;
                        poi.ele = kmlPOI.coord.ele ;
                        poi.name = placemark.name ;
                        poi.desc = placemark.description ;
                        rc.pois.add(poi) ;
                    }
                }


            }



            return rc ;
        }

    }
