package co.fenlafen.android.start;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.model.ProductDefaults;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.routing.Router;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.SplashAnimationHandler;
import co.fenlafen.android.util.AuthHelper;

/**
 * Landing screen of a signed-out user, and the place where sign-in happens. It shows the splash,
 * signs in through AuthHelper, either on the sign-in button or on its own after the splash delay
 * when the access mode asks for it, and then moves on to the startup route.
 */
public class SplashscreenActivity extends BaseActivity {

    private AuthHelper mAuthHelper;
    private SplashAnimationHandler mAnimationHandler;

    @NonNull
    public static Intent newIntent(@NonNull Context context) {
        return new Intent(context, SplashscreenActivity.class);
    }

    public static void startActivity(@NonNull Context context) {
        context.startActivity(newIntent(context));
    }

    /**
     * Maps the access mode to the sign-in mode of the button: PIN always asks for a client id,
     * NO_PIN never does, and every other mode lets AuthHelper decide from the stored client id.
     */
    @NonNull
    private static AuthHelper.SignInMode getSignInMode(@Nullable ProductDefaults.AccessMode accessMode) {
        if (accessMode == ProductDefaults.AccessMode.PIN) {
            return AuthHelper.SignInMode.NEEDS_PIN;
        } else if (accessMode == ProductDefaults.AccessMode.NO_PIN) {
            return AuthHelper.SignInMode.NO_PIN;
        }
        return AuthHelper.SignInMode.NO_PROMPT;
    }

    @Override
    protected boolean isUpgradeAllowed() {
        // As on the launcher splash, no upgrade handling while signing in.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        View progressView = findViewById(R.id.splash_progress);
        View signInBtn = findViewById(R.id.splash_sign_in_btn);

        mAuthHelper = new AuthHelper(this, progressView, this::onSignedIn);
        mAnimationHandler = new SplashAnimationHandler(this, mAuthHelper);
        mAnimationHandler.onViewCreated(findViewById(R.id.splash_root));

        ProductDefaults.AccessMode accessMode = mAuthHelper.getAccessMode();
        // AUTO and SPLASH_FADE sign in by themselves once the splash has shown; the other modes
        // wait for the user.
        if (accessMode == ProductDefaults.AccessMode.AUTO
                || accessMode == ProductDefaults.AccessMode.SPLASH_FADE) {
            signInBtn.setVisibility(View.GONE);
            mAnimationHandler.startFadingAndSignIn();
        } else {
            signInBtn.setVisibility(View.VISIBLE);
            signInBtn.setOnClickListener(v -> mAuthHelper.signIn(getSignInMode(accessMode)));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mAnimationHandler.onStart();
    }

    @Override
    protected void onPause() {
        mAnimationHandler.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mAnimationHandler.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AuthHelper started the sign-in screens from this activity, so their results land here.
        mAuthHelper.onActivityResult(requestCode, resultCode, data);
        mAnimationHandler.onActivityResult();
    }

    /**
     * Signed in: the startup route picks the next screen. When it is not the signup screen, the
     * route saved before sign-in (a shared card, an invite) opens on top of it; otherwise the
     * signup screen opens it once the setup is done.
     */
    private void onSignedIn() {
        UserData userData = Services.get().getUserService().getMyUserDataOpt();
        boolean setupRequired = userData != null && userData.isSetupRequired();

        startActivity(new Router(this).getStartupRoute().getIntent());
        if (!setupRequired) {
            SignupActivity.replayPostSignupRoute(this);
        }
        finish();
    }
}
