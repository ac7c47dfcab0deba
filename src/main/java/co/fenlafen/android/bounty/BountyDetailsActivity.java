/*
 * Shows one bounty's details and picks its layout from the bounty type. The static newIntent and
 * startActivity helpers pack a bounty or its id, its type and a DisplayContext into extras, and
 * they choose a sibling details activity for album, match, contest and trivia types. onCreate
 * checks login, inflates the layout and asks SyncFetchUtil to resolve the bounty, which then
 * arrives in setupScreenContent. For a product, that method places a single fragment. For other
 * types, it places a top fragment and a tabbed pager whose tabs depend on the type, and registers
 * a listener that sends later copies of the bounty through updateScreenContent into mLocalBounty
 * and the fragments. onDestroy reports how long the screen was viewed, measured from the moment
 * content was placed.
 */
package co.fenlafen.android.bounty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import co.fenlafen.android.R;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.home.HeaderRecyclerFragment;
import co.fenlafen.android.isports.MatchDetailsActivity;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.EntityType;
import co.fenlafen.android.model.UserActionType;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.response.BountyResponsesFragment;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.shop.OrderDetailsFragment;
import co.fenlafen.android.shop.OrderSummaryFragment;
import co.fenlafen.android.shop.SubOrderProductsListFragment;
import co.fenlafen.android.shop.SubOrdersListFragment;
import co.fenlafen.android.tutors.TutorialListener;
import co.fenlafen.android.tutors.Tutors;
import co.fenlafen.android.tutors.TutorsBuilder;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.TabbedPagerAdapter;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.FirebaseUtils;
import co.fenlafen.android.util.SyncFetchUtil;
import co.fenlafen.android.util.Tools;
import co.fenlafen.android.util.UpdatableFragment;
import co.fenlafen.android.util.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class BountyDetailsActivity extends BaseActivity
        implements RecyclerFragment.OnRecyclerFragmentActionListener {

    /**
     * Bounty on screen. It is null until the fetched bounty passes through updateScreenContent,
     * and it is replaced by listener updates and by edit results in onActivityResult.
     */
    private Bounty mLocalBounty;
    /**
     * Upper fragment. For orders it is OrderSummaryFragment or OrderDetailsFragment, and
     * BountyDetailsFragment for other non-product types. It stays null on the product path, which
     * returns before it is assigned.
     */
    private UpdatableFragment<Bounty> mTopFragment;
    /**
     * Set only for BUNDLE and QUEST bounties, so updateScreenContent can push new data into the
     * cards list.
     */
    private BundleCardsFragment mBundleCardsFragment;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private View mCoordinatorLayout;
    private FrameLayout mMainContainer;
    private FrameLayout mSingleFragContainer;
    /**
     * Zero until setupMainContainer runs. onDestroy reports a view only when this is positive.
     */
    private long detailsStartTimestamp;
    /**
     * Outbound flag of the first fetched bounty. updateScreenContent sets it on every later bounty
     * it accepts.
     */
    private boolean mOutboundBounty;
    /**
     * Created in setupScreenContent after the fragment manager check. onDataChanged notifies it
     * when message or recommendation lists change.
     */
    private TabbedPagerAdapter mPagerAdapter;
    private DisplayContext mDisplayContext;

    /**
     * Maps a type to the activity that displays it. Null and unlisted types fall back to this
     * class, so TRIVIA opens ContestDetailsActivity and JOB opens this one.
     */
    private static Class<?> getDetailsActivity(Bounty.BountyType bountyType) {
        if (bountyType == null) {
            return BountyDetailsActivity.class;
        } else {
            switch (bountyType) {
                case ALBUM:
                    return AlbumDetailsActivity.class;
                case MATCH:
                    return MatchDetailsActivity.class;
                case CONTEST:
                case TRIVIA:
                    return ContestDetailsActivity.class;
                default:
                    return BountyDetailsActivity.class;
            }
        }
    }

    /**
     * Each non-null argument is written to the extras and the display context always is. A given
     * bounty overrides bountyType when choosing the class. Example: id only with type MATCH
     * targets MatchDetailsActivity and carries the id and type extras but no bounty.
     */
    @NonNull
    private static Intent newIntent(@NonNull Context context,
                                    @Nullable Bounty bounty,
                                    @Nullable String bountyId,
                                    @Nullable Bounty.BountyType bountyType,
                                    @NonNull DisplayContext displayContext) {
        // The activity class follows the bounty's own type when a bounty is given
        Bounty.BountyType activityType = bounty != null ? bounty.getTypeAsEnum() : bountyType;

        Intent intent = new Intent(context, getDetailsActivity(activityType));
        Bundle bundle = new Bundle();
        if (bounty != null) {
            BundleUtil.addBountyToBundle(bundle, bounty);
        }
        if (bountyId != null) {
            BundleUtil.addBountyIdToBundle(bundle, bountyId);
        }
        if (bountyType != null) {
            BundleUtil.addBountyTypeToBundle(bundle, bountyType);
        }
        BundleUtil.addDisplayContextToBundle(bundle, displayContext);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Type and class come from the bounty itself, and no separate type extra is written.
     */
    @NonNull
    public static Intent newIntent(@NonNull Context context, @NonNull Bounty bounty,
                                   @NonNull DisplayContext displayContext) {
        return newIntent(context, bounty, null, null, displayContext);
    }

    /**
     * The type may be null, in which case the intent targets this class and carries only the id
     * and display context.
     */
    @NonNull
    public static Intent newIntent(@NonNull Context context, @NonNull String bountyId,
                                   Bounty.BountyType bountyType,
                                   @NonNull DisplayContext displayContext) {
        return newIntent(context, null, bountyId, bountyType, displayContext);
    }

    /**
     * Callback from the RecyclerFragment lists in the pager. It relies on mPagerAdapter, which
     * exists only after setupScreenContent has built the pager.
     */
    @SuppressLint("SwitchIntDef")
    @Override
    public void onDataChanged(int contentType, long itemCount) {
        // Content types 1 and 2 rebuild the pager. Types 3 and 4 only toggle the collapsing
        // toolbar, which collapses when the list has at least one item. Any other value is
        // ignored.
        switch (contentType) {
            case RecyclerFragment.ContentType.TYPE_MESSAGES:
            case RecyclerFragment.ContentType.TYPE_RECOMMENDATIONS:
                mPagerAdapter.notifyDataSetChanged();
                break;

            case RecyclerFragment.ContentType.TYPE_BUNDLE_CARDS:
            case RecyclerFragment.ContentType.TYPE_RESPONSES:
                ViewUtils.setToolbarCollapsible(mCollapsingToolbarLayout, itemCount > 0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The login check runs before setContentView, so a logged-out user never sees the layout
        // inflated.
        super.onCreate(savedInstanceState);

        // Show nothing on screen if user is logged out
        if (!Services.get().getUserService().isLoggedIn()) {
            smartFinish();
            return;
        }

        // The display context is read before the fetch starts because setupScreenContent,
        // onUserData and the tutorials all read it.
        Bundle bundle = getIntent().getExtras();
        mDisplayContext = BundleUtil.getDisplayContextFromBundle(bundle);

        setContentView(R.layout.activity_bounty_details);

        initActionBar(true, true);
        refreshScreenTitle(R.string.title_activity_bounty_detail);

        mCoordinatorLayout = findViewById(R.id.bounty_details_coordinator_layout);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        mMainContainer = (FrameLayout) findViewById(R.id.bounty_details_main_container);
        mSingleFragContainer = (FrameLayout) findViewById(R.id.bounty_details_single_container);

        // The dialog stays up until setupScreenContent hides it first thing, on both its success
        // and failure paths.
        showProgressDialog();
        // The bundle may hold a full bounty or only an id. Either way the result lands in
        // setupScreenContent, which also accepts null.
        SyncFetchUtil.fetchArgBounty(this, this, bundle, this::setupScreenContent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bounty_details_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Product screens never set mLocalBounty in setupScreenContent, so they report nothing
        // unless an edit result supplied a bounty. Example: content placed at 1,000,000 ms and
        // destroyed at 1,045,000 ms reports a 45,000 ms view.
        if (detailsStartTimestamp > 0 && mLocalBounty != null) {
            long duration = System.currentTimeMillis() - detailsStartTimestamp;
            Services.get().getUserService().trackUserAction(
                UserActionType.VIEW,
                EntityType.BOUNTY,
                mLocalBounty.getId(),
                detailsStartTimestamp,
                duration
            );
        }
        super.onDestroy();
    }

    @Override
    public void onEmptyButtonClicked(int contentType) {
        // Bundle card and response content types fall through and do nothing.
        switch (contentType) {
            case RecyclerFragment.ContentType.TYPE_MESSAGES:
            case RecyclerFragment.ContentType.TYPE_RECOMMENDATIONS:
                // Content types 1 and 2 share the bounty. This only happens when the top fragment is a
                // BountyDetailsFragment; order screens ignore the click.
                if (mTopFragment instanceof BountyDetailsFragment) {
                    ((BountyDetailsFragment) mTopFragment).onShareBounty();
                }
                break;
        }
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Only the support action bar menu is forwarded, and only when a parent order's summary is
        // on top.
        if (featureId == AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR) {
            if (menu != null && mTopFragment instanceof OrderSummaryFragment) {
                ((OrderSummaryFragment) mTopFragment).onMenuOpened(menu);
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so getIntent returns the new extras when the activity is rebuilt.
        // The restart reloads the whole screen instead of updating in place.
        setIntent(intent);
        Tools.restartActivityWithDelay(this, 0);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only JOB bounties configure the action item. The invalidateOptionsMenu callback lets
        // BountyUtils make this method run again after the item's state changes.
        if (mLocalBounty != null && mLocalBounty.getTypeAsEnum() == Bounty.BountyType.JOB) {
            MenuItem reportJobMenuItem = menu.findItem(R.id.details_menu_action);
            BountyUtils.handleDetailsActionMenu(this, mLocalBounty, reportJobMenuItem, this::invalidateOptionsMenu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onUserData(@NonNull UserData user) {
        // A non-empty deep link type selects showHomeScreenTutorial. Without one, only an ACTIVE
        // bounty gets showDeeplinkTutorial. Both cast mTopFragment to BountyDetailsFragment.
        if (ViewUtils.shouldShowTutorial(user, mLocalBounty)) {
            if (!StringUtils.isEmpty(mDisplayContext.getDeepLinkType())) {
                showHomeScreenTutorial();
            } else if (mLocalBounty.getStateAsEnum() == Bounty.BountyState.ACTIVE) {
                showDeeplinkTutorial();
            }
        }
    }

    /**
     * Two modes. A non-main fragment replaces the coordinator layout with the single container,
     * and a main one goes into the main container under the tabs and sets toolbar collapsibility.
     * When mCoordinatorLayout is null, even a non-main fragment goes into the main container, and
     * top padding is then skipped because isMain is false.
     */
    private void setupMainContainer(Fragment fragment, boolean isMain, boolean padTop,
                                    boolean hasListHeader, boolean collapsible) {
        if (mCoordinatorLayout != null && !isMain) {
            mSingleFragContainer.setVisibility(View.VISIBLE);
            mCoordinatorLayout.setVisibility(View.GONE);

            // commitAllowingStateLoss lets the replace go through even if this async callback
            // arrives after the activity state was saved.
            getSupportFragmentManager()
                .beginTransaction()
                .replace(mSingleFragContainer.getId(), fragment)
                .commitAllowingStateLoss();

            if (padTop) {
                final Resources res = getResources();
                // Top padding is the list header height when a header sits above the list,
                // otherwise the page vertical margin.
                mSingleFragContainer.setPadding(0, hasListHeader
                    ? res.getDimensionPixelSize(R.dimen.list_header_height)
                    : res.getDimensionPixelSize(R.dimen.page_vertical_margins), 0, 0);
            }
        } else {
            getSupportFragmentManager()
                .beginTransaction()
                .replace(mMainContainer.getId(), fragment)
                .commitAllowingStateLoss();

            if (isMain && padTop) {
                final Resources res = getResources();
                mMainContainer.setPadding(0, hasListHeader
                    ? res.getDimensionPixelSize(R.dimen.list_header_height)
                    : res.getDimensionPixelSize(R.dimen.page_vertical_margins), 0, 0);
            }
            ViewUtils.setToolbarCollapsible(mCollapsingToolbarLayout, collapsible);
        }
        // Capture only after content setup
        detailsStartTimestamp = System.currentTimeMillis();
    }

    private void setupScreenContent(@Nullable Bounty bounty) {
        // Hide the spinner
        hideProgressDialog();

        // A missing or invalid fetch result closes the screen instead of showing partial content.
        if (bounty == null || !bounty.isValid()) {
            smartFinish();
            return;
        }

        Bounty.BountyType bountyType = bounty.getTypeAsEnum();

        // Products use a single unpadded, non-collapsible fragment. They return before
        // mLocalBounty, the listener, the pager and the view timer's bounty are set.
        if (bountyType == Bounty.BountyType.PRODUCT) {
            ProductDetailsFragment fragment = ProductDetailsFragment.newInstance(bounty, mDisplayContext);
            fragment.setToolbar(mToolbar);
            setupMainContainer(fragment, false, false, false, false);
            return;
        }

        // The flag is read before updateScreenContent, which copies it onto mLocalBounty.
        mOutboundBounty = bounty.isOutbound();

        // mLocalBounty is null on this first call, so the bounty is always accepted, and the title
        // refresh below can use its title.
        updateScreenContent(bounty);
        refreshScreenTitle(R.string.title_activity_bounty_detail);

        // Defaults are a collapsible main pager without a list header. The type switch below
        // adjusts them.
        boolean isCollapsible = true;
        boolean isMainPager = true;
        boolean hasListHeader = false;

        // Help is shown only when the user opens their own share or recommendation link. Any other
        // link type leaves messageId at -1 and shows nothing.
        if (mDisplayContext.isMyOwnDeepLink()) {
            int messageId = -1;
            String deepLinkType = mDisplayContext.getDeepLinkType();
            if ("share".equals(deepLinkType)) {
                messageId = R.string.deeplink_share_help_msg_my_link;
            } else if ("recommendation".equals(deepLinkType)) {
                messageId = R.string.deeplink_recommend_help_msg_my_link;
            }
            if (messageId != -1) {
                new MaterialDialog.Builder(this)
                    .content(messageId)
                    .positiveText(android.R.string.ok)
                    .build()
                    .show();
            }
        }

        // Opens the create flow at once, targeting this bounty as its bundle.
        if (mDisplayContext.getBundleState() == DisplayContext.BundleState.OPEN_CREATE_MENU) {
            BaseCreateActivity.handleCreateClick(BountyDetailsActivity.this,
                BaseCreateActivity.BountyCreationContext.targetBundle(mLocalBounty,
                    DisplayContext.BundleState.OPEN_CREATE_MENU, 0));
        }

        // Later copies of the bounty reach updateScreenContent through this listener. A
        // ValidationException is logged and ends setup here, so no tabs or top fragment are
        // placed.
        if (mLocalBounty != null && mLocalBounty.getId() != null) {
            try {
                FirebaseUtils.setupValueEventListener(this,
                    Services.get().getBountyService().getBountyRef(mLocalBounty),
                    this::updateScreenContent, Bounty.class,
                    Bounty::isStoredInFirebase, mLocalBounty);
            } catch (BaseService.ValidationException e) {
                Timber.w(e, "Oops");
                return;
            }
        }

        // init ViewPager and TabLayout
        final TabLayout tabLayout = findViewById(R.id.bounty_detail_tabs);
        final ViewPager viewPager = findViewById(R.id.bounty_detail_viewpager);
        final FragmentManager fragmentManager = getSupportFragmentManager();

        // Stops when the activity was torn down while the fetch ran, since the adapter and
        // transactions below need a live fragment manager.
        if (fragmentManager.isDestroyed()) {
            return;
        }

        mPagerAdapter = new TabbedPagerAdapter(fragmentManager, tabLayout);
        viewPager.setAdapter(mPagerAdapter);

        // Pager swipes move the tab indicator, and the tab listener below moves the pager, keeping
        // the two in step in both directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Orders get their own top fragment below; every other type shows the bounty details
        if (bountyType != Bounty.BountyType.ORDER) {
            mTopFragment = BountyDetailsFragment.newInstance(mLocalBounty, mDisplayContext);
        }

        // default is listed first, but Java matches the named cases regardless of order. Only
        // unlisted types turn collapsing off and add no tabs.
        switch (bountyType) {
            default:
                isCollapsible = false;
                break;
            case ORDER:
                // A list header is reserved only when the layout has no collapsing toolbar to hold
                // it.
                if (mCollapsingToolbarLayout == null) {
                    hasListHeader = true;
                }
                HeaderRecyclerFragment headerFragment;
                int titleRes;
                // A top-level order shows its summary with a list of sub-orders. A sub-order shows
                // its details with its products.
                if (mLocalBounty.getParentBounty() == null) {
                    refreshScreenTitle(R.string.title_order_details);
                    mTopFragment = OrderSummaryFragment.newInstance(mLocalBounty);
                    headerFragment = SubOrdersListFragment.newInstance(mLocalBounty);
                    titleRes = R.string.lbl_order_details_by_merchants;
                } else {
                    refreshScreenTitle(R.string.title_suborder_details);
                    mTopFragment = OrderDetailsFragment.newInstance(mLocalBounty);
                    headerFragment = SubOrderProductsListFragment.newInstance(mLocalBounty);
                    titleRes = R.string.lbl_ordered_products;
                }
                mPagerAdapter.addFragment(headerFragment, getString(titleRes));
                break;
            case BUNDLE:
            case QUEST:
                // Title choice is by QUEST versus everything else, since only BUNDLE and QUEST
                // reach here.
                refreshScreenTitle(mLocalBounty.getTypeAsEnum() == Bounty.BountyType.QUEST
                    ? R.string.lbl_quest : R.string.lbl_bundle);
                mBundleCardsFragment = BundleCardsFragment.newInstance(mLocalBounty);
                mPagerAdapter.addFragment(mBundleCardsFragment, BundleCardsFragment.class.getSimpleName());
                break;
            // Response-based types get a single responses tab titled with the placeholder string.
            case QUESTION:
            case REALESTATE_CUSTOMER:
            case AUTOSUGGESTION:
            case NEWS:
            case TMOB_CHALLENGE:
            case TMOB_COACHING:
            case THREAD:
            case MCQ:
            case SURVEY:
            case FUNDING:
            case SCORE:
            case CLASSIFIED:
            case CHECKLIST:
                if (mCollapsingToolbarLayout == null) {
                    hasListHeader = true;
                }
                mPagerAdapter.addFragment(BountyResponsesFragment.newInstance(mLocalBounty),
                    getString(R.string.placeholder));
                break;
            // Two tabs, recommendations first, then messages. Without a collapsing toolbar the tab
            // strip gets top padding instead.
            case TALENT_SEARCH:
                mPagerAdapter.addFragment(BountyDetailRecommendationsFragment.newInstance(mLocalBounty),
                    getString(R.string.lbl_recommendations));
                mPagerAdapter.addFragment(BountyDetailMessagesFragment.newInstance(mLocalBounty),
                    getString(R.string.title_bounty_detail_messages));
                if (mCollapsingToolbarLayout == null) {
                    tabLayout.setPadding(0, getResources().getDimensionPixelSize(R.dimen.page_vertical_margins), 0, 0);
                }
                break;
            case JOB:
                // Not a main pager, so the top fragment goes into the single container and the
                // pager is hidden. The menu is rebuilt so onPrepareOptionsMenu now sees the JOB
                // bounty.
                isCollapsible = isMainPager = false;
                invalidateOptionsMenu();
                break;
        }
        // Tabs are refreshed after all fragments are added. The top fragment is then placed with
        // top padding, which also starts the view timer.
        mPagerAdapter.updateTabsVisibility();
        mPagerAdapter.notifyDataSetChanged();
        setupMainContainer(mTopFragment, isMainPager, true, hasListHeader, isCollapsible);
    }

    /**
     * Two-step tutorial over the bounty's buttons. A left press runs the left button and queues a
     * second tutor for the same area. A right press runs the right button and ends. Dismissing
     * either step marks the tutorial completed.
     */
    private void showDeeplinkTutorial() {
        Tutors bountyDetailTutor = new TutorsBuilder()
            .showButton(false)
            .build();
        bountyDetailTutor.setListener(new TutorialListener() {

            @Override
            public void onButtonClicked() {
            }

            @Override
            public void onDismissClicked() {
                bountyDetailTutor.dismiss();
                Services.get().getUserService().saveTutorialCompleted();
            }

            @Override
            public void onHighlightedAreaPressed(boolean left) {
                bountyDetailTutor.dismiss();
                if (left) {
                    performLeftButtonClick(BountyDetailsActivity.this);

                    Tutors onItTutor = new TutorsBuilder()
                        .showButton(false)
                        .build();
                    onItTutor.setListener(new TutorialListener() {

                        @Override
                        public void onButtonClicked() {
                        }

                        @Override
                        public void onDismissClicked() {
                            onItTutor.dismiss();
                            Services.get().getUserService().saveTutorialCompleted();
                        }

                        @Override
                        public void onHighlightedAreaPressed(boolean left) {
                            if (left) {
                                performLeftButtonClick(BountyDetailsActivity.this);
                                onItTutor.dismiss();
                                Services.get().getUserService().saveTutorialCompleted();
                            }
                        }
                    });

                    // Handler() without arguments posts to this thread's looper. The second tutor
                    // is shown 400 ms after the first is dismissed.
                    new Handler().postDelayed(() -> {
                        onItTutor.show(getSupportFragmentManager(),
                            ((BountyDetailsFragment) mTopFragment).getBountyHolder().getButtonsContainer(),
                            getString(R.string.tutorial_deeplink_onIt,
                                ViewUtils.getDisplayAuthor(mLocalBounty, mDisplayContext.getAuthorPref()).getName()));
                    }, 400L);
                } else {
                    performRightButtonClick(BountyDetailsActivity.this);
                }
            }
        });

        new Handler().postDelayed(() -> {
            bountyDetailTutor.show(getSupportFragmentManager(),
                ((BountyDetailsFragment) mTopFragment).getBountyHolder().getButtonsContainer(),
                getString(R.string.tutorial_deeplink_bounty_detail));
        }, 400L);
    }

    /**
     * First step highlights the whole bounty card with a button and ignores presses on the
     * highlight. Its button swaps in a second step on the right button. Pressing that step runs
     * the right button and marks the tutorial completed.
     */
    private void showHomeScreenTutorial() {
        Tutors bountyDetailTutor = new TutorsBuilder()
            .build();
        bountyDetailTutor.setListener(new TutorialListener() {

            @Override
            public void onButtonClicked() {
                Tutors publishTutor = new TutorsBuilder()
                    .showButton(false)
                    .build();
                publishTutor.setListener(new TutorialListener() {

                    @Override
                    public void onButtonClicked() {
                    }

                    @Override
                    public void onDismissClicked() {
                        publishTutor.dismiss();
                        Services.get().getUserService().saveTutorialCompleted();
                    }

                    @Override
                    public void onHighlightedAreaPressed(boolean left) {
                        publishTutor.dismiss();
                        performRightButtonClick(BountyDetailsActivity.this);
                        Services.get().getUserService().saveTutorialCompleted();
                    }
                });

                bountyDetailTutor.dismiss();
                publishTutor.show(getSupportFragmentManager(),
                    ((BountyDetailsFragment) mTopFragment).getBountyHolder().getRightBountyButton(),
                    getString(R.string.tutorial_bounty_detail_publish_msg));
            }

            @Override
            public void onDismissClicked() {
                bountyDetailTutor.dismiss();
                Services.get().getUserService().saveTutorialCompleted();
            }

            @Override
            public void onHighlightedAreaPressed(boolean pressedLeft) {
            }
        });

        new Handler().postDelayed(() -> {
            bountyDetailTutor.show(getSupportFragmentManager(),
                ((BountyDetailsFragment) mTopFragment).getBountyHolder().itemView,
                getString(R.string.tutorial_bounty_detail_msg));
        }, 400L);
    }

    /**
     * Both click helpers assume the top fragment is a BountyDetailsFragment with a bound holder.
     */
    private void clickRightButton() {
        ((BountyDetailsFragment) mTopFragment).getBountyHolder().clickRightButton();
    }

    private void clickLeftButton() {
        ((BountyDetailsFragment) mTopFragment).getBountyHolder().clickLeftButton();
    }

    /**
     * Static entry points called from the tutorial listeners, which pass the activity explicitly.
     */
    static void performLeftButtonClick(BountyDetailsActivity activity) {
        activity.clickLeftButton();
    }

    static void performRightButtonClick(BountyDetailsActivity activity) {
        activity.clickRightButton();
    }

    public static void startActivity(Context context, @Nullable Bounty bounty,
                                     @NonNull DisplayContext displayContext) {
        // A null bounty starts nothing.
        if (bounty == null) {
            return;
        }

        context.startActivity(newIntent(context, bounty, displayContext));
    }

    public static void startActivity(Context context, @NonNull String bountyId,
                                     Bounty.BountyType bountyType,
                                     @NonNull DisplayContext displayContext) {
        context.startActivity(newIntent(context, bountyId, bountyType, displayContext));
    }

    private void refreshScreenTitle(int titleRes) {
        // The bounty's title wins when it is non-empty, otherwise the resource string is used.
        // Example: before the fetch mLocalBounty is null, so the given resource text is shown.
        setScreenTitle(StringUtils.firstNonEmpty(
            mLocalBounty != null ? mLocalBounty.getTitle() : null, getString(titleRes)));
    }

    private void updateScreenContent(@NonNull Bounty bounty) {
        // For non-array objects deepEquals defers to Bounty.equals, so a listener delivery equal
        // to the current bounty changes nothing.
        if (Objects.deepEquals(mLocalBounty, bounty)) {
            return;
        }

        mLocalBounty = bounty;
        // Sets the remembered outbound flag on the incoming object, which is now mLocalBounty.
        mLocalBounty.setOutbound(mOutboundBounty);

        if (mTopFragment != null) {
            mTopFragment.update(bounty);
        }
        if (mBundleCardsFragment != null) {
            mBundleCardsFragment.updateBounty(bounty);
        }
    }

    /**
     * Null until the fetched bounty has been accepted.
     */
    public Bounty getLocalBounty() {
        return mLocalBounty;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 carries an edited bounty. Unlike updateScreenContent, this path neither
        // sets the outbound flag nor updates mBundleCardsFragment. Any other request is passed to
        // the base class.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Bounty editedBounty = BundleUtil.bountyFromIntent(data);
            if (editedBounty != null) {
                mLocalBounty = editedBounty;
                mTopFragment.update(editedBounty);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
