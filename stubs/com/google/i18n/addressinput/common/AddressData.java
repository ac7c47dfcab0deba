/*
 * Small working replacement of libaddressinput's AddressData: an immutable postal address (country,
 * administrative area, locality, postal code and address lines), made with its Builder.
 */
package com.google.i18n.addressinput.common;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A postal address; the address lines keep the order and the empty entries they were given with.
 */
public final class AddressData {

    /**
     * Five fields only; libaddressinput also keeps recipient, organization, sorting code and
     * others.
     */
    private final String postalCountry;
    private final List<String> addressLines;
    private final String administrativeArea;
    private final String locality;
    private final String postalCode;

    private AddressData(Builder builder) {
        this.postalCountry = builder.postalCountry;
        // Kept as given; libaddressinput's build splits lines at newlines and drops empty ones.
        this.addressLines = Collections.unmodifiableList(new ArrayList<>(builder.addressLines));
        this.administrativeArea = builder.administrativeArea;
        this.locality = builder.locality;
        this.postalCode = builder.postalCode;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The two-letter region code of the country, e.g. "US".
     */
    @Nullable
    public String getPostalCountry() {
        return postalCountry;
    }

    public List<String> getAddressLines() {
        return addressLines;
    }

    /**
     * The top-level area, e.g. a state or province.
     */
    @Nullable
    public String getAdministrativeArea() {
        return administrativeArea;
    }

    /**
     * The city or town.
     */
    @Nullable
    public String getLocality() {
        return locality;
    }

    @Nullable
    public String getPostalCode() {
        return postalCode;
    }

    public static final class Builder {

        private String postalCountry;
        private final List<String> addressLines = new ArrayList<>();
        private String administrativeArea;
        private String locality;
        private String postalCode;

        private Builder() {
        }

        public Builder setCountry(@Nullable String regionCode) {
            this.postalCountry = regionCode;
            return this;
        }

        public Builder setAddressLines(@Nullable Iterable<String> lines) {
            addressLines.clear();
            if (lines != null) {
                for (String line : lines) {
                    addressLines.add(line);
                }
            }
            return this;
        }

        public Builder setAdminArea(@Nullable String adminArea) {
            this.administrativeArea = adminArea;
            return this;
        }

        public Builder setLocality(@Nullable String locality) {
            this.locality = locality;
            return this;
        }

        public Builder setPostalCode(@Nullable String postalCode) {
            this.postalCode = postalCode;
            return this;
        }

        public AddressData build() {
            return new AddressData(this);
        }
    }
}
