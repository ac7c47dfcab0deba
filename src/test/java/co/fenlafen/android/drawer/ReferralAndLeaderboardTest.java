/*
 * Checks two member features against backend answers written into the seed. The leaderboard screen
 * must show the seeded ranking's rank label and user name. The referral code entry, selected
 * through the drawer's navigation handler, must show the seeded answer message as a toast once a
 * code is typed and confirmed.
 */
package co.fenlafen.android.drawer;

import static co.fenlafen.android.JobTestSupport.dialog;
import static co.fenlafen.android.JobTestSupport.link;
import static co.fenlafen.android.JobTestSupport.member;
import static co.fenlafen.android.JobTestSupport.runUntil;
import static co.fenlafen.android.JobTestSupport.seeded;
import static co.fenlafen.android.JobTestSupport.start;
import static co.fenlafen.android.JobTestSupport.string;
import static co.fenlafen.android.JobTestSupport.tap;
import static co.fenlafen.android.JobTestSupport.texts;
import static co.fenlafen.android.JobTestSupport.toast;
import static co.fenlafen.android.JobTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import co.fenlafen.android.R;
import co.fenlafen.android.ui.BaseActivity;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J48: the leaderboard (/team/leaderboard) shows the backend's rankings; the drawer's referral code
 * entry sends the code typed and shows the backend's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferralAndLeaderboardTest {

    /**
     * rankings_fetch is answered with one entry at rank 1, and the referrals endpoint with
     * ACCEPTED plus a message; the two tests assert on that rank and that message.
     */
    @ClassRule
    public static final TestRule DB = seeded(member(),
            "{'standin': {'api': {'api': {'v1': {'referrals': {'referralStatus': 'ACCEPTED', 'msg': 'Welcome aboard'},"
            + " 'requests': {'rankings_fetch': {'full': true, 'totalCount': 1,"
            + " 'rankings': [{'rank': 1, 'user': {'id': 'u2', 'name': 'Jamie Lee'}, 'points': {'amount': 40, 'currency': 'STAR'}}]}}}}}}}");

    @Test
    public void theLeaderboardShowsTheRankings() throws Exception {
        final Activity leaderboard = start(link("/team/leaderboard"));
        // The rank is compared as the formatted string resource with 1 filled in, so the check
        // follows the resource's wording rather than a fixed label.
        final List<String> rank = List.of(string(R.string.lbl_rank_frm, 1), "Jamie Lee");
        // Rankings arrive after a request, so the test waits until both texts show; the assert
        // after it repeats the check with the screen's texts as the failure message.
        runUntil(() -> texts(leaderboard).containsAll(rank));
        assertTrue(texts(leaderboard).toString(), texts(leaderboard).containsAll(rank));
    }

    @Test
    public void aReferralCodeIsSentAndAnswered() throws Exception {
        final BaseActivity screen = start(link("/team/leaderboard"));
        // The drawer item is selected on OnDrawerNavigation directly instead of by opening the
        // drawer, with null as its second argument.
        OnDrawerNavigation.create(screen, null).onItemSelected(AppDrawer.DrawerItem.REFERRAL_CODE);
        type(dialog(), "ALEX42");
        tap(screen, string(android.R.string.ok));
        // The answer comes back after a request; waiting for any toast first keeps the comparison
        // from reading a missing one.
        runUntil(() -> toast() != null);
        assertEquals("Welcome aboard", toast());
    }
}
