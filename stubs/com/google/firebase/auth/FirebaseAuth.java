/*
 * Stand-in for Firebase Authentication's FirebaseAuth (firebase-auth is not served, and it is a
 * sign-in service): one signed-in user per process, kept for the run and never written anywhere.
 *
 * Ways in:
 * - signInWithCustomToken(token) reads the user id from the "uid" claim of the token's payload,
 *   the layout of Firebase custom tokens, and an "email" and "name" from its "claims" object when
 *   given. The signature is not checked: there is no key to check it with.
 * - signInWithNameAndEmail(name, email), the stand-in's own call, is what the FirebaseUI sign-in
 *   stand-in (com.firebase.ui.auth.KickoffActivity) uses; tests may use it too. The user id is
 *   derived from the email, so the same email is the same user.
 * signOut() signs out. Accounts signed in during the run are remembered, so signing in again with
 * the same email or uid gives back the same account, no longer new.
 *
 * Tasks are complete when returned; auth state listeners are told on the main thread, as Firebase
 * does.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    @Nullable
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    @NonNull
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * There is one user store, whatever the app.
     */
    @NonNull
    public static FirebaseAuth getInstance(@NonNull final FirebaseApp app) {
        return INSTANCE;
    }

    /**
     * 28 hex digits of the SHA-256 of the trimmed, lower-cased email: as long as a Firebase uid.
     */
    @NonNull
    private static String uidOfEmail(@NonNull final String email) {
        try {
            final byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(email.trim().toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            final StringBuilder uid = new StringBuilder();
            for (int i = 0; i < 14; i++) {
                uid.append(String.format(Locale.ROOT, "%02x", hash[i]));
            }
            return uid.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void addAuthStateListener(@NonNull final AuthStateListener listener) {
        listeners.add(listener);
        // Firebase tells a new listener the current state at once.
        tell(listener);
    }

    @Nullable
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void removeAuthStateListener(@NonNull final AuthStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Fails with a FirebaseAuthException when the token is not a JWT whose payload holds a "uid".
     */
    @NonNull
    public Task<AuthResult> signInWithCustomToken(@NonNull final String token) {
        final String uid;
        final JSONObject claims;
        try {
            final String[] parts = token.split("\\.");
            if (parts.length < 2) {
                throw new JSONException("not a JWT");
            }
            final JSONObject payload = new JSONObject(new String(
                    Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP),
                    StandardCharsets.UTF_8));
            uid = payload.getString("uid");
            claims = payload.optJSONObject("claims");
        } catch (JSONException | IllegalArgumentException e) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_CUSTOM_TOKEN",
                    "The custom token format is incorrect. Please check the documentation."));
        }
        // Firebase keeps a custom token's "claims" as custom claims of the ID token and takes no
        // email or name from them; here they set both.
        return Tasks.forResult(signIn(uid,
                claims != null ? claims.optString("email", null) : null,
                claims != null ? claims.optString("name", null) : null));
    }

    /**
     * The stand-in's own sign-in: the account of this email, made on first use with this name.
     */
    @NonNull
    public Task<AuthResult> signInWithNameAndEmail(@Nullable final String displayName,
            @NonNull final String email) {
        return Tasks.forResult(signIn(uidOfEmail(email), email.trim(), displayName));
    }

    public void signOut() {
        synchronized (this) {
            currentUser = null;
        }
        notifyListeners();
    }

    private void notifyListeners() {
        for (final AuthStateListener listener : listeners) {
            tell(listener);
        }
    }

    @NonNull
    private AuthResult signIn(@NonNull final String uid, @Nullable final String email,
            @Nullable final String displayName) {
        final FirebaseUser user;
        final boolean isNewUser;
        synchronized (this) {
            final FirebaseUser known = accounts.get(uid);
            isNewUser = known == null;
            user = isNewUser ? new FirebaseUser(uid, email, displayName) : known;
            accounts.put(uid, user);
            currentUser = user;
        }
        notifyListeners();
        return new AuthResult() {
            @NonNull
            @Override
            public AdditionalUserInfo getAdditionalUserInfo() {
                return () -> isNewUser;
            }

            @NonNull
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        };
    }

    /**
     * Calls the listener on the main thread.
     */
    private void tell(@NonNull final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }

    /**
     * Told of each sign-in and sign-out, and once when added.
     */
    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }
}
