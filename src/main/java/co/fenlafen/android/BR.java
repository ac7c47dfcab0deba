/*
 * Binding-property id table with one entry, _all, equal to zero.
 */
package co.fenlafen.android;

public class BR {
    public static final int _all = 0;
}
