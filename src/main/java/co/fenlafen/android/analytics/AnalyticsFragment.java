/*
 * Draws the invite counts for the chosen range as a grouped bar chart with three series per date,
 * and shows each series' total in text views. It observes the activity-scoped AnalyticsViewModel:
 * a loading flag toggles the progress bar, and each report list rebuilds the chart entries, the
 * x-axis date labels and the totals. The first report creates the three data sets; later reports
 * put new values into those same sets. onCreateView binds the views and runs setupChart, and it
 * must come before the observers in onViewCreated because they use those views.
 */
package co.fenlafen.android.analytics;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import co.fenlafen.android.R;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;

import timber.log.Timber;

public class AnalyticsFragment extends Fragment {
    private static final int GROUPS = 3;
    /**
     * Group width = 3 × (BAR_WIDTH + BAR_SPACE) + the 0.25 group space passed to groupBars, which
     * is 3 × 0.25 + 0.25 = 1.0. So each date's group fills exactly one x unit, matching the x-axis
     * granularity of 1.
     */
    private static final float BAR_WIDTH = 0.2f;
    private static final float BAR_SPACE = 0.05f;

    private BarChart chart;
    private ProgressBar mProgress;
    private TextView mRegisteredTv;
    private TextView mProfileTv;
    private TextView mHiredTv;

    public static AnalyticsFragment newInstance() {
        return new AnalyticsFragment();
    }

    private void setProgressVisible(boolean visible) {
        // Guards calls that arrive before onCreateView has bound the progress bar.
        if (mProgress == null) {
            return;
        }

        mProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setupChart() {
        // scaling can now only be done on x- and y-axis separately
        chart.setPinchZoom(false);
        chart.setDrawBarShadow(false);
        chart.setDrawGridBackground(false);

        Description desc = chart.getDescription();
        desc.setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        // One label per x unit, meaning one per report entry; centered labels sit under the middle
        // of each bar group.
        xAxis.setGranularity(1f);
        xAxis.setCenterAxisLabels(true);
        xAxis.setTypeface(Typeface.SANS_SERIF);
        xAxis.setTextSize(5);

        YAxis leftAxis = chart.getAxisLeft();
        // Counts are whole numbers, so the left axis steps by at least 1 and starts at 0.
        leftAxis.setGranularity(1f);
        leftAxis.setDrawGridLines(false);
        // Leaves 35% headroom above the tallest bar, where the legend is drawn inside the top
        // right corner.
        leftAxis.setSpaceTop(35f);
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(true);
        l.setTypeface(Typeface.SANS_SERIF);
        l.setYOffset(0f);
        l.setXOffset(10f);
        l.setYEntrySpace(0f);
        l.setTextSize(10f);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_analytics, container, false);

        chart = rootView.findViewById(R.id.analytics_chart);
        setupChart();

        mProgress = rootView.findViewById(R.id.analytics_progress_bar);
        mRegisteredTv = rootView.findViewById(R.id.analytics_registered_tv);
        mProfileTv = rootView.findViewById(R.id.analytics_profile_tv);
        mHiredTv = rootView.findViewById(R.id.analytics_hired_tv);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnalyticsViewModel viewModel = new ViewModelProvider(requireActivity()).get(AnalyticsViewModel.class);

        // A null loading value counts as not loading.
        viewModel.getInvitesGraphLoading().observe(getViewLifecycleOwner(), loading -> setProgressVisible(loading == null ? false : loading));
        viewModel.getInvitesGraphReport().observe(getViewLifecycleOwner(), report -> {
            Timber.d("analytics graph report: [%s]", report);
            ArrayList<BarEntry> entriesRegistered = new ArrayList<>();
            ArrayList<BarEntry> entriesProfile = new ArrayList<>();
            ArrayList<BarEntry> entriesHired = new ArrayList<>();

            int registeredTotal = 0;
            int profileTotal = 0;
            int hiredTotal = 0;

            // Report index i becomes the x value of all three bars for that date, and the totals
            // add up the raw counts. An empty report leaves every set empty and all totals at 0.
            for (int i = 0; i < report.size(); i++) {
                AnalyticsViewModel.AnalyticsInvitesGraphEntry entry = report.get(i);
                float x = i;
                entriesRegistered.add(new BarEntry(x, entry.getRegistered()));
                entriesProfile.add(new BarEntry(x, entry.getProfile()));
                entriesHired.add(new BarEntry(x, entry.getHired()));

                registeredTotal += entry.getRegistered();
                profileTotal += entry.getProfile();
                hiredTotal += entry.getHired();
            }

            ValueFormatter dateFormatter = new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // Axis values are cast to int, which truncates toward zero. For example, 2.0
                    // maps to report.get(2).date, and an index outside the report gives an empty
                    // label.
                    int index = (int) value;
                    String date = (index >= 0 && report.size() > index) ? report.get(index).date : "";
                    Timber.i("getFormattedValue %d -> %s", index, date);
                    return date;
                }
            };

            chart.getXAxis().setValueFormatter(dateFormatter);

            // The reuse path expects the existing data to hold exactly the three sets built below,
            // in the order registered, profile, hired. Only their entries are replaced, and the
            // data and chart are told to recompute.
            if (chart.getData() != null &&
                    chart.getData().getDataSetCount() > 0) {
                BarDataSet setRegistered = (BarDataSet) ((BarData) chart.getData()).getDataSetByIndex(0);
                BarDataSet setProfile = (BarDataSet) ((BarData) chart.getData()).getDataSetByIndex(1);
                BarDataSet setHired = (BarDataSet) ((BarData) chart.getData()).getDataSetByIndex(2);
                setRegistered.setValues(entriesRegistered);
                setProfile.setValues(entriesProfile);
                setHired.setValues(entriesHired);

                chart.getData().notifyDataChanged();
                chart.notifyDataSetChanged();
            } else {
                // First report: builds the three sets with their legend labels and the first three
                // material colors, in the order the reuse path depends on.
                BarDataSet setRegistered = new BarDataSet(entriesRegistered, getString(R.string.lbl_inactive));
                setRegistered.setColor(ColorTemplate.MATERIAL_COLORS[0]);

                BarDataSet setProfile = new BarDataSet(entriesProfile, getString(R.string.lbl_active));
                setProfile.setColor(ColorTemplate.MATERIAL_COLORS[1]);

                BarDataSet setHired = new BarDataSet(entriesHired, getString(R.string.lbl_hired));
                setHired.setColor(ColorTemplate.MATERIAL_COLORS[2]);

                BarData data = new BarData(setRegistered, setProfile, setHired);
                // Bars with zero or negative values get no value label.
                data.setValueFormatter(new InvitesBarDataValueFormatter());
                data.setValueTypeface(Typeface.SANS_SERIF);

                chart.setData(data);
            }

            // specify the width each bar should have
            chart.getBarData().setBarWidth(BAR_WIDTH);

            // group the three data sets side by side for each x value
            chart.groupBars(0f, 0.25f, BAR_SPACE);

            // Bar width and grouping run for every report because the new entries start at x = i
            // and groupBars moves them into their slots; invalidate then redraws the chart.
            chart.invalidate();

            // The totals shown are sums over every entry in the report.
            mRegisteredTv.setText(String.valueOf(registeredTotal));
            mProfileTv.setText(String.valueOf(profileTotal));
            mHiredTv.setText(String.valueOf(hiredTotal));
        });
    }

}
