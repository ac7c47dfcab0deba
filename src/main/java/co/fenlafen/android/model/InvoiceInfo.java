/*
 * Invoice data: a coupon code, an order summary, card charges keyed by string, and a payment type
 * kept as raw text and converted to an enum on demand.
 */
package co.fenlafen.android.model;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class InvoiceInfo {
    private String coupon;
    private ShoppingCart.OrderSummary summary;
    private Map<String, Bounty.CardCharge> cardCharges;
    private String paymentType;

    @Exclude
    public BaseSettings.PaymentOptions.PaymentType getPaymentTypeAsEnum() {
        return BaseSettings.PaymentOptions.PaymentType.asEnum(paymentType);
    }

    /**
     * Creates the map on first use, so charges can be added to an invoice that was deserialized
     * without any. A repeated key replaces the earlier charge.
     */
    @Exclude
    public void addCardCharge(String key, Bounty.CardCharge charge) {
        if (cardCharges == null) cardCharges = new HashMap<>();
        cardCharges.put(key, charge);
    }

    public static final class Fields {
        public static final String coupon = "coupon";
        public static final String summary = "summary";
        public static final String cardCharges = "cardCharges";
        public static final String paymentType = "paymentType";
    }
}
