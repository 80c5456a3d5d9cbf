/*
 * Keeps the app's downloadable assets and offline maps current when Android runs a sync for this
 * adapter's authority. onPerformSync asks UpdatesManager which asset and map ids are pending, then
 * hands each matching item to syncAsset or syncMap. Both of those check target paths first,
 * download into the cache folder, verify the file's MD5 and then install it. Zip content is
 * extracted into a ".part" folder that replaces the destination folder by rename. A failure in one
 * item is swallowed there, so the remaining items still run.
 */
package com.misanix.hellaspath.services;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.maps.OfflineMapsManager;
import com.misanix.hellaspath.storage.ApplicationAssetManager;
import com.misanix.hellaspath.storage.UpdatesManager;
import com.misanix.hellaspath.utils.DownloadHelper;
import com.misanix.hellaspath.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * Define a sync adapter for the app.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
    /**
     * Authority of the content provider this adapter syncs.
     */
    final static String SYNC_PROVIDER = "com.misanix.hellaspath.datasync.provider";

    ContentResolver contentResolver;

    UpdatesManager updatesManager ;
    ApplicationAssetManager assetManager ;
    OfflineMapsManager offlineMapsManager ;


    // Downloads will be performed in this folder
    File downloadDir ;
    // Assets will be installed in this folder
    File installDir ;

    /**
     * Constructor. Obtains handle to content resolver for later use.
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        // Both constructors perform the same field setup; only the superclass call differs.
        super(context, autoInitialize);

        contentResolver = context.getContentResolver();
        updatesManager = UpdatesManager.getInstance(context);
        assetManager = ApplicationAssetManager.getInstance(context);

        downloadDir = Application.getCacheFolder(context);
        installDir = Application.getDataFolder(context);

        offlineMapsManager = OfflineMapsManager.getInstance(context) ;
    }

    /**
     * Constructor. Obtains handle to content resolver for later use.
     */
    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        // Same setup as the two-argument constructor, with allowParallelSyncs passed through to
        // the platform.
        super(context, autoInitialize, allowParallelSyncs);
        contentResolver = context.getContentResolver();
        updatesManager = UpdatesManager.getInstance(context);
        assetManager = ApplicationAssetManager.getInstance(context);

        downloadDir = Application.getCacheFolder(context);
        installDir = Application.getDataFolder(context);

        offlineMapsManager = OfflineMapsManager.getInstance(context) ;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test. The separator is appended so that base "/data/app" rejects "/data/app2/x". It also
     * means base itself is not counted as inside: "/data/app" does not start with "/data/app/".
     */
    private static boolean isInside(File base, File f) throws IOException {
        String basePath = base.getCanonicalPath();
        if ( !basePath.endsWith(File.separator) ) basePath += File.separator;
        return f.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Streams the whole file through MD5 and hex-encodes the 16 digest bytes into 32 lowercase
     * characters, which must equal hash exactly. A missing or unreadable file yields false, not an
     * exception.
     */
    boolean matchHash(File f, String hash) {
        try {
            FileInputStream fis = new FileInputStream(f) ;
            String md5 = new String(Hex.encodeHex(DigestUtils.md5(fis)));
            return md5.equals(hash) ;
        } catch (Exception e) {
            return false ;
        }
    }

    void syncAsset(ApplicationAssetManager.ApplicationAsset asset) {
        try {
            // Without a separate download name, the asset is downloaded under its installed file
            // name.
            String fname = asset.downloadFileName == null ? asset.localFileName : asset.downloadFileName ;
            File dfile = new File(downloadDir, fname);
            // All path checks run before any network access, so a name such as "../x" stops the
            // asset before anything is downloaded or written.
            if ( !isInside(downloadDir, dfile) )
                return ;

            if (asset.unzipFolder != null) {
                // Both the final folder and its ".part" sibling must resolve inside installDir,
                // since both are written or deleted below.
                if ( !isInside(installDir, new File(installDir, asset.unzipFolder)) ||
                     !isInside(installDir, new File(installDir, asset.unzipFolder + ".part")) )
                    return ;
            } else if ( !isInside(installDir, new File(installDir, asset.localFileName)) )
                return ;

            DownloadHelper.downloadToFile(asset.downloadUrl, dfile);

            // A hash mismatch stops here, before anything under installDir is touched, so the
            // installed copy stays as it was.
            if ( !matchHash(dfile, asset.hash) ) // downloaded asset is in error - ignore
                return ;

            InputStream is = new FileInputStream(dfile);

            if (asset.unzipFolder != null) {
                File destDir = new File(installDir, asset.unzipFolder);
                File partDir = new File(installDir, asset.unzipFolder + ".part");

                // Extracting into the ".part" folder first means destDir is deleted only after
                // unzip returned without an exception; a failed unzip leaves the old install in
                // place.
                FileUtil.unzip(is, partDir, null);
                is.close();

                FileUtil.deleteFolder(destDir);
                partDir.renameTo(destDir);

                // delete the downloaded file
                dfile.delete();

            } else {
                File dest = new File(installDir, asset.localFileName);
                // Single-file assets are copied straight over their installed file.
                FileUtil.copyFile(is, dest, null);
                is.close();
                dfile.delete();
            }
        } catch (IOException e) {}
    }

    void syncMap(OfflineMapsManager.MapAsset map) {
        try {

            String fname = map.downloadFileName == null ? map.localFileName : map.downloadFileName ;
            File dfile = new File(downloadDir, fname);

            // Maps are installed under a root folder that FileUtil chooses for the map's local
            // file name, not under installDir; with no such folder, the map is skipped.
            File rootFolder = FileUtil.getDataFolderForFile(getContext(), map.localFileName) ;

            if ( rootFolder == null ) return ;

            File destDir = new File(rootFolder, map.unzipFolder);

            if ( !isInside(downloadDir, dfile) || !isInside(rootFolder, destDir) )
                return ;

            DownloadHelper.downloadToFile(map.downloadUrl, dfile);

            if ( !matchHash(dfile, map.hash) ) // downloaded asset is in error - ignore
                return ;

            File partDir = new File(rootFolder, map.unzipFolder + ".part");

            InputStream is = new FileInputStream(dfile);
            // Clears any leftover ".part" folder from an earlier attempt so the extraction starts
            // empty.
            FileUtil.deleteFolder(partDir);
            FileUtil.unzip(is, partDir, null);
            is.close();

            FileUtil.deleteFolder(destDir);
            partDir.renameTo(destDir);
            dfile.delete();

        } catch (IOException e) {}
    }

    /**
     * Called by the Android system in response to a request to run the sync adapter. Checks for
     * pending updates and downloads and installs the application assets and offline maps that
     * need to be updated.
     *
     * @param account    Current account
     * @param extras     Bundle extras
     * @param authority  Content authority
     * @param provider   A ContentProviderClient that points to the ContentProvider for this authority
     * @param syncResult Sync result
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {

        // Requests for any other authority return without doing work.
        if ( !authority.equals(SYNC_PROVIDER) )
            return ;

        android.util.Log.i("syncing", authority) ;

        try {
            // An item is synced only when its id appears in the pending asset or map collection
            // returned here.
            UpdatesManager.PendingUpdates updates = updatesManager.checkUpdates();

            List<ApplicationAssetManager.ApplicationAsset> assets = assetManager.load() ;
            for( ApplicationAssetManager.ApplicationAsset a :  assets )
                if ( updates.assets.contains(a.id) ) // need to update it
                    syncAsset(a);

            List<OfflineMapsManager.MapAsset> offlineMaps = offlineMapsManager.loadOfflineMaps() ;
            for ( OfflineMapsManager.MapAsset h: offlineMaps )
                if ( updates.maps.contains(h.id))
                    syncMap(h);

        } catch (Exception e) {
            // An exception from checkUpdates or from loading either list ends this sync run, with
            // only a stack trace as output.
            e.printStackTrace();
        }
    }
}
