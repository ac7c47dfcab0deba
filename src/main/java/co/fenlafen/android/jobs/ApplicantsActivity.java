/*
 * Shows a four-tab pager of response lists (all, pending, accepted and rejected), each tab built
 * as a ResponseListDataFragment for one ApplicantsViewModel content type, with a search field and
 * a total-count label above it. The activity gets an ApplicantsViewModel scoped to itself and
 * passes every edit of the search text to it. The selected tab decides which of the view model's
 * count LiveData feeds the label. The observedCount field holds the one LiveData currently
 * observed, so that a tab switch can detach it before attaching the next one.
 */
package co.fenlafen.android.jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import co.fenlafen.android.R;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.TabbedPagerAdapter;
import co.fenlafen.android.util.AfterTextChangedWatcher;
import co.fenlafen.android.util.ViewUtils;
import co.fenlafen.android.viewmodel.ApplicantsViewModel;

import com.google.android.material.tabs.TabLayout;

public class ApplicantsActivity extends BaseActivity {

    /**
     * Count LiveData whose observers are registered with this activity; it stays null until the
     * first updateTotalCount call in onCreate, which is why the method checks for null before
     * removing observers.
     */
    private MutableLiveData<Integer> observedCount;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, ApplicantsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_applicants);

        initActionBar(true, true);
        setScreenTitle(R.string.drawer_item_applicants);

        final ViewPager pager = findViewById(R.id.applicants_view_pager);
        pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.view_pager_page_margins));
        // With four pages and a limit of 2, pages up to two positions away from the current one
        // stay alive; from page 0, pages 1 and 2 are kept and page 3 is not.
        pager.setOffscreenPageLimit(2);
        final TabLayout tabLayout = findViewById(R.id.applicants_tab_layout);

        final TabbedPagerAdapter adapter = new TabbedPagerAdapter(getSupportFragmentManager(), tabLayout);
        adapter.addFragment(ResponseListDataFragment.newInstance(ApplicantsViewModel.ContentType.ALL),
                getString(R.string.lbl_all));
        adapter.addFragment(ResponseListDataFragment.newInstance(ApplicantsViewModel.ContentType.PENDING),
                getString(R.string.applicant_response_pending));
        adapter.addFragment(ResponseListDataFragment.newInstance(ApplicantsViewModel.ContentType.ACCEPTED),
                getString(R.string.lbl_accepted));
        adapter.addFragment(ResponseListDataFragment.newInstance(ApplicantsViewModel.ContentType.REJECTED),
                getString(R.string.lbl_rejected));
        pager.setAdapter(adapter);
        ViewUtils.linkViewPagerToTabLayout(pager, tabLayout);

        final EditText searchField = findViewById(R.id.applicants_search_field);
        final TextView totalCountTv = findViewById(R.id.applicants_total_tv);
        final ApplicantsViewModel viewModel = new ViewModelProvider(this).get(ApplicantsViewModel.class);
        // Starts the label on the total count, matching the "all" tab, which is added first.
        updateTotalCount(totalCountTv, viewModel.getTotalCount());

        // Each selection moves the observer to the chosen LiveData; observers of the previously
        // selected count are removed first, so only one source writes to the TextView at a
        // time.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Positions follow the order in which the tabs were added above: 0 all, 1 pending,
                // 2 accepted, 3 rejected. Any other position falls through to the total count.
                switch (position) {
                    case 0:
                    default:
                        updateTotalCount(totalCountTv, viewModel.getTotalCount());
                        break;
                    case 1:
                        updateTotalCount(totalCountTv, viewModel.getPendingCount());
                        break;
                    case 2:
                        updateTotalCount(totalCountTv, viewModel.getAcceptedCount());
                        break;
                    case 3:
                        updateTotalCount(totalCountTv, viewModel.getRejectedCount());
                        break;
                }
            }
        });

        searchField.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Sends the whole current text on each change, so clearing the field sends an
                // empty query.
                viewModel.updateSearchQuery(s.toString());
            }
        });
    }

    /**
     * Swaps the observed source. It removes every observer this activity registered on the old
     * LiveData, writes the new source's current value at once, and then observes it. The direct
     * write matters because LiveData only delivers to an owner that is at least started, so during
     * onCreate the observer would not fire yet. Passing the same LiveData again removes and
     * re-adds its observer.
     */
    private void updateTotalCount(final TextView counterTv, MutableLiveData<Integer> refreshData) {
        if (observedCount != null) {
            observedCount.removeObservers(this);
        }
        observedCount = refreshData;
        updateTotalCount(counterTv, refreshData.getValue());
        refreshData.observe(this, totalCount -> updateTotalCount(counterTv, totalCount));
    }

    /**
     * A null count is shown as "0"; the label text and the count string are combined through the
     * format_join_new_line resource.
     */
    private void updateTotalCount(final TextView counterTv, Integer count) {
        counterTv.setText(getString(R.string.format_join_new_line,
                getString(R.string.lbl_total), String.valueOf(count != null ? count : 0)));
    }
}
