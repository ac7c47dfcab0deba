/*
 * Decides which sections of the bounty creation screen are shown for the selected bounty UI type.
 * Each constant ties an optional settings feature, an enabled flag, an optional permission op and
 * a list of applicable types to the view ids that make up one section. setupFeatures walks every
 * constant, asks appliesTo whether the section applies, and hands the answer to updateVisibility.
 * updateVisibility looks up each view in the activity and sets it VISIBLE or GONE, with the
 * ATTACHMENTS section also filtering single icons by type. The activity's layout must already be
 * set, because views are found by id and ids that are not found are skipped.
 */
package co.fenlafen.android.bounty;

import android.view.View;

import androidx.annotation.IdRes;

import co.fenlafen.android.R;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.ui.BaseActivity;

import java.util.List;

/**
 * Constructor arguments in order are the settings feature or null, the enabled flag, the op or
 * null, the applicable type list, and then any number of view ids that are shown or hidden
 * together.
 */
public enum BountyUiFeature {
    DESCRIPTION_INFO_PRE(null, true, null,
            BountyUiType.only(BountyUiType.AUTOSUGGESTION),
            R.id.create_bounty_description_info_pre_tv),
    /**
     * Applies to every type except BANNER, because allExcept removes only that one type.
     */
    DESCRIPTION(null, true, null,
            BountyUiType.allExcept(BountyUiType.BANNER),
            R.id.create_bounty_description_et),
    DESCRIPTION_INFO_POST(null, true, null,
            BountyUiType.only(BountyUiType.AUTOSUGGESTION, BountyUiType.MCQ),
            R.id.create_bounty_description_info_post_tv),
    CATEGORY(null, true, null,
            BountyUiType.allExcept(BountyUiType.SURVEY, BountyUiType.ROLEPLAY),
            R.id.create_bounty_category_title,
            R.id.create_bounty_category_separator,
            R.id.create_bounty_category),
    /**
     * Listed for every type, but shouldDisplayViewResId filters its icons. For NEWS this leaves
     * the photo icon, the gallery icon and the layout visible, and for QUESTION every icon except
     * gallery.
     */
    ATTACHMENTS(BaseSettings.BountyFeature.ATTACHMENTS, true, null,
            BountyUiType.all(),
            R.id.add_attachments_photo_imv,
            R.id.add_attachments_video_imv,
            R.id.add_attachments_audio_imv,
            R.id.add_attachments_file_imv,
            R.id.add_attachments_gallery_imv,

            R.id.create_bounty_image_attachments_layout),
    /**
     * Needs the type to be in the list and OpManager to allow ATTACH_REWARD. Both checks must
     * pass.
     */
    REWARD(BaseSettings.BountyFeature.REWARD, true, Op.ATTACH_REWARD,
            BountyUiType.only(BountyUiType.TALENT_SEARCH, BountyUiType.RECOMMENDATION,
                    BountyUiType.CHALLENGE,
                    BountyUiType.SURVEY, BountyUiType.CHECKLIST, BountyUiType.MCQ,
                    BountyUiType.ROLEPLAY, BountyUiType.TRIVIA
            ),
            R.id.create_bounty_reward_container,
            R.id.create_bounty_reward_separator),
    REWARD_OPTIONAL(null, true, null,
            BountyUiType.only(BountyUiType.SURVEY, BountyUiType.CHECKLIST, BountyUiType.MCQ, BountyUiType.ROLEPLAY),
            0),
    REWARD_RECEIVERS(null, true, null,
            BountyUiType.only(BountyUiType.REALESTATE, BountyUiType.TALENT_SEARCH),
            R.id.create_bounty_reward_amount_receivers_spinner),
    PRICE(null, true, null,
            BountyUiType.only(BountyUiType.CLASSIFIED),
            R.id.create_bounty_price_container,
            R.id.create_bounty_price_separator),
    GOAL(null, true, null,
            BountyUiType.only(BountyUiType.FUNDING),
            R.id.create_bounty_goal_container,
            R.id.create_bounty_goal_separator,
            R.id.create_bounty_min_goal_container,
            R.id.create_bounty_min_goal_separator),
    /**
     * enabled is false, so appliesTo returns false even for CHALLENGE and these views always end
     * up GONE.
     */
    RATING_VALUE(null, false, null,
            BountyUiType.only(BountyUiType.CHALLENGE),
            R.id.create_bounty_rating_value_title,
            R.id.create_bounty_rating_value_title_separator,
            R.id.create_bounty_rating_value_container,
            R.id.create_bounty_rating_value_separator),
    EXPIRY_DATE(BaseSettings.BountyFeature.EXPIRY_DATE, true, null,
            BountyUiType.only(BountyUiType.AUTOSUGGESTION, BountyUiType.CHALLENGE, BountyUiType.SURVEY,
                    BountyUiType.BUNDLE, BountyUiType.FUNDING),
            R.id.create_bounty_expiry_title_tv,
            R.id.create_bounty_expiry_container,
            R.id.create_bounty_expiry_separator),
    DISTRIBUTION_AREA(null, true, null,
            BountyUiType.only(BountyUiType.TALENT_SEARCH, BountyUiType.RECOMMENDATION),
            R.id.create_bounty_distribution_area_title,
            R.id.create_bounty_distribution_target_area,
            R.id.create_bounty_distribution_exclude_area),
    /**
     * Hidden for the four excluded types, and hidden for every type when
     * CONTROL_BOUNTY_DISTRIBUTION is not allowed.
     */
    DIST_TARGET_GROUP(null, true, Op.CONTROL_BOUNTY_DISTRIBUTION,
            BountyUiType.allExcept(BountyUiType.CLASSIFIED, BountyUiType.AUTOSUGGESTION, BountyUiType.BANNER,
                    BountyUiType.TRIVIA),
            R.id.create_bounty_distribution_group_title,
            R.id.create_bounty_distribution_target_group_container,
            R.id.create_bounty_distribution_target_separator),
    /**
     * enabled is false, so the type list and the op are never reached and these views are always
     * GONE.
     */
    DIST_EXCLUDE_GROUP(null, false, Op.CONTROL_BOUNTY_DISTRIBUTION,
            BountyUiType.allExcept(BountyUiType.SCORE, BountyUiType.ROLEPLAY, BountyUiType.TRIVIA),
            R.id.create_bounty_distribution_exclude_group_container,
            R.id.create_bounty_distribution_exclude_separator),
    REQUEST_OFFICIAL_RESPONSE(BaseSettings.BountyFeature.REQUEST_OFFICIAL_RESPONSE, true,
            Op.REQUEST_ROR,
            BountyUiType.only(BountyUiType.QUESTION, BountyUiType.COACHING),
            R.id.create_bounty_request_badge_switch),
    CONTROL_ANONYMITY(BaseSettings.BountyFeature.CONTROL_ANONYMITY, true,
            Op.CTRL_IDENTITY,
            BountyUiType.allExcept(BountyUiType.SCORE, BountyUiType.CHECKLIST, BountyUiType.AUTOSUGGESTION,
                    BountyUiType.ROLEPLAY),
            R.id.create_bounty_control_anonymity_switch),
    CONTROL_RESPONSES_PRIVACY(BaseSettings.BountyFeature.CONTROL_RESPONSES_PRIVACY, true,
            null,
            BountyUiType.only(BountyUiType.CHALLENGE),
            R.id.create_bounty_control_responses_privacy),
    DISPLAY_IN(BaseSettings.BountyFeature.DISPLAY_IN, true, null,
            BountyUiType.allExcept(BountyUiType.CLASSIFIED, BountyUiType.AUTOSUGGESTION, BountyUiType.TRIVIA),
            R.id.create_bounty_show_in_title,
            R.id.create_bounty_show_in_container,
            R.id.create_bounty_show_in_separator),
    SCHEDULE_FOR(null, true, null,
            BountyUiType.all(),
            R.id.create_bounty_schedule_for_separator,
            R.id.create_bounty_schedule_for_container),
    POST_ON_BEHALF_OF(null, true, Op.CAN_GHOSTWRITE,
            BountyUiType.allExcept(BountyUiType.NEWS, BountyUiType.MATCH, BountyUiType.BANNER),
            R.id.create_bounty_post_for_separator,
            R.id.create_bounty_post_for_container),
    TIME_TO_RESPOND(null, true, null,
            BountyUiType.only(BountyUiType.MCQ),
            R.id.create_bounty_time_to_respond,
            R.id.create_bounty_time_to_respond_separator),
    TARGET_URL(null, true, null,
            BountyUiType.only(BountyUiType.NEWS, BountyUiType.BANNER),
            R.id.create_bounty_target_url_et),
    AUTO_CANCEL(null, true, null,
            BountyUiType.only(BountyUiType.FUNDING),
            R.id.create_bounty_auto_close),
    CHOICES(null, true, null,
            BountyUiType.only(BountyUiType.SURVEY, BountyUiType.MCQ, BountyUiType.CHECKLIST, BountyUiType.FUNDING),
            R.id.create_bounty_layout_choices),
    ;

    /**
     * Exposed only through getFeature; appliesTo does not consult it.
     */
    private final BaseSettings.BountyFeature feature;
    /**
     * When false, the section is hidden whatever the type or permission.
     */
    private final boolean enabled;
    private final Op op; // if non-null, also check against this op
    private final List<BountyUiType> types; // bounty types that this feature applies to; if null, applies to all
    /**
     * Every id here gets the same visibility, apart from the per-icon filter applied to
     * ATTACHMENTS.
     */
    private final int[] viewIds;

    BountyUiFeature(BaseSettings.BountyFeature feature, boolean enabled,
                    Op op,
                    List<BountyUiType> types,
                    @IdRes int... viewIds) {
        this.feature = feature;
        this.enabled = enabled;
        this.op = op;
        this.types = types;
        this.viewIds = viewIds;
    }

    /**
     * Every listed view that is found is set either VISIBLE or GONE, never left as it was. Calling
     * this again with a different type therefore fully redraws the sections without leftover state
     * from the previous type.
     */
    public static void setupFeatures(BaseActivity activity, BountyUiType uiBountyType) {
        for (BountyUiFeature feature : values()) {
            final boolean applies = feature.appliesTo(uiBountyType);
            feature.updateVisibility(activity, uiBountyType, applies);
        }
    }

    /**
     * Per-icon filter that only ATTACHMENTS uses. For BANNER with the video icon it returns false;
     * for QUESTION with the gallery icon it returns false; for QUESTION with the photo icon, or
     * any type with the attachments layout id, it returns true.
     */
    private boolean shouldDisplayViewResId(BountyUiType uiBountyType,@IdRes int viewResId) {
        if (this != ATTACHMENTS) {
            return true; // not attachments -> always display
        }

        boolean result = true;
        if (uiBountyType == BountyUiType.NEWS || uiBountyType == BountyUiType.BANNER) {
            if (   viewResId == R.id.add_attachments_video_imv
                || viewResId == R.id.add_attachments_audio_imv
                || viewResId == R.id.add_attachments_file_imv) {
                // for news/banner: exclude video, audio and file
                result = false;
            }
        } else if (viewResId == R.id.add_attachments_gallery_imv) { // exclude gallery
            result = false;
        }

        return result;
    }

    /**
     * Runs three checks in order and returns false at the first that fails: the enabled flag,
     * membership in the type list, then the op permission. A null list lets every type through,
     * but an empty list such as none() blocks every type.
     */
    public boolean appliesTo(BountyUiType type) {
        if (!enabled) {
            return false;
        }

        if (this.types != null && !this.types.contains(type)) {
            // types is set & type is not in types
            return false;
        }

        // The permission is asked each time this is called, so the result for the same type can
        // change when the allowed ops change.
        if (this.op != null && !OpManager.isAllowed(this.op)) {
            // op is set & op is not allowed
            return false;
        }

        return true;
    }

    public BaseSettings.BountyFeature getFeature() {
        return feature;
    }

    public Op getOp() {
        return op;
    }

    public List<BountyUiType> getTypes() {
        return types;
    }

    public int[] getViewIds() {
        return viewIds;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * applies is taken as a parameter rather than recomputed here, so setupFeatures decides it
     * once per constant. A view is VISIBLE only when applies is true and the per-icon filter also
     * returns true.
     */
    public void updateVisibility(BaseActivity activity, BountyUiType uiBountyType, boolean applies) {
        if (viewIds == null) {
            return;
        }

        for (int viewId : viewIds) {
            View view = activity.findViewById(viewId);
            // Ids that cannot be found in the activity are passed over without error, and the rest
            // of the loop still runs.
            if (view == null) {
                continue;
            }

            // && binds tighter than ?:, so this reads (applies && filter) ? VISIBLE : GONE. When
            // applies is false the filter is never called.
            int visibility = applies && shouldDisplayViewResId(uiBountyType, viewId) ? View.VISIBLE : View.GONE;
            view.setVisibility(visibility);
        }
    }
}
