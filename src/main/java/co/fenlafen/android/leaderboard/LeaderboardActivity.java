/*
 * Hosts the leaderboard screen by inflating its layout, setting up the action bar and title, and
 * placing a LeaderboardViewPagerFragment in the leaderboard container.
 */
package co.fenlafen.android.leaderboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.fenlafen.android.R;
import co.fenlafen.android.ui.BaseActivity;

public class LeaderboardActivity extends BaseActivity {

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, LeaderboardActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.leaderboard_activity_layout);

        initActionBar(true, true);
        setScreenTitle(R.string.drawer_item_leaderboard);

        // The fragment is added only on first creation. After a configuration change the
        // FragmentManager restores the existing one, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.leaderboard_container, LeaderboardViewPagerFragment.newInstance())
                    .commit();
        }

    }

}
