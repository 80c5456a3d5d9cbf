/*
 * Lets the user rename an attachment and edit its description. The dialog reads the current values
 * from TrackLogDatabase by the id in its arguments and prefills both fields. On OK it sends the id
 * and the new text to a Listener, which does any saving. The host is resolved in onAttach, which
 * runs before onCreateDialog: the target fragment if one is set, otherwise the activity.
 */
package com.misanix.hellaspath.map.features;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.Attachment;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.ui.EditTextWithValidation;

public class EditAttachmentDialog extends DialogFragment {

    // The host (target fragment or activity) of this dialog fragment must
    // implement this interface in order to receive event callbacks.
    public interface Listener {
        void onEditAttachment(long id, String name, String desc);
    }

    /**
     * Set in onAttach by casting the host; a host that does not implement Listener fails there
     * with a ClassCastException.
     */
    private Listener listener;

    long id;

    TrackLogDatabase db;

    ImageView wptImage;
    EditTextWithValidation attachmentName ;
    EditTextWithValidation attachmentDesc ;


    static final String DIALOG_ARG_WPT_ID = "id";

    public static EditAttachmentDialog newInstance(long id) {
        EditAttachmentDialog frag = new EditAttachmentDialog();
        Bundle args = new Bundle();
        args.putLong(DIALOG_ARG_WPT_ID, id);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        Bundle bundle = getArguments();
        // Bundle.getLong returns 0 when the argument is absent, so the dialog must be created
        // through newInstance.
        id = bundle.getLong(DIALOG_ARG_WPT_ID);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.edit_attachment_dialog, null);

        attachmentName = (EditTextWithValidation) view.findViewById(R.id.attachment_name) ;
        attachmentDesc = (EditTextWithValidation) view.findViewById(R.id.attachment_desc) ;

        new EditTextWithValidation.NonEmptyValidator("error") ;
        attachmentName.addValidator(new EditTextWithValidation.NonEmptyValidator(getContext().getString(R.string.msg_empty_name))) ;

        db = TrackLogDatabase.getInstance(getContext());
        // The attachment is read once, when the dialog is built, and its fields are read directly,
        // so a record must exist for this id.
        Attachment attachment = db.getAttachment(id);
        attachmentName.append(attachment.name);
        // A null description leaves the second field empty.
        if ( attachment.desc != null )
            attachmentDesc.append(attachment.desc);

        builder.setTitle(R.string.edit);
        builder.setView(view);

        // No handler is passed here because the builder's handler would close the dialog even for
        // an invalid name; the real handler is attached in onShow.
        builder.setPositiveButton(R.string.okbutton, null);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss() ;
            }
        });

        AlertDialog dialog = builder.create() ;

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The positive button exists only once the dialog is shown, which is why it is
                // fetched here.
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // On a failed check the dialog stays open so the user can correct the
                        // name.
                        if ( !attachmentName.checkValid() )
                            return ;

                        String name = attachmentName.getText().toString() ;
                        String desc = attachmentDesc.getText().toString() ;

                        listener.onEditAttachment(id, name, desc);

                        dialog.dismiss() ;

                    }


                });
            }
        });


        return dialog ;
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // getTargetFragment is checked first so a fragment host receives the callback instead of
        // its activity.
        Fragment parentFragment = getTargetFragment();
        if ( parentFragment != null )
            listener = (Listener) parentFragment;
        else
            listener = (Listener) context ;
    }


}
