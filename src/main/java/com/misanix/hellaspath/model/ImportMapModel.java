/*
 * Copies a map file chosen by the user from a content Uri into an "assets/maps" folder under the
 * preferred storage folder, on a worker thread, and reports progress and the outcome through a
 * LiveData of Progress values. After the copy, doImport identifies the format by probing the
 * copied file as KMZ, then MBTiles, then Mapsforge. It stores the given title and description in a
 * way that fits each format. Callers start an import with load and observe getProgress; every
 * Progress value is created fresh and posted from the worker thread.
 */
package com.misanix.hellaspath.model;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.misanix.hellaspath.utils.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.reader.header.MapFileException;

public class ImportMapModel extends AndroidViewModel {

    /**
     * One LiveData carries both progress and the final outcome of an import, and every load call
     * routes through it.
     */
    private final ProgressLiveData data;

    /**
     * total and bytes are filled only for IN_PROGRESS; FINISHED and FAILED values leave them at 0.
     */
    public static class Progress {
        public State state;
        public long total;
        public long bytes;
    }

    public enum State {
        IN_PROGRESS,
        FINISHED,
        FAILED
    }

    public ImportMapModel(@NonNull Application application) {
        super(application);
        data = new ProgressLiveData(application);
    }

    /**
     * Returns at once; the copy runs on a new thread and its states arrive through getProgress.
     */
    public void load(Uri uri, String title, String desc) {
        data.load(uri, title, desc);
    }

    @NonNull
    public LiveData<Progress> getProgress() { return data; }

    /**
     * Values are set with postValue because doImport runs off the main thread.
     */
    public class ProgressLiveData extends MutableLiveData<Progress>  {

        Context context;

        public ProgressLiveData(Context ctx) { context = ctx;
        }

        /**
         * A file counts as Mapsforge when the MapFile constructor accepts its header; a
         * MapFileException means it is not one.
         */
        boolean isMapsforgeFile(File file)  {
            try {
                MapFile mf = new MapFile(file);
                return true;
            }
            catch (MapFileException e) {
                return false;
            }
        }

        /**
         * The result is whatever MBTilesDatabase.open reports for the file.
         */
        boolean isMBTilesFile(File file) {
            MBTilesDatabase db = new MBTilesDatabase();
            return db.open(file);
        }

        /**
         * True only if the archive holds an entry named exactly "doc.kml" at its root; a read
         * error or an archive without that entry gives false.
         */
        boolean isKMZFile(File file) {
            try {
                ZipInputStream zip = new ZipInputStream(new FileInputStream(file));
                ZipEntry entry;
                while( (entry = zip.getNextEntry()) != null )
                    if ( "doc.kml".equals(entry.getName()) ) return true;
            } catch (IOException e) { return false; }

            return false;
        }

        /**
         * Short-circuits in the order Mapsforge, MBTiles, KMZ, so later probes run only when
         * earlier ones fail.
         */
        boolean isMapFile(File file) {

            return isMapsforgeFile(file) || isMBTilesFile(file) || isKMZFile(file) ;
        }

        /**
         * Every path ends by posting FINISHED or FAILED, so observers can rely on a terminal state
         * after the IN_PROGRESS updates.
         */
        private void doImport(Uri uri, final String title, final String desc) {

            final String mapName = FileUtil.getFileNameForUri(context, uri, false);

            File dest = new File(com.misanix.hellaspath.Application.getPreferedStorageFolder(), "assets/maps/");

            // If the folders cannot be created, opening the output file fails with an IOException
            // and the import is reported as FAILED.
            dest.mkdirs();

            ContentResolver resolver = context.getContentResolver();

            try (InputStream is = resolver.openInputStream(uri)) {

                // childOf rejects a provider-supplied name that would resolve outside dest, and
                // the resulting IOException reaches the FAILED branch below.
                File outFile = childOf(dest, mapName);

                // available() only estimates the bytes readable without blocking, so total can be
                // smaller than the real size or 0; observers should not treat bytes/total as an
                // exact fraction.
                final long total = is.available();

                // Each callback posts a new Progress; postValue keeps only the latest pending
                // value, so quick updates may be merged before the main thread sees them.
                FileUtil.copyFile(is, outFile, new FileUtil.ProgressCallback() {
                    @Override
                    public void onProgress(long nread) {
                        Progress p = new Progress();
                        p.state = State.IN_PROGRESS;
                        p.total = total;
                        p.bytes = nread;

                        postValue(p);

                    }
                });

                // The input is closed before the copied file is probed and possibly reopened.
                is.close();

                // KMZ is probed first on the copied file, and its branch replaces the archive with
                // an unpacked directory.
                if (isKMZFile(outFile)) { // if KMZ then create a directory with the map name and unzip the file there

                    String unzippedDirName = FileUtil.getFileNameForUri(context, uri, true);

                    // The directory name also goes through childOf, so it cannot escape dest
                    // either.
                    File outDir = childOf(dest, unzippedDirName);
                    outDir.mkdirs();
                    FileUtil.unzip(new FileInputStream(outFile), outDir, null);

                    // delete the kmz file since we now have the contents unzipped

                    outFile.delete();

                    // The unpacked directory gets a metadata.json holding "title", plus "desc"
                    // only when the description is non-empty.
                    JSONObject json = new JSONObject();

                    try {
                        json.put("title", title);
                        if (desc != null && !desc.isEmpty())
                            json.put("desc", desc);

                        File manifest = new File(outDir, "metadata.json");
                        BufferedWriter writer = new BufferedWriter(new FileWriter(manifest));
                        writer.write(json.toString());
                        writer.close();
                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                    }

                    Progress p = new Progress();
                    p.state = State.FINISHED;

                    postValue(p);
                }
                else if (isMBTilesFile(outFile)) {

                    // For MBTiles the title and description go into the database's own metadata as
                    // "name" and "description"; unlike the JSON branches, an empty description is
                    // still written.
                    MBTilesDatabase db = new MBTilesDatabase();

                    db.openWritable(outFile);

                    db.writeMetaData("name", title);
                    if (desc != null)
                        db.writeMetaData("description", desc);

                    db.close();

                    Progress p = new Progress();
                    p.state = State.FINISHED;

                    postValue(p);

                } else if (isMapsforgeFile(outFile)) {

                    // write metadata .json file

                    JSONObject json = new JSONObject();

                    try {
                        json.put("title", title);
                        if (desc != null && !desc.isEmpty())
                            json.put("desc", desc);

                        // The sidecar takes the map's full path plus ".json", e.g.
                        // ".../maps/greece.map" becomes ".../maps/greece.map.json".
                        File manifest = new File(outFile.getAbsolutePath() + ".json");
                        BufferedWriter writer = new BufferedWriter(new FileWriter(manifest));
                        writer.write(json.toString());
                        writer.close();
                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                    }

                    Progress p = new Progress();
                    p.state = State.FINISHED;

                    postValue(p);
                } else {
                    // A copy that matches no known format is deleted and the import is reported as
                    // FAILED.
                    outFile.delete();

                    Progress p = new Progress();
                    p.state = State.FAILED;
                    postValue(p);
                }
            } catch (IOException e) {
                Progress p = new Progress();
                p.state = State.FAILED;
                postValue(p);
            }

        }

        /**
         * Resolves name inside base and compares canonical paths. The separator added to the base
         * prefix stops a sibling such as ".../maps2/x" from matching ".../maps". Example: base
         * ".../assets/maps" with name "../x" resolves to ".../assets/x", which lacks the prefix
         * ".../assets/maps/", so an IOException is thrown.
         */
        private File childOf(File base, String name) throws IOException {
            File f = new File(base, name);
            String basePath = base.getCanonicalPath() + File.separator;
            if (!f.getCanonicalPath().startsWith(basePath))
                throw new IOException("Invalid file name: " + name);
            return f;
        }

        /**
         * Each call starts its own plain thread, with no queuing or cancellation; imports started
         * together post to the same LiveData.
         */
        private void load(final Uri uri, final String title, final String desc) {
            Thread th = new Thread(new Runnable() {
                public void run() {
                    doImport(uri, title, desc);
                }
            });

            th.start();
        }

    }
}
