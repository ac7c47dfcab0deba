/*
 * Turns bounties and users into URL-safe Base64 JSON strings carried as deep-link parameters, and
 * reads an opened link's referring parameters back into a BranchInfo. Encoding runs asParam, then
 * encodeParam (Gson to JSON, then Base64); decoding runs the BranchInfo constructor, then
 * readParam, then decodeParam, which reverses those steps. BountyInfo is the reduced bounty copy
 * that travels in the link and is rebuilt with toBounty. The DL_ keys are shared by the writing
 * and reading sides, so renaming one breaks links already handed out.
 */
package co.fenlafen.android.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.model.User;
import co.fenlafen.android.ui.AuthorPref;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import timber.log.Timber;

public class BranchUtil {

    /**
     * Keys inside the link's parameter JSON; BranchInfo reads the bounty, message, sharer id,
     * promotion, client id and access mode values under these names.
     */
    public static final String DL_BOUNTY = "bounty";
    public static final String DL_BOUNTY_ID = "bountyId";
    public static final String DL_SHARER_USER = "sharer";
    public static final String DL_SHARER_ID = "sharerId";
    public static final String DL_MESSAGE = "message";
    public static final String DL_PROMOTION_ID = "promotionId";
    public static final String DL_ACCESS_MODE = "accessMode";
    public static final String DL_CLIENT_ID = "clientId";

    /**
     * Feature names; BranchInfo keeps the link's ~feature value as a plain string for comparison
     * with these.
     */
    public static final String DL_FEATURE_PROMOTION = "promotion";
    public static final String DL_FEATURE_RECOMMENDATION = "recommendation";
    public static final String DL_FEATURE_SHARE = "share";
    public static final String DL_FEATURE_INVITE = "invite";
    public static final String DL_FEATURE_INVITE_TO_GROUP = "invite_to_group";
    public static final String DL_FEATURE_APP_LINK = "app_link";

    public static final String DL_KEYWORDS = "$keywords";

    @Data
    @NoArgsConstructor
    public static class BountyInfo {
        private String bountyId;
        private String type;
        private String state;
        private User author;
        private Bounty.Description description;
        private Reward reward;
        private long createdAt;

        /**
         * The author stored is whatever ViewUtils.getDisplayAuthor returns for
         * AuthorPref.EXTERNAL, so toBounty later sets that value as the creator, not b's creator
         * field itself.
         */
        public BountyInfo(Bounty b) {
            this.bountyId = b.getId();
            this.type = b.getType();
            this.state = b.getState();
            this.description = b.getDescription();
            this.author = ViewUtils.getDisplayAuthor(b, AuthorPref.EXTERNAL);
            this.reward = b.getReward();
            this.createdAt = b.getCreatedAt();
        }

        /**
         * Only these seven fields come back; every other Bounty field stays at its default.
         */
        public Bounty toBounty() {
            Bounty bounty = new Bounty();
            bounty.setId(bountyId);
            bounty.setDescription(description);
            bounty.setState(state);
            bounty.setType(type);
            bounty.setCreator(author);
            bounty.setReward(reward);
            bounty.setCreatedAt(createdAt);
            return bounty;
        }
    }

    @Data
    public static class BranchInfo {
        private final JSONObject referringParams;
        private final String feature;
        private final boolean isFirstInstall;
        private final String link;
        private final BountyInfo bountyInfo;
        private final String message;
        private final String sharerId;
        private final String promotionId;
        private final String clientId;
        private final String accessMode;

        /**
         * JSONObject.optString returns an empty string for missing keys, so every String field
         * here is non-null; bountyInfo is null when the bounty param is absent or fails to decode.
         */
        public BranchInfo(JSONObject referringParams) {
            this.referringParams = referringParams;
            this.feature = referringParams.optString("~feature");
            this.isFirstInstall = referringParams.optBoolean("+is_first_session", false);
            this.link = referringParams.optString("link");
            this.bountyInfo = readParam(referringParams.optString(DL_BOUNTY), BountyInfo.class);
            this.message = referringParams.optString(DL_MESSAGE);
            this.sharerId = referringParams.optString(DL_SHARER_ID);
            this.promotionId = referringParams.optString(DL_PROMOTION_ID);
            this.clientId = referringParams.optString(DL_CLIENT_ID);
            this.accessMode = referringParams.optString(DL_ACCESS_MODE);
        }

        /**
         * Each call builds a new Bounty, so changes to the result don't reach bountyInfo.
         */
        public Bounty getBounty() {
            return bountyInfo != null ? bountyInfo.toBounty() : null;
        }

        /**
         * Values go through optString, so non-strings are stringified first: with ~feature share,
         * +clicked true and $amount 12, the first two are kept ("true" starts with a letter) and
         * the third is dropped.
         */
        public Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            Iterator keys = referringParams.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                String value = referringParams.optString(key);
                if (value.isEmpty()) {
                    continue;
                }
                // Lowercasing lets capital letters pass; only ASCII a to z is accepted, so values
                // starting with a digit, a brace or a non-Latin letter are skipped.
                char ch = Character.toLowerCase(value.charAt(0));
                if (ch < 'a' || ch > 'z') {
                    // value doesn't start with a letter
                    continue;
                }
                params.put(key, value);
            }
            return params;
        }
    }

    static <T> T readParam(String param, Class<T> class_) {
        return decodeParam(param, class_);
    }

    /**
     * The BountyInfo constructor dereferences the bounty at once, so it must not be null.
     */
    public static String asParam(@NonNull Bounty result) {
        return encodeParam(new BountyInfo(result));
    }

    public static String asParam(@NonNull User user) {
        return encodeParam(user);
    }

    /**
     * Returns null for empty input, for text Base64 rejects, and for JSON Gson can't map to
     * class_, logging the last two. The bytes become a String in the platform default charset,
     * matching getBytes in encodeParam.
     */
    private static <T> T decodeParam(String param, Class<T> class_) {
        if (TextUtils.isEmpty(param)) {
            return null;
        }
        String string;
        try {
            byte[] bytes = Base64.decode(param, Base64.URL_SAFE);
            string = new String(bytes);
        } catch (Exception e) {
            Timber.w(e, "Can't decode base64: %s", param);
            return null;
        }
        try {
            return new Gson().fromJson(string, class_);
        } catch (Exception e) {
            Timber.w(e, "Bad param: %s", string);
            return null;
        }
    }

    private static String encodeParam(Object data) {
        if (data == null) {
            return null;
        }
        // URL_SAFE swaps + and / for - and _, and NO_WRAP keeps the output on one line so no
        // newline lands in a link.
        byte[] bytes = new Gson().toJson(data).getBytes();
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * True only when both the scheme and the host match the string resources, ignoring case;
     * equalsIgnoreCase treats a null scheme or host as a mismatch.
     */
    private static boolean isBranchLink(Context context, Uri uri) {
        return uri != null
                && StringUtils.equalsIgnoreCase(uri.getScheme(),
                context.getString(R.string.branch_link_scheme))
                && StringUtils.equalsIgnoreCase(uri.getHost(),
                context.getString(R.string.branch_link_host));
    }
}
