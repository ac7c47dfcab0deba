/*
 * Binds a single entry layout with a FrameLayout root: a content container, an icon and a title.
 * Both inflate overloads inflate detached, attach on request and delegate to bind. bind also
 * accepts a view that is already inflated. It finds the three children by ID in order, stops at
 * the first missing one and throws with its resource name.
 */
package co.fenlafen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.fenlafen.android.R;

import com.mikepenz.iconics.view.IconicsImageView;

public final class MyHubActivityEntryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout contentContainer;

  /**
   * An IconicsImageView from the Iconics library; the layout must declare that class under icon,
   * or bind throws ClassCastException.
   */
  @NonNull
  public final IconicsImageView icon;

  @NonNull
  public final TextView title;

  private MyHubActivityEntryBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout contentContainer, @NonNull IconicsImageView icon,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.icon = icon;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyHubActivityEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyHubActivityEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps this layout's FrameLayout as the value bind searches and casts; the parent only
    // supplies layout parameters.
    View root = inflater.inflate(R.layout.my_hub_activity_entry, parent, false);
    // True with a null parent throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyHubActivityEntryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.content_container;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.icon;
      IconicsImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast assumes the bound view's root is a FrameLayout; other root types throw
      // ClassCastException here.
      return new MyHubActivityEntryBinding((FrameLayout) rootView, contentContainer, icon, title);
    }
    // id still holds the ID whose lookup returned null, so the message names that view's resource
    // entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
