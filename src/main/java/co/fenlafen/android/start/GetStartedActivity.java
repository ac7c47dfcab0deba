package co.fenlafen.android.start;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Promotion;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.shop.PromotionFlowHandler;
import co.fenlafen.android.shop.ShoppingCartHelper;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.FreeGiftAdapter;
import co.fenlafen.android.viewmodel.PromotionModel;

/**
 * First screen of the promotion flow: lists the free products of the running promotion. Picking
 * one walks through its options and price, then hands the choice to PromotionFlowHandler; the
 * skip button leaves the promotion.
 */
public class GetStartedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_started);

        final PromotionFlowHandler flowHandler = PromotionFlowHandler.getInstance();
        final String promotionId = flowHandler.getPromotionId();

        TextView descriptionTv = findViewById(R.id.get_started_description);
        ProgressBar progressBar = findViewById(R.id.get_started_progress);

        PromotionModel promotionModel = new ViewModelProvider(this).get(PromotionModel.class);
        promotionModel.setPromotionId(promotionId);
        promotionModel.promotionLiveData.observe(this, (Promotion promotion) -> {
            String description = promotion != null ? promotion.getDescription() : null;
            descriptionTv.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
            descriptionTv.setText(description);
        });

        // The gifts are the products of the promotion, read live from its record.
        FreeGiftAdapter adapter = new FreeGiftAdapter(
                Services.get().getUserService().getPromotionRef(promotionId).child(Promotion.Fields.products),
                this);
        adapter.setItemSelectionListener(bounty -> new ShoppingCartHelper(this, bounty)
                .buyProduct(selection -> PromotionFlowHandler.getInstance().onProductSelected(this, bounty, selection)));
        adapter.setCompletionListener(this, error -> progressBar.setVisibility(View.GONE));

        RecyclerView recyclerView = findViewById(R.id.get_started_gifts);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.get_started_skip_btn).setOnClickListener(
                v -> PromotionFlowHandler.getInstance().skipPromotion(this));
    }
}
