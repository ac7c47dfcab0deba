/*
 * Runs two profile setup flows: the education step opened directly by intent, and the ID card form
 * reached from the identity link. A save is checked through the recorded user_profile_update
 * requests or by reading the saved value back from the profile in the database. Expiration dates
 * are entered through pick, which drives the date picker dialog that the field opens and then runs
 * the main looper, so the field has handled the date before the assertions. One test swaps both
 * the java.util and Joda default time zones and restores them in a finally block, because both
 * defaults are process-wide.
 */
package co.fenlafen.android.profile;

import static co.fenlafen.android.JobTestSupport.UID;
import static co.fenlafen.android.JobTestSupport.at;
import static co.fenlafen.android.JobTestSupport.db;
import static co.fenlafen.android.JobTestSupport.link;
import static co.fenlafen.android.JobTestSupport.member;
import static co.fenlafen.android.JobTestSupport.requests;
import static co.fenlafen.android.JobTestSupport.root;
import static co.fenlafen.android.JobTestSupport.seeded;
import static co.fenlafen.android.JobTestSupport.start;
import static co.fenlafen.android.JobTestSupport.string;
import static co.fenlafen.android.JobTestSupport.tap;
import static co.fenlafen.android.JobTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import co.fenlafen.android.R;
import co.fenlafen.android.ui.LazyDatePicker;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * J45: the education step of the work profile, opened as its state view opens it, can't be saved
 * with "yes" while the school's fields are empty; "no" saves the step to the user's profile. An
 * ID card from the identity documents (/my/identity) needs its number and is marked added once saved;
 * a valid expiration date picked after a past one clears the field's error.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileSetupStepTest {

    /**
     * Seeds the member fixture with no extra arguments; the saves below write into it.
     */
    @ClassRule
    public static final TestRule DB = seeded(member());

    @Test
    public void educationStepNeedsItsFieldsAndSavesTheAnswer() throws Exception {
        // Opens the step as its state view does, passing the category by its ordinal; the true and
        // null arguments are the other values the setup intent takes.
        final Activity setup = start(ProfileSetupActivity.newIntent(RuntimeEnvironment.getApplication(),
                ProfileSetupActivity.Category.EDUCATION_EXPERIENCE.ordinal(), true, null));
        final String save = string(R.string.lbl_save_and_continue);
        // With Yes chosen and the school fields still empty, the action button is disabled, and
        // tapping save must send no update request.
        tap(setup, "Yes");
        assertFalse(setup.findViewById(R.id.profile_action_btn).isEnabled());
        tap(setup, save);
        assertTrue(requests("user_profile_update").isEmpty());

        // No needs no further fields, so the save now sends exactly one update, with
        // didAttendSchool set to false.
        tap(setup, "No");
        tap(setup, save);
        final List<JSONObject> sent = requests("user_profile_update");
        assertEquals(1, sent.size());
        assertEquals(false, at(sent.get(0), "educationExperience/didAttendSchool"));
    }

    @Test
    public void anIdCardIsSavedAndMarkedAdded() throws Exception {
        final Activity setup = start(link("/my/identity"));
        // Choosing the ID card opens its form, and the action button stays disabled until a number
        // is typed.
        tap(setup, string(R.string.lbl_id_card));
        assertFalse(setup.findViewById(R.id.profile_action_btn).isEnabled());
        // type fills the form's field under root; the number is then read back from the
        // identityCards entry keyed IDENTITY_CARD.
        type(root(setup), "ID123456");
        tap(setup, string(R.string.lbl_save_and_continue));
        assertEquals("ID123456", db("userProfiles/" + UID + "/identity/identityCards/IDENTITY_CARD/number"));
        // The added state is checked through the background of profile_id, which must be a plain
        // ColorDrawable in the edge_blue colour; any other drawable type fails the cast.
        assertEquals(setup.getColor(R.color.edge_blue),
                ((ColorDrawable) setup.findViewById(R.id.profile_id).getBackground()).getColor());
    }

    @Test
    public void aValidExpirationDatePickedAfterAPastOneClearsTheError() throws Exception {
        final Activity setup = start(link("/my/identity"));
        tap(setup, string(R.string.lbl_id_card));
        type(root(setup), "ID123456");
        final LazyDatePicker expiration = setup.findViewById(R.id.profile_passport_expiration_date);
        // A date one year in the past must set an error on the field; a date one year ahead must
        // clear it and enable the action button, since the number is already typed.
        pick(expiration, LocalDate.now().minusYears(1));
        assertNotNull(expiration.getError());
        pick(expiration, LocalDate.now().plusYears(1));
        assertNull(expiration.getError());
        assertTrue(setup.findViewById(R.id.profile_action_btn).isEnabled());
    }

    /** A day whose local midnight daylight saving time skips (Sao Paulo, 4 Nov 2018) can be picked. */
    @Test
    public void aDayWhoseMidnightIsSkippedByDaylightSavingCanBePicked() throws Exception {
        // Both defaults are saved before they change, because java.util.TimeZone and Joda's
        // DateTimeZone each keep a process-wide default; the finally block puts them back even
        // when an assertion fails, so later tests are unaffected.
        final TimeZone zone = TimeZone.getDefault();
        final DateTimeZone jodaZone = DateTimeZone.getDefault();
        // Both libraries get the same zone, so the app sees one zone whichever of them it asks.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        DateTimeZone.setDefault(DateTimeZone.forID("America/Sao_Paulo"));
        try {
            final Activity setup = start(link("/my/identity"));
            tap(setup, string(R.string.lbl_id_card));
            final LazyDatePicker expiration = setup.findViewById(R.id.profile_passport_expiration_date);
            // The field's date is turned back into a local date in the same zone; it must still be
            // the picked day and not the one before.
            pick(expiration, LocalDate.of(2018, 11, 4));
            assertEquals(LocalDate.of(2018, 11, 4),
                    expiration.getDate().toInstant().atZone(ZoneId.of("America/Sao_Paulo")).toLocalDate());
        } finally {
            TimeZone.setDefault(zone);
            DateTimeZone.setDefault(jodaZone);
        }
    }

    /**
     * updateDate takes a zero-based month, hence the minus one: a LocalDate in March (3) is passed
     * as 2.
     */
    private static void pick(LazyDatePicker field, LocalDate date) {
        field.performClick();
        // Assumes that the field's click opened a DatePickerDialog as the latest dialog; any other
        // dialog fails the cast.
        final DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the positive button's callback and any work it posts finish
        // before the caller checks the field.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
