/*
 * Prepares the app's data folder from APK assets as a WorkManager job. doWork reads a per-language
 * asset list XML, copies or unzips each listed file, then copies each listed folder, publishing
 * stage and progress as WorkManager progress data. An item is taken again from the APK when its
 * target is missing or older than the APK file's modification time. Plain-copied files with a
 * remoteUrl may be replaced by a newer download, at most once per expiration period, after a HEAD
 * request shows the server copy is newer. The time of the last check is kept in shared
 * preferences.
 */
package com.misanix.hellaspath.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ApplicationSetupWorker extends Worker {

    /**
     * Keys of the progress Data: stage (LOADING_ASSETS or COPYING_ASSETS), items done so far, and
     * total item count.
     */
    public static final String TASK_STAGE_KEY = "task" ;
    public static final String TASK_PROGRESS_KEY = "progress" ;
    public static final String TASK_LENGTH_KEY = "length" ;

    public static final int LOADING_ASSETS = 0 ;
    public static final int COPYING_ASSETS = 1 ;

    private static final String TAG = ApplicationSetupWorker.class.getSimpleName() ;

    /**
     * Minimum gap between remote update checks, in milliseconds: 10 × 24 × 3,600,000 = 864,000,000
     * ms, which is ten days.
     */
    long expirationPeriod = 10*24*3600000L;

    public ApplicationSetupWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    // find the last update date of the apk

    private static long getLastUpdateDate() {
        // Uses the installed APK file's modification time as the assets' version stamp. If the
        // package lookup fails it returns 0, and since no file time is below 0, the copy checks
        // then only fill in missing targets.
        PackageManager packageManager = Application.getInstance().getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(Application.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }

        String apkpath = applicationInfo.sourceDir;
        File apk = new File(apkpath);
        return apk.lastModified();
    }

    /**
     * Returns the trimmed text of the first element with this tag anywhere under parent, since
     * getElementsByTagName searches all descendants and not only direct children. Returns null
     * when there is no such element.
     */
    static String getXMLChildElementText(Element parent, String tag){
        NodeList nl = parent.getElementsByTagName(tag) ;
        return  nl == null || nl.getLength() == 0 ? null :  nl.item(0).getTextContent().trim() ;
    }



    void fetchRemoteFile(File dest, String url, String unzipFolder) {
        Log.i(TAG, "Fetching remote file: " + url);

        // Every failure is logged and swallowed and nothing is returned, so doWork carries on with
        // the next item.
        try {
            URL u = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "Server returned HTTP error: " + responseCode);
                return;
            }

            // Writes to a sibling '.part' file first. dest changes only through the final rename,
            // so a non-OK response or an error mid-download leaves the existing copy in place.
            File tmp = new File(dest.getPath() + ".part");
            try (
                    InputStream in = connection.getInputStream();
                    FileOutputStream fos = new FileOutputStream(tmp)
            ) {
                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = in.read(buffer)) != -1) {
                    fos.write(buffer, 0, bytesRead);
                }
            }
            // The try-with-resources block handles closing streams safely
            if (!tmp.renameTo(dest)) {
                Log.e(TAG, "Could not replace file: " + dest);
                return;
            }

            Log.i(TAG, "Successfully updated offline maps XML.");
        } catch (Exception e) {
            Log.e(TAG, "Error downloading remote maps file: " + e.getMessage());
        }
    }


    /**
     * Returns true with no network access when dest is missing. Otherwise a HEAD request reads
     * Last-Modified. A missing header yields 0 and so false, as do non-OK responses and errors.
     * For example, remote 1,000 ms against local 900 ms gives true.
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

    // perform asset copy task
    @NonNull
    @Override
    public Result doWork() {
        File vr = Application.getDataFolder(getApplicationContext());

        SharedPreferences prefs = Application.prefs();

        long lastCheckTime = prefs.getLong("pref_last_check_updates", 0);
        long currentTime = System.currentTimeMillis();

        // On the first run the stored time defaults to 0, so the difference exceeds 864,000,000 ms
        // and updates are checked. A run five days after a check skips them.
        boolean checkForUpdates = (currentTime - lastCheckTime) > expirationPeriod;

        InputStream is = null ;

        // The asset list is chosen by language, e.g. assets_en.xml when getLanguage returns "en".
        // Without it, the job fails before reporting any progress.
        try {
            is = getApplicationContext().getResources().getAssets().open("assets_" + Application.getLanguage() + ".xml") ;
        } catch (IOException e) {
            return Result.failure() ;
        }

        try  {
            DocumentBuilder builder;

            // LOADING_ASSETS is published before parsing. The next update switches to
            // COPYING_ASSETS and gives the combined count of file and folder entries as the
            // length.
            setProgressAsync(new Data.Builder().putInt(TASK_STAGE_KEY, LOADING_ASSETS).build());

            builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = builder.parse(is);

            NodeList nl = document.getElementsByTagName("assets");
            // Only the first <assets> element is used, and files and folders are collected from
            // anywhere beneath it.
            Element rootElement = (Element) nl.item(0);

            NodeList files = rootElement.getElementsByTagName("file");
            NodeList folders = rootElement.getElementsByTagName("folder");

            setProgressAsync(new Data.Builder()
                    .putInt(TASK_STAGE_KEY, COPYING_ASSETS)
                    .putInt(TASK_LENGTH_KEY, files.getLength() + folders.getLength()).build()
            );

            int progress = 0 ;

            for (int i = 0; i < files.getLength(); i++) {
                Node n = files.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    // progress counts every entry, including ones later skipped for lacking
                    // fileName, and carries on into the folder loop. It is reported before
                    // incrementing, so it runs from 0 to one less than the reported length.
                    setProgressAsync(new Data.Builder().putInt(TASK_PROGRESS_KEY, progress++).build());
                    Element elem = (Element) n;
                    String fileName = getXMLChildElementText(elem, "fileName");
                    String unzipFolder = getXMLChildElementText(elem, "unzipFolder");
                    String remoteUrl = getXMLChildElementText(elem, "remoteUrl");

                    // A file entry without fileName is only skipped, whereas a folder entry
                    // without one fails the whole job.
                    if (fileName == null) continue;

                    if ( unzipFolder != null ) { // unzip to the selected folder

                            File unzipDestDir = new File(vr, unzipFolder);

                        // Entries with unzipFolder extract the asset named by fileName into that
                        // subfolder of the data folder. This is redone when the folder is missing
                        // or older than the APK, and no remote refresh is tried for these entries
                        // here.
                        if (!unzipDestDir.exists() || unzipDestDir.lastModified() < getLastUpdateDate()) {
                            unzipDestDir.mkdirs();

                            try (InputStream zipStream = getApplicationContext().getResources().getAssets().open(fileName)) {
                                FileUtil.unzip(zipStream, unzipDestDir, null);
                            }
                        }
                    } else { // just copy to the target folder
                        // final path for the copied file

                        File outFile = new File(vr, fileName);

                        // copy if file does not exist or assets have changed

                        if (!outFile.exists() || outFile.lastModified() < getLastUpdateDate()) {
                            // copy file from APK
                            try(InputStream outStream = getApplicationContext().getResources().getAssets().open(fileName)){
                                FileUtil.copyFile(outStream, outFile, null);
                            }

                        }

                        // Remote refresh runs only for plain-copied files and only once the
                        // expiration period has passed. Download errors are absorbed inside
                        // fetchRemoteFile.
                        if ( remoteUrl != null && checkForUpdates ){

                            if ( isRemoteFileNewer(remoteUrl, outFile) ) {
                                fetchRemoteFile(outFile, remoteUrl, null);
                            }
                        }

                    }
                }
            }

            // The timestamp is saved after all files are processed, whether or not any download
            // succeeded, so the next check waits a full period. The folder copies below do not
            // depend on it.
            if (checkForUpdates) { // update preferences file that keeps the check timestamp
                prefs.edit().putLong("pref_last_check_updates", currentTime).apply();
            }



            // now copy folders

            for (int i = 0; i < folders.getLength(); i++) {
                Node n = folders.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    Element elem = (Element) n;

                    setProgressAsync(new Data.Builder().putInt(TASK_PROGRESS_KEY, progress++).build());

                    String folderName = ApplicationSetupWorker.getXMLChildElementText(elem, "fileName");
                    String outputFolder = ApplicationSetupWorker.getXMLChildElementText(elem, "outputFolder");

                    // Returning here leaves the folders after this entry uncopied.
                    if ( folderName == null ) return Result.failure() ;

                    // Without outputFolder, the copy mirrors the asset folder name under the data
                    // folder.
                    if ( outputFolder == null ) outputFolder = folderName ;

                    // final path for the copied folder

                    File outFolder = new File(vr, outputFolder);

                    // Same staleness rule as for files: a folder that is missing or was last
                    // modified before the APK's time is copied again.
                    if (!outFolder.exists() || outFolder.lastModified() < getLastUpdateDate()) {

                        outFolder.mkdirs();

                        // copy folder from APK
                        AssetManager assetManager = getApplicationContext().getResources().getAssets();
                        try {
                            FileUtil.copyFolder(assetManager, folderName, outFolder);
                        } catch (IOException e) {
                            return Result.failure() ;
                        }
                    }
                }
            }
        } catch (ParserConfigurationException | SAXException | IOException ex) {
            // Parse errors and failing asset opens in the file loop end the job with failure, and
            // files already written stay in place.
            return Result.failure() ;
        }

        return Result.success() ;
    }
}
