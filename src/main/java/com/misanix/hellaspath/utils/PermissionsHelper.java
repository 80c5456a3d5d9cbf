/*
 * Wraps Android runtime permission requests for one activity or fragment and a fixed set of
 * permissions. The constructor checks that each permission is declared in the manifest. request
 * then either reports success at once, shows the rationale message before asking (a snackbar for
 * an activity, a dialog for a fragment), or asks directly for the permissions not yet granted. The
 * host must forward its permission result to onRequestPermissionsResult, which matches the request
 * code and calls the stored Callback's onGranted or onDenied.
 */
package com.misanix.hellaspath.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class PermissionsHelper {


    private final static String TAG = "PermissionHelperJava";
    /**
     * Exactly one of fragment and activity drives the requests: activity is non-null only with the
     * Activity constructor, and every branch tests activity first.
     */
    private  Fragment fragment;
    Context context;
    private Activity activity = null ;
    private String[] permissions = null;
    private int requestCode;
    /**
     * Rationale state captured in request before asking, compared with the state after the answer
     * in onRequestPermissionsResult to choose the log message.
     */
    private  boolean showRational;
    /**
     * Rebuilt on each matching result with the permissions the system reported as granted.
     */
    ArrayList<String> grantedPermissions ;
    private  Callback callback;
    private String rationalMsg ;

    public interface Callback {
        void onGranted() ;
        void onDenied() ;
    }

    public PermissionsHelper(@NonNull Fragment fragment, @NonNull String[] permissions, int requestCode, String rationalMsg) {

        this.fragment = fragment;
        // Taken at construction, so the fragment must already be attached for a context to exist.
        this.context = fragment.getContext();
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.rationalMsg = rationalMsg;

        // Throws RuntimeException for any undeclared permission, before any request can be made.
        checkIfPermissionPresentInAndroidManifest();
    }

    public PermissionsHelper(@NonNull Activity activity, @NonNull String[] permissions, int requestCode, String rationalMsg) {

        this.fragment = null ;
        this.activity = activity;
        this.context = activity;

        this.permissions = permissions;
        this.requestCode = requestCode;
        this.rationalMsg = rationalMsg;

        checkIfPermissionPresentInAndroidManifest();
    }


    private void checkIfPermissionPresentInAndroidManifest() {
        for(String permission: permissions) {
            if (!hasPermissionInManifest(permission))
                throw new RuntimeException("Permission (" + permission + ") Not Declared in manifest");
        }

    }

    /**
     * Asks only for permissions still missing: with {CAMERA, ACCESS_FINE_LOCATION} and CAMERA
     * already granted, the system is asked for ACCESS_FINE_LOCATION alone.
     */
    private void  requestPermissions() {
        if ( activity != null )
            ActivityCompat.requestPermissions(activity, filterNotGrantedPermission(permissions), requestCode);
        else
            fragment.requestPermissions(filterNotGrantedPermission(permissions), requestCode);

    }

    @TargetApi(Build.VERSION_CODES.M)
    public void request(Callback callback) {

        this.callback = callback;

        if (!checkSelfPermission(permissions)) {
            showRational = shouldShowRational(permissions);
            Log.i(TAG, String.valueOf(showRational));
            if (showRational) {
                if (activity != null ) {
                    // Indefinite snackbar on the activity's content view; the system prompt
                    // appears only after the user taps OK.
                    Snackbar.make(activity.findViewById(android.R.id.content), rationalMsg, Snackbar.LENGTH_INDEFINITE)
                            .setAction(android.R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    requestPermissions();
                                }
                            }).show();
                } else {
                    // Fragments get a dialog instead, built from the fragment's context; OK
                    // requests the permissions and then dismisses it.
                    AlertDialog dlg = new AlertDialog.Builder(context).create() ;
                    dlg.setMessage(rationalMsg);
                    dlg.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestPermissions();
                            dialogInterface.dismiss();
                        }
                    });
                    dlg.show();
                }

            } else {
                requestPermissions();
            }
        } else {
            Log.i(TAG, "PERMISSION: Permission Granted");
            onPermissionGranted();

        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored, so several helpers can share one host if
        // their codes differ.
        if (requestCode == this.requestCode) {
            // Empty arrays mean the prompt was cancelled or interrupted: with none of the
            // permissions granted yet neither callback fires, else the granted one does.
            if (grantResults.length == 0 && filterNotGrantedPermission(this.permissions).length == this.permissions.length) return;
            grantedPermissions = new ArrayList<>();
            boolean isDenied = false;
            int i = 0;
            // grantResults is index-aligned with the permissions argument, so permissions[i] names
            // the permission behind each result; this is the requested array, not
            // this.permissions.
            for (int grantResult: grantResults) {
                if ( grantResult != PackageManager.PERMISSION_GRANTED)
                    isDenied = true ;
                else
                    grantedPermissions.add(permissions[i]);
                i++;
            }
            // A single refusal is enough to report denial, even if other permissions in the set
            // were granted.
            if (!isDenied) {
                Log.i(TAG, "PERMISSION: Permission Granted");
                onPermissionGranted();
            } else {
                // Both branches report denial; comparing the rationale state before and after only
                // changes the log message.
                boolean _showRational = shouldShowRational(permissions);
                if (!showRational && !_showRational) {
                    Log.d(TAG, "PERMISSION: Permission Denied By System");
                    onPermissionDenied();
                } else {
                    Log.i(TAG, "PERMISSION: Permission Denied");
                    onPermissionDenied();
                }
            }
        }
    }

    private void onPermissionGranted() {

        if ( callback != null ) callback.onGranted();
    }

    private void onPermissionDenied() {

        if ( callback != null ) callback.onDenied();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private String[] filterNotGrantedPermission(String[] permissions) {
        List<String> notGrantedPermissions = new ArrayList<>();
        for (String p: permissions) {
            if (ContextCompat.checkSelfPermission(context, p) !=  PackageManager.PERMISSION_GRANTED) {
                notGrantedPermissions.add(p);
            }
        }

        // Copies the list into an array of exactly its size; the array is empty when everything is
        // already granted.
        String[] permissionList = new String[notGrantedPermissions.size()];
        for (int i = 0 ; i < permissionList.length ; i++) {
            permissionList[i] = notGrantedPermissions.get(i);
        }

        return permissionList;
    }

    /**
     * True only if each permission is granted; stops at the first missing one, and an empty array
     * yields true.
     */
    public boolean checkSelfPermission(String[] permissions) {
        boolean checkSelfPermission = true ;
        for (String p: permissions) {
            checkSelfPermission = ContextCompat.checkSelfPermission(context, p) ==  PackageManager.PERMISSION_GRANTED ;
            if ( !checkSelfPermission) {
                return false ;
            }
        }
        return  true ;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean shouldShowRational(String[] permissions) {
        for (String p: permissions) {
            if ( activity != null ) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                    return true;
                }
            } else {
                if (fragment.shouldShowRequestPermissionRationale(p)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasPermissionInManifest(String permission) {
        try {
            // Reads the permissions requested in this package's manifest; a lookup failure is
            // printed and treated as not declared, which makes the constructor throw.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                for (String p: packageInfo.requestedPermissions) {
                    if (p.equals(permission)) {
                        return true ;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public void openAppDetailsActivity() {
        // Only an activity-backed helper opens settings; with a fragment this does nothing.
        if (activity == null ) return ;
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The package: URI points the settings screen at this app's details page, where
        // permissions can be granted by hand.
        i.setData(Uri.parse("package:" + activity.getPackageName()));
        // These flags start settings as a separate task that is not kept in history or recents
        // after the user leaves it.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(i);
    }
}
