/*
 * A dialog fragment that reads one code from a text field and hands it on through its own Listener
 * interface. onAttach chooses the listener before the dialog is built, and onCreateDialog wires OK
 * to pass the field's text to it; Cancel only closes the dialog. The host must implement Listener,
 * or the cast in onAttach throws ClassCastException.
 */
package com.misanix.hellaspath.live;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.databinding.DialogGetCodeBinding;

/**
 * Asks for another user's code. OK passes the code to the Listener: the target fragment if one is
 * set, otherwise the hosting activity.
 */
public class GetCodeDialog extends DialogFragment {

    private Listener listener;

    DialogGetCodeBinding binding;

    /**
     * The fragment framework recreates dialog fragments through this no-argument constructor.
     */
    public GetCodeDialog() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        binding = DialogGetCodeBinding.inflate(LayoutInflater.from(getActivity()));

        builder.setTitle(R.string.enter_user_code);
        builder.setView(binding.getRoot());

        builder.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The text goes on as typed: it is not trimmed or checked, so an empty code
                // reaches the listener.
                listener.onCodeSelected(binding.code.getText().toString());
            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        return builder.create();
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
        void onCodeSelected(String code);
    }
}
