/*
 * Signs a user in with a user name and password and returns the backend's answer to the calling
 * activity. newIntent may carry client info as JSON, which onCreate reads back only to choose the
 * screen title. login checks both fields, shows progress and sends one asynchronous Retrofit call,
 * kept in mAuthCall. onResponse either finishes the screen with the result or leaves it open with
 * a warning. Because onDestroy cancels the pending call and onFailure returns early for cancelled
 * calls, a cancelled call does not reach showProgress or the warning after the screen is gone.
 */
package co.fenlafen.android.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import co.fenlafen.android.R;
import co.fenlafen.android.model.ClientInfo;
import co.fenlafen.android.model.UserAuth;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.Salute;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Single sign-on screen for clients that log in with their own accounts: the user name and
 * password go to the backend, which answers with the user's auth. A JWT in that answer ends the
 * screen with RESULT_OK and the auth as JSON in EXTRA_USER_AUTH, which AuthHelper exchanges for
 * a Firebase session.
 */
public class LoginActivity extends BaseActivity {

    public static final String EXTRA_USER_AUTH = "EXTRA_USER_AUTH";
    /**
     * Private because only newIntent writes this extra and only onCreate reads it.
     */
    private static final String EXTRA_CLIENT_INFO = "EXTRA_CLIENT_INFO";

    private EditText mUserEt;
    private EditText mPasswordEt;
    private View mLoginBtn;
    private View mProgressBar;
    /**
     * Null until the first login attempt. It holds only the latest call, which is the one
     * onDestroy cancels.
     */
    @Nullable
    private Call<UserAuth> mAuthCall;

    @NonNull
    public static Intent newIntent(@NonNull FragmentActivity activity, @Nullable ClientInfo clientInfo) {
        Intent intent = new Intent(activity, LoginActivity.class);
        if (clientInfo != null) {
            // With no client info the extra is absent. Gson.fromJson then gets a null string and
            // returns null, so onCreate uses the default title.
            intent.putExtra(EXTRA_CLIENT_INFO, new Gson().toJson(clientInfo));
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initActionBar(true, true);

        ClientInfo clientInfo = new Gson().fromJson(getIntent().getStringExtra(EXTRA_CLIENT_INFO), ClientInfo.class);
        if (clientInfo != null && !TextUtils.isEmpty(clientInfo.getName())) {
            setScreenTitle(clientInfo.getName());
        } else {
            setScreenTitle(R.string.title_sso_login);
        }

        mUserEt = findViewById(R.id.login_user);
        mPasswordEt = findViewById(R.id.login_password);
        mProgressBar = findViewById(R.id.login_progress);
        mLoginBtn = findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(v -> login());
    }

    @Override
    protected void onDestroy() {
        if (mAuthCall != null) {
            // A cancelled enqueued call reports to onFailure, where the isCanceled check stops it
            // from touching views of this destroyed screen.
            mAuthCall.cancel();
        }
        super.onDestroy();
    }

    private void showProgress(boolean show) {
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        // The button stays disabled while a request runs, so a second tap cannot start another
        // call and replace mAuthCall.
        mLoginBtn.setEnabled(!show);
    }

    private void login() {
        // Only the user name is trimmed. A name of spaces alone counts as empty, while spaces in
        // the password are kept.
        String user = mUserEt.getText().toString().trim();
        String password = mPasswordEt.getText().toString();
        // Only the first empty field gets an error: with both empty, the user field is marked and
        // the password is not checked.
        if (TextUtils.isEmpty(user)) {
            mUserEt.setError(getString(R.string.error_field_required));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            mPasswordEt.setError(getString(R.string.error_field_required));
            return;
        }

        showProgress(true);
        mAuthCall = Services.get().getEdgeAPI().authenticate(user, password);
        mAuthCall.enqueue(new Callback<UserAuth>() {
            @Override
            public void onResponse(@NonNull Call<UserAuth> call, @NonNull Response<UserAuth> response) {
                showProgress(false);
                UserAuth userAuth = response.body();
                // A refused login answers with an error status and no body.
                if (!response.isSuccessful() || userAuth == null || TextUtils.isEmpty(userAuth.getJwt())) {
                    // Logs the HTTP status, for example 401, or 200 when the answer succeeded but
                    // carried no JWT.
                    Timber.w("SSO login refused: %s", response.code());
                    Salute.warn(LoginActivity.this, R.string.msg_sso_login_failed, Toast.LENGTH_LONG).show();
                    return;
                }
                Intent result = new Intent();
                result.putExtra(EXTRA_USER_AUTH, new Gson().toJson(userAuth));
                setResult(RESULT_OK, result);
                finish();
            }

            @Override
            public void onFailure(@NonNull Call<UserAuth> call, @NonNull Throwable t) {
                // Reached after onDestroy cancelled the call; the screen is gone, so nothing is
                // shown.
                if (call.isCanceled()) {
                    return;
                }
                showProgress(false);
                Timber.w(t, "SSO login failed");
                Salute.warn(LoginActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
