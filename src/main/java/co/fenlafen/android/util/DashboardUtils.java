/*
 * Builds the dashboard's per-list sections and keeps them filled with data. addDashboardSection
 * inflates one section, wires its header through setupHeader and its "see more" action through the
 * NavigationController, then fills it either with a live feed of recent posts (loadPosts, for
 * stream lists) or with a two-column grid fetched once (setupRecyclerView). The live feed is
 * driven by CardsMonitor, a Firebase child listener that keeps a capped, ordered list of drawn
 * cards in step with the container's child views. A single-value listener on the same reference
 * marks the end of the initial load, and both listeners live from the activity's ON_CREATE to its
 * ON_DESTROY.
 */
package co.fenlafen.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyHolder;
import co.fenlafen.android.bounty.BountyUtils;
import co.fenlafen.android.bounty.DefaultBountyActionListener;
import co.fenlafen.android.card.CardsListAdapter;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.model.Filter;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.ListManager;
import co.fenlafen.android.ui.ResCache;
import co.fenlafen.android.ui.Salute;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

/**
 * Holds only static helpers and no shared state, so every section keeps its own listeners and
 * views.
 */
public class DashboardUtils {

    /**
     * Callback used both by the section's main action and by the filter drawer's apply callback to
     * open the full list for a ListDef.
     */
    public interface NavigationController {
        void navigateTo(@NonNull Lists.ListDef listDef);
    }

    /**
     * Extract content from a ListDef and insert it into a master layout container
     *
     * @param layout               Master layout container to insert every section into
     * @param listDef              List marked for display in dashboard, carried to every action
     * @param leftActionClickHandler if non null, an action will appear on the left with that click handler
     * @param headerViews Collector of views, everything that could need backgoundColor has to be added here
     */
    public static void addDashboardSection(
        BaseActivity activity,
        LinearLayout layout,
        NavigationController navigationController,
        Lists.ListDef listDef,
        @Nullable View.OnClickListener leftActionClickHandler,
        List<View> headerViews
    ) {
        // Inflated with attachToRoot false so the section gets the parent's LayoutParams but joins
        // the layout only at the end, after every view inside it is wired.
        View sectionView = LayoutInflater.from(activity).inflate(R.layout.dashboard_section_layout, layout, false);
        View header = sectionView.findViewById(R.id.dashboard_section_header);

        // The title and filter icon go to headerViews so the caller can restyle them later, for
        // example to change their background color together.
        setupHeader(activity, listDef, header, navigationController);
        headerViews.add(header.findViewById(R.id.dashboard_header_title));
        headerViews.add(header.findViewById(R.id.dashboard_header_filter));

        View dashboard_empty_message = sectionView.findViewById(R.id.dashboard_section_empty_view);
        // Stream lists get the live post feed in a LinearLayout; all other lists get a grid. Both
        // paths receive the same empty-message view and toggle it themselves.
        if (listDef.isStream()) {
            LinearLayout dashboard_section_container = sectionView.findViewById(R.id.dashboard_section_container);
            loadPosts(
                activity,
                dashboard_section_container,
                dashboard_empty_message
            );
        }
        else {
            RecyclerView dashboard_section_recycler = sectionView.findViewById(R.id.dashboard_section_recycler);
            setupRecyclerView(activity, dashboard_section_recycler, dashboard_empty_message, listDef);
        }

        TextView mainAction = sectionView.findViewById(R.id.dashboard_section_main_action);
        // The label depends on the list kind, see getMainActionText; the click always opens the
        // full list through the controller.
        mainAction.setText(getMainActionText(listDef));
        mainAction.setOnClickListener((v) -> {
            navigationController.navigateTo(listDef);
        });

        // Without a handler the left action container is left untouched, so it keeps whatever
        // visibility the layout gives it.
        if (leftActionClickHandler != null) {
            View leftActionContainer = sectionView.findViewById(R.id.dashboard_section_left_action_container);

            leftActionContainer.setVisibility(View.VISIBLE);
            leftActionContainer.setOnClickListener(leftActionClickHandler);
        }

        layout.addView(sectionView);
    }

    @StringRes
    public static int getMainActionText(Lists.ListDef listDef) {
        if (listDef.isStream()) {
            return R.string.lbl_see_more_posts;
        }

        if (listDef.getEffectiveMainBountyType() == Bounty.BountyType.PRODUCT) {
            return R.string.lbl_see_more_goods;
        }
        return R.string.lbl_see_more;
    }

    /**
     * Populates the given container with a brief list of recent posts from the stream list,
     * listening for changes while the activity is alive.
     */
    public static void loadPosts(
        BaseActivity activity,
        @NonNull LinearLayout dashboard_section_container,
        @NonNull View dashboard_empty_message
    ) {
        // When no one is logged in nothing is attached, so the container and empty message keep
        // the visibility set by the layout.
        if (!OpManager.isLoggedIn()) {
            return;
        }

        ListManager listManager = new ListManager(activity);
        Lists.ListDef def = listManager.getStreamDef();
        DatabaseReference bountyQueryRef = Services.get().getBountyService()
            .getBountiesQuery(def, Bounty.SortKey.SORT_ORDER_BY_LIST_RECENT).getRef();
        CardsMonitor cardsMonitor = new CardsMonitor(
            activity,
            dashboard_section_container,
            dashboard_empty_message,
            Services.get().getRemoteConfig().getCommunityPreviewCount()
        );
        // Runs once, after the initial data has been read or the read failed; either way it clears
        // the loading flag, after which CardsMonitor treats new children as live arrivals that go
        // to the top instead of being appended.
        ValueEventListener singleValueEventListener =
            new ValueEventListener() {
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    cardsMonitor.setLoading(false);
                }

                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    cardsMonitor.setLoading(false);
                }
            };

        // If the activity is already created when this observer is added, the lifecycle registry
        // replays ON_CREATE to it, so the listeners still attach.
        activity.getLifecycle().addObserver(
            new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
                private void onCreate() {
                    // The flag is raised before either listener is added, so every child delivered
                    // in the initial batch is appended in arrival order.
                    cardsMonitor.setLoading(true);
                    bountyQueryRef.addChildEventListener(cardsMonitor);
                    bountyQueryRef.addListenerForSingleValueEvent(singleValueEventListener);
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                private void onDestroy() {
                    // Removing both listeners on destroy stops callbacks into views of a finished
                    // activity.
                    bountyQueryRef.removeEventListener(cardsMonitor);
                    bountyQueryRef.removeEventListener(singleValueEventListener);
                }
            }
        );
    }

    /**
     * Starts the banner hidden and makes the whole banner open the deals screen; its image is the
     * default drawer header background.
     */
    public static void setupBanner(
        BaseActivity activity,
        @NonNull View banner
    ) {
        banner.setVisibility(View.GONE);
        banner.setOnClickListener(v -> {
            SingleFragActivity.startWithContent(activity, SingleFragActivity.Content.DEALS);
        });

        ImageView imageView = banner.findViewById(R.id.dashboard_banner_bkg);
        imageView.setImageResource(IconsUtils.getDefaultDrawerHeaderBkgnd(activity));

        TextView title = banner.findViewById(R.id.dashboard_banner_title);
        title.setText("Free products");
        // The title and subtitle forward their clicks to the banner, so a tap anywhere on it has
        // the same effect.
        title.setOnClickListener(v -> banner.callOnClick());

        TextView subtitle = banner.findViewById(R.id.dashboard_banner_subtitle);
        subtitle.setText("For you and your friends");
        subtitle.setOnClickListener(v -> banner.callOnClick());
    }

    /**
     * Sets the header title to the list name and decorates the filter view with a tune icon.
     */
    public static void setupHeader(
        Context context,
        Lists.ListDef listDef,
        View header,
        NavigationController navigationController
    ) {
        TextView title = header.findViewById(R.id.dashboard_header_title);
        title.setText(listDef.getName());

        TextView filterSettings = header.findViewById(R.id.dashboard_header_filter);
        ViewUtils.decorateView(
            filterSettings, 4, GoogleMaterial.Icon.gmd_tune, R.color.color_black, R.dimen.device_icon_size
        );

        // Stream lists have no filter, so the icon is hidden and gets no click handler.
        if (listDef.isStream()) {
            filterSettings.setVisibility(View.GONE);
        }
        else {
            filterSettings.setOnClickListener(v -> {
                // The filter drawer is only reachable when the context implements
                // DrawerFilterable; applying its settings opens the full list through the
                // navigation controller.
                if (context instanceof FilterUtils.DrawerFilterable) {
                    ((FilterUtils.DrawerFilterable)context).openFilterDrawer(
                        listDef,
                        BaseSettings.MarketMode.DEFAULT,
                        (settings) -> {
                            navigationController.navigateTo(listDef);
                        }
                    );
                }
                else {
                    Salute.info(context, "Developer error!", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Fills a preview grid for a non-stream list with one filtered fetch; nothing keeps it updated
     * afterwards.
     */
    public static void setupRecyclerView(
        @NonNull BaseActivity activity,
        @NonNull RecyclerView recycler,
        @NonNull View dashboard_empty_message,
        @NonNull Lists.ListDef listDef
    ) {
        DisplayContext displayContext = DisplayContext.builder()
            .location(DisplayLocation.DASHBOARD)
            .build();
        CardsListAdapter adapter = new CardsListAdapter(
            activity,
            displayContext,
            Lists.DisplayMode.ICON_PREVIEW,
            false
        );

        // Reads the filter persisted for this list in DEFAULT market mode, so the preview matches
        // what the user last chose for that list.
        Filter filter = AppUtil.getPersistedFilter(activity, listDef, BaseSettings.MarketMode.DEFAULT);
        // Without a login no fetch is made; the adapter is attached empty and the visibility of
        // the grid and the empty message is left as it was.
        if (OpManager.isLoggedIn()) {
            Services.get().getBountyService().getList(
                listDef.getEffectiveMainBountyType().name(),
                "",
                filter,
                0,
                4,
                result -> {
                    // The callback swaps between grid and empty message by the number of items the
                    // adapter reports: a count of 0 hides the grid and shows the message.
                    int itemsCount = adapter.updateContent(result);
                    recycler.setVisibility(itemsCount > 0 ? View.VISIBLE : View.GONE);
                    dashboard_empty_message.setVisibility(itemsCount > 0 ? View.GONE : View.VISIBLE);
                }
            );
        }
        recycler.setAdapter(adapter);

        // Two vertical columns in a staggered grid, with spacing between items taken from
        // default_padding.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.default_padding);
        recycler.addItemDecoration(new GridItemsDecoration(padding));
        recycler.setLayoutManager(layoutManager);
    }

    /**
     * Firebase child listener that mirrors a query into a LinearLayout. Invariant:
     * drawnCards.get(i) is the card shown by the container's child i, so every insert or removal
     * touches both at the same index. Firebase keeps this listener until it is removed, so the
     * activity and views are held through weak references and each callback stops early once they
     * are cleared.
     */
    private static class CardsMonitor implements ChildEventListener {
        final WeakReference<BaseActivity> activityRef;
        final WeakReference<LinearLayout> containerRef;
        final WeakReference<View> emptyViewRef;
        final ResCache resCache;
        final int expectedNumberOfResults;
        /**
         * True between attaching the listeners and the end of the initial load; decides whether a
         * new card is appended or put at the top, and whether the capacity check drops it early.
         */
        final AtomicBoolean isLoading = new AtomicBoolean();
        final DefaultBountyActionListener bountyActionListener;
        final LayoutInflater layoutInflater;

        private final List<Card> drawnCards = new ArrayList<>();

        /**
         * @param expectedNumberOfResults expected number of post to load. Some post may be invalid.
         */
        private CardsMonitor(
            @NonNull BaseActivity activity,
            @NonNull LinearLayout container,
            @NonNull View empty_view,
            int expectedNumberOfResults
        ) {
            this.activityRef = new WeakReference<>(activity);
            this.containerRef = new WeakReference<>(container);
            this.emptyViewRef = new WeakReference<>(empty_view);
            this.expectedNumberOfResults = expectedNumberOfResults;

            DisplayContext displayContext = DisplayContext.builder()
                    .location(DisplayLocation.DASHBOARD)
                    .build();
            this.bountyActionListener = new DefaultBountyActionListener(activity, displayContext);

            this.layoutInflater = LayoutInflater.from(container.getContext());
            this.resCache = new ResCache(activity);
        }

        /**
         * A card is shown only if it and its bounty exist, the bounty may appear in the stream,
         * and the bounty is valid; anything else is skipped without drawing.
         */
        private static boolean canDisplay(@Nullable Card card) {
            return card != null &&
                card.getBounty() != null &&
                BountyUtils.canShowInStream(card) &&
                card.getBounty().isValid();
        }

        /**
         * Precondition: position is between 0 and drawnCards.size(). Inflates a decorated card,
         * binds its bounty, inserts it into the list and the container at the same index, shows
         * the container, hides the empty message, and then recomputes decorations, since
         * neighbours of the new card change.
         */
        private void drawCard(Card card, int position) {
            // If any weak reference has been cleared the card is not drawn and drawnCards is left
            // unchanged.
            if (containerRef.get() == null || activityRef.get() == null || emptyViewRef.get() == null) {
                return;
            }
            Timber.d("DASHBOARD drawing %s index %s", card.getId(), position);
            final View cardLayout = layoutInflater.inflate(
                R.layout.decorated_card_layout,
                containerRef.get(),
                /*attachToRoot*/ false
            );
            new BountyHolder(
                activityRef.get(),
                new ResCache(activityRef.get()),
                cardLayout.findViewById(R.id.bounty_card_layout),
                containerRef.get(),
                DisplayContext.builder()
                .location(DisplayLocation.DASHBOARD)
                .build(),
                Lists.DisplayMode.LIST
            ).setBounty(card.getBounty(), bountyActionListener);
            // update list and view
            drawnCards.add(position, card);
            containerRef.get().addView(cardLayout, position);
            containerRef.get().setVisibility(View.VISIBLE);
            emptyViewRef.get().setVisibility(View.GONE);
            refreshDecoratorsState();
        }

        /**
         * Linear search by card id; returns -1 when the card is not drawn, which the change and
         * remove callbacks treat as an event to ignore.
         */
        private int getIndexOf(Card card) {
            for (int i = 0; i < drawnCards.size(); i++) {
                if (drawnCards.get(i).getId().equals(card.getId())) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Recomputes padding and top and bottom decorations for every drawn card, since each
         * depends on its own type, its position, and whether its neighbours have rounded edges.
         * Any exception, for example from a cleared container reference or a list out of step with
         * the views, is logged and not rethrown.
         */
        private void refreshDecoratorsState() {
            try {
                final int viewsCount = containerRef.get().getChildCount();
                if (viewsCount == 0) {
                    return;
                }
                final int lastIndex = viewsCount - 1;
                for (int i=0; i<=lastIndex; i++) {
                    final View view = containerRef.get().getChildAt(i);
                    // A card with no type is decorated as HIDDEN.
                    Card.CardType currentCardType = ObjectUtil.firstNonNull(drawnCards.get(i).getCardType(), Card.CardType.HIDDEN);
                    final boolean isLast = i == lastIndex;
                    // Example: if the last card's type has no rounded edge, it gets zero top and
                    // bottom padding and no bottom drawable; every other card gets offsets from
                    // CardsListItemsDecoration.
                    final boolean noBottomDecoration = isLast && !currentCardType.hasRoundedEdge();
                    view.setPadding(
                        0,
                        noBottomDecoration ? 0 : CardsListItemsDecoration.getTopOffset(resCache, currentCardType, i==0),
                        0,
                        noBottomDecoration ? 0 : CardsListItemsDecoration.getBottomOffset(resCache, currentCardType, isLast)
                    );
                    // top
                    final View topDrawable = view.findViewById(R.id.top_drawable);
                    // The first card compares against HIDDEN as its previous type, and the last
                    // card does the same for its next type at the bottom.
                    final Card.CardType currentPreviousCardType = i >= 1 ? drawnCards.get(i-1).getCardType() : Card.CardType.HIDDEN;
                    topDrawable.setVisibility(
                        CardsListItemsDecoration.getTopDrawable(
                            currentCardType, i==0, currentPreviousCardType.hasRoundedEdge()
                        ).getDrawable(resCache) != null ? View.VISIBLE : View.GONE
                    );
                    // bottom
                    final Card.CardType currentNextCardType = i <= lastIndex - 1 ? drawnCards.get(i + 1).getCardType() : Card.CardType.HIDDEN;
                    // When noBottomDecoration is set the drawable is null, so all three bottom
                    // views below end up GONE.
                    final Drawable bottomDrawable = noBottomDecoration ?
                        null :
                        CardsListItemsDecoration.getBottomDrawable(
                            currentCardType, isLast, currentNextCardType.hasRoundedEdge()
                    ).getDrawable(resCache);
                    // The choice is made by reference identity with the ResCache getters, so
                    // getDrawable must return the very same cached instances for exactly one of
                    // the three bottom views to show.
                    view.findViewById(R.id.bottom_rounded).setVisibility(
                        bottomDrawable == resCache.getRoundedBottom() ? View.VISIBLE : View.GONE
                    );
                    view.findViewById(R.id.bottom_bundle).setVisibility(
                        bottomDrawable == resCache.getBundleIndicator() ? View.VISIBLE : View.GONE
                    );
                    view.findViewById(R.id.bottom_divider).setVisibility(
                        bottomDrawable == resCache.getDivider() ? View.VISIBLE : View.GONE
                    );
                }
            }
            catch (Exception exc) {
                Timber.e(exc, "refreshDecoratorsState exception");
            }
        }

        /**
         * Removes the view and then the list entry at the same index; a failure, such as an index
         * out of range, is logged, and decorations are refreshed either way.
         */
        private void removeDrawnCard(int index) {
            Timber.d("DASHBOARD removing at index %s", index);
            // remove the bounty and its corresponding wrapper
            try {
                containerRef.get().removeViewAt(index);
                drawnCards.remove(index);
            }
            catch (Exception exc) {
                Timber.e(exc, "DASHBOARD removeDrawnCard exception for index %s", index);
            }
            refreshDecoratorsState();
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            Timber.d("DASHBOARD onCancelled");
        }

        /**
         * Example with a capacity of 3: while loading, the first three displayable cards are
         * appended at 0, 1 and 2, and a fourth child is dropped before it is parsed. After
         * loading, a new card is drawn at index 0, the size becomes 4, and the card at index 3 is
         * removed, so the size is back at 3.
         */
        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {
            if (containerRef.get() == null) {
                return;
            }

            // cut early
            if (drawnCards.size() >= expectedNumberOfResults && isLoading.get()) {
                Timber.d("DASHBOARD onChildAdded reached full capacity");
                return;
            }

            // Parsed with error reporting on, so a malformed child is logged and then skipped as
            // not displayable.
            final Card card = DataUtils.getValue(dataSnapshot, Card.class);
            if (!canDisplay(card)) {
                return;
            }
            Timber.d("DASHBOARD onChildAdded %s [%s]", card.getId(), TextUtils.join(",", drawnCards));
            // While loading, new cards are appended after the last drawn card so the initial
            // batch keeps query order; once loading ends, later additions are live arrivals and go
            // to the top at index 0.
            drawCard(card, isLoading.get() ? drawnCards.size() : 0);

            // Live arrivals can exceed the capacity by one; the card pushed to the end is dropped
            // to restore the cap.
            if (drawnCards.size() > expectedNumberOfResults) {
                Timber.d("DASHBOARD onChildAdded %s inserted to the top of the list, removing card %s", card.getId(), expectedNumberOfResults);

                removeDrawnCard(expectedNumberOfResults);
            }
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {
            if (containerRef.get() == null || activityRef.get() == null) {
                return;
            }
            final Card card = DataUtils.getValue(dataSnapshot, Card.class);
            final int cardIndex = card == null ? -1 : getIndexOf(card);
            if (cardIndex >= 0) {
                Timber.d("DASHBOARD onChildChanged %s index %s", card.getId(), cardIndex);
                // redraw the card at the same position
                removeDrawnCard(cardIndex);
                if (canDisplay(card)) {
                    drawCard(card, cardIndex);
                }
                else if (drawnCards.isEmpty()) {
                    containerRef.get().setVisibility(View.GONE);
                    emptyViewRef.get().setVisibility(View.VISIBLE);
                }
            }
            // else invalid events
        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName) {
            // sort order not tracked
        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
            if (containerRef.get() == null || activityRef.get() == null) {
                return;
            }
            final Card card = DataUtils.getValue(dataSnapshot, Card.class);
            final int cardIndex = card == null ? -1 : getIndexOf(card);
            if (cardIndex >= 0) {
                Timber.d("DASHBOARD onChildRemoved %s", cardIndex);

                removeDrawnCard(cardIndex);
                if (drawnCards.isEmpty()) {
                    containerRef.get().setVisibility(View.GONE);
                    emptyViewRef.get().setVisibility(View.VISIBLE);
                }
            }
            // else invalid events
        }

        /**
         * Called from the single-value listener and the lifecycle observer; the flag is atomic, so
         * writes are seen by the next child callback.
         */
        void setLoading(boolean b) {
            isLoading.set(b);
        }

    }
}
