/*
 * Models an account as a Firebase database record whose avatar and reputation are packed strings,
 * with nested types that parse those strings into value objects and write them back. User stores
 * the raw strings, and getKindAsEnum, getReputationAsData and getSubTypeAsEnum parse them on each
 * call. @Exclude keeps those derived getters out of what Firebase writes. Avatar.valueOf and
 * Reputation.valueOf read the "avatar:" and "rep:" key=value forms, and their toString methods
 * rebuild them. Identity rests on id alone: equals and hashCode ignore every other field.
 */
package co.fenlafen.android.model;

import co.fenlafen.android.util.MiscStringUtils;
import co.fenlafen.android.util.PersonalName;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keys in stored data that have no matching property are dropped on read instead of failing.
 */
@IgnoreExtraProperties
public class User implements HasId {

  /**
   * One instance is shared by every ensureUser call that gets null, so a setter called on it
   * changes it for all of them.
   */
  public static final User UNKNOWN_USER;
  public static final String UNDERCOVER_NAME = "Undercover";
  static {
    UNKNOWN_USER = new User();
    UNKNOWN_USER.setName("Unknown");
  }

  private Boolean anon;
  private String avatar;
  private String id;
  private String kind;
  private String latinizedName;
  private String name;
  private Float rating;
  private String reputation;
  private String subType;
  private String verified;

  public User() {
  }

  /**
   * Copies uid, display name and photo URL; avatar stays null when there is no photo URL, which
   * avoids calling toString on null.
   */
  public User(FirebaseUser firebaseUser) {
    this.id = firebaseUser.getUid();
    this.name = firebaseUser.getDisplayName();
    this.avatar = firebaseUser.getPhotoUrl() == null ? null : firebaseUser.getPhotoUrl().toString();
  }

  @NotNull
  public static User ensureUser(@Nullable User user) {
    if (user == null) {
      return UNKNOWN_USER;
    }
    return user;
  }

  /**
   * Sets the avatar to the undercover marker, which is what makes isUndercover return true for the
   * result; the id stays null.
   */
  public static User newUndercover() {
    User user = new User();
    user.setAvatar(Avatar.UNDERCOVER_AVATAR_URI);
    user.setName(UNDERCOVER_NAME);
    return user;
  }

  @Override
  public boolean equals(final Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof User)) {
      return false;
    }
    final User other = (User) o;
    // canEqual lets a subclass that overrides it refuse equality with a plain User.
    if (!other.canEqual((Object) this)) {
      return false;
    }
    final Object this$id = this.getId();
    final Object other$id = other.getId();
    // Two users with null ids count as equal.
    if (this$id == null ? other$id != null : !this$id.equals(other$id)) {
      return false;
    }
    return true;
  }

  public Boolean getAnon() {
    return this.anon;
  }

  public String getAvatar() {
    return this.avatar;
  }

  @Override
  public String getId() {
    return this.id;
  }

  public String getKind() {
    return this.kind;
  }

  @Exclude
  public UserKind getKindAsEnum() {
    return UserKind.asEnum(kind);
  }

  public String getLatinizedName() {
    return latinizedName;
  }

  public String getName() {
    return this.name;
  }

  /**
   * Returns null for a null or empty name instead of building a name from it.
   */
  @Exclude
  public PersonalName getPersonalName() {
    return StringUtils.isNotEmpty(name) ? new PersonalName(name) : null;
  }

  public Float getRating() {
    return this.rating;
  }

  public String getReputation() {
    return this.reputation;
  }

  @Exclude
  public Reputation getReputationAsData() {
    return Reputation.valueOf(reputation, false);
  }

  public String getSubType() {
    return this.subType;
  }

  @Exclude
  public UserData.UserSubType getSubTypeAsEnum() {
    return UserData.UserSubType.asEnum(subType);
  }

  public String getVerified() {
    return this.verified;
  }

  @Override
  public int hashCode() {
    // Uses the same single field as equals; with a null id the result is 1 * 59 + 43 = 102.
    final int PRIME = 59;
    int result = 1;
    final Object $id = this.getId();
    result = result * PRIME + ($id == null ? 43 : $id.hashCode());
    return result;
  }

  @Exclude
  public boolean isAnonymous() {
    // A missing flag counts as not anonymous.
    return anon != null ? anon : false;
  }

  @Exclude
  public boolean isFakeAuthor() {
    return StringUtils.equals(avatar, Avatar.FAKE_AUTHOR_URI);
  }

  @Exclude
  public boolean isMe(@Nullable final User user) {
    if (user == null) {
      return false;
    }
    return StringUtils.equals(user.getId(), id);
  }

  @Exclude
  public boolean isUndercover() {
    return StringUtils.equals(avatar, Avatar.UNDERCOVER_AVATAR_URI);
  }

  @Exclude
  public boolean isValid() {
    return !StringUtils.isEmpty(id);
  }

  public void setAnon(final Boolean anon) {
    this.anon = anon;
  }

  public void setAvatar(final String avatar) {
    this.avatar = avatar;
  }

  @Override
  public void setId(final String id) {
    this.id = id;
  }

  public void setKind(final String kind) {
    this.kind = kind;
  }

  public void setLatinizedName(final String latinizedName) {
    this.latinizedName = latinizedName;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public void setRating(final Float rating) {
    this.rating = rating;
  }

  public void setReputation(final String reputation) {
    this.reputation = reputation;
  }

  public void setSubType(final String subType) {
    this.subType = subType;
  }

  public void setVerified(final String verified) {
    this.verified = verified;
  }

  @Override
  public String toString() {
    return "User(id=" + this.getId() + ", name=" + this.getName() + ", latinizedName=" + this.getLatinizedName() + ", avatar=" + this.getAvatar() + ", reputation=" + this.getReputation() + ", kind=" + this.getKind() + ", subType=" + this.getSubType() + ", rating=" + this.getRating() + ", verified=" + this.getVerified() + ", anon=" + this.getAnon() + ")";
  }

  protected boolean canEqual(final Object other) {
    return other instanceof User;
  }

  /**
   * Immutable avatar description parsed from or rendered to an "avatar:" string; the builder
   * defaults type to USER.
   */
  @Getter
  @Builder
  @EqualsAndHashCode
  @AllArgsConstructor(access = AccessLevel.PACKAGE)
  public static class Avatar {

    public static final Avatar FAKE;
    public static final Avatar UNDERCOVER;
    private static final String PREFIX = "avatar:";
    private static final String FAKE_AUTHOR_URI = PREFIX + "fake";
    private static final String UNDERCOVER_AVATAR_URI = PREFIX + "undercover";
    private static final String NO_AVATAR_AVATAR_URI = PREFIX + "noavatar";
    private static final String NO_AVATAR_URL = "https://avatars.example/s/user-avatar.png";
    private static final String CODE_COLOR = "#";
    private static final String KEY_INITIALS = "initials";
    private static final String KEY_COLOR = "color";
    private static final String KEY_FGCOLOR = "fgcolor";
    private static final String KEY_BGCOLOR = "bgcolor";
    private static final String KEY_ICON_NAME = "iconname";
    private static final String KEY_ICON_TINT = "icontint";

    static {
      // Each constant gets only its type set, with all colors, initials and icons null.
      UNDERCOVER = valueOf(UNDERCOVER_AVATAR_URI, null);
      FAKE = valueOf(FAKE_AUTHOR_URI, null);
    }

    @Builder.Default
    private final AvatarType type = AvatarType.USER;
    private final String color;
    private final String initials;
    private final String foregroundColor;
    private final String backgroundColor;
    private final String iconName;
    private final String iconTint;

    @NotNull
    @SneakyThrows
    private static Map<String, String> splitQuery(@NotNull final String query) {
      final Map<String, String> params = new LinkedHashMap<>();

      for (String param : query.split("&")) {
        // A pair with no "=" is skipped. SneakyThrows lets the checked exception from URLDecoder
        // leave the method without being declared.
        int idx = param.indexOf("=");
        if (idx < 0) {
          continue;
        }
        String name = URLDecoder.decode(param.substring(0, idx), "UTF-8");
        String value = URLDecoder.decode(param.substring(idx + 1), "UTF-8");
        // Any key ending in "color" (color, fgcolor, bgcolor) gets a leading "#" if it lacks one,
        // so "bgcolor=ff0000" is stored as "#ff0000".
        if (name.endsWith(KEY_COLOR) && !value.startsWith(CODE_COLOR)) {
          value = CODE_COLOR + value;
        }
        params.put(name, value);
      }
      return params;
    }

    public static boolean isAvatarUrl(final String avatarUrl) {
      return avatarUrl != null && avatarUrl.startsWith(Avatar.PREFIX);
    }

    public static boolean isNoAvatar(@Nullable String avatarUrl) {
      // True for null or empty, the exact default image address, or any string starting with the
      // noavatar marker, whatever follows it.
      return StringUtils.isEmpty(avatarUrl) || avatarUrl.equals(NO_AVATAR_URL) || avatarUrl.startsWith(NO_AVATAR_AVATAR_URI);
    }

    public static boolean isUndercoverAvatar(@Nullable String avatarUrl) {
      return StringUtils.equals(avatarUrl, Avatar.UNDERCOVER_AVATAR_URI);
    }

    /**
     * An empty input yields null when no type is given, else a bare avatar of that type. The two
     * markers map straight to their own types and ignore avatarType.
     */
    public static Avatar valueOf(final String avatarUrl, AvatarType avatarType) {
      if (StringUtils.isEmpty(avatarUrl)) {
        return avatarType == null ? null : Avatar.builder().type(avatarType).build();
      }
      AvatarBuilder avatar = Avatar.builder();
      if (StringUtils.equals(avatarUrl, UNDERCOVER_AVATAR_URI)) {
        avatar.type(AvatarType.UNDERCOVER);
      } else if (StringUtils.equals(avatarUrl, FAKE_AUTHOR_URI)) {
        avatar.type(AvatarType.FAKE);
      } else {
        if (avatarType != null) {
          avatar.type(avatarType);
        }
        // Parses everything after the first colon; with no colon, indexOf gives -1, so the whole
        // string is read as a query. Example: "avatar:color=ff0000&initials=AB" yields initials
        // "AB" and background "#ff0000".
        Map<String, String> kvParts = splitQuery(avatarUrl.substring(avatarUrl.indexOf(":") + 1));
        // bgcolor wins over color; the plain color key only fills the background, and parsing
        // never sets the color field itself.
        avatar.backgroundColor(StringUtils.defaultString(kvParts.get(KEY_BGCOLOR), kvParts.get(KEY_COLOR)));
        avatar.foregroundColor(kvParts.get(KEY_FGCOLOR));
        avatar.initials(kvParts.get(KEY_INITIALS));
        avatar.iconName(kvParts.get(KEY_ICON_NAME));
        avatar.iconTint(kvParts.get(KEY_ICON_TINT));
      }
      return avatar.build();
    }

    @Override
    @NotNull
    public String toString() {
      // The two marker types serialize to their fixed strings. For any other type the type itself
      // is not written, so reading the result back gives USER unless a type is passed to valueOf.
      if (type == AvatarType.UNDERCOVER) {
        return UNDERCOVER_AVATAR_URI;
      }
      if (type == AvatarType.FAKE) {
        return FAKE_AUTHOR_URI;
      }
      // Keys go out in a fixed order and only when non-empty, e.g. initials "AB" with background
      // "#ff0000" becomes "avatar:initials=AB&bgcolor=#ff0000".
      List<String> parts = new ArrayList<>();
      if (StringUtils.isNotEmpty(color)) {
        parts.add(KEY_COLOR + "=" + color);
      }
      if (StringUtils.isNotEmpty(initials)) {
        parts.add(KEY_INITIALS + "=" + initials);
      }
      if (StringUtils.isNotEmpty(foregroundColor)) {
        parts.add(KEY_FGCOLOR + "=" + foregroundColor);
      }
      if (StringUtils.isNotEmpty(backgroundColor)) {
        parts.add(KEY_BGCOLOR + "=" + backgroundColor);
      }
      if (StringUtils.isNotEmpty(iconName)) {
        parts.add(KEY_ICON_NAME + "=" + iconName);
      }
      if (StringUtils.isNotEmpty(iconTint)) {
        parts.add(KEY_ICON_TINT + "=" + iconTint);
      }
      return PREFIX + MiscStringUtils.join(parts, "&");
    }

    public enum AvatarType {
      UNDERCOVER, NO_AVATAR, FAKE, GROUP, USER, SURVEY
    }
  }

  public enum UserKind {

    USER, GROUP, COMPANY, UNKNOWN;

    /**
     * A null or empty kind means USER, while unrecognized text gives UNKNOWN; matching trims and
     * ignores case, so " group " gives GROUP.
     */
    public static UserKind asEnum(@Nullable String userKind) {
      if (StringUtils.isEmpty(userKind)) {
        return USER;
      }
      try {
        return UserKind.valueOf(userKind.trim().toUpperCase(Locale.US));
      } catch (IllegalArgumentException ex) {
        return UNKNOWN;
      }
    }

  }

  /**
   * Badge parsed from a reputation string, either a plain type name such as "vip" or a "rep:"
   * string of icon, color, text and code parts.
   */
  @Getter
  @Builder
  @EqualsAndHashCode
  @AllArgsConstructor(access = AccessLevel.PACKAGE)
  public static class Reputation {

    public static final String CUSTOM_PREFIX = "rep:";
    public static final String VERIFIED_ICON = "gmd_verified_user";
    public static final List<String> VERIFIED_ICONS = Arrays.asList(VERIFIED_ICON, "gmd_check_circle");
    /**
     * Built with every field null; isNone treats its null type as none, and toString gives "".
     */
    public static final Reputation NONE = Reputation.builder().build();
    private final ReputationType type;
    /**
     * This field is present just for custom reputations.
     */
    private final String code;
    private final String text;
    private final String iconName;
    private final String color;

    @NotNull
    public static Reputation valueOf(@Nullable String userReputation, boolean strict) {
      Reputation.ReputationBuilder data = Reputation.builder();
      // The type comes from the whole string first, and the "rep:" parts below only fill the other
      // fields.
      data.type(ReputationType.asEnum(userReputation));
      if (userReputation != null && userReputation.startsWith(CUSTOM_PREFIX)) {
        // Each prefix is matched literally and cut by its own length (5 or 6 characters); an
        // unknown part is skipped unless strict, in which case it throws.
        String[] pairs = userReputation.substring(CUSTOM_PREFIX.length()).split("&");
        for (String pair : pairs) {
          if (pair.startsWith("icon=")) {
            data.iconName(pair.substring(5));
          } else if (pair.startsWith("color=")) {
            data.color(pair.substring(6));
          } else if (pair.startsWith("text=")) {
            data.text(pair.substring(5));
          } else if (pair.startsWith("code=")) {
            data.code(pair.substring(5));
          } else if (strict) {
            throw new IllegalArgumentException("Unknown reputation part: " + pair);
          }
        }
      }

      // Reads the builder's own type field to fill defaults: VIP and PRO get their name as text,
      // and VERIFIED gets the default icon, each only when not already set. Example:
      // "rep:icon=gmd_check_circle&text=Ok" is typed VERIFIED and keeps its own icon and text.
      switch (data.type) {
        case NONE:
          return Reputation.NONE;
        case VIP:
          if (data.text == null) {
            data.text("VIP");
          }
          break;
        case PRO:
          if (data.text == null) {
            data.text("PRO");
          }
          break;
        case VERIFIED:
          if (data.iconName == null) {
            data.iconName(VERIFIED_ICON);
          }
          break;
        case CUSTOM:
          break;
        default:
          // UNKNOWN input such as "gold" throws only in strict mode; otherwise it is returned with
          // type UNKNOWN.
          if (strict) {
            throw new IllegalArgumentException("Unknown reputation: " + userReputation);
          }
          break;
      }

      return data.build();
    }

    public String getCode() {
      // A standard badge reports its type name, e.g. "VIP"; a custom one reports the parsed code,
      // which may be null.
      if (isStandardType()) {
        return type == null ? null : type.toString();
      }
      return this.code;
    }

    public boolean isIconic() {
      return this.iconName != null;
    }

    public boolean isNone() {
      return type == null || type == ReputationType.NONE;
    }

    public boolean isStandardType() {
      // VERIFIED counts as standard only when it matches what parsing plain "verified" produces:
      // the default icon, no text and no color.
      if (type == null) {
        return true;
      } else if (type == ReputationType.VERIFIED) {
        return VERIFIED_ICON.equals(this.iconName) && this.text == null && this.color == null;
      } else {
        return type.isStandard();
      }
    }

    @Override
    @NotNull
    public String toString() {
      // Empty for null, NONE and UNKNOWN types. A standard badge writes just its type name, so
      // custom text or color on a VIP or PRO badge is not written.
      if (type == null || !type.isValid() || isNone()) {
        return "";
      } else if (isStandardType()) {
        return type.toString();
      }
      // Anything else, including VERIFIED with another icon, is written as "rep:" parts, which
      // asEnum reads back as VERIFIED or CUSTOM.
      List<String> parts = new ArrayList<>();
      if (text != null) {
        parts.add("text=" + text);
      }
      if (iconName != null) {
        parts.add("icon=" + iconName);
      }
      if (color != null) {
        parts.add("color=" + color);
      }
      if (code != null) {
        parts.add("code=" + code);
      }
      return CUSTOM_PREFIX + MiscStringUtils.join(parts, "&");
    }
  }

  public enum ReputationType {
    NONE, VIP, PRO, VERIFIED, CUSTOM, UNKNOWN;

    public static ReputationType asEnum(@Nullable String userReputation) {
      if (StringUtils.isEmpty(userReputation)) {
        return NONE;
      }
      try {
        // A plain type name is tried first. Only other strings are checked for "rep:" and a
        // verified icon: "rep:icon=gmd_check_circle" gives VERIFIED, "rep:text=Hi" gives CUSTOM,
        // and "gold" gives UNKNOWN.
        return ReputationType.valueOf(userReputation.trim().toUpperCase(Locale.US));
      } catch (IllegalArgumentException ex) {
        if (userReputation.startsWith(Reputation.CUSTOM_PREFIX)) {
          for (String icon : Reputation.VERIFIED_ICONS) {
            if (userReputation.contains("icon=" + icon)) {
              return VERIFIED;
            }
          }
          return CUSTOM;
        }
        return UNKNOWN;
      }
    }

    /**
     * True only for VIP, PRO and VERIFIED.
     */
    public boolean isStandard() {
      return isValid() && this != CUSTOM;
    }

    public boolean isValid() {
      return this != NONE && this != UNKNOWN;
    }
  }

  /**
   * Database property names of User as string constants, matching the field names one for one.
   */
  public static final class Fields {
    public static final String anon = "anon";
    public static final String avatar = "avatar";
    public static final String id = "id";
    public static final String kind = "kind";
    public static final String latinizedName = "latinizedName";
    public static final String name = "name";
    public static final String rating = "rating";
    public static final String reputation = "reputation";
    public static final String subType = "subType";
    public static final String verified = "verified";
  }
}
