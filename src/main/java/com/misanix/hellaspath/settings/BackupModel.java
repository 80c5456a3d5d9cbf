/*
 * Builds a zip backup of the app's user data on a background thread and reports its progress
 * through LiveData. backup(uri) starts a thread that writes into the stream opened for the Uri:
 * tracklog.sqlite and user_pois.sqlite when they exist, the files of the Pictures and Audio
 * folders, and a preferences.xml snapshot. Observers get STARTED first, IN_PROGRESS while a
 * database file is copied, then FINISHED or FAILED. As an AndroidViewModel, the model keeps its
 * ProgressLiveData and running thread past the dialog that observes them.
 */
package com.misanix.hellaspath.settings;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.misanix.hellaspath.utils.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.xmlpull.v1.XmlSerializer;

public class BackupModel extends AndroidViewModel {

    private static final String TAG = BackupModel.class.getSimpleName();
    /**
     * Created once per model from the Application context, so a thread started earlier keeps
     * posting to the same LiveData that a recreated observer subscribes to.
     */
    private final ProgressLiveData data;

    public BackupModel(@NonNull Application application) {
        super(application);
        data = new ProgressLiveData(application);
    }

    public LiveData<Progress> getProgress() { return data; }

    public void backup(Uri uri) {
        data.backup(uri);
    }

    public enum State {
        STARTED,
        IN_PROGRESS,
        FINISHED,
        FAILED
    }

    /**
     * One snapshot posted to observers. bytes and total are filled only for IN_PROGRESS, where msg
     * holds the zip entry name being written; the other states carry the state alone.
     */
    public static class Progress {
        public State state;
        public long bytes;
        public String msg;
        public long total;

        public Progress(State state) { this.state = state; }
    }


    public static class ProgressLiveData extends LiveData<Progress>
    {

        Context context;

        public ProgressLiveData(Context context) {
            this.context = context;
        }

        /**
         * Adds each entry listed directly in sourceDir under folderInZip, copying it in 1024-byte
         * chunks without posting progress. A missing sourceDir adds nothing. An IOException is
         * rethrown as a RuntimeException, which backup's catch turns into FAILED.
         */
        private void zipDirectory(File sourceDir, ZipOutputStream zos, String folderInZip) {
            try {
                if (sourceDir.exists()) {
                    for (File entry : sourceDir.listFiles()) {
                        System.out.println("Zipping " + entry);

                        // The name is the path relative to sourceDir, prefixed by folderInZip:
                        // sourceDir /data/Pictures and file /data/Pictures/a.jpg give
                        // Pictures/a.jpg.
                        zos.putNextEntry(new ZipEntry(folderInZip + "/" + entry.getAbsolutePath().substring(sourceDir.getAbsolutePath().length() + 1)));
                        FileInputStream in = new FileInputStream(entry);

                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = in.read(buffer)) > 0) {
                            zos.write(buffer, 0, len);
                        }

                        zos.closeEntry();
                        in.close();
                    }
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw new RuntimeException(ioe);
            }
        }

        void writeFileToZip(File file, ZipOutputStream zos, String folderInZip) throws IOException {

            FileInputStream fis = new FileInputStream(file);
            BufferedInputStream in = new BufferedInputStream(fis);

            // folderInZip is the full entry name here, so the file lands at the archive root, e.g.
            // tracklog.sqlite.
            ZipEntry entry = new ZipEntry(folderInZip);
            entry.setTime(file.lastModified());
            zos.putNextEntry(entry);

            // Each callback posts an IN_PROGRESS snapshot with total set to the file's length, so
            // observers can derive a percentage from bytes and total; postValue is used because
            // this runs on the backup thread.
            FileUtil.copyFile(in, zos, new FileUtil.ProgressCallback() {
                @Override
                public void onProgress(long bytes) {
                    Log.i(TAG, String.valueOf(bytes));

                    Progress progress = new Progress(State.IN_PROGRESS);
                    progress.bytes = bytes;
                    progress.total = file.length();
                    progress.msg = folderInZip;
                    postValue(progress);
                }
            });
            zos.closeEntry();

        }

        void writeFolderToZip(File folder, ZipOutputStream zos, String subEntryName) throws IOException {
        }

        /**
         * Writes the shared preferences whose keys start with pref. as one XML entry, each as a
         * pref element with key and type attributes and the value's toString() as text.
         */
        void writePreferences(ZipOutputStream zos, String zipEntryName ) throws IOException {

            zos.putNextEntry( new ZipEntry(zipEntryName));

            Map<String, ?> all = com.misanix.hellaspath.Application.prefs().getAll();

            XmlSerializer xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput(zos, "UTF-8");

              xmlSerializer.startDocument(null, Boolean.valueOf(true));
              //set indentation option
              xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
              xmlSerializer.startTag(null, "preferences");

            for (Map.Entry<String, ?> entry : all.entrySet()){
                if (entry.getKey().startsWith("pref.")) {
                    //create an entry inside the xml file
                    xmlSerializer.startTag(null, "pref");

                    Object value = entry.getValue();
                    Class<?> clazz = value.getClass();

                    xmlSerializer.attribute(null, "key", entry.getKey());
                    // The type is the value's class name, e.g. java.lang.String for a string value
                    // or java.lang.Boolean for a boolean one.
                    xmlSerializer.attribute(null, "type", clazz.getCanonicalName());

                    xmlSerializer.text(entry.getValue().toString());
                    xmlSerializer.endTag(null, "pref");
                }
            }

            xmlSerializer.endTag(null, "preferences");

            xmlSerializer.endDocument();
            // Flushing moves the serializer's buffered output into the zip stream, so the whole
            // XML is inside this entry before closeEntry ends it.
            xmlSerializer.flush();

            zos.closeEntry();
        }

        private void backup(Uri uri) {
           new Thread(new Runnable() {
                @Override
                public void run() {

                    try {

                        postValue(new Progress(State.STARTED));

                        OutputStream os = context.getContentResolver().openOutputStream(uri);

                        if (os == null) {
                            postValue(new Progress(State.FAILED));
                            return;
                        }

                        ZipOutputStream zipStream = new ZipOutputStream(new BufferedOutputStream(os));

                        File storageDir = com.misanix.hellaspath.Application.getPreferedStorageFolder() ;

                        String entryName = "tracklog.sqlite";

                        File tracklogFile = new File(storageDir, entryName);
                        if ( tracklogFile.exists() )
                            writeFileToZip(tracklogFile, zipStream, entryName);

                        entryName = "user_pois.sqlite";

                        File poisFile = new File(storageDir, entryName);
                        if ( poisFile.exists() )
                            writeFileToZip(poisFile, zipStream, entryName);

                        entryName = "Pictures";
                        zipDirectory(new File(storageDir, entryName), zipStream, entryName);

                        entryName = "Audio";
                        zipDirectory(new File(storageDir, entryName), zipStream, entryName);

                        entryName = "preferences.xml";
                        writePreferences(zipStream, entryName);

                        // Closing the ZipOutputStream writes the archive's central directory; the
                        // archive is complete only after this, and FINISHED is posted only after
                        // it.
                        zipStream.flush();
                        zipStream.close();
                        os.close();

                        postValue(new Progress(State.FINISHED));

                    } catch (IOException | RuntimeException e) {
                        // RuntimeException is caught too because zipDirectory wraps its
                        // IOException in one; either way observers see FAILED.
                        postValue(new Progress(State.FAILED));
                    }

                }
            }).start();
        }
    }


}
