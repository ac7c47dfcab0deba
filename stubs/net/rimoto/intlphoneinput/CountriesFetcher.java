/*
 * Small working replacement of intlphoneinput's CountriesFetcher: the list of countries, made from
 * the ISO 3166 codes and names that java.util.Locale knows.
 */
package net.rimoto.intlphoneinput;

import android.content.Context;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Gives every country, sorted by its name in the device's language.
 */
public class CountriesFetcher {

    private static CountryList countries;

    private CountriesFetcher() {
    }

    /**
     * Builds the list once and returns the same list afterwards.
     */
    public static synchronized CountryList getCountries(Context context) {
        // The context is not used here, whereas the library's version reads its bundled country
        // list through it.
        if (countries == null) {
            final CountryList list = new CountryList();
            final Locale displayLocale = Locale.getDefault();
            for (String iso : Locale.getISOCountries()) {
                list.add(new Country(iso, new Locale("", iso).getDisplayCountry(displayLocale)));
            }
            final Collator collator = Collator.getInstance(displayLocale);
            list.sort((a, b) -> collator.compare(a.getName(), b.getName()));
            countries = list;
        }
        return countries;
    }

    public static class CountryList extends ArrayList<Country> {
    }
}
