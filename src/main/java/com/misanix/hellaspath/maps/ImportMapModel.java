/*
 * Imports a map the user picked. On a background thread it copies the document Uri into
 * assets/maps/ under the preferred storage folder, then finds its type and stores the user's name
 * and description. Progress reaches observers of getProgress as Progress objects: IN_PROGRESS with
 * byte counts during the copy, then FINISHED or FAILED. A KMZ is unzipped into a folder with a
 * metadata.json, an MBTiles database gets metadata rows, and a mapsforge file gets a sidecar
 * .json. Any other file is deleted.
 */
package com.misanix.hellaspath.maps;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.misanix.hellaspath.storage.MBTilesDatabase;
import com.misanix.hellaspath.utils.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.reader.header.MapFileException;

public class ImportMapModel extends AndroidViewModel {

    private final ProgressLiveData data;

    /**
     * total and bytes are filled only for IN_PROGRESS updates; FINISHED and FAILED leave them at
     * zero.
     */
    public static class Progress {
        public State state;
        public long total;
        public long bytes;
    }

    public enum State { IN_PROGRESS, FINISHED, FAILED }


    public ImportMapModel(Application application) {
        super(application);

        data = new ProgressLiveData(application);

    }

    public LiveData<Progress> getProgress() {
        return data;
    }

    /**
     * Returns at once; the import runs on a new thread and reports only through getProgress.
     */
    public void load(Uri uri, String name, String desc)
    {
        data.load(uri, name, desc);
    }

    public class ProgressLiveData extends MutableLiveData<Progress> {

        Context context;

        public ProgressLiveData(Context context) {
            this.context = context;
        }

        /**
         * Relies on the MapFile constructor throwing MapFileException for data it cannot parse as
         * a mapsforge map.
         */
        boolean isMapsforgeFile(File file) {
            try {
                new MapFile(file);
                return true;
            } catch (MapFileException e) {
                return false;
            }
        }

        private boolean isSQLiteFile(File file) {
            if (file.length() < 16) return false;  // Minimum size for SQLite header

            try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                byte[] header = new byte[16];
                raf.readFully(header);
                // Compares the start of the 16-byte header with the SQLite format text.
                String headerString = new String(header);
                return headerString.startsWith("SQLite format 3");
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * The cheap header check runs first, so only SQLite files are opened as MBTiles databases.
         */
        boolean isMBTilesFile(File file) {
            if ( !isSQLiteFile(file) ) return false;

            MBTilesDatabase db = new MBTilesDatabase();
            return db.open(file) ;
        }

        /**
         * True only if some entry is named exactly "doc.kml" at the archive root. A file that
         * cannot be read as a zip yields false.
         */
        boolean isKMZFile(File file) {
            try {
                ZipInputStream is = new ZipInputStream(new FileInputStream(file));

                ZipEntry ze;

                while ( (ze = is.getNextEntry()) != null) {
                    if ( ze.getName().equals("doc.kml") ) return true;
                }

            } catch (IOException e) {
                return false;
            }

            return false;
        }

        /**
         * Tests in the order mapsforge, MBTiles, KMZ.
         */
        boolean isMapFile(File file) {
            return isMapsforgeFile(file) || isMBTilesFile(file) || isKMZFile(file) ;
        }


        private void doImport(Uri uri, String name, String desc) {
            try {
                // The same call with true names the extraction folder in the KMZ branch.
                String fileName = FileUtil.getFileNameForUri(context, uri, false);

                File dir = new File(com.misanix.hellaspath.Application.getPreferedStorageFolder(), "assets/maps/");

                dir.mkdirs();

                File file = new File(dir, fileName);

                ContentResolver contentResolver = context.getContentResolver();

                InputStream is = null;
                try {

                    is = contentResolver.openInputStream(uri);
                    // total comes from available(), which gives an estimate of the readable bytes
                    // when the stream is opened.
                    long size = is.available();

                    FileUtil.copyFile(is, file, new FileUtil.ProgressCallback() {

                        @Override
                        public void onProgress(long completed) {

                            // Each callback posts a new object, so a value already queued for the
                            // main thread is never changed afterwards.
                            Progress prog = new Progress();
                            prog.state = State.IN_PROGRESS;
                            prog.total = size;
                            prog.bytes = completed;
                            // postValue can be called from this worker thread. If several posts
                            // happen before the main thread runs, only the latest is delivered.
                            postValue(prog);

                        }
                    });

                    is.close();

                    // Types are tested in the order KMZ, MBTiles, mapsforge. A file matching none
                    // of them is deleted and reports FAILED.
                    if ( isKMZFile(file)) {
                        String dirName = FileUtil.getFileNameForUri(context, uri, true);
                        File dest = new File(dir, dirName) ;
                        dest.mkdirs();

                        // After the archive is extracted into the folder, the copied file is
                        // deleted, so only the extracted contents remain.
                        FileUtil.unzip(new FileInputStream(file), dest, null);

                        file.delete();

                        JSONObject root = new JSONObject();

                        try {
                            root.put("title", name);
                            if ( desc != null && !desc.isEmpty() ) {
                                root.put("desc", desc);
                            }

                            File metaFile = new File(dest, "metadata.json");

                            BufferedWriter writer = new BufferedWriter(new FileWriter(metaFile));

                            writer.write(root.toString());
                            writer.close();
                        } catch (JSONException e) {
                           // A JSON error is only logged, and FINISHED is still reported below.
                           e.printStackTrace();
                        }

                        Progress prog = new Progress();
                        prog.state = State.FINISHED;
                        postValue(prog);
                    }
                    else if ( isMBTilesFile(file) ) { // mbtiles
                        MBTilesDatabase db = new MBTilesDatabase();
                        db.openWritable(file) ;
                        db.writeMetaData("name", name);
                        // Unlike the JSON branches, an empty description is still written here;
                        // only null is skipped.
                        if ( desc != null )
                            db.writeMetaData("description", desc);
                        db.close();

                        Progress prog = new Progress();
                        prog.state = State.FINISHED;
                        postValue(prog);
                    } else if (isMapsforgeFile(file) ) { // mapsforge map

                        JSONObject root = new JSONObject();

                        try {
                            root.put("title", name);
                            if ( desc != null && !desc.isEmpty() ) {
                                root.put("desc", desc);
                            }

                            // The sidecar sits next to the map file, for example x.map gives
                            // x.map.json.
                            File metaFile = new File(file.getAbsolutePath() + ".json");

                            BufferedWriter writer = new BufferedWriter(new FileWriter(metaFile));

                            writer.write(root.toString());
                            writer.close();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Progress prog = new Progress();
                        prog.state = State.FINISHED;
                        postValue(prog);

                    } else {
                        file.delete();

                        Progress prog = new Progress();
                        prog.state = State.FAILED;
                        postValue(prog);
                    }
                } finally {

                    if ( is != null ) {
                        is.close();
                    }
                }

            } catch (IOException e) {

                Progress prog = new Progress();
                prog.state = State.FAILED;
                postValue(prog);
            }
        }

        /**
         * Each call starts its own thread, and concurrent imports post to the same LiveData.
         */
        private void load(Uri uri, String name, String desc) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doImport(uri, name, desc);
                }
            }).start();
        }
    }



}
