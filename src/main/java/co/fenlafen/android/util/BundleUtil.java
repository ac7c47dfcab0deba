/*
 * Passes app model objects between Android screens by turning them into Gson JSON strings stored
 * under fixed keys in a Bundle or Intent, and parsing them back with a getter that reads the same
 * key. A writer and its reader must agree on the key and on the layout: some values sit directly
 * in the extras or bundle, while bountyToIntent and addOrderToIntent nest a Bundle under a key
 * that holds the JSON under that same key. Indexed keys are the base key with a position appended
 * (bounty, user, argBoolean, argInt, argString, argExtra), so several values of one kind can share
 * a bundle. No state is kept between calls, and each conversion creates its own Gson instance.
 */
package co.fenlafen.android.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.model.Attachments.Attachment;
import co.fenlafen.android.model.Badges;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Bounty.BountyType;
import co.fenlafen.android.model.Bounty.Distribution.Area;
import co.fenlafen.android.model.Bounty.Order;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.Bulletin;
import co.fenlafen.android.model.CardInfo;
import co.fenlafen.android.model.Comment;
import co.fenlafen.android.model.Device;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.model.Lists.ListDef;
import co.fenlafen.android.model.Member;
import co.fenlafen.android.model.PrivateListing.PrivateListingInfo;
import co.fenlafen.android.model.Rating;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserChat;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.model.UserData.Address;
import co.fenlafen.android.util.MarketFilter.FilterData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class BundleUtil {

    /**
     * Transition name passed to makeSceneTransitionAnimation in createActivityOptionsBundle; the
     * receiving screen's view must use the same transition name for the shared-element animation
     * to match.
     */
    public static final String TRANSITION_TARGET = "TRANSITION_TARGET";
    private static final String ARG_REQUEST_CODE = "requestCode";

    /**
     * These string values are the actual bundle keys, so renaming a value stops readers from
     * finding anything written under the old value.
     */
    private static final String ARG_BOUNTY = "bounty";

    private static final String ARG_BOUNTY_ID = "bountyId";

    private static final String ARG_BOUNTY_RESPONSE = "bountyResponse";

    private static final String ARG_BOUNTY_TYPE = "bountyType";

    private static final String ARG_USERDATA = "userData";

    private static final String ARG_AREAS = "areas";

    private static final String ARG_BADGES = "argBadges";

    private static final String ARG_BULLETIN = "bulletin";

    private static final String ARG_COMMENT = "comment";

    private static final String ARG_RATING = "rating";

    private static final String ARG_RESPONSE_ID = "responseId";

    private static final String ARG_REWARD = "reward";

    private static final String ARG_STRING = "argString";

    private static final String ARG_EXTRA = "argExtra";

    private static final String ARG_BOOLEAN = "argBoolean";

    private static final String ARG_INT = "argInt";

    private static final String ARG_USER = "user";

    private static final String ARG_USER_CHAT = "userChat";

    private static final String ARG_DISPLAY_CONTEXT = "bountyDisplayContext";

    private static final String ARG_DEVICE = "device";

    /**
     * Member objects are stored under the key "group", and getMemberFromBundle reads that same
     * key.
     */
    private static final String ARG_MEMBER = "group";

    private static final String ARG_ADDRESS = "argAddress";

    private static final String ARG_ATTACHMENTS = "attachments";

    private static final String ARG_ATTACHMENT = "attachment";

    private static final String ARG_FILTER_DATA = "filterData";

    private static final String ARG_ORDER = "argOrder";

    private static final String ARG_CARD_INFO = "argCardInfo";

    private static final String ARG_PRIVATE_LISTING_INFO = "argPrivateListingInfo";

    private static final String ARG_LIST_DEF = "argListDef";

    /**
     * A null address leaves the bundle unchanged, so getAddressFromBundle later returns null. The
     * bundle itself is not null-checked here.
     */
    public static void addAddressToBundle(@NonNull Bundle bundle, UserData.Address address) {
        if (address != null) {
            bundle.putString(ARG_ADDRESS, new Gson().toJson(address));
        }
    }

    /**
     * Serializes the whole list as one JSON array string; getAreasFromBundle needs a TypeToken to
     * read it back as a list of Area.
     */
    public static void addAreasToBundle(Bundle bundle, List<Area> areas) {
        if (bundle != null && areas != null) {
            bundle.putString(ARG_AREAS, new Gson().toJson(areas));
        }
    }

    public static void addAttachmentToBundle(Bundle bundle, Attachments.Attachment attachment) {
        if (bundle != null  && attachment != null) {
            bundle.putString(ARG_ATTACHMENT, new Gson().toJson(attachment));
        }
    }

    public static void addAttachmentsToBundle(Bundle bundle, List<Attachments.Attachment> attachments) {
        if (bundle != null && attachments != null) {
            bundle.putString(ARG_ATTACHMENTS, new Gson().toJson(attachments));
        }
    }

    public static void addBadgesToBundle(Bundle bundle, @Nullable Badges badges) {
        if (badges != null) {
            bundle.putString(ARG_BADGES, new Gson().toJson(badges));
        }
    }

    public static void addBountyIdToBundle(@NonNull Bundle bundle, String bountyId) {
        if (bountyId != null) {
            bundle.putString(ARG_BOUNTY_ID, bountyId);
        }
    }

    public static void addBountyResponseToBundle(@NonNull Bundle bundle, BountyResponse bountyResponse) {
        if (bountyResponse != null) {
            bundle.putString(ARG_BOUNTY_RESPONSE, new Gson().toJson(bountyResponse));
        }
    }

    /**
     * Index 0 maps to the plain "bounty" key, which is the key read by getBountyFromBundle(bundle)
     * and by the nested layout that bountyFromIntent expects.
     */
    public static void addBountyToBundle(@NonNull Bundle bundle, Bounty bounty) {
        addBountyToBundle(bundle, bounty, 0);
    }

    public static void addBountyToBundle(@NonNull Bundle bundle, Bounty bounty, int savedIndex) {
        if (bounty != null) {
            Gson gson = new Gson();
            // Index 0 keeps the bare key and any other index is appended, e.g. 2 gives "bounty2"
            // and -1 gives "bounty-1". getBountyFromBundle builds the key the same way, so writer
            // and reader must pass the same index.
            String key = (savedIndex != 0)
                ? ARG_BOUNTY + savedIndex
                : ARG_BOUNTY ;

            bundle.putString(key, gson.toJson(bounty));
        }
    }

    /**
     * Stores the enum's toString text; getBountyTypeFromBundle hands that text to
     * BountyType.asEnum, so the round trip depends on asEnum accepting what toString produces.
     */
    public static void addBountyTypeToBundle(@NonNull Bundle bundle, @NonNull BountyType bountyType) {
        bundle.putString(ARG_BOUNTY_TYPE, bountyType.toString());
    }

    public static void addCommentToBundle(@NonNull Bundle bundle, Comment comment) {
        if (comment != null) {
            bundle.putString(ARG_COMMENT, new Gson().toJson(comment));
        }
    }

    public static void addDeviceToBundle(@NonNull Bundle bundle, Device device) {
        if (device != null) {
            bundle.putString(ARG_DEVICE, new Gson().toJson(device));
        }
    }

    public static void addDisplayContextToBundle(Bundle bundle, DisplayContext displayContext) {
        if (bundle != null && displayContext != null) {
            bundle.putString(ARG_DISPLAY_CONTEXT, new Gson().toJson(displayContext));
        }
    }

    /**
     * Builds a fresh bundle and merges it into the intent's extras, so the JSON ends up directly
     * in the extras under "filterData" and getFilterDataFromBundle(intent.getExtras()) can read
     * it.
     */
    public static void addFilterDataToIntent(@Nullable Intent intent, @Nullable FilterData filterData) {
        if (intent != null && filterData != null) {
            Bundle bundle = new Bundle();
            bundle.putString(ARG_FILTER_DATA, new Gson().toJson(filterData));
            intent.putExtras(bundle);
        }
    }

    public static void addListDefToBundle(Bundle bundle, @Nullable Lists.ListDef listDef) {
        if (listDef != null) {
            bundle.putString(ARG_LIST_DEF, new Gson().toJson(listDef));
        }
    }

    public static void addMemberToBundle(Bundle bundle, Member member) {
        if (bundle != null && member != null) {
            bundle.putString(ARG_MEMBER, new Gson().toJson(member));
        }
    }

    /**
     * Generic writer behind the *ToBundle helpers. A null bundle, a null object, or a null or
     * empty key makes it do nothing, without any error. getObjectFromBundle is the matching
     * reader.
     */
    public static void addObjectToBundle(Bundle bundle, String key, Object object) {
        if (bundle != null && object != null) {
            if (!TextUtils.isEmpty(key)) {
                bundle.putString(key, new Gson().toJson(object));
            }
        }
    }

    public static void addOrderToBundle(Bundle bundle, Order order) {
        if (bundle != null  && order != null) {
            bundle.putString(ARG_ORDER, new Gson().toJson(order));
        }
    }

    /**
     * Nests a bundle: the intent extra "argOrder" is a Bundle that itself holds the JSON under
     * "argOrder", and getOrderFromIntent unwraps both levels. With a null order an empty nested
     * bundle is still stored, so hasExtra is true but getOrderFromIntent returns null. The intent
     * must not be null.
     */
    public static void addOrderToIntent(Intent intent, Order order) {
        Bundle bundle = new Bundle();
        addOrderToBundle(bundle, order);
        intent.putExtra(ARG_ORDER, bundle);
    }

    /**
     * Returns a new bundle whose only entry is the request code; getRequestCodeFromBundle reads it
     * back and falls back to a caller-supplied default when the key is missing.
     */
    public static Bundle addRequestCodeToBundle(int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_REQUEST_CODE, requestCode);
        return bundle;
    }

    public static void addResponseIdToBundle(Bundle bundle, String responseId) {
        if (responseId != null) {
            bundle.putString(ARG_RESPONSE_ID, responseId);
        }
    }

    public static void addRewardToBundle(Bundle bundle, @Nullable Reward reward) {
        if (reward != null) {
            bundle.putString(ARG_REWARD, new Gson().toJson(reward));
        }
    }

    /**
     * Private, so userChatToBundle is the only way in; it supplies a fresh non-null bundle.
     */
    private static void addUserChatToBundle(Bundle bundle, UserChat userChat) {
        if (bundle != null && userChat!= null) {
            bundle.putString(ARG_USER_CHAT, new Gson().toJson(userChat));
        }
    }

    public static void addUserDataToBundle(Bundle bundle, UserData userData) {
        if (bundle != null && userData != null) {
            bundle.putString(ARG_USERDATA, new Gson().toJson(userData));
        }
    }

    /**
     * Unlike bounties, the user key always gets the index appended, so index 0 gives "user0", not
     * "user". getUserFromBundle builds the key the same way.
     */
    public static void addUserToBundle(@Nullable Bundle bundle, int savedIndex, User user) {
        if (bundle != null && user != null) {
            Gson gson = new Gson();
            String key = ARG_USER + savedIndex;
            bundle.putString(key, gson.toJson(user));
        }
    }

    public static void addUserToBundle(Bundle bundle, User user) {
        addUserToBundle(bundle, 0, user);
    }

    /**
     * Stores the JSON as a plain string extra, not in a nested bundle; getAddressFromIntent reads
     * it. A null address yields an intent with no extras.
     */
    @NonNull
    public static Intent addressToIntent(Address address) {
        Intent intent = new Intent();
        if (address!= null) {
            intent.putExtra(ARG_ADDRESS, new Gson().toJson(address));
        }
        return intent;
    }

    /**
     * Expects the layout made by bountyToIntent: a Bundle extra under "bounty" whose own "bounty"
     * key holds the JSON. Any null along the way yields null through getBountyFromBundle's checks.
     */
    @Nullable
    public static Bounty bountyFromIntent(@Nullable Intent intent) {
        if (intent != null && intent.hasExtra(ARG_BOUNTY)) {
            Bundle bundle = intent.getBundleExtra(ARG_BOUNTY);
            return getBountyFromBundle(bundle);
        } else {
            return null;
        }
    }

    /**
     * Stores the JSON directly under "bounty" with no nesting, which is the same key
     * addBountyToBundle uses for index 0, so getBountyFromBundle(bundle) reads it.
     */
    public static Bundle bountyToBundle(Bounty bounty) {
        Bundle bundle = new Bundle();
        addObjectToBundle(bundle, ARG_BOUNTY, bounty);
        return bundle;
    }

    /**
     * Wraps the bounty in a nested bundle stored under "bounty"; bountyFromIntent is the matching
     * reader. A null bounty still stores an empty nested bundle.
     */
    @NonNull
    public static Intent bountyToIntent(Bounty bounty) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        addBountyToBundle(bundle, bounty);
        intent.putExtra(ARG_BOUNTY, bundle);
        return intent;
    }

    public static Bundle bulletinToBundle(Bulletin bulletin) {
        Bundle bundle = new Bundle();
        addObjectToBundle(bundle, ARG_BULLETIN, bulletin);
        return bundle;
    }

    /**
     * Copies each key and its raw value into a HashMap. An empty bundle gives an empty map, and a
     * null bundle gives null.
     */
    @Nullable
    public static Map<String, Object> bundleToMap(@Nullable Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();

        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            map.put(key, bundle.get(key));
        }

        return map;
    }

    /**
     * Converts by round-tripping through JSON: the map is serialized by Gson and then parsed into
     * clazz. Bundle keys must therefore match clazz's JSON field names, and a value stored as a
     * JSON string by the add methods reaches Gson as a string, not as a nested object.
     */
    @Nullable
    public static <T> T bundleToObject(@Nullable Bundle bundle, Class<T> clazz) {
        return mapToObject(bundleToMap(bundle), clazz);
    }

    /**
     * Plain string extra under "argCardInfo", read back by getCardInfoFromIntent. A null cardInfo
     * yields an intent with no extras.
     */
    @NonNull
    public static Intent cardInfoToIntent(CardInfo cardInfo) {
        Intent intent = new Intent();
        if (cardInfo != null) {
            intent.putExtra(ARG_CARD_INFO, new Gson().toJson(cardInfo));
        }
        return intent;
    }

    /**
     * With a view, builds a shared-element scene transition that links that view to
     * TRANSITION_TARGET; without one, returns basic options. The result is the options bundle
     * passed when starting the next activity.
     */
    public static Bundle createActivityOptionsBundle(@NonNull Activity activity, @Nullable View view) {
        ActivityOptionsCompat activityOptionsCompat;
        if (view != null) {
            activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, TRANSITION_TARGET);
        } else {
            activityOptionsCompat = ActivityOptionsCompat.makeBasic();
        }

        return activityOptionsCompat.toBundle();
    }

    /**
     * Reverse of toStringArray. Null input gives null and empty input gives a new empty list. Null
     * elements stay null so positions line up, and each other element is parsed by
     * JsonUtils.fromJson into clazz. The raw ArrayList means element types are not checked by the
     * compiler.
     */
    public static <T> ArrayList<T> fromStringArray(Collection<CharSequence> stringArray, Class<T> clazz) {
        if (stringArray== null) {
            return null;
        }

        ArrayList list = new ArrayList<>();
        if (stringArray.isEmpty()) {
            return list;
        }
        for (CharSequence charSequence : stringArray) {
            if (charSequence == null) {
                list.add(null);
            }
            else {
                list.add(JsonUtils.fromJson(charSequence.toString(), clazz));
            }
        }
        return list;
    }

    @Nullable
    public static Address getAddressFromBundle(@Nullable Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_ADDRESS)) {
            return getObjectFromBundle(bundle, ARG_ADDRESS, Address.class);
        } else {
            return null;
        }
    }

    /**
     * Reads the plain string extra written by addressToIntent; a missing extra gives null before
     * Gson is called.
     */
    @Nullable
    public static Address getAddressFromIntent(@Nullable Intent intent) {
        if (intent == null || !intent.hasExtra(ARG_ADDRESS)) {
            return null;
        } else {
            return new Gson().fromJson(intent.getStringExtra(ARG_ADDRESS), Address.class);
        }
    }

    /**
     * The TypeToken is needed because List<Area>.class cannot carry the element type; without it,
     * Gson would fill the list with generic maps instead of Area objects.
     */
    @Nullable
    public static List<Area> getAreasFromBundle(@Nullable Bundle bundle) {
        List<Area> areas = null;

        if (bundle != null && bundle.containsKey(ARG_AREAS)) {
            Type type = new TypeToken<List<Area>>() {}.getType();
            areas = new Gson().fromJson(bundle.getString(ARG_AREAS), type);
        }
        return areas;
    }

    public static Attachments.Attachment getAttachmentFromBundle(Bundle bundle) {
        Attachment attachment = null;
        if (bundle != null && bundle.containsKey(ARG_ATTACHMENT)) {
            attachment = getObjectFromBundle(bundle, ARG_ATTACHMENT, Attachments.Attachment.class);
        }

        return attachment;
    }

    @Nullable
    public static List<Attachment> getAttachmentsFromBundle(@Nullable Bundle bundle) {
        List<Attachment> attachments = null;
        if (bundle != null && bundle.containsKey(ARG_ATTACHMENTS)) {
            // Same TypeToken reasoning as for areas, so that each element is parsed as an
            // Attachment.
            Type type = new TypeToken<List<Attachment>>() {}.getType();
            attachments = new Gson().fromJson(bundle.getString(ARG_ATTACHMENTS), type);
        }

        return attachments;
    }

    @Nullable
    public static Badges getBadgesFromBundle(@Nullable Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_BADGES)) {
            return getObjectFromBundle(bundle, ARG_BADGES, Badges.class);
        }

        return null;
    }

    @Nullable
    public static Bounty getBountyFromBundle(@Nullable Bundle bundle) {
        return getBountyFromBundle(bundle, 0);
    }

    /**
     * Builds the key the same way as addBountyToBundle: index 0 gives "bounty", and 3 gives
     * "bounty3".
     */
    @Nullable
    public static Bounty getBountyFromBundle(@Nullable Bundle bundle, int savedIndex) {
        Bounty bounty = null;

        String key = (savedIndex != 0)
            ? ARG_BOUNTY + savedIndex
            : ARG_BOUNTY ;

        if (bundle != null && bundle.containsKey(key)) {
            bounty = getObjectFromBundle(bundle, key, Bounty.class);
        }

        return bounty;
    }

    public static String getBountyIdFromBundle(Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_BOUNTY_ID)) {
            return bundle.getString(ARG_BOUNTY_ID);
        }
        return null;
    }

    @Nullable
    public static BountyResponse getBountyResponseFromBundle(@Nullable Bundle bundle) {
        BountyResponse bountyResponse = null;

        if (bundle != null && bundle.containsKey(ARG_BOUNTY_RESPONSE)) {
            bountyResponse = getObjectFromBundle(bundle, ARG_BOUNTY_RESPONSE, BountyResponse.class);
        }

        return bountyResponse;
    }

    /**
     * A null bundle or a missing key passes null to BountyType.asEnum, so the result for that case
     * is whatever asEnum returns for null.
     */
    public static BountyType getBountyTypeFromBundle(Bundle bundle) {
        String value = (bundle != null)
                ? bundle.getString(ARG_BOUNTY_TYPE, null)
                : null;

        return BountyType.asEnum(value);
    }

    @Nullable
    public static Bulletin getBulletinFromBundle(@Nullable Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_BULLETIN)) {
            return getObjectFromBundle(bundle, ARG_BULLETIN, Bulletin.class);
        }

        return null;
    }

    @Nullable
    public static CardInfo getCardInfoFromIntent(@Nullable Intent intent) {
        if (intent == null || !intent.hasExtra(ARG_CARD_INFO)) {
            return null;
        } else {
            return new Gson().fromJson(intent.getStringExtra(ARG_CARD_INFO), CardInfo.class);
        }
    }

    @Nullable
    public static Comment getCommentFromBundle(@Nullable Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_COMMENT)) {
            return getObjectFromBundle(bundle, ARG_COMMENT, Comment.class);
       }

        return null;
    }

    @Nullable
    public static Device getDeviceFromBundle(@Nullable Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_DEVICE)) {
            return getObjectFromBundle(bundle, ARG_DEVICE, Device.class);
        }

        return null;
    }

    @Nullable
    public static DisplayContext getDisplayContextFromBundle(@Nullable Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_DISPLAY_CONTEXT)) {
            return getObjectFromBundle(bundle, ARG_DISPLAY_CONTEXT, DisplayContext.class);
        }
        return null;
    }

    /**
     * Reads the exact key "argExtra" with no index appended, from the fragment's arguments.
     * passExtra is the helper that sets those arguments from an intent.
     */
    public static String getExtra(Fragment fragment) {
        String extra = null;
        if (fragment != null && fragment.getArguments() != null) {
            extra = fragment.getArguments().getString(ARG_EXTRA);
        }
        return extra;
    }

    public static boolean getExtraBoolean(@Nullable Bundle bundle) {
        return getExtraBoolean(bundle, 0);
    }

	/**
	 * The key is "argBoolean" plus pos, e.g. pos 0 gives "argBoolean0". A missing key gives
	 * Bundle's default of false, the same as a null bundle.
	 */
	public static boolean getExtraBoolean(@Nullable Bundle bundle, int pos) {
        return bundle != null
                ? bundle.getBoolean(ARG_BOOLEAN + pos)
                : false;
	}

	/**
	 * Reads the intent's extras, so it pairs with putExtraInt(Intent, int), which merges "argInt0"
	 * into those extras.
	 */
	public static int getExtraInt(@Nullable Intent intent) {
		return (intent == null)
			? 0
			: getExtraInt(intent.getExtras());
    }

    public static int getExtraInt(@Nullable Bundle bundle) {
        return getExtraInt(bundle, 0);
    }

    /**
     * A missing key returns Bundle's default of 0, the same as a null bundle, so a stored 0 cannot
     * be told apart from an absent value.
     */
    public static int getExtraInt(@Nullable Bundle bundle, int pos) {
		return bundle != null
			? bundle.getInt(ARG_INT + pos)
			: 0;
	}

    /**
     * The key is "argExtra" plus pos, e.g. pos 1 gives "argExtra1"; putExtraJson writes it.
     */
    public static <T> T getExtraJson(@Nullable Bundle bundle, int pos, Class<T> clazz) {
        return bundle != null
                ? getObjectFromBundle(bundle, ARG_EXTRA + pos, clazz)
                : null;
    }

    public static String getExtraString(@Nullable Bundle bundle) {
        return getExtraString(bundle, 0);
    }

    /**
     * The key is "argString" plus pos; a missing key or a null bundle gives null.
     */
    public static String getExtraString(@Nullable Bundle bundle, int pos) {
        return bundle != null
                ? bundle.getString(ARG_STRING + pos)
                : null;
	}

    @Nullable
    public static FilterData getFilterDataFromBundle(@Nullable Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_FILTER_DATA)) {
            return getObjectFromBundle(bundle, ARG_FILTER_DATA, FilterData.class);
        }

        return null;
    }

    @Nullable
    public static ListDef getListDefFromBundle(@Nullable Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_LIST_DEF)) {
            return getObjectFromBundle(bundle, ARG_LIST_DEF, ListDef.class);
        }

        return null;
    }

    @Nullable
    public static Member getMemberFromBundle(@Nullable Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_MEMBER)) {
            return getObjectFromBundle(bundle, ARG_MEMBER, Member.class);
        }

        return null;
    }

    /**
     * Central reader used by most getters. A null bundle, an empty key or a missing key gives null
     * without calling Gson. Malformed JSON under the key makes Gson throw, and nothing here
     * catches it.
     */
    @Nullable
    public static <T> T getObjectFromBundle(@Nullable Bundle bundle, String key, Class<T> clazz) {
        T value = null;
        if (bundle != null && !TextUtils.isEmpty(key) && bundle.containsKey(key)) {
            Gson gson = new Gson();
            value = gson.fromJson(bundle.getString(key), clazz);
        }

        return value;
    }

    @Nullable
    public static Order getOrderFromBundle(@Nullable Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_ORDER)) {
            return getObjectFromBundle(bundle, ARG_ORDER, Order.class);
        }

        return null;
    }

    /**
     * Unwraps the nested layout written by addOrderToIntent: first the Bundle extra, then the JSON
     * inside it under the same key.
     */
    @Nullable
    public static Order getOrderFromIntent(@Nullable Intent intent) {
        if (intent != null && intent.hasExtra(ARG_ORDER)) {
            Bundle bundle = intent.getBundleExtra(ARG_ORDER);
            return getOrderFromBundle(bundle);
        }

        return null;
    }

    /**
     * Finds the string directly in the extras because privateListingInfoToIntent merged it there
     * with putExtras.
     */
    @Nullable
    public static PrivateListingInfo getPrivateListingInfoFromIntent(@Nullable Intent intent) {
        if (intent == null || !intent.hasExtra(ARG_PRIVATE_LISTING_INFO)) {
            return null;
        } else {
            return new Gson().fromJson(intent.getStringExtra(ARG_PRIVATE_LISTING_INFO), PrivateListingInfo.class);
        }
    }

    @Nullable
    public static Rating getRatingFromBundle(@Nullable Bundle bundle) {
        if (bundle != null  && bundle.containsKey(ARG_RATING)) {
            return getObjectFromBundle(bundle, ARG_RATING, Rating.class);
        }

        return null;
    }

    /**
     * The default applies only when the key is absent; a stored value is returned even if it
     * equals the default.
     */
    public static int getRequestCodeFromBundle(Bundle bundle, int defaultRequestCode) {
        if (bundle != null  && bundle.containsKey(ARG_REQUEST_CODE)) {
            return bundle.getInt(ARG_REQUEST_CODE);
        }
        return defaultRequestCode;
    }

    public static String getResponseIdFromBundle(Bundle bundle) {
        if (bundle != null  && bundle.containsKey(ARG_RESPONSE_ID)) {
            return bundle.getString(ARG_RESPONSE_ID);
        }
        return null;
    }

    @Nullable
    public static Reward getRewardFromBundle(@Nullable Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_REWARD)) {
            return getObjectFromBundle(bundle, ARG_REWARD, Reward.class);
        }

        return null;
    }

    /**
     * Reads the "bountyId" extra that newIntent writes. A null intent or a missing extra gives "",
     * and surrounding whitespace is trimmed, so " 42 " becomes "42".
     */
    @NonNull
    public static String getStringExtra(@Nullable Intent intent) {
        String bountyId = intent == null ? null : intent.getStringExtra(ARG_BOUNTY_ID);
        return StringUtils.trimToEmpty(bountyId);
    }

    @Nullable
    public static UserChat getUserChatFromBundle(@Nullable Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_USER_CHAT)) {
            Gson gson = new Gson();
            // Parses directly rather than through getObjectFromBundle; since the key is known to
            // be present, both paths give the same result.
            return gson.fromJson(bundle.getString(ARG_USER_CHAT), UserChat.class);
        }

        return null;
    }

   @Nullable
    public static UserData getUserDataFromBundle(@Nullable Bundle bundle) {
        if (bundle != null && bundle.containsKey(ARG_USERDATA)) {
            return getObjectFromBundle(bundle, ARG_USERDATA, UserData.class);
        }
        return null;
    }

    @Nullable
    public static User getUserFromBundle(@Nullable Bundle bundle) {
        return getUserFromBundle(bundle, 0);
    }

    /**
     * The key is "user" plus the index, e.g. "user0" for the default overload, matching
     * addUserToBundle.
     */
    @Nullable
    public static User getUserFromBundle(@Nullable Bundle bundle, int savedIndex) {
        String key = ARG_USER + savedIndex;
        if (bundle != null && bundle.containsKey(key)) {
            return getObjectFromBundle(bundle, key, User.class);
        }

        return null;
    }

    @Nullable
    public static <T> T mapToObject(@Nullable Map<String, ?> values, Class<T> clazz) {
        if (values == null) {
            return null;
        }

        // Serializing then parsing lets Gson map keys onto clazz's fields.
        Gson gson = new Gson();
        String json;
        try {
            json = gson.toJson(values);
        } catch (StackOverflowError stackOverflowError) {
            Timber.w("Recursive map!");
            return null;
        }

        return gson.fromJson(json, clazz);
    }

    /**
     * A null id is still stored as an extra, so hasExtra is true but the value is null;
     * getStringExtra then returns "".
     */
    public static Intent newIntent(@Nullable String bountyId) {
        Intent intent = new Intent();
        intent.putExtra(ARG_BOUNTY_ID, bountyId);
        return intent;
    }

    /**
     * The fragment receives the whole extras bundle as its arguments, not only "argExtra"; the
     * plain "argExtra" key merely decides whether the copy happens.
     */
    public static void passExtra(Intent intent, Fragment fragment) {
        if (intent != null && fragment != null && intent.hasExtra(ARG_EXTRA)) {
            fragment.setArguments(intent.getExtras());
        }
    }

    /**
     * putExtras merges the JSON directly into the extras, which is where
     * getPrivateListingInfoFromIntent looks for it.
     */
    @NonNull
    public static Intent privateListingInfoToIntent(@Nullable PrivateListingInfo privateListingInfo) {
        Intent intent = new Intent();
        if (privateListingInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putString(ARG_PRIVATE_LISTING_INFO, new Gson().toJson(privateListingInfo));
            intent.putExtras(bundle);
        }
        return intent;
    }

    /**
     * Writes "argBoolean0" into the intent's extras; getExtraBoolean(intent.getExtras()) reads it
     * back.
     */
    public static void putExtraBoolean(@NonNull Intent intent, boolean extraBoolean) {
        Bundle bundle = new Bundle();
        putExtraBoolean(bundle, extraBoolean);
        intent.putExtras(bundle);
    }

    public static void putExtraBoolean(@Nullable Bundle bundle, int pos, boolean extraBoolean) {
        if (bundle == null) {
            return;
        }
        bundle.putBoolean(ARG_BOOLEAN + pos, extraBoolean);
    }

    public static void putExtraBoolean(@Nullable Bundle bundle, boolean extraBoolean) {
        putExtraBoolean(bundle, 0, extraBoolean);
    }

    /**
     * Writes "argInt0" into the intent's extras, which is the key getExtraInt(Intent) reads.
     */
    public static void putExtraInt(@NonNull Intent intent, int extraInt) {
        Bundle bundle = new Bundle();
        putExtraInt(bundle, 0, extraInt);
        intent.putExtras(bundle);
    }

    public static void putExtraInt(@Nullable Bundle bundle, int extraInt) {
        putExtraInt(bundle, 0, extraInt);
    }

	public static void putExtraInt(@Nullable Bundle bundle, int pos, int extraInt) {
		if (bundle == null) {
			return;
		}
		bundle.putInt(ARG_INT + pos, extraInt);
	}

    /**
     * A null object stores nothing, so getExtraJson at the same pos then returns null.
     */
    public static void putExtraJson(Bundle bundle, int pos, Object object) {
        if (bundle != null && object != null) {
            Gson gson = new Gson();
            bundle.putString(ARG_EXTRA + pos, gson.toJson(object));
        }
    }
    /**
     * A null string is still stored under the key, so containsKey becomes true even though the
     * value is null.
     */
    public static void putExtraString(@Nullable Bundle bundle, int pos, String extraString) {
        if (bundle == null) {
            return;
        }
        bundle.putString(ARG_STRING + pos, extraString);
    }

    public static void putExtraString(@Nullable Bundle bundle, String extraString) {
        putExtraString(bundle, 0, extraString);
    }

    public static Bundle ratingToBundle(Rating rating) {
        Bundle bundle = new Bundle();
        addObjectToBundle(bundle, ARG_RATING, rating);
        return bundle;
    }

    /**
     * Null input gives null and empty input gives an empty list. Null items are kept as null so
     * positions match fromStringArray. Enum items are written as their bare name(), e.g. RED
     * rather than the quoted JSON string "RED", and every other item goes through
     * JsonUtils.toJson.
     */
    public static <T> ArrayList<CharSequence> toStringArray(Collection<T> objectList) {
        if (objectList == null) {
            return null;
        }

        ArrayList<CharSequence> list = new ArrayList<>();
        if (objectList.isEmpty()) {
            return list;
        }
        for (T objectItem : objectList) {
            if (objectItem == null) {
                list.add(null);
            }
            else {
                String json =
                        (objectItem instanceof Enum)
                                ? ((Enum)objectItem).name()
                                : JsonUtils.toJson(objectItem);
                list.add(json);
            }
        }
        return list;
    }

    /**
     * Returns a new bundle holding the JSON under "userChat", which getUserChatFromBundle reads. A
     * null userChat gives an empty bundle.
     */
    public static Bundle userChatToBundle(UserChat userChat) {
        Bundle bundle = new Bundle();
        addUserChatToBundle(bundle, userChat);
        return bundle;
    }

}
