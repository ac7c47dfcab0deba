/*
 * Contract for models whose Badges can be read and replaced.
 */
package co.fenlafen.android.model;

public interface HasBadges {
    Badges getBadges();

    void setBadges(Badges badges);
}
