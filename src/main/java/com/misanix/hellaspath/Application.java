/*
 * Acts as the process-wide application object: it stores itself in a static field on creation so
 * that static helpers elsewhere can reach a context, shared preferences, a thread pool and
 * analytics logging. On startup it prepares the mapsforge graphics factory, configures the
 * osmdroid tile cache and threads, sets the map scale factor from preferences, runs a one-time
 * dashboard preference migration and fills in map-style preference defaults. Storage helpers pick
 * primary or secondary folders from preferences and fall back to primary storage where no
 * secondary folder is returned. Locale handling is applied both to the base context and again on
 * every configuration change.
 */
package com.misanix.hellaspath;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.misanix.hellaspath.preferences.AppPreferences;
import com.misanix.hellaspath.utils.FileUtil;
import com.misanix.hellaspath.utils.LocaleManager;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.model.DisplayModel;
import org.osmdroid.config.IConfigurationProvider;

@SuppressLint("StaticFieldLeak")
public class Application extends android.app.Application {
    public enum TrackerName {
        APP_TRACKER // Tracker used only in this app.
    }

    private static final String GA_EVENT_CATEGORY_UI = "ui_action";

    // [START available custom dimensions]
    private static final int GA_DIM_EXCEPTION_NAME = 1;             // dimension1
    private static final int GA_DIM_ADDITIONAL_DATA = 2;            // dimension2
    private static final int GA_DIM_EXCEPTION_MESSAGE = 3;          // dimension3
    // [END available custom dimensions]

    public static final boolean USE_MOCKUP_GPS_SERVICE = false;

    public static final int STORAGE_PRIMARY = 0;
    public static final int STORAGE_SECONDARY = 1;

    static final String KEY_PANEL_MIGRATED = "panels_migrated";

    static final String KEY_PANEL = "pref.nav.dashboard.";

    static final String KEY_MAP_PANELS = "pref.map.panels";

    static final String KEY_PANEL_MODES = "pref.nav.dashboard.modes.";

    private static final String TAG = "Application"; //logging tag
    private static final int KEEP_ALIVE_TIME = 1;

    /**
     * Read once at class load; it sizes the thread pool and the osmdroid file-system thread count.
     */
    private static int NUMBER_OF_CORES =
            Runtime.getRuntime().availableProcessors();

    /**
     * Field initializers run before the constructor body, so this queue already exists when the
     * constructor builds the pool.
     */
    private final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
    //Sets the amount of time an idle thread will wait for a task before terminating
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;


    protected SharedPreferences prefs;

    ThreadPoolExecutor threadPoolExecutor;

    public static final String KEY_STORAGE_PREF = "pref.misc.downloads.storage";


    public static File getDefaultDataFolder(Context context) { return context.getExternalFilesDir(null); }
    public static File getDataFolder(Context context) { return FileUtil.getPrimaryStorage(context); }

    /**
     * Needs onCreate to have run, because it reaches the system service through the static
     * instance; the listing is capped at Integer.MAX_VALUE entries, so in effect every service is
     * checked, matched by fully qualified class name.
     */
    public static boolean isServiceRunning(Class<?> serviceClass) {

        ActivityManager manager = (ActivityManager) Application.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Compatibility method for registerReceiver + receiver export flag. */

    public static void registerReceiverCompat(final Activity activity,

                                              final BroadcastReceiver receiver, final IntentFilter filter) {

        // From API 33 on, the three-argument overload with an explicit export flag is used; older
        // releases only have the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);

        } else {

            activity.registerReceiver(receiver, filter);

        }

    }



    public static File getCacheFolder(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context) ;
        // A stored value other than STORAGE_PRIMARY, such as 1, selects the secondary cache.
        int dataPref = preferences.getInt("data_storage_option", STORAGE_PRIMARY);
        if ( dataPref == STORAGE_PRIMARY )
            return FileUtil.getPrimaryCache(context) ;
        else { // return secondary if available, otherwise is primary
            File d = FileUtil.getSecondaryCache(context) ;
            if ( d == null ) return FileUtil.getPrimaryCache(context) ;
            else return d ;
        }
    }

    public static File getSharedFolder() {
       return new File(Environment.getExternalStorageDirectory(), "HellasPath/") ;
    }

    public static String getLanguage() {
        LocaleListCompat appLocales = AppCompatDelegate.getApplicationLocales();
        // An empty app locale list means the app follows the system, so the default locale's
        // language is reported instead.
        return appLocales.isEmpty() ? Locale.getDefault().getLanguage() : appLocales.get(0).getLanguage();
    }

    public static File getPreferedStorageFolder(String dir) {
        // Any value other than "primary" is treated as a request for secondary storage, with
        // primary used when no secondary folder is returned.
        String v = Application.prefs().getString(KEY_STORAGE_PREF, "primary") ;

        if (v.equals("primary")) {
            return FileUtil.getPrimaryStorage(Application.getContext(), dir);
        }
        else {
            File r = FileUtil.getSecondaryStorage(Application.getContext(), dir) ;
            if ( r == null ) return FileUtil.getPrimaryStorage(Application.getContext(), dir) ;
            else return r ;
        }
    }

    public static File getPreferedStorageFolder() {
        return getPreferedStorageFolder(null) ;
    }

    /**
     * Only the exact id "primary" maps to primary storage; every other id goes to secondary
     * storage, with no fallback to primary.
     */
    public static File getStorageFromId(String id) {
        if (id.equals("primary")) {
            return FileUtil.getPrimaryStorage(Application.getContext());
        }
        else
            return FileUtil.getSecondaryStorage(Application.getContext(), null);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the saved locale before any resources are loaded through it.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the saved locale, since a configuration change carries the system's locale.
        LocaleManager.setLocale(this);
    }

    public static Application getInstance() {
        // Returns null until onCreate has stored the instance, so the static helpers that call
        // this fail before then.
        return sApplication;
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(getInstance().getApplicationContext()) ;
    }

    public static void exit(Activity activity){

            activity.moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
    }

    public static Application getApplication() { return sApplication ; }
    private static Application sApplication;

    public static Locale getLocale() {
        return LocaleManager.getLocale(sApplication);
    }

    public static void applyLanguage(String language) {
        LocaleListCompat appLocale;
        // "auto" becomes an empty locale list, which getLanguage reads as following the system
        // language; other values are parsed as language tags such as "el".
        if ("auto".equals(language))
            appLocale = LocaleListCompat.getEmptyLocaleList();
        else
            appLocale = LocaleListCompat.forLanguageTags(language);
        AppCompatDelegate.setApplicationLocales(appLocale);
    }

    public static void logEvent(String cat, String msg) {
            // Records each message as a select-content event, with the category as item id, the
            // message as item name and content type "msg".
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(sApplication);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, cat);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, msg);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "msg");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public static Context getContext() {
        return getInstance().getApplicationContext();
    }



    private void init(){


        // create graphic factory for mapsforge
        AndroidGraphicFactory.createInstance(this) ;


        String appVersion;
        try {
            Context context = getApplicationContext();
            // If the package lookup fails, the version falls back to "1.0", so the user agent
            // always has a version.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appVersion = "1.0"; }


        IConfigurationProvider osmConf = org.osmdroid.config.Configuration.getInstance();


        String userAgent = "HellasPath/" + appVersion ;

        osmConf.setUserAgentValue(userAgent + " Android" );

        File dir = new File(getCacheFolder(this), "osmdroid");
        // Created up front so osmdroid finds an existing directory for its tile cache.
        dir.mkdirs();

        osmConf.setOsmdroidTileCache(dir);
        osmConf.setOsmdroidBasePath(getSharedFolder());
        osmConf.setMapViewHardwareAccelerated(false);
        // The cache may grow to 100 * 1024 * 1024 = 104,857,600 bytes, and trimming cuts it back
        // to 83,886,080 bytes.
        osmConf.setTileFileSystemCacheMaxBytes(100 * 1024 * 1024);
        osmConf.setTileFileSystemCacheTrimBytes(80 * 1024 * 1024);
        osmConf.setTileDownloadThreads((short)2);
        osmConf.setTileFileSystemThreads((short) NUMBER_OF_CORES);

        // Set during init, before any map display is created, so new display models pick up the
        // user's scale.
        DisplayModel.setDefaultUserScaleFactor(AppPreferences.getInstance().mapDisplay.getUserScaleFactor());

        migrateDashboard();

         // With readAgain false, only preferences that have no stored value receive the XML
         // defaults.
         PreferenceManager.setDefaultValues(this, R.xml.map_style_preferences, false) ;

    }

    private void migrateDashboard() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The flag written at the end makes the migration run at most once per install.
        if ( prefs.getBoolean(KEY_PANEL_MIGRATED, false) ) return ; // migration completed

        SharedPreferences.Editor edit = prefs.edit() ;

        // The panel count is stored as a string and parsed here; a non-numeric value throws
        // NumberFormatException.
        int panels = Integer.parseInt(prefs.getString(KEY_MAP_PANELS, "1"));

        for ( int i=0 ; i<panels ; i++ ) {
            // Panel keys are numbered from 1, so i = 0 reads "pref.nav.dashboard.panel_1".
            String key = KEY_PANEL + "panel_" + Integer.toString(i+1) ;
            if ( prefs.contains(key) ) {
                // The old mode was stored as an int and is rewritten as a string under the modes
                // prefix.
                int mode = prefs.getInt(key, 10) ;
                edit.putString(KEY_PANEL_MODES + "panel_1", Integer.toString(mode)).apply(); // copy into first panel
            }
            else if ( i == 0 )  edit.putString(KEY_PANEL_MODES + "panel_1", Integer.toString(10));
        }

        edit.putBoolean(KEY_PANEL_MIGRATED, true);
        edit.apply();
    }



    public Application(){
        // Core and maximum size are both the core count, and the queue is unbounded: on 8 cores at
        // most 8 threads run, and further tasks wait in the queue; without core-thread timeout the
        // keep-alive does not stop idle core threads.
        threadPoolExecutor =
                new ThreadPoolExecutor(NUMBER_OF_CORES,       // Initial pool size
                        NUMBER_OF_CORES,       // Max pool size
                        KEEP_ALIVE_TIME,
                        KEEP_ALIVE_TIME_UNIT,
                        workQueue);

    }

    public static Executor getExecutor() {
        return getInstance().threadPoolExecutor ;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before init so that static helpers it uses can already reach this instance.
        if (sApplication == null)
            sApplication = this;
        init();
    }

}
