/*
 * Shows the user's access code and lets the user create a new one or share it as text. The
 * displayed code comes from the user_code preference. requestCode fetches or creates a code on the
 * shared executor, stores it there on the main thread, and updateUI reads it back. A preference
 * listener also calls updateUI when that key changes. If the view is created with no stored code,
 * the existing code is queried rather than a new one created.
 */
package com.misanix.hellaspath.live;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.databinding.FragmentUserDataBinding;

public class UserIdentityFragment extends Fragment {

    private static final String KEY_USER_CODE = "user_code";
    private static final String TAG = "UserIdentityFragment";
    FragmentUserDataBinding binding ;
    AuthenticationManager.Profile profile ;
    MaterialButton addPhotoBtn, deletePhotoBtn ;
    AppCompatImageView avatar ;

    SharedPreferences prefs ;
    /**
     * Reacts only to changes of the user_code key.
     */
    SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            if ( key.equals(KEY_USER_CODE) ) {
                updateUI();
            }
        }
    };

    AuthenticationManager authenticationManager ;

    public static UserIdentityFragment newInstance() {
        UserIdentityFragment fragment = new UserIdentityFragment();


        return fragment;
    }

    public UserIdentityFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        // The listener is registered on the default preferences obtained just above.
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);

        authenticationManager = AuthenticationManager.getInstance(Application.getContext()) ;

    }

    /**
     * With create true a new code is made through updateCode; with false the current one is only
     * read through queryCode. The progress bar stays visible until the result is posted back. A
     * null code shows a failure snackbar and leaves the stored code unchanged.
     */
    void requestCode(boolean create) {
        binding.progressBar.setVisibility(View.VISIBLE) ;

        Application.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
            Handler handler = new Handler(Looper.getMainLooper());
            AuthenticationManager authenticationManager = AuthenticationManager.getInstance(Application.getContext()) ;
            String code = create ? authenticationManager.updateCode() : authenticationManager.queryCode() ;
                handler.post(() -> {
                    if ( code == null ) {
                        Snackbar.make(binding.getCodeBtn, R.string.access_code_creation_failed, Snackbar.LENGTH_LONG).show();
                    } else {
                        prefs.edit().putString(KEY_USER_CODE, code).apply();
                        updateUI();
                    }
                    binding.progressBar.setVisibility(View.GONE) ;
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        binding = FragmentUserDataBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // From here on, prefs refers to Application.prefs(), which updateUI and requestCode read
        // and write.
        prefs = Application.prefs() ;

        binding.getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCode(true);
            }
        });

        binding.shareLinkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);

                // The shared text takes the code from AuthenticationManager rather than from the
                // stored preference and fills it, with the profile user name, into the
                // share_code_msg format.
                String code = authenticationManager.getUserCode() ;
                String name = authenticationManager.getProfile().userName ;

                String link = getString(R.string.share_code_msg, name, code) ;
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.shared_code));
                intent.putExtra(Intent.EXTRA_TEXT, link);
                intent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(intent, null);
                startActivity(shareIntent);

            }
        });

        // With no stored code, the existing one is fetched rather than a new one created. The
        // updateUI call below first shows the stored state, which hides the share layout until the
        // fetch stores a code.
        String uc = prefs.getString(KEY_USER_CODE, null) ;
        if ( uc == null  ) requestCode(false);

        updateUI();
    }

    /**
     * A missing code hides the whole share layout; otherwise the layout is shown with the code
     * text.
     */
    void updateUI() {
        String code = prefs.getString(KEY_USER_CODE, null) ;
        if ( code == null ) {
            binding.shareCodeLayout.setVisibility(View.GONE);
        } else {
            binding.shareCodeLayout.setVisibility(View.VISIBLE);
            binding.code.setText(code);
        }
    }


}
