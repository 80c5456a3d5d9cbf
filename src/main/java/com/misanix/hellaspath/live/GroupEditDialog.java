/*
 * Shows an edit form for one group's name and description, prefilled from the fragment arguments,
 * and reports the edited values to a listener only when the name passes its non-empty validator.
 * newInstance packs the id, name and description into the argument bundle, and onCreateDialog
 * reads them back to build an AlertDialog. Once the dialog is shown, the positive button gets its
 * own click handler, so a failed check keeps the dialog open. onAttach picks the listener from the
 * target fragment if one is set, otherwise from the hosting context.
 */
package com.misanix.hellaspath.live;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.EditTextWithValidation;

public class GroupEditDialog extends DialogFragment {

    private Listener listener;

    static final String DIALOG_ARG_ID = "id";
    static final String DIALOG_ARG_NAME = "name";
    static final String DIALOG_ARG_DESC = "desc";

    EditTextWithValidation groupName;
    EditTextWithValidation groupDesc;

    /**
     * The values travel in the argument Bundle rather than in fields so the system can restore
     * them when it recreates the fragment with the empty constructor below.
     */
    public static GroupEditDialog newInstance(long id, String name, String desc) {
        GroupEditDialog dialog = new GroupEditDialog();
        Bundle args = new Bundle();
        args.putLong(DIALOG_ARG_ID, id);
        args.putString(DIALOG_ARG_NAME, name);
        args.putString(DIALOG_ARG_DESC, desc);

        dialog.setArguments(args);

        return dialog;
    }

    public GroupEditDialog() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // getArguments is dereferenced without a check, so the dialog has to be created through
        // newInstance.
        final long groupId = getArguments().getLong(DIALOG_ARG_ID);

        String name = getArguments().getString(DIALOG_ARG_NAME);
        String desc = getArguments().getString(DIALOG_ARG_DESC);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.edit_group_dialog, null);

        groupName = view.findViewById(R.id.group_name);
        groupDesc = view.findViewById(R.id.group_desc);

        EditTextWithValidation.NonEmptyValidator validator = new EditTextWithValidation.NonEmptyValidator("error");

        // The name field gets a validator carrying the localized empty-name message, and
        // checkValid on the positive button consults it.
        groupName.addValidator(new EditTextWithValidation.NonEmptyValidator(getContext().getString(R.string.msg_empty_name)));

        groupName.setText(name);

        // A layout without a description field is tolerated here, and the description is simply
        // not shown.
        if ( groupDesc != null )
            groupDesc.setText(desc);

        builder.setTitle(R.string.edit);
        builder.setView(view);

        // Null listeners still create both buttons, but a null positive listener would let the
        // dialog close on any tap, which is why the positive button is rewired in onShow below.
        builder.setPositiveButton(R.string.okbutton, null);
        builder.setNegativeButton(R.string.cancel, null);

        final AlertDialog dialog = builder.create();

        ///////////////////////////////////////////////////////////////////////////////////
        // We put here the following process to prevent auto dismiss dialog when positive button is pressed.

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // The button is looked up inside onShow because the dialog is built by then.
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);  // listen to button click event

                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // dismiss is called only inside the valid branch, so an empty name leaves
                        // the dialog open instead of closing it with nothing reported.
                        if ( groupName.checkValid() ) {
                            String name = groupName.getText().toString();
                            String desc = groupDesc.getText().toString();
                            listener.onGroupEdit(groupId, name, desc);
                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // A target fragment takes priority over the activity, and whichever one is chosen must
        // implement Listener or the cast throws ClassCastException.
        Fragment targetFragment = getTargetFragment();

        if (targetFragment != null)
            listener = (Listener) targetFragment;
        else
            listener = (Listener) context;
    }

    public interface Listener {
        void onGroupEdit(long id, String name, String desc);
    }
}
