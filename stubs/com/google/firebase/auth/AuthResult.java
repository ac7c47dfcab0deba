/*
 * Stand-in for Firebase Authentication's AuthResult: the outcome of a sign-in through the
 * FirebaseAuth stand-in.
 */
package com.google.firebase.auth;

import androidx.annotation.NonNull;

public interface AuthResult {

    @NonNull
    AdditionalUserInfo getAdditionalUserInfo();

    @NonNull
    FirebaseUser getUser();
}
