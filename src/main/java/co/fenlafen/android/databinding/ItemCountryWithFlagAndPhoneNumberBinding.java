/*
 * Binds a small layout with a flag image and two text views, under a ConstraintLayout root.
 * Callers either inflate it, optionally adding it to a parent, or bind an existing view, and both
 * paths end in bind. bind finds the three children by ID in order and throws on the first missing
 * one, naming its resource.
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

public final class ItemCountryWithFlagAndPhoneNumberBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView mIvFlag;

  @NonNull
  public final TextView mTvCountry;

  @NonNull
  public final TextView mTvPhoneNumber;

  private ItemCountryWithFlagAndPhoneNumberBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView mIvFlag, @NonNull TextView mTvCountry, @NonNull TextView mTvPhoneNumber) {
    this.rootView = rootView;
    this.mIvFlag = mIvFlag;
    this.mTvCountry = mTvCountry;
    this.mTvPhoneNumber = mTvPhoneNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCountryWithFlagAndPhoneNumberBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCountryWithFlagAndPhoneNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching during inflation keeps this layout's root as the return value for bind; the
    // parent, if any, only provides layout parameters.
    View root = inflater.inflate(R.layout.item_country_with_flag_and_phone_number, parent, false);
    // A null parent with true throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCountryWithFlagAndPhoneNumberBinding bind(@NonNull View rootView) {
    // Left holding the last ID tried, which is the missing one whenever control leaves the labeled
    // block.
    int id;
    missingId: {
      id = R.id.m_iv_flag;
      ImageView mIvFlag = ViewBindings.findChildViewById(rootView, id);
      if (mIvFlag == null) {
        break missingId;
      }

      id = R.id.m_tv_country;
      TextView mTvCountry = ViewBindings.findChildViewById(rootView, id);
      if (mTvCountry == null) {
        break missingId;
      }

      id = R.id.m_tv_phone_number;
      TextView mTvPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (mTvPhoneNumber == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root of the bound view is not a ConstraintLayout.
      return new ItemCountryWithFlagAndPhoneNumberBinding((ConstraintLayout) rootView, mIvFlag,
          mTvCountry, mTvPhoneNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
