/*
 * Records through the AudioRecorder singleton under Robolectric, where no audio driver runs, so
 * the test fires AudioRecord's periodic event by hand until two seconds of audio are on disk. It
 * then reads the WAV header, checks the sample rate and that the data length equals the file size
 * past the 44-byte header, and expects AudioPlayBackView to show 00:02; the second test expects a
 * text file to show 00:00. The AudioRecord is reached by its private field name, recorder.
 */
package com.misanix.hellaspath.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioRecord;
import android.os.Looper;
import android.widget.TextView;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.AudioPlayBackView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A recording made with AudioRecorder is a WAV file whose header (read by WaveHeader) gives the
 * length of the audio written, and the playback view shows that length.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

    /**
     * What the audio driver does every period: AudioRecord's native callback, which the shadow
     * does not make.
     */
    private static void deliverPeriod(AudioRecord record) {
        // postEventFromNative is AudioRecord's static entry for native events;
        // NATIVE_EVENT_NEW_POS is the periodic position event, which reaches the record's position
        // listener through a posted message.
        ReflectionHelpers.callStaticMethod(AudioRecord.class, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<>(record)),
                ClassParameter.from(int.class, ReflectionHelpers.getStaticField(AudioRecord.class, "NATIVE_EVENT_NEW_POS")),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(Object.class, null));
        // Robolectric's main looper is paused, so the posted message runs only when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordingIsReadBackByLength() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "note.wav");

        AudioRecorder recorder = AudioRecorder.getInstance();
        // The singleton may carry state from an earlier test, so it is reset before prepare and
        // start.
        recorder.reset();
        recorder.prepare(file.getPath());
        recorder.start();
        assertTrue(recorder.isRunning());

        // Two seconds of 16-bit mono at 44100 Hz are 176400 bytes.
        AudioRecord record = ReflectionHelpers.getField(recorder, "recorder");
        // Stops once the 44-byte header plus 176400 data bytes are written; the 1000-period cap
        // ends the loop if the file stops growing.
        for ( int i = 0; i < 1000 && file.length() < 44 + 176400; i++ )
            deliverPeriod(record);
        // After stop, the header read below must carry the final data length.
        recorder.stop();

        WaveHeader header = new WaveHeader();
        try ( FileInputStream in = new FileInputStream(file) ) {
            header.read(in);
        }
        assertEquals(44100, header.getSampleRate());
        assertEquals(file.length() - 44, header.getNumBytes());
        // The loop checks only between periods, so the data may run past 176400 bytes.
        assertTrue(header.getNumBytes() >= 176400);

        AudioPlayBackView view = new AudioPlayBackView(app);
        view.init(file.getPath());
        // 176400 bytes at 44100 two-byte samples per second is 2.0 s.
        assertEquals("00:02", ((TextView) view.findViewById(R.id.play_audio_duration)).getText().toString());
    }

    @Test
    public void aFileThatIsNotWavShowsNoLength() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "note.txt");
        try ( FileWriter w = new FileWriter(file) ) {
            // Longer than 44 bytes, so the file must be refused for its contents, not for being
            // shorter than a header.
            w.write("not a wave file, just some text of more than forty-four bytes");
        }

        AudioPlayBackView view = new AudioPlayBackView(app);
        view.init(file.getPath());
        assertEquals("00:00", ((TextView) view.findViewById(R.id.play_audio_duration)).getText().toString());
    }
}
