/*
 * Binds the ticket_list_item layout to typed references: its root ConstraintLayout and seven
 * required child views. Callers either inflate the layout through one of the inflate overloads,
 * which both end in bind, or pass an already inflated view straight to bind. bind looks up each
 * child by id in a fixed order and builds the binding only once every child is found. The first
 * absent id aborts with a NullPointerException naming that resource. The instance holds no other
 * state, and its fields are final, so a binding always reflects the views found at bind time.
 */
package co.fenlafen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.fenlafen.android.R;

public final class TicketListItemBinding implements ViewBinding {

  /**
   * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bottomIndicator;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView qrIcon;

  @NonNull
  public final TextView securityToken;

  @NonNull
  public final TextView validity;

  private TicketListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bottomIndicator, @NonNull ConstraintLayout container,
      @NonNull TextView description, @NonNull ImageView icon, @NonNull ImageView qrIcon,
      @NonNull TextView securityToken, @NonNull TextView validity) {
    this.rootView = rootView;
    this.bottomIndicator = bottomIndicator;
    this.container = container;
    this.description = description;
    this.icon = icon;
    this.qrIcon = qrIcon;
    this.securityToken = securityToken;
    this.validity = validity;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TicketListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TicketListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so the inflater can build layout params from it
    // without adding the view. Attaching happens separately below, which lets bind receive the
    // inflated root rather than the parent that inflate returns when it attaches.
    View root = inflater.inflate(R.layout.ticket_list_item, parent, false);
    if (attachToParent) {
      // Precondition: a true attachToParent needs a non-null parent, otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TicketListItemBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.bottom_indicator;
      ImageView bottomIndicator = ViewBindings.findChildViewById(rootView, id);
      if (bottomIndicator == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.qr_icon;
      ImageView qrIcon = ViewBindings.findChildViewById(rootView, id);
      if (qrIcon == null) {
        break missingId;
      }

      id = R.id.security_token;
      TextView securityToken = ViewBindings.findChildViewById(rootView, id);
      if (securityToken == null) {
        break missingId;
      }

      id = R.id.validity;
      TextView validity = ViewBindings.findChildViewById(rootView, id);
      if (validity == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other view type fails this cast with
      // ClassCastException.
      return new TicketListItemBinding((ConstraintLayout) rootView, bottomIndicator, container,
          description, icon, qrIcon, securityToken, validity);
    }
    // Reached only through a break, so id still holds the lookup that failed; for example, it
    // holds R.id.icon when the first three views were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
