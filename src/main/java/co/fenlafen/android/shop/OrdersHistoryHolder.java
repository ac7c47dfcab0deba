/*
 * Binds one order bounty into an order-history row: icon, a title joining the short order id and
 * the creation date, a colour-coded status badge, the items total and a comma-separated list of
 * product names. Badge drawables and colours come from a shared ResCache. A tap on the row opens
 * the bounty details with the ORDERS location. setBounty reads bounty.getOrder() without a null
 * check, so each bound bounty must have an order.
 */
package co.fenlafen.android.shop;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyDetailsActivity;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.model.ShoppingCart;
import co.fenlafen.android.ui.ResCache;
import co.fenlafen.android.util.CurrencyUtils;
import co.fenlafen.android.util.MiscStringUtils;
import co.fenlafen.android.util.ShopUtils;

import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrdersHistoryHolder extends RecyclerView.ViewHolder {
    private final ImageView orderHistoryIcon;
    private final TextView orderHistoryTitle;
    private final TextView orderHistoryStatus;
    private final TextView orderHistoryTotalPrice;
    private final TextView orderHistoryProductsList;

    public OrdersHistoryHolder(View itemView) {
        super(itemView);

        orderHistoryIcon = itemView.findViewById(R.id.order_history_icon);
        orderHistoryTitle = itemView.findViewById(R.id.order_history_title);
        orderHistoryStatus = itemView.findViewById(R.id.order_history_status);
        orderHistoryTotalPrice = itemView.findViewById(R.id.order_history_total_price);
        orderHistoryProductsList = itemView.findViewById(R.id.order_history_products_list);
    }

    public void setBounty(@NonNull Bounty bounty, ResCache resCache) {
        ShopUtils.populateOrderIcon(orderHistoryIcon, bounty, false);

        // createdAt is treated as epoch milliseconds and formatted with the default date style of
        // the default locale.
        String dateFormatted = DateFormat.getDateInstance().format(new Date(bounty.getCreatedAt()));

        String shortId = itemView.getContext()
                .getString(R.string.lbl_order_frm, bounty.getShortId());
        // The title is the formatted short-id string, then ", ", then the date.
        orderHistoryTitle.setText(
                TextUtils.join(", ", Arrays.asList(shortId, dateFormatted)));

        Bounty.Order order = bounty.getOrder();

        Drawable background;
        // Each known status gets a fixed background and text colour; any status not listed falls
        // to a red badge with white text.
        switch (order.getStatusAsEnum()) {
            case NEW:
                background = resCache.getBlueRect();
                orderHistoryStatus.setTextColor(resCache.getColorWhite());
                break;
            case PAYED:
                background = resCache.getGreenRect();
                orderHistoryStatus.setTextColor(resCache.getColorWhite());
                break;
            case SHIPPED:
                background = resCache.getOrangeRect();
                orderHistoryStatus.setTextColor(resCache.getColorWhite());
                break;
            // PENDING, SETTLED and CHARGEBACK share the outlined background and differ only in
            // text colour.
            case PENDING:
                background =
                        resCache.getTransparentStrokeBlack20OpRect();
                orderHistoryStatus.setTextColor(resCache.getColorDarkGrey());
                break;
            case SETTLED:
                background =
                        resCache.getTransparentStrokeBlack20OpRect();
                orderHistoryStatus.setTextColor(resCache.getEdgeGreenColor());
                break;
            case CHARGEBACK:
                background =
                        resCache.getTransparentStrokeBlack20OpRect();
                orderHistoryStatus.setTextColor(resCache.getEdgeBlueColor());
                break;
            case DISPUTED:
                background = resCache.getBlackRect();
                orderHistoryStatus.setTextColor(resCache.getColorYellow());
                break;
            default:
                background = resCache.getRedRect();
                orderHistoryStatus.setTextColor(resCache.getColorWhite());
                break;
        }

        // A new drawable is made from the cached one's constant state, so rows do not share one
        // Drawable instance. The cached drawable is used directly only when it has no constant
        // state.
        Drawable.ConstantState backgroundState = background.getConstantState();
        orderHistoryStatus.setBackground(backgroundState != null
                ? backgroundState.newDrawable(itemView.getResources()) : background);
        // The badge text is the raw enum name.
        orderHistoryStatus.setText(order.getStatusAsEnum().name());

        // The total is read from the invoice summary's overall section. If any link in that chain
        // is null, an empty Reward is formatted instead.
        Reward totalPrice = order.getInvoiceInfo() != null &&
                order.getInvoiceInfo().getSummary() != null &&
                order.getInvoiceInfo().getSummary().getOverallSection() != null ?
                order.getInvoiceInfo().getSummary().getOverallSection().getItemsTotal() :
                new Reward();
        orderHistoryTotalPrice.setText(CurrencyUtils.formatReward(itemView.getContext(), totalPrice));

        // The product list text is set only when the order has products; otherwise it is cleared.
        if (order.hasProducts()) {
            // Names are collected in the iteration order of the products map's values.
            List<String> productNames = new ArrayList<>();
            for (ShoppingCart.ProductInfo productInfo : order.getProductsInfo().getProducts().values()) {
                productNames.add(productInfo.getName());
            }

            orderHistoryProductsList.setText(MiscStringUtils.join(productNames, ", "));
        } else {
            orderHistoryProductsList.setText("");
        }

        // The whole bound bounty is passed on, not a stub built from its id.
        itemView.setOnClickListener((view) -> BountyDetailsActivity.startActivity(itemView.getContext(),
                bounty, DisplayContext.builder().location(DisplayLocation.ORDERS).build()));
    }
}
