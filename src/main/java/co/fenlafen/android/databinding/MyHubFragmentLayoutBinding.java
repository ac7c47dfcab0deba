/*
 * Binds the views of the my_hub_fragment_layout resource to typed, final fields so callers can
 * reach them without their own id lookups. Either inflate method inflates the layout and passes
 * its top view to bind, or a caller passes an already inflated root to bind directly. bind looks
 * up each required id under the root in a fixed order, stops at the first one it cannot find, and
 * throws with that id's resource name. Only when every lookup succeeds does it call the private
 * constructor. The resulting object holds no state beyond these view references and the root that
 * getRoot returns.
 */
package co.fenlafen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.fenlafen.android.R;

import com.airbnb.lottie.LottieAnimationView;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Instances exist only through bind, so every public field on an instance refers to a view found
 * under the same root, and none is reassigned after construction.
 */
public final class MyHubFragmentLayoutBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which the ViewBinding interface requires; its type
   * comes from the cast in bind, so a root of any other class never reaches this field.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Each public view field is final and marked non-null. bind checks every one for null before the
   * constructor runs, so callers can use them without their own null checks for as long as they
   * hold this object.
   */
  @NonNull
  public final LinearLayout myHubActivitiesContainer;

  @NonNull
  public final TextView myHubActivityTitle;

  @NonNull
  public final LinearLayout myHubAppLegalEntry;

  @NonNull
  public final TextView myHubAppLegalEntryTitle;

  @NonNull
  public final View myHubAppSeparator;

  @NonNull
  public final LinearLayout myHubAppSettingsEntry;

  @NonNull
  public final TextView myHubAppSettingsEntryTitle;

  @NonNull
  public final LinearLayout myHubAppSignoutEntry;

  @NonNull
  public final TextView myHubAppSignoutEntryTitle;

  @NonNull
  public final TextView myHubAppTitle;

  @NonNull
  public final ImageView myHubBadgesImage;

  @NonNull
  public final RelativeLayout myHubBadgesSection;

  @NonNull
  public final TextView myHubBadgesTitle;

  @NonNull
  public final ConstraintLayout myHubBottomContainer;

  @NonNull
  public final ConstraintLayout myHubContainer;

  @NonNull
  public final TextView myHubFooterView;

  @NonNull
  public final View myHubLegalSeparator;

  @NonNull
  public final FrameLayout myHubNotificationsBtn;

  @NonNull
  public final LottieAnimationView myHubNotificationsIcon;

  @NonNull
  public final RoundedImageView myHubOrderHistoryImage;

  @NonNull
  public final RelativeLayout myHubOrderHistorySection;

  @NonNull
  public final TextView myHubOrderHistoryTitle;

  @NonNull
  public final ImageView myHubOrderTopIcon;

  @NonNull
  public final ImageView myHubPointsImage;

  @NonNull
  public final RelativeLayout myHubPointsSection;

  @NonNull
  public final TextView myHubPointsTitle;

  @NonNull
  public final TextView myHubPointsValue;

  @NonNull
  public final View myHubSettingsSeparator;

  @NonNull
  public final View myHubSignoutSeparator;

  @NonNull
  public final LinearLayout myHubSupportEntry;

  @NonNull
  public final TextView myHubSupportEntryTitle;

  @NonNull
  public final View myHubSupportSeparator;

  @NonNull
  public final ImageView myHubTicketsImage;

  @NonNull
  public final RelativeLayout myHubTicketsSection;

  @NonNull
  public final TextView myHubTicketsTitle;

  @NonNull
  public final TextView myHubTitle;

  @NonNull
  public final ImageView myHubUserPicture;

  /**
   * Private so the null checks in bind cannot be bypassed; it stores its arguments as given and
   * checks none of them, relying on bind having done so.
   */
  private MyHubFragmentLayoutBinding(@NonNull NestedScrollView rootView,
      @NonNull LinearLayout myHubActivitiesContainer, @NonNull TextView myHubActivityTitle,
      @NonNull LinearLayout myHubAppLegalEntry, @NonNull TextView myHubAppLegalEntryTitle,
      @NonNull View myHubAppSeparator, @NonNull LinearLayout myHubAppSettingsEntry,
      @NonNull TextView myHubAppSettingsEntryTitle, @NonNull LinearLayout myHubAppSignoutEntry,
      @NonNull TextView myHubAppSignoutEntryTitle, @NonNull TextView myHubAppTitle,
      @NonNull ImageView myHubBadgesImage, @NonNull RelativeLayout myHubBadgesSection,
      @NonNull TextView myHubBadgesTitle, @NonNull ConstraintLayout myHubBottomContainer,
      @NonNull ConstraintLayout myHubContainer, @NonNull TextView myHubFooterView,
      @NonNull View myHubLegalSeparator, @NonNull FrameLayout myHubNotificationsBtn,
      @NonNull LottieAnimationView myHubNotificationsIcon,
      @NonNull RoundedImageView myHubOrderHistoryImage,
      @NonNull RelativeLayout myHubOrderHistorySection, @NonNull TextView myHubOrderHistoryTitle,
      @NonNull ImageView myHubOrderTopIcon, @NonNull ImageView myHubPointsImage,
      @NonNull RelativeLayout myHubPointsSection, @NonNull TextView myHubPointsTitle,
      @NonNull TextView myHubPointsValue, @NonNull View myHubSettingsSeparator,
      @NonNull View myHubSignoutSeparator, @NonNull LinearLayout myHubSupportEntry,
      @NonNull TextView myHubSupportEntryTitle, @NonNull View myHubSupportSeparator,
      @NonNull ImageView myHubTicketsImage, @NonNull RelativeLayout myHubTicketsSection,
      @NonNull TextView myHubTicketsTitle, @NonNull TextView myHubTitle,
      @NonNull ImageView myHubUserPicture) {
    // Plain assignments. Each argument's position must match the order used in the call at the end
    // of bind, because many parameters share a type, such as the TextViews, and a swapped pair
    // would still compile.
    this.rootView = rootView;
    this.myHubActivitiesContainer = myHubActivitiesContainer;
    this.myHubActivityTitle = myHubActivityTitle;
    this.myHubAppLegalEntry = myHubAppLegalEntry;
    this.myHubAppLegalEntryTitle = myHubAppLegalEntryTitle;
    this.myHubAppSeparator = myHubAppSeparator;
    this.myHubAppSettingsEntry = myHubAppSettingsEntry;
    this.myHubAppSettingsEntryTitle = myHubAppSettingsEntryTitle;
    this.myHubAppSignoutEntry = myHubAppSignoutEntry;
    this.myHubAppSignoutEntryTitle = myHubAppSignoutEntryTitle;
    this.myHubAppTitle = myHubAppTitle;
    this.myHubBadgesImage = myHubBadgesImage;
    this.myHubBadgesSection = myHubBadgesSection;
    this.myHubBadgesTitle = myHubBadgesTitle;
    this.myHubBottomContainer = myHubBottomContainer;
    this.myHubContainer = myHubContainer;
    this.myHubFooterView = myHubFooterView;
    this.myHubLegalSeparator = myHubLegalSeparator;
    this.myHubNotificationsBtn = myHubNotificationsBtn;
    this.myHubNotificationsIcon = myHubNotificationsIcon;
    this.myHubOrderHistoryImage = myHubOrderHistoryImage;
    this.myHubOrderHistorySection = myHubOrderHistorySection;
    this.myHubOrderHistoryTitle = myHubOrderHistoryTitle;
    this.myHubOrderTopIcon = myHubOrderTopIcon;
    this.myHubPointsImage = myHubPointsImage;
    this.myHubPointsSection = myHubPointsSection;
    this.myHubPointsTitle = myHubPointsTitle;
    this.myHubPointsValue = myHubPointsValue;
    this.myHubSettingsSeparator = myHubSettingsSeparator;
    this.myHubSignoutSeparator = myHubSignoutSeparator;
    this.myHubSupportEntry = myHubSupportEntry;
    this.myHubSupportEntryTitle = myHubSupportEntryTitle;
    this.myHubSupportSeparator = myHubSupportSeparator;
    this.myHubTicketsImage = myHubTicketsImage;
    this.myHubTicketsSection = myHubTicketsSection;
    this.myHubTicketsTitle = myHubTicketsTitle;
    this.myHubTitle = myHubTitle;
    this.myHubUserPicture = myHubUserPicture;
  }

  /**
   * Returns the same root view that was passed to bind, already cast to NestedScrollView, so the
   * caller needs no cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * With a null parent, LayoutInflater builds no layout params for the layout's top view, so its
   * layout_ attributes take no effect until some container supplies params.
   */
  @NonNull
  public static MyHubFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument inflate with a null parent and no attachment, so it never touches
    // a container.
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with true and a null parent, the call to
   * parent.addView throws a NullPointerException before any binding happens.
   */
  @NonNull
  public static MyHubFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false, even when attachment is wanted. With false, the inflater returns the
    // layout's own top view, with params generated from parent when one is given. With true, it
    // would return parent itself, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.my_hub_fragment_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, so a missing id throws with the view already added to
    // parent.
    return bind(root);
  }

  /**
   * Works on a root from any source, including one not made by inflate. The ids are looked up
   * under rootView, and the root is cast to NestedScrollView only after every lookup has passed.
   * Lookup order matters only for the error: if both my_hub_badges_image and my_hub_title are
   * absent, my_hub_badges_image is checked earlier, so the exception names it and my_hub_title is
   * never examined.
   */
  @NonNull
  public static MyHubFragmentLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's id.
    int id;
    // The label names a block, not a loop, so break missingId jumps straight past the return to
    // the code that builds the error message.
    missingId: {
      id = R.id.my_hub_activities_container;
      // findChildViewById is generic, so this assignment casts whatever view has this id to
      // LinearLayout. A view of another class under the same id throws ClassCastException here
      // instead of returning null, and the same holds for every lookup below.
      LinearLayout myHubActivitiesContainer = ViewBindings.findChildViewById(rootView, id);
      if (myHubActivitiesContainer == null) {
        break missingId;
      }

      id = R.id.my_hub_activity_title;
      TextView myHubActivityTitle = ViewBindings.findChildViewById(rootView, id);
      if (myHubActivityTitle == null) {
        break missingId;
      }

      id = R.id.my_hub_app_legal_entry;
      LinearLayout myHubAppLegalEntry = ViewBindings.findChildViewById(rootView, id);
      if (myHubAppLegalEntry == null) {
        break missingId;
      }

      id = R.id.my_hub_app_legal_entry_title;
      TextView myHubAppLegalEntryTitle = ViewBindings.findChildViewById(rootView, id);
      if (myHubAppLegalEntryTitle == null) {
        break missingId;
      }

      id = R.id.my_hub_app_separator;
      View myHubAppSeparator = ViewBindings.findChildViewById(rootView, id);
      if (myHubAppSeparator == null) {
        break missingId;
      }

      id = R.id.my_hub_app_settings_entry;
      LinearLayout myHubAppSettingsEntry = ViewBindings.findChildViewById(rootView, id);
      if (myHubAppSettingsEntry == null) {
        break missingId;
      }

      id = R.id.my_hub_app_settings_entry_title;
      TextView myHubAppSettingsEntryTitle = ViewBindings.findChildViewById(rootView, id);
      if (myHubAppSettingsEntryTitle == null) {
        break missingId;
      }

      id = R.id.my_hub_app_signout_entry;
      LinearLayout myHubAppSignoutEntry = ViewBindings.findChildViewById(rootView, id);
      if (myHubAppSignoutEntry == null) {
        break missingId;
      }

      id = R.id.my_hub_app_signout_entry_title;
      TextView myHubAppSignoutEntryTitle = ViewBindings.findChildViewById(rootView, id);
      if (myHubAppSignoutEntryTitle == null) {
        break missingId;
      }

      id = R.id.my_hub_app_title;
      TextView myHubAppTitle = ViewBindings.findChildViewById(rootView, id);
      if (myHubAppTitle == null) {
        break missingId;
      }

      id = R.id.my_hub_badges_image;
      ImageView myHubBadgesImage = ViewBindings.findChildViewById(rootView, id);
      if (myHubBadgesImage == null) {
        break missingId;
      }

      id = R.id.my_hub_badges_section;
      RelativeLayout myHubBadgesSection = ViewBindings.findChildViewById(rootView, id);
      if (myHubBadgesSection == null) {
        break missingId;
      }

      id = R.id.my_hub_badges_title;
      TextView myHubBadgesTitle = ViewBindings.findChildViewById(rootView, id);
      if (myHubBadgesTitle == null) {
        break missingId;
      }

      id = R.id.my_hub_bottom_container;
      ConstraintLayout myHubBottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (myHubBottomContainer == null) {
        break missingId;
      }

      id = R.id.my_hub_container;
      ConstraintLayout myHubContainer = ViewBindings.findChildViewById(rootView, id);
      if (myHubContainer == null) {
        break missingId;
      }

      id = R.id.my_hub_footer_view;
      TextView myHubFooterView = ViewBindings.findChildViewById(rootView, id);
      if (myHubFooterView == null) {
        break missingId;
      }

      id = R.id.my_hub_legal_separator;
      View myHubLegalSeparator = ViewBindings.findChildViewById(rootView, id);
      if (myHubLegalSeparator == null) {
        break missingId;
      }

      id = R.id.my_hub_notifications_btn;
      FrameLayout myHubNotificationsBtn = ViewBindings.findChildViewById(rootView, id);
      if (myHubNotificationsBtn == null) {
        break missingId;
      }

      id = R.id.my_hub_notifications_icon;
      LottieAnimationView myHubNotificationsIcon = ViewBindings.findChildViewById(rootView, id);
      if (myHubNotificationsIcon == null) {
        break missingId;
      }

      id = R.id.my_hub_order_history_image;
      RoundedImageView myHubOrderHistoryImage = ViewBindings.findChildViewById(rootView, id);
      if (myHubOrderHistoryImage == null) {
        break missingId;
      }

      id = R.id.my_hub_order_history_section;
      RelativeLayout myHubOrderHistorySection = ViewBindings.findChildViewById(rootView, id);
      if (myHubOrderHistorySection == null) {
        break missingId;
      }

      id = R.id.my_hub_order_history_title;
      TextView myHubOrderHistoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (myHubOrderHistoryTitle == null) {
        break missingId;
      }

      id = R.id.my_hub_order_top_icon;
      ImageView myHubOrderTopIcon = ViewBindings.findChildViewById(rootView, id);
      if (myHubOrderTopIcon == null) {
        break missingId;
      }

      id = R.id.my_hub_points_image;
      ImageView myHubPointsImage = ViewBindings.findChildViewById(rootView, id);
      if (myHubPointsImage == null) {
        break missingId;
      }

      id = R.id.my_hub_points_section;
      RelativeLayout myHubPointsSection = ViewBindings.findChildViewById(rootView, id);
      if (myHubPointsSection == null) {
        break missingId;
      }

      id = R.id.my_hub_points_title;
      TextView myHubPointsTitle = ViewBindings.findChildViewById(rootView, id);
      if (myHubPointsTitle == null) {
        break missingId;
      }

      id = R.id.my_hub_points_value;
      TextView myHubPointsValue = ViewBindings.findChildViewById(rootView, id);
      if (myHubPointsValue == null) {
        break missingId;
      }

      id = R.id.my_hub_settings_separator;
      View myHubSettingsSeparator = ViewBindings.findChildViewById(rootView, id);
      if (myHubSettingsSeparator == null) {
        break missingId;
      }

      id = R.id.my_hub_signout_separator;
      View myHubSignoutSeparator = ViewBindings.findChildViewById(rootView, id);
      if (myHubSignoutSeparator == null) {
        break missingId;
      }

      id = R.id.my_hub_support_entry;
      LinearLayout myHubSupportEntry = ViewBindings.findChildViewById(rootView, id);
      if (myHubSupportEntry == null) {
        break missingId;
      }

      id = R.id.my_hub_support_entry_title;
      TextView myHubSupportEntryTitle = ViewBindings.findChildViewById(rootView, id);
      if (myHubSupportEntryTitle == null) {
        break missingId;
      }

      id = R.id.my_hub_support_separator;
      View myHubSupportSeparator = ViewBindings.findChildViewById(rootView, id);
      if (myHubSupportSeparator == null) {
        break missingId;
      }

      id = R.id.my_hub_tickets_image;
      ImageView myHubTicketsImage = ViewBindings.findChildViewById(rootView, id);
      if (myHubTicketsImage == null) {
        break missingId;
      }

      id = R.id.my_hub_tickets_section;
      RelativeLayout myHubTicketsSection = ViewBindings.findChildViewById(rootView, id);
      if (myHubTicketsSection == null) {
        break missingId;
      }

      id = R.id.my_hub_tickets_title;
      TextView myHubTicketsTitle = ViewBindings.findChildViewById(rootView, id);
      if (myHubTicketsTitle == null) {
        break missingId;
      }

      // my_hub_title is checked near the end because the lookups follow alphabetical id order
      // rather than the view tree, so its position here says nothing about where it sits in the
      // layout.
      id = R.id.my_hub_title;
      TextView myHubTitle = ViewBindings.findChildViewById(rootView, id);
      if (myHubTitle == null) {
        break missingId;
      }

      id = R.id.my_hub_user_picture;
      ImageView myHubUserPicture = ViewBindings.findChildViewById(rootView, id);
      if (myHubUserPicture == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a NestedScrollView, even though
      // every child id was found, so a wrong root type is reported only once all 37 child views
      // have been located.
      return new MyHubFragmentLayoutBinding((NestedScrollView) rootView, myHubActivitiesContainer,
          myHubActivityTitle, myHubAppLegalEntry, myHubAppLegalEntryTitle, myHubAppSeparator,
          myHubAppSettingsEntry, myHubAppSettingsEntryTitle, myHubAppSignoutEntry,
          myHubAppSignoutEntryTitle, myHubAppTitle, myHubBadgesImage, myHubBadgesSection,
          myHubBadgesTitle, myHubBottomContainer, myHubContainer, myHubFooterView,
          myHubLegalSeparator, myHubNotificationsBtn, myHubNotificationsIcon,
          myHubOrderHistoryImage, myHubOrderHistorySection, myHubOrderHistoryTitle,
          myHubOrderTopIcon, myHubPointsImage, myHubPointsSection, myHubPointsTitle,
          myHubPointsValue, myHubSettingsSeparator, myHubSignoutSeparator, myHubSupportEntry,
          myHubSupportEntryTitle, myHubSupportSeparator, myHubTicketsImage, myHubTicketsSection,
          myHubTicketsTitle, myHubTitle, myHubUserPicture);
    }
    // This turns the numeric id into its resource name for the message, in the package:type/entry
    // form, for example "co.fenlafen.android:id/my_hub_title". The id always comes from R, so the
    // lookup has a name to find.
    String missingId = rootView.getResources().getResourceName(id);
    // The block's only normal exit is the return above, so this line runs only after a break. Each
    // failure reports one id, and throwing rather than returning null keeps the non-null contract
    // of bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
