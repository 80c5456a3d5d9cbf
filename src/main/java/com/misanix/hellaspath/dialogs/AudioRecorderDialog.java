/*
 * Records one audio clip to a path given in the arguments and, once the user confirms, reports
 * that path with the caller's integer tag. It drives the shared AudioRecorder instance and
 * receives its callbacks: start and stop events flip two state flags and the button icon, samples
 * feed the waveform preview, and errors close the dialog. A single toggle button steps through
 * start, stop and confirm. Cancelling by the button, the back key or an outside tap stops the
 * recorder and deletes the file.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.AudioRecorder;
import com.misanix.hellaspath.ui.AudioRecordingPreview;

import java.io.File;

import org.apache.commons.lang3.time.DurationFormatUtils;

public class AudioRecorderDialog extends DialogFragment implements AudioRecorder.Listener {
    private static final String ARG_URI = "uri" ;
    private static final String ARG_TAG = "tag" ;

    /**
     * Wall-clock time taken in onStartRecording; the timer shows the time elapsed since then.
     */
    private long timerStart;

    public static AudioRecorderDialog newInstance(int objectId, String uri) {
        AudioRecorderDialog dlg = new AudioRecorderDialog() ;
        Bundle b = new Bundle() ;
        b.putString(ARG_URI, uri);
        b.putInt(ARG_TAG, objectId) ;
        dlg.setArguments(b);
        return dlg ;
    }

    public interface Listener {

        void onAudioRecordingReady(int objectId, String filePath) ;
    }

    private AudioRecorder recorder ;

    private String outputFilePath ;
    private AudioRecordingPreview preview;
    private AppCompatImageView toggleBtn;
    private TextView timer;

    Listener listener = null ;

    /**
     * Changed only by recorder callbacks, not by taps: when idle both are false, while recording
     * started is true, and once finished stopped is true.
     */
    private boolean recordingStarted = false, recordingStopped = false ;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        outputFilePath = getArguments().getString(ARG_URI, null) ;

        // -1 when no tag was passed; it is handed back to the listener unchanged.
        final int tag = getArguments().getInt(ARG_TAG, -1) ;


        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogThemeMaterial);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_record_audio, null);

        toggleBtn = view.findViewById(R.id.toggle_recording);

        preview = (AudioRecordingPreview) view.findViewById(R.id.preview);
        timer = (TextView) view.findViewById(R.id.timer) ;

        // The recorder is shared, so it is pointed at this dialog, reset and then prepared for
        // this output path.
        recorder = AudioRecorder.getInstance() ;
        recorder.setListener(this);

        recorder.reset();

        recorder.prepare(outputFilePath);

        toggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace: the first tap calls start; after onStartRecording a second tap calls
                // stop; after onStopRecording a third tap delivers the tag and path and closes the
                // dialog.
                if ( recordingStarted ) {
                    recorder.stop();
                } else if ( recordingStopped ) {
                    listener.onAudioRecordingReady(tag, outputFilePath);
                    dismiss();
                }
                else
                    recorder.start();
            }
        });

        builder.setView(view);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int which)
            {

                // Stops the recorder first so that nothing more is written, then removes the
                // partial output.
                recorder.stop();
                File f = new File(outputFilePath) ;
                if ( f.exists() )
                    f.delete() ;
                dismiss();

            }
        });

        builder.setTitle(R.string.new_audio_recording) ;

        Dialog dlg = builder.create() ;

        return dlg ;
    }

    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment fragment = getTargetFragment() ;
        if (fragment != null)
            listener = (Listener) fragment;
        else
            listener = (Listener) context ;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back key or outside tap: stop the recorder and delete whatever was written.
        recorder.stop();
        File f = new File(outputFilePath) ;
        if ( f.exists() )
            f.delete() ;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the listener on the shared recorder so later callbacks do not reach a fragment
        // without an activity.
        recorder.setListener(null);
    }

    @Override
    public void onError(Exception e) {
        if ( e != null )
            e.printStackTrace();
        Toast.makeText(getActivity(), R.string.recorder_init_err_msg, Toast.LENGTH_SHORT).show() ;
        dismiss();
    }

    @Override
    public void onRecorderReady() {

    }

    @Override
    public void onStartRecording() {
        recordingStarted = true ;
        toggleBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_stop, null));

        timerStart = System.currentTimeMillis();
        // Handler bound to the calling thread's looper; the runnable fires at once, then reposts
        // itself every 100 ms while isRunning is true, and stops rescheduling once it turns false.
        final Handler customHandler = new Handler();

        customHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ( recorder.isRunning() ) {
                    customHandler.postDelayed(this, 100);

                    long millis = System.currentTimeMillis() - timerStart;
                    // For example, 75,000 ms elapsed shows as 01:15.
                    timer.setText(DurationFormatUtils.formatDuration(millis, "mm:ss"));
                }
            }
        }, 0);

    }

    @Override
    public void onStopRecording() {
        recordingStarted = false ;
        recordingStopped = true ;
        toggleBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_check, null));

    }

    @Override
    public void onSampleReceived(int amp, int dur) {

        Log.i("tt", String.format("%d %d", amp, dur) ) ;
        // Each amplitude is appended to the waveform preview as it arrives.
        preview.addAmplitude(amp);
    }
}
