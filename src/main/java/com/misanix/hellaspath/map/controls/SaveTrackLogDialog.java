/*
 * Asks the user what to do with a finished track log: save it under a name and folder, delete it,
 * or cancel. Results go to the parent fragment manager under REQUEST_KEY, with EXTRA_ACTION set to
 * save or delete. A save also carries the trimmed name, the folder id and whether to keep the
 * track on screen. The folder is picked through TrackFolderSelectionDialog, whose result updates
 * currentFolder and the label, and the keep-on-screen checkbox writes its preference as soon as it
 * changes.
 */
package com.misanix.hellaspath.map.controls;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.catalog.TrackFolderSelectionDialog;
import com.misanix.hellaspath.storage.TrackLogDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SaveTrackLogDialog extends DialogFragment {

    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_FOLDER = "folder";
    public static final String EXTRA_VISIBLE = "visible";
    public static final String ACTION_SAVE_TRACKLOG = "save" ;

    public static final String ACTION_DELETE_TRACKLOG = "delete" ;

    public static final String EXTRA_ACTION = "action";
    public static final String REQUEST_KEY = "save_tracklog_request";

    TrackLogDatabase db;

    /**
     * Folder id shown in the dialog and sent on save; it starts at 1 and changes only through the
     * folder selection result.
     */
    long currentFolder = 1;
    private TextView trkName;
    private TextView trkFolder;

    public SaveTrackLogDialog() {
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState) {
        db = TrackLogDatabase.getInstance(getContext());
        // The default name is "track-" followed by the current day, month and four-digit year
        // joined by hyphens.
        String trkDefaultName = "track-" + new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogThemeMaterial);

        View view = getLayoutInflater().inflate(R.layout.save_tracklog_dialog, null);
        trkName = view.findViewById(R.id.trk_name);
        trkFolder = view.findViewById(R.id.trk_folder);
        trkFolder.setText(db.getFolderName(currentFolder));

        CheckBox keepOnScreen = view.findViewById(R.id.keep_on_screen);
        keepOnScreen.setChecked(Application.prefs().getBoolean("keep.tracklog.on.screen", false));

        ImageButton btn = view.findViewById(R.id.btn_folder);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current id to the picker; the choice comes back through the listener
                // registered below.
                TrackFolderSelectionDialog.newInstance(currentFolder).show(getParentFragmentManager(), "FolderSelectionDialog");
            }
        });

        keepOnScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Stored immediately, so the preference changes even if the user then cancels.
                Application.prefs().edit().putBoolean("keep.tracklog.on.screen", b).apply();
            }
        });


        // Registered with this fragment as lifecycle owner, so results are delivered only while it
        // is active.
        getParentFragmentManager().setFragmentResultListener("folder_selection_request", this, (requestKey, result) -> {
            currentFolder = result.getLong("id");
            trkFolder.setText(db.getFolderName(currentFolder));
        });

        trkName.setText(trkDefaultName);

        builder.setTitle(R.string.save_tracklog
        );

        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Leading and trailing spaces are removed, so "  Hike " is sent as "Hike".
                String name = trkName.getText().toString().trim();

                Bundle bundle = new Bundle();

                bundle.putString(EXTRA_ACTION, ACTION_SAVE_TRACKLOG);
                bundle.putString(EXTRA_NAME, name);
                bundle.putLong(EXTRA_FOLDER, currentFolder);
                // Read when Save is pressed, so it matches the checkbox state at that moment.
                bundle.putBoolean(EXTRA_VISIBLE, keepOnScreen.isChecked());

                getParentFragmentManager().setFragmentResult(REQUEST_KEY, bundle);

                dialog.dismiss();

            }
        });

        // Delete sends only the action; the alert dialog closes itself after the button is
        // pressed.
        builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Bundle bundle = new Bundle();
                bundle.putString(EXTRA_ACTION, ACTION_DELETE_TRACKLOG);

                getParentFragmentManager().setFragmentResult(REQUEST_KEY, bundle);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setView(view);

        return  builder.create() ;
    }

}
