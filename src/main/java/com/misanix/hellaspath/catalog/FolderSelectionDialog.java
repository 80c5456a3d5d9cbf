/*
 * Abstract folder-picker dialog whose subclasses supply the folder store through init,
 * queryFolderPath, querySubFolders and createFolder. folderStack holds the path from the root to
 * the folder being browsed, with the current folder on top. Tapping a list entry pushes a
 * subfolder or pops back one level, then refreshes the list and the path label; the Select button
 * returns the top id under REQUEST_KEY. A ViewModel keeps the current folder across re-creation,
 * and onCreateDialog rebuilds the stack from queryFolderPath each time it runs.
 */
package com.misanix.hellaspath.catalog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.Folder;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public abstract class FolderSelectionDialog extends DialogFragment {

    public static final String EXTRA_ID = "id";
    public static final String REQUEST_KEY = "folder_selection_request";
    public static final String DIALOG_ARG_ID = "id";

    /**
     * Root at the bottom, current folder on top; peek() is called by selection, folder creation
     * and refresh, so the stack must not be empty, which needs queryFolderPath to return at least
     * one folder.
     */
    private Stack<Long> folderStack = new Stack<>();

    protected Adapter adapter ;
    protected RecyclerView folderListView;
    ImageButton btnCreateFolder;
    TextView selectedFolder;
    CurrentFolderViewModel model;

    static final String TAG = FolderSelectionDialog.class.getSimpleName();

    private void openNewFolderDialog() {
        new NewFolderDialog().show(getParentFragmentManager(), "NewFolderDialog");
    }

    /**
     * Runs first in onCreateDialog, before any query method, so subclasses prepare their storage
     * here.
     */
    public abstract void init() ;

    /**
     * The result is pushed in order and joined with '/' for the label, so it is treated as a
     * root-first path ending at folderId.
     */
    protected abstract List<Folder> queryFolderPath(long folderId);

    public abstract List<Folder> querySubFolders(long parentId) ;

    public abstract void createFolder(String name, long parentId);

    private void populateFolders() {
        List<Folder> folders = querySubFolders( folderStack.peek() );
        // Same element as peek(): the last index of the stack is its top.
        long folderId = folderStack.get(folderStack.size() - 1);
        adapter.populate(folders, folderId);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        init();
        // Scoped to this fragment, so the current folder survives re-creation; the argument seeds
        // it only on first creation, and later runs reuse the stored value.
        model = new ViewModelProvider(this).get(CurrentFolderViewModel.class);

        MaterialAlertDialogBuilder builder =
                new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogThemeMaterial);

        Bundle args = getArguments();
        long folderId = args.getLong(  DIALOG_ARG_ID  );

        if(savedInstanceState == null ) {
            model.setCurrentFolder(folderId);
        }

        // Rebuilds the stack from the stored folder; a current folder 7 with path 0, 3, 7 yields a
        // stack with 7 on top.
        List<Folder> path = queryFolderPath(model.getCurrentFolder().getValue());
        for( Folder folder: path ) {
            folderStack.push(folder.id);
        }

        adapter = new Adapter();
        View dialogBoxLayout = LayoutInflater.from( getActivity() ).inflate(R.layout.select_folder_dialog, null);

        builder.setPositiveButton(R.string.select, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                Bundle result = new Bundle();
                result.putLong(EXTRA_ID, folderStack.peek());
                getParentFragmentManager().setFragmentResult(REQUEST_KEY, result);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });

        // NewFolderDialog answers under "new_folder_request" with a "name"; the folder is created
        // inside the folder on top of the stack and the list is reloaded so it appears.
        getParentFragmentManager().setFragmentResultListener("new_folder_request", this, (requestKey, result) -> {
            String name = result.getString("name");
            long id = folderStack.peek();
            createFolder(name, id);
            populateFolders();

        });

        btnCreateFolder = dialogBoxLayout.findViewById(R.id.btn_create_folder);
        selectedFolder = dialogBoxLayout.findViewById(R.id.selected_folder);

        folderListView = dialogBoxLayout.findViewById(R.id.folder_list);
        folderListView.setAdapter(adapter);
        folderListView.setHasFixedSize(true);
        folderListView.setLayoutManager(new LinearLayoutManager(getContext()));

        btnCreateFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNewFolderDialog();
            }
        });

        // Needs the adapter and views created above, so it has to follow them.
        populateFolders();
        updateSelectedFolder();

        builder.setTitle(R.string.select_folder);
        builder.setView( dialogBoxLayout );
        return builder.create();
    }

    private void updateSelectedFolder() {
        // Joins the names of the path with '/'; folders named A, B and C give "A/B/C".
        List<Folder> path = queryFolderPath( folderStack.peek() );
        StringBuilder sb = new StringBuilder();
        for( int i=0 ; i<path.size() ; i++ ) {
            if ( i != 0 )
                sb.append('/');
            sb.append(path.get(i).name);
        }
        selectedFolder.setText(sb.toString());

    }

    /**
     * List entries are either the back entry or a folder entry, told apart with instanceof.
     */
    interface Item { }
    class BackItem implements Item {}

    class FolderItem implements Item {
        Folder folder ;
        FolderItem(Folder folder) {
            this.folder = folder;
        }
    }

    public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        private final ArrayList<Item> data = new ArrayList<>();


        public class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView textView;

            public ViewHolder(View view) {
                super(view);
                textView = (TextView) view.findViewById(R.id.text_view);
            }

            public TextView getTextView() {
                return textView;
            }
        }

        /**
         * Clears and refills all entries; when present, the back entry sits at index 0, ahead of
         * the folders.
         */
        public void populate(List<Folder> folders, long currentFolderId) {
            data.clear();
            // no way back up from the root folder
            if ( currentFolderId != 0L)
                data.add(new BackItem() );
            for( Folder folder: folders ) {
                data.add( new FolderItem(folder) );
            }
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_folder, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A holder can report NO_POSITION while the list is changing, so such clicks
                    // are ignored.
                    int idx = viewHolder.getBindingAdapterPosition();
                    if (idx == RecyclerView.NO_POSITION)
                        return;
                    Item item = data.get(idx);
                    if (item instanceof BackItem) {
                        BackItem back = (BackItem) item;
                        // Going back drops the top folder, making its parent current.
                        folderStack.pop();

                    } else {

                        FolderItem folderItem = (FolderItem) item;
                        folderStack.push(folderItem.folder.id);
                    }

                    // Recording the new folder in the model lets re-creation reopen the dialog
                    // where the user was.
                    model.setCurrentFolder( folderStack.peek() );
                    populateFolders();
                    updateSelectedFolder();

                }
            });

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {

            Item item = data.get(position);

            if ( item instanceof FolderItem) {
                FolderItem folderItem = (FolderItem)item;
                viewHolder.getTextView().setText(folderItem.folder.name);
            }
            else
                viewHolder.getTextView().setText("...");

            // Logs the position of each entry being bound.
            Log.d(TAG, String.format("Selected index: %d", position));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    public static class CurrentFolderViewModel extends ViewModel {

        private final MutableLiveData<Long> currentFolder = new MutableLiveData<>();

        public LiveData<Long> getCurrentFolder() {
            return currentFolder;
        }

        /**
         * LiveData.setValue must be called on the main thread; every call here comes from dialog
         * creation or click handling.
         */
        public void setCurrentFolder(long folderId) {
            currentFolder.setValue(folderId);
        }
    }
}
