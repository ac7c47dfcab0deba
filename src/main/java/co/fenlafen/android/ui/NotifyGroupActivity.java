/*
 * Hosts a fragment that composes a push notification for a bounty and sends it to a target spec.
 * The caller passes the bounty and target through intent extras. onCreate checks both, then reuses
 * or adds the fragment. It then wires the fragment's listener to send the notification and close
 * the screen.
 */
package co.fenlafen.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.BundleUtil;

public class NotifyGroupActivity extends BaseActivity {
    private static final String FRAGMENT_TAG = NotifyGroupFragment.class.getSimpleName();
    protected static final String EXTRA_TARGET_SPEC = "EXTRA_TARGET_SPEC";

    /**
     * Packs the bounty into a bundle with BundleUtil and adds the target under EXTRA_TARGET_SPEC;
     * onCreate reads both back from the same extras.
     */
    public static void startActivity(BaseActivity baseActivity, Bounty bounty, String target) {
        Intent intent = new Intent(baseActivity, NotifyGroupActivity.class);
        Bundle extras = BundleUtil.bountyToBundle(bounty);
        extras.putString(EXTRA_TARGET_SPEC, target);
        intent.putExtras(extras);
        baseActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frame);

        Bounty bounty = BundleUtil.getBountyFromBundle(getIntent().getExtras());
        String target = getIntent().getExtras().getString(EXTRA_TARGET_SPEC);
        // Without a bounty or target there is nothing to send, so the screen reports an error and
        // closes before any fragment is added.
        if (bounty == null || target == null) {
            Salute.error(this, R.string.error_field_required, Toast.LENGTH_SHORT).show();
            smartFinish();
            return;
        }

        initActionBar(true, true);
        setScreenTitle(R.string.push_notification_title);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG);
        // After a configuration change the fragment manager restores the fragment by its tag, so a
        // new one is added only on first creation.
        if (fragment == null) {
            fragment = NotifyGroupFragment.newInstance(bounty, target);
            fm.beginTransaction().add(R.id.frame_fragment_containers, fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        }

        NotifyGroupFragment notifyGroupFragment = (NotifyGroupFragment) fragment;
        // The listener is set on every creation, including when the fragment was restored, so
        // sending always uses this activity instance and the target from its intent.
        notifyGroupFragment.setListener((message, identityMode) -> {

            // The identity mode picked in the fragment decides which identity type the
            // notification is sent under.
            Services.get().getSystemService().sendPushNotification(
                identityMode.getIdentityTypeAsEnum(), target, message);

            Salute.info(NotifyGroupActivity.this, R.string.group_notification_sent, Toast.LENGTH_LONG).show();
            finish();
        });
    }
}
