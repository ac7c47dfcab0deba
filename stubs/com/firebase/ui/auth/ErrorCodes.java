/*
 * Stand-in for FirebaseUI's ErrorCodes: the error codes a FirebaseUiException carries.
 */
package com.firebase.ui.auth;

public final class ErrorCodes {

    public static final int UNKNOWN_ERROR = 0;
    public static final int NO_NETWORK = 1;
    public static final int PLAY_SERVICES_UPDATE_CANCELLED = 2;
    public static final int DEVELOPER_ERROR = 3;
    public static final int PROVIDER_ERROR = 4;
    public static final int ANONYMOUS_UPGRADE_MERGE_CONFLICT = 5;
    public static final int EMAIL_MISMATCH_ERROR = 6;
    public static final int INVALID_EMAIL_LINK_ERROR = 7;
    public static final int EMAIL_LINK_WRONG_DEVICE_ERROR = 8;
    public static final int EMAIL_LINK_PROMPT_FOR_EMAIL_ERROR = 9;
    public static final int EMAIL_LINK_CROSS_DEVICE_LINKING_ERROR = 10;
    public static final int EMAIL_LINK_DIFFERENT_ANONYMOUS_USER_ERROR = 11;
    public static final int ERROR_USER_DISABLED = 12;
    public static final int ERROR_GENERIC_IDP_RECOVERABLE_ERROR = 13;

    private ErrorCodes() {
    }
}
