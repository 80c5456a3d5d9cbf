/*
 * Lets the user pick an image through an external activity, copies it into a cache file, uploads
 * it on a background executor and, back on the main thread, stores the returned URL and refreshes
 * the avatar. Removing the photo follows the same pattern: clearPhoto does the removal off the
 * main thread, then clears the stored URL and refreshes the view. updateUI reads the current URL
 * back from the AuthenticationManager and loads it with Glide, or shows a default user icon when
 * there is none. The manager is obtained in onCreate, so the pick callback, uploadPicture,
 * clearPhoto and updateUI all rely on onCreate having run first.
 */
package com.misanix.hellaspath.live;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;

import java.util.Objects;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UserIdentityFragmentOld extends Fragment {

    private static final String KEY_ARGS_ID = "id";

    private static final String TAG = "UserIdentityFragmentOld";

    AppCompatImageView avatar;
    MaterialButton addPhotoBtn;
    MaterialButton deletePhotoBtn;

    SharedPreferences prefs;

    AuthenticationManager.Profile profile;

    AuthenticationManager authenticationManager;


    /**
     * Registered in a field initializer so registration happens during construction, before the
     * fragment is created, as the Activity Result API requires.
     */
    ActivityResultLauncher<Intent> pickPhotoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
        result -> {
            // A cancelled pick, or any other non-OK result, returns without touching files or
            // state.
            if(result.getResultCode() != Activity.RESULT_OK) return;
            // requireNonNull throws if an OK result carries no Intent.
            Uri selectedImage = Objects.requireNonNull(result.getData()).getData();

            InputStream input;
            try {
                 input = getActivity().getContentResolver().openInputStream(selectedImage);
            } catch (FileNotFoundException e) {
                Toast.makeText(getActivity(), R.string.cannot_open_image, Toast.LENGTH_LONG).show();
                return;
            }

            // copy the picked image into the cache before uploading
            File file = new File(Application.getContext().getCacheDir(), "profile-image");
            // The fixed file name means each pick overwrites the previous cached image, and
            // try-with-resources closes the output even when the copy fails.
            try (OutputStream output = new FileOutputStream(file)){

                byte[] buffer = new byte[4*1024];
                // read returns -1 at end of stream, and only the bytes actually read are written,
                // so a 5000-byte image becomes one 4096-byte write followed by one 904-byte write.
                for (int read; (read = input.read(buffer)) != -1; ) {
                    output.write(buffer, 0, read);
                }

                output.flush();
            } catch (IOException e) {
                // A failed copy shows the same message as a failure to open the image, and no
                // upload is attempted.
                Toast.makeText(getActivity(), R.string.cannot_open_image, Toast.LENGTH_LONG).show();
                return;
            }

            uploadPicture(file);

        }
    );

    /**
     * Runs uploadPhoto on the application executor rather than the calling thread, then posts the
     * outcome to the main looper because toasts and view changes belong on the UI thread. A null
     * URL counts as failure; otherwise the URL is stored before updateUI reads it back.
     */
    void uploadPicture(File file) {
        Application.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler(Looper.getMainLooper());

                String url = authenticationManager.uploadPhoto(file);

                handler.post(() -> {
                    if (url == null) {
                        Toast.makeText(getActivity(), R.string.image_upload_failed, Toast.LENGTH_LONG).show();
                    } else {
                        authenticationManager.setPhotoUrl(url);
                        updateUI();
                    }
                });
            }
        });
    }

    /**
     * If the removal reports false, a toast is shown and the stored URL stays as it was. If it
     * reports true, the URL is set to null, so updateUI shows the default icon and hides the
     * delete button.
     */
    void clearPhoto() {
        Application.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler(Looper.getMainLooper());

                boolean status = authenticationManager.clearPhoto();

                handler.post(() -> {
                    if (!status) {
                        Toast.makeText(getActivity(), R.string.image_deletion_failed, Toast.LENGTH_LONG).show();
                    } else {
                        authenticationManager.setPhotoUrl(null);
                        updateUI();
                    }
                });

            }
        });
    }


    void updateUI() {
        String url = authenticationManager.getPhotoUrl();

        // Glide uses the fallback drawable when the model is null, so a null URL shows the generic
        // user icon; circleCrop makes the image round.
        Glide.with(getActivity())
                .load(url)
                .circleCrop()
                .fallback(R.drawable.osmand_icons8_user)
                .into(avatar);

        // The delete button is shown only when a photo URL exists.
        deletePhotoBtn.setVisibility(url != null ? View.VISIBLE : View.GONE);

    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public UserIdentityFragmentOld() { }

    @SuppressWarnings("unused")
    public static UserIdentityFragmentOld newInstance() {
        return new UserIdentityFragmentOld();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        authenticationManager = AuthenticationManager.getInstance(Application.getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_user_data, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }
}
