package co.fenlafen.android.service;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import co.fenlafen.android.model.Currency;
import co.fenlafen.android.model.EntityType;
import co.fenlafen.android.model.Money;
import co.fenlafen.android.util.MiscStringUtils;
import co.fenlafen.android.util.VersionNumber;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

// Values accessible via the Firebase Remote Config GUI
// see http://firebase.google.com, Remote config
public class RemoteConfig {

	private final FirebaseRemoteConfig firebaseRemoteConfig;

	RemoteConfig(FirebaseRemoteConfig firebaseRemoteConfig) {
		this.firebaseRemoteConfig = firebaseRemoteConfig;
	}

	private String[] getCountries(String key) {
		return getValues(key);
	}

	/**
	 * Reads the key "fx_rate_<from>_<to>". It returns null when the value is empty or is not a
	 * decimal, so callers can fall back instead of failing.
	 */
	private BigDecimal getFxRateRaw(@NonNull Currency from, @NonNull Currency to) {
		final String fxRateStr = firebaseRemoteConfig.getString("fx_rate_" + from.toString() + "_" + to.toString());
		if (TextUtils.isEmpty(fxRateStr)) {
			return null;
		}
		try {
			return new BigDecimal(fxRateStr);
		} catch (IllegalArgumentException e) {
			Timber.e(e);
			return null;
		}
	}

	/**
	 * Interpolates the current app version and returns the remote-config
	 * value of the corresponding key
	 *
	 * @param appVersion      may be null, in which case the value of the
	 *                        unversioned key will be returned
	 * @param keyVersioned    remote config key whose value can (optionally)
	 *                        use the variable "version" as a placeholder
	 *                        for the current app version
	 * @param keyUnversioned  remote config key used in case the version is
	 *                        not known or the versioned value is empty
	 * @return                the value from the remote config store
	 */
	private String getLegalURL(final VersionNumber appVersion,
	                           final String keyVersioned,
	                           final String keyUnversioned) {

		// A null version skips the versioned key entirely. An empty versioned value also falls
		// through to the unversioned key.
		if (appVersion != null) {
			final String url = firebaseRemoteConfig.getString(keyVersioned);

			if (!TextUtils.isEmpty(url)) {
				final Map<String,String> params = new HashMap<>();
				// Every "version" placeholder in the versioned URL is replaced by the app
				// version's text.
				params.put("version", appVersion.toString());
				return MiscStringUtils.interpolate(url, params);
			}
		}

		return firebaseRemoteConfig.getString(keyUnversioned);
	}

	/**
	 * Looks for the bias in the from-to direction first, then in the to-from direction. Either key
	 * applies to the pair.
	 */
	private BigDecimal getReverseFxRateBias(@NonNull Currency from, @NonNull Currency to) {
		final BigDecimal reverseFxRateBias = getReverseFxRateBiasRaw(from, to);
		if (reverseFxRateBias != null) {
			return reverseFxRateBias;
		}

		return getReverseFxRateBiasRaw(to, from);
	}

	private BigDecimal getReverseFxRateBiasRaw(@NonNull Currency from, @NonNull Currency to) {
		final String reverseFxRateBiasStr = firebaseRemoteConfig.getString("fx_bias_" + from.toString() + "_" + to.toString());
		if (TextUtils.isEmpty(reverseFxRateBiasStr)) {
			return null;
		}
		try {
			return new BigDecimal(reverseFxRateBiasStr);
		} catch (IllegalArgumentException e) {
			Timber.e(e);
			return null;
		}
	}

	/**
	 * Splits on bare commas without trimming. For "US, CA" the second entry is " CA", which would
	 * not match "CA". An empty or missing value gives an empty array.
	 */
	private String[] getValues(String key) {
		final String str = firebaseRemoteConfig.getString(key);
		if (TextUtils.isEmpty(str)) return new String[0];
		return str.split(",");
	}

	public int getAppRateInstallDays() {
		// The long is cast to int, so a configured value above Integer.MAX_VALUE wraps around.
		return (int) firebaseRemoteConfig.getLong("apprate_install_days");
	}

	public int getAppRateLaunchTimes() {
		return (int) firebaseRemoteConfig.getLong("apprate_launch_times");
	}

	public int getAppRateRemindInterval() {
		return (int) firebaseRemoteConfig.getLong("apprate_remind_interval");
	}

	/**
	 * Compute the cashout fee: 2% of the amount, kept between 0.5 and 30.
	 *
	 * @param amt amount (null gives a zero fee with no currency)
	 * @return the fee in the currency of amt
	 */
	public Money getCashoutFee(final Money amt) {
		// A null amount gives a zero fee with a null currency, never null.
		if (amt == null) return Money.zero((Money) null);

		// The amount is scaled by 100, rounded to 16 significant digits, then scaled back. This
		// step does not round to cents. Examples: 100 gives 2.00, 10 gives 0.20 (raised to the 0.5
		// minimum), 2000 gives 40.00 (capped at 30).
		BigDecimal fee = amt.getAmountAsBigDecimal().multiply(new BigDecimal("0.02"))
				.movePointRight(2).round(MathContext.DECIMAL64).movePointLeft(2);

		final BigDecimal min = new BigDecimal("0.5");
		final BigDecimal max = new BigDecimal("30");

		if (fee.compareTo(min) < 0) {
			fee = min;
		} else if (fee.compareTo(max) > 0) {
			fee = max;
		}

		// The clamped fee keeps the currency of the input amount.
		return new Money(fee.toString(), amt.getCurrency());
	}

	public int getCommunityPreviewCount() {
		return (int) firebaseRemoteConfig.getLong("community_preview_count");
	}

	public SystemService.ConnectivityMethod getConnectivityMethod() {
		final String str = firebaseRemoteConfig.getString("connectivity_method");

		// A missing value, an empty value or an unknown name all give NONE, so a bad config entry
		// cannot throw.
		if(StringUtils.isEmpty(str)) {
			return SystemService.ConnectivityMethod.NONE;
		} else {
			try {
				// The fixed Locale.US keeps upper-casing independent of the device language.
				return SystemService.ConnectivityMethod.valueOf(str.trim().toUpperCase(Locale.US));
			} catch (IllegalArgumentException e) {
				return SystemService.ConnectivityMethod.NONE;
			}
		}
	}

	/**
	 * The ISO-3166-1 Alpha2 country codes for the countries where
	 * we want to display CAD for pricing
	 *
	 * @return the countries as an ISO alpha2 code, eg "US"
	 */
	public String[] getCountriesWithCAD() {
		return getCountries("countries_with_CAD");
	}

	/**
	 * The ISO-3166-1 Alpha2 country codes for the countries where
	 * we want to display EUR for pricing
	 *
	 * @return the countries as an ISO alpha2 code, eg "US"
	 */
	public String[] getCountriesWithEUR() {
		return getCountries("countries_with_EUR");
	}

	/**
	 * Currency code for the given country, "USD" if none is configured.
	 */
	public String getCurrencyForCountry(final String country) {
		// CAD is checked before EUR, so a country listed under both gets CAD. A null country
		// matches neither list and gets USD.
		for (String entry : getCountriesWithCAD()) if (entry.equalsIgnoreCase(country)) return "CAD";
		for (String entry : getCountriesWithEUR()) if (entry.equalsIgnoreCase(country)) return "EUR";
		return "USD";
	}

	/**
	 * Fetches the deeplink template in this order: template of the
	 * deeplinkType with the variant, then the default of the deeplinkType,
	 * then the global default. Without a deeplinkType the template of the
	 * variant alone is looked up before falling back to the global default.
	 *
	 * @param deeplinkType  user or bounty or null
	 * @param variant       deeplink variant, eg bounty_share or
	 *                      bounty_rebounty for a bounty share
	 * @return              the template from the remote config store
	 */
	public String getDeepviewTemplate(final DeeplinkType deeplinkType, final String variant) {
		// Each fallback branch ends at "deepview_template_default". The recursion is therefore at
		// most two calls deep and always terminates.
		if (deeplinkType == null && TextUtils.isEmpty(variant)) {
			return firebaseRemoteConfig.getString("deepview_template_default");
		}

		if (deeplinkType == null) {
			final String template = firebaseRemoteConfig.getString("deepview_template_"
					+ variant);

			if (!TextUtils.isEmpty(template)) {
				return template;
			}
			else {
				return getDeepviewTemplate(null, null);
			}
		}

		if (TextUtils.isEmpty(variant)) {
			final String template = firebaseRemoteConfig.getString("deepview_template_"
					+ deeplinkType.getShortName() + "_default");

			if (!TextUtils.isEmpty(template)) {
				return template;
			}
			else {
				return getDeepviewTemplate(null, null);
			}
		}

		final String template = firebaseRemoteConfig.getString("deepview_template_" + deeplinkType.getShortName() + "_" + variant);

		if (!TextUtils.isEmpty(template)) {
			return template;
		}
		else {
			// Falls back to the deeplink type's default before the global default.
			return getDeepviewTemplate(deeplinkType, null);
		}
	}

	/**
	 * Returns a generic image to represent the given bounty shared via
	 * a deeplink.
	 *
	 * @param bountyId      the bounty ID to use
	 * @param bonusLabel    optional bonus label to include
	 * @return              URL to the image
	 */
	public String getDefaultBountyShareDeeplinkImage(final String bountyId,
	                                                 final String bonusLabel) {
		final Map<String,String> map = new HashMap<>();

		// A null argument leaves its placeholder out of the map, so how it is handled is left to
		// MiscStringUtils.interpolate.
		if (bountyId != null) {
			map.put("bountyId", bountyId);
		}

		if (bonusLabel != null) {
			map.put("bonus", bonusLabel);
		}

		return MiscStringUtils.interpolate(firebaseRemoteConfig.getString("deeplink_image_bounty_share_url"), map);
	}

	public long getDefaultSyncTimeout() {
		return firebaseRemoteConfig.getLong("sync_request_timeout_ms");
	}

	/**
	 * Returns a generic image to represent an invitation sent by the
	 * given user.
	 *
	 * @param hashtaggerId  the user ID to use in the image
	 * @param bonusLabel    optional bonus label to include
	 * @return              URL to the image
	 */
	public String getDefaultUserInviteDeeplinkImage(final String hashtaggerId,
																									final String bonusLabel) {
		final Map<String,String> map = new HashMap<>();

		if (hashtaggerId != null) {
			map.put("userId", hashtaggerId);
		}

		if (bonusLabel != null) {
			map.put("bonus", bonusLabel);
		}

		return MiscStringUtils.interpolate(firebaseRemoteConfig.getString("deeplink_image_user_invite_url"), map);
	}

	/**
	 * Direct rate if configured, otherwise the inverse of the reverse rate
	 * adjusted by the configured bias.
	 */
	public BigDecimal getFxRate(@NonNull final Currency from, @NonNull final Currency to) {
		// A configured direct rate always wins over a derived one.
		final BigDecimal directRate = getFxRateRaw(from, to);
		if (directRate != null) {
			return directRate;
		}

		// A reverse rate alone is not enough: without a bias in either direction the result is
		// null.
		final BigDecimal reverseBias = getReverseFxRateBias(from, to);
		if (reverseBias != null) {
			final BigDecimal reverseDirect = getFxRateRaw(to, from);

			if (reverseDirect != null) {
				// Inverts the reverse rate to 6 decimal places and then applies the bias. Example:
				// a reverse rate of 1.25 with a bias of 0.02 gives 0.800000 × 1.02 = 0.81600000.
				return BigDecimal.ONE.divide(reverseDirect, 6, RoundingMode.HALF_EVEN).multiply(BigDecimal.ONE.add(reverseBias));
			}
		}

		return null;
	}

	public int getImageJpegQuality() {
		return (int) firebaseRemoteConfig.getLong("image_jpeg_quality");
	}

	public int getMaxAmount(final Currency currency) {
		if (currency != null) {
			// A value of zero or less, which includes a missing key, falls back to
			// "max_amount_default".
			final int value = (int) firebaseRemoteConfig.getLong("max_amount_" + currency);
			if (value > 0) return value;
		}
		return (int) firebaseRemoteConfig.getLong("max_amount_default");
	}

	public int getMaxLines(final EntityType type) {
		// The type must not be null. Its name is lower-cased with Locale.US to build the key.
		long prop = firebaseRemoteConfig.getLong("max_lines_summary_" + type.toString().toLowerCase(Locale.US));
		if (prop != 0) return (int) prop;
		prop = firebaseRemoteConfig.getLong("max_lines_summary_default");
		if (prop != 0) return (int) prop;
		// 8 is used only when both the per-type value and the default value are zero or missing.
		return 8;
	}

	public int getMaxShareLength() {
		return (int) firebaseRemoteConfig.getLong("max_share_len");
	}

	/**
	 * Timeout for generating a share link
	 */
	public long getShareLinkGenerationTimeout() {
		return firebaseRemoteConfig.getLong("share_link_timeout");
	}

	public String getSplashscreenPromotionWelcomeText() {
		return firebaseRemoteConfig.getString("splashscreen_promotion_welcome_text");
	}

	/**
	 * Whether cleanup tasks should be run automatically.
	 */
	public boolean isAutoCleanup() {
		return firebaseRemoteConfig.getBoolean("auto_cleanup");
	}

	public boolean isBountyDetailsIntroAnimated() {
		return firebaseRemoteConfig.getBoolean("bounty_details_animate_intro");
	}
	public boolean isBountyShareDeeplinkImageFromServer() {
		return firebaseRemoteConfig.getBoolean("deeplink_image_bounty_share_from_server");
	}

	public boolean isInviteDeeplinkImageFromServer() {
		return firebaseRemoteConfig.getBoolean("deeplink_image_user_invite_from_server");
	}

	/**
	 * Whether cleanup tasks should send a notification when they run.
	 */
	public boolean isNotifyAutoCleanup() {
		return firebaseRemoteConfig.getBoolean("notify_auto_cleanup");
	}

	public boolean isRequestsViaApi() {
		return firebaseRemoteConfig.getBoolean("requests_via_api");
	}

	public boolean isStreamAttachmentsClickOpeningBountyDetails() {
		return firebaseRemoteConfig.getBoolean("stream_attachments_click_to_bounty_details");
	}

	public boolean isStripeWidget() {
		return firebaseRemoteConfig.getBoolean("stripe_widget");
	}

	public boolean isTutorialEnabled() {
		return firebaseRemoteConfig.getBoolean("tutorial_enabled");
	}

	/**
	 * The minimum age a user has to be to SIGN UP.
	 */
	public int minAge() {
		return (int) firebaseRemoteConfig.getLong("min_age");
	}

	public String minBalanceForCashout() {
		return firebaseRemoteConfig.getString("min_balance_for_cashout");
	}

	public int minSessionDurationInSeconds() {
		return (int) firebaseRemoteConfig.getLong("min_session_duration_sec");
	}

	public int sessionTimeoutInSeconds() {
		return (int) firebaseRemoteConfig.getLong("session_timeout_sec");
	}

}
