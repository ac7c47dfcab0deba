/*
 * Abstract base for account list tabs, with the header off by default and switched on through
 * setHasHeader; subclasses supply the title and the empty-state title, and sorting is disabled.
 */
package co.fenlafen.android.account;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.home.HeaderRecyclerFragment;

import com.google.firebase.database.Query;

public abstract class AccountListBaseFragment<T extends RecyclerView.Adapter<?>> extends HeaderRecyclerFragment<T, Query> {
    private boolean hasHeader = false;

    protected abstract int getEmptyStateTitle();

    @Override
    public String getTitle(){
        // Resolves the title with the fragment's current context, which is null before the
        // fragment is attached.
        return getTitle(getContext());
    }

    public abstract String getTitle(Context context);

    @Override
    protected boolean hasHeader() {
        return hasHeader;
    }

    @Override
    public boolean isSortable() {
        return false;
    }

    @Override
    protected void populateEmptyListLayout() {
        mEmptyLayout.populateEmptyListLayout(R.drawable.es_account,
                getEmptyStateTitle(), -1, false);
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }
}
