/*
 * Shows a browsable list of saved tracks and folders, one folder level at a time, and drives
 * actions on them through dialogs whose answers come back as fragment results keyed by request
 * strings. A stack of folder ids holds the path from the root (id 0) to the open folder. Its top
 * is the folder on screen, and the view model's currentFolder is set to match it before each
 * reload. Loads and most edits go to TrackListViewModel, whose LiveData observers refill or patch
 * the adapter and hide the progress bar that startTask showed. Style changes are written straight
 * to the database instead, and the folder stack survives recreation as JSON in the saved state.
 */
package com.misanix.hellaspath.catalog;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.model.Folder;
import com.misanix.hellaspath.model.LineStyle;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.storage.Importer;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.ui.BreadCrumbView;
import com.misanix.hellaspath.ui.StickyHeaderDecoration;
import com.misanix.hellaspath.ui.VerticalSpaceItemDecoration;
import com.misanix.hellaspath.utils.FileUtil;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import org.osmdroid.util.BoundingBox;

/**
 * Runs inside MapActivity: the click, zoom and folder-extent handlers cast getActivity() to it to
 * open track details or move the map.
 */
public class TrackListFragment extends Fragment {

    public static final String REQUEST_KEY = "track_list_fragment";
    public static final String EXTRA_ID = "id" ;
    RecyclerView trackList ;
    ProgressBar progressBar ;
    SharedPreferences sharedPreferences;

    /**
     * Path of open folders with the current one on top. onCreate either seeds it with 0 or
     * restores it, onFolderClicked pushes, and jumpToFolder pops. Handlers read its top as the
     * current folder, so it must never be empty while they run, since peek would return null and
     * unboxing it would throw.
     */
    Deque<Long> folderStack = new ArrayDeque<>();

    TrackLogDatabase db ;
    TracksAdapter tracksAdapter ;
            FloatingActionButton fab ;

    BreadCrumbView breadCrumbView ;

    StickyHeaderDecoration decoration ;
    TrackListViewModel model ;

    /**
     * Created as a field initializer so the launcher is registered before the fragment is created,
     * which registerForActivityResult requires. A cancelled picker yields a null Uri, and the
     * callback then does nothing.
     */
    ActivityResultLauncher<String> getContentLauncher = registerForActivityResult( new ActivityResultContracts.GetContent(),
        new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri uri) {
                // Handle the returned Uri
                if ( uri != null )
                    importData(uri) ;
            }
        });

    /**
     * Row callbacks from TracksAdapter. The visibility toggles show the progress bar and leave
     * hiding it to a model observer, because the change is applied by the model rather than here.
     */
    TracksAdapter.Listener tracksAdapterListener = new TracksAdapter.Listener() {
        @Override
        public void onShowTrackActions(long id) {
            TrackContextMenu trackContextMenu = TrackContextMenu.newInstance(id);

            // The context menu answers under its own request key with the track id and the chosen
            // menu item id, and onTrackAction dispatches on that id.
            showDialog(trackContextMenu, TrackContextMenu.REQUEST_KEY, (requestKey, bundle) -> {
                long trackId = bundle.getLong("trackId");
                int actionId = bundle.getInt("actionId");

                onTrackAction(trackId, actionId);
            });

        }

        @Override
        public void onShowFolderActions(long id) {
            FolderContextMenu folderContextMenu = FolderContextMenu.newInstance(id);

            // Same pattern as for tracks, but the folder menu reports under
            // FolderContextMenu.RESULT with a folderId key, and onFolderAction handles it.
            showDialog(folderContextMenu, FolderContextMenu.RESULT, (requestKey, bundle) -> {
                long folderId = bundle.getLong("folderId");
                int actionId = bundle.getInt("actionId");

                onFolderAction(folderId, actionId);
            });
        }

        @Override
        public void onTrackVisibilityChanged(long trackId, boolean newVisibility) {
            startTask();
            model.setTrackVisibility(trackId, newVisibility);
        }


        @Override
        public void onFolderVisibilityChanged(long id, boolean newVisibility) {
            startTask();
            model.setFolderVisibility(id, newVisibility);
        }

        @Override
        public void onTrackClicked(TracksAdapter.TrackInfo info) {
            MapActivity activity = (MapActivity) getActivity() ;
            activity.showTrackDetails(info.id) ;
        }

        @Override
        public void onFolderClicked(TracksAdapter.FolderInfo info) {
            // Push the folder and set currentFolder before reloading: the data observer compares
            // model.currentFolder with the stack top and drops any list that does not match.
            folderStack.push(info.id) ;
            breadCrumbView.addFolder(info.id, info.title);

            model.currentFolder = info.id ;
            reload() ;
        }

        @Override
        public void onFolderSelectionChanged(long id, boolean selected) {

        }

        @Override
        public void onTrackSelectionChanged(long id, boolean selected) {

        }

        @Override
        public void onLongClick(int position) {
            // A long press opens SelectedTrackListDialog for that row; its chosen action returns
            // through the SelectedTrackListDialog.RESULT listener set up in onViewCreated.
            onSelectItem(position) ;
        }
    };

    SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Sort key and sort order changes only need a fresh load, while the grouping switch
            // also has to attach or detach the sticky-header decoration.
            if ( key.equals("tracks_sort_by") ) {
                reload() ;
            }
            else if ( key.equals("tracks_sort_order") ) {
                reload() ;
            }
            else if ( key.equals("tracks_group_items")) {
                boolean groupItems = sharedPreferences.getBoolean("tracks_group_items", false);
                // The decoration is removed first so that at most one copy is attached. Otherwise
                // turning grouping on twice in a row would stack two identical headers.
                trackList.removeItemDecoration(decoration);
                if ( groupItems )
                    trackList.addItemDecoration(decoration);

                reload();
            }
        }
    };


    /**
     * The new folder is created under the stack top, which is the folder on screen, and the list
     * then reloads to show it.
     */
    public void onCreateFolderAction() {

        showDialog(new NewFolderDialog(), "new_folder_request", (requestKey, bundle) -> {
            String name  = bundle.getString("name");
            TrackLogDatabase.getInstance(getContext()).createFolder(name, folderStack.peek());
            reload();

        }) ;

    }

    public void onImportAction() {

        // The picker accepts any MIME type. importData works out the real format from the Uri
        // afterwards and rejects anything it cannot read.
        getContentLauncher.launch("*/*");

    }

    /**
     * Picks the import path by detected type. GPX and OZI share one selection dialog and one
     * progress dialog. KML has its own pair, with options to keep folders and styles. Any other
     * type only gets a toast. In each path the first dialog collects a name and destination
     * folder, and the second runs the import and reports its outcome.
     */
    private void importData(Uri uri) {
        int typeFromUri = Importer.getTypeFromUri(requireContext(), uri) ;

        if ( typeFromUri == Importer.GPX || typeFromUri == Importer.OZI )
        {
            // At the root (id 0) the suggested destination falls back to COLLECTION_FOLDER. Inside
            // any other folder, that folder is offered instead.
            showDialog(SelectImportTrackDialog.newInstance(uri, typeFromUri, currentFolder() != 0 ? currentFolder() : TrackLogDatabase.COLLECTION_FOLDER ),
                    "select_import_track_request", (requestKey, bundle) -> {

                long folderId = bundle.getLong("folder");
                String name = bundle.getString("name");
                Uri u = Uri.parse(bundle.getString("uri"));
                int type = bundle.getInt("type");
                boolean show = bundle.getBoolean("show");

                showDialog( ImportProgressDialog.newInstance(uri, typeFromUri, name, folderId, show),
                        "import_progress_request", (_requestKey, _bundle) -> {
                    // The list reloads only when the import finished into the folder on screen.
                    // Tracks imported into another folder appear when that folder is next opened
                    // and loaded.
                    if ( _bundle.getInt("result") == ImportProgressDialog.IMPORT_ACTION_FINISHED ) {

                        BoundingBox bboxParcelable = _bundle.getParcelable("bbox");

                        long fId = _bundle.getLong("folder");

                        if ( currentFolder() == fId  ) {
                            reload();
                        }
                    }
                    else {
                        int code = _bundle.getInt("code");
                        // Any result other than finished shows the same generic failure message;
                        // the error code is read but does not change the text.
                        Toast.makeText(getActivity(), R.string.import_failed_msg, Toast.LENGTH_SHORT).show() ;
                    }

                }) ;

                } ) ;
        } else if ( typeFromUri == Importer.KML ) {

            // KML import offers the same folder default as the GPX path: COLLECTION_FOLDER at the
            // root, otherwise the open folder.
            showDialog(SelectImportKMLTrackDialog.newInstance(uri, currentFolder() != 0 ? currentFolder() : TrackLogDatabase.COLLECTION_FOLDER ),
                "select_import_kml_track_request", (requestKey, bundle) -> {

                long folderId = bundle.getLong("folder");
                String name = bundle.getString("name");
                Uri u = Uri.parse(bundle.getString("uri"));
                boolean show = bundle.getBoolean("show");
                boolean retainFolders = bundle.getBoolean("retain_folders");
                boolean retainStyle = bundle.getBoolean("retain_style");

                showDialog( KmlImportProgressDialog.newInstance(uri, name, folderId, retainFolders, show, retainStyle ),
                    "import_progress_request", (_requestKey, _bundle) -> {
                        if ( _bundle.getInt("result") == KmlImportProgressDialog.IMPORT_ACTION_FINISHED ) {

                            BoundingBox bboxParcelable = _bundle.getParcelable("bbox");

                            long fId = _bundle.getLong("folder");

                            if ( model.currentFolder == folderId  ) {
                                reload();
                            }
                        }
                        else {
                            int code = _bundle.getInt("code");

                            // The KML result code tells a read failure apart from a file without
                            // tracks, and each gets its own message. Any other code shows nothing.
                            if ( code == ImportTracksModel.Result.ERROR)
                                Toast.makeText(getActivity(), R.string.import_failed_msg, Toast.LENGTH_SHORT).show() ;
                            else if ( code == ImportTracksModel.Result.EMPTY)
                                Toast.makeText(getActivity(), R.string.no_tracks_found_msg, Toast.LENGTH_SHORT).show() ;
                        }

                    }) ;

                } ) ;

        } else {
            Toast.makeText(getActivity(), R.string.unsupported_file_type_msg, Toast.LENGTH_SHORT).show() ;
        }
    }


    /**
     * Passes the row id, whether the row is a track rather than a folder, and the open folder. A
     * header row is treated as not a track.
     */
    private void onSelectItem(int position) {

        TracksAdapter.ItemInfo item = tracksAdapter.getItem(position);
        SelectedTrackListDialog.newInstance(item.id, item instanceof TracksAdapter.TrackInfo, model.currentFolder).show(getParentFragmentManager(), null);
    }

    /**
     * Registers the result listener before showing, so the dialog's answer has a receiver. Tying
     * it to the view lifecycle drops the listener when the view goes away, and
     * getViewLifecycleOwner throws if there is no view, so this may only be called while the view
     * exists. The request key doubles as the dialog tag, and registering the same key again
     * replaces the earlier listener.
     */
    private <T extends DialogFragment> void  showDialog(T fragment, String reqId, FragmentResultListener listener )  {
        getParentFragmentManager().setFragmentResultListener(reqId, getViewLifecycleOwner(), listener) ;
        fragment.show(getParentFragmentManager(), reqId);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {


        // These listeners serve dialogs that are opened with plain show calls elsewhere in this
        // class, so they are registered once per view. Most are bound to the view lifecycle, but
        // export, rename-track and line-style are bound to the fragment itself.
        FragmentManager fragmentMgr = getParentFragmentManager();

        fragmentMgr.setFragmentResultListener("new_folder_request", getViewLifecycleOwner(), new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String s, @NonNull Bundle bundle) {
                String name  = bundle.getString("name");
                TrackLogDatabase.getInstance(getContext()).createFolder(name, folderStack.peek());
                reload();
            }
        }) ;

        // Only the DATA_IS_TRACKS kind is acted on. When the dialog sends no style string, the
        // null style is passed on to the database as it is.
        fragmentMgr.setFragmentResultListener("poi_marker_style_request", getViewLifecycleOwner(), new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                int action = result.getInt("type");
                String style = result.getString("style") ;
                MarkerStyle markerStyle = style != null ? MarkerStyle.parseJson(style) : null ;

                ArrayList<Long> tracks = (ArrayList<Long>) result.getSerializable("tracks");
                ArrayList<Long> folders = (ArrayList<Long>) result.getSerializable("folders");

                if ( action == POIMarkerStyleDialog.DATA_IS_TRACKS ) {
                    startTask();

                    // The database writes are posted to the main looper, so they run after this
                    // callback returns and still on the main thread. stopTask follows them
                    // directly, since no model observer is involved.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            db.updateFoldersMarkerStyle(folders, markerStyle);
                            db.updateTracksMarkerStyle(tracks, markerStyle) ;
                            stopTask();
                        }
                    }) ;
                }

            }
        });

        getParentFragmentManager().setFragmentResultListener(SelectedTrackListDialog.RESULT, getViewLifecycleOwner(), new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                int idx = result.getInt("action") ;
                ArrayList<Long> tracks = (ArrayList<Long>) result.getSerializable("tracks");
                ArrayList<Long> folders = (ArrayList<Long>) result.getSerializable("folders");

                // Delete, move and export open further dialogs with the id lists from the result.
                // The two style actions read the selection from the adapter instead.
                switch (idx) {
                    case SelectedTrackListDialog.ACTION_DELETE:
                        DeleteTracksDialog.newInstance(tracks, folders)
                                .show(getParentFragmentManager(), "delete_selection") ;
                        break ;
                    case SelectedTrackListDialog.ACTION_MOVE:
                        // Moving a selection passes COLLECTION_FOLDER as the third argument, the
                        // same value the single-track move uses.
                        MoveTracksDialog moveDialog = MoveTracksDialog.newInstance(tracks, folders, TrackLogDatabase.COLLECTION_FOLDER);
                        moveDialog.show(getParentFragmentManager(), null) ;
                        break ;
                    case SelectedTrackListDialog.ACTION_EXPORT:
                        exportItems(tracks, folders) ;
                        break ;
                    // Both style editors start from catalog defaults loaded from raw resources,
                    // not from the stored style of any selected item.
                    case SelectedTrackListDialog.ACTION_EDIT_LINE_STYLE: {
                        LineStyle defaultStyle = LineStyle.fromResource(getContext(), R.raw.catalog_line_style);
                        LineStyleDialog dialog = LineStyleDialog.newInstance(tracksAdapter.getSelectedTracks(), tracksAdapter.getSelectedFolders(), defaultStyle, true);
                        dialog.show(getParentFragmentManager(), "LineStyleDialog") ;
                    }
                        break ;
                    case SelectedTrackListDialog.ACTION_EDIT_MARKER_STYLE: {
                        MarkerStyle defaultStyle = MarkerStyle.fromResource(getContext(), R.raw.catalog_marker_style);
                        POIMarkerStyleDialog dialog = POIMarkerStyleDialog.newInstance(POIMarkerStyleDialog.DATA_IS_TRACKS, tracksAdapter.getSelectedTracks(), tracksAdapter.getSelectedFolders(), defaultStyle, true);
                        dialog.show(getParentFragmentManager(), "MarkerStyleDialog") ;
                    }
                    break ;
                }
            }
        }) ;

        fragmentMgr.setFragmentResultListener("export_request", this, (requestKey, result) -> {
            ArrayList<Long> tracks = (ArrayList<Long>) result.getSerializable("tracks");
            ArrayList<Long> folders = (ArrayList<Long>) result.getSerializable("folders");

            int format = result.getInt("format");

            String outputPath = result.getString("path");
            boolean saveMedia = result.getBoolean("media");
            boolean mergeTracks = result.getBoolean("merge");
            boolean share = result.getBoolean("share");

            // The bar stays visible until the export result observer in onCreate runs, whichever
            // way the export ends.
            startTask();
            model.export(tracks, folders, outputPath, format, mergeTracks, saveMedia, share);
        });

        fragmentMgr.setFragmentResultListener("rename_track_request", this, (requestKey, bundle) -> {
            long id = bundle.getLong("id");
            String name = bundle.getString("name");
            // No progress bar is shown here; the model's track observer patches the name in place
            // when it hears of the change.
            model.renameTrack(id, name) ;
        }) ;

        fragmentMgr.setFragmentResultListener("rename_folder_request", getViewLifecycleOwner(), (requestKey, bundle) -> {
            long id = bundle.getLong("id");
            String name = bundle.getString("name");
            model.renameFolder(id, name) ;
        }) ;

        fragmentMgr.setFragmentResultListener("delete_tracks_request", getViewLifecycleOwner(), (requestKey, bundle) -> {
            ArrayList<Long> tracks = (ArrayList<Long>) bundle.getSerializable("tracks");
            ArrayList<Long> folders = (ArrayList<Long>) bundle.getSerializable("folders");

            // Deleting can take a while, so the bar is shown; the model's later data update hides
            // it.
            startTask();
            model.deleteItems(tracks, folders) ;
        }) ;

        fragmentMgr.setFragmentResultListener("move_tracks_request", getViewLifecycleOwner(), (requestKey, bundle) -> {
            ArrayList<Long> tracks = (ArrayList<Long>) bundle.getSerializable("tracks");
            ArrayList<Long> folders = (ArrayList<Long>) bundle.getSerializable("folders");
            long target = bundle.getLong("target");

            // Unlike delete, moving shows no progress bar.
            model.moveItems(tracks, folders, target) ;
        }) ;

        fragmentMgr.setFragmentResultListener("line_style_request", this, (requestKey, result) -> {
            ArrayList<Long> tracks = (ArrayList<Long>) result.getSerializable("tracks");
            ArrayList<Long> folders = (ArrayList<Long>) result.getSerializable("folders");
            String style = result.getString("style") ;
            // A missing style string becomes a null LineStyle, which is written to both folders
            // and tracks just as a parsed one would be.
            LineStyle lineStyle = style == null ? null : LineStyle.parseJson(style) ;

            startTask();

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    db.updateFoldersLineStyle(folders, lineStyle) ;

                    db.updateTracksLineStyle(tracks, lineStyle) ;

                   stopTask();
                }
            });

        }) ;

        trackList = view.findViewById(R.id.track_list);
        // Adapter updates never change the RecyclerView's own size, so layout can skip measuring
        // the view again after each data change.
        trackList.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        trackList.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration itemDecoration = new VerticalSpaceItemDecoration(4);

        tracksAdapter = new TracksAdapter(getContext());
        tracksAdapter.setListener(tracksAdapterListener);
        // Built every time but attached only while the grouping preference is on. It pins the
        // nearest header row above the first visible item.
        decoration = new StickyHeaderDecoration(new StickyHeaderDecoration.StickyHeaderInterface() {
            @Override
            public int getHeaderPositionForItem(int itemPosition) {
                // Walks back from the item to the nearest header. With headers at 0 and 5, item 7
                // checks 7, 6 and then 5 and returns 5. If no header lies at or above it, the
                // result is 0.
                int headerPosition = 0;
                while (itemPosition >= 0) {
                    if (this.isHeader(itemPosition)) {
                        headerPosition = itemPosition;
                        break;
                    }
                    itemPosition -= 1;
                }
                return headerPosition;
            }

            @Override
            public void bindHeaderData(View header, int headerPosition) {
                TextView textView = (TextView) header.findViewById(R.id.title);
                TracksAdapter.ItemInfo item = tracksAdapter.getItem(headerPosition) ;
                // The cast is guarded because position 0 can be returned without being a header.
                // In that case the pinned title is left unchanged.
                if ( item instanceof TracksAdapter.HeaderInfo )
                    textView.setText(((TracksAdapter.HeaderInfo) item).title);
            }

            @Override
            public boolean isHeader(int itemPosition) {
                return tracksAdapter.getItemViewType(itemPosition) == TracksAdapter.HEADER_VIEW;
            }

            @Override
            public int getHeaderLayout(int headerPosition) {
                return R.layout.listitem_header;
            }
        });

        // The grouping state is read once here; later changes arrive through prefListener.
        SharedPreferences prefs= Application.prefs() ;
        boolean groupItems = prefs.getBoolean("tracks_group_items", false);
        if ( groupItems )
            trackList.addItemDecoration(decoration);


        TextView tv = view.findViewById(R.id.track_list_msg) ;
        // Shows the empty-folder message only after full data-set changes. Range notifications do
        // not reach onChanged, so they leave the message as it was.
        tracksAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if ( tracksAdapter.items.isEmpty() )
                    tv.setVisibility(View.VISIBLE);
                else
                    tv.setVisibility(View.GONE);
            }
        });

        trackList.setAdapter(tracksAdapter);

        progressBar = view.findViewById(R.id.progressBar);

        fab = (FloatingActionButton) view.findViewById(R.id.fab) ;

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CatalogAddDialog dlg = new CatalogAddDialog() ;

                // The add dialog only picks an action; import and folder creation each open their
                // own follow-up dialog.
                showDialog(dlg, "catalog_add_request", (requestKey, bundle) -> {
                    int action = bundle.getInt("action");
                    switch (action) {
                        case CatalogAddDialog.ACTION_IMPORT:
                            onImportAction() ;
                            break;
                        case CatalogAddDialog.ACTION_CREATE_FOLDER:
                            onCreateFolderAction();
                            break ;
                    }
                }) ;
            }
        });

        breadCrumbView = view.findViewById(R.id.breadcrumb);


        // Rebuilds the breadcrumb from the database path of the top folder, so a recreated view
        // shows the restored position rather than the root.
        List<Folder> folderPath = db.getFolderPath(folderStack.peek());
        for( Folder f: folderPath  )
            breadCrumbView.addFolder(f.id, f.name);


        breadCrumbView.setListener(new BreadCrumbView.Listener() {
            @Override
            public void onSelectFolder(long id) {
                jumpToFolder(id) ;
            }
        }) ;

        // The first load for this view; onCreate has already set the stack and
        // model.currentFolder.
        reload() ;

        // Lifts the button above the system bars by setting its bottom margin to the bar inset
        // plus 16 dp. At density 2.75 with a 66 px bar, that is 66 + 44 = 110 px. Returning
        // CONSUMED stops the insets from reaching child views.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fab.getLayoutParams();
            params.bottomMargin = insets.bottom + (int)(16 * getResources().getDisplayMetrics().density);
            fab.setLayoutParams(params);

            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Pops folders off the stack until the chosen id is on top, then makes it current and reloads.
     * Choosing the folder already on screen pops nothing and simply reloads it.
     */
    void jumpToFolder(long id) {

        while ( !folderStack.isEmpty() ) {
            long fid = folderStack.peek();
            if ( fid == id ) {
                model.currentFolder = id ;
                reload();
                return ;
            } else {
                folderStack.pop() ;
            }

        }

    }

    /**
     * Only toggles the bar. Calls are not counted, so a single stopTask hides it however many
     * startTask calls came before.
     */
    public void startTask() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void stopTask() {
        // INVISIBLE rather than GONE keeps the bar's layout space, so the list does not shift when
        // it hides.
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * The data observer hides the bar again once the loaded list arrives.
     */
    public void reload() {
        startTask();
        model.load();
    }

    /**
     * Unboxes the stack top, so the stack must hold at least one id when this is called.
     */
    long currentFolder () { return folderStack.peek() ; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs once per fragment instance, before any view exists. The observers are therefore
        // bound to the fragment lifecycle and survive view recreation.
        db = TrackLogDatabase.getInstance(getContext()) ;
        sharedPreferences = Application.prefs() ;

        sharedPreferences.registerOnSharedPreferenceChangeListener(prefListener);

        model = new ViewModelProvider(this).get(TrackListViewModel.class);
        // Data for another folder is dropped, since the user may have moved on while it was
        // loading. The bar is hidden either way.
        model.getData().observe(this, new Observer<TrackListViewModel.ListData>() {
            @Override
            public void onChanged(TrackListViewModel.ListData listData) {
                if ( model.currentFolder == currentFolder() )
                    tracksAdapter.populateTrackList(listData.tracks, listData.folders, false, -1) ;

                stopTask();
            }
        });
        // Patches one track row in place by id and ignores tracks that are not in the current
        // list. notifyDataSetChanged then rebinds all rows.
        model.getTrack().observe(this, new Observer<TrackListViewModel.ItemData>() {
            @Override
            public void onChanged(TrackListViewModel.ItemData listData) {
                if ( model.currentFolder == currentFolder() ) {
                    TracksAdapter.TrackInfo trackInfo = tracksAdapter.getTrackInfoById(listData.id);
                    if (trackInfo != null) {
                        if (listData.field == TrackListViewModel.ITEM_FIELD_NAME)
                            trackInfo.track.name = listData.name;
                        else if (listData.field == TrackListViewModel.ITEM_FIELD_VISIBILITY)
                            trackInfo.track.visible = listData.visible;

                        tracksAdapter.notifyDataSetChanged();
                    }
                }

                stopTask();
            }
        }) ;
        // A name change refreshes the adapter, while a visibility change only updates the stored
        // flag. A BBOX field carries the folder's extent: when it is not null, the folder is made
        // visible in the database and the map zooms to it.
        model.getFolder().observe(this, new Observer<TrackListViewModel.ItemData>() {
            @Override
            public void onChanged(TrackListViewModel.ItemData listData) {

                if ( model.currentFolder == currentFolder() ) {
                    TracksAdapter.FolderInfo folderInfo = tracksAdapter.getFolderInfoById(listData.id);

                    if (listData.field == TrackListViewModel.ITEM_FIELD_NAME) {
                        folderInfo.title = listData.name;
                        tracksAdapter.notifyDataSetChanged();
                    } else if (listData.field == TrackListViewModel.ITEM_FIELD_VISIBILITY)
                        folderInfo.isVisible = listData.visible;
                    else if (listData.field == TrackListViewModel.ITEM_FIELD_BBOX) {
                        if (listData.bbox != null) {
                            db.setFoldersVisibility(new ArrayList<>(Arrays.asList(listData.id)), true, true);
                            MapActivity activity = (MapActivity) getActivity();
                            if (activity != null)
                                activity.zoomToBoundingBox(listData.bbox, false);
                        }
                    }
                }
                stopTask();
            }
        }) ;
        // Success needs both the model's flag and the file existing on disk. The file is then
        // handed to FileUtil.sendFile with the result's type. A null result counts as a failure.
        model.getExportResult().observe(this, new Observer<TrackListViewModel.ExportResult>() {
            @Override
            public void onChanged(TrackListViewModel.ExportResult er) {
                if ( er != null && er.result.result ) {

                    String path = er.result.outputPath ;
                    File output = new File( path ) ;

                    if ( output.exists() ) {
                        FileUtil.sendFile(getContext(), output, er.result.type, getString(R.string.share_track_subject));
                        stopTask();
                    }
                    else {
                        Toast.makeText(getActivity(), R.string.export_failed_msg, Toast.LENGTH_SHORT).show() ;
                        stopTask();
                    }

                }
                else {
                    Toast.makeText(getActivity(), R.string.export_failed_msg, Toast.LENGTH_SHORT).show() ;
                    stopTask();
                }

            }
        }) ;

        // Gson writes the deque head first and reads it back in the same order. A stack built by
        // pushing 12 and then 34 onto 0 is saved as [34,12,0] and restored with 34 on top, which
        // also becomes currentFolder.
        if ( savedInstanceState != null ) {
            String folders = savedInstanceState.getString("folders");

            if ( folders != null ) {
                folderStack = new Gson().fromJson(folders, new TypeToken<Deque<Long>>() {
                }.getType());
                model.currentFolder = folderStack.peek();
            }

        } else {
            // A fresh start opens the root, id 0, and keeps the model in step with it.
            folderStack.push(0L);
            model.currentFolder = 0L;
        }
    }



    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved as a JSON string because a Bundle has no direct slot for a Deque of Long; onCreate
        // reads it back.
        outState.putString("folders", new Gson().toJson(folderStack));
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        return inflater.inflate(R.layout.fragment_track_list, container, false);
    }


    /**
     * Shared by the single-track menu, the single-folder menu and the selection dialog.
     */
    private void exportItems(ArrayList<Long> tracks, ArrayList<Long> folders) {
        ExportDialog.newInstance(tracks, folders).show(getParentFragmentManager(), null);
    }

    /**
     * Dispatches one context-menu item for a single track. Each branch wraps the id in a
     * one-element list, because the dialogs take separate lists of tracks and folders. Zoom marks
     * the track visible in the database before asking the map to zoom to it. The style editors
     * start from the track's stored style.
     */
    public void onTrackAction(long trackId, int actionId) {
        if ( actionId  == R.id.action_zoom_map ) {

            db.setTracksVisibility(new ArrayList<>(Arrays.asList(trackId)), true, true);
            MapActivity activity = (MapActivity) getActivity();
            if (activity != null)
                activity.zoomToTrack(trackId);
        }
        else if ( actionId  == R.id.action_track_marker_style ) {
            MarkerStyle markerStyle = db.getTrackMarkerStyle(trackId) ;

            POIMarkerStyleDialog styleDialog = POIMarkerStyleDialog.newInstance(
                    POIMarkerStyleDialog.DATA_IS_TRACKS,
                    new ArrayList<>(Collections.singletonList(trackId)),
                    new ArrayList<>(),
                    markerStyle, true
            ) ;
            styleDialog.show(getParentFragmentManager(), null) ;

        }
        else if ( actionId  == R.id.action_track_export ) {
            exportItems(new ArrayList<>(Collections.singletonList(trackId)), new ArrayList<>()) ;
        }
        else if ( actionId  == R.id.action_track_delete ) {
            DeleteTracksDialog.newInstance(new ArrayList<>(Collections.singletonList(trackId)), new ArrayList<>())
                    .show(getParentFragmentManager(), "delete_track") ;
        }
        else if ( actionId  == R.id.action_track_rename ) {
            RenameTrackDialog.newInstance(trackId, folderStack.peek())
                    .show(getParentFragmentManager(), null) ;
        }
        else if ( actionId  == R.id.action_track_move ) {
            MoveTracksDialog moveDialog = MoveTracksDialog.newInstance(new ArrayList<>(Collections.singletonList(trackId)), new ArrayList<>(),
                    TrackLogDatabase.COLLECTION_FOLDER);
            moveDialog.show(getParentFragmentManager(), null) ;
        }
        else if ( actionId  == R.id.action_track_line_style ) {

            LineStyle trackStyle = db.getTrackLineStyle(trackId);

            LineStyleDialog dialog = LineStyleDialog.newInstance(new ArrayList<>(Collections.singletonList(trackId)), new ArrayList<>(), trackStyle, true);
            dialog.show(getParentFragmentManager(), null) ;
        }
    }

    /**
     * Same dispatch for one folder. Zoom does not touch the map directly; it only asks the model
     * to compute the folder's extents, which return through the folder observer's BBOX field.
     */
    public void onFolderAction(long folderId, int actionId) {
        if ( actionId == R.id.action_zoom_map ) {

            model.computeFolderExtents(folderId);
        }
        else if ( actionId == R.id.action_folder_marker_style ) {
            MarkerStyle markerStyle = db.getFolderMarkerStyle(folderId) ;

            POIMarkerStyleDialog styleDialog = POIMarkerStyleDialog.newInstance(
                    POIMarkerStyleDialog.DATA_IS_TRACKS,
                    new ArrayList<>(),
                    new ArrayList<>(Collections.singletonList(folderId)),
                    markerStyle, true
                    ) ;
            styleDialog.show(getParentFragmentManager(), null) ;

        }
        else  if ( actionId == R.id.action_folder_export ) {
            exportItems(new ArrayList<>(), new ArrayList<>(Collections.singletonList(folderId)));
        }
        else  if ( actionId == R.id.action_folder_delete ) {
            DeleteTracksDialog.newInstance(new ArrayList<>(), new ArrayList<>(Collections.singletonList(folderId)))
                    .show(getParentFragmentManager(), "delete_folder") ;
        }
        else if ( actionId == R.id.action_folder_rename ) {
            // Rename gets the open folder as well, mirroring the track rename dialog.
            RenameFolderDialog.newInstance(folderId, folderStack.peek()).show(getParentFragmentManager(), null) ;
        }
        else if ( actionId == R.id.action_folder_move ) {
            // Folders are moved with 0 as the third argument, where tracks get COLLECTION_FOLDER.
            MoveTracksDialog moveDialog = MoveTracksDialog.newInstance(new ArrayList<>(), new ArrayList<>(Collections.singletonList(folderId)), 0);
            moveDialog.show(getParentFragmentManager(), null) ;
        }
        else if ( actionId  == R.id.action_folder_line_style ) {
            LineStyle folderStyle = db.getFolderLineStyle(folderId) ;

            LineStyleDialog dialog = LineStyleDialog.newInstance(new ArrayList<>(), new ArrayList<>(Collections.singletonList(folderId)), folderStyle, true);
            dialog.show(getParentFragmentManager(), null) ;
        }
    }

}
