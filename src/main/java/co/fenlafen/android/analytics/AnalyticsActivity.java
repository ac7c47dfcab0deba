/*
 * Runs the analytics screen: two pager tabs, an invite chart and an invitee list, share one
 * AnalyticsViewModel, and the activity adds a start/end date pair and a range option picked from a
 * bottom sheet. Each change to a date or to the option goes through refreshContent. refreshContent
 * reads both dates from the date views' tags, passes them through DateUtil.getMidnightTime and
 * asks the view model to reload with the option's sub-type. onCreate must run before
 * refreshContent, since it binds the text views and seeds the dates. Admin status is read once,
 * when the activity object is built, and decides what the options sheet gets and whether settings
 * events recolor the action bar icons.
 */
package co.fenlafen.android.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import co.fenlafen.android.R;
import co.fenlafen.android.events.SettingsChangeEvent;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.AnalyticsTypeBottomFragment;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.TabbedPagerAdapter;
import co.fenlafen.android.util.ActionBarIconsHandler;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.DateUtil;
import co.fenlafen.android.util.ViewUtils;

import com.google.android.material.tabs.TabLayout;

import java.util.concurrent.atomic.AtomicReference;

import org.joda.time.DateTime;

import timber.log.Timber;

public class AnalyticsActivity extends BaseActivity {

    /**
     * Holds the resolved AnalyticsViewModel, or the reference itself as a marker for a null
     * result; it is typed Object so both can be stored.
     */
    private final AtomicReference<Object> viewModel = new AtomicReference<>();

    /**
     * Filled on the first call to getActionBarIconsHandler and reused after that.
     */
    private final AtomicReference<Object> actionBarIconsHandler = new AtomicReference<>();

    // Lazily created on first access (double-checked locking)
    public ActionBarIconsHandler getActionBarIconsHandler() {
        Object value = actionBarIconsHandler.get();
        if (value == null) {
            synchronized (actionBarIconsHandler) {
                value = actionBarIconsHandler.get();
                if (value == null) {
                    value = new ActionBarIconsHandler(this);
                    actionBarIconsHandler.set(value);
                }
            }
        }
        return (ActionBarIconsHandler) (value == actionBarIconsHandler ? null : value);
    }

    // Lazily created on first access; a null result is cached as the reference itself
    public AnalyticsViewModel getViewModel() {
        Object value = viewModel.get();
        if (value == null) {
            synchronized (viewModel) {
                value = viewModel.get();
                if (value == null) {
                    // A ViewModelProvider scoped to this activity returns the same instance the
                    // tab fragments get through requireActivity(), so requests made here reach
                    // their observers.
                    value = new ViewModelProvider(this).get(AnalyticsViewModel.class);
                    if (value == null) {
                        value = viewModel;
                    }
                    viewModel.set(value);
                }
            }
        }
        // The marker maps back to null, so callers get either the view model or null.
        return (AnalyticsViewModel) (value == viewModel ? null : value);
    }

    public static void startActivity(Context context) {
        Intent i = new Intent(context, AnalyticsActivity.class);
        context.startActivity(i);
    }

    private TextView mRangeTv;
    private TextView mStartDate;
    private TextView mEndDate;
    private AnalyticsTypeBottomFragment.AnalyticsTypeOption mCurrentOption;
    /**
     * Evaluated when the activity object is constructed, before onCreate, and never re-read, so
     * admin changes made while the screen is open are not seen.
     */
    final boolean isAdmin = Services.get().getUserService().isAdmin();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.analytics_layout);
        initActionBar(true, true);
        setScreenTitle(R.string.drawer_item_analytics);

        TabLayout tabLayout = findViewById(R.id.tabbed_tab_layout);
        ViewPager serviceListPager = findViewById(R.id.tabbed_view_pager);
        serviceListPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.view_pager_page_margins));
        // With only two pages, a limit of 2 keeps both tab fragments and their views in memory.
        serviceListPager.setOffscreenPageLimit(2);

        TabbedPagerAdapter pagerAdapter = new TabbedPagerAdapter(getSupportFragmentManager(), tabLayout);

        AnalyticsFragment analyticsFragment = AnalyticsFragment.newInstance();
        pagerAdapter.addFragment(analyticsFragment, getString(R.string.lbl_invites));

        AnalyticsInviteesFragment analyticsInviteesFragment = new AnalyticsInviteesFragment();
        pagerAdapter.addFragment(analyticsInviteesFragment, getString(R.string.lbl_invitees_list));

        serviceListPager.setAdapter(pagerAdapter);
        ViewUtils.linkViewPagerToTabLayout(serviceListPager, tabLayout);

        mRangeTv = findViewById(R.id.analytics_range_tv);

        mStartDate = findViewById(R.id.analytics_start_date_tv);
        mEndDate = findViewById(R.id.analytics_end_date_tv);
        // Each date view opens a date editor; its callback reruns refreshContent, which reads the
        // date back from the view's tag.
        mStartDate.setOnClickListener(v -> ViewUtils.editDate(mStartDate, getString(R.string.lbl_start_date), false, () -> refreshContent()));
        mEndDate.setOnClickListener(v -> ViewUtils.editDate(mEndDate, getString(R.string.lbl_end_date), false, () -> refreshContent()));

        // Seeds a default window from one month ago to now before the first load.
        ViewUtils.updateDisplayedDate(mStartDate, DateTime.now().minusMonths(1).getMillis());
        ViewUtils.updateDisplayedDate(mEndDate, DateTime.now().getMillis());
        refreshContent();
    }

    private String getRangeText() {
        // No option and the NONE option are treated alike: they give the plain prompt here and an
        // empty sub-type in getSubType.
        if (mCurrentOption == null || mCurrentOption == AnalyticsTypeBottomFragment.AnalyticsTypeOption.NONE) {
            return getString(R.string.lbl_select_range);
        } else {
            // Otherwise the option's own label and the prompt are filled into msg_footer_fmt.
            return getString(R.string.msg_footer_fmt,
                    getString(mCurrentOption.labelId),
                    getString(R.string.lbl_select_range));
        }
    }

    private String getSubType() {
        if (mCurrentOption == null || mCurrentOption == AnalyticsTypeBottomFragment.AnalyticsTypeOption.NONE) {
            return "";
        } else {
            return mCurrentOption.subType.name();
        }
    }

    private void refreshContent() {
        mRangeTv.setText(getRangeText());

        // The tags must be Long epoch millis; a tag of any other type throws ClassCastException
        // here.
        final Long startDate = mStartDate.getTag() == null ? null : (Long) mStartDate.getTag();
        final Long endDate = mEndDate.getTag() == null ? null : (Long) mEndDate.getTag();

        // Both dates must be present and non-zero, or no request is made and only a debug line is
        // logged; the range label above is updated either way.
        if (startDate != null && startDate != 0L && endDate != null && endDate != 0L) {
            // Both ends go through DateUtil.getMidnightTime before they reach the view model.
            final Long midnightStart = DateUtil.getMidnightTime(startDate);
            final Long midnightEnd = DateUtil.getMidnightTime(endDate);
            getViewModel().refreshContent(midnightStart, midnightEnd, getSubType());
        } else {
            Timber.d("downloadReport invalid dates: " +
                    "startDate=%s, " +
                    "endDate=%s", startDate, endDate);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ViewUtils.inflateConfigMenu(this,
                menu,
                getMenuInflater(),
                getActionBarIconsHandler());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.config_icon) {
            // Opens the range sheet with the current option preselected and passes isAdmin along;
            // the chosen option replaces mCurrentOption and triggers a reload.
            AnalyticsTypeBottomFragment.show(
                    this,
                    mCurrentOption,
                    (option, ignore) -> {
                        mCurrentOption = option;
                        refreshContent();
                    },
                    isAdmin);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void on(SettingsChangeEvent event) {
        super.on(event);

        // Non-admins stop after the base handling.
        if (!isAdmin) {
            return;
        }

        // The icon refresh is handed to AppUtil.executeIfMemberOf together with the event's reason
        // and the two listed reasons, COMPANY_SETTINGS and SYSTEM_SETTINGS.
        AppUtil.executeIfMemberOf(
                () -> getActionBarIconsHandler().refreshIconsColor(),
                event.getReason(),
                SettingsChangeEvent.Reason.COMPANY_SETTINGS,
                SettingsChangeEvent.Reason.SYSTEM_SETTINGS);
    }
}
