/*
 * Turns user actions on bounty cards and menus into confirmation dialogs, bottom sheets, screen
 * navigation and BountyService or ResponseService calls, all shown on the activity given at
 * construction. The more-options sheet feeds dispatchAction, which fans each BountyAction out to a
 * handler, while onBountyActionSelected first forwards to an optional outer listener and then
 * handles a few direct card actions itself. Most service calls can throw
 * BaseService.ValidationException, which is caught and passed to AppUtil.handle, and in most
 * handlers that skips any confirmation that would follow. Posting goes through a BountyProducer
 * that hands a bounty and an optional link to a callback; postBounty fetches a link when the
 * chosen options need one and then posts through the activity's SNAuthManager. Rebounty sharing
 * uses RebountyProducer, which creates the rebounty on the server, loads it, and only then calls
 * its consumer.
 */
package co.fenlafen.android.bounty;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import co.fenlafen.android.R;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.chat.ChatActivity;
import co.fenlafen.android.comment.CreateCommentActivity;
import co.fenlafen.android.dialogs.GainInsightsBottomMenuFragment;
import co.fenlafen.android.dialogs.RewardDetailsDialogFragment;
import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.model.Badges;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.CardInfo;
import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.model.IdentityMode;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.model.Survey;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserContactList;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.payment.PaymentActivity;
import co.fenlafen.android.payment.PaymentDialogFragment;
import co.fenlafen.android.profile.BaseProfileActivity;
import co.fenlafen.android.profile.ProfileSetupActivity;
import co.fenlafen.android.response.CreateResponseActivity;
import co.fenlafen.android.routing.PaymentRoute;
import co.fenlafen.android.service.Analytics;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.BountyService;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.ListManager;
import co.fenlafen.android.ui.NotifyGroupActivity;
import co.fenlafen.android.ui.ReorderBountiesDialogFragment;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.ui.SheetDialogFragment;
import co.fenlafen.android.ui.UserListsDialogFragment;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BadgesUtils;
import co.fenlafen.android.util.CurrencyUtils;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.HolderHelper;
import co.fenlafen.android.util.PointsUtils;
import co.fenlafen.android.util.SNAuthManager;
import co.fenlafen.android.util.ViewUtils;
import co.fenlafen.android.videocall.RolePlayActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableObject;

import timber.log.Timber;

/**
 * Each handler shows its dialogs, toasts and screens on the stored activity, and displayContext is
 * passed on whenever bounty details are opened or the display author is chosen.
 */
public class DefaultBountyActionListener implements OnBountyActionListener {
    private final BaseActivity activity;
    /**
     * Supplies the author preference for chat actions and is copied, sometimes with a changed
     * bundle state, into the details screen's intent.
     */
    private final DisplayContext displayContext;
    /**
     * Optional outer listener that is handed every onBountyActionSelected call before this class
     * acts on it; null means no forwarding.
     */
    private OnBountyActionListener listener;
    /**
     * False by default, so onPublishBounty goes straight to posting unless the setter turns the
     * share/post sheet on.
     */
    private boolean isSharePostMenuEnabled = false;
    /**
     * Chooses the path in onPayBounty: true (the default) sends the bounty through BountyPayment's
     * invoice flow, false opens PaymentDialogFragment instead.
     */
    boolean payViaInvoice = true;

    /**
     * Only stores the two references; listener, share menu and invoice mode are set afterwards
     * through the setters.
     */
    public DefaultBountyActionListener(BaseActivity activity, DisplayContext displayContext) {
        this.activity = activity;
        this.displayContext = displayContext;
    }

    /**
     * Runs only after the user confirms the dialog in onClaimBounty; the claimed message is shown
     * only when claimBounty returns without throwing.
     */
    private void claimBounty(@NonNull Bounty bounty) {
        try {
            final BountyService bountyService = Services.get().getBountyService();
            bountyService.claimBounty(bounty);
            getActivity().showMessage(getActivity().getString(R.string.bounty_claimed_snack), 0, R.string.ok);
        } catch (BaseService.ValidationException ex) {
            AppUtil.handle(ex);
        }
    }

    /**
     * Shown when the user has no mailing lists yet; it is informational only, with a single OK
     * button, and its text includes the address from AppUtil.getMyListsEmail.
     */
    private void createNewUserList() {
        final Context activity = getActivity();
        // With no activity there is nothing to show the dialog on, so the call quietly does
        // nothing.
        if (activity == null)
            return;
        final MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .title(R.string.send_to_lists_create_list_title)
                .content(activity.getString(R.string.send_to_lists_create_list_content, AppUtil.getMyListsEmail(activity)))
                .positiveText(android.R.string.ok)
                .build();
        dialog.show();
    }

    /**
     * Called only from the more-options sheet listener; several actions share a handler, and
     * REMIND_LATER and NONE deliberately do nothing.
     */
    private void dispatchAction(Bounty bounty, BountyAction action) {
        switch (action) {
            // PUBLISH and SCHEDULE both go through onPublishBounty, so any difference between them
            // lies in the bounty's own data, not here.
            case PUBLISH:
            case SCHEDULE:
                onPublishBounty(bounty);
                break;
            case RESUME:
                onResumeBounty(bounty);
                break;
            case EDIT:
                onEditBounty(bounty);
                break;
            case EDIT_BUNDLE:
                onEditBundle(bounty);
                break;
            case ADD_POSTS:
                onAddBundlePosts(bounty);
                break;
            case REORDER:
                onReorderPosts(bounty);
                break;
            case START:
                onStartTrivia(bounty);
                break;
            case CLOSE:
                onCloseBounty(bounty);
                break;
            case POST:
                onPostBounty(bounty);
                break;
            case POST_REBOUNTY:
                // Wrapping the bounty and passing true makes onPostBounty open the post-location
                // dialog rather than posting in-app at once.
                onPostBounty(new SimpleBountyProducer(bounty), true);
                break;
            case ONIT:
                onReserveBounty(bounty);
                break;
            case REBOUNTY:
                onRebountyBounty(bounty);
                break;
            case REPLY:
                // With no holder, a direct apply does not rebind a card afterwards, and
                // CreateResponseActivity receives false for its flag.
                onReplyToBounty(bounty, null);
                break;
            case MESSAGE:
            case CHAT:
                // The chat partner is the author shown on the card, picked by ViewUtils from the
                // bounty and the display context's author preference.
                onReplyToUser(bounty, null, ViewUtils.getDisplayAuthor(bounty, displayContext.getAuthorPref()), null);
                break;
            case DELETE:
                onDeleteBounty(bounty);
                break;
            case RETRACT:
            case DEACTIVATE:
                onRetractBounty(bounty);
                break;
            case SIMULATE:
                onSimulateSurvey(bounty);
                break;
            case RESET:
                onResetBounty(bounty);
                break;
            case DUPLICATE:
                onDuplicateBounty(bounty);
                break;
            case PAY:
            case SEND_PAYMENT:
                onPayBounty(bounty);
                break;
            case SHARE:
                onShareBounty(bounty);
                break;
            case REJECT:
                onRejectBounty(bounty);
                break;
            case REPORT:
                onReportBounty(bounty);
                break;
            case REQUEST_OFFICIAL_RESPONSE:
                // REQUEST_OFFICIAL_RESPONSE adds the request badge and CANCEL_ROR removes it; both
                // are refused when the bounty already carries the OFFICIAL badge.
                onUpdateRequestOfficialRequestState(bounty, true);
                break;
            case CANCEL_ROR:
                onUpdateRequestOfficialRequestState(bounty, false);
                break;
            case TOUCH:
                onTouch(bounty);
                break;
            case REMIND_LATER:
            case NONE:
                // do nothing
                break;
            case DISMISS:
                onDismissBounty(bounty);
                break;
            case PAUSE:
                onPauseBounty(bounty);
                break;
            case INTERESTED:
                onTalentInterested(bounty);
                break;
            case NOT_INTERESTED:
                onTalentNotInterested(bounty);
                break;
            case RECOMMEND:
                onRecommendApplicantForBounty(bounty);
                break;
            case SEND_RESUME:
                onSendResume(bounty);
                break;
            case PIN_TO_TOP:
            case UNPIN_FROM_TOP:
                // Pin and unpin share one handler, which reads the current pinnedAt value, so the
                // action name itself does not decide the direction.
                togglePinToTopState(bounty);
                break;
            case CHANGE_RATING_VALUE:
                onChangeRatingValue(bounty);
                break;
            case MOVE_TO_LIST:
                // Opens a picker of postable lists for the bounty's type; the chosen list
                // definition is then passed to onMoveToList.
                new ListManager(getActivity()).selectPostableList(bounty.getTypeAsEnum(), false,
                        def -> onMoveToList(bounty, def));
                break;
            case MARK_OFFICIAL:
            case UNMARK_OFFICIAL:
                // The direction comes from the badges the bounty already has, not from which of
                // the two actions was picked.
                toggleBadgeState(bounty, Badges.BadgeType.OFFICIAL);
                break;
            case ROLEPLAY:
                onStartRoleplay(bounty);
                break;
            case ADD_QUESTION:
                onAddQuestion(bounty);
                break;
            case ADD_SUCCESS_MESSAGE:
                onAddSuccessMessage(bounty);
                break;
            default:
                // Any action without a case is only logged, so adding a BountyAction needs a case
                // here to have any effect.
                Timber.e("Unhandled action: %s", action);
                break;
        }
    }

    /**
     * Tolerates a null fragment and shows it under the fragment's own tag; callers attach the
     * option listener right after this returns.
     */
    private void displayBottomSheetDialog(SheetDialogFragment<?> fragment) {
        if (fragment != null)
            fragment.show(getActivity().getSupportFragmentManager(), fragment.getTag());
    }

    /**
     * The dialog starts at the effective star points value of the current rating, and the value
     * picked is sent to the service as the new rating value.
     */
    private void onChangeRatingValue(Bounty bounty) {
        SetRatingValueDialogFragment.newInstance(getActivity(),
                PointsUtils.getEffectiveStarPointsValue(bounty.getRating(), null),
                value -> {
                    try {
                        Services.get().getBountyService().changeBountyRatingValue(bounty, value);
                    } catch (BaseService.ValidationException ex) {
                        AppUtil.handle(ex);
                    }
                }).show();
    }

    /**
     * Callback from the list picker in dispatchAction; the bounty service does the move for the
     * selected list.
     */
    private void onMoveToList(Bounty bounty, Lists.ListDef def) {
        final BountyService service = Services.get().getBountyService();
        service.moveBountyToList(bounty, def);
    }

    /**
     * Asks for a push message for a group; blank input warns and reopens the dialog, and any other
     * text is sent under the DEFAULT identity type.
     */
    private void onNotifyGroup(String groupId) {
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.push_notification_title)
                .content(R.string.push_notification_content)
                .input(R.string.push_notification_hint, 0, (ignore, input) -> {
                    // trimToNull turns whitespace-only input into null, so both "" and "   " count
                    // as no message.
                    final String reason = StringUtils.trimToNull(input.toString());
                    if (TextUtils.isEmpty(reason)) {
                        final Toast t = Salute.warn(getActivity(), R.string.reject_claim_no_reason, Toast.LENGTH_LONG);
                        t.show();
                        // Reopening calls this method again, so the user stays in the prompt until
                        // text is entered or the dialog is dismissed.
                        onNotifyGroup(groupId);
                    } else {
                        Services.get().getSystemService().sendPushNotification(
                                IdentityMode.IdentityType.DEFAULT, groupId, reason);
                        final Toast t = Salute.info(getActivity(), R.string.group_notification_sent, Toast.LENGTH_LONG);
                        t.show();
                    }
                })
                .build();
        // Taps outside the dialog do not close it, so stray touches cannot drop what has been
        // typed.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Refused for outbound bounties and for bounties the current user created; otherwise the
     * rating dialog's message, stars and points are sent with the identity mode from OpManager.
     */
    private void onRateBounty(@NonNull Bounty bounty) {
        if (bounty.isOutbound() || Services.get().getUserService().isMe(bounty.getCreator())) {
            activity.showMessage(activity.getString(R.string.lbl_can_not_rate_own_post));
            return;
        }

        RateDialogFragment.show(activity, bounty, (message, stars, points) -> {
            try {
                Services.get().getBountyService().rateBounty(bounty, message, stars, points, OpManager.getIdentityMode());
            } catch (BaseService.ValidationException ex) {
                AppUtil.handle(ex);
            }
        });
    }

    /**
     * Whatever text is entered, including empty text, is passed to rejectBounty; the rejected
     * message appears only when the call does not throw.
     */
    private void onRejectBounty(@NonNull Bounty bounty) {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.bounty_reject_title)
                .content(R.string.bounty_reject_label)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(R.string.bounty_reject_hint, 0, (dialog, input) -> {
                    try {
                        final String reason = input.toString();
                        final BountyService bountyService = Services.get().getBountyService();
                        bountyService.rejectBounty(bounty, reason);
                        getActivity().showMessage(getActivity().getString(R.string.bounty_rejected), 0);
                    } catch (BaseService.ValidationException ex) {
                        AppUtil.handle(ex);
                    }
                }).show();
    }

    /**
     * Refused when responses are not allowed; special bounty types apply at once with a fixed note
     * when the work profile is complete, and other types open the full response screen.
     */
    private void onReplyToBounty(@NonNull Bounty bounty, @Nullable BountyHolder holder) {
        if (!bounty.isResponseAllowed()) {
            activity.showMessage(activity.getString(R.string.lbl_response_not_allowed));
            return;
        }

        // Special types skip the response editor; the application is sent directly and the outcome
        // is shown in a dialog.
        if (bounty.getTypeAsEnum().isSpecialBounty()) {
            if (Services.get().getUserService().isWorkProfileCompleted()) {
                Services.get().getResponseService().sendResponseDirectly(bounty, activity.getString(R.string.msg_job_apply_note));
                Analytics.applyToJobSuccess(bounty.getId());
                // The dialog closes itself after 2_000 ms, i.e. two seconds, and its dismiss
                // listener is where the card gets updated.
                AppUtil.displayTaskCompletedDialog(activity, AppUtil.TaskCompletedConfig.builder()
                        .titleResId(R.string.lbl_congratulations)
                        .msgResId(R.string.msg_apply_confirmation_text)
                        .autoDismissDelay(2_000)
                        .onDismissListener(dlg -> {
                            // Calls from the more-options menu pass no holder, so there is no card
                            // to refresh.
                            if (holder == null)
                                return;
                            // Rebinds the card with the result of
                            // BountyUtils.withTempOutboundResponse, so it shows the application
                            // without waiting for fresh data.
                            holder.setBounty(BountyUtils.withTempOutboundResponse(bounty), this);
                        }).build());
            } else {
                // With an incomplete work profile nothing is sent; the failure is logged to
                // analytics and the user is offered the profile setup screen.
                Analytics.applyToJobFailedIncompleteProfile(bounty.getId());
                final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                        .content(R.string.msg_incomplete_work_profile)
                        .positiveText(android.R.string.ok)
                        .onPositive((dialog1, which) -> ProfileSetupActivity.start(getActivity()))
                        .negativeText(android.R.string.cancel)
                        .build();
                dialog.show();
            }
        } else {
            // The flag is true only when a holder exists and it is not in details mode, e.g. a
            // reply started from a feed card; from details or from the menu it is false.
            CreateResponseActivity.navigate(getActivity(), bounty, holder != null && !holder.isDetailsMode());
        }
    }

    /**
     * A reason is required: blank input shows a warning and reopens this dialog, and only a
     * successful report leads to the confirmation dialog.
     */
    private void onReportBounty(@NonNull Bounty bounty) {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.report_claim_title)
                .content(R.string.report_claim_content)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(R.string.report_claim_hint, 0, (dialog, input) -> {
                    // trimToNull maps whitespace-only text to null, so the empty check below
                    // catches both empty and blank reasons.
                    final String reason = StringUtils.trimToNull(input.toString());
                    if (TextUtils.isEmpty(reason)) {
                        final Toast t = Salute.warn(getActivity(), R.string.report_claim_no_reason, Toast.LENGTH_LONG);
                        t.show();
                        // Recursion reopens a fresh report dialog; the text just entered is not
                        // carried over.
                        onReportBounty(bounty);
                    } else {
                        try {
                            Services.get().getBountyService().reportBounty(bounty, reason);
                        }catch (BaseService.ValidationException ex) {
                            AppUtil.handle(ex);
                            // Returning here keeps the "reported" confirmation from showing after
                            // a failed report.
                            return;
                        }
                        final MaterialDialog dialog2 = new MaterialDialog.Builder(getActivity())
                                .title(R.string.bounty_reported_title)
                                .content(R.string.action_reported_confirmation)
                                .positiveText(android.R.string.ok)
                                .build();
                        dialog2.show();
                    }
                }).show();
    }

    /**
     * Reached only from the post dialog's "my lists" option; reads the user's mailing lists once
     * and either explains how to create one or opens the list picker for this bounty.
     */
    private void onSendToMyLists(Bounty bounty) {
        // A single-value listener fires once and detaches, so later changes to the lists do not
        // reopen the picker.
        Services.get().getUserService().getMyMailingListsRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing node and a node with zero children are both treated as "no lists".
                if (!dataSnapshot.exists() || dataSnapshot.getChildrenCount() <= 0) {
                    createNewUserList();
                } else {
                    final ArrayList<UserContactList> userLists = new ArrayList<>();
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        final UserContactList list = DataUtils.getValue(snapshot, UserContactList.class);
                        // Children that DataUtils cannot turn into a UserContactList are skipped
                        // rather than added as nulls.
                        if (list != null)
                            userLists.add(list);
                    }

                    final FragmentManager fm = getActivity().getSupportFragmentManager();
                    final UserListsDialogFragment fragment = UserListsDialogFragment.newInstance(bounty);
                    fragment.setUserLists(userLists);
                    fragment.show(fm, "userLists_dialog_fragment");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Read failures go to the shared Firebase error handler; the user gets no dialog
                // from here.
                AppUtil.onFirebaseDataError("Cannot access userLists", databaseError);
            }
        });
    }

    /**
     * Prompts for a date and time, prefilled with now in the default date-time format, and touches
     * the bounty with that moment; text that does not parse shows an error and reopens the prompt.
     */
    private void onTouch(@NonNull Bounty bounty) {
        final DateFormat fmt = SimpleDateFormat.getDateTimeInstance();
        final String ts = fmt.format(new Date());
        // A mutable holder lets the lambda keep the last typed text, so a reopened prompt is
        // prefilled with it; e.g. typing "tomorrow" fails to parse and the prompt comes back
        // showing "tomorrow".
        final MutableObject<String> tsValue = new MutableObject<>();
        tsValue.setValue(ts);

        // A local class lets showDialog call itself again from inside its own input callback.
        class Helpers {
            void showDialog() {
                final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                        .title(R.string.touch_ts_title)
                        .content(R.string.touch_ts_content)
                        .input(ts, tsValue.getValue(), false, (ignore, input) -> {
                            tsValue.setValue(StringUtils.trimToEmpty(input.toString()));
                            Date date = null;
                            try {
                                // Parsing with the same formatter that produced the prefill means
                                // an unedited prefill parses back to the moment it was shown.
                                date = fmt.parse(tsValue.getValue());
                            } catch (ParseException e) {
                                Salute.error(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            if (date != null) {
                                // The parsed Date's epoch milliseconds become the SQL Timestamp
                                // sent to the service.
                                Services.get().getBountyService().touchBounty(bounty, new Timestamp(date.getTime()));
                                Salute.info(getActivity(), R.string.touch_ts_confirmation, Toast.LENGTH_LONG).show();
                            } else {
                                // A failed parse leaves date null, so the prompt reopens with the
                                // text the user entered.
                                showDialog();
                            }
                        })
                        .build();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }

        new Helpers().showDialog();
    }

    /**
     * Requests or cancels an official response; a bounty that already has the OFFICIAL badge is
     * left unchanged and the user is told so.
     */
    private void onUpdateRequestOfficialRequestState(@NonNull Bounty bounty, boolean request) {
        Toast toast;

        // The OFFICIAL check comes first, so neither requesting nor cancelling touches badges once
        // an official response exists.
        if (bounty.hasBadge(Badges.BadgeType.OFFICIAL)) {
            toast = Salute.info(getActivity(), activity.getString(R.string.bounty_already_has_official_response), Toast.LENGTH_LONG);
        } else {
            final BountyService bountyService = Services.get().getBountyService();
            final Badges.BadgeType badgeType = Badges.BadgeType.REQUEST_OFFICIAL_RESPONSE;
            if (request)
                bountyService.requestBadge(bounty, badgeType);
            else
                bountyService.removeBadge(bounty, badgeType);

            // This toast uses Salute.info's default duration, while the already-official toast
            // above asks for LENGTH_LONG.
            toast = Salute.info(getActivity(), request ? R.string.bounty_request_official_response_confirmation : R.string.bounty_request_official_response_cancelled);
        }

        toast.show();
    }

    /**
     * Does nothing for an empty option list; otherwise it asks the producer for the bounty and
     * posts it, fetching a share link first when an option needs one and none was supplied.
     */
    private void postBounty(@NonNull BountyProducer producer, @NonNull List<PostBountyOption> options) {
        if (!options.isEmpty()) {

            producer.getBounty(data -> {
                // SimpleBountyProducer always supplies a null link, so a link-requiring option
                // triggers fetchBountyLink; rebounty posting supplies the deeplink and posts
                // directly.
                if (SNAuthManager.isLinkRequired(options) && TextUtils.isEmpty(data.link)) {
                    AppUtil.fetchBountyLink(getActivity(), data.bounty,
                            link -> getActivity().getSnAuthManager().postBounty(data.bounty, options, link));
                } else {
                    getActivity().getSnAuthManager().postBounty(data.bounty, options, data.link);
                }
            });

        }
    }

    /**
     * Creates or loads a rebounty through RebountyProducer and shares it, either through the
     * system share sheet or through the built-in post dialog; in this class only the distribution
     * dialog calls it, with BUILT_IN_POST.
     */
    private void rebountyForDistribution(Bounty bounty, ShareMethod shareMethod) {
        final RebountyProducer producer = new RebountyProducer(bounty);

        switch (shareMethod) {
            case SYSTEM_SHARE:
                final String rebountyShareText;
                // Bounties without terms have no custom rebounty share text, which leads to the
                // generic description below.
                if (bounty.getTerms()!=null)
                    rebountyShareText = bounty.getTerms().getRebountyShareText();
                else
                    rebountyShareText = null;
                final String sharedDescription;
                if (rebountyShareText==null)
                    sharedDescription = getActivity().getString(R.string.share_link_description_novalue);
                else
                    sharedDescription = rebountyShareText;
                // The share sheet opens only after the rebounty exists, since the link shared is
                // its deeplink.
                producer.getOrCreateRebounty(data -> {
                    AppUtil.sendShare(getActivity(), getActivity().getString(R.string.share_link_title_novalue),
                            sharedDescription, data.rebountyInfo.getDeeplink());
                });
                break;

            case BUILT_IN_POST:
                // The producer lambda defers rebounty creation until the post dialog asks for the
                // bounty, i.e. after the user picks where to post, and supplies the deeplink as
                // the link.
                onPostBounty(consumer -> producer.getOrCreateRebounty(data ->
                        consumer.accept(new BountyData(data.rebounty, data.rebountyInfo.getDeeplink()))), true);
                break;
        }
    }

    /**
     * Fetches the bounty's link first and then posts it to the single given option through
     * SNAuthManager.
     */
    private void shareToSocialMedia(PostBountyOption option, @NonNull Bounty bounty) {
        AppUtil.fetchBountyLink(getActivity(), bounty,
                link -> getActivity().getSnAuthManager().postBounty(bounty, Collections.singletonList(option), link));
    }

    /**
     * Opens the post-location dialog, whose callbacks route to the user's mailing lists, to
     * posting on the chosen options, or to preparing tokens when a share switch is turned on.
     */
    private void showPostDialog(@NonNull BountyProducer bountyProducer, boolean isRebounty) {
        PostBountyDialogFragment.newInstance(getActivity(), isRebounty, new PostBountyDialogFragment.OnPostDialogActionListener() {
            @Override
            public void onMyListsSelected() {
                // The producer may answer asynchronously, so the list picker opens only once the
                // bounty is available.
                bountyProducer.getBounty(data -> onSendToMyLists(data.bounty));
            }

            @Override
            public void onPostSelected(@NonNull List<PostBountyOption> options) {
                // The chosen options are persisted before posting, so they are stored even if the
                // post itself later fails.
                getActivity().persistPostOptions(options);
                postBounty(bountyProducer, options);
            }

            @Override
            public void onShareOptionEnabled(PostBountyOption shareOption, CompoundButton shareSwitch) {
                getActivity().getSnAuthManager().prepareSNTokens(shareOption, shareSwitch);
            }
        }).show();
    }

    /**
     * Flips one badge type: present becomes removed, absent becomes added, and the confirmation
     * wording follows the state before the flip.
     */
    private void toggleBadgeState(@NonNull Bounty bounty, @NonNull Badges.BadgeType type) {
        try {
            final boolean isActive = BadgesUtils.containsType(bounty.getBadges(), type);
            // The service gets the desired new state, e.g. a bounty that already shows OFFICIAL is
            // sent false.
            Services.get().getBountyService().toggleBadgeType(bounty, type, !isActive);
            final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                    .title(isActive ? R.string.lbl_unmark_as_official : R.string.lbl_mark_as_official)
                    .content(isActive ? R.string.action_bounty_unmark_official_confirmation :
                            R.string.action_bounty_mark_official_confirmation)
                    .positiveText(android.R.string.ok)
                    .build();
            dialog.show();
        } catch (BaseService.ValidationException ex) {
            AppUtil.handle(ex);
        }
    }

    /**
     * Removes the bookmark when the bounty is a favorite and adds it otherwise; the confirmation
     * text matches the state before the change.
     */
    private void toggleBookmarkedState(@NonNull Bounty bounty) {
        try {
            final boolean isActive = bounty.isFavorite();
            if (isActive)
                Services.get().getBountyService().removeFromFavorites(bounty);
            else
                Services.get().getBountyService().addToFavorites(bounty);
            getActivity().showMessage(getActivity().getString(isActive ? R.string.action_remove_from_bookmarks_confirmation : R.string.action_add_to_bookmarks_confirmation));
        } catch (BaseService.ValidationException ex) {
            AppUtil.handle(ex);
        }
    }

    private void toggleLikedState(@NonNull Bounty bounty) {
        try {
            final boolean liked = bounty.isLiked();
            // The service receives the current liked state, and the confirmation says "unliked"
            // when that state was true.
            Services.get().getBountyService().toggleLikedState(bounty, liked);
            getActivity().showMessage(getActivity().getString(liked ? R.string.action_unliked_confirmation : R.string.action_liked_confirmation));
        } catch (BaseService.ValidationException ex) {
            AppUtil.handle(ex);
        }
    }

    /**
     * A non-null pinnedAt counts as pinned, so pinned bounties get pinToTop(false) and unpinned
     * ones pinToTop(true).
     */
    private void togglePinToTopState(@NonNull Bounty bounty) {
        try {
            final boolean pinned = bounty.getPinnedAt()!=null;
            Services.get().getBountyService().pinToTop(bounty, !pinned);
            activity.showMessage(activity.getString(pinned ? R.string.action_bounty_unpin_from_top_confirmation :
                    R.string.action_bounty_pin_to_top_confirmation));
        } catch (BaseService.ValidationException ex) {
            AppUtil.handle(ex);
        }
    }

    @Override
    public BaseActivity getActivity() {
        return activity;
    }

    /**
     * From MainActivity it opens the details screen in the OPEN_CREATE_MENU bundle state; from any
     * other activity it goes straight to the create flow targeting this bundle with 0 as the last
     * argument.
     */
    @Override
    public void onAddBundlePosts(@NonNull Bounty bounty) {
        if (getActivity() instanceof MainActivity)
            BountyDetailsActivity.startActivity(getActivity(), bounty,
                    displayContext.withBundleState(DisplayContext.BundleState.OPEN_CREATE_MENU));
        else
            BaseCreateActivity.handleCreateClick(getActivity(), BaseCreateActivity.BountyCreationContext.
                    targetBundle(bounty, DisplayContext.BundleState.OPEN_CREATE_MENU, 0));
    }

    @Override
    public void onAddQuestion(@NonNull Bounty bounty) {
        if (getActivity() instanceof MainActivity)
            BountyDetailsActivity.startActivity(getActivity(), bounty,
                    displayContext.withBundleState(DisplayContext.BundleState.ADD_TRIVIA_QUESTION));
        else {
            // The success message is stored among the sub-bounties, so it is taken off the count,
            // floored at zero; e.g. 4 sub-bounties with a success message give 3, and 0 stays 0.
            int numQuestions = BountyUtils.getSubBounties(bounty);
            if (bounty.getStats() != null && bounty.getStats().isSuccessMessageAdded())
                numQuestions = Math.max(0, numQuestions - 1);
            BaseCreateActivity.handleCreateClick(getActivity(), BaseCreateActivity.BountyCreationContext.
                    targetBundle(bounty, DisplayContext.BundleState.ADD_TRIVIA_QUESTION, numQuestions));
        }
    }

    /**
     * Only one success message is allowed: if one exists the user is told so, otherwise it routes
     * like onAddQuestion, passing 0 to the create flow.
     */
    @Override
    public void onAddSuccessMessage(@NonNull Bounty bounty) {
        if (bounty.isSuccessMessageAdded()) {
            Salute.info(getActivity(), R.string.msg_success_message_added).show();
        } else if (getActivity() instanceof MainActivity) {
            BountyDetailsActivity.startActivity(getActivity(), bounty,
                    displayContext.withBundleState(DisplayContext.BundleState.ADD_TRIVIA_SUCCESS_MESSAGE));
        } else {
            BaseCreateActivity.handleCreateClick(getActivity(), BaseCreateActivity.BountyCreationContext.
                    targetBundle(bounty, DisplayContext.BundleState.ADD_TRIVIA_SUCCESS_MESSAGE, 0));
        }
    }

    @Override
    public void onBountyActionSelected(BountyAction action, Bounty bounty, BountyHolder holder) {
        if (listener != null) {
            listener.onBountyActionSelected(action, bounty, holder);
        }

        switch (action) {
            case RATE:
                onRateBounty(bounty);
                break;
            case BOOKMARK:
                toggleBookmarkedState(bounty);
                break;
            case SHOW_REWARD: {
                RewardDetailsDialogFragment.show(getActivity(), bounty);
                break;
            }
            case REBOUNTY:
                onRebountyBounty(bounty);
                break;
            case REPLY:
                // Unlike the menu path, this passes the card's holder, so a direct apply can
                // refresh the card and CreateResponseActivity gets the holder-based flag.
                onReplyToBounty(bounty, holder);
                break;
            case COMMENT:
                CreateCommentActivity.navigate(activity, bounty);
                break;
            case LIKE:
                toggleLikedState(bounty);
                break;
        }
    }

    @Override
    public void onBountyMoreOptions(@NonNull Bounty bounty) {
        final SheetDialogFragment fragment = BountyMoreOptionsDialogFragment.newInstance(bounty);
        displayBottomSheetDialog(fragment);
        //noinspection unchecked
        fragment.setOptionListener((SheetDialogFragment.OnOptionSelectedListener<BountyAction>) (action, extra) -> dispatchAction(bounty, action));
    }

    @Override
    public void onBountySelected(@NonNull HolderHelper helper, @NonNull Bounty bounty) {
        final Intent intent = BountyDetailsActivity.newIntent(getActivity(), bounty, displayContext);
        final boolean transitionsEnabled = Services.get().getRemoteConfig().isBountyDetailsIntroAnimated();
        final View shared_bounty_tag = (transitionsEnabled ? helper.getDetailsAnimatedView() : null);
        ViewUtils.navigate(activity, shared_bounty_tag, intent);
    }

    @Override
    public void onBountySelected(@NonNull HolderHelper helper, @NonNull String bountyId) {
        final BountyService bountyService = Services.get().getBountyService();
        bountyService.getBountyAny(bountyId, result -> {
            if (result.hasData()) {
                onBountySelected(helper, result.getData());
            } else {
                Timber.e("Cannot load bounty %s", bountyId);
            }
        });
    }

    @Override
    public void onCancelClaim(@NonNull Bounty bounty, @NonNull Bounty.ClaimSnippet claim) {
        try {
            Services.get().getBountyService().cancelClaim(bounty, claim);
        } catch (BaseService.ValidationException ex) {
            AppUtil.handle(ex);
        }
    }

    /**
     * Shows the claim conditions with the formatted reward, and the bounty is claimed only when
     * the user presses continue.
     */
    public void onClaimBounty(@NonNull Bounty bounty) {
        final String conditions = getActivity().getString(R.string.msg_claim_precondition,
                CurrencyUtils.formatReward(getActivity(), bounty.getReward()));
        final BountyStrings strings = new BountyStrings(getActivity(), bounty.getTypeAsEnum());
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(strings.getStringCap(R.string.lbl_claim_bounty))
                .content(conditions)
                .positiveText(R.string.lbl_continue)
                .negativeText(android.R.string.cancel)
                .onPositive((dialog1, which) -> claimBounty(bounty))
                .build();
        dialog.show();
    }

    @Override
    public void onClaimUp(@NonNull Bounty bounty) {
        if (bounty.getOriginBounty() == null) {
            Timber.e("No origin bounty!");
            return;
        }

        try {
            Services.get().getBountyService().claimBountyUp(bounty);
        } catch (BaseService.ValidationException ex) {
            AppUtil.handle(ex);
        }
    }

    @Override
    public void onCloseBounty(@NonNull Bounty bounty) {
        final BountyStrings strings = new BountyStrings(getActivity(), bounty.getTypeAsEnum());
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(strings.getStringCap(R.string.lbl_close_bounty))
                .content(strings.getString(R.string.msg_close_bounty_confirmation))
                .positiveText(R.string.lbl_continue)
                .negativeText(android.R.string.cancel)
                .onPositive((dialog1, which) -> {
                    try {
                        Services.get().getBountyService().closeBounty(bounty);
                    } catch (BaseService.ValidationException ex) {
                        AppUtil.handle(ex);
                    }
                })
                .build();
        dialog.show();
    }

    @Override
    public void onDeleteBounty(@NonNull Bounty bounty) {
        final BountyStrings strings = new BountyStrings(getActivity(), bounty.getTypeAsEnum());
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(strings.getStringCap(R.string.lbl_delete_bounty))
                .content(strings.getString(R.string.msg_delete_bounty_confirmation))
                .positiveText(R.string.lbl_delete)
                .onPositive((dialog1, which) -> {
                    try {
                        Services.get().getBountyService().deleteMyBounty(bounty);
                        if (BountyUtils.shouldCloseActivityAfterDelete(getActivity(), bounty))
                            getActivity().finish();
                    } catch (BaseService.ValidationException ex) {
                        AppUtil.handle(ex);
                    }
                })
                .negativeText(android.R.string.cancel)
                .build();
        dialog.show();
    }

    @Override
    public void onDismissBounty(@NonNull Bounty bounty) {
        final SheetDialogFragment fragment = BountyDismissDialogFragment.newInstance();
        displayBottomSheetDialog(fragment);
        //noinspection unchecked
        fragment.setOptionListener((SheetDialogFragment.OnOptionSelectedListener<Bounty.DismissReason>) (reason, extra) -> {
            switch (reason) {
                case NO_INTEREST: {
                    try {
                        Services.get().getBountyService().dismissBounty(bounty, reason);
                    } catch (BaseService.ValidationException ex) {
                        AppUtil.handle(ex);
                        // Returning skips the thank-you toast when the dismissal failed.
                        return;
                    }
                    Salute.info(getActivity(), R.string.msg_thanks_for_letting_us_know, Toast.LENGTH_SHORT).show();
                    break;
                }
                case REPORT_PROBLEM: {
                    onReportBounty(bounty);
                    break;
                }
            }
        });
    }

    @Override
    public void onDropOffBounty(@NonNull Bounty bounty) {
        try {
            Services.get().getBountyService().dropOffBounty(bounty, null);
        } catch (BaseService.ValidationException ex) {
            AppUtil.handle(ex);
        }
    }

    @Override
    public void onDuplicateBounty(@NonNull Bounty bounty) {
        final Bounty newBounty = bounty.duplicateBounty();
        newBounty.setState(Bounty.BountyState.DRAFT.name());
        onEditBounty(newBounty);
    }

    @Override
    public void onEditBounty(@NonNull Bounty bounty) {
        if(bounty.getStateAsEnum().isEditable()) {
            BaseCreateActivity.editBounty(getActivity(), bounty);
        }else{
            Salute.warn(getActivity(),
                    getActivity().getString(R.string.cannot_edit_bounty, bounty.getState()),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onEditBundle(@NonNull Bounty bounty) {
        // Editing a bundle opens the same more-options sheet as the card's menu.
        onBountyMoreOptions(bounty);
    }

    @Override
    public void onGainInsights(@NonNull Bounty bounty) {
        if (bounty.getTypeAsEnum()!= Bounty.BountyType.CHECKLIST && bounty.getSurveyTotalCount() == 0) {
            Salute.info(getActivity(), R.string.error_no_insights).show();
        } else {
            final GainInsightsBottomMenuFragment fragment = GainInsightsBottomMenuFragment.newInstance(bounty);
            fragment.setOptionListener((option, s) -> {
                // The option's extra string is split into two parts, the first of which also
                // identifies the survey for chat and targeting.
                String[] pair = GainInsightsBottomMenuFragment.fromExtraWithTitle(s);
                // Built for every option, though only NOTIFY and RETARGET use it.
                final BaseCreateActivity.BountyCreationContext context = BaseCreateActivity.BountyCreationContext.targetSurvey(bounty, pair[0], pair[1]);

                switch (option) {
                    case CHAT:
                        ChatActivity.navigateToSurveyChat(getActivity(), null, bounty, pair[0]);
                        break;
                    case NOTIFY:
                        NotifyGroupActivity.startActivity(activity, bounty, context.getTargetSurvey());
                        break;
                    case RETARGET:
                        // The callback's result decides whether the insights sheet is shown again
                        // or dismissed.
                        BaseCreateActivity.handleCreateClick(getActivity(), context, b -> {
                            if (b) {
                                fragment.showDialog();
                            } else {
                                fragment.dismiss();
                            }
                        });
                        break;
                }
            });
            displayBottomSheetDialog(fragment);
        }
    }

    /**
     * Stores whether the user wants a notice when the paused bounty resumes.
     */
    private void notifyOnResume(@NonNull Bounty bounty, boolean notify) {
        try {
            Services.get().getBountyService().notifyUserOnBountyResume(bounty, notify);
        } catch (BaseService.ValidationException ex) {
            AppUtil.handle(ex);
        }
    }

    @Override
    public void onNotifyOnResume(@NonNull Bounty bounty) {
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.bounty_cell_paused_title)
                .content(R.string.msg_bounty_paused)
                .positiveText(R.string.ok)
                .onPositive((dialog1, which) -> notifyOnResume(bounty, true))
                .negativeText(android.R.string.cancel)
                .build();
        dialog.show();
    }

    @Override
    public void onPauseBounty(@NonNull Bounty bounty) {
        final BountyStrings strings = new BountyStrings(getActivity(), bounty.getTypeAsEnum());
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(strings.getStringCap(R.string.lbl_pause_bounty))
                .content(strings.getStringResponse(R.string.msg_pause_bounty_confirmation))
                .positiveText(android.R.string.ok)
                .onPositive((dialog1, which) -> {
                    try {
                        Services.get().getBountyService().pauseBounty(bounty);
                    } catch (BaseService.ValidationException ex) {
                        AppUtil.handle(ex);
                    }
                })
                .negativeText(android.R.string.cancel)
                .build();
        dialog.show();
    }

    @Override
    public void onPayBounty(@NonNull Bounty bounty) {
        switch (bounty.getStateAsEnum()) {
            case ACTIVE:
            case PAUSED:
            case CLOSED:
            case EXPIRED:
                if (payViaInvoice) {
                    new BountyPayment(getActivity()).onInvoiceBounty(bounty,null);
                } else {
                    final PaymentDialogFragment paymentDialogFragment = PaymentDialogFragment.newInstance(bounty);
                    // After payment the rating dialog opens for the first user in the list handed
                    // back.
                    paymentDialogFragment.setPaymentDoneListener(users -> RateDialogFragment.show(activity, users.get(0), bounty.getId()));
                    paymentDialogFragment.show(getActivity().getSupportFragmentManager(), "payment_dialog_fragment");
                }
                break;

            default:
                final Toast toast = Salute.warn(getActivity(), R.string.bounty_cannot_pay, Toast.LENGTH_LONG);
                toast.show();
                break;
        }
    }

    @Override
    public void onPayBountyToUser(@NonNull Bounty bounty, @NonNull User user) {
        final PaymentDialogFragment paymentDialogFragment = PaymentDialogFragment.newInstance(user, bounty);
        paymentDialogFragment.setPaymentDoneListener(users -> RateDialogFragment.show(activity, users.get(0), bounty.getId()));
        paymentDialogFragment.show(getActivity().getSupportFragmentManager(), "payment_dialog_fragment");
    }

    /**
     * Every caller passes whether it posts a rebounty as the flag: false posts in-app at once;
     * true opens the dialog of where to post it, or warns when there is no network.
     */
    public void onPostBounty(@NonNull BountyProducer producer, boolean error) {
        if (!error) {
            // IN_APP is posted alone, wrapped in an immutable one-element list.
            postBounty(producer, Collections.singletonList(PostBountyOption.IN_APP));
        } else if (!AppUtil.isNetworkNotAvailable(activity)) {
            showPostDialog(producer, true);
        } else {
            final Toast toast = Salute.warn(getActivity(), activity.getString(R.string.no_network_for_posting), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    public void onPostBounty(@NonNull Bounty bounty) {
        onPostBounty(new SimpleBountyProducer(bounty), bounty.isRebounty());
    }

    @Override
    public void onPublishBounty(@NonNull Bounty bounty) {
        if (bounty.getTypeAsEnum().isBundle() && BountyUtils.getSubBounties(bounty) < 2) {
            activity.showMessage(activity.getString(R.string.lbl_error_too_few_bundle_posts));
            return;
        }

        try {
            Services.get().getBountyService().activateBounty(bounty);

            // Bounties carrying the OFFICIAL_RESPONSE interaction request an official response
            // right after activation.
            if (bounty.isInteraction(Bounty.Interaction.OFFICIAL_RESPONSE))
                onUpdateRequestOfficialRequestState(bounty, true);

            // With the sheet on, the user chooses between system sharing and posting; with it off,
            // posting starts directly.
            if (isSharePostMenuEnabled) {
                final SheetDialogFragment fragment = BountySharePostDialogFragment.newInstance();
                displayBottomSheetDialog(fragment);
                //noinspection unchecked
                fragment.setOptionListener((SheetDialogFragment.OnOptionSelectedListener<BountySharePostDialogFragment.BountyDistributionOption>) (option, extra) -> {
                    switch (option) {
                        case SHARE:
                            AppUtil.sendShare(getActivity(), bounty);
                            break;

                        case POST:
                            onPostBounty(bounty);
                            break;
                    }
                });
            } else {
                onPostBounty(bounty);
            }
        } catch (BaseService.ValidationException ex) {
            AppUtil.handle(ex);
        }
    }

    @Override
    public void onRebountyBounty(@NonNull Bounty bounty) {
        switch (bounty.getStateAsEnum()) {
            case ACTIVE:
                final Bounty.RebountyType rebountyType =
                        bounty.getEffectiveRebountyTypeAsEnum();
                if (rebountyType ==  Bounty.RebountyType.NONE) {
                    final Toast toast = Salute.warn(getActivity(), activity.getString(R.string.rebounty_not_available), Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }

                try {
                    // The catch does not return, so the rebounty flow still continues if recording
                    // the interaction fails.
                    Services.get().getBountyService().markBountyInteraction(bounty, Bounty.Interaction.REBOUNTY);
                } catch (BaseService.ValidationException ex) {
                    AppUtil.handle(ex);
                }

                switch (rebountyType) {
                    case DISTRIBUTION:
                        // The string holds markup, so it is run through Html.fromHtml; the label
                        // for "the reward" is the fallback when the bounty has no terms or no
                        // distribution reward.
                        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                                .title(R.string.lbl_re_bounty)
                                .content(Html.fromHtml(getActivity().getString(R.string.lbl_you_get_frm_rebounty,
                                        CurrencyUtils.formatReward(getActivity(),
                                                bounty.getTerms()!=null?bounty.getTerms().getDistributionReward():null,
                                                getActivity().getString(R.string.lbl_the_reward)))))
                                .positiveText(R.string.option_share)
                                .onPositive((dialog1, which) -> rebountyForDistribution(bounty, ShareMethod.BUILT_IN_POST))
                                .negativeText(android.R.string.cancel)
                                .build();
                        dialog.show();
                        break;

                    case INTERMEDIATION:
                        RebountyActivity.startActivity(getActivity(), bounty);
                        break;

                    // Other rebounty types get no dialog or screen, though the interaction has
                    // already been recorded.
                    default:
                }
                break;

            case PAUSED: {
                final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                        .title(R.string.lbl_bounty_is_paused)
                        .content(R.string.msg_notify_on_resume_confirmation)
                        .positiveText(android.R.string.ok)
                        .onPositive((dialog1, which) -> notifyOnResume(bounty, true))
                        .onNegative((dialog1, which) -> notifyOnResume(bounty, false))
                        .negativeText(android.R.string.cancel)
                        .build();
                dialog.show();
                break;
            }

            default:
                final Toast toast = Salute.warn(getActivity(),
                        getActivity().getString(R.string.bounty_cannot_rebounty, bounty.getState()),
                        Toast.LENGTH_LONG);
                toast.show();
                break;
        }
    }

    @Override
    public void onRecommendApplicantForBounty(@NonNull Bounty bounty) {
        RecommendActivity.startActivity(getActivity(), bounty);
    }

    @Override
    public void onRejectClaim(@NonNull Bounty bounty, @NonNull Bounty.ClaimSnippet claim) {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.reject_claim_title)
                .content(R.string.reject_claim_content)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(R.string.reject_claim_hint, 0, (dialog, input) -> {
                    final String reason = StringUtils.trimToNull(input.toString());
                    if (TextUtils.isEmpty(reason)) {
                        final Toast t = Salute.warn(getActivity(), R.string.reject_claim_no_reason, Toast.LENGTH_LONG);
                        t.show();
                        onRejectClaim(bounty, claim);
                    } else {
                        try {
                            Services.get().getBountyService().rejectClaim(bounty, claim, reason);
                        } catch (BaseService.ValidationException ex) {
                            AppUtil.handle(ex);
                        }
                    }
                }).show();
    }

    @Override
    public void onReorderPosts(@NonNull Bounty bounty) {
        ReorderBountiesDialogFragment.newInstance(bounty).show(
                activity.getSupportFragmentManager(), "reorderBountiesDialogFragment");
    }

    @Override
    public void onReplyToRejection(@NonNull Bounty bounty, @Nullable View view) {
        Bounty.RejectSnippet snippet;

        // The assignment inside the condition stores the reject snippet, so the method returns
        // when there are no snippets or no reject snippet.
        if (bounty.getSnippets() == null || (snippet = bounty.getSnippets().getReject()) == null)
            return;

        final String reason = snippet.getMsg();
        final String replyMsg = activity.getString(R.string.bounty_reject_reply, bounty.getFriendlyId(),
                TextUtils.isEmpty(reason) ? getActivity().getString(R.string.bounty_reject_no_reason) : reason);

        if (OpManager.isPartOfCompany())
            ChatActivity.navigateToBountyPrivateChat(getActivity(), view, snippet.getFrom(), bounty, null);
        else
            AppUtil.openSupportChatFor(activity, null, bounty.getId(), null, replyMsg);
    }

    @Override
    public void onReplyToUser(@NonNull Bounty bounty, @Nullable BountyResponse response,
                              @NonNull User responder, @Nullable View sharedTag) {
        ChatActivity.navigateToBountyPrivateChat(getActivity(), sharedTag, responder, bounty, null);

        try {
            Services.get().getBountyService().markBountyInteraction(bounty, Bounty.Interaction.CHAT);
        } catch (BaseService.ValidationException ex) {
            AppUtil.handle(ex);
        }
    }

    @Override
    public void onReserveBounty(@NonNull Bounty bounty) {
        try {
            Services.get().getBountyService().applyAsParticipantToBounty(bounty);
        } catch (BaseService.ValidationException ex) {
            AppUtil.handle(ex);
        }
    }

    /**
     * Resets the bounty at once through the service; failures go to AppUtil.handle.
     */
    public void onResetBounty(@NonNull Bounty bounty) {
        try {
            Services.get().getBountyService().resetBounty(bounty);
        } catch (BaseService.ValidationException ex) {
            AppUtil.handle(ex);
        }
    }

    @Override
    public void onResumeBounty(@NonNull Bounty bounty) {
        final BountyStrings strings = new BountyStrings(getActivity(), bounty.getTypeAsEnum());
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(strings.getStringCap(R.string.lbl_resume_bounty))
                .content(strings.getStringResponse(R.string.msg_resume_bounty_confirmation))
                .positiveText(android.R.string.ok)
                .onPositive((dialog1, which) -> {
                    try {
                        Services.get().getBountyService().resumeBounty(bounty);
                    } catch (BaseService.ValidationException ex) {
                        AppUtil.handle(ex);
                    }
                })
                .negativeText(android.R.string.cancel)
                .build();
        dialog.show();
    }

    @Override
    public void onRetractBounty(@NonNull Bounty bounty) {
        try {
            Services.get().getBountyService().retractBounty(bounty);
        } catch (BaseService.ValidationException ex) {
            AppUtil.handle(ex);
        }
    }

    @Override
    public void onSendResume(@NonNull Bounty bounty) {
        getActivity().pickFile(uri -> {
            final String docName = AppUtil.getFilenameFromUri(getActivity(), uri);
            final StorageReference ref = Services.get().getStorageService().getDocumentStorageRef(
                    bounty.getId(), TextUtils.isEmpty(docName) ? "resume" : docName);

            AppUtil.uploadFile(activity, AppUtil.UploadFile.valueOf(uri, 0, 0, Attachments.Attachment.AttachmentType.FILE, "application/pdf", false), ref, R.string.upload_attachments_failed)
                    .addOnCompleteListener(task -> {
                        // Only the success path is handled here; a failed upload leaves the resume
                        // location unset.
                        if (task.isSuccessful()) {
                            try {
                                // A successful task can still lack a result or URI, in which case
                                // nothing is recorded.
                                final Uri url = task.getResult() != null ? task.getResult().getDownloadUri() : null;
                                if (url != null)
                                    Services.get().getResponseService().setUploadedResumeLocation(bounty, url.toString());
                            } catch (BaseService.ValidationException ex) {
                                AppUtil.handle(ex);
                            }
                        }
                    });
        }, "application/pdf");
    }

    @Override
    public void onShareBounty(@NonNull Bounty bounty) {
        activity.showProgressDialog();
        try {
            Services.get().getBountyService().createShareLink(bounty, result -> {
                activity.hideProgressDialog();
                if (result.hasData()) {
                    final EdgeApiData.ShareLinkResult slr = result.getData();
                    AppUtil.sendShare(activity, slr.getSubject(), slr.getText(), slr.getShareUrl());
                } else {
                    final Toast toast = Salute.warn(activity, R.string.share_no_link, Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        } catch (BaseService.ValidationException ex) {
            activity.hideProgressDialog();
            AppUtil.handle(ex);
        }
    }

    /**
     * Runs the service's survey simulation for the bounty; failures go to AppUtil.handle.
     */
    public void onSimulateSurvey(@NonNull Bounty bounty) {
        try {
            Services.get().getBountyService().simulateSurvey(bounty);
        } catch (BaseService.ValidationException ex) {
            AppUtil.handle(ex);
        }
    }

    @Override
    public void onStartRoleplay(@NonNull Bounty bounty) {
        RolePlayActivity.startActivity(activity, bounty);
    }

    @Override
    public void onStartTrivia(@NonNull Bounty bounty) {
        BountyDetailsActivity.startActivity(getActivity(), bounty, displayContext);
    }

    @Override
    public void onSurveyOptionSelected(@NonNull Bounty bounty, Survey.Option option) {

        if (!bounty.isResponseAllowed())
            return;

        if (bounty.getTypeAsEnum() == Bounty.BountyType.FUNDING &&
                bounty.getEffectiveFundingGoal()!=null &&
                bounty.getEffectiveFundingGoal().hasMoney()) {
            boolean cardAdded = false;
            final UserData userData = Services.get().getUserService().getSettings().getUserData();
            // Missing user data or an empty payments map leaves cardAdded false; e.g. a user whose
            // two cards have both expired gets the add-card dialog and no answer is sent.
            if (userData != null && userData.getPayments() != null && !userData.getPayments().isEmpty()) {
                for (CardInfo card : userData.getPayments().values()) {
                    if (card.validateExpiryDate()) {
                        cardAdded = true;
                        break;
                    }
                }
            }

            if (!cardAdded) {
                final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                        .title(R.string.lbl_payment)
                        .content(R.string.lbl_payment_add_card)
                        .positiveText(android.R.string.ok)
                        .onPositive((dialog1, which) -> new PaymentRoute(activity, PaymentActivity.Parts.NEW).startActivity())
                        .negativeText(android.R.string.cancel)
                        .build();
                dialog.show();
                // Returning here means the answer is not sent, even if a card is added later from
                // the dialog.
                return;
            }
        }

        try {
            Services.get().getResponseService().sendSurveyResponse(bounty, option);
        } catch (BaseService.ValidationException ex) {
            AppUtil.handle(ex);
        }
    }

    @Override
    public void onTalentInterested(@NonNull Bounty bounty) {
        try {
            Services.get().getResponseService().showInterestInRecommendationBounty(bounty, null);
        } catch (BaseService.ValidationException ex) {
            AppUtil.handle(ex);
        }
    }

    @Override
    public void onTalentNotInterested(@NonNull Bounty bounty) {
        try {
            Services.get().getResponseService().declineRecommendation(bounty, BountyResponse.Recommendation.ApplicantDismissReason.NONE);
        } catch (BaseService.ValidationException ex) {
            AppUtil.handle(ex);
        }

        final SheetDialogFragment fragment = TalentNotInterestedDialogFragment.newInstance();
        displayBottomSheetDialog(fragment);
        //noinspection unchecked
        fragment.setOptionListener((SheetDialogFragment.OnOptionSelectedListener<BountyResponse.Recommendation.ApplicantDismissReason>) (reason, extra) -> {
            try {
                Services.get().getResponseService().declineRecommendation(bounty, reason);
            } catch (BaseService.ValidationException ex) {
                AppUtil.handle(ex);
            }
        });
    }

    @Override
    public void onTalentUndoNotInterested(@NonNull Bounty bounty) {
        try {
            Services.get().getResponseService().undoDeclineRecommendationBounty(bounty);
        } catch (BaseService.ValidationException ex) {
            AppUtil.handle(ex);
        }
    }

    @Override
    public void onUserSelected(@NonNull HolderHelper helper, @Nullable User responder) {
        if (responder != null)
            BaseProfileActivity.navigate(getActivity(), helper.getUserAnimatedView(), responder);
    }

    /**
     * Replaces any earlier listener; null stops forwarding from onBountyActionSelected.
     */
    public void setListener(OnBountyActionListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect on the next onPayBounty call.
     */
    public void setPayViaInvoice(boolean payViaInvoice) {
        this.payViaInvoice = payViaInvoice;
    }

    // Enables the share/post menu shown after publishing
    public void setSharePostMenuEnabled(boolean sharePostMenuEnabled) {
        isSharePostMenuEnabled = sharePostMenuEnabled;
    }

    /**
     * A bounty together with an optional share link; a null link lets postBounty fetch one when
     * the chosen options need it.
     */
    static class BountyData {
        private final Bounty bounty;
        private final String link;

        public BountyData(Bounty bounty, String link) {
            this.bounty = bounty;
            this.link = link;
        }
    }

    /**
     * BUILT_IN_POST goes through the in-app post dialog, and SYSTEM_SHARE through the system share
     * sheet with the rebounty's deeplink.
     */
    public enum ShareMethod {
        BUILT_IN_POST, SYSTEM_SHARE
    }

    /**
     * Callback-based so a source can deliver its bounty later; RebountyProducer-based producers
     * may not call the consumer at all when loading fails.
     */
    interface BountyProducer {
        void getBounty(BaseService.Consumer<BountyData> consumer);
    }

    /**
     * Hands back the wrapped bounty at once, always with a null link.
     */
    static class SimpleBountyProducer implements BountyProducer {

        private final Bounty bounty;

        public SimpleBountyProducer(Bounty bounty) {
            this.bounty = bounty;
        }

        public Bounty getBounty() {
            return bounty;
        }

        @Override
        public void getBounty(BaseService.Consumer<BountyData> consumer) {
            consumer.accept(new BountyData(bounty, null));
        }
    }

    /**
     * Inner rather than static because it shows progress and warnings on the enclosing activity.
     */
    class RebountyProducer {
        private final Bounty bounty;

        public RebountyProducer(Bounty bounty) {
            this.bounty = bounty;
        }

        /**
         * Chains two requests, each behind a progress dialog: rebountyBounty returns the
         * rebounty's info, then getBountyAny loads the full bounty; the consumer is called only
         * when both succeed.
         */
        public void getOrCreateRebounty(BaseService.Consumer<RebountyData> consumer) {
            getActivity().showProgressDialog();
            final BountyService bountyService = Services.get().getBountyService();
            bountyService.rebountyBounty(bounty, null, result -> {
                getActivity().hideProgressDialog();
                // An error gives a warning, and a result with neither error nor data ends quietly
                // with the progress dialog hidden.
                if (result.isError()) {
                    Salute.warn(getActivity(), result.getError().getMessage(), Toast.LENGTH_LONG).show();
                } else if (result.hasData()) {
                    final Bounty.Rebounties.RebountyInfo rebountyInfo = result.getData().getRebountyInfo();
                    getActivity().showProgressDialog();
                    // The id from the rebounty info is used to load the complete rebounty.
                    bountyService.getBountyAny(rebountyInfo.getId(), result1 -> {
                        getActivity().hideProgressDialog();
                        if (result1.getData() != null) {
                            consumer.accept(new RebountyData(rebountyInfo, result1.getData()));
                        } else {
                            // With no data and no error, a fixed message is shown instead.
                            final String error = result1.isError() ? result1.getError().getMessage() :
                                    "Cannot fetch rebounty";
                            Salute.warn(getActivity(), error, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        }

    }

    /**
     * Pairs the rebounty's info, whose deeplink is shared or posted, with the loaded rebounty used
     * as the post's bounty.
     */
    static class RebountyData {
        Bounty.Rebounties.RebountyInfo rebountyInfo;
        Bounty rebounty;

        public RebountyData(Bounty.Rebounties.RebountyInfo rebountyInfo, Bounty rebounty) {
            this.rebountyInfo = rebountyInfo;
            this.rebounty = rebounty;
        }
    }
}
