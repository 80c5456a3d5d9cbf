/*
 * Asks which export format to use, and whether to include media, for a selection of user points of
 * interest and folders, then passes the choices to a listener. The POI and folder ID lists ride in
 * the arguments bundle and are returned unchanged. The spinner shows Exporter's format names, and
 * the selected position is turned into the matching format ID from a parallel list. The
 * destination is an Exports folder under the app data folder, created if absent. The listener
 * comes from the target fragment or else the host activity.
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
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.storage.Exporter;
import com.misanix.hellaspath.model.UserPOIDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExportPOIsDialog extends DialogFragment {

    /**
     * Bundle keys for the serializable ID lists written by newInstance and read in onCreateDialog.
     */
    static final String DIALOG_ARG_POI_IDS = "pois" ;
    static final String DIALOG_ARG_FOLDER_IDS = "folders" ;

    UserPOIDatabase db ;

    public interface Listener {
        /**
         * Same shape as the track export listener but without a merge flag; this dialog always
         * passes true for files.
         */
        void onExportItems(  ArrayList<Long> poiIds, ArrayList<Long> folderIDs, String outFolder, int format, boolean media, boolean files) ;
    }

    private Listener listener ;

    String outFolder ;
    /**
     * Stores an entry of Exporter's ID list, not a spinner position.
     */
    int format = 0 ;


    public static ExportPOIsDialog newInstance(ArrayList<Long> pois, ArrayList<Long> folders) {
        ExportPOIsDialog dialog = new ExportPOIsDialog();

        Bundle args = new Bundle();
        args.putSerializable(DIALOG_ARG_POI_IDS, pois);
        args.putSerializable(DIALOG_ARG_FOLDER_IDS, folders);

        dialog.setArguments(args);

        return dialog;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        db = UserPOIDatabase.getInstance(getContext());

        Bundle args = getArguments() ;
        // Unchecked casts that expect the ArrayList<Long> objects stored by newInstance.
        final ArrayList<Long> pois = (ArrayList<Long>) args.getSerializable(DIALOG_ARG_POI_IDS) ;
        final ArrayList<Long> folders = (ArrayList<Long>) args.getSerializable(DIALOG_ARG_FOLDER_IDS) ;

        View layout = LayoutInflater.from(getActivity())
                .inflate(R.layout.export_pois_dialog, null);

        // A local captured by the positive-button handler, which works because it is never
        // reassigned.
        CheckBox exportMedia = layout.findViewById(R.id.export_media) ;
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
                // Names and IDs come back in the same order, so the spinner position indexes both
                // lists. For example, position 0 stores formatIds.get(0).
                format = formatIds.get(pos);

            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        // Created before the dialog appears if it is absent, including any missing parent
        // directories.
        File outFile = new File(Application.getDataFolder(getContext()), "Exports");
        if (!outFile.exists())
            outFile.mkdirs() ;

        this.outFolder = outFile.getAbsolutePath() ;

        dialogBuilder.setTitle(R.string.export);

        dialogBuilder.setView(layout);

        dialogBuilder.setPositiveButton(R.string.export, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Dismissed first, then the listener receives the captured ID lists and the media
                // box state at click time.
                dismiss() ;

                listener.onExportItems(pois, folders,  outFolder,  format, exportMedia.isChecked(), true) ;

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
        // A target fragment set before showing wins over the activity, and it must implement
        // Listener or the cast throws ClassCastException.
        Fragment parent = getTargetFragment();

        // context from activity or fragment
        if ( parent != null )
            listener = (Listener) parent ;
        else listener = (Listener) context ;
    }
}
