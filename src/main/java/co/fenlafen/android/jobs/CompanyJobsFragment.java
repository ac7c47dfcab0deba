/*
 * Shows the jobs of one company. newInstance stores the list definition, display context and user
 * in the fragment arguments, and onCreate reads the user back into mUser. getFilter builds a
 * Filter on its first call, with that user's id as the company id, and returns the same instance
 * afterwards. The first call to getFilter needs onCreate to have already set mUser.
 */
package co.fenlafen.android.jobs;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.model.Filter;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.model.User;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.IconsUtils;

import java.util.concurrent.atomic.AtomicReference;

public class CompanyJobsFragment extends JobsFragment {

    private User mUser;

    // Holds the lazily built filter; the reference itself marks a built null value
    private final AtomicReference<Object> myJobsFilter = new AtomicReference<>();

    private Filter buildMyJobsFilter() {
        Filter filter = new Filter();
        filter.setCompanyId(mUser.getId());
        return filter;
    }

    public static CompanyJobsFragment newInstance(@NonNull Lists.ListDef listDef,
                                                  @NonNull DisplayContext displayContext,
                                                  @NonNull User user) {
        final CompanyJobsFragment fragment = new CompanyJobsFragment();
        final Bundle args = new Bundle();
        BundleUtil.addListDefToBundle(args, listDef);
        BundleUtil.addDisplayContextToBundle(args, displayContext);
        BundleUtil.addUserToBundle(args, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Filter getFilter() {
        return getMyJobsFilter();
    }

    /**
     * Uses double-checked locking: an unlocked read, then a second read under the
     * AtomicReference's own monitor, so only one thread builds the filter. A null build result is
     * stored as the AtomicReference object itself, because null in the reference means "not built
     * yet". The return line turns that marker back into null.
     */
    public Filter getMyJobsFilter() {
        Object value = myJobsFilter.get();
        if (value == null) {
            synchronized (myJobsFilter) {
                value = myJobsFilter.get();
                if (value == null) {
                    value = buildMyJobsFilter();
                    value = value == null ? myJobsFilter : value;
                    myJobsFilter.set(value);
                }
            }
        }
        return (Filter) (value == myJobsFilter ? null : value);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUser = BundleUtil.getUserFromBundle(getArguments());
    }

    @Override
    protected void populateEmptyListLayout() {
        // The empty state uses the incoming icon and the company-jobs message, with null as the
        // third argument.
        mEmptyLayout.populateEmptyListLayout(IconsUtils.getIncomingIcon(), getString(R.string.empty_state_company_jobs), null);
    }
}
