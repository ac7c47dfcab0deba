package co.fenlafen.android.util;

/**
 * Callback that receives the item the user picked, typed by the list it comes from.
 */
public interface ItemSelectionListener<T> {
    /**
     * Called with the chosen item, whose type is the item type of the list.
     */
    void onItemSelected(T item);
}
