package co.fenlafen.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.util.VersionNumber;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

@SuppressWarnings({"false", "SpellCheckingInspection"})
@lombok.Data
@IgnoreExtraProperties
public class SystemInfo {
    private DbInfo db;
    private AppInfo android;
    private LegalInfo legal;
    private LookAndFeelDef lookAndFeel;
    private IdentityMode identityMode;

    private String defaultPromotionId;

    @Exclude
    @Nullable
    public VersionNumber getDbVersionAsObj() {
        // Null when db info is absent or the version string cannot be parsed.
        return db != null ? VersionNumber.optValueOf(db.version) : null;
    }

    @lombok.Data
    @IgnoreExtraProperties
    public static class DbInfo {
        private String version;
    }

    @lombok.Data
    @IgnoreExtraProperties
    public static class AppInfo {
        /**
         * Shared instance. Its setters mutate it for every user.
         */
        public static final AppInfo EMPTY = new AppInfo();

        /**
         * Minimum version required for maintaining normal functionality
         * If the current device has lower version, it will be asked to upgrade to one specified
         * after {@link #enforceDelayInHours} hours
         */
        private String minVersion;
        /**
         * Latest update version
         */
        private String curVersion;

        /**
         * When curVersion was updated. In addition to {@link #enforceDelayInHours} specifies when minVersion
         * can be enforced
         */
        private long curReleasedAt;
        /**
         * If specified, enforce minVersion starting at this time
         * Else use curReleasedAt and enforceDelayInHours to determine
         */
        private long enforceAt;
        /**
         * how soon the client need to notify the user to upgrade, counting from curReleasedAt
         * for example, 24 means that 24h after the release of new version, this device will see
         * "please upgrade" prompt
         */
        private long notifyDelayInHours;
        /**
         * when minimum app version is updated, client will get a chance to update after this number of hours
         * let's say it's 168 (7 days). this means that after enforcing min version, device can't use the app
         * unless user upgrades in next 7 days
         */
        private long enforceDelayInHours;

        @Exclude
        @Nullable
        public VersionNumber getMinVersionAsObj() {
            return VersionNumber.optValueOf(minVersion);
        }

        @Exclude
        @Nullable
        public VersionNumber getCurVersionAsObj() {
            return VersionNumber.optValueOf(curVersion);
        }

        @Exclude
        public long getEnforcementStartingAt() {
            // see if enforceAt is valid
            if (enforceAt > 0 && (curReleasedAt <= 0 || enforceAt >= curReleasedAt)) {
                return enforceAt;
            }
            // A zero result means no release time is known. isForceUpgrade treats zero as "enforce
            // now".
            if(curReleasedAt == 0) return 0;
            // Falls back to release time plus delay, e.g. release at 1000 with a delay of 2 hours
            // gives 1000 + 7,200,000 ms. The long operand widens the product to long, so large
            // hour counts do not overflow int.
            return curReleasedAt + 60 * 60 * 1000 * enforceDelayInHours;
        }

        @Exclude
        public long getNotificationStartingAt() {
            if(curReleasedAt == 0) return 0;
            // Same arithmetic as enforcement, e.g. a delay of 24 hours adds 86,400,000 ms to
            // curReleasedAt. Zero means no release time and notifies immediately.
            return curReleasedAt + 60 * 60 * 1000 * notifyDelayInHours;
        }

        @Exclude
        public boolean isForceUpgrade(@NonNull VersionNumber curVersion) {
            var minVersionObj = getMinVersionAsObj();
            if (minVersionObj == null) return false;

            // The device is at or above the minimum, so it never has to upgrade regardless of
            // timing.
            if (minVersionObj.compareTo(curVersion) <= 0) {
                return false;
            }

            var enforceAt = getEnforcementStartingAt();
            // True once the start time has passed, or right away when no start time could be
            // derived.
            return enforceAt == 0 || enforceAt < System.currentTimeMillis();
        }

        @Exclude
        public boolean isNotifyUpgrade(@NonNull VersionNumber curVersion) {
            var aiCurVersionObj = getCurVersionAsObj();
            if (aiCurVersionObj == null) return false;

            // The device already runs the latest version or a newer one.
            if (aiCurVersionObj.compareTo(curVersion) <= 0) {
                return false;
            }

            // A same-major newer version with no higher minor, i.e. a patch-only bump, never
            // triggers a prompt.
            if(aiCurVersionObj.getMajor() == curVersion.getMajor() && aiCurVersionObj.getMinor() <= curVersion.getMinor())
            {
                // this is incremental version, don't notify for this one :D
                return false;
            }

            var enforceAt = getNotificationStartingAt();
            return enforceAt == 0 || enforceAt < System.currentTimeMillis();
        }
    }

    @lombok.Data
    @IgnoreExtraProperties
    public static class LegalInfo {
        public static final LegalInfo EMPTY = new LegalInfo();

        private String version;

        private String termsURL;
        private String privacyURL;

        @Exclude
        @Nullable
        public VersionNumber getVersionAsObj() {
            return VersionNumber.optValueOf(version);
        }

        @Exclude
        public boolean isForceAgreement(@NonNull VersionNumber curVersion) {
            var verTerms = getVersionAsObj();
            // Agreement is forced only when the published terms version is newer than the accepted
            // one. An unparsable or missing version never forces it.
            if (verTerms != null && curVersion.compareTo(verTerms) < 0)
                return true;
            return false;
        }
    }
}
