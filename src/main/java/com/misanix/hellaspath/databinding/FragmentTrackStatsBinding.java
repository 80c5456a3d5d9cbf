/*
 * Holds nine TextView fields, named after track summary values, that sit under a ScrollView root
 * in the fragment_track_stats layout. Both inflate overloads end in bind, which resolves every
 * child by id in a fixed order and builds the holder only when all nine are found. The fields are
 * final and set once in the private constructor, so a binding stays tied to the views of the root
 * it was built from.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class FragmentTrackStatsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView trackSummaryDateValue;

  @NonNull
  public final TextView trackSummaryDurationValue;

  @NonNull
  public final TextView trackSummaryLengthValue;

  @NonNull
  public final TextView trackSummaryMaxElevationValue;

  @NonNull
  public final TextView trackSummaryMinElevationValue;

  @NonNull
  public final TextView trackSummaryStartValue;

  @NonNull
  public final TextView trackSummaryStopValue;

  @NonNull
  public final TextView trackSummaryTotalAscendValue;

  @NonNull
  public final TextView trackSummaryTotalDescendValue;

  /**
   * The constructor is private, so instances come only from bind, which has already checked that
   * every argument is non-null.
   */
  private FragmentTrackStatsBinding(@NonNull ScrollView rootView,
      @NonNull TextView trackSummaryDateValue, @NonNull TextView trackSummaryDurationValue,
      @NonNull TextView trackSummaryLengthValue, @NonNull TextView trackSummaryMaxElevationValue,
      @NonNull TextView trackSummaryMinElevationValue,
      @NonNull TextView trackSummaryStartValue, @NonNull TextView trackSummaryStopValue,
      @NonNull TextView trackSummaryTotalAscendValue,
      @NonNull TextView trackSummaryTotalDescendValue) {
    this.rootView = rootView;
    this.trackSummaryDateValue = trackSummaryDateValue;
    this.trackSummaryDurationValue = trackSummaryDurationValue;
    this.trackSummaryLengthValue = trackSummaryLengthValue;
    this.trackSummaryMaxElevationValue = trackSummaryMaxElevationValue;
    this.trackSummaryMinElevationValue = trackSummaryMinElevationValue;
    this.trackSummaryStartValue = trackSummaryStartValue;
    this.trackSummaryStopValue = trackSummaryStopValue;
    this.trackSummaryTotalAscendValue = trackSummaryTotalAscendValue;
    this.trackSummaryTotalDescendValue = trackSummaryTotalDescendValue;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTrackStatsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTrackStatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here means the inflater never attaches the view itself; the parent only supplies
    // layout parameters, and attaching is left to the explicit addView below.
    View root = inflater.inflate(R.layout.fragment_track_stats, parent, false);
    // A call with attachToParent true and a null parent throws, because addView is invoked on the
    // parent directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTrackStatsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      // id is set before each lookup so that a failure reports exactly that view. For example, if
      // the date view exists but the duration view does not, the block is left at the duration
      // check, the later seven lookups are skipped, and the duration id is the one reported.
      id = R.id.track_summary_date_value;
      TextView trackSummaryDateValue = ViewBindings.findChildViewById(rootView, id);
      if (trackSummaryDateValue == null) {
        break missingId;
      }

      id = R.id.track_summary_duration_value;
      TextView trackSummaryDurationValue = ViewBindings.findChildViewById(rootView, id);
      if (trackSummaryDurationValue == null) {
        break missingId;
      }

      id = R.id.track_summary_length_value;
      TextView trackSummaryLengthValue = ViewBindings.findChildViewById(rootView, id);
      if (trackSummaryLengthValue == null) {
        break missingId;
      }

      id = R.id.track_summary_max_elevation_value;
      TextView trackSummaryMaxElevationValue = ViewBindings.findChildViewById(rootView, id);
      if (trackSummaryMaxElevationValue == null) {
        break missingId;
      }

      id = R.id.track_summary_min_elevation_value;
      TextView trackSummaryMinElevationValue = ViewBindings.findChildViewById(rootView, id);
      if (trackSummaryMinElevationValue == null) {
        break missingId;
      }

      id = R.id.track_summary_start_value;
      TextView trackSummaryStartValue = ViewBindings.findChildViewById(rootView, id);
      if (trackSummaryStartValue == null) {
        break missingId;
      }

      id = R.id.track_summary_stop_value;
      TextView trackSummaryStopValue = ViewBindings.findChildViewById(rootView, id);
      if (trackSummaryStopValue == null) {
        break missingId;
      }

      id = R.id.track_summary_total_ascend_value;
      TextView trackSummaryTotalAscendValue = ViewBindings.findChildViewById(rootView, id);
      if (trackSummaryTotalAscendValue == null) {
        break missingId;
      }

      // All nine views are known to be present only after this last lookup succeeds.
      id = R.id.track_summary_total_descend_value;
      TextView trackSummaryTotalDescendValue = ViewBindings.findChildViewById(rootView, id);
      if (trackSummaryTotalDescendValue == null) {
        break missingId;
      }

      // The root itself must be a ScrollView; otherwise the cast throws ClassCastException, which
      // bypasses the missing-id report.
      return new FragmentTrackStatsBinding((ScrollView) rootView, trackSummaryDateValue,
          trackSummaryDurationValue, trackSummaryLengthValue, trackSummaryMaxElevationValue,
          trackSummaryMinElevationValue, trackSummaryStartValue, trackSummaryStopValue,
          trackSummaryTotalAscendValue, trackSummaryTotalDescendValue);
    }
    // This point is reached only through a break, so id holds the first id whose lookup returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
