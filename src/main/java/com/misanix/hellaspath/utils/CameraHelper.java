/*
 * Takes a photo with the system camera and hands the saved file back to a caller. takePhoto
 * requests permission through PermissionsHelper; on grant, proceedToCamera stores the callback,
 * makes a unique photo_*.jpg in a HellasPath folder under the public DCIM directory, and launches
 * ACTION_IMAGE_CAPTURE with a FileProvider URI for that file as EXTRA_OUTPUT. The launcher
 * registered in the constructor receives the result. On RESULT_OK it has the media scanner index
 * the file, then calls the callback and clears it. activeImageFile and pendingCallback carry the
 * state from launch to result.
 */
package com.misanix.hellaspath.utils;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.misanix.hellaspath.R;

import java.io.File;

public class CameraHelper {
        private final AppCompatActivity activity;
        private final PermissionsHelper permissionsHelper;
        private final ActivityResultLauncher<Intent> launcher ;
        private File activeImageFile;
        private CameraCallback pendingCallback;

        public CameraHelper(AppCompatActivity activity, PermissionsHelper permissionsHelper) {
            this.activity = activity;
            this.permissionsHelper = permissionsHelper;

            // registerForActivityResult must run before the activity reaches STARTED, so this
            // helper has to be built during activity setup, such as in onCreate.
            launcher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                        // On cancel or any other result code the file is not scanned and the
                        // callback is kept but not called.
                        if ( result.getResultCode() == Activity.RESULT_OK ) {
                            if ( activeImageFile != null && pendingCallback != null) {
                                galleryAddPic(activeImageFile);

                                pendingCallback.onPhotoTaken(activeImageFile) ;
                                // Cleared only after a successful capture, so one callback is not
                                // called twice for a single photo.
                                pendingCallback = null ;
                            }
                        }
                    });
        }

        public void takePhoto(CameraCallback callback) {
            permissionsHelper.request(new PermissionsHelper.Callback() {
                @Override
                public void onGranted() {
                    proceedToCamera(callback);
                }

                @Override
                public void onDenied() {
                    Toast.makeText(activity, R.string.permission_camera_denied, Toast.LENGTH_SHORT).show();
                }
            });
        }


        /**
         * Sends the scan-file broadcast and also calls MediaScannerConnection.scanFile; the
         * completion listener of that call only logs the path and the resulting content URI.
         */
        private void galleryAddPic(@Nullable File mCurrentPhotoPath) {
            if ( mCurrentPhotoPath == null ) return ;

            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(mCurrentPhotoPath);
            mediaScanIntent.setData(contentUri);
            activity.sendBroadcast(mediaScanIntent);

            MediaScannerConnection.scanFile(activity,
                    new String[] {mCurrentPhotoPath.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":-> uri=" + uri);
                        }
                    });
        }

        private void proceedToCamera(CameraCallback callback) {
            // Stored before launching so that the result lambda can reach it; a new takePhoto
            // replaces any earlier callback still waiting.
            pendingCallback = callback ;

            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) ;

            File hellasDir = new File(storageDir, "HellasPath") ;
            if (!hellasDir.exists()) hellasDir.mkdirs() ;

           File imageFile = FileUtil.createUniqueFile("photo_", ".jpg", hellasDir) ;
           activeImageFile = imageFile ;
           // When createUniqueFile gives null, the camera is not launched and the stored callback
           // is never called.
           if ( imageFile != null ) {
               // The camera app gets a content URI instead of a file path. This authority must
               // match a FileProvider configured for the app, or getUriForFile throws
               // IllegalArgumentException.
               Uri imageUri = FileProvider.getUriForFile(
                       activity.getApplicationContext(),
                       "com.misanix.hellaspath.provider", imageFile);

                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
               cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
               launcher.launch(cameraIntent);

            }
        }

        /**
         * A callback interface used to pass the resulting photo file
         * back to the caller.
         */
        public interface CameraCallback {
            void onPhotoTaken(File photoFile);
        }



    }
