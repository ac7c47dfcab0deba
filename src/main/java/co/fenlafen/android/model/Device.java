package co.fenlafen.android.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Locale;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * Firebase model; Exclude keeps the derived getters below out of the stored data, and extra stored
 * properties are ignored on read.
 */
@Data
@IgnoreExtraProperties
public class Device implements HasId {


    /**
     * Parsed form of the stored status string; the string itself stays the persisted value.
     */
    public enum DeviceStatus {
        NONE,
        PENDING,
        ACTIVE,
        NOT_COLLECTED,
        COLLECTED,
        LOST,
        REJECTED,
        UNKNOWN;

        /**
         * Empty or null maps to NONE, and any unmatched text maps to UNKNOWN, so this never
         * throws. Matching is case-insensitive, e.g. "active" gives ACTIVE; Locale.US keeps
         * upper-casing stable under locales such as Turkish.
         */
        public static DeviceStatus asEnum(String value) {
            if (StringUtils.isEmpty(value)) {
                return NONE;
            }
            try {
                return DeviceStatus.valueOf(value.toUpperCase(Locale.US));
            } catch (Exception e) {
                return UNKNOWN;
            }
        }
    }

    public enum DeviceOwnership {
        NONE,
        COMPANY,
        PERSONAL,
        UNKNOWN;

        /**
         * Same rules as DeviceStatus.asEnum: empty or null gives NONE, unmatched text gives
         * UNKNOWN, and it never throws.
         */
        public static DeviceOwnership asEnum(String value) {
            if (StringUtils.isEmpty(value)) {
                return NONE;
            }
            try {
                return DeviceOwnership.valueOf(value.toUpperCase(Locale.US));
            } catch (Exception e) {
                return UNKNOWN;
            }
        }
    }

    @Data
    public static class UseInfo {
        /**
         * Information about the user who checked out this device.
         */
        private User user;
        /**
         * Information about who approved the user using this device.
         */
        private User approver;
        /**
         * A way to identify the user associated with this device,
         * such as a user name.
         */
        private String userMark;
        /**
         * The email address of the user associated with this device.
         */
        private String email;
        /**
         * True if the email was verified by the user.
         */
        private Boolean verifiedEmail;
        /**
         * A description of how this user logged in.
         */
        private String signinMethod;
        /**
         * The time when the user checked out the device.
         */
        private long loggedInAt;
        /**
         * The time when the device was deactivated for this user, if any.
         */
        private Long deactivatedAt;

        /**
         * Excluded so the value is computed, not stored. Returns false only when deactivatedAt is
         * set and positive; null or 0 gives true.
         */
        @Exclude
        public boolean isActive() {
            return deactivatedAt == null || deactivatedAt <= 0;
        }
    }

    @Data
    public static class LossInfo {
        /**
         * The user who reported this device's loss.
         */
        private User reporter;
        /**
         * The time when the reporter indicated that the device had been lost.
         */
        private long markedAsLostAt;
    }

    @Data
    public static class CollectionInfo {
        /**
         * The user who reported this device's collection.
         */
        private User collector;
        /**
         * The time when the collector indicated that the device had been collected.
         */
        private long collectedAt;
    }

    /**
     * The device id.
     */
    private String id;
    /**
     * The device operating system
     */
    private String platform;
    /**
     * The level of the device operating system
     */
    private String platformLevel;
    /**
     * The manufacturer of the device
     */
    private String manufacturer;
    /**
     * The technical name of the device
     */
    private String model;
    /**
     * The human-friendly name of a device
     */
    private String marketName;
    /**
     * The version of the device OS.
     */
    private String osVersion;
    /**
     * The API level of the device.
     */
    private int apiVersion;
    /**
     * The version name of the app.
     */
    private String appVersion;
    /**
     * The version code of the app.
     */
    private int appVersionCode;

    /**
     * The user's locale
     */
    private String locale;
    /**
     * The user's timezone id.
     */
    private String timezoneId;
    /**
     * The timezone offset of the device.
     */
    private int timezoneOffset;
    /**
     * <tt>true</tt> if the device is classified as a tablet or <tt>false</tt> if the device is classified as a phone.
     */
    private boolean tablet;
    /**
     * <tt>true</tt> if the device is rooted.
     */
    private boolean rooted;

    /**
     * The device status, see {@link DeviceStatus}.
     */
    private String status;
    /**
     * The device ownership, see {@link DeviceOwnership}.
     */
    private String ownership;

    /**
     * Info about the person who has currently checked out this device
     */
    private UseInfo useInfo;
    /**
     * Info about the collection of this device
     */
    private CollectionInfo collectionInfo;
    /**
     * Info about the loss of this device
     */
    private LossInfo lossInfo;

    @Exclude
    public DeviceStatus getStatusAsEnum() {
        return DeviceStatus.asEnum(status);
    }

    @Exclude
    public DeviceOwnership getOwnershipAsEnum() {
        return DeviceOwnership.asEnum(ownership);
    }

    /**
     * Only PENDING and ACTIVE devices report a user. Every other status, including UNKNOWN, gives
     * null even when useInfo is filled in.
     */
    @Exclude
    public User getUser() {
        switch (getStatusAsEnum()) {
            case PENDING:
            case ACTIVE:
                return useInfo != null ? useInfo.user : null;
            default:
                return null;
        }
    }

    /**
     * The admin depends on status: the approver when ACTIVE, the collector when COLLECTED, the
     * reporter when LOST. PENDING has no approver yet, so it gives null, as do all other statuses
     * and missing info objects.
     */
    @Exclude
    public User getAdmin() {
        switch (getStatusAsEnum()) {
            case ACTIVE:
                return useInfo != null ? useInfo.approver : null;
            case COLLECTED:
                return collectionInfo != null ? collectionInfo.collector : null;
            case LOST:
                return lossInfo != null ? lossInfo.reporter : null;
            default:
                return null;
        }
    }
}
