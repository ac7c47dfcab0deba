/*
 * Builds rebounties through one helper, rebounty, and then inspects the draft's local Bounty. The
 * helper taps REBOUNTY on a card, confirms the split screen and returns the draft details activity
 * that follows. The first test checks that the draft points back to its origin, belongs to the
 * signed-in user and carries its own reward. It then publishes the draft and expects a
 * bounty_activate request for the draft's id. The other tests cover cards with no reward, one
 * through the helper and one on the details of an existing rebounty.
 */
package co.fenlafen.android.bounty;

import static co.fenlafen.android.JobTestSupport.UID;
import static co.fenlafen.android.JobTestSupport.details;
import static co.fenlafen.android.JobTestSupport.next;
import static co.fenlafen.android.JobTestSupport.requests;
import static co.fenlafen.android.JobTestSupport.root;
import static co.fenlafen.android.JobTestSupport.seeded;
import static co.fenlafen.android.JobTestSupport.settle;
import static co.fenlafen.android.JobTestSupport.tap;
import static co.fenlafen.android.JobTestSupport.withText;
import static co.fenlafen.android.bounty.CardTestSupport.CARDS;
import static co.fenlafen.android.bounty.CardTestSupport.tapAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rebountying a card whose terms let the user pass it on for a part of its reward, with a reward
 * and without one, and a rebounty whose origin card has no reward in the list of cards.
 */
@RunWith(RobolectricTestRunner.class)
public class RebountyTest {

    @ClassRule
    public static final TestRule DB = seeded(CARDS);

    /** Taps REBOUNTY on the card and Continue on the rebounty screen; returns the details of the draft made. */
    private static BountyDetailsActivity rebounty(String bountyId) throws Exception {
        final BountyDetailsActivity card = details(bountyId);
        tapAction(card, BountyAction.REBOUNTY);
        final Activity split = next(card);
        // Here REBOUNTY must open RebountyActivity rather than the share choice that b_talent
        // gets, and the split is accepted as it is offered.
        assertTrue(String.valueOf(split), split instanceof RebountyActivity);
        split.findViewById(R.id.rebounty_continue).performClick();
        settle();
        // The draft opens only after Continue, so next is called on the split screen, not on the
        // card.
        return next(split);
    }

    @Test
    public void aRebountyIsADraftOfTheUsersThatTheyPublish() throws Exception {
        final BountyDetailsActivity draft = rebounty("b_inter");
        final Bounty rebounty = draft.getLocalBounty();
        assertEquals("b_inter", rebounty.getOriginBounty().getId());
        assertEquals(UID, rebounty.getCreator().getId());
        // The reward is compared as an exact amount string, so any change in the amount or its
        // format after the split would fail this check.
        assertEquals("45.00", rebounty.getReward().getMoney().getAmount());

        tap(draft, draft.getString(R.string.menu_bounty_publish));
        // Publishing activates the draft by its own id, not by the id of its origin.
        assertEquals(rebounty.getId(), requests("bounty_activate").get(0).getString("bountyId"));
    }

    @Test
    public void aCardWithoutARewardGivesARebountyWithoutOne() throws Exception {
        final Bounty rebounty = rebounty("b_inter_none").getLocalBounty();
        assertEquals("b_inter_none", rebounty.getOriginBounty().getId());
        assertFalse(rebounty.hasReward());
    }

    @Test
    public void aRebountyOfACardWithoutARewardShowsWhoseCardItPasses() throws Exception {
        final Activity card = details("b_reb");
        // rebounty_from is formatted with the origin creator's name, and that exact text must
        // appear among the card's views.
        assertNotNull(withText(root(card), card.getString(R.string.rebounty_from, "Sam Carter")));
    }
}
