/*
 * Wraps an inflated coordinates_edit_view layout and exposes 25 of its descendants as typed final
 * fields, so callers do not repeat view lookups. An instance comes from inflate, which builds the
 * layout from resources and then delegates, or directly from bind when the view tree already
 * exists. bind resolves every id in a fixed order. It either returns a fully populated instance or
 * throws on the first absent view, so every field of a returned binding is non-null. The class
 * holds no state beyond these references and never changes them.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

/**
 * Instances are immutable holders: every field is final and set once by the private constructor,
 * which only bind calls.
 */
public final class CoordinatesEditViewBinding implements ViewBinding {
  /**
   * Root of the layout; bind casts the incoming view to LinearLayout, so a layout with a different
   * root type fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The dd group pairs a whole-part field with a separate Frac field for each of lat and lon, four
   * EditTexts in all.
   */
  @NonNull
  public final EditText ddLat;

  @NonNull
  public final EditText ddLatFrac;

  @NonNull
  public final EditText ddLon;

  @NonNull
  public final EditText ddLonFrac;

  /**
   * The dm group has three EditTexts per axis: Degrees, MinutesDec and its Frac companion.
   */
  @NonNull
  public final EditText dmLatDegrees;

  @NonNull
  public final EditText dmLatMinutesDec;

  @NonNull
  public final EditText dmLatMinutesDecFrac;

  @NonNull
  public final EditText dmLonDegrees;

  @NonNull
  public final EditText dmLonMinutesDec;

  @NonNull
  public final EditText dmLonMinutesDecFrac;

  /**
   * The dms group splits each axis into four EditTexts, with seconds further split into whole and
   * Frac parts.
   */
  @NonNull
  public final EditText dmsLatDegrees;

  @NonNull
  public final EditText dmsLatMinutes;

  @NonNull
  public final EditText dmsLatSeconds;

  @NonNull
  public final EditText dmsLatSecondsFrac;

  @NonNull
  public final EditText dmsLonDegrees;

  @NonNull
  public final EditText dmsLonMinutes;

  @NonNull
  public final EditText dmsLonSeconds;

  @NonNull
  public final EditText dmsLonSecondsFrac;

  /**
   * The only Spinner in the binding; bind requires it like every other field.
   */
  @NonNull
  public final Spinner format;

  /**
   * formatDd, formatDm, formatDms and formatXy are LinearLayout containers looked up by id like
   * the inputs, so each must exist in the layout for bind to succeed.
   */
  @NonNull
  public final LinearLayout formatDd;

  @NonNull
  public final LinearLayout formatDm;

  @NonNull
  public final LinearLayout formatDms;

  @NonNull
  public final LinearLayout formatXy;

  /**
   * The xy group holds just two EditTexts, with no Frac split.
   */
  @NonNull
  public final EditText xyX;

  @NonNull
  public final EditText xyY;

  /**
   * Stores references only and does no lookup or null check itself, relying on bind to have
   * verified each argument.
   */
  private CoordinatesEditViewBinding(@NonNull LinearLayout rootView, @NonNull EditText ddLat,
      @NonNull EditText ddLatFrac, @NonNull EditText ddLon, @NonNull EditText ddLonFrac,
      @NonNull EditText dmLatDegrees, @NonNull EditText dmLatMinutesDec,
      @NonNull EditText dmLatMinutesDecFrac, @NonNull EditText dmLonDegrees,
      @NonNull EditText dmLonMinutesDec, @NonNull EditText dmLonMinutesDecFrac,
      @NonNull EditText dmsLatDegrees, @NonNull EditText dmsLatMinutes,
      @NonNull EditText dmsLatSeconds, @NonNull EditText dmsLatSecondsFrac,
      @NonNull EditText dmsLonDegrees, @NonNull EditText dmsLonMinutes,
      @NonNull EditText dmsLonSeconds, @NonNull EditText dmsLonSecondsFrac,
      @NonNull Spinner format, @NonNull LinearLayout formatDd, @NonNull LinearLayout formatDm,
      @NonNull LinearLayout formatDms, @NonNull LinearLayout formatXy, @NonNull EditText xyX,
      @NonNull EditText xyY) {
    this.rootView = rootView;
    this.ddLat = ddLat;
    this.ddLatFrac = ddLatFrac;
    this.ddLon = ddLon;
    this.ddLonFrac = ddLonFrac;
    this.dmLatDegrees = dmLatDegrees;
    this.dmLatMinutesDec = dmLatMinutesDec;
    this.dmLatMinutesDecFrac = dmLatMinutesDecFrac;
    this.dmLonDegrees = dmLonDegrees;
    this.dmLonMinutesDec = dmLonMinutesDec;
    this.dmLonMinutesDecFrac = dmLonMinutesDecFrac;
    this.dmsLatDegrees = dmsLatDegrees;
    this.dmsLatMinutes = dmsLatMinutes;
    this.dmsLatSeconds = dmsLatSeconds;
    this.dmsLatSecondsFrac = dmsLatSecondsFrac;
    this.dmsLonDegrees = dmsLonDegrees;
    this.dmsLonMinutes = dmsLonMinutes;
    this.dmsLonSeconds = dmsLonSeconds;
    this.dmsLonSecondsFrac = dmsLonSecondsFrac;
    this.format = format;
    this.formatDd = formatDd;
    this.formatDm = formatDm;
    this.formatDms = formatDms;
    this.formatXy = formatXy;
    this.xyX = xyX;
    this.xyY = xyY;
  }

  /**
   * Returns the same LinearLayout that bind received, not a copy.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attach, so layout_* attributes on the root are
   * not turned into LayoutParams.
   */
  @NonNull
  public static CoordinatesEditViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoordinatesEditViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so LayoutInflater can build LayoutParams for the root. Attach is
    // always false here and is handled below, so the inflater returns the new root rather than
    // parent.
    View root = inflater.inflate(R.layout.coordinates_edit_view, parent, false);
    // Attaching manually keeps root pointing at the new layout; with attachToParent true and a
    // null parent this line throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after attaching, so a missing child id still throws, but only after the view
    // has already been added to parent.
    return bind(root);
  }

  /**
   * Resolves each required child beneath rootView in declaration order; on success returns a
   * binding whose 25 fields are all non-null, otherwise throws.
   */
  @NonNull
  public static CoordinatesEditViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The labeled block lets any failed lookup jump past the constructor call to the shared error
    // path, leaving id holding the id that failed.
    missingId: {
      // id is assigned before any possible break, which satisfies Java's definite-assignment rule
      // for its use after the block.
      id = R.id.dd_lat;
      EditText ddLat = ViewBindings.findChildViewById(rootView, id);
      if (ddLat == null) {
        break missingId;
      }

      id = R.id.dd_lat_frac;
      EditText ddLatFrac = ViewBindings.findChildViewById(rootView, id);
      if (ddLatFrac == null) {
        break missingId;
      }

      id = R.id.dd_lon;
      EditText ddLon = ViewBindings.findChildViewById(rootView, id);
      if (ddLon == null) {
        break missingId;
      }

      id = R.id.dd_lon_frac;
      EditText ddLonFrac = ViewBindings.findChildViewById(rootView, id);
      if (ddLonFrac == null) {
        break missingId;
      }

      id = R.id.dm_lat_degrees;
      EditText dmLatDegrees = ViewBindings.findChildViewById(rootView, id);
      if (dmLatDegrees == null) {
        break missingId;
      }

      id = R.id.dm_lat_minutes_dec;
      EditText dmLatMinutesDec = ViewBindings.findChildViewById(rootView, id);
      if (dmLatMinutesDec == null) {
        break missingId;
      }

      id = R.id.dm_lat_minutes_dec_frac;
      EditText dmLatMinutesDecFrac = ViewBindings.findChildViewById(rootView, id);
      if (dmLatMinutesDecFrac == null) {
        break missingId;
      }

      id = R.id.dm_lon_degrees;
      EditText dmLonDegrees = ViewBindings.findChildViewById(rootView, id);
      if (dmLonDegrees == null) {
        break missingId;
      }

      id = R.id.dm_lon_minutes_dec;
      EditText dmLonMinutesDec = ViewBindings.findChildViewById(rootView, id);
      if (dmLonMinutesDec == null) {
        break missingId;
      }

      id = R.id.dm_lon_minutes_dec_frac;
      EditText dmLonMinutesDecFrac = ViewBindings.findChildViewById(rootView, id);
      if (dmLonMinutesDecFrac == null) {
        break missingId;
      }

      id = R.id.dms_lat_degrees;
      EditText dmsLatDegrees = ViewBindings.findChildViewById(rootView, id);
      if (dmsLatDegrees == null) {
        break missingId;
      }

      id = R.id.dms_lat_minutes;
      EditText dmsLatMinutes = ViewBindings.findChildViewById(rootView, id);
      if (dmsLatMinutes == null) {
        break missingId;
      }

      id = R.id.dms_lat_seconds;
      EditText dmsLatSeconds = ViewBindings.findChildViewById(rootView, id);
      if (dmsLatSeconds == null) {
        break missingId;
      }

      id = R.id.dms_lat_seconds_frac;
      EditText dmsLatSecondsFrac = ViewBindings.findChildViewById(rootView, id);
      if (dmsLatSecondsFrac == null) {
        break missingId;
      }

      id = R.id.dms_lon_degrees;
      EditText dmsLonDegrees = ViewBindings.findChildViewById(rootView, id);
      if (dmsLonDegrees == null) {
        break missingId;
      }

      id = R.id.dms_lon_minutes;
      EditText dmsLonMinutes = ViewBindings.findChildViewById(rootView, id);
      if (dmsLonMinutes == null) {
        break missingId;
      }

      id = R.id.dms_lon_seconds;
      EditText dmsLonSeconds = ViewBindings.findChildViewById(rootView, id);
      if (dmsLonSeconds == null) {
        break missingId;
      }

      id = R.id.dms_lon_seconds_frac;
      EditText dmsLonSecondsFrac = ViewBindings.findChildViewById(rootView, id);
      if (dmsLonSecondsFrac == null) {
        break missingId;
      }

      // A view with this id that is not a Spinner throws ClassCastException at this assignment
      // rather than reaching the null check.
      id = R.id.format;
      Spinner format = ViewBindings.findChildViewById(rootView, id);
      if (format == null) {
        break missingId;
      }

      id = R.id.format_dd;
      LinearLayout formatDd = ViewBindings.findChildViewById(rootView, id);
      if (formatDd == null) {
        break missingId;
      }

      id = R.id.format_dm;
      LinearLayout formatDm = ViewBindings.findChildViewById(rootView, id);
      if (formatDm == null) {
        break missingId;
      }

      id = R.id.format_dms;
      LinearLayout formatDms = ViewBindings.findChildViewById(rootView, id);
      if (formatDms == null) {
        break missingId;
      }

      id = R.id.format_xy;
      LinearLayout formatXy = ViewBindings.findChildViewById(rootView, id);
      if (formatXy == null) {
        break missingId;
      }

      id = R.id.xy_x;
      EditText xyX = ViewBindings.findChildViewById(rootView, id);
      if (xyX == null) {
        break missingId;
      }

      id = R.id.xy_y;
      EditText xyY = ViewBindings.findChildViewById(rootView, id);
      if (xyY == null) {
        break missingId;
      }

      // Reached only when all 25 lookups returned non-null; the root cast is checked only here, so
      // a non-LinearLayout root throws ClassCastException after every child was found.
      return new CoordinatesEditViewBinding((LinearLayout) rootView, ddLat, ddLatFrac, ddLon,
          ddLonFrac, dmLatDegrees, dmLatMinutesDec, dmLatMinutesDecFrac, dmLonDegrees,
          dmLonMinutesDec, dmLonMinutesDecFrac, dmsLatDegrees, dmsLatMinutes, dmsLatSeconds,
          dmsLatSecondsFrac, dmsLonDegrees, dmsLonMinutes, dmsLonSeconds, dmsLonSecondsFrac, format,
          formatDd, formatDm, formatDms, formatXy, xyX, xyY);
    }
    // getResourceName turns the numeric id into its package:type/name form, e.g.
    // com.misanix.hellaspath:id/dd_lat when dd_lat is the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // Because lookups stop at the first null, only one missing id is reported; with both dd_lat
    // and xy_y absent, the message names dd_lat alone.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
