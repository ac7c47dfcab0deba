package co.fenlafen.android.util;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import co.fenlafen.android.model.IdentityMode;
import co.fenlafen.android.ui.SwitchWDrawableView;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Drives the "post anonymously" switch of the create screens. The switch is checked for the
 * anonymous identity and is shown only when the user may choose: a null mode (no identity control)
 * or an enforced mode hide it.
 */
public class IdentityModeController {

    @NonNull
    private final SwitchWDrawableView mSwitch;
    @Nullable
    private IdentityMode mMode;

    /**
     * @param identitySwitch the anonymity switch
     * @param helpTitle title of the help shown from the switch icon
     * @param helpContent text of that help
     */
    public IdentityModeController(@NonNull SwitchWDrawableView identitySwitch,
            @StringRes int helpTitle, @StringRes int helpContent) {
        mSwitch = identitySwitch;
        // The switch icon opens a help dialog with the given title and text.
        mSwitch.setIconClickListener(v -> new MaterialDialog.Builder(v.getContext())
                .title(helpTitle)
                .content(helpContent)
                .positiveText(android.R.string.ok)
                .show());
    }

    /**
     * Sets up the switch for the default mode of the item being created.
     *
     * @param mode the default, or null when the item has no identity of its own
     */
    public void prepare(@Nullable IdentityMode mode) {
        mMode = mode;
        if (mode == null) {
            mSwitch.setVisibility(View.GONE);
            return;
        }
        // Checked means anonymous.
        mSwitch.setChecked(mode.getIdentityTypeAsEnum() == IdentityMode.IdentityType.ANON);
        // An enforced mode keeps its type but hides the switch.
        mSwitch.setVisibility(mode.isEnforced() ? View.GONE : View.VISIBLE);
    }

    /**
     * @return the mode chosen with the switch, the enforced mode as given, or null when prepared
     * with null
     */
    @Nullable
    public IdentityMode getIdentityMode() {
        // The switch is not read in this case: a null or enforced mode is returned unchanged.
        if (mMode == null || mMode.isEnforced()) {
            return mMode;
        }
        final IdentityMode.IdentityType type = mSwitch.isChecked()
                ? IdentityMode.IdentityType.ANON : IdentityMode.IdentityType.REAL;
        // Keeps the forced value of the default and takes only the type from the switch.
        return new IdentityMode(mMode.getForced(), type.toString());
    }
}
