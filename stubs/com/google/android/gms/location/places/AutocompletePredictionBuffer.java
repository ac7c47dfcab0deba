/*
 * Stand-in for the Places API's AutocompletePredictionBuffer (see Places): the predictions of one
 * autocomplete query, here always none, with a success status.
 */
package com.google.android.gms.location.places;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

public class AutocompletePredictionBuffer extends AbstractDataBuffer<AutocompletePrediction> implements Result {

    AutocompletePredictionBuffer() {
        super(null);
    }

    @NonNull
    @Override
    public AutocompletePrediction get(final int position) {
        throw new IndexOutOfBoundsException("No prediction at " + position + ": the buffer is empty");
    }

    @NonNull
    @Override
    public Status getStatus() {
        return Status.RESULT_SUCCESS;
    }
}
