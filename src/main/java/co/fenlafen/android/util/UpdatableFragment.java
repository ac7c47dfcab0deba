package co.fenlafen.android.util;

import androidx.fragment.app.Fragment;

/**
 * Fragment whose content the host activity refreshes by handing it a new model.
 */
public abstract class UpdatableFragment<T> extends Fragment {

    /**
     * Hands the fragment a new model that replaces the one it shows.
     */
    public abstract void update(T data);
}
