package com.misanix.hellaspath.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHelper {

    private static final String TAG = DownloadHelper.class.getSimpleName();

    /**
     * Fetches url into file and returns true on success. The body goes to a ".part" file beside the
     * target first, so a failed download leaves an existing file as it was. Only HTTP 200 is
     * accepted; any error is logged and gives false.
     */
    public static boolean downloadToFile(String url, File file) {
        File partFile = new File(file.getPath() + ".part");
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setInstanceFollowRedirects(true);

            int responseCode = connection.getResponseCode();
            if ( responseCode != HttpURLConnection.HTTP_OK ) {
                Log.e(TAG, "Server returned HTTP error " + responseCode + " for " + url);
                return false;
            }

            try ( InputStream in = connection.getInputStream();
                  FileOutputStream out = new FileOutputStream(partFile) ) {
                FileUtil.copyFile(in, out, null);
            }

            return partFile.renameTo(file);

        } catch ( Exception e ) {
            Log.e(TAG, "Download of " + url + " failed: " + e.getMessage());
            partFile.delete();
            return false;
        } finally {
            if ( connection != null )
                connection.disconnect();
        }
    }
}
