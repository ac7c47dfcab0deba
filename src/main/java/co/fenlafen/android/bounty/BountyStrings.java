/*
 * Turns bounty types into localized labels and puts them into string resources. An instance holds
 * a context and a type and offers four formatters: two insert the type label and two insert the
 * response label, each either capitalized or lowercase. Static helpers map each type to its label,
 * giving a description label for four of the types when asked. They also build the
 * type-plus-friendly-ID text for a bounty or a response.
 */
package co.fenlafen.android.bounty;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.util.ViewUtils;

import org.apache.commons.lang3.StringUtils;

public class BountyStrings {
    private final Context context;
    private final Bounty.BountyType bountyType;

    public BountyStrings(Context context, Bounty.BountyType bountyType) {
        super();
        this.context = context;
        this.bountyType = bountyType;
    }

    /**
     * Each formatter passes exactly one argument, so res should be a format string with a single
     * placeholder for the label.
     */
    public String getStringResponseCap(@StringRes int res) {
        return context.getString(res, getResponseTypeCapitalized());
    }

    public String getStringResponse(@StringRes int res) {
        return context.getString(res, getResponseTypeLowercase());
    }

    public String getStringCap(@StringRes int res) {
        return context.getString(res, getBountyTypeCapitalized(context, bountyType));
    }

    public String getString(@StringRes int res) {
        return context.getString(res, getBountyTypeLowercase(context, bountyType));
    }

    public static String getBountyTypeCapitalized(Context context, Bounty.BountyType bountyType) {
        return StringUtils.capitalize(getBountyTypeAsText(context, bountyType));
    }

    public static String getBountyTypeLowercase(Context context, Bounty.BountyType bountyType) {
        // toLowerCase without a Locale uses the device's default locale.
        return getBountyTypeAsText(context, bountyType).toLowerCase();
    }

    public static String getBountyTypeAsText(Context context, Bounty.BountyType bountyType) {
        return getBountyTypeAsText(context, bountyType, false);
    }

    /**
     * A null type throws NullPointerException at the switch. forDescription only changes BUNDLE,
     * ALBUM, QUEST and TRIVIA, which then give the description label. Any type without a case,
     * such as TALENT_SEARCH or NONE, gives the generic bounty label.
     */
    public static String getBountyTypeAsText(Context context, Bounty.BountyType bountyType, boolean forDescription) {
        switch (bountyType) {
            case SURVEY: return context.getString(R.string.type_survey);
            case MATCH: return context.getString(R.string.type_match);
            case QUESTION: return context.getString(R.string.type_question);
            case THREAD: return context.getString(R.string.type_thread);
            case AUTOSUGGESTION: return context.getString(R.string.type_autosuggestion);
            case TMOB_COACHING: return context.getString(R.string.type_coaching);
            case TMOB_CHALLENGE: return context.getString(R.string.type_challenge);
            case PRODUCT: return context.getString(R.string.type_product);
            case NEWS: return context.getString(R.string.type_news);
            case BANNER: return context.getString(R.string.type_banner);
            case FUNDING: return context.getString(R.string.type_funding);
            case ORDER: return context.getString(R.string.type_order);
            case JOB: return context.getString(R.string.type_job);
            case MCQ: return context.getString(R.string.type_mcq);
            case BUNDLE: return context.getString(!forDescription ? R.string.type_bundle : R.string.lbl_description);
            case ALBUM: return context.getString(!forDescription ? R.string.type_album : R.string.lbl_description);
            case QUEST: return context.getString(!forDescription ? R.string.type_quest : R.string.lbl_description);
            case TRIVIA: return context.getString(!forDescription ? R.string.type_trivia : R.string.lbl_description);
            case SCORE: return context.getString(R.string.type_score);
            default: return context.getString(R.string.type_bounty);
        }
    }

    /**
     * Get bounty type and friendly ID as text.
     * @param context Context
     * @param bounty Bounty
     * @return bounty type and friendly ID as text
     */
    public static String getFriendlyId(Context context, @Nullable Bounty bounty) {
        // A null bounty passes a null ID to applyTo and falls back to the NONE type, which maps to
        // the generic bounty label.
        String friendlyIdWithMagicChars = ViewUtils.MagicChars.BOUNTY.applyTo(() -> bounty == null ? null : bounty.getFriendlyId());
        return context.getString(R.string.lbl_bounty_id, BountyStrings.getBountyTypeCapitalized(context, bounty == null ? Bounty.BountyType.NONE : bounty.getTypeAsEnum()),
                friendlyIdWithMagicChars);
    }

    /**
     * Get response label and short ID as text.
     * @param context Context
     * @param response Response
     * @return response label and short ID as text
     */
    public static String getFriendlyId(Context context, @Nullable BountyResponse response) {
        String friendlyIdWithMagicChars = ViewUtils.MagicChars.BOUNTY.applyTo(() -> response == null ? null : response.getShortId());
        // Uses the same lbl_bounty_id format as the bounty overload, with the capitalized response
        // label in the type slot.
        return context.getString(R.string.lbl_bounty_id, StringUtils.capitalize(context.getString(R.string.lbl_response)),
                friendlyIdWithMagicChars);
    }

    /**
     * Only TALENT_SEARCH calls its responses recommendations; every other type uses the response
     * label.
     */
    public String getResponseTypeLowercase() {
        switch (bountyType) {
            case TALENT_SEARCH:
                return context.getString(R.string.type_recommendation);
            default:
                return context.getString(R.string.type_response);
        }
    }

    /**
     * Only the first character is capitalized; a label starting with "r" becomes "R", and the rest
     * stays as it is.
     */
    public String getResponseTypeCapitalized() {
        return StringUtils.capitalize(getResponseTypeLowercase());
    }
}
