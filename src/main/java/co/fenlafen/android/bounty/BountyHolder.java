/*
 * Binds one Bounty into a RecyclerView card, either as a compact stream item or as a full details
 * view, chosen once by the display mode given to the constructor. The constructor looks up every
 * child view a single time. setBounty is the per-binding entry point: it stores the bounty in
 * mBounty, then fills the rebounty prefix, author header, description, reward and badges,
 * notification snippets, footer actions, attachments and click listeners, in that order.
 * Notification snippets are produced by renderSnippet for each SnippetType in a fixed render
 * order; summary mode stops at two snippet views, details mode shows everything. Helpers such as
 * shouldHideMoreMenu and the click listeners read mBounty, so they depend on setBounty having run
 * first, and mainActions is rebuilt on every binding to back clickLeftButton and clickRightButton.
 */
package co.fenlafen.android.bounty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.model.Applicant;
import co.fenlafen.android.model.Badges;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.model.Promotion;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.model.Survey;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.Voucher;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.AuthorPref;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.ImagesCollage;
import co.fenlafen.android.ui.MediaView;
import co.fenlafen.android.ui.ResCache;
import co.fenlafen.android.ui.SurveyDrawUtils;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BadgesUtils;
import co.fenlafen.android.util.CurrencyUtils;
import co.fenlafen.android.util.DateUtil;
import co.fenlafen.android.util.HolderHelper;
import co.fenlafen.android.util.ObjectUtil;
import co.fenlafen.android.util.RewardUtils;
import co.fenlafen.android.util.TranslationsHandler;
import co.fenlafen.android.util.UserUtil;
import co.fenlafen.android.util.ViewUtils;

import com.google.android.flexbox.FlexboxLayout;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.AddTrace;
import com.google.firebase.perf.metrics.Trace;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Serves as a HolderHelper by handing out the avatar and description views as animation anchors
 * and by forwarding the author preference from the display context. A holder is recycled across
 * bounties, so every bind step clears or resets what the previous binding drew.
 */
public class BountyHolder extends RecyclerView.ViewHolder implements HolderHelper {
    /**
     * Upper bound on snippet views in summary mode. Once it is reached,
     * getSummaryNotificationSnippets stops its loop, so later snippet types are never rendered at
     * all, not just left unshown.
     */
    private static final int MAX_ALLOWED_SNIPPETS_IN_SUMMARY = 2;
    private final Context mContext;
    private final ResCache res;
    private final ViewGroup viewGroup;
    /**
     * Fixed for the holder's lifetime. isDetailsMode compares it with DETAILS, and that result
     * picks the details or summary branch in snippets, extras, attachments, click handling and
     * action hiding.
     */
    private final Lists.DisplayMode displayMode;
    private final RelativeLayout prefix;
    private final ImageView prefixIcon;
    private final TextView prefixText;
    private final TextView prefixSubtitle;
    private final TextView prefixKeepingText;
    final View header;
    final ImageView userPicture;
    private final TextView userName;
    private final TextView userReputation;
    private final TextView bountyAge;
    private final LinearLayout mTagsContainer;
    private final ImageButton mMoreButton;
    private final View mMoreExtra;
    private final View body;
    final TextView description;
    private final TextView translateTv;
    private final View translationSeparator;
    private final TextView translatedDescription;
    private final View translatedByLogo;
    private final LinearLayout extrasContainer;
    final LinearLayout customAttachmentsContainer;
    final LinearLayout attachmentsContainer;
    private final View mRewardContainer;
    private final ImageView mRewardLeftIcon;
    private final MediaView mRewardIcon;
    private final LinearLayout amountContainer;
    private final LinearLayout amountDetailsContainer;
    private final FlexboxLayout mBadgesLayout;
    private final ImageView rebountiedStatusIcon;
    private final LinearLayout notificationsSnippetLayout;
    private final View mStatsContainer;
    private final TextView mBountyInfo;
    private final ViewGroup buttonsContainer;
    private final ViewGroup btnsActionsContainer;
    private final ViewGroup textsActionsContainer;
    private final ViewGroup twoLinesActionsContainer;
    private final LinearLayout surveyOptionsContainer;
    private final TextView mSocialStatisticsTv;
    private final LinearLayout mCommentsLayout;
    /**
     * Bound only for outbound bounties that report stats (see setupFooter); otherwise its
     * container is hidden.
     */
    private final BountyStatsHolder mBountyStatsHolder;
    final DisplayContext displayContext;
    /**
     * Action buttons from the last setupMainActions call, in BountyMenu order, holding only TEXT
     * and BUTTON styled actions. Index 0 and 1 back clickLeftButton, clickRightButton and
     * getRightBountyButton. The list is cleared at the start of each setupMainActions call.
     */
    private final List<BountyActionButton> mainActions = new ArrayList<>();
    /**
     * Stays null until the first setBounty call. shouldHideMoreMenu, shouldHideStatsAndActions and
     * several click listeners read it, so they must not run before a binding.
     */
    private Bounty mBounty;
    /**
     * Author of the first recommendation found by getCollapsedInboundResponseSnippet. Avatar click
     * listeners read this field when the click happens, not when the listener was created, so they
     * see whatever the most recent scan stored.
     */
    private User lastRecAuthor = null;

    /**
     * All lookups happen once, here. Some views may be missing from a given layout: mBountyInfo,
     * surveyOptionsContainer, mSocialStatisticsTv and the add-comment button are null-checked
     * later. super(v) makes itemView the same root as v, so the mixed use of v and itemView below
     * finds views in the same tree.
     */
    public BountyHolder(Context context, ResCache resCache, View v, ViewGroup container,
            DisplayContext displayContext, Lists.DisplayMode displayMode) {
        super(v);
        mContext = context;
        res = resCache;
        viewGroup = container;
        this.displayMode = displayMode;
        this.displayContext = displayContext;

        prefix = v.findViewById(R.id.prefix_container);
        prefixIcon = v.findViewById(R.id.prefix_icon);
        prefixText = v.findViewById(R.id.prefix_text);
        prefixSubtitle = v.findViewById(R.id.prefix_subtitle);
        prefixKeepingText = v.findViewById(R.id.prefix_keynote);

        header = v.findViewById(R.id.header);
        userPicture = v.findViewById(R.id.user_picture);
        userName = v.findViewById(R.id.user_name);
        userReputation = v.findViewById(R.id.user_reputation);
        bountyAge = v.findViewById(R.id.bounty_age);
        mTagsContainer = v.findViewById(R.id.bounty_tags_container);
        mMoreButton = v.findViewById(R.id.more_icn);
        mMoreExtra = v.findViewById(R.id.more_btn_extra);
        body = v.findViewById(R.id.body);
        description = v.findViewById(R.id.description);
        translateTv = v.findViewById(R.id.translate_tv);
        translationSeparator = v.findViewById(R.id.translation_separator);
        translatedDescription = v.findViewById(R.id.translated_tv);
        translatedByLogo = v.findViewById(R.id.translated_by_google_logo);
        // Applied once here because the display mode cannot change after construction.
        ViewUtils.setBodyStyle(description, isDetailsMode());

        extrasContainer = v.findViewById(R.id.extras_container);

        customAttachmentsContainer = v.findViewById(R.id.custom_attachments_container);

        attachmentsContainer = v.findViewById(R.id.attachments_container);

        mRewardContainer = v.findViewById(R.id.reward_container);
        mRewardLeftIcon = v.findViewById(R.id.reward_left_icon);
        mRewardIcon = v.findViewById(R.id.reward_icon);

        amountContainer = itemView.findViewById(R.id.amount_container);

        amountDetailsContainer = v.findViewById(R.id.amount_details_container);
        mBadgesLayout = v.findViewById(R.id.badges_layout);
        rebountiedStatusIcon = v.findViewById(R.id.rebountied_icon);

        notificationsSnippetLayout = itemView.findViewById(R.id.notification_snippet_layout);

        mStatsContainer = itemView.findViewById(R.id.stats_container);
        mBountyInfo = itemView.findViewById(R.id.bounty_info_tv);

        buttonsContainer = itemView.findViewById(R.id.buttons_container);
        btnsActionsContainer = itemView.findViewById(R.id.btns_actions_container);
        textsActionsContainer = itemView.findViewById(R.id.text_actions_container);
        twoLinesActionsContainer = itemView.findViewById(R.id.two_lines_buttons_container);
        surveyOptionsContainer = itemView.findViewById(R.id.survey_options);
        mSocialStatisticsTv = itemView.findViewById(R.id.bounty_social_statistics_tv);
        mCommentsLayout = itemView.findViewById(R.id.comments_layout);

        // The stats holder finds its own views under itemView and is reused across bindings.
        mBountyStatsHolder = new BountyStatsHolder(mContext, res, itemView);
    }

    /**
     * Used as the shared element when animating toward the author's profile.
     */
    @Override
    public @Nullable View getUserAnimatedView() {
        return userPicture;
    }

    /**
     * Used as the shared element when animating into the bounty details.
     */
    @Override
    public View getDetailsAnimatedView() {
        return description;
    }

    @Override
    public AuthorPref getAuthorPref() {
        return displayContext.getAuthorPref();
    }

    /**
     * Clears and redraws the badge row (badges, funding label, status label), then shapes the
     * reward area by bounty type. At the end it hides the badge row when it has no children and
     * applies the computed top and bottom margins to amountContainer.
     */
    private void addRewardBadgesAndStatus(Bounty b, BountyUserState ui_state,
            BaseActivity activity) {
        // Needed because the holder is recycled; without it, badges from earlier bindings would
        // pile up.
        mBadgesLayout.removeAllViews();

        BadgesUtils.drawBadges(mBadgesLayout, BountyUtils.getBadges(mContext, b));
        BountyUtils.drawFundingLabel(mBadgesLayout, b, res);

        // Only a draft whose parent is a TRIVIA bounty gets custom status text: THREAD children
        // get the success message, MCQ children get the question format with 1. Every other case
        // keeps the label that drawStatusLabel wrote.
        String statusOverride = null;
        if (b.getStateAsEnum().isDraft() && b.getParentBounty() != null && b.getParentBounty().getType() != null && Bounty.BountyType.asEnum(
                b.getParentBounty().getType()) == Bounty.BountyType.TRIVIA) {
            Bounty.BountyType ty = b.getTypeAsEnum();
            if (ty == Bounty.BountyType.THREAD) {
                statusOverride = mContext.getString(R.string.lbl_success_message_frm,
                        Bounty.BountyState.DRAFT.name());
            } else if (ty == Bounty.BountyType.MCQ) {
                statusOverride = mContext.getString(R.string.question_frm_frm, 1,
                        Bounty.BountyState.DRAFT.name());
            }
        }

        TextView statusView = BountyUtils.drawStatusLabel(mBadgesLayout, ui_state, b.getState(),
                res);
        // drawStatusLabel may add no label, so the override applies only when a view came back.
        if (statusView != null && StringUtils.isNotEmpty(statusOverride)) {
            statusView.setText(statusOverride);
        }

        // Read after badges, funding and status are drawn but before any reward content, which
        // goes into separate containers and so does not affect this count.
        boolean hasInfo = mBadgesLayout.getChildCount() > 0;
        // The top margin starts at positive_correction and is zeroed only for a plain reward with
        // no vouchers, promotions or badges. The bottom margin stays 0 except when a non-empty
        // reward is shown.
        int rewardMarginTop = mContext.getResources()
                                      .getDimensionPixelOffset(R.dimen.positive_correction);
        int rewardMarginBottom = 0;

        switch (b.getTypeAsEnum()) {
            // Funding bounties show no reward box; the margins keep their defaults.
            case FUNDING:
                ViewUtils.hide(mRewardContainer, mRewardLeftIcon);
                break;

            // Job payment details are drawn into the reward containers by RewardUtils, and both
            // reward icons are hidden.
            case JOB: {
                ViewUtils.hide(mRewardLeftIcon, mRewardIcon);
                RewardUtils.populateJobInfoPayment(mRewardContainer, amountDetailsContainer,
                        b.getJobInfo(), isDetailsMode());
                break;
            }

            default: {
                String rewardTxt = CurrencyUtils.formatReward(mContext, b.getReward());
                // An empty formatted reward hides the whole reward box, and amountDetailsContainer
                // keeps whatever it held before.
                if (CurrencyUtils.isEmptyReward(rewardTxt)) {
                    ViewUtils.hide(mRewardContainer, mRewardLeftIcon);
                } else {
                    rewardMarginBottom = mContext.getResources()
                                                 .getDimensionPixelSize(R.dimen.spacing_medium);
                    // Cleared on each binding because one new TextView is added below.
                    amountDetailsContainer.removeAllViews();
                    TextView amountView = new TextView(mContext);
                    amountView.setTextAppearance(mContext, R.style.BountyAmount);

                    mRewardContainer.setBackgroundResource(
                            R.drawable.bg_transparent_dark_grey_stroke_rounded);
                    int padding = mContext.getResources()
                                          .getDimensionPixelSize(R.dimen.default_padding);
                    mRewardContainer.setPadding(padding, padding / 2, padding, padding / 2);

                    // Classified bounties get the tag icon; every other reward uses the trophy
                    // icon.
                    mRewardLeftIcon.setImageResource(
                            b.getTypeAsEnum() == Bounty.BountyType.CLASSIFIED
                                    ? R.drawable.ic_local_offer
                                    : R.drawable.ic_emoji_events);

                    // Vouchers take precedence: when any voucher exists, the promotion branch is
                    // skipped even if promotions are also present.
                    boolean hasVouchers = b.getReward().hasVouchers();
                    boolean hasPromos = b.getReward().hasPromotions();
                    int startPadding = 0;
                    if (hasVouchers || hasPromos) {
                        mRewardIcon.setVisibility(View.VISIBLE);

                        Reward reward = b.getReward();
                        String text;
                        boolean used = false;
                        if (hasVouchers) {
                            // Only the first voucher is checked. It becomes an "instant offer"
                            // with its product image only when the voucher is valid and carries a
                            // valid DISCOUNT promotion; otherwise used stays false and the
                            // gift-card fallback below applies.
                            Voucher v = ObjectUtil.getFirst(reward.getVouchers());
                            if (v != null && v.isValid() && v.getPromotionInfo() != null
                                    && v.getPromotionInfo()
                                        .getTypeAsEnum() == Promotion.PromotionType.DISCOUNT
                                    && v.getPromotionInfo().isValid()) {
                                mRewardIcon.populate(activity,
                                        v.getPromotionInfo().getProducts().get(0).getImage(), true);
                                text = mContext.getString(R.string.lbl_instant_offer);
                                amountView.setText(text);
                                used = true;
                            }
                        } else {
                            // Promotion path: the first promotion supplies the image, taken from
                            // its first product's product image URL when present, else null, and
                            // the discount percentage.
                            Promotion p = ObjectUtil.getFirst(reward.getPromotions());
                            Bounty product = ObjectUtil.getFirst(p.getProducts());
                            String imageUrl = null;
                            if (product != null && product.getProduct() != null) {
                                imageUrl = product.getProduct().getImageUrl();
                            }
                            mRewardIcon.populate(activity, imageUrl, true);
                            // The fraction is scaled and truncated toward zero, e.g. 0.25 becomes
                            // 25 and 0.129 becomes 12.
                            int offPercent = (int) (p.getDiscount().getPercentageDiscount() * 100);
                            text = mContext.getString(R.string.frm_percentage_off, offPercent);
                            amountView.setText(text);
                            used = true;
                        }

                        // used is false only when a voucher existed but failed the checks above;
                        // then a black gift-card icon and the plain reward text are shown instead.
                        if (used) {
                            startPadding = mContext.getResources()
                                                   .getDimensionPixelSize(R.dimen.spacing_medium);
                        } else {
                            mRewardIcon.populate(GoogleMaterial.Icon.gmd_card_giftcard,
                                    res.mColorBlack);
                            amountView.setText(rewardTxt);
                        }
                    } else {
                        // Without vouchers or promotions, the icon is hidden and the top margin
                        // removed unless the reward has badges. In that case the first effective
                        // badge's icon is shown when the badge carries info.
                        if (!b.getReward().hasBadges()) {
                            rewardMarginTop = 0;
                            mRewardIcon.setVisibility(View.GONE);
                        } else {
                            Badges.Badge badge = ObjectUtil.getFirst(
                                    b.getReward().getEffectiveBadges());
                            if (badge != null && badge.getInfo() != null) {
                                startPadding = mContext.getResources()
                                                       .getDimensionPixelSize(R.dimen.spacing_medium);
                                mRewardIcon.setVisibility(View.VISIBLE);
                                mRewardIcon.populate(activity, badge.getInfo().getIcon(), true);
                            }
                        }
                        amountView.setText(rewardTxt);
                    }

                    ViewUtils.show(mRewardContainer, mRewardLeftIcon);

                    // The end padding separates the text from the image icon; it is spacing_medium
                    // only when an image or badge icon was populated, else 0.
                    amountView.setPadding(0, 0, startPadding, 0);
                    amountDetailsContainer.addView(amountView);
                }
                break;
            }
        }

        int visibility = hasInfo ? View.VISIBLE : View.GONE;
        ViewUtils.setVisibility(visibility, mBadgesLayout);
        // The cast assumes amountContainer sits inside a LinearLayout; the margins computed above
        // are written back here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) amountContainer.getLayoutParams();
        params.topMargin = rewardMarginTop;
        params.bottomMargin = rewardMarginBottom;
        amountContainer.setLayoutParams(params);
    }

    /**
     * True when the signed-in user's organization is an employer; setBounty uses it to keep social
     * statistics visible even where stats and actions are otherwise hidden.
     */
    private boolean forceShowStats() {
        return BaseSettings.OrganizationType.EMPLOYER == Services.get()
                                                                 .getUserService()
                                                                 .getSettings()
                                                                 .getOrganizationType();
    }

    /**
     * Builds the card for an applicant's answer to a recommendation. It returns null when there is
     * no recommendation, no applicant user, or a response other than INTERESTED or DECLINED. The
     * text is the creator line for attachedUser followed by the response line; INTERESTED uses a
     * green background and DECLINED a light grey one. The view is inflated before the switch, so
     * the default case discards it.
     */
    private View getApplicantSnippet(@NonNull User attachedUser, long eventTime,
            BountyResponse.Recommendation recommendation, @NonNull LayoutInflater inflater,
            @NonNull OnBountyActionListener listener) {
        if (recommendation == null) {
            return null;
        }
        User applicantUser = recommendation.getApplicantUser();
        if (applicantUser == null) {
            return null;
        }

        int backgroundColor;
        View v = inflater.inflate(R.layout.notification_snippet_recommend, viewGroup, false);
        setNotificationSnippetUserDetails(v, applicantUser, listener);
        TextView tv = v.findViewById(R.id.notification_description);
        String txt = mContext.getString(R.string.creator_recommendation,
                User.ensureUser(attachedUser).getName());

        BountyResponse.Recommendation.ApplicantResponse applicantResponse = recommendation.getApplicantResponseAsEnum();
        Applicant applicant = recommendation.getApplicant();
        // Falls back to the unknown-user name when the recommendation carries no applicant record.
        String applicantName = applicant != null
                ? applicant.getName()
                : User.UNKNOWN_USER.getName();
        switch (applicantResponse) {
            case INTERESTED:
                txt += mContext.getString(R.string.lbl_is_interested, applicantName);
                backgroundColor = res.mEdgeGreenColor;
                break;
            case DECLINED:
                txt += mContext.getString(R.string.lbl_is_not_interested, applicantName);
                backgroundColor = res.mColorLightGrey;
                break;
            default:
                return null;
        }

        v.setBackgroundColor(backgroundColor);

        // Sets the text only after the background is chosen; the timestamp color is derived from
        // the text view's current color.
        setNotificationSnippetTextWithTimestamp(tv, txt, eventTime);

        return v;
    }

    /**
     * Shown to a worker while the bounty is paused; the button asks the listener to notify on
     * resume for this bounty.
     */
    private View getBountyPausedSnippet(@NonNull Bounty bounty, @NonNull LayoutInflater inflater,
            @NonNull OnBountyActionListener listener) {
        View v = inflater.inflate(R.layout.notification_snippet_paused, viewGroup, false);
        Button btn = v.findViewById(R.id.notification_notify_me);
        btn.setOnClickListener(view -> listener.onNotifyOnResume(bounty));
        return v;
    }

    /**
     * Returns null for a missing chat. The reply button is optional in the layout; when it exists,
     * its click passes the avatar view as the origin for the reply transition.
     */
    private View getChatSnippet(@NonNull Bounty bounty, Bounty.ChatSnippet chat,
            @NonNull LayoutInflater inflater, @NonNull OnBountyActionListener listener) {
        if (chat == null) {
            return null;
        }

        View v = inflater.inflate(R.layout.notification_snippet_chat, viewGroup, false);
        v.setBackgroundColor(res.mColorEdgeOrange);
        setNotificationSnippetUserDetails(v, chat.getFrom(), listener);

        setNotificationSnippetTextWithTimestamp(v.findViewById(R.id.notification_description),
                chat.getMsg(), chat.getSentAt());

        Button btn = v.findViewById(R.id.notification_reply);
        if (btn != null) {
            ImageView avatar = v.findViewById(R.id.notification_avatar);
            btn.setOnClickListener(
                    view -> listener.onReplyToUser(bounty, null, chat.getFrom(), avatar));
        }

        return v;
    }

    /**
     * Merges all inbound recommendation snippets into one card. If every recommendation comes from
     * the same author, the single-author layout shows that author and "recommended" with the
     * joined names. Otherwise the plural layout shows a count. For example, authors A, A and B
     * with three applicants give the plural text with count 3. The timestamp is the latest
     * response time among snippets that have an applicant.
     */
    @SuppressLint("SetTextI18n")
    private View getCollapsedInboundResponseSnippet(@NonNull Bounty bounty, LayoutInflater inflater,
            @NonNull OnBountyActionListener listener) {
        if (bounty.getSnippets() == null) {
            return null;
        }
        if (bounty.getSnippets().getResponses() == null) {
            return null;
        }

        // the author is tracked per bounty, so forget the one from a previous binding
        lastRecAuthor = null;
        // Starts true and turns false at the first author whose id differs from the first
        // author's.
        boolean allResponsesFromSingleAuthor = true;
        List<String> names = new ArrayList<>();
        long lastUpdate = 0;
        // Snippets without a recommendation are skipped, so they affect neither the author check
        // nor the names.
        for (Bounty.ResponseSnippet s : bounty.getSnippets().getResponses().values()) {
            if (s.getRecommendation() == null) {
                continue;
            }

            if (lastRecAuthor == null) {
                lastRecAuthor = s.getFrom();
            } else {
                // Ids are compared with StringUtils.equals, so two null ids count as the same
                // author.
                if (!StringUtils.equals(lastRecAuthor.getId(), s.getFrom().getId())) {
                    allResponsesFromSingleAuthor = false;
                }
            }

            BountyResponse.Recommendation r = s.getRecommendation();
            // Only recommendations with an applicant add a name and can move lastUpdate forward;
            // lastUpdate starts at 0.
            if (r.getApplicant() != null) {
                names.add(r.getApplicant().getName());
                if (lastUpdate < s.getResponedAt()) {
                    lastUpdate = s.getResponedAt();
                }
            }
        }

        // No applicant names means no card. lastRecAuthor may still have been set by the scan
        // above.
        if (names.isEmpty()) {
            return null;
        }

        String users = TextUtils.join(", ", names);
        View v;
        if (allResponsesFromSingleAuthor) {
            v = inflater.inflate(R.layout.notification_snippet_recommend, viewGroup, false);
            v.setBackgroundColor(res.mEdgeGreenColor);
            // The single author is shown as the snippet user, with the default white name color.
            setNotificationSnippetUserDetails(v, lastRecAuthor, listener);

            TextView tv = v.findViewById(R.id.notification_description);
            // White is set before the timestamp helper runs, because that helper derives the
            // timestamp color from the current text color.
            tv.setTextColor(Color.WHITE);
            String txt = mContext.getString(R.string.lbl_recommended, users);
            setNotificationSnippetTextWithTimestamp(tv, txt, lastUpdate);

            ImageView avatar = v.findViewById(R.id.notification_avatar);
            TextView usernameTv = v.findViewById(R.id.notification_username);
            if (avatar != null) {
                // Description and name taps are routed through the avatar so that all three open
                // the same author.
                avatar.setOnClickListener(
                        v_ -> listener.onUserSelected(BountyHolder.this, lastRecAuthor));
                tv.setOnClickListener(view -> avatar.callOnClick());
                usernameTv.setOnClickListener(view -> avatar.callOnClick());
            }
        } else {
            v = inflater.inflate(R.layout.notification_snippet_recommendations, viewGroup, false);
            v.setBackgroundColor(res.mEdgeGreenColor);
            TextView tv = v.findViewById(R.id.notification_description);
            tv.setTextColor(Color.WHITE);
            // The count drives both the plural form and the first format argument; the joined
            // names fill the second, e.g. 2 and "Ann, Bob".
            String txt = mContext.getResources()
                                 .getQuantityString(R.plurals.lbl_recommendations_collapsed,
                                         names.size(), names.size(), users);
            setNotificationSnippetTextWithTimestamp(tv, txt, lastUpdate);

            ImageView avatar = v.findViewById(R.id.notification_avatar);
            if (avatar != null) {
                avatar.setOnClickListener(
                        v_ -> listener.onUserSelected(BountyHolder.this, lastRecAuthor));
                tv.setOnClickListener(view -> avatar.callOnClick());
            }
        }
        return v;
    }

    /**
     * Summary-mode card for several outbound talent-search responses: light grey, the current user
     * shown with a black name, "recommended" followed by all applicant names, and the newest
     * creation time. Responses without a recommendation or applicant are skipped, and no names
     * gives null.
     */
    private View getCollapsedOutboundResponseSnippetForTalentSearchType(@NonNull Bounty bounty,
            @NonNull LayoutInflater inflater, @NonNull OnBountyActionListener listener) {
        List<String> names = new ArrayList<>();
        long responseTime = 0;
        for (BountyResponse r : bounty.getOutboundResponses().values()) {
            if (r.getRecommendation() == null || r.getRecommendation().getApplicant() == null) {
                continue;
            }

            BountyResponse.Recommendation rec = r.getRecommendation();
            if (responseTime < r.getCreatedAt()) {
                responseTime = r.getCreatedAt();
            }
            names.add(rec.getApplicant().getName());
        }

        if (names.isEmpty()) {
            return null;
        }

        String users = TextUtils.join(", ", names);
        View v = inflater.inflate(R.layout.notification_snippet_recommend, viewGroup, false);
        v.setBackgroundColor(res.mColorLightGrey);
        setNotificationSnippetUserDetails(v, Services.get().getUserService().getMyUser(), listener,
                Color.BLACK);
        TextView tv = v.findViewById(R.id.notification_description);
        String txt = mContext.getString(R.string.lbl_recommended, users);
        setNotificationSnippetTextWithTimestamp(tv, txt, responseTime);

        return v;
    }

    /**
     * Details mode renders every snippet type in a fixed order with no cap. It uses CLAIMS and
     * CHATS (one view per claim or chat) instead of the summary's digest and last-chat forms.
     */
    private List<View> getDetailsNotificationSnippets(@NonNull Bounty bounty,
            @NonNull OnBountyActionListener listener) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        ArrayList<View> ret = new ArrayList<>();
        // Returning an empty list makes setNotificationSnippets hide the snippet area.
        if (inflater == null) {
            return ret;
        }

        // Response snippets appear only for TALENT_RECOMMENDATION bounties; other types get NONE
        // in those slots, which renders nothing and keeps the array length fixed.
        boolean isReco = bounty.getTypeAsEnum() == Bounty.BountyType.TALENT_RECOMMENDATION;
        SnippetType[] RENDER_ORDER =
                new SnippetType[]{SnippetType.PAYMENT_RECV, SnippetType.REJECTION,
                        SnippetType.CLAIMS, isReco ? SnippetType.RESPONSES_IN : SnippetType.NONE,
                        isReco ? SnippetType.RESPONSES_OUT : SnippetType.NONE,
                        SnippetType.PAUSED, SnippetType.ONIT, SnippetType.REBOUNTIES,
                        SnippetType.CHATS};
        for (SnippetType t : RENDER_ORDER) {
            List<View> snippet = renderSnippet(t, inflater, bounty, listener);
            if (snippet == null || snippet.isEmpty()) {
                continue;
            }
            ret.addAll(snippet);
        }

        return ret;
    }

    /**
     * Returns the "claimed N times" card only when at least two claims are neither rejected nor
     * the current user's. For example, three claims with one mine and one rejected give count 1,
     * so it returns null and CLAIM_DIGEST falls back to a single-claim card. Only rebounties get
     * the claim-up button.
     */
    private View getDigestClaimSnippet(@NonNull Bounty bounty, @NonNull LayoutInflater inflater,
            @NonNull OnBountyActionListener listener) {
        if (bounty.getSnippets() == null) {
            return null;
        }
        if (bounty.getSnippets().getClaims() == null) {
            return null;
        }

        User me = Services.get().getUserService().getMyUser();
        int count = 0;
        for (Bounty.ClaimSnippet s : bounty.getSnippets().getClaims().values()) {
            if (!s.isRejected() && !s.isMine(me)) {
                count++;
            }
        }
        if (count < 2) {
            return null;
        }

        View v = inflater.inflate(R.layout.notification_snippet_claimed_multiple_times, viewGroup,
                false);
        TextView tv = v.findViewById(R.id.notification_claimed_multiple_times);
        // The count both selects the plural form and fills its format argument.
        String msg = mContext.getResources()
                             .getQuantityString(R.plurals.users_claimed_bounty, count, count);
        setNotificationSnippetText(tv, msg);

        if (bounty.isRebounty()) {
            Button btn = v.findViewById(R.id.notification_claim_up_btn);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(view -> listener.onClaimUp(bounty));
        }
        return v;
    }

    /**
     * For outbound talent recommendations, lists the collapsed summary first (when one is
     * produced), then one applicant card per INTERESTED or DECLINED response. Returns null when
     * the snippets, the response map or the map's entries are missing.
     */
    private List<View> getInboundResponseSnippets(@NonNull Bounty bounty, LayoutInflater inflater,
            @NonNull OnBountyActionListener listener) {
        if (bounty.getSnippets() == null) {
            return null;
        }
        if (bounty.getSnippets().getResponses() == null) {
            return null;
        }
        if (bounty.getSnippets().getResponses().size() == 0) {
            return null;
        }

        List<View> collapsedViews = new ArrayList<>();
        View v = getCollapsedInboundResponseSnippet(bounty, inflater, listener);
        if (v != null) {
            collapsedViews.add(v);
        }

        for (Bounty.ResponseSnippet s : bounty.getSnippets().getResponses().values()) {
            // These checks match getApplicantSnippet's own null cases, so every view added in this
            // loop is non-null.
            if (s.getRecommendation() == null || s.getRecommendation().getApplicantUser() == null) {
                continue;
            }

            if (s.getRecommendation().getApplicantResponseAsEnum()
                    == BountyResponse.Recommendation.ApplicantResponse.INTERESTED || s.getRecommendation()
                                                                                      .getApplicantResponseAsEnum()
                    == BountyResponse.Recommendation.ApplicantResponse.DECLINED) {
                collapsedViews.add(
                        getApplicantSnippet(s.getFrom(), s.getResponedAt(), s.getRecommendation(),
                                inflater, listener));
            }
        }

        return collapsedViews;
    }

    /**
     * Shown when the current user is working the bounty: green, the current user as author, the
     * work start time, and a drop-off button.
     */
    private View getOnItSnippet(@NonNull Bounty b, @NonNull LayoutInflater inflater,
            @NonNull OnBountyActionListener listener) {
        View v = inflater.inflate(R.layout.notification_snippet_on_it, viewGroup, false);
        v.setBackgroundColor(res.mEdgeGreenColor);
        setNotificationSnippetUserDetails(v, Services.get().getUserService().getMyUser(), listener);

        TextView tv = v.findViewById(R.id.notification_description);
        setNotificationSnippetTextWithTimestamp(tv, mContext.getString(R.string.lbl_onit),
                b.getWork().getWorkStartedAt());

        Button btn = v.findViewById(R.id.notification_drop_off);
        btn.setOnClickListener(view -> listener.onDropOffBounty(b));

        return v;
    }

    /**
     * Card for the current user's outbound recommendation on a talent-recommendation bounty.
     * INTERESTED with a sent resume gives an orange card that opens the resume URL. INTERESTED
     * without a resume, or DECLINED, gives a light grey card with an undo button. Any other
     * response leaves v null, which is returned as is.
     */
    @SuppressLint("StringFormatInvalid")
    private View getOutboundResponseSnippetForTalentRecommendationType(@NonNull Bounty bounty,
            BountyResponse r, @NonNull LayoutInflater inflater,
            @NonNull OnBountyActionListener listener) {
        View v = null;
        boolean blackName = false;
        long respondAt = r.getRecommendation().getApplicantRespondedAt();
        switch (r.getRecommendation().getApplicantResponseAsEnum()) {
            case INTERESTED: {
                if (r.getRecommendation().isResumeSent()) {
                    v = inflater.inflate(R.layout.notification_snippet_resume_attached, viewGroup,
                            false);
                    v.setBackgroundColor(res.mColorEdgeOrange);
                    v.setOnClickListener(click -> AppUtil.openFile(mContext,
                            r.getRecommendation().getResumeUrl()));
                    TextView tv = v.findViewById(R.id.notification_description);
                    setNotificationSnippetTextWithTimestamp(tv,
                            mContext.getString(R.string.resume_sent),
                            r.getRecommendation().getResumeSentAt());
                } else {
                    v = inflater.inflate(R.layout.notification_snippet_talent_response, viewGroup,
                            false);
                    v.setBackgroundColor(res.mColorLightGrey);
                    // Grey backgrounds need a black name for contrast; the flag is read after the
                    // switch when user details are filled.
                    blackName = true;
                    TextView tv = v.findViewById(R.id.notification_description);
                    setNotificationSnippetTextWithTimestamp(tv,
                            mContext.getString(R.string.lbl_interested), respondAt);

                    Button btn = v.findViewById(R.id.notification_btn);
                    btn.setText(mContext.getString(R.string.undo));
                    btn.setVisibility(View.VISIBLE);
                    btn.setOnClickListener(view -> listener.onTalentUndoNotInterested(bounty));
                }
                break;
            }
            case DECLINED: {
                v = inflater.inflate(R.layout.notification_snippet_talent_response, viewGroup,
                        false);
                v.setBackgroundColor(res.mColorLightGrey);
                blackName = true;
                TextView tv = v.findViewById(R.id.notification_description);
                setNotificationSnippetTextWithTimestamp(tv,
                        mContext.getString(R.string.lbl_not_interested), respondAt);

                Button btn = v.findViewById(R.id.notification_btn);
                btn.setText(mContext.getString(R.string.undo));
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(view -> listener.onTalentUndoNotInterested(bounty));
                break;
            }
        }
        // User details are added once after the switch so every variant shows the current user;
        // only the name color differs.
        if (v != null) {
            User user = Services.get().getUserService().getMyUser();
            if (blackName) {
                setNotificationSnippetUserDetails(v, user, listener, Color.BLACK);
            } else {
                setNotificationSnippetUserDetails(v, user, listener);
            }
        }

        return v;
    }

    /**
     * With no responses returns null and with one returns that single card plus any applicant
     * follow-up. With more, summary mode gives a single collapsed card while details mode lists
     * every response's cards. For example, three responses in the stream yield one view.
     */
    private List<View> getOutboundResponseSnippetForTalentSearchType(@NonNull Bounty bounty,
            @NonNull LayoutInflater inflater, @NonNull OnBountyActionListener listener) {
        int count = bounty.getOutboundResponses().size();
        if (count == 0) {
            return null;
        } else if (count == 1) {
            return getSingleOutboundResponseSnippetForTalentSearchType(
                    bounty.getOutboundResponses().values().iterator().next(), inflater, listener);
        } else {
            if (!isDetailsMode()) {
                // The collapsed card can be null, so this list may hold null;
                // populateNotificationSnippets skips null entries.
                return Collections.singletonList(
                        getCollapsedOutboundResponseSnippetForTalentSearchType(bounty, inflater,
                                listener));
            } else {
                List<View> ret = new ArrayList<>();
                for (BountyResponse r : bounty.getOutboundResponses().values()) {
                    List<View> snippets =
                            getSingleOutboundResponseSnippetForTalentSearchType(r, inflater,
                                    listener);
                    if (snippets != null) {
                        ret.addAll(snippets);
                    }
                }
                return ret;
            }
        }
    }

    /**
     * Dispatches by bounty type. REALESTATE_CUSTOMER shares the talent-search path, and
     * TALENT_RECOMMENDATION looks only at the first response in map iteration order. Other types
     * are logged and get null.
     */
    private List<View> getOutboundResponseSnippets(@NonNull Bounty bounty,
            @NonNull LayoutInflater inflater, @NonNull OnBountyActionListener listener) {
        switch (bounty.getTypeAsEnum()) {
            case TALENT_SEARCH:
            case REALESTATE_CUSTOMER:
                return getOutboundResponseSnippetForTalentSearchType(bounty, inflater, listener);
            case TALENT_RECOMMENDATION: {
                if (bounty.getOutboundResponses().isEmpty()) {
                    return null;
                }
                BountyResponse r = bounty.getOutboundResponses().values().iterator().next();
                View v = getOutboundResponseSnippetForTalentRecommendationType(bounty, r, inflater,
                        listener);
                if (v != null) {
                    return Collections.singletonList(v);
                }
                break;
            }
            default:
                Timber.e("Unhandled getOutboundResponseSnippets for bounty type: %s",
                        bounty.getType());
                break;
        }

        return null;
    }

    /**
     * Shows a payment-received card only when there is a first payment snippet and a non-empty
     * review. The review text is hidden when blank, and the rating bar is tinted white and capped
     * at 5, e.g. 7 shows 5 stars while null or 0 hides the bar. Reply opens a conversation with
     * the sender.
     */
    @SuppressLint("StringFormatInvalid")
    private View getPaymentRecvSnippet(@NonNull Bounty b, @NonNull LayoutInflater inflater,
            @NonNull OnBountyActionListener listener) {
        if (b.getSnippets() == null) {
            return null;
        }

        Bounty.PaymentRecvSnippet s = b.getSnippets().getFirstPaymentRecv();
        if (s == null) {
            return null;
        }
        Bounty.ReviewSnippet review = b.getSnippets().getReview();
        if (review == null || review.isEmpty()) {
            return null;
        }

        View v = inflater.inflate(R.layout.notification_snippet_payment_received, viewGroup, false);

        setNotificationSnippetUserDetails(v, s.getSender(), listener);

        TextView tv = v.findViewById(R.id.notification_description);
        TextView reviewTv = v.findViewById(R.id.notification_review_txt);
        Button btn = v.findViewById(R.id.notification_reply);
        RatingBar ratingBar = v.findViewById(R.id.notification_rating);

        setNotificationSnippetTextWithTimestamp(tv, mContext.getString(R.string.sent_review),
                s.getPaidAt());
        String msg = review.getMessage();
        if (!TextUtils.isEmpty(msg)) {
            reviewTv.setText(msg);
            reviewTv.setVisibility(View.VISIBLE);
        } else {
            reviewTv.setVisibility(View.GONE);
        }
        int rating = review.getRating() != null ? review.getRating() : 0;
        ratingBar.getProgressDrawable().setColorFilter(res.mColorWhite, PorterDuff.Mode.SRC_ATOP);
        if (rating > 0) {
            ratingBar.setRating(Math.min(rating, 5));
            ratingBar.setVisibility(View.VISIBLE);
        } else {
            ratingBar.setVisibility(View.GONE);
        }

        btn.setOnClickListener(view -> {
            View animateFrom = view.findViewById(R.id.lyt_parent);
            listener.onReplyToUser(b, null, s.getSender(), animateFrom);
        });

        return v;
    }

    /**
     * Lists formatted rewards from every rebounty, skipping TALENT_RECOMMENDATION entries and
     * empty rewards, and returns null if none remain. The plural is chosen by the full rebounty
     * count even when some entries were skipped. For example, 3 rebounties with 2 usable rewards
     * give the 3-form text listing two rewards.
     */
    private View getRebountiesSnippet(@NonNull Bounty bounty, LayoutInflater inflater,
            @NonNull OnBountyActionListener listener) {
        View v = inflater.inflate(R.layout.notification_snippet_rebounties, viewGroup, false);
        v.setBackgroundColor(res.mColorLightGrey);
        setNotificationSnippetUserDetails(v, Services.get().getUserService().getMyUser(), listener,
                Color.BLACK);

        int rebounties = bounty.getRebountiesCount();

        String rewards;
        List<String> rewardsList = new ArrayList<>();
        if (rebounties > 0) {
            for (Bounty.Rebounties.RebountyInfo i : bounty.getRebounties().getMap().values()) {
                if (i.getTypeAsEnum() != Bounty.BountyType.TALENT_RECOMMENDATION && i.getReward()
                        != null && !i.getReward().isEmpty()) {
                    rewardsList.add(CurrencyUtils.formatReward(mContext, i.getReward()));
                }
            }
        }

        if (rewardsList.isEmpty()) {
            return null;
        }

        rewards = TextUtils.join(", ", rewardsList);

        TextView tv = v.findViewById(R.id.notification_description);
        String txt = mContext.getResources()
                             .getQuantityString(R.plurals.rebountied_multiple_times, rebounties,
                                     rebounties, rewards);
        // Text color is set directly and no timestamp is appended, unlike most other snippets.
        tv.setTextColor(res.mColorGreyNotifDesc);
        tv.setText(txt);

        return v;
    }

    /**
     * Black card carrying the rejection message and its time; reply hands the bounty and a
     * transition origin to the listener.
     */
    private View getRejectionSnippet(@NonNull Bounty bounty, @NonNull LayoutInflater inflater,
            @NonNull OnBountyActionListener listener) {
        if (bounty.getSnippets() == null) {
            return null;
        }

        Bounty.RejectSnippet r = bounty.getSnippets().getReject();
        if (r == null) {
            return null;
        }

        View v = inflater.inflate(R.layout.notification_snippet_rejected, viewGroup, false);
        v.setBackgroundColor(res.mColorBlack);
        setNotificationSnippetUserDetails(v, r.getFrom(), listener);

        setNotificationSnippetTextWithTimestamp(v.findViewById(R.id.notification_description),
                r.getMsg(), r.getRejectedAt());

        Button btn = v.findViewById(R.id.notification_reply);
        btn.setOnClickListener(
                view -> listener.onReplyToRejection(bounty, view.findViewById(R.id.lyt_parent)));

        return v;
    }

    /**
     * Picks the claim card by whose claim it is. Returns null for a null claim or for a rejected
     * claim on an outbound bounty. The current user's own claim offers cancel. Someone else's
     * claim on a rebounty offers claim-up and reject. Any other claim offers reject and
     * pay-to-claimer. All three use the orange background.
     */
    private View getSingleClaimSnippet(@NonNull Bounty b, @NonNull LayoutInflater inflater,
            @NonNull OnBountyActionListener listener, @Nullable Bounty.ClaimSnippet s) {
        if (s == null) {
            return null;
        }

        boolean outboundRejectedClaim = b.isOutbound() && s.isRejected();
        if (outboundRejectedClaim) {
            return null;
        }

        User me = Services.get().getUserService().getMyUser();
        View v;

        if (s.isMine(me)) {
            v = inflater.inflate(R.layout.notification_snippet_cancel_or_reject_claim, viewGroup,
                    false);
            v.setBackgroundColor(res.mColorEdgeOrange);
            setNotificationSnippetUserDetails(v, s.getFrom(), listener);

            setNotificationSnippetTextWithTimestamp(v.findViewById(R.id.notification_description),
                    mContext.getString(R.string.claimed_it), s.getClaimedAt());

            Button btn = v.findViewById(R.id.notification_cancel_reject_claim_btn);
            btn.setText(mContext.getResources()
                                .getString(R.string.bounty_notification_cancel_claim));
            btn.setOnClickListener(view -> listener.onCancelClaim(b, s));
        } else if (b.isRebounty()) {
            v = inflater.inflate(R.layout.notification_snippet_reject_claimup, viewGroup, false);
            v.setBackgroundColor(res.mColorEdgeOrange);
            setNotificationSnippetUserDetails(v, s.getFrom(), listener);

            setNotificationSnippetTextWithTimestamp(v.findViewById(R.id.notification_description),
                    mContext.getString(R.string.notification_txt_claimed), s.getClaimedAt());

            Button btn = v.findViewById(R.id.notification_claim_up_btn);
            btn.setOnClickListener(view -> listener.onClaimUp(b));

            Button rejectBtn = v.findViewById(R.id.notification_reject_btn);
            // Removing the transformation method shows the reject label exactly as the string
            // resource writes it, without the Button default such as all caps.
            rejectBtn.setTransformationMethod(null);
            rejectBtn.setOnClickListener(view -> listener.onRejectClaim(b, s));
        } else {
            v = inflater.inflate(R.layout.notification_snippet_reject_pay, viewGroup, false);
            v.setBackgroundColor(res.mColorEdgeOrange);
            setNotificationSnippetUserDetails(v, s.getFrom(), listener);

            setNotificationSnippetTextWithTimestamp(v.findViewById(R.id.notification_description),
                    mContext.getString(R.string.notification_txt_claimed), s.getClaimedAt());

            Button rejectBtn = v.findViewById(R.id.notification_reject_btn);
            rejectBtn.setTransformationMethod(null);
            rejectBtn.setOnClickListener(view -> listener.onRejectClaim(b, s));

            Button btn = v.findViewById(R.id.notification_pay_btn);
            btn.setOnClickListener(view -> listener.onPayBountyToUser(b, s.getFrom()));
        }

        return v;
    }

    /**
     * Builds the light grey "recommended NAME" card for one outbound response, with the current
     * user as author. Avatar, text and name taps all open the current user. When the applicant
     * answered INTERESTED or DECLINED, a second card from getApplicantSnippet follows. Returns
     * null when the response has no recommendation.
     */
    @SuppressLint("StringFormatInvalid")
    private List<View> getSingleOutboundResponseSnippetForTalentSearchType(
            @NonNull BountyResponse bountyResponse, @NonNull LayoutInflater inflater,
            @NonNull OnBountyActionListener listener) {
        BountyResponse.Recommendation r = bountyResponse.getRecommendation();
        if (r == null) {
            return null;
        }

        List<View> ret = new ArrayList<>();
        View v = inflater.inflate(R.layout.notification_snippet_recommend, viewGroup, false);
        v.setBackgroundColor(res.mColorLightGrey);
        setNotificationSnippetUserDetails(v, Services.get().getUserService().getMyUser(), listener,
                Color.BLACK);
        TextView tv = v.findViewById(R.id.notification_description);
        String name = r.getApplicant() != null
                ? r.getApplicant().getName()
                : User.UNKNOWN_USER.getName();
        String txt = mContext.getString(R.string.lbl_recommended, name);
        setNotificationSnippetTextWithTimestamp(tv, txt, bountyResponse.getCreatedAt());

        ImageView avatar = v.findViewById(R.id.notification_avatar);
        TextView usernameTv = v.findViewById(R.id.notification_username);
        if (avatar != null) {
            avatar.setOnClickListener(v_ -> listener.onUserSelected(BountyHolder.this,
                    Services.get().getUserService().getMyUser()));
            tv.setOnClickListener(view -> avatar.callOnClick());
            usernameTv.setOnClickListener(view -> avatar.callOnClick());
        }
        ret.add(v);

        BountyResponse.Recommendation.ApplicantResponse applicantResponse = r.getApplicantResponseAsEnum();
        if (applicantResponse == BountyResponse.Recommendation.ApplicantResponse.INTERESTED || applicantResponse
                == BountyResponse.Recommendation.ApplicantResponse.DECLINED) {
            ret.add(getApplicantSnippet(ViewUtils.getDisplayAuthor(bountyResponse),
                    bountyResponse.getCreatedAt(), r, inflater, listener));
        }

        return ret;
    }

    /**
     * Summary mode walks its render order, adds views until MAX_ALLOWED_SNIPPETS_IN_SUMMARY is
     * reached, then stops rendering. For example, a payment card plus a rejection card fill both
     * slots, so claims, responses and chats are never built.
     */
    private List<View> getSummaryNotificationSnippets(@NonNull Bounty bounty,
            @NonNull OnBountyActionListener listener) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        List<View> ret = new ArrayList<>();
        if (inflater == null) {
            return ret;
        }

        SnippetType[] RENDER_ORDER =
                new SnippetType[]{SnippetType.PAYMENT_RECV, SnippetType.REJECTION,
                        SnippetType.CLAIM_DIGEST, SnippetType.RESPONSES_IN,
                        SnippetType.RESPONSES_OUT, SnippetType.CHAT_LAST, SnippetType.PAUSED,
                        SnippetType.ONIT, SnippetType.REBOUNTIES};

        boolean foundPayment = false;
        for (SnippetType t : RENDER_ORDER) {
            // A payment-received card suppresses the claim digest, so the summary does not show
            // both.
            if ((t == SnippetType.CLAIM_DIGEST) && foundPayment) {
                continue;
            }
            List<View> snippet = renderSnippet(t, inflater, bounty, listener);
            if (snippet == null || snippet.isEmpty()) {
                continue;
            }
            if (!foundPayment && t == SnippetType.PAYMENT_RECV) {
                foundPayment = true;
            }
            // A type that returns several views may be cut short here; the remaining views of that
            // type are dropped.
            for (View v : snippet) {
                if (ret.size() < MAX_ALLOWED_SNIPPETS_IN_SUMMARY) {
                    ret.add(v);
                } else {
                    break;
                }
            }
            if (ret.size() >= MAX_ALLOWED_SNIPPETS_IN_SUMMARY) {
                break;
            }
        }

        return ret;
    }

    /**
     * Only JOB bounties use the extras area. Details mode fills it with full job info, while
     * summary mode shows the preview action text as a blue line or hides the area when there is
     * none. Every other type hides it.
     */
    private void populateExtras(Bounty b) {
        if (b.getTypeAsEnum() == Bounty.BountyType.JOB) {
            extrasContainer.removeAllViews();

            if (isDetailsMode()) {
                BountyUtils.populateJobInfoDetails(extrasContainer, b.getJobInfo());
            } else {
                if (b.getMetaInfo() == null || TextUtils.isEmpty(
                        b.getMetaInfo().getPreviewActionText())) {
                    extrasContainer.setVisibility(View.GONE);
                    return;
                }
                extrasContainer.setVisibility(View.VISIBLE);

                TextView tv = new TextView(mContext);
                tv.setTextAppearance(mContext, R.style.EdgeTextViewFont);
                tv.setTextColor(ContextCompat.getColor(mContext, R.color.edge_blue));
                tv.setText(b.getMetaInfo().getPreviewActionText());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        mContext.getResources().getDimension(R.dimen.body_summary_text_size));
                tv.setPadding(0, mContext.getResources()
                                         .getDimensionPixelSize(R.dimen.default_padding), 0, 0);

                extrasContainer.addView(tv);
            }
        } else {
            extrasContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the snippet area from scratch and skips null entries. Every entry gets full width,
     * and all but the last get a bottom margin of snippet_vertical_spacing. The spacing resource
     * is read once, on first need. The check compares count with ret.size(), which includes null
     * entries.
     */
    private void populateNotificationSnippets(List<View> ret) {
        notificationsSnippetLayout.removeAllViews();

        int count = 0;
        int spacing = 0;
        for (View snippet : ret) {
            if (snippet == null) {
                continue;
            }

            ++count;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            if (count != ret.size()) {
                if (spacing == 0) {
                    spacing = mContext.getResources()
                                      .getDimensionPixelSize(R.dimen.snippet_vertical_spacing);
                }
                params.setMargins(0, 0, 0, spacing);
            }
            snippet.setLayoutParams(params);
            notificationsSnippetLayout.addView(snippet);
        }
        notificationsSnippetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Maps one snippet type to its views. Single-card types set v; multi-card types fill views.
     * The result is never null: a null list becomes an empty one, and v is appended when present.
     */
    @Nullable
    private List<View> renderSnippet(@NonNull SnippetType snippet, @NonNull LayoutInflater inflater,
            @NonNull Bounty bounty, @NonNull OnBountyActionListener listener) {
        List<View> views;
        @Nullable View v = null;

        switch (snippet) {
            case PAYMENT_RECV:
                views = null;
                // Payment-received cards appear only on bounties that are not outbound.
                if (!bounty.isOutbound()) {
                    v = getPaymentRecvSnippet(bounty, inflater, listener);
                }
                break;
            case REJECTION:
                views = null;
                v = getRejectionSnippet(bounty, inflater, listener);
                break;
            case CLAIM_DIGEST:
                views = null;
                // The digest comes first; when it does not apply, the card for the last claim
                // snippet (as returned for the argument true) is shown instead.
                if (bounty.getSnippets() != null) {
                    v = getDigestClaimSnippet(bounty, inflater, listener);

                    if (v == null) {
                        v = getSingleClaimSnippet(bounty, inflater, listener,
                                bounty.getSnippets().getLastClaimSnippet(true));
                    }
                }
                break;
            case CLAIMS:
                views = null;
                if (bounty.getSnippets() != null && bounty.getSnippets().getClaims() != null) {
                    for (Bounty.ClaimSnippet cs : bounty.getSnippets().getClaims().values()) {
                        View claimView = getSingleClaimSnippet(bounty, inflater, listener, cs);
                        if (claimView != null) {
                            if (views == null) {
                                views = new ArrayList<>();
                            }
                            views.add(claimView);
                        }
                    }
                }
                break;
            case RESPONSES_IN:
                views = null;
                // Inbound responses appear only on the current user's outbound bounties.
                if (bounty.isOutbound() && bounty.getSnippets() != null) {
                    views = getInboundResponseSnippets(bounty, inflater, listener);
                }
                break;
            case RESPONSES_OUT:
                // A missing outbound response map yields no views instead of being dereferenced.
                if (bounty.getOutboundResponses() == null) {
                    views = null;
                } else {
                    views = getOutboundResponseSnippets(bounty, inflater, listener);
                }
                break;
            case PAUSED:
                // Bounty paused is relevant for BOUNTY WORKER
                views = null;
                if (!bounty.isOutbound()
                        && bounty.getStateAsEnum() == Bounty.BountyState.PAUSED) {
                    v = getBountyPausedSnippet(bounty, inflater, listener);
                }
                break;
            case ONIT:
                // On It message is relevant for BOUNTY WORKER
                views = null;
                if (bounty.isWorkedByMe()) {
                    v = getOnItSnippet(bounty, inflater, listener);
                }
                break;
            case REBOUNTIES:
                views = null;
                v = getRebountiesSnippet(bounty, inflater, listener);
                break;
            case CHAT_LAST:
                views = null;
                if (bounty.getSnippets() != null) {
                    v = getChatSnippet(bounty, bounty.getSnippets().getLastChatSnippet(), inflater,
                            listener);
                }
                break;
            case CHATS:
                // One card per chat snippet in map iteration order; chats that produce no view are
                // skipped.
                if (bounty.getSnippets() == null || bounty.getSnippets().getChats() == null) {
                    views = null;
                } else {
                    views = null;
                    for (Bounty.ChatSnippet cs : bounty.getSnippets().getChats().values()) {
                        View chatView = getChatSnippet(bounty, cs, inflater, listener);
                        if (chatView != null) {
                            if (views == null) {
                                views = new ArrayList<>();
                            }
                            views.add(chatView);
                        }
                    }
                }
                break;
            case NONE:
            default:
                views = null;
        }

        if (views == null) {
            views = new ArrayList<>();
        }

        if (v != null) {
            views.add(v);
        }
        return views;
    }

    /**
     * Null-safe because several containers may be absent from the inflated layout.
     */
    private void setContainerVisibility(@Nullable View container, boolean visible) {
        if (container != null) {
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Archived, rejected, deleted and NONE states turn the card grey. Any other state turns it
     * green only when the user state is IN_RECEIVED. Green switches the name, age and more-button
     * tint to white at full opacity; otherwise the name is black, and the age and more button use
     * 50% black with the button at half alpha.
     */
    private void setDecorationColors(Bounty bounty, BountyUserState uiState) {
        BkgColor bkgColor;

        switch (bounty.getStateAsEnum()) {
            default:
                if (uiState == BountyUserState.IN_RECEIVED) {
                    bkgColor = BkgColor.GREEN;
                } else {
                    bkgColor = BkgColor.DEFAULT;
                }
                break;

            case ARCHIVED:
            case REJECTED:
            case DELETED:
            case NONE:
                bkgColor = BkgColor.GRAY;
                break;
        }

        if (bkgColor == BkgColor.GREEN) {
            itemView.setBackgroundColor(res.mEdgeGreenColor);
            userName.setTextColor(res.mColorWhite);
            bountyAge.setTextColor(res.mColorWhite);
            mMoreButton.setColorFilter(res.mColorWhite);
            mMoreButton.setAlpha(1.0f);
        } else {
            itemView.setBackgroundColor(
                    (bkgColor == BkgColor.GRAY) ? res.mColorLighterGrey : res.mColorWhite);
            userName.setTextColor(res.mColorBlack);
            bountyAge.setTextColor(res.mColorBlack50);
            mMoreButton.setColorFilter(res.mColorBlack50);
            mMoreButton.setAlpha(0.5f);
        }
    }

    /**
     * For snippet text that carries no time; a null timestamp is passed through.
     */
    private void setNotificationSnippetText(@NonNull TextView tv, @Nullable CharSequence txt) {
        setNotificationSnippetTextWithTimestamp(tv, txt, null);
    }

    /**
     * Appends a space and, when the timestamp is valid, the short relative time, then colors
     * everything from the original end to the new end. For example, "Claimed it" gets a faded " "
     * plus the formatted time. Because the color is read from the view here, callers must set the
     * text color before calling. Null text is treated as empty.
     */
    private void setNotificationSnippetTextWithTimestamp(@NonNull TextView tv,
            @Nullable CharSequence txt, Long timestamp) {
        if (txt == null) {
            txt = "";
        }

        SpannableStringBuilder spanTxt = new SpannableStringBuilder(txt);
        int baseLength = spanTxt.length();
        // The space is appended even without a timestamp, so the faded span is never empty.
        spanTxt.append(" ");
        if (DateUtil.isValid(timestamp)) {
            spanTxt.append(mContext.getString(R.string.date_holder,
                    DateUtil.getRelativeTimeToNowShort(mContext, timestamp)));
        }

        int baseColor = tv.getCurrentTextColor();
        // about 70% opacity for the timestamp part
        int txtColor = ColorUtils.setAlphaComponent(baseColor, 179);
        spanTxt.setSpan(new ForegroundColorSpan(txtColor), baseLength, spanTxt.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tv.setText(spanTxt);
    }

    /**
     * Default snippet user styling: a white name, for the colored snippet backgrounds.
     */
    private void setNotificationSnippetUserDetails(View v, User user,
            @NonNull OnBountyActionListener listener) {
        setNotificationSnippetUserDetails(v, user, listener, Color.WHITE);
    }

    /**
     * In summary mode, tapping anywhere on the snippet opens the bound bounty (mBounty as of the
     * tap). The name color is applied before populateUser fills the name and avatar.
     */
    private void setNotificationSnippetUserDetails(View v, User user,
            @NonNull OnBountyActionListener listener, int nameColor) {
        if (!isDetailsMode()) {
            v.setOnClickListener(v_ -> listener.onBountySelected(BountyHolder.this, mBounty));
        }
        ImageView avatar = v.findViewById(R.id.notification_avatar);
        TextView nameTv = v.findViewById(R.id.notification_username);
        if (nameTv != null) {
            nameTv.setTextColor(nameColor);
        }
        ViewUtils.populateUser(user, nameTv, avatar);
    }

    /**
     * Builds either the details or the summary snippet list, and hides the snippet area when the
     * list is empty so no leftover snippets from a recycled binding stay visible.
     */
    private void setNotificationSnippets(@NonNull Bounty bounty,
            @NonNull OnBountyActionListener listener) {
        List<View> ret;
        if (isDetailsMode()) {
            ret = getDetailsNotificationSnippets(bounty, listener);
        } else {
            ret = getSummaryNotificationSnippets(bounty, listener);
        }

        if (ret.size() == 0) {
            notificationsSnippetLayout.setVisibility(View.GONE);
            return;
        }

        populateNotificationSnippets(ret);
    }

    /**
     * Shows the rebounty banner only for rebounties. A distro rebounty has no title and says only
     * "for KEPT", with the subtitle view hidden. Other rebounties are titled by the parent
     * bounty's display author, as recommendation or rebounty. When the kept reward text is
     * non-empty, an equal origin and kept reward give "for amount" and a different one gives
     * "keeping amount"; an empty kept reward leaves the subtitle null.
     */
    private void setRebountyPrefix(@NonNull Bounty bounty,
            @NonNull OnBountyActionListener listener) {
        if (bounty.isRebounty()) {
            prefix.setVisibility(View.VISIBLE);
            prefixSubtitle.setVisibility(bounty.isDistroRebounty() ? View.GONE : View.VISIBLE);

            String title;
            String subtitle = null;
            String byUsername = ViewUtils.getParentBountyDisplayAuthor(bounty).getName();
            if (bounty.isDistroRebounty()) {
                title = null;

                String kept = CurrencyUtils.formatReward(mContext, bounty.getKeptReward());
                subtitle = mContext.getString(R.string.rebounty_for_amount2, kept);
            } else {
                if (bounty.getTypeAsEnum() == Bounty.BountyType.TALENT_RECOMMENDATION) {
                    title = mContext.getString(R.string.recommendation_from, byUsername);
                } else {
                    title = mContext.getString(R.string.rebounty_from, byUsername);
                }

                String originReward = CurrencyUtils.formatReward(mContext,
                        bounty.getOriginReward());
                String keptReward = CurrencyUtils.formatReward(mContext, bounty.getKeptReward());
                String extra = null;
                if (!TextUtils.isEmpty(extra)) {
                    if (StringUtils.equals(extra, keptReward)) {
                        subtitle = mContext.getString(R.string.rebounty_for_amount, keptReward);
                    } else {
                        subtitle = mContext.getString(R.string.rebounty_received_kept, extra,
                                keptReward);
                    }
                } else if (!TextUtils.isEmpty(keptReward)) {
                    if (StringUtils.equals(originReward, keptReward)) {
                        subtitle = mContext.getString(R.string.rebounty_for_amount, keptReward);
                    } else {
                        subtitle = mContext.getString(R.string.rebounty_keeping_amount, keptReward);
                    }
                }
            }

            // Icon taps open the origin bounty by id; the keeping text and the title forward to
            // the icon so all three behave the same.
            prefixIcon.setOnClickListener(
                    v -> listener.onBountySelected(BountyHolder.this, bounty.getOriginBounty()
                                                                            .getId()));

            // The subtitle string is rendered as HTML into prefixKeepingText; prefixSubtitle only
            // has its visibility toggled above.
            prefixKeepingText.setText(ViewUtils.fromHtml(subtitle));
            prefixKeepingText.setOnClickListener(v -> prefixIcon.callOnClick());

            prefixText.setText(title);
            prefixText.setOnClickListener(v -> prefixIcon.callOnClick());
        } else {
            prefix.setVisibility(View.GONE);
        }
    }

    /**
     * The stats container may be missing from the layout; the helper tolerates that.
     */
    private void setStatsVisibility(boolean visible) {
        setContainerVisibility(mStatsContainer, visible);
    }

    /**
     * In the stream, attachment taps open the bounty details when the bounty type is a bundle or
     * the remote config flag asks for it. Otherwise, and always in details mode, no tap handler is
     * passed, so attachments use their own click behavior.
     */
    private void setupAttachments(@NonNull Bounty bounty, OnBountyActionListener listener) {
        boolean inStream = !isDetailsMode();
        boolean openDetailsOnTap =
                inStream && (bounty.getTypeAsEnum().isBundle() || Services.get()
                                                                          .getRemoteConfig()
                                                                          .isStreamAttachmentsClickOpeningBountyDetails());
        Timber.d("setupAttachments inStream=%s openDetailsOnAttachmentsTap=%s", inStream,
                openDetailsOnTap);
        BaseActivity activity = listener.getActivity();
        ViewUtils.displayAttachments(activity, attachmentsContainer, customAttachmentsContainer,
                bounty, bounty.getDescriptionText(), inStream,
                ImagesCollage.ImageType.DEFAULT, -1,
                !openDetailsOnTap ? null : v -> listener.onBountySelected(this, mBounty));
    }

    /**
     * Shows the derived info text, or hides the view when it is empty; skipped entirely when the
     * layout has no such view.
     */
    private void setupBountyInfo(@NonNull Bounty bounty) {
        if (mBountyInfo == null) {
            return;
        }
        CharSequence info = BountyUtils.getBountyInfoCopy(mContext, bounty);
        if (TextUtils.isEmpty(info)) {
            mBountyInfo.setVisibility(View.GONE);
        } else {
            mBountyInfo.setText(info);
            mBountyInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A survey replaces the description with the survey question. That works because setBounty
     * sets the description before calling this method. A survey also forces the buttons container
     * visible and draws its options. Main actions follow, then stats, which show only for outbound
     * bounties that have them.
     */
    private void setupFooter(Bounty bounty, BountyUserState ui_state,
            OnBountyActionListener listener) {
        if (surveyOptionsContainer == null) {
            return;
        }

        Survey survey = bounty.getAsSurvey();
        // Survey options are cleared and hidden first so a recycled holder does not keep a
        // previous bounty's survey.
        surveyOptionsContainer.removeAllViews();
        surveyOptionsContainer.setVisibility(View.GONE);

        boolean hasSurvey = false;
        if (survey != null) {
            ViewUtils.setRichViewText(description, survey.getQuestion());
            setButtonsVisibility(true);
            surveyOptionsContainer.setVisibility(View.VISIBLE);
            SurveyDrawUtils.setupSurvey(surveyOptionsContainer, res, bounty, survey, listener);
            hasSurvey = true;
        }

        setupMainActions(bounty, ui_state, listener, hasSurvey);

        if (bounty.isOutbound() && bounty.hasStats()) {
            mBountyStatsHolder.bindBountyStats(bounty);
            setStatsVisibility(true);
        } else {
            setStatsVisibility(false);
        }
    }

    /**
     * Rebuilds the action rows. When stats and actions are hidden, the buttons container stays
     * visible only for a survey. TEXT actions go to the text row and BUTTON actions to the button
     * row. Any other style marks the two-line layout, which is then built from the menu's full
     * main action list. Padding above the text row is added only when a button or two-line row
     * also shows.
     */
    private void setupMainActions(Bounty bounty, BountyUserState ui_state,
            OnBountyActionListener listener, boolean hasSurvey) {
        mainActions.clear();
        btnsActionsContainer.removeAllViews();
        textsActionsContainer.removeAllViews();
        twoLinesActionsContainer.setVisibility(View.GONE);

        if (shouldHideStatsAndActions()) {
            setButtonsVisibility(hasSurvey);
            return;
        }

        BountyMenu bountyMenu = BountyMenu.forBounty(bounty);
        boolean hasTexts = false;
        boolean hasButtons = false;
        boolean moreThanTwoButtons = false;

        for (BountyAction a : bountyMenu.mainActions) {
            if (a.getActionStyle() == BountyActionButton.ActionStyle.TEXT) {
                BountyActionButton btn = new BountyActionButton(textsActionsContainer, a, bounty,
                        ui_state, res, listener, this, getAuthorPref(), isDetailsMode());
                mainActions.add(btn);
                hasTexts = true;
            } else if (a.getActionStyle() == BountyActionButton.ActionStyle.BUTTON) {
                BountyActionButton btn =
                        new BountyActionButton(btnsActionsContainer, a, bounty, ui_state, res,
                                listener, this, getAuthorPref(), isDetailsMode());
                mainActions.add(btn);
                hasButtons = true;
            } else {
                moreThanTwoButtons = true;
            }
        }

        if (moreThanTwoButtons) {
            BountyActionButton.setupTwoLinesContainer(twoLinesActionsContainer, bounty,
                    bountyMenu.mainActions, listener);
        }

        // With no actions at all, visibility falls back to whether a survey is present.
        if (!hasButtons && !hasTexts && !moreThanTwoButtons) {
            setButtonsVisibility(hasSurvey);
        } else {
            setButtonsVisibility(true);
            btnsActionsContainer.setVisibility(hasButtons ? View.VISIBLE : View.GONE);
            twoLinesActionsContainer.setVisibility(moreThanTwoButtons ? View.VISIBLE : View.GONE);
            textsActionsContainer.setVisibility(hasTexts ? View.VISIBLE : View.GONE);
            textsActionsContainer.setPadding(0, !hasButtons && !moreThanTwoButtons ? 0
                    : mContext.getResources()
                              .getDimensionPixelOffset(R.dimen.default_padding), 0, 0);
        }
    }

    /**
     * The more menu is hidden for every JOB bounty, and also whenever stats and actions are
     * hidden.
     */
    private boolean shouldHideMoreMenu() {
        return mBounty.getTypeAsEnum() == Bounty.BountyType.JOB || shouldHideStatsAndActions();
    }

    /**
     * Applies only outside details mode: JOB bounties and cards shown in the GROUPS location lose
     * their stats and action rows.
     */
    private boolean shouldHideStatsAndActions() {
        return (mBounty.getTypeAsEnum() == Bounty.BountyType.JOB
                || (displayContext.getLocation() == DisplayLocation.GROUPS)) && !isDetailsMode();
    }

    /**
     * Triggers the first main action; does nothing when there is none.
     */
    void clickLeftButton() {
        if (mainActions.size() >= 1) {
            mainActions.get(0).performClick();
        }
    }

    /**
     * Triggers the second main action; does nothing when fewer than two exist.
     */
    void clickRightButton() {
        if (mainActions.size() >= 2) {
            mainActions.get(1).performClick();
        }
    }

    public Bounty getBounty() {
        return mBounty;
    }

    public ViewGroup getButtonsContainer() {
        return buttonsContainer;
    }

    public DisplayContext getDisplayContext() {
        return displayContext;
    }

    /**
     * Precondition: at least two main actions exist, otherwise List.get throws
     * IndexOutOfBoundsException.
     */
    View getRightBountyButton() {
        return mainActions.get(1).btn;
    }

    public boolean isDetailsMode() {
        return displayMode == Lists.DisplayMode.DETAILS;
    }

    /**
     * The order matters: mBounty is stored first because later steps and listeners read it. The
     * description is set before setupFooter so a survey question can overwrite it. ui_state is
     * computed once and shared by the colors, badges, rebountied icon and footer.
     */
    @AddTrace(name = "BountyHolder.setBounty")
    public void setBounty(@NonNull Bounty bounty, @NonNull OnBountyActionListener listener) {
        // A manual trace covers the whole binding and is stopped at the very end.
        Trace trace = FirebasePerformance.startTrace("BountyHolder.setBounty");
        mBounty = bounty;

        setRebountyPrefix(bounty, listener);

        ViewUtils.populateUser(mContext, UserUtil.getAuthor(bounty, getAuthorPref()), userName,
                userPicture, userReputation);

        ViewUtils.populateAgeAndExpiry(bountyAge, bounty);

        ViewUtils.setRichViewText(description, bounty, isDetailsMode());
        populateExtras(bounty);

        // Derived from the bounty alone, then reused by every step below that depends on the
        // user's relation to it.
        BountyUserState ui_state = BountyUserState.fromBounty(bounty);
        setDecorationColors(bounty, ui_state);
        addRewardBadgesAndStatus(bounty, ui_state, listener.getActivity());

        // The rebountied icon shows only for the IN_REBOUNTIED user state.
        ViewUtils.setVisibility(
                ui_state == BountyUserState.IN_REBOUNTIED ? View.VISIBLE : View.GONE,
                rebountiedStatusIcon);

        ViewUtils.setupTags(mTagsContainer, LayoutInflater.from(mContext), mBounty);

        setNotificationSnippets(bounty, listener);
        setupBountyInfo(bounty);

        // Social statistics are hidden wherever stats and actions are hidden, except for employer
        // organizations, which always see them.
        if (mSocialStatisticsTv != null) {
            BountyUtils.setupSocialStatistics(mSocialStatisticsTv, mCommentsLayout, bounty,
                    listener.getActivity(), isDetailsMode(),
                    shouldHideStatsAndActions() && !forceShowStats());
        }

        setupFooter(bounty, ui_state, listener);
        setupAttachments(bounty, listener);

        // In the stream, taps on the body, description text and statistics forward to itemView,
        // whose listener (set at the end) opens the bounty. Details mode instead wires translation
        // of the description into the translated text view with body styling.
        if (!isDetailsMode()) {
            body.setOnClickListener(v -> itemView.callOnClick());
            ViewUtils.listenToSelectableTextViewClicks(description, v -> itemView.callOnClick());
            if (mSocialStatisticsTv != null) {
                mSocialStatisticsTv.setOnClickListener(v -> itemView.callOnClick());
            }
        } else {
            TranslationsHandler.handleTranslation(listener.getActivity(), translateTv,
                    translatedByLogo, translationSeparator, translatedDescription,
                    mBounty.getDescriptionText(), text -> {
                        ViewUtils.setRichViewText(translatedDescription, text);
                        ViewUtils.setBodyStyle(translatedDescription, true);
                    });
        }

        // Avatar taps open the bounty's display author under the current author preference; name
        // taps forward to the avatar.
        userPicture.setOnClickListener(view -> listener.onUserSelected(BountyHolder.this,
                ViewUtils.getDisplayAuthor(mBounty, getAuthorPref())));
        userName.setOnClickListener(view -> userPicture.callOnClick());

        // mMoreExtra is made INVISIBLE instead of GONE, so it still takes up its layout space
        // while the more button is hidden.
        if (shouldHideMoreMenu()) {
            ViewUtils.hide(mMoreButton);
            mMoreExtra.setVisibility(View.INVISIBLE);
        } else {
            ViewUtils.show(mMoreButton, mMoreExtra);
            mMoreButton.setOnClickListener(view -> listener.onBountyMoreOptions(mBounty));
            mMoreExtra.setOnClickListener(view -> mMoreButton.callOnClick());
        }

        // With a reward, the amount area opens the SHOW_REWARD action; without one, it acts like a
        // tap on the card.
        amountContainer.setOnClickListener(v -> {
            if (bounty.hasReward()) {
                listener.onBountyActionSelected(BountyAction.SHOW_REWARD, mBounty,
                        BountyHolder.this);
            } else {
                itemView.callOnClick();
            }
        });

        // Add comment button
        Bounty.BountyBehaviour behaviour = bounty.getTypeAsEnum().getBehaviour();
        // The inline button shows only when the bounty type's behaviour allows comments but not as
        // an icon, the bounty itself allows commenting, and the CREATE_COMMENT op is permitted.
        boolean showAddComment = !behaviour.getUserBountyOps().isCommentAsIcon()
                && behaviour.getUserBountyOps().isAllowComments() && bounty.isCommentingAllowed()
                && OpManager.isAllowed(Op.CREATE_COMMENT);
        View addCommentBtn = itemView.findViewById(R.id.add_comment_btn);
        ViewUtils.setVisibility(showAddComment ? View.VISIBLE : View.GONE, addCommentBtn);
        // The layout may lack the button, so the listener is attached only when it exists.
        if (showAddComment && addCommentBtn != null) {
            addCommentBtn.setOnClickListener(v -> {
                listener.onBountyActionSelected(BountyAction.COMMENT, mBounty, BountyHolder.this);
            });
        }

        // Only stream cards open details on tap; the forwarded taps above depend on this listener.
        if (!isDetailsMode()) {
            itemView.setOnClickListener(view -> listener.onBountySelected(this, mBounty));
        }

        trace.stop();
    }

    /**
     * Shows or hides the whole footer action area; called from the footer and main-action setup
     * and open to outside callers.
     */
    public void setButtonsVisibility(boolean visible) {
        setContainerVisibility(buttonsContainer, visible);
    }

    /**
     * Card background choice made in setDecorationColors from the bounty state and the user state.
     */
    public enum BkgColor {
        DEFAULT, GRAY, GREEN
    }

    /**
     * NONE fills unused slots in a render order. CLAIM_DIGEST and CHAT_LAST appear in the summary
     * order, CLAIMS and CHATS in the details order.
     */
    enum SnippetType {
        NONE, PAYMENT_RECV, REJECTION, CLAIM_DIGEST, CLAIMS, RESPONSES_IN, RESPONSES_OUT,
        CHAT_LAST, CHATS, PAUSED, ONIT, REBOUNTIES
    }
}
