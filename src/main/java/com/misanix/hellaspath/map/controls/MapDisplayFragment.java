/*
 * Main page of the map display sheet: it shows the current map title and three buttons. Each
 * button hides the main content and swaps a child page (map selection, overlays or style) into
 * fragment_container under the shared tag TAG_CHILD. A child reports that it is done by posting a
 * fragment result on this fragment's child manager. onCreate registers listeners for the three
 * result keys, and each ends in dismissCallback, which shows the content again and removes the
 * tagged child.
 */
package com.misanix.hellaspath.map.controls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.databinding.FragmentMapDisplayBinding;
import com.misanix.hellaspath.maps.SelectMapFragment;
import com.misanix.hellaspath.preferences.AppPreferences;

public class MapDisplayFragment extends Fragment {

    FragmentMapDisplayBinding binding ;
    AppPreferences prefs = AppPreferences.getInstance();
    /**
     * The child page currently shown, or null while the main content is visible. It is set by the
     * buttons and by the restore check in onViewCreated, and cleared by dismissCallback.
     */
    Fragment currentFragment = null ;

    public MapDisplayFragment() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // The host activity must be a MapActivity, or this cast fails. Its mapView supplies the
        // title text.
        MapActivity mapActivity = (MapActivity) getActivity() ;

        binding.mapTitle.setText(mapActivity.mapView.getMapTitle());

        binding.changeMapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.content.setVisibility(View.GONE);
                currentFragment = new SelectMapFragment() ;
                // replace rather than add, so a second tap swaps out any child already under
                // TAG_CHILD and only one child page exists at a time.
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, currentFragment, "TAG_CHILD")
                        .commit();
            }
        });

        binding.overlaysBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                binding.content.setVisibility(View.GONE);
                currentFragment = new OverlaysFragment() ;
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, currentFragment, "TAG_CHILD")
                        .commit();

            }
        });

        binding.displayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                 currentFragment = new MapStyleFragment() ;
                 binding.content.setVisibility(View.GONE);
                 getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, currentFragment, "TAG_CHILD")
                        .commit();

            }
        });

        // Style options apply only to vector maps, so the style button is hidden for any other
        // map.
        boolean vectorMap = prefs.mapDisplay.isCurrentMapVector() ;
        binding.displayBtn.setVisibility(vectorMap ? View.VISIBLE : View.GONE);

        // a child fragment is already showing so don't show main content

        Fragment fragment = getChildFragmentManager().findFragmentByTag("TAG_CHILD");
        // The child manager restores the tagged child on its own after recreation, so only the
        // content visibility and the currentFragment reference need restoring here.
        if ( fragment != null ) {
            binding.content.setVisibility(View.GONE);
            currentFragment = fragment ;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MapActivity mapActivity = (MapActivity) getActivity() ;

        // Registered in onCreate with this fragment as lifecycle owner, so the listeners are in
        // place before any child page can post its result.
        getChildFragmentManager().setFragmentResultListener("overlays_dismissed", this, (requestKey, result) -> dismissCallback.onActivityResult(result));
        getChildFragmentManager().setFragmentResultListener("style_dismissed", this, (requestKey, result) -> dismissCallback.onActivityResult(result));
        getChildFragmentManager().setFragmentResultListener("select_map_dismissed", this, (requestKey, result) -> {
            // A different map may have been chosen, so the title is reread from the map view
            // before the shared dismissal runs. The activity used is the one captured in onCreate.
            binding.mapTitle.setText(mapActivity.mapView.getMapTitle());
            dismissCallback.onActivityResult(result);
        });

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMapDisplayBinding.inflate(inflater, container, false);

        return binding.getRoot() ;
    }

    /**
     * Shared by all three result listeners. Binding is null-checked before use. The child is found
     * by tag rather than through currentFragment, so removal also works when the reference was not
     * relinked.
     */
    ActivityResultCallback<Bundle> dismissCallback  = result -> {
        if ( binding != null ) binding.content.setVisibility(View.VISIBLE);

        Fragment fragment = getChildFragmentManager().findFragmentByTag("TAG_CHILD");
        if (fragment != null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commit();
        }
        currentFragment = null ;
    };

}
