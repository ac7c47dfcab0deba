/*
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings: the settings the app gives
 * the remote config replacement (see FirebaseRemoteConfig). Its only one, the minimum fetch
 * interval, does not apply to a local file.
 */
package com.google.firebase.remoteconfig;

import androidx.annotation.NonNull;

public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {

        @NonNull
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }

        @NonNull
        public Builder setMinimumFetchIntervalInSeconds(final long duration) {
            // Ignored, even negative; Firebase throws on those.
            return this;
        }
    }
}
