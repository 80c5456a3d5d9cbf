/*
 * Shows the user's saved points of interest and the folders that hold them as one list, one folder
 * level at a time, and starts every action on them: import, export, delete, move, rename, marker
 * style and zooming the map. The folder being viewed is the top of folderStack, and
 * model.currentFolder is set to the same id whenever the stack changes; the view-model observers
 * only apply data while the two agree. Dialogs answer through FragmentManager result keys, and the
 * listeners registered in onViewCreated turn each answer into a view-model or database call.
 * onCreate must run first, because it creates db and the model and seeds or restores the stack
 * that onViewCreated reads. Most long requests call startTask to show the progress bar, and the
 * observer that receives their outcome calls stopTask.
 */
package com.misanix.hellaspath.catalog;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.model.Folder;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.storage.Importer;
import com.misanix.hellaspath.storage.UserPOIDatabase;
import com.misanix.hellaspath.ui.BreadCrumbView;
import com.misanix.hellaspath.ui.VerticalSpaceItemDecoration;
import com.misanix.hellaspath.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.osmdroid.util.BoundingBox;

public class POIListFragment extends Fragment
{
    /**
     * Holds the folders and POIs of the folder on top of folderStack, filled through poiAdapter.
     */
    RecyclerView poiList;
    /**
     * Folder ids from the root down to the viewed folder, with the viewed folder at the head, so
     * peek() returns it. A folder click pushes onto it and jumpToFolder pops from it. It is
     * written to the saved state as JSON and rebuilt in onCreate.
     */
    Deque<Long> folderStack;

    /**
     * Shown by startTask and hidden again by stopTask.
     */
    ProgressBar progressBar;

    FloatingActionButton fab;

    /**
     * Created in onViewCreated. The model observers from onCreate use the fragment as lifecycle
     * owner, so LiveData only delivers to them once the fragment is started, which is after the
     * adapter exists.
     */
    POIListAdapter poiAdapter;

    UserPOIDatabase db;
    ImportPOIsModel importModel;
    POIListViewModel model;

    /**
     * Temporary export output. The export observer sets it, and the sendContentLauncher callback
     * copies it to the chosen destination and then clears it.
     */
    File exportedFile;
    /**
     * prefListener is kept in a field because SharedPreferences holds registered listeners only
     * weakly, so a listener with no other reference could be garbage collected.
     */
    SharedPreferences sharedPreferences;

    /**
     * Receives clicks and toggles from the adapter. It is built in the constructor and attached in
     * onViewCreated.
     */
    POIListAdapter.Listener poisAdapterListener;

    BreadCrumbView breadCrumbView;

    static final String EXTRA_TRACK_ID = "track_id";


    /**
     * Registered during field initialisation, because registerForActivityResult must be called
     * before the fragment is started. The callback receives null when the user cancels the picker,
     * and nothing is imported then.
     */
    ActivityResultLauncher<String> getContentLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
        @Override
        public void onActivityResult(Uri result) {
            if (result != null)
                importData(result);
        }
    });

    /**
     * On RESULT_OK this copies the finished export file into the Uri the user chose, deletes the
     * temporary file and confirms with a toast.
     */
    ActivityResultLauncher<Intent> sendContentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            // There are no request codes
            Intent data = result.getData();
            Uri uri    = data.getData();
            // exportedFile is null once an earlier result has consumed it, so a repeated result
            // copies nothing.
            if ( uri != null && exportedFile != null && exportedFile.exists() ) {
                try {
                    OutputStream os = getContext().getContentResolver().openOutputStream(uri);
                    if ( os != null ) {
                        FileUtil.copyFile(new FileInputStream(exportedFile), os, null);
                        os.close();
                    }

                    // Deleting and clearing the file after the copy means the temporary export
                    // does not stay in storage, and a later result cannot copy it again.
                    exportedFile.delete();
                    exportedFile = null;

                    Toast.makeText(getActivity(), R.string.export_success_msg, Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    // On an I/O failure the trace is logged, no toast is shown, and exportedFile
                    // is kept.
                    e.printStackTrace();
                }

            }
        }
    });


    /**
     * The stack starts empty here; onCreate then either pushes the root folder or replaces the
     * stack with the saved one.
     */
    public POIListFragment() {
        folderStack = new ArrayDeque<>();
        poisAdapterListener = new POIListAdapter.Listener() {
            @Override
            public void onFolderSelectionChanged(long id, boolean checked) {
            }

            @Override
            public void onFolderClicked(POIListAdapter.FolderInfo info) {

                // Opening a subfolder pushes its id, extends the breadcrumb and sets
                // model.currentFolder before reload. The data observer would discard the new
                // folder's contents if the model id and the stack top differed.
                folderStack.push(info.id);

                breadCrumbView.addFolder(info.id, info.title);

                model.currentFolder = info.id;
                reload();
            }

            @Override
            public void onPOIClicked(POIListAdapter.POIInfo info) {
                // The POI is made visible first so the marker exists when the map zooms to it.
                db.setPOIsVisibility(new ArrayList<>(Arrays.asList(info.id)), true, true);
                // The cast requires the host activity to be a MapActivity; any other host throws
                // ClassCastException here.
                MapActivity activity = (MapActivity) requireActivity();
                activity.zoomToPOI(info.id);
            }

            @Override
            public void onFolderVisibilityChanged(long id, boolean value) {
                // The progress bar stays visible until a model observer calls stopTask.
                startTask();
                model.setFolderVisibility(id, value);
            }

            @Override
            public void onShowFolderActions(long id) {

                // The folder menu's choice comes back on POIFolderContextMenu.REQUEST_KEY and is
                // handled by onFolderAction.
                POIFolderContextMenu.newInstance(id).show(getParentFragmentManager(), null);
            }

            @Override
            public void onShowPOIActions(long id) {
                // The POI menu's choice comes back on POIContextMenu.REQUEST_KEY and is handled by
                // onPOIAction.
                POIContextMenu.newInstance(id).show(getParentFragmentManager(), null);
            }

            @Override
            public void onLongClick(int position) {
                // A long press opens the selection dialog for that row instead of navigating.
                onSelectItem(position);
            }

            @Override
            public void onPOISelectionChanged(long id, boolean checked) {
            }
        };

    }



    /**
     * The name the user enters comes back on "new_folder_request", and the folder is created under
     * the folder at the top of the stack.
     */
    public void onCreateFolderAction()
    {
        DialogFragment newFragment = new NewFolderDialog();
        newFragment.show(getParentFragmentManager(), null);

    }


    public void onImportAction() {

        // Any MIME type is offered; Importer.getTypeFromUri decides the format after a file is
        // picked.
        getContentLauncher.launch("*/*");

    }


    private void importData(Uri uri) {

        if ( uri != null ) {

            int type = Importer.getTypeFromUri(getContext(), uri);

            // GPX and OZI files share one dialog, which gets the detected type. Both dialogs
            // receive the viewed folder as the import target, and their answers come back on
            // "select_import_pois" and "select_import_kml_pois".
            if ( type == Importer.GPX || type == Importer.OZI ) {

                SelectImportPOIsDialog dialog = SelectImportPOIsDialog.newInstance(uri, type, currentFolder());
                dialog.setTargetFragment(this, 0);
                dialog.show(getParentFragmentManager(), "ImportTrackDialog");
            }
            else if ( type == Importer.KML ) {
                // KML files get their own import dialog
                SelectImportKMLPOIsDialog dialog = SelectImportKMLPOIsDialog.newInstance(uri, currentFolder());
                dialog.setTargetFragment(this, 0);
                dialog.show(getParentFragmentManager(), "ImportTrackDialog");
            }
            else Toast.makeText(getActivity(), R.string.unsupported_file_type_msg, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Looks up the adapter item at the pressed position. It passes its id, whether it is a POI
     * rather than a folder, and the model's current folder to the selection dialog, whose choice
     * returns on SelectedPOIListDialog.REQUEST_KEY.
     */
    private void onSelectItem(int position) {

        POIListAdapter.ItemInfo info = poiAdapter.getItem(position);

        SelectedPOIListDialog dialog = SelectedPOIListDialog.newInstance(info.id,
                info instanceof POIListAdapter.POIInfo, model.currentFolder);

        dialog.show(requireActivity().getSupportFragmentManager(), null);

    }



    /**
     * Each result listener is bound to the view lifecycle owner, so it is removed when the view is
     * destroyed and registered again when the view is recreated. After that the list, floating
     * button and breadcrumb are set up, and the first load starts.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        FragmentManager fm = getParentFragmentManager();

        fm.setFragmentResultListener("select_import_pois", getViewLifecycleOwner(), new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {

                Uri uri = result.getParcelable("uri");
                int type = result.getInt("type");
                long folder = result.getLong("folder");
                String name = result.getString("name");

                // The importModel result observer hides the progress bar when the import finishes.
                startTask();
                importModel.load(uri, type, name, folder);
            }
        });


        fm.setFragmentResultListener("select_import_kml_pois", getViewLifecycleOwner(), new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {

                Uri uri = result.getParcelable("uri");
                // The "retain" flag is passed to loadKML as orig.
                boolean orig = result.getBoolean("retain");
                long folder = result.getLong("folder");
                String name = result.getString("name");
                boolean show = result.getBoolean("show");

                startTask();
                importModel.loadKML(uri, name, folder, orig, show);
            }
        });



        fm.setFragmentResultListener("export_pois_dialog", getViewLifecycleOwner(), new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle bundle) {


                // These casts are unchecked; the dialog must store ArrayList<Long> values under
                // these keys, or a ClassCastException appears only when the elements are read.
                ArrayList<Long> pois_ = (ArrayList<Long>) bundle.getSerializable("pois");
                ArrayList<Long> folders_ = (ArrayList<Long>) bundle.getSerializable("folders");

                String path = bundle.getString("path");
                int format = bundle.getInt("format");
                boolean includeMedia = bundle.getBoolean("media");
                boolean share = bundle.getBoolean("share");

                startTask();
                // The outcome arrives in the getExportResult observer, which uses the share flag
                // to choose between sending the file and opening it in another app.
                model.export(pois_, folders_, path, format ,includeMedia, share);

            }
        });

        fm.setFragmentResultListener("delete_pois_dialog", getViewLifecycleOwner(), new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle bundle) {

                ArrayList<Long> pois = (ArrayList<Long>) bundle.getSerializable("pois");
                ArrayList<Long> folders = (ArrayList<Long>) bundle.getSerializable("folders");

                startTask();
                // The list refresh and the hiding of the progress bar come from the model
                // observers.
                model.deleteItems(pois, folders);
            }
        });


        fm.setFragmentResultListener("move_pois_dialog", getViewLifecycleOwner(), new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle bundle) {
                ArrayList<Long> poisMove = (ArrayList<Long>) bundle.getSerializable("pois");
                ArrayList<Long> foldersMove = (ArrayList<Long>) bundle.getSerializable("folders");
                long targetFolder = bundle.getLong("target");

                // No startTask is called here, so a move shows no progress bar.
                model.moveItems(poisMove, foldersMove, targetFolder);
            }
        });

        fm.setFragmentResultListener(POIFolderContextMenu.REQUEST_KEY, getViewLifecycleOwner(), new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String key, @NonNull Bundle bundle) {
                long id = bundle.getLong("folderId");
                int action = bundle.getInt("actionId");

                onFolderAction(id, action);
            }
        });


        fm.setFragmentResultListener(POIContextMenu.REQUEST_KEY, getViewLifecycleOwner(), new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String key, @NonNull Bundle bundle) {
                long id = bundle.getLong("poiId");
                int action = bundle.getInt("actionId");

                onPOIAction(id, action);
            }
        });



        fm.setFragmentResultListener("new_folder_request", getViewLifecycleOwner(), new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String key, @NonNull Bundle result) {
                String fname = result.getString("name");
                // The folder is written directly through the database singleton under the top of
                // the stack, and reload then refreshes the list.
                UserPOIDatabase.getInstance(getContext()).createFolder(fname, folderStack.peek());
                reload();
            }
        });


        fm.setFragmentResultListener(POIAddDialog.REQUEST_KEY, getViewLifecycleOwner(), new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String key, @NonNull Bundle result) {
                int action = result.getInt("action");

                // Any other action value is ignored.
                switch (action) {
                    case POIAddDialog.ACTION_IMPORT:
                        onImportAction();
                        break;
                    case POIAddDialog.ACTION_CREATE_FOLDER:
                        onCreateFolderAction();
                        break;
                }

            }
        });

        fm.setFragmentResultListener("rename_poi", getViewLifecycleOwner(), new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String key, @NonNull Bundle bundle) {
                long poiId = bundle.getLong("id");
                String title = bundle.getString("name");
                String desc = bundle.getString("desc");

                // The new name reaches the list through the getPOI observer, which updates the
                // matching row.
                model.updatePOI(poiId, title, desc);
            }
        });

        fm.setFragmentResultListener("poi_marker_style_request", getViewLifecycleOwner(), new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String key, @NonNull Bundle bundle) {

                int type = bundle.getInt("type");

                MarkerStyle style = null;

                String json = bundle.getString("style");
                if ( json != null )
                    style = MarkerStyle.parseJson(json);

                // The POI ids arrive under the key "tracks", not "pois".
                ArrayList<Long> pois = (ArrayList<Long>)bundle.getSerializable("tracks");
                ArrayList<Long> folders = (ArrayList<Long>)bundle.getSerializable("folders");

                startTask();

                // An effectively final copy is needed because the anonymous Runnable below cannot
                // capture the reassigned style variable.
                MarkerStyle finalStyle = style;
                // The Runnable runs on the main thread after this callback returns, so the
                // database updates still happen on the UI thread. Folder styles are written before
                // POI styles, and then the list is reloaded.
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {

                        db.updateFoldersMarkerStyle(folders, finalStyle);
                        db.updatePOIMarkerStyle(pois, finalStyle);
                        reload();
                        stopTask();
                    }

                });
            }
        });

        fm.setFragmentResultListener(SelectedPOIListDialog.REQUEST_KEY, getViewLifecycleOwner(), new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String key, @NonNull Bundle bundle) {
                int action = bundle.getInt("action");
                ArrayList<Long> pois = (ArrayList<Long>) bundle.getSerializable("pois");
                ArrayList<Long> folders = (ArrayList<Long>) bundle.getSerializable("folders");


                // Each selection action opens the matching dialog, whose own result key then
                // drives the actual change; export goes through exportItems.
                switch (action) {
                    case SelectedPOIListDialog.ACTION_DELETE:
                        DeletePOIsDialog dialog = DeletePOIsDialog.newInstance( pois, folders);
                        dialog.setTargetFragment(POIListFragment.this, 0);
                        dialog.show(getParentFragmentManager(), "DeletePOIsDialog");

                        break;
                    case SelectedPOIListDialog.ACTION_MOVE:

                        // A bulk move opens the dialog with the root POI folder as the preselected
                        // target.
                        MovePOIsDialog dialog2 = MovePOIsDialog.newInstance( pois, folders, UserPOIDatabase.POIS_FOLDER );
                        dialog2.setTargetFragment(POIListFragment.this, 0);
                        dialog2.show(getParentFragmentManager(), null);

                        break;
                    case SelectedPOIListDialog.ACTION_EXPORT:
                        exportItems(pois, folders);
                        break;
                    case SelectedPOIListDialog.ACTION_EDIT_MARKER_STYLE:
                        // The style dialog starts from the default POI marker style in the raw
                        // resource rather than from any selected item's style.
                        POIMarkerStyleDialog dialog4 = POIMarkerStyleDialog.newInstance(POIMarkerStyleDialog.DATA_IS_POIS, pois, folders, MarkerStyle.fromResource(getContext(), R.raw.poi_marker_style), true);
                        dialog4.setTargetFragment(POIListFragment.this, 0);
                        dialog4.show(getParentFragmentManager(), "MarkerStyleDialog");
                        break;
                }

            }
        });

        // A result code of 0 means success, and the list is only refreshed when the import landed
        // in the viewed folder. Any other code shows a toast and hides the progress bar.
        fm.setFragmentResultListener("import_progress_request", getViewLifecycleOwner(), (requestKey, result) -> {

            int code = result.getInt("result");
            if ( code == 0 ) {

                BoundingBox bbox = result.getParcelable("bbox");
                long folderId = result.getLong("folder");

                if ( model.currentFolder == folderId ) // reload folder only if the currently viewed folder matches the import target
                    reload();
            }
            else {
                int resultCode = result.getInt("code");
                Toast.makeText(getActivity(), R.string.import_failed_msg, Toast.LENGTH_SHORT).show();
                stopTask();
            }
        });

        fm.setFragmentResultListener("rename_folder_request", getViewLifecycleOwner(), (requestKey, result1) -> {
            long fid = result1.getLong("id");
            String fname = result1.getString("name");

            // The new name reaches the list through the getFolder observer's ITEM_FIELD_NAME
            // branch.
            model.renameFolder(fid, fname);
        });



        poiList = view.findViewById(R.id.poi_list);
        poiList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        poiList.setLayoutManager(layoutManager);

        // Adds vertical spacing of 4 between rows.
        VerticalSpaceItemDecoration decoration = new VerticalSpaceItemDecoration(4);
        poiList.addItemDecoration(decoration);

        poiAdapter = new POIListAdapter(getContext());
        poiAdapter.setListener(poisAdapterListener);


        TextView emptyMessage = view.findViewById(R.id.track_list_msg);

        // Only onChanged is overridden, so the empty message is only updated by whole-set
        // notifications such as notifyDataSetChanged; item-range notifications leave it unchanged.
        poiAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                if ( poiAdapter.items.size() == 0 )
                    emptyMessage.setVisibility(View.VISIBLE);
                else emptyMessage.setVisibility(View.GONE);
            }

        });

        poiList.setAdapter(poiAdapter);

        progressBar = view.findViewById(R.id.progressBar);

        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The add dialog's choice comes back on POIAddDialog.REQUEST_KEY and leads to
                // onImportAction or onCreateFolderAction.
                DialogFragment newFragment = new POIAddDialog();
                newFragment.setTargetFragment(POIListFragment.this, 0);
                newFragment.show(getParentFragmentManager(), null);
            }
        });


        breadCrumbView = view.findViewById(R.id.breadcrumb);

        // The breadcrumb is rebuilt from the database path of the folder on top of the stack, so
        // after a restore it matches the restored stack.
        List<Folder> folders = db.getFolderPath(folderStack.peek());
        for ( Folder f: folders )
            breadCrumbView.addFolder(f.id, f.name);

        breadCrumbView.setListener(new BreadCrumbView.Listener() {
            @Override
            public void onSelectFolder(long id) {
                jumpToFolder(id);
            }
        });

        // The first load starts only after the adapter is attached, so the data observer has
        // somewhere to put the rows.
        reload();

        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) fab.getLayoutParams();
            // The button sits 16dp above the bottom system bar. For example, with a density of
            // 2.75 and a 63px inset, the margin is 63 + 44 = 107px.
            mlp.bottomMargin = systemBarInsets.bottom + (int) (16f * getResources().getDisplayMetrics().density);
            fab.setLayoutParams(mlp);

            // Returning CONSUMED stops the insets from being dispatched to this view's children.
            return WindowInsetsCompat.CONSUMED;
        });

    }


    /**
     * Pops the stack until the selected id is on top, then makes it the viewed folder and reloads.
     * Example: with the stack C, B, root (C on top), selecting B pops C, finds B and reloads B. If
     * the id is not in the stack, every entry is popped and no reload happens.
     */
    void jumpToFolder(long id) {

        while ( !folderStack.isEmpty() ) {

            // peek() returns a Long, which is unboxed here, so the ids are compared by value and
            // not by reference.
            if ( folderStack.peek() == id ) {


                model.currentFolder = id;

                reload();

                break;
            }

            folderStack.pop();

        }
    }

    public void startTask() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void stopTask() {
        // INVISIBLE hides the bar but keeps its layout space, so the list does not shift.
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void reload() {
        // The progress bar is hidden again when the getData observer receives the loaded folder.
        startTask();
        model.load();
    }

    long currentFolder() {
        // The head of the stack is unboxed, so the stack must not be empty, or unboxing null
        // throws NullPointerException.
        return folderStack.peek();
    }

    /**
     * Runs before onViewCreated. It sets up db, the preference listener, both view models and
     * their observers, and seeds or restores folderStack together with model.currentFolder.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        db = UserPOIDatabase.getInstance(getContext());

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        sharedPreferences.registerOnSharedPreferenceChangeListener(prefListener);

        model = new ViewModelProvider(this).get(POIListViewModel.class);
        model.getData().observe(this, new Observer<POIListViewModel.ListData>() {
            @Override
            public void onChanged(POIListViewModel.ListData data) {

                // Data is shown only while the model's folder equals the top of the stack;
                // stopTask runs either way.
                if ( model.currentFolder == currentFolder() )
                    poiAdapter.populate(data.pois, data.folders, false, -1);

                stopTask();
            }
        });


        model.getPOI().observe(this, new Observer<POIListViewModel.ItemData>() {
            @Override
            public void onChanged(POIListViewModel.ItemData data) {

                if ( model.currentFolder == currentFolder() ) {
                    POIListAdapter.POIInfo poi = poiAdapter.getPOIInfoById(data.id);

                    switch (data.field) {
                        case POIListViewModel.ITEM_FIELD_NAME:
                            // The name is changed in place on the existing row object, and the
                            // whole list is then redrawn.
                            poi.poi.name= data.name;
                            poiAdapter.notifyDataSetChanged();
                            break;
                    }
                }

                stopTask();
            }
        });

        model.getFolder().observe(this, new Observer<POIListViewModel.ItemData>() {
            @Override
            public void onChanged(POIListViewModel.ItemData data) {

                if ( model.currentFolder == currentFolder() ) {
                    POIListAdapter.FolderInfo folder = poiAdapter.getFolderInfoById(data.id);

                    switch (data.field) {
                        case POIListViewModel.ITEM_FIELD_NAME:
                            folder.title = data.name;
                            poiAdapter.notifyDataSetChanged();
                            break;
                        case POIListViewModel.ITEM_FIELD_VISIBILITY:
                            // Only the stored flag changes; no redraw is requested.
                            folder.isVisible = data.visible;
                            break;
                        case POIListViewModel.ITEM_FIELD_BBOX:
                            if ( data.bbox != null ) {
                                // The folder is made visible before the zoom so its markers show
                                // in the framed area. getActivity() can be null once the fragment
                                // is detached, which is why the result is checked.
                                db.setFoldersVisibility(new ArrayList<>(Arrays.asList(data.id)), true, true);

                                MapActivity activity = (MapActivity)getActivity();
                                if ( activity != null )
                                    activity.zoomToBoundingBox(data.bbox, false);
                            }

                            break;

                    }
                }
                stopTask();
            }
        });


        model.getExportResult().observe(this, new Observer<POIListViewModel.ExportResult>() {
            @Override
            public void onChanged(POIListViewModel.ExportResult exportResult) {

                // On success a File is made from the reported output path. It is then shared or
                // opened with the reported type, and a missing file or a failed export shows the
                // failure toast.
                if ( exportResult != null && exportResult.result.result ) {

                    String outPath = exportResult.result.outputPath;

                    exportedFile = new File(outPath);

                    if ( exportedFile.exists()) {
                        if (exportResult.share) {
                            FileUtil.sendFile(getContext(), exportedFile, exportResult.result.type, getString(R.string.share_pois_subject));
                            stopTask();
                        }
                        else {
                            FileUtil.viewFileInExternalApp(getContext(), exportedFile, exportResult.result.type);
                            stopTask();
                        }
                    }
                    else
                    {
                        Toast.makeText(getActivity(), R.string.export_failed_msg, Toast.LENGTH_SHORT).show();
                        stopTask();
                    }
                }
                else Toast.makeText(getActivity(), R.string.export_failed_msg, Toast.LENGTH_SHORT).show();

                stopTask();

            }
        });

        if ( savedInstanceState != null ) {
            String data = savedInstanceState.getString("folders");
            if ( data != null ) {
                Gson g = new Gson();
                // Gson writes the deque from head to tail and adds elements back in the same
                // order, so the viewed folder is again on top after the round trip.
                folderStack = g.fromJson(data, new TypeToken<Deque<Long>>() {
                }.getType());
                model.currentFolder = folderStack.peek();
            }
        }
        else {
            // On a fresh start the root POI folder is the only entry and the viewed folder.
            folderStack.push(UserPOIDatabase.POIS_FOLDER);
            model.currentFolder = UserPOIDatabase.POIS_FOLDER;
        }

        // Scoped to this fragment, like model, so an import in progress survives a configuration
        // change.
        importModel = new ViewModelProvider(this).get(ImportPOIsModel.class);

        importModel.getResult().observe(this, new Observer<ImportPOIsModel.Result>() {
            @Override
            public void onChanged(ImportPOIsModel.Result result) {
                // A null result shows no toast but still hides the progress bar.
                if ( result != null ) {
                    if (result.code == ImportPOIsModel.Result.OK)
                        Toast.makeText(getActivity(), R.string.import_pois_success, Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getActivity(), R.string.import_failed_msg, Toast.LENGTH_SHORT).show();

                }
                stopTask();
            }
        });

    }

    /**
     * Saves the navigation path under "folders"; onCreate reads that key back.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {


        Gson g = new Gson();
        String serialized = g.toJson(folderStack);
        outState.putString("folders", serialized);

        super.onSaveInstanceState(outState);
    }

    /**
     * Only inflates the layout; all wiring happens in onViewCreated.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_poi_list, container, false);

        return root;
    }

    /**
     * The chosen format and options come back on "export_pois_dialog".
     */
    private void exportItems(ArrayList<Long> pois, ArrayList<Long> folders) {

        ExportPOIsDialog dialog = ExportPOIsDialog.newInstance(pois, folders);
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), "ExportDialog");
    }

    /**
     * action is a menu item id sent by POIContextMenu; unknown ids do nothing.
     */
    public void onPOIAction(long poi, int action) {

        Log.i("tt", poi+" "+action);

        switch (action) {

            case R.id.action_zoom_map:
                db.setPOIsVisibility(new ArrayList<>(Arrays.asList(poi)), true, true);
                MapActivity activity = (MapActivity) requireActivity();
                activity.zoomToPOI(poi);
                break;



            case R.id.action_poi_move:

            {
                // A single-POI move passes 0 as the target, while a folder move passes the viewed
                // folder.
                MovePOIsDialog dialog3 = MovePOIsDialog.newInstance(new ArrayList<>(Arrays.asList(poi)), new ArrayList<>(),  0 );
                dialog3.setTargetFragment(POIListFragment.this, 0);
                dialog3.show(getParentFragmentManager(), "MoveFolderDialog");
            }
            break;

            case R.id.action_poi_edit:

                RenamePOIDialog dialog2 = RenamePOIDialog.newInstance(poi);
                dialog2.setTargetFragment(this, 0);
                dialog2.show(getParentFragmentManager(), "RenamePOIDialog");

                break;

            case R.id.action_poi_export:

            {
                List<Long> fids = Arrays.asList(poi);
                exportItems(new ArrayList<>(fids), new ArrayList<>());
            }
            break;

            case R.id.action_poi_delete:

            {
                List<Long> fids = Arrays.asList(poi);

                DeletePOIsDialog dialog = DeletePOIsDialog.newInstance(new ArrayList<>(fids), new ArrayList<>());
                dialog.setTargetFragment(this, 0);
                dialog.show(getParentFragmentManager(), "DeletePOISDialog");
            }
            break;



            case R.id.action_poi_marker_style:
            {
                // The dialog starts from this POI's stored marker style. This block has no break
                // and continues into default, which only breaks.
                MarkerStyle style = db.getPOIMarkerStyle(poi);
                List<Long> fids = Arrays.asList(poi);

                POIMarkerStyleDialog dialog6 = POIMarkerStyleDialog.newInstance(POIMarkerStyleDialog.DATA_IS_POIS, new ArrayList<>(fids), new ArrayList<>(), style, true);
                dialog6.setTargetFragment(this, 0);
                dialog6.show(getParentFragmentManager(), "MarkerStyleDialog");
            }

            default:

                break;
        }

    }

    /**
     * action is a menu item id sent by POIFolderContextMenu; unknown ids do nothing.
     */
    public void onFolderAction(long folderId, int action) {

        switch (action) {

            case R.id.action_zoom_map:
                // The zoom happens in the getFolder observer, once an ITEM_FIELD_BBOX update with
                // a non-null box arrives for this folder.
                model.computeFolderExtents(folderId);
                break;

            case R.id.action_folder_rename:

            {
                // The dialog also gets the viewed folder as the parent, and its answer comes back
                // on "rename_folder_request".
                RenameFolderDialog dialog = RenameFolderDialog.newInstance(folderId, folderStack.peek());
                dialog.setTargetFragment(this, 0);
                dialog.show(getParentFragmentManager(), "RenameFolderDialog");
            }
            break;

            case R.id.action_folder_delete:

            {
                List<Long> fids = Arrays.asList(folderId);

                DeletePOIsDialog dialog = DeletePOIsDialog.newInstance(new ArrayList<>(), new ArrayList<>(fids));
                dialog.setTargetFragment(this, 0);
                dialog.show(getParentFragmentManager(), "DeletePOIsDialog");
            }
            break;



            case R.id.action_folder_move:

            {
                // The current folder is passed as the target for the move.
                MovePOIsDialog dialog3 = MovePOIsDialog.newInstance(new ArrayList<>(), new ArrayList<>(Arrays.asList(folderId)), currentFolder() );
                dialog3.setTargetFragment(POIListFragment.this, 0);
                dialog3.show(getParentFragmentManager(), "MoveFolderDialog");
            }

            break;

            case R.id.action_folder_export:

            {
                List<Long> fids = Arrays.asList(folderId);
                exportItems(new ArrayList<>(), new ArrayList<>(fids));

            }
            break;


            case R.id.action_folder_marker_style:
                // The dialog starts from the folder's stored marker style, and its answer returns
                // on "poi_marker_style_request" with the folder id in "folders".
                MarkerStyle style = db.getFolderMarkerStyle(folderId);
                List<Long> fids = Arrays.asList(folderId);

                POIMarkerStyleDialog dialog6 = POIMarkerStyleDialog.newInstance(POIMarkerStyleDialog.DATA_IS_POIS, new ArrayList<>(), new ArrayList<>(fids), style, true);
                dialog6.setTargetFragment(this, 0);
                dialog6.show(getParentFragmentManager(), "MarkerStyleDialog");

            break;


            default:
                break;
        }

    }





    /**
     * A change to either sort preference reloads the viewed folder; other keys are ignored.
     */
    SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            if ( key.equals("pois_sort_by") )
                reload();
            else if ( key.equals("pois_sort_order") )
                reload();


        }
    };

}
