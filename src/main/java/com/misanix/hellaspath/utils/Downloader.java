package com.misanix.hellaspath.utils;

import com.misanix.hellaspath.model.DownloadableFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Downloads a list of files one after the other into the cache folder and installs each into the
 * destination folder: unzipped into its unzipFolder when it has one, otherwise moved to its
 * localFileName. Runs on the caller's thread and reports through DownloadCallback.
 */
public class Downloader {

    public interface DownloadCallback {
        void onStartDownload(DownloadableFile file);
        void onProgressUpdate(DownloadableFile file, long downloaded, long total);
        void onDownloadFinished(DownloadableFile file);
        void onError(DownloadableFile file, String error);
        void onServerError();
        void onSuccess();
    }

    private final List<DownloadableFile> files;
    private final File destDir, cacheDir;
    private final DownloadCallback callback;

    public Downloader(List<DownloadableFile> files, File destDir, File cacheDir, DownloadCallback callback) {
        this.files = files;
        this.destDir = destDir;
        this.cacheDir = cacheDir;
        this.callback = callback;
    }

    /**
     * Stops at the first failure: a connection that fails or answers other than HTTP 200 gives
     * onServerError, a failure while reading or installing gives onError. onSuccess follows only
     * when every file is installed. Returns whether all were.
     */
    public boolean startDownload() {

        for ( DownloadableFile file : files ) {
            callback.onStartDownload(file);

            HttpURLConnection connection;
            try {
                connection = (HttpURLConnection) new URL(file.downloadUrl).openConnection();
                connection.setInstanceFollowRedirects(true);
                if ( connection.getResponseCode() != HttpURLConnection.HTTP_OK ) {
                    connection.disconnect();
                    callback.onServerError();
                    return false;
                }
            } catch ( IOException e ) {
                callback.onServerError();
                return false;
            }

            File tmpFile = new File(cacheDir, file.downloadFileName);

            try {
                // -1 when the server sends no length.
                final long total = connection.getContentLength();

                InputStream in = connection.getInputStream();
                FileUtil.copyFile(in, tmpFile, bytes -> callback.onProgressUpdate(file, bytes, total));

                if ( file.unzipFolder != null ) {
                    FileInputStream fis = new FileInputStream(tmpFile);
                    FileUtil.unzip(fis, new File(destDir, file.unzipFolder), null);
                    tmpFile.delete();
                } else {
                    File target = new File(destDir, file.localFileName);
                    target.getParentFile().mkdirs();
                    FileUtil.copyFile(tmpFile, target, true, true, null);
                }

                callback.onDownloadFinished(file);

            } catch ( IOException e ) {
                tmpFile.delete();
                callback.onError(file, e.getMessage());
                return false;
            } finally {
                connection.disconnect();
            }
        }

        callback.onSuccess();
        return true;
    }
}
