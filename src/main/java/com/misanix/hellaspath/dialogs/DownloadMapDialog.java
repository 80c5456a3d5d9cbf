/*
 * Asks whether, and where, to download a map, then reports the map id and a storage constant to
 * the host activity. When no secondary storage is found, it shows a plain Yes/No question, and Yes
 * means primary storage. Otherwise it shows a layout with two radio buttons, each labelled with
 * that storage's free space, and OK maps the checked button to a storage constant. The listener is
 * taken only from the host activity in onAttach. The update flag is read from the arguments but
 * does not change what the dialog shows.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.utils.FileUtil;
import com.misanix.hellaspath.utils.Units;

import java.io.File;

public class DownloadMapDialog extends DialogFragment {

    /**
     * Argument keys for the map id and the update flag, shared by newInstance and onCreateDialog.
     */
    static final String DIALOG_ARG_ID = "id";
    static final String DIALOG_ARG_UPDATE = "update";

    /**
     * Our parent Activity must implement this interface
     */
    public interface Listener {
        void onDownloadMap(String mapId, int storage);
    }

    private Listener listener;
    /**
     * Written by the OK handler just before the listener call. It holds the choice made in the
     * two-storage layout.
     */
    int storageSelection;

    public static DownloadMapDialog newInstance(String mapId, boolean update) {
        DownloadMapDialog f = new DownloadMapDialog();
        Bundle b = new Bundle();
        b.putString(DownloadMapDialog.DIALOG_ARG_ID, mapId);
        b.putBoolean(DIALOG_ARG_UPDATE, update);
        f.setArguments(b);
        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Inflated with a null parent, because AlertDialog supplies the container when the view is
        // set on the builder.
        View w = LayoutInflater.from(getActivity()).inflate(R.layout.download_map_dialog, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        Bundle args = getArguments();
        String tid = args.getString(DIALOG_ARG_ID);
        boolean update = args.getBoolean(DIALOG_ARG_UPDATE);

        final String id = tid;

        // A null result for the secondary storage is what selects the Yes/No layout below.
        File primStorage = FileUtil.getPrimaryStorage(requireContext());
        File secStorage =  FileUtil.getSecondaryStorage(getContext(), null);

        String sbytes = Units.bytesToHuman(FileUtil.getFreeMemory(primStorage));
        // Free space is only queried when a secondary storage exists. Otherwise a fixed label is
        // used.
        String ext = secStorage != null ? Units.bytesToHuman(FileUtil.getFreeMemory(secStorage)) : "0KB";

        // Radio button labels. Each formats a storage name resource with the human-readable free
        // space computed above.
        String[] items = {getString(R.string.primary_storage, sbytes), getString(R.string.secondary_storage, ext) };

        RadioGroup storageGroup = w.findViewById(R.id.storage_location);

        builder.setTitle(R.string.download_map);
        if(secStorage == null) {    // if secondary storage is not present show a yes/no dialog
            builder.setMessage(R.string.download_map_question);
            // Yes reports primary storage, since no other location is on offer in this branch.
            builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
                public void onClick(@NonNull final DialogInterface dialog, final int whichButton) {
                    listener.onDownloadMap(id, Application.STORAGE_PRIMARY);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
                public void onClick(@NonNull final DialogInterface dialog, final int whichButton) {
                    dialog.dismiss();
                }
            });
        }
        else {
            builder.setView(w);
            ((RadioButton)w.findViewById(R.id.primary_storage)).setText(items[0]);
            ((RadioButton)w.findViewById(R.id.secondary_storage)).setText(items[1]);

            builder.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
                public void onClick(@NonNull final DialogInterface dialog, final int whichButton) {
                    // Any state other than the primary button being checked counts as secondary.
                    // That includes no button being checked at all, when the id is -1.
                    if( storageGroup.getCheckedRadioButtonId() == R.id.primary_storage)
                        storageSelection = Application.STORAGE_PRIMARY;
                    else
                        storageSelection = Application.STORAGE_SECONDARY;

                    // The listener gets the id captured from the arguments and the constant chosen
                    // above. The dialog is closed only after it returns.
                    listener.onDownloadMap(id, storageSelection);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(@NonNull final DialogInterface dialog, final int whichButton) {
                    dialog.dismiss();
                }
            });

        }

        return builder.create();
    }

    @Override
    public void onAttach(Context activity) {
        // A host that does not implement Listener fails here at attach time, with the activity
        // named in the message, instead of failing on the first click.
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Keep the host as listener so we can send events to it
            listener = (Listener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement Listener");
        }
    }
}
