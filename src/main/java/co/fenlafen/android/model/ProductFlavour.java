/*
 * Lists the product flavours, each with a lowercase name string and an optional PIN string. asEnum
 * matches text to a constant name, with one alias. getProductDefaults builds that flavour's
 * ProductDefaults lazily on first use and keeps it.
 */
package co.fenlafen.android.model;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;

public enum ProductFlavour {
	REBOUNTY("rebounty"),
	BACKSTAGE("youkno"),
	BELONG("belong"),
	STASH("stash"),
	ARGO("argo"),
	PROPATRIMONIORO("propatrimonioro", "97767"),
	DRIPDROP("dripdrop"),
	VIITORUL("viitorul", "90001"),
	FCDINAMOGE("fcdinamoge", "90002"),
	JOBLIO("joblio", "1515"),
	FCWILTZ("fcwiltz", "90003"),
	STIINTA("stiinta", "90004"),
	BANFIELD("banfield", "90005"),
	SIMPLYFRESH("simplyfresh", "90073");

	private final String name;
	private final String pin;
	/**
	 * Holds this flavour's ProductDefaults once built; because it is enum state, the whole process
	 * shares it.
	 */
	private final AtomicReference<Object> productDefaults = new AtomicReference<>();

	ProductFlavour(String name)	 				{ this(name, null); }

	ProductFlavour(String name, String pin) {
		this.name = name;
		this.pin = pin;
	}

	public static ProductFlavour asEnum(String s) 					{
		if (StringUtils.isEmpty(s)) {
			throw new IllegalArgumentException("Empty product");
		}
		// BACKSTAGE's name string is "youkno", which valueOf cannot match, so that text is mapped
		// to it directly in any letter case.
		if (s.equalsIgnoreCase("Youkno")) {
			return BACKSTAGE;
		}
		try {
			// Matches the constant name, not the name field, so "joblio" becomes JOBLIO; unknown
			// text is rethrown with the input in the message.
			return valueOf(s.toUpperCase(Locale.ROOT));
		}
		catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("Unknown product: " + s);
		}
	}

	public String getName() { return name; }
	public String getPin() { return pin; }

	public ProductDefaults getProductDefaults() {
		Object productDefaults = this.productDefaults.get();
		if (null == productDefaults) {
			synchronized (this.productDefaults) {
				productDefaults = this.productDefaults.get();
				// Re-reading inside the lock keeps two racing threads from each building and
				// storing a ProductDefaults.
				if (null == productDefaults) {
					productDefaults = new ProductDefaults(this);
					this.productDefaults.set(productDefaults);
				}
			}
		}
		return productDefaults == this.productDefaults ? null : (ProductDefaults)productDefaults;
	}
}
