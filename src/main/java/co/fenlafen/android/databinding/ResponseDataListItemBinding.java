/*
 * Binds the views of the response_data_list_item resource, whose root is a ConstraintLayout, to
 * eleven typed fields. inflate creates the layout and passes its top view to bind. bind checks
 * each id in turn and throws naming the first one absent; otherwise it builds the binding through
 * the private constructor, which stores the references unchanged.
 */
package co.fenlafen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.fenlafen.android.R;

/**
 * Holds only final view references, so one instance stays tied to one inflated item view; binding
 * a different view means calling bind again.
 */
public final class ResponseDataListItemBinding implements ViewBinding {
  /**
   * Returned by getRoot as a ConstraintLayout; the cast in bind guarantees that type before
   * construction.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button responseDataAcceptBtn;

  @NonNull
  public final LinearLayout responseDataCenterContainer;

  @NonNull
  public final TextView responseDataJobTv;

  @NonNull
  public final Button responseDataRejectBtn;

  @NonNull
  public final LinearLayout responseDataRightContainer;

  @NonNull
  public final TextView responseDataUserCodeTv;

  @NonNull
  public final TextView responseDataUserCountryTv;

  @NonNull
  public final TextView responseDataUserDateTv;

  @NonNull
  public final ImageView responseDataUserIcon;

  @NonNull
  public final TextView responseDataUserNameTv;

  @NonNull
  public final TextView responseDataUserStateTv;

  /**
   * Callers cannot build this directly. Two Buttons and several TextViews share types, so the
   * argument order in the call at the end of bind must match this parameter list, since a swapped
   * pair of the same type would still compile.
   */
  private ResponseDataListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button responseDataAcceptBtn, @NonNull LinearLayout responseDataCenterContainer,
      @NonNull TextView responseDataJobTv, @NonNull Button responseDataRejectBtn,
      @NonNull LinearLayout responseDataRightContainer, @NonNull TextView responseDataUserCodeTv,
      @NonNull TextView responseDataUserCountryTv, @NonNull TextView responseDataUserDateTv,
      @NonNull ImageView responseDataUserIcon, @NonNull TextView responseDataUserNameTv,
      @NonNull TextView responseDataUserStateTv) {
    this.rootView = rootView;
    this.responseDataAcceptBtn = responseDataAcceptBtn;
    this.responseDataCenterContainer = responseDataCenterContainer;
    this.responseDataJobTv = responseDataJobTv;
    this.responseDataRejectBtn = responseDataRejectBtn;
    this.responseDataRightContainer = responseDataRightContainer;
    this.responseDataUserCodeTv = responseDataUserCodeTv;
    this.responseDataUserCountryTv = responseDataUserCountryTv;
    this.responseDataUserDateTv = responseDataUserDateTv;
    this.responseDataUserIcon = responseDataUserIcon;
    this.responseDataUserNameTv = responseDataUserNameTv;
    this.responseDataUserStateTv = responseDataUserStateTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ResponseDataListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only supplies layout params when given; passing attachToParent true with a null parent
   * fails at parent.addView with a NullPointerException.
   */
  @NonNull
  public static ResponseDataListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the item's own ConstraintLayout; true would make inflate
    // return parent, which bind would then cast and search instead.
    View root = inflater.inflate(R.layout.response_data_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Ids are checked in alphabetical order, so with both the accept and reject buttons absent, the
   * exception names response_data_accept_btn, the first one tried.
   */
  @NonNull
  public static ResponseDataListItemBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's id.
    int id;
    missingId: {
      id = R.id.response_data_accept_btn;
      // The generic lookup casts the found view to Button at this assignment, so an id attached to
      // a view of an unrelated class throws ClassCastException rather than breaking out.
      Button responseDataAcceptBtn = ViewBindings.findChildViewById(rootView, id);
      if (responseDataAcceptBtn == null) {
        break missingId;
      }

      id = R.id.response_data_center_container;
      LinearLayout responseDataCenterContainer = ViewBindings.findChildViewById(rootView, id);
      if (responseDataCenterContainer == null) {
        break missingId;
      }

      id = R.id.response_data_job_tv;
      TextView responseDataJobTv = ViewBindings.findChildViewById(rootView, id);
      if (responseDataJobTv == null) {
        break missingId;
      }

      id = R.id.response_data_reject_btn;
      Button responseDataRejectBtn = ViewBindings.findChildViewById(rootView, id);
      if (responseDataRejectBtn == null) {
        break missingId;
      }

      id = R.id.response_data_right_container;
      LinearLayout responseDataRightContainer = ViewBindings.findChildViewById(rootView, id);
      if (responseDataRightContainer == null) {
        break missingId;
      }

      id = R.id.response_data_user_code_tv;
      TextView responseDataUserCodeTv = ViewBindings.findChildViewById(rootView, id);
      if (responseDataUserCodeTv == null) {
        break missingId;
      }

      id = R.id.response_data_user_country_tv;
      TextView responseDataUserCountryTv = ViewBindings.findChildViewById(rootView, id);
      if (responseDataUserCountryTv == null) {
        break missingId;
      }

      id = R.id.response_data_user_date_tv;
      TextView responseDataUserDateTv = ViewBindings.findChildViewById(rootView, id);
      if (responseDataUserDateTv == null) {
        break missingId;
      }

      id = R.id.response_data_user_icon;
      ImageView responseDataUserIcon = ViewBindings.findChildViewById(rootView, id);
      if (responseDataUserIcon == null) {
        break missingId;
      }

      id = R.id.response_data_user_name_tv;
      TextView responseDataUserNameTv = ViewBindings.findChildViewById(rootView, id);
      if (responseDataUserNameTv == null) {
        break missingId;
      }

      id = R.id.response_data_user_state_tv;
      TextView responseDataUserStateTv = ViewBindings.findChildViewById(rootView, id);
      if (responseDataUserStateTv == null) {
        break missingId;
      }

      // The root cast happens only after all eleven children are found, so a root of the wrong
      // class is reported as a ClassCastException, not as a missing id.
      return new ResponseDataListItemBinding((ConstraintLayout) rootView, responseDataAcceptBtn,
          responseDataCenterContainer, responseDataJobTv, responseDataRejectBtn,
          responseDataRightContainer, responseDataUserCodeTv, responseDataUserCountryTv,
          responseDataUserDateTv, responseDataUserIcon, responseDataUserNameTv,
          responseDataUserStateTv);
    }
    // getResourceName converts the int id back to its full resource name, so the message shows a
    // readable id rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only by a break out of the labeled block; throwing instead of returning null keeps
    // the result of bind non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
