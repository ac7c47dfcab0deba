/*
 * Static helpers for the shop screens that turn cart, order, price, address and card data into
 * Android view content, and run the marketplace delisting, listing-confirmation and refund flows
 * through the bounty and user services. Price display starts in getPrice, which picks raw variant
 * prices or effective prices by display location. The populateOldAndNewPrice overloads then show
 * either a struck-through old price beside the new one or a single sales price. Order summary rows
 * pass through a chain of addOrderSectionRow overloads that expand a Reward into Money and Points
 * rows before inflating one row per formatted amount. Some methods read the signed-in user's
 * settings from Services, and others update views later from Firebase listener callbacks rather
 * than on return.
 */
package co.fenlafen.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;

import co.fenlafen.android.R;
import co.fenlafen.android.address.AddressUtil;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.model.BaseMetaModel;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.CardInfo;
import co.fenlafen.android.model.Comment;
import co.fenlafen.android.model.IdentityMode;
import co.fenlafen.android.model.Money;
import co.fenlafen.android.model.Points;
import co.fenlafen.android.model.Price;
import co.fenlafen.android.model.PrivateListing;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.model.ShoppingCart;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.OrderSummarySectionLayout;
import co.fenlafen.android.ui.Salute;

import com.afollestad.materialdialogs.MaterialDialog;
import com.firebase.ui.database.ObservableSnapshotArray;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Holds no instance state; every method is static, and the only shared value is the price-length
 * threshold below.
 */
public class ShopUtils {

	/**
	 * Character count of "old new" above which, when the caller allows it, the old price is
	 * stacked above the new one at half size. For example, if the prices format as "MXN 12,345.00"
	 * and "MXN 10,000.00", the joined string has 27 characters, which exceeds 24 and triggers
	 * stacking.
	 */
	private static final int LONG_PRICE_THRESHOLD = 24;

	private static void addOrderSectionHeader(@NonNull LayoutInflater layoutInflater, @NonNull LinearLayout container,
			String section) {
		// Inflating with the container as parent but without attaching gives the header the
		// container's layout params, so it is added explicitly on the next line.
		TextView tv = (TextView) layoutInflater.inflate(R.layout.cart_section_header, container, false);
		tv.setText(section);
		container.addView(tv);
	}

	private static void addOrderSectionRow(@NonNull LayoutInflater layoutInflater, @NonNull LinearLayout container,
			String name, Money money, @ColorRes int colorResId) {
		// Formats the amount in the container's context and hands the text to the String overload,
		// which builds the actual row.
		addOrderSectionRow(layoutInflater, container, name, CurrencyUtils.formatMoney(container.getContext(), money),
				colorResId);
	}

	private static void addOrderSectionRow(@NonNull LayoutInflater layoutInflater, @NonNull LinearLayout container,
			String name, Points points, @ColorRes int colorResId) {
		// Points use their own formatter and then share the same row-building path as money.
		addOrderSectionRow(layoutInflater, container, name,
				CurrencyUtils.formatPoints(container.getContext(), points), colorResId);
	}

	private static void addOrderSectionRow(@NonNull LayoutInflater layoutInflater, @NonNull LinearLayout container,
			String name, Reward reward, @ColorRes int colorResId) {
		// A null reward adds no row at all, rather than a placeholder row.
		if (reward == null) {
			return;
		}

		// A reward can yield several rows under the same name and colour: one for its money, then
		// one per points entry. For example, money plus two points currencies produces three rows.
		if (reward.hasMoney()) {
			addOrderSectionRow(layoutInflater, container, name, reward.getMoney(), colorResId);
		}
		if (reward.hasPoints()) {
			for (Points points : reward.getPoints().values()) {
				addOrderSectionRow(layoutInflater, container, name, points, colorResId);
			}
		}
	}

	private static void addOrderSectionRow(@NonNull LayoutInflater layoutInflater, @NonNull LinearLayout container,
			String name, String formattedAmount, @ColorRes int colorResId) {
		// Resolves the colour once so the name and the amount in a row always share it.
		int rowColor = ContextCompat.getColor(container.getContext(), colorResId);

		View row = layoutInflater.inflate(R.layout.cart_section_row_layout, container, false);
		TextView tv = row.findViewById(R.id.cart_section_name);
		// A null or empty name falls back to the placeholder string, so a row is never shown
		// without a label.
		tv.setText(TextUtils.isEmpty(name) ? container.getContext().getString(R.string.placeholder) : name);
		tv.setTextColor(rowColor);
		tv = row.findViewById(R.id.cart_section_amount);
		tv.setText(formattedAmount);
		tv.setTextColor(rowColor);
		container.addView(row);
	}

	public static void delist(FragmentActivity activity, Bounty privateListingBounty, Bounty productBounty,
			Consumer<PrivateListing.PrivateListingInfo> onComplete) {
		// Asks for confirmation first; the delisting runs only inside the positive callback.
		// Cancelling registers no callback, so onComplete is not called in that case.
		new MaterialDialog.Builder(activity)
				.content(R.string.msg_please_confirm_delisting)
				.positiveText(R.string.lbl_confirm)
				.onPositive((d, w) -> {
					try {
						// Runs the service calls directly in the click callback; a null result
						// means no delisting rule matched the listing.
						PrivateListing.PrivateListingInfo plInfo = delistPrivateListing(privateListingBounty,
								productBounty);

						if (plInfo != null) {
							// On success the result reaches onComplete only through the processing
							// dialog's callback, not immediately.
							AppUtil.displayProcessingDialog(activity, d1 -> onComplete.accept(plInfo));
						} else {
							Salute.error(activity, "Cannot perform delisting", Toast.LENGTH_LONG).show();
							// Failures still call onComplete, with null, so the caller can tell
							// that nothing was delisted.
							onComplete.accept(null);
						}
					} catch (BaseService.ValidationException ve) {
						// Validation errors from the bounty service are reported through AppUtil,
						// and the caller again receives null.
						AppUtil.handle(ve);
						onComplete.accept(null);
					}
				})
				.negativeText(android.R.string.cancel)
				.show();
	}

	/**
	 * Chooses how to delist from the listing level, the listing mode and whether a product is
	 * given. It returns null when no action was taken. Merchant-level listings with a product are
	 * hidden by creating a new hide listing, and the existing listing is left untouched. A
	 * product-level listing, or a merchant-level one without a product, is retracted and deleted
	 * unless its mode is HIDE.
	 */
	private static PrivateListing.PrivateListingInfo delistPrivateListing(Bounty privateListingBounty,
			Bounty productBounty) throws BaseService.ValidationException {
		if (privateListingBounty == null) {
			return null;
		}

		PrivateListing privateListing = privateListingBounty.getAsPrivateListing();
		if (privateListing == null) {
			// is the private listing above actually of the correct subtype?
			return null;
		}

		if (productBounty == null) {
			// without a product, only merchant level listings can be delisted
			if (privateListing.getListingLevelAsEnum() != PrivateListing.ListingLevel.MERCHANT) {
				// all listings of any kind (besides merchant ones) MUST have a product
				return null;
			}
			if (privateListing.getListingModeAsEnum() == PrivateListing.ListingMode.HIDE) {
				// hidden merchant listing is impossible without a product
				return null;
			}
			// Retracts and then deletes the existing listing bounty; a validation error from
			// either step propagates up to delist.
			delistPrivateListing(privateListingBounty);

			// the result is unimportant for this delisting case
			return new PrivateListing.PrivateListingInfo();
		}

		// From here a product is known to be present, so the listing level alone decides the
		// action.
		switch (privateListing.getListingLevelAsEnum()) {
			case MERCHANT:
				// hide the product
				return hideProduct(productBounty);

			case PRODUCT:
				// retract the listing
				if (privateListing.getListingModeAsEnum() == PrivateListing.ListingMode.HIDE) {
					// A product-level listing already in HIDE mode cannot be retracted this way.
					return null;
				}
				delistPrivateListing(privateListingBounty);

				// the result is unimportant for this delisting case
				return new PrivateListing.PrivateListingInfo();

			default:
				// do nothing
				break;
		}

		// Reached only for levels that the switch does not handle.
		return null;
	}

	/**
	 * Retracts before deleting. If the retract throws, the delete is never attempted and the
	 * exception reaches the caller.
	 */
	public static void delistPrivateListing(Bounty bounty) throws BaseService.ValidationException {
		Services.get().getBountyService().retractBounty(bounty);
		Services.get().getBountyService().deleteMyBounty(bounty);
	}

	/**
	 * Shows a confirmation with the product image and, when the paid price is below the effective
	 * original price, a "you saved" subtitle. The dialog closes itself after three seconds, and
	 * onDoneListener runs on any dismissal, whether from the timer or the user.
	 */
	public static void displayItemBoughtDialog(Activity activity, @NonNull Bounty.Product.ProductSpecificInfo productSpecificInfo,
			Reward price, @Nullable OnDoneListener onDoneListener) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
		LayoutInflater inflater = activity.getLayoutInflater();
		// A null root is used because the dialog supplies the parent; the layout's root params are
		// ignored.
		View dialogView = inflater.inflate(R.layout.item_bought_dialog, null);
		dialogBuilder.setView(dialogView);

		ImageView iv = dialogView.findViewById(R.id.item_bought_image);
		String imageUrl = productSpecificInfo.getImageUrl();

		ViewUtils.loadImage(iv, imageUrl, R.drawable.loadimg_placeholder, null, false);

		TextView subtitle = dialogView.findViewById(R.id.item_bought_subtitle);

		boolean hasDiscount = false;
		// The paid reward is converted to a Price so it can be compared with the variant's
		// effective original price.
		if (Price.isDiscount(productSpecificInfo.getEffectiveOriginalPrice(), Price.valueOf(price))) {
			hasDiscount = true;
			try {
				subtitle.setText(activity.getString(R.string.lbl_you_saved_frm, CurrencyUtils.formatPrice(activity,
						Price.getSavings(productSpecificInfo.getEffectiveOriginalPrice(), Price.valueOf(price)))));
			} catch (Money.MixedCurrenciesException mce) {
				// If the savings cannot be computed across currencies, the subtitle is hidden
				// instead of showing a wrong amount.
				hasDiscount = false;
			}
		}

		subtitle.setVisibility(hasDiscount ? View.VISIBLE : View.GONE);

		// The dismiss listener is attached after show(); it is still in place before the delayed
		// dismiss fires.
		AlertDialog dialog = dialogBuilder.show();
		if (onDoneListener != null) {
			dialog.setOnDismissListener(d -> onDoneListener.onDone());
		}

		// let's give the dialog three seconds
		new Handler(Looper.getMainLooper()).postDelayed(dialog::dismiss, 3000);
	}

	/**
	 * Reuses the item-bought layout with a different title, showing only the given fallback image.
	 * The subtitle price is formatted according to the listing mode. MONEY and POINTS are
	 * formatted directly. BOTH puts money and points into one Reward. EITHER keeps the points in a
	 * separate Reward and builds a Price from both.
	 */
	public static void displayListedInMarketplaceDialog(Activity activity, @Nullable String fallbackImageUrl,
			@NonNull PrivateListing privateListing, DialogInterface.OnDismissListener onDismiss) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
		LayoutInflater inflater = activity.getLayoutInflater();

		View dialogView = inflater.inflate(R.layout.item_bought_dialog, null);
		dialogBuilder.setView(dialogView);

		ImageView iv = dialogView.findViewById(R.id.item_bought_image);

		String imageUrl = fallbackImageUrl;

		ViewUtils.loadImage(iv, imageUrl, R.drawable.loadimg_placeholder, null, false);

		TextView tv = dialogView.findViewById(R.id.item_bought_title);
		tv.setText(R.string.lbl_item_listed_in_marketplace);

		TextView subtitle = dialogView.findViewById(R.id.item_bought_subtitle);

		// Typed as Object because it ends up holding formatted text that is passed as a format
		// argument.
		Object price = null;

		Reward priceReward = null;
		Reward pointsReward = null;
		switch (privateListing.getListingModeAsEnum()) {
			case MONEY:
				Money money = new Money(privateListing.getMoneyAmountAsBigDecimal(),
						privateListing.getMoneyCurrencyAsEnum());
				price = CurrencyUtils.formatMoney(activity, money);
				break;

			case POINTS:
				// Points amounts are truncated to whole numbers by intValue, so a listing amount
				// of 12.7 points is shown as 12.
				Points points = new Points(privateListing.getPointsAmountAsBigDecimal().intValue(),
						privateListing.getPointsCurrencyAsEnum());
				price = CurrencyUtils.formatPoints(activity, points);
				break;

			case BOTH:
			case EITHER:
				priceReward = Reward.valueOf(new Money(privateListing.getMoneyAmountAsBigDecimal(),
						privateListing.getMoneyCurrencyAsEnum()));

				// BOTH adds the points into the same reward as the money, while EITHER keeps them
				// apart so the price shows the two as alternatives.
				if (privateListing.getListingModeAsEnum() == PrivateListing.ListingMode.BOTH) {
					priceReward.addPoints(new Points(privateListing.getPointsAmountAsBigDecimal().intValue(),
							privateListing.getPointsCurrencyAsEnum()));
				} else {
					pointsReward = Reward.valueOf(new Points(privateListing.getPointsAmountAsBigDecimal().intValue(),
							privateListing.getPointsCurrencyAsEnum()));
					price = pointsReward;
				}

				// Whichever branch ran above, the final subtitle text for BOTH and EITHER comes
				// from this combined Price.
				price = CurrencyUtils.formatPrice(activity, Price.valueOf(priceReward, pointsReward));
				break;

			default:
				// do nothing
				break;
		}

		// Only a listing mode outside the switch leaves price null, and in that case the subtitle
		// is hidden.
		if (price == null) {
			subtitle.setVisibility(View.GONE);
		} else {
			subtitle.setText(activity.getString(R.string.lbl_with_the_price_frm, price));
		}

		AlertDialog dialog = dialogBuilder.show();
		// onDismiss fires both when the user closes the dialog and when the three-second timer
		// closes it.
		dialog.setOnDismissListener(onDismiss);

		// let's give the dialog three seconds
		new Handler(Looper.getMainLooper()).postDelayed(dialog::dismiss, 3000);
	}

	/**
	 * Configures the shared task-completed dialog. Only REGULAR orders get the three-second
	 * auto-dismiss; any other mode gets a "more free products" call-to-action instead.
	 * Incentivized orders also show the delivery icon.
	 */
	public static void displayOrderCompletedDialog(BaseActivity activity,
			OrderMode orderMode,
			boolean isIncentivized,
			@NonNull DialogInterface.OnDismissListener onDismiss) {
		AppUtil.TaskCompletedConfig.TaskCompletedConfigBuilder dialogConfigBuilder = AppUtil.TaskCompletedConfig.builder()
			.titleResId(R.string.lbl_congratulations)
			.msgResId(R.string.lbl_your_order_has_been_placed)
			.onDismissListener(onDismiss);

		if (isIncentivized) {
			dialogConfigBuilder.extraIconResId(R.drawable.delivery_ic_big);
		}
		
		if (orderMode == OrderMode.REGULAR) {
			dialogConfigBuilder.autoDismissDelay(3000);
		} else {
			dialogConfigBuilder.ctaTextId(R.string.lbl_more_free_products);
		}
		
		AppUtil.displayTaskCompletedDialog(activity, dialogConfigBuilder.build());
	}

	/**
	 * Wraps either the placeholder or "card type plus redacted number" in the payment-method
	 * format string, so a missing card still produces a full label.
	 */
	public static String getCardName(Context context, @Nullable CardInfo cardInfo) {
		// @formatter:off
		return context.getString(
			R.string.lbl_method_frm,
			cardInfo == null ?
				context.getString(R.string.placeholder) :
				context.getString(
					R.string.lbl_card_frm,
					cardInfo.getCardType(),
					cardInfo.getRedactedNumber()));
		// @formatter:on
	}

	/**
	 * New (current) price for the given location; see getPrice for how it is chosen.
	 */
	public static Price getNewPrice(Bounty.Product.ProductSpecificInfo variant, DisplayLocation displayLocation) {
		return getPrice(variant, displayLocation, false);
	}

	/**
	 * Old (reference) price for the given location, used as the struck-through value when it is
	 * above the new price.
	 */
	public static Price getOldPrice(Bounty.Product.ProductSpecificInfo variant, DisplayLocation displayLocation) {
		return getPrice(variant, displayLocation, true);
	}

	/**
	 * Sub-bounties show the merchant's avatar, and other orders show the order image. The result
	 * is null when there is no bounty or no order, which leaves the image loader to show its
	 * placeholder.
	 */
	private static String getOrderIconUrl(@Nullable Bounty bounty) {
		if (bounty == null || bounty.getOrder() == null) {
			return null;
		}

		boolean isMerchantMode = bounty.isSubBounty();

		Bounty.Order order = bounty.getOrder();
		if (isMerchantMode) {
			return User.ensureUser(order.getMerchant()).getAvatar();
		}

		return order.getImageUrl();
	}

	/**
	 * displayLocation must be non-null, because a switch on a null enum throws
	 * NullPointerException. Supply-market and company-product screens compare MSRP with the
	 * original price, falling back to the plain price. For example, with originalPrice null and
	 * price 10, the new price is 10 and the old price is the MSRP.
	 */
	private static Price getPrice(Bounty.Product.ProductSpecificInfo variant, DisplayLocation displayLocation,
			boolean old) {
		switch (displayLocation) {
			case SUPPLY_MARKET:
			case COMPANY_PRODUCTS:
				return old ? variant.getMsrp() : ObjectUtil.firstNonNull(variant.getOriginalPrice(), variant.getPrice());

			// everywhere else, the effective (customized) prices are displayed
			default:
				if (old) {
					return variant.getEffectiveOriginalPrice();
				}
				return variant.getEffectivePrice();
		}
	}

	/**
	 * Returns one line total (price times quantity) per product, in the order the products map
	 * iterates its values, without summing them. The result is null, never an empty list, when
	 * there is no cart or it has no products.
	 */
	@Nullable
	public static List<Reward> getShoppingCartPrices(ShoppingCart shoppingCart) {
		// if there's no cart, there's no price
		if (shoppingCart == null ||
			shoppingCart.getProducts() == null ||
			shoppingCart.getProducts().isEmpty()) {
			return null;
		}

		List<Reward> ret = new ArrayList<>();

		for (ShoppingCart.ProductInfo productInfo : shoppingCart.getProducts().values()) {
			ret.add(Reward.multiply(productInfo.getPrice(), productInfo.getQuantity()));
		}

		return ret;
	}

	private static PrivateListing.PrivateListingInfo hideProduct(Bounty bounty) throws BaseService.ValidationException {
		// Builds a new PRIVATE_LISTING bounty that always uses the real identity; it is separate
		// from the product's own bounty.
		Bounty privateListingShell = new Bounty();
		privateListingShell.setType(Bounty.BountyType.PRIVATE_LISTING.name());
		privateListingShell.setIdentityMode(IdentityMode.FORCED_REAL);

		BaseMetaModel hiddenListing = PrivateListing.createHideProductListing(bounty);
		Bounty.Description privateListingDescription = new Bounty.Description();
		// The hide-listing metadata travels as the description text, serialized through its
		// toString.
		privateListingDescription.setText(hiddenListing.toString());
		privateListingShell.setDescription(privateListingDescription);

		// Creation must come before activation, since activation acts on the bounty that was just
		// created. A validation error from either call propagates to the caller.
		Services.get().getBountyService().createBounty(privateListingShell);
		Services.get().getBountyService().activateBounty(privateListingShell);

		// The returned info is read from the shell after both service calls have used it.
		return PrivateListing.PrivateListingInfo.create(privateListingShell);
	}

	/**
	 * displayOrderCompletedDialog checks only for REGULAR; every other value, currently PROMOTION,
	 * gets the call-to-action dialog.
	 */
	public enum OrderMode {
		PROMOTION, REGULAR,
	}

	public enum PromoFlowResult {
		NONE, FAST_DELIVERY_ORDER, REGULAR_ORDER
	}

	/**
	 * Shorthand for a non-default address without the phone number.
	 */
	public static void populateAddress(@NonNull TextView tv, @Nullable UserData.Address address) {
		populateAddress(tv, address, false);
	}

	private static void populateAddress(@NonNull TextView tv, @Nullable UserData.Address address, boolean isDefault) {
		populateAddress(tv, address, isDefault, false);
	}

	/**
	 * For a null address, the placeholder text is shown and the view's empty and default tags are
	 * left as they were. Otherwise the tags are set, and the text is the address content followed
	 * by the instructions and then, if requested, the phone number, each after a comma and a line
	 * break. For example: "1 Main St,\nRing twice".
	 */
	public static void populateAddress(@NonNull TextView tv, @Nullable UserData.Address address, boolean isDefault,
			boolean includePhone) {
		String value;
		if (address == null) {
			value = tv.getContext().getString(R.string.placeholder);
		} else {
			ViewUtils.tagAsEmpty(tv, false);
			ViewUtils.tagAsDefault(tv, isDefault);

			// @formatter:off
			StringBuilder sb = new StringBuilder(AddressUtil.listAddressContent(address, true));
			if (!TextUtils.isEmpty(address.getInstructions())) {
				sb.append(",");
				sb.append("\n");
				sb.append(address.getInstructions());
			}
			if (includePhone && !TextUtils.isEmpty(address.getPhoneNumber())) {
				sb.append(",");
				sb.append("\n");
				sb.append(address.getPhoneNumber());
			}
			value = sb.toString();
			// @formatter:on
		}
		tv.setText(value);
	}

	/**
	 * A null view is a no-op. The line is hidden when the address is null or its content is empty;
	 * otherwise it is shown inside the billing-address format string.
	 */
	public static void populateBillingAddressOrHide(TextView billingAddressTv, UserData.Address address) {
		if (billingAddressTv == null) {
			return;
		}

		String value = null;
		if (address != null) {
			value = AddressUtil.listAddressContent(address, true);
		}

		if (TextUtils.isEmpty(value)) {
			billingAddressTv.setVisibility(View.GONE);
		} else {
			billingAddressTv.setVisibility(View.VISIBLE);
			billingAddressTv.setText(billingAddressTv.getContext().getString(R.string.lbl_billing_address_frm, value));
		}
	}

	/**
	 * Shorthand for a card that is not marked as the default.
	 */
	public static void populateCardInfo(@NonNull TextView tv, @Nullable CardInfo cardInfo) {
		populateCardInfo(tv, cardInfo, false);
	}

	/**
	 * A null card shows the placeholder and leaves the view's tags unchanged. A real card clears
	 * the empty tag, sets the default tag and shows the same label as getCardName.
	 */
	public static void populateCardInfo(@NonNull TextView tv, @Nullable CardInfo cardInfo, boolean isDefault) {
		String value;
		if (cardInfo == null) {
			value = tv.getContext().getString(R.string.placeholder);
		} else {
			ViewUtils.tagAsEmpty(tv, false);
			ViewUtils.tagAsDefault(tv, isDefault);
			value = getCardName(tv.getContext(), cardInfo);
		}
		tv.setText(value);
	}

	public static void populateCartProducts(@NonNull ShoppingCart shoppingCart,
			@NonNull ObservableSnapshotArray<ShoppingCart.ProductInfo> snapshots) {
		// Any existing map, even an empty one, counts as already populated and is left untouched.
		if (shoppingCart.getProducts() != null) {
			// this happens when the shopping cart itself is in the model and the
			// subcollection being populated also comes together with it, so no need to
			// refresh any data
			return;
		}

		// Products are keyed by their id, so a duplicate id keeps the last snapshot seen.
		shoppingCart.setProducts(new HashMap<>());
		for (ShoppingCart.ProductInfo pi : snapshots) {
			shoppingCart.getProducts().put(pi.getId(), pi);
		}
	}

	/**
	 * Rebuilds the container from scratch with one in-app order section holding the cart total.
	 */
	public static void populateCartTotal(@NonNull LinearLayout container,
			@NonNull ObservableSnapshotArray<ShoppingCart.ProductInfo> productInfoSnapshots) {
		container.removeAllViews();

		Reward total = null;
		// An empty cart shows a zero amount in the user's currency instead of passing a null
		// total.
		if (productInfoSnapshots.isEmpty()) {
			// don't simply leave total as null so we can generate a zero balance to the user
			total = Reward.valueOf(new Money(BigDecimal.ZERO, Services.get().getUserService().getSettings()
				.getMyCurrency()));
		} else {
			for (ShoppingCart.ProductInfo productInfo : productInfoSnapshots) {
				// Entries without a price are skipped, so if every entry is skipped the total
				// stays null.
				if (productInfo == null || productInfo.getPrice() == null) {
					// this is likely an invalid product
					continue;
				}

				if (total == null) {
					// The first valid item seeds the total, and later items are added to it. For
					// example, 2 × 5 gives 10, and then 1 × 3 makes 13.
					total = Reward.multiply(productInfo.getPrice(), productInfo.getQuantity());
				} else {
					total = Reward.add(total, Reward.multiply(productInfo.getPrice(), productInfo.getQuantity()));
				}
			}
		}

		ShoppingCart.OrderSummary.OrderSection section = new ShoppingCart.OrderSummary.OrderSection();
		section.setTotal(total);

		OrderSummarySectionLayout orderSummarySectionLayout = new OrderSummarySectionLayout(container.getContext());
		orderSummarySectionLayout.populate(container, ShoppingCart.OrderSummary.OrderSectionType.IN_APP, section, true);
	}

	public static void populateDiscountsAndTaxes(@NonNull LinearLayout discountLayout,
			@NonNull LinearLayout taxLayout,
			@Nullable ShoppingCart.OrderSummary.OrderSection section,
			@ColorRes int colorResId) {
		// Both layouts are always cleared first, so a null section leaves them empty with their
		// visibility unchanged.
		discountLayout.removeAllViews();
		taxLayout.removeAllViews();

		if (section == null) {
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(discountLayout.getContext());

		// Each layout is hidden when its list is null or empty; otherwise it gets one row per
		// entry, and one Reward entry can expand to several rows.
		if (section.getDiscounts() == null || section.getDiscounts().isEmpty()) {
			discountLayout.setVisibility(View.GONE);
		} else {
			discountLayout.setVisibility(View.VISIBLE);

			for (ShoppingCart.OrderSummary.DiscountInfo di : section.getDiscounts()) {
				addOrderSectionRow(inflater, discountLayout, di.getName(), di.getAmount(), colorResId);
			}
		}

		if (section.getTaxes() == null || section.getTaxes().isEmpty()) {
			taxLayout.setVisibility(View.GONE);
		} else {
			taxLayout.setVisibility(View.VISIBLE);

			for (ShoppingCart.OrderSummary.TaxInfo ti : section.getTaxes()) {
				addOrderSectionRow(inflater, taxLayout, ti.getName(), ti.getAmount(), colorResId);
			}
		}
	}

	/**
	 * The "default" is simply the first entry the address map yields. With no addresses, the view
	 * shows a prompt, is tagged as empty, and null is returned.
	 */
	@Nullable
	public static UserData.Address populateMyDefaultAddress(TextView tv) {
		Map<String, UserData.Address> allAddresses = Services.get().getUserService().getSettings().getMyAddress();
		if (allAddresses == null || allAddresses.isEmpty()) {
			tv.setText(R.string.lbl_please_add_address);
			ViewUtils.tagAsEmpty(tv, true);
			return null;
		}

		UserData.Address a = allAddresses.entrySet().iterator().next().getValue();
		populateAddress(tv, a, true);
		return a;
	}

	@Nullable
	public static CardInfo populateMyDefaultPaymentMethod(TextView tv) {
		// The user data may be missing, which is handled the same way as having no payment
		// methods.
		UserData userData = Services.get().getUserService().getMyUserDataOpt();

		Map<String, CardInfo> allPaymentMethods = null;
		if (userData != null) {
			allPaymentMethods = userData.getPayments();
		}

		if (allPaymentMethods == null || allPaymentMethods.isEmpty()) {
			tv.setText(R.string.lbl_please_add_cc);
			ViewUtils.tagAsEmpty(tv, true);
			return null;
		}

		// As with addresses, the first entry the map yields is treated as the default card and
		// returned.
		CardInfo ci = allPaymentMethods.entrySet().iterator().next().getValue();
		populateCardInfo(tv, ci, true);
		return ci;
	}

	/**
	 * Uses two views. On a discount, the old view shows the struck-through old price and the new
	 * view is shown with the new price. Otherwise the new view is hidden and the old view shows
	 * the sales price in the new-price colour.
	 */
	public static void populateOldAndNewPrice(@NonNull TextView oldPriceTv, @NonNull TextView newPriceTv,
			@Nullable Price oldPrice, @Nullable Price newPrice, int oldPriceColorResId, int newPriceColorResId) {
		// populate the distinct prices
		boolean isDiscount = Price.isDiscount(oldPrice, newPrice);

		ViewUtils.setVisibility(isDiscount ? View.VISIBLE : View.GONE, newPriceTv);

		if (isDiscount) {
			oldPriceTv.setText(CurrencyUtils.formatPrice(oldPriceTv.getContext(), oldPrice));
			oldPriceTv.setTextColor(ContextCompat.getColor(oldPriceTv.getContext(), oldPriceColorResId));
			// OR sets only the strike flag and keeps the view's other paint flags.
			oldPriceTv.setPaintFlags(oldPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			newPriceTv.setText(CurrencyUtils.formatPrice(oldPriceTv.getContext(), newPrice));
			newPriceTv.setTextColor(ContextCompat.getColor(oldPriceTv.getContext(), newPriceColorResId));
		} else {
			oldPriceTv.setText(
					CurrencyUtils.formatPrice(oldPriceTv.getContext(), Price.getSalesPrice(oldPrice, newPrice)));
			oldPriceTv.setTextColor(ContextCompat.getColor(oldPriceTv.getContext(), newPriceColorResId));
			// AND with the inverted flag clears the strike, so a view that last showed a discount
			// does not keep it.
			oldPriceTv.setPaintFlags(oldPriceTv.getPaintFlags() & ~(Paint.STRIKE_THRU_TEXT_FLAG));
		}
	}

	public static void populateOldAndNewPrice(@NonNull TextView tv, Bounty.Product.ProductSpecificInfo variant,
			DisplayLocation displayLocation, @ColorRes int oldPriceColorResId, @ColorRes int newPriceColorResId,
			boolean allowBiggerOldPrice) {
		// Resolves both prices for the display location and then renders them into one view.
		populateOldAndNewPrice(tv, getOldPrice(variant, displayLocation), getNewPrice(variant, displayLocation),
				oldPriceColorResId, newPriceColorResId, allowBiggerOldPrice);
	}

	/**
	 * Renders both prices into one view as a single span-styled string instead of using two views.
	 */
	public static void populateOldAndNewPrice(TextView priceTv, Price oldPrice, Price newPrice,
			@ColorRes int oldPriceColorResId, @ColorRes int newPriceColorResId, boolean allowBiggerOldPrice) {
		// populate the distinct prices
		Context context = priceTv.getContext();

		SpannableString spannableString;
		if (Price.isDiscount(oldPrice, newPrice)) {
			String oldPriceStr = CurrencyUtils.formatPrice(context, oldPrice);
			String newPriceStr = CurrencyUtils.formatPrice(context, newPrice);

			// Stacking needs both the caller's permission and a combined length over the
			// threshold; otherwise the prices share one line.
			boolean shouldVerticallyAlign = allowBiggerOldPrice &&
				StringUtils.length(oldPriceStr + " " + newPriceStr) > LONG_PRICE_THRESHOLD;
			spannableString = new SpannableString(
					shouldVerticallyAlign ? oldPriceStr + "\n" + newPriceStr : oldPriceStr + " " + newPriceStr);
			if (shouldVerticallyAlign) {
				// When stacked, the old price is shown at half size and the text sits at the
				// bottom of the view.
				spannableString.setSpan(new RelativeSizeSpan(0.5f), 0, oldPriceStr.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				priceTv.setGravity(Gravity.BOTTOM);
			}
			spannableString.setSpan(new StrikethroughSpan(), 0, oldPriceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, oldPriceColorResId)), 0,
					oldPriceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The new-price colour and bold style run from the end of the old price, so they also
			// cover the separator.
			spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, newPriceColorResId)),
					oldPriceStr.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new StyleSpan(Typeface.BOLD), oldPriceStr.length(), spannableString.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			// Without a discount, only the sales price chosen from the two is shown, in bold and
			// in the new-price colour.
			String priceStr = CurrencyUtils.formatPrice(context, Price.getSalesPrice(oldPrice, newPrice));
			spannableString = new SpannableString(priceStr);
			spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, newPriceColorResId)), 0,
					spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		priceTv.setText(spannableString);
	}

	public static void populateOrderIcon(@NonNull ImageView orderIv, @Nullable Bounty bounty, boolean shouldRoundTheCorners) {
		// A missing bounty or order gives a null URL, and the placeholder drawable is used
		// instead.
		ViewUtils.loadImage(orderIv, getOrderIconUrl(bounty), R.drawable.loadimg_placeholder, null,
				shouldRoundTheCorners);
	}

	/**
	 * The rating is the sum of the first points amount of each comment, divided by commentCount
	 * rather than by the number of comments that carry a rating. For example, a count of 4 with
	 * ratings 5 and 3 gives 8 / 4 = 2.0. With no comments, the rating is 0 and the count is
	 * hidden.
	 */
	public static void populateProductRating(@NonNull RatingBar ratingBar, @NonNull TextView ratingCountTv,
			int commentCount, @Nullable ObservableSnapshotArray<Comment> comments) {
		long ratingSum = 0;
		float rating = 0;

		if (commentCount == 0 || comments == null || comments.isEmpty()) {
			ratingCountTv.setVisibility(View.GONE);
		} else {
			ratingCountTv.setVisibility(View.VISIBLE);
			ratingCountTv.setText(ratingBar.getContext().getString(R.string.parentheses_count_frm, commentCount));

			for (Comment comment : comments) {
				if (comment != null && comment.getReward() != null && !comment.getReward().getPoints().isEmpty()) {
					// currency is irrelevant in this scenario
					ratingSum += comment.getReward().getPoints().values().iterator().next().getAmount();
				}
			}

			// Casting to float keeps the fraction, which integer division would drop.
			rating = ((float) ratingSum / (float) commentCount);
		}

		ratingBar.setRating(rating);
	}

	/**
	 * Writes every price field of the variant, plus the raw and parsed price type, to one debug
	 * log line.
	 */
	public static void priceDebug(Context context, Bounty.Product.ProductSpecificInfo psi, String stateDesc) {
		Timber.d("!PRICE! - %s [priceType=%s]\nprice=%s\noriginal=%s\nmsrp=%s\nreseller=%s\ncpi=%s", stateDesc,
				psi.getPriceType() + " ->asEnum=" + Price.PriceType.asEnum(psi.getPriceType()),
				CurrencyUtils.formatPrice(context, psi.getPrice()),
				CurrencyUtils.formatPrice(context, psi.getOriginalPrice()),
				CurrencyUtils.formatPrice(context, psi.getMsrp()),
				CurrencyUtils.formatPrice(context, psi.getResellerPrice()),
				CurrencyUtils.formatPrice(context, psi.getCostPerItem()));
	}

	public static void refreshListInMarketplaceState(FragmentActivity activity,
			@Nullable PrivateListing.PrivateListingInfo privateListingInfo,
			@Nullable Bounty.Product product,
			Button marketplaceListingBtn,
			@NonNull Consumer<Bounty> onComplete) {
		// The button stays hidden until its final look is known, which for listed items means
		// after the fetch completes.
		marketplaceListingBtn.setVisibility(View.GONE);

		// With no info, or info that is neither listed nor delisted, the button is set up
		// synchronously and onComplete receives null right away.
		if (privateListingInfo == null ||
			(!privateListingInfo.isListed() &&
				!privateListingInfo.isDelisted())) {
			// product has never been through the marketplace listing system
			marketplaceListingBtn
				.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_green_rounded));
			marketplaceListingBtn
				.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.text_tall_size));
			marketplaceListingBtn.setText(R.string.lbl_list_in_my_marketplace);
			marketplaceListingBtn.setVisibility(View.VISIBLE);

			onComplete.accept(null);
			return;
		}

		// product has been listed as a private listing bounty at least once,
		// so it is either currently listed or used to be listed
		DatabaseReference plRef = Services.get().getBountyService().getOutboundCompanySharedBountyRef(Bounty.BountyType.PRIVATE_LISTING,
				privateListingInfo.getPrivateListingBountyId());

		// The label depends on the delisted flag in the stored info, not on the fetched bounty;
		// the fetched bounty is only passed on to onComplete.
		BaseService.Consumer<Bounty> onPrivateListing = privateListingBounty -> {
			// the label being displayed depends on the private listing state
			String text = null;

			if (privateListingInfo.isDelisted()) {
				// product data is here, but not in the marketplace
				marketplaceListingBtn
					.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_green_rounded));
				marketplaceListingBtn
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.text_tall_size));
				text = activity.getString(R.string.lbl_list_back);
			} else {
				// product is here and in the marketplace
				String formattedPrice = CurrencyUtils.formatPrice(activity, product == null ? null :
						product.getTopLevelVariant().getPrice());

				marketplaceListingBtn
					.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_orange_rect_rounded));
				marketplaceListingBtn
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.text_medium_size));

				if (!TextUtils.isEmpty(formattedPrice)) {
					text = activity.getString(R.string.lbl_in_my_market_frm, formattedPrice);
				} else {
					text = activity.getString(R.string.lbl_listed_in_my_marketplace);
				}
			}

			marketplaceListingBtn.setText(text);
			marketplaceListingBtn.setVisibility(View.VISIBLE);

			onComplete.accept(privateListingBounty);
		};

		FirebaseUtils.listenForSingleEvent(activity, plRef, Bounty.class, onPrivateListing);
	}

	/**
	 * Asks for a refund reason and then submits the refund with the full order total.
	 */
	public static void requestOrderRefund(@NonNull BaseActivity activity, @NonNull Bounty bounty, @NonNull Reward orderTotal) {
		new MaterialDialog.Builder(activity)
				.title(activity.getString(R.string.refund_order_title, CurrencyUtils.formatReward(activity, orderTotal)))
				.inputType(InputType.TYPE_CLASS_TEXT)
				.input(activity.getString(R.string.lbl_refund_reason), "", (dialog, input) -> {
					String refundReason = input.toString();

					// An empty reason shows a warning and opens a new dialog, so the user is asked
					// again until a reason is given.
					if (TextUtils.isEmpty(refundReason)) {
						Salute.warn(activity, R.string.lbl_refund_reason, Toast.LENGTH_LONG).show();
						requestOrderRefund(activity, bounty, orderTotal);
						return;
					}

					try {
						// The refund call runs synchronously in the input callback, and the
						// confirmation is shown only if it does not throw.
						Services.get().getBountyService().refund(bounty, orderTotal, refundReason);
						activity.showMessage(activity.getString(R.string.action_refund_confirmation),
								Toast.LENGTH_SHORT);
					} catch (BaseService.ValidationException ve) {
						AppUtil.handle(ve);
					}
				})
				.build()
				.show();
	}

	/**
	 * Keeps the badge in sync with the total item quantity, not the number of distinct products.
	 * For example, 2 of one item and 1 of another shows "3".
	 */
	public static void trackCartItemsCount(TextView cartBadgeTv) {
		if (cartBadgeTv == null) {
			return;
		}
		String shoppingCartId = Services.get().getUserService().getMyShoppingCartId();
		// This listener is active only while the badge view is attached to a window.
		Query cartRef = Services.get().getUserService().getShoppingCartProductsInfo(shoppingCartId);
		ValueEventListener cartListener =
				new ValueEventListener() {
					@Override
					public void onCancelled(@NonNull DatabaseError databaseError) {
						if (cartBadgeTv == null) {
							return;
						}

						// If the listener is cancelled, the badge is hidden instead of keeping a
						// stale count.
						cartBadgeTv.setVisibility(View.GONE);
					}

					@Override
					public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
						if (cartBadgeTv == null) {
							return;
						}

						int itemCount = 0;
						for (DataSnapshot child : dataSnapshot.getChildren()) {
							ShoppingCart.ProductInfo pi = DataUtils.getValue(child, ShoppingCart.ProductInfo.class);
							// Entries that cannot be read, or that have no quantity, add nothing
							// to the count.
							itemCount += pi == null || pi.getQuantity() == null ? 0 : pi.getQuantity();
						}

						// Formats with the default locale, so the digits follow the device
						// settings; a count of zero hides the badge.
						cartBadgeTv.setText(String.format(Locale.getDefault(), "%d", itemCount));
						cartBadgeTv.setVisibility(itemCount > 0 ? View.VISIBLE : View.GONE);
					}
				};
		ViewUtils.listenWhileAttached(cartBadgeTv, cartRef, cartListener);
	}
}
