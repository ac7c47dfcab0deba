package co.fenlafen.android.bounty;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import co.fenlafen.android.R;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.FirebaseUtils;
import co.fenlafen.android.util.SyncFetchUtil;
import co.fenlafen.android.util.Tools;
import co.fenlafen.android.viewmodel.ContestViewModel;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Details of a CONTEST or TRIVIA card, opened by BountyDetailsActivity's intents with the same
 * extras: the card on top and its sub-cards (the contest entries or trivia questions) below,
 * paged by ContestCardsFragment from the activity's ContestViewModel.
 */
public class ContestDetailsActivity extends BaseActivity {

    /**
     * The copy last shown. Each store update is compared against it.
     */
    @Nullable
    private Bounty mLocalBounty;
    @Nullable
    private BountyDetailsFragment mTopFragment;
    private DisplayContext mDisplayContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // As on the other details screens, nothing is shown to a signed-out user.
        if (!Services.get().getUserService().isLoggedIn()) {
            smartFinish();
            return;
        }

        Bundle bundle = getIntent().getExtras();
        mDisplayContext = BundleUtil.getDisplayContextFromBundle(bundle);
        // A default display context is used when the intent carries none.
        if (mDisplayContext == null) {
            mDisplayContext = DisplayContext.builder().build();
        }

        setContentView(R.layout.activity_contest_details);
        initActionBar(true, true);
        setScreenTitle(R.string.title_activity_bounty_detail);

        showProgressDialog();
        // setupScreenContent runs when the fetch ends. The progress dialog stays up until then.
        SyncFetchUtil.fetchArgBounty(this, this, bundle, this::setupScreenContent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Another contest opened over this one: reload with the new extras.
        setIntent(intent);
        Tools.restartActivityWithDelay(this, 0);
    }

    private void setupScreenContent(@Nullable Bounty bounty) {
        hideProgressDialog();
        // The fetch can end after the activity is torn down. A transaction on a destroyed fragment
        // manager would throw.
        if (bounty == null || !bounty.isValid() || getSupportFragmentManager().isDestroyed()) {
            smartFinish();
            return;
        }

        mLocalBounty = bounty;
        setScreenTitle(StringUtils.firstNonEmpty(bounty.getTitle(), getString(R.string.title_activity_bounty_detail)));

        // The sub-cards are loaded once for the activity; the cards fragment shares the model.
        new ViewModelProvider(this).get(ContestViewModel.class).setupWith(bounty);

        mTopFragment = BountyDetailsFragment.newInstance(bounty, mDisplayContext);
        // commitAllowingStateLoss because this callback may run after the state was saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.contest_details_top_container, mTopFragment)
                .replace(R.id.contest_details_cards_container, ContestCardsFragment.newInstance(bounty))
                .commitAllowingStateLoss();

        // Store changes of the card reach the top fragment.
        try {
            FirebaseUtils.setupValueEventListener(this,
                    Services.get().getBountyService().getBountyRef(bounty),
                    this::updateScreenContent, Bounty.class,
                    Bounty::isStoredInFirebase, bounty);
        } catch (BaseService.ValidationException e) {
            // Without the listener the screen keeps the first load and simply gets no updates.
            Timber.w(e, "Cannot listen to contest %s", bounty.getId());
        }
    }

    private void updateScreenContent(Bounty bounty) {
        // Updates identical to the shown copy are skipped, including the store's echo of the first
        // load.
        if (bounty == null || Objects.deepEquals(mLocalBounty, bounty)) {
            return;
        }
        // The outbound flag comes from the first load; fresh copies may not carry it.
        if (mLocalBounty != null) {
            bounty.setOutbound(mLocalBounty.isOutbound());
        }
        mLocalBounty = bounty;
        if (mTopFragment != null) {
            mTopFragment.update(bounty);
        }
    }
}
