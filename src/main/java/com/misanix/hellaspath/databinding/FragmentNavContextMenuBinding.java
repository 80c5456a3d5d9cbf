/*
 * Inflates the navigation context menu layout and binds its LinearLayout root with five views:
 * four LinearLayouts and a TextView. inflate produces the tree and passes its root to bind, which
 * resolves the five ids one after another and returns a binding only when every one was found. A
 * lookup that returns null ends the search and raises NullPointerException naming that id, so no
 * binding is made with a partial set of views.
 */
package com.misanix.hellaspath.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misanix.hellaspath.R;

public final class FragmentNavContextMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionNavigateRoute;

  @NonNull
  public final LinearLayout actionNavigateToPoint;

  @NonNull
  public final LinearLayout contextMenu;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titleLayout;

  /**
   * Every argument is non-null here, since bind calls this only after all lookups succeed.
   */
  private FragmentNavContextMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionNavigateRoute, @NonNull LinearLayout actionNavigateToPoint,
      @NonNull LinearLayout contextMenu, @NonNull TextView title,
      @NonNull LinearLayout titleLayout) {
    this.rootView = rootView;
    this.actionNavigateRoute = actionNavigateRoute;
    this.actionNavigateToPoint = actionNavigateToPoint;
    this.contextMenu = contextMenu;
    this.title = title;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNavContextMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNavContextMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false in both paths because inflate with attach true would return the
    // parent rather than the new root that bind needs; attaching is done by addView instead.
    View root = inflater.inflate(R.layout.fragment_nav_context_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNavContextMenuBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    // ViewBindings.findChildViewById searches the root's descendants rather than the root itself,
    // so each id must belong to a view inside the inflated tree.
    missingId: {
      id = R.id.action_navigate_route;
      LinearLayout actionNavigateRoute = ViewBindings.findChildViewById(rootView, id);
      if (actionNavigateRoute == null) {
        break missingId;
      }

      id = R.id.action_navigate_to_point;
      LinearLayout actionNavigateToPoint = ViewBindings.findChildViewById(rootView, id);
      if (actionNavigateToPoint == null) {
        break missingId;
      }

      id = R.id.context_menu;
      LinearLayout contextMenu = ViewBindings.findChildViewById(rootView, id);
      if (contextMenu == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_layout;
      LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      return new FragmentNavContextMenuBinding((LinearLayout) rootView, actionNavigateRoute,
          actionNavigateToPoint, contextMenu, title, titleLayout);
    }
    // id still holds the lookup that failed; a missing title_layout with all others present, for
    // example, puts title_layout's resource name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
