/*
 * Binds one order's summary card: merchant, order date and id, delivery name and address, payment,
 * totals, a ship action button and a more menu. setBounty is the single entry point and returns at
 * once when the bounty has no order. Which controls appear depends on whether the merchant is the
 * current user's company and whether the current user created the bounty; only merchant-side users
 * who are not the buyer see the ship button. Both the button and the more menu's MARK_SHIPPED
 * option go through markAsShipped, which asks for confirmation before calling the bounty service.
 */
package co.fenlafen.android.shop;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyDetailsActivity;
import co.fenlafen.android.bounty.OrderMoreMenuDialogFragment;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.chat.ChatActivity;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.InvoiceInfo;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.model.ShoppingCart;
import co.fenlafen.android.model.User;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.AuthorPref;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.CurrencyUtils;
import co.fenlafen.android.util.ShopUtils;
import co.fenlafen.android.util.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.sql.Date;
import java.text.DateFormat;

class OrderHolder extends RecyclerView.ViewHolder {
    private final ImageView merchantPicture, moreMenu;
    private final TextView merchantName, orderedDate, orderId, deliveryName, deliveryAddress,
            paymentMethod, paymentAmount, paymentStatus,
            itemsCountPrice, deliveryFee, orderTotal, seeDetailsLbl, actionBtn;

    public OrderHolder(View itemView) {
        super(itemView);
        merchantPicture = (ImageView) itemView.findViewById(R.id.merchant_item_picture);
        merchantName = (TextView) itemView.findViewById(R.id.merchant_item_title);
        moreMenu = (ImageView) itemView.findViewById(R.id.merchant_more_menu);
        orderedDate = (TextView) itemView.findViewById(R.id.merchant_ordered_date);
        orderId = (TextView) itemView.findViewById(R.id.merchant_order_id);
        deliveryName = (TextView) itemView.findViewById(R.id.merchant_delivery_name);
        deliveryAddress = (TextView) itemView.findViewById(R.id.merchant_delivery_address);
        paymentMethod = (TextView) itemView.findViewById(R.id.merchant_payment_method);
        paymentAmount = (TextView) itemView.findViewById(R.id.merchant_payment_amount);
        paymentStatus = (TextView) itemView.findViewById(R.id.merchant_payment_status);
        itemsCountPrice = (TextView) itemView.findViewById(R.id.merchant_items_count_price);
        deliveryFee = (TextView) itemView.findViewById(R.id.merchant_delivery_fee);
        orderTotal = (TextView) itemView.findViewById(R.id.merchant_order_total);
        seeDetailsLbl = (TextView) itemView.findViewById(R.id.merchant_see_details_lbl);
        actionBtn = (TextView) itemView.findViewById(R.id.merchant_action_btn);
    }

    /**
     * The activity must be a BaseActivity for the success message; a ValidationException from the
     * service goes to AppUtil.handle and no success message is shown.
     */
    private void markAsShipped(final FragmentActivity activity, Bounty bounty) {
            new MaterialDialog.Builder(activity)
                    .content(R.string.mark_as_shipped_confirmation)
                    .positiveText(R.string.lbl_confirm)
                    .negativeText(android.R.string.cancel)
                    .onPositive((dialog1, which) -> {
                        try {
                            Services.get().getBountyService().markAsShipped(bounty);
                            ((BaseActivity) activity).showMessage(activity.getString(R.string
                                    .msg_marked_as_shipped));
                        } catch (BaseService.ValidationException e) {
                            AppUtil.handle(e);
                        }
                    })
                    .build().show();


    }

    /**
     * linkToDetails decides whether the see-details label is shown and made clickable.
     */
    public void setBounty(final FragmentActivity activity, final Bounty bounty, boolean
            linkToDetails) {
        final Bounty.Order order = bounty.getOrder();
        // Without an order nothing is bound, so every view keeps whatever it showed before.
        if(order == null) return;
        ShopUtils.populateOrderIcon(merchantPicture, bounty, true);
        merchantName.setText(User.ensureUser(order.getMerchant()).getName());
        orderedDate.setText(activity.getString(R.string.lbl_ordered_on_frm, DateFormat
                .getDateInstance().format(new Date(bounty.getCreatedAt()))));
        orderId.setText(activity.getString(R.string.lbl_order_frm, bounty.getShortId()));
        deliveryName.setText(ViewUtils.getDisplayAuthor(bounty, AuthorPref.CREATOR).getName());
        ShopUtils.populateAddress(deliveryAddress, order.getShippingAddress());
        paymentMethod.setText(ShopUtils.getCardName(activity, order.getCreditCardInfo()));
        paymentStatus.setText(activity.getString(R.string.lbl_status_frm, order.getStatusAsEnum()
                .name()));

        final Reward subtotal, shippingAndHandling, total;
        final InvoiceInfo invoiceInfo = order.getInvoiceInfo();

        ShoppingCart.OrderSummary.OrderSection orderSection = invoiceInfo.getSummary()
                .getOverallSection();

        // When there is no overall section, the item count, amount, delivery fee and total texts
        // are not updated.
        if (orderSection != null) {
            subtotal = orderSection.getItemsTotal();
            // The shown fee goes through Reward.trim, but the total adds the section's untrimmed
            // delivery fee to the subtotal.
            shippingAndHandling = Reward.trim(orderSection.getDeliveryFee());
            total = Reward.add(subtotal, orderSection.getDeliveryFee());

            itemsCountPrice.setText(activity.getString(R.string.lbl_items_xfrm_frm,
                    order.getProductsInfo().getProducts().size(), CurrencyUtils
                            .formatReward(activity, subtotal)));
            // The payment amount shows the items subtotal, not the total with delivery.
            paymentAmount.setText(activity.getString(R.string.lbl_amount_frm,
                    CurrencyUtils.formatReward(activity, subtotal)));
            deliveryFee.setText(activity.getString(R.string.lbl_delivery_fee_frm,
                    CurrencyUtils.formatReward(activity, shippingAndHandling, "-")));
            orderTotal.setText(activity.getString(R.string.lbl_merchant_order_total_frm,
                    CurrencyUtils.formatReward(activity, total)));
        }

        // A fresh icon is built on each bind and colored below only when the button is shown.
        IconicsDrawable iconMarkAsShipped = new IconicsDrawable(activity).sizePx(activity
                .getResources().getDimensionPixelSize(R.dimen.action_buttons_icon_size));
        iconMarkAsShipped.icon(GoogleMaterial.Icon.gmd_local_shipping);
        actionBtn.setCompoundDrawablesWithIntrinsicBounds(iconMarkAsShipped, null, null, null);

        boolean isMyCompany = Services.get().getUserService().isMyCompany(order
                .getMerchantId());
        boolean isMyBounty = Services.get().getUserService().isMe(bounty.getCreator());
        boolean isOrderShipped = order.getStatusAsEnum() == Bounty.Order.OrderStatus.SHIPPED;
        // The button appears only when the merchant is the current user's company and the current
        // user is not the buyer; in every other case it is hidden.
        if (isMyCompany && !isMyBounty) {
            actionBtn.setVisibility(View.VISIBLE);
            // A shipped order shows orange with the marked label; an unshipped one shows green
            // with the mark label.
            int actionColor = ContextCompat.getColor(activity, isOrderShipped ? R.color.edge_orange : R.color.edge_green);
            iconMarkAsShipped.color(actionColor);
            actionBtn.setTextColor(actionColor);
            actionBtn.setText(isOrderShipped ? R.string.lbl_marked_as_shipped : R.string
                    .lbl_mark_as_shipped);
            // Passing null for a shipped order clears any listener left from an earlier bind, so
            // the button does nothing.
            actionBtn.setOnClickListener(isOrderShipped ? null : (v -> {
                markAsShipped(activity, bounty);
            }));
        } else {
            actionBtn.setVisibility(View.GONE);
        }

        // The more menu is bound for every order and receives the buyer, merchant and shipped
        // flags; only MARK_SHIPPED and MESSAGE_BUYER are acted on here, and other options are
        // ignored.
        moreMenu.setOnClickListener(v -> OrderMoreMenuDialogFragment.newInstance(isMyBounty,
                isMyCompany, isOrderShipped, (option, data) -> {
                    switch (option) {
                        case MARK_SHIPPED:
                            markAsShipped(activity, bounty);
                            break;
                        case MESSAGE_BUYER:
                            // MESSAGE_BUYER opens a private chat about this bounty with its
                            // creator, who is the buyer.
                            ChatActivity.navigateToBountyPrivateChat((BaseActivity)
                                    activity, null, bounty.getCreator(), bounty, null);
                    }
                }).show(activity, OrderMoreMenuDialogFragment.class.getSimpleName()));

        seeDetailsLbl.setVisibility(linkToDetails ? View.VISIBLE : View.GONE);
        // The click listener is set only when linking; when the label is hidden, a listener from
        // an earlier bind stays attached but the label cannot be tapped.
        if (linkToDetails) {
            seeDetailsLbl.setOnClickListener(v -> BountyDetailsActivity.startActivity(activity,
                    bounty, DisplayContext.builder().location(DisplayLocation.ORDERS).build()));
        }
    }
}
