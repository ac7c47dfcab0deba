/*
 * Lists the share destinations offered when posting. Each one carries icon, label and colour
 * resources for its enabled and disabled look, whether it is shown, and whether it starts checked.
 * Only IN_APP starts checked, and MY_LISTS is the only one not shown.
 */
package co.fenlafen.android.bounty;

import co.fenlafen.android.R;

public enum PostBountyOption {

  IN_APP(true,
      R.drawable.ic_us_avatar,
      R.drawable.ic_us_avatar_grey,
      R.string.app_name,
      R.color.edge_blue,
      R.color.color_black,
      true),
  FACEBOOK(true,
      R.drawable.ic_post_fb,
      R.drawable.ic_post_fb_grey,
      R.string.facebook,
      R.color.edge_blue,
      R.color.color_black,
      false),
  TWITTER(true,
      R.drawable.ic_post_twitter,
      R.drawable.ic_post_twitter_grey,
      R.string.twitter,
      R.color.edge_blue,
      R.color.color_black,
      false),
  LINKEDIN(true,
      R.drawable.ic_post_linkedin,
      R.drawable.ic_post_linkedin_grey,
      R.string.linkedin,
      R.color.edge_blue,
      R.color.color_black,
      false),
  MY_LISTS(false,
      R.drawable.ic_post_mylist,
      R.drawable.ic_post_mylist_grey,
      R.string.my_lists,
      R.color.edge_blue,
      R.color.color_black,
      false);

  public final boolean shouldBeDisplayed;
  public final boolean defaultState;
  public final int resIconId;
  public final int resIconDisabledId;
  public final int resTextId;
  public final int resTextColorId;
  public final int resTextColorDisabledId;

  /**
   * The argument order differs from the field order: defaultState comes last, after the two colour
   * ids.
   */
  PostBountyOption(boolean shouldBeDisplayed, int resIconId, int resIconDisabledId,
                   int resTextId, int resTextColorId, int resTextColorDisabledId,
                   boolean defaultState) {
    this.shouldBeDisplayed = shouldBeDisplayed;
    this.resIconId = resIconId;
    this.resIconDisabledId = resIconDisabledId;
    this.resTextId = resTextId;
    this.resTextColorId = resTextColorId;
    this.resTextColorDisabledId = resTextColorDisabledId;
    this.defaultState = defaultState;
  }

  /**
   * Matches the constant name ignoring case, so "facebook" gives FACEBOOK. An unknown name returns
   * null, and so does a null name, because equalsIgnoreCase(null) is false.
   */
  public static PostBountyOption getByName(String name) {
    for (PostBountyOption shareOption : values()) {
      if (shareOption.name().equalsIgnoreCase(name)) {
        return shareOption;
      }
    }
    return null;
  }
}
