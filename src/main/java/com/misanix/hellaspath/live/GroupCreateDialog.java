/*
 * Collects a name and a description for a new group and reports them through its Listener
 * interface. onAttach chooses the listener, onCreateDialog builds the form with a non-empty rule
 * on the name, and the OK click handler, attached once the dialog is shown, checks that rule
 * before reporting and closing. The host must implement Listener, or the cast in onAttach throws
 * ClassCastException.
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
import com.misanix.hellaspath.databinding.CreateGroupDialogBinding;
import com.misanix.hellaspath.ui.EditTextWithValidation;

/**
 * Asks for the name and description of a new group. The result goes to Listener: the target
 * fragment if one is set, otherwise the hosting activity.
 */
public class GroupCreateDialog extends DialogFragment {

    private Listener listener;

    CreateGroupDialogBinding binding;

    public GroupCreateDialog() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        binding = CreateGroupDialogBinding.inflate(LayoutInflater.from(getActivity()));

        // The name field gets a non-empty rule carrying the empty-name message; checkValid
        // consults it when OK is pressed. The description has no rule and may be empty.
        binding.groupName.addValidator(new EditTextWithValidation.NonEmptyValidator(getContext().getString(R.string.msg_empty_name)));

        builder.setTitle(R.string.new_group);
        builder.setView(binding.getRoot());

        // The positive listener is set in onShow, so that an empty name keeps the dialog open.
        builder.setPositiveButton(R.string.okbutton, null);
        builder.setNegativeButton(R.string.cancel, null);

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // This runs in onShow because the dialog's buttons exist only once it has been
                // shown.
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                // Replacing the button's own click listener stops AlertDialog from closing the
                // dialog on every press.
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With an invalid name, neither the listener nor dismiss runs, so the
                        // dialog stays open for another try.
                        if ( binding.groupName.checkValid() ) {
                            listener.onGroupCreate(binding.groupName.getText().toString(), binding.groupDesc.getText().toString());
                            // Closing comes after the listener has the values, and only on a valid
                            // name.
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

        // A target fragment takes precedence over the activity.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null)
            listener = (Listener) targetFragment;
        else
            listener = (Listener) context;
    }

    public interface Listener {
        void onGroupCreate(String title, String desc);
    }
}
