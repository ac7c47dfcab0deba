/*
 * Shows one match: it loads the match Bounty from the intent extras behind a progress dialog, then
 * fills a preview header and a tabbed pager with events, comments or highlights, and stats and
 * lineup tabs when the data has them. After loading it listens on the match's database node; each
 * change is read as a Card, and its bounty goes through updateContent, which skips equal data and
 * passes new data to the preview and the pager adapter. The listener is registered inside
 * prepareScreenContent only after mLocalBounty and mIsMainMatch are set. A switch toggles football
 * notifications in the user's settings and is hidden once the match status counts as finished.
 */
package co.fenlafen.android.isports;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import co.fenlafen.android.R;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.response.BountyResponsesFragment;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.MatchPreviewLayout;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.ui.SwitchWDrawableView;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.FirebaseUtils;
import co.fenlafen.android.util.SyncFetchUtil;
import co.fenlafen.android.util.TabSelectedListener;
import co.fenlafen.android.util.UpdatableTabbedPagerAdapter;
import co.fenlafen.android.util.ViewUtils;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.Objects;

import timber.log.Timber;

public class MatchDetailsActivity extends BaseActivity {

    /**
     * Listens on the match card node; a snapshot that yields no Card is ignored, and database
     * errors are only logged.
     */
    private final ValueEventListener mMatchCardListener = new ValueEventListener() {
        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            Timber.e(error.getMessage());
        }

        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            Card card = DataUtils.getValue(dataSnapshot, Card.class);
            if (card != null) {
                applyBounty(MatchDetailsActivity.this, card.getBounty());
            }
        }
    };
    private UpdatableTabbedPagerAdapter<Bounty> updatableTabbedPagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MatchPreviewLayout mMatchPreviewLayout;
    private SwitchWDrawableView mMatchNotificationsSwitch;
    private DisplayContext mDisplayContext;
    /**
     * Taken from the first loaded bounty and written onto every later one, so the main-match flag
     * carries over into incoming updates.
     */
    private boolean mIsMainMatch;
    private Bounty mLocalBounty;

    /**
     * Lets the anonymous listener route a bounty into the private updateContent of the given
     * activity.
     */
    static void applyBounty(MatchDetailsActivity matchDetailsActivity, Bounty bounty) {
        matchDetailsActivity.updateContent(bounty);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.match_details_layout);
        initActionBar(true, true);
        setScreenTitle(R.string.lbl_match_details);

        // Grab display context
        mDisplayContext = BundleUtil.getDisplayContextFromBundle(getIntent().getExtras());

        tabLayout = findViewById(R.id.match_details_tabs);
        viewPager = findViewById(R.id.match_details_viewpager);

        updatableTabbedPagerAdapter = new UpdatableTabbedPagerAdapter<>(getSupportFragmentManager(), tabLayout);
        viewPager.setAdapter(updatableTabbedPagerAdapter);
        // Keeps pager and tabs in step both ways: swiping selects the tab, and the tab listener
        // below moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabSelectedListener() {
            @Override
            protected void handleTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
        });
        tabLayout.setPadding(ViewUtils.dpToPx(this, 7), 0, 0, 0);

        mMatchPreviewLayout = findViewById(R.id.match_details_preview_layout);
        mMatchNotificationsSwitch = findViewById(R.id.match_details_notifications_switch);
        BaseSettings.NotificationInfo notificationInfo = Services.get().getUserService().getSettings()
                .getNotificationInfo(BaseSettings.NotificationType.FOOTBALL);
        // A missing setting counts as enabled: the switch starts checked unless a FOOTBALL entry
        // exists with a state other than ENABLE.
        mMatchNotificationsSwitch.setChecked(notificationInfo == null || notificationInfo.getStateAsEnum() == BaseSettings.NotificationState.ENABLE);
        mMatchNotificationsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Salute.info(MatchDetailsActivity.this, isChecked ? R.string.msg_match_notifications_on : R.string.msg_match_notifications_off).show();
            // The setting written is the account-wide FOOTBALL type, not one tied to this match.
            Services.get().getUserService().updateNotificationState(BaseSettings.NotificationType.FOOTBALL, isChecked ? BaseSettings.NotificationState.ENABLE : BaseSettings.NotificationState.DISABLE);
        });

        showProgressDialog();
        // prepareScreenContent receives the result and hides the progress dialog shown just above.
        SyncFetchUtil.fetchArgBounty(this, this, this.getIntent().getExtras(), this::prepareScreenContent);
    }

    private void prepareScreenContent(Bounty bounty) {
        hideProgressDialog();

        mLocalBounty = bounty;
        // A failed fetch ends the activity with an error message before any tab or listener is set
        // up.
        if (mLocalBounty == null) {
            Salute.error(this, R.string.empty_error_message).show();
            finish();
            return;
        }

        mIsMainMatch = mLocalBounty.getMatchInfo().isMainMatch();

        mMatchPreviewLayout.setBounty(mLocalBounty, false);

        // Events is added first and comments or highlights second; the initial page selection
        // below depends on this order.
        updatableTabbedPagerAdapter.addFragment(MatchEventsFragment.newInstance(mLocalBounty), getString(R.string.lbl_events));
        updatableTabbedPagerAdapter.addFragment(BountyResponsesFragment.newInstance(mLocalBounty), getString(mDisplayContext.isHasHighlights() ? R.string.highlights : R.string.comments));
        // The stats tab is added only for a non-null, non-empty stats collection, and the lineup
        // tab for any non-null lineups.
        if (mLocalBounty.getMatchInfo().getStats() != null && !mLocalBounty.getMatchInfo().getStats().isEmpty()) {
            updatableTabbedPagerAdapter.addFragment(MatchStatsFragment.newInstance(mLocalBounty), getString(R.string.lbl_stats));
        }
        if (mLocalBounty.getMatchInfo().getLineups() != null) {
            updatableTabbedPagerAdapter.addFragment(MatchLineupFragment.newInstance(mLocalBounty), getString(R.string.lbl_lineup));
        }
        // The tab strip stays hidden until the adapter holds more than one page; showing it also
        // clears the pager padding.
        if (updatableTabbedPagerAdapter.getCount() > 1) {
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setPadding(0, 0, 0, 0);
        }

        DatabaseReference cardReference = Services.get().getBountyService().getCompanySpecialRef(Bounty.BountyType.MATCH).child(mLocalBounty.getId());
        // Listen for any changes in the match details.
        FirebaseUtils.setupValueEventListener(this, cardReference, mMatchCardListener, false);

        // Determine whether the match notification switch is visible or hidden.
        refreshMatchNotificationsSwitchState();

        // Determine whether to show comments initially.
        if (mDisplayContext.getLocation() == DisplayLocation.MATCH_COMMENTS) {
            // Index 1 is the comments or highlights page, because events is always added before
            // it.
            viewPager.setCurrentItem(1);
        }
    }

    private void refreshMatchNotificationsSwitchState() {
        // If the match has finished then don't show the match notifications switch.
        ISports.MatchStatus status = ISports.MatchStatus.asEnum(mLocalBounty.getMatchInfo().getStatus());
        // Runs on load and after every update, so the switch disappears as soon as a finished
        // status arrives.
        mMatchNotificationsSwitch.setVisibility(status.isFinished() ? View.GONE : View.VISIBLE);
    }

    private void updateContent(Bounty bounty) {
        if (bounty != null && bounty.getMatchInfo() != null) {
            // Data equal to the current bounty is dropped, so the preview and tabs are not
            // refreshed for unchanged content.
            if (Objects.deepEquals(mLocalBounty, bounty)) {
                Timber.i("updateContent received same content, ignore");
                return;
            }
            mLocalBounty = bounty;
            // Incoming data may carry a different main-match flag, so the value captured at load
            // time is restored.
            mLocalBounty.getMatchInfo().setMainMatch(mIsMainMatch);
            refreshMatchNotificationsSwitchState();
            mMatchPreviewLayout.setBounty(mLocalBounty, false);

            if (updatableTabbedPagerAdapter != null) {
                // The adapter hands the new bounty to its pages.
                updatableTabbedPagerAdapter.updateContent(mLocalBounty);
            }
        }
    }

}
