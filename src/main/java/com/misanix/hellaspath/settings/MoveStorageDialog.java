/*
 * Shows a non-cancelable progress dialog while data moves from one storage to another. The from
 * and to values are kept in the fragment arguments. onCreateDialog reads them and asks the
 * MoveStorageModel scoped to the hosting activity to do the move. Its progress LiveData moves the
 * bar on IN_PROGRESS, and FINISHED or FAILED shows a toast and dismisses the dialog.
 */
package com.misanix.hellaspath.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.misanix.hellaspath.R;

public class MoveStorageDialog extends DialogFragment {

    MoveStorageModel model;
    ProgressBar progressBar;
    String from ;
    String to ;

    private static final String ARG_FROM = "from";
    private static final String ARG_TO = "to";

    public MoveStorageDialog() {}

    /**
     * Arguments, rather than fields, hold from and to, so they survive the system recreating the
     * fragment.
     */
    public static MoveStorageDialog newInstance(String from, String to) {
        MoveStorageDialog result = new MoveStorageDialog();
        result.setCancelable(false);

        Bundle args = new Bundle();
        args.putString(ARG_FROM, from);
        args.putString(ARG_TO, to);

        result.setArguments(args);

        return result;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();

        View view = inflater.inflate(R.layout.progress_dialog, null);

        progressBar = view.findViewById(R.id.progress_bar);

        from = getArguments().getString(ARG_FROM);
        to = getArguments().getString(ARG_TO);

        builder.setTitle(R.string.move_storage);
        builder.setCancelable(false);
        builder.setView(view);

        // Activity scope means every dialog instance in that activity shares one model and one
        // progress stream.
        model = new ViewModelProvider(getActivity()).get(MoveStorageModel.class);

        LiveData<MoveStorageModel.Progress> data = model.getProgress();

        // Observed with the dialog as lifecycle owner, so updates stop once it is destroyed.
        data.observe(this, new Observer<MoveStorageModel.Progress>() {
            @Override
            public void onChanged(MoveStorageModel.Progress prog) {
                if ( prog != null ) {
                    if ( prog.state == MoveStorageModel.State.FINISHED ) {
                        Toast.makeText(getActivity(), R.string.move_storage_success_msg, Toast.LENGTH_SHORT).show();
                        dismiss();
                    } else if ( prog.state == MoveStorageModel.State.FAILED ) {
                        Toast.makeText(getActivity(), R.string.move_storage_failed_msg, Toast.LENGTH_SHORT).show();
                        dismiss();

                    } else if ( prog.state == MoveStorageModel.State.IN_PROGRESS) {
                        // Percent done: 300 of 1200 bytes gives (int) 25.0 = 25.
                        progressBar.setProgress((int) (prog.bytes * 100.0 / prog.total)) ;
                    }
                }
            }
        });

        // Runs each time onCreateDialog runs.
        model.move(from, to);

        return builder.create();

    }
}
