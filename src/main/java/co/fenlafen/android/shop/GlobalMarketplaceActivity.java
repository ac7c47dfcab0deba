/*
 * Hosts the supply-side market list in one fragment container and lets the user filter it through
 * a filter drawer. onCreate sets the layout, title, padding, icon handler, drawer and list
 * definition, then either adds a new ItemsListFragment or picks up the one the fragment manager
 * restored. The toolbar's config icon opens the drawer with the market list definition and SUPPLY
 * mode, and the drawer's change listener calls refreshContent on the list fragment. Back closes an
 * open drawer first and otherwise finishes the activity, and company or system settings changes
 * recolor the action bar icons.
 */
package co.fenlafen.android.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;

import co.fenlafen.android.R;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.drawer.FilterDrawer;
import co.fenlafen.android.events.SettingsChangeEvent;
import co.fenlafen.android.home.ItemsListFragment;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.ListManager;
import co.fenlafen.android.util.ActionBarIconsHandler;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.FilterUtils;
import co.fenlafen.android.util.ViewUtils;

public class GlobalMarketplaceActivity extends BaseActivity implements FilterUtils.DrawerFilterable {

    /**
     * Set in onCreate on both the fresh and the restored path; the config icon handler calls
     * refreshContent on it.
     */
    private ItemsListFragment mItemsListFragment;
    private Lists.ListDef mListDef;
    private FilterDrawer mFilterDrawer;

    /**
     * Created in onCreate and used both by the options menu and by settings-change recoloring.
     */
    private ActionBarIconsHandler actionBarIconsHandler;

    public static void startActivity(@NonNull Context context) {
        context.startActivity(new Intent(context, GlobalMarketplaceActivity.class));
    }

    @Override
    public void on(SettingsChangeEvent e) {
        super.on(e);
        // Only COMPANY_SETTINGS and SYSTEM_SETTINGS reasons trigger an icon color refresh; every
        // other reason is handled by the superclass alone.
        AppUtil.executeIfMemberOf(() -> actionBarIconsHandler.refreshIconsColor(), e.getReason(), new SettingsChangeEvent.Reason[]{
                SettingsChangeEvent.Reason.COMPANY_SETTINGS, SettingsChangeEvent.Reason.SYSTEM_SETTINGS});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frame);
        initActionBar(true, true);
        setScreenTitle(R.string.drawer_item_global_marketplace);

        int horizontalMargin = getResources().getDimensionPixelSize(R.dimen.page_horizontal_margins);
        int verticalMargin = getResources().getDimensionPixelSize(R.dimen.page_vertical_margins);
        // The container gets horizontal and top margins but no bottom padding, matching the deals
        // list layout.
        findViewById(R.id.frame_fragment_containers).setPadding(horizontalMargin, verticalMargin,
                horizontalMargin, 0);
        actionBarIconsHandler = new ActionBarIconsHandler(this);

        mFilterDrawer = FilterDrawer.create(this);

        // Add the fragment on initial activity setup
        mListDef = new ListManager(this).getMarketDef();
        // Replacing the fragment only when there is no saved state avoids stacking a second list
        // fragment on top of the one the fragment manager restores.
        if (savedInstanceState == null) {
            // mItemsListFragment is created only here; after recreation the restored fragment
            // is looked up instead.
            mItemsListFragment = ItemsListFragment.newInstance(mListDef, DisplayContext.builder().location(DisplayLocation.SUPPLY_MARKET).build());
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_fragment_containers, mItemsListFragment)
                    .commit();
        } else {
            // The cast relies on the container holding the ItemsListFragment added on the first
            // creation.
            mItemsListFragment = (ItemsListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.frame_fragment_containers);
        }
        // The callback is enabled from the start and tied to this activity's lifecycle, so it
        // handles every back press; calling finish() takes the place of the default back behavior.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (mFilterDrawer != null && mFilterDrawer.isDrawerOpen()) {
                    mFilterDrawer.closeDrawer();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ViewUtils.inflateConfigMenu(this, menu, getMenuInflater(), actionBarIconsHandler, null, mListDef);
        // Returning true makes the inflated config menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.config_icon) {
            // The drawer reports whether to keep the filter mode, and that flag is forwarded
            // unchanged to the list fragment's refresh.
            openFilterDrawer(mListDef, BaseSettings.MarketMode.SUPPLY, (keepFilterMode) -> mItemsListFragment.refreshContent(keepFilterMode));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void openFilterDrawer(Lists.ListDef listDef, BaseSettings.MarketMode marketMode, FilterUtils.ConfigChangeListener listener) {
        // Every drawer opening, whether from the menu here or through the DrawerFilterable
        // interface, reloads the drawer's content for the given definition, mode and listener.
        mFilterDrawer.refreshFilterContent(listDef, marketMode, listener);
    }
}
