/*
 * Stand-in for FirebaseUI's sign-in screens, started by the intent of
 * AuthUI.SignInIntentBuilder.build(): two fields, a name and an email, and a "Sign in" button,
 * made in code (no layout resource). The button signs in the account of that email through the
 * FirebaseAuth stand-in and finishes with RESULT_OK and an IdpResponse in the result intent, as
 * FirebaseUI does; Back finishes with RESULT_CANCELED and no result intent.
 *
 * Views, for tests: the name field is android.R.id.text1, the email field android.R.id.text2 and
 * the button android.R.id.button1.
 *
 * Manifest: <activity android:name="com.firebase.ui.auth.KickoffActivity"
 * android:exported="false"/>
 */
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.google.firebase.auth.FirebaseAuth;

public class KickoffActivity extends Activity {

    static final String EXTRA_LOCK_ORIENTATION = "com.firebase.ui.auth.LOCK_ORIENTATION";
    static final String EXTRA_REQUIRE_NAME = "com.firebase.ui.auth.REQUIRE_NAME";
    static final String EXTRA_THEME = "com.firebase.ui.auth.THEME";

    private EditText emailView;
    private EditText nameView;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        final int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(EXTRA_LOCK_ORIENTATION, false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        final int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        nameView = new EditText(this);
        nameView.setId(android.R.id.text1);
        nameView.setHint("Name");
        nameView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        layout.addView(nameView);

        emailView = new EditText(this);
        emailView.setId(android.R.id.text2);
        emailView.setHint("Email");
        emailView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(emailView);

        final Button signInButton = new Button(this);
        signInButton.setId(android.R.id.button1);
        signInButton.setText("Sign in");
        signInButton.setOnClickListener(v -> signIn());
        layout.addView(signInButton);

        setContentView(layout);
    }

    /**
     * A malformed email, or an empty name when the email provider requires one, is marked on its
     * field and nothing else happens.
     */
    private void signIn() {
        final String name = nameView.getText().toString().trim();
        final String email = emailView.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailView.setError("Enter a valid email address");
            return;
        }
        if (name.isEmpty() && getIntent().getBooleanExtra(EXTRA_REQUIRE_NAME, false)) {
            nameView.setError("Enter your name");
            return;
        }
        FirebaseAuth.getInstance()
                .signInWithNameAndEmail(name.isEmpty() ? null : name, email)
                .addOnSuccessListener(this, result -> {
                    setResult(RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA_IDP_RESPONSE,
                            new IdpResponse(result.getAdditionalUserInfo().isNewUser(), null)));
                    finish();
                });
    }
}
