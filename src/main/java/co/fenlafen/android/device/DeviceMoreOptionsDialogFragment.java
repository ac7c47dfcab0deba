/*
 * Shows a device's extra actions as a bottom sheet, one option per action. newInstance stores the
 * device in the arguments bundle, and onCreate reads it back into mDevice before the menu is
 * built. buildMenu gets the filtered extra list from DeviceMenu.forDevice, so main actions never
 * appear here. getMenuItem turns each action into a string resource and a material icon for the
 * row, and the action itself is passed along with the option to BottomMenuFragment.addMenuItem.
 */
package co.fenlafen.android.device;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Device;
import co.fenlafen.android.ui.BottomMenuFragment;
import co.fenlafen.android.ui.BottomSheetOption;
import co.fenlafen.android.util.BundleUtil;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import timber.log.Timber;

public class DeviceMoreOptionsDialogFragment extends BottomMenuFragment<DeviceAction> {

    /**
     * Restored from the arguments in onCreate. It stays null if the bundle holds no device, and
     * buildMenu then adds nothing.
     */
    private Device mDevice;

    /**
     * Returns null for a null action or NONE. Each action in the switch gets a title resource and
     * an icon name. An action the switch does not list is logged as an error and shown with its
     * enum name as the title and no icon, so new actions still appear.
     */
    private BottomSheetOption getMenuItem(DeviceAction deviceAction) {
        if (deviceAction == null || deviceAction == DeviceAction.NONE) {
            return null;
        }
        GoogleMaterial.Icon icon;
        int titleResId;
        switch (deviceAction) {
            case MARK_PERSONAL:
                titleResId = R.string.menu_mark_personal;
                icon = GoogleMaterial.Icon.gmd_person;
                break;

            case MARK_COMPANY:
                titleResId = R.string.menu_mark_company;
                icon = GoogleMaterial.Icon.gmd_business;
                break;

            case MARK_LOST:
                titleResId = R.string.menu_mark_lost;
                icon = GoogleMaterial.Icon.gmd_error_outline;
                break;

            case MARK_FOUND:
                titleResId = R.string.menu_mark_found;
                icon = GoogleMaterial.Icon.gmd_smartphone;
                break;

            case REJECT:
                titleResId = R.string.lbl_reject_bounty;
                icon = GoogleMaterial.Icon.gmd_remove_circle;
                break;

            case ACCEPT:
                titleResId = R.string.lbl_accept;
                icon = GoogleMaterial.Icon.gmd_check_circle;
                break;

            case COLLECT:
                titleResId = R.string.lbl_collect;
                icon = GoogleMaterial.Icon.gmd_question_answer;
                break;

            case LOST:
                titleResId = R.string.lbl_lost;
                icon = GoogleMaterial.Icon.gmd_error_outline;
                break;

            case MESSAGE:
                titleResId = R.string.lbl_message;
                icon = GoogleMaterial.Icon.gmd_chat;
                break;

            case FORCE_SIGNOUT:
                titleResId = R.string.menu_force_signout;
                icon = GoogleMaterial.Icon.gmd_exit_to_app;
                break;

            default:
                Timber.e("Unhandled more menu: %s", deviceAction);
                return new BottomSheetOption(deviceAction.name(), null);
        }
        return new BottomSheetOption(titleResId, icon.getName());
    }

    public static DeviceMoreOptionsDialogFragment newInstance(Device device) {
        DeviceMoreOptionsDialogFragment deviceMoreOptionsDialogFragment =
                new DeviceMoreOptionsDialogFragment();
        Bundle bundle = new Bundle();
        BundleUtil.addDeviceToBundle(bundle, device);
        deviceMoreOptionsDialogFragment.setArguments(bundle);

        return deviceMoreOptionsDialogFragment;
    }

    @Override
    public void buildMenu(LinearLayout linearLayout) {
        // Checked first so that a fragment without a device shows an empty sheet instead of
        // failing.
        if (mDevice == null) {
            return;
        }

        DeviceAction[] extraActions = DeviceMenu.forDevice(mDevice).mExtraActions;
        // The filtered list is null when no extra action applies to this device.
        if (extraActions == null || extraActions.length == 0) {
            return;
        }
        for (DeviceAction action : extraActions) {
            addMenuItem(linearLayout, getMenuItem(action), action);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDevice = BundleUtil.getDeviceFromBundle(getArguments());
    }

}
