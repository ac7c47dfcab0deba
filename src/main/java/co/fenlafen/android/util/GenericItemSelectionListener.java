/*
 * Callback that receives a selected item of any type as an Object.
 */
package co.fenlafen.android.util;

public interface GenericItemSelectionListener {
    void onGenericItemSelected(Object item);
}
