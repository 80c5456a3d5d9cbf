package com.misanix.hellaspath.utils;

import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

/**
 * Lets the user pick one or more images with the system document picker and passes their uris to
 * the caller. Read access to each uri is kept across restarts, since callers store the uri
 * strings as attachments.
 */
public class PhotoGalleryHelper {

    private final ActivityResultLauncher<String[]> launcher;
    private GalleryCallback pendingCallback;

    public PhotoGalleryHelper(AppCompatActivity activity) {
        // Registered here, during activity setup, as AndroidX requires.
        launcher = activity.registerForActivityResult(new ActivityResultContracts.OpenMultipleDocuments(), uris -> {
            // A cancelled pick gives an empty list and calls nothing.
            if ( !uris.isEmpty() && pendingCallback != null ) {
                for ( Uri uri : uris )
                    activity.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                pendingCallback.onPhotosSelected(uris);
            }
            pendingCallback = null;
        });
    }

    public void selectPhotos(GalleryCallback callback) {
        pendingCallback = callback;
        launcher.launch(new String[] { "image/*" });
    }

    public interface GalleryCallback {
        void onPhotosSelected(List<Uri> photos);
    }
}
