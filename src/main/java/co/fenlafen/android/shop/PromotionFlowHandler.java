/*
 * Runs a multi-screen promotion purchase through one shared handler that owns a fresh shopping
 * cart, with a sentinel "none" handler standing for no active flow. Entry goes through start or
 * getNewIntent, which keep or replace the shared instance and let resumeFlowIntent pick the first
 * missing step. Screens then call the on* callbacks in sequence: product, age, address, order
 * confirmation, payment. Each callback except payment records the calling activity so all flow
 * screens can be finished together. Card entry places the order, and finishPromotion records the
 * outcome, routes to the stream or splash screen and closes the recorded screens.
 */
package co.fenlafen.android.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.CardInfo;
import co.fenlafen.android.model.ShoppingCart;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.routing.StreamRoute;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.start.AddPaymentActivity;
import co.fenlafen.android.start.EnterAddressActivity;
import co.fenlafen.android.start.EnterAgeActivity;
import co.fenlafen.android.start.GetStartedActivity;
import co.fenlafen.android.start.OrderConfirmationActivity;
import co.fenlafen.android.start.SplashscreenActivity;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.LifecycleUtils;
import co.fenlafen.android.util.ShopUtils;
import co.fenlafen.android.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class PromotionFlowHandler {
    /**
     * Sentinel id: isValidPromotion is false only for a handler holding it, so NO_PROMOTION_FLOW
     * means no flow is running.
     */
    private static final String NO_PROMOTION_ID = "none";
    private static final PromotionFlowHandler NO_PROMOTION_FLOW = new PromotionFlowHandler(NO_PROMOTION_ID);
    @NonNull
    private final ShoppingCart shoppingCart;
    @NonNull
    private final String promotionId;

    /**
     * Shared current flow, read by every screen through getInstance; getNewIntent replaces it and
     * cleanup resets it to the sentinel.
     */
    @NonNull
    private static PromotionFlowHandler instance = NO_PROMOTION_FLOW;

    /**
     * Activities the flow moved on from, finished in bulk by cleanupBackstack so the user does not
     * land back inside the flow; entries are only added here.
     */
    @NonNull
    private final List<Activity> activitiesBackstack;
    /**
     * Set only by finishPromotion and read by getResult.
     */
    private boolean completedWithOrder;

    private PromotionFlowHandler(@NonNull String promotionId) {
        this.shoppingCart = new ShoppingCart();
        this.shoppingCart.setStatus(ShoppingCart.ShoppingCartStatus.ACTIVE.name());
        this.promotionId = promotionId;
        activitiesBackstack = new ArrayList<>();
    }

    /**
     * Only swaps the shared reference and finishes no screens, so getNewIntent runs
     * cleanupBackstack before it.
     */
    public static void cleanup() {
        instance = NO_PROMOTION_FLOW;
    }

    private void cleanupBackstack() {
        for (Activity activity : activitiesBackstack) {
            Tools.finishActivity(activity);
        }
    }

    private void finishPromotion(@Nullable FragmentActivity activity, boolean completedWithOrder) {
        // A null activity returns before any state changes, leaving completedWithOrder untouched.
        if (activity == null) {
            return;
        }
        this.completedWithOrder = completedWithOrder;
        if (completedWithOrder) {
            // Promotion state is updated only after a placed order, with the survey flag false and
            // the last argument true.
            Services.get().getUserService().updatePromotionState(promotionId, false, true);
        }
        // The new screen starts before the caller and the recorded flow screens are finished, so
        // the app is never left without a visible activity.
        activity.startActivity(Services.get().getUserService().isLoggedIn() ? new StreamRoute(activity).getIntent() : SplashscreenActivity.newIntent(activity));
        activity.finish();
        cleanupBackstack();
    }

    @NotNull
    public static PromotionFlowHandler getInstance() {
        return instance;
    }

    /**
     * Steps are checked in a fixed order and the first gap wins. Example: a logged-in user whose
     * cart has a product and an address but no card gets AddPaymentActivity. Null means the flow
     * ends or nothing is missing.
     */
    private Intent resumeFlowIntent(@NonNull Context context, @NonNull String promoId, boolean isPromoWithSurvey) {
        if (Services.get().getUserService().isLoggedIn()) {
            tagPromotion();
            Services.get().getUserService().updatePromotionState(promoId, isPromoWithSurvey, false);
            // The cart takes the user's cart id so the later order refers to it.
            shoppingCart.setId(Services.get().getUserService().getMyShoppingCartId());
        }
        // The product check comes before the login check, so a guest with an empty cart still
        // reaches GetStartedActivity.
        if (shoppingCart.getProducts() == null) {
            return new Intent(context, GetStartedActivity.class);
        }
        if (!Services.get().getUserService().isLoggedIn()) {
            Salute.info(context, context.getString(R.string.msg_account_required_to_continue), Toast.LENGTH_SHORT).show();
            return SplashscreenActivity.newIntent(context);
        }

        // An already-shown promotion closes the recorded screens and returns null, and the caller
        // then starts nothing.
        if (!Services.get().getUserService().shouldShowPromotion(promoId, isPromoWithSurvey)) {
            if (AppUtil.isDebugMode()) {
                Toast.makeText(context, "Closing promo flow, already seen!", Toast.LENGTH_SHORT).show();
            }
            cleanupBackstack();
            return null;
        }
        if (shoppingCart.getDeliveryAddress() == null) {
            return new Intent(context, EnterAddressActivity.class);
        }
        if (shoppingCart.getPaymentInfo() == null) {
            return new Intent(context, AddPaymentActivity.class);
        }
        return null;
    }

    /**
     * Uses the default promotion id from settings and starts it without a survey when it should be
     * shown. Otherwise, if this handler is a real flow, tells the user it was used and closes its
     * screens.
     */
    public Intent getNewIntent(Context context) {
        String defaultPromotion = Services.get().getUserService().getSettings().getDefaultPromotionId();
        if (Services.get().getUserService().shouldShowPromotion(defaultPromotion, false)) {
            return getNewIntent(context, defaultPromotion, false);
        }
        if (isValidPromotion()) {
            Salute.info(context, "You've already used the promotion!", Toast.LENGTH_SHORT).show();
            cleanupBackstack();
        }
        return null;
    }

    public Intent getNewIntent(Context context, @NonNull String promoId, boolean isPromoWithSurvey) {
        // A different promotion id discards the current screens and resets the shared instance.
        // The same id keeps the cart, so resumeFlowIntent continues where the user left off.
        if (isValidPromotion() && !StringUtils.equals(promoId, getPromotionId())) {
            cleanupBackstack();
            cleanup();
        }
        if (!instance.isValidPromotion()) {
            // The new flow goes to the static field, and resumeFlowIntent below runs on it, not on
            // the receiver. Callers should re-read getInstance() after this call.
            instance = new PromotionFlowHandler(promoId);
        }
        return instance.resumeFlowIntent(context, promoId, isPromoWithSurvey);
    }

    @NonNull
    public String getPromotionId() {
        return promotionId;
    }

    @NonNull
    public ShopUtils.PromoFlowResult getResult() {
        // REGULAR_ORDER or FAST_DELIVERY_ORDER requires both a placed order and a product tagged
        // with this promotion's id. Every other case is NONE.
        if (isCompletedWithOrder() && getSelectedFreeProduct() != null) {
            return getSelectedFreeProduct().isFastDelivery() ? ShopUtils.PromoFlowResult.FAST_DELIVERY_ORDER : ShopUtils.PromoFlowResult.REGULAR_ORDER;
        } else {
            return ShopUtils.PromoFlowResult.NONE;
        }
    }

    @Nullable
    public UserData.Address getSelectedAddress() {
        return shoppingCart.getDeliveryAddress();
    }

    @Nullable
    public ShoppingCart.ProductInfo getSelectedFreeProduct() {
        if (shoppingCart.getProducts() == null) {
            return null;
        }
        // Products are keyed by bounty id, so the free product is the one onProductSelected
        // tagged with this flow's id.
        for (ShoppingCart.ProductInfo product : shoppingCart.getProducts().values()) {
            // The first tagged product found is returned.
            if (promotionId.equals(product.getPromotionId())) {
                return product;
            }
        }
        return null;
    }

    public boolean isCompletedWithOrder() {
        return completedWithOrder;
    }

    public boolean isValidPromotion() {
        return !StringUtils.equals(NO_PROMOTION_ID, promotionId);
    }

    /**
     * Records this screen, stores the address and moves on to order confirmation.
     */
    public void onAddressEntered(@Nullable FragmentActivity activity, @NonNull UserData.Address address) {
        if (activity == null) {
            return;
        }
        activitiesBackstack.add(activity);
        shoppingCart.setDeliveryAddress(address);
        activity.startActivity(new Intent(activity, OrderConfirmationActivity.class));
    }

    public void onAgeEntered(@Nullable FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        activitiesBackstack.add(activity);
        // Guests are sent to the splash screen to sign in before entering an address.
        if (!Services.get().getUserService().isLoggedIn()) {
            SplashscreenActivity.startActivity(activity);
        } else {
            activity.startActivity(new Intent(activity, EnterAddressActivity.class));
        }
    }

    public void onCardInfoEntered(@Nullable FragmentActivity activity, @NonNull CardInfo cardInfo) {
        if (activity == null) {
            return;
        }
        // The card is stored before placing the order because placeOrder receives the whole cart.
        shoppingCart.setPaymentInfo(cardInfo);
        try {
            // The request is registered with the activity lifecycle; the payment screen itself is
            // not added to the backstack list.
            LifecycleUtils.register(activity.getLifecycle(),
                    Services.get().getBountyService().placeOrder(shoppingCart, billingOpResponse -> {
                        // A response with data counts as success. Otherwise an error toast shows,
                        // and either way the flow ends.
                        if (billingOpResponse.hasData()) {
                            finishPromotion(activity, true);
                        } else {
                            Salute.error(activity, "Failed to place the order! [" + billingOpResponse.getErrorMessage() + "]", Toast.LENGTH_SHORT).show();
                            finishPromotion(activity, false);
                        }
                    })
            );
        } catch (BaseService.ValidationException e) {
            AppUtil.handle(e);
            finishPromotion(activity, false);
        }
    }

    public void onOrderConfirmed(@Nullable FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        activitiesBackstack.add(activity);
        activity.startActivity(new Intent(activity, AddPaymentActivity.class));
    }

    public void onProductSelected(@Nullable FragmentActivity activity, @NonNull Bounty selectedBounty, ShoppingCartHelper.SelectionInfo selectedSku) {
        if (activity == null) {
            return;
        }
        activitiesBackstack.add(activity);
        // Built from the bounty plus the sku and price the user picked.
        ShoppingCart.ProductInfo productInfo = ShoppingCart.ProductInfo.valueOf(selectedBounty, selectedSku.getSku(), selectedSku.getPrice());
        // The tag lets getSelectedFreeProduct and getResult find this product later.
        productInfo.setPromotionId(promotionId);
        shoppingCart.addProduct(productInfo);
        activity.startActivity(new Intent(activity, EnterAgeActivity.class));
    }

    public void skipPromotion(@Nullable FragmentActivity activity) {
        finishPromotion(activity, false);
    }

    public void start(@Nullable FragmentActivity activity, @NonNull String promoId) {
        if (activity == null) {
            return;
        }
        // Goes through getNewIntent, so a different promoId replaces the shared flow whichever
        // handler this is called on.
        Intent intent = getNewIntent(activity, promoId, false);
        // No intent means the flow has nothing left to show
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    public void tagPromotion() {
        // Tags with this handler's id, which is "none" on the sentinel.
        Services.get().getUserService().tagPromotion(promotionId);
    }
}
