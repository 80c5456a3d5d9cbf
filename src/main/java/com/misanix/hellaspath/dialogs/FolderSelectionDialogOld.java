/*
 * Lets the user browse the folder tree stored in TrackLogDatabase, starting at the folder whose id
 * is in the arguments, and returns the folder being viewed when Confirm is tapped. currentFolder
 * is the shared state: tapping a list entry descends into that folder, the up button moves to its
 * parent, and each move reloads the child list, refreshes the path label and notifies the adapter,
 * in that order. The create button opens NewFolderDialog, whose result adds a child under
 * currentFolder and reloads the list. A parent id of -1 marks a top-level folder, where the up
 * button is hidden.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.catalog.NewFolderDialog;
import com.misanix.hellaspath.catalog.TrackSortOptions;
import com.misanix.hellaspath.model.Folder;
import com.misanix.hellaspath.storage.TrackLogDatabase;

import java.util.ArrayList;
import java.util.List;

public class FolderSelectionDialogOld extends DialogFragment {
    static final String TAG = "FolderSelectionDialogOld";
    static final String DIALOG_ARG_ID = "id";

    TextView selectedFolder;
    Button btnConfirm, btnCancel;
    ListView folderListView;
    ImageButton btnNavUp;
    ImageButton btnCreateFolder;

    /**
     * The folder whose children are listed and whose id Confirm returns; the chosen folder is the
     * one navigated into, not a tapped list row.
     */
    private Folder currentFolder;
    private ArrayList<String> path;

    /**
     * The same list instance backs the adapter, so it is refilled in place and the adapter is then
     * notified rather than replaced.
     */
    private ArrayList<Folder> folders = new ArrayList<Folder>();
    private FolderSelectionDialogOld.Listener listener;
    private FoldersAdapter foldersAdapter;

    public interface Listener {
        void onFolderSelected(long id);
    }


    public static FolderSelectionDialogOld newInstance(long id) {
        FolderSelectionDialogOld detailsDialog = new FolderSelectionDialogOld();
        Bundle args = new Bundle();
        args.putLong(DIALOG_ARG_ID, id);
        detailsDialog.setArguments(args);
        return detailsDialog;
    }

    public void onCreateFolder(String name) {
        // create and get the folder
        TrackLogDatabase database = TrackLogDatabase.getInstance(getActivity());
        // The new folder goes under the folder currently shown; reloading makes it appear in name
        // order.
        database.createFolder(name, currentFolder.id);
        populateFolders();
        foldersAdapter.notifyDataSetChanged();

    }

    private void openNewFolderDialog() {
        NewFolderDialog dialog = new NewFolderDialog();

        dialog.setTargetFragment(this, 0);
        // The new-folder dialog hands the name back as a fragment result on that same manager.
        getActivity().getSupportFragmentManager().setFragmentResultListener(NewFolderDialog.REQUEST_KEY, this,
                (requestKey, result) -> onCreateFolder(result.getString(NewFolderDialog.EXTRA_NAME)));

        dialog.show(getActivity().getSupportFragmentManager(), "NewFolderDialog");
    }

    private void populateFolders() {
        TrackLogDatabase database = TrackLogDatabase.getInstance(getActivity());
        // Children of currentFolder, sorted by name in ascending order.
        ArrayList<Folder> folders = database.readFolders(currentFolder.id, new TrackSortOptions(TrackSortOptions.SORT_BY_NAME, TrackSortOptions.SORT_ORDER_ASC, null));
        // Clear and addAll keep the adapter's list instance; assigning a new list would leave the
        // adapter showing old data.
        this.folders.clear();
        this.folders.addAll(folders);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final TrackLogDatabase database = TrackLogDatabase.getInstance(getActivity());
        // The starting folder is read from the database once each time the dialog is built.
        currentFolder = database.queryFolder(getArguments().getLong(DIALOG_ARG_ID));

        View dialogLayout = LayoutInflater.from(getActivity())
                .inflate(R.layout.select_folder_dialog_old, null);

        btnCreateFolder = (ImageButton)dialogLayout.findViewById(R.id.btn_create_folder);
        selectedFolder = (TextView)dialogLayout.findViewById(R.id.selected_folder);
        btnNavUp = (ImageButton)dialogLayout.findViewById(R.id.btn_nav_up);
        btnConfirm = (Button)dialogLayout.findViewById(R.id.btn_confirm);
        btnCancel = (Button)dialogLayout.findViewById(R.id.btn_cancel);

        folderListView = (ListView)dialogLayout.findViewById(R.id.folder_list);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Reports currentFolder, so after descending twice from the start folder the id is
                // that of the grandchild now shown.
                listener.onFolderSelected(currentFolder.id);
            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Log.d(TAG, String.format("Selected index: %d", i)) ;

                // Position i indexes folders directly because the adapter draws from that same
                // list.
                Folder folder = folders.get(i);

                // After descending there is always a parent, so the up button is shown.
                btnNavUp.setVisibility(View.VISIBLE);

                currentFolder = folder;
                populateFolders();
                updateSelectedFolder();
                foldersAdapter.notifyDataSetChanged();


            }
        });

        btnNavUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the parent by id; the child list, label and adapter are then refreshed for
                // it.
                currentFolder = TrackLogDatabase.getInstance(getActivity()).queryFolder(currentFolder.parent);
                populateFolders();

                // A parent of -1 means the new folder is top level, so the up button is hidden.
                if ( currentFolder.parent == -1 )
                    btnNavUp.setVisibility(View.INVISIBLE);

                updateSelectedFolder() ;
                foldersAdapter.notifyDataSetChanged();


            }
        });

        btnCreateFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNewFolderDialog();
            }
        });

        populateFolders();

        // The same top-level check for the starting folder.
        if ( currentFolder.parent == -1 )  btnNavUp.setVisibility(View.INVISIBLE);

        updateSelectedFolder();

        // The adapter wraps the folders field itself, which later reloads mutate.
        FoldersAdapter adapter = new FoldersAdapter(getActivity(), folders);

        foldersAdapter = adapter;
        folderListView.setAdapter(adapter);

        builder.setMessage(R.string.select_folder);
        builder.setView(dialogLayout);

        return builder.create();
    }

    /**
     * Joins the path entries' names with "/", so three entries A, B, C give
     * "A/B/C". An empty path gives an empty label.
     */
    private void updateSelectedFolder()
    {
        List<Folder> folderPath = TrackLogDatabase.getInstance(getActivity()).getFolderPath(currentFolder.id);
        StringBuilder sb = new StringBuilder();
        for(int i=0; i<folderPath.size(); i++) {
            if ( i != 0 ) sb.append("/");
            sb.append(folderPath.get(i).name);
        }

        selectedFolder.setText(sb.toString());
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{
            // The listener is taken only from the target fragment, not from the host activity.
            listener = (FolderSelectionDialogOld.Listener)getTargetFragment();
        }catch (ClassCastException e){
            throw new ClassCastException("Calling Fragment must implement OnCancelMapDownloadListener");
        }

    }

    public class FoldersAdapter extends ArrayAdapter<Folder>  {
        public FoldersAdapter(Context context, ArrayList<Folder> folder) {
            super(context, 0, folder);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position

            Folder folder = getItem(position);

            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                // A recycled row is reused as is; a new row is inflated only when none is passed
                // in.
                convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            }

            // Lookup view for data population
            TextView tvName = (TextView) convertView.findViewById(android.R.id.text1);

            // Populate the data into the template view using the data object
            tvName.setText(folder.name);

            return convertView;
        }

    }
}
