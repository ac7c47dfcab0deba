/*
 * Shows a phone number screen with its orientation locked and a skip button that just finishes it.
 * Whether the intro is still needed is read once from PhoneValidationRoute in onCreate and checked
 * on each resume, so when it is not needed the screen closes right after it is first shown.
 */
package co.fenlafen.android.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import co.fenlafen.android.R;
import co.fenlafen.android.routing.PhoneValidationRoute;
import co.fenlafen.android.util.ViewUtils;

public class PhoneNumberActivity extends AppCompatActivity {
    private boolean showIntro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number);
        ViewUtils.setupOrientationLock(this);
        findViewById(R.id.skip).setOnClickListener(view -> {
            finish();
        });
        PhoneValidationRoute route = new PhoneValidationRoute(this);
        // The flag is read only here, so a later change in the route's answer is not seen by
        // onResume until the activity is created again.
        showIntro = route.isShowIntro();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //
        // See if we need to run the intro still. If not, finish this Activity.
        //
        if (!showIntro) {
            finish();
            return;
        }
    }
}
