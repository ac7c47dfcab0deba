/*
 * Stand-in for FirebaseUI's AuthUI (firebase-ui-auth's POM needs firebase-auth and
 * play-services-auth, which are not served; and it signs in through Google's servers).
 *
 * The sign-in intent opens KickoffActivity, one plain screen that asks for a name and an email and
 * signs in that account through the FirebaseAuth stand-in, whatever providers are asked for: there
 * is no provider picker, no Smart Lock and no terms line, and new accounts are always allowed.
 * The email provider's "require name" is kept: the name must then be filled in. The theme and the
 * orientation lock are applied to the screen.
 */
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

public class AuthUI {

    public static final String APPLE_PROVIDER = "apple.com";
    public static final String EMAIL_PROVIDER = "password";
    public static final String FACEBOOK_PROVIDER = "facebook.com";
    public static final String GOOGLE_PROVIDER = "google.com";
    public static final String MICROSOFT_PROVIDER = "microsoft.com";
    public static final String TWITTER_PROVIDER = "twitter.com";

    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    @NonNull
    public static AuthUI getInstance() {
        return INSTANCE;
    }

    /**
     * There is one sign-in UI, whatever the app.
     */
    @NonNull
    public static AuthUI getInstance(@NonNull final FirebaseApp app) {
        return INSTANCE;
    }

    @NonNull
    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /**
     * Signs the user out of the FirebaseAuth stand-in; done when returned.
     */
    @NonNull
    public Task<Void> signOut(@NonNull final Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    /**
     * One sign-in provider the app offers.
     */
    public static final class IdpConfig {

        private final String providerId;
        private final boolean requireName;

        private IdpConfig(@NonNull final String providerId, final boolean requireName) {
            this.providerId = providerId;
            this.requireName = requireName;
        }

        @NonNull
        public String getProviderId() {
            return providerId;
        }

        public static class Builder {

            private final String providerId;

            protected Builder(@NonNull final String providerId) {
                this.providerId = providerId;
            }

            @NonNull
            public IdpConfig build() {
                return new IdpConfig(providerId, false);
            }
        }

        public static final class EmailBuilder extends Builder {

            private boolean requireName = true;

            public EmailBuilder() {
                super(EMAIL_PROVIDER);
            }

            @NonNull
            @Override
            public IdpConfig build() {
                return new IdpConfig(EMAIL_PROVIDER, requireName);
            }

            /**
             * Taken and not used: the stand-in always allows new accounts.
             */
            @NonNull
            public EmailBuilder setAllowNewAccounts(final boolean allow) {
                return this;
            }

            @NonNull
            public EmailBuilder setRequireName(final boolean requireName) {
                this.requireName = requireName;
                return this;
            }
        }

        public static final class FacebookBuilder extends Builder {

            public FacebookBuilder() {
                super(FACEBOOK_PROVIDER);
            }

            /**
             * Taken and not used: there is no Facebook here.
             */
            @NonNull
            public FacebookBuilder setPermissions(@NonNull final List<String> permissions) {
                return this;
            }
        }

        public static class GenericOAuthProviderBuilder extends Builder {

            protected GenericOAuthProviderBuilder(@NonNull final String providerId) {
                super(providerId);
            }

            /**
             * Taken and not used: there is no OAuth provider here.
             */
            @NonNull
            public GenericOAuthProviderBuilder setScopes(@NonNull final List<String> scopes) {
                return this;
            }
        }

        public static final class GoogleBuilder extends Builder {

            public GoogleBuilder() {
                super(GOOGLE_PROVIDER);
            }

            /**
             * Taken and not used: there is no Google sign-in here.
             */
            @NonNull
            public GoogleBuilder setScopes(@NonNull final List<String> scopes) {
                return this;
            }
        }

        public static final class MicrosoftBuilder extends GenericOAuthProviderBuilder {

            public MicrosoftBuilder() {
                super(MICROSOFT_PROVIDER);
            }
        }

        public static final class TwitterBuilder extends Builder {

            public TwitterBuilder() {
                super(TWITTER_PROVIDER);
            }
        }
    }

    /**
     * Builds the intent that starts the sign-in screen.
     */
    public static final class SignInIntentBuilder {

        private final List<IdpConfig> providers = new ArrayList<>();
        private int theme;
        private boolean lockOrientation;

        private SignInIntentBuilder() {
        }

        @NonNull
        public Intent build() {
            boolean requireName = false;
            for (final IdpConfig provider : providers) {
                requireName |= provider.requireName;
            }
            return new Intent(FirebaseApp.getInstance().getApplicationContext(), KickoffActivity.class)
                    .putExtra(KickoffActivity.EXTRA_THEME, theme)
                    .putExtra(KickoffActivity.EXTRA_LOCK_ORIENTATION, lockOrientation)
                    .putExtra(KickoffActivity.EXTRA_REQUIRE_NAME, requireName);
        }

        /**
         * Taken and not used: the stand-in never shows a picker.
         */
        @NonNull
        public SignInIntentBuilder setAlwaysShowSignInMethodScreen(final boolean alwaysShow) {
            return this;
        }

        /**
         * Taken and not used: the stand-in never shows a picker.
         */
        @NonNull
        public SignInIntentBuilder setAuthMethodPickerLayout(@NonNull final AuthMethodPickerLayout layout) {
            return this;
        }

        /**
         * As in FirebaseUI, at least one provider must be given.
         */
        @NonNull
        public SignInIntentBuilder setAvailableProviders(@NonNull final List<IdpConfig> idpConfigs) {
            if (idpConfigs.isEmpty()) {
                throw new IllegalArgumentException("Must specify at least one provider");
            }
            // A provider given twice is accepted here, whereas FirebaseUI throws
            // IllegalArgumentException for it.
            providers.clear();
            providers.addAll(idpConfigs);
            return this;
        }

        /**
         * Taken and not used: there is no Smart Lock here.
         */
        @NonNull
        public SignInIntentBuilder setIsSmartLockEnabled(final boolean enabled) {
            return this;
        }

        @NonNull
        public SignInIntentBuilder setLockOrientation(final boolean lockOrientation) {
            this.lockOrientation = lockOrientation;
            return this;
        }

        @NonNull
        public SignInIntentBuilder setTheme(@StyleRes final int theme) {
            this.theme = theme;
            return this;
        }

        /**
         * Taken and not used: the stand-in shows no terms line.
         */
        @NonNull
        public SignInIntentBuilder setTosAndPrivacyPolicyUrls(@Nullable final String tosUrl,
                @Nullable final String privacyPolicyUrl) {
            return this;
        }
    }
}
