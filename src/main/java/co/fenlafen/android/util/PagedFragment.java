/*
 * Contract for a titled, optionally sortable page that refreshes by position and handles item
 * selection.
 */
package co.fenlafen.android.util;

import android.widget.AdapterView;

public interface PagedFragment extends AdapterView.OnItemSelectedListener {

    String getTitle();

    boolean isSortable();

    void refreshContent(int position);
}
