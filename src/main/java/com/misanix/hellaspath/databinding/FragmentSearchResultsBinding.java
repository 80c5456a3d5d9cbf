/*
 * Binds the views of the fragment_search_results layout to typed fields, so callers reach them
 * without their own lookups. A caller either calls inflate, which builds the hierarchy and passes
 * its root to bind, or passes an already inflated root to bind directly. bind looks up all
 * thirteen child ids in a fixed order and builds the object only when every one is found;
 * otherwise it throws, naming the first id that was absent. Every field is final and set once in
 * the private constructor, so a binding always refers to the hierarchy it was built from.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class FragmentSearchResultsBinding implements ViewBinding {
  /**
   * The layout's outermost view. It is private and exposed only through getRoot, and it is typed
   * RelativeLayout because bind casts the root to that type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageButton actionSettings;

  @NonNull
  public final AppCompatImageButton backBtn;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView recent;

  @NonNull
  public final AppCompatImageView recentClearBtn;

  @NonNull
  public final RelativeLayout recentFrame;

  @NonNull
  public final LinearLayout recentHeader;

  @NonNull
  public final TextView recentMsg;

  @NonNull
  public final RecyclerView results;

  @NonNull
  public final RelativeLayout resultsFrame;

  @NonNull
  public final TextView resultsMsg;

  @NonNull
  public final SearchView search;

  @NonNull
  public final LinearLayout searchBoxContainer;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private FragmentSearchResultsBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageButton actionSettings, @NonNull AppCompatImageButton backBtn,
      @NonNull ProgressBar progress, @NonNull RecyclerView recent,
      @NonNull AppCompatImageView recentClearBtn, @NonNull RelativeLayout recentFrame,
      @NonNull LinearLayout recentHeader, @NonNull TextView recentMsg,
      @NonNull RecyclerView results, @NonNull RelativeLayout resultsFrame,
      @NonNull TextView resultsMsg, @NonNull SearchView search,
      @NonNull LinearLayout searchBoxContainer) {
    this.rootView = rootView;
    this.actionSettings = actionSettings;
    this.backBtn = backBtn;
    this.progress = progress;
    this.recent = recent;
    this.recentClearBtn = recentClearBtn;
    this.recentFrame = recentFrame;
    this.recentHeader = recentHeader;
    this.recentMsg = recentMsg;
    this.results = results;
    this.resultsFrame = resultsFrame;
    this.resultsMsg = resultsMsg;
    this.search = search;
    this.searchBoxContainer = searchBoxContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so nothing is attached and the root's layout_ attributes have no
   * container to build params from.
   */
  @NonNull
  public static FragmentSearchResultsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates and binds in one step. When attachToParent is true, parent must be non-null because
   * it is used to add the view.
   */
  @NonNull
  public static FragmentSearchResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, so inflate returns the layout's own root rather than
    // parent, and bind needs that root. Passing parent still lets the root get layout params that
    // match the container.
    View root = inflater.inflate(R.layout.fragment_search_results, parent, false);
    // Attaching by hand after inflation keeps the returned view as the layout root while still
    // honouring attachToParent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the hierarchy under rootView for every required child and returns a binding holding
   * them, or throws if any is missing.
   */
  @NonNull
  public static FragmentSearchResultsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the error.
    int id;
    // Each null lookup breaks out of this labeled block, which skips the constructor call and
    // falls through to the throw. The checks run in field order, so if both back_btn and results
    // are absent, the error names back_btn.
    missingId: {
      id = R.id.action_settings;
      // findChildViewById searches the views under rootView and returns null when none carries the
      // id.
      AppCompatImageButton actionSettings = ViewBindings.findChildViewById(rootView, id);
      if (actionSettings == null) {
        break missingId;
      }

      id = R.id.back_btn;
      AppCompatImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.recent;
      RecyclerView recent = ViewBindings.findChildViewById(rootView, id);
      if (recent == null) {
        break missingId;
      }

      id = R.id.recent_clear_btn;
      AppCompatImageView recentClearBtn = ViewBindings.findChildViewById(rootView, id);
      if (recentClearBtn == null) {
        break missingId;
      }

      id = R.id.recent_frame;
      RelativeLayout recentFrame = ViewBindings.findChildViewById(rootView, id);
      if (recentFrame == null) {
        break missingId;
      }

      id = R.id.recent_header;
      LinearLayout recentHeader = ViewBindings.findChildViewById(rootView, id);
      if (recentHeader == null) {
        break missingId;
      }

      id = R.id.recent_msg;
      TextView recentMsg = ViewBindings.findChildViewById(rootView, id);
      if (recentMsg == null) {
        break missingId;
      }

      id = R.id.results;
      RecyclerView results = ViewBindings.findChildViewById(rootView, id);
      if (results == null) {
        break missingId;
      }

      id = R.id.results_frame;
      RelativeLayout resultsFrame = ViewBindings.findChildViewById(rootView, id);
      if (resultsFrame == null) {
        break missingId;
      }

      id = R.id.results_msg;
      TextView resultsMsg = ViewBindings.findChildViewById(rootView, id);
      if (resultsMsg == null) {
        break missingId;
      }

      id = R.id.search;
      SearchView search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.search_box_container;
      LinearLayout searchBoxContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchBoxContainer == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a RelativeLayout, for instance when
      // bind is handed the root of a different layout.
      return new FragmentSearchResultsBinding((RelativeLayout) rootView, actionSettings, backBtn,
          progress, recent, recentClearBtn, recentFrame, recentHeader, recentMsg, results,
          resultsFrame, resultsMsg, search, searchBoxContainer);
    }
    // getResourceName gives the full name, e.g. "com.misanix.hellaspath:id/search_box_container"
    // when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only after a break, so id is always the one whose lookup returned null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
