/*
 * Fetches two analytics reports for a date range and publishes the parsed rows and per-report
 * loading flags through LiveData. refreshContent builds one request per report with buildRequest
 * and sends each through the user service. Each callback hands the result to the matching nested
 * parser and then clears that report's loading flag. Both parsers find columns by name in the
 * report header, and fall back to fixed positions when there is no header or a name is absent.
 * Invitee rows become AnalyticsInviteesEntry objects with parsed timestamps, while graph rows
 * become one AnalyticsInvitesGraphEntry per day of the range.
 */
package co.fenlafen.android.analytics;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import co.fenlafen.android.model.EdgeApiData.DownloadReportRequest;
import co.fenlafen.android.model.EdgeApiData.DownloadReportResult;
import co.fenlafen.android.model.InviteReportType;
import co.fenlafen.android.service.Services;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import timber.log.Timber;

public class AnalyticsViewModel extends ViewModel {
    /**
     * Report ids sent in the request: one for the per-day chart and one for the invitee list.
     */
    private static final String INVITEES_GRAPH_REPORT_ID = "graph-invitees";
    private static final String INVITEES_ALL_USERS_REPORT_ID = "invitees-all-users";
    /**
     * Formats the from/to millis as request strings; Joda's print(long) renders the instant in its
     * default time zone.
     */
    private static final DateTimeFormatter REQUEST_DATE_FORMAT = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm");
    /**
     * Day label for graph entries; in multi-day ranges it must produce exactly the text of the
     * report's date column, or no row is matched.
     */
    public static final DateFormat RESULT_DATE_FORMAT = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
    /**
     * Pattern that created_at and active_at values must follow; a value it cannot parse drops that
     * invitee row.
     */
    private static final DateFormat DEFAULT_TIMESTAMP_FORMAT = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);

    /**
     * Each flag is true from the start of refreshContent until its own report's callback has
     * published a list.
     */
    private final MutableLiveData<Boolean> invitesGraphLoading = new MutableLiveData<>();
    private final MutableLiveData<Boolean> invitesAllUsersLoading = new MutableLiveData<>();
    private final MutableLiveData<List<AnalyticsInvitesGraphEntry>> invitesGraphReport = new MutableLiveData<>();
    private final MutableLiveData<List<AnalyticsInviteesEntry>> inviteesAllUsersReport = new MutableLiveData<>();

    /**
     * Every request asks for JSON and sets type to ANY; the caller's type string travels only as
     * the sub-type.
     */
    private static DownloadReportRequest buildRequest(String reportId, long startDate, long endDate, String type) {
        DownloadReportRequest req = new DownloadReportRequest();
        req.setReportId(reportId);
        req.setFormat("JSON");
        req.setFromDateString(REQUEST_DATE_FORMAT.print(startDate));
        req.setToDateString(REQUEST_DATE_FORMAT.print(endDate));
        req.setType(InviteReportType.ANY.name());
        req.setSubType(type);
        Timber.d("analytics %s -> %s", reportId, req);
        return req;
    }

    public MutableLiveData<List<AnalyticsInviteesEntry>> getInviteesAllUsersReport() {
        return inviteesAllUsersReport;
    }

    public MutableLiveData<Boolean> getInvitesAllUsersLoading() {
        return invitesAllUsersLoading;
    }

    public MutableLiveData<Boolean> getInvitesGraphLoading() {
        return invitesGraphLoading;
    }

    public MutableLiveData<List<AnalyticsInvitesGraphEntry>> getInvitesGraphReport() {
        return invitesGraphReport;
    }

    /**
     * Callers pass epoch millis; the same range is sent to both reports, and for the graph it also
     * fixes which day entries are produced.
     */
    public void refreshContent(long startDate, long endDate, String type) {
        Timber.d("analytics refreshContent startDate=%s(%s) endDate=%s(%s) subType=%s",
                REQUEST_DATE_FORMAT.print(startDate), startDate, REQUEST_DATE_FORMAT.print(endDate), endDate, type);

        // An inverted range, e.g. start 2000 and end 1000, publishes empty lists and clears both
        // flags without sending any request.
        if (endDate < startDate) {
            invitesGraphReport.setValue(Collections.emptyList());
            inviteesAllUsersReport.setValue(Collections.emptyList());
            invitesGraphLoading.setValue(false);
            invitesAllUsersLoading.setValue(false);
            return;
        }

        // Both flags are raised before either request so observers show loading until each
        // callback clears its own flag.
        invitesGraphLoading.setValue(true);
        invitesAllUsersLoading.setValue(true);

        // Retrieve invites chart data
        Services.get().getUserService().downloadReport(buildRequest(INVITEES_GRAPH_REPORT_ID, startDate, endDate, type), result -> {
            // A result without data passes null, so parseEntries publishes an empty list rather
            // than leaving the previous one in place.
            invitesGraphReport.setValue(AnalyticsInvitesGraphEntry.parseEntries(
                    result.hasData() ? result.getData() : null, startDate, endDate));

            invitesGraphLoading.setValue(false);
        });

        // Load the list of all users/invitees
        Services.get().getUserService().downloadReport(buildRequest(INVITEES_ALL_USERS_REPORT_ID, startDate, endDate, type), result -> {
            // Same null-to-empty handling as the chart callback; this list and its flag are
            // updated independently of the chart.
            inviteesAllUsersReport.setValue(AnalyticsInviteesEntry.parseEntries(
                    result.hasData() ? result.getData() : null));

            invitesAllUsersLoading.setValue(false);
        });
    }

    /**
     * Lombok generates getters, equals, hashCode and toString; all fields are final, so no setters
     * exist.
     */
    @Data
    public static class AnalyticsInviteesEntry {
        public enum Status {
            REGISTERED, PROFILED, ACCEPTED, HIRED, VERIFIED, NOT_VERIFIED, PASSED, FAILED, UNKNOWN;

            /**
             * Matching ignores case: "inactive" gives REGISTERED, "active" gives PROFILED, "Hired"
             * gives HIRED; null, empty or any other text gives UNKNOWN.
             */
            public static Status asEnum(String value) {
                if (StringUtils.isEmpty(value)) {
                    return UNKNOWN;
                }
                if ("inactive".equalsIgnoreCase(value)) {
                    return REGISTERED;
                }
                if ("active".equalsIgnoreCase(value)) {
                    return PROFILED;
                }
                try {
                    return valueOf(value.toUpperCase(Locale.US));
                } catch (Exception e) {
                    return UNKNOWN;
                }
            }
        }

        private final String inviterCompanyPin;
        private final String inviterCompanyName;
        private final String status;
        private final String name;
        private final String email;
        private final String city;
        private final String countryCode;
        /**
         * Kept as the raw column text; no numeric parsing is done here.
         */
        private final String missingFieldsCount;
        private final Date createdAt;
        private final Date activeAt;
        private final String device;
        private final String inviterName;
        private final String inviterEmail;
        private final String kyc;

        /**
         * Header column names used to locate each field; COUNTY_CODE looks up "country_code".
         */
        private static final String INVITER_COMPANY_PIN = "inviter_company_pin";
        private static final String INVITER_COMPANY_NAME = "inviter_company_name";
        private static final String STATUS = "status";
        private static final String NAME = "name";
        private static final String EMAIL = "email";
        private static final String CITY = "city";
        private static final String COUNTY_CODE = "country_code";
        private static final String MISSING_FIELDS_COUNT = "missing_fields_count";
        private static final String CREATED_AT = "created_at";
        private static final String ACTIVE_AT = "active_at";
        private static final String DEVICE = "device";
        private static final String INVITER_NAME = "inviter_name";
        private static final String INVITER_EMAIL = "inviter_email";
        private static final String KYC = "kyc";

        /**
         * Derived on each call from the stored status string; nothing is cached.
         */
        public Status getStatusAsEnum() {
            return Status.asEnum(status);
        }

        public AnalyticsInviteesEntry(String inviterCompanyPin, String inviterCompanyName, String status, String name, String email, String city,
                                      String countryCode, String missingFieldsCount, Date createdAt, Date activeAt, String device, String inviterName,
                                      String inviterEmail, String kyc) {
            this.inviterCompanyPin = inviterCompanyPin;
            this.inviterCompanyName = inviterCompanyName;
            this.status = status;
            this.name = name;
            this.email = email;
            this.city = city;
            this.countryCode = countryCode;
            this.missingFieldsCount = missingFieldsCount;
            this.createdAt = createdAt;
            this.activeAt = activeAt;
            this.device = device;
            this.inviterName = inviterName;
            this.inviterEmail = inviterEmail;
            this.kyc = kyc;
        }

        /**
         * Returns an empty list for a null result or null data; otherwise rows are converted in
         * order until a null or short row ends the scan.
         */
        public static List<AnalyticsInviteesEntry> parseEntries(@Nullable DownloadReportResult reportResult) {

            Timber.d("analytics invitees-all-users report: [%s]", reportResult);

            if (reportResult == null || reportResult.getData() == null) {
                return Collections.emptyList();
            }

            List<AnalyticsInviteesEntry> entries = new ArrayList<>();
            int dataCount = 0;
            if (reportResult.getData() != null) {
                dataCount = reportResult.getData().size();
            }
            if (dataCount > 0) {
                // Default positions used when the report has no header.
                int companyPinIndex = 0;
                int companyNameIndex = 1;
                int statusIndex = 2;
                int nameIndex = 3;
                int emailIndex = 4;
                int cityIndex = 5;
                int countryCodeIndex = 6;
                int missingFieldsIndex = 7;
                int createdAtIndex = 8;
                int activeAtIndex = 9;
                int deviceIndex = 10;
                int inviterNameIndex = 11;
                int inviterEmailIndex = 12;
                int kycIndex = 13;

                if (reportResult.getHeader() != null) {
                    List<String> header = reportResult.getHeader();
                    // Each lookup falls back on its own, so a header lacking only "kyc" keeps
                    // kycIndex at 13 while the other fields use their header positions.
                    companyPinIndex = header.contains(INVITER_COMPANY_PIN) ? header.indexOf(INVITER_COMPANY_PIN) : 0;
                    companyNameIndex = header.contains(INVITER_COMPANY_NAME) ? header.indexOf(INVITER_COMPANY_NAME) : 1;
                    statusIndex = header.contains(STATUS) ? header.indexOf(STATUS) : 2;
                    nameIndex = header.contains(NAME) ? header.indexOf(NAME) : 3;
                    emailIndex = header.contains(EMAIL) ? header.indexOf(EMAIL) : 4;
                    cityIndex = header.contains(CITY) ? header.indexOf(CITY) : 5;
                    countryCodeIndex = header.contains(COUNTY_CODE) ? header.indexOf(COUNTY_CODE) : 6;
                    missingFieldsIndex = header.contains(MISSING_FIELDS_COUNT) ? header.indexOf(MISSING_FIELDS_COUNT) : 7;
                    createdAtIndex = header.contains(CREATED_AT) ? header.indexOf(CREATED_AT) : 8;
                    activeAtIndex = header.contains(ACTIVE_AT) ? header.indexOf(ACTIVE_AT) : 9;
                    deviceIndex = header.contains(DEVICE) ? header.indexOf(DEVICE) : 10;
                    inviterNameIndex = header.contains(INVITER_NAME) ? header.indexOf(INVITER_NAME) : 11;
                    inviterEmailIndex = header.contains(INVITER_EMAIL) ? header.indexOf(INVITER_EMAIL) : 12;
                    kycIndex = header.contains(KYC) ? header.indexOf(KYC) : 13;
                    Timber.d("AnalyticsInviteesEntry indexes: companyPinIndex=%d companyNameIndex=%d statusIndex=%d nameIndex=%d emailIndex=%d cityIndex=%d countryCodeIndex=%d missingFieldsIndex=%d createdAtIndex=%d activeAtIndex=%d deviceIndex=%d inviterNameIndex=%d inviterEmailIndex=%d kycIndex=%d",
                            companyPinIndex, companyNameIndex, statusIndex, nameIndex, emailIndex, cityIndex, countryCodeIndex, missingFieldsIndex, createdAtIndex, activeAtIndex, deviceIndex, inviterNameIndex, inviterEmailIndex, kycIndex);
                }

                // Rows are processed in order; the first null row returns the entries collected so
                // far and later rows are not read.
                for (List<String> item : reportResult.getData()) {
                    if (item != null) {
                        // Only kycIndex is checked against the row size; any other index past the
                        // row's end throws IndexOutOfBoundsException, which is caught and skips
                        // just that row. With kycIndex 13, a 13-value row passes this check, then
                        // get(13) throws and the row is logged and skipped.
                        if (item.size() >= kycIndex) {
                            try {
                                // Both timestamps must parse with DEFAULT_TIMESTAMP_FORMAT; a
                                // ParseException skips this row and parsing continues with the
                                // next.
                                AnalyticsInviteesEntry entry = new AnalyticsInviteesEntry(item.get(companyPinIndex), item.get(companyNameIndex), item.get(statusIndex),
                                        item.get(nameIndex), item.get(emailIndex), item.get(cityIndex), item.get(countryCodeIndex), item.get(missingFieldsIndex),
                                        DEFAULT_TIMESTAMP_FORMAT.parse(item.get(createdAtIndex)), DEFAULT_TIMESTAMP_FORMAT.parse(item.get(activeAtIndex)),
                                        item.get(deviceIndex), item.get(inviterNameIndex), item.get(inviterEmailIndex), item.get(kycIndex)
                                );
                                entries.add(entry);
                            } catch (IndexOutOfBoundsException | ParseException e) {
                                Timber.e(e, "parseEntries exception");
                            }
                        } else {
                            // A row shorter than kycIndex ends parsing, so every row after it is
                            // dropped as well.
                            return entries;
                        }
                    } else {
                        return entries;
                    }
                }
            }
            return entries;
        }
    }

    /**
     * Lombok adds setters for the three mutable counts, which populate uses; counts stay 0 until a
     * row fills them.
     */
    @Data
    public static class AnalyticsInvitesGraphEntry {
        public final String date;
        public int profile;
        public int registered;
        public int hired;

        private static final String DATE = "date";
        /**
         * The "active" column feeds profile and "inactive" feeds registered, the same pairing
         * Status.asEnum uses.
         */
        private static final String PROFILE = "active";
        private static final String REGISTERED = "inactive";
        private static final String HIRED = "hired";

        public AnalyticsInvitesGraphEntry(String date) {
            this.date = date;
        }

        /**
         * Returns an empty list for a null result or null data; otherwise it returns one entry per
         * row for a single-day range, or one per day for a longer range.
         */
        public static List<AnalyticsInvitesGraphEntry> parseEntries(@Nullable DownloadReportResult reportResult, long startDate, long endDate) {

            Timber.d("analytics graph-invitees report: [%s]", reportResult);

            if (reportResult == null || reportResult.getData() == null) {
                return Collections.emptyList();
            }

            List<AnalyticsInvitesGraphEntry> entries = new ArrayList<>();
            int dataCount = 0;
            if (reportResult.getData() != null) {
                dataCount = reportResult.getData().size();
            }
            if (dataCount > 0) {
                int dateIndex = 0;
                // Default positions skip position 1, which is not read.
                int profileIndex = 2;
                int registeredIndex = 3;
                int hiredIndex = 4;

                if (reportResult.getHeader() != null) {
                    List<String> header = reportResult.getHeader();
                    dateIndex = header.contains(DATE) ? header.indexOf(DATE) : 0;
                    profileIndex = header.contains(PROFILE) ? header.indexOf(PROFILE) : 2;
                    registeredIndex = header.contains(REGISTERED) ? header.indexOf(REGISTERED) : 3;
                    hiredIndex = header.contains(HIRED) ? header.indexOf(HIRED) : 4;
                    Timber.d("AnalyticsInvitesGraphEntry indexes: date=%d profile=%d registered=%d hired=%d", dateIndex, profileIndex, registeredIndex, hiredIndex);
                }

                // Rows must hold more than maxIndex values; with indexes 0, 2, 3 and 4, maxIndex
                // is 4, so a row needs at least 5 values.
                int maxIndex = NumberUtils.max(dateIndex, profileIndex, registeredIndex, hiredIndex);

                // isSameDay compares calendar days in the device's default time zone, so two
                // instants hours apart on the same day take this branch.
                if (DateUtils.isSameDay(new Date(startDate), new Date(endDate))) {
                    // Date-range showing data for a single day only

                    for (List<String> item : reportResult.getData()) {
                        // Each valid row becomes an entry labelled with the start day, and its
                        // date column is not compared; the first null or short row returns what
                        // has been collected.
                        if (item != null && item.size() > maxIndex) {
                            entries.add(
                                    new AnalyticsInvitesGraphEntry(RESULT_DATE_FORMAT.format(new Date(startDate)))
                                            .populate(item, profileIndex, registeredIndex, hiredIndex));
                        } else {
                            return entries;
                        }
                    }
                    return entries;
                }

                // Date-range showing data for multiple days; days without data keep 0s

                for (long when = startDate; when <= endDate; when += DateUtils.MILLIS_PER_DAY) {

                    String date = RESULT_DATE_FORMAT.format(new Date(when));
                    AnalyticsInvitesGraphEntry entry = new AnalyticsInvitesGraphEntry(date);

                    List<String> dataForDate = null;
                    // Takes the first row whose date text equals the label; rows are rescanned
                    // from the top for each day.
                    for (List<String> item : reportResult.getData()) {
                        // A null or too-short row ends this day's search, so rows after it are
                        // never matched for any day.
                        if (item == null || item.size() <= maxIndex) {
                            // invalid data
                            break;
                        }
                        if (date.equals(item.get(dateIndex))) {
                            dataForDate = item;
                            break;
                        }
                    }

                    // Days with no matching row keep profile, registered and hired at 0.
                    if (dataForDate != null) {
                        entry.populate(dataForDate, profileIndex, registeredIndex, hiredIndex);
                    }

                    entries.add(entry);
                }
            }
            return entries;
        }

        /**
         * NumberUtils.toInt yields 0 for null or non-integer text, so "12" gives 12 while "" or
         * "3.5" gives 0; returns this so it can be chained after the constructor.
         */
        private AnalyticsInvitesGraphEntry populate(List<String> item, int profileIndex, int registeredIndex, int hiredIndex) {
            setProfile(NumberUtils.toInt(item.get(profileIndex)));
            setRegistered(NumberUtils.toInt(item.get(registeredIndex)));
            setHired(NumberUtils.toInt(item.get(hiredIndex)));
            return this;
        }
    }
}
