/*
 * Runs the purchase flow for one product bounty and adds the chosen variant to the user's shopping
 * cart. Products with options go through a chain of option dialogs, one per level, that fill a
 * shared three-slot values array in place; the filled array resolves to a SKU and variant info.
 * When the variant's price is not simple, a price dialog picks the reward, and its back action
 * reopens the last option dialog. The result reaches a consumer as a SelectionInfo, which by
 * default shows the bought dialog and adds the item to the cart. Static helpers supply payment
 * option labels, the sorted configured options and the phone requirement.
 */
package co.fenlafen.android.shop;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import co.fenlafen.android.R;
import co.fenlafen.android.model.BaseSettings.PaymentOptions.PaymentOption;
import co.fenlafen.android.model.BaseSettings.PaymentOptions.PaymentType;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Price;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.product.PriceFlavourDialogFragment;
import co.fenlafen.android.product.ProductFlavourDialogFragment;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.OnDoneListener;
import co.fenlafen.android.util.ShopUtils;

import com.google.android.gms.common.util.BiConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lombok.Value;
import lombok.experimental.NonFinal;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableObject;

import timber.log.Timber;

public class ShoppingCartHelper {

    /**
     * Result codes that the option and price dialog callbacks switch on: OK moves forward, BACK
     * steps back one level, and CANCEL ends the flow without calling anything.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_BACK = 1;
    public static final int RESULT_CANCEL = 2;
    public static final int PRICE_REQ_CODE = 10;

    @NonNull
    private final FragmentActivity activity;
    /**
     * Product whose options, variants, SKUs and prices every lookup below reads.
     */
    private final Bounty mProductBounty;

    private float mDiscount;

    public ShoppingCartHelper(@NonNull FragmentActivity activity, Bounty mProductBounty) {
        this.activity = activity;
        this.mProductBounty = mProductBounty;
    }

    public ShoppingCartHelper(@NonNull FragmentActivity activity, Bounty mProductBounty, float discount) {
        this.activity = activity;
        this.mProductBounty = mProductBounty;
        this.mDiscount = discount;
    }

    /**
     * Falls back to the enum name when there is no context or the type has no string resource, so
     * it never returns a null label.
     */
    public static String getLabel(Context context, @NonNull PaymentType type) {
        if (context == null) {
            return type.name();
        }
        String label;
        switch (type) {
            case WITH_CC:
                label = context.getString(R.string.lbl_pay_with_cc);
                break;
            case AT_DELIVERY:
                label = context.getString(R.string.lbl_pay_at_delivery);
                break;
            default:
                label = type.name();
                break;
        }
        return label;
    }

    /**
     * Returns null rather than an empty list when settings define no option for any type. The sort
     * is ascending by order, with a null order counted as 0; for example, orders 2, null, 1 come
     * out as null, 1, 2. Collections.sort is stable, so ties keep enum declaration order.
     */
    public static List<PaymentOption> getPaymentOptions() {
        List<PaymentOption> result = new ArrayList<>();
        for (PaymentType type : PaymentType.values()) {
            PaymentOption option = Services.get().getUserService().getSettings().getPaymentOption(type);
            if (option != null) {
                result.add(option);
            }
        }

        if (result.isEmpty()) {
            return null;
        }

        Collections.sort(result, (o1, o2) -> {
            final int order1 = o1.getOrder() == null ? 0 : o1.getOrder();
            final int order2 = o2.getOrder() == null ? 0 : o2.getOrder();
            return Integer.compare(order1, order2);
        });

        return result;
    }

    /**
     * Null, NONE and UNKNOWN return false without reading settings. Otherwise the result is true
     * only when the configured option exists and its flag is Boolean true; a null flag counts as
     * false.
     */
    public static boolean isPhoneRequired(PaymentType paymentType) {
        boolean isPhoneRequired = false;
        if (paymentType != null && paymentType != PaymentType.NONE && paymentType != PaymentType.UNKNOWN) {
            final PaymentOption option = Services.get().getUserService().getSettings().getPaymentOption(paymentType);
            if (option != null && option.getRequirePhoneNumber() != null && option.getRequirePhoneNumber()) {
                isPhoneRequired = true;
            }
        }

        return isPhoneRequired;
    }

    public void buyProduct() {
        // The cast picks the OnDoneListener overload, since a bare null would also match the
        // Consumer overload.
        buyProduct((OnDoneListener) null);
    }

    /**
     * With zero options, the top-level variant is used directly. The price dialog then gets an
     * empty back action, because there is no option dialog to return to. With options, the flow
     * starts at level 0 and the consumer runs only after a SKU and variant resolve.
     */
    public void buyProduct(@NonNull BaseService.Consumer<SelectionInfo> consumer) {
        final int optionCount = mProductBounty.getProduct().getOptionCount();
        if (optionCount == 0) {
            Bounty.Product.ProductSpecificInfo info = mProductBounty.getProduct().getTopLevelVariant();
            Price price = info.getPrice();

            if (price != null && !price.isSimplePrice(mProductBounty.getProduct().getPrivateListingInfo())) {
                showPriceDialog(info, () -> {
                }, reward -> consumer.accept(new SelectionInfo(info.getSku(), info, reward)), false);
            } else {
                // The price may be null when the variant has no price.
                consumer.accept(new SelectionInfo(info.getSku(), info, price != null ? price.getFirstNonEmptyPrice() : null));
            }

            return;
        }
        // The holder lets the listener refer to itself, so a back action from the price dialog can
        // reopen the option dialog with this same listener.
        final MutableObject<BiConsumer<Integer, String[]>> itemSelectedListener = new MutableObject<>();
        // The first argument is the level of the last option dialog, or RESULT_OK (0) when no
        // option existed at that level, rather than a result code. The array always has three
        // slots, with null for unused levels.
        itemSelectedListener.setValue((resultCode, ss) -> {
            final String sku = mProductBounty.getProduct().getSku(ss[0], ss[1], ss[2]);

            Timber.i("Sku selected: %s", sku);

            // A missing SKU only shows a warning and stops the flow, and the consumer is not
            // called.
            if (StringUtils.isEmpty(sku)) {
                Salute.warn(activity, String.format("Missing sku for variant: %s/%s/%s", ss[0], ss[1], ss[2]), Toast.LENGTH_LONG).show();
            } else {
                final Bounty.Product.ProductSpecificInfo info = mProductBounty.getProduct().getEffectiveVariant(sku);
                if (info != null) {
                    Price price = info.getPrice();

                    if (price != null && !price.isSimplePrice(mProductBounty.getProduct().getPrivateListingInfo())) {
                        // Back reopens the option dialog at the last level. The values array still
                        // holds the earlier picks, so only that level is chosen again.
                        showPriceDialog(info, () -> showFlavourDialog(resultCode, optionCount, ss, itemSelectedListener.getValue()), reward -> consumer.accept(new SelectionInfo(sku, info, reward)), true);
                    } else {
                        consumer.accept(new SelectionInfo(sku, info, price != null ? price.getFirstNonEmptyPrice() : null));
                    }
                } else {
                    Salute.warn(activity, String.format("Missing product info for sku: %s", sku), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Starts at level 0 with all three values null.
        showFlavourDialog(0, optionCount, new String[3], itemSelectedListener.getValue());
    }

    /**
     * The description is filled in from the bounty text before the cart write, so the cart entry
     * carries text. The bought dialog is shown before the cart is updated.
     */
    public void buyProduct(SelectionInfo sel, @Nullable OnDoneListener onDoneListener) {
        ShopUtils.displayItemBoughtDialog(activity, sel.getProductInfo(), sel.getPrice(), onDoneListener);

        if (TextUtils.isEmpty(mProductBounty.getProduct().getDescription())) {
            mProductBounty.getProduct().setDescription(mProductBounty.getDescriptionText());
        }

        final Reward price = sel.getPrice();
        Services.get().getUserService().addToMyShoppingCart(mProductBounty, sel.getSku(), price);
    }

    public void buyProduct(@Nullable OnDoneListener onDoneListener) {
        // Chains the selection flow into the purchase step, so the cart is updated only after a
        // variant and price are chosen.
        buyProduct(selectionInfo -> buyProduct(selectionInfo, onDoneListener));
    }

    public void showFlavourDialog(int level, int optionCount, String[] vals, BiConsumer<Integer, String[]> itemSelectedListener) {
        // Option levels are looked up 1-based, so level 0 reads option 1.
        final Bounty.Product.Option option = mProductBounty.getProduct().getOption(level + 1);

        // When there is no option at this level, the listener fires at once with three nulls and
        // no dialog is shown.
        if (option == null || option.isEmpty()) {
            itemSelectedListener.accept(RESULT_OK, new String[]{null, null, null});
        } else {
            final ArrayList<Bounty.Product.OptionItem> itemList = new ArrayList<>(option.getItems().values());
            Collections.sort(itemList);
            final ArrayList<ProductFlavourDialogFragment.Item> items = new ArrayList<>();

            for (Bounty.Product.OptionItem item : itemList) {
                // Availability is checked against the values picked at earlier levels. Only slots
                // below the current level are passed, and the rest are null.
                boolean isAvailable = mProductBounty.getProduct().isOptionAvailable(level > 0 ? vals[0] : null, level > 1 ? vals[1] : null, item.getKey());
                Price price = null;

                // Prices are shown only on the last level, where every value of the SKU is known.
                if (level == optionCount - 1) {
                    // The current item fills its own slot, lower slots come from vals, and higher
                    // slots stay null. For example, with optionCount 2 at level 1 this gives v1 =
                    // vals[0], v2 = the item key and v3 = null.
                    String v1 = (level == 0) ? item.getKey() : (level > 0) ? vals[0] : null;
                    String v2 = (level == 1) ? item.getKey() : (level > 1) ? vals[1] : null;
                    String v3 = (level == 2) ? item.getKey() : (level > 2) ? vals[2] : null;
                    final String sku = mProductBounty.getProduct().getSku(v1, v2, v3);
                    if (sku != null) {
                        final Bounty.Product.ProductSpecificInfo info = mProductBounty.getProduct().getEffectiveVariant(sku);
                        if (info != null) {
                            price = info.getEffectivePrice();
                        }
                    }
                }

                items.add(new ProductFlavourDialogFragment.Item(item.getKey(), item.getDisplayName(), price, isAvailable));
            }

            final ProductFlavourDialogFragment fragment = ProductFlavourDialogFragment.newInstance(level, option.getDisplayName(), items, level > 0);

            // On OK the pick is stored at this level. If it was the last level, the listener
            // fires; otherwise the next level opens. On BACK from level 0 the flow just ends. From
            // a higher level, values from the previous level onward are cleared before that level
            // reopens; for example, reqCode 2 with [a, b, c] becomes [a, null, null] and level 1
            // is shown again.
            fragment.setCallback((reqCode, resultCode, selectedValue) -> {
                Timber.d("reqStep=" + reqCode + "resultCode=" + resultCode + " selectedValue=" + selectedValue);
                switch (resultCode) {
                    case RESULT_OK:
                        vals[level] = selectedValue;
                        if (reqCode + 1 >= optionCount) {
                            itemSelectedListener.accept(level, vals);
                            return;
                        }
                        showFlavourDialog(reqCode + 1, optionCount, vals, itemSelectedListener);
                        break;
                    case RESULT_BACK:
                        if (reqCode <= 0) {
                            return;
                        }
                        Arrays.fill(vals, reqCode - 1, vals.length, null);
                        showFlavourDialog(reqCode - 1, optionCount, vals, itemSelectedListener);
                        break;
                    case RESULT_CANCEL:
                        break;
                    default:
                        throw new IllegalArgumentException("Unexpected result code: " + resultCode);
                }
            });

            if (activity != null) {
                fragment.show(activity.getSupportFragmentManager(), "tag");
            }
        }
    }

    /**
     * OK passes the chosen reward on, BACK runs onBack, and CANCEL does nothing, which ends the
     * flow.
     */
    public void showPriceDialog(Bounty.Product.ProductSpecificInfo info, Runnable onBack, BaseService.Consumer<Reward> onPriceSelected, boolean hasOptions) {
        final PriceFlavourDialogFragment fragment = PriceFlavourDialogFragment.newInstance(activity, PRICE_REQ_CODE, info, hasOptions);

        fragment.setCallback((reqCode, resultCode, selectedValue) -> {
            Timber.d("reqStep=" + reqCode + "resultCode=" + resultCode + " selectedValue=" + selectedValue);
            switch (resultCode) {
                case RESULT_OK:
                    onPriceSelected.accept(selectedValue);
                    break;
                case RESULT_BACK:
                    onBack.run();
                    break;
                case RESULT_CANCEL:
                    break;
                default:
                    throw new IllegalArgumentException("Unexpected result code: " + resultCode);
            }
        });

        if (activity != null) {
            fragment.show(activity.getSupportFragmentManager(), "tag");
        }
    }

    /**
     * Lombok generates private final fields, getters, an all-args constructor, equals, hashCode
     * and toString. NonFinal leaves the class itself open to subclassing. The price may be null.
     */
    @Value
    @NonFinal
    public static class SelectionInfo {

        String sku;
        Bounty.Product.ProductSpecificInfo productInfo;
        Reward price;

    }

    /**
     * Spinner adapter that shows the localized label of each option's payment type.
     */
    public static class PaymentOptionsAdapter extends ArrayAdapter<PaymentOption> {
        public PaymentOptionsAdapter(Context context, List<PaymentOption> paymentOptions) {
            super(context, R.layout.simple_spinner_item_layout, paymentOptions);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // The row view is reused when given. The layout root must be a TextView because of the
            // cast below.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.simple_spinner_item_layout, parent, false);
            }

            ((TextView) convertView).setText(
                    ShoppingCartHelper.getLabel(getContext(), getItem(position).getPaymentTypeAsEnum())
            );

            return convertView;
        }
    }

}
