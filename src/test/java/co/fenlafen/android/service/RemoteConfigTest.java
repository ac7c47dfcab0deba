package co.fenlafen.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import co.fenlafen.android.model.Currency;
import co.fenlafen.android.model.EntityType;
import co.fenlafen.android.model.Money;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The money rules of RemoteConfig: the cashout fee, the exchange rates derived from the configured
 * ones, the pricing currency of a country and the limits with their fallbacks. Values come from a
 * temp JSON file read by the remote config stand-in; every key a case depends on is set in it, so
 * defaults loaded by other tests do not change the outcome.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteConfigTest {

    private File file;
    private RemoteConfig remoteConfig;

    @Before
    public void setUp() throws Exception {
        file = File.createTempFile("remoteconfig", ".json");
        // The property is set before RemoteConfig is built, so every fetch in this case reads this
        // case's file.
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.getAbsolutePath());
        remoteConfig = new RemoteConfig(FirebaseRemoteConfig.getInstance());
    }

    /**
     * Leaves no fetched key active, so later tests see the defaults.
     */
    @After
    public void tearDown() throws Exception {
        // Loading an empty object must come before the property is cleared, because the fetch
        // reads the file through that property.
        load(new JSONObject());
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
        file.delete();
    }

    private void load(final JSONObject values) throws Exception {
        Files.write(file.toPath(), values.toString().getBytes(StandardCharsets.UTF_8));
        final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        final Task<Void> fetch = config.fetch();
        assertTrue(fetch.isSuccessful());
        // If activate did not apply the fetched values, the case would run against the previous
        // test's values.
        assertTrue(config.activate().getResult());
    }

    private static void assertAmount(final String expected, final Money actual) {
        // compareTo ignores scale, so "2" matches an amount of 2.00. The actual amount is the
        // failure message.
        assertEquals(actual.getAmount(), 0, new BigDecimal(expected).compareTo(new BigDecimal(actual.getAmount())));
    }

    @Test
    public void cashoutFeeIsTwoPercentKeptBetweenHalfAndThirty() {
        // 2% of 100 is 2. This case loads no keys, so it runs on the defaults.
        final Money fee = remoteConfig.getCashoutFee(new Money(100, Currency.EUR));
        assertAmount("2", fee);
        assertEquals("EUR", fee.getCurrency());

        // Not rounded to cents.
        assertAmount("2.469", remoteConfig.getCashoutFee(new Money("123.45", "CAD")));
        // At and below the minimum.
        assertAmount("0.5", remoteConfig.getCashoutFee(new Money(25, Currency.USD)));
        // 2% of 10 is 0.2, which is raised to the 0.5 minimum. 2% of 25 is exactly 0.5.
        assertAmount("0.5", remoteConfig.getCashoutFee(new Money(10, Currency.USD)));
        // A zero amount still pays the minimum fee.
        assertAmount("0.5", remoteConfig.getCashoutFee(new Money(0, Currency.USD)));
        // At and above the maximum.
        assertAmount("30", remoteConfig.getCashoutFee(new Money(1500, Currency.USD)));
        // 2% of 2000 is 40, which is capped at 30. The capped fee keeps the input's currency.
        final Money capped = remoteConfig.getCashoutFee(new Money(2000, Currency.GBP));
        assertAmount("30", capped);
        assertEquals("GBP", capped.getCurrency());

        // A null amount gives a non-null zero Money, not null.
        final Money none = remoteConfig.getCashoutFee(null);
        assertNotNull(none);
        assertTrue(none.isZero());
    }

    @Test
    public void fxRateIsDirectElseBiasedInverseOfReverse() throws Exception {
        load(new JSONObject()
                // direct rates, and a direct one that wins over a derived one
                .put("fx_rate_USD_EUR", "0.9")
                .put("fx_rate_EUR_USD", "1.1")
                .put("fx_bias_EUR_USD", "0.05")
                // reverse rate with the bias in the from-to direction
                .put("fx_rate_USD_CAD", "1.25")
                .put("fx_bias_CAD_USD", "0.02")
                // reverse rate with the bias in the to-from direction
                .put("fx_rate_USD_GBP", "0.8")
                .put("fx_bias_USD_GBP", "0.01")
                // reverse rate without a bias
                .put("fx_rate_USD_PLN", "4")
                .put("fx_rate_PLN_USD", "")
                // a direct rate that is no number falls back to the derived one
                .put("fx_rate_RON_USD", "abc")
                .put("fx_rate_USD_RON", "0.2")
                .put("fx_bias_RON_USD", "0"));

        // When a direct rate exists it is used as is. For EUR to USD the direct 1.1 wins, and
        // fx_bias_EUR_USD is not applied to it.
        assertEquals(0, new BigDecimal("0.9").compareTo(remoteConfig.getFxRate(Currency.USD, Currency.EUR)));
        assertEquals(0, new BigDecimal("1.1").compareTo(remoteConfig.getFxRate(Currency.EUR, Currency.USD)));
        // There is no CAD to USD rate, so it is derived: 1/1.25 = 0.8, then 0.8 × (1 + 0.02) =
        // 0.816.
        assertEquals(0, new BigDecimal("0.816").compareTo(remoteConfig.getFxRate(Currency.CAD, Currency.USD)));
        // The bias may be under either direction: 1/0.8 = 1.25, then 1.25 × (1 + 0.01) = 1.2625.
        assertEquals(0, new BigDecimal("1.2625").compareTo(remoteConfig.getFxRate(Currency.GBP, Currency.USD)));
        // "abc" is no number, so the reverse rate is used: 1/0.2 = 5. The explicit bias of 0
        // leaves it at 5.
        assertEquals(0, new BigDecimal("5").compareTo(remoteConfig.getFxRate(Currency.RON, Currency.USD)));
        // Inverse taken to 6 decimals before the bias: 1/3 -> 0.333333.
        load(new JSONObject()
                .put("fx_rate_USD_MXN", "3")
                .put("fx_bias_MXN_USD", "0.5"));
        // 0.333333 × (1 + 0.5) = 0.4999995. Full precision would give 0.5.
        assertEquals(0, new BigDecimal("0.4999995").compareTo(remoteConfig.getFxRate(Currency.MXN, Currency.USD)));

        load(new JSONObject()
                .put("fx_rate_USD_PLN", "4")
                .put("fx_rate_PLN_USD", "")
                .put("fx_bias_PLN_USD", "")
                .put("fx_bias_USD_PLN", "")
                .put("fx_rate_RON_MXN", "")
                .put("fx_rate_MXN_RON", "")
                .put("fx_bias_RON_MXN", "0.1")
                .put("fx_bias_MXN_RON", ""));
        // Reverse rate but no bias in either direction.
        assertNull(remoteConfig.getFxRate(Currency.PLN, Currency.USD));
        // Bias but no rate in either direction.
        assertNull(remoteConfig.getFxRate(Currency.RON, Currency.MXN));
        // Nothing configured.
        assertNull(remoteConfig.getFxRate(Currency.KES, Currency.UGX));
    }

    @Test
    public void currencyForCountryComesFromTheCountryLists() throws Exception {
        load(new JSONObject()
                .put("countries_with_CAD", "CA,FR")
                .put("countries_with_EUR", "DE,FR,ES"));

        // The lists are comma separated and matched without regard to case.
        assertEquals("CAD", remoteConfig.getCurrencyForCountry("CA"));
        assertEquals("CAD", remoteConfig.getCurrencyForCountry("ca"));
        assertEquals("EUR", remoteConfig.getCurrencyForCountry("DE"));
        assertEquals("EUR", remoteConfig.getCurrencyForCountry("es"));
        // Listed under both: CAD is checked first.
        assertEquals("CAD", remoteConfig.getCurrencyForCountry("FR"));
        // A country in neither list, and a null country, both get USD.
        assertEquals("USD", remoteConfig.getCurrencyForCountry("US"));
        assertEquals("USD", remoteConfig.getCurrencyForCountry("GB"));
        assertEquals("USD", remoteConfig.getCurrencyForCountry(null));

        load(new JSONObject()
                .put("countries_with_CAD", "")
                .put("countries_with_EUR", ""));
        // Empty lists send every country to USD.
        assertEquals("USD", remoteConfig.getCurrencyForCountry("CA"));
        assertEquals("USD", remoteConfig.getCurrencyForCountry("DE"));
    }

    @Test
    public void limitsFallBackToTheDefaultKeys() throws Exception {
        load(new JSONObject()
                .put("max_lines_summary_bounty", "5")
                .put("max_lines_summary_user", "0")
                .put("max_lines_summary_default", "6")
                .put("max_amount_EUR", "500")
                .put("max_amount_CAD", "0")
                .put("max_amount_GBP", "-5")
                .put("max_amount_default", "700"));

        // The per-type key is used when it is above zero.
        assertEquals(5, remoteConfig.getMaxLines(EntityType.BOUNTY));
        // A zero per-type key falls back to max_lines_summary_default. So does a missing key, as
        // for COMMENT.
        assertEquals(6, remoteConfig.getMaxLines(EntityType.USER));
        assertEquals(6, remoteConfig.getMaxLines(EntityType.COMMENT));

        assertEquals(500, remoteConfig.getMaxAmount(Currency.EUR));
        // Zero and negative per-currency values fall back to max_amount_default, as do a missing
        // key and a null currency.
        assertEquals(700, remoteConfig.getMaxAmount(Currency.CAD));
        assertEquals(700, remoteConfig.getMaxAmount(Currency.GBP));
        assertEquals(700, remoteConfig.getMaxAmount(Currency.KES));
        assertEquals(700, remoteConfig.getMaxAmount(null));

        load(new JSONObject()
                .put("max_lines_summary_bounty", "0")
                .put("max_lines_summary_default", "0"));
        // When both the per-type and the default key are 0, getMaxLines returns 8.
        assertEquals(8, remoteConfig.getMaxLines(EntityType.BOUNTY));
    }
}
