/*
 * Holds typed references to the main screen's bottom navigation bar and three frame containers,
 * under a CoordinatorLayout root. Both inflate overloads inflate the layout detached, add it to
 * the given parent only when asked, and return bind's result. bind finds each child by ID in a
 * fixed order and throws on the first one missing, naming it. The root is cast to
 * CoordinatorLayout only after all four children are found.
 */
package co.fenlafen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.fenlafen.android.R;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

public final class MainLayoutBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * The bottom navigation widget from the AHBottomNavigation library; the layout must declare that
   * class under this ID or the lookup's assignment fails with ClassCastException.
   */
  @NonNull
  public final AHBottomNavigation bottomNavigationBar;

  @NonNull
  public final FrameLayout frameFragmentContainers;

  @NonNull
  public final FrameLayout mainLoadingContainer;

  @NonNull
  public final FrameLayout snackbarLayout;

  private MainLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AHBottomNavigation bottomNavigationBar,
      @NonNull FrameLayout frameFragmentContainers, @NonNull FrameLayout mainLoadingContainer,
      @NonNull FrameLayout snackbarLayout) {
    this.rootView = rootView;
    this.bottomNavigationBar = bottomNavigationBar;
    this.frameFragmentContainers = frameFragmentContainers;
    this.mainLoadingContainer = mainLoadingContainer;
    this.snackbarLayout = snackbarLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so only the layout's own attributes size the root until it is added
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps bind working on this layout's root rather than on the
    // parent that inflate would otherwise return.
    View root = inflater.inflate(R.layout.main_layout, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainLayoutBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id still set to the missing view's ID, which the code after
    // the block turns into the error message.
    missingId: {
      id = R.id.bottom_navigation_bar;
      AHBottomNavigation bottomNavigationBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationBar == null) {
        break missingId;
      }

      id = R.id.frame_fragment_containers;
      FrameLayout frameFragmentContainers = ViewBindings.findChildViewById(rootView, id);
      if (frameFragmentContainers == null) {
        break missingId;
      }

      id = R.id.main_loading_container;
      FrameLayout mainLoadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainLoadingContainer == null) {
        break missingId;
      }

      id = R.id.snackbar_layout;
      FrameLayout snackbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (snackbarLayout == null) {
        break missingId;
      }

      // The cast requires the bound view to be a CoordinatorLayout; another root type throws
      // ClassCastException here.
      return new MainLayoutBinding((CoordinatorLayout) rootView, bottomNavigationBar,
          frameFragmentContainers, mainLoadingContainer, snackbarLayout);
    }
    // Reached only by a break, so the message names the first absent child in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
