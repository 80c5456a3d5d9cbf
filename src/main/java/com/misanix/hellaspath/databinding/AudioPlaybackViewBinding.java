/*
 * Binds the audio playback layout: a play button, a duration TextView and a ProgressBar under a
 * LinearLayout root. Inflating goes through bind, which looks up the three views in a fixed order.
 * If any is absent, bind throws instead of returning a partial binding.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class AudioPlaybackViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView playAudioBtn;

  @NonNull
  public final TextView playAudioDuration;

  @NonNull
  public final ProgressBar playAudioProgress;

  private AudioPlaybackViewBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView playAudioBtn, @NonNull TextView playAudioDuration,
      @NonNull ProgressBar playAudioProgress) {
    this.rootView = rootView;
    this.playAudioBtn = playAudioBtn;
    this.playAudioDuration = playAudioDuration;
    this.playAudioProgress = playAudioProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AudioPlaybackViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AudioPlaybackViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the view; attachment happens only through the explicit addView that
    // follows.
    View root = inflater.inflate(R.layout.audio_playback_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AudioPlaybackViewBinding bind(@NonNull View rootView) {
    int id;
    // Example: if play_audio_btn and play_audio_duration are found but play_audio_progress is not,
    // id equals R.id.play_audio_progress at the break. The message then names that view.
    missingId: {
      id = R.id.play_audio_btn;
      // findChildViewById is generic, so a view that has this ID but a different class fails with
      // ClassCastException at this assignment.
      AppCompatImageView playAudioBtn = ViewBindings.findChildViewById(rootView, id);
      if (playAudioBtn == null) {
        break missingId;
      }

      id = R.id.play_audio_duration;
      TextView playAudioDuration = ViewBindings.findChildViewById(rootView, id);
      if (playAudioDuration == null) {
        break missingId;
      }

      id = R.id.play_audio_progress;
      ProgressBar playAudioProgress = ViewBindings.findChildViewById(rootView, id);
      if (playAudioProgress == null) {
        break missingId;
      }

      // The root is cast rather than searched, so a root that is not a LinearLayout throws
      // ClassCastException here.
      return new AudioPlaybackViewBinding((LinearLayout) rootView, playAudioBtn, playAudioDuration,
          playAudioProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
