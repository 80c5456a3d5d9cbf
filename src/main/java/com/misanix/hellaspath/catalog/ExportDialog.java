/*
 * Builds an export-options dialog for a set of track and folder ids and returns the user's choices
 * to the parent fragment manager as a fragment result under REQUEST_KEY. newInstance stores both
 * id lists in the arguments. onCreateDialog reads them back, fills a format spinner from
 * Exporter's parallel name and id lists, and makes sure an "Exports" folder exists under the app
 * data folder. The positive button then packs the lists, the folder path, the chosen format and
 * both checkbox states into the result. The format field is written by the spinner listener and
 * read only when that button is pressed.
 */
package com.misanix.hellaspath.catalog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.storage.Exporter;
import com.misanix.hellaspath.storage.TrackLogDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExportDialog extends DialogFragment {

    /**
     * Argument keys for the incoming id lists, kept apart from the result keys below even where
     * the strings match.
     */
    static final String DIALOG_ARG_TRACK_IDS = "tracks";
    static final String DIALOG_ARG_FOLDER_IDS = "folders";

    /**
     * Keys of the result bundle that a listener registered for REQUEST_KEY reads; EXTRA_SHARE_FILE
     * is always sent as true.
     */
    public static final String REQUEST_KEY = "export_request";
    public static final String EXTRA_TRACK_LIST = "tracks";
    public static final String EXTRA_FOLDER_LIST = "folders";
    public static final String EXTRA_OUT_PATH = "path";
    public static final String EXTRA_FORMAT = "format";
    public static final String EXTRA_MERGE = "merge";
    public static final String EXTRA_MEDIA = "media";
    public static final String EXTRA_SHARE_FILE = "share";

    String outFolder;
    /**
     * Holds a format id taken from Exporter's id list, not a spinner position; stays 0 until the
     * spinner reports a selection.
     */
    int format = 0;
    TrackLogDatabase db;
    CheckBox mergeBox, mediaBox;


    /**
     * Both lists travel in the arguments so they survive fragment re-creation, and they must be
     * non-null because onCreateDialog calls size() and isEmpty() on them.
     */
    public static ExportDialog newInstance(ArrayList<Long> tracks, ArrayList<Long> folders) {
        ExportDialog dialog = new ExportDialog();

        Bundle args = new Bundle();
        args.putSerializable(DIALOG_ARG_TRACK_IDS, tracks);
        args.putSerializable(DIALOG_ARG_FOLDER_IDS, folders);
        dialog.setArguments(args);

        return dialog;
    }


    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder =
                new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogThemeMaterial);

        db = TrackLogDatabase.getInstance(getContext());

        Bundle args = getArguments();
        ArrayList<Long> tracks = (ArrayList<Long>) args.getSerializable(  DIALOG_ARG_TRACK_IDS  );
        ArrayList<Long> folders = (ArrayList<Long>) args.getSerializable(  DIALOG_ARG_FOLDER_IDS  );

        View dialogBoxLayout = LayoutInflater.from( getActivity() ).inflate(R.layout.export_dialog, null);
        LinearLayout contentLayout = dialogBoxLayout.findViewById(R.id.options);

        List<String> labels = Exporter.getSupportedFormatsNames();
        // Names and ids are parallel lists, so a spinner position picked from labels indexes
        // formats; position 2 yields formats.get(2).
        final List<Integer> formats =  Exporter.getSupportedFormatsIDs();

        ArrayAdapter<String> fmt = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, labels);
        fmt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        final Spinner spinner = dialogBoxLayout.findViewById(R.id.spinner);
        spinner.setAdapter(fmt);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Translates the selected row into its format id, which is what the result
                // carries.
                format = formats.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mergeBox = dialogBoxLayout.findViewById(R.id.merge);

        mediaBox = dialogBoxLayout.findViewById(R.id.export_media);

        // Merging only applies to more than one item, so the box is hidden for a single track with
        // no folders; the result still reads its checked state.
        if(tracks.size() == 1 && folders.isEmpty())
            mergeBox.setVisibility(View.GONE);

        // Created when absent so the path handed back names an existing folder whenever mkdirs
        // succeeds.
        File dir = new File(Application.getDataFolder(getContext()), "Exports");
        if (!dir.exists())
            dir.mkdirs();

        outFolder = dir.getAbsolutePath();

        builder.setTitle(R.string.export);
        builder.setView( dialogBoxLayout );

        builder.setPositiveButton(R.string.export, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                // The lists and checkbox references were captured when the dialog was built, so
                // the bundle can still be filled after dismissing.
                dismiss();

                Bundle result = new Bundle();
                result.putSerializable(EXTRA_TRACK_LIST, tracks);
                result.putSerializable(EXTRA_FOLDER_LIST, folders);
                result.putString(EXTRA_OUT_PATH, outFolder);
                result.putInt(EXTRA_FORMAT, format);
                result.putBoolean(EXTRA_MERGE, mergeBox.isChecked());
                result.putBoolean(EXTRA_MEDIA, mediaBox.isChecked());
                result.putBoolean(EXTRA_SHARE_FILE, true);

                // Delivered to whatever listener is registered on the parent fragment manager
                // under REQUEST_KEY.
                getParentFragmentManager().setFragmentResult(REQUEST_KEY, result);

            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });

        return builder.create();
    }
}
