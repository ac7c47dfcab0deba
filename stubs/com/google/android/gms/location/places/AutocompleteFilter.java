/*
 * Stand-in for the Places API's AutocompleteFilter: which kinds of place an autocomplete query
 * keeps (see Places).
 */
package com.google.android.gms.location.places;

import androidx.annotation.NonNull;

public class AutocompleteFilter {

    public static final int TYPE_FILTER_NONE = 0;
    public static final int TYPE_FILTER_REGIONS = 4;

    private final int typeFilter;

    private AutocompleteFilter(final int typeFilter) {
        this.typeFilter = typeFilter;
    }

    public int getTypeFilter() {
        return typeFilter;
    }

    /**
     * Only the type filter can be set here; the Places API builder also takes a country.
     */
    public static class Builder {

        private int typeFilter = TYPE_FILTER_NONE;

        @NonNull
        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter);
        }

        @NonNull
        public Builder setTypeFilter(final int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }
    }
}
