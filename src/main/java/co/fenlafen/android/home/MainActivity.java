/*
 * Main screen that ties the bottom tab bar, the side navigation drawer and the filter drawer
 * together, and routes launch extras to them. Static factories write a welcome type, a tab part or
 * market filter data into Intent extras. handleIntent reads them back on creation and on every new
 * intent, to show a dialog, switch tabs, start an in-app update or open the market tab. Event bus
 * subscribers rebuild the drawer and tabs when company data or settings change, and keep the
 * notifications badge current. onCreate must build the bottom bar, the drawer and the update
 * handler before handleIntent runs, because handleIntent uses all three.
 */
package co.fenlafen.android.home;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.databinding.MainLayoutBinding;
import co.fenlafen.android.drawer.AppDrawer;
import co.fenlafen.android.drawer.BottomNavigation;
import co.fenlafen.android.drawer.FilterDrawer;
import co.fenlafen.android.drawer.OnDrawerNavigation;
import co.fenlafen.android.events.CompanyEvent;
import co.fenlafen.android.events.SettingsChangeEvent;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.model.UserActivity;
import co.fenlafen.android.routing.Route;
import co.fenlafen.android.routing.SentItemsRoute;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.service.Timing;
import co.fenlafen.android.shop.PromotionFlowHandler;
import co.fenlafen.android.start.SplashscreenActivity;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.ui.ToolbarIconHandler;
import co.fenlafen.android.util.ActionBarIconsHandler;
import co.fenlafen.android.util.AppRate;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.FilterUtils;
import co.fenlafen.android.util.InAppUpdatesHandler;
import co.fenlafen.android.util.MarketFilter;
import co.fenlafen.android.util.ShopUtils;
import co.fenlafen.android.util.SingleFragActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseUser;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Acts as the host that fragments use to open the filter drawer and lock the navigation drawer,
 * and to ask whether a Route can be shown as one of the bottom tabs.
 */
public class MainActivity extends BaseActivity implements
        FilterUtils.DrawerFilterable, OnDrawerNavigation.DrawerInteractionHelper {
    /**
     * Extra key holding a MainWelcomeType name as a string, which MainWelcomeType.asEnum parses
     * back.
     */
    private static final String WELCOME_MSG_KEY = "welcome_msg";
    public static final String WELCOME_INVITER_ID = "inviter_id";
    /**
     * Extra key holding a MainPart name as a string, which MainPart.asEnum parses back.
     */
    private static final String EXTRA_PART = "part";

    /**
     * First time that the user pressed the back button.
     */
    private long mExitTime = 0;

    /**
     * Side navigation drawer, created in onCreate only when a signed-in user exists.
     */
    private AppDrawer mDrawer;

    /**
     * Drawer shown to select several filter options.
     */
    private FilterDrawer mFilterDrawer;

    /**
     * Bottom tab bar, created in onCreate before the user check, so it may exist while the drawer
     * is still null.
     */
    private BottomNavigation mBottomNav;

    /**
     * Needs the drawer footer, so it is created only after the drawer.
     */
    private InAppUpdatesHandler mInAppUpdatesHandler;

    /** Initial loading operations handler. */
    private AppUtil.InitialStartUpHandler mInitialSetupHandler;

    private ActionBarIconsHandler actionBarIconsHandler;

    /**
     * Gives the fragment of the first tab a chance to handle back itself. It finds the fragment by
     * the name of the first nav item used as its tag, and only a HomeScreenFragment can consume
     * the press; any other fragment, or none, yields false.
     */
    private boolean backPressConsumed() {
        String homeScreenTag = mBottomNav.getFirstItem().name();
        Fragment frag = getSupportFragmentManager().findFragmentByTag(homeScreenTag);
        if (frag instanceof HomeScreenFragment) {
            return ((HomeScreenFragment) frag).consumeBackPress();
        } else {
            return false;
        }
    }

    /**
     * Reads extras from the current Intent, so onNewIntent must call setIntent first. With no
     * extras nothing happens.
     */
    private void handleIntent() {
        Intent i = getIntent();
        Bundle b = i.getExtras();
        if (b == null) return;

        // A missing or unrecognised name becomes UNKNOWN, so no dialog is shown.
        MainWelcomeType welcomeType = MainWelcomeType.asEnum(b.getString(WELCOME_MSG_KEY));
        if (welcomeType != MainWelcomeType.UNKNOWN) {
            showWelcome(welcomeType);
        }

        // The part is applied before the filter data below, so when both are present the market
        // tab selection wins.
        MainPart part = MainPart.asEnum(b.getString(EXTRA_PART));
        switch (part) {
            case UNKNOWN:
                break;
            // APP_UPDATE is not a tab: it starts an in-app update check and leaves the current tab
            // alone.
            case APP_UPDATE:
                mInAppUpdatesHandler.triggerUpdateIfAvailable();
                break;
            default:
                // Show requested part if any
                mBottomNav.showParts(part);
                break;
        }
        // Filter data is independent of the other extras, so an Intent from newFilterDataIntent
        // opens the market tab whether or not a part is given.
        MarketFilter.FilterData filterData = BundleUtil.getFilterDataFromBundle(b);
        if (filterData != null) {
            openMarketTab(filterData);
        }
    }

    /**
     * Builds an Intent that handleIntent turns into openMarketTab with these filters applied.
     */
    public static Intent newFilterDataIntent(Context context, @NonNull MarketFilter.FilterData filterData) {
        Intent i = new Intent(context, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        BundleUtil.addFilterDataToIntent(i, filterData);
        return i;
    }

    @NonNull
    public static Intent newIntent(@NonNull Context c, MainWelcomeType welcomeType) {
        return newIntent(c, welcomeType, null);
    }

    /**
     * Create the Intent for this activity. It optionally allows to declare a "welcome message" and
     * the tab part to open.
     *
     * @param c Context
     * @param welcomeType the type of welcome message to show. Can be null.
     * @param part the part to show when the activity will be opened. Can be null.
     */
    @NonNull
    public static Intent newIntent(@NonNull Context c, MainWelcomeType welcomeType, MainPart part) {
        // Enum names go in as strings, and each null argument leaves its extra absent, which
        // handleIntent reads back as UNKNOWN.
        Intent i = new Intent(c, MainActivity.class);
        if (welcomeType != null) {
            i.putExtra(WELCOME_MSG_KEY, welcomeType.name());
        }
        if (part != null) {
            i.putExtra(EXTRA_PART, part.name());
        }
        // CLEAR_TOP removes any activities stacked above an existing MainActivity in the task.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    /**
     * The notification id is passed through to AppUtil.newPendingIntent along with an Intent built
     * by newIntent.
     */
    @NonNull
    public static PendingIntent newPendingIntent(@NonNull Context c, int notId, MainWelcomeType welcomeType) {
        Intent i = newIntent(c, welcomeType);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return AppUtil.newPendingIntent(c, MainActivity.class, notId, i);
    }

    /**
     * A null filter only switches tabs, which is how request codes 33 and 34 use it. Non-null data
     * first configures the shared MarketFilter.INSTANCE that the market tab reads.
     */
    private void openMarketTab(@Nullable MarketFilter.FilterData filterData) {
        if (filterData != null) {
            // Configure Market Tab with filter attributes
            MarketFilter.INSTANCE.init(filterData);
        }
        // Select MARKET tab
        mBottomNav.selectMarketTab();
        // Closed so the selected tab is visible even when the change came from a drawer action.
        mDrawer.closeDrawer();
    }

    private void showNotificationBubble(boolean showBubble) {
        mBottomNav.setNotificationState(BottomNavigation.NavItem.NOTIFICATIONS, showBubble);
    }

    /**
     * Only INVITE_CALLBACK shows a dialog; INVITE_BONUS and INVITE_NO_BONUS reach here and show
     * nothing. The body text is formatted with the app name.
     */
    private void showWelcome(@NonNull MainWelcomeType type) {
        if (type == MainWelcomeType.INVITE_CALLBACK) {
            new MaterialDialog.Builder(this)
                    .title(R.string.invite_callback_title)
                    .content(getString(R.string.invite_callback_body, getString(R.string.app_name)))
                    .positiveText(R.string.close_lbl)
                    .show();
        }
    }

    public static void startActivity(@NonNull Context c, MainWelcomeType welcomeType) {
        c.startActivity(newIntent(c, welcomeType));
    }

    ////////////////////////////////////////// OVERRIDE  ///////////////////////////////////////////
    @Override
    public boolean canHandleRoute(Route route) {
        // A route is handled here only if it names a MainPart and the bottom bar reports that it
        // could show that part; otherwise false is returned.
        MainPart part = route.getMainPart();
        return part != null && mBottomNav.showParts(part);
    }

    @Nullable
    @Override
    public View getProfileAnimationView() {
        return mDrawer.getHeader().getView();
    }
////////////////////////////////////////// HANDLE EVENTS  //////////////////////////////////////////

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void on(CompanyEvent event) {
        // Sticky delivery means the latest company event arrives as soon as the activity
        // registers, so the drawer and tabs are rebuilt from current data.
        mDrawer.rebuild();
        mBottomNav.rebuild();
        AppUtil.InitialStartUpHandler.handleUpdate(mInitialSetupHandler);
    }

    @Override
    public void on(SettingsChangeEvent event) {
        super.on(event);

        // The block is handed to executeIfMemberOf together with the event reason and the two
        // reasons COMPANY_SETTINGS and SYSTEM_SETTINGS.
        AppUtil.executeIfMemberOf(() -> {
            // Only company settings rebuild the drawer and tabs. Null checks let this run even
            // when onCreate returned early and never created them.
            if (SettingsChangeEvent.Reason.COMPANY_SETTINGS == event.getReason()) {
                if (this.mDrawer != null) {
                    this.mDrawer.rebuild();
                }
                if (this.mBottomNav != null) {
                    this.mBottomNav.rebuild();
                }
            }
            // Both reasons refresh tab decorations and toolbar icon colors.
            if (this.mBottomNav != null) {
                this.mBottomNav.refreshDecorations();
            }
            actionBarIconsHandler.refreshIconsColor();
        }, event.getReason(), SettingsChangeEvent.Reason.COMPANY_SETTINGS,
                SettingsChangeEvent.Reason.SYSTEM_SETTINGS);
    }

    /**
     * Sticky, so the badge reflects the last known pending-notification state when the activity
     * registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void on(UserActivity event) {
        showNotificationBubble(event.isNewNotificationPending());
    }

    /**
     * No thread mode is set, so EventBus calls this on the posting thread.
     */
    @SuppressWarnings("unused")
    @Subscribe(sticky = true)
    public void on(FirebaseUser user) {
        mDrawer.on(user);
    }

    /////////////////////////////// ANDROID LIFECYCLE OVERRIDE /////////////////////////////////////

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes are matched as raw numbers.
        switch (requestCode) {
            case 1:
            case 30:
                // When the bottom bar cannot show the MY_BOUNTIES part, the sent items route opens
                // as a standalone screen.
                if (resultCode == Activity.RESULT_OK && !mBottomNav.showParts(MainPart.MY_BOUNTIES)) {
                    new SentItemsRoute(this).startStandalone();
                }
                break;
            case 33:
            case 34:
                if (resultCode == Activity.RESULT_OK) {
                    openMarketTab(null);
                }
                break;
            // The in-app update result is only logged; the update handler then re-reads its own
            // state.
            case 12321:
                Timber.d("%s APP_UPDATE_VERSION_CODE resultCode=%s", "!IAU!", resultCode);
                mInAppUpdatesHandler.refreshState();
                break;

        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Timing.get().addStartupSplit("MainActivity:onCreate:start");
        super.onCreate(savedInstanceState);

        // Initialize and attach views
        MainLayoutBinding binding = MainLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Runs before the anonymous check, so the action bar is set up even when the activity
        // quits right away.
        initActionBar(true, true);

        if (quitIfAnonymous()) {
            return;
        }

        // Init initial loading operations handler
        mInitialSetupHandler = new AppUtil.InitialStartUpHandler(binding.mainLoadingContainer);

        actionBarIconsHandler = new ActionBarIconsHandler(this);
        ToolbarIconHandler.setupToolbarIcons(this, mToolbar, actionBarIconsHandler);

        // A promotion result left by a finished flow shows the order-completed dialog once. Its
        // callback opens the DEALS content, and fastDeliveryOrder is true only for
        // FAST_DELIVERY_ORDER.
        ShopUtils.PromoFlowResult promoFlowResult = PromotionFlowHandler.getInstance().getResult();
        if (promoFlowResult != ShopUtils.PromoFlowResult.NONE) {
            ShopUtils.OrderMode orderMode = ShopUtils.OrderMode.PROMOTION;
            boolean fastDeliveryOrder = promoFlowResult == ShopUtils.PromoFlowResult.FAST_DELIVERY_ORDER;
            ShopUtils.displayOrderCompletedDialog(this, orderMode, fastDeliveryOrder,
                    dialog -> SingleFragActivity.startWithContent(this, SingleFragActivity.Content.DEALS)
            );
        }
        // Cleared whether or not a dialog was shown, so the same result does not reappear on a
        // later onCreate.
        PromotionFlowHandler.cleanup();

        mSnackbarContainer = binding.snackbarLayout;

        // refreshActionBarColors is the callback that recolors the action bar when the bar calls
        // it.
        mBottomNav = BottomNavigation.create(this,
                binding.bottomNavigationBar, this::refreshActionBarColors);
        FirebaseUser u = Services.get().getCurrentUser();
        // The drawer needs a user, so without one the splash screen starts, this activity
        // finishes, and every later field stays null.
        if (u == null) {
            SplashscreenActivity.startActivity(this);
            finish();
            return;
        }
        mDrawer = AppDrawer.create(this, mToolbar, u, savedInstanceState, this);

        // The drawer footer is cast to TextView and given to the update handler.
        mInAppUpdatesHandler = new InAppUpdatesHandler(this, (TextView) mDrawer.getDrawer().getFooter());
        mFilterDrawer = FilterDrawer.create(this);

        // Resume Previous Tab selected
        if (savedInstanceState == null) {
            // A fresh start shows the first tab; a recreated activity resumes the index saved by
            // onSaveInstanceState.
            mBottomNav.selectFirstItem();
        } else {
            mBottomNav.resumeCurrentIndex(savedInstanceState);
        }
        mBottomNav.refreshDecorations();

        // Runs last because it uses the bottom bar, the drawer and the update handler.
        handleIntent();

        // Back closes the filter drawer, then the nav drawer. On the first tab, the home fragment
        // may consume it before the two-press exit. On any other tab, back returns to the first
        // tab.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (mFilterDrawer != null && mFilterDrawer.isDrawerOpen()) {
                    mFilterDrawer.closeDrawer();
                } else if (mDrawer != null && mDrawer.isDrawerOpen()) {
                    mDrawer.closeDrawer();
                } else if (mBottomNav.isFirstItemSelected()) {
                    if (!backPressConsumed()) {
                        long currentTime = System.currentTimeMillis();
                        // mExitTime starts at 0, so the first press always shows the hint. A press
                        // at 10,000 ms sets mExitTime; a second at 11,500 ms (1,500 ≤ 2,000)
                        // finishes, while one at 12,500 ms shows the hint again.
                        if (currentTime - mExitTime > 2000) {
                            Salute.info(MainActivity.this, R.string.msg_press_again_exit_app, Toast.LENGTH_SHORT).show();
                            mExitTime = System.currentTimeMillis();
                        } else {
                            // Disabling the callback stops it from catching further back
                            // dispatches while the activity finishes.
                            setEnabled(false);
                            finish();
                        }
                    }
                } else {
                    mBottomNav.selectFirstItem();
                }
            }
        });
        // Checked on every onCreate, including recreation after rotation.
        AppRate.showRateDialogIfMeetsConditions(this);
        Timing.get().addStartupSplit("MainActivity:onCreate:end");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored Intent so handleIntent reads the new extras rather than the ones
        // from the first launch.
        setIntent(intent);
        handleIntent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides any progress dialog so none is left showing while the activity is paused.
        hideProgressDialog();
    }

    @Override
    protected void onResume() {
        Timing.get().addStartupSplit("MainActivity:onResume:start");
        super.onResume();

        // Update user's Activity on the server
        Services.get().getSystemService().sendActivityUpdate();

        // Re-reads in-app update state on each resume, as after request code 12321.
        mInAppUpdatesHandler.refreshState();

        Timing.get().addStartupSplit("MainActivity:onResume:end");
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The drawer may return a different Bundle, so outState is reassigned; the tab index and
        // super then write into that returned Bundle.
        if (mDrawer != null) {
            outState = mDrawer.saveInstanceState(outState);
        }

        mBottomNav.saveCurrentIndex(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void openFilterDrawer(Lists.ListDef backupListDef, BaseSettings.MarketMode overrideMarketMode, FilterUtils.ConfigChangeListener filterChangeListener) {
        // Only refreshes the filter drawer's content with the given list, mode override and
        // listener.
        mFilterDrawer.refreshFilterContent(backupListDef, overrideMarketMode, filterChangeListener);
    }

    public void setDrawerLockMode(int lockMode) {
        mDrawer.setDrawerLockMode(lockMode);
    }
}
