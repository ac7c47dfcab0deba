/*
 * Deep-link kinds, each tied to a fixed short name returned by getShortName.
 */
package co.fenlafen.android.service;

public enum DeeplinkType {

  USER_INVITE("invite"),
  BOUNTY_SHARE("bounty");

  private final String shortName;

  DeeplinkType(String shortName) {
    this.shortName = shortName;
  }

  public String getShortName() {
    return shortName;
  }
}
