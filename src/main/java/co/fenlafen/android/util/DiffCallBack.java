package co.fenlafen.android.util;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import java.util.Collections;
import java.util.List;

/**
 * DiffUtil callback over an old and a new list. Subclasses only decide item identity and content
 * equality; a null list counts as empty.
 */
public abstract class DiffCallBack<T> extends DiffUtil.Callback {
    @NonNull
    protected final List<T> oldList;
    @NonNull
    protected final List<T> newList;

    /**
     * A null list becomes an empty one, so the size calls never fail. The given lists are held as
     * they are, not copied.
     */
    public DiffCallBack(List<T> oldList, List<T> newList) {
        this.oldList = oldList != null ? oldList : Collections.emptyList();
        this.newList = newList != null ? newList : Collections.emptyList();
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }
}
