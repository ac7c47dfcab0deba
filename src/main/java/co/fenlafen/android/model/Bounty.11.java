package co.fenlafen.android.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.apache.commons.lang3.StringUtils;

/**
 * Properties in stored data with no matching field are ignored on read rather than failing.
 */
@IgnoreExtraProperties
public class Bounty implements HasId, HasAttachments, HasFavorite, HasBadges, HasTags, HasIdentityMode,
        HasLikes
{
    @Getter
    @Setter
    @EqualsAndHashCode
    @ToString
    public static class JobInfo
    {
        // enum types
        public enum Benefit
        {
            NONE,
            TRAVEL,
            HOUSING,
            MEALS,
            HEALTH_INSURANCE,
            UNKNOWN;

            public static Benefit asEnum(String value)
            {
                // Null or empty maps to NONE, so a missing value and an unrecognised one stay
                // apart.
                if (StringUtils.isEmpty(value))
                    return NONE;
                try
                {
                    // Trimming and upper-casing with Locale.US lets " travel " or "Travel" match
                    // TRAVEL on any device locale; a name outside the enum lands in UNKNOWN
                    // instead of throwing.
                    return valueOf(value.trim().toUpperCase(Locale.US));
                }
                catch (IllegalArgumentException e)
                {
                    return UNKNOWN;
                }
            }

            public boolean isValid()
            {
                // Only real benefits count; NONE marks an absent value and UNKNOWN an unparseable
                // one.
                return this != NONE && this != UNKNOWN;
            }
        }

        @Getter
        @Setter
        @EqualsAndHashCode
        @ToString
        public static class BenefitInfo
        {
            private boolean enabled;

            public BenefitInfo()
            {
            }

            public BenefitInfo(boolean enabled)
            {
                this.enabled = enabled;
            }

            // field name constants
            public static final class Fields
            {
                /**
                 * Must match the name of the enabled field, since lookups by this key go against
                 * stored data.
                 */
                public static final String enabled = "enabled";
            }
        }

        public enum JobUnit
        {
            NONE,
            HOUR,
            DAY,
            WEEK,
            MONTH,
            YEAR,
            JOB,
            KILOGRAM,
            POUND,
            LINEAR_METER,
            LINEAR_FOOT,
            SQ_METER,
            SQ_FOOT,
            UNKNOWN;

            public static JobUnit asEnum(String value)
            {
                if (StringUtils.isEmpty(value))
                    return NONE;
                try
                {
                    // Same parsing rule as Benefit: "hour" and " HOUR" both give HOUR, anything
                    // unmatched gives UNKNOWN.
                    return valueOf(value.trim().toUpperCase(Locale.US));
                }
                catch (IllegalArgumentException e)
                {
                    return UNKNOWN;
                }
            }

            public boolean isValid()
            {
                return this != NONE && this != UNKNOWN;
            }
        }

        public enum JobExperienceLevel
        {
            NONE,
            LOW,
            MEDIUM,
            HIGH,
            UNKNOWN;

            public static JobExperienceLevel asEnum(String value)
            {
                if (StringUtils.isEmpty(value))
                    return NONE;
                try
                {
                    return valueOf(value.trim().toUpperCase(Locale.US));
                }
                catch (IllegalArgumentException e)
                {
                    return UNKNOWN;
                }
            }

            public boolean isValid()
            {
                return this != NONE && this != UNKNOWN;
            }
        }

        // fields
        private Reward payLowEnd;
        private Reward payHighEnd;
        private Reward minFee;

        private Reward maxFee;
        private Reward minGrossPay;
        private Reward maxGrossPay;
        private Reward minNetPay;
        private Reward maxNetPay;
        private String payPeriod;            // type: JobUnit
        private Reward bonus;
        private String bonusPeriod;            // type: JobUnit
        private String countryCode;
        private String placeOfWork;
        private Long expirationDate;
        private Integer hrsPerWeekMin;
        private Integer hrsPerWeekMax;
        private Integer termYrs;            // term in years
        private Integer probationDays;        // probation in days
        private Integer minAge;
        private Integer maxAge;
        private Integer maxPositions;
        private Integer remainingPositions; // left over slots
        private Map<String, BenefitInfo> benefits;        // specifies which benefits apply
        private Map<String, SkillInfo> skillSet;
        private Map<String, IndustryInfo> industries;
        private String experienceLevel;

        // methods
        @Exclude
        public List<Benefit> getBenefitsAsList()
        {
            // A null map yields an immutable empty list, while a present map yields a new mutable
            // list.
            if (benefits == null)
                return Collections.emptyList();

            List<Benefit> benefitsAsList = new ArrayList<>();
            // Keys are benefit names; those that parse to NONE or UNKNOWN are dropped, and the
            // enabled flag is not checked here, so a disabled benefit is still listed.
            for (String key : benefits.keySet())
            {
                Benefit benefit = Benefit.asEnum(key);
                if (!benefit.isValid()) continue;
                benefitsAsList.add(benefit);
            }

            return benefitsAsList;
        }

        /**
         * Excluded so the derived enum is not written back as an extra stored property.
         */
        @Exclude
        public JobUnit getPayPeriodAsEnum()
        {
            return JobUnit.asEnum(payPeriod);
        }

        @Exclude
        public JobUnit getBonusPeriodAsEnum()
        {
            return JobUnit.asEnum(bonusPeriod);
        }

        @Exclude
        public JobExperienceLevel getJobExperienceLevelAsEnum()
        {
            return JobExperienceLevel.asEnum(experienceLevel);
        }

        @Exclude
        public boolean isValid()
        {
            // Each enum-backed string is checked only when set; null passes, but an empty string
            // gives NONE and fails.
            if (payPeriod != null && !getPayPeriodAsEnum().isValid())
                return false;
            else if (bonusPeriod != null && !getBonusPeriodAsEnum().isValid())
                return false;
            else if (experienceLevel != null && !getJobExperienceLevelAsEnum().isValid())
                return false;
            else if ((minAge != null && minAge < 0) || (maxAge != null && maxAge < 0))
                return false;
            else if ((minAge != null && maxAge != null) && maxAge < minAge)
                return false;
            else if ((industries == null || industries.isEmpty()) ||
                    (skillSet == null || skillSet.isEmpty()))
                return false;

            return true;
        }

        @Exclude
        public boolean hasSkill(String skillName)
        {
            if (skillSet == null)
                return false;

            // The skill name must match the map key exactly; no case folding happens here, unlike
            // the enum parsers.
            SkillInfo skill = skillSet.get(skillName);
            return skill != null;
        }

        @Exclude
        public boolean hasBenefit(Benefit benefit)
        {
            if (benefits == null)
                return false;

            // The lookup uses the enum constant's name, so keys stored in another case such as
            // "travel" are missed even though getBenefitsAsList accepts them; benefit must not be
            // null.
            BenefitInfo info = benefits.get(benefit.name());
            //noinspection SimplifiableIfStatement
            if (info == null || !info.isEnabled())
                return false;

            return true;
        }
    }
}
