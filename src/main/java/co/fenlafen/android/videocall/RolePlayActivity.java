/*
 * Runs one role-play video call on either side, choosing the side in onCreate: a call-info extra
 * means an incoming call, a card in the extras means an outgoing one, and neither closes the
 * screen at once. The outgoing side asks the bounty service to place the call and starts ringing
 * only once the server returns the call info; the incoming side starts ringing at once and loads
 * the card in the background. A single main-thread handler carries the ring timeout, and answer,
 * hang-up and back press cancel it before acting. mBounty and mCallInfo must both be set before
 * answer or cancelCall reaches the service.
 */
package co.fenlafen.android.videocall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyUtils;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.VideoCallInfo;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.ViewUtils;

import com.google.gson.Gson;

import timber.log.Timber;

/**
 * Role-play video call of a ROLEPLAY card. The card's author places the call; the other side gets
 * it as a push and answers or declines it here. Either side stops ringing after the call's ring
 * duration, and the "cancel_call" broadcast, sent when the call is dismissed elsewhere, closes the
 * screen.
 */
public class RolePlayActivity extends BaseActivity {

    /**
     * The broadcast action EdgeMessagingService sends when a call is dismissed.
     */
    public static final String ACTION_CANCEL_CALL = "cancel_call";
    /**
     * Carries the VideoCallInfo as Gson JSON; whether it is present decides the incoming or
     * outgoing path in onCreate.
     */
    private static final String EXTRA_CALL_INFO = "callInfo";

    /**
     * Bound to the main looper, so the ring timeout runs on the UI thread; onDestroy clears it so
     * no timeout fires after the screen is gone.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance is kept so that removeCallbacks can take back exactly the posted
     * timeout.
     */
    private final Runnable mRingTimeout = this::onRingTimeout;
    /**
     * Registered in onCreate and unregistered in onDestroy; it closes the screen without calling
     * cancelCall.
     */
    private final BroadcastReceiver mCancelCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.i("Call cancelled");
            Salute.info(RolePlayActivity.this, R.string.msg_call_ended, Toast.LENGTH_SHORT).show();
            finish();
        }
    };

    /**
     * True when this side placed the call.
     */
    private boolean mOutgoing;
    /**
     * Set only in onConnected; once true, the ring timeout is ignored and hang-up sends NONE
     * instead of DECLINE.
     */
    private boolean mConnected;
    /**
     * For an incoming call this arrives asynchronously from fetchBountyById, so answer and
     * cancelCall do nothing until it is set.
     */
    @Nullable
    private Bounty mBounty;
    /**
     * Comes from the intent for an incoming call and from the placeCall result for an outgoing
     * one; a successful answer may replace it.
     */
    @Nullable
    private VideoCallInfo mCallInfo;

    private TextView mStatusTv;
    private View mAnswerBtn;
    private View mHangUpBtn;

    /**
     * An incoming call, started from the messaging service, so outside any task.
     */
    public static void startActivity(@NonNull Context context, @Nullable VideoCallInfo callInfo) {
        // Without call info no screen is opened; the push is only logged.
        if (callInfo == null) {
            Timber.w("Incoming call without call info");
            return;
        }
        Intent intent = new Intent(context, RolePlayActivity.class);
        // Serialized to a string extra; onCreate parses it back with Gson.
        intent.putExtra(EXTRA_CALL_INFO, new Gson().toJson(callInfo));
        // Required because the context here need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * An outgoing call about the given card.
     */
    public static void startActivity(@NonNull Activity activity, @NonNull Bounty bounty) {
        // No call-info extra is set, so onCreate takes the outgoing branch and reads the card from
        // the bundle.
        Intent intent = new Intent(activity, RolePlayActivity.class);
        Bundle bundle = new Bundle();
        BundleUtil.addBountyToBundle(bundle, bounty);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role_play);

        mStatusTv = findViewById(R.id.role_play_status);
        mAnswerBtn = findViewById(R.id.role_play_answer_btn);
        mHangUpBtn = findViewById(R.id.role_play_hang_up_btn);
        mAnswerBtn.setOnClickListener(v -> answer());
        mHangUpBtn.setOnClickListener(v -> hangUp());

        // The broadcast comes from this app only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mCancelCallReceiver, new IntentFilter(ACTION_CANCEL_CALL), Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Older versions have no export flag, so the plain overload is used.
            registerReceiver(mCancelCallReceiver, new IntentFilter(ACTION_CANCEL_CALL));
        }

        // For an outgoing call the extra is absent, and Gson returns null for null input, which
        // selects the else branch.
        mCallInfo = new Gson().fromJson(getIntent().getStringExtra(EXTRA_CALL_INFO), VideoCallInfo.class);
        if (mCallInfo != null) {
            mOutgoing = false;
            showCallInfo(mCallInfo);
            mStatusTv.setText(R.string.lbl_incoming_call);
            mAnswerBtn.setVisibility(View.VISIBLE);
            // Ringing starts before the card has loaded, so a fast timeout can close the screen
            // before answer is possible.
            startRinging(mCallInfo);
            // The card is needed to answer or decline.
            BountyUtils.fetchBountyById(this, this, mCallInfo.getBountyId(), bounty -> mBounty = bounty);
        } else {
            mBounty = BundleUtil.getBountyFromBundle(getIntent().getExtras());
            // With neither call info nor a card there is nothing to show; the receiver registered
            // above is still released in onDestroy.
            if (mBounty == null) {
                finish();
                return;
            }
            mOutgoing = true;
            mAnswerBtn.setVisibility(View.GONE);
            placeCall(mBounty);
        }
    }

    @Override
    protected void onDestroy() {
        // Passing null drops every pending posting, including the ring timeout.
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(mCancelCallReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Routes back press through hangUp so the other side is told before the screen closes.
        hangUp();
    }

    private void showCallInfo(@NonNull VideoCallInfo callInfo) {
        TextView topicTv = findViewById(R.id.role_play_topic);
        ViewUtils.populateOrHide(topicTv, callInfo.getTopic());
        User caller = callInfo.getCaller();
        // A call without a caller leaves the caller views as laid out.
        if (caller != null) {
            ViewUtils.populateUser(caller, findViewById(R.id.role_play_caller_name),
                    (ImageView) findViewById(R.id.role_play_caller_avatar));
        }
    }

    private void startRinging(@NonNull VideoCallInfo callInfo) {
        Integer ringDuration = callInfo.getRingDurationInMs();
        // A null or non-positive duration posts no timeout, so the call rings until hang-up or the
        // cancel broadcast; 30000 would close the screen after 30 seconds.
        if (ringDuration != null && ringDuration > 0) {
            mHandler.postDelayed(mRingTimeout, ringDuration);
        }
    }

    private void placeCall(@NonNull Bounty bounty) {
        mStatusTv.setText(R.string.lbl_calling);
        try {
            Services.get().getBountyService().placeCall(bounty, result -> {
                // Success needs a result with data carrying call info; only then does ringing
                // begin for the caller.
                if (result.hasData() && result.getData().getVideoCallInfo() != null) {
                    mCallInfo = result.getData().getVideoCallInfo();
                    showCallInfo(mCallInfo);
                    startRinging(mCallInfo);
                } else {
                    Salute.warn(this, result.getErrorMessage(), Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        } catch (BaseService.ValidationException e) {
            AppUtil.handle(e);
            finish();
        }
    }

    private void answer() {
        if (mBounty == null || mCallInfo == null) {
            // The card is still loading.
            return;
        }
        // Stopped before the request so the timeout cannot finish the screen while the answer is
        // pending.
        mHandler.removeCallbacks(mRingTimeout);
        // Keeps a second tap from sending a second answer.
        mAnswerBtn.setEnabled(false);
        try {
            Services.get().getBountyService().answerCall(mBounty, mCallInfo.getRoomId(), result -> {
                if (result.hasData()) {
                    // If the reply carries no call info, the pushed one is kept.
                    if (result.getData().getVideoCallInfo() != null) {
                        mCallInfo = result.getData().getVideoCallInfo();
                    }
                    onConnected();
                } else {
                    Salute.warn(this, result.getErrorMessage(), Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        } catch (BaseService.ValidationException e) {
            AppUtil.handle(e);
            finish();
        }
    }

    private void onConnected() {
        mConnected = true;
        mAnswerBtn.setVisibility(View.GONE);
        mStatusTv.setText(R.string.lbl_call_connected);
    }

    /**
     * Ringing ran out: the caller cancels the call as not answered; the callee just stops
     * ringing, as the caller's side cancels it.
     */
    private void onRingTimeout() {
        // An answered call ignores the timeout.
        if (mConnected) {
            return;
        }
        // Only the caller reports NO_ANSWER; the callee just closes.
        if (mOutgoing) {
            cancelCall(VideoCallInfo.CancelCallMethod.NO_ANSWER);
        }
        finish();
    }

    /**
     * Declining an incoming call tells the caller; hanging up otherwise just ends the call.
     */
    private void hangUp() {
        mHandler.removeCallbacks(mRingTimeout);
        // An unanswered incoming call yields DECLINE; an outgoing call or a connected one yields
        // NONE.
        cancelCall(!mOutgoing && !mConnected ? VideoCallInfo.CancelCallMethod.DECLINE : VideoCallInfo.CancelCallMethod.NONE);
        finish();
    }

    private void cancelCall(@NonNull VideoCallInfo.CancelCallMethod method) {
        String roomId = mCallInfo != null ? mCallInfo.getRoomId() : null;
        // Skipped when the card or room id is missing, e.g. an outgoing call before placeCall
        // returns or an incoming call before the card loads.
        if (mBounty == null || TextUtils.isEmpty(roomId)) {
            // No call to cancel yet.
            return;
        }
        // No result is awaited; the callers finish right after this call.
        Services.get().getBountyService().cancelCall(mBounty, roomId, method);
    }
}
