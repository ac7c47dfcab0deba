package co.fenlafen.android.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import co.fenlafen.android.JobTestSupport;
import co.fenlafen.android.R;
import co.fenlafen.android.ui.BaseActivity;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J48: the leaderboard (/team/leaderboard) shows the backend's rankings; the drawer's referral code
 * entry sends the code typed and shows the backend's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferralAndLeaderboardTest {

    @BeforeClass
    public static void seed() throws Exception {
        JobTestSupport.seed("'standin': {'api': {'api': {'v1': {'referrals': {'referralStatus': 'ACCEPTED', 'msg': 'Welcome aboard'},"
                + " 'requests': {'rankings_fetch': {'full': true, 'totalCount': 1,"
                + " 'rankings': [{'rank': 1, 'user': {'id': 'u2', 'name': 'Jamie Lee'}, 'points': {'amount': 40, 'currency': 'STAR'}}]}}}}}}");
    }

    @AfterClass
    public static void clear() {
        JobTestSupport.clear();
    }

    @Test
    public void theLeaderboardShowsTheRankings() throws Exception {
        final Activity leaderboard = JobTestSupport.start(JobTestSupport.link("/team/leaderboard"));
        final List<String> texts = JobTestSupport.texts(leaderboard);
        assertTrue(texts.toString(), texts.containsAll(List.of(JobTestSupport.string(R.string.lbl_rank_frm, 1), "Jamie Lee")));
    }

    @Test
    public void aReferralCodeIsSentAndAnswered() throws Exception {
        final BaseActivity screen = (BaseActivity) JobTestSupport.start(JobTestSupport.link("/team/leaderboard"));
        OnDrawerNavigation.create(screen, null).onItemSelected(AppDrawer.DrawerItem.REFERRAL_CODE);
        JobTestSupport.type(JobTestSupport.dialog(), "ALEX42");
        JobTestSupport.tap(JobTestSupport.dialog(), JobTestSupport.string(android.R.string.ok));
        assertEquals("Welcome aboard", JobTestSupport.toast());
    }
}
