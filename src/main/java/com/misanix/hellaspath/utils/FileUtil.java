/*
 * Helpers for the app's file handling. They locate primary and secondary app directories on
 * external storage, measure free space and sizes, copy, move and delete files and folders, unpack
 * ZIP streams, copy bundled assets out to storage, and hand files to other apps through
 * FileProvider content URIs. Copy and unzip routines stream through 32 KB buffers and report a
 * running byte count to an optional ProgressCallback. viewFileInExternalApp and sendFile build a
 * read-granted content URI, query the PackageManager for matching activities, skip the app's own
 * package and start a chooser; sendFile also asks findGoogleEarth for an extra intent placed
 * first.
 */
package com.misanix.hellaspath.utils;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.OpenableColumns;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class FileUtil {

    /**
     * Returns the root of shared external storage, rebuilt as a File from its absolute path.
     */
    public static File getExternalStorageDirectoryPre19(){
        String extStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
        return new File(extStorage);
    }

    public static File getExternalCacheDirectoryPre19(){
        String extStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
        return new File(extStorage);
    }

    /**
     * Scans the per-volume app directories and returns the first one whose path does not contain
     * "emulated", treating emulated paths as built-in storage. Null entries are skipped because
     * unavailable volumes appear as null. The result is null when only emulated storage exists.
     */
    public static File getSecondaryStorage(Context context, String type) {
        File []  dirs = context.getExternalFilesDirs(type);

        for( File path: dirs )
            if ( path != null && !path.getAbsolutePath().contains("emulated"))
                return path;

        return null;
    }

    /**
     * Same selection as getSecondaryStorage, applied to the per-volume external cache directories.
     */
    public static File getSecondaryCache(Context context) {
        File []  dirs = context.getExternalCacheDirs();

        for( File path: dirs )
            if ( path != null && !path.getAbsolutePath().contains("emulated"))
                return path;

        return null;
    }

    public static File getPrimaryStorage(Context context)
    {
        return getPrimaryStorage(context, null);
    }

    /**
     * A null type gives the root of the app's external files directory; the platform may return
     * null when shared storage is unavailable.
     */
    public static File getPrimaryStorage(Context context, String type)
    {
        return context.getExternalFilesDir(type);
    }

    public static File getPrimaryCache(Context context)
    {
        return context.getExternalCacheDir();
    }

    /**
     * Returns the app-private internal files directory.
     */
    public static File getInternalStorage(Context context) {
        String extStorage = Environment.getExternalStorageDirectory().getAbsolutePath();

        return context.getFilesDir();
    }

    /**
     * Free bytes are available blocks times block size, multiplied as longs so large volumes
     * cannot overflow int; for example 1,000 blocks of 4,096 bytes give 4,096,000.
     */
    public static long getFreeMemory(File path){

        final StatFs stats = new StatFs(path.getAbsolutePath());

        return stats.getAvailableBlocksLong() * stats.getBlockSizeLong() ;
    }

    /**
     * Sums the uncompressed sizes recorded for every entry, which matches the scale of the byte
     * counts unzip reports. Returns -1 when the file cannot be opened as a ZIP.
     */
    public static long getZipFileSize(File file) {

        try {
            ZipFile zin = new ZipFile(file) ;

            long totalSize = 0 ;

            Enumeration<? extends  ZipEntry> entries = zin.entries();

            while ( entries.hasMoreElements() ) {

                ZipEntry entry = entries.nextElement() ;

                String name = entry.getName() ;

                long size = entry.getSize() ;

                totalSize += size ;
            }

            return totalSize ;
        }
        catch(IOException e) {
            return -1 ;
        }
    }

    /**
     * Streams entries into targetDir, creating directories as needed. It rejects any entry whose
     * canonical path leaves targetDir, closing the stream and throwing IOException. Progress is
     * the cumulative total of bytes written across all entries, not a per-entry count.
     */
    static public void unzip(InputStream is, File targetDir, ProgressCallback callback) throws IOException {

        ZipInputStream zis = new ZipInputStream(is);

        byte buff[] = new byte[32*1024] ;

        long totalWritten = 0 ;

        final String targetPath = targetDir.getCanonicalPath();
        // The trailing separator makes the prefix test exact: with target /data/out, an entry
        // resolving to /data/out2/x fails because it does not start with /data/out/.
        final String targetPrefix = targetPath.endsWith(File.separator) ? targetPath : targetPath + File.separator;

        for (ZipEntry ze; (ze = zis.getNextEntry()) != null; ) {
            final String fileName = ze.getName();
            final File file = new File(targetDir, fileName);
            final String filePath = file.getCanonicalPath();
            // Canonical paths resolve ".." segments and links, so an entry named ../x resolves
            // outside the target and is refused before anything is written.
            if (!filePath.equals(targetPath) && !filePath.startsWith(targetPrefix)) {
                zis.close();
                throw new IOException("Zip entry is outside of the target directory: " + fileName);
            }
            if (ze.isDirectory()) {
                file.mkdirs();
            } else {
                // Parent directories are created here because an archive may list a file without a
                // separate directory entry for its folder.
                final File parentFile = file.getParentFile();
                if (null != parentFile) {
                    parentFile.mkdirs();
                }

                FileOutputStream fout = new FileOutputStream(file) ;

                int nr ;
                while ((nr = zis.read(buff)) != -1) {
                    fout.write(buff, 0, nr);
                    totalWritten += nr ;

                    if ( callback != null )
                        callback.onProgress(totalWritten) ;
                }

                fout.close() ;
                zis.closeEntry();
            }
        }

        zis.close();
    }

    /**
     * Deletes depth-first, because a directory can only be deleted once it is empty. A null
     * listing is skipped, and the results of delete are ignored.
     */
    public static void deleteFolder(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null)
                for (File child : children)
                    deleteFolder(child) ;
        }

        fileOrDirectory.delete() ;
    }

    /**
     * Looks in primary storage first, then the secondary volume. It returns the existing File, or
     * null when neither location holds the name.
     */
    public static File getFileInDataFolder(Context context, String filename) {

        File folder = getPrimaryStorage(context) ;
        File test = new File(folder, filename) ;
        if ( test.exists() )
            return test ;

        folder = getSecondaryStorage(context, null) ;

        if ( folder == null ) return null ;

        test = new File(folder, filename) ;

        if ( test.exists() )
            return test ;

        return null ;
    }

    /**
     * Same search as getFileInDataFolder, but returns the folder containing the file instead of
     * the file.
     */
    public static File getDataFolderForFile(Context context, String filename) {

        File folder = getPrimaryStorage(context) ;

        File test = new File(folder, filename) ;

        if ( test.exists() )
            return folder ;

        folder = getSecondaryStorage(context, null) ;

        if ( folder == null ) return null ;

        test = new File(folder, filename) ;

        if ( test.exists() ) return folder ;

        return null ;
    }

    /**
     * Recursive sum of file lengths; a directory that does not exist counts as 0.
     */
    public static long getTotalFilesSizeInFolder(File directory) {

        long totalSize = 0 ;

        if ( !directory.exists() ) return totalSize ;

        File [] entries = directory.listFiles() ;

        for( int i=0 ; i<entries.length ; ++i) {
            File entry = entries[i] ;
            if ( entry.isDirectory() )
                totalSize += getTotalFilesSizeInFolder(entry) ;
            else
                totalSize += entry.length() ;
        }

        return totalSize ;
    }


    /**
     * Recursively mirrors src into dest and returns the sum of the source file lengths. A file is
     * counted even when copyFile skips it because it exists and overwrite is false. When src is
     * missing or is not a directory, nothing happens and 0 is returned.
     */
    static public long copyFolder(File src, File dest, boolean overwrite, boolean force_move, ProgressCallback callback) throws IOException {
        long totalWritten = 0 ;

        if ( src.exists() && src.isDirectory()) {
            dest.mkdirs() ;
            dest.setLastModified(src.lastModified()) ;

            File []entries = src.listFiles() ;

            for(int i=0 ; i<entries.length ; i++) {
                File entry = entries[i] ;
                long entryModified = entry.lastModified() ;
                File newEntry = new File(dest.getAbsolutePath() + "/" + entry.getName()) ;

                if ( entry.isDirectory() )
                    totalWritten += copyFolder(entry, newEntry, overwrite, force_move, callback) ;
                else {
                    totalWritten += entry.length() ;
                    copyFile(entry, newEntry, overwrite, force_move, null);
                }

                if ( callback != null )
                    callback.onProgress(totalWritten) ;

                // The timestamp is restored after the copy, because writing the new entry sets its
                // modification time to now.
                newEntry.setLastModified(entryModified) ;
            }


            // Runs after every child has been handled. File.delete fails on a non-empty directory,
            // so the source stays when any child was not moved.
            if ( force_move )
                src.delete() ;

        }

        return totalWritten ;
    }

    /**
     * Copies only when dest is absent or overwrite is true. With force_move the source is deleted
     * only after a copy, so a skipped file keeps its source.
     */
    static public void copyFile(File src, File dest, boolean overwrite, boolean force_move, ProgressCallback callback) throws IOException {

        if ( !dest.exists() || overwrite  ) {
            copyFile(new FileInputStream(src), dest, callback) ;
            if ( force_move )
                src.delete() ;
        }

    }

    /**
     * Builds prefix + yyyyMMdd_HHmmss + suffix. If that name exists, it tries "(0)" through "(9)"
     * inserted before the suffix and returns null after ten collisions. Only the File is returned;
     * nothing is created on disk.
     */
    static public File createUniqueFile(String prefix, String suffix, File dir) {
        // Create SimpleDateFormat with a pattern
        Date date = new Date() ;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss") ;

        String fileName = prefix + dateFormat.format(date) + suffix ;

        File file = new File(dir, fileName) ;

        if ( file.exists() ) {

            for(int i=0 ; i<10 ; i++ ) {

                String newFileName = prefix + dateFormat.format(date) + String.format("(%d)", i) + suffix ;

                file = new File(dir, newFileName) ;
                if ( !file.exists() ) return file ;
            }
        } else return file ;


        return null ;
    }

    /**
     * Walks the asset tree recursively. An entry that lists no children is opened as a file and
     * written under outPath; otherwise a directory of the same name is made and the walk descends
     * into it. A path that lists nothing ends the call immediately.
     */
    private static void copyAssetFiles(AssetManager assetManager, String path, File outPath) throws IOException {
        String assets[] = assetManager.list(path);
        if (assets == null || assets.length == 0) return ;

        for (String asset: assets) {
            String assetPath = path + "/" + asset ;
            String children[] = assetManager.list(assetPath) ;

            if (children == null || children.length == 0) {

                InputStream in = assetManager.open(assetPath);
                File targetFile = new File(outPath, asset) ;

                OutputStream out = new FileOutputStream(targetFile) ;

                // Transfer bytes from in to out
                byte[] buf = new byte[32*1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.flush();
                out.close();
            }
            else {
                File dir = new File(outPath, asset) ;
                // mkdir makes only one level, which is enough because outPath already exists at
                // each depth of the recursion.
                dir.mkdir() ;

                copyAssetFiles(assetManager, assetPath, dir);
            }
        }
    }

    /**
     * outDir must already exist, since only subdirectories are created by the copy.
     */
    static public void copyFolder(AssetManager assetManager, String assetDir, File outDir) throws IOException {
            copyAssetFiles(assetManager, assetDir, outDir) ;
    }


    /**
     * Builds one explicit ACTION_VIEW intent per resolving package. The first becomes the chooser
     * target and the rest are offered as initial intents. Returns true when the chooser starts, or
     * false after showing a toast when no other app resolves.
     */
    public static boolean viewFileInExternalApp(Context context, File file, String mimeType)
    {
        String authorities = "com.misanix.hellaspath.provider" ;

        Uri uri = FileProvider.getUriForFile(context, authorities, file);

        Intent displayIntent = new Intent(Intent.ACTION_VIEW);

        displayIntent.setDataAndType(uri, mimeType);
        displayIntent.putExtra(Intent.EXTRA_STREAM, uri);
        displayIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // ClipData carries the URI so that the read-permission flag is granted to whichever app
        // receives the intent.
        displayIntent.setClipData(ClipData.newRawUri("", uri)) ;

        PackageManager pm = context.getPackageManager();

        List<ResolveInfo> lract = pm.queryIntentActivities(displayIntent, 0);

        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        for (ResolveInfo resInfo : lract)
        {
            String pkgName = resInfo.activityInfo.packageName;
            if ( pkgName.equals( context.getPackageName() ) ) continue ;

            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setDataAndType(uri, mimeType);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, FileUtil.getFileNameForUri(context, uri, false));
            // NEW_TASK lets the intent start from a non-activity Context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.setClipData(ClipData.newRawUri("", uri)) ;

            intent.setPackage(pkgName);

            targetedShareIntents.add(intent);
        }

        if ( !targetedShareIntents.isEmpty() ) {
            // remove(0) takes the first intent out of the list so it is not offered twice as an
            // initial intent.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), context.getString(R.string.share));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Intent[]{})) ;

            context.startActivity(chooserIntent);
            return true ;
        }
        else {
            Toast.makeText(context, R.string.no_app_can_handle, Toast.LENGTH_SHORT).show();
            return false ;
        }

    }

    /**
     * Queries like viewFileInExternalApp and returns a ready explicit intent for the first other
     * package whose name contains "google.earth", or null when none matches. It starts nothing
     * itself.
     */
    public static Intent findGoogleEarth(Context context, File file, String mimeType) {

        String authorities = "com.misanix.hellaspath.provider" ;

        Uri uri = FileProvider.getUriForFile(context, authorities, file);

        Intent displayIntent = new Intent(Intent.ACTION_VIEW);

        displayIntent.setDataAndType(uri, mimeType);
        displayIntent.putExtra(Intent.EXTRA_STREAM, uri);
        displayIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        displayIntent.setClipData(ClipData.newRawUri("", uri)) ;

        PackageManager pm = context.getPackageManager();

        List<ResolveInfo> lract = pm.queryIntentActivities(displayIntent, 0);

        for (ResolveInfo resInfo : lract)
        {
            String pkgName = resInfo.activityInfo.packageName;
            if ( pkgName.equals( context.getPackageName() ) ) continue ;

            if ( !pkgName.contains("google.earth") ) continue ;

            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setDataAndType(uri, mimeType);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, FileUtil.getFileNameForUri(context, uri, false));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.setClipData(ClipData.newRawUri("", uri)) ;

            intent.setPackage(pkgName);

            return intent;
        }

        return null ;
    }

    /** send file to external apps.
     *  It does so by creating an intent chooser to choose the app to use.
     *  It filters-out our own app.
     *
     */
    public static boolean sendFile(Context context, File file, String mimeType, String subject)
    {
        // The chooser is built on this generic ACTION_SEND intent. Per-package ACTION_VIEW
        // intents, with the findGoogleEarth result inserted at index 0, are added as initial
        // intents.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        String authorities = "com.misanix.hellaspath.provider" ;

        Uri uri = FileProvider.getUriForFile(context, authorities, file);

        shareIntent.setType(mimeType);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        shareIntent.setClipData(ClipData.newRawUri("", uri)) ;

        PackageManager pm = context.getPackageManager();

        List<ResolveInfo> lract = pm.queryIntentActivities(shareIntent, 0);

        List<Intent> targetedShareIntents = new ArrayList<Intent>();

        for (ResolveInfo resInfo : lract)
        {
            String pkgName = resInfo.activityInfo.packageName;
            if ( pkgName.equals( context.getPackageName() ) ) continue ;

            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setDataAndType(uri, mimeType);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, FileUtil.getFileNameForUri(context, uri, false));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setClipData(ClipData.newRawUri("", uri)) ;

            intent.setPackage(pkgName);

            targetedShareIntents.add(intent);
        }

        final Intent earthIntent = findGoogleEarth(context, file, mimeType) ;

        if ( earthIntent != null )
            targetedShareIntents.add(0,  earthIntent) ;

        // The chooser opens when at least one targeted intent exists; otherwise the user sees a
        // toast and false is returned.
        if ( !targetedShareIntents.isEmpty() ) {

            Intent chooserIntent = Intent.createChooser(shareIntent, context.getString(R.string.share));

            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Intent[]{})) ;
            context.startActivity(chooserIntent);

            return true ;
        }
        else {
            Toast.makeText(context, R.string.no_app_can_handle, Toast.LENGTH_SHORT).show();
            return false ;
        }

    }



    /**
     * Both streams are closed on success: the input inside the delegate copy, the output here.
     */
    public static void copyFile(InputStream src, File target, ProgressCallback callback) throws IOException {

        FileOutputStream out = new FileOutputStream(target) ;

        copyFile(src, out, callback);

        out.close() ;

    }

    /**
     * Reads until read returns 0 or less and closes src, but leaves out open, because the caller
     * owns the output stream.
     */
    public static void copyFile(InputStream src, OutputStream out, ProgressCallback callback) throws IOException {

        byte []buf = new byte[32*1024] ;

        long totalWritten = 0 ;
        for ( ; ; ) {
            int nr = src.read(buf) ;

            if ( nr <= 0 ) break ;

            out.write(buf, 0, nr) ;
            totalWritten += nr ;

            if ( callback != null )
                callback.onProgress(totalWritten) ;
        }

        src.close() ;
    }


    /**
     * Copies one asset to the same relative path under Application.getDataFolder, creating parent
     * folders. For example "maps/a.bin" lands in the data folder's maps directory. Failures are
     * logged, not thrown.
     */
    static public void copyFileFromAssets(Context context, String src_file)
    {
        AssetManager assetManager = context.getAssets();


        try {
            InputStream in = assetManager.open(src_file);

            File targetFile = new File(Application.getDataFolder(context), src_file) ;
            targetFile.getParentFile().mkdirs();

            OutputStream out = new FileOutputStream(targetFile) ;

            // Transfer bytes from in to out
            byte[] buf = new byte[32*1024] ;

            int nr ;

            while ( (nr = in.read(buf)) != -1 ) {
                out.write(buf, 0, nr);
            }

            in.close();
            out.flush();
            out.close();
        }
        catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    /**
     * For content URIs it queries the provider's DISPLAY_NAME column and records a failed query
     * before returning null. For file: URIs it takes the text after the last '/'. Any other scheme
     * gives null.
     */
    public static String getFileNameForUri(Context context, Uri uri, boolean remove_extension) {

        String displayName = null ;

        if (uri.getScheme().equals("content")) {

            String[] projection = {
                    OpenableColumns.DISPLAY_NAME
            };
            // Perform the query.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    displayName = cursor.getString(0);
                }
            } catch ( Exception e ) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return null ;
            }

        } else if (uri.toString().startsWith("file:")) {
            displayName = uri.getPath() ;
            int index = displayName.lastIndexOf('/');
            if (index != -1) {
                displayName = displayName.substring(index + 1);
            }
        }


        if ( displayName == null ) return null ;

        if ( remove_extension ) {
            // Strips from the last dot only, so "track.tar.gz" becomes "track.tar", and a name
            // with no dot is kept whole.
            int ext = displayName.lastIndexOf('.') ;
            if ( ext != -1 )
                displayName = displayName.substring(0, ext) ;
        }

        return displayName ;
    }

    /**
     * Returns only files, never directory names, as '/'-joined paths relative to the starting dir.
     * For example a.txt plus sub/b.txt yields "a.txt" and "sub/b.txt" in listing order. An
     * unreadable directory contributes nothing.
     */
    static public List<String> allFilesInDirectory(File dir, String prefix) {

        List<String> files = new ArrayList<>() ;

        File []entries = dir.listFiles();
        if (entries != null) {
            for (File entry : entries) {
                String uri ;
                if ( prefix == null )
                    uri = entry.getName() ;
                else uri = prefix + "/" + entry.getName() ;

                if ( entry.isDirectory() ) // Concatenate with results of any sub dirs
                    files.addAll(allFilesInDirectory(entry, uri));
                else
                    files.add(uri);
            }
        }

        return files ;
    }

    static public List<String> allFilesInDirectory(File dir) {
        return allFilesInDirectory(dir, null) ;
    }

    /** reports the number of bytes written so far by copy and unzip operations */
    public interface ProgressCallback {
        void onProgress(long bytesWritten) ;
    }

}
