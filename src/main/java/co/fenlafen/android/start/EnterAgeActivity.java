package co.fenlafen.android.start;

import android.os.Bundle;
import android.text.Editable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.fenlafen.android.R;
import co.fenlafen.android.shop.PromotionFlowHandler;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.AfterTextChangedWatcher;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Age gate of the promotion flow: the free product is only for adults, so the flow goes on only
 * once the entered age is at least MIN_AGE.
 */
public class EnterAgeActivity extends BaseActivity {

    /**
     * Minimum age in whole years, the same adult age the profile steps require.
     */
    private static final int MIN_AGE = 18;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_age);

        EditText ageEt = findViewById(R.id.enter_age_input);
        TextView errorTv = findViewById(R.id.enter_age_error);
        Button continueBtn = findViewById(R.id.enter_age_continue_btn);
        // An empty field reads as age 0, so the button starts disabled.
        continueBtn.setEnabled(false);

        ageEt.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // An empty or non-numeric text reads as 0.
                int age = NumberUtils.toInt(s.toString().trim());
                boolean isAdult = age >= MIN_AGE;
                continueBtn.setEnabled(isAdult);
                // The error shows only once something is typed. For example, "17" shows it and
                // keeps the button disabled, and "18" clears it and enables the button.
                errorTv.setText(s.length() > 0 && !isAdult ? getString(R.string.msg_min_age_frm, MIN_AGE) : null);
            }
        });

        // The age is not checked again here; the button is enabled only while the entered age is
        // at least MIN_AGE.
        continueBtn.setOnClickListener(v -> PromotionFlowHandler.getInstance().onAgeEntered(this));
        findViewById(R.id.enter_age_skip_btn).setOnClickListener(
                v -> PromotionFlowHandler.getInstance().skipPromotion(this));
    }
}
