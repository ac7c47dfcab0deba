/*
 * Central system-level service: it tracks network connectivity, watches the system info and system
 * settings database paths and copies their values into the user's settings, and caches currency
 * exchange rates and geo-IP data. It also builds search filter strings and index names from the
 * current user's search info, throttles activity updates, queues push notifications and wraps
 * several edge API calls as tasks. init() must run to start connectivity monitoring and both
 * database monitors. The connectivity state is kept in connected, lastConnectedAt, inForeground
 * and connectionDebounceCallback. A delayed "still offline" event is posted after 30 seconds
 * without a connection while the app is in the foreground.
 */
package co.fenlafen.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import androidx.annotation.NonNull;

import co.fenlafen.android.events.ConnectivityEvent;
import co.fenlafen.android.events.FgBgSwitchEvent;
import co.fenlafen.android.events.SettingsChangeEvent;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.CompanySettings;
import co.fenlafen.android.model.Currency;
import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.model.Filter;
import co.fenlafen.android.model.GeoIPInfo;
import co.fenlafen.android.model.IdentityMode;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.model.Search;
import co.fenlafen.android.model.SearchInfo;
import co.fenlafen.android.model.SystemInfo;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.MiscStringUtils;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lombok.Data;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class SystemService extends BaseService {

    /**
     * Runs the 30-second offline check; the no-argument Handler binds to the looper of the thread
     * that constructs the service.
     */
    private final Handler handler = new Handler();
    /**
     * Pairs a model class, a reference supplier and a callback; nothing is watched until init()
     * calls monitor().
     */
    private final ValueMonitor<SystemInfo> systemInfoMonitor;
    private final ValueMonitor<CompanySettings> systemSettingsMonitor;
    private final ExchangeRatesAPI exchangeRatesAPI;
    /**
     * Keyed by "FROM-TO" currency names, for example "USD-EUR"; entries are replaced on refresh
     * and kept after they expire, so they can serve as a fallback.
     */
    private final Map<String, FxRate> exchangeRates;

    /**
     * Set only by a successful geo-IP lookup and then returned directly to later callers.
     */
    private GeoIPInfo geoIPInfo;
    /**
     * Wall-clock milliseconds of the most recent connected report; stays 0 until the first one.
     */
    private long lastConnectedAt;
    private boolean connected;
    /**
     * Set from FgBgSwitchEvent; an offline check is scheduled only while this is true.
     */
    private boolean inForeground;
    /**
     * Non-null exactly while an offline check is pending, which keeps at most one scheduled at a
     * time.
     */
    private Runnable connectionDebounceCallback;

    /*
     * Constructor
     */

    SystemService(Services services) {
        super(services);

        systemInfoMonitor = new ValueMonitor<>(SystemInfo.class, this::getSystemInfoRef, this::onSystemInfo);
        systemSettingsMonitor = new ValueMonitor<>(CompanySettings.class, this::getSystemSettingsRef, this::onSystemSettings);
        exchangeRatesAPI = new ExchangeRatesAPI();
        exchangeRates = new HashMap<>();
    }

    /*
     * Internal implementation
     */

    private DatabaseReference getSystemInfoRef() {
        return getDBRef("system/info");
    }

    private DatabaseReference getSystemSettingsRef() {
        return getDBRef("system/system/settings");
    }

    private void initConnectivityMonitoring() {
        // The monitoring source comes from remote config; each branch ends in onConnection calls,
        // either immediately or from a listener.
        switch (getServices().getRemoteConfig().getConnectivityMethod()) {
            case ANDROID:
                Timber.i("Initializing android-based connectivity monitoring...");
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.wifi.STATE_CHANGE");
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                getContext().registerReceiver(networkStatusBroadcastReceiver, intentFilter);
                break;

            case FIREBASE:
                Timber.i("Initializing firebase-based connectivity monitoring...");
                // ".info/connected" is Firebase's built-in location that reports whether this
                // client is connected to the database server.
                getDBRef(".info/connected").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        Timber.e("Listening for presence was canceled!");
                    }

                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        notifyConnection(DataUtils.getValue(dataSnapshot, Boolean.class).booleanValue());
                    }
                });
                break;

            case NONE:
                Timber.i("Initializing without connectivity monitoring...");
                // With no monitoring the app is treated as permanently connected: one call sets
                // connected and lastConnectedAt and posts a single online event.
                onConnection(true);
                break;
        }
    }

    /**
     * Both the broadcast receiver and the Firebase listener report through here into onConnection.
     */
    private void notifyConnection(boolean isConnected) {
        onConnection(isConnected);
    }

    /**
     * Posts a sticky ConnectivityEvent(isConnected, false) on every call. A reconnect cancels a
     * pending offline check. A loss while in the foreground schedules one. Example: drop at t=0
     * and reconnect at t=10s, so the check is removed and no delayed event appears; if the
     * connection stays down until t=30s, ConnectivityEvent(false, true) is posted as well.
     */
    private void onConnection(boolean isConnected) {
        connected = isConnected;
        if (isConnected) {
            lastConnectedAt = System.currentTimeMillis();
        }
        if (isConnected) {
            if (connectionDebounceCallback != null) {
                handler.removeCallbacks(connectionDebounceCallback);
                connectionDebounceCallback = null;
            }
        } else {
            if (inForeground && connectionDebounceCallback == null) {
                connectionDebounceCallback = () -> {
                    // Cleared first so that a later loss can schedule a fresh check.
                    connectionDebounceCallback = null;
                    if (!connected) {
                        EventBus.getDefault().postSticky(new ConnectivityEvent(false,true));
                    }
                };
                handler.postDelayed(connectionDebounceCallback, TimeUnit.SECONDS.toMillis(30));
            }
        }
        // Sticky, so subscribers that register later still receive the latest connectivity state.
        EventBus.getDefault().postSticky(new ConnectivityEvent(isConnected, false));
    }

    private void onSystemInfo(SystemInfo systemInfo) {
        // Replaces only the system info part of the user settings, tagged with the SYSTEM_SETTINGS
        // reason.
        getServices().getUserService().updateSettings(SettingsChangeEvent.Reason.SYSTEM_SETTINGS, settings -> settings.setSystemInfo(systemInfo));
    }

    private void onSystemSettings(CompanySettings systemSettings) {
        getServices().getUserService().updateSettings(SettingsChangeEvent.Reason.SYSTEM_SETTINGS, settings -> settings.setSystemSettings(systemSettings));
    }

    /*
     * Public API
     */

    public String getDefaultFilters() {
        // With no object types this yields only the bucket clause, for example "searchBucketKey:
        // b1".
        return getMandatoryFilters();
    }

    public Task<EdgeApiData.GetFiltersResult> getFilters(Lists.ListDef listDef, BaseSettings.MarketMode marketMode, Filter filter, @NonNull Consumer<Result<EdgeApiData.GetFiltersResult>> completionConsumer) {
        // Same pattern as the other edge calls: the API call becomes a Task, the consumer is
        // attached to its completion, and the Task is returned.
        return addConsumer(toTask(getServices().getEdgeAPI().getFilters(listDef, marketMode, filter)), completionConsumer);
    }

    /**
     * Returns a cached rate younger than 10 minutes. Otherwise it fetches synchronously with
     * execute(), blocking the calling thread, and caches any nonzero result. A failed request, an
     * IOException, or a missing or zero rate falls back to the stale cached rate, or null if none
     * exists. Example: USD-EUR cached 12 minutes ago and the fetch fails, so the 12-minute-old
     * rate is returned.
     */
    public BigDecimal getFxRate(Currency fromCurrency, Currency toCurrency) {
        String key = fromCurrency.name() + "-" + toCurrency.name();
        FxRate fxRate = exchangeRates.get(key);
        if (fxRate != null && !fxRate.isExpired()) {
            return fxRate.getRate();
        }

        Call<ExchangeRatesAPI.Rates> call = exchangeRatesAPI.latest(fromCurrency, toCurrency);
        try {
            Response<ExchangeRatesAPI.Rates> response = call.execute();
            if (response.isSuccessful()) {
                // The response maps target currency names to rates, so the lookup uses
                // toCurrency.name().
                Double newRate = response.body().rates.get(toCurrency.name());
                if (newRate != null && newRate != 0.0) {
                    fxRate = new FxRate(fromCurrency, toCurrency, BigDecimal.valueOf(newRate));
                    exchangeRates.put(key, fxRate);
                    return fxRate.getRate();
                }
            }
        } catch (IOException unused) {
            // ignored, try using previous value if available
        }

        // Here fxRate is still the expired cache entry, if there was one.
        return fxRate != null ? fxRate.getRate() : null;
    }

    /**
     * A cached value is delivered synchronously. Otherwise the request is enqueued and the
     * consumer runs only for a successful response with a non-null body. On failure it is never
     * called; the failure is only logged. Calls made before the first result arrives each start
     * their own request.
     */
    public void getGeoIPInfo(Consumer<GeoIPInfo> complete) {
        if (this.geoIPInfo != null) {
            complete.accept(geoIPInfo);
        } else {
            Callback<GeoIPInfo> callback = new Callback<GeoIPInfo>() {
                @Override
                public final void onFailure(@NotNull Call<GeoIPInfo> call, @NotNull Throwable throwable) {
                    Timber.w("Cannot get IP base info: %s", throwable.getMessage());
                }

                @Override
                public final void onResponse(@NotNull Call<GeoIPInfo> call, @NotNull Response<GeoIPInfo> response) {
                    if (response.isSuccessful()) {
                        GeoIPInfo geoIPInfo = response.body();
                        if (geoIPInfo != null) {
                            SystemService.this.geoIPInfo = geoIPInfo;
                            complete.accept(SystemService.this.geoIPInfo);
                        }
                    }
                }
            };

            getServices().getEdgeAPI().fetchGeoIPInfo().enqueue(callback);
        }
    }

    public long getLastConnectedAt() {
        return lastConnectedAt;
    }

    /**
     * Example: bucket key "b1" with types A and B gives "searchBucketKey: b1 AND objectType: A OR
     * objectType: B". Without user data the literal "xxx" stands in as the bucket key.
     */
    public String getMandatoryFilters(Search.SearchObjectType... types) {
        SearchInfo searchInfo = getSearchInfo();

        List<String> objectTypesFilter = new ArrayList<>();
        for (Search.SearchObjectType objectType : types) {
            objectTypesFilter.add("objectType: " + objectType);
        }

        return "searchBucketKey: " + (searchInfo != null ? searchInfo.getBucketKey() : "xxx") + (!objectTypesFilter.isEmpty() ? " AND " + MiscStringUtils.join(objectTypesFilter, " OR ") : "");
    }

    public String getSearchIndex() {
        return getSearchIndex(null);
    }

    public String getSearchIndex(Search.SearchObjectType searchObjectType) {
        // Debug builds select the DEVEL index and other builds PROD; the result is null until user
        // data with search info is loaded.
        String environment = AppUtil.isDebugMode() ? "DEVEL" : "PROD";
        SearchInfo searchInfo = getSearchInfo();
        return searchInfo != null ? searchInfo.getIndexName(environment, searchObjectType) : null;
    }

    public SearchInfo getSearchInfo() {
        // Depends on the user service's optional user data, so it is null before that data is
        // available.
        UserData myUserData = getServices().getUserService().getMyUserDataOpt();
        return myUserData != null ? myUserData.getSearchInfo() : null;
    }

    @Override
    void init() {
        initConnectivityMonitoring();
        systemInfoMonitor.monitor();
        systemSettingsMonitor.monitor();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Affects only the system/info reference, not the settings path.
     */
    void keepSynced(boolean keepSynced) {
        DatabaseReference ref = getSystemInfoRef();
        ref.keepSynced(keepSynced);
    }

    public Task<EdgeApiData.ListBadgesResult> listBadges(@NonNull Bounty bounty, @NonNull Consumer<Result<EdgeApiData.ListBadgesResult>> completionConsumer) {
        return addConsumer(toTask(getServices().getEdgeAPI().listBadges(bounty.getTypeAsEnum())), completionConsumer);
    }

    public Task<EdgeApiData.ListPromotionsResult> listPromotions(@NonNull Bounty bounty, @NonNull Consumer<Result<EdgeApiData.ListPromotionsResult>> completionConsumer) {
        return addConsumer(toTask(getServices().getEdgeAPI().listPromotions(bounty.getTypeAsEnum())), completionConsumer);
    }

    /**
     * Being sticky, it receives the last foreground/background switch as soon as it registers.
     * Returning to the foreground while offline reruns onConnection(false), which schedules the
     * offline check and reposts the event. Going to the background leaves any pending check in
     * place.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = true)
    public void on(FgBgSwitchEvent event) {
        inForeground = !event.isBkgnd();
        if (inForeground && !isConnected()) {
            onConnection(isConnected());
        }
    }

    public Task<EdgeApiData.ResolveAttachmentResult> resolveAttachment(@NonNull URL url, @NonNull Consumer<Result<EdgeApiData.ResolveAttachmentResult>> completionConsumer) {
        return addConsumer(toTask(getServices().getEdgeAPI().resolveAttachment(url)), completionConsumer);
    }

    /**
     * Throttles sends to one per 60 minutes, or one per minute in debug builds, using a timestamp
     * kept through AppUtil. Example: last sent 45 minutes ago in release, so the call is skipped
     * and logs 2700 seconds. The timestamp is updated only after a send.
     */
    public void sendActivityUpdate() {
        long lastActivityUpdateAt = AppUtil.getLastActivityUpdateAt(getContext());
        long now = System.currentTimeMillis();
        long sinceLastActivityUpdate = now - lastActivityUpdateAt;
        if (sinceLastActivityUpdate < TimeUnit.MINUTES.toMillis(AppUtil.isDebugMode() ? 1 : 60)) {
            Timber.i("Last update send %d seconds ago, skipping", sinceLastActivityUpdate / 1000L);
        } else {
            getServices().getUserService().sendActivityUpdate();
            AppUtil.setLastActivityUpdateAt(getContext(), now);
        }
    }

    public void sendPushNotification(IdentityMode.IdentityType identityType, String targetSpec, String message) {
        // Queued as alternating key/value strings under the PUSH_NOTIFICATION action.
        addToQueue(QueueAction.PUSH_NOTIFICATION, "identityType", identityType.toString(), "targetSpec", targetSpec, "message", message);
    }

    /*
     * Support classes
     */

    private final BroadcastReceiver networkStatusBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without extras are ignored entirely.
            if (intent.getExtras() != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
                if (networkInfo != null) {
                    Timber.i("Network %s connected, with subtype: %s", networkInfo.getTypeName(), networkInfo.getSubtypeName());
                }
                boolean connected = networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
                boolean noConnectivity = intent.getExtras().getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                // Reports only a confirmed connection or an explicit no-connectivity flag; other
                // states, such as connecting, leave the previous state unchanged.
                if (connected || noConnectivity) {
                    notifyConnection(connected);
                }
            }
        }
    };

    @Data
    private static class FxRate {

        private final Currency from;
        private final Currency to;

        private final BigDecimal rate;

        private final long readAt;

        public FxRate(Currency from, Currency to, BigDecimal rate) {
            this.readAt = System.currentTimeMillis();
            this.from = from;
            this.to = to;
            this.rate = rate;
        }

        boolean isExpired() {
            // A rate counts as expired once more than 10 minutes have passed since it was read.
            return System.currentTimeMillis() - readAt > TimeUnit.MINUTES.toMillis(10);
        }
    }

    /**
     * Selected through remote config when initConnectivityMonitoring runs.
     */
    public enum ConnectivityMethod {
        NONE,
        ANDROID,
        FIREBASE
    }
}
