/*
 * Routes to the payment screens, carrying a PaymentActivity part. When PaymentActivity is launched
 * for NEW, the part is written under the part extra. The constructor taking a PaymentActivity
 * reads it back, so the activity can rebuild the same route from its own intent.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.payment.PaymentActivity;
import co.fenlafen.android.start.AddPaymentActivity;

import io.card.payment.CardIOActivity;

import java.util.Objects;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class PaymentRoute extends BaseRoute {

    @Nullable @Override
    public String getAppPath() {
        return "/my/payment";
    }

    private final static String EXTRA_PART = "part";

    @NonNull private final Context context;

    private final PaymentActivity.Parts part;

    /**
     * Throws NullPointerException on a null context; part may be null, which later opens
     * PaymentActivity with no extra.
     */
    public PaymentRoute(@NonNull Context context, PaymentActivity.Parts part) {
        Objects.requireNonNull(context, "context is marked non-null but is null");
        this.context = context;
        this.part = part;
    }

    /**
     * Rebuilds the route from the activity's launch intent. A missing or empty part extra gives a
     * null part. Any other string must name a Parts constant, since valueOf throws
     * IllegalArgumentException otherwise.
     */
    public PaymentRoute(@NonNull PaymentActivity context) {
        this.context = context;
        String partString = context.getIntent().getStringExtra(EXTRA_PART);
        this.part = TextUtils.isEmpty(partString) ? null : PaymentActivity.Parts.valueOf(partString);
    }

    @Override public Intent getIntent() {
        // NEW opens PaymentActivity on its NEW part, which adds the card through
        // AddPaymentActivity; only AddPaymentActivity gets the card.io scanner, for its result.
        // A null or any other part opens PaymentActivity.
        if (part == PaymentActivity.Parts.NEW && !(context instanceof AddPaymentActivity)) {
            // Stores the constant's name, e.g. NEW, which the PaymentActivity constructor turns
            // back into the constant.
            return new Intent(context, PaymentActivity.class).putExtra(EXTRA_PART, part.name());
        }
        if (part == PaymentActivity.Parts.NEW) {
            // The scanner requires expiry and CVV and asks for neither postal code nor cardholder
            // name. It keeps manual entry available and uses the app theme.
            Intent scanCardIntent = new Intent(context, CardIOActivity.class);

            scanCardIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
            scanCardIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
            scanCardIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
            scanCardIntent.putExtra(CardIOActivity.EXTRA_RESTRICT_POSTAL_CODE_TO_NUMERIC_ONLY, false);
            scanCardIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, false);
            scanCardIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);
            scanCardIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, false);
            scanCardIntent.putExtra(CardIOActivity.EXTRA_KEEP_APPLICATION_THEME, true);

            return scanCardIntent;
        }
        else
            return new Intent(context, PaymentActivity.class);
    }

    private final int notificationId = NotificationIds.PAYMENT.getId();

}
