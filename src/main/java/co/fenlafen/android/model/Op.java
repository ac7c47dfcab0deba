/*
 * Enum of permission flags. Each flag carries enabledByDefault, which is true only for constants
 * declared with (true) and false for the rest. asEnum turns stored text into a constant
 * case-insensitively; empty or unknown keys give null, so callers must check for null.
 */
package co.fenlafen.android.model;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public enum Op {

  NONE,
  ALL,
  SYSADMIN,

  CREATE_COMPANY,

  CREATE_COMMENT(true),
  EDIT_COMMENT,
  REJECT_CONTENT,
  PROMOTE_COMMENT_AS_REPLY,
  CAN_PROMOTE_COMMENT_AS_REPLY,
  CREATE_BOUNTY(true),
  DISMISS_BOUNTY(true),
  CONTROL_BOUNTY_DISTRIBUTION,
  CHANGE_RATING_VALUE,
  CHANGE_BOUNTY_LIST,
  VOUCHERS(true),

  BADGES(true),
  CAN_REWARD_MONEY(true),
  CAN_REWARD_PROMOTION,
  CREATE_BADGE,
  CREATE_PROMOTION,

  DISTRIBUTE_CONTENT,

  PROFILE_RATINGS(true),
  CREATE_RESPONSE(true),
  CREATE_ATTACHMENTS(true),
  ATTACH_REWARD,

  DEMO,
  EDIT_CAPS,
  EDIT_COMPANY,
  UPDATE_ACCOUNT,
  SEE_REAL_IDENTITY,
  CTRL_IDENTITY,

  PIN_CONTENT,
  EDIT_BADGES,
  SEE_GROUPS,
  CREATE_GROUP,
  EDIT_GROUPS,
  ADMIN_TEAM,
  MANAGE_DEVICES,
  SEE_ACCOUNT,

  SEE_DASHBOARD,
  SEE_MARKET,
  SEE_DEALS,
  SEE_BUY_SELL,
  REQUEST_ROR,
  CANCEL_ROR,
  SEE_LIKE,
  SEE_FAVORITES,
  SEE_ADDRESSES,
  SEE_LEADERBOARD,
  SEE_WALLET_IN_STORE,
  SEE_REPORTS,
  SEE_RECV_ORDERS,
  EDIT_PRIVATE_MARKETPLACE,
  CAN_TOUCH,
  CAN_BLOCK_USER,
  SEE_GROUP_EVERYBODY(true),
  SEE_LICENCES,
  NEEDS_SIGNUP,
  CAN_BLACKLIST,
  NEEDS_SIGNUP_DOB,
  NEEDS_SIGNUP_CITY,
  NEEDS_SIGNUP_INFO,
  NEEDS_SIGNUP_GENDER,
  NEEDS_EXPLICIT_TOS,

  CAN_FOLLOW,
  CAN_SOCIAL_POST,
  SEE_BULLETINS,
  SEE_UNREAD_INDICATOR,
  CAN_ATTACH_BY_URL,
  CAN_SORT_REPLIES(true),
  SEE_SUPPLY_MARKET,
  SEE_WORK_PROFILE,
  SEE_STARTUP_APP_VERSION,
  SEE_FOLLOWERS,
  CAN_NEGOTIATE_PRICE,
  SEE_JOBS,
  CAN_GHOSTWRITE,
  SEE_ACROSS_COMPANIES,
  SEE_APPLICANTS,

  SEE_ANALYTICS,
  SEE_PRIVATE_INFO,

  SEE_COMPANIES,
  SEE_RESPONSES,
  SEE_GLOBAL_REPORTS,
  SEE_COMPANY_REPORTS,
  SEE_ONLY_INVITEES_REPORTS,

  CONTROL_RESPONSES,

  SEE_FILTERED_JOBS,
  SEE_EMPLOYEES,
  CAN_ATTACH_PRODUCT,
  CAN_VALIDATE_TICKET,
  MANAGE_CAMPAIGN,
  SEE_FB_USERS,
  SEE_SEARCH_MODE_FILTER,
  CAN_HIGHLIGHT_RESPONSE,
  CAN_ARCHIVE_CHAT,
  CAN_SORT_INTERESTS,
  CAN_RETRACT_SHARED,

  SEND_NOTIFICATIONS,
  SEE_ORGANIZATION_LEVEL_NOTIFICATIONS,
  SEND_INVITES,
  ASSIGN_ROLES,
  ALLOW_COUPONS,
  CREATE_ORGANIZATION,
  PAYMENT(true),

  SEARCH(true),
  SETTINGS(true),
  CAN_NOTIFY(true),
  CAN_FORCE_SIGN_OUT,
  UPLOAD_FILES,

  SEE_KYC,
  SEE_BASIC_KYC,
  CONTROL_KYC,
  ALERT_ON_BOUNTY_EDITS,
  ALERT_ON_REPLY_EDITS,
  ALERT_ON_COMMENT_EDITS,
  SEND_WEEKLY_USER_REPORT,
  SEND_WEEKLY_USER_SUMMARY, 
  ;

  /**
   * Fixed per constant at declaration; the no-argument constructor sets it to false.
   */
  private final boolean enabledByDefault;

  Op() {
    this(false);
  }

  Op(boolean enabledByDefault) {
    this.enabledByDefault = enabledByDefault;
  }

  /**
   * "create_comment" gives CREATE_COMMENT, which is enabled by default, while "bogus" gives null.
   * Upper-casing with Locale.US keeps the result the same on devices with locale-specific case
   * rules, such as Turkish dotted and dotless i.
   */
  public static Op asEnum(String key) {
    if (StringUtils.isEmpty(key)) {
      return null;
    }
    try {
      return Op.valueOf(key.toUpperCase(Locale.US));
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  public boolean isEnabledByDefault() {
    return enabledByDefault;
  }

}
