/*
 * Lists mountains from the route database and opens a route list for the one tapped. onViewCreated
 * sets up the toolbar, the inset handling and the RecyclerView adapter. It then either shows a
 * no-database message or starts a load through MountainListViewModel, whose LiveData hands the
 * list to onFinishLoading. While the fragment has a view, the status bar's light appearance is
 * switched off, and onDestroyView switches it back on. Tapping a row adds a SelectRouteFragment on
 * top in the same container and back stack, and a row's zoom button asks the hosting MapActivity
 * to zoom to that mountain.
 */
package com.misanix.hellaspath.routes;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.model.MountainInfo;
import com.misanix.hellaspath.storage.RouteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SelectMountainFragment extends Fragment {

    private MountainListViewModel model;

    private RecyclerView mountainList;
    private ProgressBar progressBar;
    private LinearLayoutManager layoutManager;
    private MountainsAdapter mountainsAdapter;
    Toolbar toolbar;


    public static final String TAG = "SelectMountainFragment" ;

    static final String TAG_MOUNTAIN_ID = "mountain_id";

    TextView noDatabaseMessage ;

    /**
     * Status bar appearance the window had when this fragment was created.
     */
    boolean wasLightStatusBars ;

    /**
     * Hides the list and shows the spinner until the LiveData observer calls onFinishLoading. The
     * model must already exist, which onViewCreated ensures before calling this.
     */
    private void onStartLoading() {

        mountainList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        model.load();
    }

    /**
     * Hands the new list to the adapter, which keeps that same list rather than a copy. Every row
     * is then redrawn, because notifyDataSetChanged gives no finer change detail.
     */
    private void onFinishLoading(List<MountainInfo> routes) {

        progressBar.setVisibility(View.GONE);
        mountainList.setVisibility(View.VISIBLE);

        mountainsAdapter.reset(routes);
        mountainsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Nothing is read unless both the activity and its window exist.
        if ( getActivity() != null && getActivity().getWindow() != null ) {
            WindowInsetsControllerCompat windowInsetsController =
                    WindowCompat.getInsetsController(getActivity().getWindow(), getActivity().getWindow().getDecorView());
            wasLightStatusBars = windowInsetsController.isAppearanceLightStatusBars() ;
        }


    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_select_mountain, container, false);

        if ( getActivity() != null && getActivity().getWindow() != null ) {
            Window window = getActivity().getWindow() ;

            WindowInsetsControllerCompat windowInsetsController =
                    WindowCompat.getInsetsController(window, window.getDecorView());
            // Turns off light status bars while this view exists. onDestroyView turns them back
            // on.
            windowInsetsController.setAppearanceLightStatusBars(false);
        }


        setHasOptionsMenu(true);

        return view ;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if ( getActivity() != null && getActivity().getWindow() != null ) {
            Window window = getActivity().getWindow() ;

            WindowInsetsControllerCompat windowInsetsController =
                    WindowCompat.getInsetsController(window, window.getDecorView());
            // Turns light status bars back on when the view goes away, undoing the change made in
            // onCreateView.
            windowInsetsController.setAppearanceLightStatusBars(true);
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        toolbar = view.findViewById(R.id.toolbar);

        Drawable backIcon = getResources().getDrawable(R.drawable.ic_back) ;
        // The back icon is tinted white before the toolbar uses it.
        DrawableCompat.setTint(backIcon, Color.WHITE);

        toolbar.setNavigationIcon(backIcon);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back pops the top entry off the parent's back stack.
                getParentFragmentManager().popBackStack();
            }
        });

        // The toolbar's top padding is set to the status bar height: a 24 px inset moves its
        // content 24 px down. Returning CONSUMED stops the insets from reaching child views.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, windowInsets) -> {
            Insets inset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, inset.top, 0, 0);
            return WindowInsetsCompat.CONSUMED;
        });

        mountainList = (RecyclerView) view.findViewById(R.id.mountains_list);

        // The content view takes the left, right and bottom system bar insets as margins. Together
        // with the toolbar's top padding, this covers every screen edge.
        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(R.id.content), (v, windowInsets) -> {
            Insets inset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.leftMargin = inset.left;
            mlp.bottomMargin = inset.bottom;
            mlp.rightMargin = inset.right;
            v.setLayoutParams(mlp);

            return WindowInsetsCompat.CONSUMED;
        });

        // The adapter and layout manager are attached before any data arrives, so the list starts
        // empty.
        mountainsAdapter = new MountainsAdapter();

        layoutManager = new LinearLayoutManager(getContext());
        mountainList.setAdapter(mountainsAdapter);
        mountainList.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mountainList.getContext(),
                layoutManager.getOrientation());
        mountainList.addItemDecoration(dividerItemDecoration);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        noDatabaseMessage = (TextView) view.findViewById(R.id.no_database);

        // The model is scoped to this fragment, so it and its loaded list survive configuration
        // changes.
        model = new ViewModelProvider(this).get(MountainListViewModel.class);

        // Observing with the view lifecycle stops updates once the view is destroyed and avoids a
        // second observer when the view is recreated.
        model.getData().observe(getViewLifecycleOwner(), new Observer<List<MountainInfo>>() {
            @Override
            public void onChanged(List<MountainInfo> mountains) {
                // A null list is ignored, so the spinner stays up until a real list arrives.
                if (mountains != null)
                    onFinishLoading(mountains);
            }
        });

        // A null instance means there is no route database. In that case only the message is shown
        // and no load starts.
        if (RouteDatabase.getInstance(Application.getContext()) == null) {
            noDatabaseMessage.setVisibility(View.VISIBLE);
            mountainList.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            noDatabaseMessage.setVisibility(View.GONE);
            mountainList.setVisibility(View.VISIBLE);
            onStartLoading();
        }



    }

    @Override
    public void onResume() {
        super.onResume();

    }




    /**
     * Adapter over a mountain list that starts empty and is replaced as a whole by reset.
     */
    class MountainsAdapter extends RecyclerView.Adapter<MountainsAdapter.ViewHolder> {
        List<MountainInfo> mountains ;

        MountainsAdapter() {
            mountains = new ArrayList<>();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ViewHolder(View v) {
                super(v);
                mountainName = (TextView) v.findViewById(R.id.mountain_name);
                zoomBtn = (ImageView) v.findViewById(R.id.mountain_zoom_button);
                mountainSubtitle = (TextView) v.findViewById(R.id.mountain_subtitle);
            }
            TextView mountainName ;
            TextView mountainSubtitle ;
            ImageView zoomBtn ;
        }

        public void reset(List<MountainInfo> mountains) {
            this.mountains = mountains ;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Create a new view.
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.listitem_select_route_mountain, viewGroup, false);

            // The click listener keeps a reference to the holder, so the position is read at click
            // time. Recycled rows may show a different mountain than when they were created.
            ViewHolder holder = new ViewHolder(v);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getBindingAdapterPosition();

                    // Opens the routes of the mountain at the tapped position.
                    SelectRouteFragment routesFragment = SelectRouteFragment.newInstance(mountains.get(pos).id);

                    // The new fragment is added rather than used as a replacement, so this list
                    // stays underneath it. Popping the back stack returns here.
                    FragmentManager fm = getParentFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();


                    // add the fragment
                    ft.add(R.id.fragment_container, routesFragment);

                    // add to the back stack
                    ft.addToBackStack(SelectRouteFragment.TAG);

                    // commit the transaction
                    ft.commitAllowingStateLoss();


                }
            });

            return holder;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            // Get element from your dataset at this position and replace the contents of the view
            // with that element
            MountainInfo mountain = mountains.get(position);

            holder.mountainName.setText(mountain.name);
            // The mountain's track count picks the plural form and is also inserted into the text.
            // For example, 1 selects the singular string and 5 selects the plural string showing
            // 5.
            CharSequence subtext = SelectMountainFragment.this.getResources().getQuantityString(R.plurals.num_routes_in_mountain, mountain.numTracks, mountain.numTracks);
            holder.mountainSubtitle.setText(subtext);

            // The listener is set again on each bind, so a recycled row zooms to the mountain it
            // currently shows.
            holder.zoomBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host is cast to MapActivity. The null check covers a fragment that is no
                    // longer attached.
                    MapActivity parent = (MapActivity)SelectMountainFragment.this.getActivity();
                    if ( parent != null )
                        parent.zoomToMountain(mountain.id);
                }
            });

        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Size of the current list, which is 0 before the first reset.
            return mountains.size();
        }


    }

}
