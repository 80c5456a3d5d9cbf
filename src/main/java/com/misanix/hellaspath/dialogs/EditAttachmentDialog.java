/*
 * Edits an attachment's name and description. It loads the attachment by id from TrackLogDatabase
 * and fills two text fields. On OK it passes the id and the edited text to a listener, without
 * writing to the database itself. The OK button is rewired after the dialog is shown, so a failed
 * name check keeps the dialog open and only a name that passes checkValid reaches the listener.
 * The listener is the target fragment if one is set, otherwise the host activity.
 */
package com.misanix.hellaspath.dialogs;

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
import com.misanix.hellaspath.model.TrackLogDatabase;
import com.misanix.hellaspath.ui.EditTextWithValidation;

public class EditAttachmentDialog extends DialogFragment {

    static final String DIALOG_ARG_WPT_ID = "id";
    /**
     * Copied from the arguments in onCreateDialog and kept in a field so the OK handler can report
     * it.
     */
    long id ;
    TrackLogDatabase db ;
    /**
     * Kept as fields because the OK handler validates and reads them after onCreateDialog has
     * returned.
     */
    EditTextWithValidation attachmentName, attachmentDesc;

    ImageView wptImage;
    private Listener listener;

    public static EditAttachmentDialog newInstance(long id) {
        EditAttachmentDialog f = new EditAttachmentDialog();
        Bundle b = new Bundle();
        b.putLong(DIALOG_ARG_WPT_ID, id);
        f.setArguments(b);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        Bundle args = getArguments();
        id = args.getLong(DIALOG_ARG_WPT_ID);

        View w = LayoutInflater.from(getActivity()).inflate(R.layout.edit_attachment_dialog, null);

        attachmentName = w.findViewById(R.id.attachment_name);
        attachmentDesc = w.findViewById(R.id.attachment_desc);

        EditTextWithValidation.NonEmptyValidator nameValidator =
                new EditTextWithValidation.NonEmptyValidator("error");

        // Registered on the name field. The checkValid call in the OK handler runs it.
        attachmentName.addValidator(new EditTextWithValidation.NonEmptyValidator(getContext().getString(R.string.msg_empty_name)));

        // The attachment is read while the dialog is being built. The result is dereferenced
        // without a null check, so the id must match an existing attachment.
        db = TrackLogDatabase.getInstance(getContext());
        Attachment att = db.getAttachment(id);

        attachmentName.append(att.name);
        // The description is optional and stays empty when null. The name is appended without that
        // check.
        if (att.desc != null)
            attachmentDesc.append(att.desc);

        builder.setTitle(R.string.edit);
        builder.setView(w);
        // No handler is set here on purpose. The real one is installed in onShow, where it can
        // veto the dismiss.
        builder.setPositiveButton(R.string.okbutton, null);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg) {
                // getButton only returns the button once the dialog is shown, which is why this
                // runs in the OnShowListener. Setting a View click listener replaces AlertDialog's
                // automatic dismiss on OK.
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // When validation fails, nothing is reported and the dialog stays open for
                        // correction.
                        if (attachmentName.checkValid()) {
                            String name = attachmentName.getText().toString();
                            String desc = attachmentDesc.getText().toString();
                            listener.onEditAttachment(id, name, desc );
                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        return dialog;
    }

    /**
     * The target fragment or host activity must implement this interface
     */
    public interface Listener {
        void onEditAttachment(long id, String name, String description);
    }

    @Override
    public void onAttach(@NonNull Context activity) {
        super.onAttach(activity);
        // Prefers a target fragment, falling back to the activity. Either must implement Listener,
        // or the cast throws ClassCastException.
        final Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            listener = (EditAttachmentDialog.Listener) targetFragment;
        } else {
            listener = (EditAttachmentDialog.Listener) activity;
        }
    }

}
