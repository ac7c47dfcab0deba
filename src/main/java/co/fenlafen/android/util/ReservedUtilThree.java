/*
 * Final class with no declared members that no other class can extend.
 */
package co.fenlafen.android.util;

public final class ReservedUtilThree {
}
