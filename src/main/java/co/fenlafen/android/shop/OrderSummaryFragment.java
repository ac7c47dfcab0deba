/*
 * Shows the summary of one order bounty: order date and short id, delivery name and address,
 * billing address, price breakdown, payment method and card charges, plus a refund menu action.
 * onCreate reads the bounty from the fragment arguments and caches the order's overall section in
 * mOverall. Both onPrepareOptionsMenu and onViewCreated read mBounty.getOrder() without a null
 * check, so the argument bounty must carry an order. update only swaps mBounty; mOverall keeps the
 * section read in onCreate.
 */
package co.fenlafen.android.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.model.ShoppingCart;
import co.fenlafen.android.ui.AuthorPref;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.CurrencyUtils;
import co.fenlafen.android.util.LineSeparatorDecorator;
import co.fenlafen.android.util.ShopUtils;
import co.fenlafen.android.util.UpdatableFragment;
import co.fenlafen.android.util.ViewUtils;

import java.sql.Date;
import java.text.DateFormat;

public class OrderSummaryFragment extends UpdatableFragment<Bounty> {
    private Bounty mBounty;
    private ShoppingCart.OrderSummary.OrderSection mOverall;

    /**
     * The bounty is packed into the arguments with BundleUtil, and onCreate reads it back with the
     * matching getter.
     */
    public static OrderSummaryFragment newInstance(@NonNull Bounty bounty) {

        Bundle args = BundleUtil.bountyToBundle(bounty);

        OrderSummaryFragment fragment = new OrderSummaryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A refund needs the overall items total. When the section or its total is missing, a "try
     * again" toast is shown instead. The amount requested is the items total only, without the
     * delivery fee. The host activity must be a BaseActivity because of the cast.
     */
    private void onRefundRequested() {
        if (mOverall == null || mOverall.getItemsTotal() == null) {
            Salute.info(getActivity(), R.string.gen_try_again, Toast.LENGTH_SHORT).show();
        } else {
            ShopUtils.requestOrderRefund(((BaseActivity) getActivity()),
                    mBounty, mOverall.getItemsTotal());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBounty = BundleUtil.getBountyFromBundle(getArguments());
        // A missing bounty returns before setHasOptionsMenu, so no options menu is shown in that
        // case.
        if (mBounty == null) {
            return;
        }

        // mOverall is null when the bounty has no order, and onViewCreated uses that to hide the
        // price summary.
        mOverall = mBounty.getOrder() != null ? mBounty.getOrder().getOverallSection() : null;

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_order, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.order_summary_layout, container, false);
    }

    /**
     * This is not a framework override, so the host has to call it. It warns with a toast when
     * refund is disabled, meaning canChargeback was false when the menu was last prepared.
     */
    public void onMenuOpened(@NonNull Menu menu) {
        MenuItem refundOrder = menu.findItem(R.id.action_refund);
        if (!refundOrder.isEnabled()) {
            Salute.info(getActivity(), R.string.lbl_no_options_available,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The refund action is consumed here; other items go to the superclass.
            case R.id.action_refund: {
                onRefundRequested();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem refundOrder = menu.findItem(R.id.action_refund);
        // The enabled state is recomputed from canChargeback every time the menu is prepared.
        refundOrder.setEnabled(mBounty.getOrder().canChargeback());
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.order_details_ordered_on))
                .setText(getString(R.string.lbl_ordered_on_frm, DateFormat.getDateInstance()
                        .format(new Date(mBounty.getCreatedAt()))));

        ((TextView) view.findViewById(R.id.order_details_order_no))
                .setText(getString(R.string.lbl_order_frm, mBounty.getShortId()));

        // Populate the delivery address
        ((TextView) view.findViewById(R.id.order_details_delivery_name))
                .setText(ViewUtils.getDisplayAuthor(mBounty, AuthorPref.CREATOR).getName());
        // The delivery address is always filled in, but the billing address view may be hidden by
        // its helper.
        ShopUtils.populateAddress(
                (TextView) view.findViewById(R.id.order_details_delivery_address),
                mBounty.getOrder().getShippingAddress());

        ShopUtils.populateBillingAddressOrHide(
                (TextView) view.findViewById(R.id.order_details_payment_billing),
                mBounty.getOrder().getBillingAddress());

        // Populate the product price info
        View orderDetailsSummarySeparator =
                view.findViewById(R.id.order_details_summary_separator);
        View orderDetailsSummaryTitle = view.findViewById(R.id.order_details_summary_title);
        View orderDetailsSummaryContainer =
                view.findViewById(R.id.order_details_summary_container);

        // The separator, title and container are shown or hidden together, depending only on
        // whether an overall section exists.
        ViewUtils.setVisibility(mOverall == null ? View.GONE : View.VISIBLE,
                orderDetailsSummarySeparator,
                orderDetailsSummaryTitle,
                orderDetailsSummaryContainer);

        TextView orderDetailsTotalValue = view.findViewById(R.id.order_details_total_value);
        TextView orderDeliveryFeeValue = view.findViewById(R.id.order_delivery_fee_value);
        TextView orderTotalValue = view.findViewById(R.id.order_total_value);
        // When mOverall is null the value views are left as they are, since their container is
        // already gone. The total is computed locally with Reward.add from the items total and the
        // delivery fee, not read from the order.
        if (mOverall != null) {
            orderDetailsTotalValue.setText(CurrencyUtils.formatReward(getContext(),
                    Reward.trim(mOverall.getItemsTotal()), "-"));
            orderDeliveryFeeValue.setText(CurrencyUtils.formatReward(getContext(),
                    Reward.trim(mOverall.getDeliveryFee()), "-"));
            orderTotalValue.setText(CurrencyUtils.formatReward(getContext(),
                    Reward.trim(Reward.add(mOverall.getItemsTotal(),
                            mOverall.getDeliveryFee())), "-"));
        }

        View orderChargesSeparator = view.findViewById(R.id.order_charges_separator);
        View orderChargesTitle = view.findViewById(R.id.order_charges_title);
        RecyclerView chargeRecyclerView = view.findViewById(R.id.order_charges_recycler_view);

        // Populate the billing info
        TextView orderDetailsPaymentMethod = view.findViewById(R.id.order_details_payment_method);

        // Pay-at-delivery shows a fixed label and hides the card-charge section. A null invoice
        // falls through to the card branch.
        if (mBounty.getOrder().getInvoiceInfo() != null &&
                mBounty.getOrder().getInvoiceInfo().getPaymentTypeAsEnum()
                        == BaseSettings.PaymentOptions.PaymentType.AT_DELIVERY) {
            // cash on delivery

            orderDetailsPaymentMethod.setText(R.string.lbl_pay_at_delivery);

            ViewUtils.setVisibility(View.GONE,
                    orderChargesSeparator,
                    orderChargesTitle,
                    chargeRecyclerView);
        } else {
            // credit card

            ShopUtils.populateCardInfo(orderDetailsPaymentMethod,
                    mBounty.getOrder().getCreditCardInfo());

            // Card charges are listed only when the charge map exists and is non-empty. The
            // adapter receives the map's values in the map's iteration order.
            if (mBounty.getOrder().getInvoiceInfo() != null
                    && mBounty.getOrder().getInvoiceInfo().getCardCharges() != null &&
                    !mBounty.getOrder().getInvoiceInfo().getCardCharges().isEmpty()) {
                // fill in info for card charges

                ViewUtils.setVisibility(View.VISIBLE, orderChargesSeparator, orderChargesTitle,
                        chargeRecyclerView);

                // Adds separator lines between the charge rows.
                chargeRecyclerView.addItemDecoration(new LineSeparatorDecorator(getContext()));
                chargeRecyclerView.setAdapter(
                        new OrderCardChargesAdapter(mBounty.getOrder().getInvoiceInfo()
                                .getCardCharges().values()));
            } else {
                // no card charges

                ViewUtils.setVisibility(View.GONE,
                        orderChargesSeparator,
                        orderChargesTitle,
                        chargeRecyclerView);
            }
        }
    }

    @Override
    public void update(Bounty arg) {
        // Only the bounty field is replaced. Views already built and mOverall are not refreshed
        // here, while the next onPrepareOptionsMenu reads the new order.
        mBounty = arg;
    }
}
