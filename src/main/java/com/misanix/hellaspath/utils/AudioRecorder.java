package com.misanix.hellaspath.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Single shared mono 16-bit 44100 Hz WAV recorder. States move reset() to INITIALIZED, prepare()
 * to READY, start() to STARTED and stop() to STOPPED. A call in the wrong state moves to ERROR,
 * and reuse after stop needs reset().
 */
public class AudioRecorder {

    private static final String TAG = AudioRecorder.class.getName() ;

    public static interface Listener {

        /**
         * Called when Recorded is initialized and ready to use
         */
        public void onRecorderReady() ;

        /**
         * Called when recording is started to indicate to the application's view that it has started
         */
        public void onStartRecording() ;


        /**
         * This function is called when the microphone returns audio samples buffered
         * @param currentLevel average sample value of the last buffer
         * @param maxLevel maximum of the average sample values so far
         */
        public void onSampleReceived(int currentLevel, int maxLevel) ;


        /**
         * Called when recording is stopped to indicate to the application's view that it has stopped
         */
        public void onStopRecording() ;

        /**
         * Called when an error occurs.
         *
         * @param exc Exception that occured, or null if there is none
         */
        public void onError(Exception exc) ;


    }

    // recording states
    private static final int RECORDING_STARTED = 0;
    private static final int RECORDING_READY = 1;
    private static final int RECORDING_STOPPED = 2;
    private static final int RECORDING_INITIALIZED = 3;
    private static final int RECORDING_ERROR = 4;

    // Static Constants
    private static final  int sRate = 44100; // Set audio rate to 44100
    private static final int TIMER_INTERVAL = 120;

    private AudioRecord recorder = null ;

    private String outFile ;
    private Listener listener = null ;


    private int bufferSize, periodInFrames ;

    // Recording Components
    private byte[] buffer ;
    private short nChannels, bitsPerSample ;
    private RandomAccessFile randomAccessWriter;

    private int payloadSize ;

    private int recordingState = RECORDING_INITIALIZED ;
    private float maxAmplitude = 0 ;

    private static AudioRecorder instance ;

    public static AudioRecorder getInstance() {
        if ( instance == null )
            instance = new AudioRecorder() ;
        return instance ;
    }


    AudioRecorder() {

        try {

            nChannels = 1 ; // applications use mono audio
            bitsPerSample = 16 ;
            bufferSize = AudioRecord.getMinBufferSize(sRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) ;
            // A period is bufferSize / 4 frames. For example, a 3584-byte minimum buffer gives 896
            // frames, and each frame is 2 bytes.
            periodInFrames = bufferSize / (bitsPerSample * 2 * nChannels / 8 ) ;

            reset() ; // initialize recorder
        }
        catch(Exception e) {
            if (e.getMessage() != null)
                Log.e(AudioRecorder.class.getName(), e.getMessage());
            else
                Log.e(AudioRecorder.class.getName(), "Unknown error occured while initializing recording");

            recordingState = RECORDING_ERROR ;
            if ( listener != null )
                listener.onError(e) ;
        }
    }

    public void setListener(Listener listener) { this.listener = listener ; }

    /**
     * Sets output file path, call directly after construction/reset.
     *
     * @param argPath file path
     *
     */
    public void prepare(String argPath) {
        outFile = argPath ;
        try {
            if (recordingState == RECORDING_INITIALIZED) {

                if ((recorder.getState() == AudioRecord.STATE_INITIALIZED) & (outFile != null)) {

                    // Write file header

                    randomAccessWriter =  new RandomAccessFile(outFile, "rw");

                    randomAccessWriter.setLength(0);// Set file length to zero, to prevent unexpected behavior in case the file already existed
                    randomAccessWriter.writeBytes("RIFF");
                    // The RIFF chunk size is a placeholder that stop() overwrites.
                    randomAccessWriter.writeInt(0);
                    randomAccessWriter.writeBytes("WAVE");
                    randomAccessWriter.writeBytes("fmt ");
                    // WAV header fields are little-endian while RandomAccessFile writes
                    // big-endian, hence reverseBytes. 16 is the fmt chunk size for PCM.
                    randomAccessWriter.writeInt(Integer.reverseBytes(16));
                    randomAccessWriter.writeShort(Short.reverseBytes((short) 1)); // PCM
                    randomAccessWriter.writeShort(Short.reverseBytes(nChannels));
                    randomAccessWriter.writeInt(Integer.reverseBytes(sRate));
                    // Byte rate is 1 * 44100 * 16 / 8 = 88200.
                    randomAccessWriter.writeInt(Integer.reverseBytes(nChannels*sRate* bitsPerSample/8)); // byte rate
                    // Block align is 1 * 16 / 8 = 2 bytes per frame.
                    randomAccessWriter.writeShort(Short.reverseBytes((short) (nChannels* bitsPerSample /8))); // block align
                    randomAccessWriter.writeShort(Short.reverseBytes(bitsPerSample));
                    randomAccessWriter.writeBytes("data");
                    // The header is 44 bytes. This data size field sits at offset 40 and is
                    // patched in stop().
                    randomAccessWriter.writeInt(0); // data chunk size

                    // The buffer holds exactly one notification period, e.g. 896 frames * 2 bytes
                    // = 1792 bytes.
                    buffer = new byte[periodInFrames*bitsPerSample/8* nChannels] ;

                    recordingState = RECORDING_READY ;

                    if ( listener != null )
                        listener.onRecorderReady() ;
                } else {
                    Log.e(TAG, "prepare() method called on uninitialized recorder");
                    recordingState = RECORDING_ERROR ;
                    if ( listener != null )
                        listener.onError(null) ;
                }
            } else {
                Log.e(TAG, "prepare() method called on illegal state");
                // This frees the native recorder, so only reset() can recover from here.
                release();
                recordingState = RECORDING_ERROR ;
                if ( listener != null )
                    listener.onError(null) ;
            }
        }catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e(TAG, e.getMessage());
            }
            else {
                Log.e(TAG, "Unknown error occured in prepare()");
            }

            recordingState = RECORDING_ERROR ;
            if ( listener != null )
                listener.onError(e) ;
        }
    }


    /**
     *
     *
     * Releases the resources associated with this class, and removes the unnecessary files, when necessary
     *
     */
    public void release() {

        // A file that was prepared but never started holds only a header, so it is deleted. A
        // running recording is instead finalized and kept by stop().
        if (recordingState == RECORDING_STARTED) {
            stop();
        }else if (recordingState == RECORDING_READY) {
            try {
                randomAccessWriter.close(); // Close file
            } catch (IOException e) {
                Log.e(TAG, "I/O exception occured while closing output file");
            }
            (new File(outFile)).delete();

        }
        if ( recorder != null )
            recorder.release();
    }

    /**
     *
     *
     * Resets the recorder to the INITIALIZING state, as if it was just created.
     * In case the class was in RECORDING state, the recording is stopped.
     * In case of exceptions the class is set to the ERROR state.
     *
     */
    public void reset() {

        try {
            // Frees the previous AudioRecord before a new one is created.
            release();
            outFile = null ;

            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sRate, nChannels, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED)
                throw new Exception("AudioRecord initialization failed");

            // onPeriodicNotification fires every periodInFrames frames, and each call drains one
            // buffer into the file.
            recorder.setRecordPositionUpdateListener(updateListener) ;
            recorder.setPositionNotificationPeriod(periodInFrames) ;
            recordingState = RECORDING_INITIALIZED ;
        }catch (Exception e) {
            Log.e(TAG, e.getMessage());
            recordingState = RECORDING_ERROR ;
        }
    }


    /**
     *
     *
     * Starts the recording, and sets the state to RECORDING.
     * Call after prepare().
     *
     */
    public void start() {
        if (recordingState == RECORDING_READY) {

            payloadSize = 0;
            recorder.startRecording();

            // This first buffer is read and discarded. It is neither written to the file nor
            // counted in payloadSize.
            recorder.read(buffer, 0, buffer.length) ;
            recordingState = RECORDING_STARTED ;

            if ( listener != null )
                listener.onStartRecording() ;

        } else {
            Log.e(TAG, "start() called on illegal state");
            recordingState = RECORDING_ERROR ;
            if ( listener != null )
                listener.onError(null) ;
        }
    }

    /**
     *
     *
     * Stops the recording, and sets the state to STOPPED.
     * In case of further usage, a reset is needed.
     * Also finalizes the wave file in case of succesfull recording.
     *
     */
    public void stop() {
        if (recordingState == RECORDING_STARTED) {
            recorder.stop();

            try {
                randomAccessWriter.seek(4); // Write size to RIFF header
                // RIFF size is the 44-byte header minus the 8 bytes of "RIFF" and this field, plus
                // the payload. For example, 1792 bytes of audio gives 1828.
                randomAccessWriter.writeInt(Integer.reverseBytes(36+payloadSize));

                // Offset 40 is the data chunk size written as a placeholder in prepare().
                randomAccessWriter.seek(40); // Write size to Subchunk2Size field
                randomAccessWriter.writeInt(Integer.reverseBytes(payloadSize));

                randomAccessWriter.close();

                if ( listener != null )
                    listener.onStopRecording() ;

            } catch(IOException e) {
                Log.e(AudioRecorder.class.getName(), "I/O exception occured while closing output file");
                recordingState = RECORDING_ERROR ;
                if ( listener != null )
                    listener.onError(e) ;
            }
            recordingState = RECORDING_STOPPED ;
        }
        else {
            Log.e(TAG, "stop() called on illegal state");
            recordingState = RECORDING_ERROR ;
        }
    }

    /**
     *
     *
     * Returns the true/false depending if there is an active recording
     *
     *
     */
    public boolean isRunning() {
        return recordingState == RECORDING_STARTED ;
    }


    private AudioRecord.OnRecordPositionUpdateListener updateListener = new AudioRecord.OnRecordPositionUpdateListener() {
        public void onPeriodicNotification(AudioRecord recorder) {
            // Notifications that arrive after stop() are ignored, because the output file is
            // already closed.
            if ( recordingState == RECORDING_STOPPED || recordingState == RECORDING_ERROR ) {
                Log.d(TAG, "recorder stopped");
                return ;
            }

            int read = recorder.read(buffer, 0, buffer.length) ;

            ShortBuffer sbuffer = ByteBuffer.wrap(buffer, 0, read) .order(ByteOrder.LITTLE_ENDIAN) .asShortBuffer();
            float amplitude = 0 ;
            int count = 0 ;
            for (int i = 0; i < read/2; i++ ) {
                // Averages the absolute 16-bit sample values, so the level ranges from 0 to 32768.
                amplitude += Math.abs((float)sbuffer.get(i)) ; count ++ ;
            }

            amplitude /= count ;
            // maxAmplitude is kept for the life of the instance; neither reset() nor start()
            // clears it.
            maxAmplitude = Math.max(maxAmplitude, amplitude) ;

            if ( listener != null )
                listener.onSampleReceived((int)amplitude, (int)maxAmplitude);

            try { randomAccessWriter.write(buffer);
                // payloadSize is the byte count that stop() writes into the header.
                payloadSize += buffer.length ;
            } catch(IOException e) {
                Log.e(AudioRecorder.class.getName(), "Error occured in updateListener, recording is aborted");
                e.printStackTrace();
                recorder.stop();
                recordingState = RECORDING_ERROR ;
                if ( listener != null )
                    listener.onError(e) ;
            }
        }

        public void onMarkerReached(AudioRecord recorder) {
            // NOT USED
        }
    } ;

    

}
