/*
 * Shows the user's saved points of interest and folders one folder at a time in a RecyclerView,
 * with navigation into subfolders tracked by a stack of folder ids that a breadcrumb bar mirrors.
 * Actions from dialogs, context menus and a contextual action mode arrive through the listener
 * callbacks and are passed to POIListViewModel or ImportPOIsModel. Their LiveData results come
 * back through observers registered in onCreate, which update the adapter and hide the progress
 * bar. The top of folderStack is the current folder and must match model.currentFolder, because
 * the observers drop results for any other folder. A finished export is offered through a
 * share-or-save chooser and copied to the chosen document when the user returns.
 */
package com.misanix.hellaspath.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.dialogs.DeletePOIsDialog;
import com.misanix.hellaspath.dialogs.ExportPOIsDialog;
import com.misanix.hellaspath.dialogs.ImportDialog;
import com.misanix.hellaspath.dialogs.ImportKMLPOIsDialog;
import com.misanix.hellaspath.dialogs.ImportPOIsDialog;
import com.misanix.hellaspath.dialogs.KmlImportDialog;
import com.misanix.hellaspath.dialogs.MovePOIsDialog;
import com.misanix.hellaspath.dialogs.NewFolderDialog;
import com.misanix.hellaspath.dialogs.POIAddDialog;
import com.misanix.hellaspath.dialogs.POIContextMenu;
import com.misanix.hellaspath.dialogs.POIFolderContextMenu;
import com.misanix.hellaspath.dialogs.POIMarkerStyleDialog;
import com.misanix.hellaspath.dialogs.POISortDialog;
import com.misanix.hellaspath.dialogs.RenameFolderDialog;
import com.misanix.hellaspath.dialogs.RenamePOIDialog;
import com.misanix.hellaspath.model.Folder;
import com.misanix.hellaspath.model.IconDirectory;
import com.misanix.hellaspath.model.ImportPOIsModel;
import com.misanix.hellaspath.model.Importer;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.model.POI;
import com.misanix.hellaspath.model.POIListViewModel;
import com.misanix.hellaspath.model.Track;
import com.misanix.hellaspath.model.UserPOIDatabase;
import com.misanix.hellaspath.ui.BreadCrumbView;
import com.misanix.hellaspath.ui.IconDrawable;
import com.misanix.hellaspath.ui.VerticalSpaceItemDecoration;
import com.misanix.hellaspath.utils.FileUtil;
import com.misanix.hellaspath.utils.Format;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;

import org.mapsforge.core.model.LatLong;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

public class POIListFragment extends Fragment implements POIFolderContextMenu.Listener, POIContextMenu.Listener,
                    NewFolderDialog.Listener, MovePOIsDialog.Listener, RenamePOIDialog.Listener, RenameFolderDialog.Listener,
                    ImportPOIsDialog.Listener, ImportKMLPOIsDialog.Listener, DeletePOIsDialog.Listener,
                    KmlImportDialog.Listener , ImportDialog.Listener, POIMarkerStyleDialog.Listener, ExportPOIsDialog.Listener, POIAddDialog.Listener
{

    static final String EXTRA_TRACK_ID = "track_id";

    RecyclerView poiList;

    POIAdapter poiAdapter;
    ProgressBar progressBar;
    /**
     * Holds currentFolder and the LiveData streams observed in onCreate; it comes from
     * ViewModelProvider, so it outlives configuration changes while the fragment's views do not.
     */
    POIListViewModel model;

    /**
     * Non-null only while the multi-selection action mode is active: set in onSelectItem and
     * cleared in ActionModeCallback.onDestroyActionMode. Row click handlers check it to decide
     * between selecting an item and opening it.
     */
    ActionMode actionMode;
    /**
     * Bottom bar holding the poi_list_actionmode_menu items; ActionModeCallback makes it visible
     * only while actionMode is active.
     */
    ActionMenuView actionMenuView;
    BreadCrumbView breadCrumbView;
    FloatingActionButton fab;

    /**
     * Shared database instance set in onCreate; marker styles, folder paths and visibility flags
     * are read or written through it directly rather than through the model.
     */
    UserPOIDatabase db ;

    /**
     * Navigation path of folder ids with the current folder on top (peek). The root id 0 is pushed
     * on a fresh start. The stack is saved as JSON in onSaveInstanceState and restored in
     * onCreate. It must be non-empty whenever currentFolder() is called, because peek would return
     * null and unboxing it to long throws.
     */
    Deque<Long> folderStack = new ArrayDeque<>();
    /**
     * Request codes for startActivityForResult: 0 for the file picker used by import, 1 for the
     * save-document chooser opened after an export. onActivityResult dispatches on them.
     */
    static final int KEY_UPLOAD_POI = 0 ;
    static final int KEY_EXPORT_POIS = 1 ;

    /**
     * Default preferences, read for the sort keys and for the reference location used in
     * computeDistance.
     */
    SharedPreferences sharedPreferences ;

    /**
     * Reloads the list when either sort preference changes, so a new sort order shows without any
     * other call. It is kept in a field because SharedPreferences holds registered listeners only
     * weakly.
     */
    SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
            if (key.equals("pois_sort_by")) {
                reload();
            }
            else if (key.equals("pois_sort_order")) {
                reload() ;
            }
        }
    };

    /**
     * Temporary file from the last export. It is kept from the time the chooser opens until
     * onActivityResult, so its bytes can then be copied into the chosen document, after which it
     * is deleted and reset to null.
     */
    File exportedFile;
    ImportPOIsModel importModel;

    /**
     * Opens NewFolderDialog with this fragment as its target; the entered name comes back through
     * onCreateFolder.
     */
    @Override
    public void onCreateFolderAction() {

        // show new folder dialog
        NewFolderDialog dialog = new NewFolderDialog();
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), null);

    }

    /**
     * The picked file arrives in onActivityResult under request code KEY_UPLOAD_POI.
     */
    @Override
    public void onImportAction() {

        chooseFile() ;
    }


    /**
     * Asks for any openable document through a system chooser. The request code 0 equals
     * KEY_UPLOAD_POI. If no app handles ACTION_GET_CONTENT, a toast asks the user to install a
     * file manager; any other exception is only printed.
     */
    private void chooseFile() {

        Intent intent;
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");

        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_file)), 0);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), R.string.install_file_manager, Toast.LENGTH_SHORT).show();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the result is RESULT_OK. A cancelled pick changes nothing, and after a
     * cancelled save exportedFile stays set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == KEY_UPLOAD_POI) {
                Uri uri = data.getData();
                importData(uri);
            }
            else if (requestCode == KEY_EXPORT_POIS) {
               Uri dst = data.getData() ;

               // Nothing to copy if the export file is missing or an earlier result already used
               // it and reset the field.
               if (exportedFile == null || !exportedFile.exists()) return ;

               try {
                   // Streams the exported file into the user-chosen document through the content
                   // resolver. openOutputStream may return null; in that case no copy is made, but
                   // the temporary file is still deleted below.
                   OutputStream os = getContext().getContentResolver().openOutputStream(dst);

                   if (os != null) {
                       InputStream is = new FileInputStream(exportedFile) ;
                       FileUtil.copyFile(is, os, null);
                       os.close() ;
                   }

                   exportedFile.delete();
                   exportedFile = null ;
               } catch (IOException e) {
                   e.printStackTrace();
               }
            }
        }
    }


    /**
     * Picks the import dialog from the type Importer reports for the URI. Types 0 and 2 go to
     * ImportPOIsDialog, which receives the type value. Type 1 goes to ImportKMLPOIsDialog. Any
     * other value shows the unsupported-type toast. Both dialogs import into the folder currently
     * on top of the stack.
     */
    private void importData(Uri uri) {

        int type = Importer.getTypeFromUri(getContext(), uri) ;

        if ( type == 0 || type == 2 ) {
            ImportPOIsDialog dialog = ImportPOIsDialog.newInstance(uri, type, currentFolder());
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), "ImportTrackDialog");
        } else if ( type == 1 ) {
            ImportKMLPOIsDialog dialog = ImportKMLPOIsDialog.newInstance(uri, currentFolder());
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), "ImportTrackDialog");
        }
        else {
            Toast.makeText(getActivity(), R.string.unsupported_file_type_msg, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Called from the importModel observer after a successful import. If a bounding box is
     * reported the map zooms to it; the list reloads only when the import went into the folder
     * being shown, and imports into other folders appear when the user navigates there.
     */
    @Override
    public void onImportFinished(long folderId, BoundingBox bbox) {

        if ( bbox != null ) {
            // getActivity returns null once the fragment is detached, hence the check before
            // zooming; the cast requires the host to be MapActivity.
            MapActivity activity = (MapActivity) getActivity() ;
            if ( activity != null ) {
                activity.zoomToBoundingBox(bbox);
            }
        }
        if ( model.currentFolder == folderId )
            reload();
    }

    /**
     * Failure path from the importModel observer: shows a toast and hides the progress bar that
     * onImportPOIs or onImportKMLPOIs showed.
     */
    @Override
    public void onImportFailed() {
        Toast.makeText(getActivity(), R.string.import_failed_msg, Toast.LENGTH_SHORT).show();
        stopTask();
    }

    /**
     * Same handling as onImportFinished, reached through the ImportKMLPOIsDialog listener
     * interface.
     */
    @Override
    public void onImportKMLFinished(long folderId, BoundingBox bbox) {

        if ( bbox != null ) {
            MapActivity activity = (MapActivity) getActivity() ;
            if ( activity != null ) {
                activity.zoomToBoundingBox(bbox);
            }
        }

        if ( model.currentFolder == folderId )
            reload() ;

    }

    @Override
    public void onImportKMLFailed() {
        Toast.makeText(getActivity(), R.string.import_failed_msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Applies a chosen marker style to the given folders and POIs. The database writes are posted
     * to the main looper, so they run on the UI thread after the current message finishes. reload
     * then redraws the rows with their new icons.
     */
    @Override
    public void onPOIMarkerStyleChanged(int type, ArrayList<Long> tracks, ArrayList<Long> folders, MarkerStyle style) {
        startTask();

        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            public void run() {
                db.updateFoldersMarkerStyle(folders, style);
                db.updatePOIMarkerStyle(tracks, style);

                reload() ;
                stopTask();
            }
        });
    }

    /**
     * Delegates to the model without starting the progress bar or reloading here; the list changes
     * only through what the model publishes.
     */
    @Override
    public void onMoveItems(ArrayList<Long> pois, ArrayList<Long> folders, long dstId) {

        model.moveItems(pois, folders, dstId);
    }


    /**
     * Creates the folder under the folder on top of folderStack, then reloads so the new folder
     * appears among the rows.
     */
    @Override
    public void onCreateFolder(String name) {
        UserPOIDatabase db = UserPOIDatabase.getInstance(getContext()) ;
        db.createFolder(name, folderStack.peek()) ;
        reload();
    }

    /**
     * Renaming is done by the model; the folder observer applies the new title to the cached row
     * (field 0).
     */
    @Override
    public void onRenameFolder(long folderId, String newName) {

        model.renameFolder(folderId, newName) ;
    }

    /**
     * The progress bar shown here is hidden by whichever model observer fires next, since each of
     * them calls stopTask.
     */
    @Override
    public void onDeleteItems(ArrayList<Long> pois, ArrayList<Long> folders) {
        startTask();

        model.deleteItems(pois, folders) ;
    }

    /**
     * The POI observer in onCreate applies the returned name to the cached row (field 0).
     */
    @Override
    public void onRenamePOI(long poiId, String name, String description) {

        model.updatePOI(poiId, name, description);
    }

    /**
     * Starts the export in the model; the result reaches the getExportResult observer in onCreate,
     * which offers the file to the user.
     */
    @Override
    public void onExportItems(ArrayList<Long> pois, ArrayList<Long> folders, String filePath, int format, boolean computeExtensions, boolean exportLocation) {
        startTask();

        model.export(pois, folders, filePath, format, computeExtensions, exportLocation);

    }

    /**
     * Runs the import through importModel; its result observer in onCreate calls onImportFinished
     * or onImportFailed.
     */
    @Override
    public void onImportPOIs(Uri uri, int format, String desc, long targetFolder, boolean overwrite) {
        startTask();

        importModel.load(uri, format, desc, targetFolder, overwrite) ;

    }

    /**
     * KML imports also report through the importModel result observer, so success here ends in
     * onImportFinished.
     */
    @Override
    public void onImportKMLPOIs(Uri uri, String desc, long targetFolder, boolean recursive, boolean overwrite) {
        startTask();
        importModel.loadKML(uri, desc, targetFolder, recursive, overwrite) ;

    }

    /**
     * Takes effect because onViewCreated calls setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.poi_list_menu, menu) ;
        super.onCreateOptionsMenu(menu, inflater) ;

    }

    /**
     * Handles toolbar items and also the bottom action-bar items, which onViewCreated routes here.
     * Each selection action reads the adapter's selected POI and folder ids before calling
     * actionMode.finish(), because finishing runs onDestroyActionMode and clears the selection.
     * Those four items rely on actionMode being non-null, which holds because the bottom bar is
     * visible only during action mode.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {

            case R.id.action_delete:

                DeletePOIsDialog dialog = DeletePOIsDialog.newInstance(poiAdapter.getSelectedPOIs(), poiAdapter.getSelectedFolders());
                dialog.setTargetFragment(this, 0);
                dialog.show(getParentFragmentManager(), "DeleteTracksDialog");

                actionMode.finish();
                return true ;

            case R.id.action_export:
                exportItems(poiAdapter.getSelectedPOIs(), poiAdapter.getSelectedFolders());

                actionMode.finish();
                return true;

            case R.id.action_marker_style:

                // Starts from the default POI marker style stored as a raw resource, not from the
                // current style of any selected item.
                POIMarkerStyleDialog mdialog = POIMarkerStyleDialog.newInstance(0, poiAdapter.getSelectedPOIs(), poiAdapter.getSelectedFolders(),
                            MarkerStyle.fromResource(getContext(), R.raw.poi_marker_style), true) ;
                mdialog.setTargetFragment(this, 0);
                mdialog.show(getParentFragmentManager(), "MarkerStyleDialog");

                actionMode.finish();
                return true ;

            case R.id.action_move:

                // The move dialog is told which folder the items are in now.
                MovePOIsDialog mvdialog = MovePOIsDialog.newInstance(poiAdapter.getSelectedPOIs(), poiAdapter.getSelectedFolders(), currentFolder());
                mvdialog.setTargetFragment(this, 0);
                mvdialog.show(getParentFragmentManager(), "MoveTracksDialog");

                actionMode.finish();
                return true ;
            // The list reloads through prefListener when the sort preferences change.
            case R.id.action_sort:

                POISortDialog sortDialog = new POISortDialog();
                sortDialog.setTargetFragment(this, 0);
                sortDialog.show(getParentFragmentManager(), null);

                return true ;

            default:
                return super.onOptionsItemSelected(item) ;
        }
    }


    /**
     * Opens the export dialog for these ids; its choices come back through onExportItems.
     */
    private void exportItems(ArrayList<Long> tracks, ArrayList<Long> folders) {
        ExportPOIsDialog exportDialog = ExportPOIsDialog.newInstance(tracks, folders);
        exportDialog.setTargetFragment(this, 0);
        exportDialog.show(getParentFragmentManager(), "ExportDialog");

    }



    /**
     * Toggles selection of one row and keeps the action mode in step: the first selected row
     * starts it, and deselecting the last row finishes it. Finishing clears the selection, hides
     * the bottom bar and sets actionMode to null, so the title update at the end is then skipped.
     * The host activity must be a BaseActivity.
     */
    private void onSelectItem(int position) {


        ItemInfo item = poiAdapter.getItem(position);
        poiAdapter.toggleSelection(position);

        boolean hasCheckedItems = poiAdapter.getSelectedCount() > 0;

        if ( hasCheckedItems && actionMode == null )
            // there are some selected items, start the actionMode
            actionMode = ((BaseActivity)getActivity()).startSupportActionMode(new ActionModeCallback());
        else if ( !hasCheckedItems && actionMode != null )
        {
            // there no selected items, finish the actionMode
            actionMode.finish();
        }

        // Title shows the selection count through a plurals resource; for example 3 selected rows
        // pass 3 both as the quantity and as the format argument.
        if(actionMode != null)
            actionMode.setTitle(getResources().getQuantityString(R.plurals.selected, poiAdapter.getSelectedCount(), poiAdapter.getSelectedCount()));
    }


    /**
     * Builds the list, the bottom action bar, the add button and the breadcrumb, then loads the
     * current folder. It runs after onCreate, so db, model and folderStack are already set up;
     * after recreation the breadcrumb is rebuilt from the restored top folder's path.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        poiList = view.findViewById(R.id.poi_list);
        poiList.setHasFixedSize(true);


        LinearLayoutManager layout = new LinearLayoutManager(getContext());
        poiList.setLayoutManager(layout);

        // Inserts 4 units of vertical spacing between rows.
        VerticalSpaceItemDecoration v = new VerticalSpaceItemDecoration(4);

        poiList.addItemDecoration(v);


        poiAdapter = new POIAdapter(getContext());

        final TextView msgTxt = view.findViewById(R.id.track_list_msg);

        // Shows the empty-list message only when the adapter has no items. It fires on
        // notifyDataSetChanged, which populate and the selection methods call.
        poiAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if ( poiAdapter.items.size() == 0 )
                    msgTxt.setVisibility(View.VISIBLE) ;
                else
                    msgTxt.setVisibility(View.GONE) ;
            }

        });

        poiList.setAdapter(poiAdapter);

        progressBar = view.findViewById(R.id.progressBar);

        actionMenuView = view.findViewById(R.id.bottom_action_menu);
        Menu menu = actionMenuView.getMenu();
        // Inflates the action-mode items into the bottom bar instead of the top bar; the top bar
        // gets poi_list_cab_menu in ActionModeCallback.
        getActivity().getMenuInflater().inflate(R.menu.poi_list_actionmode_menu, menu);

        // fill the actionmenuview with the contents of the menu
        // and set the menuitem listener
        for (int i = 0; i < menu.size(); i++) {
            // Mutating first gives this icon its own drawable state, so the white tint does not
            // spread to other uses of the same drawable.
            Drawable drawable = menu.getItem(i).getIcon();
            drawable.mutate();
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            // Bottom-bar clicks reuse onOptionsItemSelected, so both menus share one dispatch.
            menu.getItem(i).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return onOptionsItemSelected(item);
                }
            });
        }

        fab = view.findViewById(R.id.fab) ;
        fab.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The add dialog targets this fragment, so its result returns through
                // POIAddDialog.Listener.
                POIAddDialog dialog = new POIAddDialog();
                dialog.setTargetFragment(POIListFragment.this, 0);
                dialog.show(getParentFragmentManager(), null);
            }
        } ) ;


        breadCrumbView = view.findViewById(R.id.breadcrumb);
        // Rebuilds the breadcrumb from the database path of the folder on top of the stack;
        // folderStack must already be non-empty here.
        for( Folder f: db.getFolderPath(folderStack.peek()) )
            breadCrumbView.addFolder(f.id, f.name);

        // Tapping a crumb returns to that ancestor folder.
        breadCrumbView.setListener(new BreadCrumbView.Listener() {
            @Override
            public void onSelectFolder(long folderId) {
                jumpToFolder(folderId);
            }
        });

        reload();

    }

    /**
     * Pops folders off the stack until the chosen id is on top, then makes it current and reloads.
     * Example: with stack 0, 5, 9 (9 on top) and folderId 5, one pop removes 9 and 5 becomes
     * current. If the id is not in the stack, every entry is popped and nothing reloads.
     */
    void jumpToFolder(long folderId) {

        while ( !folderStack.isEmpty() ) {
            if ( folderStack.peek() == folderId ) {
                model.currentFolder = folderId ;
                reload();
                break;
            }
            else
                folderStack.pop();
        }

    }


    /**
     * The progress bar is a single visibility flag, not a counter, so with overlapping tasks it
     * hides when the first one finishes.
     */
    public void startTask() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void stopTask() {
        progressBar.setVisibility(View.INVISIBLE);
    }


    /**
     * Shows progress and asks the model to load model.currentFolder, which callers set first; the
     * data observer fills the adapter and hides the bar.
     */
    public void reload() {
        startTask();
        model.load() ;
    }

    long currentFolder() {
        return folderStack.peek() ;
    }

    /**
     * Sets up state that does not depend on views: database, preference listener, both view models
     * with their observers, and folderStack. The observers are bound to the fragment's lifecycle
     * and only deliver once it is started, which is after onViewCreated has created poiAdapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        db = UserPOIDatabase.getInstance(getContext());

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext()) ;

        sharedPreferences.registerOnSharedPreferenceChangeListener(prefListener);

        model = new ViewModelProvider(this).get(POIListViewModel.class) ;
        // Rows are replaced only when the result matches the top of the stack; stopTask runs in
        // either case.
        model.getData().observe(this, new Observer<POIListViewModel.ListData>() {
            @Override
            public void onChanged(POIListViewModel.ListData data) {
                // the given data must refer to current folder since updates for rest of folders are disposed
                if ( model.currentFolder == currentFolder() )
                    poiAdapter.populate(data.pois, data.folders, model.currentFolder) ;
                stopTask();
            }
        });

        // Per-POI updates: field 0 is a rename, applied to the cached POI object in place and then
        // redrawn. Any other field value only hides the progress bar.
        model.getTrack().observe(this, new Observer<POIListViewModel.ItemData>() {
            @Override
            public void onChanged(POIListViewModel.ItemData data) {
                // the given data must refer to current folder since updates for rest of folders are disposed
                if ( model.currentFolder == currentFolder() ) {
                    POIInfo p = poiAdapter.getPOIInfoById(data.id);

                    // name changed
                    if (data.field == 0) {
                        p.poi.name = data.name;
                        poiAdapter.notifyDataSetChanged();
                    }
                }
                stopTask();
            }
        });

        // For field 2 the folder is first marked visible in the database, then the map zooms to
        // the computed extents. Field 1 updates only the cached flag, without a redraw.
        model.getFolder().observe(this, new Observer<POIListViewModel.ItemData>() {
            @Override
            public void onChanged(POIListViewModel.ItemData data) {
                // the given data must refer to current folder since updates for rest of folders are disposed
                if ( model.currentFolder == currentFolder() ) {
                    FolderInfo f = poiAdapter.getFolderInfoById(data.id);

                    // 0: name changed, 1: visibility changed, 2: extents computed
                    if ( data.field == 0 ) {
                        f.title = data.name ;
                        poiAdapter.notifyDataSetChanged();
                    } else if ( data.field == 1 ) {
                        f.isVisible = data.visible ;
                    }
                    else if ( data.field == 2 && data.bbox != null ) {
                        db.setFoldersVisibility(new ArrayList<Long>(Arrays.asList(data.id)), true, true) ;
                        // zoom map to bounding box
                        MapActivity activity = (MapActivity) getActivity() ;
                        if ( activity != null ) {
                            activity.zoomToBoundingBox(data.bbox);
                        }
                    }
                }
                stopTask();
            }
        });


        // Turns a finished export into a user choice. The file is exposed through the app's
        // FileProvider authority, then a chooser offers saving to a new document as its main
        // intent, or sharing through ACTION_SEND as an extra initial intent. Choosing a save
        // target returns to onActivityResult with KEY_EXPORT_POIS, which copies exportedFile
        // there. A null or failed result, or a missing output file, shows the failure toast
        // instead.
        model.getExportResult().observe(this, new Observer<POIListViewModel.ExportResult>() {
            @Override
            public void onChanged(POIListViewModel.ExportResult result) {

                if ( result == null || !result.result.result ) {
                    Toast.makeText(getActivity(), R.string.export_failed_msg, Toast.LENGTH_SHORT).show();
                    stopTask();
                    return ;
                }

                String filePath = result.result.outputPath ;

                exportedFile = new File(filePath) ;
                if ( !exportedFile.exists() ) {
                    Toast.makeText(getActivity(), R.string.export_failed_msg, Toast.LENGTH_SHORT).show();
                    stopTask();
                    return ;
                }

                // The content URI lets receiving apps read the file once they are granted
                // FLAG_GRANT_READ_URI_PERMISSION below.
                Uri fileUri = FileProvider.getUriForFile(getActivity(), "com.misanix.hellaspath.provider", exportedFile) ;
                if ( !exportedFile.exists() ) {
                    Toast.makeText(getActivity(), R.string.export_failed_msg, Toast.LENGTH_SHORT).show();
                    stopTask();
                    return ;
                }

                // share it to another application

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType(result.result.type);

                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_pois_subject));
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


                // or let the user save it to a chosen location
                Intent saveIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                saveIntent.setType(result.result.type);
                saveIntent.addCategory(Intent.CATEGORY_OPENABLE);
                // Suggests the exported file's own name as the default document title.
                saveIntent.putExtra(Intent.EXTRA_TITLE, FileUtil.getFileNameForUri(getActivity(), fileUri, false));
                saveIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


                Intent chooser = Intent.createChooser(saveIntent, getString(R.string.export_track) );
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { shareIntent });
                chooser.putExtra("src", filePath);

                startActivityForResult(chooser, KEY_EXPORT_POIS);

                // This toast appears as soon as the chooser opens, before the user picks a
                // destination.
                Toast.makeText(getActivity(), R.string.export_success_msg, Toast.LENGTH_SHORT).show();

                stopTask();

            }
        });

        // Restores the navigation path saved by onSaveInstanceState. The TypeToken makes Gson
        // rebuild the elements as Long rather than Double. Serialization walks the deque from the
        // top, and restoring adds the elements in that same order, so the top stays on top:
        // pushing 0 then 5 saves [5,0], and 5 is on top again after restoring.
        if (savedInstanceState != null) {
            String trace = savedInstanceState.getString("folders");
            if (trace != null) {
                Gson gson = new Gson();
                java.lang.reflect.Type type = new TypeToken<Deque<Long>>(){}.getType();
                folderStack = gson.fromJson(trace, type);
                // current folder is always at the top of the stack
                model.currentFolder = folderStack.peek() ;
            }
        }
        else {
            // Fresh start at the root folder, id 0.
            folderStack.push(0L);
            model.currentFolder = 0 ;
        }

        // A null result is ignored; otherwise success goes to onImportFinished and failure to
        // onImportFailed.
        importModel = new ViewModelProvider(this).get(ImportPOIsModel.class) ;
        importModel.getResult().observe(this, new Observer<ImportPOIsModel.Result>() {
            @Override
            public void onChanged(ImportPOIsModel.Result result) {
                if (result != null) {
                    if ( result.succeded ) onImportFinished(result.targetFolderId, result.bbox);
                    else onImportFailed();
                }
            }
        });



    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        // Stores the whole stack so the folder being shown and the breadcrumb path survive
        // recreation.
        outState.putString("folders", new Gson().toJson(folderStack));
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_poi_list, container,false);
    }

    // adapter for the folders and POIs shown in the RecyclerView

    public class POIAdapter extends RecyclerView.Adapter<POIAdapter.ViewHolder> {

        /**
         * Row views shared by folder rows and POI rows; onBindViewHolder shows or hides parts of
         * the row by item type.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            TextView poiTitle, poiDate, poiDistance ;
            ImageView poiIcon ;
            Button poiActions ;
            CheckBox poiDisplay ;
            GridLayout poiInfoLayout ;

            public ViewHolder(View itemView) {
                super(itemView);

                poiTitle = itemView.findViewById(R.id.poi_title) ;
                poiInfoLayout = itemView.findViewById(R.id.poi_info) ;
                poiDate = itemView.findViewById(R.id.poi_date) ;
                poiDistance = itemView.findViewById(R.id.poi_distance) ;
                poiIcon = itemView.findViewById(R.id.poi_icon) ;
                poiActions = itemView.findViewById(R.id.poi_actions_btn);
                poiDisplay = itemView.findViewById(R.id.poi_display_btn) ;


                // Opens the context menu matching the row's type; the user's choice returns
                // through onPOIAction or onFolderAction. The row position is saved in the adapter
                // first.
                poiActions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();

                        poiAdapter.setPosition(position);

                        ItemInfo item = items.get(position);
                        if ( item instanceof POIInfo ) {

                            POIContextMenu cm = POIContextMenu.newInstance(item.id);
                            cm.setTargetFragment(POIListFragment.this, 0);
                            cm.show(getParentFragmentManager(), "cm");
                        }
                        else if ( item instanceof FolderInfo ) {

                            POIFolderContextMenu cm = POIFolderContextMenu.newInstance(item.id);
                            cm.setTargetFragment(POIListFragment.this, 0);
                            cm.show(getParentFragmentManager(), "cm");

                        }

                    }
                });


            }
        }

        Context context ;

        /**
         * Rows in display order, all folders first and then all POIs, as built by populate.
         * Selection is keyed by index into this list, so rebuilding it moves what each stored
         * index refers to.
         */
        ArrayList<ItemInfo> items = new ArrayList<>();
        /**
         * Lets item-level LiveData updates find one POI row by id without rebuilding the list;
         * folderMap does the same for folders.
         */
        HashMap<Long, POIInfo> poiMap = new HashMap<>() ;
        HashMap<Long, FolderInfo> folderMap = new HashMap<>();

        IconDirectory iconDirectory ;

        /**
         * Selected row positions. Only true entries are kept, since selectView deletes on false,
         * so size() equals the number of selected rows.
         */
        private SparseBooleanArray selectedItemsIds;

        POIAdapter(Context context) {
            this.context = context ;
            selectedItemsIds = new SparseBooleanArray();
        }

        /**
         * Returns null when no folder row has this id.
         */
        FolderInfo getFolderInfoById(long id) {
            FolderInfo f = folderMap.get(id) ;
            if ( f != null ) return f ;
            else return null;
        }

        /**
         * Returns null when no POI row has this id.
         */
        POIInfo getPOIInfoById(long id) {
            POIInfo p = poiMap.get(id) ;
            if ( p != null ) return p ;
            else return null;
        }


        /**
         * Rebuilds the rows for one folder and redraws. Example: 2 folders and 3 POIs give
         * positions 0 and 1 to the folders and 2 to 4 to the POIs.
         */
        private void populate(ArrayList<POI> pois, ArrayList<com.misanix.hellaspath.model.Folder> folders, long folderId)
        {
            items.clear();

            poiMap.clear();

            for ( com.misanix.hellaspath.model.Folder f: folders ) {
                FolderInfo item = new FolderInfo(f.id, f.name, f.visible);
                folderMap.put(f.id, item) ;
                items.add(item);
            }

            for ( POI p: pois) {
                POIInfo pinfo = new POIInfo(p);
                poiMap.put(p.id, pinfo) ;
                items.add(pinfo);
            }

            notifyDataSetChanged();
        }

        /**
         * A missing entry reads as false, so an unselected row becomes selected.
         */
        void toggleSelection(int position) {
            selectView(position, !selectedItemsIds.get(position));
        }

        /**
         * Selects every row that is not yet selected. If all rows were already selected it returns
         * false, and onActionItemClicked then finishes the action mode, which clears the
         * selection. Example: with 3 rows and rows 0 and 2 selected, row 1 is added, the title
         * shows 3 and true is returned.
         */
        boolean toggleAll() {

            boolean allMarked = true ;

            for( int i=0 ; i<items.size() ; i++ ) {
                if ( !selectedItemsIds.get(i) ) { selectedItemsIds.put(i, true); allMarked = false; }
            }

            if ( allMarked ) {
                for( int i=0 ; i<items.size() ; i++ )
                    selectedItemsIds.put(i, true) ;

                notifyDataSetChanged();
                return false ;
            }
            if(actionMode != null)
                actionMode.setTitle(getResources().getQuantityString(R.plurals.selected, POIListFragment.this.poiAdapter.getSelectedCount(), POIListFragment.this.poiAdapter.getSelectedCount()));


            notifyDataSetChanged();
            return true ;
        }

        /**
         * Replaces the array instead of clearing it; called from onDestroyActionMode.
         */
        public void removeSelection() {
            selectedItemsIds = new SparseBooleanArray();
            notifyDataSetChanged();
        }

        /**
         * Deleting on false keeps only true entries, which getSelectedCount relies on.
         */
        void selectView(int position, boolean value) {
            if(value)
                selectedItemsIds.put(position, value);
            else
                selectedItemsIds.delete(position);

            notifyDataSetChanged();
        }

        int getSelectedCount() {
            return selectedItemsIds.size();
        }

        /**
         * Ids come back in list order, folder ids and POI ids mixed together.
         */
        public ArrayList<Long> getSelectedItems() {

            ArrayList<Long> items = new ArrayList<>() ;
            for (int i = 0; i < this.items.size(); i++) {
                if (selectedItemsIds.get(i)) {
                    items.add(this.items.get(i).id) ;
                }
            }

            return items ;
        }

        /**
         * Returns only POI row ids, because the delete, move, export and style dialogs take POIs
         * and folders as separate lists.
         */
        public ArrayList<Long> getSelectedPOIs() {

            ArrayList<Long> items = new ArrayList<>() ;
            for (int i = 0; i < this.items.size(); i++) {
                if (selectedItemsIds.get(i)) {
                    ItemInfo info = this.items.get(i);
                    if ( info instanceof POIInfo )
                        items.add(info.id) ;
                }
            }

            return items ;
        }

        /**
         * Returns only folder row ids, the counterpart of getSelectedPOIs.
         */
        public ArrayList<Long> getSelectedFolders() {

            ArrayList<Long> items = new ArrayList<>() ;
            for (int i = 0; i < this.items.size(); i++) {
                if (selectedItemsIds.get(i)) {
                    ItemInfo info = this.items.get(i);
                    if ( info instanceof FolderInfo )
                        items.add(info.id) ;
                }
            }

            return items ;
        }

        /**
         * Listeners are attached once per holder and read the holder's position at click time, so
         * a recycled holder acts on whichever item it currently shows.
         */
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_poi, parent, false);
            ViewHolder holder = new ViewHolder(view);


            // Outside action mode, a folder row is opened by pushing it on folderStack, extending
            // the breadcrumb and reloading, and a POI row is made visible and centred on the map.
            // In action mode, both kinds of row only toggle selection.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    ItemInfo item = items.get(position);

                    if ( item instanceof FolderInfo ) {
                        FolderInfo finfo = (FolderInfo) item ;

                        if ( actionMode != null )
                            onSelectItem(position) ;
                        else {
                            // The stack, the breadcrumb and model.currentFolder change together,
                            // so the observers accept the new folder's data.
                            folderStack.push(finfo.id) ;
                            breadCrumbView.addFolder(finfo.id, finfo.title);
                            model.currentFolder = finfo.id ;
                            reload();
                        }
                    }
                    else {
                        if ( actionMode == null ) {
                            db.setPOIsVisibility(new ArrayList<Long>(Arrays.asList(item.id)), true, true);
                            ((MapActivity)requireActivity()).zoomToPOI(item.id) ;
                        }
                        else
                            onSelectItem(position) ;
                    }

                }

            });


            // A long press toggles selection of the row; the first selected row starts the action
            // mode.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    int position = holder.getAdapterPosition();
                    if ( v instanceof Button )
                        return false ;

                    onSelectItem(position) ;
                    return true;
                }
            });


            return holder ;
        }

        /**
         * Binds one row by type. Because holders are recycled, each branch sets the views that
         * other item types change: action button, checkbox, info grid, icon, its background and
         * its tint. Selected rows show a check icon on a blue circle and hide the per-row
         * controls.
         */
        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

            ItemInfo itemInfo = items.get(position) ;

            boolean hasCheckedItems = selectedItemsIds.get(position);

            if ( itemInfo instanceof FolderInfo ) {

                final FolderInfo folderInfo = (FolderInfo)itemInfo ;

                holder.poiDisplay.setVisibility(View.VISIBLE);
                // Removing the listener before setChecked keeps the bind from firing the previous
                // item's listener and sending a stray visibility change to the model.
                holder.poiDisplay.setOnCheckedChangeListener(null);

                if ( hasCheckedItems ) {
                    holder.poiActions.setVisibility(View.GONE);
                    holder.poiDisplay.setVisibility(View.GONE);
                }
                else {
                    holder.poiActions.setVisibility(View.VISIBLE);
                    holder.poiDisplay.setVisibility(View.VISIBLE);
                }

                holder.poiTitle.setText(folderInfo.title);
                holder.poiInfoLayout.setVisibility(View.GONE) ;
                holder.poiDisplay.setChecked(folderInfo.isVisible);


                if ( hasCheckedItems ) {
                    holder.poiIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
                    holder.poiIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_circle_blue));
                    holder.poiIcon.setColorFilter(Color.WHITE);

                } else {
                    holder.poiIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_folder_24px));
                    holder.poiIcon.setBackgroundColor(Color.TRANSPARENT);
                    holder.poiIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));

                }

                // A checkbox toggle sends the new visibility to the model with the progress bar
                // shown; the reply comes back as field 1 on the folder observer.
                holder.poiDisplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        startTask();
                        model.setFolderVisibility(folderInfo.id, isChecked) ;
                    }
                });

            } else if ( itemInfo instanceof POIInfo ) {
                POIInfo f = (POIInfo) itemInfo ;

                // POI rows have no visibility checkbox.
                holder.poiDisplay.setVisibility(View.GONE);

                if ( hasCheckedItems ) {
                    holder.poiActions.setVisibility(View.GONE);
                }
                else
                    holder.poiActions.setVisibility(View.VISIBLE);

                holder.poiInfoLayout.setVisibility(View.VISIBLE) ;

                holder.poiTitle.setText(f.poi.name) ;

                if ( f.poi.time != null )
                    holder.poiDate.setText(Track.getDateTimeAsString(f.poi.time)) ;

                // Distance from the stored location, or else the saved map centre, to this POI;
                // NaN leaves the text empty.
                double d = computeDistance(f.poi.coords) ;
                holder.poiDistance.setText(Double.isNaN(d) ? "" : Format.distance(getContext(), (float)d));
                if ( hasCheckedItems ) {
                    holder.poiIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
                    holder.poiIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_circle_blue));
                    holder.poiIcon.setColorFilter(Color.WHITE);

                } else {

                    // The icon follows this POI's own marker style, read from the database on each
                    // bind.
                    MarkerStyle style = db.getPOIMarkerStyle(f.poi.id) ;

                    IconDrawable ic = new IconDrawable(getContext(), style.icon);
                    holder.poiIcon.setImageDrawable(ic);
                    holder.poiIcon.setBackgroundDrawable(null);
                    holder.poiIcon.clearColorFilter();


                }

            }

            // Row highlight comes from the same selection state as the check icon.
            holder.itemView.setBackgroundColor(selectedItemsIds.get(position) ? getResources().getColor(R.color.list_selection) : Color.TRANSPARENT);


        }

        @Override
        public long getItemId (int pos) {
            return items.get(pos).id;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        ItemInfo getItem(int pos) {
            return items.get(pos) ;
        }

        POIInfo gePOIInfoById(long id) {
            POIInfo p = poiMap.get(id) ;
            if ( p != null ) return p ;
            else return null;
        }

        void removeTrack(long trackId) {

            for( int i=0 ; i< items.size() ; i++ ) {
                if ( items.get(i).id == trackId  )
                    items.remove(i);
            }
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        /**
         * Position of the row whose actions button was pressed last, stored just before its
         * context menu opens.
         */
        int position ;

    }

    /**
     * Row for a POI; it keeps the model object so a rename can be applied to it in place.
     */
    class POIInfo extends ItemInfo {

        POI poi ;

        POIInfo(POI poi) {
            super(poi.id) ;
            this.poi = poi;
        }


    }

    /**
     * Row for a folder, with a cached title and visibility flag that the folder observer edits
     * directly.
     */
    class FolderInfo extends ItemInfo {

        String title;
        boolean isVisible ;

        FolderInfo(long id, String title, boolean visible) {
            super(id);
            this.title = title;
            this.isVisible = visible ;
        }
    }


    /**
     * Common base holding the database id; row types are told apart with instanceof.
     */
    public class ItemInfo {

        long id;

        ItemInfo(long id) {
            this.id = id;
        }
    }

    /**
     * Ties the action mode to the screen. While it is active, the bottom action bar is shown and
     * the add button hidden. However it ends, the selection is cleared and actionMode is set to
     * null, so onSelectItem can start a new one.
     */
    private class ActionModeCallback implements ActionMode.Callback{

        public ActionModeCallback() {

        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            // The top bar gets the select-all item; the other actions live in the bottom bar.
            mode.getMenuInflater().inflate(R.menu.poi_list_cab_menu, menu);
            actionMenuView.setVisibility(View.VISIBLE);
            fab.hide();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Only select-all is handled here; when toggleAll reports that every row was already
            // selected, the mode ends.
            switch (item.getItemId()) {

                case R.id.action_select_all:
                    {
                        boolean anotherClick = poiAdapter.toggleAll() ;
                        if ( !anotherClick )
                            mode.finish();
                    }
                    return true;

                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            poiAdapter.removeSelection() ;
            actionMode = null ;
            actionMenuView.setVisibility(View.GONE);
            fab.show();

        }
    }


    /**
     * Distance in metres from a reference point to pt2, using osmdroid's distanceToAsDouble. The
     * reference is the stored location when both location.lat and location.lon preferences exist;
     * otherwise it is the saved map centre read from JSON. Example: with location.lat "37.9" and
     * location.lon "23.7", both are parsed with Double.valueOf and used even if a map centre is
     * also saved.
     */
    double computeDistance(GeoPoint pt2) {


        String json = sharedPreferences.getString("map_center", "") ;
        LatLong mapCenter = new Gson().fromJson(json, LatLong.class);


        String lat = sharedPreferences.getString("location.lat", null) ;
        String lon = sharedPreferences.getString("location.lon", null) ;


        GeoPoint pt1 ;
        if ( lat != null && lon != null )
            pt1 = new GeoPoint(Double.valueOf(lat), Double.valueOf(lon));
        else if ( mapCenter != null )
            pt1 = new GeoPoint(mapCenter.getLatitude(), mapCenter.getLongitude());
        else
            return Double.NaN;   // no stored location and no saved map centre, as on a first run

        return pt1.distanceToAsDouble(pt2);
    }


    /**
     * Dispatches a POI context-menu choice by menu item id. Each case opens the matching dialog
     * for this single POI, passing a one-element list with an empty list for folders. Zoom instead
     * makes the POI visible and centres the map on it.
     */
    @Override
    public void onPOIAction(long id, int as) {
        Log.i("tt", id + " "+ as);
        switch(as) {

            case R.id.action_poi_edit:
                RenamePOIDialog dialog = RenamePOIDialog.newInstance(id);
                dialog.setTargetFragment(this, 0);
                dialog.show(getParentFragmentManager(), "RenamePOIDialog");
                break ;

            case R.id.action_poi_delete:
                DeletePOIsDialog deleteDialog = DeletePOIsDialog.newInstance(new ArrayList<>(Collections.singletonList(id)), new ArrayList<>());
                deleteDialog.setTargetFragment(this, 0);
                deleteDialog.show(getParentFragmentManager(), "DeletePOISDialog");
                break;

            case R.id.action_poi_marker_style:

                MarkerStyle style = db.getPOIMarkerStyle(id) ;
                POIMarkerStyleDialog styleDialog = POIMarkerStyleDialog.newInstance(0, new ArrayList<>(Collections.singletonList(id)), new ArrayList<>(),
                        style, true) ;
                styleDialog.setTargetFragment(this, 0);
                styleDialog.show(getParentFragmentManager(), "MarkerStyleDialog");

                break ;

            case R.id.action_poi_move:
                MovePOIsDialog moveDialog = MovePOIsDialog.newInstance(new ArrayList<>(Collections.singletonList(id)), new ArrayList<>(), 0L);
                moveDialog.setTargetFragment(this, 0);
                moveDialog.show(getParentFragmentManager(), "MoveFolderDialog");
                break ;

            case R.id.action_poi_export:
                exportItems(new ArrayList<>(Collections.singletonList(id)), new ArrayList<>());
                break ;

            case R.id.action_zoom_map:
                db.setPOIsVisibility(new ArrayList<Long>(Arrays.asList(id)), true, true) ;
                ((MapActivity)requireActivity()).zoomToPOI(id) ;
                break ;
        }

    }

    /**
     * Dispatches a folder context-menu choice in the same way. Zoom asks the model for the
     * folder's extents; the reply arrives as field 2 on the folder observer, which makes the
     * folder visible and zooms the map. The rename dialog also receives the current folder.
     */
    @Override
    public void onFolderAction(long via, int as) {
        switch(as) {

            case R.id.action_folder_rename:
                RenameFolderDialog renameDialog = RenameFolderDialog.newInstance(via, folderStack.peek()) ;
                renameDialog.setTargetFragment(this, 0);
                renameDialog.show(getParentFragmentManager(), "RenameFolderDialog");
                break;

            case R.id.action_zoom_map:
                model.computeFolderExtents(via);
                break;

            case R.id.action_folder_export:
                exportItems(new ArrayList<>(), new ArrayList<>(Collections.singletonList(via)));
                break ;

            case R.id.action_folder_delete:

                DeletePOIsDialog deleteDialog = DeletePOIsDialog.newInstance(new ArrayList<>(), new ArrayList<>(Collections.singletonList(via)));
                deleteDialog.setTargetFragment(this, 0);
                deleteDialog.show(getParentFragmentManager(), "DeletePOIsDialog");
                break;

            case R.id.action_folder_marker_style:
                MarkerStyle style = db.getFolderMarkerStyle(via) ;
                POIMarkerStyleDialog styleDialog = POIMarkerStyleDialog.newInstance(0, new ArrayList<>(), new ArrayList<>(Collections.singletonList(via)),
                        style, true) ;
                styleDialog.setTargetFragment(this, 0);
                styleDialog.show(getParentFragmentManager(), "MarkerStyleDialog");
                break ;
            case R.id.action_folder_move:
                MovePOIsDialog moveDialog = MovePOIsDialog.newInstance(new ArrayList<>(), new ArrayList<>(Collections.singletonList(via)), currentFolder());
                moveDialog.setTargetFragment(this, 0);
                moveDialog.show(getParentFragmentManager(), "MoveFolderDialog");
                break ;

        }


    }
}
