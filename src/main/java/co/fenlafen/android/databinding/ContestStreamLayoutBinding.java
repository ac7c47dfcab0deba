/*
 * Gives typed access to the eight required children of the contest stream layout, whose root is a
 * ConstraintLayout. Each inflate overload builds the layout detached, attaches it to the parent
 * only when asked, and hands the root to bind. bind finds every child by ID in declaration order
 * and fails fast on the first absent one. Two of the fields are plain Views, so any view class
 * declared under those IDs passes the lookup. The cover image and description use the
 * rounded-image library class and the app's own ellipsizing text view, which the layout must
 * declare exactly.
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
import co.fenlafen.android.ui.EllipsizingTextView;

import com.makeramen.roundedimageview.RoundedImageView;

public final class ContestStreamLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView contestStreamBtn;

  @NonNull
  public final RoundedImageView contestStreamCoverImg;

  /**
   * Declared as View, so this lookup accepts any view class under cover_overlay; only a missing ID
   * makes bind fail for it.
   */
  @NonNull
  public final View coverOverlay;

  @NonNull
  public final EllipsizingTextView description;

  @NonNull
  public final TextView userName;

  @NonNull
  public final ImageView userPicture;

  @NonNull
  public final View userPictureBkg;

  @NonNull
  public final TextView userReputation;

  private ContestStreamLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView contestStreamBtn, @NonNull RoundedImageView contestStreamCoverImg,
      @NonNull View coverOverlay, @NonNull EllipsizingTextView description,
      @NonNull TextView userName, @NonNull ImageView userPicture, @NonNull View userPictureBkg,
      @NonNull TextView userReputation) {
    this.rootView = rootView;
    this.contestStreamBtn = contestStreamBtn;
    this.contestStreamCoverImg = contestStreamCoverImg;
    this.coverOverlay = coverOverlay;
    this.description = description;
    this.userName = userName;
    this.userPicture = userPicture;
    this.userPictureBkg = userPictureBkg;
    this.userReputation = userReputation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContestStreamLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached root with no parent layout parameters; attach it yourself or use the
    // three-argument overload to size it against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContestStreamLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is required here so that bind receives this layout's root and not the parent, which
    // inflate would return when attaching.
    View root = inflater.inflate(R.layout.contest_stream_layout, parent, false);
    // A true flag with a null parent throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContestStreamLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id set to that view's ID; the return inside
    // runs only when all eight are found.
    missingId: {
      id = R.id.contest_stream_btn;
      TextView contestStreamBtn = ViewBindings.findChildViewById(rootView, id);
      if (contestStreamBtn == null) {
        break missingId;
      }

      id = R.id.contest_stream_cover_img;
      // Assigned to a RoundedImageView, so a plain ImageView under this ID throws
      // ClassCastException rather than returning null.
      RoundedImageView contestStreamCoverImg = ViewBindings.findChildViewById(rootView, id);
      if (contestStreamCoverImg == null) {
        break missingId;
      }

      id = R.id.cover_overlay;
      View coverOverlay = ViewBindings.findChildViewById(rootView, id);
      if (coverOverlay == null) {
        break missingId;
      }

      id = R.id.description;
      EllipsizingTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.user_picture;
      ImageView userPicture = ViewBindings.findChildViewById(rootView, id);
      if (userPicture == null) {
        break missingId;
      }

      id = R.id.user_picture_bkg;
      View userPictureBkg = ViewBindings.findChildViewById(rootView, id);
      if (userPictureBkg == null) {
        break missingId;
      }

      id = R.id.user_reputation;
      TextView userReputation = ViewBindings.findChildViewById(rootView, id);
      if (userReputation == null) {
        break missingId;
      }

      // Casting the root assumes the layout's top element is a ConstraintLayout; any other root
      // type throws ClassCastException here.
      return new ContestStreamLayoutBinding((ConstraintLayout) rootView, contestStreamBtn,
          contestStreamCoverImg, coverOverlay, description, userName, userPicture, userPictureBkg,
          userReputation);
    }
    // Runs only after a break, and reports the first missing ID in lookup order, for example
    // contest_stream_btn even if later views are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
