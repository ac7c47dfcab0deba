/*
 * Robolectric tests that drive the card screens the way a user does and then check what reached
 * the seeded database and the recorded requests. The new-card link leads to a type choice, and the
 * form returned by next after the tap is filled in and saved. The picture and permission tests
 * control the storage grants before opening the form through questionForm. The edit test reaches
 * one seeded card first from its details menu and then from a link. The expiry test builds the
 * length dialog directly on a question form.
 */
package co.fenlafen.android.bounty;

import static co.fenlafen.android.JobTestSupport.UID;
import static co.fenlafen.android.JobTestSupport.db;
import static co.fenlafen.android.JobTestSupport.details;
import static co.fenlafen.android.JobTestSupport.launch;
import static co.fenlafen.android.JobTestSupport.next;
import static co.fenlafen.android.JobTestSupport.requests;
import static co.fenlafen.android.JobTestSupport.runUntil;
import static co.fenlafen.android.JobTestSupport.seeded;
import static co.fenlafen.android.JobTestSupport.tap;
import static co.fenlafen.android.bounty.CardTestSupport.CARDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.EditText;

import co.fenlafen.android.R;
import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.ui.ExpiryDialogFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Posting a card from the new-card link, with the choice of its type and with a picture, and
 * editing a card from its EDIT action and from an edit link.
 */
@RunWith(RobolectricTestRunner.class)
public class CardCreateTest {

    /**
     * Seeded once for the whole class, so every test reads and writes the same data, and cards are
     * found by their text rather than by a fixed id.
     */
    @ClassRule
    public static final TestRule DB = seeded(CARDS);

    /** Opens the form of a new question card from the new-card link, as the user does. */
    private static Activity questionForm() throws Exception {
        final Activity home = launch("/bounties#new");
        // The type button is found by its visible title, so this depends on the QUESTION entry's
        // simpleTitle string.
        tap(home, home.getString(BountyUiType.getByBountyType(Bounty.BountyType.QUESTION).simpleTitle));
        return next(home);
    }

    @Test
    public void theNewCardLinkOffersTheTypesAndSavesADraftOfTheChosenOne() throws Exception {
        final Activity home = launch("/bounties#new");
        assertTrue(String.valueOf(home), home instanceof MainActivity);
        tap(home, home.getString(BountyUiType.getByBountyType(Bounty.BountyType.QUESTION).simpleTitle));
        final Activity form = next(home);
        ((EditText) form.findViewById(R.id.create_bounty_description_et)).setText("Which kit colour next season?");
        tap(form, form.getString(R.string.lbl_create_bounty));

        // The card's id is assigned on save and is not known here, so the draft is looked up by
        // the description just typed.
        final JSONObject draft = draft("Which kit colour next season?");
        assertEquals("QUESTION", draft.getString("type"));
        assertEquals("DRAFT", draft.getString("state"));
    }

    /** The card among the user's sent ones with the text. */
    private static JSONObject draft(String text) throws Exception {
        // The user's sent cards, keyed by card id, each holding the card itself under "bounty".
        final JSONObject sent = (JSONObject) db("userSents/" + UID);
        for (Iterator<String> ids = sent.keys(); ids.hasNext(); ) {
            final JSONObject card = sent.getJSONObject(ids.next()).getJSONObject("bounty");
            // optString gives an empty string when the text is missing, so such a card never
            // matches a non-empty search text.
            if (text.equals(card.getJSONObject("description").optString("text"))) {
                return card;
            }
        }
        // Fails with the whole sent map, so the message shows which cards did exist.
        throw new AssertionError("No card says " + text + ": " + sent);
    }

    @Test
    public void aPicturePickedOnTheCreateScreenIsUploadedWithTheCard() throws Exception {
        final File png = File.createTempFile("team", ".png");
        png.deleteOnExit();
        // A real 40x30 PNG on disk, so the upload has an actual file to read.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // Both storage permissions are granted up front, so the gallery click goes straight to
        // picking instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final Activity form = questionForm();
        form.findViewById(R.id.add_attachments_gallery_imv).performClick();
        // the gallery answers with a file that the content resolver gives no type for
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        ((EditText) form.findViewById(R.id.create_bounty_description_et)).setText("Team photo");
        tap(form, form.getString(R.string.lbl_create_bounty));
        // Saving with an attachment finishes the form later, so the test waits before reading the
        // stored card.
        runUntil(form::isFinishing);

        // Attachments sit in a map nested under "attachments" twice. Only one picture was added,
        // so its first key is the one to check.
        final JSONObject picture = draft("Team photo").getJSONObject("attachments").getJSONObject("attachments");
        final JSONObject uploaded = picture.getJSONObject(picture.keys().next());
        assertEquals("IMAGE", uploaded.getString("type"));
        // The stored url is parsed as a URI, and its path must name a file that exists.
        assertTrue(uploaded.getString("url"), new File(Uri.parse(uploaded.getString("url")).getPath()).isFile());
    }

    /** A denied storage permission is not asked for again at once when its result comes back. */
    @Test
    public void aDeniedPermissionIsNotAskedForAgainAtOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final Activity form = questionForm();
        form.findViewById(R.id.add_attachments_gallery_imv).performClick();
        final ShadowActivity.PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
        assertNotNull(asked);
        // the user denies it in the system dialog
        form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Getting back the same request object shows that no new permission request followed the
        // denial.
        assertSame(asked, shadowOf(form).getLastRequestedPermission());
    }

    @Test
    public void aCardIsEditedFromItsEditActionAndFromAnEditLink() throws Exception {
        // s_draft is a seeded card whose description starts with the phrase that assertEdits
        // checks.
        final Activity card = details("s_draft");
        tap(card, card.getString(R.string.menu_bounty_edit));
        assertEdits(next(card), "Who washes the kit this week?");

        assertEdits(launch("/bounties/s_draft#edit"), "Who washes the kit on Sunday?");
        // Each of the two saves is expected to send exactly one bounty_update.
        assertEquals(2, requests("bounty_update").size());
    }

    /** The length dialog, opened two hours after the time its length counts from, keeps an unchanged expiry. */
    @Test
    public void anUnchangedLengthKeepsTheExpiry() throws Exception {
        // Start time two hours ago and expiry one day after it, which is 22 hours from now.
        final long startAt = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2);
        final long expiry = startAt + TimeUnit.DAYS.toMillis(1);
        // A one-element array, so the callback lambda can write the value it is given.
        final long[] set = {0};
        final ExpiryDialogFragment dialog = ExpiryDialogFragment.newInstance(questionForm(), startAt, expiry, expires -> set[0] = expires);
        dialog.show();
        dialog.getCustomView().findViewById(R.id.positive_btn).performClick();
        // Working the length out again from now would give now plus 24 hours, two hours past
        // expiry. The exact match rules that out.
        assertEquals(expiry, set[0]);
    }

    private static void assertEdits(Activity form, String text) throws Exception {
        final EditText description = form.findViewById(R.id.create_bounty_description_et);
        assertTrue(description.getText().toString(), description.getText().toString().startsWith("Who washes the kit"));
        description.setText(text);
        tap(form, form.getString(R.string.save));
        // The last request is the one sent by the save just tapped.
        final JSONObject update = requests("bounty_update").get(requests("bounty_update").size() - 1);
        assertEquals("s_draft", update.getString("bountyId"));
        // The edit must reach the stored card as well as the request.
        assertEquals(text, db("userSents/" + UID + "/s_draft/bounty/description/text"));
    }
}
