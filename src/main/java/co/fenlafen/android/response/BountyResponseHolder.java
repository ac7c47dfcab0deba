/*
 * Binds one bounty response, with its parent bounty when one is known, to a recycled row view:
 * author, age, note, optional translation, badges and status label, comments, action buttons,
 * recommendation snippet, tags and attachments. The constructor fixes display flags from the
 * DisplayContext and the display mode, and it looks up every view once. After that,
 * setBountyResponse does all the binding. It stores mBounty and mBountyResponse first, because
 * addBadgesAndStatus, setStatus, handlePayment, setupButtons and setupComments read those fields
 * rather than taking parameters, and each helper clears or resets the views it owns so a rebind
 * leaves nothing behind.
 */
package co.fenlafen.android.response;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.ApplicantSnippetHolder;
import co.fenlafen.android.bounty.OnApplicantResponseItemActionListener;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.model.User;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.CommentsLoader;
import co.fenlafen.android.ui.ImagesCollage;
import co.fenlafen.android.ui.ResCache;
import co.fenlafen.android.ui.RichTextView;
import co.fenlafen.android.util.BadgesUtils;
import co.fenlafen.android.util.CurrencyUtils;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.TranslationsHandler;
import co.fenlafen.android.util.ViewUtils;

import com.google.android.flexbox.FlexboxLayout;
import com.google.firebase.database.Query;
import com.mikepenz.iconics.view.IconicsImageView;

import org.apache.commons.lang3.StringUtils;

public class BountyResponseHolder extends RecyclerView.ViewHolder {

    /**
     * StringUtils.abbreviate caps the bounty description at this many characters, counting the
     * "..." marker, so a 200-character description becomes its first 93 characters followed by
     * "...".
     */
    private static final int MAX_BOUNTY_TEXT_LEN = 96;

    private final Context mContext;
    protected final ResCache res;
    final private TextView mBountyDescriptionTv;
    final private TextView mBountyStateTv;
    private final ImageView mUserPicture;
    private final TextView mUserName;
    private final TextView mUserReputation;
    private final TextView mResponseAge;
    private final ImageButton mMoreButton;
    /**
     * These flags are fixed at construction from the DisplayContext, so every bind of this holder
     * makes the same show or hide decisions.
     */
    private final boolean mShowBountyDescription;
    private final boolean mShowTranslation;
    private final boolean mShouldEllipsize;
    final RichTextView mResponseNote;
    private final TextView translateTv;
    private final View translationSeparator;
    private final RichTextView translatedNote;
    private final View translatedByLogo;
    private final ApplicantSnippetHolder mApplicantSnippetHolder;
    private final View mApplicantSnippetContainer;
    private final View mForwardResponseBtn;
    private final View mResponseRewardContainer;
    private final TextView mResponseRewardAmount;
    private final IconicsImageView mResponseRewardIcon;
    private final FlexboxLayout mBadgesLayout;
    private final LinearLayout mCommentsLayout;
    private final ViewGroup buttonsContainer;
    private final ViewGroup btnsActionsContainer;
    private final ViewGroup textsActionsContainer;
    private final View mResponseCommentAction;
    private final LinearLayout mTagsContainer;
    private final LinearLayout attachmentsContainer;

    /**
     * True only for Lists.DisplayMode.DETAILS. It turns on comment loading and translation, gives
     * the note the details body style, and changes which comment button and attachment mode are
     * used.
     */
    private final boolean mIsResponseDetails;

    /**
     * This is reassigned on every bind and may be null when no bounty is passed and the response
     * has no bounty info. The description text, setStatus for ACKED and PROGRESSING, and
     * setupButtons all read it, so those paths need it non-null.
     */
    private Bounty mBounty;
    private BountyResponse mBountyResponse;


    public BountyResponseHolder(@NonNull View itemView, ResCache res,
                                @NonNull DisplayContext displayContext,
                                final Lists.DisplayMode displayMode) {
        super(itemView);

        this.res = res;
        mShowBountyDescription = displayContext.isShowDescription();
        mShowTranslation = displayContext.isShowTranslation();
        mShouldEllipsize = displayContext.isEllipsizeText();
        mIsResponseDetails = displayMode == Lists.DisplayMode.DETAILS;
        mContext = itemView.getContext();
        mBountyDescriptionTv = itemView.findViewById(R.id.response_bounty_description_tv);
        mBountyStateTv = itemView.findViewById(R.id.response_bounty_state_tv);
        mUserPicture = itemView.findViewById(R.id.user_picture);
        mUserName = itemView.findViewById(R.id.user_name);
        mUserReputation = itemView.findViewById(R.id.user_reputation);
        mResponseAge = itemView.findViewById(R.id.bounty_age);
        mMoreButton = itemView.findViewById(R.id.more_icn);
        mResponseNote = itemView.findViewById(R.id.response_note);
        translateTv = itemView.findViewById(R.id.translate_tv);
        translationSeparator = itemView.findViewById(R.id.translation_separator);
        translatedNote = itemView.findViewById(R.id.translated_tv);
        translatedByLogo = itemView.findViewById(R.id.translated_by_google_logo);
        // The note's body style is chosen once here from the display mode, not on each bind.
        ViewUtils.setBodyStyle(mResponseNote, mIsResponseDetails);
        mApplicantSnippetContainer = itemView.findViewById(R.id.response_applicant_container);
        mApplicantSnippetHolder = new ApplicantSnippetHolder(itemView);
        mForwardResponseBtn = itemView.findViewById(R.id.response_forward_recommendation_btn);
        mResponseRewardContainer = itemView.findViewById(R.id.response_reward_container);
        mResponseRewardAmount = itemView.findViewById(R.id.response_reward_amount);
        mResponseRewardIcon = itemView.findViewById(R.id.response_reward_icon);
        mBadgesLayout = itemView.findViewById(R.id.badges_layout);
        mCommentsLayout = itemView.findViewById(R.id.comments_layout);
        buttonsContainer = itemView.findViewById(R.id.response_buttons_container);
        btnsActionsContainer = itemView.findViewById(R.id.response_button_actions_container);
        textsActionsContainer = itemView.findViewById(R.id.response_text_actions_container);
        // The add-comment button is looked up inside the comments layout. setupButtons toggles it,
        // while setupComments may hide the whole layout around it.
        mResponseCommentAction = mCommentsLayout.findViewById(R.id.add_comment_btn);
        mTagsContainer = itemView.findViewById(R.id.bounty_tags_container);
        attachmentsContainer = itemView.findViewById(R.id.attachments_container);

        mBountyStateTv.setVisibility(mShowBountyDescription ? View.VISIBLE : View.GONE);
        mBountyDescriptionTv.setVisibility(mShowBountyDescription ? View.VISIBLE : View.GONE);

        // When the bounty description is not shown above it, or in the details view, the main
        // container drops its start margin. Only the left margin is zeroed; top, right and bottom
        // are carried over from the existing params.
        if (!mShowBountyDescription || mIsResponseDetails) {
            LinearLayout responseMainContainer = itemView.findViewById(R.id.response_main_container);
            RelativeLayout.LayoutParams mainLayoutParams = (RelativeLayout.LayoutParams) responseMainContainer.getLayoutParams();
            mainLayoutParams.setMargins(0, mainLayoutParams.topMargin, mainLayoutParams.rightMargin, mainLayoutParams.bottomMargin);

            if (mIsResponseDetails) {
                mainLayoutParams.addRule(RelativeLayout.END_OF);
            }

            // Reassigning the modified params makes the view lay itself out again with them.
            responseMainContainer.setLayoutParams(mainLayoutParams);
        }
    }

    /**
     * Badges are redrawn from scratch on each bind because the holder is recycled. The status
     * label is a fresh TextView added after the badges, so setStatus can hide it without touching
     * any other view.
     */
    private void addBadgesAndStatus() {
        mBadgesLayout.removeAllViews();

        BadgesUtils.drawBadges(mBadgesLayout, mBountyResponse.getBadges());

        BountyResponse.ResponseState state = mBountyResponse.getStateAsEnum();
        // States whose isVisible() is false get no label at all; visible states get a label that
        // setStatus then styles or hides.
        if (state.isVisible()) {
            TextView labelTv = ViewUtils.prepareLabelTv(mBadgesLayout, ViewUtils.LabelStyle.RESPONSE_STATUS);
            mBadgesLayout.addView(labelTv);
            setStatus(labelTv, state);
        }
    }

    /**
     * Handles the PAYING and PAID states by deriving a ResponseUserState from the response.
     * IN_PAID and OUT_PAID style the label and may show the reward; any other value leaves the
     * label as prepared and the reward hidden.
     */
    private void handlePayment(final TextView labelTv, final BountyResponse response) {
        ResponseUserState responseUserState = ResponseUserState.fromResponse(response);

        // The reward row is hidden up front, so only a formatted paid reward makes it visible
        // again, even if this row last showed a different response.
        mResponseRewardContainer.setVisibility(View.GONE);

        switch (responseUserState) {
            case IN_PAID:
                labelTv.setTextColor(res.mEdgeGreenColor);
                labelTv.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_transp_stroke_black_20op_rect));
                // The incoming-paid label reads as received when the current user created the
                // response, and as paid for everyone else.
                labelTv.setText(Services.get().getUserService().isMe(response.getCreator())
                        ? mContext.getText(R.string.bounty_state_received)
                        : mContext.getText(R.string.response_state_paid));
                Reward reward = Reward.obtainFrom(response);
                String rewardStr = CurrencyUtils.formatReward(mContext, reward);

                // The reward row appears only when CurrencyUtils.isEmptyReward says the formatted
                // reward is not empty; otherwise the label still shows but no amount does.
                if (!CurrencyUtils.isEmptyReward(rewardStr)) {
                    mResponseRewardAmount.setTextColor(res.mEdgeBlueColor);
                    mResponseRewardAmount.setText(rewardStr);

                    // Money and points are shown as text alone. A reward with vouchers but no
                    // money or points gets the voucher icon, tinted blue, next to the amount.
                    if (reward.hasMoney() || reward.hasPoints()) {
                        mResponseRewardIcon.setVisibility(View.GONE);
                    } else if (reward.hasVouchers()) {
                        mResponseRewardIcon.setVisibility(View.VISIBLE);
                        mResponseRewardIcon.setIcon(res.mVoucherDrawable);
                        mResponseRewardIcon.setColorFilter(res.mEdgeBlueColor);
                    }

                    mResponseRewardContainer.setVisibility(View.VISIBLE);
                }
                break;

            // Outgoing payments use white text on a blue background and always read as paid, with
            // the same reward row logic as the incoming case.
            case OUT_PAID:
                labelTv.setTextColor(res.mColorWhite);
                labelTv.setText(mContext.getText(R.string.response_state_paid));
                labelTv.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_blue_rect));
                Reward outReward = Reward.obtainFrom(response);
                String outRewardStr = CurrencyUtils.formatReward(mContext, outReward);

                if (!CurrencyUtils.isEmptyReward(outRewardStr)) {
                    mResponseRewardAmount.setTextColor(res.mEdgeBlueColor);
                    mResponseRewardAmount.setText(outRewardStr);

                    if (outReward.hasMoney() || outReward.hasPoints()) {
                        mResponseRewardIcon.setVisibility(View.GONE);
                    } else if (outReward.hasVouchers()) {
                        mResponseRewardIcon.setVisibility(View.VISIBLE);
                        mResponseRewardIcon.setIcon(res.mVoucherDrawable);
                        mResponseRewardIcon.setColorFilter(res.mEdgeBlueColor);
                    }

                    mResponseRewardContainer.setVisibility(View.VISIBLE);
                }
                break;

        }
    }

    /**
     * Maps a visible response state to label text, text colour and background. PAYING and PAID are
     * handed to handlePayment, and ACKED and PROGRESSING depend on who is viewing.
     */
    private void setStatus(final TextView labelTv, final BountyResponse.ResponseState state) {
        switch (state) {
            case ACCEPTED:
                labelTv.setTextColor(res.mEdgeGreenColor);
                labelTv.setText(mContext.getText(R.string.bounty_state_accepted));
                labelTv.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_transp_stroke_black_20op_rect));
                break;

            case REJECTED:
                labelTv.setTextColor(res.mColorEdgeOrange);
                labelTv.setText(mContext.getText(R.string.bounty_state_rejected));
                labelTv.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_black_rect));
                break;

            case REFUSED:
                labelTv.setTextColor(res.mColorEdgeOrange);
                labelTv.setText(mContext.getText(R.string.bounty_state_refused));
                labelTv.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_black_rect));
                break;

            case PAYING:
            case PAID:
                handlePayment(labelTv, mBountyResponse);
                break;

            case ACKED:
            case PROGRESSING:
                // Acknowledged and progressing states are shown only to the bounty creator or the
                // response creator; any other viewer gets the label hidden. This reads mBounty, so
                // it must be non-null here.
                boolean isBountyMine = Services.get().getUserService().isMe(mBounty.getCreator());
                boolean isResponseMine = Services.get().getUserService().isMe(mBountyResponse.getCreator());

                if (isBountyMine || isResponseMine) {
                    labelTv.setTextColor(res.mEdgeGreenColor);
                    labelTv.setText(mContext.getText(R.string.bounty_state_acked));
                    labelTv.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_transp_stroke_black_20op_rect));
                } else {
                    labelTv.setVisibility(View.GONE);
                }
                break;

            case PENDING:
                labelTv.setTextColor(res.mColorWhite);
                labelTv.setText(mContext.getText(R.string.bounty_state_pending));
                labelTv.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_black_25op_rect));
                break;

            case RETRACTED:
            // Retracted responses share the draft label text and style.
            case DRAFT:
                labelTv.setTextColor(res.mColorWhite);
                labelTv.setText(mContext.getText(R.string.bounty_state_draft));
                labelTv.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_black_25op_rect));
                break;

            // Any other state hides the label, which affects nothing else because the label was
            // created for this bind alone.
            default:
                labelTv.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the applicant snippet only for recommendation responses. It takes the bounty argument
     * exactly as passed to setBountyResponse, not mBounty, so a bounty rebuilt from the response's
     * bounty info does not enable the forward button.
     */
    private void setupApplicant(@Nullable final Bounty bounty,
                                @NonNull final BountyResponse bountyResponse,
                                @NonNull OnApplicantResponseItemActionListener onApplicantResponseItemActionListener) {

        if (bountyResponse.getTypeAsEnum() == BountyResponse.ResponseType.RECOMMENDATION) {
            mApplicantSnippetContainer.setVisibility(View.VISIBLE);

            // The forward button is shown only when the caller's bounty has an origin bounty and
            // is hidden otherwise, so a recycled recommendation row does not keep an earlier state.
            if (bounty != null && bounty.getOriginBounty() != null ) {
                mForwardResponseBtn.setVisibility(View.VISIBLE);
            } else {
                mForwardResponseBtn.setVisibility(View.GONE);
            }

            // The snippet holder receives the response and the applicant listener on every bind of
            // a recommendation.
            mApplicantSnippetHolder.setBountyResponse(bountyResponse, onApplicantResponseItemActionListener);

        } else {
            // Other response types hide both the snippet and the forward button.
            mApplicantSnippetContainer.setVisibility(View.GONE);
            mForwardResponseBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the action rows from ResponseMenu.forResponse. Button-style actions go into one
     * container and other actions into the text container. COMMENT goes either to the comments
     * layout button or to the text actions, depending on the bounty type's behaviour.
     */
    private void setupButtons(BountyResponseActionListener bountyResponseActionListener) {

        // Both containers are emptied first, so actions from the previously bound response do not
        // pile up.
        btnsActionsContainer.removeAllViews();
        textsActionsContainer.removeAllViews();

        boolean hasButtons = false;
        boolean hasTexts = false;

        final ResponseMenu menu = ResponseMenu.forResponse(mBountyResponse, mBounty);

        for (ResponseAction action : menu.mainActions) {

            if (action == ResponseAction.COMMENT) {

                // This branch has no continue. After hiding the layout button, execution falls
                // through to draw COMMENT in the text container and counts it as a text action.
                if (mBounty.getTypeAsEnum().getBehaviour().getUserResponseOps().isCommentAsIcon()) {
                    // Shown among the text actions instead of the comments layout button
                    mResponseCommentAction.setVisibility(View.GONE);

                } else if (mIsResponseDetails || !mShowBountyDescription
                        || !mBountyResponse.isCreatedByMe(Services.get().getUserService().getMyUser())) {

                    mResponseCommentAction.setVisibility(View.VISIBLE);
                    mResponseCommentAction.setOnClickListener(v -> bountyResponseActionListener
                            .onActionSelected(ResponseAction.COMMENT, mBounty, mBountyResponse));
                    continue;

                } else {
                    mResponseCommentAction.setVisibility(View.GONE);
                    continue;
                }

            } else if (action.isButton()) {
                hasButtons = true;
                ResponseActionButton.draw(btnsActionsContainer, action, mBounty, mBountyResponse,
                        res, bountyResponseActionListener, mIsResponseDetails);
                continue;
            }

            hasTexts = true;
            ResponseActionButton.draw(textsActionsContainer, action, mBounty, mBountyResponse,
                    res, bountyResponseActionListener, mIsResponseDetails);
        }

        // With no drawn actions, the whole buttons area is hidden; otherwise each sub-container
        // shows only if it received at least one action.
        if (!hasButtons && !hasTexts) {
            buttonsContainer.setVisibility(View.GONE);

        } else {
            buttonsContainer.setVisibility(View.VISIBLE);
            btnsActionsContainer.setVisibility(hasButtons ? View.VISIBLE : View.GONE);
            textsActionsContainer.setVisibility(hasTexts ? View.VISIBLE : View.GONE);
            // The text row gets the default top padding only when a button row sits above it, and
            // zero otherwise, so a recycled row keeps no stale spacing.
            textsActionsContainer.setPadding(0, hasButtons ? mContext.getResources()
                    .getDimensionPixelOffset(R.dimen.default_padding) : 0, 0, 0);
        }
    }

    /**
     * Comments are loaded only in rows without the bounty description or in the details view;
     * elsewhere the comments layout is hidden.
     */
    private void setupComments(final BountyResponse bountyResponse, final BaseActivity baseActivity) {

        if (!mShowBountyDescription || mIsResponseDetails) {
            // The query is keyed by the response id. The loader also gets the bounty, the response
            // and whether the response is a draft.
            final Query query = Services.get().getResponseService().getBountyResponseCommentsQuery(
                    bountyResponse.getId());

            final CommentsLoader commentsLoader = new CommentsLoader(mBounty,
                    mBountyResponse, mCommentsLayout, baseActivity,
                    bountyResponse.getStateAsEnum().isDraft());

            // List rows read the comments once. The details view keeps them updated.
            boolean showCounter = !mIsResponseDetails;

            commentsLoader.setupComments(query, showCounter);

        } else {
            mCommentsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a response. The bounty may be null, in which case it is rebuilt from the response's
     * bounty info when present. Every listener is reattached on each call, so it points at this
     * response rather than one bound earlier.
     */
    public void setBountyResponse(Bounty bounty, @NonNull final BountyResponse bountyResponse,
                                  @NonNull BountyResponseActionListener bountyResponseActionListener,
                                  @NonNull OnApplicantResponseItemActionListener onApplicantResponseItemActionListener) {
        if (bounty != null) {
            mBounty = bounty;

        } else {
            // With neither a bounty argument nor bounty info, mBounty stays null. The description,
            // ACKED or PROGRESSING status and button paths need it, so callers without bounty info
            // must pass a bounty.
            mBounty = bountyResponse.getBountyInfo() != null
                    ? bountyResponse.getBountyInfo().toBounty()
                    : null;
        }

        mBountyResponse = bountyResponse;

        if (mShowBountyDescription) {
            // A response in the APPROVAL state shows a review prompt instead of the description.
            // For other states, a null or blank abbreviated description, for example one of only
            // spaces, falls back to the bounty's friendly id.
            String desc = bountyResponse.getStateAsEnum() == BountyResponse.ResponseState.APPROVAL
                    ? mContext.getString(R.string.lbl_please_review)
                    : StringUtils.abbreviate(DataUtils.getBountyDescription(mBounty), MAX_BOUNTY_TEXT_LEN);
            if (StringUtils.isBlank(desc)) {
                desc = mBounty.getFriendlyId();
            }
            mBountyDescriptionTv.setText(desc);
        }

        // The display author decides whose name, picture and reputation appear. The picture click
        // below looks the author up again from mBountyResponse at click time.
        final User responseAuthor = ViewUtils.getDisplayAuthor(bountyResponse);
        ViewUtils.populateUser(mContext, responseAuthor, mUserName, mUserPicture, mUserReputation);
        ViewUtils.populateAge(mResponseAge, bountyResponse.getCreatedAt());
        // The last argument is the inverse of the ellipsize flag, so a holder built with
        // ellipsizeText false passes true.
        ViewUtils.setRichViewText(mResponseNote, bountyResponse.getNote(), !mShouldEllipsize);

        // Translation controls are wired only in the details view or when the display context asks
        // for them. The callback writes the translated note and always gives it the details body
        // style.
        if (mIsResponseDetails || mShowTranslation) {
            TranslationsHandler.handleTranslation(bountyResponseActionListener.getActivity(),
                    translateTv, translatedByLogo, translationSeparator, translatedNote,
                    bountyResponse.getNote(),
                    translation -> {
                        ViewUtils.setRichViewText(translatedNote, translation);
                        ViewUtils.setBodyStyle(translatedNote, true);
                    });
        }

        // These helpers read mBounty and mBountyResponse rather than parameters, so they must run
        // after both fields are assigned above.
        addBadgesAndStatus();
        setupComments(bountyResponse, bountyResponseActionListener.getActivity());
        setupButtons(bountyResponseActionListener);

        setupApplicant(bounty, bountyResponse, onApplicantResponseItemActionListener);
        ViewUtils.setupTags(mTagsContainer, LayoutInflater.from(mContext), mBountyResponse);
        // The holder's context is cast to BaseActivity, so the item view must have been inflated
        // with an activity context of that type.
        ViewUtils.displayAttachments((BaseActivity) mContext, attachmentsContainer, null,
                bountyResponse, bountyResponse.getNote(), !mIsResponseDetails, ImagesCollage.ImageType.DEFAULT,
                -1, null);

        // Bounty Response selection action
        itemView.setOnClickListener(v -> bountyResponseActionListener.onResponseSelected(BountyResponseHolder.this,
                mBounty, bountyResponse, mIsResponseDetails));
        // Taps on the selectable note text are forwarded to the row click, so they still select
        // the response.
        ViewUtils.listenToSelectableTextViewClicks(mResponseNote, view -> itemView.callOnClick());

        // Bounty description selection action
        ViewUtils.setupResponseInTextView(mBountyStateTv, bountyResponse);
        // Both the description and the state line open the bounty; the state line just forwards
        // its click to the description view.
        mBountyDescriptionTv.setOnClickListener(v -> bountyResponseActionListener
                .onBountySelected(mBounty));
        mBountyStateTv.setOnClickListener(v -> mBountyDescriptionTv.callOnClick());

        // User selection action
        mUserPicture.setOnClickListener(v -> bountyResponseActionListener
                .onUserSelected(mUserPicture, ViewUtils.getDisplayAuthor(mBountyResponse)));
        // The user name forwards its click to the picture, so both open the same author.
        mUserName.setOnClickListener(v -> mUserPicture.callOnClick());

        // More options action menu
        mMoreButton.setOnClickListener(v -> bountyResponseActionListener
                .onResponseMoreOptions(mBounty, bountyResponse, null));

        // Forward recommendation action
        mForwardResponseBtn.setOnClickListener(view ->
                bountyResponseActionListener.onForwardRecommendationSelected(bounty, bountyResponse));
    }
}
