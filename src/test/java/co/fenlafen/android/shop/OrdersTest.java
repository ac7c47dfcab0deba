/*
 * Robolectric tests for a company's orders and for the order summary model. The seed gives the
 * user a company and ownership by MERCHANT, lists order o_7 under the company's orders, and places
 * its sub-order o_7a under the company's sub-cards. One test ships through the list and the order
 * screen. One requests a refund from a link. Both then check what was sent through requests. The
 * last test exercises OrderSummary directly with no database.
 */
package co.fenlafen.android.shop;

import static co.fenlafen.android.JobTestSupport.MERCHANT;
import static co.fenlafen.android.JobTestSupport.SHOPPER;
import static co.fenlafen.android.JobTestSupport.UID;
import static co.fenlafen.android.JobTestSupport.find;
import static co.fenlafen.android.JobTestSupport.link;
import static co.fenlafen.android.JobTestSupport.next;
import static co.fenlafen.android.JobTestSupport.requests;
import static co.fenlafen.android.JobTestSupport.root;
import static co.fenlafen.android.JobTestSupport.runUntil;
import static co.fenlafen.android.JobTestSupport.seeded;
import static co.fenlafen.android.JobTestSupport.settle;
import static co.fenlafen.android.JobTestSupport.start;
import static co.fenlafen.android.JobTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import co.fenlafen.android.R;
import co.fenlafen.android.model.ShoppingCart.OrderSummary;
import co.fenlafen.android.model.ShoppingCart.OrderSummary.OrderSectionType;
import co.fenlafen.android.util.BundleUtil;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * J37: the company's received orders, opened as the drawer opens them: the merchant marks a paid
 * order as shipped; and from the order's own screen a refund is requested with a reason.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * The parent order carries no parentBounty. Both JSON strings come from the same builder, so
     * they share buyer, product and total.
     */
    private static final String ORDER = order("o_7", "");
    /** The part of the order that the merchant ships. */
    private static final String SUB_ORDER = order("o_7a", "\"parentBounty\": {\"id\": \"o_7\", \"type\": \"ORDER\"}, ");

    /**
     * The extra text goes right after shortId and must end with a comma and a space to keep the
     * JSON valid.
     */
    private static String order(String id, String more) {
        return "{\"id\": \"" + id + "\", \"type\": \"ORDER\", \"state\": \"ACTIVE\", \"shortId\": \"7\", " + more
                + "\"creator\": {\"id\": \"u_buyer\", \"name\": \"Jo Buyer\"}, \"createdAt\": 1733990000000,"
                + " \"order\": {\"status\": \"PAYED\", \"productsInfo\": {\"products\": {\"pi_1\": {\"id\": \"pi_1\", \"bountyId\": \"p_scarf\","
                + " \"merchant\": " + MERCHANT + ", \"merchantId\": \"c_riverside\", \"quantity\": 1}}},"
                + " \"invoiceInfo\": {\"summary\": {\"sections\": {\"IN_APP\": {\"itemsTotal\": {\"money\": {\"amount\": \"25.00\", \"currency\": \"EUR\"}}}}}}}}";
    }

    /**
     * MERCHANT appears both as the user's company and as its owner, so the screens treat the user
     * as the merchant of c_riverside.
     */
    @ClassRule
    public static final TestRule DB = seeded(SHOPPER,
            "{\"userData\": {\"" + UID + "\": {\"company\": " + MERCHANT + ", \"owner\": " + MERCHANT + "}},"
            + " \"companySpecials\": {\"c_riverside\": {\"orders\": {\"o_7\": {\"bounty\": " + ORDER + ", \".priority\": 1}}}},"
            + " \"companySubCards\": {\"c_riverside\": {\"o_7\": {\"o_7a\": {\"bounty\": " + SUB_ORDER + "}}}},"
            + " \"standin\": {\"api\": {\"api\": {\"v1\": {\"requests\": {\"bounty_fetch\": " + ORDER + "}}}}}}");

    @Test
    public void merchantMarksAReceivedOrderAsShipped() throws Exception {
        final Intent received = new Intent(RuntimeEnvironment.getApplication(), OrdersListActivity.class);
        BundleUtil.putExtraBoolean(received, false);
        final Activity orders = start(received);
        final RecyclerView list = orders.findViewById(R.id.recycler_view);
        // Rows arrive after the activity starts, so the test waits before clicking the first one.
        runUntil(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        final Activity order = next(orders);
        // The merchant action shows only after the order has loaded.
        runUntil(() -> order.findViewById(R.id.merchant_action_btn).isShown());
        order.findViewById(R.id.merchant_action_btn).performClick();
        tap(order, order.getString(R.string.lbl_confirm));

        final List<JSONObject> updates = requests("bounty_update");
        assertEquals(updates.toString(), 1, updates.size());
        // The update goes to the sub-order o_7a, the child of o_7 that holds the merchant's
        // product, not to o_7 itself.
        assertEquals("o_7a", updates.get(0).getString("bountyId"));
        // The status change is read from changes.order.status.newValue, and the seeded status
        // before it was PAYED.
        assertEquals("SHIPPED", updates.get(0).getJSONObject("changes").getJSONObject("order")
                .getJSONObject("status").getString("newValue"));
    }

    @Test
    public void refundFromTheOrderScreenIsQueuedWithItsReason() throws Exception {
        final Activity order = start(link("/bounties/o_7"));
        // The order's screen offers the refund once the order has come.
        runUntil(() -> find(root(order), Toolbar.class).stream().anyMatch(bar -> bar.getMenu().findItem(R.id.action_refund) != null));
        shadowOf(order).clickMenuItem(R.id.action_refund);
        // Lets the click's work run, so the reason dialog exists before its focused field is read.
        settle();
        ((EditText) ShadowDialog.getLatestDialog().getCurrentFocus()).setText("Arrived torn");
        tap(order, order.getString(android.R.string.ok));

        final List<JSONObject> refunds = requests("bounty_refund");
        assertEquals(refunds.toString(), 1, refunds.size());
        // The refund targets the parent order o_7 opened by the link, and the typed reason travels
        // as the note.
        assertEquals("o_7", refunds.get(0).getString("bountyId"));
        assertEquals("Arrived torn", refunds.get(0).getString("note"));
    }

    /**
     * An order's totals, read twice, count each section's discount once, and merging order
     * summaries leaves the summaries merged from as they were.
     */
    @Test
    public void orderTotalsLeaveTheStoredSectionsAsTheyAre() {
        final OrderSummary summary = new OrderSummary();
        summary.putSection(OrderSectionType.IN_APP, discounted("Welcome"));
        summary.putSection(OrderSectionType.ON_DELIVERY, discounted("Loyalty"));
        // Read twice with the same count, 2 and then 2 again rather than 4, so building the
        // overall section does not add to stored discounts.
        assertEquals(2, summary.getOverallSection().getDiscounts().size());
        assertEquals(2, summary.getOverallSection().getDiscounts().size());
        // The IN_APP section keeps its single discount after the overall totals are read.
        assertEquals(1, summary.getSection(OrderSectionType.IN_APP).getDiscounts().size());

        final OrderSummary another = new OrderSummary();
        another.putSection(OrderSectionType.IN_APP, discounted("Seasonal"));
        final OrderSummary all = new OrderSummary();
        all.addSummary(summary);
        all.addSummary(another);
        // Welcome from summary plus Seasonal from another makes 2 in the merged IN_APP section.
        assertEquals(2, all.getSection(OrderSectionType.IN_APP).getDiscounts().size());
        // The summary merged from still holds only Welcome.
        assertEquals(1, summary.getSection(OrderSectionType.IN_APP).getDiscounts().size());
    }

    /**
     * Builds a section holding exactly one discount with the given name and a null second
     * argument.
     */
    private static OrderSummary.OrderSection discounted(String discount) {
        final OrderSummary.OrderSection section = new OrderSummary.OrderSection();
        section.addDiscountInfo(new OrderSummary.DiscountInfo(discount, null));
        return section;
    }
}
