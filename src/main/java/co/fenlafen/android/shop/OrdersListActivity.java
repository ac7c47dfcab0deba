/*
 * Hosts an OrdersListFragment in a single-frame layout. One boolean extra chooses between the
 * user's own order history and received orders, which sets the title and is passed to the
 * fragment. startActivity launches the screen for result with REQ_CODE_ORDER_HISTORY, so the
 * caller receives the RESULT_OK that the fragment sets from its empty-state button.
 */
package co.fenlafen.android.shop;

import android.content.Intent;
import android.os.Bundle;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BaseCreateActivity;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.BundleUtil;

public class OrdersListActivity extends BaseActivity {
    public static void startActivity(BaseActivity activity, boolean showMine) {
        Intent intent = new Intent(activity, OrdersListActivity.class);
        BundleUtil.putExtraBoolean(intent, showMine);
        activity.startActivityForResult(intent, BaseCreateActivity.REQ_CODE_ORDER_HISTORY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_frame);

        Bundle args = getIntent().getExtras();
        boolean showMine = BundleUtil.getExtraBoolean(args);

        initActionBar(true, true);
        setScreenTitle(showMine ? R.string.drawer_item_order_history :
                R.string.drawer_item_received_orders);

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, so adding it again would stack a duplicate.
        if (null == savedInstanceState) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_fragment_containers,
                            OrdersListFragment.newInstance(showMine)).commit();
        }
    }
}
