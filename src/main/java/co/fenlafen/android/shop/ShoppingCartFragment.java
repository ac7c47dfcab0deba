/*
 * Shows the user's shopping cart and lets them pick a delivery address, payment method, payment
 * option, delivery phone, delivery notes and a coupon, then place the order. All edits go into one
 * local ShoppingCart, which is saved through the user service as each change is made and sent to
 * the edge API for the order summary and to the bounty service to place the order. The fragment
 * must be built with newInstance so that onCreate can read the cart id before onViewCreated uses
 * it. onViewCreated fills in defaults, builds the product list adapter, wires the click handlers
 * and attaches a Firebase listener that merges the stored cart into the local one. When the
 * adapter finishes loading, the products are copied into the cart and refreshOrderSummary asks for
 * a summary; the place-order button stays disabled until that summary returns.
 */
package co.fenlafen.android.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.address.CreateAddressActivity;
import co.fenlafen.android.address.MyAddressesActivity;
import co.fenlafen.android.bounty.BountyDetailsActivity;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.events.SettingsChangeEvent;
import co.fenlafen.android.model.Account;
import co.fenlafen.android.model.BaseSettings.PaymentOptions;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.CardInfo;
import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.model.PointCurrency;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.model.ShoppingCart;
import co.fenlafen.android.model.ShoppingCart.OrderSummary;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.payment.PaymentActivity;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.shop.ShoppingCartHelper.PaymentOptionsAdapter;
import co.fenlafen.android.start.AddPaymentActivity;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.EmptyLayout;
import co.fenlafen.android.ui.OrderSummarySectionLayout;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.CurrencyUtils;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.FirebaseUtils;
import co.fenlafen.android.util.LifecycleUtils;
import co.fenlafen.android.util.LineSeparatorDecorator;
import co.fenlafen.android.util.PointsUtils;
import co.fenlafen.android.util.ShopUtils;
import co.fenlafen.android.util.Tools;
import co.fenlafen.android.util.ViewUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static co.fenlafen.android.shop.ShoppingCartHelper.getLabel;
import static co.fenlafen.android.shop.ShoppingCartHelper.isPhoneRequired;
import static co.fenlafen.android.util.ViewUtils.isTaggedAsDefault;
import static co.fenlafen.android.util.ViewUtils.isTaggedAsEmpty;

/**
 * Both local user edits and remote cart snapshots write to mShoppingCart, so the place-order path
 * always uses whichever value was applied last.
 */
@SuppressWarnings("FieldCanBeLocal")
public class ShoppingCartFragment extends Fragment {

    /**
     * Request codes that onActivityResult uses to tell an address-picker result from a
     * payment-picker result.
     */
    private static final int REQ_ORDER_ADDRESS = 1;
    private static final int REQ_ORDER_PAYMENT = 2;

    /**
     * Read once in the constructor. When false, the payment views are hidden, selectPaymentOption
     * does nothing and placeOrder skips all card and phone checks.
     */
    private final boolean isPaymentEnabled;
    /**
     * The cart whose id comes from the arguments in onCreate. It is the object sent for the order
     * summary and for placing the order.
     */
    private final ShoppingCart mShoppingCart;

    /**
     * Kept so that a settings change event can rebuild the toolbar action after the menu was
     * created.
     */
    private MenuItem mActionMenu;

    private View mProgress;
    private View mContentContainer;
    private EmptyLayout mEmptyLayout;

    private TextView mCartDeliveryAddress;
    private TextView mCartPaymentMethod;
    private TextView mCartPaymentOptions;

    private EditText mDeliveryPhoneField;

    private View mCartPaymentSeparator;

    private TextView mCartPaymentTitle;

    /**
     * placeOrder and refreshActionMenu treat a tagged button as meaning the order summary is still
     * being computed. refreshOrderSummary disables it before the request, and onOrderSummary
     * enables it again.
     */
    private Button mPlaceOrderBtn;
    private Button mApplyCouponBtn;
    private EditText mCouponField;

    private LinearLayout mCartSectionsContainer;
    /**
     * Created in onViewCreated, so placeOrder and refreshOrderSummary must not run before the view
     * exists.
     */
    private ShoppingCartRecyclerViewAdapter adapter;

    /**
     * Lazy cache for getPaymentOptions. Null means not loaded yet, this reference itself means
     * loaded but none, and anything else is the list of options.
     */
    private final AtomicReference<Object> paymentOptions = new AtomicReference<>();

    /**
     * Set in onViewCreated. Decides whether the option chooser is shown and how placeOrder checks
     * for a card and a phone number.
     */
    private boolean mHasPaymentOptions;

    /**
     * Merges the stored cart into the local one each time it changes in the database.
     */
    private final ValueEventListener mShoppingCartListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            ShoppingCart shoppingCart = DataUtils.getValue(dataSnapshot, ShoppingCart.class);
            if (shoppingCart != null) {
                // The stored address is only adopted while the view still shows the empty or
                // default address, so an address the user picked on this screen is not replaced by
                // a remote update.
                if (isTaggedAsEmpty(mCartDeliveryAddress) || isTaggedAsDefault(mCartDeliveryAddress)) {
                    if (shoppingCart.getDeliveryAddress() != null) {
                        mShoppingCart.setDeliveryAddress(shoppingCart.getDeliveryAddress());
                        ShopUtils.populateAddress(mCartDeliveryAddress, shoppingCart.getDeliveryAddress(), false, true);
                    }
                }

                if (isPaymentEnabled) {
                    if (isTaggedAsEmpty(mCartPaymentMethod) || isTaggedAsDefault(mCartPaymentMethod)) {
                        if (shoppingCart.getPaymentInfo() != null) {
                            mShoppingCart.setPaymentInfo(shoppingCart.getPaymentInfo());
                            ShopUtils.populateCardInfo(mCartPaymentMethod, shoppingCart.getPaymentInfo());
                        }
                    }
                    // Passes false so the stored payment type is shown without being saved back to
                    // the cart it was just read from.
                    selectPaymentOption(shoppingCart.getPaymentTypeAsEnum(), false);
                }

                // Unlike address and card, the coupon and products are always overwritten, even
                // with a null coupon.
                mShoppingCart.setCoupon(shoppingCart.getCoupon());
                mShoppingCart.setProducts(shoppingCart.getProducts());
            }
        }

        // Errors are ignored and the screen keeps its last state.
        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {}
    };
    /**
     * Read from argument slot 1 in onCreate and applied once at the end of onViewCreated.
     */
    private String mPromoCode;

    /**
     * Fragments need a public no-argument constructor for recreation, so the arguments are not
     * read here; only the payment flag and the ACTIVE status are set.
     */
    public ShoppingCartFragment() {
        isPaymentEnabled = OpManager.isAllowed(Op.PAYMENT);
        this.mShoppingCart = new ShoppingCart();
        mShoppingCart.setStatus(ShoppingCart.ShoppingCartStatus.ACTIVE.name());
    }

    /**
     * Whitespace-only or empty input becomes null and is ignored; otherwise the trimmed code, e.g.
     * "  SAVE10 " becoming "SAVE10", is stored locally, saved, and the summary is requested again.
     */
    private void applyCoupon() {
        String code = StringUtils.trimToNull(mCouponField.getText()
                .toString());
        if (code != null) {
            mShoppingCart.setCoupon(code);
            Services.get()
                    .getUserService()
                    .saveShoppingCartCoupon(code);
            refreshOrderSummary();
        }
    }

    /**
     * Returns the first section present, checking the types in the order given, so the argument
     * order sets priority. Returns null when none is present.
     */
    private Pair<OrderSummary.OrderSectionType, OrderSummary.OrderSection> getFirstNonNullSection(@NonNull
                                                                                                          OrderSummary summary, OrderSummary.OrderSectionType... sectionTypes) {
        for (OrderSummary.OrderSectionType sectionType : sectionTypes) {
            OrderSummary.OrderSection section = summary.getSection(sectionType);
            if (section != null) {
                return new Pair<>(sectionType, section);
            }
        }
        return null;
    }

    /**
     * The cart id goes into the default extra slot and the promo code into slot 1; onCreate reads
     * the same two slots.
     */
    public static ShoppingCartFragment newInstance(@NonNull String cartId, @Nullable String promoCode) {
        ShoppingCartFragment fragment = new ShoppingCartFragment();
        Bundle arguments = new Bundle();
        BundleUtil.putExtraString(arguments, cartId);
        BundleUtil.putExtraString(arguments, 1, promoCode);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Runs from the Retrofit callback and may arrive after the activity is gone, hence the
     * destroyed check before touching views.
     */
    private void onOrderSummary(@Nullable EdgeApiData.OrderSummaryResult result) {
        FragmentActivity activity = getActivity();
        if (ViewUtils.isDestroyed(activity)) {
            return;
        }

        // Clears the local totals drawn by refreshOrderSummary. If the summary is then null or
        // empty, the container stays empty and the button stays disabled.
        mCartSectionsContainer.removeAllViews();

        if (result == null || result.getSummary() == null ||
                result.getSummary().getSections() == null ||
                result.getSummary().getSections().isEmpty()) {
            return;
        }

        // One section is taken for in-app payment out of three alternatives and one for payment on
        // delivery out of two. The final argument to populate is true only for whichever section
        // is drawn last. For example, with IN_APP and ON_DELIVERY both present, the in-app section
        // gets false and the delivery section gets true.
        Pair<OrderSummary.OrderSectionType, OrderSummary.OrderSection> inAppSection =
                getFirstNonNullSection(result.getSummary(),
                        OrderSummary.OrderSectionType.IN_APP,
                        OrderSummary.OrderSectionType.PRIVATE_USER_PAYMENT,
                        OrderSummary.OrderSectionType.IN_APP_RESELLER_PAYMENT);

        Pair<OrderSummary.OrderSectionType, OrderSummary.OrderSection> paymentOnDeliverySection = getFirstNonNullSection(result.getSummary(),
                OrderSummary.OrderSectionType.ON_DELIVERY,
                OrderSummary.OrderSectionType.ON_DELIVERY_RESELLER_PAYMENT);
        if (inAppSection != null) {
            new OrderSummarySectionLayout(getContext()).populate(mCartSectionsContainer, inAppSection.first, inAppSection.second, paymentOnDeliverySection == null);
        }

        if (paymentOnDeliverySection != null) {
            new OrderSummarySectionLayout(getContext()).populate(mCartSectionsContainer, paymentOnDeliverySection.first, paymentOnDeliverySection.second, true);
        }

        // Enabled only after a non-empty summary is drawn. Invalidating the menu rebuilds the
        // toolbar action with the same enabled state.
        ViewUtils.setButtonEnabled(mPlaceOrderBtn, true, R.drawable.bg_btn_green_rounded, R.drawable.bg_dark_grey_rounded);

        activity.invalidateOptionsMenu();
    }

    /**
     * Clears the sections and shows the error. The button keeps the disabled state set by
     * refreshOrderSummary, so the order cannot be placed until a later summary succeeds.
     */
    private void onOrderSummaryFailure(Throwable t) {
        if (getContext() == null) {
            return;
        }
        mCartSectionsContainer.removeAllViews();
        Salute.warn(getContext(), t.getMessage(), Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Runs the checks in order: empty cart, missing address, card, phone, point balance, then a
     * pending summary. The first check that fails shows a message and stops.
     */
    private void placeOrder() {
        if (adapter.getItemCount() == 0) {
            Salute.info(getActivity(), R.string.lbl_your_cart_is_empty)
                    .show();
            return;
        } else if (mShoppingCart.getDeliveryAddress() == null) {
            Salute.info(getActivity(), R.string.lbl_please_fill_in_delivery_address)
                    .show();
            return;
        }

        // The subtotal is the sum of all product prices in the local cart. It decides whether a
        // card is needed and whether the order is paid in points only.
        Reward priceSubtotal = Reward.sum(ShopUtils.getShoppingCartPrices(mShoppingCart));
        if (isPaymentEnabled) {
            PaymentOptions.PaymentType paymentType = mShoppingCart.getPaymentTypeAsEnum();
            // A card is required only when none is saved, the subtotal includes money, and either
            // no payment options exist or the chosen option is WITH_CC. A cash-on-delivery option
            // with no card therefore passes.
            if (mShoppingCart.getPaymentInfo() == null &&
                    priceSubtotal.hasMoney() &&
                    (!mHasPaymentOptions || paymentType == PaymentOptions.PaymentType.WITH_CC)) {
                Salute.info(getActivity(), R.string.lbl_please_add_payment_method)
                        .show();
                return;
            }

            // The delivery address is known to be non-null here because of the earlier check.
            // validatePhoneNumber also marks the phone field with an error.
            if (mHasPaymentOptions &&
                    isPhoneRequired(paymentType) &&
                    !validatePhoneNumber(mShoppingCart.getDeliveryAddress().getPhoneNumber())) {
                Salute.info(getActivity(), R.string.lbl_add_valid_delivery_phone_number)
                        .show();
                return;
            }
        }

        // For points-only orders the balance must cover the total, and a missing account counts as
        // zero. For example, needing 500 points with 300 shows the message formatted with 500.
        if (priceSubtotal.isPointsOnly()) {
            PointCurrency pointCurrency = PointCurrency.POINT;
            int pointsNeeded = PointsUtils.getPointsAmount(priceSubtotal, pointCurrency);
            Account account = Services.get().getUserService().getMyAccount();
            int userPointBalance = account == null ? 0 : PointsUtils.getPoints(account, pointCurrency)
                    .getAmount();
            if (userPointBalance < pointsNeeded) {
                String pointsAmount = CurrencyUtils.formatPoints(requireContext(), pointsNeeded, pointCurrency, false, false);
                Salute.info(getActivity(), getString(R.string.not_enough_frm_for_order, pointsAmount), Toast.LENGTH_LONG)
                        .show();
                return;
            }
        }

        // A tagged button means the summary request has not come back yet, so the user is only
        // told to wait.
        final boolean isPlaceOrderBtnTagged = ViewUtils.isTagged(mPlaceOrderBtn);
        if (isPlaceOrderBtnTagged) { //okay, just wait
            Salute.info(getContext(), R.string.msg_computing_order_summary, Toast.LENGTH_SHORT)
                    .show();
        } else {
            try {
                // The request is tied to the fragment lifecycle. On success, the dialog's action
                // closes this activity and opens the new order's details using the returned order
                // id; on failure, an error toast is shown.
                LifecycleUtils.register(getLifecycle(), Services.get()
                        .getBountyService()
                        .placeOrder(mShoppingCart, result -> {
                            Tools.hideProgress(getActivity());
                            if (result.hasData()) {
                                ShopUtils.displayOrderCompletedDialog((BaseActivity) getActivity(), ShopUtils.OrderMode.REGULAR, false, (dialog -> {
                                    Tools.finishActivity(getActivity());
                                    BountyDetailsActivity.startActivity(requireActivity(), result.getData().getOrderId(), Bounty.BountyType.ORDER, DisplayContext.builder()
                                            .location(DisplayLocation.ORDERS)
                                            .build());
                                }));
                            } else {
                                Salute.error(getContext(), "Failed to place the order! [" + result.getErrorMessage() + "]", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }));

                // If placeOrder throws ValidationException, this line is skipped, so no progress
                // is shown and AppUtil handles the exception.
                Tools.showProgress(getActivity());
            } catch (BaseService.ValidationException e) {
                AppUtil.handle(e);
            }
        }
    }

    /**
     * A null item means the menu had no action to set up. The action is enabled unless the button
     * is tagged, and tapping it runs placeOrder just like the button.
     */
    private void refreshActionMenu(MenuItem menuItem) {
        if (menuItem == null) {
            return;
        }

        mActionMenu = ViewUtils.setupMenuItem(getContext(), menuItem, getString(R.string.lbl_place_order), !ViewUtils.isTagged(mPlaceOrderBtn), (v) -> placeOrder());
    }

    /**
     * Disables ordering until a new summary arrives. An empty cart shows the empty layout and
     * sends no request; otherwise local totals are drawn first and then replaced by the edge API
     * result.
     */
    private void refreshOrderSummary() {
        mProgress.setVisibility(View.GONE);
        ViewUtils.setButtonEnabled(mPlaceOrderBtn, false, R.drawable.bg_btn_green_rounded, R.drawable.bg_dark_grey_rounded);

        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }

        if (adapter.isEmpty()) {
            mEmptyLayout.setVisibility(View.VISIBLE);

            mContentContainer.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);

            mContentContainer.setVisibility(View.VISIBLE);

            // Local totals computed from the adapter snapshots. onOrderSummary or
            // onOrderSummaryFailure removes them when the response arrives.
            ShopUtils.populateCartTotal(mCartSectionsContainer, adapter.getSnapshots());

            Services.get()
                    .getEdgeAPI()
                    .calculateOrderSummary(mShoppingCart)
                    .enqueue(new Callback<EdgeApiData.OrderSummaryResult>() {
                        @Override
                        public void onResponse(@NonNull Call<EdgeApiData.OrderSummaryResult> call, @NonNull Response<EdgeApiData.OrderSummaryResult> response) {
                            onOrderSummary(response.body());
                        }

                        @Override
                        public void onFailure(@NonNull Call<EdgeApiData.OrderSummaryResult> call, @NonNull Throwable t) {
                            onOrderSummaryFailure(t);
                        }
                    });
        }
    }

    /**
     * A null card, such as when no default payment method exists, changes nothing. Otherwise the
     * card is set locally and saved.
     */
    private void saveUpdate(@Nullable CardInfo cardInfo) {
        if (cardInfo == null) {
            return;
        }

        mShoppingCart.setPaymentInfo(cardInfo);
        Services.get()
                .getUserService()
                .saveShoppingCartPaymentInfo(mShoppingCart.getPaymentInfo());
    }

    /**
     * Also called after the notes and phone changes, so the whole address object is saved each
     * time.
     */
    private void saveUpdate(@Nullable UserData.Address address) {
        if (address == null) {
            return;
        }

        mShoppingCart.setDeliveryAddress(address);
        Services.get()
                .getUserService()
                .saveShoppingCartDeliveryAddress(mShoppingCart.getDeliveryAddress());
    }

    /**
     * updateShoppingCart is true for the initial default and for popup choices, and false for
     * values that came from the cart listener.
     */
    private void selectPaymentOption(@NonNull PaymentOptions.PaymentType option, boolean updateShoppingCart) {
        if (!isPaymentEnabled) {
            return;
        }

        mCartPaymentOptions.setText(getLabel(getContext(), option));
        mShoppingCart.setPaymentType(option.name());

        if (updateShoppingCart) {
            Services.get()
                    .getUserService()
                    .saveShoppingCartPaymentOption(option);
        }

        // When the option needs no phone, the field is hidden and any phone already on the address
        // is cleared and the address redrawn. The card row is shown only for WITH_CC.
        boolean phoneRequired = isPhoneRequired(option);
        mDeliveryPhoneField.setVisibility(phoneRequired ? View.VISIBLE : View.GONE);

        if (mShoppingCart.getDeliveryAddress() != null && !phoneRequired) {
            mShoppingCart.getDeliveryAddress().setPhoneNumber(null);
            ShopUtils.populateAddress(mCartDeliveryAddress, mShoppingCart.getDeliveryAddress(), false, true);
        }

        mCartPaymentMethod.setVisibility(option == PaymentOptions.PaymentType.WITH_CC ? View.VISIBLE : View.GONE);
    }

    /**
     * Decides from the cart's current payment type, not from the number itself, so any number,
     * even empty, passes when no phone is needed. Otherwise it needs non-empty text matching
     * Patterns.PHONE and sets a field error on failure.
     */
    private boolean validatePhoneNumber(String phoneNumber) {
        boolean phoneRequired = ShoppingCartHelper.isPhoneRequired(mShoppingCart.getPaymentTypeAsEnum());
        if (!phoneRequired) {
            return true;
        }

        boolean valid = !TextUtils.isEmpty(phoneNumber) && Patterns.PHONE.matcher(phoneNumber).matches();

        if (!valid) {
            mDeliveryPhoneField.setError(getString(R.string.error_invalid_value));
        }

        return valid;
    }

    /**
     * Loads the options at most once per fragment; later calls return the cached result without
     * asking ShoppingCartHelper again.
     */
    public List<PaymentOptions.PaymentOption> getPaymentOptions() {
        Object result = paymentOptions.get();
        if (result == null) {
            //this will block calling threads if the result is being calculated.
            synchronized (paymentOptions) {
                //double-checked locking
                result = paymentOptions.get();
                if (result == null) {
                    // For example, if the helper returns null, the sentinel is stored, and this
                    // call and every later call return null.
                    result = ShoppingCartHelper.getPaymentOptions();
                    if (result == null) {
                        //this (the paymentOptions) instance is used as an indicator of the payment options being null.
                        //all other returned settings objects should not be the same instance as this.
                        result = paymentOptions;
                    }
                    paymentOptions.set(result);
                }
            }
        }

        // Turns the sentinel back into null for callers.
        return result != paymentOptions ? (List<PaymentOptions.PaymentOption>) result : null;
    }

    /**
     * Sticky and delivered on the main thread. The action is rebuilt only for company or system
     * settings changes, and only while the view and menu item exist.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void on(SettingsChangeEvent event) {
        if (getView() != null && mActionMenu != null) {
            AppUtil.executeIfMemberOf(() -> refreshActionMenu(mActionMenu), event.getReason(), SettingsChangeEvent.Reason.COMPANY_SETTINGS, SettingsChangeEvent.Reason.SYSTEM_SETTINGS);
        }
    }

    /**
     * Only RESULT_OK results with a non-null address or card are used. Each is saved first and
     * then drawn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_ORDER_ADDRESS && resultCode == Activity.RESULT_OK) {
            UserData.Address useAddress = BundleUtil.getAddressFromIntent(data);
            if (useAddress != null) {
                saveUpdate(useAddress);
                ShopUtils.populateAddress(mCartDeliveryAddress, useAddress, false, true);
            }
        } else if (requestCode == REQ_ORDER_PAYMENT && resultCode == Activity.RESULT_OK) {
            CardInfo cardInfo = BundleUtil.getCardInfoFromIntent(data);
            if (cardInfo != null) {
                saveUpdate(cardInfo);
                ShopUtils.populateCardInfo(mCartPaymentMethod, cardInfo, false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * setHasOptionsMenu makes the host call onCreateOptionsMenu. The cart id must be set here
     * because onViewCreated uses it for both database queries.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        mShoppingCart.setId(BundleUtil.getExtraString(getArguments()));
        this.mPromoCode = BundleUtil.getExtraString(getArguments(), 1);
    }

    /**
     * Inflates the shared create menu and turns its action into the place-order action.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(co.fenlafen.android.R.menu.menu_create, menu);

        refreshActionMenu(menu.findItem(R.id.menu_create_action));
    }

    /**
     * Only inflates the layout and binds views; all listeners and data loading are set up in
     * onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shopping_cart_layout, container, false);

        mProgress = view.findViewById(R.id.cart_loading_progress);
        mContentContainer = view.findViewById(R.id.cart_content_container);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mCartDeliveryAddress = view.findViewById(R.id.cart_delivery_address);
        mCartPaymentMethod = view.findViewById(R.id.cart_payment_method);
        mCartPaymentOptions = view.findViewById(R.id.cart_payment_options);
        mDeliveryPhoneField = view.findViewById(R.id.cart_delivery_phone_et);
        mCartPaymentTitle = view.findViewById(R.id.cart_payment_title);
        mCartPaymentSeparator = view.findViewById(R.id.cart_payment_separator);
        mCouponField = view.findViewById(R.id.cart_item_coupon_field);
        mApplyCouponBtn = view.findViewById(R.id.cart_item_apply_coupon_btn);
        mCartSectionsContainer = view.findViewById(R.id.cart_sections_container);
        mPlaceOrderBtn = view.findViewById(R.id.placeOrderButton);

        return view;
    }

    /**
     * The order matters. Defaults are saved, the adapter is built, handlers and payment options
     * are set up, then the cart listener is attached that writes into those views, the promo code
     * is applied once the adapter exists, and the event bus is joined last.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The populate helpers return what they drew, possibly null, and saveUpdate ignores null.
        saveUpdate(ShopUtils.populateMyDefaultAddress(mCartDeliveryAddress));
        if (isPaymentEnabled) {
            saveUpdate(ShopUtils.populateMyDefaultPaymentMethod(mCartPaymentMethod));
        }

        RecyclerView recyclerView = view.findViewById(R.id.shopping_cart_recycler_view);
        recyclerView.addItemDecoration(new LineSeparatorDecorator(getContext()));

        Query ref = Services.get()
                .getUserService()
                .getShoppingCartProductsInfo(mShoppingCart.getId());
        // Quantity changes update the matching product in the local map and are then saved. The
        // loop stops at the first id match, and put reuses the same key. A product missing from
        // the local map is only updated remotely.
        adapter = new ShoppingCartRecyclerViewAdapter(ref, this, (snapshot, quantity) -> {
            for (ShoppingCart.ProductInfo productInfo : mShoppingCart.getProducts()
                    .values()) {
                if (StringUtils.equals(snapshot.getId(), productInfo.getId())) {
                    productInfo.setQuantity(quantity);
                    mShoppingCart.getProducts()
                            .put(productInfo.getId(), productInfo);
                    break;
                }
            }
            Services.get()
                    .getUserService()
                    .updateProductQuantity(mShoppingCart.getId(), snapshot, quantity);
        });
        // Once the adapter has loaded, the local product map is rebuilt from the snapshots and a
        // new summary is requested.
        adapter.setCompletionListener(this, (error) -> {
            ShopUtils.populateCartProducts(mShoppingCart, adapter.getSnapshots());
            refreshOrderSummary();
        });

        recyclerView.setAdapter(adapter);

        TextView deliveryPersonView = view.findViewById(R.id.cart_delivery_name);
        deliveryPersonView.setText(Services.get()
                .getUserService()
                .getMyUser()
                .getName());

        // An empty address row opens address creation, otherwise the address list. Both report
        // back with REQ_ORDER_ADDRESS.
        mCartDeliveryAddress.setOnClickListener(v -> {
            if (ViewUtils.isTaggedAsEmpty(v)) {
                CreateAddressActivity.startActivityForResult(this, null, true, REQ_ORDER_ADDRESS);
            } else {
                MyAddressesActivity.startActivityForResult(this, REQ_ORDER_ADDRESS);
            }
        });

        if (isPaymentEnabled) {
            // Same pattern for payment: add a card when none is shown, otherwise pick from saved
            // ones.
            mCartPaymentMethod.setOnClickListener(v -> {
                if (ViewUtils.isTaggedAsEmpty(v)) {
                    AddPaymentActivity.startActivityForResult(this, REQ_ORDER_PAYMENT);
                } else {
                    PaymentActivity.startActivityForResult(this, REQ_ORDER_PAYMENT);
                }
            });

            // With no options, only the card row is shown; with options, the chooser is shown too.
            mHasPaymentOptions = getPaymentOptions() != null;

            if (!mHasPaymentOptions) {
                ViewUtils.show(mCartPaymentTitle, mCartPaymentMethod, mCartPaymentSeparator);
            } else {
                ViewUtils.show(mCartPaymentTitle, mCartPaymentMethod, mCartPaymentOptions, mCartPaymentSeparator);

                // The first option is the default. With more than one option, a popup lets the
                // user switch; with exactly one, the dropdown icon is removed and tapping only
                // explains that it is the sole type.
                PaymentOptions.PaymentType goodToGo = getPaymentOptions().get(0)
                        .getPaymentTypeAsEnum();

                if (getPaymentOptions().size() > 1) {
                    PaymentOptionsAdapter paymentOptionsAdapter = new PaymentOptionsAdapter(getContext(), getPaymentOptions());
                    ListPopupWindow popupWindow = new ListPopupWindow(requireContext());
                    popupWindow.setAdapter(paymentOptionsAdapter);
                    popupWindow.setAnchorView(mCartPaymentOptions);
                    popupWindow.setModal(true);
                    popupWindow.setOnItemClickListener((parent, view1, position, id) -> {
                        selectPaymentOption(paymentOptionsAdapter.getItem(position)
                                .getPaymentTypeAsEnum(), true);
                        popupWindow.dismiss();
                    });

                    mCartPaymentOptions.setOnClickListener(v -> popupWindow.show());
                } else {
                    mCartPaymentOptions.setCompoundDrawables(null, null, null, null);
                    mCartPaymentOptions.setOnClickListener(v -> Salute.info(requireActivity(), getString(R.string.msg_frm_only_payment_type, getLabel(getContext(), goodToGo)), Toast.LENGTH_SHORT)
                            .show());
                }

                // Saves the default each time the view is created. A payment type read later by
                // the cart listener then replaces it on screen.
                selectPaymentOption(goodToGo, true);
            }
        } else {
            ViewUtils.hide(mCartPaymentTitle, mCartPaymentMethod, mCartPaymentOptions, mCartPaymentSeparator);
        }

        // Notes require an address. Blank text is stored as null, which clears any existing
        // instructions.
        EditText deliveryNotes = view.findViewById(R.id.cart_delivery_notes_et);
        view.findViewById(R.id.cart_delivery_notes_btn)
                .setOnClickListener(v -> {
                    if (mShoppingCart.getDeliveryAddress() == null) {
                        Toast.makeText(getContext(), R.string.lbl_please_fill_in_delivery_address, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }

                    mShoppingCart.getDeliveryAddress()
                            .setInstructions(StringUtils.trimToNull(deliveryNotes.getText()
                                    .toString()));
                    ShopUtils.populateAddress(mCartDeliveryAddress, mShoppingCart.getDeliveryAddress(), false, true);

                    saveUpdate(mShoppingCart.getDeliveryAddress());
                });

        // The phone is formatted as it is typed. The button stores it on the address only after
        // validatePhoneNumber passes.
        mDeliveryPhoneField.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        view.findViewById(R.id.cart_delivery_phone_btn)
                .setOnClickListener(v -> {
                    if (mShoppingCart.getDeliveryAddress() == null) {
                        Toast.makeText(getContext(), R.string.lbl_please_fill_in_delivery_address, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }

                    String phoneNumber = mDeliveryPhoneField.getText()
                            .toString()
                            .trim();
                    if (validatePhoneNumber(phoneNumber)) {
                        mShoppingCart.getDeliveryAddress()
                                .setPhoneNumber(phoneNumber);
                        ShopUtils.populateAddress(mCartDeliveryAddress, mShoppingCart.getDeliveryAddress(), false, true);

                        saveUpdate(mShoppingCart.getDeliveryAddress());
                    }
                });

        // The continue-shopping action closes the activity with RESULT_OK.
        mEmptyLayout.populateEmptyListLayout(R.drawable.es_no_results, -1, R.string.lbl_your_cart_is_empty, R.string.lbl_continue_shopping, v -> Tools.finishActivityWithResult(getActivity(), Activity.RESULT_OK), false);

        mApplyCouponBtn.setOnClickListener(v -> applyCoupon());

        mPlaceOrderBtn.setOnClickListener(v -> placeOrder());


        // Attached after the views and adapter are set up because the listener writes into those
        // views.
        FirebaseUtils.setupValueEventListener(this, Services.get()
                .getUserService()
                .getShoppingCartRef(mShoppingCart.getId()), mShoppingCartListener, false);

        // A promo code from the arguments is filled in and applied. applyCoupon calls
        // refreshOrderSummary, which needs the adapter created above.
        if (!TextUtils.isEmpty(mPromoCode)) {
            mCouponField.setText(mPromoCode);
            applyCoupon();
        }

        // A sticky settings event may arrive right away; on() checks mActionMenu before using it.
        AppUtil.subscribeToEventBus(this);
    }
}
