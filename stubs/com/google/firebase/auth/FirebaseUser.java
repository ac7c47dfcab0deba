/*
 * Stand-in for Firebase Authentication's FirebaseUser: an account of the FirebaseAuth stand-in.
 *
 * ID tokens are unsigned JWTs ("alg": "none") with the claims Firebase puts in its own: "sub" and
 * "user_id" (the uid), "email", "email_verified", "name", "iat" and "exp" (one hour on). There is
 * no mail here: sendEmailVerification marks the email verified at once, as if its link had been
 * followed. Tasks are complete when returned.
 */
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseUser {

    private static final long TOKEN_LIFETIME_SECONDS = 3600;

    private final String uid;
    private final String email;
    private String displayName;
    private Uri photoUrl;
    private boolean emailVerified;

    FirebaseUser(@NonNull final String uid, @Nullable final String email,
            @Nullable final String displayName) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
    }

    private static String base64Url(@NonNull final String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    @Nullable
    public synchronized String getDisplayName() {
        return displayName;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    /**
     * A fresh token each time; forceRefresh changes nothing, as no token is cached.
     */
    @NonNull
    public Task<GetTokenResult> getIdToken(final boolean forceRefresh) {
        final long now = System.currentTimeMillis() / 1000;
        final JSONObject payload = new JSONObject();
        try {
            synchronized (this) {
                // A null email or name leaves its key out, as org.json drops null values.
                // Firebase's tokens also hold "iss", "aud" and "auth_time", which these lack.
                payload.put("sub", uid)
                        .put("user_id", uid)
                        .put("email", email)
                        .put("email_verified", emailVerified)
                        .put("name", displayName)
                        .put("iat", now)
                        .put("exp", now + TOKEN_LIFETIME_SECONDS);
            }
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new GetTokenResult(
                base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64Url(payload.toString()) + "."));
    }

    @Nullable
    public synchronized Uri getPhotoUrl() {
        return photoUrl;
    }

    /**
     * Always "firebase", as for every Firebase user.
     */
    @NonNull
    public String getProviderId() {
        return "firebase";
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    /**
     * False: the stand-in has no anonymous sign-in.
     */
    public boolean isAnonymous() {
        return false;
    }

    public synchronized boolean isEmailVerified() {
        return emailVerified;
    }

    @NonNull
    public Task<Void> sendEmailVerification() {
        synchronized (this) {
            emailVerified = true;
        }
        return Tasks.forResult(null);
    }

    @NonNull
    @Override
    public String toString() {
        return "FirebaseUser{uid=" + uid + ", email=" + email + "}";
    }

    @NonNull
    public Task<Void> updateProfile(@NonNull final UserProfileChangeRequest request) {
        synchronized (this) {
            if (request.isDisplayNameSet()) {
                displayName = request.getDisplayName();
            }
            if (request.isPhotoUriSet()) {
                photoUrl = request.getPhotoUri();
            }
        }
        return Tasks.forResult(null);
    }
}
