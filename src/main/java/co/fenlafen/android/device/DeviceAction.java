/*
 * Actions a user can pick for a device, dispatched by DeviceActionListener.
 */
package co.fenlafen.android.device;

public enum DeviceAction {
  NONE, MARK_LOST, MARK_FOUND, MARK_PERSONAL, MARK_COMPANY, FORCE_SIGNOUT, MESSAGE, ACCEPT, REJECT, COLLECT, LOST;
}
