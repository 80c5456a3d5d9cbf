/*
 * Runs a restore from a backup Uri behind a progress dialog that cannot be cancelled. The restore
 * is started on an activity-scoped RestoreModel, and its progress is observed for as long as this
 * fragment's lifecycle allows. Progress updates move the bar, and a failure shows a message and
 * closes the dialog. On success a message is shown and the app restarts at
 * ApplicationStartupActivity in a fresh task.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.ApplicationStartupActivity;
import com.misanix.hellaspath.model.RestoreModel;

public class RestoreTaskDialog extends DialogFragment {

    private static final String ARG_URI = "uri" ;
    private static final String ARG_BACKUP_TRACKS = "backup_tracks" ;
    private static final String ARG_BACKUP_POIS = "backup_pois" ;

    ProgressBar progressBar;
    Uri uri ;
    RestoreModel model ;

    /**
     * Marked non-cancelable on the fragment as well as on the builder, so back presses and outside
     * taps cannot close it while the restore runs.
     */
    public static RestoreTaskDialog newInstance(Uri uri) {
        RestoreTaskDialog frag = new RestoreTaskDialog();
        frag.setCancelable(false);

        Bundle args = new Bundle();
        args.putParcelable(ARG_URI, uri);

        frag.setArguments(args);
        return frag;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = getLayoutInflater().inflate(R.layout.progress_dialog, null) ;
        progressBar = view.findViewById(R.id.progress_bar);
        uri = getArguments().getParcelable(ARG_URI);

        builder.setTitle(R.string.restore);
        builder.setCancelable(false) ;
        builder.setView(view) ;

        // Scoped to the activity, so the model and the restore it runs outlive this dialog
        // fragment.
        model = new ViewModelProvider(getActivity()).get(RestoreModel.class);


        // Observed with this fragment as lifecycle owner, so updates stop once the fragment is
        // destroyed. A null value is skipped.
        model.getProgress().observe(this, new Observer<RestoreModel.Progress>() {
            @Override
            public void onChanged(RestoreModel.Progress progress) {
                if ( progress == null ) return ;

                if ( progress.state == RestoreModel.State.FINISHED )  {
                    Toast.makeText(getActivity(), R.string.restore_success_msg, Toast.LENGTH_SHORT).show();
                    // CLEAR_TASK together with NEW_TASK removes every activity in the current task
                    // before the startup activity opens with the extra action=restore.
                    Intent mStartActivity = new Intent(getActivity(), ApplicationStartupActivity.class);
                    mStartActivity.putExtra("action", "restore");
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getActivity().startActivity(mStartActivity);
                } else if ( progress.state == RestoreModel.State.FAILED )  {
                    Toast.makeText(getActivity(), R.string.restore_failed_msg, Toast.LENGTH_SHORT).show();
                    dismiss() ;
                }
                else if ( progress.state == RestoreModel.State.IN_PROGRESS ) {

                    // The percentage is bytes done over total, computed in double arithmetic and
                    // then truncated to int. For example, 512 of 2048 bytes gives 25.
                    progressBar.setProgress((int) (100*(double)progress.bytes/progress.total));
                }
            }
        });

        // The restore is started only after the observer is registered.
        model.restore(uri);

        return builder.create() ;
    }
}
