/*
 * Draws a user's badges into Android views and answers simple questions about badge sets.
 * drawBadges adds one styled label per badge entry to a ViewGroup. It uses getDisplayName for the
 * text, prepareBadgeStyle for the colours and getBadgeDetails to decide whether tapping the label
 * opens a dialog. drawMyLastBadgeIcon reads the current user's badge list once from Firebase and
 * loads icons into an ImageView, while drawProfileBadge adds a fixed rate icon that opens an
 * explanation dialog. BadgeHolder binds one badge stash entry to a RecyclerView row and swaps in
 * verification data for a "KYC" badge when the current user is verified.
 */
package co.fenlafen.android.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.dialogs.RewardDetailsDialogFragment;
import co.fenlafen.android.model.Badges;
import co.fenlafen.android.model.HasBadges;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.profile.BaseProfileActivity;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.MediaView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.apache.commons.lang3.StringUtils;

public class BadgesUtils {

    /**
     * Returns without adding anything when badges is null, or its stash is null or empty, and
     * skips entries whose info is null. Labels follow the iteration order of the stash's values().
     * The group is not cleared first, so each call appends a further set of labels.
     */
    public static void drawBadges(@NonNull ViewGroup viewGroup, @Nullable Badges badges) {
        if (badges == null || badges.getStash() == null || badges.getStash()
                .isEmpty()) {
            return;
        }

        final Context context = viewGroup.getContext();

        for (Badges.BadgeStash entry : badges.getStash()
                .values()) {
            if (entry.getInfo() == null) {
                continue;
            }

            final TextView tv = ViewUtils.prepareLabelTv(viewGroup, ViewUtils.LabelStyle.BADGE);

            // The label is added to the group before it is styled; prepareBadgeStyle recolours
            // whatever background drawable the BADGE label style gave it.
            viewGroup.addView(tv);

            // Only OFFICIAL and REQUEST_OFFICIAL_RESPONSE labels are in capitals, and they are
            // also the two types whose text comes from fixed string resources.
            tv.setAllCaps(entry.getType() == Badges.BadgeType.OFFICIAL || entry
                    .getType() == Badges.BadgeType.REQUEST_OFFICIAL_RESPONSE);
            tv.setText(getDisplayName(context, entry.getType(), entry.getInfo()
                    .getLabel()));

            prepareBadgeStyle(context, tv, entry.getType());

            // Details are looked up from the info's code string, not from entry.getType(). Only a
            // code that maps to OFFICIAL or REQUEST_OFFICIAL_RESPONSE yields text, so only those
            // labels become clickable.
            final String details = getBadgeDetails(context, entry.getInfo());
            if (!TextUtils.isEmpty(details)) {
                tv.setOnClickListener(view ->
                        new MaterialDialog.Builder(viewGroup.getContext())
                                .title(R.string.badge_story_title)
                                .content(ObjectUtil.firstNonNull(details,
                                        context.getString(R.string.badge_story_title)))
                                .positiveText(android.R.string.ok)
                                .build()
                                .show());
            }
        }
    }

    /**
     * Reads the current user's badge list with a single-value listener, so later changes are not
     * picked up. Each child with a non-empty icon starts a load into the same target, so the last
     * qualifying child in snapshot order is the final load requested.
     */
    public static void drawMyLastBadgeIcon(ImageView target) {
        Services.get()
                .getUserService()
                .getUserBadgesListsRef(
                        Services.get()
                                .getUserService()
                                .getMyUser()
                                .getId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
            // On cancellation the target keeps whatever image it already had.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Nothing
            }

            @Override
            public void onDataChange(@NonNull DataSnapshot dataIn) {
                // An empty list leaves the target untouched.
                if (dataIn.getChildrenCount() == 0) {
                    return;
                }

                if (target != null) {
                    for (DataSnapshot entry : dataIn.getChildren()) {
                        Badges.BadgeStash bg = DataUtils.getValue(entry, Badges.BadgeStash.class);
                        if (bg != null && bg.getInfo() != null && !StringUtils.isEmpty(bg.getInfo()
                                .getIcon())) {
                            ViewUtils.loadImage(target, bg.getInfo()
                                    .getIcon(), R.drawable.place_badges);
                            // The tint is cleared after each load, so the badge icon shows its own
                            // colours instead of any tint already set on the view.
                            ImageViewCompat.setImageTintList(target, null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Inflates without attaching and then adds the view explicitly, so exactly one icon is added
     * per call. The icon and its tint are fixed, and the tap dialog repeats the same icon and tint
     * with the story title and the official-badge message.
     */
    public static void drawProfileBadge(@NonNull final LinearLayout badgePlaceHolder) {
        ImageView top = (ImageView) LayoutInflater.from(badgePlaceHolder.getContext()).inflate(R.layout.profile_badge_imv, badgePlaceHolder, false);

        badgePlaceHolder.addView(top);

        top.setBackgroundColor(ContextCompat.getColor(badgePlaceHolder.getContext(), R.color.color_edge_blue_50op));
        top.setImageDrawable(ContextCompat.getDrawable(badgePlaceHolder.getContext(), R.drawable.ic_btn_rate));
        ImageViewCompat
                .setImageTintList(top, ColorStateList.valueOf(ContextCompat.getColor(badgePlaceHolder.getContext(), R.color.color_youkno_light_blue)));

        top.setOnClickListener(v -> {
            MaterialDialog dialog = new MaterialDialog.Builder(badgePlaceHolder.getContext())
                    .customView(R.layout.profile_badge_dialog_layout, false)
                    .build();

            View customView = dialog.getCustomView();

            // If the dialog has no custom view, it is still shown, just without the icon and
            // texts.
            if (customView != null) {
                ImageView icon = customView.findViewById(R.id.profile_badge_dialog_icon);
                icon.setImageDrawable(ContextCompat.getDrawable(badgePlaceHolder.getContext(), R.drawable.ic_btn_rate));
                ImageViewCompat
                        .setImageTintList(icon, ColorStateList.valueOf(ContextCompat.getColor(badgePlaceHolder.getContext(), R.color.color_youkno_light_blue)));

                ((TextView) customView.findViewById(R.id.profile_badge_dialog_title))
                        .setText(R.string.badge_story_title);
                ((TextView) customView.findViewById(R.id.profile_badge_dialog_message))
                        .setText(R.string.badge_details_official);
            }

            dialog.show();

        });
    }

    /**
     * Package-visible wrapper over the private isVerified check, used by BadgeHolder.
     */
    static boolean isUserVerified(@Nullable UserData userData) {
        return isVerified(userData);
    }

    /**
     * Maps the info's code through BadgeType.asEnum. COUNTRY, CUSTOM and any constant without a
     * case fall through to null, so only the two official types produce a message.
     */
    private static String getBadgeDetails(Context context, Badges.BadgeInfo badgeInfo) {
        switch (Badges.BadgeType.asEnum(badgeInfo.getCode())) {
            case COUNTRY:
                return null;
            case OFFICIAL:
                return context.getString(R.string.badge_details_official);
            case CUSTOM:
                return null;
            case REQUEST_OFFICIAL_RESPONSE:
                return context.getString(R.string.badge_details_request_official_response);
        }

        return null;
    }

    /**
     * A null type yields null. OFFICIAL and REQUEST_OFFICIAL_RESPONSE use fixed resource labels,
     * and every other type passes defaultName through; for example, a COUNTRY badge shows its own
     * label.
     */
    public static String getDisplayName(Context context, Badges.BadgeType type,
                                        String defaultName) {
        if (type == null) {
            return null;
        }

        switch (type) {
            case COUNTRY:
                return defaultName;

            case OFFICIAL:
                return context.getString(R.string.lbl_official);

            case CUSTOM:
                return defaultName;

            case REQUEST_OFFICIAL_RESPONSE:
                return context.getString(R.string.request_official);

            default:
                return defaultName;
        }
    }

    /**
     * Null-safe form of Badges.hasBadge: false when there are no badges.
     */
    public static boolean containsType(@Nullable Badges badges, @NonNull Badges.BadgeType type) {
        return badges != null && badges.hasBadge(type);
    }

    /**
     * True only when the object, its badges and its stash all exist and the stash has at least one
     * entry; this is the same condition under which drawBadges draws anything.
     */
    public static boolean hasBadges(@Nullable HasBadges hasBadges) {
        return (hasBadges != null &&
                hasBadges.getBadges() != null &&
                hasBadges.getBadges().getStash() != null &&
                !hasBadges.getBadges().getStash().isEmpty());
    }

    /**
     * True only when user data and its own user record exist and the reputation type equals
     * VERIFIED.
     */
    private static boolean isVerified(@Nullable UserData userData) {
        return (userData != null &&
                userData.getMyself() != null &&
                userData.getMyself().getReputationAsData().getType() == User.ReputationType.VERIFIED);
    }

    /**
     * OFFICIAL uses white on orange, REQUEST_OFFICIAL_RESPONSE white on red, COUNTRY black on
     * yellow and CUSTOM black on grey; a type without a case returns early and leaves the label
     * unchanged. The existing background drawable is recoloured in place. A background that is not
     * a shape, gradient or colour drawable keeps its colour, and only the text colour changes.
     */
    private static void prepareBadgeStyle(Context context, TextView tv, Badges.BadgeType type) {
        int textColor;
        int backgroundColor;

        switch (type) {
            case OFFICIAL:
                textColor = ContextCompat.getColor(context, R.color.color_white);
                backgroundColor = ContextCompat.getColor(context, R.color.edge_orange);
                break;

            case REQUEST_OFFICIAL_RESPONSE:
                textColor = ContextCompat.getColor(context, R.color.color_white);
                backgroundColor = ContextCompat.getColor(context, R.color.edge_red);
                break;

            case COUNTRY:
                textColor = ContextCompat.getColor(context, R.color.color_black);
                backgroundColor = ContextCompat.getColor(context, R.color.edge_yellow);
                break;

            case CUSTOM:
                textColor = ContextCompat.getColor(context, R.color.color_black);
                backgroundColor = ContextCompat.getColor(context, R.color.edge_grey);
                break;

            default:
                return;
        }

        tv.setTextColor(textColor);
        Drawable background = tv.getBackground();

        if (background instanceof ShapeDrawable) {
            ((ShapeDrawable) background).getPaint()
                    .setColor(backgroundColor);

        } else if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(backgroundColor);

        } else if (background instanceof ColorDrawable) {
            ((ColorDrawable) background).setColor(backgroundColor);
        }
    }

    /**
     * Looks up the four child views once when the row view is created, so populate can rebind
     * without searching the layout again.
     */
    public static class BadgeHolder extends RecyclerView.ViewHolder {
        private final MediaView mMediaView;
        private final TextView mLabelView;
        private final TextView mDescriptionView;
        private final TextView mInventoryCount;

        public BadgeHolder(View view) {
            super(view);
            mMediaView = view.findViewById(R.id.badge_icon);
            mLabelView = view.findViewById(R.id.badge_label);
            mDescriptionView = view.findViewById(R.id.badge_description);
            mInventoryCount = view.findViewById(R.id.badge_inventory_count);
        }

        public void populate(BaseActivity activity,
                             Badges.BadgeStash badge) {
            Badges.BadgeInfo badgeInfo = badge.getInfo();

            // For a "KYC" code (case-insensitive) when the current user is verified, the icon
            // becomes "rep:VERIFIED" and the description "VERIFIED". This changes the passed
            // BadgeInfo object itself, so the change also reaches the click dialog below.
            if ("KYC".equalsIgnoreCase(badgeInfo.getCode()) && isUserVerified(Services.get()
                    .getUserService()
                    .getMyUserDataOpt())) {
                User.ReputationType type = User.ReputationType.VERIFIED;
                badgeInfo.setIcon("rep:" + type.name());
                badgeInfo.setDescription(type.name());
            }

            mMediaView.populate(activity, badgeInfo.getIcon(), true);
            ViewUtils.populateOrHide(mLabelView, badgeInfo.getLabel());
            ViewUtils.populateOrHide(mDescriptionView, badgeInfo.getDescription());
            // The count is visible only when it is positive and the host is not a profile
            // activity; the text is set either way.
            mInventoryCount.setVisibility((badge.getCount() > 0 && !(activity instanceof BaseProfileActivity)) ? View.VISIBLE : View.GONE);
            mInventoryCount.setText(itemView.getContext()
                    .getString(R.string.lbl_inventory_frm, badge.getCount()));
            // A tap wraps the possibly modified info in a new Badge and opens the reward details
            // dialog for it.
            itemView.setOnClickListener(view -> {
                Badges.Badge b = new Badges.Badge();
                b.setInfo(badgeInfo);
                RewardDetailsDialogFragment.show(activity, Reward.valueOf(b));
            });
        }
    }
}
