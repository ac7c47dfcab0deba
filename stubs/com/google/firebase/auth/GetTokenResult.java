/*
 * Stand-in for Firebase Authentication's GetTokenResult: holds the ID token that FirebaseUser
 * makes.
 */
package com.google.firebase.auth;

import androidx.annotation.Nullable;

public class GetTokenResult {

    private final String token;

    GetTokenResult(final String token) {
        this.token = token;
    }

    @Nullable
    public String getToken() {
        return token;
    }
}
