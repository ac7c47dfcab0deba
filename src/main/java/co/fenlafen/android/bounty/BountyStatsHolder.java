/*
 * Shows a bounty's reach, rebounty and talking counts as one comma-separated line beside a stats
 * icon, and styles the icon by the bounty's state. bindBountyStats builds the text and hides both
 * views when there are no stats or every count is zero. Otherwise it picks an alpha for the state
 * and hands it to setStateForIcons. That method ignores the alpha and uses full opacity with an
 * orange tint when the bounty has new talk and reach. The text colours captured at construction
 * are restored whenever the tint is cleared.
 */
package co.fenlafen.android.bounty;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.ui.ResCache;

public class BountyStatsHolder {
    @NonNull final Context context;
    @NonNull final ImageButton statsIcn;
    @NonNull final TextView statsTxt;
    /**
     * Read from the layout before any tint is applied, so the original colours can be restored
     * after an orange highlight.
     */
    private final ColorStateList defaultStatsTxtColors;
    /**
     * Cached resources
     */
    protected final ResCache res;

    BountyStatsHolder(@NonNull Context context, @NonNull ResCache res, @NonNull View itemView) {
        super();
        this.context = context;
        this.res = res;
        this.statsIcn = itemView.findViewById(R.id.stats_icn);
        this.statsTxt = itemView.findViewById(R.id.stats_txt);
        this.defaultStatsTxtColors = statsTxt.getTextColors();
    }

    /**
     * Bounties with new talk and reach show full opacity and orange; other bounties get the
     * colour filter cleared and the default text colour restored.
     */
    private void setStateForIcons(float alpha, Bounty bounty) {
        if (!bounty.hasNewTalkAndReach()) {
            statsIcn.setAlpha(alpha);
            statsIcn.clearColorFilter();
            statsTxt.setTextColor(defaultStatsTxtColors);
        } else {
            statsIcn.setAlpha(1.0f);
            statsIcn.setColorFilter(res.mColorEdgeOrange);
            statsTxt.setTextColor(res.mColorEdgeOrange);
        }
    }

    /**
     * The text and the icon are always shown or hidden together.
     */
    private void setVisibilityForStats(int visibility) {
        statsTxt.setVisibility(visibility);
        statsIcn.setVisibility(visibility);
    }

    void bindBountyStats(@NonNull Bounty bounty) {
        Bounty.BountyStats bountyStats = bounty.getStats();
        if (bountyStats != null) {
            // Each count is added only when it is positive, and a separator goes before a part
            // only if an earlier part was added. For example, reach 3, rebounties 0 and talking 2
            // give the reach phrase, then ", ", then the talking phrase.
            String statsData = "";
            if (bountyStats.getReach() > 0) {
                statsData += context.getResources().getQuantityString(
                        R.plurals.bounty_stats_reach,
                        bountyStats.getReach(),
                        bountyStats.getReach());
            }
            if (bountyStats.getRebounties() > 0) {
                if(bountyStats.getReach()>0) {statsData += ", ";}
                statsData += context.getResources().getQuantityString(
                        R.plurals.bounty_stats_rebounties,
                        bountyStats.getRebounties(),
                        bountyStats.getRebounties());
            }
            if (bountyStats.getTalking() > 0) {
                if(bountyStats.getReach()>0 || bountyStats.getRebounties() > 0) {statsData += ", ";}
                statsData += context.getResources().getQuantityString(
                        R.plurals.bounty_stats_talking,
                        bountyStats.getTalking(),
                        bountyStats.getTalking());
            }
            if (statsData.length() > 0) {
                statsTxt.setText(statsData);
                setVisibilityForStats(View.VISIBLE);
            } else {
                setVisibilityForStats(View.GONE);
                return;
            }
            float alpha = 0f;
            // Every listed state dims the icon; an unlisted state gets the icon's plain look back.
            switch (bounty.getStateAsEnum()) {
                // NONE and UNKNOWN get the dimmest alpha, 0.1. CLOSED gets 0.4, and every other
                // listed state gets 0.3.
                case DRAFT:
                    alpha = 0.3f;
                    break;
                case NONE:
                case UNKNOWN:
                    alpha = 0.1f;
                    break;
                case ACTIVE:
                    alpha = 0.3f;
                    break;
                case REJECTED:
                    alpha = 0.3f;
                    break;
                case PAUSED:
                    alpha = 0.3f;
                    break;
                case CLOSED:
                    alpha = 0.4f;
                    break;
                case EXPIRED:
                    alpha = 0.3f;
                    break;
                // An unlisted state returns before setStateForIcons, so it shows no orange tint
                // even when the bounty has new talk and reach.
                default:
                    statsIcn.setAlpha(1.0f);
                    statsIcn.clearColorFilter();
                    statsTxt.setTextColor(defaultStatsTxtColors);
                    return;
            }
            // The alpha only takes effect when the bounty has no new talk and reach.
            setStateForIcons(alpha, bounty);
        } else {
            setVisibilityForStats(View.GONE);
        }
    }
}
