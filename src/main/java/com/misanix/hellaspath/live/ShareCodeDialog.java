/*
 * Shows a dialog that displays a code and offers a share button, which hands the code to a
 * Listener and closes the dialog. The code travels in the arguments bundle, so it is still there
 * if the fragment is recreated. onAttach resolves the listener from the target fragment, or from
 * the host context when there is none.
 */
package com.misanix.hellaspath.live;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.R;

public class ShareCodeDialog extends DialogFragment {

    static final String DIALOG_ARG_CODE  = "code";

    private Listener listener;

    /**
     * Use this factory: onCreateDialog reads the code from the arguments, so the arguments must be
     * set.
     */
    public static ShareCodeDialog newInstance(String code) {

        ShareCodeDialog dlg = new ShareCodeDialog();
        Bundle args = new Bundle();
        args.putString(DIALOG_ARG_CODE, code);
        dlg.setArguments(args);
        return dlg;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity() );

        Bundle args = getArguments();

        String code = args.getString(DIALOG_ARG_CODE);

        // Inflated with a null parent because setView makes the dialog the view's parent.
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share_code, null);

        TextView textView = content.findViewById(R.id.code) ;
        textView.setText(code);

        MaterialButton shareBtn = content.findViewById(R.id.share_btn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notifies the listener before dismissing.
                listener.onShareCode(code);
                dismiss();
            }
        });

        builder
                .setTitle(R.string.group_code)
                .setView(content)
                .setPositiveButton(R.string.okbutton, null)
                .setNegativeButton(R.string.cancel, null );

        return builder.create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The target fragment wins over the host context. A cast failure is rethrown as a
        // ClassCastException with its own message.
        try {
            Fragment targetFragment = getTargetFragment();
            if ( targetFragment != null )
                listener = (Listener) targetFragment;
            else
                listener = (Listener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement OnCancelMapDownloadListener");
        }

    }


    public interface Listener {
        void onShareCode(String code);
    }

}
