/*
 * Runs the export of one track through TrackListViewModel while a progress layout is shown, then
 * either reports the outcome or offers the exported file to other apps. newInstance packs the
 * track id, output path, format, media flag and share flag into the arguments. onCreateDialog
 * reads them back, subscribes to the view model's export result and then starts the export. On a
 * share result it opens a chooser offering both a send intent and a create-document picker. If the
 * user picks a save location, onActivityResult copies the exported file there and deletes the
 * local copy; the exportedFile field carries the file between these two steps.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.TrackListViewModel;
import com.misanix.hellaspath.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackExportDialog extends DialogFragment {

    /**
     * Implemented by the parent fragment or the host activity; onAttach casts to it.
     */
    public interface Listener
    {
        public void onExportTrackFinished(long id, int position) ;
    }

    /**
     * Set by the result observer when sharing, and cleared after a successful copy in
     * onActivityResult; null means there is nothing left to copy.
     */
    File exportedFile = null ;

    static final String DIALOG_ARG_TRACK_ID = "id" ;
    static final String DIALOG_ARG_OUT_FORMAT = "format" ;
    static final String DIALOG_ARG_OUT_PATH = "path" ;
    static final String DIALOG_ARG_MEDIA = "media" ;
    static final String DIALOG_ARG_SHARE = "share" ;

    private Listener listener ;

    public static TrackExportDialog newInstance(long id, String path, int outFormat, boolean includeMedia, boolean share) {

        TrackExportDialog frag = new TrackExportDialog();

        Bundle args = new Bundle();
        args.putLong(DIALOG_ARG_TRACK_ID, id);
        args.putString(DIALOG_ARG_OUT_PATH, path);
        args.putInt(DIALOG_ARG_OUT_FORMAT, outFormat);
        args.putBoolean(DIALOG_ARG_MEDIA, includeMedia) ;
        args.putBoolean(DIALOG_ARG_SHARE, share);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This uses the parent fragment, the one whose child fragment manager shows the dialog,
        // and falls back to the activity. The cast throws if neither implements Listener.
        Fragment f = getParentFragment();
        if ( f != null )
            listener = (Listener)f ;
        else
            listener = (Listener)context ;
    }

    @Override
    public void onDetach(){
        listener = null ;
        super.onDetach() ;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final Bundle args = getArguments();
        final long trackId = args.getLong(DIALOG_ARG_TRACK_ID);
        final String path = args.getString(DIALOG_ARG_OUT_PATH);
        final int format = args.getInt(DIALOG_ARG_OUT_FORMAT);
        final boolean share = args.getBoolean(DIALOG_ARG_SHARE) ;
        final boolean media = args.getBoolean(DIALOG_ARG_MEDIA) ;

        // The view model is scoped to this dialog fragment, so the export and its result are kept
        // across configuration changes of this dialog.
        final TrackListViewModel trackListViewModel = new ViewModelProvider(this).get(TrackListViewModel.class);

        // Because the fragment is the lifecycle owner, results are delivered only while the dialog
        // is active.
        trackListViewModel.getExportResult().observe(this, new Observer<TrackListViewModel.ExportResult>() {
            @Override
            public void onChanged(final TrackListViewModel.ExportResult exportResult) {

                // A null result and a false success flag both count as failure: the user sees a
                // toast and the dialog closes.
                if (exportResult == null || !exportResult.result.result) {
                    Toast.makeText(getActivity(), R.string.export_failed_msg, Toast.LENGTH_SHORT).show();
                    dismiss() ;
                }
                else if ( exportResult.share ) {

                    String outputPath = exportResult.result.outputPath ;

                    exportedFile = new File(outputPath) ;
                    if ( exportedFile.exists() ) {
                        // The file is exposed through the FileProvider registered under this
                        // authority, which gives a content URI that other apps can open once
                        // granted permission.
                        Uri sendUri = FileProvider.getUriForFile(getContext(), "com.misanix.hellaspath.provider", exportedFile) ;

                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType(exportResult.result.type);
                        sendIntent.putExtra(Intent.EXTRA_STREAM, sendUri);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_track_subject));
                        sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // The create-document intent lets the user save a copy wherever they
                        // choose; its suggested title is the file name read back from the content
                        // URI.
                        Intent explorerIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                        explorerIntent.setType(exportResult.result.type);
                        explorerIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        explorerIntent.putExtra(Intent.EXTRA_TITLE, FileUtil.getFileNameForUri(getActivity(), sendUri, false));
                        explorerIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // The chooser is built around the create-document intent, and
                        // EXTRA_INITIAL_INTENTS lists the send intent ahead of it, so both options
                        // appear in one list.
                        Intent chooser = Intent.createChooser(explorerIntent, getString(R.string.export_track));

                        // add first the share Intent
                        Intent[] intents = { sendIntent };
                        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);

                        // Read and write permission on the URI is granted explicitly to each
                        // package that resolves the chooser, so whichever app is picked can open
                        // the file.
                        List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            getContext().grantUriPermission(packageName, sendUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }

                        // Request code 0 is what onActivityResult checks to recognise the return
                        // from this chooser.
                        startActivityForResult(chooser, 0) ;
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.export_success_msg, Toast.LENGTH_SHORT).show();
                    dismiss() ;
                }
            }
        });

        // The export API takes lists, so the single track id is wrapped in a one-element list and
        // an empty topic list is passed.
        ArrayList<Long> tracks = new ArrayList<>(Collections.singletonList((Long)trackId)) ;
        ArrayList<Long> topics = new ArrayList<>();

        // The export starts as soon as the dialog is built; its outcome arrives through the
        // observer registered above.
        trackListViewModel.export(tracks, topics, path, format, false, media, share);

        LayoutInflater inflater = LayoutInflater.from(getActivity()) ;
        View dlgView = inflater.inflate(R.layout.fragment_track_export, null);

        builder.setView(dlgView);

        return builder.create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Only a successful return for request 0 triggers the copy; a cancel or any other result
        // skips it.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            Uri uri = resultData.getData();

            if ( exportedFile != null && exportedFile.exists() ) {

                try {
                    // If the resolver returns no stream, the copy is skipped but the local file is
                    // still deleted below.
                    OutputStream zos = getContext().getContentResolver().openOutputStream(uri);
                    if ( zos != null ) {
                        FileUtil.copyFile( new FileInputStream(exportedFile), zos, null);
                        zos.close();
                    }

                    // Deleting the file and clearing the field stops a later result from copying
                    // it again. An IOException skips both lines, so the file is kept.
                    exportedFile.delete() ;
                    exportedFile = null ;

                }
                catch(IOException e) {
                    e.printStackTrace();
                }

            }

        }

        // The dialog is dismissed in every case, whether the copy happened, failed or was
        // cancelled.
        dismiss() ;
    }

}
