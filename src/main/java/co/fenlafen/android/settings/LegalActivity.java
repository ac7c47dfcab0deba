/*
 * Shows a legal screen whose three tappable views each open one legal part (terms, privacy or
 * licenses) through a LegalRoute, after the action bar and screen title are set with BaseActivity
 * helpers.
 */
package co.fenlafen.android.settings;

import android.os.Bundle;

import co.fenlafen.android.R;
import co.fenlafen.android.routing.LegalRoute;
import co.fenlafen.android.ui.BaseActivity;

public class LegalActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal);
        initActionBar(true, true);
        setScreenTitle(R.string.drawer_item_legal);
        // Each tap builds a new route with this activity as context, so no route is kept between
        // taps.
        findViewById(R.id.terms).setOnClickListener(view -> {
            new LegalRoute(this, LegalRoute.Part.TERMS).startActivity();
        });
        findViewById(R.id.privacy).setOnClickListener(view -> {
            new LegalRoute(this, LegalRoute.Part.PRIVACY).startActivity();
        });
        findViewById(R.id.licenses).setOnClickListener(view -> {
            new LegalRoute(this, LegalRoute.Part.LICENSES).startActivity();
        });
    }
}
