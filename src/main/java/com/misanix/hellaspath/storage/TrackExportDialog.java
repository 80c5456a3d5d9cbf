/*
 * Dialog that exports one track as soon as it is created and then shares the result. newInstance
 * packs the track id, output path, format and two flags into arguments. onCreateDialog reads them,
 * starts the export through a TrackListViewModel scoped to this dialog and shows a layout while it
 * runs. The observer then either sends the exported file with FileUtil.sendFile or shows a failure
 * toast, and dismisses in both cases. onActivityResult handles request code 0 by copying the kept
 * exported file to the returned URI and deleting the local copy.
 */
package com.misanix.hellaspath.storage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.catalog.TrackListViewModel;
import com.misanix.hellaspath.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class TrackExportDialog extends DialogFragment {

    static final String DIALOG_ARG_OUT_PATH = "path" ;
    static final String DIALOG_ARG_TRACK_ID = "id" ;
    static final String DIALOG_ARG_OUT_FORMAT = "format" ;

    static final String DIALOG_ARG_SHARE = "share"  ;
    static final String DIALOG_ARG_MEDIA = "media" ;

    /**
     * Set by the export observer and read by onActivityResult; reset to null after a successful
     * copy.
     */
    File exportedFile = null ;

    public static TrackExportDialog newInstance(long id, String outPath, int format, boolean media, boolean share) {
        TrackExportDialog dialog = new TrackExportDialog();
        Bundle args = new Bundle();

        args.putLong(DIALOG_ARG_TRACK_ID, id);
        args.putString(DIALOG_ARG_OUT_PATH, outPath);
        args.putInt(DIALOG_ARG_OUT_FORMAT, format);
        args.putBoolean(DIALOG_ARG_MEDIA, media) ;
        args.putBoolean(DIALOG_ARG_SHARE, share) ;

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        Bundle args = getArguments();

        long trackId = args.getLong(DIALOG_ARG_TRACK_ID);
        String outPath = args.getString(DIALOG_ARG_OUT_PATH) ;
        int format = args.getInt(DIALOG_ARG_OUT_FORMAT) ;
        boolean share = args.getBoolean(DIALOG_ARG_SHARE) ;
        boolean media = args.getBoolean(DIALOG_ARG_MEDIA) ;

        TrackListViewModel viewModel = new ViewModelProvider(this).get(TrackListViewModel.class) ;

        viewModel.getExportResult().observe(this, new Observer<TrackListViewModel.ExportResult>() {
            @Override
            public void onChanged(TrackListViewModel.ExportResult exportResult) {
                // A null result and a result whose inner flag is false both count as failure.
                if ( exportResult != null && exportResult.result.result ) {

                   String path = exportResult.result.outputPath ;
                    exportedFile = new File(path) ;
                    // The path reported in the result is checked on disk before sharing; a missing
                    // file is reported as a failed export.
                    if ( exportedFile.exists() ) {
                       FileUtil.sendFile(getContext(), exportedFile, exportResult.result.type, getString(R.string.share_track_subject));
                       dismiss() ;
                    }
                    else {
                        Toast.makeText(getActivity(), R.string.export_failed_msg, Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                }
                else {
                    Toast.makeText(getActivity(), R.string.export_failed_msg, Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }
        });

        // The single id is wrapped in a list as export expects; the second list is left empty.
        ArrayList<Long> selected = new ArrayList<Long>(Collections.singletonList(trackId)) ;

        viewModel.export( selected, new ArrayList<Long>(), outPath, format, false, media, share) ;

        LayoutInflater inflater = getLayoutInflater() ;
        View content = inflater.inflate(R.layout.fragment_track_export, null) ;

        builder.setView( content );

        return builder.create();
    }

    @Override
    public void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        // Only a successful result for request code 0 is handled; any other result still reaches
        // the dismiss at the end.
        if (response == Activity.RESULT_OK && request == 0) {

            Uri uri = data.getData();

            if ( exportedFile != null && exportedFile.exists() ) {
                try {
                    OutputStream os = getContext().getContentResolver().openOutputStream(uri);

                    if (os != null) {
                        FileUtil.copyFile(new FileInputStream(exportedFile), os, null);
                        os.close();
                    }

                    // The local export is deleted only after the copy. On an IOException both the
                    // file and the field are kept.
                    exportedFile.delete();
                    exportedFile = null ;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        dismiss() ;
    }

}
