/*
 * Two choices for a LinkedIn profile action: edit the profile or open it.
 */
package co.fenlafen.android.profile;

public enum ViewLinkedInOption {
    EDIT_LINKEDIN_PROFILE,
    GO_TO_LINKEDIN_PROFILE
}
