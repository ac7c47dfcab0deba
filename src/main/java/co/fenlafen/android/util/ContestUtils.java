/*
 * Null-tolerant contest checks: each is true only for a contest bounty with contest info whose end
 * or start time DateUtil reports as valid and already passed; any missing piece gives false.
 */
package co.fenlafen.android.util;

import androidx.annotation.Nullable;

import co.fenlafen.android.model.Bounty;

public class ContestUtils {

    public static boolean hasContestEnded(@Nullable Bounty bounty) {
        return bounty != null && bounty.getTypeAsEnum().isContest() && bounty.getContestInfo() != null &&
                DateUtil.isValid(bounty.getContestInfo().getEndedAt()) && DateUtil.isExpired(bounty.getContestInfo().getEndedAt());
    }

    public static boolean hasContestStarted(@Nullable Bounty bounty) {
        return bounty != null && bounty.getTypeAsEnum().isContest() && bounty.getContestInfo() != null &&
                DateUtil.isValid(bounty.getContestInfo().getStartedAt()) &&
                DateUtil.isExpired(bounty.getContestInfo().getStartedAt());
    }

}
