/*
 * Shows a bottom-sheet menu of actions for one folder and reports the tapped action to the parent
 * fragment manager under RESULT. The folder id passed to newInstance is read back in
 * onViewCreated, its name becomes the title, and the delete, rename and move rows are hidden for
 * the two built-in folders. Every visible action row then gets a click listener that dismisses the
 * sheet and posts the folder id together with the row's own view id as the action id.
 */
package com.misanix.hellaspath.catalog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.ui.AutoExpandBottomSheetDialogFragment;

public class FolderContextMenu extends AutoExpandBottomSheetDialogFragment {

    /**
     * Prefixed with the class name so the request key is unique to this menu.
     */
    public static final String RESULT = FolderContextMenu.class.getName() + ".result";
    public static final String FOLDER_ID = "folderId";
    public static final String ACTION_ID = "actionId";

    TrackLogDatabase trackLogDatabase;

    public static FolderContextMenu newInstance(long folderId) {
        FolderContextMenu menu = new FolderContextMenu();
        Bundle args = new Bundle();
        // Stored under "id" and read back under the same key; FOLDER_ID is used only in the
        // result.
        args.putLong("id", folderId);
        menu.setArguments(args);
        return menu;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_folder_context_menu, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        long folderId = args.getLong("id");

        TextView titleView = view.findViewById(R.id.title);

        trackLogDatabase = TrackLogDatabase.getInstance(getContext());

        String title = trackLogDatabase.getFolderName(folderId);
        trackLogDatabase.getParentFolder(folderId);

        titleView.setText(title);

        // built-in folders cannot be deleted, renamed or moved
        if(folderId == TrackLogDatabase.COLLECTION_FOLDER || folderId == TrackLogDatabase.TRACKLOGS_FOLDER) {
            view.findViewById(R.id.action_folder_delete).setVisibility(View.GONE);
            view.findViewById(R.id.action_folder_rename).setVisibility(View.GONE);
            view.findViewById(R.id.action_folder_move).setVisibility(View.GONE);
        }

        LinearLayout menu = view.findViewById(R.id.context_menu);
        // Only direct children that are LinearLayouts, are not the title row and are still visible
        // get a listener, so rows hidden above stay inert; the visibility changes must therefore
        // run before this loop.
        for(int i=0, n=menu.getChildCount() ; i<n; i++) {

            View v = menu.getChildAt(i);
            if(v instanceof LinearLayout && v.getId() != R.id.title_layout && v.getVisibility() == View.VISIBLE) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                        Bundle result = new Bundle();
                        result.putLong(FOLDER_ID, folderId);
                        // The clicked row's view id serves as the action id, e.g.
                        // R.id.action_folder_rename, so listeners compare it with layout ids.
                        result.putInt(ACTION_ID, v.getId());
                        getParentFragmentManager().setFragmentResult(RESULT, result);
                    }
                });
            }
        }
    }
}
