/*
 * Shows the order screen by inflating its layout on creation, with no further logic of its own.
 */
package co.fenlafen.android.start;

import android.os.Bundle;

import co.fenlafen.android.R;
import co.fenlafen.android.ui.BaseActivity;

public class YourOrderActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_order);
    }
}
