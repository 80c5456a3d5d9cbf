package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.location.RecordingService;
import com.misanix.hellaspath.storage.TrackLogDatabase;

/**
 * Asks the user to confirm discarding the track being recorded. On yes, recording is stopped and
 * the points and waypoints of the active track (id -1) are deleted. On no, nothing changes.
 */
public class DeleteActiveTrackDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogThemeMaterial);

        builder.setMessage(R.string.active_log_delete_msg);

        builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Context context = requireContext().getApplicationContext();
                // Stop first, then delete the active log, so the service does not keep writing to
                // a log that is being removed.
                RecordingService.stop(context);
                TrackLogDatabase.getInstance(context).deleteActive();

                dismiss();
            }
        });
        builder.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }
}
