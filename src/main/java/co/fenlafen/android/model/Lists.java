/*
 * Models a set of list definitions, stored mostly as strings and parsed on demand into enums that
 * never throw: empty input maps to a default and unrecognised names map to a fallback. Hardcoded
 * ListType constants supply defaults. Most ListDef getters prefer the list's own stored value,
 * then the ListType resolved from the list's id, then a fixed default. Derived flags such as
 * viewability and postability combine kind, visibility and permission, and the outer Lists filters
 * its definitions by bounty type. Derived getters carry Firebase's @Exclude so they are not
 * written back as database properties.
 */
package co.fenlafen.android.model;

import androidx.annotation.NonNull;

import co.fenlafen.android.util.ObjectUtil;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

@Data
public class Lists {
    /**
     * Short codes stored in ListType.code; getOldStyleListType matches a bounty's code against
     * them together with its bounty type.
     */
    public static final String CODE_IN_FOCUS = "TT";
    public static final String CODE_CUSTOM = "HH";
    public static final String CODE_REGULAR = "GG";
    public static final String STREAM_ID = "STREAM";

    /**
     * Classifies how a list behaves; the isViewable and isPostable rules here feed ListDef's flags
     * of the same names.
     */
    public enum ListKind {
        INBOX, REFS, BUCKET, FILTER_BY_BOUNTY_TYPE, REST_CALL, STATS, HUB, SPECIAL, WEBVIEW, TARGET, MULTI, UNKNOWN;
        /**
         * StringUtils.isEmpty treats null and "" alike, so both give INBOX; valueOf is
         * case-sensitive, so "inbox" gives UNKNOWN.
         */
        public static ListKind asEnum(String kind) {
            if (StringUtils.isEmpty(kind)) {
                return INBOX;
            }
            try {
                return ListKind.valueOf(kind);
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }

        /**
         * Only TARGET lists are hidden by kind; UNKNOWN counts as viewable.
         */
        public boolean isViewable() {
            return (this != TARGET);
        }

        /**
         * Five kinds refuse posting; every other kind, UNKNOWN included, allows it.
         */
        public boolean isPostable() {
            switch (this) {
                case FILTER_BY_BOUNTY_TYPE:
                case WEBVIEW:
                case REST_CALL:
                case STATS:
                case MULTI:
                    return false;
                default:
                    return true;
            }
        }
    }


    public enum DisplayMode {
        NONE, ICON_PREVIEW, LIST, DETAILS, HEADER;

        /**
         * Unlike the other enums, both empty and unrecognised names give LIST, so no unknown value
         * can come out of this parse.
         */
        public static DisplayMode asEnum(String mode) {
            if (StringUtils.isEmpty(mode)) {
                return LIST;
            }
            try {
                return DisplayMode.valueOf(mode);
            } catch (IllegalArgumentException e) {
                return LIST;
            }
        }
    }

    public enum FilterMode {
        NONE, DEFAULT, MARKET_DEFAULT, MARKET_SUPPLY, MARKET_COMPANY, UNKNOWN;

        /**
         * Empty gives DEFAULT and unrecognised gives UNKNOWN; ListDef.isFilterable treats UNKNOWN
         * like the MARKET_* modes and returns true.
         */
        public static FilterMode asEnum(String kind) {
            if (StringUtils.isEmpty(kind)) {
                return DEFAULT;
            }
            try {
                return FilterMode.valueOf(kind);
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }

    public enum SortingMode {
        NONE, DEFAULT, POSTS, MARKET, JOBS, UNKNOWN;

        /**
         * Empty gives DEFAULT, which ListDef.getSortingModeAsEnum then replaces with a mode chosen
         * by list type.
         */
        public static SortingMode asEnum(String kind) {
            if (StringUtils.isEmpty(kind)) {
                return DEFAULT;
            }
            try {
                return SortingMode.valueOf(kind);
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }

    public enum VisibilityType {
        DEFAULT, USER, VISIBLE, UNKNOWN;

        /**
         * A missing type gives DEFAULT, which counts as visible, so lists without visibility info
         * are shown.
         */
        public static VisibilityType asEnum(String type) {
            if (StringUtils.isEmpty(type)) {
                return DEFAULT;
            }
            try {
                return VisibilityType.valueOf(type);
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }

        /**
         * USER and UNKNOWN are not visible, so a list of either type is neither viewable nor
         * postable through ListDef.
         */
        public boolean isVisible() {
            return (this == DEFAULT) || (this == VISIBLE);
        }
    }

    /** determines if list read-only, write-only, hidden etc.
     */
    public enum PermissionType {
        HIDE, READ_ONLY, WRITE_ONLY, READ_WRITE, UNKNOWN;

        /**
         * A missing permission gives READ_WRITE, full access; an unrecognised name gives UNKNOWN,
         * which both isViewable and isWritable reject.
         */
        public static PermissionType asEnum(String type) {
            if (StringUtils.isEmpty(type)) {
                return READ_WRITE;
            }
            try {
                return PermissionType.valueOf(type);
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }

        /**
         * Folds merge left to right, starting from the first element merged with itself. Example:
         * (HIDE, READ_ONLY, WRITE_ONLY) goes HIDE, then HIDE, then READ_ONLY, then READ_WRITE. A
         * lone UNKNOWN turns into READ_WRITE because the self-merge hits the default branch.
         */
        public static PermissionType mergeAll(PermissionType... types) {
            if ((types == null) || (types.length == 0)) {
                return READ_WRITE;
            }
            PermissionType mergedPermission = types[0];
            for (PermissionType permission : types) {
                mergedPermission = mergedPermission.merge(permission);
            }
            return mergedPermission;
        }

        /**
         * HIDE, WRITE_ONLY and UNKNOWN cannot be viewed.
         */
        public boolean isViewable() {
            return (this == READ_ONLY) || (this == READ_WRITE);
        }

        /**
         * HIDE, READ_ONLY and UNKNOWN cannot be written.
         */
        public boolean isWritable() {
            return (this == WRITE_ONLY) || (this == READ_WRITE);
        }

        /** combines the two permissions. E.g.
         *  RO U WO = RW; RO U RW = RW; HD U RW = RW; HD U RO = RO and so on */
        public PermissionType merge(PermissionType permission) {
            // Merge is a union of access. HIDE is the identity element. READ_ONLY only stays
            // read-only when merged with READ_ONLY or HIDE, and anything else lifts it to READ_WRITE.
            // UNKNOWN falls into the default branch and yields READ_WRITE, whatever the argument.
            switch (this) {
                case READ_ONLY:    return (permission == READ_ONLY || permission == HIDE) ? this : READ_WRITE;
                case WRITE_ONLY:   return (permission == WRITE_ONLY || permission == HIDE) ? this : READ_WRITE;
                // HIDE hands back the argument unchanged, so HIDE merged with UNKNOWN stays
                // UNKNOWN rather than becoming READ_WRITE.
                case HIDE:         return permission;
                default: return READ_WRITE;         //also returned if this == RW
            }
        }
    }

    public enum ShownIn {
        HOME, EXPLICIT, UNKNOWN;

        /**
         * An empty value gives HOME, so lists without a shownIn setting count as home lists.
         */
        public static ShownIn asEnum(String shownIn) {
            if (StringUtils.isEmpty(shownIn)) {
                return HOME;
            }
            try {
                return ShownIn.valueOf(shownIn);
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }

    // hardcoded list types
    public enum ListType {
        /**
         * Every constructor chain ends in the ten-argument constructor and passes
         * PermissionType.READ_WRITE, so each constant's permissionType is READ_WRITE. NONE and
         * HOME get no code, type or kind, and ListDef's fallbacks fill those in.
         */
        NONE, STREAM(ListKind.INBOX),

        EDGE_COACHINGS(Lists.CODE_REGULAR, Bounty.BountyType.TMOB_COACHING, ListKind.BUCKET, null),

        EDGE_IN_FOCUS(Lists.CODE_IN_FOCUS, Bounty.BountyType.TMOB_COACHING, ListKind.BUCKET, null),
        EDGE_CHALLENGES(Lists.CODE_REGULAR, Bounty.BountyType.TMOB_CHALLENGE, ListKind.FILTER_BY_BOUNTY_TYPE, null),
        /**
         * The only constant with an explicit display mode besides WEBVIEW; the others leave it
         * null, which ListDef turns into LIST.
         */
        BUY_SELL(Lists.CODE_REGULAR, Bounty.BountyType.CLASSIFIED, ListKind.REST_CALL, Op.SEE_BUY_SELL, DisplayMode.ICON_PREVIEW),
        MARKET(Lists.CODE_CUSTOM, Bounty.BountyType.PRODUCT, ListKind.REST_CALL, Op.SEE_MARKET),

        /**
         * FilterMode.UNKNOWN makes ListDef.isFilterable return true for this list.
         */
        JOBS(null, null, ListKind.MULTI, Op.SEE_JOBS, FilterMode.UNKNOWN),
        JOBS_STREAM(null, Bounty.BountyType.JOB, ListKind.REST_CALL, Op.SEE_JOBS, FilterMode.DEFAULT),
        MY_JOBS(null, Bounty.BountyType.JOB, ListKind.REST_CALL, Op.SEE_JOBS, FilterMode.NONE),
        /**
         * Same code and bounty type as MARKET, so the old-style lookup, which takes the first
         * match, always returns MARKET and never this constant.
         */
        SUPPLY_MARKET(Lists.CODE_CUSTOM, Bounty.BountyType.PRODUCT, ListKind.REST_CALL, Op.SEE_SUPPLY_MARKET, FilterMode.MARKET_SUPPLY),

        /**
         * The two trailing strings select the userSpecial/companySpecial constructor, so
         * "autosuggestions" lands in companySpecial and userSpecial stays null.
         */
        AUTOSUGGESTIONS(Lists.CODE_CUSTOM, Bounty.BountyType.AUTOSUGGESTION, ListKind.SPECIAL, null, "autosuggestions"),

        HUB(null, null, ListKind.HUB, null),
        WEBVIEW(ListKind.WEBVIEW, "https://www.webview.example"),
        CUSTOM(Lists.CODE_CUSTOM, null, null, null),
        FAVORITES(null, null, ListKind.REFS, Op.SEE_FAVORITES),

        HOME();

        /**
         * A null field here means the constant sets no value; the matching ListDef getter then
         * uses its own fixed default.
         */
        private final String code;
        private final Bounty.BountyType bountyType;
        private final ListKind kind;
        private final String userSpecial;
        private final String companySpecial;
        private final String url;
        private final Op op;
        private final PermissionType permissionType;
        private final DisplayMode displayMode;
        private final FilterMode filterMode;

        ListType() {
            this(null);
        }

        ListType(ListKind kind) {
            this(null, null, kind, null);
        }

        ListType(ListKind kind, String url) {
            this(null, null, kind, null, null, url, null, PermissionType.READ_WRITE, DisplayMode.LIST, null);
        }

        ListType(String code, Bounty.BountyType bountyType, ListKind kind, Op op) {
            // The cast picks the FilterMode overload, because a bare null would match both
            // five-argument constructors and not compile.
            this(code, bountyType, kind, op, (FilterMode) null);
        }

        ListType(String code, Bounty.BountyType bountyType, ListKind kind, Op op, DisplayMode mode) {
            this(code, bountyType, kind, null, null, null, op, PermissionType.READ_WRITE, mode, null);
        }

        ListType(String code, Bounty.BountyType bountyType, ListKind kind, Op op, FilterMode filterMode) {
            this(code, bountyType, kind, null, null, null, op, PermissionType.READ_WRITE, null, filterMode);
        }

        ListType(String code, Bounty.BountyType bountyType, ListKind kind, String userSpecial, String companySpecial) {
            this(code, bountyType, kind, userSpecial, companySpecial, null, null, PermissionType.READ_WRITE, null, null);
        }

        ListType(String code, Bounty.BountyType bountyType, ListKind kind, String userSpecial, String companySpecial, String url, Op op, PermissionType permissionType, DisplayMode displayMode, FilterMode filterMode) {
            this.code = code;
            this.bountyType = bountyType;
            this.kind = kind;
            this.userSpecial = userSpecial;
            this.companySpecial = companySpecial;
            this.url = url;
            this.op = op;
            this.permissionType = permissionType;
            this.displayMode = displayMode;
            this.filterMode = filterMode;
        }

        /**
         * Empty gives NONE, and any name that is not a constant gives CUSTOM, so every custom list
         * id resolves to CUSTOM and inherits CODE_CUSTOM with no bounty type or kind.
         */
        public static ListType asEnum(String type) {
            if (StringUtils.isEmpty(type)) {
                return NONE;
            }
            try {
                return ListType.valueOf(type);
            } catch (IllegalArgumentException e) {
                return CUSTOM;
            }
        }

        /**
         * Scans in declaration order and returns the first match. Examples: (CODE_REGULAR,
         * TMOB_COACHING) gives EDGE_COACHINGS; (null, JOB) gives JOBS_STREAM ahead of MY_JOBS;
         * (null, null) gives NONE itself, since NONE is declared first.
         */
        static ListType getOldStyleListType(String code, Bounty.BountyType type) {   // if there is no list id embedded in the bounty
            for (ListType listType : ListType.values()) {                   // pick a predefined list type based on code and bounty type
                if (StringUtils.equals(listType.code, code)
                        && (listType.bountyType == type)) {
                    return listType;
                }
            }
            return ListType.NONE;
        }

        public Bounty.BountyType getBountyType() {
            return bountyType;
        }

        public String getCode() {
            return code;
        }

        public String getCompanySpecial() {
            return companySpecial;
        }

        public DisplayMode getDisplayMode() {
            return displayMode;
        }

        public FilterMode getFilterMode() {
            return filterMode;
        }

        public ListKind getKind() {
            return kind;
        }

        public Op getOp() {
            return op;
        }

        public PermissionType getPermissionType() {
            return permissionType;
        }

        public String getUrl() {
            return url;
        }

        public String getUserSpecial() {
            return userSpecial;
        }
    }

    /**
     * List configuration kept mostly as raw strings; Jackson leaves null fields out of JSON, and
     * Lombok equality and hashCode look only at id.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Data
    @EqualsAndHashCode(onlyExplicitlyIncluded = true)
    @FieldDefaults(level = AccessLevel.PRIVATE)
    public static class ListDef {
        /**
         * String constants equal to the property names, so callers can name keys without repeating
         * literals.
         */
        @FieldDefaults(level = AccessLevel.PRIVATE)
        public static final class Fields {
            public static final String id = "id";
            public static final String code = "code";
            public static final String bountyTypes = "bountyTypes";
            public static final String name = "name";
            public static final String emptyListMsg = "emptyListMsg";
            public static final String shownIn = "shownIn";
            public static final String intent = "intent";
            public static final String kind = "kind";
            public static final String rank = "rank";
            public static final String userSpecial = "userSpecial";
            public static final String companySpecial = "companySpecial";
            public static final String url = "url";
            public static final String op = "op";
            public static final String tags = "tags";
            public static final String permissionType = "permissionType";
            public static final String sublists = "sublists";
            public static final String visibilityInfo = "visibilityInfo";
            public static final String postabilityInfo = "postabilityInfo";
            public static final String filterInfo = "filterInfo";
            public static final String displayMode = "displayMode";    // how to display the list (enum DisplayMode)

        }

        /**
         * Firebase-style deserialisation needs the public no-argument constructor kept alongside
         * the one taking order.
         */
        @Data
        public static class SublistInfo {
            private int order;

            public SublistInfo() {
            }

            public SublistInfo(int order) {
                this.order = order;
            }
        }

        /**
         * Sole member of equals/hashCode: two definitions with the same id are equal even if every
         * other field differs.
         */
        @EqualsAndHashCode.Include
        String id;                          // ListType name, or a custom ID
        String code;
        String kind;
        Integer rank;                       // sort order
        String name;                        // displayed name
        String emptyListMsg;
        String bountyTypes;                 // comma-separated bounty types
        String userSpecial;
        String companySpecial;
        String url;
        String op;                          // Op name; overrides the ListType's op
        VisibilityInfo visibilityInfo;      // who can view the list
        PostabilityInfo postabilityInfo;    // who can post to the list
        String permissionType;              // PermissionType name
        String shownIn;
        String intent;
        Map<String, SublistInfo> sublists;
        FilterInfo filterInfo;
        String displayMode;                 // DisplayMode name
        String tags;

        /**
         * No-argument constructor required for Firebase and Jackson deserialisation.
         */
        public ListDef() {
        }

        /**
         * Convenience constructors leave the other fields null, so the effective getters fall back
         * to the ListType's values.
         */
        public ListDef(String id, String code, String kind, Integer rank, String url) {
            this(id, code, kind, rank, null, null, null, null, null, url, null, null, null, null, null, null, null, null, null, null);
        }

        public ListDef(String id, String code, String kind, Integer rank, Map<String, SublistInfo> sublists) {
            this(id, code, kind, rank, null, null, null, null, null, null, null, null, null, null, null, null, sublists, null, null, null);
        }

        public ListDef(String id, String code, String kind, Integer rank, String name, String emptyListMsg, String bountyTypes) {
            this(id, code, kind, rank, name, emptyListMsg, bountyTypes, null, null, null, null, null, null, null, null, null, null, null, null, null);
        }

        public ListDef(String id, String code, String kind, Integer rank, String name, String emptyListMsg, String bountyTypes,
                       String userSpecial, String companySpecial, String url, String op, VisibilityInfo visibilityInfo,
                       PostabilityInfo postabilityInfo, String permissionType, String shownIn, String intent, Map<String, SublistInfo> sublists, FilterInfo filterInfo, String displayMode, String tags) {
            this.id = id;
            this.code = code;
            this.kind = kind;
            this.rank = rank;
            this.name = name;
            this.emptyListMsg = emptyListMsg;
            this.bountyTypes = bountyTypes;
            this.userSpecial = userSpecial;
            this.companySpecial = companySpecial;
            this.url = url;
            this.op = op;
            this.visibilityInfo = visibilityInfo;
            this.postabilityInfo = postabilityInfo;
            this.permissionType = permissionType;
            this.shownIn =shownIn;
            this.intent = intent;
            this.sublists = sublists;
            this.filterInfo = filterInfo;
            this.displayMode = displayMode;
            this.tags = tags;
        }

        @Exclude
        public Bounty.BountyType getEffectiveMainBountyType() {
            if (StringUtils.isEmpty(bountyTypes)) {
                return getTypeAsEnum().bountyType;
            }                                                        // bounty type(s) supported by list take precedence over original one implied by its ListType
            List<Bounty.BountyType> bountyTypes = getBountyTypesAsEnum();
            return (bountyTypes == null || bountyTypes.isEmpty()) ? null : bountyTypes.get(0);
        }

        @Exclude
        public boolean isListOf(@NonNull Bounty bounty) {
            if (bounty.getListId() == null) {
                switch (getTypeAsEnum()) {
                    case STREAM:
                        return true;
                    default:
                        return false;
                }
            }
            return StringUtils.equals(id, bounty.getEffectiveListId());
        }

        @Exclude
        public String getEffectiveCode() {
            return ObjectUtil.firstNonNull(code, getTypeAsEnum().code);
        }

        @Exclude
        public String getEffectiveUrl() {
            // Only null falls back to the ListType; a stored empty string is returned as is. This
            // differs from displayMode, which treats empty as missing.
            return  (url != null) ? url : getTypeAsEnum().getUrl();
        }

        @Exclude
        public String getEffectiveUserSpecial() {
            return  (userSpecial != null) ? userSpecial : getTypeAsEnum().getUserSpecial();
        }

        @Exclude
        public String getEffectiveCompanySpecial() {
            return  (companySpecial != null) ? companySpecial : getTypeAsEnum().getCompanySpecial();
        }

        @Exclude
        public Op getEffectiveOp() {
            // The stored op name wins when it parses to a non-null value; otherwise the ListType's
            // op is used, which may itself be null.
            if (op != null) {
                Op specificOp = Op.asEnum(op);
                if (specificOp != null) {
                    return specificOp;
                }
            }
            return getTypeAsEnum().op;
        }

        @Exclude
        public ListType getTypeAsEnum() {
            return ListType.asEnum(id);
        }

        /**
         * Maps stored list info to a canonical id. Example: (null, CODE_REGULAR, TMOB_CHALLENGE)
         * gives NONE, then the old-style lookup finds EDGE_CHALLENGES, so the result is
         * "EDGE_CHALLENGES". An id "abc" resolves to CUSTOM and comes back as "abc".
         */
        public static String getEffectiveListId(String listId, String listCode, Bounty.BountyType bountyType) {
            ListType listType = ListType.asEnum(listId);
            if (listType == ListType.NONE) {
                listType = ListType.getOldStyleListType(listCode, bountyType);
            }
            switch (listType) {
                case NONE: return null;
                case CUSTOM: return listId;    // custom lists don't use a constant ID
                default: return listType.toString();
            }
        }

        @Exclude
        public Bounty.BountyType getFilterBountyTypeAsEnum() {
            List<Bounty.BountyType> bountyTypes = getBountyTypesAsEnum();
            return (bountyTypes.size() == 1) ? bountyTypes.get(0) : getTypeAsEnum().bountyType;
        }

        @Exclude
        public boolean isApplicable(Bounty.BountyType bountyType) {
            Bounty.BountyType constantListBountyType = getTypeAsEnum().bountyType;
            if (constantListBountyType != null) {
                return (constantListBountyType == bountyType);
            }
            return (bountyTypes == null) || getBountyTypesAsEnum().contains(bountyType);
        }

        @Exclude
        public boolean isStream() {
            return getTypeAsEnum() == ListType.STREAM;
        }
        @Exclude
        public boolean isSpecial() {
            // Both conditions are needed; AUTOSUGGESTIONS passes through its inherited SPECIAL
            // kind and companySpecial.
            return (getKindAsEnum() == ListKind.SPECIAL) && ((getEffectiveUserSpecial() != null) || (getEffectiveCompanySpecial() != null));
        }

        @Exclude
        public boolean isViewable() {
            // All three checks must allow viewing: TARGET kind, USER or UNKNOWN visibility, or
            // HIDE, WRITE_ONLY or UNKNOWN permission each hide the list.
            return getKindAsEnum().isViewable()
                    && getVisibilityTypeAsEnum().isVisible()
                    && getPermissionTypeAsEnum().isViewable();
        }

        @Exclude
        public boolean isPostable() {
            // FAVORITES is excluded on its own, because its REFS kind would otherwise count as
            // postable.
            return getKindAsEnum().isPostable()
                    && !isFavorites()
                    && getVisibilityTypeAsEnum().isVisible()
                    && getPermissionTypeAsEnum().isWritable();
        }

        @Exclude
        public boolean isWebview() {
            // The WEBVIEW id inherits both kind and url from its ListType, so it passes even with
            // nothing stored.
            return (getKindAsEnum() == ListKind.WEBVIEW) && (getEffectiveUrl() != null);
        }

        @Exclude
        public boolean isFavorites() {
            return getTypeAsEnum() == ListType.FAVORITES;
        }

        @Exclude
        public boolean isMulti() {
            return getKindAsEnum() == ListKind.MULTI;
        }

        @Exclude
        public boolean isEffectiveFilterByType() {
            return getKindAsEnum() == ListKind.FILTER_BY_BOUNTY_TYPE;
        }

        @Exclude
        public ListKind getKindAsEnum() {
            // A stored kind always wins, and a stored empty string gives INBOX rather than the
            // ListType's kind. With nothing stored, NONE, HOME and CUSTOM have no kind and end up
            // as BUCKET.
            return (kind != null) ? ListKind.asEnum(kind) : (getTypeAsEnum().getKind() != null) ? getTypeAsEnum().getKind() : ListKind.BUCKET;
        }

        @Exclude
        public ShownIn getShownInAsEnum() {
            return ShownIn.asEnum(shownIn);
        }

        @Exclude
        public List<Bounty.BountyType> getBountyTypesAsEnum() {
            // The fallback lists are immutable, while the parsed branch returns a fresh ArrayList,
            // so callers must not modify the result. Entries are split on commas without trimming.
            if (StringUtils.isEmpty(bountyTypes)) {
                Bounty.BountyType type = getTypeAsEnum().bountyType;
                return (type == null) ? Collections.emptyList() : Collections.singletonList(type);
            }
            List<Bounty.BountyType> types = new ArrayList<>();
            for (String typeStr : bountyTypes.split(",")) {
                Bounty.BountyType type = Bounty.BountyType.asEnum(typeStr);
                if ((type != Bounty.BountyType.NONE) && (type != Bounty.BountyType.UNKNOWN)) {
                    types.add(type);
                }
            }
            return types;
        }

        @Exclude
        public DisplayMode getEffectiveDisplayModeAsEnum() {
            // Empty defers to the ListType, whose display mode is null for most constants and then
            // becomes LIST; unrecognised stored names also give LIST.
            if (StringUtils.isEmpty(displayMode)) {
                return ObjectUtils.defaultIfNull(getTypeAsEnum().getDisplayMode(), DisplayMode.LIST);
            }
            return DisplayMode.asEnum(displayMode);
        }

        @Exclude
        public PermissionType getPermissionTypeAsEnum() {
            // Null defers to the ListType, which is READ_WRITE for every constant. An empty string
            // also gives READ_WRITE, and an unrecognised name gives UNKNOWN.
            return (permissionType == null) ?
                    ObjectUtils.defaultIfNull(getTypeAsEnum().permissionType, PermissionType.READ_WRITE) :
                    PermissionType.asEnum(permissionType);
        }

        @Exclude
        public VisibilityType getVisibilityTypeAsEnum() {
            // Missing info or type gives DEFAULT, which counts as visible.
            return (visibilityInfo == null) || (visibilityInfo.visibilityType == null) ?
                    VisibilityType.DEFAULT :
                    visibilityInfo.getVisibilityTypeAsEnum();
        }

        /** list of roles that are allowed to see the list; empty if no roles are set */
        @Exclude
        public List<String> getVisibilityRoles() {
            // Guards null before delegating parsing, so callers always get a list.
            return (visibilityInfo == null) || (visibilityInfo.visibilityRoles == null) ?
                    Collections.emptyList() :
                    visibilityInfo.getVisibilityRolesList();
        }

        @Exclude
        public SortingMode getSortingModeAsEnum() {
            // DEFAULT, whether explicit, empty or from missing filterInfo, is resolved by list
            // type: JOBS_STREAM gives JOBS, MARKET gives MARKET, everything else POSTS. So DEFAULT
            // is never returned, while UNKNOWN passes through unchanged.
            SortingMode mode = (filterInfo == null) ? SortingMode.DEFAULT : filterInfo.getSortingModeAsEnum();
            if (mode == SortingMode.DEFAULT) {
                switch (getTypeAsEnum()) {
                    case JOBS_STREAM: return SortingMode.JOBS;
                    case MARKET: return SortingMode.MARKET;
                    default:
                        return SortingMode.POSTS;
                }
            }
            return mode;
        }

        @Exclude
        public FilterMode getEffectiveFilterModeAsEnum() {
            // Any filterInfo masks the ListType's mode. Example: MY_JOBS normally gives NONE, but
            // with a filterInfo holding only sortingMode its null filterMode parses to DEFAULT.
            return (filterInfo != null) ?
                    filterInfo.getFilterModeAsEnum() :
                    ObjectUtils.firstNonNull(getTypeAsEnum().getFilterMode(), FilterMode.DEFAULT);
        }

        @Exclude
        public boolean isFilterable() {
            // Example: JOBS_STREAM has DEFAULT and REST_CALL, so it is filterable; MY_JOBS has
            // NONE, so it is not; JOBS has UNKNOWN, so it is.
            switch (getEffectiveFilterModeAsEnum()) {
                case NONE:
                    return false;
                case DEFAULT:
                    return (getKindAsEnum() == ListKind.REST_CALL);
                default:
                    return true;
            }
        }

        @Exclude
        public void useDefaultsFrom(ListDef listDef) {
            if (this.name == null) {
                this.name = listDef.getName();
            }
            if (this.emptyListMsg == null) {
                this.emptyListMsg = listDef.getEmptyListMsg();
            }
            if (this.rank == null) {
                this.rank = listDef.getRank();
            }
            if (this.kind == null) {
                this.kind = listDef.getKind();
            }
            if (this.sublists == null) {
                this.sublists = listDef.getSublists();
            }
        }

    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @FieldDefaults(level = AccessLevel.PRIVATE)
    public static class VisibilityInfo {
        String visibilityType;                  // enum VisibilityType
        String visibilityRoles;           // roles allowed to see the list

        @Exclude
        public VisibilityType getVisibilityTypeAsEnum() {
            return VisibilityType.asEnum(visibilityType);
        }

        @Exclude
        public List<String> getVisibilityRolesList() {
            return RoleStringUtils.parseRoles(visibilityRoles);
        }

        @FieldDefaults(level = AccessLevel.PRIVATE)
        public final static class Fields {
            public static final String visibilityType = "visibilityType";
            public static final String visibilityRoles = "visibilityRoles";
        }
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @FieldDefaults(level = AccessLevel.PRIVATE)
    public static class PostabilityInfo {
        /**
         * Kept as one raw string and split into roles only when getPostabilityRolesList is called.
         */
        String postabilityRoles;           // roles allowed to post to the list

        @Exclude
        public List<String> getPostabilityRolesList() {
            return RoleStringUtils.parseRoles(postabilityRoles);
        }

        @FieldDefaults(level = AccessLevel.PRIVATE)
        public final static class Fields {
            public static final String postabilityRoles = "postabilityRoles";
        }
    }

    @Data
    @NoArgsConstructor
    @FieldDefaults(level = AccessLevel.PRIVATE)
    public static class FilterInfo {
        String filterMode;      // FilterMode name
        String sortingMode;     // SortingMode name

        @Exclude
        public FilterMode getFilterModeAsEnum() {
            return FilterMode.asEnum(filterMode);
        }

        @Exclude
        public SortingMode getSortingModeAsEnum() {
            return SortingMode.asEnum(sortingMode);
        }

        @FieldDefaults(level = AccessLevel.PRIVATE)
        public final static class Fields {
            public static final String filterMode = "filterMode";
            public static final String sortingMode = "sortingMode";
        }
    }

    @FieldDefaults(level = AccessLevel.PRIVATE)
    public static final class Fields {
        public static final String lists = "lists";
    }
    /**
     * A null or empty map is handled by both methods below.
     */
    private Map<String, ListDef> lists;

    @Exclude
    public List<ListDef> getLists(Bounty.BountyType bountyType) {
        if (lists == null || lists.isEmpty()) {
            return Collections.emptyList();
        }
        List<ListDef> result = new ArrayList<>();
        for (ListDef listDef : lists.values()) {
            if (listDef.isApplicable(bountyType)) {
                result.add(listDef);
            }
        }
        return result;
    }

    @Exclude
    public boolean isSingleList() {
        return lists == null || lists.isEmpty() || lists.size() == 1;
    }

    @Data
    @FieldDefaults(level = AccessLevel.PRIVATE)
    public static  class ListStats {
        @FieldDefaults(level = AccessLevel.PRIVATE)
        public final static class Fields {
            public static final String lastPostedBountyAt = "lastPostedBountyAt";
        }
        Long lastPostedBountyAt;
    }

    @Data
    @FieldDefaults(level = AccessLevel.PRIVATE)
    public static class UserListStats {
        @FieldDefaults(level = AccessLevel.PRIVATE)
        public final static class Fields {
            public static final String lastReadAt = "lastReadAt";
        }
        Long lastReadAt;
    }

    @Exclude
    public static boolean isNewContentAvailable(ListStats listStats, UserListStats userListStats) {
        return (listStats != null)
                    && (listStats.lastPostedBountyAt != null)
                    && (userListStats == null || userListStats.lastReadAt == null
                            || listStats.lastPostedBountyAt > userListStats.lastReadAt);

    }
}
