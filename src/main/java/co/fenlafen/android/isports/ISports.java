/*
 * Defines the data model for football match feeds: enums that turn raw integer codes or constant
 * names into typed values, and Lombok @Data holders for match, lineup, event, stats, standings,
 * team, injury and live-text records, plus a generic response envelope. The holders store raw
 * Integer codes, and accessors such as getStatusAsEnum convert them when called, through the
 * matching enum's asEnum. Every asEnum returns NONE for null (or empty) input and UNKNOWN for
 * input it cannot match, instead of throwing. MatchStatus also builds a display label from Android
 * string resources and ISportsUtils.formatMatchTime.
 */
package co.fenlafen.android.isports;

import android.content.Context;

import co.fenlafen.android.R;

import java.util.List;
import java.util.Locale;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

public class ISports {
    /**
     * Codes run from 0 to 46 with no gaps. NONE and UNKNOWN carry null, so a numeric lookup can
     * never return them by matching.
     */
    public enum StatsType {NONE(null), FIRST_KICK(0), FIRST_CORNER(1), FIRST_YELLOW_CARD(2), TOTAL_SHOTS(3), SHOTS_ON_TARGET(4), FOULS(5), CORNER(6), CORNERS_OVERTIME(7), FREE_KICK(8), OFFSIDE(9), OWN_GOAL(10), YELLOW_CARD(11), YELLOW_CARD_OVERTIME(12), RED_CARD(13), POSSESSION(14), HEADER(15), SAVE(16), GOALKEEPER_COME_OUT(17), DISPOSSESSED(18), SUCCESSFUL_INTERCEPT(19), CHALLENGE(20), LONG_PASS(21), SHORT_PASS(22), ASSIST(23), SUCCESSFUL_CENTER(24), FIRST_SUBSTITUTION(25), LAST_SUBSTITUTION(26), FIRST_OFFSIDE(27), LAST_OFFSIDE(28), SUBSTITUTION(29), LAST_CORNER(30), LAST_YELLOW_CARD(31), SUBSTITUTION_OVERTIME(32), OFFSIDE_OVERTIME(33), SHOTS_OFF_TARGET(34), WOODWORK(35), SUCCESSFUL_HEADER(36), SHOT_BLOCKED(37), TACKLE(38), BEAT(39), THROW_IN(40), PASSES(41), PASS_SUCCESS(42), ATTACKS(43), DANGEROUS_ATTACKS(44), FIRST_HALF_CORNER(45), FIRST_HALF_POSSESSION(46), UNKNOWN(null);

        private final Integer type;

        /**
         * Scans values() in order. Because type.equals(null) is false, the null-coded NONE and
         * UNKNOWN are skipped. For example, 14 returns POSSESSION, while 47 or -1 matches nothing
         * and falls through to UNKNOWN.
         */
        public static StatsType asEnum(Integer type) {
            if (type == null) {
                return NONE;
            }
            for (StatsType statsType: StatsType.values()) {
                if (type.equals(statsType.type)) {
                    return statsType;
                }
            }
            return UNKNOWN;
        }

        /**
         * Matches on the constant name, not the numeric code, so "shots_on_target" returns
         * SHOTS_ON_TARGET. "shots on target" makes valueOf throw, and the catch returns UNKNOWN.
         * Locale.US keeps upper-casing independent of the device locale. The literal names "none"
         * and "unknown" resolve to NONE and UNKNOWN through valueOf itself.
         */
        public static StatsType asEnum(String type) {
            if (StringUtils.isEmpty(type)) {
                return NONE;
            }
            try {
                return StatsType.valueOf(type.toUpperCase(Locale.US));
            } catch (IllegalArgumentException iae) {
                return UNKNOWN;
            }
        }

        StatsType(Integer type) {
            this.type = type;
        }
    }

    /**
     * Codes have gaps (1, 2, 3, 7, 8, 9, 11, 13), so a value such as 4 or 10 resolves to UNKNOWN.
     */
    public enum EventType {NONE(null), GOAL(1), RED_CARD(2), YELLOW_CARD(3), PENALTY_SCORED(7), OWN_GOAL(8), SECOND_YELLOW_CARD(9), SUBSTITUTION(11), PENALTY_MISSED(13), UNKNOWN(null);

        private final Integer type;

        public static EventType asEnum(Integer type) {
            if (type == null) {
                return NONE;
            }
            for (EventType eventType: EventType.values()) {
                if (type.equals(eventType.type)) {
                    return eventType;
                }
            }
            return UNKNOWN;
        }

        public static EventType asEnum(String type) {
            if (StringUtils.isEmpty(type)) {
                return NONE;
            }
            try {
                return EventType.valueOf(type.toUpperCase(Locale.US));
            } catch (IllegalArgumentException iae) {
                return UNKNOWN;
            }
        }

        EventType(Integer type) {
            this.type = type;
        }
    }

    /**
     * Offers only the numeric lookup; unlike the other enums, there is no name-based asEnum.
     */
    public enum ExtraTimeStatus {NONE(null), NORMAL_ENDS(1), SPECIAL_ENDS(2), EXTRA_TIME(3), UNKNOWN(null);

        private final Integer status;

        public static ExtraTimeStatus asEnum(Integer status) {
            if (status == null) {
                return NONE;
            }
            for (ExtraTimeStatus extraTimeStatus: ExtraTimeStatus.values()) {
                if (status.equals(extraTimeStatus.status)) {
                    return extraTimeStatus;
                }
            }
            return UNKNOWN;
        }

        ExtraTimeStatus(Integer status) {
            this.status = status;
        }
    }


    /**
     * Each constant carries its feed code, a title string resource (-1 for none), a date pattern
     * for toString (null for no date) and a hasScore flag. Finished and irregular states use zero
     * or negative codes, and FINISHED is -1.
     */
    public enum MatchStatus {NONE(null, -1, "", false), NOT_STARTED(0, -1, "E, dd.MM\nHH:mm", false), FIRST_HALF(1, R.string.lbl_first_half, "E, dd.MM\nHH:mm", true), HALF_TIME_BREAK(2, R.string.lbl_half_time_break, "E, dd.MM\nHH:mm", true), SECOND_HALF(3, R.string.lbl_second_half, "E, dd.MM\nHH:mm", true), EXTRA_TIME(4, R.string.lbl_extra_time, "E, dd.MM\nHH:mm", true), PENALTY(5, R.string.lbl_penalty, "E, dd.MM\nHH:mm", true), FINISHED(-1, R.string.lbl_finished, "E, dd.MM", true), CANCELLED(-10, R.string.lbl_cancelled, null, false), TBD(-11, R.string.lbl_tbd, null, false), TERMINATED(-12, R.string.lbl_terminated, null, false), INTERRUPTED(-13, R.string.lbl_interrupted, "E, dd.MM", true), POSTPONED(-14, R.string.lbl_postponed, "E, dd.MM\nHH:mm", false), UNKNOWN(null, -1, "", false);

        private final Integer status;

        /**
         * The -1 sentinel means no title; toString checks it before calling Context.getString.
         */
        public final int titleResId;
        /**
         * Pattern handed to ISportsUtils.formatMatchTime. The embedded "\n" puts day and clock
         * time on separate lines. CANCELLED, TBD and TERMINATED hold null, which leaves the date
         * out of the label.
         */
        public final String dateFormat;
        /**
         * True for the five in-play states, FINISHED and INTERRUPTED. False for NONE, NOT_STARTED,
         * CANCELLED, TBD, TERMINATED, POSTPONED and UNKNOWN.
         */
        public final boolean hasScore;

        /**
         * Uses the same linear scan as the other enums. -1 resolves to FINISHED, because NONE and
         * UNKNOWN have null codes; 6 matches nothing and gives UNKNOWN.
         */
        public static MatchStatus asEnum(Integer status) {
            if (status == null) {
                return NONE;
            }
            for (MatchStatus matchStatus: MatchStatus.values()) {
                if (status.equals(matchStatus.status)) {
                    return matchStatus;
                }
            }
            return UNKNOWN;
        }

        public static MatchStatus asEnum(String status) {
            if (StringUtils.isEmpty(status)) {
                return NONE;
            }
            try {
                return MatchStatus.valueOf(status.toUpperCase(Locale.US));
            } catch (IllegalArgumentException iae) {
                return UNKNOWN;
            }
        }

        public Integer getStatus() {
            return status;
        }

        /**
         * Covers POSTPONED as well as the ended states, so a postponed match counts as finished
         * here. No constant is both started and finished. NONE, NOT_STARTED and UNKNOWN are
         * neither.
         */
        public boolean isFinished() {
            return (this == FINISHED) || (this == CANCELLED) || (this == TBD) || (this == TERMINATED)
                    || (this == INTERRUPTED) || (this == POSTPONED);
        }

        public boolean isStarted() {
            return (this == FIRST_HALF) || (this == HALF_TIME_BREAK) || (this == SECOND_HALF)
                    || (this == EXTRA_TIME) || (this == PENALTY);
        }

        /**
         * Joins the title and the formatted time with a newline. For SECOND_HALF the result is the
         * label, "\n", then formatMatchTime("E, dd.MM\nHH:mm", matchTime), which gives three
         * lines. CANCELLED yields only its title. NONE and UNKNOWN have an empty but non-null
         * pattern, so formatMatchTime is still called with "".
         */
        public String toString(Context context, long matchTime) {
            String statusAndTime = titleResId != -1 ? context.getString(titleResId) : "";
            if (dateFormat != null) {
                // With no title (NOT_STARTED, NONE, UNKNOWN) the formatted date stands alone,
                // which avoids a leading newline.
                if (StringUtils.isEmpty(statusAndTime)) {
                    statusAndTime = ISportsUtils.formatMatchTime(dateFormat, matchTime);
                } else {
                    statusAndTime = statusAndTime + "\n" + ISportsUtils.formatMatchTime(dateFormat, matchTime);
                }
            }
            return statusAndTime;
        }

        MatchStatus(Integer status, int titleResId, String dateFormat, boolean hasScore) {
            this.status = status;
            this.titleResId = titleResId;
            this.dateFormat = dateFormat;
            this.hasScore = hasScore;
        }
    }

    /**
     * Numeric codes 1 and 2 only; ExtraExplain.getWinnerAsEnum decodes its winner field through
     * this enum.
     */
    public enum SideType {NONE(null), HOME(1), AWAY(2), UNKNOWN(null);

        private final Integer type;

        public static SideType asEnum(Integer type) {
            if (type == null) {
                return NONE;
            }
            for (SideType sideType: SideType.values()) {
                if (type.equals(sideType.type)) {
                    return sideType;
                }
            }
            return UNKNOWN;
        }

        SideType(Integer type) {
            this.type = type;
        }
    }

    /**
     * Decoded from MatchInfo.leagueType through getLeagueTypeAsEnum.
     */
    public enum LeagueType {NONE(null), LEAGUE(1), CUP(2), UNKNOWN(null);

        private final Integer type;

        public static LeagueType asEnum(Integer type) {
            if (type == null) {
                return NONE;
            }
            for (LeagueType leagueType: LeagueType.values()) {
                if (type.equals(leagueType.type)) {
                    return leagueType;
                }
            }
            return UNKNOWN;
        }

        LeagueType(Integer type) {
            this.type = type;
        }
    }

    @Data
    public static class InjuryInfo {
        private String matchId;
        private String teamId;
        private String playerId;
        private String name;
        private Integer reasonType;
        private String reason;
    }

    @Data
    public static class LineupInfo {
        private String matchId;
        private String homeFormation;
        private String awayFormation;
        /**
         * Home and away rosters are separate lists, and either may be null if never set.
         */
        private List<Lineup> homeLineup, awayLineup;
        private List<Lineup> homeBackup, awayBackup;

        /**
         * number and position are boxed Integers, so they may be null and need a check before
         * unboxing.
         */
        @Data
        public static class Lineup {
            private String playerId;
            private String name;
            private Integer number;
            private Integer position;
        }
    }

    @Data
    public static class EventsInfo {
        private String matchId;
        private List<Event> events;

        @Data
        public static class Event {
            private String eventId;
            private String minute;
            private Integer type;
            private String playerId;
            private String playerName;
            private String assistPlayerId;
            /**
             * Boxed Boolean, so it can be null as well as true or false. Unboxing a null value
             * throws NullPointerException.
             */
            private Boolean homeEvent;
            private String customText;

            /**
             * Decodes the raw type on each call; a null type gives NONE.
             */
            public EventType getEventTypeAsEnum() {
                return EventType.asEnum(type);
            }
        }
    }

    @Data
    public static class StatsInfo {
        private String matchId;
        private List<Stats> stats;

        @Data
        public static class Stats {
            /**
             * Raw code, decoded through getStatsTypeAsEnum.
             */
            private Integer type;
            /**
             * Home and away values are kept as strings, not parsed numbers.
             */
            private String home;
            private String away;

            /**
             * A code outside 0 to 46 yields UNKNOWN rather than an exception.
             */
            public StatsType getStatsTypeAsEnum() {
                return StatsType.asEnum(type);
            }
        }
    }

    /**
     * Nearly every field is a boxed type and may be null. nextMatch is a primitive boolean that
     * defaults to false, and Lombok names its getter isNextMatch, whereas neutral gets getNeutral.
     */
    @Data
    public static class MatchInfo {
        private String matchId;
        private String leagueId;
        private Integer leagueType;
        private String leagueName;
        private String leagueShortName;
        private String subLeagueId;
        private String subLeagueName;
        private Long matchTime;
        private Long halfStartTime;
        /**
         * Raw code; read it through getStatusAsEnum to reach the MatchStatus helpers.
         */
        private Integer status;
        private String homeId;
        private String homeName;
        private String awayId;
        private String awayName;
        private Integer homeScore;
        private Integer awayScore;
        private Integer homeHalfScore;
        private Integer awayHalfScore;
        private Integer homeRed;
        private Integer awayRed;
        private Integer homeYellow;
        private Integer awayYellow;
        private Integer homeCorner;
        private Integer awayCorner;
        private String homeRank;
        private String awayRank;
        private String season;
        private String stageId;
        private String round;
        private String group;
        private String location;
        private String weather;
        private String temperature;
        private String explain;
        /**
         * Nested record of extra scores and outcomes. It may be null when absent.
         */
        private ExtraExplain extraExplain;
        private Boolean neutral;
        private boolean nextMatch;

        /**
         * Delegates to MatchStatus.asEnum; a null status yields NONE, not NOT_STARTED.
         */
        public MatchStatus getStatusAsEnum() {
            return MatchStatus.asEnum(status);
        }

        public LeagueType getLeagueTypeAsEnum() {
            return LeagueType.asEnum(leagueType);
        }

        @Data
        public static class ExtraExplain {
            private Integer kickOff;
            private Integer minute;
            private Integer homeScore;
            private Integer awayScore;
            private Integer extraTimeStatus;
            private Integer extraHomeScore;
            private Integer extraAwayScore;
            private Integer penHomeScore;
            private Integer penAwayScore;
            private Integer twoRoundsHomeScore;
            private Integer twoRoundsAwayScore;
            /**
             * Raw side code; getWinnerAsEnum maps 1 to HOME, 2 to AWAY, null to NONE and anything
             * else to UNKNOWN.
             */
            private Integer winner;

            /**
             * Decodes extraTimeStatus through ExtraTimeStatus.asEnum; 3 gives EXTRA_TIME.
             */
            public ExtraTimeStatus getExtraTimeStatusAsEnum() {
                return ExtraTimeStatus.asEnum(extraTimeStatus);
            }

            public SideType getWinnerAsEnum() {
                return SideType.asEnum(winner);
            }
        }
    }

    @Data
    public static class StandingsInfo {
        private LeagueInfo leagueInfo;
        private List<SubLeagueInfo> subLeagueInfos;
        private List<TeamInfo> teamInfos;
        /**
         * All six tables share the TotalStandings row type.
         */
        private List<TotalStandings> totalStandings, halfStandings, homeStandings, awayStandings,
                homeHalfStandings, awayHalfStandings;
        private List<LeagueColorInfo> leagueColorInfos;
        private Integer lastUpdateTime;
        private Boolean conference;

        @Data
        public static class LeagueInfo {
            private String leagueId;
            private String name;
            private String shortName;
            private String logo;
            private String color;
            private Integer totalRound;
            private Integer currentRound;
            private String currentSeason;
        }

        @Data
        public static class SubLeagueInfo {
            private String subLeagueId;
            private String name;
            private Integer totalRound;
            private Integer currentRound;
            private Boolean hasScore;
            private Boolean hasTwoLegs;
            private Boolean currentSubLeague;
        }

        @Data
        public static class TeamInfo {
            /**
             * Inside StandingsInfo, the bare name TeamInfo resolves to this nested class, not the
             * top-level ISports.TeamInfo below.
             */
            private String teamId;
            private String name;
            private String logo;
            private Integer area;
        }

        @Data
        public static class TotalStandings {
            private Integer rank;
            private String teamId;
            private String winRate;
            private String drawRate;
            private String loseRate;
            private String winAverage;
            private String loseAverage;
            private String deduction;
            private String deductionExplain;
            private Integer recentFirstResult;
            private Integer recentSecondResult;
            private Integer recentThirdResult;
            private Integer recentFourthResult;
            private Integer recentFifthResult;
            private Integer recentSixthResult;
            private String color;
            private Integer red;
            private Integer totalCount;
            private Integer winCount;
            private Integer drawCount;
            private Integer loseCount;
            /**
             * Lombok derives the accessor names getGetScore and setGetScore from this field name.
             */
            private Integer getScore;
            private Integer loseScore;
            private Integer goalDifference;
            private Integer integral;
        }

        @Data
        public static class LeagueColorInfo {
            private String color;
            private String leagueName;
        }
    }

    /**
     * Separate from StandingsInfo.TeamInfo; code outside StandingsInfo that writes TeamInfo gets
     * this class.
     */
    @Data
    public static class TeamInfo {
        private String teamId;
        private String leagueId;
        private String name;
        private String logo;
        private String foundingDate;
        private String address;
        private String area;
        private String venue;
        private Integer capacity;
        private String coach;
        private String website;
    }

    @Data
    public static class LiveTextInfo {
        private String liveId;
        private String content;
        private Long matchTime;
    }

    /**
     * Generic envelope whose data field takes the type of the wrapped payload. code is a primitive
     * int, so it reads 0 when never set.
     */
    @Data
    public static class BaseResponse<T> {
        private int code;
        private String message;
        private T data;
    }
}
