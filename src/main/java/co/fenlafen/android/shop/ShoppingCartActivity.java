/*
 * Shows the cart screen: a single-frame activity, started for a result, that loads
 * ShoppingCartFragment for the signed-in user's cart id and optionally passes along a selected
 * order id from the launching intent.
 */
package co.fenlafen.android.shop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BaseCreateActivity;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.BundleUtil;

public class ShoppingCartActivity extends BaseActivity {
    public static void startActivity(FragmentActivity activity) {
        startActivity(activity, null);
    }

    public static void startActivity(FragmentActivity activity, @Nullable String orderId) {
        Intent intent = new Intent(activity, ShoppingCartActivity.class);
        // A null or empty id adds no extras to the intent.
        if (!TextUtils.isEmpty(orderId)) {
            Bundle bundle = new Bundle();
            BundleUtil.putExtraString(bundle, orderId);
            intent.putExtras(bundle);
        }
        // The result comes back to the caller's onActivityResult under REQ_CODE_SHOPPING_CART.
        activity.startActivityForResult(intent, BaseCreateActivity.REQ_CODE_SHOPPING_CART);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_frame);
        initActionBar(true, true);
        setScreenTitle(R.string.lbl_cart);

        String selectedOrderId = BundleUtil.getExtraString(getIntent().getExtras());

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing one and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            String cartId = Services.get().getUserService().getMyShoppingCartId();

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_fragment_containers, ShoppingCartFragment.newInstance(cartId, selectedOrderId))
                    .commit();
        }
    }
}
