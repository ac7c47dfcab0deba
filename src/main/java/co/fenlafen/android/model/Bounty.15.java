package co.fenlafen.android.model;
import com.google.firebase.database.IgnoreExtraProperties;
import java.util.Map;

/**
 * Keys in the stored data with no matching property here are skipped during deserialization
 * instead of failing the read.
 */
@IgnoreExtraProperties
public class Bounty implements HasId, HasAttachments, HasFavorite, HasBadges, HasTags, HasIdentityMode, HasLikes {

    /**
     * Match snapshot attached to a bounty. Every numeric field is a boxed Integer, so a key absent
     * from the data stays null rather than becoming 0.
     */
    public static class MatchInfo {
        private Integer awayScore;
        private Integer homeScore;
        private Lineups lineups;
        private String matchId;

        /**
         * Calls a getter for every listed property, so adding or renaming a property means
         * updating this string by hand.
         */
        public String toString() {
            return "Bounty.MatchInfo(matchId=" + getMatchId() + ", leagueType=" + getLeagueType() + ", leagueName=" + getLeagueName() + ", leagueShortName=" + getLeagueShortName() + ", subLeagueName=" + getSubLeagueName() + ", matchTime=" + getMatchTime() + ", halfStartTime=" + getHalfStartTime() + ", status=" + getStatus() + ", homeId=" + getHomeId() + ", homeName=" + getHomeName() + ", awayId=" + getAwayId() + ", awayName=" + getAwayName() + ", homeScore=" + getHomeScore() + ", awayScore=" + getAwayScore() + ", homeHalfScore=" + getHomeHalfScore() + ", awayHalfScore=" + getAwayHalfScore() + ", homeRed=" + getHomeRed() + ", awayRed=" + getAwayRed() + ", homeYellow=" + getHomeYellow() + ", awayYellow=" + getAwayYellow() + ", homeCorner=" + getHomeCorner() + ", awayCorner=" + getAwayCorner() + ", homeRank=" + getHomeRank() + ", awayRank=" + getAwayRank() + ", season=" + getSeason() + ", round=" + getRound() + ", group=" + getGroup() + ", location=" + getLocation() + ", weather=" + getWeather() + ", temperature=" + getTemperature() + ", explain=" + getExplain() + ", extraTime=" + getExtraTime() + ", neutral=" + getNeutral() + ", events=" + getEvents() + ", liveTexts=" + getLiveTexts() + ", stats=" + getStats() + ", injury=" + getInjury() + ", lineups=" + getLineups() + ", homeTeam=" + getHomeTeam() + ", awayTeam=" + getAwayTeam() + ", mainMatch=" + isMainMatch() + ")";
        }

        /**
         * Extra-time, penalty and two-leg scores for a match. All fields may be null when the data
         * omits them.
         */
        public static class ExtraTime {
            private Integer awayScore;
            private Integer extraAwayScore;
            private Integer extraHomeScore;
            private String extraTimeStatus;
            private Integer homeScore;
            private Integer kickOff;
            private Integer minute;
            private Integer penAwayScore;
            private Integer penHomeScore;
            private Integer twoRoundsAwayScore;
            private Integer twoRoundsHomeScore;
            private String winner;

            /**
             * String constants that must equal the field names exactly, because stored keys map to
             * properties by name. Renaming a field without updating its constant leaves any lookup
             * by that constant pointing at a key that is no longer written.
             */
            public static final class Fields {
                public static final String awayScore = "awayScore";
                public static final String extraAwayScore = "extraAwayScore";
                public static final String extraHomeScore = "extraHomeScore";
                public static final String extraTimeStatus = "extraTimeStatus";
                public static final String homeScore = "homeScore";
                public static final String kickOff = "kickOff";
                public static final String minute = "minute";
                public static final String penAwayScore = "penAwayScore";
                public static final String penHomeScore = "penHomeScore";
                public static final String twoRoundsAwayScore = "twoRoundsAwayScore";
                public static final String twoRoundsHomeScore = "twoRoundsHomeScore";
                public static final String winner = "winner";
            }

            /**
             * Lets a subclass refuse equality with a plain ExtraTime. This keeps equals symmetric
             * when one side overrides it.
             */
            protected boolean canEqual(Object obj) {
                return obj instanceof ExtraTime;
            }

            /**
             * Equal only when all twelve fields match, with two nulls counting as a match. The
             * fields checked here must stay the same set as in hashCode, or equal objects could
             * hash differently.
             */
            public boolean equals(Object obj) {
                if (obj == this) {
                    return true;
                }
                if (!(obj instanceof ExtraTime)) {
                    return false;
                }
                ExtraTime extraTime = (ExtraTime) obj;
                // The check runs on the other object, so a subclass that narrows canEqual also
                // rejects comparison from this side.
                if (!extraTime.canEqual(this)) {
                    return false;
                }
                // Integer values are compared with equals, not ==. Boxed values outside the small
                // cached range are distinct objects, so == would report equal scores as different.
                Integer kickOff = getKickOff();
                Integer otherKickOff = extraTime.getKickOff();
                if (kickOff == null) {
                    if (otherKickOff != null) {
                        return false;
                    }
                } else if (!kickOff.equals(otherKickOff)) {
                    return false;
                }
                Integer minute = getMinute();
                Integer otherMinute = extraTime.getMinute();
                if (minute == null) {
                    if (otherMinute != null) {
                        return false;
                    }
                } else if (!minute.equals(otherMinute)) {
                    return false;
                }
                Integer homeScore = getHomeScore();
                Integer otherHomeScore = extraTime.getHomeScore();
                if (homeScore == null) {
                    if (otherHomeScore != null) {
                        return false;
                    }
                } else if (!homeScore.equals(otherHomeScore)) {
                    return false;
                }
                Integer awayScore = getAwayScore();
                Integer otherAwayScore = extraTime.getAwayScore();
                if (awayScore == null) {
                    if (otherAwayScore != null) {
                        return false;
                    }
                } else if (!awayScore.equals(otherAwayScore)) {
                    return false;
                }
                Integer extraHomeScore = getExtraHomeScore();
                Integer otherExtraHomeScore = extraTime.getExtraHomeScore();
                if (extraHomeScore == null) {
                    if (otherExtraHomeScore != null) {
                        return false;
                    }
                } else if (!extraHomeScore.equals(otherExtraHomeScore)) {
                    return false;
                }
                Integer extraAwayScore = getExtraAwayScore();
                Integer otherExtraAwayScore = extraTime.getExtraAwayScore();
                if (extraAwayScore == null) {
                    if (otherExtraAwayScore != null) {
                        return false;
                    }
                } else if (!extraAwayScore.equals(otherExtraAwayScore)) {
                    return false;
                }
                Integer penHomeScore = getPenHomeScore();
                Integer otherPenHomeScore = extraTime.getPenHomeScore();
                if (penHomeScore == null) {
                    if (otherPenHomeScore != null) {
                        return false;
                    }
                } else if (!penHomeScore.equals(otherPenHomeScore)) {
                    return false;
                }
                Integer penAwayScore = getPenAwayScore();
                Integer otherPenAwayScore = extraTime.getPenAwayScore();
                if (penAwayScore == null) {
                    if (otherPenAwayScore != null) {
                        return false;
                    }
                } else if (!penAwayScore.equals(otherPenAwayScore)) {
                    return false;
                }
                Integer twoRoundsHomeScore = getTwoRoundsHomeScore();
                Integer otherTwoRoundsHomeScore = extraTime.getTwoRoundsHomeScore();
                if (twoRoundsHomeScore == null) {
                    if (otherTwoRoundsHomeScore != null) {
                        return false;
                    }
                } else if (!twoRoundsHomeScore.equals(otherTwoRoundsHomeScore)) {
                    return false;
                }
                Integer twoRoundsAwayScore = getTwoRoundsAwayScore();
                Integer otherTwoRoundsAwayScore = extraTime.getTwoRoundsAwayScore();
                if (twoRoundsAwayScore == null) {
                    if (otherTwoRoundsAwayScore != null) {
                        return false;
                    }
                } else if (!twoRoundsAwayScore.equals(otherTwoRoundsAwayScore)) {
                    return false;
                }
                String extraTimeStatus = getExtraTimeStatus();
                String otherExtraTimeStatus = extraTime.getExtraTimeStatus();
                if (extraTimeStatus == null) {
                    if (otherExtraTimeStatus != null) {
                        return false;
                    }
                } else if (!extraTimeStatus.equals(otherExtraTimeStatus)) {
                    return false;
                }
                String winner = getWinner();
                String otherWinner = extraTime.getWinner();
                if (winner == null) {
                    if (otherWinner != null) {
                        return false;
                    }
                } else if (!winner.equals(otherWinner)) {
                    return false;
                }
                return true;
            }

            public Integer getAwayScore() {
                return this.awayScore;
            }

            public Integer getExtraAwayScore() {
                return this.extraAwayScore;
            }

            public Integer getExtraHomeScore() {
                return this.extraHomeScore;
            }

            public String getExtraTimeStatus() {
                return this.extraTimeStatus;
            }

            public Integer getHomeScore() {
                return this.homeScore;
            }

            public Integer getKickOff() {
                return this.kickOff;
            }

            public Integer getMinute() {
                return this.minute;
            }

            public Integer getPenAwayScore() {
                return this.penAwayScore;
            }

            public Integer getPenHomeScore() {
                return this.penHomeScore;
            }

            public Integer getTwoRoundsAwayScore() {
                return this.twoRoundsAwayScore;
            }

            public Integer getTwoRoundsHomeScore() {
                return this.twoRoundsHomeScore;
            }

            public String getWinner() {
                return this.winner;
            }

            /**
             * Each step multiplies the running value by 59 and adds the next field's hash, with 43
             * standing in for null. The int arithmetic wraps on overflow, which is harmless for a
             * hash. Field order matters: swapping two fields changes the result but not equality.
             */
            public int hashCode() {
                Integer kickOff = getKickOff();
                int i = 43;
                // Same as starting from 1, then computing 1*59 + hash and multiplying by 59 again.
                // With kickOff null this gives (43 + 59) * 59 = 6018.
                int hashCode = ((kickOff == null ? 43 : kickOff.hashCode()) + 59) * 59;
                Integer minute = getMinute();
                int hashCode2 = (hashCode + (minute == null ? 43 : minute.hashCode())) * 59;
                Integer homeScore = getHomeScore();
                int hashCode3 = (hashCode2 + (homeScore == null ? 43 : homeScore.hashCode())) * 59;
                Integer awayScore = getAwayScore();
                int hashCode4 = (hashCode3 + (awayScore == null ? 43 : awayScore.hashCode())) * 59;
                Integer extraHomeScore = getExtraHomeScore();
                int hashCode5 = (hashCode4 + (extraHomeScore == null ? 43 : extraHomeScore.hashCode())) * 59;
                Integer extraAwayScore = getExtraAwayScore();
                int hashCode6 = (hashCode5 + (extraAwayScore == null ? 43 : extraAwayScore.hashCode())) * 59;
                Integer penHomeScore = getPenHomeScore();
                int hashCode7 = (hashCode6 + (penHomeScore == null ? 43 : penHomeScore.hashCode())) * 59;
                Integer penAwayScore = getPenAwayScore();
                int hashCode8 = (hashCode7 + (penAwayScore == null ? 43 : penAwayScore.hashCode())) * 59;
                Integer twoRoundsHomeScore = getTwoRoundsHomeScore();
                int hashCode9 = (hashCode8 + (twoRoundsHomeScore == null ? 43 : twoRoundsHomeScore.hashCode())) * 59;
                Integer twoRoundsAwayScore = getTwoRoundsAwayScore();
                int hashCode10 = (hashCode9 + (twoRoundsAwayScore == null ? 43 : twoRoundsAwayScore.hashCode())) * 59;
                String extraTimeStatus = getExtraTimeStatus();
                int hashCode11 = (hashCode10 + (extraTimeStatus == null ? 43 : extraTimeStatus.hashCode())) * 59;
                String winner = getWinner();
                // The last field is added without a further multiplication.
                return hashCode11 + (winner != null ? winner.hashCode() : i);
            }

            public void setAwayScore(Integer awayScore) {
                this.awayScore = awayScore;
            }

            public void setExtraAwayScore(Integer extraAwayScore) {
                this.extraAwayScore = extraAwayScore;
            }

            public void setExtraHomeScore(Integer extraHomeScore) {
                this.extraHomeScore = extraHomeScore;
            }

            public void setExtraTimeStatus(String extraTimeStatus) {
                this.extraTimeStatus = extraTimeStatus;
            }

            public void setHomeScore(Integer homeScore) {
                this.homeScore = homeScore;
            }

            public void setKickOff(Integer kickOff) {
                this.kickOff = kickOff;
            }

            public void setMinute(Integer minute) {
                this.minute = minute;
            }

            public void setPenAwayScore(Integer penAwayScore) {
                this.penAwayScore = penAwayScore;
            }

            public void setPenHomeScore(Integer penHomeScore) {
                this.penHomeScore = penHomeScore;
            }

            public void setTwoRoundsAwayScore(Integer twoRoundsAwayScore) {
                this.twoRoundsAwayScore = twoRoundsAwayScore;
            }

            public void setTwoRoundsHomeScore(Integer twoRoundsHomeScore) {
                this.twoRoundsHomeScore = twoRoundsHomeScore;
            }

            public void setWinner(String winner) {
                this.winner = winner;
            }

            public String toString() {
                return "Bounty.MatchInfo.ExtraTime(kickOff=" + getKickOff() + ", minute=" + getMinute() + ", homeScore=" + getHomeScore() + ", awayScore=" + getAwayScore() + ", extraTimeStatus=" + getExtraTimeStatus() + ", extraHomeScore=" + getExtraHomeScore() + ", extraAwayScore=" + getExtraAwayScore() + ", penHomeScore=" + getPenHomeScore() + ", penAwayScore=" + getPenAwayScore() + ", twoRoundsHomeScore=" + getTwoRoundsHomeScore() + ", twoRoundsAwayScore=" + getTwoRoundsAwayScore() + ", winner=" + getWinner() + ")";
            }
        }

        /**
         * Starting and substitute players for each side, keyed by a string in each map. Any of the
         * four maps may be null when the data has no such entry.
         */
        public static class Lineups {
            private Map<String, LineupInfo> awayBackup;
            private String awayFormation;
            private Map<String, LineupInfo> awayLineup;
            private Map<String, LineupInfo> homeBackup;
            private String homeFormation;
            private Map<String, LineupInfo> homeLineup;
            private String matchId;

            /**
             * One player entry in a lineup or backup map.
             */
            public static class LineupInfo {
                private String name;
                private Integer number;
                private String playerId;
                private Integer position;

                /**
                 * Same subclass guard as in ExtraTime, keeping equals symmetric.
                 */
                protected boolean canEqual(Object obj) {
                    return obj instanceof LineupInfo;
                }

                /**
                 * Compares number, position, playerId and name, in that order, with two nulls
                 * counting as equal. Entries with the same playerId but a different name or number
                 * are not equal.
                 */
                public boolean equals(Object obj) {
                    if (obj == this) {
                        return true;
                    }
                    if (!(obj instanceof LineupInfo)) {
                        return false;
                    }
                    LineupInfo lineupInfo = (LineupInfo) obj;
                    if (!lineupInfo.canEqual(this)) {
                        return false;
                    }
                    Integer number = getNumber();
                    Integer otherNumber = lineupInfo.getNumber();
                    if (number == null) {
                        if (otherNumber != null) {
                            return false;
                        }
                    } else if (!number.equals(otherNumber)) {
                        return false;
                    }
                    Integer position = getPosition();
                    Integer otherPosition = lineupInfo.getPosition();
                    if (position == null) {
                        if (otherPosition != null) {
                            return false;
                        }
                    } else if (!position.equals(otherPosition)) {
                        return false;
                    }
                    String playerId = getPlayerId();
                    String otherPlayerId = lineupInfo.getPlayerId();
                    if (playerId == null) {
                        if (otherPlayerId != null) {
                            return false;
                        }
                    } else if (!playerId.equals(otherPlayerId)) {
                        return false;
                    }
                    String name = getName();
                    String otherName = lineupInfo.getName();
                    if (name == null) {
                        if (otherName != null) {
                            return false;
                        }
                    } else if (!name.equals(otherName)) {
                        return false;
                    }
                    return true;
                }

                public String getName() {
                    return this.name;
                }

                public Integer getNumber() {
                    return this.number;
                }

                public String getPlayerId() {
                    return this.playerId;
                }

                public Integer getPosition() {
                    return this.position;
                }

                /**
                 * Uses the same four fields as equals. With all four null the result is ((43 + 59)
                 * * 59 + 43) * 59 ... + 43 = 21100921, so all empty entries share one hash.
                 */
                public int hashCode() {
                    Integer number = getNumber();
                    int i = 43;
                    int hashCode = ((number == null ? 43 : number.hashCode()) + 59) * 59;
                    Integer position = getPosition();
                    int hashCode2 = (hashCode + (position == null ? 43 : position.hashCode())) * 59;
                    String playerId = getPlayerId();
                    int hashCode3 = (hashCode2 + (playerId == null ? 43 : playerId.hashCode())) * 59;
                    String name = getName();
                    // Last field added without a trailing multiplication, matching the pattern in
                    // ExtraTime.
                    return hashCode3 + (name != null ? name.hashCode() : i);
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setNumber(Integer number) {
                    this.number = number;
                }

                public void setPlayerId(String playerId) {
                    this.playerId = playerId;
                }

                public void setPosition(Integer position) {
                    this.position = position;
                }

                public String toString() {
                    return "Bounty.MatchInfo.Lineups.LineupInfo(playerId=" + getPlayerId() + ", name=" + getName() + ", number=" + getNumber() + ", position=" + getPosition() + ")";
                }
            }

            /**
             * Same subclass guard as the other nested types.
             */
            protected boolean canEqual(Object obj) {
                return obj instanceof Lineups;
            }

            /**
             * Compares matchId, both formations, then the four maps. Map equality depends on
             * LineupInfo.equals for each value, so two lineups match only if every player entry
             * matches under the same key.
             */
            public boolean equals(Object obj) {
                if (obj == this) {
                    return true;
                }
                if (!(obj instanceof Lineups)) {
                    return false;
                }
                Lineups lineups = (Lineups) obj;
                if (!lineups.canEqual(this)) {
                    return false;
                }
                String matchId = getMatchId();
                String otherMatchId = lineups.getMatchId();
                if (matchId == null) {
                    if (otherMatchId != null) {
                        return false;
                    }
                } else if (!matchId.equals(otherMatchId)) {
                    return false;
                }
                String homeFormation = getHomeFormation();
                String otherHomeFormation = lineups.getHomeFormation();
                if (homeFormation == null) {
                    if (otherHomeFormation != null) {
                        return false;
                    }
                } else if (!homeFormation.equals(otherHomeFormation)) {
                    return false;
                }
                String awayFormation = getAwayFormation();
                String otherAwayFormation = lineups.getAwayFormation();
                if (awayFormation == null) {
                    if (otherAwayFormation != null) {
                        return false;
                    }
                } else if (!awayFormation.equals(otherAwayFormation)) {
                    return false;
                }
                // A null map and an empty map are not equal here. Only two nulls match, so the
                // data must be consistent about omitting or emptying a side.
                Map<String, LineupInfo> homeLineup = getHomeLineup();
                Map<String, LineupInfo> otherHomeLineup = lineups.getHomeLineup();
                if (homeLineup == null) {
                    if (otherHomeLineup != null) {
                        return false;
                    }
                } else if (!homeLineup.equals(otherHomeLineup)) {
                    return false;
                }
                Map<String, LineupInfo> awayLineup = getAwayLineup();
                Map<String, LineupInfo> otherAwayLineup = lineups.getAwayLineup();
                if (awayLineup == null) {
                    if (otherAwayLineup != null) {
                        return false;
                    }
                } else if (!awayLineup.equals(otherAwayLineup)) {
                    return false;
                }
                Map<String, LineupInfo> homeBackup = getHomeBackup();
                Map<String, LineupInfo> otherHomeBackup = lineups.getHomeBackup();
                if (homeBackup == null) {
                    if (otherHomeBackup != null) {
                        return false;
                    }
                } else if (!homeBackup.equals(otherHomeBackup)) {
                    return false;
                }
                Map<String, LineupInfo> awayBackup = getAwayBackup();
                Map<String, LineupInfo> otherAwayBackup = lineups.getAwayBackup();
                if (awayBackup == null) {
                    if (otherAwayBackup != null) {
                        return false;
                    }
                } else if (!awayBackup.equals(otherAwayBackup)) {
                    return false;
                }
                return true;
            }

            public Map<String, LineupInfo> getAwayBackup() {
                return this.awayBackup;
            }

            public String getAwayFormation() {
                return this.awayFormation;
            }

            public Map<String, LineupInfo> getAwayLineup() {
                return this.awayLineup;
            }

            public Map<String, LineupInfo> getHomeBackup() {
                return this.homeBackup;
            }

            public String getHomeFormation() {
                return this.homeFormation;
            }

            public Map<String, LineupInfo> getHomeLineup() {
                return this.homeLineup;
            }

            public String getMatchId() {
                return this.matchId;
            }

            /**
             * Map hashes sum their entries, so the result depends on the LineupInfo hashes and not
             * on iteration order. Changing the fields in LineupInfo.hashCode changes this value
             * too.
             */
            public int hashCode() {
                String matchId = getMatchId();
                int i = 43;
                int hashCode = ((matchId == null ? 43 : matchId.hashCode()) + 59) * 59;
                String homeFormation = getHomeFormation();
                int hashCode2 = (hashCode + (homeFormation == null ? 43 : homeFormation.hashCode())) * 59;
                String awayFormation = getAwayFormation();
                int hashCode3 = (hashCode2 + (awayFormation == null ? 43 : awayFormation.hashCode())) * 59;
                Map<String, LineupInfo> homeLineup = getHomeLineup();
                int hashCode4 = (hashCode3 + (homeLineup == null ? 43 : homeLineup.hashCode())) * 59;
                Map<String, LineupInfo> awayLineup = getAwayLineup();
                int hashCode5 = (hashCode4 + (awayLineup == null ? 43 : awayLineup.hashCode())) * 59;
                Map<String, LineupInfo> homeBackup = getHomeBackup();
                int hashCode6 = (hashCode5 + (homeBackup == null ? 43 : homeBackup.hashCode())) * 59;
                Map<String, LineupInfo> awayBackup = getAwayBackup();
                // With every field null the result is the same 43/59 chain over seven fields. All
                // empty Lineups therefore share one hash.
                return hashCode6 + (awayBackup != null ? awayBackup.hashCode() : i);
            }

            /**
             * The map is stored as given, not copied. Later changes by the caller show up here and
             * change equals and hashCode, so an instance held in a hash-based collection must not
             * be changed that way.
             */
            public void setAwayBackup(Map<String, LineupInfo> awayBackup) {
                this.awayBackup = awayBackup;
            }

            public void setAwayFormation(String awayFormation) {
                this.awayFormation = awayFormation;
            }

            public void setAwayLineup(Map<String, LineupInfo> awayLineup) {
                this.awayLineup = awayLineup;
            }

            public void setHomeBackup(Map<String, LineupInfo> homeBackup) {
                this.homeBackup = homeBackup;
            }

            public void setHomeFormation(String homeFormation) {
                this.homeFormation = homeFormation;
            }

            public void setHomeLineup(Map<String, LineupInfo> homeLineup) {
                this.homeLineup = homeLineup;
            }

            public void setMatchId(String matchId) {
                this.matchId = matchId;
            }

            public String toString() {
                return "Bounty.MatchInfo.Lineups(matchId=" + getMatchId() + ", homeFormation=" + getHomeFormation() + ", awayFormation=" + getAwayFormation() + ", homeLineup=" + getHomeLineup() + ", awayLineup=" + getAwayLineup() + ", homeBackup=" + getHomeBackup() + ", awayBackup=" + getAwayBackup() + ")";
            }
        }

    }
}
