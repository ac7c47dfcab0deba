/*
 * Turns an action chosen on a bounty response into a dialog, a screen change or a call on the
 * response service. The BaseActivity given at construction supplies every context, string,
 * fragment manager and message these steps need. onActionSelected is the dispatcher. Service
 * failures of type ValidationException are either handled on the spot or stored and reported once
 * after the switch, and a confirmation that follows a service call is shown only if that call
 * returned. Reject, report, touch, rate and rating-value changes first open a dialog and call the
 * service only from its callback. The other public methods open bounty details, forward a
 * recommendation, open response details or a profile, or show the more-options sheet, whose choice
 * loops back into onActionSelected.
 */
package co.fenlafen.android.response;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyDetailsActivity;
import co.fenlafen.android.bounty.BountyPayment;
import co.fenlafen.android.bounty.ForwardRecommendationDialog;
import co.fenlafen.android.bounty.RateDialogFragment;
import co.fenlafen.android.bounty.SetRatingValueDialogFragment;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.chat.ChatActivity;
import co.fenlafen.android.comment.CreateCommentActivity;
import co.fenlafen.android.model.Badges;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.User;
import co.fenlafen.android.profile.BaseProfileActivity;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.ResponseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.ui.SheetDialogFragment;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BadgesUtils;
import co.fenlafen.android.util.PointsUtils;
import co.fenlafen.android.util.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableObject;
import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Shared handler for the actions available on a BountyResponse, covering the UI interactions and the
 * service operations they require.
 */
public class BountyResponseActionListener  {

    /**
     * Owning activity, used for every dialog, string lookup, message and navigation started here.
     */
    private final BaseActivity activity;

    public BountyResponseActionListener(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * A null fragment is ignored; otherwise the fragment's own tag is used when adding it.
     */
    private void displayBottomSheetDialog(SheetDialogFragment<?> fragment) {
        if (fragment != null) fragment.show(getActivity().getSupportFragmentManager(), fragment.getTag());
    }

    public BaseActivity getActivity() {
        return this.activity;
    }

    /**
     * Overload for callers with no source view; the chat actions that use a view then get null.
     */
    public void onActionSelected(final ResponseAction action, final Bounty bounty, final BountyResponse response) {
        onActionSelected(action, bounty, response, null);
    }

    /**
     * response must be non-null, since even the missing-bounty warning reads its id. A null bounty
     * only shows that warning and returns. view is passed on only to the applicant and responder
     * chat navigation.
     */
    public void onActionSelected(final ResponseAction action, final Bounty bounty, final BountyResponse response, View view) {

        if (bounty == null) {
            Salute.warn(getActivity(), "Missing bounty for response " + response.getId(), Toast.LENGTH_SHORT).show();
            return;
        }

        // Holds a failure from the cases that defer it, so the single check after the switch
        // reports it; cases that call AppUtil.handle themselves leave this null.
        BaseService.ValidationException validationException = null;

        switch (action) {
            case RATE:
                // Rating your own response is refused with a message, and no dialog opens.
                if (response.isCreatedByMe(Services.get().getUserService().getMyUser())) {

                    getActivity().showMessage(getActivity().getString(R.string.lbl_can_not_rate_own_response));

                } else {
                    // The identity mode is read when the user confirms the rating, not when the
                    // dialog opens.
                    RateDialogFragment.show(getActivity(), response, (message, starValue, points) -> {
                        try {
                            Services.get().getResponseService().rateResponse(
                                    bounty,
                                    response,
                                    message,
                                    starValue,
                                    points,
                                    OpManager.getIdentityMode());
                        } catch (BaseService.ValidationException e) {
                            AppUtil.handle(e);
                        }
                    });
                }
                break;
            case REFUSE:
                try {
                    // The refusal always uses the NOT_GOOD reason; if the call throws, the
                    // confirmation below is skipped.
                    Services.get().getResponseService().refuseResponse(bounty, response, BountyResponse.ResponseRefusalReason.NOT_GOOD);
                    getActivity().showMessage(getActivity().getString(R.string.response_refused), Toast.LENGTH_SHORT);
                } catch (BaseService.ValidationException e) {
                    validationException = e;
                }
                break;

            case CHANGE_RATING_VALUE:
                // The dialog starts from the effective star points derived from the response's
                // rating and the bounty's rating; its callback calls the service directly, with no
                // catch around it.
                SetRatingValueDialogFragment
                        .newInstance(getActivity(), PointsUtils.getEffectiveStarPointsValue(response.getRating(), bounty.getRating()),
                                newRatingValue -> Services.get().getResponseService().changeResponseRatingValue(bounty, response, newRatingValue))
                        .show();
                break;

            case BOOKMARK:
                toggleFavoriteState(bounty, response);
                break;
            case LIKE:
                toggleLikedState(bounty, response);
                break;
            case TOUCH:
                touchResponse(bounty, response);
                break;
            case MARK_OFFICIAL:
            case UNMARK_OFFICIAL:
                // Mark and unmark share one path; the toggle picks the direction from the badges
                // the response currently has, not from the action.
                toggleBadgeState(bounty, response, Badges.BadgeType.OFFICIAL);
                break;
            case PROGRESS:
                getActivity().showMessage("TBD");
                break;
            case PIN_TO_TOP:
            case UNPIN_FROM_TOP:
                // Here the direction comes from the action itself: true only for PIN_TO_TOP.
                pinToTop(bounty, response, action == ResponseAction.PIN_TO_TOP);
                break;
            case EDIT:
            case CHANGE_OFFER:
                // Editing and changing an offer open the same editor with the existing response.
                CreateResponseActivity.navigate(getActivity(), bounty, response);
                break;
            case PAY:
                BountyPayment payment = new BountyPayment(getActivity());
                payment.onInvoiceBounty(bounty, response);
                break;
            case REJECT:
                // The typed reject reason is passed on untrimmed, and nothing here refuses an
                // empty one.
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.bounty_reject_title)
                        .content(R.string.bounty_reject_label)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .input(R.string.bounty_reject_hint, 0, (dialog, input) -> {
                            String reason = input.toString();
                            try {
                                Services.get().getResponseService().rejectResponse(bounty, response, reason);
                                getActivity().showMessage(getActivity().getString(R.string.response_rejected), Toast.LENGTH_SHORT);
                            } catch (BaseService.ValidationException e) {
                                AppUtil.handle(e);
                            }
                        })
                        .show();
                break;

            case MESSAGE:
                // MESSAGE passes no source view and opens a chat with the response's display
                // author as resolved by ViewUtils.
                ChatActivity.navigateToBountyPrivateChat(
                        getActivity(),
                        null,
                        bounty.getMyself(),
                        ViewUtils.getDisplayAuthor(response),
                        response.getBountyInfo().getId(),
                        null);
                break;

            case MESSAGE_APPLICANT:
                // The applicant chat opens only when the recommendation names an applicant;
                // otherwise the action does nothing. getRecommendation itself is assumed non-null.
                if (response.getRecommendation().getApplicantUser() != null) {
                    ChatActivity.navigateToBountyPrivateChat(
                            getActivity(),
                            view,
                            bounty.getMyself(),
                            response.getRecommendation().getApplicantUser(),
                            response.getBountyInfo().getId(),
                            null);
                }

                break;

            case MESSAGE_RESPONDER:
                // Chats with the response's creator, whoever is shown as its author.
                ChatActivity.navigateToBountyPrivateChat(
                        getActivity(),
                        view,
                        bounty.getMyself(),
                        response.getCreator(),
                        response.getBountyInfo().getId(),
                        null);
                break;

            case REPORT:
                onReportResponse(response);
                break;

            case DEMOTE:
                try {
                    Services.get().getResponseService().demoteResponse(bounty, response);
                } catch (BaseService.ValidationException e) {
                    validationException = e;
                }
                break;

            case RETRACT:
                try {
                    Services.get().getResponseService().retractResponse(bounty, response);
                } catch (BaseService.ValidationException e) {
                    validationException = e;
                }
                break;

            case ACK:
                try {
                    Services.get().getResponseService().ackResponse(bounty, response);
                } catch (BaseService.ValidationException e) {
                    validationException = e;
                }
                break;

            case ACCEPT:
                // Records whether accept returned, because the points confirmation below must not
                // show after a failure; this case handles its exception at once instead of
                // deferring it.
                boolean success;
                try {
                    Services.get().getResponseService().acceptResponse(bounty, response);
                    success = true;

                } catch (BaseService.ValidationException e) {
                    AppUtil.handle(e);
                    success = false;
                }
                if (success && bounty.hasReward() && bounty.getReward().isPayableDirectly() && bounty.getReward().isPointsOnly()) { // INFO In this case the response was directly paid in points... so we show a confirmation to the user
                    // Prefers the author and falls back to the creator; if both are null the name
                    // stays null and no toast is shown.
                    User user = ObjectUtils.firstNonNull(response.getAuthor(), response.getCreator());
                    final String firstName = user != null ? user.getName() : null;
                    if (!TextUtils.isEmpty(firstName)) {
						Salute.info(getActivity(), getActivity().getString(R.string.points_awarded_directly, firstName), Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case DECLINE:
            case APPROVE:
                try {
                    // Decline and approve share one call, whose flag is true only for APPROVE.
                    Services.get().getResponseService().setApprovedState(bounty, response, action == ResponseAction.APPROVE);
                } catch (BaseService.ValidationException e) {
                    validationException = e;
                }
                break;

            case PUBLISH:
                try {
                    Services.get().getResponseService().publishResponse(bounty, response);
                } catch (BaseService.ValidationException e) {
                    AppUtil.handle(e);
                }
                break;

            case DELETE:
                try {
                    Services.get().getResponseService().deleteResponse(bounty, response, false);
                    // The DELETE event is posted on the default EventBus only after the delete
                    // returns, so subscribers never react to a failed delete.
                    EventBus.getDefault().post(ResponseAction.DELETE);
                } catch (BaseService.ValidationException e) {
                    validationException = e;
                }
                break;

            case COMMENT:
                CreateCommentActivity.navigate(activity, bounty, response);
                break;

            // Any other action is ignored with no message.
            default:

        }

        // Reports the stored failure once, after the switch, for the cases that deferred it.
        if (validationException != null) {
            AppUtil.handle(validationException);
        }
    }

    /**
     * The confirmation text follows value, and it is shown only if the service call returns.
     */
    private void pinToTop(@NonNull Bounty bounty, @NonNull BountyResponse response, boolean value) {

        try {
            Services.get().getResponseService().pinToTop(response, value);

            getActivity().showMessage(getActivity().getString(value ?
                    R.string.action_response_pin_to_top_confirmation :
                    R.string.action_response_unpin_from_top_confirmation));

        } catch (BaseService.ValidationException e) {
            AppUtil.handle(e);
        }
    }

    /**
     * Asks for a report reason. trimToNull turns whitespace-only input into null, so it counts as
     * empty; an empty reason shows a warning and reopens this same dialog through recursion,
     * repeating until a reason is given or the dialog is dismissed. If the service call fails, the
     * method returns before the confirmation.
     */
    private void onReportResponse(@NonNull BountyResponse response) {

        new MaterialDialog.Builder(getActivity())
                .title(R.string.report_claim_title)
                .content(R.string.report_claim_content)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(R.string.report_claim_hint, 0, (dialog, input) -> {
                    String reason = StringUtils.trimToNull(input.toString());
                    if (TextUtils.isEmpty(reason)) {
                        Salute.warn(getActivity(), R.string.report_claim_no_reason, Toast.LENGTH_LONG).show();
                        onReportResponse(response);
                    } else {
                        try {
                            Services.get().getResponseService().reportResponse(response, reason);
                        } catch (BaseService.ValidationException e) {
                            AppUtil.handle(e);
                            return;
                        }

                        new MaterialDialog.Builder(getActivity())
                                .title(R.string.bounty_reported_title)
                                .content(R.string.action_reported_confirmation)
                                .positiveText(android.R.string.ok)
                                .build()
                                .show();
                    }
                })
                .show();
    }

    /**
     * The liked flag is read before toggling, so the message shows the new state: a response that
     * was liked produces the unliked confirmation. Nothing here catches service failures.
     */
    private void toggleLikedState(@NonNull final Bounty bounty, @NonNull BountyResponse response) {
        final boolean exists = response.isLiked();
        Services.get().getResponseService().toggleLikedState(bounty, response, exists);
        getActivity().showMessage(getActivity().getString(exists ? R.string.action_unliked_confirmation : R.string.action_liked_confirmation));
    }

    private void toggleBadgeState(@NonNull final Bounty bounty, @NonNull BountyResponse response, @NonNull Badges.BadgeType type) {
		try {

			// Example: a response that already has the OFFICIAL badge gives contains = true, so
			// the toggle is called with false to remove it, and the dialog uses the unmark title
			// and text.
			boolean contains = BadgesUtils.containsType(response.getBadges(), type);
			Services.get().getResponseService().toggleBadgeType(bounty, response, type, !contains);

            new MaterialDialog.Builder(getActivity())
                    .title(contains ? R.string.lbl_unmark_as_official : R.string.lbl_mark_as_official)
                    .content(contains ? R.string.action_response_unmark_official_confirmation : R.string.action_response_mark_official_confirmation)
                    .positiveText(android.R.string.ok)
                    .build()
                    .show();
		} catch (BaseService.ValidationException e) {
			AppUtil.handle(e);
		}
	}

    /**
     * Same read-then-toggle pattern as likes: the current bookmark state picks the removal or the
     * addition call and the matching message.
     */
    private void toggleFavoriteState(@NonNull final Bounty bounty, @NonNull BountyResponse response) {
        final boolean exists = response.isFavorite();
        ResponseService bountyService = Services.get().getResponseService();
        if (exists) {
            bountyService.removeFromFavorites(bounty, response);
        } else {
            bountyService.addToFavorites(bounty, response);
        }
        getActivity().showMessage(getActivity().getString(exists ? R.string.action_remove_from_bookmarks_confirmation : R.string.action_add_to_bookmarks_confirmation));
    }

    /**
     * Asks for a date and time in the default locale's date-time format, with the current time as
     * the hint. The local Helpers class lets the input callback call showDialog again, so the
     * dialog reopens after blank input or a parse failure; a parse failure also shows the parser's
     * error message. The dialog cannot be dismissed by tapping outside it.
     */
    private void touchResponse(@NonNull Bounty bounty, @NonNull BountyResponse response) {
        final DateFormat fmt  = SimpleDateFormat.getDateTimeInstance();
        final String timestampText = fmt.format(new Date());
        // A lambda can only capture effectively final locals, so this holder carries the last
        // typed text across reopenings; a reopened dialog is prefilled with it, or with nothing
        // after blank input.
        final MutableObject<String> value = new MutableObject<>();
        value.setValue(timestampText);
        class Helpers {
            void showDialog() {
                MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                        .title(R.string.touch_ts_title)
                        .content(R.string.touch_ts_content)
                        .input(timestampText, value.getValue(), false, (dialog1, input) -> {
                            String proposalText = StringUtils.trimToNull(input.toString());
                            value.setValue(proposalText);

                            Date timestamp = null;
                            if (value.getValue() != null) {
                                try {
                                    timestamp = fmt.parse(value.getValue());
                                } catch (ParseException e) {
                                    Salute.error(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }

                            if (timestamp != null) {
                                // The parsed date becomes a java.sql.Timestamp with the same epoch
                                // milliseconds.
                                Services.get().getResponseService().touchResponse(bounty, response, new Timestamp(timestamp.getTime()));
                                Salute.info(getActivity(), R.string.touch_ts_confirmation, Toast.LENGTH_LONG).show();
                            } else {
                                showDialog();
                            }
                        }).build();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
        new Helpers().showDialog();
    }

    /**
     * bounty may be null and is passed through as is; the display context marks the response
     * screen as the place it was opened from.
     */
    public void onBountySelected(@Nullable Bounty bounty) {
        BountyDetailsActivity.startActivity(getActivity(), bounty, DisplayContext.builder().location(DisplayLocation.RESPONSE).build());
    }

    /**
     * Only logs when the bounty, its origin bounty or the origin bounty's author is missing.
     * Otherwise the dialog is addressed to the origin author's name, and confirming promotes the
     * response with the reason the user entered.
     */
    public void onForwardRecommendationSelected(@Nullable Bounty bounty, @NonNull BountyResponse bountyResponse) {
        if (bounty == null || bounty.getOriginBounty() == null || bounty.getOriginBounty().getAuthor() == null) {
            Timber.e("Forward recommendation: Missing bounty, origin bounty or origin bounty author");
        } else {
            ForwardRecommendationDialog fragment = ForwardRecommendationDialog.newInstance(bounty.getOriginBounty().getAuthor().getName(), bountyResponse);
            fragment.setDialogActionListener(new ForwardRecommendationDialog.DialogActionListener() {
                @Override
                public void onPositive(String reason) {
                    try {
                        Services.get().getResponseService().promoteResponse(bounty, bountyResponse, reason);
                    } catch (BaseService.ValidationException e) {
                        AppUtil.handle(e);
                    }
                    // The dialog is dismissed whether or not the promotion threw.
                    fragment.dismiss();
                }

                @Override
                public void onNegative() {
                    fragment.dismiss();
                }
            });
            fragment.show(getActivity().getSupportFragmentManager(), "fwd_recommenation_dialog_fragment");
        }
    }

    public void onResponseMoreOptions(Bounty bounty, BountyResponse response, View view) {
        // The sheet is typed raw, so the listener is cast to receive ResponseAction; the chosen
        // action re-enters onActionSelected with the same bounty, response and view, and param is
        // ignored.
        SheetDialogFragment fragment = ResponseMoreOptionsDialogFragment.newInstance(response, bounty);
        displayBottomSheetDialog(fragment);
        //noinspection unchecked
        fragment.setOptionListener((SheetDialogFragment.OnOptionSelectedListener<ResponseAction>) (action, param) -> {
            onActionSelected(action, bounty, response, view);
        });
    }

    /**
     * Opens the details screen only when a bounty is present and the selection was not cancelled;
     * the holder's note view is passed as the source view for navigation.
     */
    public void onResponseSelected(@NonNull BountyResponseHolder holder, @Nullable Bounty bounty, @NonNull BountyResponse response, boolean cancelled) {
        if (bounty != null && !cancelled) {
            Intent intent = ResponseDetailsActivity.newIntent(getActivity(), bounty, response);
            ViewUtils.navigate(getActivity(), holder.mResponseNote, intent);
        }
    }

    /**
     * A null author is ignored; otherwise the image view is passed along as the source view when
     * opening the profile.
     */
    public void onUserSelected(ImageView imageView, User author) {
        if (author != null) {
            BaseProfileActivity.navigate(getActivity(), imageView, author);
        }
    }
}
