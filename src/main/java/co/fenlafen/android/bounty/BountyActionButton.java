/*
 * Builds one tappable action control for a bounty card and wires it to an OnBountyActionListener.
 * The constructor inflates either an icon-plus-text layout (TEXT style) or a single TextView
 * button (any other style) and adds it to the container. It then calls setup, which picks the
 * label, colours, icon and click handler for the action. The text, colour and click helpers send
 * each call to whichever view the chosen style created. A separate static helper fills a
 * two-button container that already exists in the layout.
 */
package co.fenlafen.android.bounty;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.PointCurrency;
import co.fenlafen.android.routing.BaseRoute;
import co.fenlafen.android.routing.ResponseRoute;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.AuthorPref;
import co.fenlafen.android.ui.ResCache;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.ViewUtils;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BountyActionButton {
    @NonNull
    private final BountyAction action;
    /**
     * Built lazily on the first GoogleMaterial setIcon call and reused after that, with only its
     * glyph swapped.
     */
    private IconicsDrawable iconicsDrawable;
    /**
     * Loaded on the first resource setIcon call only; later calls reuse it whatever id they pass.
     */
    private Drawable regularDrawable;
    /**
     * Non-null only for TEXT style, where the icon, its text and the click target all come from
     * the action_button layout.
     */
    private final ImageView iconV;
    /**
     * Non-null only for non-TEXT styles, where the inflated root itself is the button and the
     * click target.
     */
    final TextView btn;
    private final TextView mainTv;
    private final View textsContainer;
    /**
     * Shared colour cache supplying every text and tint colour used in setup.
     */
    private final ResCache res;

    /**
     * Inflates with attachToRoot false, adds the view itself, and only then runs setup. The view
     * is already in the hierarchy when labels, colours and listeners are applied.
     */
    BountyActionButton(@NonNull final ViewGroup container,
                       @NonNull final BountyAction action,
                       @NonNull final Bounty bounty,
                       @NonNull final BountyUserState userState,
                       @NonNull final ResCache resCache,
                       @NonNull final OnBountyActionListener actionListener,
                       @NonNull final BountyHolder holder,
                       @NonNull final AuthorPref userMode,
                       final boolean secondaryLabel) {
        this.action = action;
        this.res = resCache;
        final Context ctx = container.getContext();
        final View view;
        // Only TEXT is tested; BUTTON, BUTTON_TWO_LINES or any other value falls through to the
        // single-button layout.
        if (action.getActionStyle() == ActionStyle.TEXT) {
            btn = null;
            view = LayoutInflater.from(ctx).inflate(R.layout.action_button, container, false);
            // The whole row is the click target, so a tap on the icon or on the text runs the same
            // listener.
            textsContainer = view;
            iconV = view.findViewById(R.id.action_btn_icn);
            mainTv = view.findViewById(R.id.action_btn_txt);
        } else {
            // The main_button layout's root is cast to TextView, so that layout must have a
            // TextView-based view at its root.
            btn = (TextView) LayoutInflater.from(ctx).inflate(R.layout.main_button, container, false);
            view = btn;
            // Drops any transformation method from the layout or style, such as all-caps, so
            // labels show exactly as given.
            btn.setTransformationMethod(null);
            textsContainer = null;
            mainTv = null;
            iconV = null;
        }
        container.addView(view);
        setup(ctx, bounty, userState, actionListener, holder, userMode, secondaryLabel);
    }

    /**
     * Static and independent of any instance: fills the left and right views already present in
     * actionsContainer. Only ADD_QUESTION and ADD_SUCCESS_MESSAGE are handled; other actions in
     * the list are ignored. A repeated action simply sets the same view again.
     */
    public static void setupTwoLinesContainer(@NonNull final ViewGroup actionsContainer,
                                              @NonNull final Bounty bounty,
                                              @NonNull final List<BountyAction> actions,
                                              @NonNull final OnBountyActionListener actionListener) {
        TextView left = actionsContainer.findViewById(R.id.left_action);
        TextView right = actionsContainer.findViewById(R.id.right_action);
        for (BountyAction action : actions) {
            switch (action) {
                case ADD_QUESTION:
                    left.setText(R.string.menu_add_question);
                    left.setOnClickListener(v -> actionListener.onAddQuestion(bounty));
                    break;
                // Once a success message exists, the button keeps its listener but switches to
                // faded text on a plain grey background. Without one, it shows black text with a
                // green-stroked background.
                case ADD_SUCCESS_MESSAGE:
                    right.setTextColor(ContextCompat.getColor(actionsContainer.getContext(), bounty.isSuccessMessageAdded()
                            ? R.color.color_black_50op : R.color.color_black));
                    right.setBackgroundResource(bounty.isSuccessMessageAdded()
                            ? R.drawable.bg_grey_rect_rounded : R.drawable.bg_grey_green_stroke_rect_rounded);
                    right.setText(R.string.menu_add_success_message);
                    right.setOnClickListener(v -> actionListener.onAddSuccessMessage(bounty));
                    break;
            }
        }
    }

    /**
     * Clicks the same view that setOnClickListener targets, so a programmatic click runs the
     * handler that setup attached.
     */
    void performClick() {
        if (action.getActionStyle() == ActionStyle.TEXT) {
            textsContainer.performClick();
        } else {
            btn.performClick();
        }
    }

    /**
     * Reads its context from mainTv and draws into iconV, so only TEXT-style instances can call
     * it.
     */
    public void setIcon(@DrawableRes int resId) {
        if (regularDrawable == null) {
            regularDrawable = ContextCompat.getDrawable(mainTv.getContext(), resId);
        }
        iconV.setImageDrawable(regularDrawable);
    }

    /**
     * The drawable is sized once from action_buttons_icon_size. Each later call changes only the
     * glyph on that same instance and sets it on the icon view again.
     */
    public void setIcon(GoogleMaterial.Icon icon) {
        Context context = mainTv.getContext();
        if (iconicsDrawable == null) {
            iconicsDrawable = new IconicsDrawable(context).sizePx(
                    context.getResources().getDimensionPixelSize(R.dimen.action_buttons_icon_size));
        }
        iconicsDrawable.icon(icon);
        iconV.setImageDrawable(iconicsDrawable);
    }

    void setOnClickListener(View.OnClickListener listener) {
        if (action.getActionStyle() == ActionStyle.TEXT) {
            textsContainer.setOnClickListener(listener);
        } else {
            btn.setOnClickListener(listener);
        }
    }

    /**
     * A null text, which setup passes for icon-only actions, shows as an empty label on a
     * TextView.
     */
    public void setText(String text) {
        if (action.getActionStyle() == ActionStyle.TEXT) {
            mainTv.setText(text);
        } else {
            btn.setText(text);
        }
    }

    public void setTextColor(int color) {
        if (action.getActionStyle() == ActionStyle.TEXT) {
            mainTv.setTextColor(color);
        } else {
            btn.setTextColor(color);
        }
    }

    /**
     * Each case sets a label, colours and icon, and chooses a handler that forwards the bounty to
     * the listener. The handler is attached once at the end, through setOnClickListener, to
     * whichever view the style created. Values such as liked, rebountied or rated are read here,
     * so the view shows them as of this call until setup runs again.
     */
    public void setup(final Context ctx,
                      @NonNull final Bounty bounty,
                      @NonNull final BountyUserState userState,
                      @NonNull final OnBountyActionListener actionListener,
                      @NonNull final BountyHolder holder,
                      @NonNull final AuthorPref userMode,
                      final boolean secondaryLabel) {
        View.OnClickListener onClickListener = null;
        switch (action) {
            // POST and POST_REBOUNTY share styling and the same onPostBounty handler; only the
            // label string differs.
            case POST_REBOUNTY:
            case POST:
                setText(ctx.getString(action == BountyAction.POST
                        ? R.string.option_post_to_edge : R.string.option_rebounty));
                setTextColor(res.mColorWhite);
                btn.setBackgroundResource(R.drawable.bg_btn_bounty_action_primary);
                onClickListener = v -> actionListener.onPostBounty(bounty);
                break;
            // SCHEDULE differs from PUBLISH only in label and orange background; both call
            // onPublishBounty.
            case SCHEDULE:
                setText(ctx.getString(R.string.menu_bounty_schedule));
                setTextColor(res.mColorWhite);
                btn.setBackgroundResource(R.drawable.bg_btn_style_orange_rounded);
                onClickListener = v -> actionListener.onPublishBounty(bounty);
                break;
            case PUBLISH:
                setText(ctx.getString(R.string.menu_bounty_publish));
                setTextColor(res.mColorWhite);
                btn.setBackgroundResource(R.drawable.bg_btn_bounty_action_primary);
                onClickListener = v -> actionListener.onPublishBounty(bounty);
                break;
            case REORDER:
                setText(ctx.getString(R.string.menu_bundle_reorder));
                setTextColor(res.mColorWhite);
                btn.setBackgroundResource(R.drawable.bg_btn_bounty_action_primary);
                onClickListener = v -> actionListener.onReorderPosts(bounty);
                break;
            case START:
                setText(ctx.getString(R.string.menu_bounty_start));
                setTextColor(res.mColorWhite);
                btn.setBackgroundResource(R.drawable.bg_btn_bounty_action_primary);
                onClickListener = v -> actionListener.onStartTrivia(bounty);
                break;
            case GAIN_INSIGHTS:
                setText(ctx.getString(R.string.menu_bounty_gain_insights));
                setTextColor(res.mEdgeGreenColor);
                btn.setBackgroundResource(R.drawable.bg_white_green_stroke_rect_rounded);
                onClickListener = v -> actionListener.onGainInsights(bounty);
                break;
            // EDIT and EDIT_BUNDLE look the same; the click goes to onEditBundle or onEditBounty
            // depending on which one this is.
            case EDIT:
            case EDIT_BUNDLE:
                setText(ctx.getString(R.string.menu_bounty_edit));
                setTextColor(res.mColorWhite);
                btn.setBackgroundResource(R.drawable.bg_btn_bounty_action_secondary);
                onClickListener = action == BountyAction.EDIT_BUNDLE
                        ? v -> actionListener.onEditBundle(bounty)
                        : v -> actionListener.onEditBounty(bounty);
                break;
            case DELETE:
                setText(ctx.getString(R.string.delete));
                setTextColor(res.mEdgeGreenColor);
                btn.setBackgroundResource(R.drawable.bg_btn_bounty_action_main);
                onClickListener = v -> actionListener.onDeleteBounty(bounty);
                break;
            case CLOSE:
                setText(ctx.getString(R.string.menu_bounty_close));
                setTextColor(res.mEdgeGreenColor);
                btn.setBackgroundResource(R.drawable.bg_btn_bounty_action_main);
                onClickListener = v -> actionListener.onCloseBounty(bounty);
                break;
            case RESUME:
                setText(ctx.getString(R.string.menu_bounty_resume));
                setTextColor(res.mColorWhite);
                btn.setBackgroundResource(R.drawable.bg_btn_bounty_action_primary);
                onClickListener = v -> actionListener.onResumeBounty(bounty);
                break;
            case PAUSE:
                setText(ctx.getString(R.string.menu_bounty_pause));
                setTextColor(res.mColorWhite);
                btn.setBackgroundResource(R.drawable.bg_btn_bounty_action_secondary);
                onClickListener = v -> actionListener.onPauseBounty(bounty);
                break;
            // Icon-only action: the text is cleared and the icon is tinted orange once the bounty
            // is posted, green otherwise.
            case SHARE:
                setIcon(GoogleMaterial.Icon.gmd_share);
                setText(null);
                tint(bounty.isPosted() ? res.mColorEdgeOrange : res.mEdgeGreenColor);
                onClickListener = v -> actionListener.onShareBounty(bounty);
                break;
            // The filled heart with orange tint marks a liked bounty; otherwise the outline heart
            // is tinted green. The label shows the like count from BountyUtils.
            case LIKE:
                setIcon(bounty.isLiked()
                        ? GoogleMaterial.Icon.gmd_favorite
                        : GoogleMaterial.Icon.gmd_favorite_border);
                setText(BountyUtils.getActionStatsCountAsString(BountyAction.LIKE, bounty));
                tint(bounty.isLiked() ? res.mColorEdgeOrange : res.mEdgeGreenColor);
                onClickListener = v -> actionListener.onBountyActionSelected(BountyAction.LIKE, bounty, holder);
                break;
            case COMMENT:
                setIcon(R.drawable.ic_mode_comment_black);
                setText(BountyUtils.getActionStatsCountAsString(BountyAction.COMMENT, bounty));
                tint(res.mEdgeGreenColor);
                onClickListener = v -> actionListener.onBountyActionSelected(BountyAction.COMMENT, bounty, holder);
                break;
            // The icon is always the outline bookmark; only its tint, orange for a favourite and
            // accent otherwise, shows the saved state.
            case BOOKMARK:
                setIcon(GoogleMaterial.Icon.gmd_bookmark_border);
                setText(BountyUtils.getBookmarkActionText(ctx, bounty.getTypeAsEnum()));
                tint(bounty.isFavorite() ? res.mColorEdgeOrange : res.mColorAccent);
                onClickListener = v -> actionListener.onBountyActionSelected(BountyAction.BOOKMARK, bounty, holder);
                break;
            // The label appears only when secondaryLabel is true; otherwise the button has an
            // empty text. At click time a person response type routes to recommending an
            // applicant, and any other type routes to replying with the holder's header.
            case REPLY:
                setText(secondaryLabel ? ctx.getString(R.string.menu_bounty_reply) : "");
                setTextColor(res.mColorWhite);
                btn.setBackgroundResource(R.drawable.bg_btn_bounty_action_primary);
                onClickListener = v -> {
                    if (bounty.getTypeAsEnum().getResponseType().isPerson()) {
                        actionListener.onRecommendApplicantForBounty(bounty);
                    } else {
                        actionListener.onReplyToRejection(bounty, holder.header);
                    }
                };
                break;
            case PAY:
                setText(ctx.getString(R.string.bounty_notification_pay));
                setTextColor(res.mColorWhite);
                btn.setBackgroundResource(R.drawable.bg_btn_bounty_action_primary);
                onClickListener = v -> actionListener.onPayBounty(bounty);
                break;
            // The chat state is read once here and only sets the tint; the click always opens a
            // reply to the display author chosen for userMode.
            case CHAT:
                final boolean isAlreadyChat = bounty.isInteraction(Bounty.Interaction.CHAT);
                setText(null);
                setIcon(GoogleMaterial.Icon.gmd_chat);
                tint(isAlreadyChat ? res.mColorEdgeOrange : res.mEdgeGreenColor);
                onClickListener = v -> actionListener.onReplyToUser(bounty, null, ViewUtils.getDisplayAuthor(bounty, userMode), holder.header);
                break;
            case ROLEPLAY:
                setText(null);
                setIcon(R.drawable.baseline_videocam_black_24);
                tint(res.mEdgeGreenColor);
                onClickListener = v -> actionListener.onStartRoleplay(bounty);
                break;
            // Talent recommendations, and any user state other than IN_ACTIVE, get white text on
            // the secondary background. Only IN_ACTIVE on other types uses green text on the main
            // background.
            case MESSAGE:
                setText(ctx.getString(R.string.profile_menu_message));
                if (bounty.getTypeAsEnum() == Bounty.BountyType.TALENT_RECOMMENDATION
                        || userState != BountyUserState.IN_ACTIVE) {
                    setTextColor(res.mColorWhite);
                    btn.setBackgroundResource(R.drawable.bg_btn_bounty_action_secondary);
                } else {
                    setTextColor(res.mEdgeGreenColor);
                    btn.setBackgroundResource(R.drawable.bg_btn_bounty_action_main);
                }
                onClickListener = v -> actionListener.onReplyToUser(bounty, null, ViewUtils.getDisplayAuthor(bounty, userMode), holder.header);
                break;
            case NOT_INTERESTED:
                setText(ctx.getString(R.string.lbl_not_interested));
                setTextColor(res.mEdgeGreenColor);
                btn.setBackgroundResource(R.drawable.bg_btn_bounty_action_main);
                onClickListener = v -> actionListener.onTalentNotInterested(bounty);
                break;
            case INTERESTED:
                setText(ctx.getString(R.string.lbl_interested));
                btn.setBackgroundResource(R.drawable.bg_btn_bounty_action_primary);
                setTextColor(res.mColorWhite);
                onClickListener = v -> actionListener.onTalentInterested(bounty);
                break;
            // The rebountied flag is captured here, so a later click shows the "already
            // rebountied" message only if it was true when setup ran. Otherwise the click calls
            // onRebountyBounty.
            case REBOUNTY:
                final boolean isAlreadyRebountied = bounty.isRebountiedByMe();
                setIcon(GoogleMaterial.Icon.gmd_autorenew);
                setText(null);
                tint(isAlreadyRebountied ? res.mColorEdgeOrange : res.mEdgeGreenColor);
                onClickListener = v -> {
                    if (isAlreadyRebountied) {
                        actionListener.getActivity().showMessage(ctx.getString(R.string.lbl_you_already_rebountied_frm,
                                BountyStrings.getBountyTypeAsText(ctx, bounty.getTypeAsEnum())));
                    } else {
                        actionListener.onRebountyBounty(bounty);
                    }
                };
                break;
            case ONIT:
                setText(ctx.getString(R.string.lbl_onit));
                setTextColor(res.mEdgeGreenColor);
                btn.setBackgroundResource(R.drawable.bg_btn_bounty_action_main);
                onClickListener = v -> actionListener.onReserveBounty(bounty);
                break;
            // When BountyUtils rules out rating, no handler is chosen and the icon turns dark
            // grey. Otherwise the user's rating is fetched once and drives both the tint and the
            // click.
            case RATE:
                setIcon(GoogleMaterial.Icon.gmd_star);
                setText(BountyUtils.getActionStatsCountAsString(BountyAction.RATE, bounty));
                if (BountyUtils.canShowAction(BountyAction.RATE, bounty)) {
                    final PointCurrency myRate = Services.get().getUserService().getMyRating(bounty.getRating());
                    tint(myRate == PointCurrency.STAR || myRate == PointCurrency.STAR2 || myRate == PointCurrency.STAR3
                            ? res.mColorEdgeOrange : res.mEdgeGreenColor);
                    // An existing STAR, STAR2 or STAR3 rating shows a short info toast instead of
                    // rating again. If myRate.multiplier() returns 2, the plural entry for 2 is
                    // chosen and 2 fills its placeholder. Any other rating value forwards RATE to
                    // the listener.
                    onClickListener = v -> {
                        switch (myRate) {
                            case STAR:
                            case STAR2:
                            case STAR3:
                                Salute.info(actionListener.getActivity(), ctx.getString(R.string.lbl_rated_this_frm, ctx
                                        .getResources().getQuantityString(R.plurals.lbl_stars_count, myRate.multiplier(), myRate.multiplier())), Toast.LENGTH_SHORT)
                                        .show();
                                break;
                            default:
                                actionListener.onBountyActionSelected(BountyAction.RATE, bounty, holder);
                                break;
                        }
                    };
                } else {
                    tint(res.mColorDarkGrey);
                }
                break;
            case SEND_RESUME:
                setIcon(GoogleMaterial.Icon.gmd_file_upload);
                setText(null);
                tint(res.mEdgeGreenColor);
                onClickListener = v -> actionListener.onSendResume(bounty);
                break;
            // The colour is orange once the user has any response state other than NONE, and green
            // otherwise. It is reused for the icon, the text where applicable, and the click
            // feedback.
            case RESPOND:
                final Bounty.BountyType type = bounty.getTypeAsEnum();
                final BountyResponse myReply = bounty.getMyResponse(Services.get().getUserService().getMyUser());
                final BountyResponse.ResponseState myReplyState = BountyUtils.getMyResponseState(myReply);
                final int color = myReplyState != BountyResponse.ResponseState.NONE ? res.mColorEdgeOrange : res.mEdgeGreenColor;
                // For comment-style responses the colour goes onto the comment drawable itself
                // through DrawableCompat rather than through tint(). The label is the response
                // count.
                if (type.getBehaviour().isResponseAsComments()) {
                    Drawable icon = ContextCompat.getDrawable(ctx, R.drawable.ic_mode_comment_black);
                    if (icon != null) {
                        DrawableCompat.setTint(icon, color);
                    }
                    iconV.setImageDrawable(icon);
                    setText(BountyUtils.getActionStatsCountAsString(BountyAction.RESPOND, bounty));
                } else {
                    setIcon(type.getResponseType().isPerson() ? GoogleMaterial.Icon.gmd_person_outline : BountyUtils.getReplyIcon(type));
                    // The reply label is lower-cased with the root locale, so the result does not
                    // depend on the device language.
                    setText(StringUtils.toRootLowerCase(BountyUtils.getReplyLabel(ctx, bounty, myReplyState)));
                    ViewGroup.LayoutParams params = mainTv.getLayoutParams();
                    // CLASSIFIED and JOB labels wrap their content and take the state colour.
                    // Other types get a fixed width from action_text_width and keep their default
                    // text colour.
                    if (type == Bounty.BountyType.CLASSIFIED || type == Bounty.BountyType.JOB) {
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        mainTv.setTextColor(color);
                    } else {
                        params.width = ctx.getResources().getDimensionPixelSize(R.dimen.action_text_width);
                    }
                    // Setting the params back is what applies the changed width; editing the
                    // params object alone is not enough.
                    mainTv.setLayoutParams(params);
                    tint(color);
                }
                // An allowed response is forwarded as REPLY, not RESPOND. When a response is not
                // allowed, the user gets feedback that depends on their existing response and the
                // bounty type.
                onClickListener = v -> {
                    if (bounty.isResponseAllowed()) {
                        actionListener.onBountyActionSelected(BountyAction.REPLY, bounty, holder);
                    } else {
                        // This local shares its name with the ResCache field, so inside this
                        // lambda res is the toast to show.
                        Toast res = null;
                        if (myReplyState != BountyResponse.ResponseState.NONE) {
                            String msgRes;
                            switch (type) {
                                // A classified the user already answered opens that response's
                                // details screen, flagged when it was retracted. The return skips
                                // the toast below.
                                case CLASSIFIED:
                                    BaseRoute route = new ResponseRoute(
                                            ctx,
                                            bounty.getId(),
                                            bounty.isOutbound(),
                                            myReply.getId(),
                                            myReply.getStateAsEnum() == BountyResponse.ResponseState.RETRACTED,
                                            ResponseRoute.Part.DETAILS
                                    );
                                    route.startActivity();
                                    return;
                                case JOB:
                                    // For a job, an ACCEPTED response shows congratulations; any
                                    // other existing response says the user already applied.
                                    msgRes = myReplyState == BountyResponse.ResponseState.ACCEPTED
                                            ? ctx.getString(R.string.lbl_congratulations)
                                            : ctx.getString(R.string.lbl_you_already_applied_frm, BountyStrings.getBountyTypeAsText(ctx, type));
                                    break;
                                default:
                                    msgRes = ctx.getString(R.string.lbl_you_already_replied_frm, BountyStrings.getBountyTypeAsText(ctx, type));
                                    break;
                            }
                            res = Salute.info(ctx, msgRes, Toast.LENGTH_LONG);
                        } else {
                            res = Salute.warn(ctx, ctx.getString(R.string.lbl_you_cannot_reply_frm, BountyStrings.getBountyTypeAsText(ctx, type)), Toast.LENGTH_LONG);
                        }
                        res.show();
                    }
                };
                break;
            case RECOMMEND:
                setIcon(GoogleMaterial.Icon.gmd_perm_identity);
                setText(null);
                tint(res.mEdgeGreenColor);
                onClickListener = v -> actionListener.onRecommendApplicantForBounty(bounty);
                break;
            // Actions not listed above return here, so their view keeps no click listener.
            default:
                // Unhandled actions keep their view untouched, without a click listener
                return;
        }
        // For RATE when rating is not allowed this passes null, and the view is left without a
        // click handler.
        setOnClickListener(onClickListener);
    }

    /**
     * Wraps the colour in a single-state list, so the icon keeps that colour whether pressed,
     * focused or disabled. It targets iconV, so it applies to TEXT-style views.
     */
    public void tint(@ColorInt int color) {
        ImageViewCompat.setImageTintList(iconV, ColorStateList.valueOf(color));
    }

    /**
     * Source-retention int constants compared with getActionStyle(); this class only tests for
     * TEXT, and any other value gets the single-button layout.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionStyle {
        int BUTTON = 0;
        int TEXT = 1;
        int BUTTON_TWO_LINES = 2;
    }
}
