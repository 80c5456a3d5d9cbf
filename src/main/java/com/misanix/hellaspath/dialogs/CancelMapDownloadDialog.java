/*
 * Asks the user to confirm cancelling either a map download or a map update, as chosen by a
 * boolean argument. On yes, it reports the map id to the matching Listener method; no only closes
 * the dialog.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misanix.hellaspath.R;

public class CancelMapDownloadDialog extends DialogFragment {

    static final String DIALOG_ARG_ID = "id" ;
    static final String DIALOG_ARG_UPDATE  = "update" ;

    public interface Listener {
        void onCancelMapDownload(String id) ;
        void onCancelMapUpdate(String id) ;
    }

    private Listener listener ;

    /**
     * isUpdate chooses both the question text and which callback the yes button calls.
     */
    public static CancelMapDownloadDialog newInstance(String id, boolean isUpdate) {
        CancelMapDownloadDialog dialog = new CancelMapDownloadDialog();

        Bundle args = new Bundle();
        args.putString(DIALOG_ARG_ID, id);
        args.putBoolean(DIALOG_ARG_UPDATE, isUpdate);



        dialog.setArguments(args) ;
        return dialog;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogThemeMaterial);

        final String id = getArguments().getString(DIALOG_ARG_ID);
        final boolean isUpdate =  getArguments().getBoolean(DIALOG_ARG_UPDATE);

        if (isUpdate)
            builder.setMessage(R.string.cancel_map_update_question);
        else
            builder.setMessage(R.string.cancel_map_download_question);

        builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface di, int which)
            {

                // For example, newInstance("x", true) leads here to onCancelMapUpdate("x"); with
                // false it calls onCancelMapDownload("x").
                if ( isUpdate )
                    listener.onCancelMapUpdate(id);
                else
                    listener.onCancelMapDownload(id) ;
                di.dismiss();
            }
        });

        builder.setNegativeButton(R.string.no_button,  new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface di, int which)
            {
                di.dismiss();
            }

        });


        return builder.create();
    }

    /**
     * The listener comes only from the target fragment, not the host context; a target that does
     * not implement Listener is rethrown as a ClassCastException whose message names the context.
     */
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (Listener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement Listener");
        }
    }
}
