/*
 * Records an audio clip for a caller and hands back its path. recordAudio asks for permission
 * through PermissionsHelper; on grant, proceedToRecording stores the callback, creates a unique
 * audio_*.wav file in the preferred Audio folder and shows AudioRecorderDialog with that path. The
 * path comes back as a fragment result under "request_audio", whose "path" entry the listener set
 * up in the constructor passes to the stored callback.
 */
package com.misanix.hellaspath.utils;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.map.controls.AudioRecorderDialog;

import java.io.File;

public class AudioRecordingHelper {
        private final AppCompatActivity activity;
        private final PermissionsHelper permissionsHelper;
        private File activeAudioFile;
        private RecordingCallback pendingCallback;

        public AudioRecordingHelper(AppCompatActivity activity, PermissionsHelper permissionsHelper) {
            this.activity = activity;
            this.permissionsHelper = permissionsHelper;

            // pendingCallback is set only in proceedToRecording; a result arriving without it
            // (e.g. after recreation) is dropped. The listener is bound to the activity's lifecycle.
            activity.getSupportFragmentManager().setFragmentResultListener("request_audio", activity, (requestKey, bundle) -> {
                String path = bundle.getString("path");
                if (pendingCallback != null) {
                    pendingCallback.onAudioRecorded(path);
                }
            });
        }

        public void recordAudio(RecordingCallback callback) {
            permissionsHelper.request(new PermissionsHelper.Callback() {
                @Override
                public void onGranted() {
                    proceedToRecording(callback);
                }

                @Override
                public void onDenied() {
                    // On denial only a toast is shown and the callback is never called.
                    Toast.makeText(activity, R.string.permission_audio_denied, Toast.LENGTH_SHORT).show();
                }
            });
        }


        private void proceedToRecording(RecordingCallback callback) {
            // Stored before the dialog opens so a result can find it. It is never cleared, so a
            // later "request_audio" result calls this same callback again.
            pendingCallback = callback ;

            File storageDir = Application.getPreferedStorageFolder("Audio");
            File audioFile = FileUtil.createUniqueFile("audio_", ".wav", storageDir) ;
            activeAudioFile = audioFile ;
            // If no file could be created, no dialog opens and the stored callback is never
            // called.
            if ( audioFile != null) {
                AudioRecorderDialog.newInstance(audioFile.getAbsolutePath())
                        .show(activity.getSupportFragmentManager(), null);
            }

        }

        /**
         * A callback interface used to pass the path of the recorded audio file
         * back to the caller.
         */
        public interface RecordingCallback {
            void onAudioRecorded(String path);
        }



    }
