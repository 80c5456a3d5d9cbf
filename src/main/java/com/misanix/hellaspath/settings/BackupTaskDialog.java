/*
 * Shows a non-cancelable progress dialog for a backup to the Uri passed to newInstance. It gets
 * the BackupModel scoped to the hosting activity and observes its progress. IN_PROGRESS moves the
 * bar, and FINISHED or FAILED shows a toast and dismisses the dialog. The backup is started only
 * when the dialog is first created.
 */
package com.misanix.hellaspath.settings;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misanix.hellaspath.R;

public class BackupTaskDialog extends DialogFragment {

    BackupModel model;
    ProgressBar progressBar;
    Uri uri;

    private static final String ARG_URI = "uri";
    private static final String ARG_BACKUP_TRACKS = "backup_tracks";
    private static final String ARG_BACKUP_POIS = "backup_pois";


    public BackupTaskDialog() {}

    /**
     * The Uri goes into the fragment arguments, so it is still available when the system recreates
     * the dialog.
     */
    public static BackupTaskDialog newInstance(Uri uri) {
        BackupTaskDialog result = new BackupTaskDialog();
        result.setCancelable(false);

        Bundle args = new Bundle();
        args.putParcelable(ARG_URI, uri);
        result.setArguments(args);

        return result;
    }


    @Override @NonNull
    public AlertDialog onCreateDialog(@Nullable Bundle savedInstanceState) {
          MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogThemeMaterial);

        LayoutInflater inflater = getLayoutInflater();

        View view = inflater.inflate(R.layout.progress_dialog, null);

        progressBar = view.findViewById(R.id.progress_bar);

        uri = getArguments().getParcelable(ARG_URI);

        builder.setTitle(R.string.backup);
        builder.setCancelable(false);
        builder.setView(view);

        // Scoping the model to the activity lets a recreated dialog obtain the same model and
        // LiveData as the running backup.
        model = new ViewModelProvider(getActivity()).get(BackupModel.class);

        LiveData<BackupModel.Progress> data = model.getProgress();


        // Observed with the dialog as lifecycle owner, so updates stop once it is destroyed; the
        // latest posted Progress is delivered on subscribing.
        data.observe(this, new Observer<BackupModel.Progress>() {
            @Override
            public void onChanged(BackupModel.Progress prog) {
                if ( prog != null ) {
                    if ( prog.state == BackupModel.State.FINISHED ) {
                        Toast.makeText(getActivity(), R.string.backup_success_msg, Toast.LENGTH_SHORT).show();
                        dismiss();
                    } else if ( prog.state == BackupModel.State.FAILED ) {
                        Toast.makeText(getActivity(), R.string.backup_failed_msg, Toast.LENGTH_SHORT).show();
                        dismiss();

                    } else if ( prog.state == BackupModel.State.IN_PROGRESS) {
                        // Percentage of the current file: 512000 bytes of a 2048000-byte file
                        // gives (int) 25.0 = 25.
                        progressBar.setProgress((int) (prog.bytes * 100.0 / prog.total)) ;
                    }
                }
            }
        });

        // Started only on first creation; a recreated dialog observes the thread already running.
        if ( savedInstanceState == null ) {
            model.backup(uri);
        }

        return builder.create();
    }

 }
