/*
 * Full-screen dialog that lists tracks and folders in selection mode, lets the user change the
 * selection, and reports a chosen bulk action to the parent fragment manager. newInstance stores
 * the starting selection and the folder to list in the arguments. onViewCreated reads them back,
 * builds the toolbar and RecyclerView, then loads the view model for that folder. Each data
 * emission repopulates the adapter and refreshes the title, which always shows the current
 * selection count. Menu items either toggle every selection in place or go through setResult,
 * which sends the action code and the selected tracks and folders under RESULT and closes the
 * dialog.
 */
package com.misanix.hellaspath.catalog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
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
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.VerticalSpaceItemDecoration;

/* Dialog showing a list of selected tracks.
 * Track Actions such as change style or export can be applied here.
 */
public class SelectedTrackListDialog extends DialogFragment {
    public static final String TAG = "SelectedTrackListDialog";

    /**
     * Action codes placed under the "action" key of the RESULT bundle, so the listener can tell
     * which menu item was chosen.
     */
    public static final int ACTION_CANCEL = -1;
    public static final int ACTION_DELETE = 0;
    public static final int ACTION_MOVE = 1;
    public static final int ACTION_EXPORT = 2;
    public static final int ACTION_EDIT_LINE_STYLE = 3;
    public static final int ACTION_EDIT_MARKER_STYLE = 4;
    /**
     * Fragment result key built from TAG, giving "SelectedTrackListDialog.result"; listeners must
     * register on the parent fragment manager with this key.
     */
    public static final String RESULT = TAG + ".result";

    /**
     * Scoped to this fragment through ViewModelProvider(this), and only assigned in onViewCreated.
     */
    TrackListViewModel model;
    private RecyclerView trackList;
    private TracksAdapter tracksAdapter;
    private Toolbar toolbar;

    /**
     * isTrack tells whether track_id names a track or a folder, and folder_id is the folder whose
     * contents are listed. The three keys written here must match the ones read in onViewCreated.
     */
    public static SelectedTrackListDialog newInstance(long track_id, boolean isTrack, long folder_id) {
        SelectedTrackListDialog dialog = new SelectedTrackListDialog();
        Bundle bundle = new Bundle();
        bundle.putLong("selectionId", track_id);
        bundle.putBoolean("selectionIsTrack", isTrack);
        bundle.putLong("folderId", folder_id);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Reads the selection from tracksAdapter, so it is only valid after onViewCreated has created
     * the adapter. The result is set before dismiss(), so the listener receives the selection that
     * was current when the item was tapped.
     */
    private void setResult(int action) {
        FragmentManager fm = getParentFragmentManager();
        Bundle bundle = new Bundle();
        bundle.putInt("action", action);
        bundle.putSerializable("tracks", tracksAdapter.getSelectedTracks());
        bundle.putSerializable("folders", tracksAdapter.getSelectedFolders());
        fm.setFragmentResult(RESULT, bundle);
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect if called before the dialog is created, which is why it runs
        // in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Dialog windows size themselves to their content by default, so the window is
            // stretched to match the parent in both directions once the dialog exists.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.selected_track_list_dialog, container, false);
    }

    private void updateTitle() {
        int count = tracksAdapter.getSelectedCount();
        // The count is both the plural selector and the format argument, so a count of 3 picks the
        // "other" form and fills in 3.
        toolbar.setTitle(getResources().getQuantityString(R.plurals.selected, count, count));
    }

    /**
     * MenuBuilder is appcompat's menu implementation, and setOptionalIconsVisible makes overflow
     * items show their icons and not just text. Any other menu type is left unchanged.
     */
    private void forceIconsInMenu(Toolbar toolbar) {
        Menu menu = toolbar.getMenu();
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        long trackId = bundle.getLong("selectionId");
        long folderId = bundle.getLong("folderId");

        boolean isTrack = bundle.getBoolean("selectionIsTrack");

        toolbar = view.findViewById(R.id.toolbar);

        // Tinted white to match the toggle-selection icon. The back arrow only dismisses the
        // dialog and sends no result.
        Drawable navigationIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_back, null);
        DrawableCompat.setTint(navigationIcon, Color.WHITE);
        toolbar.setNavigationIcon(navigationIcon);

        toolbar.inflateMenu(R.menu.track_list_actionmode_menu);
        // Each item's icon is wrapped and then tinted: the toggle-selection icon white, every
        // other icon black. Items without an icon are skipped.
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            MenuItem menuItem = toolbar.getMenu().getItem(i);

            Drawable icon = menuItem.getIcon();
            if (icon != null) {
                if (menuItem.getItemId() == R.id.action_toggle_selection) {
                    DrawableCompat.setTint(DrawableCompat.wrap(icon) , Color.WHITE);
                }
                else // set everything else dark
                    DrawableCompat.setTint(DrawableCompat.wrap(icon) , Color.BLACK);
            }
        }

        forceIconsInMenu(toolbar);

        toolbar.setNavigationOnClickListener(view12 -> dismiss());

        // Toggle-selection changes the selection and leaves the dialog open, while the other
        // matched ids send a result and close it. The handler returns true for every item,
        // unmatched ids included.
        toolbar.setOnMenuItemClickListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.action_delete:
                    setResult(ACTION_DELETE);
                    break;

                case R.id.action_move:
                    setResult(ACTION_MOVE);
                    break;

                case R.id.action_export:
                    setResult(ACTION_EXPORT);
                    break;
                case R.id.action_toggle_selection:
                    tracksAdapter.toggleAll();
                    break;
                case R.id.action_line_style:
                    setResult(ACTION_EDIT_LINE_STYLE);
                    break;
                case R.id.action_marker_style:
                    setResult(ACTION_EDIT_MARKER_STYLE);
                    break;
            }

            return true;
        });


        trackList  = (RecyclerView) view.findViewById(R.id.track_list);
        // Declares that the list's own size does not depend on adapter content changes, which lets
        // RecyclerView skip re-measuring on updates.
        trackList.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        trackList.setLayoutManager(mLayoutManager);

        VerticalSpaceItemDecoration isd = new VerticalSpaceItemDecoration(4);
        trackList.addItemDecoration(isd);

        tracksAdapter = new TracksAdapter(getContext());
        // Selection mode is switched on before the listener and the data are attached.
        tracksAdapter.setSelectionMode(true);

        // Only selection changes and clicks matter here. The visibility, action and long-click
        // callbacks are left empty, so those gestures do nothing in this dialog.
        tracksAdapter.setListener(new TracksAdapter.Listener() {
            @Override
            public void onTrackVisibilityChanged(long id, boolean visibility) {

            }

            @Override
            public void onFolderVisibilityChanged(long id, boolean visibility) {

            }

            @Override
            public void onTrackSelectionChanged(long id, boolean selected) {
                updateTitle();
            }

            @Override
            public void onFolderSelectionChanged(long id, boolean selected) {
                updateTitle();
            }

            @Override
            public void onShowTrackActions(long id) {

            }

            @Override
            public void onShowFolderActions(long id) {

            }

            @Override
            public void onTrackClicked(TracksAdapter.TrackInfo track) {
                // A click flips the row's current state, so a selected track becomes unselected
                // and the reverse, and the title is then recounted.
                tracksAdapter.selectTrack(track.id, !track.selected);
                updateTitle();
            }

            @Override
            public void onFolderClicked(TracksAdapter.FolderInfo folder) {
                tracksAdapter.selectFolder(folder.id, !folder.selected);
                updateTitle();
            }

            @Override
            public void onLongClick(int position) {

            }
        });

        trackList.setAdapter(tracksAdapter);

        model = new ViewModelProvider(this).get(TrackListViewModel.class);

        // Registered with the fragment itself as lifecycle owner. Each emission replaces the
        // adapter's contents and passes the initial selection id and kind along with the new data.
        model.getData().observe(this, data -> {
            tracksAdapter.populateTrackList(data.tracks, data.folders, isTrack, trackId);
            updateTitle();
        });

        // The folder from the arguments is assigned before load() so the model has it when loading
        // starts.
        model.currentFolder = folderId;
        model.load();

        // The top system-bar inset becomes the toolbar's top padding, which keeps the title and
        // icons below the status bar in the full-screen window.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Apply the top inset as padding to the toolbar.
            toolbar.setPadding(0, insets.top, 0, 0);

            // Return CONSUMED so the window insets are not passed down to descendant views.
            return WindowInsetsCompat.CONSUMED;
        });

    }


}
