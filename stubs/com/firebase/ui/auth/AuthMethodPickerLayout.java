/*
 * Stand-in for FirebaseUI's AuthMethodPickerLayout: the app's own layout for the provider picker.
 * The sign-in stand-in (KickoffActivity) shows no picker, so the layout and its ids are taken and
 * not used.
 */
package com.firebase.ui.auth;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

public class AuthMethodPickerLayout {

    private AuthMethodPickerLayout() {
    }

    public static class Builder {

        public Builder(@LayoutRes final int mainLayout) {
        }

        @NonNull
        public AuthMethodPickerLayout build() {
            return new AuthMethodPickerLayout();
        }

        @NonNull
        public Builder setAppleButtonId(@IdRes final int appleButton) {
            return this;
        }

        @NonNull
        public Builder setEmailButtonId(@IdRes final int emailButton) {
            return this;
        }

        @NonNull
        public Builder setFacebookButtonId(@IdRes final int facebookButton) {
            return this;
        }

        @NonNull
        public Builder setGoogleButtonId(@IdRes final int googleButton) {
            return this;
        }

        @NonNull
        public Builder setMicrosoftButtonId(@IdRes final int microsoftButton) {
            return this;
        }

        @NonNull
        public Builder setTosAndPrivacyPolicyId(@IdRes final int tosPpView) {
            return this;
        }

        @NonNull
        public Builder setTwitterButtonId(@IdRes final int twitterButton) {
            return this;
        }
    }
}
