/*
 * Loads a fixed set of colors, drawables and pixel sizes from a Context once, in the constructor,
 * and hands them out through public final fields and matching getters, so rows and labels need not
 * look them up again. Two decorate methods and one color lookup turn bounty data into label
 * styling. decorateFundingLabel picks a funded or funding look from three Reward amounts.
 * decorateStatusLabel maps a BountyUserState to text, text color and background, and
 * getRewardColorByBountyState maps the same states to a text color. When a cached background
 * offers a constant state, the decorate methods give each view its own copy of it.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyUserState;
import co.fenlafen.android.model.Reward;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.Locale;

import timber.log.Timber;

/**
 * One instance holds resources resolved against the Context passed to the constructor. Every field
 * is final, so values stay as first loaded even if the configuration later changes; a new instance
 * is needed to pick up different resources.
 */
public class ResCache {
  @ColorInt
  public final int mColorAccent;
  /**
   * Like every Drawable field here, this is one shared instance. The getter hands out this same
   * object, so a bounds, alpha or tint change made by one caller shows up for all of them.
   */
  public final Drawable mWhiteRect;
  public final int mColorWhite50;
  public final int mColorWhite20;
  public final int mColorWhite;
  public final int mColorBlack70;
  public final int mColorBlack60;
  public final int mColorBlack50;
  public final int mColorBlack40;
  public final int mColorBlack25;
  public final int mColorBlack20;
  public final int mColorBlack;
  public final Drawable mTransparentStrokeBlack20OpRect;
  public final Drawable mOrangeRect;
  public final Drawable mBlackRect;
  public final Drawable mRedRect;
  public final Drawable mBlack25OpRect;
  public final Drawable mBlueRect;
  public final Drawable mGreenRect;
  @ColorInt
  public final int mColorEdgeOrange;
  @ColorInt
  public final int mColorEdgeRed;
  @ColorInt
  public final int mColorLightGrey;
  @ColorInt
  public final int mColorYellow;
  public final Drawable mDrawableComment;
  public final Drawable mDrawableRate;
  @ColorInt
  public final int mEdgeGreenColor;
  @ColorInt
  public final int mEdgeBlueColor;
  @ColorInt
  public final int mEdgePurpleColor;
  @ColorInt
  public final int mRepliesCountColor;
  @ColorInt
  public final int mColorComment;
  @ColorInt
  public final int mColorGreyNotifDesc;
  @ColorInt
  public final int mColorLighterGrey;
  @ColorInt
  public final int mColorDarkGrey;
  public final Drawable mBundleIndicator;
  public final Drawable mAlbumIndicator;
  public final Drawable mDrawableRespond;
  /**
   * The icon drawables are built with only a Context and a Google Material icon; no size or color
   * is set here. Any size or color a caller sets stays on this one shared instance.
   */
  public final IconicsDrawable mVoucherDrawable;
  public final Drawable mRoundedTop;
  public final Drawable mBlackRoundedTop;
  public final Drawable mRoundedBottom;
  /**
   * Dimension fields hold whole pixels from getDimensionPixelSize, which rounds the resource value
   * for the current display density.
   */
  public final int mRoundedSeparatorOffset;
  public final int mSpaceOffset;
  public final IconicsDrawable mPhoneDrawable;
  public final IconicsDrawable mTabletDrawable;
  public final Drawable mDivider;
  /**
   * Loaded from the general main_margin_large dimension, so changing that margin also moves this
   * divider offset.
   */
  public final int mBountyDividerLeftOffset;

  /**
   * Resolves every resource once. ContextCompat.getColor and getDrawable follow the Context's
   * theme and configuration. A resource id that cannot be found throws Resources.NotFoundException
   * here rather than at first use.
   */
  public ResCache(Context context) {
    // misc

    mColorAccent = ContextCompat.getColor(context, R.color.colorAccent);

    mColorYellow = ContextCompat.getColor(context, R.color.edge_warn);

    mColorEdgeRed = ContextCompat.getColor(context, R.color.edge_red);

    mColorEdgeOrange = ContextCompat.getColor(context, R.color.edge_orange);

    mEdgeGreenColor = ContextCompat.getColor(context, R.color.edge_green);

    mEdgeBlueColor = ContextCompat.getColor(context, R.color.edge_blue);

    mEdgePurpleColor = ContextCompat.getColor(context, R.color.edge_purple);

    // colors

    mColorWhite50 = ContextCompat.getColor(context, R.color.color_white_50op);

    mColorWhite20 = ContextCompat.getColor(context, R.color.color_white_20op);

    mColorWhite = ContextCompat.getColor(context, R.color.color_white);

    mColorBlack70 = ContextCompat.getColor(context, R.color.color_black_70op);

    mColorBlack60 = ContextCompat.getColor(context, R.color.color_black_60op);

    mColorBlack50 = ContextCompat.getColor(context, R.color.color_black_50op);

    mColorBlack40 = ContextCompat.getColor(context, R.color.color_black_40op);

    mColorBlack25 = ContextCompat.getColor(context, R.color.color_black_25op);

    mColorBlack20 = ContextCompat.getColor(context, R.color.color_black_20op);

    mColorBlack = ContextCompat.getColor(context, R.color.color_black);

    mColorLightGrey = ContextCompat.getColor(context, R.color.edge_light_grey);

    mColorLighterGrey = ContextCompat.getColor(context, R.color.edge_lighter_grey);

    mColorComment = ContextCompat.getColor(context, R.color.comment_color);

    mRepliesCountColor = ContextCompat.getColor(context,
        R.color.replies_count_color);

    mColorGreyNotifDesc =
        ContextCompat.getColor(context, R.color.color_grey_notif_desc);

    mColorDarkGrey = ContextCompat.getColor(context, R.color.edge_dark_grey);

    // rectangle background

    mWhiteRect = ContextCompat.getDrawable(context, R.drawable.bg_white_rect);

    mTransparentStrokeBlack20OpRect =
        ContextCompat.getDrawable(context,
            R.drawable.bg_transp_stroke_black_20op_rect);

    mOrangeRect = ContextCompat.getDrawable(context, R.drawable.bg_orange_rect);

    mRedRect = ContextCompat.getDrawable(context, R.drawable.bg_red_rect);

    mBlack25OpRect = ContextCompat
        .getDrawable(context, R.drawable.bg_black_25op_rect);

    mBlueRect = ContextCompat.getDrawable(context, R.drawable.bg_blue_rect);

    mGreenRect = ContextCompat.getDrawable(context, R.drawable.bg_green_rect);

    mBlackRect = ContextCompat.getDrawable(context, R.drawable.bg_black_rect);

    // drawables

    mDrawableComment = ContextCompat.getDrawable(context,
        R.drawable.ic_btn_comment);

    mDrawableRate =
        ContextCompat.getDrawable(context, R.drawable.ic_btn_rate);

    mDrawableRespond = ContextCompat
        .getDrawable(context, R.drawable.ic_btn_response);

    mVoucherDrawable = new IconicsDrawable(context, GoogleMaterial.Icon.gmd_card_giftcard);

    mTabletDrawable = new IconicsDrawable(context, GoogleMaterial.Icon.gmd_tablet);

    mPhoneDrawable = new IconicsDrawable(context, GoogleMaterial.Icon.gmd_phone_android);

    mRoundedTop = ContextCompat.getDrawable(context, R.drawable.rounded_top);

    mBlackRoundedTop =
        ContextCompat.getDrawable(context, R.drawable.black_rounded_top);

    mRoundedBottom =
        ContextCompat.getDrawable(context, R.drawable.rounded_bottom);

    mBundleIndicator =
        ContextCompat.getDrawable(context, R.drawable.bundle_bottom);

    mAlbumIndicator =
        ContextCompat.getDrawable(context, R.drawable.album_bottom);

    mDivider = ContextCompat.getDrawable(context, R.drawable.line_separator);

    mRoundedSeparatorOffset = context.getResources()
        .getDimensionPixelSize(R.dimen.rounded_separator_offset);

    mBountyDividerLeftOffset = context.getResources()
        .getDimensionPixelSize(R.dimen.main_margin_large);

    // dimens

    mSpaceOffset = context.getResources().getDimensionPixelSize(R.dimen.space_offset);
  }

  public void decorateFundingLabel(@NonNull TextView fundingLabel,
                                   @NonNull Reward balance, @NonNull Reward total,
                                   @NonNull Reward target) {
    // When Reward.compare puts balance level with null, the total amount stands in for it. The
    // funded check below is then made against total instead of balance.
    if (Reward.compare(null, balance, true) == 0) {
      balance = total;
    }
    // The label counts as funded when compare(target, balance) returns zero or more. For example,
    // a result of 1 or 0 gives white text on the green rect labelled lbl_funded; -1 gives
    // black-60% text on the outlined rect labelled lbl_funding.
    boolean isFundingCompleted = Reward.compare(target, balance, true) >= 0;
    @StringRes int bountyFundingStateLabel = isFundingCompleted ? R.string.lbl_funded
        : R.string.lbl_funding;
    fundingLabel.setText(bountyFundingStateLabel);
    @ColorInt int fundingLabelTextColor = isFundingCompleted ? mColorWhite
        : mColorBlack60;
    fundingLabel.setTextColor(fundingLabelTextColor);
    Drawable fundingLabelBackground = isFundingCompleted ? getGreenRect()
        : getTransparentStrokeBlack20OpRect();
    // A fresh Drawable built from the cached one's constant state keeps this view's bounds and
    // callback off the shared instance that other views use. When there is no constant state, the
    // shared instance is set directly.
    Drawable.ConstantState fundingLabelBgState = fundingLabelBackground.getConstantState();
    fundingLabel.setBackground(fundingLabelBgState != null
        ? fundingLabelBgState.newDrawable(fundingLabel.getResources()) : fundingLabelBackground);
  }

  /**
   * Sets text, text color and background from the state. Visibility is only ever set to GONE here,
   * never back to visible, so a caller reusing a label that was hidden earlier must show it again
   * itself. A null state throws NullPointerException at the switch.
   */
  public void decorateStatusLabel(TextView statusLabel,
                                  BountyUserState bountyUserState, String bountyUserStateCustom) {
    final Context context = statusLabel.getContext();
    @ColorInt
    final int labelTextColor;
    CharSequence statusText;
    Drawable labelBg;
    // labelTextColor is final, so each case that breaks must assign it exactly once. The compiler
    // rejects a new case that forgets to assign it, or any of the other locals read after the
    // switch.
    switch (bountyUserState) {
      case NONE:
        labelTextColor = mColorWhite;
        labelBg = getRedRect();
        statusText = context.getText(R.string.bounty_state_none);
        break;
      case OUT_DRAFT:
      case OUT_RETRACTED:
        labelTextColor = mColorWhite;
        labelBg = getBlack25OpRect();
        statusText = context.getText(R.string.bounty_state_draft);
        break;
      case OUT_REJECTED:
        labelTextColor = mColorEdgeOrange;
        labelBg = getBlackRect();
        statusText = context.getText(R.string.bounty_state_rejected);
        break;
      case OUT_ACTIVE:
        labelTextColor = mColorWhite;
        labelBg = getBlack25OpRect();
        statusText = context.getText(R.string.bounty_state_active);
        break;
      case IN_ACTIVE:
      case IN_REBOUNTIED:
        labelTextColor = mColorBlack60;
        labelBg = getTransparentStrokeBlack20OpRect();
        statusText = context.getText(R.string.bounty_state_active);
        break;
      case IN_WIP:
        labelTextColor = mColorBlack60;
        labelBg = getTransparentStrokeBlack20OpRect();
        statusText = context.getText(R.string.bounty_state_on_it);
        break;
      case IN_TALENT_INTERESTED:
        labelTextColor = mColorBlack60;
        labelBg = getTransparentStrokeBlack20OpRect();
        statusText = context.getText(R.string.bounty_state_interested);
        break;
      // These two states hide the label and return before any styling, leaving its previous text,
      // color and background in place.
      case IN_TALENT_PENDING:
      case IN_TALENT_REJECTED:
        statusLabel.setVisibility(View.GONE);
        return;
      case OUT_SCHEDULED:
        labelTextColor = mColorWhite;
        labelBg = getOrangeRect();
        statusText = context.getText(R.string.bounty_state_scheduled);
        break;
      case OUT_POSTED:
        labelTextColor = mColorBlack60;
        labelBg = getTransparentStrokeBlack20OpRect();
        statusText = context.getText(R.string.bounty_state_posted);
        break;
      case IN_PAUSED:
      case OUT_PAUSED:
        labelTextColor = mColorWhite;
        labelBg = getBlack25OpRect();
        statusText = context.getText(R.string.bounty_state_paused);
        break;
      case IN_CLOSED:
      case OUT_CLOSED:
      case OUT_EXPIRED:
      case IN_EXPIRED:
        labelTextColor = mColorWhite;
        labelBg = getBlack25OpRect();
        statusText = context.getText(R.string.bounty_state_closed);
        break;
      case OUT_ARCHIVED:
        labelTextColor = mColorWhite;
        labelBg = getBlack25OpRect();
        statusText = context.getText(R.string.bounty_state_archived);
        break;
      case IN_RECEIVED:
        labelTextColor = mEdgeGreenColor;
        labelBg = getWhiteRect();
        statusText = context.getText(R.string.bounty_state_received);
        break;
      case UNKNOWN:
        // A non-empty custom string replaces the localized text and is shown white on red, the
        // same look as NONE.
        if (!TextUtils.isEmpty(bountyUserStateCustom)) {
          labelTextColor = mColorWhite;
          labelBg = getRedRect();
          // Locale.US keeps upper-casing the same on every device, independent of locale-specific
          // rules such as Turkish dotted and dotless i.
          String upper = bountyUserStateCustom.toUpperCase(Locale.US);
          statusText = upper;
          break;
        }
        statusLabel.setVisibility(View.GONE);
        // hidden, but still given the NONE look
        labelTextColor = mColorWhite;
        labelBg = getRedRect();
        statusText = context.getText(R.string.bounty_state_none);
        break;
      // Reached only for enum values not listed above. It hides the label and logs a warning
      // instead of throwing.
      default:
        statusLabel.setVisibility(View.GONE);
        Timber.w("Unknown state: %s", bountyUserState);
        return;
    }
    statusLabel.setTextColor(labelTextColor);
    // Same per-view copy of the cached background as in decorateFundingLabel.
    Drawable.ConstantState labelBgState = labelBg.getConstantState();
    statusLabel.setBackground(labelBgState != null
        ? labelBgState.newDrawable(context.getResources()) : labelBg);
    statusLabel.setText(statusText);
  }

  public Drawable getAlbumIndicator() {
    return mAlbumIndicator;
  }

  public Drawable getBlack25OpRect() {
    return mBlack25OpRect;
  }

  public Drawable getBlackRect() {
    return mBlackRect;
  }

  public Drawable getBlackRoundedTop() {
    return mBlackRoundedTop;
  }

  public Drawable getBlueRect() {
    return mBlueRect;
  }

  public int getBountyDividerLeftOffset() {
    return mBountyDividerLeftOffset;
  }

  public Drawable getBundleIndicator() {
    return mBundleIndicator;
  }

  public int getColorAccent() {
    return mColorAccent;
  }

  public int getColorBlack() {
    return mColorBlack;
  }

  public int getColorBlack20() {
    return mColorBlack20;
  }

  public int getColorBlack25() {
    return mColorBlack25;
  }

  public int getColorBlack40() {
    return mColorBlack40;
  }

  public int getColorBlack50() {
    return mColorBlack50;
  }

  public int getColorBlack60() {
    return mColorBlack60;
  }

  public int getColorBlack70() {
    return mColorBlack70;
  }

  public int getColorComment() {
    return mColorComment;
  }

  public int getColorDarkGrey() {
    return mColorDarkGrey;
  }

  public int getColorEdgeOrange() {
    return mColorEdgeOrange;
  }

  public int getColorEdgeRed() {
    return mColorEdgeRed;
  }

  public int getColorGreyNotifDesc() {
    return mColorGreyNotifDesc;
  }

  public int getColorLightGrey() {
    return mColorLightGrey;
  }

  public int getColorLighterGrey() {
    return mColorLighterGrey;
  }

  public int getColorWhite() {
    return mColorWhite;
  }

  public int getColorWhite20() {
    return mColorWhite20;
  }

  public int getColorWhite50() {
    return mColorWhite50;
  }

  public int getColorYellow() {
    return mColorYellow;
  }

  public Drawable getDivider() {
    return mDivider;
  }

  public Drawable getDrawableComment() {
    return mDrawableComment;
  }

  public Drawable getDrawableRate() {
    return mDrawableRate;
  }

  public Drawable getDrawableRespond() {
    return mDrawableRespond;
  }

  public int getEdgeBlueColor() {
    return mEdgeBlueColor;
  }

  public int getEdgeGreenColor() {
    return mEdgeGreenColor;
  }

  public int getEdgePurpleColor() {
    return mEdgePurpleColor;
  }

  /**
   * Used by decorateFundingLabel for the funded state. This returns the shared instance, which
   * that method copies before setting it on the view.
   */
  public Drawable getGreenRect() {
    return mGreenRect;
  }

  public Drawable getOrangeRect() {
    return mOrangeRect;
  }

  public IconicsDrawable getPhoneDrawable() {
    return mPhoneDrawable;
  }

  public Drawable getRedRect() {
    return mRedRect;
  }

  public int getRepliesCountColor() {
    return mRepliesCountColor;
  }

  /**
   * Sorts states into three text colors. Full black covers the incoming work-in-progress, active,
   * rebountied and talent states, OUT_REJECTED, OUT_POSTED, NONE and UNKNOWN. 40% black covers
   * drafts, retracted, outgoing active, scheduled, paused, closed, expired and archived. Only
   * IN_RECEIVED returns white. For example, OUT_PAUSED returns mColorBlack40 and IN_WIP returns
   * mColorBlack.
   */
  @ColorInt
  public int getRewardColorByBountyState(
      @NonNull BountyUserState bountyUserState) {
    switch (bountyUserState) {
      case IN_WIP:
      case OUT_REJECTED:
      case IN_TALENT_REJECTED:
      case IN_ACTIVE:
      case IN_REBOUNTIED:
      case IN_TALENT_INTERESTED:
      case OUT_POSTED:
      case IN_TALENT_PENDING:
        return mColorBlack;
      case OUT_DRAFT:
      case OUT_RETRACTED:
      case OUT_ACTIVE:
      case OUT_EXPIRED:
      case IN_EXPIRED:
        return mColorBlack40;
      case OUT_SCHEDULED:
        return mColorBlack40;
      case OUT_PAUSED:
      case IN_PAUSED:
        return mColorBlack40;
      case OUT_CLOSED:
      case IN_CLOSED:
        return mColorBlack40;
      case OUT_ARCHIVED:
        return mColorBlack40;
      case IN_RECEIVED:
        return mColorWhite;
      case NONE:
      case UNKNOWN:
        return mColorBlack;
      // Any state not listed above logs a warning and falls back to full black, the same color as
      // NONE and UNKNOWN.
      default:
        Timber.w("Unknown state: %s", bountyUserState);
        return mColorBlack;
    }
  }

  public Drawable getRoundedBottom() {
    return mRoundedBottom;
  }

  public int getRoundedSeparatorOffset() {
    return mRoundedSeparatorOffset;
  }

  public Drawable getRoundedTop() {
    return mRoundedTop;
  }

  public int getSpaceOffset() {
    return mSpaceOffset;
  }

  public IconicsDrawable getTabletDrawable() {
    return mTabletDrawable;
  }

  /**
   * Outlined background used for the funding label and for the incoming active, work-in-progress,
   * interested and OUT_POSTED status labels.
   */
  public Drawable getTransparentStrokeBlack20OpRect() {
    return mTransparentStrokeBlack20OpRect;
  }

  public IconicsDrawable getVoucherDrawable() {
    return mVoucherDrawable;
  }

  public Drawable getWhiteRect() {
    return mWhiteRect;
  }
}
