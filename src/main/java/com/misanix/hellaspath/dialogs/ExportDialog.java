/*
 * Asks which format to export a selection of tracks and folders in, and whether to merge them and
 * include media, then passes the choices to a listener. The track and folder ID lists travel
 * through the arguments bundle and are handed back unchanged. Exporter supplies the formats as two
 * parallel lists, names for the spinner and IDs for the result, linked by position. Output goes to
 * an Exports folder under the app data folder, created on demand. The listener, taken from the
 * target fragment or else the activity, performs the export itself.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.storage.Exporter;
import com.misanix.hellaspath.model.TrackLogDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExportDialog extends DialogFragment {

    /**
     * Bundle keys for the serializable ID lists that newInstance stores and onCreateDialog reads
     * back.
     */
    static final String DIALOG_ARG_TRACK_IDS = "tracks" ;
    static final String DIALOG_ARG_FOLDER_IDS = "folders" ;

    TrackLogDatabase db ;

    public interface Listener {
        /**
         * outFolder is an absolute path, and this dialog always passes true for files.
         */
        void onExportItems(  ArrayList<Long> trackIds, ArrayList<Long> folderIDs, String outFolder, int format, boolean merge, boolean media, boolean files) ;
    }

    private Listener listener ;

    CheckBox mergeBox, mediaBox ;
    String outFolder ;
    /**
     * Holds an entry of Exporter's ID list, not a spinner position; the spinner's selection
     * callback updates it.
     */
    int format = 0 ;


    public static ExportDialog newInstance(ArrayList<Long> tracks, ArrayList<Long> folders) {
        ExportDialog dialog = new ExportDialog();

        Bundle args = new Bundle();
        args.putSerializable(DIALOG_ARG_TRACK_IDS, tracks);
        args.putSerializable(DIALOG_ARG_FOLDER_IDS, folders);

        dialog.setArguments(args);

        return dialog;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        db = TrackLogDatabase.getInstance(getContext());

        Bundle args = getArguments() ;
        // These are unchecked casts, so the stored values must be the ArrayList<Long> objects put
        // there by newInstance.
        final ArrayList<Long> tracks = (ArrayList<Long>) args.getSerializable(DIALOG_ARG_TRACK_IDS) ;
        final ArrayList<Long> folders = (ArrayList<Long>) args.getSerializable(DIALOG_ARG_FOLDER_IDS) ;

        View layout = LayoutInflater.from(getActivity())
                .inflate(R.layout.export_dialog, null);

        LinearLayout layoutOptions = layout.findViewById(R.id.options);


        final List<String> formats = Exporter.getSupportedFormatsNames() ;
        final List<Integer> formatIds = Exporter.getSupportedFormatsIDs() ;

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, formats);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        Spinner spinner_format = layout.findViewById(R.id.spinner);
        spinner_format.setAdapter(adapter);
        spinner_format.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int pos, long id) {
                // Names and IDs are read in the same order, so position pos maps to the ID at the
                // same index. For example, choosing the second entry shown stores
                // formatIds.get(1).
                format = formatIds.get(pos);

            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        mergeBox = layout.findViewById(R.id.merge);
        mediaBox = layout.findViewById(R.id.export_media) ;


        // Example: tracks [5] with no folders hides the merge box, while tracks [5, 7] or any
        // folder keeps it. A hidden box is still read on export, with whatever checked state it
        // holds.
        if ( tracks.size() == 1 && folders.isEmpty()  ) { // selected only one track
            mergeBox.setVisibility(View.GONE);          // merging does not make sense
        }

        // Created before the dialog appears if it is absent; mkdirs also creates any missing
        // parent directories.
        File outFile = new File(Application.getDataFolder(getContext()), "Exports");
        if (!outFile.exists())
            outFile.mkdirs() ;

        this.outFolder = outFile.getAbsolutePath() ;

        dialogBuilder.setTitle(R.string.export);

        dialogBuilder.setView(layout);

        dialogBuilder.setPositiveButton(R.string.export, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // The dialog is dismissed first, then the listener gets the captured ID lists and
                // the checkbox states as they are at the moment of the click.
                dismiss() ;

                listener.onExportItems(tracks, folders,  outFolder,  format, mergeBox.isChecked(), mediaBox.isChecked(), true) ;

            }
        });

        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });


        return dialogBuilder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A target fragment set before showing takes precedence over the activity. Either one must
        // implement this dialog's Listener, or the cast throws ClassCastException.
        Fragment parent = getTargetFragment();

        // context from activity or fragment
        if ( parent != null )
            listener = (Listener) parent ;
        else listener = (Listener) context ;
    }
}
