package co.fenlafen.android.start;

import android.os.Bundle;

import androidx.annotation.NonNull;

import co.fenlafen.android.R;
import co.fenlafen.android.address.CreateAddressFragment;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.shop.PromotionFlowHandler;
import co.fenlafen.android.ui.BaseActivity;

/**
 * Delivery address step of the promotion flow. The address form saves the address to the user's
 * addresses and hands it to PromotionFlowHandler, which moves on to the order confirmation.
 */
public class EnterAddressActivity extends BaseActivity implements CreateAddressFragment.OnAddressSavedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_address);
        initActionBar(true, true);
        setScreenTitle(R.string.lbl_delivery_address);

        // After recreation the fragment manager restores the form.
        if (savedInstanceState == null) {
            // True here, while the profile setup passes false: this address also goes to the
            // user's addresses. The form is prefilled with the flow's selected address.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.enter_address_container, CreateAddressFragment.newInstance(
                            PromotionFlowHandler.getInstance().getSelectedAddress(), true))
                    .commit();
        }

        // Skipping leaves the promotion flow from this step too.
        findViewById(R.id.enter_address_skip_btn).setOnClickListener(
                v -> PromotionFlowHandler.getInstance().skipPromotion(this));
    }

    @Override
    public void onAddressSaved(@NonNull UserData.Address address) {
        // The promotion flow decides the next screen; this activity does not finish itself.
        PromotionFlowHandler.getInstance().onAddressEntered(this, address);
    }
}
