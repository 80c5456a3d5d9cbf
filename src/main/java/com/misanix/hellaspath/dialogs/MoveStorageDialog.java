/*
 * Shows a non-cancelable progress dialog while an activity-scoped MoveStorageModel moves storage
 * from one path to another. Building the dialog starts the move and subscribes to its progress,
 * and the dialog closes with a success or failure toast once the move ends.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.settings.MoveStorageModel;

public class MoveStorageDialog extends DialogFragment {

    ProgressBar progressBar ;
    String from, to ;
    private static final String ARG_FROM = "from";
    private static final String ARG_TO = "to";
    MoveStorageModel model ;

    public static MoveStorageDialog newInstance(String from, String to) {

        MoveStorageDialog dialog = new MoveStorageDialog();
        // Without this, the back key could close the dialog mid-move. DialogFragment applies this
        // flag to the dialog it shows.
        dialog.setCancelable(false);

        Bundle args = new Bundle();
        args.putString(ARG_FROM, from);
        args.putString(ARG_TO, to);

        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());



        // Get the layout inflater
        View view  = getLayoutInflater().inflate(R.layout.progress_dialog, null);
         progressBar = view.findViewById(R.id.progress_bar) ;

        from = getArguments().getString(ARG_FROM) ;
        to = getArguments().getString(ARG_TO) ;


        builder.setTitle(R.string.move_storage) ;
        builder.setCancelable(false) ;

        builder.setView(view) ;

        // Scoped to the activity, so the model and its move outlive this dialog. Note that move is
        // called again each time onCreateDialog runs.
        model = new ViewModelProvider(getActivity()).get(MoveStorageModel.class) ;
        model.getProgress().observe(this, new Observer<MoveStorageModel.Progress>() {
            @Override
            public void onChanged(MoveStorageModel.Progress progress) {
                // Null updates are ignored. For IN_PROGRESS the bar gets 100 * bytes / total
                // computed in doubles and cast to int, so 250 of 1000 bytes gives 25. A total of 0
                // gives NaN or infinity, which the cast turns into 0 or Integer.MAX_VALUE.
                if ( progress == null ) return ;

                if ( progress.state == MoveStorageModel.State.FINISHED ) {
                    Toast.makeText(getActivity(), R.string.move_storage_success_msg, Toast.LENGTH_SHORT).show();
                    dismiss();
                }
                else if ( progress.state == MoveStorageModel.State.FAILED) {
                    Toast.makeText(getActivity(), R.string.move_storage_failed_msg, Toast.LENGTH_SHORT).show();
                    dismiss();
                }
                else if ( progress.state == MoveStorageModel.State.IN_PROGRESS )

                    progressBar.setProgress((int)(100.0 * (double) progress.bytes / (double)progress.total)) ;
            }
        });

        model.move(from, to);

        return builder.create();
    }


}
