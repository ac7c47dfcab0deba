/*
 * Binds the two_line_buttons_container layout to its root ConstraintLayout and the two text views
 * used as the left and right actions. Both inflate overloads inflate without attaching, optionally
 * add the root to the given parent, and then call bind. bind checks the left action first and then
 * the right. A missing view stops binding with a NullPointerException that names the first absent
 * id, and the root must be a ConstraintLayout for the final cast.
 */
package co.fenlafen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.fenlafen.android.R;

public final class TwoLineButtonsContainerBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView leftAction;

  @NonNull
  public final TextView rightAction;

  private TwoLineButtonsContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView leftAction, @NonNull TextView rightAction) {
    this.rootView = rootView;
    this.leftAction = leftAction;
    this.rightAction = rightAction;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TwoLineButtonsContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TwoLineButtonsContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent without attaching lets it supply layout params, while the inflated root,
    // not the parent, is handed to bind.
    View root = inflater.inflate(R.layout.two_line_buttons_container, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TwoLineButtonsContainerBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.left_action;
      TextView leftAction = ViewBindings.findChildViewById(rootView, id);
      if (leftAction == null) {
        break missingId;
      }

      id = R.id.right_action;
      TextView rightAction = ViewBindings.findChildViewById(rootView, id);
      if (rightAction == null) {
        break missingId;
      }

      return new TwoLineButtonsContainerBinding((ConstraintLayout) rootView, leftAction,
          rightAction);
    }
    // id holds whichever lookup broke out, so if left_action was found but right_action was not,
    // right_action is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
