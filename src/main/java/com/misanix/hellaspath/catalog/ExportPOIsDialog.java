/*
 * Shows an export-options dialog for a set of POI and folder ids and hands the chosen format,
 * output folder and media flag to the parent fragment manager under REQUEST_KEY. onCreateDialog
 * reads the id lists from the arguments, fills a format spinner from Exporter's parallel name and
 * id lists, and makes sure an "Exports" folder exists under the app data folder. The format field
 * is set by the spinner listener and read only when the positive button builds the result. Unlike
 * the track export dialog, there is no merge option, and the result is posted before the dialog is
 * dismissed.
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
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.storage.Exporter;
import com.misanix.hellaspath.storage.UserPOIDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExportPOIsDialog extends DialogFragment {

    /**
     * Argument keys for the incoming id lists; the result keys below reuse the same strings but
     * belong to a different bundle.
     */
    static final String DIALOG_ARG_POI_IDS = "pois";
    static final String DIALOG_ARG_FOLDER_IDS = "folders";

    /**
     * Its own request key, so a listener for track exports does not receive POI export results.
     */
    public static final String REQUEST_KEY = "export_pois_dialog";
    public static final String EXTRA_POIS = "pois";
    public static final String EXTRA_FOLDERS = "folders";
    public static final String EXTRA_OUT_PATH = "path";
    public static final String EXTRA_FORMAT = "format";
    public static final String EXTRA_MEDIA = "media";
    public static final String EXTRA_SHARE_FILE = "share";

    String outFolder;
    /**
     * Holds a format id from Exporter's id list; stays 0 until the spinner reports a selection.
     */
    int format = 0;
    UserPOIDatabase db;


    /**
     * The POI ids in pois are stored under DIALOG_ARG_POI_IDS. Both lists
     * must be non-null, since they are read back and returned as they are.
     */
    public static ExportPOIsDialog newInstance(ArrayList<Long> pois, ArrayList<Long> folders) {
        ExportPOIsDialog dialog = new ExportPOIsDialog();

        Bundle args = new Bundle();
        args.putSerializable(DIALOG_ARG_POI_IDS, pois);
        args.putSerializable(DIALOG_ARG_FOLDER_IDS, folders);
        dialog.setArguments(args);

        return dialog;
    }


    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder =
                new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogThemeMaterial);

        db = UserPOIDatabase.getInstance(getContext());

        Bundle args = getArguments();
        // The same list objects are placed unchanged in the result, so whatever ids the caller
        // supplied are what the listener gets back.
        ArrayList<Long> pois = (ArrayList<Long>) args.getSerializable(  DIALOG_ARG_POI_IDS  );
        ArrayList<Long> folders = (ArrayList<Long>) args.getSerializable(  DIALOG_ARG_FOLDER_IDS  );

        View dialogBoxLayout = LayoutInflater.from( getActivity() ).inflate(R.layout.export_pois_dialog, null);

        CheckBox media = dialogBoxLayout.findViewById(R.id.export_media);

        List<String> labels = Exporter.getSupportedFormatsNames();
        // Parallel to labels: the spinner position chosen among the names indexes this list, e.g.
        // position 1 gives formats.get(1).
        final List<Integer> formats =  Exporter.getSupportedFormatsIDs();

        ArrayAdapter<String> fmt = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, labels);
        fmt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        final Spinner spinner = dialogBoxLayout.findViewById(R.id.spinner);
        spinner.setAdapter(fmt);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the id, not the position, because the listener expects a format id.
                format = formats.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Created when absent so the returned path names an existing folder whenever mkdirs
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

                // The media checkbox is read at click time, so the state the user left it in is
                // what gets sent.
                Bundle result = new Bundle();
                result.putSerializable(EXTRA_POIS, pois);
                result.putSerializable(EXTRA_FOLDERS, folders);
                result.putString(EXTRA_OUT_PATH, outFolder);
                result.putInt(EXTRA_FORMAT, format);
                result.putBoolean(EXTRA_MEDIA, media.isChecked());
                result.putBoolean(EXTRA_SHARE_FILE, true);

                // The result is set while the fragment is still attached, then the dialog is
                // closed.
                getParentFragmentManager().setFragmentResult(REQUEST_KEY, result);
                dismiss();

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
