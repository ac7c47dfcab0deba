/*
 * Stand-in for Firebase Authentication's AdditionalUserInfo: whether the sign-in made the account.
 */
package com.google.firebase.auth;

public interface AdditionalUserInfo {

    /**
     * True on the first sign-in of the account in this run.
     */
    boolean isNewUser();
}
