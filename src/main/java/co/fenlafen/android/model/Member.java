/*
 * Holds one membership record as stored in Firebase Realtime Database, keeping state, roles and
 * strategy as raw strings. The @Exclude accessors turn those strings into enums or role lists on
 * each call, and Firebase does not write them back. The nested enum parsers trim input and
 * upper-case it in Locale.US. Empty input gives each enum's own default, and text that matches no
 * constant gives UNKNOWN rather than an exception.
 */
package co.fenlafen.android.model;

import androidx.annotation.NonNull;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@Data
@NoArgsConstructor
@AllArgsConstructor
@IgnoreExtraProperties
public class Member {
  /**
   * Each constant equals the name of one field of this class, so property keys can be written
   * without repeating literals.
   */
  public static final class Fields {
    public static final String coverImageURL = "coverImageURL";
    public static final String description = "description";
    public static final String group = "group";
    public static final String joined = "joined";
    public static final String joiningStrategy = "joiningStrategy";
    public static final String memberCount = "memberCount";
    public static final String roles = "roles";
    public static final String memberRoles = "memberRoles";
    public static final String state = "state";
    public static final String subscriberInfo = "subscriberInfo";
    public static final String user = "user";
    public static final String visibilityRoles = "visibilityRoles";
  }

  @Data
  public static class SubscriberInfo {
    private String subscriptionBountyId;
    private Map<String, Voucher> vouchers;
    private SubscriptionInfo.PaymentFrequency paymentFrequency;
    private String subscriberState;
    private Long subscribedAt;
    private Long subscriptionEndsAt;
    private Long lastPaidAt;

    @Exclude
    public String getPaymentFrequencyId() {
      // Throws NullPointerException when paymentFrequency was never set.
      return paymentFrequency.getId();
    }

    @Exclude
    public SubscriberState getSubscriberStateAsEnum() {
      return SubscriberState.asEnum(subscriberState);
    }

    @Exclude
    public void addVoucher(@NonNull final Voucher voucher) {
      // androidx @NonNull is not checked at runtime, so this call enforces it.
      Objects.requireNonNull(voucher, "voucher is marked non-null but is null");

      // A record loaded without vouchers leaves the map null, so it is created on first add.
      if (vouchers == null) {
        vouchers = new HashMap<>();
      }

      // Keyed by voucher id, so adding a voucher whose id is already present replaces the earlier
      // entry.
      vouchers.put(voucher.getId(), voucher);
    }
  }

  public enum SubscriberState {
    ACTIVE_TRIAL,
    ACTIVE_GRACE,
    ACTIVE,
    INACTIVE,
    CANCELED,
    UNKNOWN;

    public static SubscriberState asEnum(final String name) {
      // Null or empty counts as UNKNOWN, the same result as an unrecognized name.
      if (StringUtils.isEmpty(name)) {
        return UNKNOWN;
      }

      try {
        // For example, " active_trial " becomes ACTIVE_TRIAL. Locale.US keeps upper-casing
        // independent of the device locale, which matters for the letter i in some languages.
        return valueOf(name.trim().toUpperCase(Locale.US));
      } catch (final IllegalArgumentException e) {
        return UNKNOWN;
      }
    }

    /**
     * Whether this state counts as an active subscription (trial, grace or regular).
     */
    public boolean isActive() {
      return this == ACTIVE_TRIAL || this == ACTIVE_GRACE || this == ACTIVE;
    }
  }

  public enum MemberRole {
    MEMBER, ADMIN, UNKNOWN;

    public static MemberRole asEnum(final String name) {
      if (StringUtils.isEmpty(name)) {
        // A missing role defaults to MEMBER, while an unrecognized one such as "owner" falls to
        // UNKNOWN below.
        return MEMBER;
      }

      try {
        return valueOf(name.trim().toUpperCase(Locale.US));
      } catch (final IllegalArgumentException e) {
        return UNKNOWN;
      }
    }
  }

  public enum MemberState {
    NONE, PENDING, ACTIVE, REJECTED, UNKNOWN;

    public static MemberState asEnum(final String name) {
      if (StringUtils.isEmpty(name)) {
        // A missing state means no membership, NONE, which is distinct from an unrecognized value.
        return NONE;
      }

      try {
        return valueOf(name.trim().toUpperCase(Locale.US));
      } catch (final IllegalArgumentException e) {
        return UNKNOWN;
      }
    }
  }

  private User user;
  private boolean group;
  private String state;
  private String roles;
  private String memberRoles;
  private String joiningStrategy;
  private String visibilityRoles;
  private String description;
  private SubscriberInfo subscriberInfo;
  private String coverImageURL;
  private Integer memberCount;
  private Boolean joined;

  @Exclude
  @NonNull
  public MemberState getStateAsEnum() {
    return MemberState.asEnum(state);
  }

  @Exclude
  @NonNull
  public List<String> getRolesList() {
    return RoleStringUtils.parseRoles(roles);
  }

  @Exclude
  @NonNull
  public List<String> getMemberRolesList() {
    return RoleStringUtils.parseRoles(memberRoles);
  }

  @Exclude
  @NonNull
  public List<String> getVisibilityRolesList() {
    return RoleStringUtils.parseRoles(visibilityRoles);
  }

  @Exclude
  @NonNull
  public Group.JoiningStrategy getJoiningStrategyAsEnum() {
    return Group.JoiningStrategy.asEnum(joiningStrategy);
  }

  @Exclude
  public boolean isGroupAdmin() {
    // Group entries never count as admins. The check is a case-sensitive substring match on the
    // raw memberRoles string, so "MEMBER,ADMIN" qualifies but "admin" does not.
    return !group
        && StringUtils.contains(memberRoles,
            Member.MemberRole.ADMIN.toString());
  }
}
