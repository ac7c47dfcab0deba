/*
 * Stand-in for Firebase Authentication's UserProfileChangeRequest: the name and photo to set with
 * FirebaseUser.updateProfile. A field left unset in the builder is left unchanged.
 */
package com.google.firebase.auth;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class UserProfileChangeRequest {

    private final String displayName;
    private final boolean displayNameSet;
    private final Uri photoUri;
    private final boolean photoUriSet;

    private UserProfileChangeRequest(final Builder builder) {
        displayName = builder.displayName;
        displayNameSet = builder.displayNameSet;
        photoUri = builder.photoUri;
        photoUriSet = builder.photoUriSet;
    }

    @Nullable
    public String getDisplayName() {
        return displayName;
    }

    @Nullable
    public Uri getPhotoUri() {
        return photoUri;
    }

    boolean isDisplayNameSet() {
        return displayNameSet;
    }

    boolean isPhotoUriSet() {
        return photoUriSet;
    }

    public static class Builder {

        private String displayName;
        private boolean displayNameSet;
        private Uri photoUri;
        private boolean photoUriSet;

        @NonNull
        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(this);
        }

        @NonNull
        public Builder setDisplayName(@Nullable final String displayName) {
            this.displayName = displayName;
            displayNameSet = true;
            return this;
        }

        @NonNull
        public Builder setPhotoUri(@Nullable final Uri photoUri) {
            this.photoUri = photoUri;
            photoUriSet = true;
            return this;
        }
    }
}
