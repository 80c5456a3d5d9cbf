/*
 * Lets the user browse a folder tree one level at a time and pick a folder, with every folder
 * lookup and creation delegated to a listener that must be the target fragment. folderStack holds
 * the path of IDs from root 0 to the folder being shown. Tapping a folder row pushes its ID, and
 * tapping the back row pops one. After each move, the adapter reloads that folder's subfolders and
 * the label shows the path as slash-joined names. A new folder is created inside the current one
 * through NewFolderDialog, and Select returns the current folder ID.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.Folder;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FolderSelectionDialog extends DialogFragment implements NewFolderDialog.Listener {

    /**
     * Bundle key for the ID given to newInstance and read in onCreateDialog.
     */
    static final String DIALOG_ARG_ID = "id" ;

    static final String TAG = "FolderSelectionDialog" ;


    /**
     * Every call made through this interface passes the ID at the top of folderStack.
     */
    public interface Listener {
        List<Folder> onQuerySubFolders(long folderId) ;
        void onCreateFolder(String name, long parentId);
        List<Folder> onQueryFolderPath(long folderPath);
        void onFolderSelected(long folderId) ;
    }

    private Listener listener ;

    protected RecyclerView folderListView ;
    /**
     * Root entry 0 sits at the bottom and the folder being shown sits at the top, so peek() always
     * gives the current folder.
     */
    private Stack<Long> folderStack = new Stack<>() ;
    protected Adapter adapter ;

    ImageButton btnCreateFolder ;
    TextView selectedFolder ;

    public static FolderSelectionDialog newInstance(long id) {
        FolderSelectionDialog dialog = new FolderSelectionDialog();

        Bundle args = new Bundle();
        args.putLong(DIALOG_ARG_ID, id);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreateFolder(String newName) {
        // NewFolderDialog callback. The folder is created inside the one currently shown, and the
        // list is reloaded so it appears.
        listener.onCreateFolder(newName, folderStack.peek());
        populateFolders();
    }


    /**
     * Row kinds for the adapter: a back row, or a row for one subfolder.
     */
    interface Item {}

    class BackItem implements Item  {

    }

    class FolderItem implements Item {

        Folder folder ;

        FolderItem(Folder folder) {
            this.folder = folder ;
        }
    }

    public class Adapter extends RecyclerView.Adapter<FolderSelectionDialog.Adapter.ViewHolder> {

        /**
         * When the current folder is not the root, index 0 holds the back row and the folder rows
         * shift down by one.
         */
        private ArrayList<Item> data = new ArrayList<>();

        /**
         * Provide a reference to the type of views that you are using
         * (custom ViewHolder).
         */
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

        public void populate(List<Folder> folders, long parent) {

            data.clear();

            // Example: parent 0 with three subfolders gives three rows. Parent 12 with the same
            // subfolders gives "..." followed by three rows.
            if ( parent != 0 ) data.add(new BackItem()) ;

            for (Folder d : folders )
                data.add(new FolderItem(d));

            notifyDataSetChanged() ;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public FolderSelectionDialog.Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_folder, parent, false);

            ViewHolder viewHolder = new ViewHolder(view) ;

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the holder is no longer bound to a row, for example just
                    // after the data changed, so such a click is ignored.
                    int idx = viewHolder.getBindingAdapterPosition() ;
                    if ( idx == RecyclerView.NO_POSITION )
                        return ;
                    Item item = data.get(idx) ;
                    // A back row only exists below the root, so popping never removes the root
                    // entry 0.
                    if ( item instanceof BackItem ) {
                        BackItem backItem = (BackItem)item ;
                        FolderSelectionDialog.this.folderStack.pop() ;
                    } else {
                        FolderItem folderItem = (FolderItem) item ;
                        FolderSelectionDialog.this.folderStack.push(folderItem.folder.id);
                    }
                    // Both the list and the path label depend on the stack top, which just
                    // changed.
                    FolderSelectionDialog.this.populateFolders();
                    FolderSelectionDialog.this.updateSelectedFolder() ;

                }
            });

            return viewHolder;

        }

        @Override
        public void onBindViewHolder(FolderSelectionDialog.Adapter.ViewHolder viewHolder, int position) {

            // Folder rows show the folder name, and the only other row kind, the back row, shows
            // "...".
            Item it = data.get(position) ;
            if ( it instanceof  FolderItem ) {
                FolderItem fIt = (FolderItem)it ;
                viewHolder.getTextView().setText(fIt.folder.name);
            }
            else
                viewHolder.getTextView().setText("...");

            Log.d(TAG, String.format("Selected index: %d", position));
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    private void openNewFolderDialog() {
        NewFolderDialog dialog = new NewFolderDialog() ;
        dialog.setTargetFragment(this, 0);
        // Targeting this fragment routes the new name back to onCreateFolder here.
        dialog.show(getActivity().getSupportFragmentManager(), "NewFolderDialog") ;
    }

    private void populateFolders() {
        // The second argument is the same top-of-stack ID, which populate uses to decide whether
        // to add a back row.
        List<Folder> list = listener.onQuerySubFolders(folderStack.peek()) ;
        adapter.populate(list, folderStack.get(folderStack.size()-1)) ;
    }


    @Override
    public Dialog onCreateDialog(Bundle icicle) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        Bundle args = getArguments() ;

        final long folderId = args.getLong((DIALOG_ARG_ID)) ;

        // Browsing starts at the root folder 0, which stays at the bottom of the stack.
        folderStack.push(0L) ;



        adapter = new Adapter();


        View layout = LayoutInflater.from(getActivity())
                .inflate(R.layout.select_folder_dialog, null);

        btnCreateFolder = layout.findViewById(R.id.btn_create_folder) ;
        selectedFolder = layout.findViewById(R.id.selected_folder) ;

        folderListView = (RecyclerView) layout.findViewById(R.id.folder_list);
        folderListView.setAdapter(adapter);
        folderListView.setHasFixedSize(true);
        folderListView.setLayoutManager(new LinearLayoutManager(getContext()));




        btnCreateFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewFolderDialog() ;
            }
        });

        // Must run after the adapter and the selected-folder view exist, and it needs the listener
        // set in onCreate.
        populateFolders() ;

        updateSelectedFolder() ;

        dialogBuilder.setMessage(R.string.select_folder) ;

        dialogBuilder.setPositiveButton(R.string.select, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Returns the folder currently open, which is the top of the stack, rather than
                // any row in the list.
                listener.onFolderSelected(folderStack.peek()) ;

                dialog.dismiss();
            }
        });

        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        dialogBuilder.setView(layout);

        return dialogBuilder.create();
    }

    private void updateSelectedFolder() {
        // Example: a path of folders named A, B and C produces the label "A/B/C", and an empty
        // path produces an empty label.
        List<Folder> folderPath = listener.onQueryFolderPath(folderStack.peek());

        StringBuilder pathSb = new StringBuilder();

        for ( int i=0 ; i<folderPath.size() ; i++) {
            if ( i != 0 ) pathSb.append("/") ;
            pathSb.append(folderPath.get(i).name) ;
        }


        selectedFolder.setText(pathSb.toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Only the target fragment is used. A target that does not implement Listener raises
            // ClassCastException, and with no target the listener stays null.
            listener = (Listener) getTargetFragment() ;
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement OnCancelMapDownloadListener");
        }

    }

}
