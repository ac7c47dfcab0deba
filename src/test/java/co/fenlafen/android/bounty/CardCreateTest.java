package co.fenlafen.android.bounty;

import static co.fenlafen.android.bounty.CardTestSupport.UID;
import static co.fenlafen.android.bounty.CardTestSupport.details;
import static co.fenlafen.android.bounty.CardTestSupport.next;
import static co.fenlafen.android.bounty.CardTestSupport.open;
import static co.fenlafen.android.bounty.CardTestSupport.requests;
import static co.fenlafen.android.bounty.CardTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import co.fenlafen.android.R;
import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.model.Bounty;

import java.util.Iterator;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Posting a card from the new-card link, with the choice of its type, and editing a card from its
 * EDIT action and from an edit link.
 */
@RunWith(RobolectricTestRunner.class)
public class CardCreateTest {

    @BeforeClass
    public static void seed() throws Exception {
        CardTestSupport.seed("cards-db.json");
    }

    @AfterClass
    public static void clear() {
        CardTestSupport.clear();
    }

    @Test
    public void theNewCardLinkOffersTheTypesAndSavesADraftOfTheChosenOne() throws Exception {
        final Activity home = open("/bounties#new");
        assertTrue(String.valueOf(home), home instanceof MainActivity);
        tap(home, home.getString(BountyUiType.getByBountyType(Bounty.BountyType.QUESTION).simpleTitle));
        final Activity form = next(home);
        ((EditText) form.findViewById(R.id.create_bounty_description_et)).setText("Which kit colour next season?");
        tap(form, form.getString(R.string.lbl_create_bounty));

        final JSONObject sent = CardTestSupport.db().getJSONObject("userSents").getJSONObject(UID);
        JSONObject draft = null;
        for (Iterator<String> ids = sent.keys(); ids.hasNext(); ) {
            final JSONObject card = sent.getJSONObject(ids.next()).getJSONObject("bounty");
            draft = card.getString("description").contains("Which kit colour") ? card : draft;
        }
        assertEquals(sent.toString(), "QUESTION", draft.getString("type"));
        assertEquals("DRAFT", draft.getString("state"));
    }

    @Test
    public void aCardIsEditedFromItsEditActionAndFromAnEditLink() throws Exception {
        final Activity card = details("s_draft");
        tap(card, card.getString(R.string.menu_bounty_edit));
        assertEdits(next(card), "Who washes the kit this week?");

        final Activity loading = open("/bounties/s_draft#edit");
        assertEdits(next(loading), "Who washes the kit on Sunday?");
        assertEquals(2, requests("bounty_update").size());
    }

    private static void assertEdits(Activity form, String text) throws Exception {
        final EditText description = form.findViewById(R.id.create_bounty_description_et);
        assertTrue(description.getText().toString(), description.getText().toString().startsWith("Who washes the kit"));
        description.setText(text);
        tap(form, form.getString(R.string.save));
        final JSONObject update = requests("bounty_update").get(requests("bounty_update").size() - 1);
        assertEquals("s_draft", update.getString("bountyId"));
        assertEquals(text, CardTestSupport.db().getJSONObject("userSents").getJSONObject(UID)
                .getJSONObject("s_draft").getJSONObject("bounty").getJSONObject("description").getString("text"));
    }
}
