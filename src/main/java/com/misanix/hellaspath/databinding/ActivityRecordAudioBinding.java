/*
 * Binds the audio recording layout, rooted at a LinearLayout, to typed fields for its preview,
 * timer text and recording toggle image. Both inflate overloads finish in bind, which requires all
 * three views and throws, naming the first one it cannot find.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.AudioRecordingPreview;

public final class ActivityRecordAudioBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AudioRecordingPreview preview;

  @NonNull
  public final TextView timer;

  @NonNull
  public final AppCompatImageView toggleRecording;

  private ActivityRecordAudioBinding(@NonNull LinearLayout rootView,
      @NonNull AudioRecordingPreview preview, @NonNull TextView timer,
      @NonNull AppCompatImageView toggleRecording) {
    this.rootView = rootView;
    this.preview = preview;
    this.timer = timer;
    this.toggleRecording = toggleRecording;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecordAudioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecordAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and then added to parent by hand when asked, so parent must
    // be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.activity_record_audio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecordAudioBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run preview, timer, toggle_recording; a null result breaks out with id still set to
    // that view's id.
    missingId: {
      id = R.id.preview;
      AudioRecordingPreview preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.timer;
      TextView timer = ViewBindings.findChildViewById(rootView, id);
      if (timer == null) {
        break missingId;
      }

      id = R.id.toggle_recording;
      AppCompatImageView toggleRecording = ViewBindings.findChildViewById(rootView, id);
      if (toggleRecording == null) {
        break missingId;
      }

      // The cast happens only here, so a root that is not a LinearLayout throws ClassCastException
      // after all three lookups have succeeded.
      return new ActivityRecordAudioBinding((LinearLayout) rootView, preview, timer,
          toggleRecording);
    }
    // If timer is absent, for example, the name resolves to one ending in id/timer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
