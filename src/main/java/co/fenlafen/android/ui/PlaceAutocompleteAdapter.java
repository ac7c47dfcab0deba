/*
 * Feeds an AutoCompleteTextView with place suggestions fetched as the user types. The view asks
 * getFilter for a Filter, and that Filter's performFiltering runs on the filter's worker thread
 * and calls getPredictions. getPredictions blocks on the Places query for up to
 * QUERY_TIMEOUT_SECONDS and copies each prediction's text into a list. publishResults then runs on
 * the UI thread and swaps that list into the adapter's backing list. The client, bounds and filter
 * are fixed at construction and shared by every query.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Drop-down suggestions for an AutoCompleteTextView from the Places autocomplete service: the
 * typed text is sent with the bounds and filter given here, and the full text of each predicted
 * place is offered. Without a connected client, or when the query fails, there are no
 * suggestions.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<String> {

    /**
     * Upper bound on how long one query may block in await; a slow service holds back only that
     * worker-thread filter pass.
     */
    private static final long QUERY_TIMEOUT_SECONDS = 60;

    private final GoogleApiClient mGoogleApiClient;
    @Nullable
    private final LatLngBounds mBounds;
    @Nullable
    private final AutocompleteFilter mPlaceFilter;

    public PlaceAutocompleteAdapter(@NonNull Context context, @NonNull GoogleApiClient googleApiClient,
                                    @Nullable LatLngBounds bounds, @Nullable AutocompleteFilter filter) {
        // Starts with an empty, growable list, since publishResults clears and refills it through
        // clear and addAll.
        super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<>());
        mGoogleApiClient = googleApiClient;
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint leaves count at 0, so publishResults empties the drop-down.
                if (constraint != null) {
                    List<String> places = getPredictions(constraint.toString());
                    results.values = places;
                    results.count = places.size();
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                clear();
                if (results != null && results.count > 0) {
                    addAll((List<String>) results.values);
                    notifyDataSetChanged();
                } else {
                    // With no suggestions the view is told the data is invalid rather than merely
                    // changed.
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Runs on the filter's worker thread, so it may wait for the service.
     */
    @NonNull
    private List<String> getPredictions(@NonNull String query) {
        List<String> places = new ArrayList<>();
        if (!mGoogleApiClient.isConnected()) {
            Timber.w("Places client not connected, no suggestions for %s", query);
            return places;
        }
        PendingResult<AutocompletePredictionBuffer> pending = Places.GeoDataApi
                .getAutocompletePredictions(mGoogleApiClient, query, mBounds, mPlaceFilter);
        AutocompletePredictionBuffer predictions = pending.await(QUERY_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        try {
            if (!predictions.getStatus().isSuccess()) {
                Timber.w("Places query failed: %s", predictions.getStatus());
                return places;
            }
            for (AutocompletePrediction prediction : predictions) {
                // A null style gives the full text without highlight spans, so only the plain
                // string is kept.
                places.add(prediction.getFullText(null).toString());
            }
        } finally {
            // Released in finally so the buffer is freed on the failed-status return as well as
            // after copying.
            predictions.release();
        }
        return places;
    }
}
