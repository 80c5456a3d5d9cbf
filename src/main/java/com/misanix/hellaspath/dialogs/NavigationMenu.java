/*
 * Shows the app's main navigation menu as a bottom sheet and hands each tapped entry to the host
 * activity through Listener. The host activity must implement Listener, because onAttach casts the
 * context to it. When the view is created, the sheet fills in banners for pending asset and map
 * updates, a location-broadcasting indicator and a profile or login section. It also registers for
 * SharedPreferences changes, so the profile and the indicator refresh while the sheet is open. The
 * binding is cleared in onDestroy, and both update methods return early when it is null, so
 * preference callbacks that arrive later do nothing.
 */
package com.misanix.hellaspath.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.databinding.NavigationMenuBinding;
import com.misanix.hellaspath.live.AuthenticationManager;
import com.misanix.hellaspath.live.GroupLocationBroadcastingService;
import com.misanix.hellaspath.live.LoginActivity;
import com.misanix.hellaspath.live.PublicLocationBroadcastingService;
import com.misanix.hellaspath.live.UserProfileActivity;
import com.misanix.hellaspath.model.UpdatesManager2;

import java.util.Set;

public class NavigationMenu extends BottomSheetDialogFragment implements SharedPreferences.OnSharedPreferenceChangeListener  {

    /**
     * Callbacks the host activity provides for each menu entry. The host must implement this
     * interface, because onAttach casts the context to it and a non-implementing host fails there
     * with ClassCastException.
     */
    public interface Listener {
        void showAboutDialog();

        void onOpenCatalog();

        void onOpenDownloads();

        void onSelectMap();

        void onOpenSearch();

        void onOpenRoutes();

        void onOpenSettings();

        void onShareLocation();
    }

    /**
     * Created in onCreateView and set to null in onDestroy. The update methods check for null
     * before touching views.
     */
    NavigationMenuBinding binding;
    /**
     * Set in onAttach and cleared in onDetach. The click handlers call it without a null check, so
     * they rely on the fragment being attached.
     */
    Listener listener;
    private static final String TAG = "NavigationMenu";


    public static NavigationMenu newInstance() {
        return new NavigationMenu();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = NavigationMenuBinding.inflate(inflater, container, false);
        View view = binding.getRoot();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // While registered, writes to auth_token or the broadcasting flags reach
        // onSharedPreferenceChanged and refresh the open sheet.
        prefs.registerOnSharedPreferenceChangeListener(this);

        // A bottom sheet normally opens collapsed; forcing STATE_EXPANDED when it is shown opens
        // the whole menu at once. This relies on getDialog() being non-null, which holds when the
        // fragment is shown as a dialog.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                // design_bottom_sheet is the Material library's container for the sheet content,
                // and it carries the BottomSheetBehavior.
                View bottomSheetInternal = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheetInternal).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // update indicators

        UpdatesManager2 updatesManager = UpdatesManager2.getInstance(getContext());
        // Both sets are read once, when the view is created, so the banners do not change while
        // the sheet stays open.
        Set<String> assetUpdates = updatesManager.checkAssetsUpdates();
        Set<String> mapUpdates = updatesManager.checkMapUpdates();

        // Unlike the other entries, About leaves the menu open after notifying the listener.
        binding.about.setOnClickListener(v -> listener.showAboutDialog());

        binding.navMaps.setOnClickListener(v -> {
            listener.onSelectMap();
            dismiss();
        });

        binding.navCatalog.setOnClickListener(v -> {
            listener.onOpenCatalog();
            dismiss();
        });

        binding.navRoutes.setOnClickListener(v -> {
            listener.onOpenRoutes();
            dismiss();
        });

        binding.navPreferences.setOnClickListener(v -> {
            listener.onOpenSettings();
            dismiss();
        });

        binding.navDownloads.setOnClickListener(v -> {
            listener.onOpenDownloads();
            dismiss();
        });

        binding.navShareLoc.setOnClickListener(v -> {
            listener.onShareLocation();
            dismiss();
        });

        // A banner is hidden when its set is empty; otherwise it shows a plural string chosen by
        // the set size. For example, 3 pending asset updates select the quantity-3 form of
        // asset_updates_number with 3 formatted into it.
        if ( assetUpdates.isEmpty() )
            binding.assetUpdatesBanner.setVisibility(View.GONE);
        else {
            binding.assetUpdatesBanner.setVisibility(View.VISIBLE);
            binding.assetUpdatesBanner.setText(
                    getResources().getQuantityString(R.plurals.asset_updates_number, assetUpdates.size(), assetUpdates.size())
            );
        }

        if ( mapUpdates.isEmpty() )
            binding.mapUpdatesBanner.setVisibility(View.GONE);
        else {
            binding.mapUpdatesBanner.setVisibility(View.VISIBLE);
            binding.mapUpdatesBanner.setText(
                    getResources().getQuantityString(R.plurals.map_updates_number, mapUpdates.size(), mapUpdates.size())
            );
        }

        // Sets the initial state of the indicator and the profile section; later changes arrive
        // through onSharedPreferenceChanged.
        updateBroadcastingIndicators();

        updateUserProfile(PreferenceManager.getDefaultSharedPreferences(getContext()));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host activity does not implement Listener.
        listener = (Listener) context;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Done here rather than in onDestroyView; updateUserProfile and
        // updateBroadcastingIndicators treat a null binding as "nothing to update".
        binding = null;
        super.onDestroy();
    }

    /**
     * Reads the profile from AuthenticationManager rather than from the prefs argument. With a
     * profile it shows the name and email, and a tap opens UserProfileActivity; without one it
     * shows only the login button.
     */
    private void updateUserProfile(SharedPreferences prefs) {
        if (binding == null) return;
        TextView userEmail = binding.userEmail;
        TextView userName = binding.userName;
        TextView loginBtn = binding.loginBtn;
        LinearLayout profileLayout = binding.profileLayout;

        AuthenticationManager authMgr = AuthenticationManager.getInstance(getContext());
        AuthenticationManager.Profile profile = authMgr.getProfile();

        // Each call sets the visibility of both the profile layout and the login button and
        // reassigns the click handler, so repeated calls as auth_token changes switch cleanly
        // between the two states.
        if (profile != null) {

            userEmail.setText(profile.userEmail);
            userName.setText(profile.userName);

            profileLayout.setVisibility(View.VISIBLE);
            loginBtn.setVisibility(View.GONE);

            profileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), UserProfileActivity.class);
                    startActivity(i);
                }
            });

        } else {
            profileLayout.setVisibility(View.GONE);
            loginBtn.setVisibility(View.VISIBLE);

            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(getContext(), LoginActivity.class);
                    // Starts login with request code 0.
                    startActivityForResult(i, 0);
                }
            });
        }
    }
    /**
     * The indicator is visible if either the public or the group broadcasting service reports
     * itself active. It reads the services' static state, not the preference values that trigger
     * the refresh.
     */
    void updateBroadcastingIndicators() {
        if (binding == null) return;
        boolean broadcasting = PublicLocationBroadcastingService.isActive() || GroupLocationBroadcastingService.isActive();
        binding.broadcastingIndicator.setVisibility( broadcasting ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String s) {
        Log.i(TAG, s);
        // An auth_token change refreshes the profile section, and either broadcasting key
        // recomputes the indicator; all other keys are only logged.
        if (s.equals("auth_token")) {
            updateUserProfile(prefs);
        }
        else if (s.equals("broadcasting_public_active") ) {
            updateBroadcastingIndicators();
        }
        else if (s.equals("broadcasting_groups_active") ) {
            updateBroadcastingIndicators();
        }
    }
}
