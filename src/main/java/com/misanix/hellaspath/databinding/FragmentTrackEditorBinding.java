/*
 * Inflates the track editor layout, or takes an already inflated root, and hands each of its 37
 * required child views to the caller as a typed, final field. Both inflate overloads funnel into
 * bind. bind looks up every id in a fixed order and builds the object only when all of them are
 * found. Otherwise it throws a NullPointerException that names the first id it could not find.
 * Once constructed, the object only holds references and keeps no other state.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.RouteProfileView;

public final class FragmentTrackEditorBinding implements ViewBinding {
  /**
   * Root of the bound hierarchy, kept private and exposed through getRoot. bind casts it to
   * LinearLayout, so the layout's top element must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public field below is set once in the constructor and is non-null on any instance,
   * because bind returns an instance only after each of its lookups found a view.
   */
  @NonNull
  public final AppCompatImageView addBtn;

  @NonNull
  public final AppCompatImageView altitudeBtn;

  @NonNull
  public final FloatingActionButton backBtn;

  @NonNull
  public final RelativeLayout controls;

  @NonNull
  public final FloatingActionButton coordsBtn;

  @NonNull
  public final TextView covOther;

  @NonNull
  public final TextView covPath;

  @NonNull
  public final TextView covPaved;

  @NonNull
  public final TextView covTrack;

  @NonNull
  public final LinearLayout editLayout;

  @NonNull
  public final TextView elevationGain;

  @NonNull
  public final TextView elevationLoss;

  /**
   * Bound from the id instructionsBtn, written in camel case unlike most ids here, so renaming
   * either the field's id or the layout id must keep the two in step.
   */
  @NonNull
  public final MaterialButton instructionsBtn;

  @NonNull
  public final FloatingActionButton locationBtn;

  @NonNull
  public final AppCompatImageView menuBtn;

  @NonNull
  public final FloatingActionButton navigateBtn;

  @NonNull
  public final AppCompatImageView next;

  @NonNull
  public final AppCompatImageView prev;

  @NonNull
  public final AppCompatImageView profileBtn;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialButton redoBtn;

  @NonNull
  public final LinearLayout routeDetails;

  @NonNull
  public final LinearLayout routeInfoPanel;

  @NonNull
  public final LinearLayout routeInstructions;

  /**
   * Typed as the app's RouteProfileView. The lookup assigns whatever view carries route_profile to
   * this type, so a different class in the layout fails with a ClassCastException inside bind
   * rather than with the missing-view message.
   */
  @NonNull
  public final RouteProfileView routeProfile;

  @NonNull
  public final TextView routeSummary;

  @NonNull
  public final RelativeLayout routingBottomSheetHeader;

  @NonNull
  public final FloatingActionButton saveBtn;

  @NonNull
  public final FloatingActionButton searchBtn;

  @NonNull
  public final TableLayout stats;

  /**
   * Bound from the camel-case id statsBtn, while the neighbouring stats field uses the id stats.
   */
  @NonNull
  public final MaterialButton statsBtn;

  @NonNull
  public final TextView timeToDestination;

  @NonNull
  public final RelativeLayout topBar;

  @NonNull
  public final MaterialButton undoBtn;

  /**
   * Bound from the camel-case id viewPager.
   */
  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final FloatingActionButton zoomInBtn;

  @NonNull
  public final FloatingActionButton zoomOutBtn;

  /**
   * Private, so bind is the only way to create an instance, and that is what guarantees the
   * non-null fields.
   */
  private FragmentTrackEditorBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView addBtn,
      @NonNull AppCompatImageView altitudeBtn, @NonNull FloatingActionButton backBtn,
      @NonNull RelativeLayout controls, @NonNull FloatingActionButton coordsBtn,
      @NonNull TextView covOther, @NonNull TextView covPath, @NonNull TextView covPaved,
      @NonNull TextView covTrack, @NonNull LinearLayout editLayout, @NonNull TextView elevationGain,
      @NonNull TextView elevationLoss, @NonNull MaterialButton instructionsBtn,
      @NonNull FloatingActionButton locationBtn, @NonNull AppCompatImageView menuBtn,
      @NonNull FloatingActionButton navigateBtn, @NonNull AppCompatImageView next,
      @NonNull AppCompatImageView prev, @NonNull AppCompatImageView profileBtn,
      @NonNull ProgressBar progressBar, @NonNull MaterialButton redoBtn,
      @NonNull LinearLayout routeDetails, @NonNull LinearLayout routeInfoPanel,
      @NonNull LinearLayout routeInstructions, @NonNull RouteProfileView routeProfile,
      @NonNull TextView routeSummary, @NonNull RelativeLayout routingBottomSheetHeader,
      @NonNull FloatingActionButton saveBtn, @NonNull FloatingActionButton searchBtn,
      @NonNull TableLayout stats, @NonNull MaterialButton statsBtn,
      @NonNull TextView timeToDestination, @NonNull RelativeLayout topBar,
      @NonNull MaterialButton undoBtn, @NonNull ViewPager2 viewPager,
      @NonNull FloatingActionButton zoomInBtn, @NonNull FloatingActionButton zoomOutBtn) {
    // The constructor does no checks of its own and relies on bind having already rejected missing
    // views.
    this.rootView = rootView;
    this.addBtn = addBtn;
    this.altitudeBtn = altitudeBtn;
    this.backBtn = backBtn;
    this.controls = controls;
    this.coordsBtn = coordsBtn;
    this.covOther = covOther;
    this.covPath = covPath;
    this.covPaved = covPaved;
    this.covTrack = covTrack;
    this.editLayout = editLayout;
    this.elevationGain = elevationGain;
    this.elevationLoss = elevationLoss;
    this.instructionsBtn = instructionsBtn;
    this.locationBtn = locationBtn;
    this.menuBtn = menuBtn;
    this.navigateBtn = navigateBtn;
    this.next = next;
    this.prev = prev;
    this.profileBtn = profileBtn;
    this.progressBar = progressBar;
    this.redoBtn = redoBtn;
    this.routeDetails = routeDetails;
    this.routeInfoPanel = routeInfoPanel;
    this.routeInstructions = routeInstructions;
    this.routeProfile = routeProfile;
    this.routeSummary = routeSummary;
    this.routingBottomSheetHeader = routingBottomSheetHeader;
    this.saveBtn = saveBtn;
    this.searchBtn = searchBtn;
    this.stats = stats;
    this.statsBtn = statsBtn;
    this.timeToDestination = timeToDestination;
    this.topBar = topBar;
    this.undoBtn = undoBtn;
    this.viewPager = viewPager;
    this.zoomInBtn = zoomInBtn;
    this.zoomOutBtn = zoomOutBtn;
  }

  /**
   * Returns the same LinearLayout that bind received, narrowed from View so callers can use it
   * without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no ViewGroup to build LayoutParams from, so the root
   * element's layout_ attributes are not applied to the returned root.
   */
  @NonNull
  public static FragmentTrackEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent lets the root pick up LayoutParams from it. attachToParent decides whether the
   * root is also added to parent as its last child.
   */
  @NonNull
  public static FragmentTrackEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when the caller asks for attachment. This
    // way the parent only supplies LayoutParams, and attaching is done explicitly below with the
    // same resulting view.
    View root = inflater.inflate(R.layout.fragment_track_editor, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attachment, so a missing view throws only after the root is
    // already in the parent.
    return bind(root);
  }

  /**
   * Accepts a root that the caller inflated elsewhere. It must be a LinearLayout containing every
   * required id below it, or this call throws.
   */
  @NonNull
  public static FragmentTrackEditorBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The labelled block has a single normal exit, the return at its end. Any break jumps past
    // that return to the error code, with id still holding the id whose lookup just failed.
    missingId: {
      // id is assigned before each lookup so that a break leaves it pointing at exactly the view
      // that was missing.
      id = R.id.add_btn;
      // findChildViewById searches the descendants of rootView by id and returns null when none
      // matches. It casts the result to the declared type without a check.
      AppCompatImageView addBtn = ViewBindings.findChildViewById(rootView, id);
      if (addBtn == null) {
        break missingId;
      }

      id = R.id.altitude_btn;
      AppCompatImageView altitudeBtn = ViewBindings.findChildViewById(rootView, id);
      if (altitudeBtn == null) {
        break missingId;
      }

      id = R.id.back_btn;
      FloatingActionButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.controls;
      RelativeLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.coords_btn;
      FloatingActionButton coordsBtn = ViewBindings.findChildViewById(rootView, id);
      if (coordsBtn == null) {
        break missingId;
      }

      id = R.id.cov_other;
      TextView covOther = ViewBindings.findChildViewById(rootView, id);
      if (covOther == null) {
        break missingId;
      }

      id = R.id.cov_path;
      TextView covPath = ViewBindings.findChildViewById(rootView, id);
      if (covPath == null) {
        break missingId;
      }

      id = R.id.cov_paved;
      TextView covPaved = ViewBindings.findChildViewById(rootView, id);
      if (covPaved == null) {
        break missingId;
      }

      id = R.id.cov_track;
      TextView covTrack = ViewBindings.findChildViewById(rootView, id);
      if (covTrack == null) {
        break missingId;
      }

      id = R.id.edit_layout;
      LinearLayout editLayout = ViewBindings.findChildViewById(rootView, id);
      if (editLayout == null) {
        break missingId;
      }

      id = R.id.elevation_gain;
      TextView elevationGain = ViewBindings.findChildViewById(rootView, id);
      if (elevationGain == null) {
        break missingId;
      }

      id = R.id.elevation_loss;
      TextView elevationLoss = ViewBindings.findChildViewById(rootView, id);
      if (elevationLoss == null) {
        break missingId;
      }

      id = R.id.instructionsBtn;
      MaterialButton instructionsBtn = ViewBindings.findChildViewById(rootView, id);
      if (instructionsBtn == null) {
        break missingId;
      }

      id = R.id.location_btn;
      FloatingActionButton locationBtn = ViewBindings.findChildViewById(rootView, id);
      if (locationBtn == null) {
        break missingId;
      }

      id = R.id.menu_btn;
      AppCompatImageView menuBtn = ViewBindings.findChildViewById(rootView, id);
      if (menuBtn == null) {
        break missingId;
      }

      id = R.id.navigate_btn;
      FloatingActionButton navigateBtn = ViewBindings.findChildViewById(rootView, id);
      if (navigateBtn == null) {
        break missingId;
      }

      // next and prev are plain AppCompatImageView lookups; their order here only affects which
      // missing id gets reported first.
      id = R.id.next;
      AppCompatImageView next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.prev;
      AppCompatImageView prev = ViewBindings.findChildViewById(rootView, id);
      if (prev == null) {
        break missingId;
      }

      id = R.id.profile_btn;
      AppCompatImageView profileBtn = ViewBindings.findChildViewById(rootView, id);
      if (profileBtn == null) {
        break missingId;
      }

      // Looks up progress_bar in snake case; the track list layout uses progressBar instead.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.redo_btn;
      MaterialButton redoBtn = ViewBindings.findChildViewById(rootView, id);
      if (redoBtn == null) {
        break missingId;
      }

      id = R.id.route_details;
      LinearLayout routeDetails = ViewBindings.findChildViewById(rootView, id);
      if (routeDetails == null) {
        break missingId;
      }

      id = R.id.route_info_panel;
      LinearLayout routeInfoPanel = ViewBindings.findChildViewById(rootView, id);
      if (routeInfoPanel == null) {
        break missingId;
      }

      id = R.id.route_instructions;
      LinearLayout routeInstructions = ViewBindings.findChildViewById(rootView, id);
      if (routeInstructions == null) {
        break missingId;
      }

      // A view with this id but a different class would throw a ClassCastException on this
      // assignment, before the null check.
      id = R.id.route_profile;
      RouteProfileView routeProfile = ViewBindings.findChildViewById(rootView, id);
      if (routeProfile == null) {
        break missingId;
      }

      id = R.id.route_summary;
      TextView routeSummary = ViewBindings.findChildViewById(rootView, id);
      if (routeSummary == null) {
        break missingId;
      }

      id = R.id.routing_bottom_sheet_header;
      RelativeLayout routingBottomSheetHeader = ViewBindings.findChildViewById(rootView, id);
      if (routingBottomSheetHeader == null) {
        break missingId;
      }

      id = R.id.save_btn;
      FloatingActionButton saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      id = R.id.search_btn;
      FloatingActionButton searchBtn = ViewBindings.findChildViewById(rootView, id);
      if (searchBtn == null) {
        break missingId;
      }

      id = R.id.stats;
      TableLayout stats = ViewBindings.findChildViewById(rootView, id);
      if (stats == null) {
        break missingId;
      }

      id = R.id.statsBtn;
      MaterialButton statsBtn = ViewBindings.findChildViewById(rootView, id);
      if (statsBtn == null) {
        break missingId;
      }

      id = R.id.time_to_destination;
      TextView timeToDestination = ViewBindings.findChildViewById(rootView, id);
      if (timeToDestination == null) {
        break missingId;
      }

      id = R.id.top_bar;
      RelativeLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.undo_btn;
      MaterialButton undoBtn = ViewBindings.findChildViewById(rootView, id);
      if (undoBtn == null) {
        break missingId;
      }

      // Looked up by the camel-case id viewPager.
      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.zoom_in_btn;
      FloatingActionButton zoomInBtn = ViewBindings.findChildViewById(rootView, id);
      if (zoomInBtn == null) {
        break missingId;
      }

      // Lookups run in the same alphabetical order as the fields. If, say, both add_btn and
      // zoom_out_btn are missing, the exception names add_btn, and zoom_out_btn is never even
      // looked up.
      id = R.id.zoom_out_btn;
      FloatingActionButton zoomOutBtn = ViewBindings.findChildViewById(rootView, id);
      if (zoomOutBtn == null) {
        break missingId;
      }

      // Reached only when all 37 lookups succeeded. The cast throws a ClassCastException if the
      // root is not a LinearLayout.
      return new FragmentTrackEditorBinding((LinearLayout) rootView, addBtn, altitudeBtn, backBtn,
          controls, coordsBtn, covOther, covPath, covPaved, covTrack, editLayout, elevationGain,
          elevationLoss, instructionsBtn, locationBtn, menuBtn, navigateBtn, next, prev,
          profileBtn, progressBar, redoBtn, routeDetails, routeInfoPanel, routeInstructions,
          routeProfile, routeSummary, routingBottomSheetHeader, saveBtn, searchBtn, stats,
          statsBtn, timeToDestination, topBar, undoBtn, viewPager, zoomInBtn, zoomOutBtn);
    }
    // Runs only after a break. getResourceName turns the failing numeric id into its full package,
    // type and entry name for a readable message. The local String shares its name with the label,
    // which Java allows because labels and variables live in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a layout without edit_layout but with all the earlier ids fails here with a
    // message ending in id/edit_layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
