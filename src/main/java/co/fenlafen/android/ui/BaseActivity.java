package co.fenlafen.android.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.PostBountyOption;
import co.fenlafen.android.events.SettingsChangeEvent;
import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Settings;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.routing.BaseRoute;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.start.SplashscreenActivity;
import co.fenlafen.android.util.FileDownloader;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.PhonebookUtil;
import co.fenlafen.android.util.SNAuthManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Common base of the app's activities: toolbar set-up and colours from the look-and-feel
 * settings, screen title, progress dialog, messages, file and contact pickers, downloads, and the
 * current user data.
 *
 * The activity is registered on the EventBus from onPostCreate, once the subclass has built its
 * views, until onDestroy; so subclasses may declare their own Subscribe methods and receive the
 * sticky events (settings, user data) right after creation.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The toolbar set as action bar by initActionBar, or null when the layout has none.
     */
    protected Toolbar mToolbar;

    /**
     * Where snackbars are shown; layouts with a dedicated container set it, the others leave it
     * null.
     */
    protected View mSnackbarContainer;

    /**
     * Title view inside the toolbar, used instead of the action bar title when the layout has one.
     */
    @Nullable
    private TextView mScreenTitle;

    private Dialog mProgressDialog;

    private SNAuthManager mSnAuthManager;

    private BaseService.Consumer<Uri> mPendingFileConsumer;
    private BaseService.Consumer<PhonebookUtil.Contact> mPendingContactConsumer;

    /**
     * Shown at most once per activity when the installed version is no longer supported.
     */
    private Dialog mForceUpgradeDialog;

    private final ActivityResultLauncher<String[]> mPickFileLauncher =
            registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
                final BaseService.Consumer<Uri> consumer = mPendingFileConsumer;
                mPendingFileConsumer = null;
                // A cancelled pick gives no URI and does not call back.
                if (consumer != null && uri != null) {
                    consumer.accept(uri);
                }
            });

    private final ActivityResultLauncher<Void> mPickContactLauncher =
            registerForActivityResult(new ActivityResultContracts.PickContact(), this::onContactPicked);

    private final ActivityResultLauncher<String> mContactsPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
                if (granted) {
                    launchContactPicker();
                } else {
                    deliverContact(null);
                }
            });

    ///////////////////////////////////////// ACTION BAR /////////////////////////////////////////

    /**
     * Sets the layout's toolbar (R.id.toolbar) as action bar and applies the action bar colours.
     * Call after setContentView.
     *
     * @param showHomeAsUp show the up arrow, which finishes the screen
     * @param showTitle show the screen title
     */
    protected void initActionBar(boolean showHomeAsUp, boolean showTitle) {
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            mScreenTitle = mToolbar.findViewById(R.id.toolbar_title);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
            // A title view of the layout replaces the action bar's own title.
            actionBar.setDisplayShowTitleEnabled(showTitle && mScreenTitle == null);
        }
        if (mScreenTitle != null) {
            mScreenTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        }
        refreshActionBarColors();
    }

    public void setScreenTitle(@StringRes int titleRes) {
        setScreenTitle(getString(titleRes));
    }

    public void setScreenTitle(@Nullable String title) {
        if (mScreenTitle != null) {
            mScreenTitle.setText(title);
        } else {
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            } else {
                setTitle(title);
            }
        }
    }

    /**
     * Colour code ("#rrggbb") for the toolbar icons, or null to use the one of the look-and-feel
     * settings.
     */
    @Nullable
    protected String getActionBarViewsColorCode() {
        return null;
    }

    /**
     * Applies the custom action bar settings, with the primary colour as background when none is
     * configured.
     */
    protected void refreshActionBarColors() {
        refreshActionBarColors(R.color.colorPrimary);
    }

    /**
     * Applies the custom action bar settings: background colour or image, title colour and icon
     * colour.
     *
     * @param defaultBkgndRes background colour used when the settings give an image but no colour
     */
    protected void refreshActionBarColors(@ColorRes int defaultBkgndRes) {
        final BaseSettings.CustomActionBar customActionBar =
                Services.get().getUserService().getSettings().getActionBar();
        IconsUtils.decorateActionBar(this, getSupportActionBar(), -1, mScreenTitle,
                customActionBar, ContextCompat.getColor(this, defaultBkgndRes));

        final Integer textColor =
                IconsUtils.getCustomActionBarColor(BaseSettings.CustomActionBar::getTextColor);
        if (textColor != null) {
            if (mScreenTitle != null) {
                mScreenTitle.setTextColor(textColor);
            } else if (mToolbar != null) {
                mToolbar.setTitleTextColor(textColor);
            }
        }
        IconsUtils.updateToolbarIconsColor(mToolbar, getActionBarViewsColorCode());
    }

    /**
     * Applies the look-and-feel settings to the window background. Subclasses add their own views.
     */
    protected void refreshLookAndFeel() {
        IconsUtils.decorateWindow(this, getWindow());
    }

    //////////////////////////////////////// PROGRESS, MESSAGES ////////////////////////////////////////

    /**
     * Shows a modal spinner; calling it again while shown does nothing.
     */
    public void showProgressDialog() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new Dialog(this);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setContentView(new ProgressBar(this));
            mProgressDialog.setCancelable(false);
            if (mProgressDialog.getWindow() != null) {
                mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Where messages are shown: the snackbar container when the layout has one, null otherwise.
     */
    @Nullable
    public View getSnackbarContainer() {
        return mSnackbarContainer;
    }

    public void showMessage(@NonNull String message) {
        showMessage(message, Toast.LENGTH_LONG);
    }

    /**
     * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     */
    public void showMessage(@NonNull String message, int duration) {
        showMessage(message, duration, 0);
    }

    /**
     * Shows a snackbar in the snackbar container, or over the whole content when there is none.
     *
     * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     * @param actionRes label of a button that closes the message, or 0 for none
     */
    public void showMessage(@NonNull String message, int duration, @StringRes int actionRes) {
        final View container = mSnackbarContainer != null
                ? mSnackbarContainer : findViewById(android.R.id.content);
        if (container == null) {
            Salute.info(this, message, duration).show();
            return;
        }
        final Snackbar snackbar = Snackbar.make(container, message,
                duration == Toast.LENGTH_LONG ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
        if (actionRes != 0) {
            snackbar.setAction(actionRes, v -> snackbar.dismiss());
        }
        snackbar.show();
    }

    ////////////////////////////////////////// NAVIGATION //////////////////////////////////////////

    /**
     * Finishes the screen; when it is the last one of its task (e.g. opened from a notification
     * or a link) the main screen is opened first, so the user does not leave the app.
     */
    protected void smartFinish() {
        if (isTaskRoot() && !(this instanceof MainActivity)) {
            startActivity(MainActivity.newIntent(this, null));
        }
        finish();
    }

    /**
     * Sends an anonymous (guest) user to the sign-in flow.
     *
     * @return true when the screen was finished, so the caller must stop
     */
    protected boolean quitIfAnonymous() {
        final FirebaseUser user = Services.get().getCurrentUser();
        if (user != null && user.isAnonymous()) {
            SplashscreenActivity.startActivity(this);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Whether this screen may stop the user when the installed version is no longer supported.
     */
    protected boolean isUpgradeAllowed() {
        return true;
    }

    private void checkForceUpgrade(@NonNull Settings settings) {
        if (mForceUpgradeDialog != null || !isUpgradeAllowed() || !settings.isForceUpgrade()) {
            return;
        }
        mForceUpgradeDialog = new MaterialDialog.Builder(this)
                .title(R.string.lbl_app_update_available)
                .content(R.string.msg_force_upgrade)
                .positiveText(R.string.ok)
                .cancelable(false)
                .onPositive((dialog, which) -> {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        Timber.w(e, "No app store");
                    }
                    finish();
                })
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            smartFinish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //////////////////////////////////////////// USER DATA ////////////////////////////////////////////

    /**
     * @return the signed-in user's data, or null while it is not loaded
     */
    @Nullable
    public UserData getUserData() {
        return Services.get().getUserService().getMyUserDataOpt();
    }

    /**
     * Called on the main thread with the user data when the screen starts listening and on every
     * change.
     */
    protected void onUserData(@NonNull UserData userData) {
    }

    @NonNull
    public SNAuthManager getSnAuthManager() {
        if (mSnAuthManager == null) {
            mSnAuthManager = new SNAuthManager(this);
        }
        return mSnAuthManager;
    }

    /**
     * Remembers which share targets the user chose, as the defaults of the next post dialog. The
     * tokens already stored for the networks are kept.
     */
    public void persistPostOptions(@NonNull List<PostBountyOption> options) {
        final UserData userData = getUserData();
        final Map<String, UserData.SocialNetworkState> states = new HashMap<>();
        if (userData != null && userData.getSocialNetworks() != null) {
            states.putAll(userData.getSocialNetworks());
        }
        for (PostBountyOption option : PostBountyOption.values()) {
            if (!option.shouldBeDisplayed) {
                continue;
            }
            UserData.SocialNetworkState state = states.get(option.name());
            if (state == null) {
                state = new UserData.SocialNetworkState();
                states.put(option.name(), state);
            }
            state.setChecked(options.contains(option));
            SNAuthManager.sUserDataPostOptionStates.put(option, state);
        }
        Services.get().getUserService().saveSocialNetworksStates(states);
    }

    ///////////////////////////////////////////// PICKERS /////////////////////////////////////////////

    /**
     * Lets the user pick a document; the callback runs only when one was picked.
     *
     * @param mimeTypes accepted types, all types when none is given
     */
    public void pickFile(@NonNull BaseService.Consumer<Uri> onPicked, String... mimeTypes) {
        mPendingFileConsumer = onPicked;
        try {
            mPickFileLauncher.launch(mimeTypes == null || mimeTypes.length == 0
                    ? new String[]{"*/*"} : mimeTypes);
        } catch (ActivityNotFoundException e) {
            mPendingFileConsumer = null;
            Salute.warn(this, R.string.msg_generic_unable_to_perform).show();
        }
    }

    /**
     * Lets the user pick a contact, asking for the contacts permission first; the callback gets
     * null when nothing was picked or the permission was refused.
     */
    public void pickContact(@NonNull BaseService.Consumer<PhonebookUtil.Contact> onPicked) {
        mPendingContactConsumer = onPicked;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            launchContactPicker();
        } else {
            mContactsPermissionLauncher.launch(Manifest.permission.READ_CONTACTS);
        }
    }

    private void launchContactPicker() {
        try {
            mPickContactLauncher.launch(null);
        } catch (ActivityNotFoundException e) {
            Salute.warn(this, R.string.msg_generic_unable_to_perform).show();
            deliverContact(null);
        }
    }

    private void onContactPicked(@Nullable Uri contactUri) {
        PhonebookUtil.Contact contact = null;
        if (contactUri != null) {
            try {
                contact = PhonebookUtil.retrieveContact(this, contactUri);
            } catch (RuntimeException e) {
                Timber.w(e, "Cannot read contact %s", contactUri);
            }
        }
        deliverContact(contact);
    }

    private void deliverContact(@Nullable PhonebookUtil.Contact contact) {
        final BaseService.Consumer<PhonebookUtil.Contact> consumer = mPendingContactConsumer;
        mPendingContactConsumer = null;
        if (consumer != null) {
            consumer.accept(contact);
        }
    }

    /**
     * Downloads a server document to a local file while the progress dialog shows.
     *
     * @param onDone gets the local file URI, or null when the download failed; not called when
     * the screen is gone by then
     */
    public void download(@NonNull FileDownloader.TargetDirType targetDirType, @NonNull Uri uri,
            @NonNull BaseService.Consumer<Uri> onDone) {
        showProgressDialog();
        new FileDownloader(this).download(targetDirType, uri, localUri -> {
            if (isDestroyed()) {
                return;
            }
            hideProgressDialog();
            onDone.accept(localUri);
        });
    }

    ///////////////////////////////////////////// EVENTS /////////////////////////////////////////////

    /**
     * Re-applies the look and feel and the action bar colours for every settings change but sign
     * out, and stops the user when the installed version must be upgraded. On sign out the services
     * are dropped while the user is still signed in; reading them then would rebuild them for that
     * user.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void on(SettingsChangeEvent event) {
        if (event.getReason() == SettingsChangeEvent.Reason.SIGN_OUT) {
            return;
        }
        refreshLookAndFeel();
        refreshActionBarColors();
        checkForceUpgrade(Services.get().getUserService().getSettings());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void on(UserData userData) {
        // The share choices feed the post dialog, which reads them before any network is used.
        if (userData.getSocialNetworks() != null && !userData.getSocialNetworks().isEmpty()) {
            getSnAuthManager().initSNStates(userData.getSocialNetworks());
        }
        onUserData(userData);
    }

    /////////////////////////////////////////// LIFECYCLE ///////////////////////////////////////////

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A screen that finished itself in onCreate may have left its views unset.
        if (!isFinishing() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (savedInstanceState == null) {
            reportPushClick(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        reportPushClick(intent);
    }

    /**
     * A screen opened by a tapped push (BaseRoute.getPendingIntent) reports the click once, with
     * the alert id that the intent carries.
     */
    private void reportPushClick(@Nullable Intent intent) {
        final String alertId = intent == null ? null : intent.getStringExtra(BaseRoute.ALERT_ID_KEY);
        if (alertId != null) {
            intent.removeExtra(BaseRoute.ALERT_ID_KEY);
            Services.get().getUserService().trackPushNotificationClick(alertId, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The social network SDKs ignore request codes that are not theirs.
        if (mSnAuthManager != null) {
            mSnAuthManager.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        hideProgressDialog();
        if (mForceUpgradeDialog != null && mForceUpgradeDialog.isShowing()) {
            mForceUpgradeDialog.dismiss();
        }
        super.onDestroy();
    }
}
