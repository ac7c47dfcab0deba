/*
 * Stand-in for the Places API of Google Play services (play-services-places is not served, and
 * its answers come from Google's servers). GEO_DATA_API is a real GoogleApiClient API, added with
 * GoogleApiClient.Builder.addApi; its client connects at once without Google Play services, and
 * GeoDataApi answers from no data: every autocomplete query succeeds with no predictions.
 */
package com.google.android.gms.location.places;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

public final class Places {

    public static final Api<PlacesOptions> GEO_DATA_API = new Api<>("Places.GEO_DATA_API",
            new Api.AbstractClientBuilder<OfflineClient, PlacesOptions>() {
                @NonNull
                @Override
                public OfflineClient buildClient(@NonNull final Context context, @NonNull final Looper looper,
                        @NonNull final ClientSettings clientSettings, @Nullable final PlacesOptions options,
                        @NonNull final ConnectionCallbacks connectedListener,
                        @NonNull final OnConnectionFailedListener connectionFailedListener) {
                    // The options, client settings and connection-failed listener are ignored, so
                    // no failure is ever reported.
                    return new OfflineClient(looper, connectedListener);
                }
            },
            new Api.ClientKey<>());

    public static final GeoDataApi GeoDataApi = new GeoDataApi() {
        @NonNull
        @Override
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
                @NonNull final GoogleApiClient client, @Nullable final String query,
                @Nullable final LatLngBounds bounds, @Nullable final AutocompleteFilter filter) {
            // All four arguments are ignored.
            return PendingResults.immediatePendingResult(new AutocompletePredictionBuffer());
        }
    };

    private Places() {
    }

    /**
     * The options of GEO_DATA_API: none are needed.
     */
    public static final class PlacesOptions implements Api.ApiOptions.NotRequiredOptions {

        private PlacesOptions() {
        }
    }

    /**
     * The client GoogleApiClient makes for GEO_DATA_API: it binds to no service and is connected
     * from connect() to disconnect(). The binding and the connection are reported on the
     * GoogleApiClient's thread, as GoogleApiClient requires.
     */
    private static final class OfflineClient implements Api.Client {

        private final ConnectionCallbacks connectedListener;
        private final Handler handler;
        private boolean connected;

        OfflineClient(@NonNull final Looper looper, @NonNull final ConnectionCallbacks connectedListener) {
            handler = new Handler(looper);
            this.connectedListener = connectedListener;
        }

        @Override
        public synchronized void connect(@NonNull final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            // Connects at once and always reports success, where the Places client binds to Google
            // Play services and may fail.
            connected = true;
            handler.post(() -> {
                callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SUCCESS));
                connectedListener.onConnected(null);
            });
        }

        @Override
        public synchronized void disconnect() {
            // Only clears the flag, since no service binding exists to release.
            connected = false;
        }

        @Override
        public void disconnect(@NonNull final String reason) {
            // The reason is dropped.
            disconnect();
        }

        @Override
        public void dump(@NonNull final String prefix, @Nullable final FileDescriptor fd,
                @NonNull final PrintWriter writer, @Nullable final String[] args) {
        }

        @NonNull
        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }

        @NonNull
        @Override
        public String getEndpointPackageName() {
            return "";
        }

        @Nullable
        @Override
        public String getLastDisconnectMessage() {
            return null;
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public void getRemoteService(@Nullable final IAccountAccessor accountAccessor,
                @Nullable final Set<Scope> scopes) {
        }

        @NonNull
        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @NonNull
        @Override
        public Set<Scope> getScopesForConnectionlessNonSignIn() {
            return Collections.emptySet();
        }

        @Nullable
        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @NonNull
        @Override
        public Intent getSignInIntent() {
            throw new UnsupportedOperationException("Places does not sign in");
        }

        @Override
        public synchronized boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            // Never true, because connect() does not wait for any service binding.
            return false;
        }

        @Override
        public void onUserSignOut(@NonNull final BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            // False, unlike the Places client, which needs Google Play services.
            return false;
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }
    }
}
