/*
 * Models a price as up to three alternative rewards, a main one and two alternates, and compares
 * an original price with a sales price. A discount is found only when some matching part is
 * cheaper on sale and positive savings remain after subtraction. It is then the largest fractional
 * drop of any sales part against any original part, over money or keyed points. Prices can also be
 * parsed from a pipe-separated string, built from Money or Reward arrays, negated, scaled,
 * subtracted and normalized.
 */
package co.fenlafen.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import lombok.Data;

@Data
@IgnoreExtraProperties
public class Price {
	private Reward mainPrice;
	private Reward altPrice1;
	private Reward altPrice2;


	/**
	 * Returns the fractional discount of the first amount relative to the second.
	 */
	public static float discount(final Money salesAmount, final Money referenceAmount) {
		// A zero reference is rejected before dividing, so there is no division by zero. Such
		// input, or any null input, yields 0.
		if (salesAmount != null && referenceAmount != null && !referenceAmount.isZero()) {
			// For example, a sale of 75 against a reference of 100 gives 1 - 0.75 = 0.25. A sale
			// above the reference gives a negative value.
			float discount = 1 - (salesAmount.getAmountAsBigDecimal().floatValue() / referenceAmount.getAmountAsBigDecimal().floatValue());
			return discount;
		}

		return 0;
	}

	/**
	 * Returns the fractional discount of the first points amount relative to the second.
	 */
	public static float discount(final Points salesPoints, final Points referencePoints) {
		if (salesPoints != null && referencePoints != null && !referencePoints.isZero()) {
			// The cast forces floating-point division. For example, 40 sales points against 50
			// gives 1 - 0.8 = 0.2.
			float discount = 1 - ((float) salesPoints.getAmount() / referencePoints.getAmount());
			return discount;
		}

		return 0;
	}

	/**
	 * Returns the fractional discount the sales price is from the original price.
	 */
	public static float discount(@Nullable final Price price, @Nullable final Price salesPrice) {
		final float discount = 0;

		// When no matching part is cheaper, the result stays 0.
		if (isDiscount(price, salesPrice)) {
			final Price diff = getSavings(price, salesPrice);

			// getSavings returns null when no positive difference remains, so having no savings
			// means having no discount.
			if (diff == null || diff.isEmpty()) {
				return discount;
			}
			else {
				// Consider all the main parts and all the alternates when
				// working out the discount.

				float md = largestDiscount(salesPrice.mainPrice, price.mainPrice, price.altPrice1, price.altPrice2);
				final float ad1 = largestDiscount(salesPrice.altPrice1, price.mainPrice, price.altPrice1, price.altPrice2);
				final float ad2 = largestDiscount(salesPrice.altPrice2, price.mainPrice, price.altPrice1, price.altPrice2);

				// Each sales part is measured against all three original parts, so a sales main
				// price can count as a discount off an original alternate. The best of the three
				// results wins.
				md = Math.max(md, ad1);
				md = Math.max(md, ad2);

				return md;
			}
		}

		return discount;
	}


	public static int discountPercent(@Nullable final Price price, @Nullable final Price salesPrice) {
		final float discount = discount(price, salesPrice);

		// For example, a discount of 0.125 gives 12.5, which Math.round turns into 13. Negative
		// discounts give negative percentages.
		return Math.round(discount * 100f);
	}


	/**
	 * Returns the Sales Price unless it is empty. If empty then returns the Original Price instead.
	 */
	public static Price getSalesPrice(@Nullable final Price price, @Nullable final Price salesPrice) {
		return salesPrice != null && !salesPrice.isEmpty() ? salesPrice : price;
	}


	/**
	 * Returns the Savings of a Sales Price, from the Original Price. Only returns
	 * the saving parts.
	 */
	public static Price getSavings(@Nullable final Price price, @Nullable final Price salesPrice) {
		final Price diff = subtract(price, salesPrice);

		return diff == null ? null : diff.getPart(false);		// false = positive values only
	}

	/**
	 * Returns true if the sales price is a discount component to the full price.
	 */
	public static boolean isDiscount(@Nullable final Price price, @Nullable final Price salesPrice) {
		if (price != null && salesPrice != null) {
			// Parts are compared only at the same position, and one cheaper part is enough.
			return
					isDiscount(price.getMainPrice(), salesPrice.getMainPrice()) ||
					isDiscount(price.getAltPrice1(), salesPrice.getAltPrice1()) ||
					isDiscount(price.getAltPrice2(), salesPrice.getAltPrice2()) ? true : false;
		}

		return false;
	}

	/**
	 * Does the sales reward amount make a discount to the comparison reward.
	 * Equal amounts are not a discount.
	 */
	public static boolean isDiscount(@Nullable final Reward price, @Nullable final Reward salesPrice) {
		return price != null && salesPrice != null && Reward.compare(price, salesPrice, true) > 0;
	}

	/**
	 * Keeps the best positive discount against each comparison reward and ignores the rest, so the
	 * result is never below 0. It returns at once when a comparison gives exactly 1, a full
	 * discount.
	 */
	public static float largestDiscount(final Reward price, final Reward... rewards) {
		float discount = 0;

		for (final Reward comp : rewards) {
			final float f = largestDiscount(price, comp);

			if (f > 0) {
				// 1 is it
				if (f == 1) {
					return f;
				}

				if (f > discount) {
					discount = f;
				}
			}
		}

		return discount;
	}

	public static float largestDiscount(final Reward salesPrice, final Reward price) {
		// An empty reference reward yields 0. The points result starts at 0, so taking the maximum
		// never returns a negative value, even when the money part is dearer on sale.
		if (salesPrice != null && price != null && !price.isEmpty()) {
			final float pd = discount(salesPrice.getMoney(), price.getMoney());
			final float dd = largestDiscount(salesPrice.getPoints(), price.getPoints());

			return Math.max(pd, dd);
		}

		return 0;
	}

	public static float largestDiscount(final Map<String, Points> salesPrice, final Map<String, Points> price) {
		float discount = 0f;

		if (salesPrice != null && price != null && !salesPrice.isEmpty() && !price.isEmpty()) {
			for (final Map.Entry<String, Points> entry : salesPrice.entrySet()) {
				// A key missing from the reference map gives null, and discount returns 0 for it.
				final Points comp = price.get(entry.getKey());
				final float p = discount(entry.getValue(), comp);

				// Best discount is the biggest.
				discount = Math.max(discount, p);
			}
		}

		return discount;
	}

	public static Price multiply(final Price p, final float factor) {
		// Null or empty input gives null rather than an empty Price.
		if (p != null && !p.isEmpty()) {
			final Price a = new Price();

			a.setMainPrice(Reward.multiply(p.mainPrice, factor));
			a.setAltPrice1(Reward.multiply(p.altPrice1, factor));
			a.setAltPrice2(Reward.multiply(p.altPrice2, factor));

			return a;
		}

		return null;
	}


	/**
	 * Subtracts the sales price amounts from the price.
	 */
	@Nullable
	public static Price subtract(final @Nullable Price price, final @Nullable Price salesPrice) {
		if (price == null) {
			return salesPrice == null ? null : salesPrice.negate();
		}
		else {
			// Subtracts 'salesPrice' from 'price'.
			return price.subtract(salesPrice);
		}
	}

	public static Price valueOf(final String s) {
		if (StringUtils.isEmpty(s)) {
			return null;
		}

		// Splits on a literal pipe into at most three pieces, and any further pipes stay in the
		// third. For example, "a|b|c|d" gives "a", "b" and "c|d".
		final String[] array = s.split("[|]", 3);

		if (array.length == 0) {
			return null;
		}

		final Price price = new Price();

		price.setMainPrice(Reward.valueOf(array[0]));

		if (array.length > 1) {
			price.setAltPrice1(Reward.valueOf(array[1]));
		}

		if (array.length > 2) {
			price.setAltPrice2(Reward.valueOf(array[2]));
		}

		return price;
	}


	@NonNull
	public static Price valueOf(@Nullable final Money... prices) {
		if (prices == null) {
			return null;
		}

		final Price pricing = new Price();

		// Elements past the third are ignored, and a zero-length array gives an empty Price.
		if (prices.length > 0) {
			pricing.setMainPrice(Reward.valueOf(prices[0]));
		}

		if (prices.length > 1) {
			pricing.setAltPrice1(Reward.valueOf(prices[1]));
		}

		if (prices.length > 2) {
			pricing.setAltPrice2(Reward.valueOf(prices[2]));
		}

		return pricing;
	}


	@NonNull
	public static Price valueOf(@Nullable final Reward... prices) {
		if (prices == null) {
			return null;
		}

		final Price pricing = new Price();

		if (prices.length > 0) {
			// Rewards are stored as given, with no conversion, unlike the Money overload.
			pricing.setMainPrice(prices[0]);
		}

		if (prices.length > 1) {
			pricing.setAltPrice1(prices[1]);
		}

		if (prices.length > 2) {
			pricing.setAltPrice2(prices[2]);
		}

		return pricing;
	}


	public Price() {
	}


	/**
	 * @return Null if the Prices are all null, or are empty.
	 */
	@Exclude
	public Reward getFirstNonEmptyPrice() {
		// The order of precedence is main, then altPrice1, then altPrice2.
		if (mainPrice != null && !mainPrice.isEmpty()) {
			return mainPrice;
		}

		if (altPrice1 != null && !altPrice1.isEmpty()) {
			return altPrice1;
		}

		if (altPrice2 != null && !altPrice2.isEmpty()) {
			return altPrice2;
		}

		return null;
	}


	@JsonIgnore
	@Exclude
	public Money getMoneyPrice() {
		// Money is taken from the first part that has any. A points-only main price therefore
		// falls through to an alternate.
		return mainPrice != null && mainPrice.hasMoney() ? mainPrice.getMoney() :
			(altPrice1 != null && altPrice1.hasMoney() ? altPrice1.getMoney() :
				(altPrice2 != null && altPrice2.hasMoney() ? altPrice2.getMoney() :
					null));
	}

	/**
	 * Takes the selected part of every price part, or null if nothing remains.
	 */
	@JsonIgnore
	public Price getPart(final boolean negative) {
		// Each non-null part is reduced through Reward.getPart, and null parts stay null.
		final Price p = new Price();

		if (mainPrice != null) {
			p.setMainPrice(mainPrice.getPart(negative));
		}

		if (altPrice1 != null) {
			p.setAltPrice1(altPrice1.getPart(negative));
		}

		if (altPrice2 != null) {
			p.setAltPrice2(altPrice2.getPart(negative));
		}

		// Returning null for an empty result lets getSavings signal that there are no savings.
		return p.isEmpty() ? null : p;
	}

	@JsonIgnore
	@Exclude
	public Map<String, Points> getPointsPrice() {
		return mainPrice != null && mainPrice.hasPoints() ? mainPrice.getPoints() :
			(altPrice1 != null && altPrice1.hasPoints() ? altPrice1.getPoints() :
				(altPrice2 != null && altPrice2.hasPoints() ? altPrice2.getPoints() :
					null));
	}


	@Exclude
	public int getPriceCount() {
		// The count runs from 0 to 3, and empty parts do not count.
		int count = (mainPrice != null && !mainPrice.isEmpty()) ? 1 : 0;

		count += altPrice1 != null && !altPrice1.isEmpty() ? 1 : 0;
		count += altPrice2 != null && !altPrice2.isEmpty() ? 1 : 0;

		return count;
	}


	/**
	 * @return True if all reward parts are null or empty objects.
	 */
	@JsonIgnore
	@Exclude
	public boolean isEmpty() {
		return (mainPrice == null || mainPrice.isEmpty()) &&
				(altPrice1 == null || altPrice1.isEmpty()) &&
				(altPrice2 == null || altPrice2.isEmpty());
	}


	/**
	 * A simple price has at most one price part, and that part is a simple
	 * reward, unless the listing mode is BOTH.
	 */
	@Exclude
	public boolean isSimplePrice(@Nullable final PrivateListing.PrivateListingInfo listingInfo) {
		// This check runs first, so two or more non-empty parts are never simple, even in BOTH
		// mode.
		if (getPriceCount() > 1) {
			return false;
		}

		final Reward reward = getFirstNonEmptyPrice();

		// No non-empty part at all also counts as simple.
		return reward == null ||
				reward.isSimpleReward() ||
				(listingInfo != null && listingInfo.getListingModeAsEnum() == PrivateListing.ListingMode.BOTH) ?
				true : false;
	}


	@JsonIgnore
	@Exclude
	public Price negate() {
		// An empty price is returned as this same instance, not a copy.
		if (isEmpty()) {
			return this;
		}

		final Price a = new Price();

		if (mainPrice != null) {
			a.setMainPrice(mainPrice.negate());
		}

		if (altPrice1 != null) {
			a.setAltPrice1(altPrice1.negate());
		}

		if (altPrice2 != null) {
			a.setAltPrice2(altPrice2.negate());
		}

		return a;
	}


	public static enum PriceType {
		ORIGINAL,
		PRIVATE,
		PROMOTION,
		PRIVATE_PROMOTION,
		UNKNOWN;

		public static PriceType asEnum(final String val) {
			if (StringUtils.isEmpty(val)) {
				return ORIGINAL;
			}

			try {
				// Unlike SupplierType, the value is not trimmed, so " promotion " gives UNKNOWN. A
				// null or empty value gives ORIGINAL.
				return PriceType.valueOf(val.toUpperCase(Locale.US));
			} catch (final Exception e) {
			}

			return UNKNOWN;
		}
	}


	/**
	 * Shift altPrice2 into altPrice1 and so on. Main price is substituted with
	 * alt price 1 if null.
	 */
	public void normalize() {
		// The three steps together move non-null parts forward. For example, (null, A, B) becomes
		// (A, B, null), (null, null, B) becomes (B, null, null), and (A, null, B) becomes (A, B,
		// null).
		if (mainPrice == null) {
			mainPrice = altPrice1;
			altPrice1 = altPrice2;
			altPrice2 = null;
		}

		if (mainPrice == null) {
			mainPrice = altPrice1;
			altPrice1 = null;
		}

		if (altPrice1 == null) {
			altPrice1 = altPrice2;
			altPrice2 = null;
		}
	}


	@JsonIgnore
	@NonNull
	public Price subtract(@Nullable Price salesPrice) {
		// A null or empty sales price returns this instance unchanged. An empty original returns
		// the negated sales price, since 0 - x = -x.
		if (salesPrice == null || salesPrice.isEmpty()) {
			return this;
		}

		if (isEmpty()) {
			return salesPrice.negate();
		}

		final Price a = new Price();

		// Subtraction is done at matching positions only, and Reward.subtract decides how a null
		// part combines with its counterpart.
		a.setMainPrice(Reward.subtract(this.mainPrice, salesPrice.mainPrice));
		a.setAltPrice1(Reward.subtract(this.altPrice1, salesPrice.altPrice1));
		a.setAltPrice2(Reward.subtract(this.altPrice2, salesPrice.altPrice2));

		return a;
	}


	@NotNull
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();

		// Null parts are skipped, and a separator is added only after existing text, so the output
		// never starts with " | ". The spaces around each pipe stay in the pieces when valueOf
		// splits the text.
		if (mainPrice != null) {
			sb.append(mainPrice.toString());
		}

		if (altPrice1 != null) {
			if (sb.length() > 0) {
				sb.append(" | ");
			}

			sb.append(altPrice1.toString());
		}

		if (altPrice2 != null) {
			if (sb.length() > 0) {
				sb.append(" | ");
			}

			sb.append(altPrice2.toString());
		}

		return sb.toString();
	}


	/**
	 * These constants match the three part properties by name.
	 */
	public static final class Fields {
		public static final String mainPrice = "mainPrice";
		public static final String altPrice1 = "altPrice1";
		public static final String altPrice2 = "altPrice2";
	}
}
