/*
 * Holds one set of Firebase-backed services for a given Context and FirebaseApp. Callers reach it
 * through get() or getOpt(), which ask the application object for its instance. The constructor
 * builds each sub-service with a reference back to this object, so the sub-services can reach the
 * shared Firebase handles and one another. init() registers on the EventBus, initializes the
 * sub-services and posts a sticky INIT settings change. Sign-in and sign-out then drive sync
 * state, Branch identity and sticky events, while remote config, the sports service and the agent
 * string are built lazily on first use with double-checked locking.
 */
package co.fenlafen.android.service;

import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.EdgeApplication;
import co.fenlafen.android.R;
import co.fenlafen.android.events.SettingsChangeEvent;
import co.fenlafen.android.events.SignoutEvent;
import co.fenlafen.android.isports.ISportsService;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.ObjectUtil;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.storage.FirebaseStorage;

import io.branch.referral.Branch;

import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class Services {
    /**
     * These lazy fields are typed Object so that the AtomicReference itself can be stored as a
     * marker meaning "computed, result was null", which tells a cached null apart from not yet
     * computed.
     */
    private final AtomicReference<Object> remoteConfig = new AtomicReference<>();
    private final AtomicReference<Object> iSportsService = new AtomicReference<>();
    private final AtomicReference<Object> agent = new AtomicReference<>();

    private final Context context;
    private final FirebaseApp firebaseApp;
    private final UserService userService;
    private final GroupService groupService;
    private final BountyService bountyService;
    private final ResponseService responseService;
    private final ChatService chatService;
    private final SystemService systemService;
    private final StorageService storageService;
    private final EdgeAPI edgeAPI;

    /**
     * Not final because refreshClientId() replaces it with a fresh value from AppUtil.
     */
    private String clientId;
    private final boolean runningInTestLab;

    /**
     * Asks the application with true and is declared non-null; getOpt() asks with false and may
     * return null.
     */
    public static synchronized @NonNull Services get() {
        return EdgeApplication.getInstance().getServices(true);
    }

    private FirebaseRemoteConfig getFirebaseRemoteConfig() {
        return FirebaseRemoteConfig.getInstance(getFirebaseApp());
    }

    public static synchronized @Nullable Services getOpt() {
        return EdgeApplication.getInstance().getServices(false);
    }

    /**
     * Returns the wrapper at once, before the fetch finishes, so early readers see the XML
     * defaults or previously activated values. A fetch is skipped by Firebase if the last one was
     * under 3600 seconds ago. After a successful fetch, activation is followed by a sticky
     * REMOTE_CONFIG settings change so subscribers re-read their values.
     */
    private RemoteConfig initRemoteConfig() {
        final FirebaseRemoteConfig firebaseRemoteConfig = getFirebaseRemoteConfig();
        final FirebaseRemoteConfigSettings settings =
                new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(3600)
                        .build();
        firebaseRemoteConfig.setConfigSettingsAsync(settings);

        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        firebaseRemoteConfig.fetch().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Timber.d("Fetch Succeeded");
                firebaseRemoteConfig.activate().addOnCompleteListener(task2 ->
                        postSettingsChangeEvent(SettingsChangeEvent.Reason.REMOTE_CONFIG));
            }
            else {
                Timber.w("Fetch failed");
            }
        });
        return new RemoteConfig(firebaseRemoteConfig);
    }

    /**
     * The calls run in a fixed order inside one try, so a NotLoggedInException from any of them
     * silently skips the services after it.
     */
    private void keepSynced(boolean keepSynced) {
        try {
            bountyService.keepSynced(keepSynced);
            userService.keepSynced(keepSynced);
            chatService.keepSynced(keepSynced);
            systemService.keepSynced(keepSynced);
        }
        catch (BaseService.NotLoggedInException ignored) {
        }
    }

    public Services(Context context, FirebaseApp firebaseApp) {
        this.context = context;
        this.firebaseApp = firebaseApp;
        this.clientId = AppUtil.getClientId(context);
        userService = new UserService(this);
        groupService = new GroupService(this);
        bountyService = new BountyService(this);
        responseService = new ResponseService(this);
        chatService = new ChatService(this);
        systemService = new SystemService(this);
        storageService = new StorageService(this);
        edgeAPI = new EdgeAPI(this, AppUtil.getApiBaseUrl(context));

        // The flag is true only when this system setting reads "true" in any case; an absent or
        // other value gives false.
        final String testLab = Settings.System.getString(context.getContentResolver(), "firebase.test.lab");
        runningInTestLab = testLab != null && Boolean.parseBoolean(testLab);
    }

    public void cleanup() {

    }

    public String getAgent() {
        // Lazily computed; the reference itself is stored as a marker for a cached null
        Object agent = this.agent.get();
        if (agent == null) {
            // The value is re-read under the lock so that only the first thread to get here builds
            // it and the others reuse that result.
            synchronized (this.agent) {
                agent = this.agent.get();
                if (agent == null) {
                    agent = AppUtil.buildAgentString();
                    if (agent == null)
                        agent = this.agent;
                    this.agent.set(agent);
                }
            }
        }
        // Maps the stored marker back to null, so buildAgentString() runs at most once even when
        // it yields null.
        return (String) (agent != this.agent ? agent : null);
    }

    public BountyService getBountyService() {
        return bountyService;
    }

    public ResponseService getResponseService() {
        return responseService;
    }

    public ChatService getChatService() {
        return chatService;
    }

    public String getClientId() {
        return clientId;
    }

    public Context getContext() {
        return context;
    }

    public FirebaseUser getCurrentUser() {
        return getFirebaseAuth().getCurrentUser();
    }

    public EdgeAPI getEdgeAPI() {
        return edgeAPI;
    }

    public FirebaseApp getFirebaseApp() {
        return firebaseApp;
    }

    public FirebaseAuth getFirebaseAuth() {
        return FirebaseAuth.getInstance(getFirebaseApp());
    }

    FirebaseDatabase getFirebaseDatabase() {
        return FirebaseDatabase.getInstance(getFirebaseApp());
    }

    public FirebaseMessaging getFirebaseMessaging() {
        return getFirebaseApp().get(FirebaseMessaging.class);
    }

    FirebaseStorage getFirebaseStorage() {
        return FirebaseStorage.getInstance(getFirebaseApp());
    }

    public GroupService getGroupService() {
        return groupService;
    }

    /**
     * Built once from the user's saved sport info, or from a default SportInfo when that is null;
     * nothing in this class replaces it afterwards, so later settings changes do not rebuild it.
     */
    public ISportsService getISportsService() {
        Object iSportsService = this.iSportsService.get();
        if (iSportsService == null) {
            synchronized (this.iSportsService) {
                iSportsService = this.iSportsService.get();
                if (iSportsService == null) {
                    iSportsService = new ISportsService(ObjectUtil.firstNonNull(getUserService().getSettings().getSportInfo(), new BaseSettings.SportInfo()));
                    this.iSportsService.set(iSportsService);
                }
            }
        }
        return (ISportsService) (iSportsService != this.iSportsService ? iSportsService : null);
    }

    public RemoteConfig getRemoteConfig() {
        Object remoteConfig = this.remoteConfig.get();
        if (remoteConfig == null) {
            synchronized (this.remoteConfig) {
                remoteConfig = this.remoteConfig.get();
                if (remoteConfig == null) {
                    remoteConfig = initRemoteConfig();
                    if (remoteConfig == null)
                        remoteConfig = this.remoteConfig;
                    this.remoteConfig.set(remoteConfig);
                }
            }
        }
        return (RemoteConfig) (remoteConfig != this.remoteConfig ? remoteConfig : null);
    }

    public StorageService getStorageService() {
        return storageService;
    }

    public SystemService getSystemService() {
        return systemService;
    }

    public UserService getUserService() {
        return userService;
    }

    /**
     * Means Firebase Auth currently holds a user for this FirebaseApp.
     */
    public boolean isLoggedInUser() {
        return getCurrentUser() != null;
    }

    public boolean isRunningInTestLab() {
        return runningInTestLab;
    }

    /**
     * Registering first matters: as a sticky subscriber, onAuthenticatedUser receives any
     * already-posted FirebaseUser during register(), before the sub-services below are
     * initialized. The INIT event goes out last, once every listed service has run init().
     */
    public void init() {
        EventBus.getDefault().register(this);
        userService.init();
        groupService.init();
        bountyService.init();
        chatService.init();
        systemService.init();
        postSettingsChangeEvent(SettingsChangeEvent.Reason.INIT);
    }

    /**
     * A null user does nothing here, so syncing is not turned off by this handler; for a real user
     * it enables keep-synced on the sub-services, tags Branch with the uid and sets up presence.
     */
    @Subscribe(sticky = true)
    public void onAuthenticatedUser(FirebaseUser user) {
        Timber.i("user=%s", user);
        if (user != null) {
            keepSynced(true);
            final Branch branch = Branch.getInstance();
            // setIdentity is skipped when no Branch instance exists.
            if (branch != null)
                branch.setIdentity(user.getUid());
            getUserService().setupPresence();
        }
    }

    /**
     * Sticky, so subscribers that register later still receive the latest reason.
     */
    void postSettingsChangeEvent(SettingsChangeEvent.Reason reason) {
        EventBus.getDefault().postSticky(new SettingsChangeEvent(reason));
    }

    public void refreshClientId() {
        this.clientId = AppUtil.getClientId(context);
    }

    /**
     * The callback gets the sign-out result whether or not it succeeded; the cleanup steps run
     * only on success.
     */
    public void signOut(BaseService.Consumer<Boolean> onCompleteCallback) {
        userService.signOut(success -> {
            if (success) {
                Branch.getInstance().logout();
                Analytics.logout();
                final EventBus bus = EventBus.getDefault();
                bus.post(new SignoutEvent());
                // Clearing sticky events drops the last FirebaseUser and settings change, so a
                // subscriber registering later is not handed the signed-out user. The SIGN_OUT
                // change that follows is posted non-sticky, so only subscribers present now see
                // it.
                bus.removeAllStickyEvents();
                bus.post(new SettingsChangeEvent(SettingsChangeEvent.Reason.SIGN_OUT));
            }
            onCompleteCallback.accept(success);
        });
    }
}
