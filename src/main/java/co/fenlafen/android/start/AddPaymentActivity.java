package co.fenlafen.android.start;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.model.CardInfo;
import co.fenlafen.android.model.User;
import co.fenlafen.android.payment.PaymentActivity;
import co.fenlafen.android.routing.PaymentRoute;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.shop.PromotionFlowHandler;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.BundleUtil;

import com.stripe.android.model.Card;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import timber.log.Timber;

/**
 * Adds a credit card: the card is scanned or typed in with card.io, registered with the backend
 * and saved to the user's payment methods. Opened for a result, it returns the new card as
 * RESULT_OK with the card info extra; opened as the last step of the promotion flow, it hands the
 * card to PromotionFlowHandler, which places the order.
 */
public class AddPaymentActivity extends BaseActivity {

    /**
     * Only tells the card.io result apart from results meant for the base class.
     */
    private static final int REQ_SCAN_CARD = 1;

    @NonNull
    public static Intent newIntent(@NonNull Context context) {
        return new Intent(context, AddPaymentActivity.class);
    }

    public static void startActivityForResult(@NonNull Fragment fragment, int requestCode) {
        fragment.startActivityForResult(newIntent(fragment.requireContext()), requestCode);
    }

    /**
     * Only the promotion flow starts this screen without asking for a result.
     */
    private boolean isPromotionFlow() {
        // startActivity leaves the calling activity null, while startActivityForResult sets it, so
        // the way the screen was started picks the outcome.
        return getCallingActivity() == null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_payment);
        initActionBar(true, true);
        setScreenTitle(R.string.lbl_add_a_card);

        findViewById(R.id.add_payment_scan_btn).setOnClickListener(v -> scanCard());

        View skipBtn = findViewById(R.id.add_payment_skip_btn);
        // Skipping only makes sense inside the promotion flow; a caller waiting for a result gets
        // no skip button.
        if (isPromotionFlow()) {
            skipBtn.setOnClickListener(v -> PromotionFlowHandler.getInstance().skipPromotion(this));
        } else {
            skipBtn.setVisibility(View.GONE);
        }
    }

    private void scanCard() {
        // The card.io intent of the NEW payment route: expiry and CVV required, manual entry allowed.
        startActivityForResult(new PaymentRoute(this, PaymentActivity.Parts.NEW).getIntent(), REQ_SCAN_CARD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == REQ_SCAN_CARD) {
            // Without a scan result the user backed out of card.io; the screen stays open.
            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                if (scanResult != null) {
                    addCard(scanResult);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The full number only goes to the backend; the saved card info keeps the redacted number.
     */
    private void addCard(@NonNull CreditCard scanResult) {
        User me = Services.get().getUserService().getMyUser();
        // Without a signed-in user nothing is sent and the screen stays as it is.
        if (me == null) {
            Timber.w("addCard: no user");
            return;
        }
        Card card = new Card(scanResult.cardNumber, scanResult.expiryMonth, scanResult.expiryYear, scanResult.cvv,
                scanResult.cardholderName);
        // The id is null here; the card info carries only the redacted number and the expiry.
        CardInfo cardInfo = new CardInfo(null, scanResult.getCardType().name(),
                scanResult.getRedactedCardNumber(), scanResult.expiryMonth, scanResult.expiryYear);

        showProgressDialog();
        Services.get().getUserService().tokenizeCreditCard(me.getId(), card)
                .addOnCompleteListener(this, task -> {
                    hideProgressDialog();
                    // On failure the error is shown and the screen stays open, so the user can
                    // scan again.
                    if (!task.isSuccessful()) {
                        String msg = task.getException() != null ? task.getException().getMessage() : null;
                        Salute.error(this, getString(R.string.msg_add_card_failed_frm, msg), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The card is saved to the payment methods only after the backend accepted it.
                    Services.get().getUserService().saveCreditCard(cardInfo);
                    onCardAdded(cardInfo);
                });
    }

    private void onCardAdded(@NonNull CardInfo cardInfo) {
        if (isPromotionFlow()) {
            PromotionFlowHandler.getInstance().onCardInfoEntered(this, cardInfo);
        } else {
            setResult(RESULT_OK, BundleUtil.cardInfoToIntent(cardInfo));
            finish();
        }
    }
}
