/*
 * Fills one RecyclerView row with a Device's model, id, ownership, status, collection state, user
 * details and action buttons. The constructor resolves every child view once, and setDevice
 * rewrites them on each bind. It uses the ResCache for icons and colours and the
 * DeviceActionListener both for its activity and as the target of every click. Because rows are
 * recycled, each section sets visibility explicitly on each branch rather than relying on what a
 * previous device left. The main buttons come from DeviceMenu.forDevice, and the more icon opens
 * the listener's options dialog.
 */
package co.fenlafen.android.device;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Device;
import co.fenlafen.android.model.User;
import co.fenlafen.android.ui.ResCache;
import co.fenlafen.android.util.ObjectUtil;

import com.mikepenz.iconics.view.IconicsImageView;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

class DeviceHolder extends RecyclerView.ViewHolder {

    /**
     * Source of the tablet and phone icons and the text colours applied below.
     */
    private final ResCache resCache;

    private final View deviceMoreIcon;
    private final IconicsImageView deviceTypeIcon;
    private final TextView deviceModelTv;
    private final TextView deviceIdTv;
    private final TextView deviceTypeTv;
    private final TextView deviceStatusTv;
    private final TextView deviceCollectStatusTv;
    private final Button deviceMainLeftAction;
    private final Button deviceMainRightAction;
    private final View deviceUserIcon;
    private final TextView deviceOwnerNameTv;
    private final View deviceEmailIcon;
    private final TextView deviceUserEmail;
    private final TextView deviceOwnerDetailsTv;
    /**
     * Taken from the item view and used for date formatting and the active_since string.
     */
    private final Context context;

    /**
     * findViewById runs only here, so setDevice updates views without lookups; each cast fails if
     * the layout id holds a different view type.
     */
    DeviceHolder(ResCache resCache, View view) {
        super(view);
        this.resCache = resCache;
        this.context = view.getContext();
        this.deviceMoreIcon = view.findViewById(R.id.device_more_icon);
        this.deviceTypeIcon = (IconicsImageView) view.findViewById(R.id.device_type_icon);
        this.deviceModelTv = (TextView) view.findViewById(R.id.device_model_tv);
        this.deviceIdTv = (TextView) view.findViewById(R.id.device_id_tv);
        this.deviceTypeTv = (TextView) view.findViewById(R.id.device_type_tv);
        this.deviceStatusTv = (TextView) view.findViewById(R.id.device_status_tv);
        this.deviceCollectStatusTv = (TextView)view.findViewById(R.id.device_collect_status_tv);
        this.deviceMainLeftAction = (Button) view.findViewById(R.id.device_main_left_action);
        this.deviceMainRightAction = (Button) view.findViewById(R.id.device_main_right_action);
        this.deviceUserIcon = view.findViewById(R.id.device_user_icon);
        this.deviceOwnerNameTv = (TextView) view.findViewById(R.id.device_owner_name_tv);
        this.deviceEmailIcon = view.findViewById(R.id.device_email_icon);
        this.deviceUserEmail = (TextView) view.findViewById(R.id.device_owner_email_tv);
        this.deviceOwnerDetailsTv = (TextView) view.findViewById(R.id.device_owner_details_tv);
    }

    void setDevice(final Device device,
                   final DeviceActionListener listener) {

        // Only two icons exist here: tablet when isTablet is true, otherwise phone.
        this.deviceTypeIcon.setIcon(device.isTablet() ? resCache.mTabletDrawable : resCache.mPhoneDrawable);

        // The value from ObjectUtil.firstNonNull over market name and model is trimmed, and a null
        // or whitespace-only result shows unknown_brand instead.
        deviceModelTv.setText(StringUtils.defaultString(StringUtils.trimToNull(
          ObjectUtil.firstNonNull(device.getMarketName(), device.getModel())),
          deviceModelTv.getContext().getString(R.string.unknown_brand)));

        deviceIdTv.setText(device.getId());

        switch (device.getOwnershipAsEnum()) {
            case PERSONAL:
                deviceTypeTv.setText(R.string.personal_device);
                break;
            case COMPANY:
                deviceTypeTv.setText(R.string.company_device);
                break;
            default:
                // Any other ownership shows the literal constant name UNKNOWN, not a localized
                // string.
                deviceTypeTv.setText(Device.DeviceOwnership.UNKNOWN.name());
        }

        // Each status sets text, text colour and background together, so a recycled row never
        // keeps another device's styling.
        switch (device.getStatusAsEnum()) {
            case ACTIVE:
                deviceStatusTv.setText(R.string.bounty_state_active);
                deviceStatusTv.setTextColor(resCache.mColorWhite);
                deviceStatusTv.setBackground(ContextCompat.getDrawable(listener.getActivity(), R.drawable.bg_green_rect));
                break;

            case NOT_COLLECTED:
                deviceStatusTv.setText(R.string.lbl_not_collected);
                deviceStatusTv.setTextColor(resCache.mColorWhite);
                deviceStatusTv.setBackground(ContextCompat.getDrawable(listener.getActivity(),
                        R.drawable.bg_red_rect));
                break;

            case LOST:
                deviceStatusTv.setText(R.string.lbl_lost);
                deviceStatusTv.setTextColor(resCache.mColorWhite);
                deviceStatusTv.setBackground(ContextCompat.getDrawable(listener.getActivity(),
                        R.drawable.bg_black_25op_rect));
                break;

            case REJECTED:
                deviceStatusTv.setText(R.string.lbl_rejected);
                // REJECTED is the only status with non-white text: edge red on a black background.
                deviceStatusTv.setTextColor(resCache.mColorEdgeRed);
                deviceStatusTv.setBackground(ContextCompat.getDrawable(listener.getActivity(),
                        R.drawable.bg_black_rect));
                break;

            default:
                // Unlisted statuses show the raw enum name on an orange background.
                deviceStatusTv.setText(device.getStatusAsEnum().name());
                deviceStatusTv.setTextColor(resCache.mColorWhite);
                deviceStatusTv.setBackground(ContextCompat.getDrawable(listener.getActivity(),
                        R.drawable.bg_orange_rect));
                break;
        }

        // Collection info
        Device.CollectionInfo collection = device.getCollectionInfo();

        // There are three states: no collection info hides the line, a collectedAt of zero shows a
        // red prompt to collect, and any other value is read as epoch milliseconds and shown as a
        // date.
        if (collection == null) {
            deviceCollectStatusTv.setVisibility(View.GONE);
        }
        else if (device.getCollectionInfo().getCollectedAt() == 0) {
            deviceCollectStatusTv.setVisibility(View.VISIBLE);
            deviceCollectStatusTv.setTextColor(resCache.mColorEdgeRed);
            deviceCollectStatusTv.setText(R.string.you_have_to_collect_the_device);
        }
        else {
            deviceCollectStatusTv.setVisibility(View.VISIBLE);
            // Formatted with the user's date format obtained from the row context.
            String dateText = DateFormat.getDateFormat(context).format(new Date(device.getCollectionInfo().getCollectedAt()));
            deviceCollectStatusTv.setTextColor(resCache.mColorBlack70);

            String collectorName = User.ensureUser(device.getCollectionInfo().getCollector()).getName();

            deviceCollectStatusTv.setText(
                listener.getActivity().getString(R.string.collected_by_FRM_on_FRM,
                    collectorName, dateText));

        }

        // Only the first two entries of mMainActions are shown; any further entries get no button.
        DeviceMenu menu = DeviceMenu.forDevice(device);

        if (menu.hasMainActions()) {
            deviceMainLeftAction.setVisibility(View.VISIBLE);
            // The button label is the enum constant name, for example MARK_LOST, not a localized
            // string.
            deviceMainLeftAction.setText(menu.mMainActions[0].name());
            deviceMainLeftAction.setOnClickListener((v)->{
              // The lambda captures this bind's device and menu, so a click dispatches the action
              // for the device currently shown.
              listener.onActionSelected(device, menu.mMainActions[0]);
            });

            if (menu.mMainActions.length == 1) {
                // With a single main action the right button is hidden.
                deviceMainRightAction.setVisibility(View.GONE);
            }
            else {
                deviceMainRightAction.setVisibility(View.VISIBLE);
                deviceMainRightAction.setText(menu.mMainActions[1].name());
                deviceMainRightAction.setOnClickListener((v) -> {
                    listener.onActionSelected(device, menu.mMainActions[1]);
                });
            }
        }
        else {
            deviceMainLeftAction.setVisibility(View.GONE);
            deviceMainRightAction.setVisibility(View.GONE);
        }


        Device.UseInfo use = device.getUseInfo();

        // All five user views first follow hasUseInfo; the email pair and the details line are
        // then narrowed further inside the block.
        final boolean hasUseInfo = use != null;
        deviceUserIcon.setVisibility(hasUseInfo ? View.VISIBLE : View.GONE);
        deviceOwnerNameTv.setVisibility(hasUseInfo ? View.VISIBLE : View.GONE);
        deviceOwnerDetailsTv.setVisibility(hasUseInfo ? View.VISIBLE : View.GONE);
        deviceEmailIcon.setVisibility(hasUseInfo ? View.VISIBLE : View.GONE);
        deviceUserEmail.setVisibility(hasUseInfo ? View.VISIBLE : View.GONE);

        if (hasUseInfo) {
            User user = User.ensureUser(use.getUser());

            deviceOwnerNameTv.setText(user.getName());

            deviceUserEmail.setText(use.getEmail());
            // A null or empty email hides both the email icon and the address.
            deviceEmailIcon.setVisibility(TextUtils.isEmpty(use.getEmail())
                    ? View.GONE : View.VISIBLE);
            deviceUserEmail.setVisibility(TextUtils.isEmpty(use.getEmail())
                    ? View.GONE : View.VISIBLE);

            StringBuilder details = new StringBuilder();
            // Details are built only when an email or user mark exists. Without either, the
            // sign-in method and login time are not shown and the line ends up hidden.
            if (use.getUserMark() != null || use.getEmail() != null) {
                if (use.getEmail() != null) {
                    // Prefer the email, marked with a check when verified, over the user mark.
                    if (use.getVerifiedEmail() != null && use.getVerifiedEmail()) {
                        details.append("\u2713 ");
                    }

                    details.append(use.getEmail());
                }
                else if (use.getUserMark() != null) {
                    details.append(use.getUserMark());
                }

                // Example: with a verified email E, sign-in method M and a positive login time,
                // the details read "✓ E (M), " followed by the active_since text with the date.
                if (use.getSigninMethod() != null) {
                    details.append(" (");
                    details.append(use.getSigninMethod());
                    details.append(")");
                }


                // Extra details
                if (use.getLoggedInAt() > 0) {
                    // The separator guard matters when the email is an empty string, which leaves
                    // details empty at this point. Zero or negative login times are skipped
                    // entirely.
                    if (details.length() > 0) {
                        details.append(", ");
                    }

                    // Like collectedAt, loggedInAt is read as epoch milliseconds and formatted
                    // with the user's date format.
                    String dateText = DateFormat.getDateFormat(context).format(new Date(use.getLoggedInAt()));
                    details.append(context.getString(R.string.active_since, dateText));
                }
            }

            String deviceDetails = details.toString();

            // Overrides the earlier visibility: an empty result hides the line even though use
            // info exists.
            deviceOwnerDetailsTv.setVisibility(!TextUtils.isEmpty(deviceDetails) ? View.VISIBLE : View.GONE);
            deviceOwnerDetailsTv.setText(deviceDetails);
        }

        // Set on every bind so the more icon opens the menu for the device currently shown, not
        // one bound earlier.
        deviceMoreIcon.setOnClickListener(v -> listener.onDeviceMoreMenuSelected(device));
    }
}
