/*
 * Turns a DeviceAction chosen for a Device into user-service calls, dialogs or navigation, all
 * tied to the BaseActivity passed in. onActionSelected is the single dispatcher, and both the
 * more-options dialog and the row buttons feed it. Status and ownership changes go straight to the
 * user service. Accept and reject first ask the user through a MaterialDialog and call the service
 * only from its button or input callback. Message and forced sign-out need the device's user and
 * do nothing when it is null.
 */
package co.fenlafen.android.device;

import android.text.InputType;
import android.widget.Toast;

import co.fenlafen.android.R;
import co.fenlafen.android.chat.ChatActivity;
import co.fenlafen.android.model.Device;
import co.fenlafen.android.model.User;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.Salute;

import com.afollestad.materialdialogs.MaterialDialog;

public class DeviceActionListener {

  private final BaseActivity activity;

  public DeviceActionListener(BaseActivity activity) {
    this.activity = activity;
  }

  /**
   * Cancel closes the dialog without a service call; neutral accepts the device as PERSONAL and
   * positive accepts it as COMPANY.
   */
  private void accept(final String deviceId) {
    new MaterialDialog.Builder(activity).content(R.string.msg_accept_device_confirmation)
        .negativeText(android.R.string.cancel)
        .neutralText(R.string.lbl_personal)
        .positiveText(R.string.lbl_company)
        .onNeutral((dialog, which) -> Services.get()
            .getUserService()
            .acceptDevice(deviceId, Device.DeviceOwnership.PERSONAL))
        .onPositive((dialog, which) -> Services.get()
            .getUserService()
            .acceptDevice(deviceId, Device.DeviceOwnership.COMPANY))
        .show();
  }

  private void message(User user) {
    if (null == user) {
      return;
    }
    ChatActivity.navigateToPrivateChat(getActivity(), null, user, null);
  }

  private void reject(final String deviceId) {
    // The text typed into the input field becomes the second argument of rejectDevice when the
    // dialog's input callback fires.
    new MaterialDialog.Builder(getActivity()).content(R.string.bounty_reject_title)
     .inputType(InputType.TYPE_CLASS_TEXT)
     .input(R.string.lbl_reject_device_hint, 0, (dialog, input) -> Services.get()
         .getUserService()
                            .rejectDevice(deviceId, input.toString()))
     .show();
  }

  private void signout(User user, final String deviceId) {
    if (null == user) {
      return;
    }
    Services.get().getUserService().forceSignout(user, deviceId);
  }

  private void updateOwnership(final Device device,
                               final Device.DeviceOwnership ownership) {
    // Null is passed in the status slot, so only the ownership value is supplied.
    Services.get()
        .getUserService()
        .updateDevice(device.getId(), null, ownership);
  }

  private void updateStatus(final Device device,
                            final Device.DeviceStatus status) {
    // Null is passed in the ownership slot, so only the status value is supplied.
    Services.get()
        .getUserService()
        .updateDevice(device.getId(), status, null);

  }

  public BaseActivity getActivity() {
    return activity;
  }

  public void onActionSelected(final Device device,
                               final DeviceAction action) {
    switch (action) {
      // MARK_LOST and LOST share one path: the status becomes LOST and the user_will_be_signout
      // message is shown in a long toast.
      case MARK_LOST:
      case LOST:
        updateStatus(device, Device.DeviceStatus.LOST);
        Salute.info(getActivity(),
                      activity.getString(R.string.user_will_be_signout),
                      Toast.LENGTH_LONG)
                .show();
        break;
      // MARK_FOUND and COLLECT both set the status to COLLECTED, with no toast.
      case MARK_FOUND:
      case COLLECT:
        updateStatus(device, Device.DeviceStatus.COLLECTED);
        break;
      case MARK_PERSONAL:
        updateOwnership(device, Device.DeviceOwnership.PERSONAL);
        break;
      case MARK_COMPANY:
        updateOwnership(device, Device.DeviceOwnership.COMPANY);
        break;
      case FORCE_SIGNOUT:
        signout(device.getUser(), device.getId());
        break;
      case MESSAGE:
        message(device.getUser());
        break;
      case ACCEPT:
        accept(device.getId());
        break;
      case REJECT:
        reject(device.getId());
        break;
      // NONE and any action without a case are ignored.
      default:
    }
  }

  public void onDeviceMoreMenuSelected(final Device device) {
    DeviceMoreOptionsDialogFragment dialog =
            DeviceMoreOptionsDialogFragment.newInstance(device);
    dialog.show(getActivity().getSupportFragmentManager(), dialog.getTag());
    // Any option picked in the dialog is routed back to onActionSelected for this same device; the
    // listener's data argument is ignored.
    dialog.setOptionListener((action, data) ->
                                     onActionSelected(device, action));
  }
}
