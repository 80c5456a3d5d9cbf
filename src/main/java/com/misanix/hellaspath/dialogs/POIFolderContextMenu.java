/*
 * Shows a bottom-sheet action menu for one user POI folder, whose id comes from the fragment
 * arguments. The title is the folder name from UserPOIDatabase. Each direct LinearLayout child of
 * context_menu that is visible, other than the title row, is wired to dismiss the sheet and report
 * the folder id with that row's view id as the action. The Listener is resolved in onAttach from
 * the target fragment or the context and is cleared on detach, and the click handlers check it for
 * null.
 */
package com.misanix.hellaspath.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.UserPOIDatabase;

public class POIFolderContextMenu extends BottomSheetDialogFragment {

    UserPOIDatabase db;
    Listener listener;

    public POIFolderContextMenu() {}

    /**
     * Stores the folder id under "id" in the arguments, which onViewCreated reads back, so
     * instances should be created here.
     */
    public static POIFolderContextMenu newInstance(long folderId) {
        POIFolderContextMenu dlg =  new POIFolderContextMenu();
        Bundle args = new Bundle();
        args.putLong("id", folderId);
        dlg.setArguments(args);
        return dlg;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

       return inflater.inflate(R.layout.fragment_poi_folder_context_menu, container, false);
    }


    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        // Relies on the arguments set by newInstance; without them getArguments() returns null.
        final long folderId = getArguments().getLong("id");
        db = UserPOIDatabase.getInstance(getContext());

        String name = db.getFolderName(folderId);
        db.getParentFolder(folderId);

        TextView title = view.findViewById(R.id.title);
        title.setText(name);

        LinearLayout cmLayout = view.findViewById(R.id.context_menu);
        int childCount = cmLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = cmLayout.getChildAt(i);

            // Besides skipping non-LinearLayout children and the title row, this skips rows that
            // are not VISIBLE when the view is created, so rows hidden in the layout never fire an
            // action.
            if ( !(v instanceof  LinearLayout) || v.getId() == R.id.title_layout  || v.getVisibility() != View.VISIBLE) continue;

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dismiss();
                    if ( listener != null ) {
                        // The action code is the tapped row's layout id, which the listener
                        // matches against R.id constants.
                        listener.onFolderAction(folderId, v.getId());
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        Fragment targetFragment = getTargetFragment();
        // There is no try/catch, so a host that does not implement Listener fails with
        // ClassCastException from onAttach.
        if (targetFragment != null)
            listener = (Listener) targetFragment;
        else
            listener = (Listener) context;
    }

    @Override
    public void onDetach() {
        // Cleared so the click handlers skip the callback once the fragment has been detached.
        listener = null;
        super.onDetach();
    }

    public interface Listener {
        public void onFolderAction(long id, int action);
    }

}
