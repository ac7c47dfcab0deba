package co.fenlafen.android.start;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyCardLayout;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.dialogs.OptOutDlNotificationsDialog;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.BundleUtil;

/**
 * Shows a card that another user shared or recommended to a visitor who is not signed in. Any
 * tap on the card, or the sign-in button, leads to the sign-in screen; the route to the card
 * itself was saved as a sticky PostSignupEvent and opens after sign-in. The visitor can also opt
 * out of further notifications from the sharer.
 */
public class DeeplinkBountyActivity extends BaseActivity {

    private String mSharerId;
    private boolean mOptOutEmail;
    private boolean mOptOutPhone;

    /**
     * The extras are set in the same slots that onCreate reads back: string 0 is the sharer id,
     * string 1 the deep-link type ("share" or "recommendation") and string 2 the sharer's
     * message.
     */
    @NonNull
    public static Intent newIntent(@NonNull Context context, @NonNull String sharerId,
                                   @NonNull Bounty bounty, @NonNull String deeplinkType,
                                   @Nullable String message) {
        Intent intent = new Intent(context, DeeplinkBountyActivity.class);
        Bundle bundle = new Bundle();
        BundleUtil.addBountyToBundle(bundle, bounty);
        BundleUtil.addDisplayContextToBundle(bundle, DisplayContext.builder()
                .location(DisplayLocation.DEEP_LINK_WELCOME)
                .deepLinkType(deeplinkType)
                .build());
        // The slot numbers must match the reads in onCreate; changing one side alone mixes up the
        // sharer, the type and the message.
        BundleUtil.putExtraString(bundle, 0, sharerId);
        BundleUtil.putExtraString(bundle, 1, deeplinkType);
        BundleUtil.putExtraString(bundle, 2, message);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        Bounty bounty = BundleUtil.getBountyFromBundle(extras);
        // A link without a card has nothing to show, so the visitor goes straight on to sign-in
        // and this screen closes.
        if (bounty == null) {
            // Nothing to show: go on with the normal sign-in.
            SplashscreenActivity.startActivity(this);
            finish();
            return;
        }
        mSharerId = BundleUtil.getExtraString(extras, 0);
        String deeplinkType = BundleUtil.getExtraString(extras, 1);
        String message = BundleUtil.getExtraString(extras, 2);

        setContentView(R.layout.activity_deeplink_bounty);
        initActionBar(false, true);
        // Only "recommendation" gets its own title; any other type, or none, is titled as a share.
        setScreenTitle("recommendation".equals(deeplinkType)
                ? R.string.title_deeplink_recommendation : R.string.title_deeplink_share);

        TextView messageTv = findViewById(R.id.deeplink_message);
        // Without a message from the sharer, its text view is hidden rather than left empty.
        if (TextUtils.isEmpty(message)) {
            messageTv.setVisibility(View.GONE);
        } else {
            messageTv.setText(message);
        }

        BountyCardLayout cardLayout = findViewById(R.id.bounty_card);
        cardLayout.init(this, bounty, extras, null);

        // The card's own actions need an account, so the overlay above it sends every tap to
        // sign-in instead.
        findViewById(R.id.deeplink_card_overlay).setOnClickListener(v -> goToSignIn());
        findViewById(R.id.deeplink_sign_in_btn).setOnClickListener(v -> goToSignIn());
        findViewById(R.id.deeplink_opt_out_btn).setOnClickListener(v -> showOptOutDialog());
    }

    private void goToSignIn() {
        SplashscreenActivity.startActivity(this);
        // Finishing keeps back from returning to the card once the visitor is on the sign-in
        // screen.
        finish();
    }

    /**
     * The dialog lists the email and phone known for this device's user; the checked ones are
     * sent with the opt-out request for the sharer.
     */
    private void showOptOutDialog() {
        // Reset on every opening so choices from an earlier dialog are not sent with this one.
        mOptOutEmail = false;
        mOptOutPhone = false;
        OptOutDlNotificationsDialog dialog = new OptOutDlNotificationsDialog(this);
        dialog.setDialogActionListener(new OptOutDlNotificationsDialog.OptOutDialogActionListener() {
            @Override
            public void onPositiveButton() {
                UserData userData = Services.get().getUserService().getMyUserDataOpt();
                // An unchecked box, or no user data on this device, sends null for that channel.
                String email = mOptOutEmail && userData != null ? userData.getEmail() : null;
                String phone = mOptOutPhone && userData != null ? userData.getValidatedPhone() : null;
                Services.get().getUserService().requestOptOutDLNotifications(mSharerId, email, phone);
                Salute.info(DeeplinkBountyActivity.this, R.string.msg_opt_out_requested, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            @Override
            public void onNegativeButton() {
                dialog.dismiss();
            }

            @Override
            public void onCheckChanged(int viewId, String identifier, boolean isChecked) {
                // Other check boxes of the dialog are ignored.
                if (viewId == R.id.email_checkbox) {
                    mOptOutEmail = isChecked;
                } else if (viewId == R.id.phone_checkbox) {
                    mOptOutPhone = isChecked;
                }
            }
        });
        dialog.show();
    }
}
