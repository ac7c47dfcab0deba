/*
 * Reaches the comment form in three ways, using the sample database plus an overlay, and checks
 * where each comment is written. A comment on the question goes under the card, a comment on a
 * reply goes under the reply r_1, and a review of the ordered scarf goes under the product
 * p_scarf. commentForm opens the question from the main list and taps the comment label either in
 * the card view or in the reply's row. publish types the text and taps the action view of the
 * form's create menu item. Each accepted publish is traced through the queued comment_add request,
 * whose commentId names the stored comment.
 */
package co.fenlafen.android.comment;

import static co.fenlafen.android.JobTestSupport.SAMPLE;
import static co.fenlafen.android.JobTestSupport.UID;
import static co.fenlafen.android.JobTestSupport.db;
import static co.fenlafen.android.JobTestSupport.launch;
import static co.fenlafen.android.JobTestSupport.next;
import static co.fenlafen.android.JobTestSupport.request;
import static co.fenlafen.android.JobTestSupport.root;
import static co.fenlafen.android.JobTestSupport.rowOf;
import static co.fenlafen.android.JobTestSupport.seeded;
import static co.fenlafen.android.JobTestSupport.tap;
import static co.fenlafen.android.JobTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import co.fenlafen.android.R;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J31: the comment button of a card's details and of a reply listed there, and the review option of
 * an ordered product, open the comment form; an empty comment is refused, a comment is stored and
 * queued.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CommentTest {

    /**
     * Matched in full against a view's text to find the question's row in the main list, so it
     * must equal the seeded question word for word.
     */
    private static final String QUESTION =
            "Who was our best player against Northside on Saturday? Reply with a name and one reason.";

    /**
     * The overlay sets CREATE_COMMENT to allowMode SHOULD for the club, adds the NOTE reply r_1 on
     * b_question, and adds the order part o_1001_1 with the product p_scarf.
     */
    @ClassRule
    public static final TestRule DB = seeded(SAMPLE, "{'companies': {'c_riverside': {'settings': {'capInfos': {'CREATE_COMMENT': {'allowMode': 'SHOULD'}}}}},"
            + " 'bountyResponses': {'c_riverside': {'b_question': {'r_1': {'response': {'id': 'r_1',"
            + " 'creator': {'id': 'u_coach', 'name': 'Sam Carter'}, 'type': 'NOTE', 'state': 'ACTIVE',"
            + " 'note': 'Jordan, two goals.', 'bountyInfo': {'id': 'b_question', 'type': 'QUESTION'}}}}}},"
            // the sample order's part from the club, with the scarf
            + " 'userSubCards': {'" + UID + "': {'o_1001': {'o_1001_1': {'bounty': {'id': 'o_1001_1', 'type': 'ORDER',"
            + " 'state': 'ACTIVE', 'shortId': '1001-1', 'parentBounty': {'id': 'o_1001', 'type': 'ORDER'},"
            + " 'order': {'status': 'PAYED', 'invoiceInfo': {'summary': {'message': 'Paid'}}, 'productsInfo': {'products': {'pi_1': {"
            + "'id': 'pi_1', 'bountyId': 'p_scarf', 'name': 'Club scarf', 'quantity': 1}}}}}}}}}}");

    /** Opens the question's details and taps the comment button inside the given view of it. */
    private static Activity commentForm(boolean onTheReply) throws Exception {
        final Activity main = launch(null);
        tap(rowOf(withText(root(main), QUESTION)));
        final Activity details = next(main);
        // The reply's button is searched only in the reply's row and the card's button only in the
        // bounty_card view, so a button in the other holder cannot satisfy the search.
        final View holder = onTheReply ? rowOf(withText(root(details), "Jordan, two goals."))
                            : details.findViewById(R.id.bounty_card);
        final View button = withText(holder, details.getString(R.string.lbl_comment));
        // The button must exist and be shown, not merely be present in the layout.
        assertTrue(button != null && button.isShown());
        tap(button);
        final Activity form = next(details);
        assertTrue(String.valueOf(form), form instanceof CreateCommentActivity);
        return form;
    }

    private static void publish(Activity form, String text) {
        ((EditText) form.findViewById(R.id.create_comment_et)).setText(text);
        // The create action is a menu item with its own action view, so the tap goes to that view
        // rather than through the menu.
        tap(shadowOf(form).getOptionsMenu().findItem(R.id.menu_create_action).getActionView());
    }

    @Test
    public void commentOnTheCard() throws Exception {
        final Activity form = commentForm(false);
        // A single space counts as empty: the form sets comment_missing on the field and nothing
        // is queued under comment_add.
        publish(form, " ");
        assertEquals(form.getString(R.string.comment_missing),
                String.valueOf(((EditText) form.findViewById(R.id.create_comment_et)).getError()));
        assertNull(db("queues/comment_add"));

        publish(form, "Jordan for me");
        final JSONObject add = request("comment_add");
        assertEquals("Jordan for me", db("userComments/bounties/b_question/" + add.get("commentId") + "/text"));
        // The card's copy in the user's stream must read a comment count of 2 after this comment,
        // so the count is updated along with the stored text.
        assertEquals(2, db("userStreams/" + UID + "/b_question/bounty/stats/commentCount"));
        assertTrue(form.isFinishing());
    }

    /** An ordered product is reviewed from the order's part, through its link and the product's menu. */
    @Test
    public void reviewAnOrderedProduct() throws Exception {
        final Activity main = launch(null);
        tap(rowOf(withText(root(main), "Order #1001, Dec 12, 2024")));
        final Activity order = next(main);
        tap(withText(root(order), order.getString(R.string.lbl_details)));
        final Activity part = next(order);
        // The product's more menu is looked up inside the scarf's row, and it must have an icon
        // and be shown before it is tapped.
        final ImageView menu = rowOf(withText(root(part), "Club scarf")).findViewById(R.id.product_more_menu);
        assertTrue(menu.getDrawable() != null && menu.isShown());
        tap(menu);
        tap(part, part.getString(R.string.lbl_write_a_product_review));
        final Activity form = next(part);

        ((RatingBar) form.findViewById(R.id.create_comment_rating_bar)).setRating(4);
        publish(form, "Warm and soft");
        final JSONObject add = request("comment_add");
        // A review is stored under the product's bounty id p_scarf, not under the order or its
        // part.
        assertEquals("Warm and soft", db("userComments/bounties/p_scarf/" + add.get("commentId") + "/text"));
    }

    /** A reply's own comment button is shown in its row; the comment goes under the reply. */
    @Test
    public void commentOnAReply() throws Exception {
        // Here the comment is stored under responses and r_1, unlike the bounties path used for
        // the comment on the card.
        publish(commentForm(true), "Agreed");
        final JSONObject add = request("comment_add");
        assertEquals("Agreed", db("userComments/responses/r_1/" + add.get("commentId") + "/text"));
    }
}
