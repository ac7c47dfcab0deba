/*
 * Hosts MyAddressesFragment in a single-frame layout and passes it the boolean from the launch
 * extras, which the list adapter uses as its select mode. startActivity sends no extras, while
 * startActivityForResult sets the flag to true, so tapping an address returns it to the calling
 * fragment under the request code and closes this screen.
 */
package co.fenlafen.android.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.BundleUtil;

public class MyAddressesActivity extends BaseActivity {

    public static void startActivity(@NonNull final Context packageContext) {
        packageContext.startActivity(new Intent(packageContext, MyAddressesActivity.class));
    }

    public static void startActivityForResult(Fragment fragment, int REQUEST_CODE) {
        final Intent intent = new Intent(fragment.getContext(), MyAddressesActivity.class);
        final Bundle bundle = new Bundle();
        BundleUtil.putExtraBoolean(bundle, true);
        intent.putExtras(bundle);

        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frame);
        initActionBar(true, true);
        setScreenTitle(R.string.lbl_my_addresses);

        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // it.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_fragment_containers,
                            MyAddressesFragment.newInstance(BundleUtil.getExtraBoolean(getIntent().getExtras())))
                    .commit();
        }
    }
}
