/*
 * Holds a merchant, a supplier type kept as a raw string, and optional private listing info.
 * Accessors marked Exclude turn the string into an enum and fall back to NONE when listing info is
 * absent.
 */
package co.fenlafen.android.model;

import com.google.firebase.database.Exclude;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;

@Data
public class PreferredSupplier {
	private User merchant;

	private String supplierType;
	
	private PrivateListing.PrivateListingInfo privateListingInfo;

	/**
	 * @param supplierType the supplierType to set
	 */
	public void setSupplierType(final String supplierType) {
		this.supplierType = supplierType;
	}

	@Exclude
	public SupplierType getSupplierTypeAsEnum() {
		return SupplierType.asEnum(supplierType);
	}
	
	public static enum SupplierType {
		NONE,
		PSL,
		PCL,
		UNKNOWN;

		public static SupplierType asEnum(final String val) {
			if (StringUtils.isEmpty(val)) {
				return NONE;
			}

			try {
				// The value is trimmed and upper-cased with the US locale, so " psl " becomes PSL.
				// Any name that does not match a constant drops through to UNKNOWN.
				return SupplierType.valueOf(val.trim().toUpperCase(Locale.US));
			} catch (final IllegalArgumentException e) {
			}

			return UNKNOWN;
		}
	}

	
	@Exclude
	public boolean isPrivatelyListed() {
		// Without listing info the supplier counts as not privately listed.
		return (privateListingInfo != null && privateListingInfo.isListed());
	}
	
	
	@Exclude
	public PrivateListing.ListingMode getPrivateListingModeAsEnum() {
		return privateListingInfo != null ? privateListingInfo.getListingModeAsEnum() : PrivateListing.ListingMode.NONE;
	}
	

	
	/**
	 * These string constants match the property names above, so lookups by field name can use
	 * them.
	 */
	public static final class Fields {
		public static final String merchant = "merchant";
		public static final String supplierType = "supplierType";
		public static final String privateListingInfo = "privateListingInfo";
	}
}
