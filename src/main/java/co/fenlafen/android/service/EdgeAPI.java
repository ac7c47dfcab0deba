/*
 * Builds a lazily created Retrofit client for the edge backend and wraps each endpoint in a method
 * that returns an unexecuted Call. Every request goes through the same OkHttp chain. The first
 * interceptor sets the User-Agent, the second adds the client id and a Firebase ID-token bearer
 * header, and a third logs traffic in debug mode. The wrappers turn enums, carts, filters and
 * dates into the strings the endpoints expect. Several wrappers pick a QueueAction to fill the
 * shared requests/{action} path. The Services object supplies the context, agent, client id and
 * current Firebase user.
 */
package co.fenlafen.android.service;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.isports.ISports;
import co.fenlafen.android.model.Application;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.ChatRoom;
import co.fenlafen.android.model.DistributionTargetsResult;
import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.model.Filter;
import co.fenlafen.android.model.GeoIPInfo;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.model.LookupType;
import co.fenlafen.android.model.NewCardInfo;
import co.fenlafen.android.model.PayeeCandidates;
import co.fenlafen.android.model.Rankings;
import co.fenlafen.android.model.ShoppingCart;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserAuth;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.JsonUtils;
import co.fenlafen.android.util.ObjectUtil;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Credentials;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import timber.log.Timber;

/**
 * The facade callers use; each wrapper builds the Retrofit Call through getService(), so nothing
 * is sent until the caller executes or enqueues it.
 */
public class EdgeAPI {
    /**
     * Holds null until first use, then either the created Service or this AtomicReference itself
     * as a marker that creation gave null; typed as Object so the marker fits.
     */
    private final AtomicReference<Object> service = new AtomicReference<>();
    private final Services services;
    /**
     * Retrofit resolves every path in Service against this URL; because all those paths begin with
     * a slash, they replace any path part of the base URL and keep only its scheme, host and port.
     */
    @NotNull private final String baseUrl;

    public EdgeAPI(Services services, @NotNull String baseUrl) {
        // Fails fast on a null base URL; services is not checked here, but getContext, getJwt and
        // the interceptors dereference it later.
        Objects.requireNonNull(baseUrl, "baseUrl is marked non-null but is null");
        this.services = services;
        this.baseUrl = baseUrl;
    }

    /**
     * Called at most once per instance, from getService under its lock, so every Call shares one
     * OkHttpClient and its connection pool.
     */
    private Service createService() {
        // OkHttp runs application interceptors in the order added: the User-Agent one first, then
        // credentials, then logging, so the logger sees the final headers including Authorization.
        final OkHttpClient.Builder client = new OkHttpClient.Builder()
            .addInterceptor(new UserAgentInterceptor())
            .addInterceptor(new CredentialsInterceptor())
            .readTimeout(20, TimeUnit.SECONDS);

        // The logger is attached only in debug builds, so release builds never write URLs or
        // headers to the log.
        if (AppUtil.isDebugMode()) {
            client.addInterceptor(new LoggingInterceptor());
        }

        final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            .client(client.build())
            .build();

        return retrofit.create(Service.class);
    }

    private Context getContext() {
        return services.getContext();
    }

    /**
     * Double-checked lazy creation: the unsynchronized read serves the common case, and the second
     * read inside the lock stops two threads from each building a client.
     */
    private Service getService() {
        Object s = service.get();
        if (s == null) {
            synchronized (service) {
                s = service.get();
                if (s == null) {
                    s = createService();
                    // Storing the reference itself instead of null marks creation as attempted, so
                    // a null result is not retried on every call.
                    if (s == null) s = service;
                    service.set(s);
                }
            }
        }

        // Maps the marker back to null, so in that case callers get null and the wrapper methods
        // would throw a NullPointerException when they call through it.
        return s == service ? null : (Service)s;
    }

    public Call<NewCardInfo> addCard(final String cardId, final String cardholderName, final String cardNumber,
        final Integer expMonth, final Integer expYear, final String cvc) {
        return getService().addCard(cardId, cardholderName, cardNumber, expMonth, expYear, cvc);
    }

    public Call<EdgeApiData.AnswerCallResult> answerCall(@NonNull final String bountyId,
        final String roomId) {
        return getService().answerCall(bountyId, roomId);
    }

    public Call<EdgeApiData.ReferralCodeResult> applyReferralCode(@NonNull final String code) {
        return getService().applyReferralCode(code);
    }

    /**
     * Passes Basic credentials as an explicit Authorization header, so CredentialsInterceptor sees
     * that header already present and does not add the bearer token; deviceSecret is null, which
     * Retrofit leaves out of the query.
     */
    public Call<UserAuth> authenticate(final String user, final String password) {
        final String deviceId = AppUtil.getDeviceId(getContext());
        final String credentials = Credentials.basic(user, password);
        final String clientId = AppUtil.getClientId(getContext());
        return getService().authenticate(clientId, user, credentials, deviceId, null);
    }

    public Call<EdgeApiData.OrderSummaryResult> calculateOrderSummary(final ShoppingCart cart) {
        // The cart id fills the path, and the whole cart travels as a JSON string in the form
        // field named cart; createOrder below sends the same pair to the order endpoint.
        return getService().calculateOrderSummary(cart.getId(), JsonUtils.toJson(cart));
    }

    public Call<EdgeApiData.OrderResult> createOrder(final ShoppingCart cart) {
        return getService().createOrder(cart.getId(), JsonUtils.toJson(cart));
    }

    public Call<EdgeApiData.ShareLinkResult> createShareLink(@NonNull final String bountyId) {
        return getService().createShareLink(bountyId);
    }

    public Call<EdgeApiData.DownloadReportResult> downloadReport(
        @NonNull final EdgeApiData.DownloadReportRequest request) {
        return getService().downloadReport(request);
    }

    /**
     * The action string becomes the path segment under /api/v1/events, and each map entry becomes
     * a query parameter.
     */
    public Call<Void> event(final QueueAction event, final Map<String, String> query) {
        return getService().event(event.getAction(), query);
    }

    /**
     * Varargs convenience that converts the arguments with ObjectUtil.toMapOfStrings and delegates
     * to the map overload.
     */
    public Call<Void> event(final QueueAction event, final Object... query) {
        return event(event, ObjectUtil.toMapOfStrings(query));
    }

    /**
     * Same action-plus-query shape as event, but it targets /api/v1/requests and parses the reply
     * as a generic JSON map.
     */
    public Call<Map<String, Object>> request(final QueueAction event, final Map<String, String> query) {
        return getService().request(event.getAction(), query);
    }

    /**
     * fetchBounty, listDistributionTargets, listPayeeCandidates, fetchRankings and fetchUser all
     * share the requests/{action} route, and the fixed QueueAction chooses which server operation
     * runs.
     */
    public Call<Bounty> fetchBounty(@NonNull final String bountyId, final Boolean mine) {
        return getService().fetchBounty(QueueAction.FETCH_BOUNTY.getAction(), bountyId, mine);
    }

    public Call<DistributionTargetsResult> listDistributionTargets(@NonNull final String bountyId,
        final String bountyType) {
        return getService().listDistributionTargets(QueueAction.LIST_BOUNTY_DISTRIBUTION_TARGETS.getAction(), bountyId, bountyType);
    }

    public Call<PayeeCandidates> listPayeeCandidates(@NonNull final String bountyId) {
        return getService().listPayeeCandidates(QueueAction.LIST_BOUNTY_PAYEE_CANDIDATES.getAction(), bountyId);
    }

    public Call<GeoIPInfo> fetchGeoIPInfo() {
        return getService().fetchGeoIPInfo();
    }

    /**
     * A non-null month is formatted as a four-digit year, a slash and a two-digit month; null
     * becomes the literal period "all".
     */
    public Call<Rankings> fetchRankings(final Date month, final Boolean full) {
        // Null means for all time.
        final String period = month != null ? DateFormat.format("yyyy/MM", month).toString() : "all";
        return getService().fetchRankings(QueueAction.FETCH_RANKINGS.getAction(), period, full);
    }

    public Call<User> fetchUser(@NonNull final String userId, final Boolean deanonymize) {
        return getService().fetchUser(QueueAction.FETCH_USER.getAction(), userId, deanonymize);
    }

    /**
     * A null bounty type yields a null query value, which Retrofit omits, so the server gets no
     * bountyType filter; listPromotions treats its argument the same way.
     */
    public Call<EdgeApiData.ListBadgesResult> listBadges(final Bounty.BountyType bountyType) {
        return getService().listBadges(bountyType != null ? bountyType.toString() : null);
    }

    public Call<EdgeApiData.ListPromotionsResult> listPromotions(final Bounty.BountyType bountyType) {
        return getService().listPromotions(bountyType != null ? bountyType.toString() : null);
    }

    public Call<EdgeApiData.CannedResponseResult> getCannedResponses(final String bountyId,
        final Bounty.BountyType bountyType, final ChatRoom.RoomType chatType) {
        // The lang parameter is the display name of the default locale's language in that locale,
        // such as "English", not an ISO code.
        return getService().getCannedResponses(bountyId, bountyType != null ? bountyType.toString() : null,
            chatType != null ? chatType.toString() : null, Locale.getDefault().getDisplayLanguage());
    }

    /**
     * Returns the full Authorization header value, or null when there is no signed-in user or the
     * token could not be fetched.
     */
    public String getCredentials() {
        final String jwt = getJwt();
        return jwt == null ? null : "Bearer " + jwt;
    }

    public Call<EdgeApiData.GetFiltersResult> getFilters(final Lists.ListDef listDef,
        final BaseSettings.MarketMode marketMode, final Filter filter) {
        // The locale is sent as Locale.toString(), for example en_US, and the filter as a JSON
        // string; listDef must be non-null because its id fills the path.
        return getService().getFilters(listDef.getId(), Locale.getDefault().toString(),
             marketMode != null ? marketMode.toString() : null,
             filter != null ? JsonUtils.toJson(filter) : null);
    }

    public Call<EdgeApiData.FollowResult> getFollowerUsers(@NonNull final String userId) {
        return getService().getFollowers(userId);
    }

    public Call<EdgeApiData.FollowResult> getFollowingUsers(@NonNull final String userId) {
        return getService().getFollowing(userId);
    }

    public Call<EdgeApiData.ISportsApiResult<List<ISports.MatchInfo>>> getFootballSchedule(
        final Long date, final List<String> leagueIdList, final String season, final String subLeagueId,
        final String stageId, final String matchId) {
        return getService().getFootballSchedule(date, leagueIdList, season, subLeagueId, stageId, matchId);
    }

    public Call<EdgeApiData.ISportsApiResult<List<ISports.EventsInfo>>> getFootballEvents(final Long date,
        final String matchId) {
        return getService().getFootballEvents(date, matchId);
    }

    public Call<EdgeApiData.ISportsApiResult<List<ISports.LineupInfo>>> getFootballLineups(final String matchId) {
        return getService().getFootballLineups(matchId);
    }

    public Call<EdgeApiData.ISportsApiResult<List<ISports.MatchInfo>>> getFootballLivescores() {
        return getService().getFootballLivescores();
    }

    public Call<EdgeApiData.ISportsApiResult<ISports.StandingsInfo>> getFootballStandings(final String leagueId,
        final String subLeagueId) {
        return getService().getFootballStandings(leagueId, subLeagueId);
    }

    public Call<EdgeApiData.ISportsApiResult<List<ISports.StatsInfo>>> getFootballStats(final Long date) {
        return getService().getFootballStats(date);
    }

    public Call<EdgeApiData.ISportsApiResult<List<ISports.TeamInfo>>> getFootballTeams(final String teamId) {
        return getService().getFootballTeams(teamId);
    }

    /**
     * Blocks the calling thread for up to 10 seconds, plus 3 more on retry. Tasks.await throws
     * IllegalStateException on the main thread, so from there both attempts fail and null is
     * returned. getIdToken(false) returns the cached token unless it has expired.
     */
    public String getJwt() {
        // On failure, retry once with a shorter timeout
        final FirebaseUser user = getServices().getCurrentUser();
        if (user != null) {
            try {
                // A timeout, interruption or task failure lands in the catch below rather than
                // propagating, so callers only ever see a token or null.
                final GetTokenResult token = Tasks.await(user.getIdToken(false), 10, TimeUnit.SECONDS);
                if (token != null) return token.getToken();
            } catch (Exception ex) {
                try {
                    final GetTokenResult token = Tasks.await(user.getIdToken(false), 3, TimeUnit.SECONDS);
                    if (token != null) return token.getToken();
                } catch (Exception ex1) {
                    Timber.w(ex, "Cannot fetch ID Token");
                }
            }
        }

        // Null here makes CredentialsInterceptor send the request without an Authorization header.
        return null;
    }

    public Call<EdgeApiData.LookupResult> getLookups(@NonNull LookupType lookupType) {
        return getService().getLookups(lookupType.toString());
    }

    public Call<EdgeApiData.MemberDeletePermissionResult> getPermissionForDeleteMember(@NonNull String group,
        @NonNull String userId) {
        return getService().getPermissionForDeleteMember(group, userId);
    }

    public Call<EdgeApiData.ResponseListResult> getResponseList(@NonNull Bounty.BountyType bountyType,
        final @Nullable String searchCriteria, final @Nullable List<Application.ApplicationStatus> applicationStatus,
        @Nullable Integer start, final @Nullable Integer length) {
        // Only the bounty type, search text, statuses, start and length come from the caller. The
        // other nullable parameters stay null and Retrofit omits them. unique is a primitive
        // boolean, so unique=false is always sent. Each status in the list becomes its own
        // applicationStatuses parameter.
        return getService().getResponseList(bountyType.name(),
            null,
            null,
            searchCriteria,
            null,
            null,
            applicationStatus,
            null,
            null,
            null,
            false,
            start,
            length,
            null);
    }

    public Services getServices() {
        return services;
    }

    public Call<EdgeApiData.SupportChartResult> getSupportChat(final String companyId, final String bountyId,
        final String productId) {
        return getService().getSupportChat(companyId, bountyId, productId);
    }

    public Call<EdgeApiData.UserInfoResult> getUserInfo() {
        return getService().getUserInfo();
    }

    public Call<EdgeApiData.UserTicketResult> getUserTickets(@NonNull String userId) {
        return getService().getUserTickets(userId);
    }

    public Call<EdgeApiData.UserTicketHistoryResult> getUserTicketsHistory(@NonNull String userId,
        @NonNull String ticketId) {
        return getService().getUserTicketsHistory(userId, ticketId);
    }

    public Call<EdgeApiData.SupportChartResult> handleSupportRequest(final String roomId, final String msgId) {
        return getService().handleSupportRequest(roomId, msgId);
    }

    /**
     * cacheLevel fills the {state} path segment, and a null timeout drops the timeout query
     * parameter.
     */
    public Call<Void> isUserExist(@NonNull String userId, @NonNull String cacheLevel,
        @Nullable Long waitTimeoutMsecs) {
        return getService().isUserExist(userId, cacheLevel, waitTimeoutMsecs);
    }

    public Call<EdgeApiData.PlaceCallResult> placeCall(@NonNull final String bountyId) {
        return getService().placeCall(bountyId);
    }

    /**
     * The URL is sent as a query parameter, which Retrofit percent-encodes, so characters such as
     * ? or & inside it do not split the outer query.
     */
    public Call<EdgeApiData.ResolveAttachmentResult> resolveAttachment(@NonNull URL url) {
        return getService().resolveAttachment(url.toString());
    }

    public Call<Void> updateNotificationState(@NonNull String userId,
        @NonNull EdgeApiData.UpdateNotificationRequest request) {
        return getService().updateNotificationState(userId, request);
    }

    public Call<Void> useUserTicket(@NonNull String userId, EdgeApiData.UseUserTicketRequest request) {
        return getService().useUserTicket(userId, request);
    }

    public Call<EdgeApiData.ValidateAddressResult> validateAddress(@NonNull UserData.Address address) {
        return getService().validateAddress(address);
    }

    public Call<Void> validateUserTicket(@NonNull String userId,
        @NonNull EdgeApiData.ValidateUserTicketRequest request) {
        return getService().validateUserTicket(userId, request);
    }

    /**
     * Logs each request's URL and headers and then the response headers with the elapsed time.
     */
    static class LoggingInterceptor implements Interceptor {
        @Override
        @NotNull
        public Response intercept(@NonNull Chain chain) throws IOException {
            final Request request = chain.request();

            // nanoTime is used for the interval because it is monotonic and unaffected by
            // wall-clock changes.
            final long t1 = System.nanoTime();
            // Keep the bearer token out of the log
            Timber.i("API: Sending request %s on %s%n%s", request.url(), chain.connection(),
                request.headers().newBuilder().removeAll("Authorization").build());

            // The call blocks until the rest of the chain returns, so the two timestamps bracket
            // the whole network round trip.
            final Response response = chain.proceed(request);

            final long t2 = System.nanoTime();
            // Nanoseconds divided by 1e6 give milliseconds, for example 12,345,678 ns logs as
            // 12.3ms.
            Timber.i("API: Received response for %s in %.1fms%n%s", response.request().url(), (t2 - t1) / 1e6d,
                response.headers());

            return response;
        }
    }

    /**
     * An inner, non-static class because it reads the agent string from the enclosing instance's
     * Services on every request.
     */
    public class UserAgentInterceptor implements Interceptor {
        @Override
        @NotNull
        public Response intercept(@NonNull Chain chain) throws IOException {
            Request originalRequest = chain.request();

            // The request keeps the headers it already had, with any User-Agent replaced. This
            // interceptor is added before CredentialsInterceptor, so the client id and
            // Authorization headers are added after this. addUnsafeNonAscii lets an agent string with non-ASCII characters
            // through, where Headers.Builder.add would throw.
            Request requestWithUserAgent = originalRequest.newBuilder()
                .headers(originalRequest.headers().newBuilder().removeAll("User-Agent")
                    .addUnsafeNonAscii("User-Agent",getServices().getAgent()).build())
                .build();

            return chain.proceed(requestWithUserAgent);
        }
    }

    /**
     * Adds the per-client and per-user identification to every request; it runs on the thread
     * executing the call, so the token lookup blocks there.
     */
    public class CredentialsInterceptor implements Interceptor {
        @Override
        @NotNull
        public Response intercept(@NonNull Chain chain) throws IOException {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();

            // header() replaces any existing value, and an empty or null client id leaves the
            // request without the header.
            String clientId = getServices().getClientId();
            if (!StringUtils.isEmpty(clientId)) {
                requestBuilder.header("X-edge-client-id", clientId);
            }

            // The token is fetched for every request, even one that already carries Authorization.
            // An existing header is kept, as with the Basic credentials from authenticate, and an
            // empty or null token adds nothing.
            String credentials = getCredentials();
            if (original.header("Authorization") == null && !TextUtils.isEmpty(credentials)) {
                requestBuilder.header("Authorization", credentials);
            }

            return chain.proceed(requestBuilder.build());
        }
    }

    public interface Service {
        /**
         * Form-encoded, so the card fields go in the POST body rather than in the URL.
         */
        @FormUrlEncoded
        @POST("/api/v1/cards/{cardId}")
        Call<NewCardInfo> addCard(
            @Path("cardId") String cardId,
            @Field("cardholderName") String cardholderName,
            @Field("cardNumber") String cardNumber,
            @Field("expMonth") Integer expMonth,
            @Field("expYear") Integer expYear,
            @Field("cvc") String cvc
        );

        @POST("/api/v1/bounties/{bountyId}/calls/answer")
        Call<EdgeApiData.AnswerCallResult> answerCall(
            @Path("bountyId") String bountyId,
            @Query("roomId") String roomId
        );

        @POST("/api/v1/referrals")
        Call<EdgeApiData.ReferralCodeResult> applyReferralCode(
            @Query("code") String code
        );

        @GET("/api/v1/clients/{client}/users/{user}/auth")
        Call<UserAuth> authenticate(
            @Path("client") String clientId,
            @Path("user") String user,
            @Header("Authorization") String credentials,
            @Query("deviceId") String deviceId,
            @Query("deviceSecret") String deviceSecret
        );

        /**
         * Form encoding carries the cart JSON as a single field value, so the server must parse
         * that field as JSON.
         */
        @FormUrlEncoded
        @POST("/api/v1/shoppingcart/{cartId}/summary")
        Call<EdgeApiData.OrderSummaryResult> calculateOrderSummary(
            @Path("cartId") String cartId,
            @Field("cart") String cart
        );

        @FormUrlEncoded
        @POST("/api/v1/shoppingcart/{cartId}/order")
        Call<EdgeApiData.OrderResult> createOrder(
            @Path("cartId") String cartId,
            @Field("cart") String cart
        );

        @GET("/api/v1/bounties/{bountyId}/shares")
        Call<EdgeApiData.ShareLinkResult> createShareLink(
            @Path("bountyId") String bountyId
        );

        @POST("/download/report")
        Call<EdgeApiData.DownloadReportResult> downloadReport(
            @Body EdgeApiData.DownloadReportRequest request
        );

        /**
         * The result type is Void, so the response body is ignored and only the status reaches the
         * caller.
         */
        @GET("/api/v1/events/{action}")
        Call<Void> event(@Path("action") String action, @QueryMap Map<String, String> query);

        /**
         * Several methods below map to this same GET route with different query parameters and
         * result types; the action value decides what the server returns.
         */
        @GET("/api/v1/requests/{action}")
        Call<Bounty> fetchBounty(@Path("action") String action,
            @Query("bountyId") String bountyId, @Query("mine") Boolean mine);

        @GET("/api/v1/geoip")
        Call<GeoIPInfo> fetchGeoIPInfo();

        @GET("/api/v1/requests/{action}")
        Call<Rankings> fetchRankings(@Path("action") String action,
            @Query("period") String period, @Query("full") Boolean full);

        @GET("/api/v1/requests/{action}")
        Call<User> fetchUser(@Path("action") String action,
            @Query("userId") String userId, @Query("deanonymize") Boolean deanonymize);

        /**
         * Used by getCannedResponses, which fills lang with a language display name.
         */
        @GET("/api/v1/replies/smart")
        Call<EdgeApiData.CannedResponseResult> getCannedResponses(
            @Query("bountyId") String bountyId,
            @Query("bountyType") String bountyType,
            @Query("chatType") String chatType,
            @Query("lang") String lang
        );

        @GET("/api/v1/filters/{listId}")
        Call<EdgeApiData.GetFiltersResult> getFilters(@Path("listId") String listId,
            @Query("locale") String locale,
            @Query("marketMode") String marketMode,
            @Query("filter") String filter);

        @GET("/api/v1/users/{userId}/followers")
        Call<EdgeApiData.FollowResult> getFollowers(@Path("userId") String userId);

        @GET("/api/v1/users/{userId}/following")
        Call<EdgeApiData.FollowResult> getFollowing(@Path("userId") String userId);

        /**
         * leagueIdList expands to one leagueId parameter per element; a null or empty list sends
         * none.
         */
        @GET("/api/v1/isports/football/schedule")
        Call<EdgeApiData.ISportsApiResult<List<ISports.MatchInfo>>> getFootballSchedule(
            @Query("date") Long date, final @Query("leagueId") List<String> leagueIdList,
            @Query("season") String season, @Query("subLeagueId") String subLeagueId,
            @Query("stageId") String stageId, @Query("matchId") String matchId);

        @GET("/api/v1/isports/football/events")
        Call<EdgeApiData.ISportsApiResult<List<ISports.EventsInfo>>> getFootballEvents(
            @Query("date") Long date, final @Query("matchId") String matchId);

        @GET("/api/v1/isports/football/injury")
        Call<EdgeApiData.ISportsApiResult<List<ISports.InjuryInfo>>> getFootballInjuries();

        @GET("/api/v1/isports/football/lineups")
        Call<EdgeApiData.ISportsApiResult<List<ISports.LineupInfo>>> getFootballLineups(
            @Query("matchId") String matchId);

        @GET("/api/v1/isports/football/livetext")
        Call<EdgeApiData.ISportsApiResult<List<ISports.LiveTextInfo>>> getFootballLiveTexts(
            @Query("matchId") String matchId);

        @GET("/api/v1/isports/football/livescores")
        Call<EdgeApiData.ISportsApiResult<List<ISports.MatchInfo>>> getFootballLivescores();

        @GET("/api/v1/isports/football/standing/league")
        Call<EdgeApiData.ISportsApiResult<ISports.StandingsInfo>> getFootballStandings(
            @Query("leagueId") final String leagueId, @Query("subLeagueId") final String subLeagueId);

        @GET("/api/v1/isports/football/stats")
        Call<EdgeApiData.ISportsApiResult<List<ISports.StatsInfo>>> getFootballStats(
            @Query("date") Long date);

        @GET("/api/v1/isports/football/team")
        Call<EdgeApiData.ISportsApiResult<List<ISports.TeamInfo>>> getFootballTeams(
            @Query("teamId") String teamId);

        @GET("/api/v1/lookups/{lookup_type}")
        Call<EdgeApiData.LookupResult> getLookups(@Path("lookup_type") String lookupType);

        @GET("/api/v1/permission/{groupId}/delete_member/{memberId}")
        Call<EdgeApiData.MemberDeletePermissionResult> getPermissionForDeleteMember(
            @Path("groupId") String gid, @Path("memberId") String mid);

        /**
         * Every query argument except unique is a nullable reference type, so omitted filters
         * simply do not appear in the URL.
         */
        @GET("/api/v1/responses/{bounty_type}")
        Call<EdgeApiData.ResponseListResult> getResponseList(@Path("bounty_type") String bountyType,
            @Query("userId") String userId, @Query("bountyId") String bountyId,
            @Query("searchCriteria") String searchCriteria, @Query("country") String country,
            @Query("applicantStatus") String applicantStatus, @Query("applicationStatuses") List<Application.ApplicationStatus> applicationStatuses,
            @Query("kycStatuses") List<Filter.KycStatus> kycStatuses, @Query("gender") String gender, @Query("skillset") List<String> skillset,
            @Query("unique") boolean unique, @Query("start") Integer start, @Query("length") Integer length,
            @Query("order") String order);

        @GET("/api/v1/chats/support")
        Call<EdgeApiData.SupportChartResult> getSupportChat(@Query("companyId") String companyId,
            @Query("bountyId") String bountyId, @Query("productId") String productId);

        @GET("/api/v1/user/info")
        Call<EdgeApiData.UserInfoResult> getUserInfo();

        @GET("/api/v1/users/{user_id}/tickets")
        Call<EdgeApiData.UserTicketResult> getUserTickets(@Path("user_id") String userId);

        @GET("/api/v1/users/{user_id}/tickets/history")
        Call<EdgeApiData.UserTicketHistoryResult> getUserTicketsHistory(@Path("user_id") String userId,
            @Query("ticket_id") String ticketId);

        @POST("/api/v1/chats/{roomId}/messages/{msgId}/handle_message")
        Call<EdgeApiData.SupportChartResult> handleSupportRequest(@Path("roomId") String roomId,
            @Path("msgId") String msgId);

        /**
         * The second path segment is the cache level passed to isUserExist, and a Void result
         * means only the HTTP status answers the question.
         */
        @GET("/api/v1/users/{user_id}/{state}/exist")
        Call<Void> isUserExist(@Path("user_id") String userId, @Path("state") String state,
            @Query("timeout") Long timeout);

        @GET("/api/v1/badges")
        Call<EdgeApiData.ListBadgesResult> listBadges(@Query("bountyType") String bountyType);

        @GET("/api/v1/requests/{action}")
        Call<DistributionTargetsResult> listDistributionTargets(@Path("action") String action,
            @Query("bountyId") String bountyId, @Query("bountyType") String bountyType);

        @GET("/api/v1/requests/{action}")
        Call<PayeeCandidates> listPayeeCandidates(@Path("action") String action,
            @Query("bountyId") String bountyId);

        @GET("/api/v1/promotions")
        Call<EdgeApiData.ListPromotionsResult> listPromotions(@Query("bountyType") String bountyType);

        @POST("/api/v1/bounties/{bountyId}/calls/place")
        Call<EdgeApiData.PlaceCallResult> placeCall(@Path("bountyId") String bountyId);

        /**
         * Declared with Map<String, Object> so Gson parses any JSON object reply without a
         * dedicated model.
         */
        @GET("/api/v1/requests/{action}")
        Call<Map<String, Object>> request(@Path("action") String action, @QueryMap Map<String, String> query);

        @GET("/api/v1/attachments/resolve")
        Call<EdgeApiData.ResolveAttachmentResult> resolveAttachment(@Query(value = "url") String url);

        @POST("/api/v1/users/{user_id}/notification")
        Call<Void> updateNotificationState(@Path("user_id") String userId,
            @Body EdgeApiData.UpdateNotificationRequest request);

        @POST("/api/v1/users/{user_id}/tickets/use")
        Call<Void> useUserTicket(@Path("user_id") String userId,
            @Body EdgeApiData.UseUserTicketRequest request);

        @POST("/api/v1/addresses/validate")
        Call<EdgeApiData.ValidateAddressResult> validateAddress(@Body UserData.Address address);

        @POST("/api/v1/users/{user_id}/tickets/validate")
        Call<Void> validateUserTicket(@Path("user_id") String userId,
            @Body EdgeApiData.ValidateUserTicketRequest request);
    }
}
