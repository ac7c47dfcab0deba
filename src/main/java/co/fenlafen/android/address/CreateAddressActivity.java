/*
 * Hosts CreateAddressFragment in a single-frame layout and passes it the address and a boolean
 * read back from the launch extras. A null address means adding, and the title says so; otherwise
 * the address is edited. Of the two launchers, startActivity always sets the boolean true and
 * expects no result, while startActivityForResult lets the caller choose it and delivers the
 * result to the calling fragment under the given request code.
 */
package co.fenlafen.android.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.BundleUtil;

public class CreateAddressActivity extends BaseActivity {

    public static void startActivity(@NonNull final Activity activity, @Nullable final UserData.Address address) {

        final Intent intent = new Intent(activity, CreateAddressActivity.class);
        final Bundle bundle = new Bundle();
        BundleUtil.addAddressToBundle(bundle, address);
        // Unlike startActivityForResult, this launcher fixes the flag to true.
        BundleUtil.putExtraBoolean(bundle, true);
        intent.putExtras(bundle);

        activity.startActivity(intent);
    }

    public static void startActivityForResult(Fragment fragment, UserData.Address address, boolean isAddressSelect, int REQUEST_CODE) {
        final Intent intent = new Intent(fragment.getContext(), CreateAddressActivity.class);
        final Bundle bundle = new Bundle();
        BundleUtil.addAddressToBundle(bundle, address);
        BundleUtil.putExtraBoolean(bundle, isAddressSelect);
        intent.putExtras(bundle);

        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frame);
        initActionBar(true, true);

        final UserData.Address address = BundleUtil.getAddressFromBundle(getIntent().getExtras());
        setScreenTitle(address == null ? R.string.lbl_add_address : R.string.lbl_edit_address);

        // Only on first creation: after recreation the fragment manager restores the existing
        // fragment, and replacing it would discard its restored state.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_fragment_containers,
                            CreateAddressFragment.newInstance(address,
                                    BundleUtil.getExtraBoolean(getIntent().getExtras())))
                    .commit();
        }
    }
}
