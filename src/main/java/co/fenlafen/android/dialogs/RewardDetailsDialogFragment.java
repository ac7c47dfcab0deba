/*
 * Builds a dialog that shows a reward, taken either from a bounty or from a reward stored in the
 * fragment arguments. The static show methods put the bounty or the reward into the bundle, and
 * onCreateDialog reads them back. It then picks one of four layouts: a classified price, a plain
 * trophy, a badge, or a voucher or promotion deal with old and new prices. Deal layouts go through
 * refreshContent, which starts a countdown and wires up the buy button. For promotions that only
 * happens after tagPromotion answers through PromotionTagConsumer and handleDealBountyResult.
 * onPromotionEnded shows the ended label, disables the button and dismisses the dialog three
 * seconds later.
 */
package co.fenlafen.android.dialogs;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Badges;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.DealInfo;
import co.fenlafen.android.model.Price;
import co.fenlafen.android.model.Promotion;
import co.fenlafen.android.model.PromotionInfo;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.model.Voucher;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.shop.ShoppingCartHelper;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.BaseDialogFragment;
import co.fenlafen.android.ui.MediaView;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.CurrencyUtils;
import co.fenlafen.android.util.ObjectUtil;
import co.fenlafen.android.util.RewardUtils;
import co.fenlafen.android.util.ShopUtils;
import co.fenlafen.android.util.SyncFetchUtil;
import co.fenlafen.android.util.ViewUtils;

import com.airbnb.lottie.LottieAnimationView;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class RewardDetailsDialogFragment extends BaseDialogFragment {
    /**
     * Returns the base dialog with no content when the arguments hold neither a bounty with a
     * reward nor a reward. In every other case it fills the content view, sizes the media
     * container and sets the description text.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog result = super.onCreateDialog(savedInstanceState);
        ViewUtils.removeTitle(result);
        String bountyConditionText = null;
        Bounty.BountyType bountyType = Bounty.BountyType.NONE;
        Bounty bounty = BundleUtil.getBountyFromBundle(getArguments());
        Reward reward;
        // A condition text exists only when a bounty was passed. Later it becomes the "you can
        // earn X for Y" sentence, so a dialog opened from a bare reward never shows it.
        if (bounty != null) {
            bountyType = bounty.getTypeAsEnum();
            reward = bounty.getReward();
            bountyConditionText = getString(getRewardConditionId(bountyType));
        } else {
            reward = BundleUtil.getRewardFromBundle(getArguments());
        }
        if (reward == null) {
            return result;
        }
        View content = View.inflate(getContext(), R.layout.reward_details_dialog_layout, null);
        result.setContentView(content);
        View container = content.findViewById(R.id.dialog_reward_media_container);
        LottieAnimationView lottieView = content.findViewById(R.id.dialog_reward_animation);
        MediaView mediaView = content.findViewById(R.id.dialog_reward_icon);
        TextView label = content.findViewById(R.id.dialog_reward_label_tv);
        TextView description = content.findViewById(R.id.dialog_reward_description_tv);
        View actionButton = content.findViewById(R.id.dialog_reward_action_btn);
        String displayPrice = CurrencyUtils.formatReward(requireContext(), reward);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) container.getLayoutParams();
        int height;
        String badgeOnlyDescription = null;
        String badgeDescription = null;
        // Classified bounties show their price in the label and credit the bounty's display author
        // in the description. They get a 180dp square container with 40dp padding around the offer
        // animation.
        if (bountyType == Bounty.BountyType.CLASSIFIED) {
            label.setText(displayPrice);
            badgeDescription = getString(R.string.msg_reward_price_description, ViewUtils.getDisplayAuthor(bounty).getName());
            height = ViewUtils.dpToPx(getContext(), 180);
            params.width = params.height = height;
            int padding = ViewUtils.dpToPx(getContext(), 40);
            container.setPadding(padding, padding, padding, padding);
            lottieView.setAnimation(R.raw.local_offer_animation);
        } else {

            boolean hasBadges = reward.hasBadges();
            boolean hasVouchers = reward.hasVouchers();
            boolean hasPromotions = reward.hasPromotions();
            boolean thereAreRewards = hasBadges || hasVouchers || hasPromotions;
            // With no badges, vouchers or promotions, a trophy animation fills a 300dp square. The
            // description is the earn sentence, or empty when no condition text exists.
            if (!thereAreRewards) {
                if (TextUtils.isEmpty(bountyConditionText)) {
                    badgeOnlyDescription = "";
                } else {
                    badgeOnlyDescription = getString(R.string.you_can_earn_frm_for_frm, displayPrice, bountyConditionText);
                }
                lottieView.setAnimation(R.raw.reward_trophy_animation);
                height = ViewUtils.dpToPx(getContext(), 300);
                params.width = params.height = height;
            } else {

                String imageUrl = null;
                // Only the first effective badge is shown. If its price formats to empty, the
                // sentence names "this badge" instead, and without a condition the badge price
                // alone becomes the extra description.
                if (hasBadges) {
                    label.setText(displayPrice);
                    Badges.Badge badge = ObjectUtil.getFirst(reward.getEffectiveBadges());
                    badgeDescription = StringUtils.trimToEmpty(badge.getInfo().getDescription());

                    String displayBadgePrice = CurrencyUtils.formatReward(requireContext(), badge.getReward(), "");
                    badgeOnlyDescription = displayBadgePrice;
                    String whichBadgeString = TextUtils.isEmpty(displayBadgePrice) ? getString(R.string.lbl_this_badge) : displayBadgePrice;
                    if (!TextUtils.isEmpty(bountyConditionText)) {
                        badgeOnlyDescription = getString(R.string.you_can_earn_frm_for_frm, whichBadgeString, bountyConditionText);
                    }
                    // The badge's image is preferred, and its icon is used only when the image is
                    // empty.
                    imageUrl = StringUtils.firstNonEmpty(
                            badge.getInfo().getImage(),
                            badge.getInfo().getIcon()
                    );
                } else {
                    // node is the struck-through old price and top is the price the user pays;
                    // populateOldAndNewPrice below shows them in that order.
                    Price node = null;
                    Price top = null;
                    View pricesContainer = content.findViewById(R.id.dialog_reward_prices_container);
                    pricesContainer.setVisibility(View.VISIBLE);
                    if (hasVouchers) {
                        Voucher voucher = ObjectUtil.getFirst(reward.getVouchers());
                        PromotionInfo.ProductInfo info = voucher.getPromotionInfo().getProducts().get(0);
                        top = info.getAsPrice();
                        float percentageDiscount = voucher.getPromotionInfo().getDiscountInfo().getPercentageDiscount();
                        // The old price is worked back from the discounted one. For example, top
                        // 75 with a 0.25 discount gives 75 × 1/0.75 = 100.
                        node = Price.multiply(top, 1 / (1 - percentageDiscount));
                        // This placeholder bounty carries only the product id. When it has no
                        // product, refreshContent's click handler fetches the full bounty by that
                        // id before buying.
                        Bounty dealBounty = new Bounty();
                        dealBounty.setId(info.getProductId());
                        if (StringUtils.isEmpty(voucher.getDescription())) {
                            // The fallback text rounds the percentage down by an int cast, so a
                            // discount of 0.333 shows as 33.
                            badgeDescription = getString(R.string.msg_voucher_promo_frm, (int) (100.0f * percentageDiscount));
                        } else {
                            badgeDescription = voucher.getDescription();
                        }
                        String couponCode = voucher.getPromotionInfo().getCouponCode();
                        imageUrl = info.getImage();
                        // Vouchers carry their own expiry, so the countdown and buy button are set
                        // up at once, without a service call.
                        refreshContent(label, actionButton, result, percentageDiscount, couponCode, dealBounty, voucher.getExpiresAt());
                    } else {
                        // Promotions use their first product. The MSRP is the old price and the
                        // variant price is the new one, and the discount stays 0 when the
                        // promotion has none.
                        Promotion promotion = ObjectUtil.getFirst(reward.getPromotions());
                        Bounty dealBounty = ObjectUtil.getFirst(promotion.getProducts());
                        node = dealBounty.getProduct().getTopLevelVariant().getMsrp();
                        float discount = 0.0f;
                        if (promotion.getDiscount() != null) {
                            discount = promotion.getDiscount().getPercentageDiscount();
                        }
                        top = dealBounty.getProduct().getTopLevelVariant().getPrice();
                        if (StringUtils.isEmpty(promotion.getDescription())) {
                            badgeDescription = getString(R.string.msg_voucher_promo_frm, (int) (100.0f * discount));
                        } else {
                            badgeDescription = promotion.getDescription();
                        }
                        float finalDiscount = discount;
                        String couponCode = promotion.getCouponCode();
                        imageUrl = dealBounty.getProduct().getImageUrl();
                        ShopUtils.priceDebug(requireActivity(), dealBounty.getProduct().getTopLevelVariant(), "promotion=[" + promotion + "]\n");
                        // The countdown and buy button for a promotion appear only when this
                        // tagging call answers. Until then the action button keeps its layout
                        // default.
                        Services.get().getUserService().tagPromotion(promotion.getId(), new PromotionTagConsumer(this, label, actionButton, result, finalDiscount, couponCode, dealBounty));
                    }

                    ShopUtils.populateOldAndNewPrice(content.findViewById(R.id.dialog_reward_old_price_tv),
                            content.findViewById(R.id.dialog_reward_new_price_tv),
                            node,
                            top,
                            R.color.edge_grey,
                            R.color.color_black);
                }

                // Badge and deal media use a 4:3 box 300dp wide. For example, if 300dp is 900px,
                // the height is (int) 675.0 = 675px.
                height = ViewUtils.dpToPx(getContext(), 300);
                params.width = height;
                params.height = (int) (3.0f * height / 4.0f);
                mediaView.setVisibility(View.VISIBLE);
                // populate reports the media type it loaded, and the type decides whether the
                // separate Lottie view stays and how big the media is.
                MediaView.MediaType type = mediaView.populate(getActivity(), imageUrl, false);


                ViewGroup.LayoutParams mediaParams = mediaView.getLayoutParams();
                switch (type) {
                    // A Lottie media item plays its own animation, so the separate Lottie view is
                    // hidden.
                    case LOTTIE:
                        lottieView.setVisibility(View.GONE);
                        break;
                    // Video fills the whole 4:3 container, and the separate animation view is
                    // hidden.
                    case VIDEO:
                        lottieView.setVisibility(View.GONE);
                        mediaParams.width = params.width;
                        mediaParams.height = params.height;
                        break;
                    // A plain image is shown at 250×200dp over a larger 340×255dp spark animation,
                    // which stays visible behind it.
                    case DEFAULT:
                        lottieView.setAnimation(R.raw.spark_animation);
                        mediaParams.width = ViewUtils.dpToPx(getContext(), 250);
                        mediaParams.height = ViewUtils.dpToPx(getContext(), 200);

                        ViewGroup.LayoutParams lottieParams = lottieView.getLayoutParams();
                        lottieParams.width = ViewUtils.dpToPx(getContext(), 340);
                        lottieParams.height = ViewUtils.dpToPx(getContext(), 255);
                        lottieView.setLayoutParams(lottieParams);
                        break;
                }

                mediaView.setLayoutParams(mediaParams);

            }
        }
        // The same height value is logged for both width and height.
        Timber.d("width = %s height = %s", height, height);
        container.setLayoutParams(params);


        // badgeDescription is the header and badgeOnlyDescription is the extra line. When both are
        // set they are joined with a blank line, for example "Gold badge" + "You can earn…" gives
        // "Gold badge\n\nYou can earn…". When both are empty, the description view is hidden.
        if (TextUtils.isEmpty(badgeDescription)) {
            if (TextUtils.isEmpty(badgeOnlyDescription)) {
                description.setVisibility(View.GONE);
                badgeOnlyDescription = "";
            }
        } else {
            if (TextUtils.isEmpty(badgeOnlyDescription)) {
                badgeOnlyDescription = badgeDescription;
            } else {
                badgeOnlyDescription = badgeDescription + "\n\n" + badgeOnlyDescription;
            }
        }

        // Only the text after the header is bold, and StringUtils.length counts null as 0. With a
        // 10-character header and a 40-character result, characters 10 to 40 are bold, which
        // includes the blank line. With no header the whole text is bold, and when the text is
        // only the header, nothing is bold.
        if (StringUtils.length(badgeDescription) < StringUtils.length(badgeOnlyDescription)) {
            SpannableString spannableString = new SpannableString(badgeOnlyDescription);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), StringUtils.length(badgeDescription), StringUtils.length(badgeOnlyDescription), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            description.setText(spannableString);
        } else {
            description.setText(badgeOnlyDescription);
        }

        // The animation plays once when the dialog opens, and a tap on it replays it. Layouts that
        // hid the Lottie view skip this.
        if (lottieView.getVisibility() == View.VISIBLE) {
            lottieView.setOnClickListener(v -> {
                lottieView.playAnimation();
            });
            lottieView.playAnimation();
        }

        // A transparent window background lets only the inflated layout's own shapes show.
        if (result.getWindow() != null) {
            result.getWindow().setBackgroundDrawableResource(R.color.color_transparent);
        }

        return result;
    }

    /**
     * Maps a bounty type to the condition wording in the earn sentence. NONE and any type not
     * listed fall to the challenge wording.
     */
    @StringRes
    private static int getRewardConditionId(@NonNull Bounty.BountyType bountyType) {
        switch (bountyType) {
            case MCQ:
                return R.string.lbl_mcq_reward_condition;
            case SURVEY:
                return R.string.lbl_survey_reward_condition;
            case SCORE:
                return R.string.lbl_score_reward_condition;
            case CHECKLIST:
                return R.string.lbl_checklist_reward_condition;
            default:
                return R.string.lbl_challenge_reward_condition;
        }
    }

    /**
     * Shows the enlarged 30sp label, then either marks the deal ended or starts the countdown and
     * wires the buy button. A null or negative expiry leaves millisToExpiry at 0, and anything up
     * to one second counts as ended. For example, an expiry 800ms away ends the promotion at once.
     */
    private void refreshContent(TextView label, View actionButton, Dialog result, float finalDiscount, String couponCode, Bounty bounty, Long ttlExpiresAt) {
        actionButton.setVisibility(View.VISIBLE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.convertToPx(getContext(), TypedValue.COMPLEX_UNIT_SP, 30));
        label.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin));
        long millisToExpiry = 0;
        if (ttlExpiresAt != null && ttlExpiresAt >= 0) {
            millisToExpiry = ttlExpiresAt - System.currentTimeMillis();
        }
        if (millisToExpiry <= 1000L) {
            onPromotionEnded(label, actionButton);
        } else {
            actionButton.setEnabled(true);
            // The countdown updates the label and calls onPromotionEnded when time runs out, so
            // the button is disabled even while the dialog is still open.
            RewardUtils.setupRemainingTime(this, label, millisToExpiry, () -> {
                onPromotionEnded(label, actionButton);
            });

            // The button is disabled before buying, so repeated taps cannot start a second
            // purchase. A fetch that yields no bounty shows an error toast and enables the button
            // again. A product bounty hides the dialog, starts the purchase with the discount, and
            // dismisses the fragment once the purchase finishes.
            actionButton.setOnClickListener(v -> {
                BaseService.Consumer<Bounty> buyConsumer = b -> {
                    if (b == null) {
                        Salute.error(getContext(), R.string.gen_try_again, Toast.LENGTH_SHORT).show();
                        actionButton.setEnabled(true);
                    } else {
                        result.hide();
                        ShoppingCartHelper shoppingCartHelper = new ShoppingCartHelper(getActivity(), b, finalDiscount);
                        shoppingCartHelper.buyProduct(this::dismissAllowingStateLoss);
                    }
                };
                actionButton.setEnabled(false);
                if (bounty.getProduct() != null) {
                    buyConsumer.accept(bounty);
                } else {
                    Bundle args = new Bundle();
                    BundleUtil.addBountyIdToBundle(args, bounty.getId());
                    SyncFetchUtil.fetchArgBounty(getContext(), this, args, buyConsumer);
                }
            });
        }
    }

    /**
     * A static entry point that lets PromotionTagConsumer reach the private handler on the given
     * fragment instance.
     */
    public static void onDealBountyResult(RewardDetailsDialogFragment that, TextView label, View actionButton, Dialog result, float finalDiscount, String couponCode, Bounty bounty, BaseService.Result deal) {
        that.handleDealBountyResult(label, actionButton, result, finalDiscount, couponCode, bounty, deal);
    }

    private void handleDealBountyResult(TextView label, View actionButton, Dialog result, float finalDiscount, String couponCode, Bounty bounty, BaseService.Result deal) {
        // A missing result, missing data or missing deal bounty all count as an ended promotion.
        // The data is assumed to be a Promotion.DealBounty.
        if (deal == null || !deal.hasData() || ((Promotion.DealBounty) deal.getData()).getDealBounty() == null) {
            onPromotionEnded(label, actionButton);
        } else {
            Bounty updatedBounty = ((Promotion.DealBounty) deal.getData()).getDealBounty();
            DealInfo dealInfo = updatedBounty.getAsDealInfo();
            if (dealInfo == null) {
                onPromotionEnded(label, actionButton);
            } else {
                // updatedBounty is used only for its expiry, and the countdown and purchase still
                // use the bounty passed in. A null expiry is replaced with the current time, which
                // leaves about 0ms to expiry, so refreshContent marks the promotion ended.
                refreshContent(label, actionButton, result, finalDiscount, couponCode,
                        bounty,
                        dealInfo.getTtlExpiresAt() == null ? System.currentTimeMillis() : dealInfo.getTtlExpiresAt());
            }
        }
    }

    /**
     * The dismissal is posted to the main looper 3000ms later so the user can read the ended label
     * first. dismissAllowingStateLoss still goes through if the fragment's state has already been
     * saved by then.
     */
    private void onPromotionEnded(TextView label, View actionButton) {
        label.setVisibility(View.VISIBLE);
        label.setText(R.string.lbl_promotion_ended);
        actionButton.setEnabled(false);
        (new Handler(Looper.getMainLooper())).postDelayed(this::dismissAllowingStateLoss, 3000);
    }


    /**
     * Opens the dialog for a bounty. onCreateDialog takes the reward from the bounty and also uses
     * the bounty's type for the condition text and the classified layout.
     */
    public static void show(BaseActivity baseActivity, Bounty bounty) {
        show(baseActivity, bounty, null);
    }

    /**
     * Stores whichever of the bounty and the reward is non-null. onCreateDialog checks the bounty
     * first, so when a bounty is present the reward is read from it.
     */
    private static void show(BaseActivity baseActivity, @Nullable Bounty bounty, @Nullable Reward reward) {
        RewardDetailsDialogFragment fragment = new RewardDetailsDialogFragment();
        Bundle args = new Bundle();
        if (bounty != null) {
            BundleUtil.addBountyToBundle(args, bounty);
        }
        if (reward != null) {
            BundleUtil.addRewardToBundle(args, reward);
        }
        fragment.setArguments(args);
        fragment.show(baseActivity.getSupportFragmentManager(), "reward_dialog_fragment");
    }


    /**
     * Opens the dialog for a bare reward. With no bounty, there is no condition sentence and the
     * classified layout is never chosen.
     */
    public static void show(BaseActivity baseActivity, Reward reward) {
        show(baseActivity, null, reward);

    }

}
