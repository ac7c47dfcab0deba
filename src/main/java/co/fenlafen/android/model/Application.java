/*
 * Records one user's application to a bounty and stores the applicant status, application status
 * and KYC level as raw strings. The AsEnum getters turn those strings into typed values on each
 * call. The nested asEnum methods map null or empty text to NONE and any unmatched text to
 * UNKNOWN, so odd stored values never throw. Lombok supplies the no-argument and all-fields
 * constructors, accessors, equality and toString.
 */
package co.fenlafen.android.model;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@NoArgsConstructor
@ToString
@AllArgsConstructor
@EqualsAndHashCode
@Getter
@Setter
public class Application {
    public enum ApplicantStatus {
        NONE,
        NEW,
        READY_FOR_KYC,
        VERIFIED,
        SUSPENDED,
        IN_HIRING,
        HIRED,
        UNKNOWN,
        ;

        public static ApplicantStatus asEnum(String status) {
            if (StringUtils.isEmpty(status)) return NONE;
            try {
                return valueOf(status.toUpperCase(Locale.US));
            } catch (Exception e) {
                return UNKNOWN;
            }
        }

        /**
         * Holds exactly the constants for which isValid is true, in declaration order;
         * Arrays.asList builds a new fixed-size list on each call, so add and remove throw.
         */
        public static List<ApplicantStatus> getValidList() {
            return Arrays.asList(NEW, READY_FOR_KYC, VERIFIED, SUSPENDED, IN_HIRING, HIRED);
        }

        public boolean isValid() {
            return (this != NONE) && (this != UNKNOWN);
        }
    }

    public enum ApplicationStatus {
        NONE,
        NEW,
        ACCEPTED,
        DECLINED,
        UNAVAILABLE,
        PENDING,
        UNKNOWN,
        ;

        public static ApplicationStatus asEnum(String status) {
            if (StringUtils.isEmpty(status)) return NONE;
            try {
                return valueOf(status.toUpperCase(Locale.US));
            } catch (Exception e) {
                return UNKNOWN;
            }
        }

        public boolean isValid() {
            return (this != NONE) && (this != UNKNOWN);
        }
    }

    private String id;
    private String userId;
    private String bountyId;

    private String applicantStatus;
    private String applicationStatus;
    private String kycLevel;

    private Long createdAt;
    private Long updatedAt;

    /**
     * Leaves id, kycLevel, createdAt and updatedAt null.
     */
    public Application(String userId, String bountyId, String applicantStatus, String applicationStatus) {
        this.userId = userId;
        this.bountyId = bountyId;
        this.applicantStatus = applicantStatus;
        this.applicationStatus = applicationStatus;
    }

    public Application(String userId, String bountyId, String applicantStatus, String applicationStatus,
            String kycLevel) {
        this.userId = userId;
        this.bountyId = bountyId;
        this.applicantStatus = applicantStatus;
        this.applicationStatus = applicationStatus;
        this.kycLevel = kycLevel;
    }

    /**
     * Parses the string again on every call, so the result always follows the current field value.
     */
    public ApplicantStatus getApplicantStatusAsEnum() {
        return ApplicantStatus.asEnum(applicantStatus);
    }

    public ApplicationStatus getApplicationStatusAsEnum() {
        return ApplicationStatus.asEnum(applicationStatus);
    }

    /**
     * Passes the raw kycLevel string, which may be null, to UserData.KycLevel.asEnum.
     */
    public UserData.KycLevel getKycLevelAsEnum() {
        return UserData.KycLevel.asEnum(kycLevel);
    }
}
