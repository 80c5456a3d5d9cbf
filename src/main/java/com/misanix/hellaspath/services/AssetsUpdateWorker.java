/*
 * Checks each listed file that has a remoteUrl for a newer server copy and installs it, as a
 * WorkManager job. Unlike setup, it has no time gate and copies nothing from the APK. doWork reads
 * the same per-language asset XML, and isRemoteFileNewer compares the server's Last-Modified with
 * the local file. fetchRemoteFile downloads into the cache folder, then either extracts the
 * download into unzipFolder under the data folder or copies it onto the local file. A failed
 * download is logged and does not fail the job.
 */
package com.misanix.hellaspath.services;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AssetsUpdateWorker extends Worker {

    /**
     * These keys and stage values match the setup worker's, though doWork here publishes no
     * progress.
     */
    public static final String TASK_STAGE_KEY = "task" ;
    public static final String TASK_PROGRESS_KEY = "progress" ;
    public static final String TASK_LENGTH_KEY = "length" ;

    public static final int LOADING_ASSETS = 0 ;
    public static final int COPYING_ASSETS = 1 ;

    private static final String TAG = AssetsUpdateWorker.class.getSimpleName() ;

    public AssetsUpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Trimmed text of the first descendant element with this tag, or null if there is none.
     */
    static String getXMLChildElementText(Element parent, String tag){
        NodeList nl = parent.getElementsByTagName(tag) ;
        return  nl == null || nl.getLength() == 0 ? null :  nl.item(0).getTextContent().trim() ;
    }

    boolean fetchRemoteFile(File dest, String url, String unzipFolder) {
        Log.i(TAG, "Fetching remote file: " + url);

        File vr = Application.getDataFolder(getApplicationContext());
        File tmpPath = Application.getCacheFolder(getApplicationContext()) ;

        // The download lands in the cache folder as the dest name plus ".tmp", so nothing under
        // the data folder changes until the download has completed.
        File tempFile = new File(tmpPath, dest.getName() + ".tmp");

        try {
            URL u = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "Server returned HTTP error: " + responseCode);
                return false;
            }

            try (
                    InputStream in = connection.getInputStream();
                    FileOutputStream fos = new FileOutputStream(tempFile)
            ) {
                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = in.read(buffer)) != -1) {
                    fos.write(buffer, 0, bytesRead);
                }
            }

            // With unzipFolder set, the downloaded archive is extracted into that subfolder of the
            // data folder and is not copied onto dest itself. Otherwise the temp file is copied
            // onto dest.
            if ( unzipFolder != null ) { // unzip to the selected folder
                File unzipDestDir = new File(vr, unzipFolder);
                try(FileInputStream inputStream = new FileInputStream(tempFile)) {
                    ZipInputStream zipStream = new ZipInputStream(inputStream) ;
                    FileUtil.unzip(zipStream, unzipDestDir, null);
                }
            } else { // just copy to the target folder
                FileUtil.copyFile(tempFile, dest, true, true, null);

            }

            // Returns true only after both the download and the extract or copy have finished.
            // doWork ignores the value.
            return true ;
        } catch (Exception e) {
            Log.e(TAG, "Error downloading remote maps file: " + e.getMessage());
        }

        return false ;
    }


    /**
     * Same rule as at setup: true with no network call when dest is missing. Otherwise true only
     * for an OK HEAD response whose Last-Modified is positive and later than the local file's
     * time.
     */
    private boolean isRemoteFileNewer(String url, File dest) {
        if (!dest.exists()){
            return true ;
        }

        try {
            URL u = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(5000);

            if ( connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                long remoteLastModified = connection.getLastModified();
                long localLastModified = dest.lastModified();
                return remoteLastModified > 0 && remoteLastModified > localLastModified;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking remote file headers: " + e.getMessage());
        }
        return false;
    }

    // fetch newer versions of the remote assets
    @NonNull
    @Override
    public Result doWork() {
        Log.i("AssetsUpdateWorker", "doWork()") ;

        File vr = Application.getDataFolder(getApplicationContext());

        Application.prefs();

        InputStream is = null ;

        // Without the per-language asset list, the job fails.
        try {
            is = getApplicationContext().getResources().getAssets().open("assets_" + Application.getLanguage() + ".xml") ;
        } catch (IOException e) {
            return Result.failure() ;
        }

        try  {
            DocumentBuilder builder;

            builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = builder.parse(is);

            NodeList nl = document.getElementsByTagName("assets");
            Element rootElement = (Element) nl.item(0);

            NodeList files = rootElement.getElementsByTagName("file");
            rootElement.getElementsByTagName("folder");

            for (int i = 0; i < files.getLength(); i++) {
                Node n = files.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    Element elem = (Element) n;
                    String fileName = getXMLChildElementText(elem, "fileName");
                    String unzipFolder = getXMLChildElementText(elem, "unzipFolder");
                    String remoteUrl = getXMLChildElementText(elem, "remoteUrl");

                    if (fileName == null) continue;

                    // outFile is checked even for entries with unzipFolder. If it does not exist,
                    // isRemoteFileNewer reports true and the entry is downloaded on that run.
                    File outFile = new File(vr, fileName);

                    if ( remoteUrl != null ) {
                        if (isRemoteFileNewer(remoteUrl, outFile)) {
                            fetchRemoteFile(outFile, remoteUrl, unzipFolder);
                        }
                    }
                }
            }
        } catch (ParserConfigurationException | SAXException | IOException ex) {
            // Only XML parse errors and a failing open of the asset list reach here, because the
            // network helpers catch their own exceptions.
            return Result.failure() ;
        }

        return Result.success() ;
    }
}
