/*
 * Declares an empty final class with no members or behaviour.
 */
package co.fenlafen.android.bounty;

public final class BountyPlaceholder {
}
