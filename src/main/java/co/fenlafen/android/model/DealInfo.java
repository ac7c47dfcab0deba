/*
 * Wraps a deal document that the base model parses from JSON, with typed accessors over its
 * MetaInfo metadata and a description copied from the parsed mark document. The meta and markDoc
 * fields come from BaseMetaModel, and every metadata getter returns null when meta is absent. The
 * deal type decides validity: invites need a referral count and promotions need a promotion id.
 * toString pushes any edited description back into markDoc before producing the base string form.
 */
package co.fenlafen.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Locale;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DealInfo extends BaseMetaModel<DealInfo.MetaInfo> {
    private String description;

    public DealInfo() {
        this(null);
    }

    private DealInfo(String json) {
        super(MetaInfo.class, json);
        // Copies the description once at construction. Later setDescription calls change only this
        // field until toString writes it back.
        description = markDoc != null ? markDoc.getDescription() : null;
    }

    public static DealInfo valueOf(String json) {
        // Null or empty JSON yields null instead of an empty deal.
        return !StringUtils.isEmpty(json) ? new DealInfo(json) : null;
    }

    /**
     * These derived accessors are kept out of Jackson output so they are not written as extra
     * top-level properties.
     */
    @JsonIgnore
    public @Nullable String getDealType() {
        return meta != null ? meta.dealType : null;
    }

    @JsonIgnore
    public @NonNull DealType getDealTypeAsEnum() {
        return DealType.asEnum(getDealType());
    }

    @JsonIgnore
    public @Nullable String getInviteCode() {
        return meta != null ? meta.inviteCode : null;
    }

    @JsonIgnore
    public @Nullable String getInviteLink() {
        return meta != null ? meta.inviteLink : null;
    }

    @JsonIgnore
    public @Nullable String getInviteMsg() {
        return meta != null ? meta.inviteMsg : null;
    }

    @JsonIgnore
    public @Nullable Integer getInviteRefCount() {
        return meta != null ? meta.inviteRefCount : null;
    }

    @JsonIgnore
    public @Nullable Reward getInviteeReward() {
        // Converts the stored reward string through Reward.valueOf, so what a missing string
        // produces is up to that method.
        return meta != null ? Reward.valueOf(meta.inviteeReward) : null;
    }

    @JsonIgnore
    public @Nullable Integer getMaxUseCount() {
        return meta != null ? meta.maxUseCount : null;
    }

    @JsonIgnore
    public @Nullable String getPromotionId() {
        return meta != null ? meta.promotionId : null;
    }

    @JsonIgnore
    public @Nullable Long getTtl() {
        return meta != null ? meta.ttl : null;
    }

    @JsonIgnore
    public @Nullable Long getTtlExpiresAt() {
        return meta != null ? meta.ttlExpiresAt : null;
    }

    @JsonIgnore
    public boolean isContinuousDeal() {
        // Only an explicit -1 counts as continuous. A null count stops the check before the
        // unboxing comparison, so it gives false.
        return getMaxUseCount() != null && getMaxUseCount() == -1;
    }

    @JsonIgnore
    public boolean isValid() {
        // NONE and UNKNOWN deal types are never valid.
        return switch (getDealTypeAsEnum()) {
            case INVITE -> getInviteRefCount() != null;
            case PROMOTION -> getPromotionId() != null;
            default -> false;
        };
    }

    @Override
    public @NotNull String toString() {
        // Runs before super.toString so the base string reflects the current description.
        markDoc.setDescription(description);
        return super.toString();
    }

    public enum DealType {
        NONE,
        INVITE,
        PROMOTION,
        UNKNOWN;

        public static DealType asEnum(String healthMapDocType) {
            if (StringUtils.isEmpty(healthMapDocType))
                return NONE;
            try {
                // Unlike Currency.asEnum, the input is trimmed: " invite " gives INVITE, while
                // "coupon" gives UNKNOWN.
                return valueOf(healthMapDocType.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }

    @Data
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MetaInfo {
        private String dealType;
        private Integer maxUseCount;
        private String inviteCode;
        private String inviteLink;
        private String inviteMsg;
        private Integer inviteRefCount;
        private String inviteeReward;
        private String promotionId;
        private Long ttl;
        private Long ttlExpiresAt;
    }
}
