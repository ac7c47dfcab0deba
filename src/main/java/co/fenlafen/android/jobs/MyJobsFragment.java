/*
 * Lists the current user's job applications. The filter is fixed when the fragment is constructed,
 * and after each result the adapter's item count is reported to the action listener as
 * TYPE_APPLICATIONS.
 */
package co.fenlafen.android.jobs;

import androidx.annotation.Nullable;

import co.fenlafen.android.bounty.RecyclerFragment;
import co.fenlafen.android.model.Filter;
import co.fenlafen.android.model.User;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.viewmodel.ItemsViewModel;

public class MyJobsFragment extends JobsFragment {

    /**
     * Built during field initialisation, when the fragment object is created. If getMyUser returns
     * null then, the filter has no applicant id, and nothing later rebuilds it.
     */
    private final Filter myJobsFilter = buildMyJobsFilter();

    private Filter buildMyJobsFilter() {
        Filter filter = new Filter();
        User myUser = Services.get().getUserService().getMyUser();
        if (myUser != null) {
            filter.setApplicantId(myUser.getId());
        }
        return filter;
    }

    @Override
    protected Filter getFilter() {
        return myJobsFilter;
    }

    @Override
    protected void onResult(@Nullable ItemsViewModel.ListData initialBaseResult) {
        super.onResult(initialBaseResult);

        RecyclerFragment.OnRecyclerFragmentActionListener listener = mOnRecyclerFragmentActionListener;
        if (listener != null) {
            // Reads the count after super.onResult, so the count reflects the adapter after the
            // new result.
            listener.onDataChanged(RecyclerFragment.ContentType.TYPE_APPLICATIONS, getAdapter().getItemCount());
        }
    }
}
