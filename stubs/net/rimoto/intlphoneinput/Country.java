/*
 * Small working replacement of intlphoneinput's Country: a country's ISO 3166 code and its name.
 */
package net.rimoto.intlphoneinput;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * A country of {@link CountriesFetcher#getCountries}; two countries are equal when their codes
 * are.
 */
public class Country {

    private final String iso;
    private final String name;

    public Country(@NonNull String iso, @NonNull String name) {
        this.iso = iso;
        this.name = name;
    }

    /**
     * The two-letter ISO 3166 code in upper case, e.g. "US".
     */
    public String getIso() {
        return iso;
    }

    /**
     * The name in the device's language.
     */
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Country && Objects.equals(iso, ((Country) o).iso);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(iso);
    }

    @NonNull
    @Override
    public String toString() {
        return name;
    }
}
