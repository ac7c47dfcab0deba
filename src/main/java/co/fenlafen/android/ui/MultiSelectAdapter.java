/*
 * Adds nothing to ArrayAdapter; the constructor passes the context, row layout and items straight
 * through.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class MultiSelectAdapter<T> extends ArrayAdapter<T>
{
    public MultiSelectAdapter(Context context, int resource, List<T> objects)
    {
        super(context, resource, objects);
    }
}
