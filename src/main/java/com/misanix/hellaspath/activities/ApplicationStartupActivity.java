/*
 * Runs the app's startup screen, which hands off to the map once a one-time ApplicationSetupWorker
 * has finished. onCreate binds the views, runs restore() on the main thread when the intent's
 * "action" extra is "restore", and then calls setup(). setup() observes the work's status before
 * enqueuing it. On success the map opens, after a notification permission prompt on Android 13 and
 * later. On failure a toast is shown and the activity finishes. Restoring copies backed-up
 * databases from the cache folder and replays a preferences XML file into the app's preferences.
 */
package com.misanix.hellaspath.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.view.WindowCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.preference.PreferenceManager;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.services.ApplicationSetupWorker;
import com.misanix.hellaspath.services.AssetsUpdateWorker;
import com.misanix.hellaspath.utils.FileUtil;
import com.misanix.hellaspath.utils.PermissionsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ApplicationStartupActivity extends BaseActivity {

    /**
     * Request code for the notification prompt; onRequestPermissionsResult uses it to route the
     * result back to notificationsPermissions.
     */
    private static final int REQUEST_PERMISSION_NOTIFICATIONS = 1;

    private static final String TAG = "ApplicationStartupActivity";

    SharedPreferences prefs;

    TextView banner;
    TextView messages;

    ProgressBar progressBar;

    /**
     * Only created on API 33 (TIRAMISU) and above, so it stays null on older devices; setup() uses
     * it behind the same version check.
     */
    private  PermissionsHelper notificationsPermissions ;

    /**
     * finish() removes the startup screen from the back stack, so Back from the map does not
     * return here.
     */
    private void doStartMapActivity() {
        Intent intent = new Intent(this, MapActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the notification request code is forwarded; any other code goes no further than
        // super.
        switch (requestCode) {
            case REQUEST_PERMISSION_NOTIFICATIONS:
                notificationsPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void launchMainActivity() {
        doStartMapActivity();
    }

    /**
     * Reads elements shaped like <pref key="..." type="...">text</pref> and writes each one into
     * the app preferences through a single editor. For example, key "units" with type
     * java.lang.Integer and text "2" becomes putInt("units", 2). Type names other than Integer,
     * Boolean, String and Long are skipped. An XML or IO error returns false before apply() runs,
     * so none of the parsed values are saved.
     */
    boolean restorePreferences(File prefsFile) {

        SharedPreferences.Editor prefs = Application.prefs().edit();

        try {
            FileInputStream inp = new FileInputStream(prefsFile);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(inp, null);

            int event = parser.getEventType();

            // key, type and value carry one pref element's data from its start tag, through its
            // text, to its end tag.
            String key = null, value = null;
            String type = null;

            while (event != XmlPullParser.END_DOCUMENT) {
                // getName() is only meaningful for tag events; tag is dereferenced only in the
                // START_TAG and END_TAG cases.
                String tag = parser.getName();

                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (tag.equals("pref")) {
                            key = parser.getAttributeValue(null, "key");
                            type = parser.getAttributeValue(null, "type");
                            // Resetting value to "" means an element with no text stores an empty
                            // value rather than the previous element's text.
                            value = "";
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Text events are kept only after a pref start tag has set key. Any
                        // whitespace text is overwritten by the next pref start tag.
                        if (key != null) {
                            value = parser.getText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (tag.equals("pref") && key != null && value != null) {
                            switch (type) {
                                case "java.lang.Integer":
                                    prefs.putInt(key, Integer.parseInt(value));
                                    break;
                                case "java.lang.Boolean":
                                    prefs.putBoolean(key, Boolean.parseBoolean(value));
                                    break;
                                case "java.lang.String":
                                    prefs.putString(key, value);
                                    break;
                                case "java.lang.Long":
                                    prefs.putLong(key, Long.parseLong(value));
                                    break;
                            }
                        }
                        break;
                }

                event = parser.next();
            }

            // A single apply() commits every restored entry together, once parsing reaches
            // END_DOCUMENT.
            prefs.apply();
        } catch (XmlPullParserException | IOException e) {
            return false;
        }

        return true;
    }

    /**
     * Copies tracklog.sqlite and user_pois.sqlite from the cache folder into the preferred storage
     * folder when they exist, then restores preferences.xml. Each copy catches its own
     * IOException, so one failed copy does not stop the rest. The boolean from restorePreferences
     * is ignored.
     */
    void restore() {
        File cacheFolder = Application.getCacheFolder(getApplicationContext());
        File filesFolder = Application.getPreferedStorageFolder();

        File trackLogDBFile = new File(cacheFolder, "tracklog.sqlite");
        if (trackLogDBFile.exists()) { // copy tracklog database
            try {
                FileUtil.copyFile(new FileInputStream(trackLogDBFile), new File(filesFolder, "tracklog.sqlite") , null);
            } catch (IOException ignored) {}
        }

        File userPOIFile = new File(cacheFolder, "user_pois.sqlite");
        if (userPOIFile.exists()) { // copy user database
            try {
                FileUtil.copyFile(new FileInputStream(userPOIFile), new File(filesFolder, "user_pois.sqlite"), null);
            } catch (IOException ignored) {}
        }

        File prefsFile = new File(cacheFolder, "preferences.xml");
        if (prefsFile.exists())
            restorePreferences(prefsFile);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        WindowCompat.enableEdgeToEdge(getWindow());

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so the helper is built only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationsPermissions = new PermissionsHelper(this, new String[] { Manifest.permission.POST_NOTIFICATIONS }, REQUEST_PERMISSION_NOTIFICATIONS,
                    getString(R.string.permission_notification_rationale)) ;
        }



        setContentView(R.layout.activity_startup);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);


        banner = findViewById(R.id.bannerTextView);
        progressBar = findViewById(R.id.progressBar);
        messages = findViewById(R.id.messageTextView);


        // The "restore" action makes restore() run synchronously before setup() enqueues the setup
        // worker.
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getStringExtra("action");
            if (action != null ) {
                if (action.equals("restore"))
                    restore();
            }
        }


        setup();
    }

    /**
     * Schedules AssetsUpdateWorker every 24 hours, only on an unmetered network. The unique name
     * with KEEP means calling this again keeps the existing schedule instead of replacing it and
     * restarting its period.
     */
    public void scheduleAssetUpdates() {

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.UNMETERED)
                .setRequiresDeviceIdle(false)
                .build();

        PeriodicWorkRequest updateRequest = new PeriodicWorkRequest.Builder(AssetsUpdateWorker.class, 24, TimeUnit.HOURS)
                .setConstraints(constraints)
                .addTag("asset_update_task")
                .build();

        WorkManager
                .getInstance(this)
                .enqueueUniquePeriodicWork("AssetUpdateWork", ExistingPeriodicWorkPolicy.KEEP, updateRequest);
    }

    public void setup() {

        WorkManager workManager = WorkManager.getInstance(this);
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(ApplicationSetupWorker.class).build();
        // The LiveData is taken and observed before enqueue() so the observer sees every state
        // change. It is tied to this activity's lifecycle, so callbacks stop once the activity is
        // destroyed.
        LiveData<WorkInfo> status = workManager.getWorkInfoByIdLiveData(work.getId());
        status.observe(this, new Observer<WorkInfo>() {
            @Override
            public void onChanged(@Nullable WorkInfo status) {
                // The work info can be null, for instance before the request is known to
                // WorkManager.
                if ( status == null ) return;
                WorkInfo.State state = status.getState();

                // ENQUEUED, RUNNING and BLOCKED are skipped. CANCELLED counts as finished but
                // matches neither branch below, so it leaves the screen as it is.
                if (!state.isFinished())
                    return;

                if (state == WorkInfo.State.SUCCEEDED) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // The permission is optional: both outcomes continue to the map.
                        notificationsPermissions.request(new PermissionsHelper.Callback() {
                            @Override
                            public void onGranted() {
                                launchMainActivity();
                            }

                            @Override
                            public void onDenied() {
                                launchMainActivity();
                            }
                        });
                    } else
                        launchMainActivity();




                }
                else if ( state == WorkInfo.State.FAILED ){
                    Toast.makeText(ApplicationStartupActivity.this, R.string.installation_failed, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });

        workManager.enqueue(work);
    }

    /**
     * The reason argument is not used; the call simply exits the application.
     */
    private void onFailed(String reason) {
        Application.exit(this);
    }
}
