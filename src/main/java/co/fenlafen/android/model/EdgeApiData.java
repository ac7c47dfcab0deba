/*
 * Plain data holders for requests sent to and results returned from an edge service, grouped as
 * static nested classes under one outer class. Lombok generates their getters, setters, equals,
 * hashCode and toString. Most classes can be built empty and filled through setters, or built at
 * once through an all-args constructor whose parameters follow field declaration order. Many
 * results pair a numeric status with a payload. The only hand-written logic is the tolerant
 * string-to-enum conversion in ReferralCodeResult.
 */
package co.fenlafen.android.model;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Acts only as a namespace with no fields or methods of its own; every nested class is static, so
 * each can be created without an EdgeApiData instance.
 */
public class EdgeApiData {

    @Data
    @NoArgsConstructor @AllArgsConstructor
    public static class ShareLinkResult {
        private String subject;
        private String text;
        private String shareUrl;
    }

    @Data
    @NoArgsConstructor @AllArgsConstructor
    public static class SupportChartResult {
        /**
         * Being a primitive int, status reads 0 when built through the no-args constructor and
         * never set, so 0 cannot be told apart from a missing value.
         */
        private int status;
        private String roomId;
    }

    @Data
    @NoArgsConstructor @AllArgsConstructor
    public static class OrderSummaryResult {
        private int status;
        private ShoppingCart.OrderSummary summary;
    }

    @Data
    @NoArgsConstructor @AllArgsConstructor
    public static class OrderResult {
        private int status;
        private String orderId;
    }

    @Data
    @NoArgsConstructor @AllArgsConstructor
    public static class CannedResponseResult {
        private int status;
        private List<String> suggestions;
    }

    @Data
    @NoArgsConstructor @AllArgsConstructor
    public static class PlaceCallResult {
        private int status;
        private VideoCallInfo videoCallInfo;
    }

    @Data
    @NoArgsConstructor @AllArgsConstructor
    public static class AnswerCallResult {
        private int status;
        private VideoCallInfo videoCallInfo;
    }

    @Data
    @NoArgsConstructor @AllArgsConstructor
    public static class ListBadgesResult {
        private int status;
        private List<BadgeRow> list;

        @Data
        public static class BadgeRow {
            private Badges.Badge badge;
            private Integer count;
        }
    }

    @Data
    @NoArgsConstructor @AllArgsConstructor
    public static class ListPromotionsResult {
        private List<Promotion> list;
        /**
         * The count is stored on its own, and nothing here keeps it equal to list.size(), so the
         * two can differ.
         */
        private int count;
    }

    @Data
    @NoArgsConstructor @AllArgsConstructor
    public static class ResolveAttachmentResult {
        private String url;
        private String mimeType;
        private String type;
        /**
         * Size is boxed and may be null, while upload is a primitive that defaults to false.
         */
        private Integer size;
        private List<Attachments.Attachment.Cover> covers;
        private boolean upload;
    }

    @Data
    @NoArgsConstructor @AllArgsConstructor
    public static class GetFiltersResult {
        private List<Filter.FilterDef> filterDefs;
    }

    @Data
    @NoArgsConstructor @AllArgsConstructor
    public static class MemberDeletePermissionResult {
        private boolean allowed;
        private String reason;
    }

    @Data
    @NoArgsConstructor @AllArgsConstructor
    public static class ValidateAddressResult {
        /**
         * Unlike most results here, status is a boxed Integer, so an absent status stays null
         * rather than becoming 0.
         */
        private Integer status;
        private List<Error> errors;
        /**
         * The fully qualified name pins this field to the model package's UserData rather than the
         * nested one inside ResponseListResult.
         */
        private co.fenlafen.android.model.UserData.Address address;

        @Data
        @NoArgsConstructor @AllArgsConstructor
        public static class Error {
            private String field;
            private String error;
            private String msg;
        }
    }

    @Data
    @NoArgsConstructor @AllArgsConstructor
    public static class ReferralCodeResult {

        /**
         * Kept as the raw string; callers turn it into a ReferralStatus with asEnum.
         */
        private String referralStatus;
        private String msg;

        public enum ReferralStatus {
            NONE,
            INVALID,
            EXPIRED,
            NA,
            ACCEPTED,
            UNKNOWN;

            /**
             * Null or empty input maps to NONE; otherwise the upper-cased text is matched to a
             * constant name, so "accepted" gives ACCEPTED, while an unmatched value like "foo"
             * makes valueOf throw and yields UNKNOWN instead of an exception.
             */
            public static ReferralStatus asEnum (String val) {
                if (StringUtils.isEmpty(val)) return NONE;
                try {
                    return valueOf(StringUtils.upperCase(val));
                } catch (IllegalArgumentException e) {
                    return UNKNOWN;
                }
            }
        }
    }

    @Data
    @NoArgsConstructor @AllArgsConstructor
    public static class FollowResult {
        private List<Followee> list;
        private int count;

        @Data
        @NoArgsConstructor @AllArgsConstructor
        public static class Followee {
            private User user;
        }
    }

    @Data
    @NoArgsConstructor @AllArgsConstructor
    public static class LookupResult {
        private List<LookupItem> list;
        @Data
        @NoArgsConstructor @AllArgsConstructor
        public static class LookupItem {
            private String key;
            private String value;
        }
    }

    @Data
    @NoArgsConstructor @AllArgsConstructor
    public static class UserInfoResult {
        private String userId;
        private String clientId;
    }

    @Data
    public static class DownloadReportResult {
        /**
         * Both fields are public, so they can be read directly as well as through the generated
         * accessors; data is a list of string lists, with header as a single string list.
         */
        public List<List<String>> data;
        public List<String> header;
    }

    @Data
    public static class DownloadReportRequest {
        private String reportId;
        private String fromDateString;
        private String toDateString;
        private String userFilter;
        private String format;
        private String clientId;
        private String username;
        private String password;
        private List<String> bountyIds;

        private String type;
        private String subType;

        /**
         * Null unless set, since only the generated no-args constructor exists for this class.
         */
        private ReportFilter filter;

        @Data
        public static class ReportFilter {
            private String countryCode;
            private String clientId;
            private String kyc;
            private String inviterEmail;
        }
    }

    @Data
    @NoArgsConstructor @AllArgsConstructor
    public static class ValidateUserTicketRequest {
        private String ticketHistoryId;
        private String validatedUsing;
    }

    @Data
    @NoArgsConstructor @AllArgsConstructor
    public static class UpdateNotificationRequest {
        private String type;
        private String state;
    }

    @Data
    @NoArgsConstructor @AllArgsConstructor
    public static class UseUserTicketRequest {
        private String ticketId;
        private String usedIn;
    }

    @Data
    @NoArgsConstructor @AllArgsConstructor
    public static class ISportsApiResult<T> {
        /**
         * The payload type is fixed by the caller's type argument, so one wrapper serves any
         * result shape; data stays null when built empty.
         */
        private T data;
    }

    @Data
    @NoArgsConstructor @AllArgsConstructor
    public static class ResponseListResult {
        /**
         * Like count in ListPromotionsResult, totalCount is held apart from list and is boxed, so
         * it may be null.
         */
        private Integer totalCount;
        private List<ResponseData> list;

        @Data
        public static class ResponseData {
            private UserData userData;
            private BountyResponse response;
            private List<Bounty.JobInfo.SkillInfo> skillSet;
        }

        /**
         * This UserData is distinct from co.fenlafen.android.model.UserData. Code inside
         * ResponseListResult that writes the short name gets this class.
         */
        @Data
        public static class UserData {
            private String avatar;
            private String name;
            private String city;
            private String countryCode;

            private Long createdAt;
            private String inviteCode;
            /**
             * Here skillSet is a single String, whereas ResponseData.skillSet is a list of
             * SkillInfo objects.
             */
            private String skillSet;
        }
    }

    @Data
    @NoArgsConstructor @AllArgsConstructor
    public static class UserTicketResult {
        private List<UserTicket> tickets;
    }

    @Data
    @NoArgsConstructor @AllArgsConstructor
    public static class UserTicketHistoryResult {
        private List<UserTicketHistory> historyList;
    }
}
