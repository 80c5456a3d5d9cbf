/*
 * Shows a bottom sheet of actions for one folder, titled with that folder's name from the track
 * database. Each visible row of the menu layout, except the title row, becomes a button that
 * closes the sheet and reports the folder ID and the row's view ID to the listener. For a folder
 * whose parent is 0, the delete, rename and move rows are hidden first, so they get no click
 * handler.
 */
package com.misanix.hellaspath.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.TrackLogDatabase;

public class FolderContextMenu extends BottomSheetDialogFragment {

    public interface Listener {
        /**
         * ic is the view ID of the tapped row, such as R.id.action_folder_rename, so receivers
         * compare it against the layout's row IDs.
         */
        void onFolderAction(long folderId, int ic) ;

    }

    Listener listener;
    TrackLogDatabase trackLogDatabase ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_folder_context_menu, container, false);
    }

    public static FolderContextMenu newInstance(long folderId) {
        FolderContextMenu dialog = new FolderContextMenu();

        Bundle args = new Bundle();
        // Read back under the same key in onViewCreated.
        args.putLong("id", folderId);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments() ;
        final long folderId = args.getLong("id") ;

        trackLogDatabase = TrackLogDatabase.getInstance(getContext());

        String folderName = trackLogDatabase.getFolderName(folderId) ;
        long parentFolder = trackLogDatabase.getParentFolder(folderId) ;

        ((TextView)view.findViewById(R.id.title)).setText(folderName);

        // Hiding has to happen before the loop below, which skips rows that are not visible.
        if ( parentFolder == 0 ) {
            // cannot delete, rename or move root folder
            view.findViewById(R.id.action_folder_delete).setVisibility(View.GONE);
            view.findViewById(R.id.action_folder_rename).setVisibility(View.GONE);
            view.findViewById(R.id.action_folder_move).setVisibility(View.GONE);
         }
        LinearLayout layout = view.findViewById(R.id.context_menu) ;
        final int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = layout.getChildAt(i);
            // Only direct LinearLayout children are wired. A row nested deeper, or of another view
            // type, gets no handler.
            if (child instanceof LinearLayout && child.getId() != R.id.title_layout && child.getVisibility() == View.VISIBLE) {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                      dismiss(); ;
                      // listener is null after onDetach, so a late click only dismisses the sheet.
                      if ( listener != null ) listener.onFolderAction(folderId, child.getId());
                    }
                });
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getTargetFragment();

        // context from activity or fragment
        if ( parent != null )
            listener = (Listener) parent ;
        else listener = (Listener) context ;
    }

    @Override
    public void onDetach() {
        // Cleared so the sheet stops referring to its host once detached.
        listener = null ;
        super.onDetach();
    }

}
