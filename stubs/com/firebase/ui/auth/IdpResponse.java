/*
 * Stand-in for FirebaseUI's IdpResponse: what the sign-in stand-in (KickoffActivity) hands back in
 * its result intent: whether the account is new, or the error that stopped the sign-in.
 */
package com.firebase.ui.auth;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class IdpResponse implements Parcelable {

    public static final Creator<IdpResponse> CREATOR = new Creator<IdpResponse>() {
        @Override
        public IdpResponse createFromParcel(final Parcel in) {
            final boolean newUser = in.readInt() != 0;
            final FirebaseUiException error = in.readInt() != 0
                    ? new FirebaseUiException(in.readInt(), in.readString(), null)
                    : null;
            return new IdpResponse(newUser, error);
        }

        @Override
        public IdpResponse[] newArray(final int size) {
            return new IdpResponse[size];
        }
    };
    static final String EXTRA_IDP_RESPONSE = "extra_idp_response";

    private final boolean newUser;
    @Nullable
    private final FirebaseUiException error;

    IdpResponse(final boolean newUser, @Nullable final FirebaseUiException error) {
        this.newUser = newUser;
        this.error = error;
    }

    /**
     * Null when there is no result, e.g. when the user left the sign-in screen with Back.
     */
    @Nullable
    public static IdpResponse fromResultIntent(@Nullable final Intent resultIntent) {
        return resultIntent != null ? resultIntent.getParcelableExtra(EXTRA_IDP_RESPONSE) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    public FirebaseUiException getError() {
        return error;
    }

    public boolean isNewUser() {
        return newUser;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        dest.writeInt(newUser ? 1 : 0);
        dest.writeInt(error != null ? 1 : 0);
        if (error != null) {
            dest.writeInt(error.getErrorCode());
            dest.writeString(error.getMessage());
        }
    }
}
