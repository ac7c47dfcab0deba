/*
 * Holds a user's profile as a Firebase Realtime Database model. Lombok generates accessors for the
 * stored fields, and nested classes group the basic, education, work, identity, passport and stats
 * sections. Choices such as gender, grade or experience level are stored as plain text, and
 * tolerant asEnum parsers turn them into enums, falling back to a default value instead of
 * throwing. The completion-percentage getters score a section by counting its filled fields, and
 * isWorkProfileCompleted combines three of those scores. Getters marked @Exclude compute derived
 * values, so the database mapper does not read or write them.
 */
package co.fenlafen.android.model;

import androidx.annotation.NonNull;

import co.fenlafen.android.util.MiscStringUtils;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

@SuppressWarnings("WeakerAccess, StringEquality, UnusedDeclaration")
@Data
@IgnoreExtraProperties
public class UserProfile implements HasBadges, HasAttachments {
    /**
     * Each constant's value equals the name of the matching field in the enclosing class, so
     * renaming a field means changing its constant too; the nested classes repeat this pattern for
     * their own fields.
     */
    public static final class Fields {

        public static final String user = "user";
        public static final String shortId = "shortId";
        public static final String description = "description";
        public static final String rating = "rating";
        public static final String linkedInAccountLink = "linkedInAccountLink";
        public static final String joiningStrategy = "joiningStrategy";
        public static final String streamKey = "streamKey";
        public static final String visibilityRoles = "visibilityRoles";
        public static final String attachments = "attachments";
        public static final String websites = "websites";
        public static final String badges = "badges";
        public static final String stats = "stats";
        public static final String createdAt = "createdAt";
        public static final String basicInfo = "basicInfo";
        public static final String educationExperience = "educationExperience";
        public static final String workExperience = "workExperience";
        public static final String identity = "identity";
    }

    /**
     * Groups the personal and address details scored by getBasicInfoCompletionPercentage and
     * getAddressesCompletionPercentage.
     */
    @Data
    public static class BasicInfo {

        public static final class Fields {

            public static final String latinizedName = "latinizedName";
            public static final String firstName = "firstName";
            public static final String middleName = "middleName";
            public static final String lastName = "lastName";
            public static final String secondLastName = "secondLastName";
            public static final String gender = "gender";
            public static final String dob = "dob";
            public static final String email = "email";
            public static final String address = "address";
            public static final String mailingAddress = "mailingAddress";
            public static final String sameAddress = "sameAddress";
            public static final String citizenship = "citizenship";
            public static final String passportInfo = "passportInfo";
            public static final String personalNumericalCode = "personalNumericalCode";
        }

        private String latinizedName;
        private String firstName;
        private String middleName;
        private String lastName;
        private String secondLastName;
        private String gender;
        private String dob;
        private String email;
        private UserData.Address address;
        private UserData.Address mailingAddress;
        /**
         * When true, the address score counts the home address a second time in place of reading
         * mailingAddress, so mailingAddress may stay null.
         */
        private boolean sameAddress;
        private String citizenship;
        private PassportInfo passportInfo;
        private String personalNumericalCode;

        @Exclude
        public Gender getGenderAsEnum() {
            return Gender.asEnum(gender);
        }
    }

    @Data
    public static class EducationExperience {

        public static final class Fields {

            public static final String didAttendSchool = "didAttendSchool";
            public static final String highestGradeCompleted = "highestGradeCompleted";
            public static final String highestGradeCompletedType = "highestGradeCompletedType";
            public static final String schoolLocation = "schoolLocation";
            public static final String didCompleteDorC = "didCompleteDorC";
            public static final String certifications = "certifications";
        }

        /**
         * A Boolean rather than boolean, so null can mean the question is unanswered; the
         * education score treats null as having no checks at all.
         */
        private Boolean didAttendSchool;

        /**
         * Numeric grade, used when highestGradeCompletedType is not set.
         */
        private Integer highestGradeCompleted;

        private String highestGradeCompletedType;
        private String schoolLocation;
        private Boolean didCompleteDorC;

        private Map<String, CertificationInfo> certifications;

        @Exclude
        public String getNextCertificationOrder() {
            String order = "0001";
            if (certifications != null && !certifications.isEmpty()) {
                // Prefixing three zeros and keeping the last four characters pads sizes up to
                // 9999, e.g. size 12 gives "00012" and then "0012"; from 10000 on, only the low
                // four digits remain.
                order = "000" + certifications.size();
                order = order.substring(order.length() - 4);
            }
            return order;
        }
    }

    @Data
    public static class WorkExperience {
        public static final class Fields {

            public static final String skillset = "skillset";
            public static final String didWorkFullTime = "didWorkFullTime";
            // TODO name/type mismatch - [workExperienceYears] is not the years, but the enumerated [WorkExperienceYears]
            public static final String workExperienceYears = "workExperienceYears";
            public static final String experienceLevel = "experienceLevel";
            public static final String workplaceExperience = "workplaceExperience";
        }

        private String skillset;
        private Boolean didWorkFullTime;
        /**
         * Holds the name of a WorkExperienceYears constant as text and is parsed by
         * getWorkExperienceYearsAsEnum.
         */
        private String workExperienceYears;
        private String experienceLevel;

        /**
         * Every non-null entry of this map is scored by getWorkExperienceCompletionPercentage, but
         * only when didWorkFullTime is true.
         */
        private Map<String, WorkplaceExperience> workplaceExperience;

        @Exclude
        public WorkExperienceYears getWorkExperienceYearsAsEnum() {
            return WorkExperienceYears.asEnum(workExperienceYears);
        }

        @Exclude
        public WorkExperienceLevel getWorkExperienceLevelAsEnum() {
            return WorkExperienceLevel.asEnum(experienceLevel);
        }
    }

    @Data
    public static class Identity {
        public static final class Fields {

            public static final String identityCards = "identityCards";
        }

        private Map<String, IdentityCard> identityCards;
    }

    @Data
    public static class WorkplaceExperience {
        public static final class Fields {

            public static final String employerName = "employerName";
            public static final String workTitle = "workTitle";
            public static final String employerWebsite = "employerWebsite";
            public static final String country = "country";
            public static final String city = "city";
            public static final String supervisorName = "supervisorName";
            public static final String supervisorEmail = "supervisorEmail";
            public static final String supervisorPhone = "supervisorPhone";
            public static final String startDate = "startDate";
            public static final String endDate = "endDate";
        }

        private String employerName;
        private String workTitle;
        private String employerWebsite;
        private String country;
        private String city;
        private String supervisorName;
        private String supervisorEmail;
        private String supervisorPhone;
        private String startDate;
        private String endDate;
    }

    @Data
    public static class Stats {

        public static final class Fields {

            public static final String followers = "followers";
            public static final String following = "following";
            public static final String members = "members";
            public static final String totalStars = "totalStars";
        }

        /**
         * Primitive ints, so counters missing from the stored data read back as 0.
         */
        private int followers;
        private int following;
        private int members;
        private int totalStars;
    }

    @Data
    public static class WebsiteInfo {

        public static final class Fields {

            public static final String url = "url";
        }

        /**
         * A public no-argument constructor lets the Firebase mapper create instances before
         * filling in fields.
         */
        public WebsiteInfo() {
        }

        public WebsiteInfo(String url) {
            this.url = url;
        }

        /**
         * Written by the one-argument constructor or by the generated setter.
         */
        private String url;
    }
    
    @Data
    public static class IdentityCard {

        public static final class Fields {

            public static final String type = "type";
            public static final String number = "number";
            public static final String countryCode = "countryCode";
            public static final String issuingDate = "issuingDate";
            public static final String expirationDate = "expirationDate";
            public static final String photos = "photos";
        }

        private String type;
        private String number;
        private String countryCode;
        private String issuingDate;
        private String expirationDate;

        /**
         * Photos of the document.
         */
        private Map<String, String> photos;

        @Exclude
        public IdentityCardType getTypeAsEnum() {
            return IdentityCardType.asEnum(type);
        }
    }

    @Data
    public static class CertificationInfo {

        public static final class Fields {

            public static final String order = "order";
            public static final String url = "url";
            public static final String title = "title";
            public static final String institutionName = "institutionName";
            public static final String startDate = "startDate";
            public static final String endDate = "endDate";
        }

        /**
         * Needed by the Firebase mapper for deserialisation, next to the all-fields constructor.
         */
        public CertificationInfo() {
        }

        public CertificationInfo(String order, String url, String title, String institutionName, String startDate,
                String endDate) {
            this.order = order;
            this.url = url;
            this.title = title;
            this.institutionName = institutionName;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        private String order;
        private String url;
        private String title;
        private String institutionName;
        private String startDate;
        private String endDate;
    }

    @Data
    public static class PassportInfo {

        public static final class Fields {
            public static final String number = "number";
            public static final String expirationDate = "expirationDate";
        }
        /**
         * Accepts 3 to 20 ASCII letters or digits, and the negative lookahead rejects a value made
         * only of zeros, such as "000".
         */
        private static final Pattern REGEX_NUMBER = Pattern.compile("^(?!^0+$)[a-zA-Z0-9]{3,20}$");
        /**
         * Checks the day/month/year shape with an optional leading zero on day and month and a
         * four-digit year from 2020 to 2059, e.g. "5/07/2031".
         */
        private static final Pattern REGEX_DATE = Pattern.compile("^((0?[1-9])|([12][0-9])|3[012])/((0?[1-9])|(1[012]))/20[2345][0-9]$");

        /**
         * Used both to parse and to format expirationDate, so stored strings keep the same
         * day/month/year order that REGEX_DATE matches.
         */
        public static final String DATE_FORMAT = "dd/MM/yyyy";

        private String number;
        private String expirationDate;

        @Exclude
        public boolean isValid() {
            return StringUtils.isNotBlank(number)
                    && StringUtils.isNotBlank(expirationDate)
                    && REGEX_NUMBER.matcher(number).matches()
                    && REGEX_DATE.matcher(expirationDate).matches();
        }

        /**
         * @return The date as a {@link Date} object, or {@code null} if expirationDate is blank or unparseable.
         */
        @Exclude
        public Date getExpirationDateAsDate() {
            if (StringUtils.isBlank(expirationDate)) {
                return null;
            }

            // A new formatter per call avoids sharing a SimpleDateFormat, which is not
            // thread-safe, and Locale.US keeps the digits and parsing independent of the device
            // locale.
            SimpleDateFormat fmt = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            try {
                return fmt.parse(expirationDate);
            } catch (ParseException e) {
                return null;
            }
        }

        /**
         * Stores expiration date as a string formatted as {@code DATE_FORMAT}.
         */
        @Exclude
        public void setExpirationDateAsDate(Date expirationDate) {
            // A null date clears the stored string; any other date is written as, e.g.,
            // "09/03/2031".
            this.expirationDate = (expirationDate == null) ? null : new SimpleDateFormat(DATE_FORMAT, Locale.US).format(expirationDate);
        }
    }

    public static enum IdentityCardType {
        PASSPORT,
        IDENTITY_CARD,
        NATIONAL_ID,
        DRIVING_LICENCE,
        STATE_ID,
        SECOND_ID,
        BIRTH_CERTIFICATE,
        UTILITY_BILL,
        BANK_STATEMENT,
        PROOF_OF_RESIDENCY,
        GOVERNMENT_LETTER,
        UNKNOWN;

        /**
         * Null or empty input gives UNKNOWN without calling valueOf. Other input is trimmed and
         * upper-cased, so " passport " gives PASSPORT, and unmatched text, including whitespace
         * only, is caught as IllegalArgumentException and also gives UNKNOWN.
         */
        public static IdentityCardType asEnum(String proposedType) {
            if (StringUtils.isEmpty(proposedType)) {
                return UNKNOWN;
            }

            try {
                // Upper-casing with Locale.US rather than the default locale keeps letters such as
                // "i" from mapping to locale-specific characters that would not match any constant
                // name.
                return IdentityCardType.valueOf(proposedType.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }

    public static enum PhotoType {
        FRONT,
        BACK,
        OTHER;

        /**
         * Same parsing as the other asEnum methods, except that OTHER is the fallback for empty or
         * unknown text.
         */
        public static PhotoType asEnum(String proposedType) {
            if (StringUtils.isEmpty(proposedType)) {
                return OTHER;
            }

            try {
                return PhotoType.valueOf(proposedType.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return OTHER;
            }
        }
    }

    public static enum Gender {
        MALE,
        FEMALE,
        UNKNOWN;

        /**
         * " male " gives MALE, while "m", null or "" give UNKNOWN.
         */
        public static Gender asEnum(String proposedGender) {
            if (StringUtils.isEmpty(proposedGender)) {
                return UNKNOWN;
            }

            try {
                return Gender.valueOf(proposedGender.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }

    /**
     * The level of work experience.
     *
     * @see WorkExperience#experienceLevel
     */
    public static enum WorkExperienceLevel {
        NONE,
        LOW,
        MEDIUM,
        HIGH,
        UNKNOWN;

        /**
         * "medium" gives MEDIUM; null, empty or unmatched text gives UNKNOWN.
         */
        public static WorkExperienceLevel asEnum(String proposedLevel) {
            if (StringUtils.isEmpty(proposedLevel)) {
                return UNKNOWN;
            }

            try {
                return WorkExperienceLevel.valueOf(proposedLevel.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }

    /**
     * The number of years of work experience.
     *
     * @see WorkExperience#workExperienceYears
     */
    public static enum WorkExperienceYears {
        ONE_TO_THREE,
        THREE_TO_FIVE,
        OVER_FIVE,
        OVER_TEN,
        NONE,
        UNKNOWN;

        /**
         * Matching uses the constant names, so text such as "over_five" gives OVER_FIVE, while "5"
         * gives UNKNOWN.
         */
        public static WorkExperienceYears asEnum(String proposedYears) {
            if (StringUtils.isEmpty(proposedYears)) {
                return UNKNOWN;
            }

            try {
                return WorkExperienceYears.valueOf(proposedYears.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }

    /**
     * The grade type of education experience.
     *
     * @see UserProfile.EducationExperience#highestGradeCompletedType
     */
    public static enum GradeType {
        NONE,
        FIRST_GRADE,
        SECOND_GRADE,
        THIRD_GRADE,
        FOURTH_GRADE,
        FIFTH_GRADE,
        SIXTH_GRADE,
        SEVENTH_GRADE,
        EIGHTH_GRADE,
        NINTH_GRADE,
        TENTH_GRADE,
        ELEVENTH_GRADE,
        TWELFTH_GRADE,
        CERTIFICATION,
        ASSOCIATE_DEGREE,
        COLLEGE_DEGREE,
        BACHELORS_DEGREE,
        UNKNOWN;

        /**
         * Parse enum from string.
         *
         * @param proposedGrade A string containing the enum's name.
         * @return The corresponding {@see GradeType}, {@code NONE} if the string is empty,
         * or {@code UNKNOWN} if it cannot be parsed.
         */
        public static GradeType asEnum(String proposedGrade) {
            // Only null or "" give NONE. A whitespace-only string passes this test, trims to ""
            // and makes valueOf throw, so it gives UNKNOWN instead.
            if (StringUtils.isEmpty(proposedGrade)) {
                return NONE;
            }

            try {
                return GradeType.valueOf(proposedGrade.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }

        /**
         * Parse enum from a grade number.
         *
         * @param gradeNumber The number of the requested grade [1-12].
         * @return The corresponding {@see GradeType}.
         */
        public static GradeType asEnum(int gradeNumber) {
            // The inverse of toOldStyleInt for 1 to 12; 0, negatives and 13 or above give UNKNOWN.
            switch (gradeNumber) {
                case 1:
                    return FIRST_GRADE;
                case 2:
                    return SECOND_GRADE;
                case 3:
                    return THIRD_GRADE;
                case 4:
                    return FOURTH_GRADE;
                case 5:
                    return FIFTH_GRADE;
                case 6:
                    return SIXTH_GRADE;
                case 7:
                    return SEVENTH_GRADE;
                case 8:
                    return EIGHTH_GRADE;
                case 9:
                    return NINTH_GRADE;
                case 10:
                    return TENTH_GRADE;
                case 11:
                    return ELEVENTH_GRADE;
                case 12:
                    return TWELFTH_GRADE;
                default:
                    return UNKNOWN;
            }
        }

        /**
         * Convenience method which tries to parse the {@code gradeTypeString}
         * before falling back to using {@code gradeNumber}.
         */
        public static GradeType asEnum(String gradeTypeString, Integer gradeNumber) {
            // Only NONE, meaning null or empty text, falls back to the number: ("", 9) gives
            // NINTH_GRADE, ("bachelors_degree", 9) gives BACHELORS_DEGREE, and ("abc", 9) stays
            // UNKNOWN without reading the number.
            GradeType gradeType = asEnum(gradeTypeString);
            if (gradeType == NONE && gradeNumber != null) {
                gradeType = asEnum(gradeNumber);
            }
            return gradeType;
        }

        public boolean isValid() {
            // True for every grade or degree constant and false for the two fallback values.
            return this != NONE && this != UNKNOWN;
        }

        /**
         * @return The equivalent numeric grade, if {@code this} has a numeric grade equivalent.
         * {@code null} otherwise.
         */
        public Integer toOldStyleInt() {
            // Only the twelve numbered grades map back to an int; NONE, CERTIFICATION, the degrees
            // and UNKNOWN give null.
            switch (this) {
                case FIRST_GRADE:
                    return 1;
                case SECOND_GRADE:
                    return 2;
                case THIRD_GRADE:
                    return 3;
                case FOURTH_GRADE:
                    return 4;
                case FIFTH_GRADE:
                    return 5;
                case SIXTH_GRADE:
                    return 6;
                case SEVENTH_GRADE:
                    return 7;
                case EIGHTH_GRADE:
                    return 8;
                case NINTH_GRADE:
                    return 9;
                case TENTH_GRADE:
                    return 10;
                case ELEVENTH_GRADE:
                    return 11;
                case TWELFTH_GRADE:
                    return 12;
                default:
                    return null;
            }
        }
    }

    private User user;
    private String shortId;
    private String description;
    private Double rating;
    private String linkedInAccountLink;
    private String joiningStrategy;
    private String streamKey;
    private String visibilityRoles;
    private Attachments attachments;
    private Map<String, WebsiteInfo> websites;
    private Badges badges;
    private Stats stats;
    private Long createdAt;
    private BasicInfo basicInfo;
    private EducationExperience educationExperience;
    private WorkExperience workExperience;
    private Identity identity;

    @Exclude
    public int getBasicInfoCompletionPercentage() {
        if (basicInfo == null) {
            return 0;
        }

        int completedChecks = 0;
        int requiredChecks = 0;
        Pair<Integer, Integer> counts;

        counts = MiscStringUtils.countNonEmpty(
                basicInfo.latinizedName,
                basicInfo.firstName,
                basicInfo.lastName,
                basicInfo.gender,
                basicInfo.dob,
                basicInfo.email,
                basicInfo.citizenship
        ); // countNonEmpty
        // The pair's left value is added as completed checks and its right value as required
        // checks, the same way in every percentage getter.
        completedChecks += counts.getLeft();
        requiredChecks += counts.getRight();

        // Double arithmetic before rounding, e.g. 5 completed of 7 required gives 71.43, which
        // rounds to 71; integer division would have truncated the result.
        double percentage = 100.0 * completedChecks / requiredChecks;
        return (int) Math.round(percentage);
    }

    @Exclude
    public int getAddressesCompletionPercentage() {
        if (basicInfo == null || basicInfo.address == null) {
            return 0;
        }

        int completedChecks = 0;
        int requiredChecks = 0;
        Pair<Integer, Integer> counts;

        counts = MiscStringUtils.countNonEmpty(
                basicInfo.address.getLine1(),
                basicInfo.address.getCity(),
                basicInfo.address.getState(),
                basicInfo.address.getPostalCode(),
                basicInfo.address.getCountryCode()
        ); // countNonEmpty
        completedChecks += counts.getLeft();
        requiredChecks += counts.getRight();

        // Adding the home counts twice keeps the denominator the same as when both addresses are
        // scored, e.g. 4 of 5 home fields gives 8 of 10, or 80%.
        if (basicInfo.sameAddress) {
            completedChecks += counts.getLeft();
            requiredChecks += counts.getRight();

        } else if (basicInfo.mailingAddress == null) {
            // no mailing address given: count its five fields as missing
            requiredChecks += 5;
        } else {
            counts = MiscStringUtils.countNonEmpty(
                    basicInfo.mailingAddress.getLine1(),
                    basicInfo.mailingAddress.getCity(),
                    basicInfo.mailingAddress.getState(),
                    basicInfo.mailingAddress.getPostalCode(),
                    basicInfo.mailingAddress.getCountryCode()
            ); // countNonEmpty
            completedChecks += counts.getLeft();
            requiredChecks += counts.getRight();
        }

        double percentage = 100.0 * completedChecks / requiredChecks;
        return (int) Math.round(percentage);
    }

    @Exclude
    public int getEducationExperienceCompletionPercentage() {
        if (educationExperience == null) {
            return 0;
        }

        int completedChecks = 0;
        int requiredChecks = 0;
        Pair<Integer, Integer> counts;

        if (educationExperience.didAttendSchool != null) {
            if (educationExperience.didAttendSchool) {
                // When a grade type is set it takes the place of the numeric grade, and the number
                // is turned into a string so both branches count two text values.
                if (educationExperience.highestGradeCompletedType != null) {
                    counts = MiscStringUtils.countNonEmpty(
                            educationExperience.highestGradeCompletedType,
                            educationExperience.schoolLocation
                    ); // countNonEmpty
                } else {
                    counts = MiscStringUtils.countNonEmpty(
                            educationExperience.highestGradeCompleted == null
                                    ? null : String.valueOf(educationExperience.highestGradeCompleted),
                            educationExperience.schoolLocation
                    ); // countNonEmpty
                }

                completedChecks += counts.getLeft();
                requiredChecks += counts.getRight();

            } else {
                // Having not attended school is a full answer, so this section scores 100% with no
                // other fields.
                completedChecks += 1;
                requiredChecks += 1;
            }
        }

        // When didAttendSchool is null both counts stay 0. 0.0/0 is NaN and Math.round(NaN) is 0,
        // so the result is 0 rather than an exception.
        double percentage = 100.0 * completedChecks / requiredChecks;
        return (int) Math.round(percentage);
    }

    @Exclude
    public int getWorkExperienceCompletionPercentage() {
        if (workExperience == null) {
            return 0;
        }

        int completedChecks = 0;
        int requiredChecks = 0;
        Pair<Integer, Integer> counts;

        if (StringUtils.isNotEmpty(workExperience.skillset)) {
            completedChecks += 1;
        }
        requiredChecks += 1;

        if (workExperience.didWorkFullTime != null) {
            if (workExperience.didWorkFullTime) {
                counts = MiscStringUtils.countNonEmpty(
                        workExperience.workExperienceYears,
                        workExperience.experienceLevel
                ); // countNonEmpty
                completedChecks += counts.getLeft();
                requiredChecks += counts.getRight();

                // if workplace experience exists, check each of its members and aggregate the count
                if (workExperience.workplaceExperience != null && !workExperience.workplaceExperience.isEmpty()) {
                    // Each entry adds six checks, leaving out employerWebsite, city,
                    // supervisorName and supervisorPhone. The map keys are ignored, and two
                    // entries with three empty fields each give 6 of 12 from this loop.
                    for (WorkplaceExperience exp : workExperience.workplaceExperience.values()) {
                        if (exp == null) {
                            // skip null entries
                            continue;
                        }

                        counts = MiscStringUtils.countNonEmpty(
                                exp.employerName,
                                exp.workTitle,
                                exp.country,
                                exp.supervisorEmail,
                                exp.startDate,
                                exp.endDate
                        );
                        completedChecks += counts.getLeft();
                        requiredChecks += counts.getRight();
                    }
                }

            } else {
                // A "no" to full-time work counts as one complete check, in place of the years,
                // level and workplace fields.
                completedChecks += 1;
                requiredChecks += 1;
            }
        } else {
            // unanswered full-time question counts as missing
            requiredChecks += 1;
        }

        // requiredChecks is at least 2 here, so the division is defined. With skillset filled and
        // didWorkFullTime null, the result is 1 of 2, or 50%.
        double percentage = 100.0 * completedChecks / requiredChecks;
        return (int) Math.round(percentage);
    }

    public boolean isWorkProfileCompleted() {
        // Needs basic info, education and work each at 100 or more; the address score is not part
        // of this check.
        return getBasicInfoCompletionPercentage() >= 100 &&
                getEducationExperienceCompletionPercentage() >= 100 &&
                getWorkExperienceCompletionPercentage() >= 100;
    }

    @Exclude
    public Group.JoiningStrategy getJoiningStrategyAsEnum() {
        // Delegates parsing of the stored text to Group.JoiningStrategy.asEnum.
        return Group.JoiningStrategy.asEnum(joiningStrategy);
    }

    @Exclude
    @NonNull
    public List<String> getVisibilityRolesList() {
        // Parsing of the stored visibilityRoles text is left to RoleStringUtils.parseRoles, and
        // the result is marked @NonNull.
        return RoleStringUtils.parseRoles(visibilityRoles);
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.USER;
    }

    @Override
    public String getEntityId() {
        // The entity id is whatever AttachmentIdUtil.firstAttachmentId returns for this profile.
        return AttachmentIdUtil.firstAttachmentId(this);
    }

    @Override
    public String getLevel1Id() {
        // Calls user.getId() directly, so user must be set before this is called or a
        // NullPointerException follows.
        return user.getId();
    }

    @Override
    public String getLevel2Id() {
        // Profiles have no second-level id, so this always returns null.
        return null;
    }

    @Override
    public User getCreator() {
        return user;
    }
}
