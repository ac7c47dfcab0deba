/*
 * Seeds a member whose total and cashable balances are 6.00 EUR, opens the account through the
 * cash_out link, and checks that the refusal text shows and that no cash-out request reaches the
 * backend.
 */
package co.fenlafen.android.account;

import static co.fenlafen.android.JobTestSupport.UID;
import static co.fenlafen.android.JobTestSupport.link;
import static co.fenlafen.android.JobTestSupport.member;
import static co.fenlafen.android.JobTestSupport.requests;
import static co.fenlafen.android.JobTestSupport.seeded;
import static co.fenlafen.android.JobTestSupport.start;
import static co.fenlafen.android.JobTestSupport.string;
import static co.fenlafen.android.JobTestSupport.texts;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import co.fenlafen.android.R;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J42: the link /my/account#cash_out opens the account and starts cash-out, which refuses a
 * cashable balance under the remote config's minimum (10).
 */
@RunWith(RobolectricTestRunner.class)
public class CashOutLinkTest {

    /**
     * Both balances are 6.00 EUR, below the minimum of 10, so cash-out must refuse.
     */
    @ClassRule
    public static final TestRule DB = seeded(member(), "{'userAccounts': {'" + UID + "': {'id': '" + UID + "',"
            + " 'totalBalance': {'amount': '6.00', 'currency': 'EUR'}, 'cashableBalance': {'amount': '6.00', 'currency': 'EUR'}}}}");

    @Test
    public void cashOutLinkRefusesABalanceUnderTheMinimum() throws Exception {
        final Activity account = start(link("/my/account#cash_out"));
        final List<String> texts = texts(account);
        assertTrue(texts.toString(), texts.contains(string(R.string.not_enough_funds)));
        // No user_cashout request means the refusal happens in the app, before any call to the
        // backend.
        assertTrue(requests("user_cashout").isEmpty());
    }
}
