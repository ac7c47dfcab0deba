/*
 * Shows one product bounty: a picture pager, description and additional-info tabs, a star rating
 * that opens the review flow, the merchant, a live reviews list, the price, and either a buy area
 * with an optional promotion countdown or marketplace-listing controls, chosen by the display
 * location. newInstance packs the bounty and display context into arguments, and onViewCreated
 * reads them back and builds the screen. refreshListInMarketplaceState, onActivityResult and the
 * listing dialogs share the bounty, price view and listing button that onViewCreated binds.
 * setToolbar has to run before onViewCreated, because that is the only place the toolbar is used.
 * Once the view is set up, the fragment subscribes to the event bus so that company settings
 * changes recolor the action bar icons.
 */
package co.fenlafen.android.bounty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.fenlafen.android.R;
import co.fenlafen.android.attachments.AttachmentsUtils;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.comment.CreateCommentActivity;
import co.fenlafen.android.events.SettingsChangeEvent;
import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.DealInfo;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.model.PrivateListing;
import co.fenlafen.android.model.Promotion;
import co.fenlafen.android.product.ProductDetailsPagerAdapter;
import co.fenlafen.android.product.ProductReviewsAdapter;
import co.fenlafen.android.profile.GroupProfileActivity;
import co.fenlafen.android.routing.GroupProfileRoute;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.shop.CreatePrivateListingActivity;
import co.fenlafen.android.shop.ShoppingCartActivity;
import co.fenlafen.android.shop.ShoppingCartHelper;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.PicturesAdapter;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.ui.ToolbarIconHandler;
import co.fenlafen.android.util.ActionBarIconsHandler;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.ItemOffsetDecoration;
import co.fenlafen.android.util.MarketFilter;
import co.fenlafen.android.util.PointsUtils;
import co.fenlafen.android.util.RewardUtils;
import co.fenlafen.android.util.ShopUtils;
import co.fenlafen.android.util.Tools;
import co.fenlafen.android.util.ViewUtils;
import co.fenlafen.android.viewmodel.UserModel;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.Query;

import java.util.Arrays;
import java.util.Collections;

import me.relex.circleindicator.CircleIndicator;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class ProductDetailsFragment extends Fragment {

    /**
     * Handled the same way as CreatePrivateListingActivity.REQ_CODE in onActivityResult, so
     * returning from the company profile with RESULT_OK also refreshes the listing state.
     */
    private static final int REQ_CODE_COMPANY_PROFILE = 1;
    /**
     * Read from the arguments in onViewCreated and replaced by the freshly fetched bounty whenever
     * refreshListInMarketplaceState refetches.
     */
    private Bounty mProductBounty;
    /**
     * Points to the list-in price view for SUPPLY_MARKET and COMPANY_PRODUCTS locations, and to
     * the buy-area price view otherwise.
     */
    private TextView mPriceTv;
    private Toolbar mToolbar;
    private ShoppingCartHelper mCartHelper;
    private DisplayLocation mDisplayLocation;
    /**
     * The three promotion views are bound only in the buy branch of onViewCreated. In the
     * marketplace branch they stay null, and the null check in checkPromotionState then stops any
     * countdown from being shown.
     */
    private View mPromoContainer;
    private TextView mPromoTimer;
    private TextView mPromoTitle;
    /**
     * False for the marketplace locations and true for the buy area. It is passed to
     * populateOldAndNewPrice both on first display and after a refetch, so both renderings match.
     */
    private boolean mSplitOnLongPrices;
    private Button mListInMarketplace;
    /**
     * Created in onCreate, before the view exists. It is handed to the toolbar icon setup and
     * recolored on settings events.
     */
    private ActionBarIconsHandler actionBarIconsHandler;

    /**
     * Tags the promotion through the user service and, if the returned deal has an expiry at least
     * one second away, shows the promo container with the deal description and a countdown.
     * Example: an expiry 65,000 ms from now starts a 65,000 ms timer ticking every 1000 ms; each
     * tick shows the formatted remaining time, and the finish shows the promotion-ended label.
     */
    private void checkPromotionState(String promotionId) {
        Timber.d("checkPromotionState for %s", promotionId);
        // A null or empty id makes no service call, so the promo container keeps its layout
        // visibility.
        if (StringUtils.isEmpty(promotionId)) {
            return;
        }
        Services.get().getUserService().tagPromotion(promotionId, result -> {
            if (result == null || !result.hasData() || result.getData().getDealBounty() == null) {
                return;
            }

            DealInfo dealInfo = result.getData().getDealBounty().getAsDealInfo();
            Timber.d("checkPromotionState dealInfo %s", dealInfo);
            if (dealInfo == null || dealInfo.getTtlExpiresAt() == null) {
                return;
            }
            // The result arrives asynchronously, so the view may already be gone or the promo
            // views may never have been bound. In either case nothing is shown.
            if (mPromoContainer == null || mPromoTimer == null || mPromoTitle == null || getView() == null) {
                return;
            }
            long timeToLive = dealInfo.getTtlExpiresAt() - System.currentTimeMillis();
            // Under one second left, for example 800 ms, the promotion is treated as over and no
            // container or timer is shown.
            if (timeToLive < 1000L) {
                return;
            }
            ViewUtils.show(mPromoContainer);
            mPromoTitle.setSelected(true);
            mPromoTitle.setText(dealInfo.getDescription());
            ViewUtils.startAndTagTimer(mPromoContainer, new CountDownTimer(timeToLive, 1000L) {
                @Override
                public void onFinish() {
                    // Both callbacks re-check the view reference because the timer keeps running
                    // independently of the fragment.
                    if (mPromoTimer == null) {
                        return;
                    }
                    mPromoTimer.setText(R.string.lbl_promotion_ended);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    if (mPromoTimer == null) {
                        return;
                    }
                    mPromoTimer.setText(RewardUtils.formatRemainingTime(millisUntilFinished));
                }
            });
        });
    }

    /**
     * The bounty and display context both travel in the arguments bundle. onViewCreated returns
     * early without building anything if the display context cannot be read back.
     */
    public static ProductDetailsFragment newInstance(@NonNull Bounty bounty, @NonNull DisplayContext displayContext) {
        ProductDetailsFragment productDetailsFragment = new ProductDetailsFragment();
        Bundle args = BundleUtil.bountyToBundle(bounty);
        BundleUtil.addDisplayContextToBundle(args, displayContext);
        productDetailsFragment.setArguments(args);
        return productDetailsFragment;
    }

    /**
     * Asks the bounty service whether the user already commented on this bounty. True shows a
     * short info toast; false or null opens the comment editor for this bounty.
     */
    private void onCreateProductReview() {
        Services.get().getBountyService().checkIfCommentedOnBounty(mProductBounty.getId(), commented -> {
            if (commented != null && commented) {
                Salute.info(getContext(), R.string.review_already_offered, Toast.LENGTH_SHORT).show();
            } else {
                CreateCommentActivity.navigate(getContext(), mProductBounty);
            }
        });
    }

    /**
     * Works in two modes. With isFromCacheOrServer true, it refetches the bounty by id, stores it,
     * redraws the price, then calls itself once with false and the fetched product's listing info.
     * With false, it wires the listing button's click through a consumer handed to ShopUtils.
     */
    private void refreshListInMarketplaceState(@Nullable PrivateListing.PrivateListingInfo privateListingInfo, boolean isFromCacheOrServer) {
        // The button is hidden at the start of every pass, and it stays hidden when there is no
        // bounty.
        mListInMarketplace.setVisibility(View.GONE);
        if (mProductBounty == null) {
            return;
        }

        if (isFromCacheOrServer) {
            // The recursive call passes false, so one refetch leads to exactly one wiring pass and
            // not a loop.
            BountyUtils.fetchBountyById(getActivity(), this, mProductBounty.getId(), bounty -> {
                mProductBounty = bounty;
                Bounty.Product.ProductSpecificInfo productSpecificInfo = mProductBounty.getProduct().getTopLevelVariant();
                ShopUtils.populateOldAndNewPrice(mPriceTv, productSpecificInfo, mDisplayLocation, R.color.comment_color, R.color.colorAccent, mSplitOnLongPrices);
                Bounty.Product product = bounty.getProduct();
                PrivateListing.PrivateListingInfo sharedPrivateListingData = product.getPrivateListingInfo();
                refreshListInMarketplaceState(sharedPrivateListingData, false);
            });
        } else {
            // Logged with the "2->" tag. onViewCreated skips its own "1->" log when it takes this
            // path.
            ShopUtils.priceDebug(requireActivity(), mProductBounty.getProduct().getTopLevelVariant(), "2->" + mDisplayLocation);
            // The bounty the consumer receives is the one delisted, checked for merchant-level
            // listing, and passed as the existing listing to the editor.
            Consumer<Bounty> bountyConsumer = bounty -> {
                // An existing listing, listed or delisted, makes the click act on that listing.
                // Any other state, including null info, makes the click open the editor to create
                // a listing.
                if (privateListingInfo != null && (privateListingInfo.isDelisted() || privateListingInfo.isListed())) {
                    mListInMarketplace.setOnClickListener(v -> {
                        // In the delisted state, a click calls delistPrivateListing and shows a
                        // processing dialog whose callback refreshes from the server.
                        if (privateListingInfo.isDelisted()) {
                            try {
                                ShopUtils.delistPrivateListing(bounty);
                                AppUtil.displayProcessingDialog(getActivity(), di -> refreshListInMarketplaceState(privateListingInfo, true));
                            } catch (BaseService.ValidationException e) {
                                AppUtil.handle(e);
                            }
                        } else {
                            PrivateListingOptionsDialogFragment.show(getParentFragmentManager(), (optionId, optionName) -> {
                                switch (optionId) {
                                    // VIEW opens the main screen filtered to this product and
                                    // finishes the current activity.
                                    case VIEW:
                                        startActivity(MainActivity.newFilterDataIntent(getActivity(),
                                                MarketFilter.FilterData.builder().product(mProductBounty).build()));
                                        Tools.finishActivity(getActivity());
                                        break;
                                    case EDIT:
                                        // True only when the listing bounty exists, has a private
                                        // listing, and that listing's level is MERCHANT.
                                        boolean merchantListed = bounty != null && bounty.getAsPrivateListing() != null && bounty.getAsPrivateListing().getListingLevelAsEnum() == PrivateListing.ListingLevel.MERCHANT;
                                        // listed at merchant level: ask whether to edit that listing or only this product
                                        if (merchantListed) {
                                            // OK opens the editor with the listing bounty. "No,
                                            // just this one" opens it with null in place of the
                                            // listing bounty, the same call used when nothing is
                                            // listed.
                                            new MaterialDialog.Builder(requireContext())
                                                    .content(R.string.msg_product_listed_via_merchant_edit)
                                                    .positiveText(android.R.string.ok)
                                                    .onPositive((dialog, which) -> startActivityForResult(CreatePrivateListingActivity.newIntent(getActivity(),
                                                            null, mProductBounty, bounty), CreatePrivateListingActivity.REQ_CODE))
                                                    .negativeText(R.string.no_just_this_one)
                                                    .onNegative((dialog, which) -> startActivityForResult(CreatePrivateListingActivity.newIntent(getActivity(),
                                                            null, mProductBounty, null), CreatePrivateListingActivity.REQ_CODE))
                                                    .show();
                                        } else {
                                            startActivityForResult(CreatePrivateListingActivity.newIntent(getActivity(),
                                                    null, mProductBounty, bounty), CreatePrivateListingActivity.REQ_CODE);
                                        }
                                        break;
                                    // The listing state is refreshed from the server only when
                                    // delisting reports non-null info.
                                    case DELIST:
                                        ShopUtils.delist(getActivity(), bounty, mProductBounty, info -> {
                                            if (info != null) {
                                                refreshListInMarketplaceState(info, true);
                                            }
                                        });
                                        break;
                                }
                            });
                        }
                    });
                } else {
                    mListInMarketplace.setOnClickListener(v -> startActivityForResult(CreatePrivateListingActivity.newIntent(getActivity(), null, mProductBounty, null), CreatePrivateListingActivity.REQ_CODE));
                }
            };

            // ShopUtils receives the listing info, the product, the button and the consumer. The
            // click behavior is set only inside that consumer.
            ShopUtils.refreshListInMarketplaceState(getActivity(), privateListingInfo, mProductBounty.getProduct(),
                    mListInMarketplace, bountyConsumer);
        }
    }

    /**
     * As a sticky main-thread subscriber it also receives the last posted event right when it
     * subscribes. Only the COMPANY_SETTINGS reason recolors the icons; every other reason is
     * ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void on(SettingsChangeEvent event) {
        AppUtil.executeIfMemberOf(() -> actionBarIconsHandler.refreshIconsColor(), event.getReason(),
                new SettingsChangeEvent.Reason[]{SettingsChangeEvent.Reason.COMPANY_SETTINGS});
    }

    /**
     * Both request codes are handled alike: on RESULT_OK the listing info is read from the result
     * intent and the state is refetched from the server. Other result codes and request codes
     * change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_COMPANY_PROFILE:
            case CreatePrivateListingActivity.REQ_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    PrivateListing.PrivateListingInfo privateListingInfo = BundleUtil.getPrivateListingInfoFromIntent(data);
                    refreshListInMarketplaceState(privateListingInfo, true);
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        actionBarIconsHandler = new ActionBarIconsHandler(getContext());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_product, menu);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.product_details_fragment, container, false);
    }

    /**
     * Acts only while attached to an activity. Support opens a chat for the product's merchant and
     * this bounty's id, and the id item copies the friendly id marked by
     * ViewUtils.MagicChars.BOUNTY to the clipboard. Any other item, or a detached fragment, falls
     * through to super.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            int itemId = item.getItemId();
            if (itemId == R.id.action_support) {
                AppUtil.openSupportChatFor(activity, mProductBounty.getProduct().getMerchantId(),
                        null, mProductBounty.getId());
                return true;
            }
            if (itemId == R.id.product_id) {
                String label = getString(R.string.lbl_ID);
                // The supplier yields null when no bounty has been loaded.
                Tools.copyToClipboard(activity, label, ViewUtils.MagicChars.BOUNTY.applyTo(() -> mProductBounty == null ? null : mProductBounty.getFriendlyId()),
                        getString(R.string.lbl_copied_to_clipboard_frm, label));
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the id item's title to the bounty's friendly id, drawn in the small text size and
     * comment color. Both spans cover the whole string.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        MenuItem menuItem = menu.findItem(R.id.product_id);
        SpannableString spanString = new SpannableString(BountyStrings.getFriendlyId(context, mProductBounty));
        spanString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small_size)),
                0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.comment_color)),
                0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        menuItem.setTitle(spanString);
    }

    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings({"ConstantConditions"})
    @Override
    public void onViewCreated(@NonNull View view, @SuppressWarnings("NullableProblems") @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before the activity and context checks, so the bounty is set even when the method
        // returns early.
        mProductBounty = BundleUtil.getBountyFromBundle(getArguments());

        DisplayContext navigationDisplayContext = BundleUtil.getDisplayContextFromBundle(getArguments());
        FragmentActivity activity = getActivity();
        if (activity == null || navigationDisplayContext == null) {
            return;
        }

        mDisplayLocation = navigationDisplayContext.getLocation();
        mCartHelper = new ShoppingCartHelper(activity, mProductBounty);

		// The pager shows the bounty's attachments, which are combined with the product's image
		// URL by AttachmentsUtils.
		PicturesAdapter.setup((ViewPager) view.findViewById(R.id.product_pictures_pager),
				        (CircleIndicator) view.findViewById(R.id.pager_circle_indicator),
				        (BaseActivity)getActivity(),
				        mProductBounty.getEntityId(),
				        getResources().getDimensionPixelSize(R.dimen.pictures_adapter_height),
				        mProductBounty.getProduct().getName(),
				        ImageView.ScaleType.CENTER_INSIDE,
				        AttachmentsUtils.getAttachmentsList(mProductBounty.getAttachments(), mProductBounty.getProduct().getImageUrl()));

        TabLayout detailsTabLayout = view.findViewById(R.id.product_details_tab_layout);
        ViewPager detailsViewPager = view.findViewById(R.id.product_details_view_pager);

        // Example: the name " Mug " and a null description give "Mug\n\n", because trimToEmpty
        // turns null into an empty string.
        String description = String.format("%s\n\n%s",
                StringUtils.trimToEmpty(mProductBounty.getProduct().getName()),
                StringUtils.trimToEmpty(mProductBounty.getProduct().getDescription()));
        // Each helper holds the same text as one tab's page. The helper for the selected tab is
        // made INVISIBLE so it still takes up layout space, while the other is GONE.
        TextView descriptionHeightHelper = view.findViewById(R.id.details_description_height_helper);
        descriptionHeightHelper.setText(description);

        String additionalInfo = mProductBounty.getProduct().getAdditionalInfo();
        // An empty or null additional info is replaced by the no-additional-info label, so that
        // page is never blank.
        if (StringUtils.isEmpty(additionalInfo)) {
            additionalInfo = getString(R.string.lbl_no_additional_info);
        }

        TextView additionalInfoHeightHelper = view.findViewById(R.id.details_additional_height_helper);
        additionalInfoHeightHelper.setText(additionalInfo);
        detailsViewPager.setAdapter(new ProductDetailsPagerAdapter(activity, detailsTabLayout,
                Arrays.asList(StringUtils.capitalize(getString(R.string.lbl_description)), getString(R.string.lbl_additional_info)),
                Arrays.asList(description, additionalInfo)));
        // Syncing works both ways: swiping the pager moves the tab, and selecting a tab moves the
        // pager.
        detailsViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(detailsTabLayout));
        detailsTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                detailsViewPager.setCurrentItem(position);
                // Tab 0 keeps the description helper's space and removes the additional-info
                // helper; tab 1 does the opposite.
                descriptionHeightHelper.setVisibility(position == 0 ? View.INVISIBLE : View.GONE);
                additionalInfoHeightHelper.setVisibility(position == 1 ? View.INVISIBLE : View.GONE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        RatingBar ratingBar = view.findViewById(R.id.product_rating_bar);
		// A bounty without an average rating shows zero stars.
		final Float rating      = PointsUtils.getAvgStartRating(mProductBounty);
		ratingBar.setRating(rating != null ? rating : 0);
        // Returning true consumes every touch, so the bar can't be dragged to a new value. Only a
        // finger release starts the review flow.
        ratingBar.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                onCreateProductReview();
            }
            return true;
        });

        final TextView merchantTv = view.findViewById(R.id.product_merchant_tv);
        ImageView merchantIcon = view.findViewById(R.id.product_merchant_icon);

        final String companyId = mProductBounty.getProduct().getMerchantId();
        // The merchant row is filled only when the product has a merchant id. The UserModel is
        // scoped to this fragment and observed with the view lifecycle.
        if (!StringUtils.isEmpty(companyId)) {
            UserModel userModel = new ViewModelProvider(this).get(UserModel.class);
            userModel.setUserId(companyId);
            userModel.userLiveData.observe(getViewLifecycleOwner(), user -> {
                if (user != null) {
                    // An empty name shows the placeholder label.
                    merchantTv.setText(TextUtils.isEmpty(user.getName()) ? getString(R.string.placeholder) : user.getName());
                    ViewUtils.loadImage(merchantIcon, user.getAvatar(), IconsUtils.getIcUnknownAvatar(user), null, false);

                    // Tapping the name opens the company profile for a result under
                    // REQ_CODE_COMPANY_PROFILE, and tapping the icon just forwards to the name.
                    merchantTv.setOnClickListener(v -> startActivityForResult(GroupProfileActivity.newIntent(getContext(), user, GroupProfileRoute.Part.COMPANY), REQ_CODE_COMPANY_PROFILE));
                    merchantIcon.setOnClickListener(v -> merchantTv.callOnClick());
                }
            });
        }

        View productReviewsSeparator = view.findViewById(R.id.product_reviews_separator);
        View productReviewsTitle = view.findViewById(R.id.product_reviews_title);
        View productReviewsProgress = view.findViewById(R.id.product_reviews_progress);
        TextView productRatingsCountTv = view.findViewById(R.id.product_ratings_count_tv);
        RecyclerView productReviewsRecycler = view.findViewById(R.id.product_reviews_recycler);

        Query reviewsQuery = Services.get().getBountyService().getBountyCommentsQuery(mProductBounty.getId());
        final ProductReviewsAdapter productReviewsAdapter = new ProductReviewsAdapter(reviewsQuery, this);
        // When loading completes, the progress is hidden, the separator, title and list are shown
        // only if there is at least one review, and the rating bar and count are recomputed from
        // the loaded snapshots.
        productReviewsAdapter.setCompletionListener(this, dbError -> {
            int reviewsCount = productReviewsAdapter.getItemCount();
            productReviewsProgress.setVisibility(View.GONE);
            ViewUtils.setVisibility(reviewsCount != 0 ? View.VISIBLE : View.GONE,
                    productReviewsSeparator, productReviewsTitle, productReviewsRecycler);
            ShopUtils.populateProductRating(ratingBar, productRatingsCountTv, reviewsCount, productReviewsAdapter.getSnapshots());
        });
        productReviewsRecycler.setAdapter(productReviewsAdapter);
        int padding = getResources().getDimensionPixelSize(R.dimen.default_padding);
        // Adds default padding below each review item.
        productReviewsRecycler.addItemDecoration(new ItemOffsetDecoration(padding, Collections.singletonList(ItemOffsetDecoration.Direction.BOTTOM)));

        mListInMarketplace = view.findViewById(R.id.list_marketplace_action_btn);
        Bounty.Product.ProductSpecificInfo productInfo = mProductBounty.getProduct().getTopLevelVariant();
        // refreshListInMarketplaceState already logs the price
        boolean skipPriceDebug = false;
        // SUPPLY_MARKET and COMPANY_PRODUCTS show the list-in price and, if permitted, the listing
        // controls. All other locations show the buy button, the promotion and split long prices.
        if (mDisplayLocation == DisplayLocation.SUPPLY_MARKET || mDisplayLocation == DisplayLocation.COMPANY_PRODUCTS) {
            ViewUtils.setVisibility(View.VISIBLE, view.findViewById(R.id.product_list_in_prices_container));
            mPriceTv = view.findViewById(R.id.product_list_in_price_tv);
            mPriceTv.setSelected(true);
            mSplitOnLongPrices = false;

            // Listing controls are wired only with the EDIT_PRIVATE_MARKETPLACE permission.
            // Without it, the button keeps its layout visibility and has no click handler from
            // this class.
            if (OpManager.isAllowed(Op.EDIT_PRIVATE_MARKETPLACE)) {
                PrivateListing.PrivateListingInfo privateListingInfo = mProductBounty.getProduct().getPrivateListingInfo();
                refreshListInMarketplaceState(privateListingInfo, false);
                skipPriceDebug = true;
            }

        } else {
            ViewUtils.setVisibility(View.VISIBLE, view.findViewById(R.id.product_buy_container));
            mPriceTv = view.findViewById(R.id.product_price_tv);
            View actionButton = view.findViewById(R.id.product_buy_button);
            actionButton.setOnClickListener(v -> {
                // Buying is delegated to the cart helper built with this bounty.
                mCartHelper.buyProduct();
            });

            // Bound just before checkPromotionState, which needs these views to show the
            // countdown.
            mPromoContainer    = view.findViewById(R.id.product_promo_container);
            mPromoTimer        = view.findViewById(R.id.product_promo_timer);
            mPromoTitle        = view.findViewById(R.id.product_promo_title);
            checkPromotionState(mProductBounty.getProduct().getPromotionId());

            mSplitOnLongPrices = true;
        }

        // Runs for both branches, using whichever price view and split setting the branch chose.
        ShopUtils.populateOldAndNewPrice(mPriceTv, productInfo,
                navigationDisplayContext.getLocation(), R.color.comment_color, R.color.colorAccent, mSplitOnLongPrices);
		if (!skipPriceDebug) {
			ShopUtils.priceDebug(requireActivity(), productInfo, "1->" + mDisplayLocation);
		}

        final ImageView deliveryIcon = view.findViewById(R.id.delivery_icon);
        // The delivery icon shows only for fast-delivery products.
        deliveryIcon.setVisibility(mProductBounty.getProduct().isFastDelivery() ? View.VISIBLE : View.GONE);

        // mToolbar is read only here, so it has to be set before the view is created. The shop
        // icon opens the shopping cart.
        ToolbarIconHandler.setupToolbarIcon(mToolbar, ToolbarIconHandler.IconType.SHOP, actionBarIconsHandler,
                v -> ShoppingCartActivity.startActivity(activity));

        // Re-runs onPrepareOptionsMenu now that the bounty is loaded, so the id item shows its
        // friendly id.
        activity.invalidateOptionsMenu();

        // Subscribing last means a sticky settings event delivered right away finds the icon
        // handler and toolbar already set up.
        AppUtil.subscribeToEventBus(this);
    }

    /**
     * The toolbar is used only in onViewCreated.
     */
    public void setToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
    }

}
