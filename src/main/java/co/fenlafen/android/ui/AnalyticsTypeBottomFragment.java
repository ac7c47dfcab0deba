/*
 * A bottom sheet menu for picking the analytics report scope. show packs the current choice's
 * ordinal and the access flag into the arguments. buildMenu reads them back, lists the allowed
 * options and marks the current one with an arrow icon name. Picks go to the listener that is set
 * before showing.
 */
package co.fenlafen.android.ui;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import co.fenlafen.android.R;
import co.fenlafen.android.model.InviteReportType;
import co.fenlafen.android.util.BundleUtil;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

public class AnalyticsTypeBottomFragment extends BottomMenuFragment<AnalyticsTypeBottomFragment.AnalyticsTypeOption> {

    public static void show(final FragmentActivity activity, final AnalyticsTypeOption selected, final SheetDialogFragment.OnOptionSelectedListener<AnalyticsTypeOption> optionListener, boolean hasAccessToAnalytics) {
        final AnalyticsTypeBottomFragment frag = new AnalyticsTypeBottomFragment();
        frag.setOptionListener(optionListener);
        final Bundle args = new Bundle();
        // A null selection is stored as ordinal 0, which buildMenu reads back as NONE.
        BundleUtil.putExtraInt(args, selected == null ? 0 : selected.ordinal());
        BundleUtil.putExtraBoolean(args, hasAccessToAnalytics);
        frag.setArguments(args);
        frag.show(activity.getSupportFragmentManager(), AnalyticsTypeBottomFragment.class.getSimpleName());
    }

    @Override
    public void buildMenu(final LinearLayout menuLayout) {
        // Depends on the enum order matching what show stored; reordering the constants would
        // change which option is marked.
        final AnalyticsTypeOption selected = AnalyticsTypeOption.values()[BundleUtil.getExtraInt(getArguments())];
        for (final AnalyticsTypeOption option : getAnalyticsTypeOptionWithAccess(BundleUtil.getExtraBoolean(getArguments()))) {
            // Only the selected option gets the arrow icon name; the rest get an empty string.
            addMenuItem(menuLayout, new BottomSheetOption(option.labelId, selected == option ? GoogleMaterial.Icon.gmd_keyboard_arrow_right.name() : ""), option);
        }
    }

    public AnalyticsTypeOption[] getAnalyticsTypeOptionWithAccess(boolean hasAccessToAnalytics) {
        if (hasAccessToAnalytics) {
            return AnalyticsTypeOption.values();
        } else {
            // Without access only LOCAL_WIDE is listed, so a selected NONE or COMPANY_WIDE has no
            // marked row.
            return new AnalyticsTypeOption[]{AnalyticsTypeOption.LOCAL_WIDE};
        }
    }

    /**
     * Each option ties a report subtype to its menu label.
     */
    public enum AnalyticsTypeOption {

        NONE(InviteReportType.InviteReportSubType.NONE, R.string.lbl_none),
        LOCAL_WIDE(InviteReportType.InviteReportSubType.LOCAL_WIDE, R.string.lbl_local),
        COMPANY_WIDE(InviteReportType.InviteReportSubType.COMPANY_WIDE, R.string.lbl_company),
        SUB_AMBASSADORS(InviteReportType.InviteReportSubType.SUB_AMBASSADORS, R.string.lbl_sub_ambassadors);

        public final InviteReportType.InviteReportSubType subType;
        public final int labelId;

        AnalyticsTypeOption(final InviteReportType.InviteReportSubType subType, final int labelId) {
            this.subType = subType;
            this.labelId = labelId;
        }
    }
}
