package co.fenlafen.android.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Locale;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * Lombok generates the getters and setters Firebase uses to map these fields; unknown stored
 * properties are ignored rather than failing the read.
 */
@Data
@IgnoreExtraProperties
public class LookAndFeelDef {

    public enum LookAndFeelMode {
        CHRISTMAS,          // settings for special christmas mode (only one supported)
        DEFAULT;            // default settings

        /**
         * Null, empty and unrecognised values all map to DEFAULT, so this never returns null and
         * never throws.
         */
        public static LookAndFeelMode asEnum(String mode) {
            if (StringUtils.isEmpty(mode)) {
                return DEFAULT;
            }

            LookAndFeelMode modeAsEnum = null;
            try {
                // Locale.US keeps the upper-casing stable on devices whose default locale changes
                // letter case rules, so "christmas" still maps to CHRISTMAS.
                modeAsEnum = LookAndFeelMode.valueOf(mode.toUpperCase(Locale.US));
            } catch (IllegalArgumentException ignore) {
            }

            // anything else is default (future-proof)
            if (modeAsEnum == null) {
                modeAsEnum = DEFAULT;
            }

            return modeAsEnum;
        }
    }

    private String mode;                            // enabled look & feel mode... if needed

    // general images
    private String splashLogoUrl;
    private String splashBkgndUrl;
    private String drawerHeaderBkgndUrl;            // nav drawer header
    private String newTermsHeaderBkgndUrl;          // new terms activity header
    private String upgradeHeaderBkgndUrl;           // upgrade activity header

    // main activity colors
    private String bkgndColor;
    private String bkgndImage;
    private String chatBkgndImage;                  // over-ride for chat background

    // main tab settings
    private String navBarBkgndColor;
    private String navBarIconColor;                 // color for icons that are not selected
    private String navBarActiveIconColor;           // color for the selected icon

    // main card colors
    private String sectionHeaderColor;
    private String sectionHeaderBkgndColor;

    // generic (labels)
    private String tabLabelColor;

    /**
     * Kept out of the Firebase mapping so the derived enum is not written back as a separate
     * property.
     */
    @Exclude
    public LookAndFeelMode getModeAsEnum() {
        return LookAndFeelMode.asEnum(mode);
    }

    /**
     * Fills only the fields still null here from the given definition, so values already set
     * always win and a null argument changes nothing. Empty strings count as set and are not
     * replaced.
     */
    public void merge(LookAndFeelDef lookAndFeel) {
        if (lookAndFeel == null) {
            return;
        }

        // manual merge... fields not set here take the other definition's value;
        // mode is also taken when it is still the default
        if (lookAndFeel.getMode() != null) {
            // A non-default mode here is never overridden; a default or unset mode takes the other
            // definition's mode, so merging A into B then B into A can give different results.
            if (mode == null || mode.equalsIgnoreCase(LookAndFeelMode.DEFAULT.toString())) {
                mode = lookAndFeel.getMode();
            }
        }
        if (splashLogoUrl == null) {
            splashLogoUrl = lookAndFeel.splashLogoUrl;
        }
        if (splashBkgndUrl == null) {
            splashBkgndUrl = lookAndFeel.splashBkgndUrl;
        }
        if (drawerHeaderBkgndUrl == null) {
            drawerHeaderBkgndUrl = lookAndFeel.drawerHeaderBkgndUrl;
        }
        if (newTermsHeaderBkgndUrl == null) {
            newTermsHeaderBkgndUrl = lookAndFeel.newTermsHeaderBkgndUrl;
        }
        if (upgradeHeaderBkgndUrl == null) {
            upgradeHeaderBkgndUrl = lookAndFeel.upgradeHeaderBkgndUrl;
        }
        if (bkgndColor == null) {
            bkgndColor = lookAndFeel.bkgndColor;
        }
        if (bkgndImage == null) {
            bkgndImage = lookAndFeel.bkgndImage;
        }
        if (chatBkgndImage == null) {
            chatBkgndImage = lookAndFeel.chatBkgndImage;
        }
        if (navBarBkgndColor == null) {
            navBarBkgndColor = lookAndFeel.navBarBkgndColor;
        }
        if (navBarIconColor == null) {
            navBarIconColor = lookAndFeel.navBarIconColor;
        }
        if (navBarActiveIconColor == null) {
            navBarActiveIconColor = lookAndFeel.navBarActiveIconColor;
        }
        if (sectionHeaderColor == null) {
            sectionHeaderColor = lookAndFeel.sectionHeaderColor;
        }
        if (sectionHeaderBkgndColor == null) {
            sectionHeaderBkgndColor = lookAndFeel.sectionHeaderBkgndColor;
        }
        if (tabLabelColor == null) {
            tabLabelColor = lookAndFeel.tabLabelColor;
        }
    }
}
