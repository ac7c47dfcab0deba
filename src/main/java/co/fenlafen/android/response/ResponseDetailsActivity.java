/*
 * Shows the details of one bounty response. onCreate reads intent extras and loads the bounty and
 * response through SyncFetchUtil, taking one of two paths depending on a "retracted" flag.
 * handleResults then sets the title and adds ResponseDetailsFragment, or closes the screen if data
 * is missing. The time handleResults sets is what onDestroy later uses to report how long the
 * response was viewed. A DELETE action received as an event also closes the screen.
 */
package co.fenlafen.android.response;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.EntityType;
import co.fenlafen.android.model.UserActionType;
import co.fenlafen.android.routing.ResponseRoute;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.SyncFetchUtil;

import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class ResponseDetailsActivity extends BaseActivity {

    /**
     * Stays 0 unless handleResults succeeds, which stops onDestroy from reporting a view for a
     * screen that never showed a response.
     */
    private long detailsStartTimestamp;

    private BountyResponse mBountyResponse;

    /**
     * Every ResponseAction delivered here is logged, but only DELETE closes the screen.
     */
    @Subscribe
    public void on(ResponseAction action) {
        Timber.d("Received action [%s]", action.name());

        if (action == ResponseAction.DELETE) {
            finish();
        }
    }

    private void handleResults(@Nullable Bounty bty,
                               @Nullable BountyResponse res,
                               boolean outbound) {
        // If either value is missing, the screen shows a message and closes without adding the
        // fragment. The timestamp stays 0, so no view is tracked.
        if (bty == null || res == null) {
            Salute.info(this, "Missing bounty or bountyResponse", Toast.LENGTH_SHORT).show();
            smartFinish();
            return;
        }

        // MATCH bounties use the comment-details title, and all other types use the
        // response-details title.
        setScreenTitle(bty.getTypeAsEnum() == Bounty.BountyType.MATCH ? R.string.lbl_comment_details : R.string.lbl_response_details);
        refreshActionBarColors();

        // The outbound flag from the extras is set on the bounty before the bounty goes to the
        // fragment.
        bty.setOutbound(outbound);
        mBountyResponse = res;
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.frame_fragment_containers, ResponseDetailsFragment.newInstance(bty, mBountyResponse))
                .commitAllowingStateLoss();

        detailsStartTimestamp = System.currentTimeMillis();

        // An edit route opens the edit view over the details, once.
        if (getIntent().getBooleanExtra(ResponseRoute.EXTRA_EDIT, false)) {
            // Removing the extra from this activity's intent stops a later handleResults call from
            // opening the edit screen again.
            getIntent().removeExtra(ResponseRoute.EXTRA_EDIT);
            CreateResponseActivity.navigate(this, bty, res);
        }
    }

    @NonNull
    public static Intent newIntent(@NonNull Context context,
                                   @NonNull Bounty bounty,
                                   @NonNull BountyResponse response) {
        // Packs the bounty and response into one bundle through BundleUtil; these extras are what
        // onCreate reads back.
        Intent intent = new Intent(context, ResponseDetailsActivity.class);
        Bundle bundle = new Bundle();
        BundleUtil.addBountyToBundle(bundle, bounty);
        BundleUtil.addBountyResponseToBundle(bundle, response);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_frame);
        initActionBar(true, true);

        Bundle bundle = getIntent().getExtras();
        boolean fetchRet = false;
        if (bundle != null) {
            // When "retracted" is true, only the bounty is fetched. The response is then looked up
            // among its outbound responses by the id in the bundle, and a missing entry or a null
            // map yields null, which handleResults treats as missing.
            fetchRet = bundle.getBoolean("retracted");
        }

        // With no extras at all, outbound is false.
        final boolean outbound = bundle != null && bundle.getBoolean("outbound");

        if (fetchRet) {
            SyncFetchUtil.fetchArgBounty(this, this, bundle, bty -> handleResults(bty,
                    (bty != null && bty.getOutboundResponses() != null) ? bty.getOutboundResponses().get(BundleUtil.getResponseIdFromBundle(bundle)) : null,
                    outbound));
        } else {
            // The fetch result may be null, and then both values passed on are null.
            SyncFetchUtil.fetchArgBountyAndResponse(this, this, bundle, res -> handleResults(res != null ? res.getBounty() : null, res != null ? res.getResponse() : null, outbound));
        }

    }

    @Override
    protected void onDestroy() {

        // Reports only when a response was actually shown.
        if (detailsStartTimestamp > 0 && mBountyResponse != null) {
            long elapsed = System.currentTimeMillis() - detailsStartTimestamp;

            // Records a VIEW of the response with its start time and duration in milliseconds. For
            // example, a screen closed 4500 ms after the fragment was added reports an elapsed
            // time of 4500.
            Services.get().getUserService().trackUserAction(UserActionType.VIEW, EntityType.RESPONSE, mBountyResponse.getId(), detailsStartTimestamp, elapsed);
        }

        super.onDestroy();
    }

}
