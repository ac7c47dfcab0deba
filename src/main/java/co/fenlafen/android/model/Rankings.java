/*
 * Holds a page of user rankings, a flag for whether it is the complete list, and the total count.
 * Helpers derive the ranking type and the position of the first gap in the ranks.
 */
package co.fenlafen.android.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.List;
import java.util.Locale;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
@IgnoreExtraProperties
public class Rankings {

  private List<Ranking> rankings;
  private boolean full;
  private String rankingType;
  private int totalCount;

  public Rankings() {
  }

  @Exclude
  public RankingType getRankingTypeAsEnum() {
    // With no stored type, a full list is OVERALL and a partial one MONTHLY. Any other value goes
    // through asEnum.
    return (StringUtils.isEmpty(rankingType)) ? (full) ? RankingType.OVERALL : RankingType.MONTHLY : RankingType.asEnum(rankingType);
  }

  @Exclude
  public int getSplitIndex() {
    if (full || this.rankings.size() == totalCount || this.rankings.isEmpty()) {
      return -1;
    }
    // Starts one below the first rank and walks forward, returning the first position whose rank
    // is not the previous plus one. For ranks 1,2,3,8,9 it returns 3. The result is -1 when the
    // list is full, complete, empty or gapless.
    int candidateLine = this.rankings.get(0).getRank() - 1;
    int index = 0;
    for (Ranking ranking : this.rankings) {
      if (ranking.getRank() == ++candidateLine) {
        candidateLine = ranking.getRank();
        ++index;
      } else {
        return index;
      }
    }

    return -1;
  }

  public enum RankingType {
    OVERALL, MONTHLY, LAST_30D, UNKNOWN;

    public static RankingType asEnum(String rankingType) {
      if (StringUtils.isEmpty(rankingType)) {
        // An empty name maps here to LAST_30D, unlike getRankingTypeAsEnum.
        return LAST_30D;
      }
      try {
        // Matching ignores case via the US locale, and unrecognized names become UNKNOWN.
        return valueOf(rankingType.toUpperCase(Locale.US));
      } catch (Exception ignore) {
        return UNKNOWN;
      }
    }
  }
}
