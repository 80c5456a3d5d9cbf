/*
 * Shows the app's main menu as a bottom sheet. Most choices go to the parent as string actions,
 * while the compass, profile and login screens are opened directly. Each menu button posts an
 * action under REQUEST_KEY through sendResult and usually dismisses the sheet; the about row posts
 * without dismissing. On view creation the update banners are filled from UpdatesManager, along
 * with the broadcasting indicator and the profile block from AuthenticationManager, and the
 * share-location row is hidden whenever ConnectionLiveData reports no connection. As a
 * shared-preference listener, the menu refreshes the profile or the indicator when the auth_token
 * or broadcasting keys change, and both refresh methods return early once binding is null.
 */
package com.misanix.hellaspath.map.controls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.WindowCompat;
import androidx.lifecycle.Observer;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.CompassActivity;
import com.misanix.hellaspath.databinding.NavigationMenuBinding;
import com.misanix.hellaspath.live.AuthenticationManager;
import com.misanix.hellaspath.live.GroupLocationBroadcastingService;
import com.misanix.hellaspath.live.LoginActivity;
import com.misanix.hellaspath.live.PublicLocationBroadcastingService;
import com.misanix.hellaspath.live.UserProfileActivity;
import com.misanix.hellaspath.storage.UpdatesManager;
import com.misanix.hellaspath.ui.AutoExpandBottomSheetDialogFragment;
import com.misanix.hellaspath.utils.ConnectionLiveData;

import java.util.Set;

public class NavigationMenu extends AutoExpandBottomSheetDialogFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener
{

    /**
     * Set in onCreateView and cleared in onDestroy. The refresh methods test it for null because
     * preference and activity-result callbacks can arrive when no view exists.
     */
    NavigationMenuBinding binding;
    /**
     * A new connectivity source is created in each onViewCreated and observed with the fragment
     * itself as lifecycle owner.
     */
    ConnectionLiveData network;

    // parent result communication stuff

    public static final String REQUEST_KEY = "navigation_menu_request" ;

    /**
     * The result bundle holds one of the ACTION_ strings below under this key, and receivers
     * compare against these exact values.
     */
    public static final String EXTRA_ACTION = "action";

    public static final String ACTION_OPEN_MAPS = "maps";
    public static final String ACTION_OPEN_DOWNLOADS = "downloads";
    public static final String ACTION_OPEN_SETTINGS = "settings";
    public static final String ACTION_OPEN_ROUTES = "routes";
    public static final String ACTION_OPEN_CATALOG = "catalog";
    public static final String ACTION_SHOW_ABOUT = "about";
    public static final String ACTION_SHARE_LOCATION = "share";

    /**
     * The empty public constructor lets the fragment manager recreate the sheet; newInstance adds
     * no arguments.
     */
    public NavigationMenu() {

    }

    private static final String TAG = NavigationMenu.class.getSimpleName();

    public static NavigationMenu newInstance() {
        NavigationMenu fragment = new NavigationMenu();
        return fragment;
    }

    /**
     * Posts the chosen action to the parent fragment manager. A second call before the receiver
     * consumes the first replaces it, because only the latest result per key is kept.
     */
    private void sendResult(String action) {

        Bundle res = new Bundle();
        res.putString(EXTRA_ACTION, action);
        getParentFragmentManager().setFragmentResult(REQUEST_KEY, res);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = NavigationMenuBinding.inflate(inflater, container, false);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Registering here lets onSharedPreferenceChanged react to the auth and broadcasting keys.
        preferences.registerOnSharedPreferenceChangeListener(this);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        UpdatesManager updatesManager = UpdatesManager.getInstance(getContext());

        // Both update sets are computed once per view creation, so the banners show the state at
        // opening and do not change while the sheet stays up.
        Set<String> assetUpdates = updatesManager.checkAssetsUpdates();
        Set<String> mapUpdates = updatesManager.checkMapUpdates();

        // Unlike the other entries, the about row posts its action without dismissing the sheet.
        binding.about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendResult(ACTION_SHOW_ABOUT);
            }
        });

        binding.navMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sendResult(ACTION_OPEN_MAPS);
                dismiss();
            }
        });

        binding.navCatalog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendResult(ACTION_OPEN_CATALOG);
                dismiss();
            }
        });

        binding.navRoutes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendResult(ACTION_OPEN_ROUTES);
                dismiss();
            }
        });

        // The compass activity is started directly instead of through sendResult, so the parent
        // receives no result for this tap.
        binding.navCompass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), CompassActivity.class);
                startActivity(intent);
                dismiss();
            }
        });

        binding.navPreferences.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendResult(ACTION_OPEN_SETTINGS);
                dismiss();
            }
        });

        binding.navDownloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendResult(ACTION_OPEN_DOWNLOADS);
                dismiss();
            }
        });

        binding.navShareLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendResult(ACTION_SHARE_LOCATION);
                dismiss();
            }
        });


        // An empty set hides the banner. Otherwise the set size is used as both the plural
        // quantity and the format argument; for example, 3 updates selects the plural form for 3
        // and inserts 3.
        if(assetUpdates.isEmpty())
            binding.assetUpdatesBanner.setVisibility(View.GONE);
        else {
            binding.assetUpdatesBanner.setVisibility(View.VISIBLE);
            String str = getResources().getQuantityString(R.plurals.asset_updates_number, assetUpdates.size(), assetUpdates.size());
            binding.assetUpdatesBanner.setText(str);
        }

        if(mapUpdates.isEmpty())
            binding.mapUpdatesBanner.setVisibility(View.GONE);
        else {
            binding.mapUpdatesBanner.setVisibility(View.VISIBLE);
            String str = getResources().getQuantityString(R.plurals.map_updates_number, mapUpdates.size(), mapUpdates.size());
            binding.mapUpdatesBanner.setText(str);
        }

        // This is the initial fill of the indicator and profile. Later changes arrive through
        // onSharedPreferenceChanged and the login launcher callback.
        updateBroadcastingIndicators();
        updateUserProfile(PreferenceManager.getDefaultSharedPreferences(getContext()));

        network = new ConnectionLiveData(getContext());
        // The share-location row is visible only while the latest connection model reports
        // connected.
        network.observe(this, new Observer<ConnectionLiveData.ConnectionModel>() {
            @Override
            public void onChanged(ConnectionLiveData.ConnectionModel connectionModel) {
                binding.navShareLoc.setVisibility(connectionModel.isConnected() ? View.VISIBLE : View.GONE) ;
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // force layout to go to very bottom including where the navigation bar is
        WindowCompat.setDecorFitsSystemWindows(requireActivity().getWindow(), false);
    }

    /**
     * Only the binding is dropped here, and the refresh methods check it before touching any view.
     */
    @Override
    public void onDestroy() {
        this.binding = null;
        super.onDestroy();
    }

    /**
     * The launcher is created as a field initializer, so it is registered before the fragment is
     * created, as the activity result API requires.
     */
    ActivityResultLauncher<Intent> loginLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    // Only RESULT_OK triggers a profile refresh, so a cancelled login leaves the
                    // login button showing.
                    if ( result.getResultCode() == Activity.RESULT_OK ) {
                        updateUserProfile(PreferenceManager.getDefaultSharedPreferences(getContext()));
                    }
                }
            });

    /**
     * Shows the profile block when AuthenticationManager returns a profile and the login button
     * otherwise, and sets the click listener of whichever one is shown. The annotation silences
     * the lint check on Glide's ignored return value.
     */
    @SuppressLint("CheckResult")
    private void updateUserProfile(SharedPreferences prefs) {

        if ( binding == null ) // view is destroyed
            return;

        TextView user_email = binding.userEmail;
        TextView user_name = binding.userName;
        MaterialButton loginBtn = binding.loginBtn;
        LinearLayout profileLayout = binding.profileLayout;
        AppCompatImageView profileImg = binding.profileImg;

        AuthenticationManager auth = AuthenticationManager.getInstance(getContext());

        AuthenticationManager.Profile profile = auth.getProfile();
        String photoUrl = auth.getPhotoUrl();

        if ( profile != null ) {
                user_email.setText(profile.userEmail);
                user_name.setText(profile.userName);
                profileLayout.setVisibility(View.VISIBLE);
                loginBtn.setVisibility(View.GONE);

                profileLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), UserProfileActivity.class);
                        startActivity(intent);
                    }
                });

                // The photo is loaded cropped to a circle, and Glide uses the fallback icon when
                // photoUrl is null.
                RequestBuilder<Drawable> builder = Glide.with(getActivity())
                        .load(photoUrl)
                        .circleCrop();

                builder.fallback(R.drawable.osmand_icons8_user).into(profileImg);
        } else {
            profileLayout.setVisibility(View.GONE);
            loginBtn.setVisibility(View.VISIBLE);

            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    // Login runs through loginLauncher so that its result returns to the callback
                    // above, which refreshes the profile.
                    loginLauncher.launch(intent);
                }
            });
        }
    }

    /**
     * The indicator is visible when either broadcasting service reports active; for example,
     * public inactive and group active gives VISIBLE.
     */
    void updateBroadcastingIndicators() {

        if ( binding == null ) // view is destroyed
            return;

        boolean isActive = PublicLocationBroadcastingService.isActive() ||
                           GroupLocationBroadcastingService.isActive();

        binding.broadcastingIndicator.setVisibility(isActive ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

        Log.i(TAG, key);

        if ( key.equals("auth_token") ) {
            // auth token is updated -> refresh user profile

            updateUserProfile(prefs) ;
        } else if ( key.equals("broadcasting_public_active")) {
            // Both broadcasting keys lead to the same refresh, which reads the services' isActive
            // state rather than the preference values.
            updateBroadcastingIndicators();
        } else if ( key.equals("broadcasting_groups_active")) {
            updateBroadcastingIndicators();
        }
    }
}
