package co.fenlafen.android.model;
import com.google.firebase.database.IgnoreExtraProperties;
import java.util.Map;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Documentation of Bounty firebase object structure
 */
@IgnoreExtraProperties
public class Bounty implements HasId, HasAttachments, HasFavorite, HasBadges, HasTags, HasIdentityMode, HasLikes {

    private BountyStats stats;

    @ToString
    @EqualsAndHashCode
    public static class LatLng {
        /**
         * These constants mirror the property names so database queries and updates can refer to
         * them without string typos; they must match the field names exactly or reads and writes
         * miss the data.
         */
        public static final class Fields {

            public static final String latitude = "latitude";

            public static final String longitude = "longitude";
        }

        @Getter
        @Setter
        private double longitude;
        @Getter
        @Setter
        private double latitude;

        /**
         * Firebase needs a public no-argument constructor to deserialize this class.
         */
        public LatLng() {
        }

        /**
         * Argument order is longitude then latitude, which is the reverse of the field names'
         * usual pairing; swapping them at a call site compiles silently and stores the point
         * mirrored.
         */
        public LatLng(double longitude, double latitude) {
            this.longitude = longitude;
            this.latitude = latitude;
        }
    }

    @Getter
    @Setter
    @EqualsAndHashCode
    public static class MatchInfo {
        private String matchId;
        private String leagueType;
        private String leagueName;
        private String leagueShortName;
        private String subLeagueName;
        /**
         * Boxed types let a missing database value stay null instead of reading as zero or false.
         */
        private Long matchTime;
        private Long halfStartTime;
        private String status;
        private String homeId;
        private String homeName;
        private Integer homeScore;
        private String awayId;
        private String awayName;
        private Integer awayScore;
        private Integer homeHalfScore;
        private Integer awayHalfScore;
        private String homeRank;
        private String awayRank;
        private String season;
        private String round;
        private String group;
        private String location;
        private String weather;
        private String temperature;
        private Integer homeRed;
        private Integer awayRed;
        private Integer homeYellow;
        private Integer awayYellow;
        private Integer homeCorner;
        private Integer awayCorner;
        private Boolean neutral;
        private String explain;
        private ExtraTime extraTime;
        private Map<String, MatchEvent> events;
        private Map<String, LiveText> liveTexts;
        private Map<String, Stats> stats;
        private Map<String, Injury> injury;
        private Lineups lineups;
        private TeamInfo homeTeam;
        private TeamInfo awayTeam;
        /**
         * Primitive, so an absent value reads as false.
         */
        private boolean mainMatch;

        /**
         * Required by Firebase deserialization.
         */
        public MatchInfo() {
        }

    }
}
