/*
 * Bottom sheet of actions for one point of interest. newInstance stores the POI id in the
 * arguments, and onViewCreated reads it back, looks up the POI's name for the title and wires each
 * action row. Tapping a row dismisses the sheet and posts a result under REQUEST_KEY that carries
 * the POI id and the tapped row's view id. The parent decides what the action means by comparing
 * that id with the layout's ids.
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

public class POIContextMenu extends AutoExpandBottomSheetDialogFragment {
    public static final String REQUEST_KEY = POIContextMenu.class.getName() + ".result";
    public static final String ACTION_ID = "actionId";
    public static final String POI_ID = "poiId";

    UserPOIDatabase poiDatabase;

    public static POIContextMenu newInstance(long id) {
        POIContextMenu fragment = new POIContextMenu();

        Bundle args = new Bundle() ;
        args.putLong("id", id);
        fragment.setArguments(args);

        return fragment ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_poi_context_menu, container, false);



        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments() ;
        // getArguments is non-null here only when the fragment was built through newInstance, and
        // getLong gives 0 if "id" is absent.
        long id = args.getLong("id") ;

        poiDatabase = UserPOIDatabase.getInstance(getContext());
        String poiName = poiDatabase.getPOIName(id);

        ((TextView)view.findViewById(R.id.title)).setText(poiName);


        LinearLayout cm = (LinearLayout)view.findViewById(R.id.context_menu);
        int n = cm.getChildCount();
        for(int i=0 ; i<n ; i++) {
            View layout = cm.getChildAt(i);
            // Every direct LinearLayout child of the menu except the title row becomes an action,
            // so adding a row to the layout adds an action without a code change here.
            if (layout instanceof LinearLayout && layout.getId() != R.id.title_layout) {
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();

                        Bundle result = new Bundle() ;
                        result.putLong(POI_ID, id);
                        // The row's own resource id serves as the action code, so renaming an id
                        // in the layout changes what the parent receives.
                        result.putInt(ACTION_ID, layout.getId());
                        getParentFragmentManager().setFragmentResult(REQUEST_KEY, result);
                    }
                });
            }
        }
    }
}
