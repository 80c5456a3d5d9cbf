/*
 * Shows a full-screen list of a track's waypoints with a selection already marked, and reports a
 * chosen bulk action back to the caller. newInstance stores the selection and track ids as
 * arguments, and onViewCreated reads them, builds the toolbar and its menu, and fills
 * WaypointsAdapter with the track's waypoints from TrackLogDatabase. Selection changes reported by
 * the adapter refresh the toolbar title with the selected count. Choosing delete or marker style
 * posts a fragment result under REQUEST_KEY that holds the action code and the selected ids, then
 * closes the dialog. The back arrow closes it without posting anything.
 */
package com.misanix.hellaspath.map.features;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.ui.VerticalSpaceItemDecoration;

public class SelectedWaypointListDialog extends DialogFragment {

    private Toolbar toolbar;
    private TrackLogDatabase db;
    private WaypointsAdapter wptListAdapter;
    private RecyclerView wptList;

    /**
     * Codes placed under the "action" key of the result bundle; the menu handler posts
     * ACTION_DELETE and ACTION_EDIT_MARKER_STYLE.
     */
    public static final int ACTION_CANCEL = -1 ;
    public static final int ACTION_DELETE = 0 ;
    public static final int ACTION_EDIT_MARKER_STYLE = 1 ;

    public static final String TAG = "SelectedWaypointListDialog" ;
    /**
     * Key a listener must register on the parent fragment manager to receive the result, here
     * "SelectedWaypointListDialog.result".
     */
    public static final String REQUEST_KEY = TAG + ".result" ;


    /**
     * The arguments are the only way the ids reach onViewCreated, so the dialog has to be created
     * through this factory; a fragment recreated by the system gets the same bundle back.
     */
    public static SelectedWaypointListDialog newInstance(long selectionId, long trackId) {
        SelectedWaypointListDialog frag = new SelectedWaypointListDialog();
        Bundle arg = new Bundle();
        arg.putLong("selectionId", selectionId);
        arg.putLong("trackId", trackId);
        frag.setArguments(arg);
        return frag;
    }

    /**
     * Publishes the action together with the adapter's selected ids as they stand at the moment of
     * the tap, then dismisses. wptListAdapter is set in onViewCreated before the menu listener
     * that calls this is installed.
     */
    private void setResult(int id) {

        FragmentManager fragmentManager = getParentFragmentManager();
        Bundle result = new Bundle();
        result.putInt("action", id) ;
        result.putSerializable("wpts", wptListAdapter.getSelectedIds() ) ;
        fragmentManager.setFragmentResult(REQUEST_KEY, result );
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle has to run before the dialog is built, which is why it sits in onCreate; the
        // database handle fetched here is used later when the list is filled.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
        db = TrackLogDatabase.getInstance(getContext()) ;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is shown embedded rather than as a dialog; the size
        // is set after super.onStart has shown the window, so it overrides the theme's default
        // size.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);

        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState) ;
        return inflater.inflate(R.layout.selected_wpt_list_dialog, container, false);

    }

    /**
     * The count is passed both as the plural quantity and as the format argument, so for example 1
     * and 5 selected pick different plural forms of the same resource.
     */
    private void updateTitle() {
        int sz = wptListAdapter.getSelectedCount() ;
        toolbar.setTitle(getResources().getQuantityString(R.plurals.selected, sz, sz));
    }

    private void forceIconsInMenu(Toolbar toolbar) {
        final Menu menu = toolbar.getMenu() ;

        // setOptionalIconsVisible exists only on the AppCompat MenuBuilder implementation, so any
        // other Menu type is left unchanged.
        if ( menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu  ;
            m.setOptionalIconsVisible(true);
        }
    }


    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both ids come from newInstance; a missing key reads as 0 through getLong's default.
        Bundle b = getArguments() ;
        long selectionId = b.getLong("selectionId") ;
        long trackId = b.getLong("trackId") ;

        toolbar = view.findViewById(R.id.toolbar);

        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_back, null);
        DrawableCompat.setTint(drawable, Color.WHITE);
        toolbar.setNavigationIcon(drawable);
        toolbar.inflateMenu(R.menu.wpt_list_actionmode_menu);

        // Tints every menu icon that has one, the toggle-selection icon white and all others
        // black; wrapping first gives a drawable that accepts a tint across API levels.
        for(int i=0 ; i<toolbar.getMenu().size() ; i++) {
            MenuItem item = toolbar.getMenu().getItem(i) ;
            Drawable icon = item.getIcon() ;
            if ( icon != null ) {
                if ( item.getItemId() == R.id.action_toggle_selection ) // set icon color to white
                    DrawableCompat.setTint(DrawableCompat.wrap(icon), Color.WHITE);
                else
                    DrawableCompat.setTint(DrawableCompat.wrap(icon), Color.BLACK);
            }
        }

        forceIconsInMenu(toolbar);

        // Back closes the dialog without setting a result, so listeners on REQUEST_KEY receive
        // nothing.
        toolbar.setNavigationOnClickListener(v -> {
            dismiss() ;
        });

        // Every item is reported as handled; toggling the selection stays inside the dialog and
        // only changes the adapter, while the two actions end the dialog through setResult.
        toolbar.setOnMenuItemClickListener(item -> {

            int itemId = item.getItemId() ;
            if ( itemId == R.id.action_marker_style ) {
                setResult(ACTION_EDIT_MARKER_STYLE);
            } else if ( itemId == R.id.action_delete ) {
                setResult(ACTION_DELETE) ;
            } else if ( itemId == R.id.action_toggle_selection ) {
                wptListAdapter.toggleAll() ;
            }
            return true ;

        });

        wptList = view.findViewById(R.id.wpt_list);
        // The list's own size does not depend on its contents, which lets RecyclerView skip
        // relayout when items change.
        wptList.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        wptList.setLayoutManager(layoutManager);

        VerticalSpaceItemDecoration dividerItemDecoration = new VerticalSpaceItemDecoration(4);
        wptList.addItemDecoration(dividerItemDecoration);

        wptListAdapter = new WaypointsAdapter(getContext());
        wptListAdapter.setSelectionMode(true);

        // Clicks, long clicks and action requests are ignored here; only a selection change
        // matters, and each one rewrites the title count.
        wptListAdapter.setListener(new WaypointsAdapter.Listener() {
            @Override
            public void onLongClick(int position) {

            }

            @Override
            public void onWaypointClicked(WayPoint wpt) {

            }

            @Override
            public void onShowWaypointActions(long id) {

            }

            @Override
            public void onWaypointSelectionChanged() {
                updateTitle() ;

            }
        });


        wptList.setAdapter(wptListAdapter);


        // load all waypoints of the track -- then highlight those that comprise the current selection
        wptListAdapter.populate(db.getWaypoints(trackId), selectionId);

        // Pads the toolbar's top by the system bar inset so it sits below the status bar in the
        // full-screen window; returning CONSUMED stops the insets from reaching other views.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, windowInsets) -> {
            Insets innerPadding = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            toolbar.setPadding(0, innerPadding.top, 0, 0);
            return WindowInsetsCompat.CONSUMED;
        });

    }

}
