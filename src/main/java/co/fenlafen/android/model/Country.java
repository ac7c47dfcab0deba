/*
 * A plain mutable pair of a country's full name and its short name, with hand-written accessors.
 */
package co.fenlafen.android.model;

public class Country {

    private String country;

    private String shortCountryName;

    /**
     * Neither value is checked, so either may be null.
     */
    public Country(String country, String shortCountryName) {
        this.country = country;
        this.shortCountryName = shortCountryName;
    }

    public String getCountry() {
        return country;
    }

    public String getShortCountryName() {
        return shortCountryName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setShortCountryName(String shortCountryName) {
        this.shortCountryName = shortCountryName;
    }

}
