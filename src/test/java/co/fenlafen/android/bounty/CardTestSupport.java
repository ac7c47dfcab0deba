package co.fenlafen.android.bounty;

import static co.fenlafen.android.JobTestSupport.settle;

import android.view.ViewGroup;

import co.fenlafen.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards of the card jobs' tests, and the one step on a card that needs this package (its
 * BountyMenu); the other steps are JobTestSupport's.
 */
public final class CardTestSupport {

    /** The database of the card jobs' tests. */
    public static final String CARDS = "src/test/resources/co/fenlafen/android/bounty/cards-db.json";

    private CardTestSupport() {
    }

    /** Taps the button of the action in the card's row of main actions; fails when the card offers none. */
    public static void tapAction(BountyDetailsActivity details, BountyAction action) {
        // The buttons of one style sit in their own container, in the order of mainActions. The
        // action's index in this row is therefore its child index.
        final List<BountyAction> row = new ArrayList<>();
        for (BountyAction a : BountyMenu.forBounty(details.getLocalBounty()).mainActions) {
            if (a.getActionStyle() == action.getActionStyle()) {
                row.add(a);
            }
        }
        if (!row.contains(action)) {
            throw new AssertionError(action + " is not offered, only " + row);
        }
        // TEXT actions have a container of their own; every other style goes in the button
        // container.
        final ViewGroup buttons = details.findViewById(action.getActionStyle() == BountyActionButton.ActionStyle.TEXT
                ? R.id.text_actions_container : R.id.btns_actions_container);
        buttons.getChildAt(row.indexOf(action)).performClick();
        // Pending work is run, so the click's effects are visible on return.
        settle();
    }
}
