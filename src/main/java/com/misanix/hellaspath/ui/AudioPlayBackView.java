/*
 * Compound view that plays a WAV file with one toggle button. While idle it shows the clip length
 * as mm:ss, and while playing it shows a progress bar. init(path) must be called before use: it
 * reads the length from the WAV header and wires the click handler that starts or stops playback.
 * The click handler, the completion listener, the progress ticker, stop() and detach all share the
 * isAudioPlaying flag. The MediaPlayer is released when the view leaves the window and rebuilt
 * when it returns.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.utils.WaveHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.lang3.time.DurationFormatUtils;

public class AudioPlayBackView extends LinearLayout {

    AppCompatImageView audioPlayBtn ;
    ProgressBar audioProgress ;
    TextView audioTimer ;

    /**
     * Set to null after release in onDetachedFromWindow and rebuilt in onAttachedToWindow.
     */
    MediaPlayer mediaPlayer  = new MediaPlayer() ;

    /**
     * Stays true from a start click until completion, a stop click, stop(), a playback error or
     * detach. The progress ticker ends itself once the flag turns false.
     */
    boolean isAudioPlaying = false ;

    /**
     * Clip length in milliseconds from init, used as the divisor for percent progress.
     */
    long audioDuration = 0;
    long timerStart = 0;

    public AudioPlayBackView(Context context) {
        super(context);
        create(context);

    }

    public AudioPlayBackView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        create(context);
    }

    public AudioPlayBackView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        create(context);
    }

    public AudioPlayBackView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        create(context);
    }

    private void startPlayBack(Uri uri) {
        try {
            // Reset puts the player back to idle, so a new data source is accepted even after an
            // earlier play or stop.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.setDataSource(getContext(), uri);
            // prepare() blocks until the player is ready, so start() can follow at once. A failure
            // here goes to the IOException branch.
            mediaPlayer.prepare();
            mediaPlayer.start();

            mediaPlayer.setOnCompletionListener(
                    new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            audioPlayBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.ic_play_circle, null));
                            isAudioPlaying = false;
                            audioTimer.setVisibility(VISIBLE);
                            audioProgress.setVisibility(GONE);

                        }
                    }
            );

            // Progress is measured by the wall clock from this moment, not by the player's own
            // position.
            timerStart = System.currentTimeMillis();

            final Handler customHandler = new Handler();

            customHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs every 100 ms on the thread that created the Handler. Returning without
                    // reposting ends the loop.
                    if ( !isAudioPlaying ) return ;
                    long timeInMilliseconds = System.currentTimeMillis() - timerStart;

                    // Percent elapsed: 2500 ms into a 10000 ms clip gives 25.
                    audioProgress.setProgress((int)(100.0f * timeInMilliseconds/audioDuration));

                    customHandler.postDelayed(this, 100);
                }
            }, 0);
        } catch (IOException e) {
            // Shows a short error message, then restores the play icon and the duration text.
            Toast.makeText(getContext(), R.string.play_back_error_msg, Toast.LENGTH_SHORT).show();
            showIdleState();
        }

    }


    private void stopPlayBack() {
        mediaPlayer.stop();
        isAudioPlaying = false;
    }

    private void showIdleState() {
        isAudioPlaying = false;
        audioPlayBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.ic_play_circle, null));
        audioTimer.setVisibility(VISIBLE);
        audioProgress.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mediaPlayer != null) {
            // Release frees the player, and setting it to null tells onAttachedToWindow to build a
            // new one.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        showIdleState();
    }

    private void create(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become children of this view and the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.audio_playback_view, this, true);

        audioPlayBtn = (AppCompatImageView) findViewById(R.id.play_audio_btn);
        audioProgress  = (ProgressBar) findViewById(R.id.play_audio_progress) ;
        audioTimer  = (TextView) findViewById(R.id.play_audio_duration) ;
    }

    // duration in seconds of 16-bit audio from the WAV header
    private float getDuration(String path) {
        try {
            WaveHeader header = new WaveHeader();
            FileInputStream inputStream = new FileInputStream(path);
            header.read(inputStream);

            // Byte count divided by sample rate, halved for two bytes per sample on one channel:
            // 441000 bytes at 44100 Hz give 5 seconds.
            return 0.5f * header.getNumBytes()/header.getSampleRate();

        } catch (IOException e) {
        }

        // Gives 0 when the header cannot be read, which shows as 00:00.
        return 0 ;
    }

    public void init(final String path ) {

        float durationF = getDuration(path);

        // Seconds become whole milliseconds, so 5.25 s gives 5250.
        audioDuration = (int)(1000 * durationF);
        audioTimer.setText(DurationFormatUtils.formatDuration(audioDuration, "mm:ss"));


        audioPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the stop icon and the progress bar before playback starts.
                // startPlayBack reverts this if playback fails.
                if ( !isAudioPlaying ) {

                    audioPlayBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.ic_stop, null));
                    isAudioPlaying = true;
                    audioTimer.setVisibility(GONE);
                    audioProgress.setVisibility(VISIBLE);
                    startPlayBack(Uri.fromFile(new File(path))) ;
                } else {

                    stopPlayBack();
                    audioPlayBtn.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.ic_play_circle, null));
                    isAudioPlaying = false;
                    audioTimer.setVisibility(VISIBLE);
                    audioProgress.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * For outside callers: stops playback and clears the flag, but leaves the icon and the timer
     * and progress visibility as they are.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        isAudioPlaying = false;
    }
}
