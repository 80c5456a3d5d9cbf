package com.misanix.hellaspath.live;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.databinding.DialogSendMessageBinding;

/**
 * Asks for the text of a message to another user. Send posts "target_id" and "message" as the
 * fragment result "send_message_request" to the manager that shows the dialog; MapActivity and
 * UserContactsFragment listen for it and do the sending.
 */
public class SendMessageDialog extends DialogFragment {

    static final String DIALOG_ARG_TARGET_ID = "target_id";

    DialogSendMessageBinding binding;

    /**
     * The target travels in the arguments bundle so it survives the framework re-creating the
     * dialog.
     */
    public static SendMessageDialog newInstance(long targetId) {
        SendMessageDialog dialog = new SendMessageDialog();
        Bundle args = new Bundle();
        args.putLong(DIALOG_ARG_TARGET_ID, targetId);

        dialog.setArguments(args);

        return dialog;
    }

    public SendMessageDialog() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        long targetId = getArguments().getLong(DIALOG_ARG_TARGET_ID);

        binding = DialogSendMessageBinding.inflate(LayoutInflater.from(getActivity()));

        builder.setTitle(R.string.send_message);
        builder.setView(binding.getRoot());

        builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Bundle result = new Bundle();
                result.putLong("target_id", targetId);
                result.putString("message", binding.msg.getText().toString());
                getParentFragmentManager().setFragmentResult("send_message_request", result);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        return builder.create();
    }
}
