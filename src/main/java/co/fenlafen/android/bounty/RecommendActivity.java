/*
 * Hosts RecommendFragment for one bounty on a single-frame screen titled for recommending.
 */
package co.fenlafen.android.bounty;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import co.fenlafen.android.R;
import co.fenlafen.android.dialogs.RecommendFragment;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.BundleUtil;

import timber.log.Timber;

public class RecommendActivity extends BaseActivity {

    /**
     * Bundles the bounty with BundleUtil.addBountyToBundle; onCreate reads it back with
     * getBountyFromBundle.
     */
    public static void startActivity(@NonNull BaseActivity pActivity, @NonNull Bounty pBounty) {
        Intent i = new Intent(pActivity, RecommendActivity.class);
        Bundle extras = new Bundle();
        BundleUtil.addBountyToBundle(extras, pBounty);
        i.putExtras(extras);
        pActivity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        setContentView(R.layout.activity_single_frame);


        initActionBar(true, true);
        setScreenTitle(R.string.lbl_recommend);

        // With no bounty in the extras, the screen logs, shows the rebounty error title as a
        // message and finishes without adding a fragment.
        Bounty bounty = BundleUtil.getBountyFromBundle(getIntent().getExtras());
        if (bounty == null) {
            Timber.e("Missing bounty in recommend activity");
            showMessage(getString(R.string.rebounty_error_title));
            smartFinish();
            return;
        }

        // The fragment is added only on the first onCreate; after a configuration change the
        // restored fragment is kept. commitAllowingStateLoss avoids a crash if state has already been saved.
        if (pSavedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frame_fragment_containers, RecommendFragment.newInstance(bounty)).commitAllowingStateLoss();
        }
    }

}
