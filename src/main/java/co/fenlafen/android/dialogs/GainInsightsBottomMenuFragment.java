/*
 * Drives a bottom-sheet menu that narrows a survey bounty's audience in up to three steps and
 * reports the final choice through the two-argument handleOption as an "action/title" string. At
 * the root, previousSelection is null and the menu offers NOTIFY, CHAT and, when the CREATE_BOUNTY
 * op is allowed, RETARGET; choosing one stores it in mainSelection. The second step offers
 * selected/not-selected choices, which lead on, and replied/not-replied choices, which finish at
 * once. The third step lists the survey options. buildMenu reads previousSelection to pick the
 * level, handleOption advances it, and onTitleClicked steps back one level.
 */
package co.fenlafen.android.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.model.Survey;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.ui.BottomMenuFragment;
import co.fenlafen.android.ui.BottomSheetOption;
import co.fenlafen.android.util.BundleUtil;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GainInsightsBottomMenuFragment extends BottomMenuFragment<GainInsightsBottomMenuFragment.GainInsightsMenuOption> {
    /**
     * Survey options from the bounty, filled in onCreate; while null, buildMenu draws nothing at
     * any level.
     */
    List<Survey.Option> options;
    /**
     * Top-level action (RETARGET, NOTIFY or CHAT) chosen at the root; every finishing step reports
     * against it, and onTitleClicked replays it to rebuild the second level.
     */
    private GainInsightsMenuOption mainSelection;
    /**
     * The option chosen at the current level, which decides what buildMenu shows next; null means
     * the root menu.
     */
    private GainInsightsMenuOption previousSelection;

    /**
     * RETARGET variants get the replay icon and NOTIFY variants the active-notification icon,
     * while CHAT and its variants fall to the default forum icon.
     */
    @NonNull
    private String getIconName(GainInsightsMenuOption action) {
        GoogleMaterial.Icon icon;
        switch (action) {
            case RETARGET:
            case RETARGET_SELECTED:
            case RETARGET_NOT_SELECTED:
            case RETARGET_REPLIED:
            case RETARGET_NOT_REPLIED:
                icon = GoogleMaterial.Icon.gmd_replay;
                break;
            case NOTIFY:
            case NOTIFY_SELECTED:
            case NOTIFY_NOT_SELECTED:
            case NOTIFY_REPLIED:
            case NOTIFY_NOT_REPLIED:
                icon = GoogleMaterial.Icon.gmd_notifications_active;
                break;
            default:
                icon = GoogleMaterial.Icon.gmd_forum;
        }
        return icon.getName();
    }

    /**
     * Stores the bounty in the fragment arguments, where onCreate reads its survey options.
     */
    @NonNull
    public static GainInsightsBottomMenuFragment newInstance(@NonNull Bounty bounty) {
        GainInsightsBottomMenuFragment fragment = new GainInsightsBottomMenuFragment();
        Bundle args = new Bundle();
        BundleUtil.addBountyToBundle(args, bounty);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Joins action and title with a slash, e.g. action "~B" and title "T" give "~B/T";
     * fromExtraWithTitle splits it back.
     */
    public static String toExtraWithTitle(String action, String title) {
        return action + "/" + title;
    }

    /**
     * Splits on every slash, so a title that itself contains a slash yields more than two parts.
     */
    public static String[] fromExtraWithTitle(String extra) {
        return extra.split("/");
    }

    /**
     * Labels a survey option as its code plus its text cut to 10 characters: code "A" with text
     * "Very satisfied" becomes "A: Very sati…", nine characters plus the ellipsis.
     */
    private String toText(Survey.Option option) {
        return option.getCode() + ": " + StringUtils.abbreviate(option.getText(), "…", 10);
    }

    @Override
    public void buildMenu(LinearLayout menusContainer) {
        // Without survey options nothing is drawn, and the previous items are not cleared either.
        if (options == null) return;
        // Removes the previous level's items before adding this level's.
        clearMenus();
        if (previousSelection == null) {
            // RETARGET is offered only when the current user may create a bounty; NOTIFY and CHAT
            // always appear.
            if (OpManager.isAllowed(Op.CREATE_BOUNTY)) {
                String title = getString(R.string.frm_dot_dot, getString(GainInsightsMenuOption.RETARGET.textResId));
                addMenuItem(menusContainer, new BottomSheetOption(title, getIconName(GainInsightsMenuOption.RETARGET)), GainInsightsMenuOption.RETARGET);
            }
            for (GainInsightsMenuOption action : Arrays.asList(GainInsightsMenuOption.NOTIFY, GainInsightsMenuOption.CHAT)) {
                String title = getString(R.string.frm_dot_dot, getString(action.textResId));
                addMenuItem(menusContainer, new BottomSheetOption(title, getIconName(action)), action);
            }
        } else {
            switch (previousSelection) {
                case RETARGET:
                    // Selected/not-selected items lead to the option list, while
                    // replied/not-replied items finish at once in handleOption; the two pairs use
                    // different title formats.
                    for (GainInsightsMenuOption action : Arrays.asList(GainInsightsMenuOption.RETARGET_SELECTED, GainInsightsMenuOption.RETARGET_NOT_SELECTED)) {
                        String title = getString(R.string.dot_dot_frm_dot_dot, getString(action.textResId));
                        addMenuItem(menusContainer, new BottomSheetOption(title, getIconName(action)), action);
                    }
                    for (GainInsightsMenuOption action : Arrays.asList(GainInsightsMenuOption.RETARGET_REPLIED, GainInsightsMenuOption.RETARGET_NOT_REPLIED)) {
                        String title = getString(R.string.dot_dot_frm, getString(action.textResId));
                        addMenuItem(menusContainer, new BottomSheetOption(title, getIconName(action)), action);
                    }
                    break;
                case NOTIFY:
                    for (GainInsightsMenuOption action : Arrays.asList(GainInsightsMenuOption.NOTIFY_SELECTED, GainInsightsMenuOption.NOTIFY_NOT_SELECTED)) {
                        String title = getString(R.string.dot_dot_frm_dot_dot, getString(action.textResId));
                        addMenuItem(menusContainer, new BottomSheetOption(title, getIconName(action)), action);
                    }
                    for (GainInsightsMenuOption action : Arrays.asList(GainInsightsMenuOption.NOTIFY_REPLIED, GainInsightsMenuOption.NOTIFY_NOT_REPLIED)) {
                        String title = getString(R.string.dot_dot_frm, getString(action.textResId));
                        addMenuItem(menusContainer, new BottomSheetOption(title, getIconName(action)), action);
                    }
                    break;
                case CHAT:
                    for (GainInsightsMenuOption action : Arrays.asList(GainInsightsMenuOption.CHAT_SELECTED, GainInsightsMenuOption.CHAT_NOT_SELECTED)) {
                        String title = getString(R.string.dot_dot_frm_dot_dot, getString(action.textResId));
                        addMenuItem(menusContainer, new BottomSheetOption(title, getIconName(action)), action);
                    }
                    for (GainInsightsMenuOption action : Arrays.asList(GainInsightsMenuOption.CHAT_REPLIED, GainInsightsMenuOption.CHAT_NOT_REPLIED)) {
                        String title = getString(R.string.dot_dot_frm, getString(action.textResId));
                        addMenuItem(menusContainer, new BottomSheetOption(title, getIconName(action)), action);
                    }
                    break;
                case RETARGET_SELECTED:
                case RETARGET_NOT_SELECTED:
                case NOTIFY_SELECTED:
                case NOTIFY_NOT_SELECTED:
                case CHAT_SELECTED:
                case CHAT_NOT_SELECTED:
                    // Third level: one item per survey option, all sharing the icon of the
                    // second-level choice.
                    for (Survey.Option option : options) {
                        addMenuItem(menusContainer, new BottomSheetOption(toText(option), getIconName(previousSelection)), view -> {
                            // previousSelection and the title are read when the item is clicked;
                            // the action is the prefix mark plus the option code, so
                            // NOTIFY_NOT_SELECTED with code "B" gives "~B", and a SELECTED variant
                            // gives just "B".
                            final String extra = toExtraWithTitle(previousSelection.prefix.mark + option.getCode(), getTitle() + " " + option.getText());
                            handleOption(mainSelection, extra);
                        });
                    }
                    break;
            }
        }
    }

    @Override
    protected void handleOption(GainInsightsMenuOption option) {
        String title;
        // At the root the chosen option becomes the main selection and its label alone becomes the
        // title.
        if (previousSelection == null) {
            mainSelection = option;
            title = getString(option.textResId);
        } else {
            switch (option) {
                case RETARGET_REPLIED:
                case RETARGET_NOT_REPLIED:
                case NOTIFY_REPLIED:
                case NOTIFY_NOT_REPLIED:
                case CHAT_REPLIED:
                case CHAT_NOT_REPLIED:
                    // Replied/not-replied finish here: the action is only the mark ("*" or "~"),
                    // and the state stays at the second level without a rebuild.
                    final String extra = toExtraWithTitle(option.prefix.mark, getTitle() + " " + getString(option.textResId));
                    handleOption(mainSelection, extra);
                    return;
                default:
                    // Selected/not-selected: the title joins both labels with a space, and the
                    // option list is shown next.
                    title = TextUtils.join(" ", Arrays.asList(getString(previousSelection.textResId), getString(option.textResId)));
            }
        }
        setTitle(title);
        // Must be set before buildMenu, which reads it to choose the next level.
        previousSelection = option;
        buildMenu(getMenusContainer());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the bounty or its survey is missing, options stays null and the menu stays empty.
        Bounty bounty = BundleUtil.getBountyFromBundle(getArguments());
        if (bounty != null) {
            Survey survey = bounty.getAsSurvey();
            if (survey != null) {
                options = survey.getOptions();
            }
        }
    }

    @Override
    protected void onPostOptionSelected() {
        // Hides instead of dismissing, so the fragment and its selection state remain for
        // showDialog.
        if (getDialog() == null) return;
        getDialog().hide();
    }

    @Override
    protected void onTitleClicked() {
        // A title click steps back one level; at the root it does nothing.
        if (previousSelection == null) return;
        switch (previousSelection) {
            case RETARGET:
            case NOTIFY:
            case CHAT:
                // From the second level, go back to the root and clear the title.
                previousSelection = null;
                mainSelection = null;
                setTitle(null);
                buildMenu(getMenusContainer());
                break;
            default:
                // From the option list: clearing previousSelection makes handleOption treat
                // mainSelection as a root choice again, which restores its title and rebuilds the
                // second level.
                previousSelection = null;
                handleOption(mainSelection);
        }
    }

    public void showDialog() {
        if (getDialog() == null) return;
        getDialog().show();
    }

    /**
     * Menu entries: three top-level actions and, for each, four second-level filters; each carries
     * its label resource and the prefix used in reported actions.
     */
    public enum GainInsightsMenuOption {
        RETARGET(R.string.lbl_new_post_to_group, Prefix.SELECTED),
        NOTIFY(R.string.lbl_notify_with_group, Prefix.SELECTED),
        CHAT(R.string.lbl_chat_with_group, Prefix.SELECTED),

        RETARGET_SELECTED(R.string.lbl_that_selected, Prefix.SELECTED),
        RETARGET_NOT_SELECTED(R.string.lbl_that_didnt_select, Prefix.NOT_SELECTED),
        RETARGET_REPLIED(R.string.lbl_that_replied, Prefix.REPLIED),
        RETARGET_NOT_REPLIED(R.string.lbl_that_didnt_reply, Prefix.NOT_REPLIED),

        NOTIFY_SELECTED(R.string.lbl_that_selected, Prefix.SELECTED),
        NOTIFY_NOT_SELECTED(R.string.lbl_that_didnt_select, Prefix.NOT_SELECTED),
        NOTIFY_REPLIED(R.string.lbl_that_replied, Prefix.REPLIED),
        NOTIFY_NOT_REPLIED(R.string.lbl_that_didnt_reply, Prefix.NOT_REPLIED),

        CHAT_SELECTED(R.string.lbl_that_selected, Prefix.SELECTED),
        CHAT_NOT_SELECTED(R.string.lbl_that_didnt_select, Prefix.NOT_SELECTED),
        CHAT_REPLIED(R.string.lbl_that_replied, Prefix.REPLIED),
        CHAT_NOT_REPLIED(R.string.lbl_that_didnt_reply, Prefix.NOT_REPLIED);

        final int textResId;
        final Prefix prefix;

        GainInsightsMenuOption(int textResId, Prefix prefix) {
            this.textResId = textResId;
            this.prefix = prefix;
        }
    }

    /**
     * Marks put before the option code in reported actions; NOT_SELECTED and NOT_REPLIED share "~"
     * and are told apart by whether an option code follows it.
     */
    public enum Prefix {
        SELECTED(""),
        NOT_SELECTED("~"),
        REPLIED("*"),
        NOT_REPLIED("~");

        final String mark;

        Prefix(String mark) {
            this.mark = mark;
        }
    }
}
