package co.fenlafen.android.account;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import co.fenlafen.android.JobTestSupport;
import co.fenlafen.android.R;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J42: the link /my/account#cash_out opens the account and starts cash-out, which refuses a
 * cashable balance under the remote config's minimum (10).
 */
@RunWith(RobolectricTestRunner.class)
public class CashOutLinkTest {

    @BeforeClass
    public static void seed() throws Exception {
        JobTestSupport.seed("'userAccounts': {'" + JobTestSupport.UID + "': {'id': '" + JobTestSupport.UID + "',"
                + " 'totalBalance': {'amount': '6.00', 'currency': 'EUR'}, 'cashableBalance': {'amount': '6.00', 'currency': 'EUR'}}}");
    }

    @AfterClass
    public static void clear() {
        JobTestSupport.clear();
    }

    @Test
    public void cashOutLinkRefusesABalanceUnderTheMinimum() throws Exception {
        final Activity account = JobTestSupport.start(JobTestSupport.link("/my/account#cash_out"));
        final List<String> texts = JobTestSupport.texts(account);
        assertTrue(texts.toString(), texts.contains(JobTestSupport.string(R.string.not_enough_funds)));
        assertTrue(JobTestSupport.requests("user_cashout").isEmpty());
    }
}
