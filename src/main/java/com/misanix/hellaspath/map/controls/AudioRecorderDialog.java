/*
 * Records an audio clip into a file path given by the caller and returns that path once the user
 * confirms. The dialog registers as listener on the shared AudioRecorder. A single toggle button
 * moves through start, stop and confirm, driven by the recorder's callbacks. Starting also
 * launches a timer that refreshes the elapsed time every 100 ms while the recorder runs.
 * Cancelling by the button, by back or by an outside tap stops the recorder and deletes the file.
 */
package com.misanix.hellaspath.map.controls;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.AudioRecordingPreview;
import com.misanix.hellaspath.utils.AudioRecorder;

import java.io.File;

import org.apache.commons.lang3.time.DurationFormatUtils;

public class AudioRecorderDialog extends DialogFragment implements AudioRecorder.Listener {
    private static final String ARG_URI = "uri" ;


    private AppCompatImageView toggleBtn;
    private AudioRecordingPreview preview;
    private TextView timer;
    private AudioRecorder recorder ;
    private long timerStart;
    private String outputFilePath ;

    /**
     * These flags are set only in onStartRecording and onStopRecording, so the button's action
     * follows what the recorder reports rather than the taps themselves.
     */
    private boolean recordingStarted = false ;
    private boolean recordingStopped = false ;

    public static AudioRecorderDialog newInstance(String outputFilePath) {
        AudioRecorderDialog fragment = new AudioRecorderDialog();
        Bundle args = new Bundle();
        args.putString(ARG_URI, outputFilePath);
        fragment.setArguments(args);
        return fragment;
    }



    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        outputFilePath = getArguments().getString(ARG_URI, null) ;

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogThemeMaterial);


        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.activity_record_audio, null);

        toggleBtn = layout.findViewById(R.id.toggle_recording) ;
        preview =  layout.findViewById(R.id.preview);
        timer = layout.findViewById(R.id.timer);


        // The listener is set before reset and prepare, so any callback raised during preparation,
        // including onError, reaches this dialog.
        recorder = AudioRecorder.getInstance() ;
        recorder.setListener(this);
        recorder.reset();
        recorder.prepare(outputFilePath);

        toggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tap order: the first tap starts recording, the second stops it, and the third
                // sends the file path under "request_audio" with key "path" and closes the dialog.
                if ( recordingStarted ) {
                    recorder.stop() ;
                }
                else if (recordingStopped) {
                    Bundle res = new Bundle() ;
                    res.putString("path", outputFilePath);
                    getParentFragmentManager().setFragmentResult("request_audio", res) ;
                    dismiss();
                } else recorder.start() ;
            }
        });

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(layout);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                // Stopping first and then deleting means a cancelled recording leaves no file at
                // the path.
                recorder.stop();

                File f = new File(outputFilePath) ;
                if ( f.exists() ) f.delete() ;

                dismiss();
            }
        });

        builder.setTitle(R.string.new_audio_recording);
        return builder.create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or an outside tap is handled like Cancel: stop recording and delete any partial file.
        recorder.stop();

        File f = new File(outputFilePath) ;
        if ( f.exists() ) f.delete() ;
    }

    @Override
    public void onError(Exception e) {
        if ( e != null ) e.printStackTrace();
        // Any recorder error ends the dialog with a short message; this path does not delete the
        // file.
        Toast.makeText(getActivity(), R.string.recorder_init_err_msg, Toast.LENGTH_SHORT).show();
        dismiss();
    }

    @Override
    public void onRecorderReady() {

    }

    @Override
    public void onStartRecording() {
        recordingStarted = true ;
        toggleBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_stop, null));

        timerStart = System.currentTimeMillis() ;

        // A Handler built with no arguments binds to the looper of the thread that runs
        // onStartRecording, so the timer updates run on that thread.
        Handler customHandler = new Handler();

        customHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable reposts itself only while the recorder runs; after a stop, the
                // timer keeps its last text. Example: 75,300 ms shows "01:15". Because the pattern
                // has no hour field, 62 minutes 5 seconds shows "62:05".
                if ( recorder.isRunning()) {
                    customHandler.postDelayed(this, 100);

                    long now = System.currentTimeMillis() ;
                    long timeMillis = now - timerStart ;

                    timer.setText(DurationFormatUtils.formatDuration(timeMillis, "mm:ss"));

                }
            }
        }, 0);

    }

    @Override
    public void onStopRecording() {
        recordingStarted = false ;
        // After a stop, the next tap confirms instead of starting again, and the check icon
        // signals this.
        recordingStopped = true ;

        toggleBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_check, null));
    }

    @Override
    public void onSampleReceived(int buffer, int bytes) {
        // The buffer value of each sample is added to the preview as one amplitude.
        preview.addAmplitude(buffer);
    }
}
