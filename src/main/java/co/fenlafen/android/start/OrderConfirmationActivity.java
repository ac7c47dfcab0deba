package co.fenlafen.android.start;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.ShoppingCart;
import co.fenlafen.android.shop.PromotionFlowHandler;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.OrderProductAdapter;
import co.fenlafen.android.util.ShopUtils;

import java.util.Collections;
import java.util.List;

/**
 * Order review step of the promotion flow: shows the free product and the delivery address
 * picked so far. Confirming moves on to the payment step.
 */
public class OrderConfirmationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirmation);
        initActionBar(true, true);
        setScreenTitle(R.string.title_order_confirmation);

        final PromotionFlowHandler flowHandler = PromotionFlowHandler.getInstance();

        ShoppingCart.ProductInfo product = flowHandler.getSelectedFreeProduct();
        List<ShoppingCart.ProductInfo> products = product == null
                ? Collections.emptyList() : Collections.singletonList(product);
        RecyclerView productsRv = findViewById(R.id.order_confirmation_products);
        productsRv.setLayoutManager(new LinearLayoutManager(this));
        productsRv.setAdapter(new OrderProductAdapter(products));

        TextView addressTv = findViewById(R.id.order_confirmation_address);
        ShopUtils.populateAddress(addressTv, flowHandler.getSelectedAddress(), false, true);

        findViewById(R.id.order_confirmation_confirm_btn).setOnClickListener(
                v -> PromotionFlowHandler.getInstance().onOrderConfirmed(this));
        findViewById(R.id.order_confirmation_skip_btn).setOnClickListener(
                v -> PromotionFlowHandler.getInstance().skipPromotion(this));
    }
}
