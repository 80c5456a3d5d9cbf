/*
 * Shows one folder of a track catalog as a list of its subfolders followed by its tracks, and lets
 * the user browse into folders, select several rows, and open dialogs to import, export, move,
 * rename, delete or restyle items. The current location is a stack of folder ids whose top is the
 * folder on screen, and model.currentFolder is set to the same id in every place that pushes, pops
 * or restores the stack. Dialogs are shown with this fragment as their target and call back
 * through the Listener methods below. Those callbacks either write to the database or ask the
 * TrackListViewModel to do the work, and the LiveData observers registered in onCreate refresh the
 * adapter and hide the progress bar that startTask showed. onCreate must run before onViewCreated,
 * because the view setup reads db, model and folderStack.
 */
package com.misanix.hellaspath.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.ActionMenuView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.dialogs.CatalogAddDialog;
import com.misanix.hellaspath.dialogs.DeleteTracksDialog;
import com.misanix.hellaspath.dialogs.ExportDialog;
import com.misanix.hellaspath.dialogs.FolderContextMenu;
import com.misanix.hellaspath.dialogs.ImportDialog;
import com.misanix.hellaspath.dialogs.ImportKMLTrackDialog;
import com.misanix.hellaspath.dialogs.ImportTrackDialog;
import com.misanix.hellaspath.dialogs.KmlImportDialog;
import com.misanix.hellaspath.dialogs.LineStyleDialog;
import com.misanix.hellaspath.dialogs.MoveTracksDialog;
import com.misanix.hellaspath.dialogs.NewFolderDialog;
import com.misanix.hellaspath.dialogs.POIMarkerStyleDialog;
import com.misanix.hellaspath.dialogs.RenameFolderDialog;
import com.misanix.hellaspath.dialogs.RenameTrackDialog;
import com.misanix.hellaspath.dialogs.TrackContextMenu;
import com.misanix.hellaspath.dialogs.TracksSortDialog;
import com.misanix.hellaspath.model.Folder;
import com.misanix.hellaspath.model.Importer;
import com.misanix.hellaspath.model.LineStyle;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.model.Track;
import com.misanix.hellaspath.model.TrackListViewModel;
import com.misanix.hellaspath.model.TrackLogDatabase;
import com.misanix.hellaspath.ui.BreadCrumbView;
import com.misanix.hellaspath.ui.VerticalSpaceItemDecoration;
import com.misanix.hellaspath.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;

import org.osmdroid.util.BoundingBox;

/**
 * Implements every dialog listener so that a dialog shown with setTargetFragment(this) can call
 * back here. Some callbacks open the next dialog in a chain: the file picker leads to
 * ImportTrackDialog, which leads to ImportDialog. The rest hand their work to the database or to
 * the view model.
 */
public class TrackListFragment extends Fragment implements FolderContextMenu.Listener, TrackContextMenu.Listener,
        NewFolderDialog.Listener, MoveTracksDialog.Listener, RenameTrackDialog.Listener,
        RenameFolderDialog.Listener, ImportTrackDialog.Listener, ImportKMLTrackDialog.Listener,
        DeleteTracksDialog.Listener, KmlImportDialog.Listener, ImportDialog.Listener,
        LineStyleDialog.Listener, POIMarkerStyleDialog.Listener, ExportDialog.Listener, CatalogAddDialog.Listener {

    public static final String KEY_RESULT_TRACK_ACTION = "track_list_action";
    static final String EXTRA_TRACK_ID = "track_id";

    private static final int KEY_UPLOAD_TRACK = 0;
    /**
     * Request code for the save-document chooser opened after an export. onActivityResult matches
     * it to copy the exported file to the place the user chose.
     */
    private static final int KEY_EXPORT_TRACK = 1;

    RecyclerView        trackList;
    TrackLogDatabase db;
    TracksAdapter tracksAdapter;
    ProgressBar progressBar;
    /**
     * Non-null only while multi-selection is active. Click handlers test it to decide between
     * selecting a row and opening it, and onDestroyActionMode sets it back to null.
     */
    ActionMode actionMode;
    /**
     * Bottom bar holding the selection actions. It is visible only while actionMode is active and
     * takes the place of the FAB.
     */
    ActionMenuView actionMenuView;
    FloatingActionButton fab;
    SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    SharedPreferences sharedPreferences;
    /**
     * Holds currentFolder. The observers compare it with the top of folderStack and drop results
     * that belong to a folder the user has already left.
     */
    TrackListViewModel model;
    BreadCrumbView breadCrumbView;

    /**
     * Temporary export output, set by the export-result observer. onActivityResult copies it to
     * the chosen destination and then deletes it and clears this field.
     */
    File exportedFile = null;
    /**
     * Folder ids from the current folder (top, returned by peek) down to the root 0, which
     * onCreate pushes on a fresh start. It is saved as JSON in onSaveInstanceState so the location
     * survives recreation.
     */
    Deque<Long> folderStack = new ArrayDeque<>();


    /**
     * The listener is built here so it exists before onCreate registers it with the default
     * preferences.
     */
    public TrackListFragment() {
        prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // A change to either sort preference triggers a full reload, so the list is
                // queried again in the new order. Changes to any other key are ignored.
                if (key.equals("tracks_sort_by"))
                    reload();
                else if (key.equals("tracks_sort_order"))
                    reload();

            }
        };
    }

    @Override
    public void onCreateFolderAction() {
        // NewFolderDialog reports the chosen name through onCreateFolder, which creates the folder
        // under the current stack top.
        NewFolderDialog dlg = new NewFolderDialog();
        dlg.setTargetFragment(TrackListFragment.this, 0);
        dlg.show(getParentFragmentManager(), null);
    }

    @Override
    public void onImportAction() {
        chooseFile();
    }

    /**
     * Opens a system picker for any openable file. The chosen Uri comes back to onActivityResult
     * with request code 0, which starts the import flow.
     */
    private void chooseFile() {
        // ACTION_GET_CONTENT lets the user pick a file of any type.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");

        // Filter to only show results that can be "opened", such as a
        // file (as opposed to a list of contacts or timezones)
        intent.addCategory(Intent.CATEGORY_OPENABLE);


        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_file)), 0);
        } catch (ActivityNotFoundException ex) {
            // Shown when no app can handle the picker intent. Any other failure is only logged,
            // and the user sees nothing.
            Toast.makeText(getActivity(), R.string.install_file_manager,
                    Toast.LENGTH_SHORT).show();
        }  catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // A cancelled picker or save dialog ends here, so neither the import nor the copy runs.
        if (resultCode != Activity.RESULT_OK)
            return;

        // Request code 0 is the file picker started in chooseFile.
        if ( requestCode == 0 ) {
            Uri uri = resultData.getData();
            importData(uri);
        }  else if ( requestCode == KEY_EXPORT_TRACK ) {
            Uri uri = resultData.getData();

            // Returns at once when there is no pending export file to copy.
            if ( exportedFile == null || !exportedFile.exists() ) return;

            try  {
                // The destination comes from the document the user created. If the stream is null
                // the copy is skipped, but the temporary file is still deleted below.
                OutputStream out = getContext().getContentResolver().openOutputStream(uri);

                if ( out != null ) {
                    FileUtil.copyFile(new FileInputStream(exportedFile), out, null);
                    out.close();
                }

                // The temporary file is deleted and the field cleared only after a successful
                // copy. If an IOException is thrown, both stay as they are.
                exportedFile.delete();
                exportedFile = null;

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Importer chooses a type code for the Uri. Codes 0 and 2 go to ImportTrackDialog, code 1 goes
     * to ImportKMLTrackDialog, and any other code shows an unsupported-type toast.
     */
    private void importData(Uri uri) {

        int type = Importer.getTypeFromUri(getContext(), uri);

        // items imported while at the top level go to folder 2
        if ( type == 0 || type == 2 ) {
            // Target folder example: at the root the stack top is 0, so 2L is passed; inside
            // folder 17 the import goes to 17. currentFolder() requires a non-empty stack.
            ImportTrackDialog dlg = ImportTrackDialog.newInstance(
                    uri, type, currentFolder() != 0 ? currentFolder() : 2L);

            dlg.setTargetFragment(TrackListFragment.this, 0);
            dlg.show(getParentFragmentManager(), "ImportTrackDialog");

        } else if ( type == 1 ) {
            ImportKMLTrackDialog dlg = ImportKMLTrackDialog.newInstance(
                    uri, currentFolder() != 0 ? currentFolder(): 2L);

            dlg.setTargetFragment(TrackListFragment.this, 0);
            dlg.show(getParentFragmentManager(), "ImportTrackDialog");

        } else
            Toast.makeText(getActivity(), R.string.unsupported_file_type_msg, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onExportItems(ArrayList<Long> tracks, ArrayList<Long> folders, String format, int opt_flags, boolean hiddenTracks, boolean hiddenFolders, boolean compress) {
        // The progress bar stays visible until the export-result observer in onCreate receives the
        // model's result and calls stopTask.
        startTask();
        model.export(tracks, folders, format, opt_flags, hiddenTracks, hiddenFolders, compress);
    }

    /**
     * Final step of the non-KML import chain. The map zooms to the imported extent when a bounding
     * box is given. The list reloads only if the import went into the folder on screen, so imports
     * into other folders cause no query. The host activity must be a MapActivity, or the cast
     * throws.
     */
    @Override
    public void onImportFinished(long folderId, BoundingBox bbox) {
        if ( bbox != null ) {
            MapActivity activity = (MapActivity) getActivity();
            if (activity != null) {
                activity.zoomToBoundingBox(bbox);
            }
        }

        if ( model.currentFolder == folderId ) reload();
    }

    @Override
    public void onImportFailed() {
        Toast.makeText(getActivity(), R.string.import_failed_msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Second step of the KML chain: ImportKMLTrackDialog hands over the user's choices, and
     * KmlImportDialog carries them out and reports through onImportKMLFinished or
     * onImportKMLFailed.
     */
    @Override
    public void onImportKMLTrack(Uri uri, String name, long folder, boolean hidden, boolean trackonly) {
        KmlImportDialog dlg = KmlImportDialog.newInstance(uri, name, folder, hidden, trackonly);
        dlg.setTargetFragment(TrackListFragment.this, 0);
        dlg.show(getParentFragmentManager(), "kmldownload dialog");
    }

    /**
     * Second step of the general import chain. ImportDialog reports back through onImportFinished
     * or onImportFailed.
     */
    @Override
    public void onImportTrack(Uri uri, int type, String name, long folder, boolean hidden) {
        ImportDialog dlg = ImportDialog.newInstance(uri, type, name, folder, hidden);
        dlg.setTargetFragment(TrackListFragment.this, 0);
        dlg.show(getParentFragmentManager(), "download dialog");
    }



    @Override
    public void onImportKMLFinished(long folder, BoundingBox bbox) {

        // Same handling as onImportFinished: zoom when there is an extent, and reload only when
        // the target folder is the one on screen.
        if ( bbox != null ) {
            MapActivity activity = (MapActivity) getActivity();
            if (activity != null) {
                activity.zoomToBoundingBox(bbox);
            }
        }

        if ( model.currentFolder == folder ) reload();
    }

    @Override
    public void onImportKMLFailed() {
        Toast.makeText(getActivity(), R.string.import_failed_msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLineStyleChanged(final ArrayList<Long> tracks, final ArrayList<Long> folders, final LineStyle update) {
        startTask();
        // Posting defers the database updates to a later main-thread message, so they run after
        // this dialog callback has returned. The work itself still runs on the main thread, and
        // stopTask is called once both updates finish.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                db.updateFoldersLineStyle(folders, update);
                db.updateTracksLineStyle(tracks, update);

                stopTask();
            }
        });
    }

    @Override
    public void onMoveItems(ArrayList<Long> tracks, ArrayList<Long> folders, long targetFolder) {
        // The model carries out the move. This callback does not touch the progress bar.
        model.moveItems(tracks, folders, targetFolder);
    }

    @Override
    public void onCreateFolder(String name) {
        // The new folder is created under the folder on screen, which is the stack top, and then
        // the list is reloaded so the new folder appears.
        TrackLogDatabase.getInstance(getContext()).createFolder(name, folderStack.peek());
        reload();
    }

    @Override
    public void onRenameFolder(long folderId, String name) {
        model.renameFolder(folderId, name);
    }

    @Override
    public void onRenameTrack(long trackId, String name) {
            model.renameTrack(trackId, name);
    }

    @Override
    public void onDeleteItems(ArrayList<Long> tracks, ArrayList<Long> folders) {
        // The progress bar is hidden by whichever model observer receives the result of the
        // delete.
        startTask();
        model.deleteItems(tracks, folders);
    }

    @Override
    public void onPOIMarkerStyleChanged(int type, final ArrayList<Long> tracks, final ArrayList<Long> folders, final MarkerStyle update) {
        // Only style type 2 is applied. Both places in this class that open POIMarkerStyleDialog
        // pass 2, and any other type is ignored.
        if ( type == 2 ) {

            startTask();
            // Deferred to a later main-thread message for the same reason as onLineStyleChanged.
            // Folder styles are written before track styles.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    db.updateFoldersMarkerStyle(folders, update);
                    db.updateTracksMarkerStyle(tracks, update);

                    stopTask();
                }
            });
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        // Adds the fragment's items to the activity's options menu. onViewCreated turns this on
        // with setHasOptionsMenu(true).
        menuInflater.inflate(R.menu.track_list_menu, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Also reached from the bottom action menu, whose items delegate here. In each selection
        // action the selected ids are read before actionMode.finish(), because finishing runs
        // onDestroyActionMode, which clears the selection. In the other order the dialogs would
        // get empty lists.
        switch (item.getItemId())
        {

            case R.id.action_export:
                exportItems(tracksAdapter.getSelectedTracks(), tracksAdapter.getSelectedFolders());

                actionMode.finish();
                return true;


            case R.id.action_move:
                MoveTracksDialog dlg = MoveTracksDialog.newInstance(tracksAdapter.getSelectedTracks(), tracksAdapter.getSelectedFolders(), 0L);
                dlg.setTargetFragment(TrackListFragment.this, 0);
                dlg.show(getParentFragmentManager(), "MoveTracksDialog");

                actionMode.finish();
                return true;

            case R.id.action_delete:


                DeleteTracksDialog dlg1 = DeleteTracksDialog.newInstance(tracksAdapter.getSelectedTracks(), tracksAdapter.getSelectedFolders());
                dlg1.setTargetFragment(TrackListFragment.this, 0);
                dlg1.show(getParentFragmentManager(), "DeleteTracksDialog");


                actionMode.finish();
                return true;

            case R.id.action_marker_style:


                // Opens the dialog for every selected track and folder, starting from the
                // catalog's default marker style read from a raw resource.
                POIMarkerStyleDialog mdlg =
                        POIMarkerStyleDialog.newInstance(
                                2,
                                tracksAdapter.getSelectedTracks(),
                                tracksAdapter.getSelectedFolders(),
                                MarkerStyle.fromResource(getContext(), R.raw.catalog_marker_style), true);

                mdlg.setTargetFragment(TrackListFragment.this, 0);
                mdlg.show(getParentFragmentManager(), "MarkerStyleDialog");


                actionMode.finish();

                return true;

            case R.id.action_line_style:

                // Same pattern as the marker style: all selected items, starting from the default
                // line style read from a raw resource.
                LineStyleDialog dlg2 = LineStyleDialog.newInstance(
                        tracksAdapter.getSelectedTracks(), tracksAdapter.getSelectedFolders(),
                        LineStyle.fromResource(getContext(), R.raw.catalog_line_style), true);

                dlg2.setTargetFragment(TrackListFragment.this, 0);
                dlg2.show(getParentFragmentManager(), "LineStyleDialog");


                actionMode.finish();

                return true;

            case R.id.action_sort:


                // The sort dialog does not end the action mode; a sort that changes preferences
                // reloads the list through prefListener.
                TracksSortDialog dlg3 = new TracksSortDialog();
                dlg3.setTargetFragment(TrackListFragment.this, 0);
                dlg3.show(getParentFragmentManager(), null);

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Drives multi-selection. While the mode is active the bottom action bar replaces the FAB, and
     * when it ends the selection is cleared and the FAB comes back.
     */
    private class ActionModeCallback implements ActionMode.Callback
    {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            // inflate contextual menu
            mode.getMenuInflater().inflate(R.menu.track_list_cab_menu, menu);
            actionMenuView.setVisibility(View.VISIBLE);
            fab.hide();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            // Returning false tells the framework the menu was not changed, so nothing is rebuilt
            // here.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            switch (item.getItemId()) {
                case R.id.action_select_all:
                    // toggleAll returns false when every row was already selected, so a second
                    // "select all" ends the selection mode.
                    if ( !tracksAdapter.toggleAll() )
                        mode.finish();

                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // Runs however the mode ends, whether by the back button, an action, or
            // populateTrackList after a reload. The position-based selection is dropped here so it
            // cannot point at the wrong rows later.
            tracksAdapter.removeSelection();
            actionMode = null;
            actionMenuView.setVisibility(View.GONE);
            fab.show();
        }
    }



    /**
     * Toggles one row and keeps the action mode in step with the count. Example: the first
     * long-press takes the count from 0 to 1 and starts the mode. Deselecting the last selected
     * row takes it back to 0 and finishes the mode. The host activity must be a BaseActivity for
     * the cast to work.
     */
    private void onSelectItem(int position) {


        tracksAdapter.getItem(position);


        tracksAdapter.toggleSelection(position);
        boolean hasCheckedItems = tracksAdapter.getSelectedCount() > 0;

        if (hasCheckedItems && actionMode == null)
            // there are some selected items, start the actionMode
            actionMode = ((BaseActivity)getActivity()).startSupportActionMode(new ActionModeCallback());
        else if (!hasCheckedItems && actionMode != null)
            // there no selected items, finish the actionMode
            actionMode.finish();

        // The title shows the count through a plural resource, for example "3 selected". The count
        // is passed both to pick the plural form and as the format argument.
        if (actionMode != null)
            actionMode.setTitle(getResources().getQuantityString(R.plurals.selected, tracksAdapter.getSelectedCount(), tracksAdapter.getSelectedCount()));
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Needed before onCreateOptionsMenu will be called for this fragment.
        setHasOptionsMenu(true); // Activity menu

        trackList = (RecyclerView) view.findViewById(R.id.track_list);
        trackList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        trackList.setLayoutManager(layoutManager);
        VerticalSpaceItemDecoration spaceDec = new VerticalSpaceItemDecoration(4);
        trackList.addItemDecoration(spaceDec);


        // The adapter is created here and not in onCreate because it is tied to this view's
        // RecyclerView. Observers from onCreate reach it through the tracksAdapter field.
        tracksAdapter = new TracksAdapter(getContext());

        final TextView tv = (TextView) view.findViewById(R.id.track_list_msg);

        // Shows the empty-folder message when the list has no rows. populateTrackList ends with
        // notifyDataSetChanged, so the message is checked again after every load.
        tracksAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (tracksAdapter.items.size() == 0) tv.setVisibility(View.VISIBLE);
                else tv.setVisibility(View.GONE);
            }
        });

        trackList.setAdapter(tracksAdapter);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);


        actionMenuView = (ActionMenuView) view.findViewById(R.id.bottom_action_menu);
        Menu bottomMenu = actionMenuView.getMenu();
        // The selection actions are put into the bottom bar rather than the action mode's own
        // menu, which only holds select-all.
        getActivity().getMenuInflater().inflate(R.menu.track_list_actionmode_menu, bottomMenu);

        for (int i = 0; i < bottomMenu.size(); i++) {
            Drawable drawable = bottomMenu.getItem(i).getIcon();
            // If we don't mutate the drawable, then all drawable's with this id will have a color
            // filter applied to it.
            drawable.mutate();
            // Tints each icon white, after the mutate above, so the bar's icons contrast with its
            // background.
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

            bottomMenu.getItem(i).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    return onOptionsItemSelected(menuItem); // delegate to the fragment as if it was the activity
                }
            });
        }


        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // CatalogAddDialog calls back through onCreateFolderAction or onImportAction.
                CatalogAddDialog dlg = new CatalogAddDialog();
                dlg.setTargetFragment(TrackListFragment.this, 0);
                dlg.show(getParentFragmentManager(), null);

            }
        });


        breadCrumbView = (BreadCrumbView) view.findViewById(R.id.breadcrumb);


        // Rebuilds the breadcrumb from the database path of the current folder. After recreation
        // this shows the full restored path and not just the root.
        for(Folder f: db.getFolderPath(folderStack.peek()) ) {
            breadCrumbView.addFolder(f.id, f.name);
        }

        breadCrumbView.setListener(new BreadCrumbView.Listener() {
            @Override
            public void onSelectFolder(long folderId) {
                jumpToFolder(folderId);
            }
        });




        // The first load for the current folder. The data observer fills the adapter and hides the
        // progress bar.
        reload();
    }

    /**
     * Pops entries until the chosen folder is on top, then reloads. Example: with the stack 5, 3,
     * 0 (top first), jumping to 3 pops 5, sets the model to 3 and reloads. The comparison unboxes
     * the Long, so it compares values and not references.
     */
    void jumpToFolder(long folderId) {
        // pop folders until the selected one is on top
        while ( !folderStack.isEmpty() ) {
            if ( folderStack.peek() == folderId ) {
                model.currentFolder = folderId;
                reload();
                break;
            }
            folderStack.pop();
        }
    }


    public void startTask() {
        // Shows the progress bar. Each call here is matched by a stopTask in one of the model
        // observers, or, for the style updates, after the posted work finishes.
        progressBar.setVisibility(View.VISIBLE);
    }

    public void stopTask() {
        // INVISIBLE keeps the bar's layout space, so the list does not shift when progress
        // toggles.
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Every reload is asynchronous: model.load publishes ListData, and the observer in onCreate
     * fills the adapter only if the folder still matches the stack top.
     */
    public void reload() {
        startTask();
        model.load();
    }

    // class for each items in the list
    public class ItemInfo {

        /**
         * Id of the folder or track this row shows. getItemId, the selection getters and the
         * context menus read it.
         */
        long id;

        ItemInfo(long id) { this.id = id; }

    }

    /**
     * Returns the top of folderStack. The stack must not be empty, because peek would return null
     * and unboxing it to long would throw.
     */
    long currentFolder() {
        return folderStack.peek();
    }

    /**
     * Folder row data. The observers change title and isVisible in place when the model reports a
     * rename or a visibility change.
     */
    class FolderInfo extends ItemInfo {
        String title;
        boolean isVisible;

        FolderInfo(long id, String title, boolean isVisible) {
            super(id);

            this.title = title;
            this.isVisible = isVisible;

        }

    }

    class TrackInfo extends ItemInfo {
        /**
         * The Track object is edited in place by the track observer, so a rename or visibility
         * change can be shown without reloading the folder.
         */
        Track track;

        TrackInfo(Track track) {
            super(track.id);
            this.track = track;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // db is needed before onViewCreated reads the folder path for the breadcrumb.
        db = TrackLogDatabase.getInstance(getContext());

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        sharedPreferences.registerOnSharedPreferenceChangeListener(prefListener);

        // The view model outlives configuration changes, but currentFolder is set again below,
        // from the saved stack or to 0.
        model = new ViewModelProvider(this).get(TrackListViewModel.class);

        // The observers use the fragment itself as lifecycle owner, so they are registered once
        // per fragment instance and not once per view.
        model.getData().observe(this, new Observer<TrackListViewModel.ListData>() {
            @Override
            public void onChanged(TrackListViewModel.ListData listData) {


                // Results for a folder other than the one on screen are dropped, but stopTask
                // still runs so the progress bar is hidden.
                if (model.currentFolder == currentFolder()) {

                    tracksAdapter.populateTrackList(listData.tracks, listData.folders, model.currentFolder);
                }



                stopTask();
            }
        });

        model.getTrack().observe(this, new Observer<TrackListViewModel.ItemData>() {
            @Override
            public void onChanged(TrackListViewModel.ItemData data) {


                if (model.currentFolder == currentFolder()) {

                    TrackInfo info = tracksAdapter.getTrackInfoById(data.id);
                    if ( info != null ) {
                        // Field 0 carries a new track name and field 1 a new visibility flag.
                        // Other field values change nothing but still refresh and stop the
                        // progress.
                        if ( data.field == 0 ) info.track.name = data.name;
                        else if ( data.field == 1 ) info.track.visible = data.visible;

                        tracksAdapter.notifyDataSetChanged();
                    }


                }

                stopTask();
            }
        });

        model.getFolder().observe(this, new Observer<TrackListViewModel.ItemData>() {
            @Override
            public void onChanged(TrackListViewModel.ItemData data) {


                if (model.currentFolder == currentFolder()) {

                    FolderInfo info = tracksAdapter.getFolderInfoById(data.id);
                    // Field 0 is a folder rename and field 1 a visibility change. In field 2 the
                    // model delivers the folder's extent after computeFolderExtents.
                    if ( data.field == 0 )  {
                        info.title = data.name;
                        tracksAdapter.notifyDataSetChanged();
                    } else if ( data.field == 1 ) info.isVisible = data.visible;
                    else if ( data.field == 2 ) {
                        // zoom to bbox

                        if ( data.bbox != null ) {
                            // Before zooming, the folder is marked visible in the database so its
                            // content is drawn in the area the map zooms to.
                            db.setFoldersVisibility(new ArrayList<>(Arrays.asList(Long.valueOf(data.id))), true, true);

                            MapActivity activity = (MapActivity) getActivity();
                            if (activity != null) {
                                activity.zoomToBoundingBox(data.bbox);
                            }
                        }
                    }


                }

                stopTask();
            }
        });

        model.getExportResult().observe(this, new Observer<TrackListViewModel.ExportResult>() {
            @Override
            public void onChanged(TrackListViewModel.ExportResult exportResult) {

                // A null result and a result whose flag is false both show the same failure toast.
                if ( exportResult == null || !exportResult.result.result ) {
                    Toast.makeText(getActivity(), R.string.export_failed_msg, Toast.LENGTH_SHORT).show();
                } else {
                    String path = exportResult.result.outputPath;
                    exportedFile = new File(path);

                    // The model's output path must exist on disk before it can be shared or
                    // copied.
                    if ( !exportedFile.exists() ) {
                        Toast.makeText(getActivity(), R.string.export_failed_msg, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The FileProvider authority string must match a provider declared in the app
                    // manifest, or getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(getActivity(),  "com.misanix.hellaspath.provider", exportedFile);

                    // Share option: sends the exported file as a stream and grants the receiving
                    // app read access to the content Uri.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType(exportResult.result.type);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_track_subject));
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // Save option: asks the system for a new document of the export's MIME type,
                    // with the exported file's name suggested as the title.
                    Intent createIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    createIntent.setType(exportResult.result.type);
                    createIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    createIntent.putExtra(Intent.EXTRA_TITLE, FileUtil.getFileNameForUri(getActivity(),  uri, false));
                    createIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // The chooser's main target is saving to a document, and the share intent is
                    // added as an extra choice. When a document is created, onActivityResult
                    // receives its Uri under KEY_EXPORT_TRACK and copies exportedFile into it.
                    Intent chooserIntent = Intent.createChooser(createIntent, getString(R.string.export_track));

                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { shareIntent });
                    chooserIntent.putExtra("src", path);

                    startActivityForResult(chooserIntent, KEY_EXPORT_TRACK);
                }

                stopTask();
            }
        });

        // Restores the folder stack. The JSON array lists ids from top to bottom and is read back
        // in the same order, so peek still returns the folder that was on screen, and the model is
        // set to match.
        if ( savedInstanceState != null ) {
            String json = savedInstanceState.getString("folders");
            if ( json != null ) {
                Gson gson = new Gson();
                Type type = new TypeToken<Deque<Long>>() {}.getType();
                folderStack = gson.fromJson(json, type);
                model.currentFolder = folderStack.peek();
            }
        } else {
            // A fresh start opens the root folder, id 0.
            folderStack.push(0L);
            model.currentFolder = 0L;
        }
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Gson gson = new Gson();
        // Saves the folder stack as JSON under "folders", the key onCreate reads when restoring.
        outState.putString("folders", gson.toJson(folderStack));
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout must contain the list, the message text, the progress bar, the bottom action
        // menu, the FAB and the breadcrumb that onViewCreated looks up.
        return inflater.inflate(R.layout.fragment_track_list, container, false);
    }

    /**
     * Backs the list with one ItemInfo per row, folders first and then tracks. Selection is kept
     * by row position, not by id, so any reload ends the action mode and drops the selection.
     */
    public class TracksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        ArrayList<ItemInfo> items = new ArrayList<>();
        /**
         * Id lookups used by the observers to update a single row without reloading.
         */
        HashMap<Long, TrackInfo> trackMap = new HashMap<>();
        HashMap<Long, FolderInfo> folderMap = new HashMap<>();
        /**
         * Holds only the selected positions, with value true. Unselecting deletes the entry, so
         * size() is the number of selected rows.
         */
        private SparseBooleanArray selectedItemsIds;
        int position;

        /**
         * View types returned by getItemViewType. onCreateViewHolder builds a folder row for
         * FOLDER_VIEW and a track row for any other value.
         */
        final static int FOLDER_VIEW = 0, TRACK_VIEW = 1;


        Context context;

        TracksAdapter(Context context) {

            this.context = context;

            selectedItemsIds = new SparseBooleanArray();
        }

        /**
         * Returns null when the id is not among the folders stored by populateTrackList.
         */
        FolderInfo getFolderInfoById(long id) {
            FolderInfo info = folderMap.get(id);
            if ( info != null ) return info;
            else return null;
        }

        /**
         * Replaces the row list with the given folders followed by the given tracks, fills the id
         * maps, ends any selection and redraws. An empty folder leaves items empty, which shows
         * the empty-list message.
         */
        private void populateTrackList(ArrayList<Track> tracks, ArrayList<Folder> folders, long parent) {


            items.clear();

            trackMap.clear();

            for(Folder f: folders) {
                FolderInfo item = new FolderInfo(f.id, f.name, f.visible);
                folderMap.put(f.id, item);
                items.add(item);
            }

            for (Track track : tracks) {

                TrackInfo trkInfo = new TrackInfo(track);
                trackMap.put(track.id, trkInfo);
                items.add(trkInfo);
            }

            // The rows have just been replaced, so the old position-based selection no longer
            // matches them. Finishing the mode clears it.
            if ( actionMode != null )
                actionMode.finish();

            notifyDataSetChanged();

        }


        void toggleSelection(int position) {

            // SparseBooleanArray.get returns false for positions never stored, so an unselected
            // row becomes selected.
            selectView(position, !selectedItemsIds.get(position));
        }

        // Select all items
        boolean toggleAll() {

            // Marks every row selected and reports whether anything was added. Example: with 3
            // rows and 1 selected, rows 0 to 2 are marked, the title becomes 3, and true is
            // returned. With all 3 already selected, false is returned and the caller ends the
            // mode.
            boolean selectionComplete = true;

            for (int i = 0; i < items.size(); i++) {
                if ( !selectedItemsIds.get(i) ) {
                    selectedItemsIds.put(i, true);
                    selectionComplete = false;
                }
            }

            if ( selectionComplete ) {  // everything was already selected, the caller ends the action mode
                for (int i = 0; i < items.size(); i++) {
                    selectedItemsIds.put(i, true);
                }

                notifyDataSetChanged();
                return false;
            } else {
                if ( actionMode != null )
                    actionMode.setTitle(getResources().getQuantityString(R.plurals.selected,
                            tracksAdapter.getSelectedCount(),
                            tracksAdapter.getSelectedCount()));

                notifyDataSetChanged();

                return true;
            }
        }



        public void removeSelection() {

            // A new empty array drops every selection at once; the redraw then restores the normal
            // row look.
            selectedItemsIds = new SparseBooleanArray();
            notifyDataSetChanged();
        }

        /**
         * Put or delete selected position into SparseBooleanArray
         */
        void selectView(int position, boolean value) {
            // Storing only true entries keeps getSelectedCount equal to the number of selected
            // rows.
            if (value)
                selectedItemsIds.put(position, value);
            else
                selectedItemsIds.delete(position);
            notifyDataSetChanged();
        }

        /**
         * Get total selected count
         */
        int getSelectedCount() {
            // Equal to the number of selected rows, because only true entries are stored.
            return selectedItemsIds.size();
        }

        /**
         * Return all selected ids
         */
        public ArrayList<Long> getSelectedItems() {
            // Turns selected positions into ids in row order. Folder and track ids are mixed in
            // the result.
            ArrayList<Long> selectedItems = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (selectedItemsIds.get(i)) {
                    selectedItems.add(items.get(i).id);
                }
            }
            return selectedItems;
        }

        /**
         * Return the ids of all selected tracks
         */
        public ArrayList<Long> getSelectedTracks() {
            // Keeps only selected rows that are tracks, so the ids can go to the database track
            // methods.
            ArrayList<Long> selectedItems = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (selectedItemsIds.get(i)  ) {

                    ItemInfo item = items.get(i);
                    if ( item instanceof TrackInfo )
                        selectedItems.add(item.id);
                }
            }
            return selectedItems;
        }

        /**
         * Return the ids of all selected folders
         */
        public ArrayList<Long> getSelectedFolders() {
            // Keeps only selected rows that are folders. With getSelectedTracks this splits a
            // mixed selection into the two lists that the dialogs expect.
            ArrayList<Long> selectedItems = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (selectedItemsIds.get(i)  ) {
                    ItemInfo item = items.get(i);
                    if ( item instanceof FolderInfo )
                        selectedItems.add(item.id);
                }
            }

            return selectedItems;
        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder;

            View v;

            if ( viewType == FOLDER_VIEW ) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_tracks_folder, parent, false);
                holder = new FolderViewHolder(v);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The current adapter position is read at click time, not the position
                        // from creation, so the lookup matches the row actually tapped.
                        int position = holder.getAdapterPosition();

                        FolderInfo info = (FolderInfo) items.get(position);

                        // In selection mode a tap toggles the row instead of opening the folder.
                        if (actionMode != null) {
                            onSelectItem(position);
                        } else {

                            // The stack, the breadcrumb and the model's folder are changed
                            // together, so the data observer's check accepts the reload that
                            // follows.
                            folderStack.push(info.id);
                            breadCrumbView.addFolder(info.id, info.title);

                            model.currentFolder = info.id;

                            reload();
                        }
                    }

                });



            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_track, parent, false);
                holder = new TrackViewHolder(v);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = holder.getAdapterPosition();

                        TrackInfo item = (TrackInfo) items.get(position);

                        // Outside selection mode a tap opens the track's details on top of this
                        // list. The back-stack entry lets the back button return here.
                        // commitAllowingStateLoss lets the commit go ahead even after the state
                        // has been saved.
                        if (actionMode == null) {
                            TrackDetailsFragment fragment = TrackDetailsFragment.newInstance(item.id);

                            FragmentManager fm = getParentFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();

                            ft.add(R.id.fragment_container, fragment);
                            ft.addToBackStack(TrackDetailsFragment.TAG);
                            ft.commitAllowingStateLoss();

                        } else {
                            onSelectItem(position);
                        }
                    }
                });


            }


            // A long-press toggles the row whether or not selection mode is active, and it starts
            // the mode when this is the first selection.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    int position = holder.getAdapterPosition();

                    if ( view instanceof Button ) return false; // propagate to children

                    onSelectItem(position);


                    return true;

                }
            });

            return holder;
        }

        @Override
        public int getItemViewType(int position) {

            // The view type follows the row's class, folder or track. Anything else gives -1,
            // which onCreateViewHolder builds as a track row.
            ItemInfo info = getItem(position);
            if ( info instanceof FolderInfo ) return FOLDER_VIEW;
            else if ( info instanceof TrackInfo ) return TRACK_VIEW;
            else return -1;
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            final int type = holder.getItemViewType();
            final ItemInfo info = items.get(position);
            // The selection is read by position, so the selected look stays with the row position
            // until the selection is cleared.
            boolean isSelected = selectedItemsIds.get(position);
            if ( type == FOLDER_VIEW ) {
                FolderViewHolder h = (FolderViewHolder) holder;
                h.update((FolderInfo)info, isSelected);

            } else {
                TrackViewHolder h = (TrackViewHolder) holder;
                h.update((TrackInfo)info, isSelected);
            }

            // The selection colour is applied on top of what the holder's update set, so selected
            // rows are highlighted on the whole item.
            holder.itemView.setBackgroundColor(selectedItemsIds.get(position) ? getResources().getColor(R.color.list_selection) : Color.TRANSPARENT);

        }

        @Override
        public long getItemId(int position) {
            // Returns the row's folder or track id.
            return items.get(position).id;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        ItemInfo  getItem(int position){ return items.get(position);}

        TrackInfo getTrackInfoById(long id) {
            // Returns null when no track with this id is in the list shown, and the observer then
            // skips the update.
            TrackInfo tinfo = trackMap.get(id);
            if ( tinfo != null ) return tinfo;
            else return null;
        }

        void removeTrack(long id) {

            for( int i=0 ; i<items.size() ; i++) {
                if ( items.get(i).id == id ) {
                    items.remove(i);

                }
            }
        }

        /**
         * Position of the last row whose action button was tapped. It is set just before a context
         * menu opens.
         */
        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }


        /**
         * Folder row: title, folder icon, a visibility checkbox and a button that opens the
         * folder's context menu.
         */
        class FolderViewHolder extends RecyclerView.ViewHolder {

            TextView folderTitle;
            ImageView folderIcon;
            CheckBox folderDisplay;
            Button folderActions;

            public FolderViewHolder(View v) {
                super(v);

                folderTitle = v.findViewById(R.id.folder_title);
                folderIcon = v.findViewById(R.id.folder_icon);
                folderDisplay = v.findViewById(R.id.folder_display_btn);
                folderActions = v.findViewById(R.id.folder_actions_btn);

                // The context menu reports the chosen action through onFolderAction, with the id
                // of the folder tapped.
                folderActions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        int position = getAdapterPosition();

                        tracksAdapter.setPosition(position);


                        FolderContextMenu dialog = FolderContextMenu.newInstance(items.get(position).id);
                        dialog.setTargetFragment(TrackListFragment.this, 0);
                        dialog.show(getParentFragmentManager(), "cm");
                    }
                });

            }

            public void update(final FolderInfo info, boolean selected ) {



                folderDisplay.setVisibility(View.VISIBLE);

                // The old listener is removed before the checkbox is set below. Otherwise
                // rebinding a recycled row would fire the previous row's listener and write a
                // visibility change the user never made.
                folderDisplay.setOnCheckedChangeListener(null);

                // Selected rows hide their action button and checkbox, so a tap in selection mode
                // cannot also change visibility or open a menu.
                if ( selected ) {
                    folderActions.setVisibility(View.GONE);
                    folderDisplay.setVisibility(View.GONE);
                } else {
                    folderActions.setVisibility(View.VISIBLE);
                    folderDisplay.setVisibility(View.VISIBLE);
                }

                folderTitle.setText(info.title);

                folderDisplay.setChecked(info.isVisible);

                // A selected row shows a white check on a blue circle. An unselected row shows the
                // folder icon tinted with the primary colour.
                if ( selected ) {
                    folderIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
                    folderIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_circle_blue));
                    folderIcon.setColorFilter(Color.WHITE);

                } else {
                    folderIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_folder_24px));
                    folderIcon.setBackgroundColor(Color.TRANSPARENT);
                    folderIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                }

                // Attached only after setChecked, so it fires for user taps only. It captures this
                // binding's info, so the change goes to the folder shown.
                folderDisplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                        startTask();
                        model.setFolderVisibility(info.id, b);


                    }
                });

            }
        }

        /**
         * Track row: title, a details grid with date, length and duration, an icon or preview, a
         * visibility checkbox and an actions button.
         */
        class TrackViewHolder extends RecyclerView.ViewHolder {

            TextView trackTitle;
            GridLayout trackInfoLayout;
            TextView trackDate;
            TextView trackLength;
            TextView trackDuration;
            TextView trackVisibility;
            ImageView trackIcon;
            ImageView trackPreview;
            CheckBox trackDisplay;
            Button trackActions;

            public TrackViewHolder(View v) {
                super(v);

                trackTitle = v.findViewById(R.id.track_title);
                trackInfoLayout = v.findViewById(R.id.track_info);
                trackDate = v.findViewById(R.id.track_date);
                trackLength = v.findViewById(R.id.track_length);
                trackDuration = v.findViewById(R.id.track_duration);
                trackVisibility = v.findViewById(R.id.track_visibility);
                trackIcon = v.findViewById(R.id.track_icon);
                trackPreview = v.findViewById(R.id.track_preview);
                trackDisplay = v.findViewById(R.id.track_display_btn);
                trackActions = v.findViewById(R.id.track_actions_btn);

                // The context menu reports the chosen action through onTrackAction, with the id of
                // the track tapped.
                trackActions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        int position = getAdapterPosition();

                        tracksAdapter.setPosition(position);

                        TrackContextMenu dialog = TrackContextMenu.newInstance(items.get(position).id);
                        dialog.setTargetFragment(TrackListFragment.this, 0);
                        dialog.show(getParentFragmentManager(), "cm");

                    }
                });

            }

            public void update(final TrackInfo trackInfo, boolean selected ) {
                if ( selected ) {
                    trackActions.setVisibility(View.GONE);
                    trackDisplay.setVisibility(View.GONE);
                } else {
                    trackActions.setVisibility(View.VISIBLE);
                    trackDisplay.setVisibility(View.VISIBLE);
                }

                trackInfoLayout.setVisibility(View.VISIBLE);

                trackTitle.setText(trackInfo.track.name);

                trackDate.setText(Track.getDateTimeAsString(trackInfo.track.time));

                // Tracks without a recorded duration show the empty duration label instead of a
                // formatted time.
                if ( trackInfo.track.duration != null )
                    trackDuration.setText(context.getResources().getString(R.string.duration_label, Track.getDurationAsString(trackInfo.track.duration.doubleValue())));
                else trackDuration.setText(context.getResources().getString(R.string.duration_label_empty));

                trackLength.setText(context.getResources().getString(R.string.length_label, Track.getLengthAsString(trackInfo.track.length)));

                // Same rule as in the folder row: the old listener is removed before setChecked so
                // rebinding writes no visibility change.
                trackDisplay.setOnCheckedChangeListener(null);

                trackDisplay.setChecked(trackInfo.track.visible);

                trackDisplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isDisplay) {
                        startTask();
                        model.setTrackVisibility(trackInfo.track.id, isDisplay);
                    }
                });

                // Selected rows swap the preview for the check icon. Unselected rows hide the icon
                // and show the preview.
                if ( selected ) {
                    trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
                    trackIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_circle_blue));
                    trackIcon.setColorFilter(Color.WHITE);

                    trackPreview.setVisibility(View.GONE);
                    trackIcon.setVisibility(View.VISIBLE);
                } else {
                    trackIcon.setVisibility(View.GONE);
                    trackPreview.setVisibility(View.VISIBLE);

                    // A track with its own bitmap shows it on a light grey background without
                    // tint. Otherwise a generic route icon in the primary colour is used.
                    if ( trackInfo.track.icon != null ) {
                        trackPreview.setBackgroundColor(Color.LTGRAY);
                        trackPreview.setImageDrawable(new BitmapDrawable(getResources(), trackInfo.track.icon));
                        trackPreview.clearColorFilter();
                    } else {
                        trackPreview.setBackgroundColor(Color.TRANSPARENT);
                        trackPreview.setImageDrawable(getResources().getDrawable(R.drawable.ic_route));
                        trackPreview.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    }
                }
            }
        }

    }


    /**
     * Runs the action picked in a folder's context menu. Each case passes an empty track list and
     * a one-element folder list, so the dialogs act on that folder alone.
     */
    @Override
    public void onFolderAction(long folderId, int action) {
        switch (action) {
            case R.id.action_folder_delete: {
                DeleteTracksDialog dlg = DeleteTracksDialog.newInstance(new ArrayList<>(), new ArrayList<>(Collections.singletonList(folderId)));
                dlg.setTargetFragment(TrackListFragment.this, 0);
                dlg.show(getParentFragmentManager(), "DeleteTracksDialog");

                break;
            }
            case R.id.action_folder_export: {
                exportItems(new ArrayList<>(), new ArrayList<>(Collections.singletonList(folderId)));
                break;
            }
            case R.id.action_folder_line_style: {
                // The folder's current style is read from the database so the dialog opens with
                // the values now in use.
                LineStyle lineStyle = db.getFolderLineStyle(folderId);

                LineStyleDialog dlg = LineStyleDialog.newInstance(new ArrayList<>(), new ArrayList<>(Collections.singletonList(folderId)), lineStyle, true);
                dlg.setTargetFragment(TrackListFragment.this, 0);
                dlg.show(getParentFragmentManager(), "LineStyleDialog");

                break;
            }
            case R.id.action_folder_marker_style: {

                MarkerStyle markerStyle = db.getFolderMarkerStyle(folderId);


                POIMarkerStyleDialog mdlg = POIMarkerStyleDialog.newInstance(2, new ArrayList<Long>(), new ArrayList<Long>(Collections.singletonList(folderId)), markerStyle, true);
                mdlg.setTargetFragment(TrackListFragment.this, 0);
                mdlg.show(getParentFragmentManager(), "MarkerStyleDialog");

                break;
            }
            case R.id.action_folder_move: {
                MoveTracksDialog dlg = MoveTracksDialog.newInstance(new ArrayList<>(), new ArrayList<>(Collections.singletonList(folderId)), 0L);
                dlg.setTargetFragment(TrackListFragment.this, 0);
                dlg.show(getParentFragmentManager(), "MoveFolderDialog");
                break;
            }
            case R.id.action_zoom_map:
                // Nothing zooms here. The model's answer reaches the getFolder observer, whose
                // field-2 branch marks the folder visible and zooms the map.
                model.computeFolderExtents(folderId);

                break;
            case R.id.action_folder_rename: {
                // Passes the folder id and the id of the folder on screen to the rename dialog,
                // which calls back through onRenameFolder.
                RenameFolderDialog dlg = RenameFolderDialog.newInstance(folderId, folderStack.peek());
                dlg.setTargetFragment(TrackListFragment.this, 0);
                dlg.show(getParentFragmentManager(), "RenameFolderDialog");
                break;
            }
        }
    }

    /**
     * ExportDialog collects the format and options and calls back through onExportItems with these
     * id lists.
     */
    private void exportItems(ArrayList<Long> tracks, ArrayList<Long> folders) {
        ExportDialog dlg = ExportDialog.newInstance(tracks, folders);
        dlg.setTargetFragment(TrackListFragment.this, 0);
        dlg.show(getParentFragmentManager(), "ExportDialog");
    }

    /**
     * Runs the action picked in a track's context menu. Each case passes a one-element track list
     * and an empty folder list.
     */
    @Override
    public void onTrackAction(long id, int action) {

        Log.i("tt", id + " " + action);

        switch ( action ) {
            case R.id.action_zoom_map: {
                // The track is marked visible in the database before zooming, so it is drawn in
                // the area the map zooms to.
                db.setTracksVisibility(new ArrayList<>(Arrays.asList(Long.valueOf(id))), true, true);

                MapActivity activity = (MapActivity) getActivity();
                if (activity != null) {
                    activity.zoomToTrack(id);
                }

                break;
            }
            case R.id.action_track_line_style: {
                // The track's current line style is read so the dialog starts from the values now
                // in use.
                LineStyle lineStyle = db.getTrackLineStyle(id);

                LineStyleDialog dlg = LineStyleDialog.newInstance(new ArrayList<>(Collections.singletonList(id)), new ArrayList<>(), lineStyle, true);
                dlg.setTargetFragment(TrackListFragment.this, 0);
                dlg.show(getParentFragmentManager(), "LineStyleDialog");

                break;

            }
            case R.id.action_track_marker_style: {

                MarkerStyle markerStyle = db.getTrackMarkerStyle(id);

                POIMarkerStyleDialog mdlg = POIMarkerStyleDialog.newInstance(2, new ArrayList<Long>(Collections.singletonList(id)), new ArrayList<Long>(), markerStyle, true);
                mdlg.setTargetFragment(TrackListFragment.this, 0);
                mdlg.show(getParentFragmentManager(), "MarkerStyleDialog");

                break;
            }
            case R.id.action_track_move: {
                MoveTracksDialog dlg = MoveTracksDialog.newInstance(new ArrayList<>(Collections.singletonList(id)), new ArrayList<>(), 0L);
                dlg.setTargetFragment(TrackListFragment.this, 0);
                dlg.show(getParentFragmentManager(), "MoveFolderDialog");
                break;
            }
            case R.id.action_track_export: {

                exportItems(new ArrayList<>(Collections.singletonList(id)), new ArrayList<>());

                break;
            }
            case R.id.action_track_rename: {
                // Passes the track id and the id of the folder on screen; the dialog calls back
                // through onRenameTrack.
                RenameTrackDialog dlg = RenameTrackDialog.newInstance(id, folderStack.peek());
                dlg.setTargetFragment(TrackListFragment.this, 0);
                dlg.show(getParentFragmentManager(), "RenameTrackDialog");
                break;
            }
            case R.id.action_track_delete: {


                DeleteTracksDialog dlg = DeleteTracksDialog.newInstance(new ArrayList<>(Collections.singletonList(id)), new ArrayList<>());
                dlg.setTargetFragment(TrackListFragment.this, 0);
                dlg.show(getParentFragmentManager(), "DeleteTracksDialog");

                break;
            }
        }
    }

}
