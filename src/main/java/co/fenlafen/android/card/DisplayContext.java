/*
 * Holds the settings that decide how a card is shown: where it appears, the author preference,
 * text ellipsizing, whether the description and translation are visible, the bundle state,
 * deep-link flags and a source id. Outside code gets instances from builder(). The builder fills
 * in defaults for five fields left unset: UNSPECIFIED location, AUTO author preference, ellipsize
 * on, description on and translation off. The other five fields fall back to Java's null or false.
 * An instance can then be changed in place with setters or copied with the withX methods. equals
 * and hashCode cover all ten fields, so changing a field changes the hash.
 */
package co.fenlafen.android.card;

import androidx.annotation.NonNull;

import co.fenlafen.android.ui.AuthorPref;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/*
 * Presentation decisions are based on state. This stateful dependency should
 * be captured in this class.
 */
public class DisplayContext {

  /**
   * Every field is mutable and is used by equals, hashCode and toString. bundleState, deepLinkType
   * and sourceId may be null, because the builder passes them through as given or unset.
   */
  private DisplayLocation location;
  private AuthorPref authorPref;
  private boolean ellipsizeText;
  private boolean showDescription;
  private boolean showTranslation;
  private BundleState bundleState;
  private boolean myOwnDeepLink;
  private boolean hasHighlights;
  private String deepLinkType;
  private String sourceId;

  /**
   * The initial* helpers each hold one default value, and the package-private default* methods
   * below forward to them for the builder's use.
   */
  private static AuthorPref initialAuthorPref() {
    return AuthorPref.AUTO;
  }

  private static boolean initialEllipsizeText() {
    return true;
  }

  private static DisplayLocation initialLocation() {
    return DisplayLocation.UNSPECIFIED;
  }

  private static boolean initialShowDescription() {
    return true;
  }

  private static boolean initialShowTranslation() {
    return false;
  }

  /**
   * Package-private, so code outside the package must go through builder(). Each withX method also
   * calls this constructor and passes every field through unchanged except the one it replaces, so
   * the argument order here must match those calls.
   */
  DisplayContext(final DisplayLocation location, final AuthorPref authorPref, final boolean ellipsizeText,
                 final boolean showDescription, final boolean showTranslation,
                 final BundleState bundleState, final boolean myOwnDeepLink, final boolean hasHighlights,
                 final String deepLinkType, final String sourceId) {
    this.location = location;
    this.authorPref = authorPref;
    this.ellipsizeText = ellipsizeText;
    this.showDescription = showDescription;
    this.showTranslation = showTranslation;
    this.bundleState = bundleState;
    this.myOwnDeepLink = myOwnDeepLink;
    this.hasHighlights = hasHighlights;
    this.deepLinkType = deepLinkType;
    this.sourceId = sourceId;
  }

  /**
   * Called by DisplayContextBuilder.build only when the matching builder setter was never called.
   */
  static AuthorPref defaultAuthorPref() {
    return initialAuthorPref();
  }

  static boolean defaultEllipsizeText() {
    return initialEllipsizeText();
  }

  public static DisplayContextBuilder builder() {
    return new DisplayContextBuilder();
  }

  static DisplayLocation defaultLocation() {
    return initialLocation();
  }

  static boolean defaultShowDescription() {
    return initialShowDescription();
  }

  static boolean defaultShowTranslation() {
    return initialShowTranslation();
  }

  /**
   * A subclass can override this to refuse equality with a plain DisplayContext. equals calls it
   * on the other object, so a.equals(b) and b.equals(a) agree.
   */
  protected boolean canEqual(final Object other) {
    return other instanceof DisplayContext;
  }

  @Override
  public boolean equals(final Object o) {
    if (o == this) return true;
    if (!(o instanceof DisplayContext)) return false;
    final DisplayContext other = (DisplayContext) o;
    if (!other.canEqual((Object) this)) return false;
    // The five boolean flags are compared first. The reference fields follow with a null-safe
    // check in which two nulls count as equal.
    if (this.isEllipsizeText() != other.isEllipsizeText()) return false;
    if (this.isShowDescription() != other.isShowDescription()) return false;
    if (this.isShowTranslation() != other.isShowTranslation()) return false;
    if (this.isMyOwnDeepLink() != other.isMyOwnDeepLink()) return false;
    if (this.isHasHighlights() != other.isHasHighlights()) return false;
    final Object this$location = this.getLocation();
    final Object other$location = other.getLocation();
    if (this$location == null ? other$location != null : !this$location.equals(other$location)) return false;
    final Object this$authorPref = this.getAuthorPref();
    final Object other$authorPref = other.getAuthorPref();
    if (this$authorPref == null ? other$authorPref != null : !this$authorPref.equals(other$authorPref)) return false;
    final Object this$bundleState = this.getBundleState();
    final Object other$bundleState = other.getBundleState();
    if (this$bundleState == null ? other$bundleState != null : !this$bundleState.equals(other$bundleState)) return false;
    final Object this$deepLinkType = this.getDeepLinkType();
    final Object other$deepLinkType = other.getDeepLinkType();
    if (this$deepLinkType == null ? other$deepLinkType != null : !this$deepLinkType.equals(other$deepLinkType)) return false;
    final Object this$sourceId = this.getSourceId();
    final Object other$sourceId = other.getSourceId();
    return this$sourceId == null ? other$sourceId == null : this$sourceId.equals(other$sourceId);
  }

  public AuthorPref getAuthorPref() {
    return this.authorPref;
  }

  public BundleState getBundleState() {
    return this.bundleState;
  }

  public String getDeepLinkType() {
    return this.deepLinkType;
  }

  public DisplayLocation getLocation() {
    return this.location;
  }

  public String getSourceId() {
    return this.sourceId;
  }

  @Override
  public int hashCode() {
    // Mixes the same ten fields as equals, so equal contexts give equal hashes. Each step
    // multiplies the running result by 59 and adds 79 for true, 97 for false, 43 for null, or the
    // field's own hash, wrapping silently on int overflow. For example, starting from 1 with
    // ellipsizeText true gives 1*59+79 = 138.
    final int PRIME = 59;
    int result = 1;
    result = result * PRIME + (this.isEllipsizeText() ? 79 : 97);
    result = result * PRIME + (this.isShowDescription() ? 79 : 97);
    result = result * PRIME + (this.isShowTranslation() ? 79 : 97);
    result = result * PRIME + (this.isMyOwnDeepLink() ? 79 : 97);
    result = result * PRIME + (this.isHasHighlights() ? 79 : 97);
    final Object $location = this.getLocation();
    result = result * PRIME + ($location == null ? 43 : $location.hashCode());
    final Object $authorPref = this.getAuthorPref();
    result = result * PRIME + ($authorPref == null ? 43 : $authorPref.hashCode());
    final Object $bundleState = this.getBundleState();
    result = result * PRIME + ($bundleState == null ? 43 : $bundleState.hashCode());
    final Object $deepLinkType = this.getDeepLinkType();
    result = result * PRIME + ($deepLinkType == null ? 43 : $deepLinkType.hashCode());
    final Object $sourceId = this.getSourceId();
    result = result * PRIME + ($sourceId == null ? 43 : $sourceId.hashCode());
    return result;
  }

  public boolean isEllipsizeText() {
    return this.ellipsizeText;
  }

  public boolean isHasHighlights() {
    return this.hasHighlights;
  }

  public boolean isMyOwnDeepLink() {
    return this.myOwnDeepLink;
  }

  public boolean isShowDescription() {
    return this.showDescription;
  }

  public boolean isShowTranslation() {
    return this.showTranslation;
  }

  /**
   * Setters change this instance in place, while the withX methods return copies. Any holder of a
   * shared instance sees the change, and a set or map keyed on it will no longer find it under its
   * old hash.
   */
  public void setAuthorPref(final AuthorPref authorPref) {
    this.authorPref = authorPref;
  }

  public void setBundleState(final BundleState bundleState) {
    this.bundleState = bundleState;
  }

  public void setDeepLinkType(final String deepLinkType) {
    this.deepLinkType = deepLinkType;
  }

  public void setEllipsizeText(final boolean ellipsizeText) {
    this.ellipsizeText = ellipsizeText;
  }

  public void setHasHighlights(final boolean hasHighlights) {
    this.hasHighlights = hasHighlights;
  }

  public void setLocation(final DisplayLocation location) {
    this.location = location;
  }

  public void setMyOwnDeepLink(final boolean myOwnDeepLink) {
    this.myOwnDeepLink = myOwnDeepLink;
  }

  public void setShowDescription(final boolean showDescription) {
    this.showDescription = showDescription;
  }

  public void setShowTranslation(final boolean showTranslation) {
    this.showTranslation = showTranslation;
  }

  public void setSourceId(final String sourceId) {
    this.sourceId = sourceId;
  }

  @Override
  public String toString() {
    return "DisplayContext(location=" + this.getLocation() + ", authorPref=" + this.getAuthorPref() + ", ellipsizeText=" + this.isEllipsizeText() + ", showDescription=" + this.isShowDescription() + ", showTranslation=" + this.isShowTranslation() + ", bundleState=" + this.getBundleState() + ", myOwnDeepLink=" + this.isMyOwnDeepLink() + ", hasHighlights=" + this.isHasHighlights() + ", deepLinkType=" + this.getDeepLinkType() + ", sourceId=" + this.getSourceId() + ")";
  }

  /**
   * Returns this when the argument is the same reference as the current value. Otherwise it
   * returns a new copy that differs only in authorPref, so callers must keep the return value.
   */
  public DisplayContext withAuthorPref(final AuthorPref authorPref) {
    return this.authorPref == authorPref ? this : new DisplayContext(this.location, authorPref, this.ellipsizeText, this.showDescription, this.showTranslation, this.bundleState, this.myOwnDeepLink, this.hasHighlights, this.deepLinkType, this.sourceId);
  }

  public DisplayContext withBundleState(final BundleState bundleState) {
    return this.bundleState == bundleState ? this : new DisplayContext(this.location, this.authorPref, this.ellipsizeText, this.showDescription, this.showTranslation, bundleState, this.myOwnDeepLink, this.hasHighlights, this.deepLinkType, this.sourceId);
  }

  /**
   * The check is reference identity rather than equals. A distinct String with equal contents
   * still produces a new copy, and that copy is equals() to this.
   */
  public DisplayContext withDeepLinkType(final String deepLinkType) {
    return this.deepLinkType == deepLinkType ? this : new DisplayContext(this.location, this.authorPref, this.ellipsizeText, this.showDescription, this.showTranslation, this.bundleState, this.myOwnDeepLink, this.hasHighlights, deepLinkType, this.sourceId);
  }

  /**
   * For a primitive, == compares values, so passing the current flag returns this without creating
   * a copy.
   */
  public DisplayContext withEllipsizeText(final boolean ellipsizeText) {
    return this.ellipsizeText == ellipsizeText ? this : new DisplayContext(this.location, this.authorPref, ellipsizeText, this.showDescription, this.showTranslation, this.bundleState, this.myOwnDeepLink, this.hasHighlights, this.deepLinkType, this.sourceId);
  }

  public DisplayContext withHasHighlights(final boolean hasHighlights) {
    return this.hasHighlights == hasHighlights ? this : new DisplayContext(this.location, this.authorPref, this.ellipsizeText, this.showDescription, this.showTranslation, this.bundleState, this.myOwnDeepLink, hasHighlights, this.deepLinkType, this.sourceId);
  }

  public DisplayContext withLocation(final DisplayLocation location) {
    return this.location == location ? this : new DisplayContext(location, this.authorPref, this.ellipsizeText, this.showDescription, this.showTranslation, this.bundleState, this.myOwnDeepLink, this.hasHighlights, this.deepLinkType, this.sourceId);
  }

  public DisplayContext withMyOwnDeepLink(final boolean myOwnDeepLink) {
    return this.myOwnDeepLink == myOwnDeepLink ? this : new DisplayContext(this.location, this.authorPref, this.ellipsizeText, this.showDescription, this.showTranslation, this.bundleState, myOwnDeepLink, this.hasHighlights, this.deepLinkType, this.sourceId);
  }

  public DisplayContext withShowDescription(final boolean showDescription) {
    return this.showDescription == showDescription ? this : new DisplayContext(this.location, this.authorPref, this.ellipsizeText, showDescription, this.showTranslation, this.bundleState, this.myOwnDeepLink, this.hasHighlights, this.deepLinkType, this.sourceId);
  }

  public DisplayContext withShowTranslation(final boolean showTranslation) {
    return this.showTranslation == showTranslation ? this : new DisplayContext(this.location, this.authorPref, this.ellipsizeText, this.showDescription, showTranslation, this.bundleState, this.myOwnDeepLink, this.hasHighlights, this.deepLinkType, this.sourceId);
  }

  /**
   * Like withDeepLinkType, the check compares String references, so an equal but separate sourceId
   * string still produces a copy.
   */
  public DisplayContext withSourceId(final String sourceId) {
    return this.sourceId == sourceId ? this : new DisplayContext(this.location, this.authorPref, this.ellipsizeText, this.showDescription, this.showTranslation, this.bundleState, this.myOwnDeepLink, this.hasHighlights, this.deepLinkType, sourceId);
  }

  /**
   * Tracks which step of the create flow a bundle card is in. OPEN_CREATE_MENU doubles as the
   * fallback for unparseable input.
   */
  public enum BundleState {
    OPEN_CREATE_MENU, ADD_TRIVIA_QUESTION, ADD_TRIVIA_SUCCESS_MESSAGE;

    /**
     * Matches names case-insensitively by upper-casing in Locale.US, so the device locale cannot
     * change how letters such as 'i' are converted. Null, empty and unknown names all yield
     * OPEN_CREATE_MENU, so the result is never null. For example, "add_trivia_question" gives
     * ADD_TRIVIA_QUESTION, and "foo" gives OPEN_CREATE_MENU.
     */
    @NonNull
    public static BundleState asEnum(String value) {
      if (StringUtils.isEmpty(value)) {
        return OPEN_CREATE_MENU;
      }
      // valueOf throws IllegalArgumentException for a name that matches no constant. The catch
      // turns that into the same fallback as empty input.
      try {
        return BundleState.valueOf(value.toUpperCase(Locale.US));
      } catch (Exception ex) {
        return OPEN_CREATE_MENU;
      }
    }

    /**
     * True for the two trivia states and false only for OPEN_CREATE_MENU.
     */
    public boolean isContestCreation() {
      return this == BundleState.ADD_TRIVIA_QUESTION || this == ADD_TRIVIA_SUCCESS_MESSAGE;
    }
  }

  /**
   * Five settings keep a xxxSet flag beside their value. This lets build tell "never set" apart
   * from a deliberate false or null. The remaining five have no flag, so when unset they stay null
   * or false.
   */
  public static class DisplayContextBuilder {
    private boolean locationSet;
    private DisplayLocation locationValue;
    private boolean authorPrefSet;
    private AuthorPref authorPrefValue;
    private boolean ellipsizeTextSet;
    private boolean ellipsizeTextValue;
    private boolean showDescriptionSet;
    private boolean showDescriptionValue;
    private boolean showTranslationSet;
    private boolean showTranslationValue;
    private BundleState bundleState;
    private boolean myOwnDeepLink;
    private boolean hasHighlights;
    private String deepLinkType;
    private String sourceId;

    DisplayContextBuilder() {
    }

    public DisplayContextBuilder authorPref(final AuthorPref authorPref) {
      this.authorPrefValue = authorPref;
      this.authorPrefSet = true;
      return this;
    }

    /**
     * Each flagged field takes its stored value only if its setter ran, otherwise the
     * DisplayContext default. For example, builder().showTranslation(true).build() yields location
     * UNSPECIFIED, authorPref AUTO, ellipsizeText true, showDescription true and showTranslation
     * true, with bundleState null and both deep-link flags false. Each call creates a new
     * instance, so one builder can produce several contexts.
     */
    public DisplayContext build() {
      DisplayLocation location$value = this.locationValue;
      if (!this.locationSet) location$value = DisplayContext.defaultLocation();
      AuthorPref authorPref = this.authorPrefValue;
      if (!this.authorPrefSet) authorPref = DisplayContext.defaultAuthorPref();
      boolean ellipsizeText = this.ellipsizeTextValue;
      if (!this.ellipsizeTextSet) ellipsizeText = DisplayContext.defaultEllipsizeText();
      boolean showDescription = this.showDescriptionValue;
      if (!this.showDescriptionSet) showDescription = DisplayContext.defaultShowDescription();
      boolean showTranslation = this.showTranslationValue;
      if (!this.showTranslationSet) showTranslation = DisplayContext.defaultShowTranslation();
      return new DisplayContext(location$value, authorPref, ellipsizeText, showDescription, showTranslation,
                                this.bundleState, this.myOwnDeepLink, this.hasHighlights, this.deepLinkType, this.sourceId);
    }

    public DisplayContextBuilder bundleState(final BundleState bundleState) {
      this.bundleState = bundleState;
      return this;
    }

    public DisplayContextBuilder deepLinkType(final String deepLinkType) {
      this.deepLinkType = deepLinkType;
      return this;
    }

    public DisplayContextBuilder ellipsizeText(final boolean ellipsizeText) {
      this.ellipsizeTextValue = ellipsizeText;
      this.ellipsizeTextSet = true;
      return this;
    }

    public DisplayContextBuilder hasHighlights(final boolean hasHighlights) {
      this.hasHighlights = hasHighlights;
      return this;
    }

    /**
     * Passing null still marks location as set, so build keeps null instead of substituting
     * UNSPECIFIED.
     */
    public DisplayContextBuilder location(final DisplayLocation location) {
      this.locationValue = location;
      this.locationSet = true;
      return this;
    }

    /**
     * This setter has no "set" flag, so omitting it and passing false build the same context.
     */
    public DisplayContextBuilder myOwnDeepLink(final boolean myOwnDeepLink) {
      this.myOwnDeepLink = myOwnDeepLink;
      return this;
    }

    public DisplayContextBuilder showDescription(final boolean showDescription) {
      this.showDescriptionValue = showDescription;
      this.showDescriptionSet = true;
      return this;
    }

    public DisplayContextBuilder showTranslation(final boolean showTranslation) {
      this.showTranslationValue = showTranslation;
      this.showTranslationSet = true;
      return this;
    }

    public DisplayContextBuilder sourceId(final String sourceId) {
      this.sourceId = sourceId;
      return this;
    }

    /**
     * Prints the raw stored values, not the defaults build would apply. An unset location
     * therefore shows null here even though build would use UNSPECIFIED.
     */
    @Override
    public String toString() {
      return "DisplayContext.DisplayContextBuilder(location$value=" + this.locationValue + ", authorPref$value=" + this.authorPrefValue + ", ellipsizeText$value=" + this.ellipsizeTextValue + ", showDescription$value=" + this.showDescriptionValue + ", showTranslation$value=" + this.showTranslationValue + ", bundleState=" + this.bundleState + ", myOwnDeepLink=" + this.myOwnDeepLink + ", hasHighlights=" + this.hasHighlights + ", deepLinkType=" + this.deepLinkType + ", sourceId=" + this.sourceId + ")";
    }
  }
}
