/*
 * Stand-in for card.io's CardIOActivity (camera card scanner): no card is scanned here; the
 * activity finishes at once with RESULT_CANCELED and no EXTRA_SCAN_RESULT, as when the user backs
 * out of the scanner.
 */
package io.card.payment;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started for a result; the extras set what the scanner would ask for.
 */
public class CardIOActivity extends Activity {

    /** The scanned CreditCard in the result intent; never set here. */
    public static final String EXTRA_SCAN_RESULT = "io.card.payment.scanResult";

    /** Boolean: ask for the expiry date. */
    public static final String EXTRA_REQUIRE_EXPIRY = "io.card.payment.requireExpiry";
    /** Boolean: ask for the CVV. */
    public static final String EXTRA_REQUIRE_CVV = "io.card.payment.requireCVV";
    /** Boolean: ask for the postal code. */
    public static final String EXTRA_REQUIRE_POSTAL_CODE = "io.card.payment.requirePostalCode";
    /** Boolean: accept digits only in the postal code. */
    public static final String EXTRA_RESTRICT_POSTAL_CODE_TO_NUMERIC_ONLY =
            "io.card.payment.restrictPostalCodeToNumericOnly";
    /** Boolean: ask for the cardholder's name. */
    public static final String EXTRA_REQUIRE_CARDHOLDER_NAME = "io.card.payment.requireCardholderName";
    /** Boolean: hide the card.io logo. */
    public static final String EXTRA_HIDE_CARDIO_LOGO = "io.card.payment.hideLogo";
    /** Boolean: don't offer typing the card in by hand. */
    public static final String EXTRA_SUPPRESS_MANUAL_ENTRY = "io.card.payment.suppressManual";
    /** Boolean: use the app's theme. */
    public static final String EXTRA_KEEP_APPLICATION_THEME = "io.card.payment.keepApplicationTheme";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are ignored and no camera opens; card.io scans until the user finishes or backs
        // out.
        setResult(RESULT_CANCELED);
        finish();
    }
}
