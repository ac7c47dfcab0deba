/*
 * Renders one section of an order summary: item total, delivery fee, discounts, taxes and a total,
 * with labels and colours that depend on the section type. The constructor inflates the layout
 * into itself and looks up its child views once. populate then fills the texts, applies one colour
 * to all of them, delegates discounts and taxes to ShopUtils and adds itself to the given parent.
 * Each instance should be populated only once, because a view that already has a parent cannot be
 * added again.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Money;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.model.ShoppingCart;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.CurrencyUtils;
import co.fenlafen.android.util.ShopUtils;
import co.fenlafen.android.util.ViewUtils;

public class OrderSummarySectionLayout extends ConstraintLayout {

    /**
     * The numbered label and value pairs are the item total (1), delivery fee (2) and grand total
     * (3) rows.
     */
    private final TextView label1;
    private final TextView value1;
    private final LinearLayout discountsContainer;
    private final TextView label2;
    private final TextView value2;
    private final LinearLayout taxesContainer;
    private final TextView label3;
    private final TextView value3;
    private final View separator;

    public OrderSummarySectionLayout(Context context) {
        super(context);
        // Inflating with this layout as root attaches the XML children directly, so findViewById
        // below finds them on this view.
        LayoutInflater.from(context).inflate(R.layout.order_summary_section_layout, this);
        label1 = findViewById(R.id.order_summary_section_lbl_1);
        value1 = findViewById(R.id.order_summary_section_value_1);
        discountsContainer = findViewById(R.id.order_summary_section_discounts_container);
        label2 = findViewById(R.id.order_summary_section_lbl_2);
        value2 = findViewById(R.id.order_summary_section_value_2);
        taxesContainer = findViewById(R.id.order_summary_section_taxes_container);
        label3 = findViewById(R.id.order_summary_section_lbl_3);
        value3 = findViewById(R.id.order_summary_section_value_3);
        separator = findViewById(R.id.order_summary_section_separator);
    }

    public void populate(@NonNull LinearLayout parent, ShoppingCart.OrderSummary.OrderSectionType type,
            ShoppingCart.OrderSummary.OrderSection section, boolean noSeparator) {
        // noSeparator lets the caller hide the divider, for example on the first section.
        separator.setVisibility(noSeparator ? GONE : VISIBLE);
        // The two pay-on-delivery types get orange text and delivery wording; every other type
        // gets dark grey text and card-charge wording.
        boolean payOnDelivery = type == ShoppingCart.OrderSummary.OrderSectionType.ON_DELIVERY_RESELLER_PAYMENT
                || type == ShoppingCart.OrderSummary.OrderSectionType.ON_DELIVERY;
        int textColorRes = payOnDelivery ? R.color.edge_orange : R.color.edge_dark_grey;
        int textColor = ContextCompat.getColor(getContext(), textColorRes);

        // One colour is applied to all six label and value views, so a section never mixes the two
        // colour schemes.
        ViewUtils.setTextViewsColor(textColor, label1, value1, label2, value2, label3, value3);

        label1.setText(getContext().getString(payOnDelivery ? R.string.lbl_items_payable_on_delivery :
                R.string.lbl_item_total));

        label3.setText(getContext().getString(payOnDelivery ? R.string.lbl_total_charge_at_delivery :
                R.string.lbl_total_charged_on_your_card));

        value1.setText(CurrencyUtils.formatReward(getContext(), Reward.trim(section.getItemsTotal()), "-"));
        value2.setText(CurrencyUtils.formatReward(getContext(), Reward.trim(section.getDeliveryFee()), "-"));

        // A missing total, or a total without money, is shown as zero in the user's own currency
        // rather than left blank.
        Money total = section.getTotal() != null && section.getTotal().getMoney() != null
                ? section.getTotal().getMoney()
                : Money.zero(Services.get().getUserService().getSettings().getMyCurrency());
        value3.setText(CurrencyUtils.formatReward(getContext(), Reward.trim(Reward.valueOf(total)), "-"));

        // Receives the colour resource id, not the resolved colour, so the discount and tax rows
        // can use the same scheme.
        ShopUtils.populateDiscountsAndTaxes(discountsContainer, taxesContainer, section, textColorRes);

        // Adds this view last, so it joins the parent only after every field has been filled in.
        parent.addView(this);
    }
}
