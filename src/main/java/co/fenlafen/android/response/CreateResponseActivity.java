package co.fenlafen.android.response;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyUtils;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.BundleUtil;

/**
 * Activity that when started, allows user to create a {@link BountyResponse}
 */
public class CreateResponseActivity extends BaseActivity {

    /**
     * Request code used to start this activity with startActivityForResult when the bounty is not stored in Firebase - the result intent includes the bounty.
     */
    public static final int REQ_CODE_CREATE_RESPONSE = 1;

    /**
     * The fragment is looked up by this tag after recreation so the retained instance is reused
     * rather than added twice.
     */
    private static final String FRAGMENT_TAG = CreateResponseFragment.class.getSimpleName();

    private CreateResponseFragment mFragment;

    /**
     * Navigates to a new activity (CreateResponse)
     *
     * @param activity source activity
     * @param bounty   to generate a response for
     * @param response to edit (when inline editing)
     */
    public static void navigate(BaseActivity activity, @NonNull Bounty bounty, @Nullable BountyResponse response) {
        navigate(activity, bounty, response, false);
    }

    /**
     * extra is stored in the bundle and read by the fragment to decide whether to open the bounty
     * details after creating a response.
     */
    private static void navigate(BaseActivity activity, @NonNull Bounty bounty, @Nullable BountyResponse response, boolean extra) {
        Intent intent = new Intent(activity, CreateResponseActivity.class);
        Bundle b = BundleUtil.bountyToBundle(bounty);
        if (response != null) {
            BundleUtil.addBountyResponseToBundle(b, response);
        }
        BundleUtil.putExtraBoolean(b, extra);
        intent.putExtras(b);
        // A bounty not stored in Firebase must come back to the caller in the result intent, so
        // only then is a result requested.
        if (bounty.isStoredInFirebase()) {
            activity.startActivity(intent);
        } else
            activity.startActivityForResult(intent, REQ_CODE_CREATE_RESPONSE);
    }

    /**
     * Navigates to a new activity (CreateResponse) with added intent extra flag
     *
     * @param activity source activity
     * @param bounty   to generate a response for
     * @param extra    additional flag describing origin of call
     */
    public static void navigate(BaseActivity activity, @NonNull Bounty bounty, boolean extra) {
        navigate(activity, bounty, null, extra);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the fragment's attachments handler receives picker results. mFragment is
        // null if onCreate finished early for a missing bounty.
        mFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frame);

        Bounty bounty = BundleUtil.getBountyFromBundle(getIntent().getExtras());

        // Without a bounty there is nothing to reply to; the activity closes before any fragment
        // is created.
        if (bounty == null) {
            Salute.error(this, R.string.missing_bounty_in_reply, Toast.LENGTH_SHORT).show();
            smartFinish();
            return;
        }

        initActionBar(true, true);

        setScreenTitle(BountyUtils.getReplyTitle(bounty));
        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment != null) {
            mFragment = (CreateResponseFragment) fragment;
        } else {
            mFragment = CreateResponseFragment.newInstance(bounty, BundleUtil.getBountyResponseFromBundle(getIntent().getExtras()), BundleUtil.getExtraBoolean(getIntent().getExtras()));
            // commitAllowingStateLoss lets the add go through even if state was already saved; the
            // fragment can then be lost, with no exception.
            getSupportFragmentManager().beginTransaction().add(R.id.frame_fragment_containers, mFragment, FRAGMENT_TAG).commitAllowingStateLoss();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
