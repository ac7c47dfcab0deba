/*
 * Runs sign-in for a hosting activity. It decides whether a client id (PIN) is needed, turns it
 * into client info through the user service, and picks login methods from that info. It then
 * launches either the FirebaseUI sign-in screen or an SSO activity, and handles what comes back in
 * onActivityResult. Once Firebase has a user, it checks email verification and, where required,
 * that the stored client id still matches the server's. It then saves the user and messaging token
 * and waits for a new user's document. It ends by calling the done listener or by showing a
 * failure and logging out. The clientInfo chosen in signIn is kept in a field so the later result
 * handling can apply its email-validation rule, and the access mode is computed once and cached.
 */
package co.fenlafen.android.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import co.fenlafen.android.R;
import co.fenlafen.android.account.LoginActivity;
import co.fenlafen.android.model.ClientInfo;
import co.fenlafen.android.model.ProductDefaults;
import co.fenlafen.android.model.SystemInfo;
import co.fenlafen.android.model.UserAuth;
import co.fenlafen.android.service.Analytics;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.Salute;

import com.afollestad.materialdialogs.MaterialDialog;
import com.firebase.ui.auth.AuthMethodPickerLayout;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.FirebaseUiException;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.common.Scopes;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * One instance serves one hosting activity and keeps its state (chosen client info, cached access
 * mode) across the asynchronous round trip through the launched sign-in activities.
 */
public class AuthHelper {
    /**
     * The two request codes let onActivityResult tell a FirebaseUI result from an SSO result; any
     * other code reaching that method is ignored.
     */
    private static final int RC_FIREBASE_UI_SIGNIN = 9001;
    private static final int RC_SSO_LOGIN = 9002;
    @NonNull
    private final FragmentActivity mActivity;
    @Nullable
    private final View mProgressView;
    @NonNull
    private final AppUtil.PinInfo pinInfo;
    @NonNull
    private final OnDoneListener mOnDoneListener;
    /**
     * Holds null until first read, then either the computed access mode or this reference itself
     * as a marker meaning the computed mode was null; see getAccessMode.
     */
    private final AtomicReference<Object> accessMode = new AtomicReference<>();
    // client info chosen at sign-in, may be null
    private ClientInfo clientInfo;

    /**
     * Pin info is loaded here, so the helper must be built after whatever stores it in the
     * activity's settings.
     */
    public AuthHelper(@NonNull FragmentActivity mActivity, @Nullable View mProgressView, @NonNull OnDoneListener mOnDoneListener) {
        this.mActivity = mActivity;
        this.mProgressView = mProgressView;
        pinInfo = AppUtil.getPinInfo(mActivity);
        this.mOnDoneListener = mOnDoneListener;
    }

    /**
     * Called after Firebase reports success, from the FirebaseUI result or the custom-token path,
     * and decides among three outcomes: no user, unverified email, or a signed-in user who may
     * still need a client id check.
     */
    private void authWithCurrentFirebaseUser(boolean isNewUser) {

        FirebaseUser currentUser = Services.get().getCurrentUser();
        if (currentUser == null) {
            Salute.warn(mActivity, mActivity.getString(R.string.auth_failed_no_user), Toast.LENGTH_LONG).show();
            Timber.e("authWithCurrentFirebaseUser: NULL user %s", accessMode);
            Analytics.log("authWithCurrentFirebaseUser: NULL user: " + accessMode);
            // In AUTO access mode the flow retries at once with email as the only provider, rather
            // than leaving the user with just the toast.
            if (getAccessMode() == ProductDefaults.AccessMode.AUTO) {
                startSignInActivity(Collections.singletonList(ClientInfo.LoginMethod.EMAIL));
            }
        } else if (clientInfo != null && clientInfo.isEmailValidationRequired() && !AppUtil.isEmailVerified(currentUser)) {
            AppUtil.sendEmailVerification(mActivity, currentUser);
            Timber.e("init onEmailVerificationCheck -> not verified");
            Salute.info(mActivity, R.string.email_validation_note, Toast.LENGTH_LONG).show();
            if (getAccessMode() == ProductDefaults.AccessMode.AUTO) {
                startSignInActivity(Collections.singletonList(ClientInfo.LoginMethod.EMAIL));
            }
        } else {
            Timber.e("init onEmailVerificationCheck -> sign in OK currentUser [%s]", currentUser.getEmail());
            //local clientId
            String localClientId = AppUtil.getClientId(mActivity);
            AppUtil.PinInfo localPinInfo = AppUtil.getPinInfo(mActivity);
            Timber.d("#AUTH done for clientId=%s pinInfo=%s isNewUser=%s", localClientId, localPinInfo, isNewUser);
            // The server check is skipped for new users, when no client id is stored, for a fixed
            // pin, or in AUTO access mode. For example, stored id "A1", not new and PIN access
            // mode falls through to the server check.
            if (isNewUser || StringUtils.isEmpty(localClientId) || localPinInfo.isFixedPin() || localPinInfo.getAccessMode() == ProductDefaults.AccessMode.AUTO) {
                // no need to check pin
                onLoginCompleted(AuthResult.SUCCESS, currentUser, isNewUser);
            } else {
                // The progress view stays visible until onSuccessfulLogin hides it, or until the
                // failure path passes it to the logout helper.
                ViewUtils.show(mProgressView);
                // we need to check if PIN is still valid, just in case the user has changed it.
                Services.get().getUserService().getUserInfo(result -> {
                    AuthResult authResult;
                    if (result.hasData()) {
                        Timber.d("#AUTH getUserClientId.data=%s", result.getData());
                        if (localClientId.equals(result.getData().getClientId())) {
                            authResult = AuthResult.SUCCESS;
                        } else {
                            authResult = AuthResult.WRONG_PIN;
                        }
                    } else {
                        Timber.d("#AUTH getUserClientId.error=%s", result.getError());
                        authResult = AuthResult.PIN_CHECK_FAILURE;
                    }

                    onLoginCompleted(authResult, currentUser, false);
                });
            }

        }
    }

    /**
     * Resolves a client info for the current pin mode, either directly or through the input
     * dialog, and hands it to the consumer. If the user cancels the dialog, the consumer is never
     * called.
     */
    private void ensureClientId(Boolean needsInput, @NonNull BaseService.Consumer<ClientInfo> consumer) {
        switch (pinInfo.getMode()) {
            case NONE:
                // Passing null does not skip the lookup: proceedWithClientId treats null as empty
                // and opens the input dialog.
                proceedWithClientId(null, consumer);
                break;
            // Without a stored client id, FORCED falls through into PROMPT, on purpose, since
            // there is no break.
            case FORCED: {
                if (pinInfo.hasClientId()) {
                    proceedWithClientId(pinInfo.getClientId(), consumer);
                    break;
                } // else prompt for input
            }
            case PROMPT:
                showClientIdInputDialog(pinInfo.getClientId(), consumer);
                break;
            case DEFAULT_PIN:
                // needsInput is a boxed flag, so null counts as false and the stored default id is
                // used.
                if (needsInput == null || !needsInput) {
                    proceedWithClientId(pinInfo.getClientId(), consumer);
                } else {
                    // When input is asked for, the dialog opens empty instead of prefilled with
                    // the default id.
                    showClientIdInputDialog(null, consumer);
                }
                break;
        }
    }

    /**
     * Expands the client's login methods, or the default when the client has none, through each
     * method's flatten. A HashSet removes duplicates, so the order of the returned list is not
     * defined. Example: a null clientInfo with a null default uses flatten of INTERNET.
     */
    private List<ClientInfo.LoginMethod> getLoginMethods(ClientInfo clientInfo, ClientInfo.LoginMethod defMethod) {
        if (defMethod == null) {
            defMethod = ClientInfo.LoginMethod.INTERNET;
        }
        Set<ClientInfo.LoginMethod> result = new HashSet<>();

        List<ClientInfo.LoginMethod> methods = clientInfo != null ? clientInfo.getLoginsAsEnum() : null;
        if (methods == null || methods.isEmpty()) {
            methods = Collections.singletonList(defMethod);
        }

        for (ClientInfo.LoginMethod m : methods) {
            result.addAll(m.flatten());
        }

        return new ArrayList<>(result);
    }

    /**
     * Maps each failure result to a message and a button label and then logs the user out.
     * SUCCESS, or any result not listed, is only logged and shows nothing.
     */
    private void handleLoginFailure(@NonNull AuthResult res) {
        String msg, action;
        switch (res) {
            case WRONG_PIN:
                msg = mActivity.getString(R.string.msg_wrong_pin);
                action = mActivity.getString(R.string.logout);
                break;
            case PIN_CHECK_FAILURE:
                msg = mActivity.getString(R.string.msg_generic_error);
                action = mActivity.getString(R.string.gen_try_again);
                break;
            case USER_CREATION_TIMEOUT:
                msg = mActivity.getString(R.string.msg_account_setup_failed);
                action = mActivity.getString(R.string.gen_try_again);
                break;
            case KYC_REJECTED:
                msg = mActivity.getString(R.string.msg_system_reject_info);
                action = mActivity.getString(R.string.logout);
                break;
            default:
                Timber.e("handleLoginFailure: unhandled result: %s", res);
                return;
        }
        // The progress view is passed along so the logout helper can deal with it, since no
        // success path will hide it.
        UserUtil.informUserAndLogOut(mActivity, msg, action, mProgressView);
    }

    /**
     * Uses the pin info read at construction. UNKNOWN becomes PIN; any other value, null included,
     * is returned as is.
     */
    private ProductDefaults.AccessMode initAccessMode() {
        ProductDefaults.AccessMode mode = getPinInfo().getAccessMode();
        return mode == ProductDefaults.AccessMode.UNKNOWN ? ProductDefaults.AccessMode.PIN : mode;
    }

    /**
     * On SUCCESS it records the login, saves the user and the current messaging token, and then
     * goes on to onSuccessfulLogin, directly for existing users or once the user document is
     * confirmed for new ones. Any other result goes to handleLoginFailure.
     */
    private void onLoginCompleted(@NonNull AuthResult authResult, @NonNull FirebaseUser user, boolean isNewUser) {
        Timber.d("#AUTH onLoginCompleted result=%s", authResult);
        if (authResult == AuthResult.SUCCESS) {

            Analytics.login(user.getProviderId(), isNewUser);

            Services.get().getUserService().saveMyUser(user);
            // always keep the token up-to-date
            Services.get().getFirebaseMessaging().getToken().addOnSuccessListener(s -> Services.get().getUserService().saveToken(s));

            if (isNewUser) {
                long start = System.currentTimeMillis();
                String userId = user.getUid();
                // The product state is captured before the async call so that the check and its
                // log lines use the same value.
                String state = AppUtil.getProductState();
                // wait till the user document exists before continuing
                LifecycleUtils.register(mActivity.getLifecycle(), Services.get().getUserService().isUserExist(userId, state, null, result -> {
                    long duration = System.currentTimeMillis() - start;
                    if (result.isError()) {
                        Timber.d("#AUTH isUserExist.error=%s userId=%s state=%s  duration=%s", result.getError(), userId, state, duration);
                        handleLoginFailure(AuthResult.USER_CREATION_TIMEOUT);
                    } else {
                        Timber.d("#AUTH isUserExist.done userId=%s state=%s  duration=%s", userId, state, duration);
                        onSuccessfulLogin();
                    }
                }));
            } else {
                onSuccessfulLogin();
            }
        } else {
            handleLoginFailure(authResult);
        }

    }

    /**
     * Lets the user service finish its own login work first. Only inside that callback is the KYC
     * state read, so a rejection found there turns the login into a failure instead of calling the
     * done listener.
     */
    private void onSuccessfulLogin() {
        Services.get().getUserService().onSuccessfulLogin(() -> {
            ViewUtils.hide(mProgressView);
            if (Services.get().getUserService().isKycRejected()) {
                handleLoginFailure(AuthResult.KYC_REJECTED);
            } else {
                mOnDoneListener.onDone();
            }
        });
    }

    /**
     * Trims and upper-cases the input with a fixed locale, so " ab12 " becomes "AB12". An empty
     * result reopens the dialog, so the loop ends only with a valid client info or a cancelled
     * dialog.
     */
    private void proceedWithClientId(String inputValue, @NonNull BaseService.Consumer<ClientInfo> consumer) {
        // always clean up the input value
        if (inputValue != null) {
            inputValue = inputValue.trim().toUpperCase(Locale.US);
        }
        if (StringUtils.isEmpty(inputValue)) {
            //show again the dialog
            showClientIdInputDialog(inputValue, consumer);
        } else {
            // The lambda needs an effectively final copy, because inputValue is reassigned above.
            String finalInputValue = inputValue;
            Services.get().getUserService().getClientInfo(inputValue, result -> {
                if (mActivity == null) {
                    return;
                }
                if (result.hasData()) {
                    consumer.accept(result.getData());
                } else {
                    // A service error shows its own message; an empty result with no error shows
                    // the invalid-pin text. Either way the dialog reopens with the cleaned value.
                    String msg = result.isError() ? result.getErrorMessage() : mActivity.getString(R.string.invalid_pin);
                    Salute.warn(mActivity, msg, Toast.LENGTH_LONG).show();
                    //show again the dialog
                    showClientIdInputDialog(finalInputValue, consumer);
                }
            });

        }
    }

    /**
     * Opens a numeric input dialog prefilled with currentClientId. The input counter turns red
     * outside 0 to 10 characters. OK passes the text to proceedWithClientId, and Cancel just
     * closes the dialog. Any throwable while building or showing it becomes a warning toast.
     */
    private void showClientIdInputDialog(String currentClientId, @NonNull BaseService.Consumer<ClientInfo> consumer) {
        try {
            // show input dialog
            MaterialDialog dialog = new MaterialDialog.Builder(mActivity)
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .content(R.string.client_id_hint)
                    .inputRangeRes(0, 10, R.color.edge_red)
                    .inputType(InputType.TYPE_CLASS_NUMBER)
                    .contentColor(Color.BLACK)
                    .input(mActivity.getString(R.string.client_id_hint), currentClientId, (dialogx, input) -> {
                        proceedWithClientId(input.toString(), consumer);
                    }).build();

            // Keeps the field to one line with no enter action, so the keyboard cannot insert line
            // breaks into the id.
            EditText editText = dialog.getInputEditText();
            if (null != editText) {
                editText.setSingleLine(true);
                editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            }
            dialog.setCancelable(true);
            dialog.show();
        } catch (Throwable t) {
            Salute.warn(mActivity, t.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the clientInfo field before launching anything, because authWithCurrentFirebaseUser
     * reads it when the result comes back. The chosen client id, or null, is saved and the
     * services are refreshed so later calls use it.
     */
    private void signIn(ClientInfo clientInfo, ClientInfo.LoginMethod defLoginMethod) {
        this.clientInfo = clientInfo;
        List<ClientInfo.LoginMethod> methods = getLoginMethods(clientInfo, defLoginMethod);
        // store the given clientId or null

        AppUtil.setClientId(mActivity, clientInfo != null ? clientInfo.getId() : null);
        Services.get().refreshClientId();
        // SSO takes precedence: if it is among the flattened methods, only the SSO activity is
        // launched, whatever other methods are listed.
        if (methods.contains(ClientInfo.LoginMethod.SSO)) {
            mActivity.startActivityForResult(LoginActivity.newIntent(mActivity, clientInfo), RC_SSO_LOGIN);
        } else {
            try {
                // A failure to launch is reported as a non-fatal exception, and the user stays on
                // the current screen.
                startSignInActivity(methods);
            } catch (Exception err) {
                AppUtil.handleNonFatalException(mActivity, "Cannot start signin activity", err);
            }
        }

    }

    /**
     * Exchanges a token for a Firebase session. The listener is bound to the activity, so it is
     * tied to that activity's lifecycle. Success continues as an existing user (isNewUser false),
     * so the client id check may run.
     */
    private void signInWithCustomToken(@NonNull String customToken) {
        try {
            Services.get().getFirebaseAuth().signInWithCustomToken(customToken)
                    .addOnCompleteListener(mActivity, task -> {
                        if (task.isSuccessful()) {
                            // Sign in success
                            Timber.i("Login w/ custom token successful");
                            authWithCurrentFirebaseUser(false);
                        } else {
                            // If sign in fails, display a message to the user.
                            String msg = task.getException() != null ? task.getException().getMessage() : "n/a";
                            Salute.warn(mActivity, mActivity.getString(R.string.custom_token_auth_fail, msg), Toast.LENGTH_LONG).show();
                            if (task.getException() != null) {
                                Analytics.log(task.getException(), "FirebaseAuth failed login");
                            }
                        }
                    });
        } catch (Exception err) {
            Analytics.log(err, "FirebaseAuth error");
            Salute.error(mActivity, "Faild to login in: " + err.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds one FirebaseUI provider per method. Methods that are misconfigured, APPLE, and any
     * unlisted method are skipped, with a warning for all but APPLE. The launched screen then
     * offers only the providers that were added.
     */
    private void startSignInActivity(List<ClientInfo.LoginMethod> methods) {

        List<AuthUI.IdpConfig> providers = new ArrayList<>();
        for (ClientInfo.LoginMethod method : methods) {
            AuthUI.IdpConfig provider;
            switch (method) {
                case EMAIL:
                    provider = new AuthUI.IdpConfig.EmailBuilder()
                            .setRequireName(true)
                            .setAllowNewAccounts(true)
                            .build();
                    break;
                case GOOGLE:
                    if (AppUtil.isGoogleMisconfigured(mActivity)) {
                        Salute.warn(mActivity, "Google Sign-in is misconfigured", Toast.LENGTH_LONG).show();
                        continue;
                    }
                    provider = new AuthUI.IdpConfig.GoogleBuilder()
                            .setScopes(Arrays.asList(Scopes.PROFILE, Scopes.EMAIL))
                            .build();
                    break;
                case FACEBOOK:
                    if (AppUtil.isFacebookMisconfigured(mActivity)) {
                        Salute.warn(mActivity, "Facebook Sign-in is misconfigured", Toast.LENGTH_LONG).show();
                        continue;
                    }
                    provider = new AuthUI.IdpConfig.FacebookBuilder()
                            .setPermissions(Arrays.asList("public_profile", "email"))
                            .build();
                    break;
                case TWITTER:
                    if (AppUtil.isTwitterMisconfigured(mActivity)) {
                        Salute.warn(mActivity, "Twitter Sign-in is misconfigured", Toast.LENGTH_LONG).show();
                        continue;
                    }
                    provider = new AuthUI.IdpConfig.TwitterBuilder().build();
                    break;
                case MICROSOFT:
                    provider = new AuthUI.IdpConfig.MicrosoftBuilder()
                            .setScopes(Arrays.asList(Scopes.PROFILE, Scopes.EMAIL))
                            .build();
                    break;
                case APPLE:
                    // Apple sign-in is not offered
                    continue;

                default:
                    Salute.warn(mActivity, "Login method not supported: " + method, Toast.LENGTH_SHORT).show();
                    continue;
            }
            providers.add(provider);

        }

        Intent signInIntent;
        try {
            // The legal URLs come from the user service's settings, so those settings should be
            // loaded before sign-in starts. Any exception while reading them or building the
            // intent ends the attempt with an error toast.
            SystemInfo.LegalInfo legalInfo = Services.get().getUserService().getSettings().getLegalInfo();
            String tosUrl = AppUtil.getTermsUrl(mActivity, legalInfo);
            String privacyPolicy = AppUtil.getPrivacyUrl(mActivity, legalInfo);

            // The custom picker layout maps each provider to its button id. With
            // setAlwaysShowSignInMethodScreen(false), FirebaseUI can skip the picker when there is
            // only one provider.
            AuthUI.SignInIntentBuilder builder = AppUtil.getAuthUI().createSignInIntentBuilder()
                    .setTheme(R.style.LoginTheme)
                    .setTosAndPrivacyPolicyUrls(tosUrl, privacyPolicy)
                    .setLockOrientation(mActivity.getResources().getBoolean(R.bool.isPhone))
                    .setAvailableProviders(providers)
                    .setAuthMethodPickerLayout(new AuthMethodPickerLayout.Builder(R.layout.auth_method_picker_layout)
                            .setGoogleButtonId(R.id.google_auth_provider_btn)
                            .setFacebookButtonId(R.id.facebook_auth_provider_btn)
                            .setTwitterButtonId(R.id.twitter_auth_provider_btn)
                            .setEmailButtonId(R.id.email_auth_provider_btn)
                            .setAppleButtonId(R.id.apple_auth_provider_btn)
                            .setMicrosoftButtonId(R.id.microsoft_auth_provider_btn)
                            .setTosAndPrivacyPolicyId(R.id.auth_tos_tv)
                            .build()
                    )
                    .setAlwaysShowSignInMethodScreen(false);
            // in debug mode we don't use Smart Lock
            builder = builder.setIsSmartLockEnabled(!AppUtil.isDebugMode());

            signInIntent = builder.build();
        } catch (Exception err) {
            Analytics.log(err, "Cannot create AuthUI intent", err);
            Salute.error(mActivity, "Cannot initiate signin, please try again", Toast.LENGTH_LONG).show();
            return;
        }

        // The result comes back through the hosting activity to onActivityResult with
        // RC_FIREBASE_UI_SIGNIN.
        mActivity.startActivityForResult(signInIntent, RC_FIREBASE_UI_SIGNIN);
    }

    /**
     * Lazy init with double-checked locking. The first call computes initAccessMode under the
     * lock; later calls read the cached value without locking. A null result is stored as the
     * reference itself, so null is cached too and is turned back into null on return.
     */
    public ProductDefaults.AccessMode getAccessMode() {
        Object o = accessMode.get();
        if (o == null) {
            synchronized (accessMode) {
                o = accessMode.get();
                if (o == null) {
                    o = initAccessMode();
                    accessMode.set(o == null ? accessMode : o);
                }
            }
        }

        return (ProductDefaults.AccessMode) (o == accessMode ? null : o);
    }

    public AppUtil.PinInfo getPinInfo() {
        return pinInfo;
    }

    /**
     * The hosting activity must forward its results here. Only the two request codes of this class
     * are handled; anything else is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_FIREBASE_UI_SIGNIN) {
            // react only on Firebase result
            boolean finishAuth = true;
            // FirebaseUI returns a null response when the user backs out of the sign-in screen,
            // which leads to the null-error branch below.
            IdpResponse response = IdpResponse.fromResultIntent(data);

            if (resultCode == Activity.RESULT_OK) {
                // Successfully signed in
                boolean isNew = response != null && response.isNewUser();
                authWithCurrentFirebaseUser(isNew);

            } else {
                FirebaseUiException error = response == null ? null : response.getError();
                if (error == null) {
                    Timber.w("onActivityResult: sign in failed: null response");
                    Analytics.log("FirebaseUiException: null");
                    // finishAuth set to false means that, in AUTO access mode, the hosting
                    // activity is finished below after the failure is reported.
                    finishAuth = false;
                } else {
                    Analytics.log(error.getCause(), "FirebaseUiException: errorCode=" + error.getErrorCode() + "/" + error.getMessage());
                    switch (error.getErrorCode()) {
                        case ErrorCodes.NO_NETWORK: // ErrorCodes.NO_NETWORK
                            Salute.warn(mActivity, "Internet connection is down", Toast.LENGTH_LONG).show();
                            Timber.e("onActivityResult: sign in failed: NO_NETWORK");
                            finishAuth = false;
                            break;
                        case ErrorCodes.PLAY_SERVICES_UPDATE_CANCELLED: // PLAY_SERVICES_UPDATE_CANCELLED
                            Salute.warn(mActivity, "Authentication failed due to play services update cancellation", Toast.LENGTH_LONG).show();
                            Timber.e("onActivityResult: sign in failed: PLAY_SERVICES_UPDATE_CANCELLED");
                            finishAuth = false;
                            break;
                        case ErrorCodes.UNKNOWN_ERROR: // UNKNOWN_ERROR
                            Salute.warn(mActivity, "Authentication failed with unknown error", Toast.LENGTH_LONG).show();
                            Timber.e("onActivityResult: sign in failed: UNKNOWN_ERROR");
                            finishAuth = false;
                            break;
                        case ErrorCodes.DEVELOPER_ERROR: // DEVELOPER_ERROR
                            Salute.warn(mActivity, "Authentication failed due to developer error", Toast.LENGTH_LONG).show();
                            Timber.e("onActivityResult: sign in failed: DEVELOPER_ERROR");
                            finishAuth = false;
                            break;
                        case ErrorCodes.PROVIDER_ERROR: // PROVIDER_ERROR
                            // PROVIDER_ERROR alone leaves finishAuth true. In AUTO mode the
                            // activity closes only when this dialog is dismissed, not straight
                            // after the toast.
                            new MaterialDialog.Builder(mActivity)
                                    .content("Authentication failed. This email address was already used to authenticate with a different provider, please try again using that one.")
                                    .positiveText(R.string.ok)
                                    .dismissListener(dialog -> {
                                        if (getAccessMode() == ProductDefaults.AccessMode.AUTO) {
                                            Tools.finishActivity(mActivity);
                                        }
                                    })
                                    .show();
                            Timber.e("onActivityResult: sign in failed: PROVIDER_ERROR");
                            break;
                        case ErrorCodes.ANONYMOUS_UPGRADE_MERGE_CONFLICT: // ANONYMOUS_UPGRADE_MERGE_CONFLICT
                            Salute.warn(mActivity, "Authentication failed with due to merge of anonymous account conflict", Toast.LENGTH_LONG).show();
                            Timber.e("onActivityResult: sign in failed: ANONYMOUS_UPGRADE_MERGE_CONFLICT");
                            finishAuth = false;
                            break;
                        case ErrorCodes.EMAIL_MISMATCH_ERROR: // EMAIL_MISMATCH_ERROR
                            Salute.warn(mActivity, "Authentication failed due to email mismatch", Toast.LENGTH_LONG).show();
                            Timber.e("onActivityResult: sign in failed: EMAIL_MISMATCH_ERROR");
                            finishAuth = false;
                            break;
                        case ErrorCodes.INVALID_EMAIL_LINK_ERROR: // INVALID_EMAIL_LINK_ERROR
                            Salute.warn(mActivity, "Authentication failed due to email link invalid error", Toast.LENGTH_LONG).show();
                            Timber.e("onActivityResult: sign in failed: INVALID_EMAIL_LINK_ERROR");
                            finishAuth = false;
                            break;
                        case ErrorCodes.EMAIL_LINK_WRONG_DEVICE_ERROR: // EMAIL_LINK_WRONG_DEVICE_ERROR
                            Salute.warn(mActivity, "Authentication failed due to email link wrong device error", Toast.LENGTH_LONG).show();
                            Timber.e("onActivityResult: sign in failed: EMAIL_LINK_WRONG_DEVICE_ERROR");
                            finishAuth = false;
                            break;
                        case ErrorCodes.EMAIL_LINK_PROMPT_FOR_EMAIL_ERROR: // EMAIL_LINK_PROMPT_FOR_EMAIL_ERROR
                            Salute.warn(mActivity, "Authentication failed due to email link prompt email error", Toast.LENGTH_LONG).show();
                            Timber.e("onActivityResult: sign in failed: EMAIL_LINK_PROMPT_FOR_EMAIL_ERROR");
                            finishAuth = false;
                            break;
                        case ErrorCodes.EMAIL_LINK_CROSS_DEVICE_LINKING_ERROR: // EMAIL_LINK_CROSS_DEVICE_LINKING_ERROR
                            Salute.warn(mActivity, "Authentication failed due to email link cross device linking error", Toast.LENGTH_LONG).show();
                            Timber.e("onActivityResult: sign in failed: EMAIL_LINK_CROSS_DEVICE_LINKING_ERROR");
                            finishAuth = false;
                            break;
                        case ErrorCodes.EMAIL_LINK_DIFFERENT_ANONYMOUS_USER_ERROR: // EMAIL_LINK_DIFFERENT_ANONYMOUS_USER_ERROR
                            Salute.warn(mActivity, "Authentication failed due to email link different anon user", Toast.LENGTH_LONG).show();
                            Timber.e("onActivityResult: sign in failed: EMAIL_LINK_DIFFERENT_ANONYMOUS_USER_ERROR");
                            finishAuth = false;
                            break;
                        case ErrorCodes.ERROR_USER_DISABLED: // ERROR_USER_DISABLED
                            Salute.warn(mActivity, "Authentication failed due to error user disabled", Toast.LENGTH_LONG).show();
                            Timber.e("onActivityResult: sign in failed: ERROR_USER_DISABLED");
                            finishAuth = false;
                            break;
                        case ErrorCodes.ERROR_GENERIC_IDP_RECOVERABLE_ERROR: // ERROR_GENERIC_IDP_RECOVERABLE_ERROR
                            Salute.warn(mActivity, "Generic IDP recoverable error", Toast.LENGTH_LONG).show();
                            Timber.e("onActivityResult: sign in failed: ERROR_GENERIC_IDP_RECOVERABLE_ERROR");
                            finishAuth = false;
                            break;
                        default:
                            Salute.warn(mActivity, "Authentication failed with unknown error code: " + error.getErrorCode(), Toast.LENGTH_LONG).show();
                            finishAuth = false;
                            break;
                    }
                }

                // Outside AUTO mode the activity stays open, so the user can start sign-in again.
                if (!finishAuth && getAccessMode() == ProductDefaults.AccessMode.AUTO) {
                    Tools.finishActivity(mActivity);
                }
            }
        } else if (requestCode == RC_SSO_LOGIN) {
            // SSO returns a UserAuth as JSON in an intent extra. A missing extra or an empty JWT
            // shows a toast and stops the flow.
            if (resultCode == Activity.RESULT_OK) {
                UserAuth ua = null;
                String userAuth = data != null ? data.getStringExtra("EXTRA_USER_AUTH") : null;
                if (userAuth != null) {
                    ua = new Gson().fromJson(userAuth, UserAuth.class);
                }
                // The JWT from the SSO result is passed to Firebase as a custom token.
                if (ua != null && !TextUtils.isEmpty(ua.getJwt())) {
                    // now get the firebase custom token
                    signInWithCustomToken(ua.getJwt());
                } else {
                    Salute.info(mActivity, "Missing JWT token", Toast.LENGTH_LONG).show();
                }
            } else {
                Salute.info(mActivity, "Login canceled", Toast.LENGTH_LONG).show();
            }
        }


    }

    /**
     * Same as the two-argument form, with promptForPin null, so DEFAULT_PIN uses the stored
     * default id.
     */
    public boolean signIn(SignInMode mode) {
        return signIn(mode, null);
    }

    /**
     * Returns false only when there is no network. Otherwise it returns true at once while the
     * flow goes on asynchronously. NO_PROMPT resolves to NEEDS_PIN when a client id is stored,
     * else NO_PIN.
     */
    public boolean signIn(SignInMode mode, Boolean promptForPin) {
        if (AppUtil.isNetworkNotAvailable(mActivity)) {
            Salute.warn(mActivity, R.string.general_no_internet, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mode == SignInMode.NO_PROMPT) {
            mode = pinInfo.hasClientId() ? SignInMode.NEEDS_PIN : SignInMode.NO_PIN;
        }
        if (mode == SignInMode.NEEDS_PIN) {
            // The resolved client info is used with EMAIL as the fallback method when that client
            // lists no logins.
            ensureClientId(promptForPin, clientInfo -> signIn(clientInfo, ClientInfo.LoginMethod.EMAIL));
        } else if (mode == SignInMode.NO_PIN) {
            // Without a client id, the methods come from flattening INTERNET.
            signIn(null, ClientInfo.LoginMethod.INTERNET);
        } else {
            // Reached only for a null mode, since all three enum values are handled above.
            throw new IllegalStateException("Unhandled mode: " + mode);
        }
        return true;
    }

    /**
     * Only SUCCESS continues the login. Each other value chooses the message and button in
     * handleLoginFailure, and that path ends in logout.
     */
    public enum AuthResult {
        SUCCESS,
        WRONG_PIN,
        PIN_CHECK_FAILURE,
        USER_CREATION_TIMEOUT,
        KYC_REJECTED
    }

    /**
     * NO_PROMPT lets signIn choose between the other two modes from whether a client id is stored.
     */
    public enum SignInMode {
        NO_PIN,
        NEEDS_PIN,
        NO_PROMPT
    }
}
