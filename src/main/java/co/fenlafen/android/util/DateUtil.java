package co.fenlafen.android.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.ISODateTimeFormat;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Date and time helpers. Timestamps are epoch milliseconds; a null or non-positive timestamp means
 * "not set".
 */
public class DateUtil {

    /**
     * Date part as stored in profiles, e.g. "1990-04-23".
     */
    public static final DateTimeFormatter DATE_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd");

    /**
     * Medium date in the device locale, e.g. "Apr 23, 1990".
     */
    public static final DateTimeFormatter SIMPLE_DATE_FORMAT = DateTimeFormat.mediumDate();

    /**
     * Day and short month, e.g. "23 Apr".
     */
    public static final DateTimeFormatter DAY_MONTH_FORMAT = DateTimeFormat.forPattern("d MMM");

    /**
     * Full ISO-8601 timestamp as sent by the server. It prints with milliseconds and offset, and
     * parses any ISO form, with or without time, seconds or offset.
     */
    public static final DateTimeFormatter LONG_TIME_FORMAT = new DateTimeFormatterBuilder()
            .append(ISODateTimeFormat.dateTime().getPrinter(),
                    ISODateTimeFormat.dateTimeParser().getParser())
            .toFormatter();

    /**
     * Null, zero and negative values all count as unset, so every formatter below returns null or
     * "" for them.
     */
    public static boolean isValid(@Nullable Long timestamp) {
        return timestamp != null && timestamp > 0;
    }

    /**
     * True when the time is set and lies in the past; an unset time never expires.
     */
    public static boolean isExpired(@Nullable Long timestamp) {
        // isValid runs first, so the unboxing in the comparison never sees null.
        return isValid(timestamp) && timestamp < System.currentTimeMillis();
    }

    /**
     * Null-safe comparison, a null time sorting before any other.
     */
    public static int cmp(@Nullable Long t1, @Nullable Long t2) {
        // Two nulls compare equal, which keeps the ordering consistent for sorting.
        if (t1 == null) {
            return t2 == null ? 0 : -1;
        }
        return t2 == null ? 1 : Long.compare(t1, t2);
    }

    /**
     * Start of the timestamp's day in the device time zone.
     */
    @Nullable
    public static Long getMidnightTime(@Nullable Long timestamp) {
        if (timestamp == null) {
            return null;
        }
        // withTimeAtStartOfDay is used because on a day whose midnight is skipped by a
        // daylight-saving change, the day starts at the first valid time instead.
        return new DateTime(timestamp.longValue()).withTimeAtStartOfDay().getMillis();
    }

    /**
     * Card expiry year check. Two-digit years are read as 20xx.
     */
    public static boolean hasYearPassed(@NonNull Integer year) {
        // For example, 25 becomes 2025 and is compared with the current year.
        return toFullYear(year) < new LocalDate().getYear();
    }

    /**
     * True when the whole given month lies in the past, so a card expiring this month is still
     * valid.
     */
    public static boolean hasMonthPassed(@NonNull Integer year, @NonNull Integer month) {
        // Year and month are both read from this one instant. Month is 1 to 12, as in Joda. In
        // April 2025, (25, 4) has not passed and (25, 3) has.
        final LocalDate now = new LocalDate();
        final int fullYear = toFullYear(year);
        return fullYear < now.getYear()
                || (fullYear == now.getYear() && month < now.getMonthOfYear());
    }

    private static int toFullYear(int year) {
        // Values 0 to 99 become 2000 to 2099. Anything from 100 up is taken as a full year.
        return year < 100 ? 2000 + year : year;
    }

    /**
     * Parses a {@link #DATE_FORMAT} date.
     *
     * @throws IllegalArgumentException when the text is not such a date
     */
    @NonNull
    public static LocalDate parseDate(@NonNull String date) {
        // Surrounding whitespace is trimmed so it does not fail the parse.
        return DATE_FORMAT.parseLocalDate(date.trim());
    }

    /**
     * @return the parsed time, or the default when the text is empty or does not parse
     */
    public static DateTime parseDateTime(@Nullable String value, @NonNull DateTimeFormatter format,
            DateTime defaultValue) {
        // Blank text includes whitespace only. It returns the default without a log line.
        if (StringUtils.isBlank(value)) {
            return defaultValue;
        }
        try {
            return format.parseDateTime(value.trim());
        } catch (IllegalArgumentException e) {
            // Joda reports malformed text as IllegalArgumentException. Other exceptions from the
            // formatter are not caught.
            Timber.w("Cannot parse date time [%s]", value);
            return defaultValue;
        }
    }

    /**
     * Compact distance between now and the time, past or future: "5m", "3h", "2d", "6w", "1y";
     * under a minute gives "1m".
     *
     * @return the text, or null when the time is not set
     */
    @Nullable
    public static String getRelativeTimeToNowShort(Context context, @Nullable Long timestamp) {
        if (!isValid(timestamp)) {
            return null;
        }
        // The absolute value makes future times read the same as past ones.
        final long diff = Math.abs(System.currentTimeMillis() - timestamp);
        final long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
        if (minutes < 60) {
            // toMinutes truncates, so 59 seconds gives 0 and is raised to "1m", and 90 seconds
            // gives "1m".
            return Math.max(1, minutes) + "m";
        }
        final long hours = TimeUnit.MILLISECONDS.toHours(diff);
        if (hours < 24) {
            return hours + "h";
        }
        final long days = TimeUnit.MILLISECONDS.toDays(diff);
        if (days < 7) {
            return days + "d";
        }
        if (days < 365) {
            // Whole weeks, truncated: 364 days gives "52w" and 365 days gives "1y".
            return (days / 7) + "w";
        }
        // Whole years of 365 days, so 729 days still gives "1y".
        return (days / 365) + "y";
    }

    @Nullable
    public static String getRelativeTimeToNowShort(Context context, @Nullable DateTime dateTime) {
        // A DateTime at or before the epoch also gives null, through the timestamp check.
        return dateTime == null ? null : getRelativeTimeToNowShort(context, dateTime.getMillis());
    }

    /**
     * Localised relative time such as "5 min. ago", "Yesterday" or a date for older times.
     *
     * @return the text, or null when the time is not set
     */
    @Nullable
    public static String getRelativeTimeToNowSmart(Context context, @Nullable Long timestamp) {
        if (!isValid(timestamp)) {
            return null;
        }
        // A minimum resolution of a minute means differences under a minute are reported in
        // minutes, not seconds.
        return DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }

    /**
     * Date and time in the device locale, e.g. "Apr 23, 10:30 AM".
     */
    @NonNull
    public static String getFormattedTimestamp(Context context, @Nullable Long timestamp) {
        if (!isValid(timestamp)) {
            return "";
        }
        return DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /**
     * Time of day in the device's 12/24 hour setting.
     */
    @NonNull
    public static String getShortTime(Context context, @Nullable Long timestamp) {
        if (!isValid(timestamp)) {
            return "";
        }
        // The formatter follows the device's 12/24 hour setting and the default time zone.
        return DateFormat.getTimeFormat(context).format(new Date(timestamp));
    }

    /**
     * Time of day for today's times, a short date for older ones.
     */
    @NonNull
    public static String getShortDate(Context context, @Nullable Long timestamp) {
        if (!isValid(timestamp)) {
            return "";
        }
        // "Today" is judged in the device time zone.
        if (DateUtils.isToday(timestamp)) {
            return getShortTime(context, timestamp);
        }
        return DateFormat.getDateFormat(context).format(new Date(timestamp));
    }

    /**
     * Time left from one instant to another as days, hours and minutes, e.g. "2d 3h 15m"; zero
     * parts before the first non-zero one are left out and a past end gives "0m".
     */
    @NonNull
    public static String getDaysHrsMinTimeUntilFormat(Context context, long from, long to) {
        // A past end is clamped to zero and gives "0m". Seconds are dropped. For example,
        // 184,500,000 ms is 2 days, 3 hours and 15 minutes: "2d 3h 15m".
        final long diff = Math.max(0, to - from);
        final long days = TimeUnit.MILLISECONDS.toDays(diff);
        final long hours = TimeUnit.MILLISECONDS.toHours(diff) % 24;
        final long minutes = TimeUnit.MILLISECONDS.toMinutes(diff) % 60;
        final StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append("d ");
        }
        // Once days are shown, hours always follow even when zero, e.g. "1d 0h 5m".
        if (days > 0 || hours > 0) {
            sb.append(hours).append("h ");
        }
        // Minutes are always present, so the result is never empty.
        sb.append(minutes).append('m');
        return sb.toString();
    }
}
