/*
 * Action sheet for one folder, built the same way as the POI menu. newInstance stores the folder
 * id, and onViewCreated fetches the folder name for the title and wires the menu rows. Tapping a
 * row dismisses the sheet and posts FOLDER_ID plus the row's view id as ACTION_ID under
 * REQUEST_KEY to the parent fragment manager. Unlike the POI menu, a row gets a listener only if
 * it is visible when the view is created.
 */
package com.misanix.hellaspath.catalog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.storage.UserPOIDatabase;
import com.misanix.hellaspath.ui.AutoExpandBottomSheetDialogFragment;

public class POIFolderContextMenu extends AutoExpandBottomSheetDialogFragment {

    public static final String REQUEST_KEY = POIFolderContextMenu.class.getName() + ".result";
    public static final String ACTION_ID = "actionId";
    public static final String FOLDER_ID = "folderId";

    UserPOIDatabase db ;

    public static POIFolderContextMenu newInstance(long id) {
        POIFolderContextMenu fragment = new POIFolderContextMenu();

        Bundle args = new Bundle() ;
        args.putLong("id", id);
        fragment.setArguments(args);

        return fragment ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poi_folder_context_menu, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments() ;
        long folderId = args.getLong("id") ;

        db = UserPOIDatabase.getInstance(getContext());
        String folderName = db.getFolderName(folderId);

        ((TextView)view.findViewById(R.id.title)).setText(folderName);

        LinearLayout cm = (LinearLayout)view.findViewById(R.id.context_menu);
        int n = cm.getChildCount();
        for(int i=0 ; i<n ; i++) {
            View layout = cm.getChildAt(i);
            // Visibility is checked once here, so a row that is hidden at this point keeps no
            // listener even if it is shown later.
            if (layout instanceof LinearLayout && layout.getId() != R.id.title_layout && layout.getVisibility() == View.VISIBLE) {
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();

                        Bundle result = new Bundle() ;
                        result.putLong(FOLDER_ID, folderId);
                        // The parent identifies the chosen action by matching this view id against
                        // the layout's ids.
                        result.putInt(ACTION_ID, layout.getId());
                        getParentFragmentManager().setFragmentResult(REQUEST_KEY, result);
                    }
                });
            }
        }
    }
}
