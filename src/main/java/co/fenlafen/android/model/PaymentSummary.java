/*
 * Holds one payment's breakdown: total, platform fee, taxes, bypass and account funds and charge
 * amount, each a Reward, plus a flag for whether payment means exist. Lombok generates the
 * accessors and equality. The Firebase `@Exclude` keeps the derived emptiness check out of the
 * stored data.
 */
package co.fenlafen.android.model;

import com.google.firebase.database.Exclude;

import java.util.List;

import lombok.Data;

@Data
public class PaymentSummary {
    private String paymentId;
    private String summary;
    private Reward totalValue;
    private Reward platformFee;
    private List<Tax> taxes;
    private Reward bypassFunds;
    private Reward accountFunds;
    private Reward chargeAmount;
    private boolean paymentMeansAvailable;

    @Exclude
    public boolean isEmpty() {
        // True only when every amount is null or reports itself empty and the tax list is null or
        // empty; paymentId, summary and paymentMeansAvailable are not considered.
        return (totalValue == null || totalValue.isEmpty())
                && (platformFee == null || platformFee.isEmpty())
                && (taxes == null || taxes.isEmpty())
                && (bypassFunds == null || bypassFunds.isEmpty())
                && (accountFunds == null || accountFunds.isEmpty())
                && (chargeAmount == null || chargeAmount.isEmpty());
    }

    @Data
    public static class Tax {
        private String shortName;
        private Reward value;
    }
}
