/*
 * Lists the screens and contexts where a card can be shown; DisplayContext stores one and defaults
 * to UNSPECIFIED.
 */
package co.fenlafen.android.card;

public enum DisplayLocation {
  UNSPECIFIED,
  HOME,
  CHAT,
  SHARE_RECV,
  DEEP_LINK_WELCOME,
  DASHBOARD,
  NEW_RESPONSE,
  REBOUNTY,
  ORDERS,
  ORDER_PRODUCT,
  DEALS,
  GROUPS,
  SENT,
  SEARCH,
  NEW_BOUNTY,
  SUPPLY_MARKET,
  RESPONSES,
  RESPONSE,
  LIST,
  BUNDLE,
  ROUTE,
  VIEW_IN_MY_MARKETPLACE,
  COMPANY_PRODUCTS,
  LIST_DEF,
  MATCH_COMMENTS
}
