/*
 * Shows a full-screen list of POIs and folders in selection mode, where the user picks items for a
 * bulk action. The arguments give a starting item, whether it is a POI, and the folder to list. A
 * fragment-scoped POIListViewModel loads that folder, and each data change repopulates the adapter
 * and refreshes the count in the toolbar title. Toolbar menu items map to ACTION_* codes:
 * setResult posts the action with the selected POIs and folders under REQUEST_KEY and closes the
 * dialog. The toggle item only flips the selection in place, and the back icon closes without a
 * result.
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
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.VerticalSpaceItemDecoration;

public class SelectedPOIListDialog extends DialogFragment {

    /**
     * Action codes sent in the "action" entry of the result bundle.
     */
    public static final int ACTION_CANCEL = -1;
    public static final int ACTION_DELETE = 0;
    public static final int ACTION_MOVE = 1;
    public static final int ACTION_EXPORT = 2;
    public static final int ACTION_EDIT_LINE_STYLE = 3;
    public static final int ACTION_EDIT_MARKER_STYLE = 4;

    private Toolbar toolbar;
    private RecyclerView poiList;
    private POIListAdapter poiListAdapter;

    public static final String TAG = "SelectedPOIListDialog";
    /**
     * The result key is built from TAG, giving "SelectedPOIListDialog.result".
     */
    public static final String REQUEST_KEY = TAG + ".result";

    POIListViewModel model;

    /**
     * The argument keys used here must match those read in onViewCreated.
     */
    public static SelectedPOIListDialog newInstance(long selectedItem, boolean isPoi, long currentFolder) {
        SelectedPOIListDialog fragment = new SelectedPOIListDialog();
        Bundle args = new Bundle();
        args.putLong("selectionId", selectedItem);
        args.putBoolean("selectionIsPOI", isPoi);
        args.putLong("folderId", currentFolder);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Sends one result holding the action code and the adapter's current selections, then
     * dismisses. The selections go in with putSerializable, so the adapter's return values must be
     * Serializable. Calling this before onViewCreated has created the adapter would fail.
     */
    private void setResult(int action) {
        FragmentManager parent = getParentFragmentManager();

        Bundle res = new Bundle();
        res.putInt("action", action);

        res.putSerializable("pois", poiListAdapter.getSelectedPOIs());
        res.putSerializable("folders", poiListAdapter.getSelectedFolders());

        parent.setFragmentResult( REQUEST_KEY, res);

        dismiss();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, because the dialog is built after this from the
        // style in effect.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);

    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog() is null when the fragment is not shown as a dialog, so resizing is skipped
        // then.
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Stretches the window to the full screen in both directions, on top of the
            // full-screen style.
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.selected_poi_list_dialog, container, false);
    }

    /**
     * getQuantityString picks the plural form for the count and also formats the count into it.
     * For example, 1 selects the singular form and 3 the plural form, each with the number filled
     * in.
     */
    private void updateTitle() {
        int count = poiListAdapter.getSelectedCount();
        toolbar.setTitle(getResources().getQuantityString(R.plurals.selected, count, count));
    }

    /**
     * MenuBuilder is the appcompat menu class. setOptionalIconsVisible makes icons show for items
     * in the overflow too. The instanceof check leaves any other Menu implementation untouched.
     */
    private void forceIconsInMenu(Toolbar toolbar) {
        Menu m = toolbar.getMenu();
        if ( m instanceof MenuBuilder) {
            ((MenuBuilder) m).setOptionalIconsVisible(true);
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();

        long selectedItem = args.getLong("selectionId");
        long currentFolder = args.getLong("folderId");
        boolean isPoi = args.getBoolean("selectionIsPOI");


        toolbar = view.findViewById(R.id.toolbar);


        // The back icon is tinted white before it is set. The navigation click below only
        // dismisses, so it posts no result.
        Drawable closeIcon  = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_back, null);
        DrawableCompat.setTint(closeIcon, Color.WHITE);
        toolbar.setNavigationIcon(closeIcon);

        toolbar.inflateMenu(R.menu.poi_list_actionmode_menu);

        // Tints every item that has an icon: the toggle-selection item white and all the others
        // black.
        for ( int i = 0 ; i < toolbar.getMenu().size() ; i++ ) {
            MenuItem menuItem = toolbar.getMenu().getItem(i);
            Drawable drawable = menuItem.getIcon();

            if (drawable != null) {
                if ( menuItem.getItemId() == R.id.action_toggle_selection )
                    DrawableCompat.setTint(DrawableCompat.wrap(drawable), Color.WHITE);
                else
                    DrawableCompat.setTint(DrawableCompat.wrap(drawable), Color.BLACK);
            }

        }

        // Called after the menu is inflated, since before that there is no menu to adjust.
        forceIconsInMenu(toolbar);

        toolbar.setNavigationOnClickListener(v -> dismiss());

        // Every branch returns true, marking the click as handled. An item id not listed here does
        // nothing.
        toolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_move: {
                    setResult(ACTION_MOVE);
                    break;
                }
                case R.id.action_toggle_selection:
                    // Changes the selection without closing the dialog. The title is refreshed
                    // through the adapter's selection callbacks.
                    poiListAdapter.toggleAll();
                    break;
                case R.id.action_export:
                    setResult(ACTION_EXPORT);
                    break;
                case R.id.action_marker_style:
                    setResult(ACTION_EDIT_MARKER_STYLE);
                    break;
                case R.id.action_delete:
                    setResult(ACTION_DELETE);
                    break;

            }
            return true;
        });

        poiList = view.findViewById(R.id.poi_list);
        // Tells the RecyclerView that adapter changes do not alter its own size.
        poiList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        poiList.setLayoutManager(layoutManager);

        VerticalSpaceItemDecoration itemDecoration = new VerticalSpaceItemDecoration(4);
        poiList.addItemDecoration(itemDecoration);

        poiListAdapter = new POIListAdapter(getContext());
        // Turned on before any data arrives, so clicks toggle selection instead of opening items.
        poiListAdapter.setSelectionMode(true);

        poiListAdapter.setListener(new POIListAdapter.Listener() {

                                       @Override
                                       public void onPOIClicked(POIListAdapter.POIInfo poi) {
                                           // A click flips the item's selected flag, and the title
                                           // is recounted right after.
                                           poiListAdapter.selectPOI(poi.id, !poi.selected);
                                           updateTitle();

                                       }

                                       @Override
                                       public void onPOISelectionChanged(long id, boolean checked) {
                                            updateTitle();
                                       }

                                       @Override
                                       public void onFolderVisibilityChanged(long id, boolean visible) {
                                       }

                                       @Override
                                       public void onFolderClicked(POIListAdapter.FolderInfo folder) {
                                           poiListAdapter.selectFolder(folder.id, !folder.selected);
                                           updateTitle();
                                       }

                                       @Override
                                       public void onFolderSelectionChanged(long id, boolean checked) {
                                           updateTitle();
                                       }

                                       @Override
                                       public void onLongClick(int hits) {

                                        }

                                        @Override
                                        public void onShowFolderActions(long id) {

                                       }

                                        @Override
                                        public void onShowPOIActions(long id) {

                                        }

                                   });

        poiList.setAdapter(poiListAdapter);

        // Scoped to this fragment, so loaded data survives a configuration change.
        model = new ViewModelProvider(this).get(POIListViewModel.class);

        model.getData().observe(this, new Observer<POIListViewModel.ListData>() {
            @Override
            public void onChanged(POIListViewModel.ListData listData) {
                // Every data change repopulates the list with the starting item and its kind from
                // the arguments, then refreshes the count.
                poiListAdapter.populate(listData.pois, listData.folders, isPoi, selectedItem);
                updateTitle();

            }
        });

        // The folder is assigned before load() is called, so it is in place when loading starts.
        model.currentFolder = currentFolder;
        model.load();

        // Pads the toolbar's top by the system-bar inset, keeping it below the status bar. For
        // example, a top inset of 63 px gives 63 px of top padding. Returning CONSUMED stops the
        // insets from passing further down.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
            Insets inset = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            toolbar.setPadding(0, inset.top, 0, 0);
            return WindowInsetsCompat.CONSUMED;
        });
    }

}
