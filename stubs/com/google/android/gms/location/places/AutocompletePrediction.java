/*
 * Stand-in for the Places API's AutocompletePrediction: one place suggested for a query. The
 * Places stand-in suggests none.
 */
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.data.Freezable;

public interface AutocompletePrediction extends Freezable<AutocompletePrediction> {

    @NonNull
    CharSequence getFullText(@Nullable CharacterStyle matchStyle);

    @Nullable
    String getPlaceId();

    @NonNull
    CharSequence getPrimaryText(@Nullable CharacterStyle matchStyle);

    @NonNull
    CharSequence getSecondaryText(@Nullable CharacterStyle matchStyle);
}
