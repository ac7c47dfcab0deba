/*
 * Holds static helpers that put the sports service and the Firebase-backed bounty data to work for
 * match screens. Finding the current match is a chain. fetchLivescores takes the first live match
 * of the configured team, and if there is none it falls back to loadNextMatch, which picks the
 * earliest future match from the schedule. Both report through one Consumer. The Firebase lookups,
 * findMatch and getMatchResponsesState, read a query once and report null or a default pair when
 * there is no data or the read is cancelled. The remaining helpers turn epoch-second match times
 * into text, map event and stats enums to string resources, and load team logos from team lookups.
 */
package co.fenlafen.android.isports;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.util.Consumer;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.ViewUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class ISportsUtils {
    // dates are always formatted in English
    private static final DateFormat DATE_FORMATTER = new SimpleDateFormat("EEEE, dd.MM.yyyy / HH:mm", Locale.ENGLISH);

    // HELPERS
    public static boolean anyIsCurrentTeam(String... teamIds) {
        // A null or empty varargs array means no id can match, so the result is false without
        // querying the service.
        if (teamIds == null || teamIds.length == 0) {
            return false;
        }

        for (String teamId : teamIds) {
            // Returns on the first matching id, so anyIsCurrentTeam("a", "b") is true if either
            // the home or the away id equals the configured team.
            if (Services.get().getISportsService().isCurrentTeam(teamId)) {
                return true;
            }
        }

        return false;
    }

    public static void debug(String... logs) {
        // All parts are joined with newlines into a single debug entry under the "ISports ->"
        // prefix.
        Timber.d("ISports -> %s", TextUtils.join("\n", logs));
    }

    // first from live, otherwise next
    public static void fetchLivescores(LifecycleOwner lifecycleOwner, Consumer<ISports.MatchInfo> consumer) {
        // The consumer is called exactly once per fetch: with the first live match found, or else
        // with whatever loadNextMatch finds, which may be null.
        Services.get().getISportsService().getFootballLivescores(lifecycleOwner, matches -> {
            if (matches != null) {
                for (ISports.MatchInfo match : matches) {
                    // List order decides which live match wins when more than one involves the
                    // current team.
                    if (anyIsCurrentTeam(match.getHomeId(), match.getAwayId())) {
                        // first one found
                        consumer.accept(match);
                        return;
                    }
                }
            }

            // Runs for a null livescores result too, so a failed live request still falls back to
            // the schedule under the same lifecycle owner.
            loadNextMatch(lifecycleOwner, consumer);
        });
    }

    /**
     * Returns the position of the first card whose bounty match is flagged main; skips null cards
     * and cards without bounty or match info. Example: cards [A without match info, B main] give
     * 1.
     */
    public static int findIndexOfMainMatch(List<Card> cards) {
        if (cards != null && !cards.isEmpty()) {
            for (int i = 0; i < cards.size(); i++) {
                Card card = cards.get(i);
                // match position when found
                if (card != null && card.getBounty() != null && card.getBounty().getMatchInfo() != null &&
                        card.getBounty().getMatchInfo().isMainMatch()) {
                    return i;
                }
            }
        }

        // select the 1st match otherwise
        return 0;
    }

    public static void findMatch(LifecycleOwner lifecycleOwner, String matchId, BaseService.Consumer<Bounty> bountyConsumer) {
        // Reads the bounty list of type MATCH once and scans it for the card whose match id equals
        // matchId.
        Query query = Services.get().getBountyService().getCompanySpecialRef(Bounty.BountyType.MATCH);
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NotNull DataSnapshot dataSnapshot) {
                // An empty snapshot, no matching card and a cancelled read all yield null, so the
                // consumer cannot tell them apart.
                if (!dataSnapshot.exists() || dataSnapshot.getChildrenCount() <= 0) {
                    bountyConsumer.accept(null);
                    return;
                }

                // find the match card with the given match id
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    // Children that do not map to a Card come back null and are skipped by the
                    // check below.
                    Card card = DataUtils.getValue(child, Card.class);

                    if (card != null && card.getBounty() != null && card.getBounty().getMatchInfo() != null &&
                            StringUtils.equals(matchId, card.getBounty().getMatchInfo().getMatchId())) {
                        bountyConsumer.accept(card.getBounty());
                        return;
                    }
                }

                bountyConsumer.accept(null);
            }

            @Override
            public void onCancelled(@NotNull DatabaseError databaseError) {
                bountyConsumer.accept(null);
            }
        };

        query.addListenerForSingleValueEvent(valueEventListener);
        // lifecycleOwner is dereferenced here, so it must not be null; the listener is detached
        // once the owner is destroyed.
        lifecycleOwner.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            private void onDestroy() {
                query.removeEventListener(valueEventListener);
            }
        });
    }

    public static String formatMatchTime(long matchTime) {
        return formatMatchTime(DATE_FORMATTER, matchTime);
    }

    public static String formatMatchTime(String pattern, long matchTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        // matchTime is in epoch seconds and is multiplied by 1000 because DateFormat formats
        // milliseconds; a new English formatter is built for each call with the given pattern.
        return dateFormat.format(matchTime * 1000);
    }

    public static String formatMatchTime(DateFormat dateFormat, long matchTime) {
        // Same seconds-to-milliseconds conversion as above, using a formatter supplied by the
        // caller.
        return dateFormat.format(matchTime * 1000);
    }

    public static Bounty.MatchInfo.MatchEvent generateCustomMatchEvent(Context context, Bounty.MatchInfo matchInfo,
                                                                       boolean matchStart) {
        Bounty.MatchInfo.MatchEvent matchEvent = new Bounty.MatchInfo.MatchEvent();
        // A start event reads the home and away names joined by the format_join_minus resource
        // inside match_start_event_frm; an end event uses the fixed end-of-match label.
        matchEvent.setCustomText(matchStart ? context.getString(R.string.match_start_event_frm,
                context.getString(R.string.format_join_minus, matchInfo.getHomeName(), matchInfo.getAwayName())) :
                context.getString(R.string.lbl_end_of_the_match));
        // The minute is the string form of the int extremes, so when parsed as integers a start
        // event compares below, and an end event above, any real minute.
        matchEvent.setMinute(matchStart ? String.valueOf(Integer.MIN_VALUE) : String.valueOf(Integer.MAX_VALUE));

        return matchEvent;
    }

    public static String getFriendlyName(Context context, ISports.EventType type) {
        int resId;
        // Switching on a null enum throws a NullPointerException, so type must not be null; values
        // not listed fall to the placeholder string.
        switch (type) {
            case GOAL:
                resId = R.string.lbl_match_goal;
                break;
            case OWN_GOAL:
                resId = R.string.lbl_own_goal;
                break;
            case RED_CARD:
                resId = R.string.lbl_red_card;
                break;
            case YELLOW_CARD:
                resId = R.string.lbl_yellow_card;
                break;
            case PENALTY_SCORED:
                resId = R.string.lbl_penalty_scored;
                break;
            case SECOND_YELLOW_CARD:
                resId = R.string.lbl_second_yellow_card;
                break;
            case SUBSTITUTION:
                resId = R.string.lbl_substitution;
                break;
            case PENALTY_MISSED:
                resId = R.string.lbl_penalty_missed;
                break;
            default:
                resId = R.string.placeholder;
        }

        if (type == ISports.EventType.GOAL || type == ISports.EventType.OWN_GOAL) {
            // Only goal and own-goal labels are upper-cased, and toUpperCase() uses the device's
            // default locale.
            return context.getString(resId).toUpperCase(); // all caps
        } else {
            return context.getString(resId);
        }
    }

    public static String getFriendlyName(Context context, ISports.StatsType type) {
        int resId;
        // As with the event overload, type must not be null, and any value without a case shows
        // the placeholder label.
        switch (type) {
            case FIRST_KICK:
                resId = R.string.lbl_first_kick;
                break;
            case FIRST_CORNER:
                resId = R.string.lbl_first_corner;
                break;
            case FIRST_YELLOW_CARD:
                resId = R.string.lbl_first_yellow_card;
                break;
            case TOTAL_SHOTS:
                resId = R.string.lbl_total_shots;
                break;
            case SHOTS_ON_TARGET:
                resId = R.string.lbl_shots_on_target;
                break;
            case FOULS:
                resId = R.string.lbl_fouls;
                break;
            case CORNER:
                resId = R.string.lbl_corner;
                break;
            case CORNERS_OVERTIME:
                resId = R.string.lbl_corners_overtime;
                break;
            case FREE_KICK:
                resId = R.string.lbl_free_kick;
                break;
            case OFFSIDE:
                resId = R.string.lbl_offside;
                break;
            case OWN_GOAL:
                resId = R.string.lbl_own_goal;
                break;
            case YELLOW_CARD:
                resId = R.string.lbl_yellow_card;
                break;
            case YELLOW_CARD_OVERTIME:
                resId = R.string.lbl_yellow_card_overtime;
                break;
            case RED_CARD:
                resId = R.string.lbl_red_card;
                break;
            case POSSESSION:
                resId = R.string.lbl_possession;
                break;
            case HEADER:
                resId = R.string.lbl_header;
                break;
            case SAVE:
                resId = R.string.lbl_save;
                break;
            case GOALKEEPER_COME_OUT:
                resId = R.string.lbl_goalkeeper_come_out;
                break;
            case DISPOSSESSED:
                resId = R.string.lbl_dispossessed;
                break;
            case SUCCESSFUL_INTERCEPT:
                resId = R.string.lbl_successful_intercept;
                break;
            case CHALLENGE:
                resId = R.string.lbl_challenge;
                break;
            case LONG_PASS:
                resId = R.string.lbl_long_pass;
                break;
            case SHORT_PASS:
                resId = R.string.lbl_short_pass;
                break;
            case ASSIST:
                resId = R.string.lbl_assist;
                break;
            case SUCCESSFUL_CENTER:
                resId = R.string.lbl_successful_center;
                break;
            case FIRST_SUBSTITUTION:
                resId = R.string.lbl_first_substitution;
                break;
            case LAST_SUBSTITUTION:
                resId = R.string.lbl_last_substitution;
                break;
            case FIRST_OFFSIDE:
                resId = R.string.lbl_first_offside;
                break;
            case LAST_OFFSIDE:
                resId = R.string.lbl_last_offside;
                break;
            case SUBSTITUTION:
                resId = R.string.lbl_substitution;
                break;
            case LAST_CORNER:
                resId = R.string.lbl_last_corner;
                break;
            case LAST_YELLOW_CARD:
                resId = R.string.lbl_last_yellow_card;
                break;
            case SUBSTITUTION_OVERTIME:
                resId = R.string.lbl_substitution_overtime;
                break;
            case OFFSIDE_OVERTIME:
                resId = R.string.lbl_offside_overtime;
                break;
            case SHOTS_OFF_TARGET:
                resId = R.string.lbl_shots_off_target;
                break;
            case WOODWORK:
                resId = R.string.lbl_woodwork;
                break;
            case SUCCESSFUL_HEADER:
                resId = R.string.lbl_successful_header;
                break;
            case SHOT_BLOCKED:
                resId = R.string.lbl_shot_blocker;
                break;
            case TACKLE:
                resId = R.string.lbl_tackle;
                break;
            case BEAT:
                resId = R.string.lbl_beat;
                break;
            case THROW_IN:
                resId = R.string.lbl_throw_in;
                break;
            case PASSES:
                resId = R.string.lbl_passes;
                break;
            case PASS_SUCCESS:
                resId = R.string.lbl_pass_success;
                break;
            case ATTACKS:
                resId = R.string.lbl_attacks;
                break;
            case DANGEROUS_ATTACKS:
                resId = R.string.lbl_dangerous_attacks;
                break;
            case FIRST_HALF_CORNER:
                resId = R.string.lbl_first_half_corner;
                break;
            case FIRST_HALF_POSSESSION:
                resId = R.string.lbl_first_half_possession;
                break;
            default:
                resId = R.string.placeholder;
        }

        return context.getString(resId);
    }

    public static void getMatchResponsesState(Bounty bounty, BaseService.Consumer<Pair<Boolean, Boolean>> statusConsumer) {
        // When no user is logged in the consumer is never called, so callers must not wait on it.
        if (!OpManager.isLoggedIn()) {
            return;
        }

        // Reads the bounty's inbound responses once, ordered by the recent sort key.
        Query query = Services.get().getResponseService().getInboundResponsesByBountySortedBy(bounty, BountyResponse.SortKey.SORT_ORDER_RECENT);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NotNull DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists() || dataSnapshot.getChildrenCount() <= 0) {
                    // The pair is (has any responses, any response highlighted); no responses
                    // gives (false, false).
                    statusConsumer.accept(Pair.of(false, false));
                    query.removeEventListener(this);
                    return;
                }

                // find particular response scheme (if exists)
                boolean highlighted = false; // default value
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    Card card = DataUtils.getValue(child, Card.class);

                    // Stops at the first card whose response display mode is HIGHLIGHTED. Example:
                    // three responses with the second highlighted give (true, true).
                    if (card != null && card.getResponse() != null && card.getResponse().getDisplayModeAsEnum() == BountyResponse.DisplayMode.HIGHLIGHTED) {
                        highlighted = true;
                        break;
                    }
                }

                // The first flag is true whenever the snapshot has children, even if none of them
                // maps to a Card with a response.
                statusConsumer.accept(Pair.of(true, highlighted));
                // The listener is removed on every exit path even though it was registered for a
                // single read.
                query.removeEventListener(this);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled read reports (false, false), the same as having no responses.
                statusConsumer.accept(Pair.of(false, false));
                query.removeEventListener(this);
            }
        });
    }

    public static void getTeamInfo(LifecycleOwner lifecycleOwner, @NonNull String teamId, Consumer<ISports.TeamInfo> consumer) {
        // Lombok's @NonNull inserts a null check that throws for a null teamId, so this branch
        // only handles the empty string.
        if (TextUtils.isEmpty(teamId)) {
            consumer.accept(null);
            return;
        }

        Services.get().getISportsService().getFootballTeams(lifecycleOwner, teamId, teamInfos -> {
            // expect exactly one team
            consumer.accept(teamInfos == null || teamInfos.size() != 1 ? null : teamInfos.get(0));
        });
    }

    private static void loadNextMatch(LifecycleOwner lifecycleOwner, Consumer<ISports.MatchInfo> consumer) {
        // Reports the earliest upcoming match of the configured team, or null if the schedule
        // request fails or none remains.
        Services.get().getISportsService().getFootballSchedule(lifecycleOwner, matches -> {
            if (matches != null) {
                List<ISports.MatchInfo> nextMatches = new ArrayList<>();

                // only not yet started matches of the current team
                for (ISports.MatchInfo match : matches) {
                    // A match must both involve the current team and have status NOT_STARTED to be
                    // a candidate.
                    if (anyIsCurrentTeam(match.getHomeId(), match.getAwayId()) &&
                            ISports.MatchStatus.asEnum(match.getStatus()) == ISports.MatchStatus.NOT_STARTED) {
                        nextMatches.add(match);
                    }
                }

                // from earliest to latest
                Collections.sort(nextMatches, (o1, o2) -> {
                    // Sorting by matchTime in epoch seconds makes the first future match in the
                    // loop below also the earliest one.
                    return Long.compare(o1.getMatchTime(), o2.getMatchTime());
                });

                // log
                ISportsUtils.debug("loadNextMatch candidates", TextUtils.join("\n", nextMatches));
                // Converted to seconds so it compares directly with matchTime.
                long currTime = System.currentTimeMillis() / 1000;
                // check based on currTime
                for (ISports.MatchInfo match : nextMatches) {
                    // Example: candidates at 100 and 200 with currTime 150 return the match at
                    // 200; a match still marked not started whose time has passed is skipped.
                    if (currTime < match.getMatchTime()) {
                        // found the first
                        consumer.accept(match);
                        return;
                    }
                }
            }

            // Reached when the result is null, when there is no candidate, or when every
            // candidate's time has passed.
            consumer.accept(null);
        });
    }

    public static void populateTeamLogo(ImageView imageView, String logoUrl) {
        // The loadimg_placeholder drawable is passed to the image loader along with the URL.
        ViewUtils.loadImage(imageView, logoUrl, R.drawable.loadimg_placeholder, null, false);
    }

    public static void populateTeamLogo(LifecycleOwner lifecycleOwner, ImageView imageView, String teamId) {
        getTeamInfo(lifecycleOwner, teamId, teamInfo -> {
            // The view can be null by the time the asynchronous team lookup answers, so nothing is
            // drawn then.
            if (imageView == null) {
                return;
            }

            // A failed lookup or a team without a logo shows the same placeholder drawable the URL
            // loader uses.
            if (teamInfo == null || StringUtils.isEmpty(teamInfo.getLogo())) {
                imageView.setImageResource(R.drawable.loadimg_placeholder);
            } else {
                populateTeamLogo(imageView, teamInfo.getLogo());
            }
        });
    }
}
