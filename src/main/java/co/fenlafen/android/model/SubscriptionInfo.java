/*
 * Holds subscription data whose structured part is a MetaInfo kept in the inherited meta field,
 * with a description read from the inherited markDoc. Instances come from valueOf with a source
 * string, or empty from the public constructor. Getters return null whenever meta is absent.
 * Mutators create MetaInfo lazily, change it, then hand it back through setMeta. toString writes
 * the current description into markDoc before delegating to the superclass.
 */
package co.fenlafen.android.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class SubscriptionInfo extends BaseMetaModel<SubscriptionInfo.MetaInfo> {

    private String description;

    public SubscriptionInfo() {
        this((String) null);
    }

    private SubscriptionInfo(String readFromUrl) {
        super(SubscriptionInfo.MetaInfo.class, readFromUrl);
        // The description is copied out of markDoc once here, so later edits through
        // setDescription live only in this field until toString runs.
        this.description = this.markDoc != null ? this.markDoc.getDescription() : null;
    }

    /**
     * Make new vo from the input string. It can be null
     *
     * @param readFromUrl source string. May be null or empty
     * @return vo or null if string is empty or null
     */
    public static SubscriptionInfo valueOf(String readFromUrl) {
        // A null or empty string gives null, not an empty instance.
        return !StringUtils.isEmpty(readFromUrl) ? new SubscriptionInfo(readFromUrl) :  null;
    }

    @JsonIgnore
    public void addPaymentFrequency(PaymentFrequency frequency) {
        if (frequency == null) return;
        if (this.meta == null) this.meta = new MetaInfo();
        if (this.meta.paymentFrequencies == null) this.meta.paymentFrequencies = new HashMap<>();
        // A missing id is derived from the name: "Every Two Weeks" becomes "every_two_weeks". Only
        // spaces are replaced, and a null name with a null id throws NullPointerException.
        if (frequency.getId() == null) frequency.setId(frequency.getName().toLowerCase().replaceAll(" ", "_"));
        // A frequency with an id that is already present replaces the earlier entry.
        this.meta.paymentFrequencies.put(frequency.getId(), frequency);
        this.setMeta(this.meta);
    }

    public String getDescription() {
        return description;
    }

    @JsonIgnore
    public Long getGracePeriod() {
        return (this.meta != null) ? this.meta.gracePeriod : null;
    }

    @JsonIgnore
    public String getGroupId() {
        return (this.meta != null) ? this.meta.groupId : null;
    }

    @JsonIgnore
    public Map<String, PaymentFrequency> getPaymentFrequencies() {
        return this.meta != null ? this.meta.paymentFrequencies : null;
    }

    @JsonIgnore
    public PaymentFrequency getPaymentFrequency(String id) {
        // Returns null both when no map exists and when the id is not in it.
        return (this.getPaymentFrequencies() != null) ? this.getPaymentFrequencies().get(id) : null;
    }

    @JsonIgnore
    public String getTitle() {
        return (this.meta != null) ? this.meta.title : null;
    }

    @JsonIgnore
    public Long getTrialPeriod() {
        return (this.meta != null) ? this.meta.trialPeriod : null;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @JsonIgnore
    public void setGroupId(String groupId) {
        if (this.meta == null) this.meta = new MetaInfo();
        this.meta.setGroupId(groupId);
        this.setMeta(this.meta);
    }

    @Override
    @NotNull
    public String toString() {
        // This pushes the local description into markDoc so the superclass output reflects
        // setDescription. It is skipped when markDoc is null.
        if (this.markDoc != null) this.markDoc.setDescription(this.description);
        return super.toString();
    }


    public enum PaymentFrequencyType {
        MONTHLY, YEARLY, CUSTOM, UNKNOWN;

        /**
         * Matching trims and uppercases with Locale.US, so " monthly " gives MONTHLY. Null, empty
         * or unmatched names give UNKNOWN instead of throwing.
         */
        public static PaymentFrequencyType asEnum(String name) {
            PaymentFrequencyType type = UNKNOWN;
            if (!StringUtils.isEmpty(name)) {
                try {
                    type = valueOf(name.trim().toUpperCase(Locale.US));
                } catch (IllegalArgumentException ignored) {
                }
            }
            return type;
        }
    }


    @Data
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class PaymentFrequency {
        private String id;
        private String name;
        private String type;
        private String priceStr;
        private Long customPeriod;

        @JsonIgnore
        public PaymentFrequencyType getPaymentFrequencyTypeAsEnum() {
            return PaymentFrequencyType.asEnum(getType());
        }

        @JsonIgnore
        public Price getPrice() {
            // The price is kept only as its string form and parsed again on each call. setPrice
            // stores price.toString().
            return priceStr != null ? Price.valueOf(priceStr) : null;
        }

        @JsonIgnore
        public void setPrice(Price price) {
            priceStr = price != null ? price.toString() : null;
        }
    }

    /**
     * Unknown JSON properties are ignored when reading, and null fields are left out when writing.
     */
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class MetaInfo {
        private String title;
        private Map<String, SubscriptionInfo.PaymentFrequency> paymentFrequencies;
        private String groupId;
        private Long gracePeriod;
        private Long trialPeriod;
    }
}
