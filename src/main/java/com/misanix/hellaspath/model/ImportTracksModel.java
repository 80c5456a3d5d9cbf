/*
 * Imports tracks and waypoints from a Uri into TrackLogDatabase on a worker thread, and posts one
 * Result per import through getResult. loadKML parses KML or KMZ with KmlParser and hands the
 * feature to importKml, along with the file name and the retain and show flags. load reads an
 * ImportedTrackContainer through the Importer for a type code and stores it with
 * importTrackContainer. A successful Result carries the folder id, plus the bounding box when show
 * is set.
 */
package com.misanix.hellaspath.model;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.misanix.hellaspath.model.kml.KmlDocument;
import com.misanix.hellaspath.model.kml.KmlFeature;
import com.misanix.hellaspath.model.kml.KmlParser;
import com.misanix.hellaspath.model.kml.KmlPlacemark;
import com.misanix.hellaspath.utils.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

import org.osmdroid.util.BoundingBox;

public class ImportTracksModel extends AndroidViewModel {

    private static final String KML_MIME = "application/vnd.google-earth.kml+xml";
    private static final String KMZ_MIME = "application/vnd.google-earth.kmz";

    private final TaskLiveData data;

    public class Result {
        public Result(boolean s, long f, BoundingBox b) {
            succeded = s;
            targetFolderId = f;
            bbox = b;
        }
        public boolean succeded;
        /**
         * Always the folder id that was requested, whether or not the import succeeded.
         */
        public long targetFolderId;
        public BoundingBox bbox;
    }

    public ImportTracksModel(@NonNull Application application) {
        super(application);
        data = new TaskLiveData(application);
    }

    public void loadKML(Uri uri, final String name, final long folderId, final boolean retain, final boolean show) {
        data.loadKML(uri, name, folderId, retain, show);
    }

    public void load(Uri uri, final int type, final String name, final long folderId, final boolean show) {
        data.load(uri, type, name, folderId, show);
    }


    @NonNull
    public LiveData<Result> getResult() { return data; }

    public class TaskLiveData extends LiveData<Result>  {

        Context context;

        public TaskLiveData(Context ctx) { context = ctx;  }

        /**
         * Suffix matching works as in the POI import: only all-lowercase or all-uppercase ".kml"
         * and ".kmz" are recognised, and KMZ data is first copied to a temporary file in the cache
         * directory.
         */
        private void loadKML(final Uri uri, final String name, final long folderId, final boolean retain, final boolean show) {
            Thread th = new Thread(new Runnable() {
                public void run() {

                    final File tmpDir = context.getCacheDir();
                    final TrackLogDatabase cacheDb = TrackLogDatabase.getInstance(context);

                    try {
                        String fileName = FileUtil.getFileNameForUri(context, uri, false);
                        InputStream inputStream = context.getContentResolver().openInputStream(uri);

                        KmlParser parser = new KmlParser();

                        KmlFeature feature = null;

                        if (fileName.endsWith(".kml") || fileName.endsWith(".KML"))
                            feature = parser.parseKMLStream(inputStream, null);
                        else if (fileName.endsWith(".kmz") || fileName.endsWith(".KMZ")) {
                            File tmpFile = File.createTempFile("ovr", ".kmz", tmpDir);
                            FileUtil.copyFile(inputStream, tmpFile, null);
                            feature = parser.parseKMZFile(tmpFile);
                        } else {
                            postValue(new Result(false, folderId, null));
                        }

                        if (feature == null) {
                            postValue(new Result(false, folderId, null));
                            return;
                        }

                        // importKml receives a container even when the file holds a single
                        // placemark.
                        if (feature instanceof KmlPlacemark) { // wrap a single placemark in a document

                            KmlDocument d = new KmlDocument();
                            d.placemarks = new ArrayList<>();
                            d.placemarks.add((KmlPlacemark) feature);
                            // children is set to an empty list so the wrapper has the same shape
                            // as a parsed document, with no nested folders.
                            d.children = new ArrayList<>();

                            d.name = feature.name;

                            feature = d;
                        }

                        // The file name and the retain and show flags are passed through; a null
                        // box from importKml is reported as failure.
                        BoundingBox bbox = cacheDb.importKml(feature, fileName, folderId, retain, show);


                        if(bbox == null) {
                            postValue(new Result(false, folderId, null));
                            return;
                        }

                        postValue(new Result(true, folderId, show ? bbox : null));

                    } catch (Exception e) {
                        e.printStackTrace();
                        postValue(new Result(false, folderId, null));
                    }
                }
            });

            th.start();
        }

        /**
         * Unlike loadKML, this path passes the caller's name to the database, and type should be
         * GPX or OZI so that getInstance returns an importer.
         */
        void load(final Uri uri, final int type, final String name, final long folderId, final boolean show) {
            Thread th = new Thread(new Runnable() {
                public void run() {
                    final TrackLogDatabase db  = TrackLogDatabase.getInstance(context);
                    Importer importer = Importer.getInstance(type);

                    try {
                        ImportedTrackContainer tc = importer.read(context.getContentResolver().openInputStream(uri));

                        // The import fails only when the file has neither tracks nor waypoints;
                        // either one alone is enough to store it.
                        if ( tc.tracks.isEmpty() && tc.waypoints.isEmpty() ) {
                            postValue(new Result(false, folderId, null));
                        }
                        else {

                            // The returned box is posted only when show is set.
                            BoundingBox bbox = db.importTrackContainer(tc, name, folderId, show);

                            Result r = new Result(true, folderId, show ? bbox : null);
                            postValue(r);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        postValue(new Result(false, folderId, null));
                    } catch (Importer.ParseException e) {
                        postValue(new Result(false, folderId, null));
                    }
                }
            });

            th.start();
        }
    }


}
