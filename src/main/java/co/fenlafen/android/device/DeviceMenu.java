/*
 * Decides which actions a device offers, split into main and extra lists, based on the device's
 * status, user and ownership. forDevice hands the device to DeviceMenuBuilder, which runs two
 * steps in order. First createMenu picks fixed arrays for the status. Then filterMenu drops
 * actions that don't apply to this device and turns any list left empty into null. Callers check
 * the result with hasMainActions or read the package-private arrays directly, so both lists may be
 * null.
 */
package co.fenlafen.android.device;

import androidx.annotation.NonNull;

import co.fenlafen.android.model.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DeviceMenu {

    /**
     * Either list may be null, both after createMenu and after filtering, so readers must
     * null-check.
     */
    final DeviceAction[] mMainActions;
    final DeviceAction[] mExtraActions;

    public DeviceMenu(DeviceAction[] mainActions, DeviceAction[] extraActions) {
        mMainActions = mainActions;
        mExtraActions = extraActions;
    }

    @NonNull
    public static DeviceMenu forDevice(@NonNull Device device) {
        return new DeviceMenuBuilder(device).build();
    }

    /**
     * True only when the main list is non-null and has at least one entry; filtering already turns
     * empty lists into null.
     */
    public boolean hasMainActions() {
        return mMainActions != null && mMainActions.length > 0;
    }

    public static class DeviceMenuBuilder {

        @NonNull
        private final Device mDevice;

        public DeviceMenuBuilder(@NonNull Device device) {
            Objects.requireNonNull(device, "mDevice is marked non-null but is null");
            mDevice = device;
        }

        /**
         * Keeps each non-null action that the single-action filter also keeps, in the original
         * order. Returns null rather than an empty array when nothing survives or the input is
         * null. Example: an ACTIVE device with no user and COMPANY ownership keeps MARK_PERSONAL
         * and MARK_LOST from its five extra actions.
         */
        private DeviceAction[] filter(DeviceAction[] actions) {
            if (actions != null) {
                List<DeviceAction> list = new ArrayList<>(actions.length);
                for (DeviceAction action : actions) {
                    if (action != null) {
                        action = filter(action);
                    }
                    if (action != null) {
                        list.add(action);
                    }
                }
                DeviceAction[] tempList = list.toArray(new DeviceAction[0]);
                if (tempList != null && tempList.length != 0) {
                    return tempList;
                }
            }
            return null;
        }

        @NonNull
        DeviceMenu build() {
            DeviceMenu menu = createMenu();
            menu = filterMenu(menu);
            return menu;
        }

        @NonNull
        DeviceMenu createMenu() {
            // A status with no matching case gives a menu with both lists null. A null status
            // throws NullPointerException at the switch.
            switch (mDevice.getStatusAsEnum()) {
                case PENDING:
                    return new DeviceMenu(new DeviceAction[] {
                            DeviceAction.ACCEPT,
                            DeviceAction.REJECT,
                    }, new DeviceAction[] {
                            DeviceAction.MARK_PERSONAL,
                            DeviceAction.MARK_COMPANY,
                            DeviceAction.MESSAGE,
                    });

                case ACTIVE:
                    return new DeviceMenu(null, new DeviceAction[] {
                            DeviceAction.MARK_PERSONAL,
                            DeviceAction.MARK_COMPANY,
                            DeviceAction.MARK_LOST,
                            DeviceAction.FORCE_SIGNOUT,
                            DeviceAction.MESSAGE,
                    });

                case NOT_COLLECTED:
                    return new DeviceMenu(new DeviceAction[] {
                            DeviceAction.COLLECT,
                            DeviceAction.LOST,
                    }, new DeviceAction[] {
                            DeviceAction.MARK_PERSONAL,
                            DeviceAction.MARK_COMPANY,
                            DeviceAction.MESSAGE,
                    });

                case COLLECTED:
                    return new DeviceMenu(null, new DeviceAction[] {
                            DeviceAction.MARK_LOST,
                            DeviceAction.MARK_PERSONAL,
                            DeviceAction.FORCE_SIGNOUT,
                            DeviceAction.MESSAGE,
                    });

                case LOST:
                    return new DeviceMenu(null, new DeviceAction[] {
                            DeviceAction.MARK_FOUND,
                    });

                case REJECTED:
                    return new DeviceMenu(null, new DeviceAction[] {
                            DeviceAction.ACCEPT,
                            DeviceAction.MARK_PERSONAL,
                            DeviceAction.MARK_COMPANY,
                            DeviceAction.MESSAGE,
                    });
            }
            return new DeviceMenu(null, null);
        }

        /**
         * Returns null to drop an action. MESSAGE and FORCE_SIGNOUT need a user on the device.
         * MARK_PERSONAL and MARK_COMPANY are dropped when the device already has that ownership.
         * Every other action is kept.
         */
        DeviceAction filter(@NonNull DeviceAction action) {
            switch (action) {
                case MESSAGE:
                case FORCE_SIGNOUT:
                    return mDevice.getUser() == null ? null : action;

                case MARK_PERSONAL:
                    return mDevice.getOwnershipAsEnum() == Device.DeviceOwnership.PERSONAL
                            ? null : action;

                case MARK_COMPANY:
                    return mDevice.getOwnershipAsEnum() == Device.DeviceOwnership.COMPANY
                            ? null : action;

                default:
                    return action;
            }
        }

        /**
         * Builds a new menu and does not change the one passed in.
         */
        @NonNull
        DeviceMenu filterMenu(@NonNull DeviceMenu menu) {
            return new DeviceMenu(
                    filter(menu.mMainActions),
                    filter(menu.mExtraActions));
        }
    }
}
