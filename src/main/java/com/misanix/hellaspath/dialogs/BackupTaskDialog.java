/*
 * Runs a backup into a chosen document tree behind a progress dialog that cannot be cancelled. The
 * work lives in an activity-scoped BackupModel, which this dialog starts on first creation and
 * then observes: IN_PROGRESS moves the bar, while FINISHED or FAILED shows a toast and closes the
 * dialog.
 */
package com.misanix.hellaspath.dialogs;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.BackupModel;

public class BackupTaskDialog extends DialogFragment {


    private static final String ARG_URI = "uri";
    private static final String ARG_BACKUP_TRACKS = "backup_tracks" ;
    private static final String ARG_BACKUP_POIS = "backup_pois" ;


    Uri uri ;

    // model UI connection
    BackupModel model ;
    ProgressBar progressBar ;

    /**
     * treeUri travels in the arguments, so a recreated dialog still has it; turning cancelable off
     * keeps back presses and outside taps from closing it mid-backup.
     */
    public static BackupTaskDialog newInstance(Uri treeUri) {
        BackupTaskDialog dialog = new BackupTaskDialog();
        dialog.setCancelable(false);

        Bundle args = new Bundle() ;

        args.putParcelable(ARG_URI, treeUri);

        dialog.setArguments(args);

        return dialog;
    }

    public BackupTaskDialog(){
        super() ;
    }

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogThemeMaterial);

        View view = getLayoutInflater().inflate(R.layout.progress_dialog, null);

        progressBar = view.findViewById(R.id.progress_bar) ;

        uri = getArguments().getParcelable(ARG_URI) ;


        builder.setTitle(R.string.backup) ;

        builder.setCancelable(false);

        builder.setView(view) ;

        // Scoped to the activity, so the same model and its running backup outlive recreation of
        // this dialog.
        model = new ViewModelProvider(getActivity()).get(BackupModel.class);


        // Tied to this fragment's lifecycle, so updates stop once it is destroyed; null progress
        // values are ignored.
        model.getProgress().observe(this,new Observer<BackupModel.Progress>() {
            @Override
            public void onChanged(BackupModel.Progress progress) {
                if ( progress == null ) return ;

                if ( progress.state == BackupModel.State.FINISHED ) {
                    Toast.makeText(getActivity(), R.string.backup_success_msg, Toast.LENGTH_SHORT).show();
                    dismiss() ;
                }
                else
                if ( progress.state == BackupModel.State.FAILED ) {
                    Toast.makeText(getActivity(), R.string.backup_failed_msg, Toast.LENGTH_SHORT).show();
                    dismiss() ;
                } else if (progress.state == BackupModel.State.IN_PROGRESS) {
                    // Percentage of progress.bytes over progress.total; for example, 512 of 2048
                    // gives 25.
                    progressBar.setProgress((int)((double)progress.bytes *100.0/(double)progress.total));
                }
            }
        });


        // Started only on first creation; a recreated dialog observes the thread already running.
        if ( savedInstanceState == null )
            model.backup(uri);

        return builder.create() ;
    }


}
