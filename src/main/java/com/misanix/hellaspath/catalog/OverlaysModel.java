/*
 * Backs the overlay screen with two LiveData objects, one carrying import outcomes and one
 * carrying the list of stored overlays. Each load call starts a new thread that does the database
 * or file work and publishes with postValue, so observers get the value on the main thread.
 * Imports pick KML or KMZ handling from the file name's extension, parse the file with KmlDocument
 * to check it and to get its description and bounding box, then store the raw file bytes in
 * OverlayDatabase under the name without its extension. Parse failures, unknown extensions and
 * IOExceptions all post ERROR.
 */
package com.misanix.hellaspath.catalog;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.misanix.hellaspath.storage.OverlayDatabase;
import com.misanix.hellaspath.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.compress.utils.FileNameUtils;
import org.osmdroid.bonuspack.kml.KmlDocument;
import org.osmdroid.util.BoundingBox;

public class OverlaysModel extends AndroidViewModel {

    private static final String KML_MIME = "application/vnd.google-earth.kml+xml";
    private static final String KMZ_MIME = "application/vnd.google-earth.kmz";

    /**
     * Both LiveData objects live as long as this model, so a newly attached observer receives the
     * latest import result and list again.
     */
    private final ImportTaskLiveData importData;
    private final OverlayListLiveData listData;

    public OverlaysModel(Application app) {
        super(app);
        importData = new ImportTaskLiveData(app);
        listData = new OverlayListLiveData(app);
    }

    public LiveData<Integer> getImportResult() { return importData ; }
    public LiveData<Overlays> getList() { return listData ; }

    public void importOverlay(Uri uri) {
        importData.load(uri);
    }

    public void load() {
        listData.load();
    }

    /**
     * Codes posted by the import LiveData; the shown import code posts only OK and ERROR.
     */
    public static class ImportResult {
        public static int OK = 0 ;
        public static int ERROR = 1 ;
        public static int EMPTY = 2 ;
    };

    public class OverlayListLiveData extends LiveData<Overlays>  {

        Context context;
        OverlayDatabase db;

        public OverlayListLiveData(Context context) {
            this.context = context;
            db = OverlayDatabase.getInstance(context) ;
        }

        private Overlays reload() {
            return new Overlays(db.readAll()) ;
        }

        /**
         * Each call starts its own thread; if values are posted twice before the main thread runs,
         * observers receive only the last one.
         */
        private void load() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    postValue(reload());
                }
            }).start();
        }

    }

    public static class Overlays {
        public Overlays(List<OverlayDatabase.OverlayDesc> data) {
            this.data = data;
        }

        public List<OverlayDatabase.OverlayDesc> data;
    }

    /**
     * Reads the whole stream into memory in chunks of up to 8 KiB until read returns -1, e.g. a
     * 20,000 byte file may arrive as 8192, 8192 and 3616 bytes.
     */
    public static byte[] readData(InputStream is) throws IOException {
        byte[] buf = new byte[8 * 1024];
        int bytesRead;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while ((bytesRead = is.read(buf)) != -1) {
            baos.write(buf, 0, bytesRead);
        }
        return baos.toByteArray();
    }


    public static class ImportTaskLiveData extends LiveData<Integer> {
        Context context;

        public ImportTaskLiveData(Context context) {
            this.context = context;
        }

        /**
         * The stored name drops the extension, e.g. "Trails.kml" becomes "Trails".
         */
        void writeToDatabase(InputStream is, String name, String description, int type, BoundingBox bbox  ) throws IOException {

            OverlayDatabase db = OverlayDatabase.getInstance(context) ;
            byte [] data = readData(is) ;
            db.addOverlay(type, FileNameUtils.getBaseName(name), description, data, bbox) ;

        }

        void load(Uri uri) {

            new Thread(new Runnable() {
                @Override
                public void run() {

                    String name = FileUtil.getFileNameForUri(context, uri, false);

                    try {
                        // Only all-lowercase or all-uppercase extensions match, so "route.Kml"
                        // falls through to ERROR.
                        if (name.endsWith(".kml") || name.endsWith(".KML")) {

                            InputStream is = context.getContentResolver().openInputStream(uri);

                            KmlDocument doc = new KmlDocument();
                            if(doc.parseKMLStream(is, null)) {
                                is = context.getContentResolver().openInputStream(uri);
                                writeToDatabase(is, name, doc.mKmlRoot.mDescription, OverlayDatabase.OVERLAY_KML, doc.mKmlRoot.getBoundingBox());
                                postValue(ImportResult.OK);
                            } else
                                postValue(ImportResult.ERROR);
                        } else if (name.endsWith(".kmz") || name.endsWith(".KMZ")) {
                            InputStream is = context.getContentResolver().openInputStream(uri);

                            // The KMZ is copied to a fixed cache file because parseKMZFile takes a
                            // File; every KMZ import overwrites this same file.
                            File importedFile = new File(context.getCacheDir(), "import.kmz");
                            FileUtil.copyFile(is, importedFile, null);

                            KmlDocument doc = new KmlDocument();

                            if(doc.parseKMZFile(importedFile)) {
                                FileInputStream fis = new FileInputStream(importedFile);
                                writeToDatabase(fis, name, doc.mKmlRoot.mDescription, OverlayDatabase.OVERLAY_KMZ, doc.mKmlRoot.getBoundingBox());
                                postValue(ImportResult.OK);
                            } else
                                postValue(ImportResult.ERROR);
                        }
                        else postValue(ImportResult.ERROR);

                    } catch (IOException e) {
                        postValue(ImportResult.ERROR);
                    }

                }
            }).start();

        }
    }

}
