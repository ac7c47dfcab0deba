package com.google.android.gms.internal.mlkit_smart_reply;

/**
 * Name of a logged event; {@link zzlu} also throttles repeated events per name.
 */
public enum zziy {
    /**
     * Smart reply events come first, then installation id events; throttling counts each name
     * separately.
     */
    ON_DEVICE_SMART_REPLY_CREATE,
    ON_DEVICE_SMART_REPLY_DETECT,
    ON_DEVICE_SMART_REPLY_BLACKLIST_UPDATE,
    INSTALLATION_ID_INIT,
    INSTALLATION_ID_REGISTER_NEW_ID,
    INSTALLATION_ID_REFRESH_TEMPORARY_TOKEN
}
