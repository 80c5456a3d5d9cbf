/*
 * Shows a two-item action menu for the map whose id is passed to newInstance and forwards the
 * choice to the target fragment. onCreate casts the target fragment to OnMapActionsListener before
 * onCreateDialog builds the list, and the item handler calls the listener found there.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.misanix.hellaspath.R;

public class MapActionsDialog extends DialogFragment {


    public interface OnMapActionsListener {
        void onDeleteMapAction(String id) ;
        void onPurgeCacheAction(String id) ;
    }



    private OnMapActionsListener listener ;
    static final String DIALOG_ARG_ID = "id" ;

    /**
     * The id is kept in the fragment arguments so it survives recreation of the fragment.
     */
    public static MapActionsDialog newInstance(String id) {

        MapActionsDialog dlg = new MapActionsDialog() ;

        Bundle bundle = new Bundle() ;
        bundle.putString(DIALOG_ARG_ID, id) ;
        dlg.setArguments(bundle) ;

        return dlg ;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final String id = getArguments().getString(DIALOG_ARG_ID) ;


        builder.setItems(new CharSequence[] {

                getString(R.string.delete_map), getString(R.string.purge_cache) }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the item index in the array above: 0 deletes the map and 1 purges its
                // cache.
                switch (which){
                    case 0:
                        listener.onDeleteMapAction(id);
                        break;
                    case 1:
                        listener.onPurgeCacheAction(id);
                        break;
                }
            }
        });

        return builder.create() ;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The caller must set a target fragment that implements OnMapActionsListener; a wrong type
        // is rethrown with an explanatory message.
        try {
            listener = (OnMapActionsListener) getTargetFragment() ;
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement OnMapActionsListener");
        }

    }



}
