/*
 * Gives typed access to the fragment_recording_actions_menu layout: five image actions, two
 * buttons and a card, a context menu container, a RouteProfileView and six DashboardView slots.
 * inflate builds the view tree and hands its root to bind. bind looks up each of the sixteen
 * children in a fixed order, then wraps them together with the root LinearLayout. If any child is
 * absent, bind throws and names the first one missing in that order, so a binding object never
 * exists with a null field.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.map.controls.DashboardView;
import com.misanix.hellaspath.ui.RouteProfileView;

public final class FragmentRecordingActionsMenuBinding implements ViewBinding {
  /**
   * The inflated root, returned by getRoot. Unlike the sort menu, contextMenu here is a separate
   * child found by id, not this root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView actionAddExtra;

  @NonNull
  public final AppCompatImageView actionAddWpt;

  @NonNull
  public final AppCompatImageView actionPauseRecording;

  @NonNull
  public final AppCompatImageView actionPlayRecording;

  @NonNull
  public final AppCompatImageView actionStopRecording;

  @NonNull
  public final MaterialButton batteryIgnoreBtn;

  @NonNull
  public final MaterialButton batterySettingsBtn;

  @NonNull
  public final CardView batteryWarning;

  /**
   * Found as a descendant of the root. A root that itself carried the context_menu id would not
   * satisfy this lookup.
   */
  @NonNull
  public final LinearLayout contextMenu;

  @NonNull
  public final RouteProfileView profile;

  /**
   * The six slots recording1 to recording6 are distinct fields, each bound to its own recording_N
   * id, so callers address them by number.
   */
  @NonNull
  public final DashboardView recording1;

  @NonNull
  public final DashboardView recording2;

  @NonNull
  public final DashboardView recording3;

  @NonNull
  public final DashboardView recording4;

  @NonNull
  public final DashboardView recording5;

  @NonNull
  public final DashboardView recording6;

  private FragmentRecordingActionsMenuBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView actionAddExtra, @NonNull AppCompatImageView actionAddWpt,
      @NonNull AppCompatImageView actionPauseRecording,
      @NonNull AppCompatImageView actionPlayRecording,
      @NonNull AppCompatImageView actionStopRecording, @NonNull MaterialButton batteryIgnoreBtn,
      @NonNull MaterialButton batterySettingsBtn, @NonNull CardView batteryWarning,
      @NonNull LinearLayout contextMenu, @NonNull RouteProfileView profile,
      @NonNull DashboardView recording1, @NonNull DashboardView recording2,
      @NonNull DashboardView recording3, @NonNull DashboardView recording4,
      @NonNull DashboardView recording5, @NonNull DashboardView recording6) {
    this.rootView = rootView;
    this.actionAddExtra = actionAddExtra;
    this.actionAddWpt = actionAddWpt;
    this.actionPauseRecording = actionPauseRecording;
    this.actionPlayRecording = actionPlayRecording;
    this.actionStopRecording = actionStopRecording;
    this.batteryIgnoreBtn = batteryIgnoreBtn;
    this.batterySettingsBtn = batterySettingsBtn;
    this.batteryWarning = batteryWarning;
    this.contextMenu = contextMenu;
    this.profile = profile;
    this.recording1 = recording1;
    this.recording2 = recording2;
    this.recording3 = recording3;
    this.recording4 = recording4;
    this.recording5 = recording5;
    this.recording6 = recording6;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecordingActionsMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the root has no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecordingActionsMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching through LayoutInflater would make it
    // return the parent rather than the new root, and bind would then search the wrong view.
    View root = inflater.inflate(R.layout.fragment_recording_actions_menu, parent, false);
    // A true attachToParent with a null parent fails on addView, so callers that attach must pass
    // a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecordingActionsMenuBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // id is set before every lookup, so on break it names the view whose lookup returned null. The
    // order is the action images, the battery views, context_menu, profile, then recording_1
    // through recording_6.
    missingId: {
      // findChildViewById searches only the root's children and their descendants, never the root
      // itself.
      id = R.id.action_add_extra;
      AppCompatImageView actionAddExtra = ViewBindings.findChildViewById(rootView, id);
      if (actionAddExtra == null) {
        break missingId;
      }

      id = R.id.action_add_wpt;
      AppCompatImageView actionAddWpt = ViewBindings.findChildViewById(rootView, id);
      if (actionAddWpt == null) {
        break missingId;
      }

      id = R.id.action_pause_recording;
      AppCompatImageView actionPauseRecording = ViewBindings.findChildViewById(rootView, id);
      if (actionPauseRecording == null) {
        break missingId;
      }

      id = R.id.action_play_recording;
      AppCompatImageView actionPlayRecording = ViewBindings.findChildViewById(rootView, id);
      if (actionPlayRecording == null) {
        break missingId;
      }

      id = R.id.action_stop_recording;
      AppCompatImageView actionStopRecording = ViewBindings.findChildViewById(rootView, id);
      if (actionStopRecording == null) {
        break missingId;
      }

      id = R.id.battery_ignore_btn;
      MaterialButton batteryIgnoreBtn = ViewBindings.findChildViewById(rootView, id);
      if (batteryIgnoreBtn == null) {
        break missingId;
      }

      id = R.id.battery_settings_btn;
      MaterialButton batterySettingsBtn = ViewBindings.findChildViewById(rootView, id);
      if (batterySettingsBtn == null) {
        break missingId;
      }

      id = R.id.battery_warning;
      CardView batteryWarning = ViewBindings.findChildViewById(rootView, id);
      if (batteryWarning == null) {
        break missingId;
      }

      // Looked up like the other children, unlike the sort and profile menus, where contextMenu is
      // the root.
      id = R.id.context_menu;
      LinearLayout contextMenu = ViewBindings.findChildViewById(rootView, id);
      if (contextMenu == null) {
        break missingId;
      }

      id = R.id.profile;
      RouteProfileView profile = ViewBindings.findChildViewById(rootView, id);
      if (profile == null) {
        break missingId;
      }

      // The recording slots are checked in numeric order. If recording_1 and recording_2 exist but
      // recording_3 does not, id ends as R.id.recording_3.
      id = R.id.recording_1;
      DashboardView recording1 = ViewBindings.findChildViewById(rootView, id);
      if (recording1 == null) {
        break missingId;
      }

      id = R.id.recording_2;
      DashboardView recording2 = ViewBindings.findChildViewById(rootView, id);
      if (recording2 == null) {
        break missingId;
      }

      id = R.id.recording_3;
      DashboardView recording3 = ViewBindings.findChildViewById(rootView, id);
      if (recording3 == null) {
        break missingId;
      }

      id = R.id.recording_4;
      DashboardView recording4 = ViewBindings.findChildViewById(rootView, id);
      if (recording4 == null) {
        break missingId;
      }

      id = R.id.recording_5;
      DashboardView recording5 = ViewBindings.findChildViewById(rootView, id);
      if (recording5 == null) {
        break missingId;
      }

      id = R.id.recording_6;
      DashboardView recording6 = ViewBindings.findChildViewById(rootView, id);
      if (recording6 == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a missing child is reported before a
      // wrong root type would throw ClassCastException.
      return new FragmentRecordingActionsMenuBinding((LinearLayout) rootView, actionAddExtra,
          actionAddWpt, actionPauseRecording, actionPlayRecording, actionStopRecording,
          batteryIgnoreBtn, batterySettingsBtn, batteryWarning, contextMenu, profile, recording1,
          recording2, recording3, recording4, recording5, recording6);
    }
    // getResourceName turns the stored int id into its full resource name for the message, for
    // example the name of battery_warning when that card is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
