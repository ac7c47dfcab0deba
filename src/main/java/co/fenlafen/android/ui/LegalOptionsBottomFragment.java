/*
 * A bottom sheet with two legal options, terms and conditions and privacy, each reported to the
 * caller as an Option value.
 */
package co.fenlafen.android.ui;

import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import co.fenlafen.android.R;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

public class LegalOptionsBottomFragment extends BottomMenuFragment<LegalOptionsBottomFragment.Option> {

    public enum Option {
        TERMS_AND_CONDITIONS,
        PRIVACY
    }

    /**
     * Creates the sheet, attaches the listener before showing it, and tags the transaction with
     * the class's simple name.
     */
    public static void show(FragmentActivity activity, SheetDialogFragment.OnOptionSelectedListener<Option> listener) {
        SheetDialogFragment<Option> fragment = new LegalOptionsBottomFragment();
        fragment.setOptionListener(listener);
        fragment.show(activity.getSupportFragmentManager(), LegalOptionsBottomFragment.class.getSimpleName());
    }

    /**
     * The terms item uses a Material icon referenced by name, while the privacy item uses a
     * drawable resource.
     */
    @Override
    public void buildMenu(LinearLayout menu) {
        addMenuItem(menu, new BottomSheetOption(R.string.drawer_item_terms, GoogleMaterial.Icon.gmd_gavel.name()), Option.TERMS_AND_CONDITIONS);
        addMenuItem(menu, new BottomSheetOption(R.string.drawer_item_privacy, R.drawable.ic_policy_black_24dp), Option.PRIVACY);
    }
}
