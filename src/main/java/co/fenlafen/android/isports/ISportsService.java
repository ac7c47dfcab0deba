/*
 * Wraps the remote sports API calls for one configured sport, whose league and team ids come from
 * the SportInfo given at construction. Some wrappers return a Call that has not been started, and
 * the caller runs it. Others pass the call to setupCall, which enqueues it and hands the unwrapped
 * data, or null, to a Consumer. When a LifecycleOwner is supplied, setupCall also cancels the call
 * once that owner is destroyed. isCurrentTeam compares a team id against the configured team and
 * is used to pick out the app's own team in match lists.
 */
package co.fenlafen.android.isports;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.service.Services;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ISportsService {
    @NonNull
    private final BaseSettings.SportInfo sportInfo;

    public ISportsService(@NonNull BaseSettings.SportInfo sportInfo) {
        // requireNonNull throws a NullPointerException with this message on null, so every method
        // below can read sportInfo without a null check.
        this.sportInfo = Objects.requireNonNull(sportInfo, "sportInfo is marked non-null but is null");
    }

    // HELPERS
    private <T> Call<EdgeApiData.ISportsApiResult<T>> setupCall(@NonNull Call<EdgeApiData.ISportsApiResult<T>> call,
                                                                @Nullable LifecycleOwner lifecycleOwner,
                                                                @NonNull Consumer<T> consumer) {
        // Enqueues the call asynchronously, so the consumer runs later on a Retrofit callback,
        // never before this method returns.
        call.enqueue(new Callback<EdgeApiData.ISportsApiResult<T>>() {
            @Override
            public void onResponse(@NonNull Call<EdgeApiData.ISportsApiResult<T>> call,
                                   @NonNull Response<EdgeApiData.ISportsApiResult<T>> response) {
                // Retrofit's body() is null for non-2xx responses, so an HTTP error, an empty body
                // and a network failure all reach the consumer as null; every consumer must treat
                // null as "no data".
                consumer.accept((response.body() == null) ? null : response.body().getData());
            }

            @Override
            public void onFailure(@NonNull Call<EdgeApiData.ISportsApiResult<T>> call, @NonNull Throwable t) {
                consumer.accept(null);
            }
        });

        // Only wrappers that pass an owner get automatic cancellation; a call still in flight when
        // ON_DESTROY fires ends in onFailure, so the consumer receives null.
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                private void onDestroy() {
                    call.cancel();
                }
            });
        }

        // Returns the same call that is already enqueued, so callers may cancel it but must not
        // enqueue or execute it again, which Retrofit rejects.
        return call;
    }

    // WRAPPERS
    public Call<EdgeApiData.ISportsApiResult<List<ISports.EventsInfo>>> getFootballEvents(String teamId) {
        // Returned unstarted; the caller must enqueue or execute it, and the first API argument is
        // always null here.
        return Services.get().getEdgeAPI().getFootballEvents(null, teamId);
    }

    public Call<EdgeApiData.ISportsApiResult<List<ISports.LineupInfo>>> getFootballLineups(String matchId,
                                                                                           @NonNull Consumer<List<ISports.LineupInfo>> consumer) {
        // No lifecycle owner is passed, so nothing cancels this call unless the caller cancels the
        // returned Call.
        return setupCall(Services.get().getEdgeAPI().getFootballLineups(matchId), null, consumer);
    }

    // auto dispose with lifecycle event
    public void getFootballLivescores(@NonNull LifecycleOwner lifecycleOwner, @NonNull Consumer<List<ISports.MatchInfo>> consumer) {
        setupCall(Services.get().getEdgeAPI().getFootballLivescores(), lifecycleOwner, consumer);
    }

    // no callback
    public Call<EdgeApiData.ISportsApiResult<List<ISports.MatchInfo>>> getFootballSchedule() {
        // Example: leagueId "12" and additional ids "34,56" produce ["12", "34", "56"]; if both
        // are empty the list stays empty and is still sent.
        List<String> leagueIds = new ArrayList<>();
        // primary league id
        if (StringUtils.isNotEmpty(sportInfo.getLeagueId())) {
            leagueIds.add(sportInfo.getLeagueId());
        }
        // optional additional league ids
        if (StringUtils.isNotEmpty(sportInfo.getAdditionalLeagueIds())) {
            // split does not trim, so "34, 56" yields "34" and " 56" with a leading space.
            leagueIds.addAll(Arrays.asList(sportInfo.getAdditionalLeagueIds().split(",")));
        }

        // Returned unstarted, which lets the overload below enqueue it through setupCall.
        return Services.get().getEdgeAPI().getFootballSchedule(null, leagueIds, null,
                null, null, null);
    }

    // auto dispose with lifecycle event
    public void getFootballSchedule(@NonNull LifecycleOwner lifecycleOwner, @NonNull Consumer<List<ISports.MatchInfo>> consumer) {
        // The request built by the no-argument overload is enqueued here and cancelled when the
        // owner is destroyed.
        setupCall(getFootballSchedule(), lifecycleOwner, consumer);
    }

    public Call<EdgeApiData.ISportsApiResult<ISports.StandingsInfo>> getFootballStandings() {
        // Only the primary league id is used; additional league ids are ignored for standings.
        return Services.get().getEdgeAPI().getFootballStandings(sportInfo.getLeagueId(), null);
    }

    public Call<EdgeApiData.ISportsApiResult<List<ISports.StatsInfo>>> getFootballStats(Long matchId,
                                                                                         @NonNull Consumer<List<ISports.StatsInfo>> consumer) {
        return setupCall(Services.get().getEdgeAPI().getFootballStats(matchId), null, consumer);
    }


    // auto dispose with lifecycle event
    public void getFootballTeams(@NonNull LifecycleOwner lifecycleOwner, String teamId,
                                 @NonNull Consumer<List<ISports.TeamInfo>> consumer) {
        setupCall(Services.get().getEdgeAPI().getFootballTeams(teamId), lifecycleOwner, consumer);
    }

    public boolean isCurrentTeam(@Nullable String teamId) {
        // StringUtils.equals is null-safe, so a null teamId matches only when the configured team
        // id is also null.
        return StringUtils.equals(sportInfo.getTeamId(), teamId);
    }
}
