/*
 * Hosts the groups list in a single-frame layout with an action bar and a title; startActivity is
 * the launch helper.
 */
package co.fenlafen.android.groups;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.fenlafen.android.R;
import co.fenlafen.android.ui.BaseActivity;

public class GroupsActivity extends BaseActivity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, GroupsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frame);
        initActionBar(true, true);
        setScreenTitle(getString(R.string.drawer_item_groups));
        // The list fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_fragment_containers, GroupsListFragment.newInstance()).commit();
        }
    }
}
