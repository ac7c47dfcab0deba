/*
 * Binds one comment row into a single TextView. The body, with an optional reward prefix, is
 * followed by the author name, an optional reputation badge and a short relative time, all joined
 * into one string. Spans on that string are placed by character offsets counted back from the end
 * of the name and badge. setComment stores the bounty, response and a weak activity reference,
 * which the long-press menu and onActionSelected use later. A long press opens an options dialog
 * whose choice goes to onActionSelected, and tapping the name opens the author's profile.
 */
package co.fenlafen.android.bounty;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.chat.ChatActivity;
import co.fenlafen.android.comment.CommentAction;
import co.fenlafen.android.comment.CommentMoreOptionsDialogFragment;
import co.fenlafen.android.comment.CreateCommentActivity;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.Comment;
import co.fenlafen.android.model.User;
import co.fenlafen.android.profile.BaseProfileActivity;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.RoundedBackgroundSpan;
import co.fenlafen.android.util.CurrencyUtils;
import co.fenlafen.android.util.DateUtil;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.ViewUtils;

import com.mikepenz.iconics.IconicsDrawable;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class CommentHolder extends RecyclerView.ViewHolder {

    private final TextView mCommentText;
    private Bounty mBounty;
    private BountyResponse mBountyResponse;
    /**
     * Held weakly so a recycled holder does not keep a finished activity alive; showMoreMenu
     * returns early once it has been cleared.
     */
    private WeakReference<BaseActivity> mActivityRef;

    public CommentHolder(View itemView) {
        super(itemView);
        mCommentText = itemView.findViewById(R.id.commentTv);
    }

    private void showMoreMenu(@NonNull final Comment comment) {
        if (mActivityRef.get() == null) {
            return;
        }

        CommentMoreOptionsDialogFragment fragment = CommentMoreOptionsDialogFragment.newInstance(comment);
        fragment.show(mActivityRef.get().getSupportFragmentManager(), fragment.getTag());
        fragment.setOptionListener((action, link) -> onActionSelected(mActivityRef.get(), action, comment));
    }

    /**
     * Dispatches a menu choice. DELETE removes the comment and then decrements the comment count
     * of the bounty or response it belongs to, but only if that object was bound in setComment.
     * MESSAGE opens a private chat with the displayed author about the bound bounty.
     */
    public void onActionSelected(@NonNull BaseActivity activity, @NonNull CommentAction action, @NonNull Comment comment) {
        switch (action) {
            case EDIT:
                CreateCommentActivity.navigate(activity, mBounty, comment);
                break;
            case DELETE:
                Services.get().getBountyService().deleteComment(comment);
                switch (comment.getEntityTypeAsEnum()) {
                    case BOUNTY:
                        if (mBounty != null) {
                            Services.get().getBountyService().decreaseCommentStat(mBounty);
                        }
                        break;
                    case RESPONSE:
                        if (mBountyResponse != null) {
                            Services.get().getResponseService().decreaseCommentStat(mBounty, mBountyResponse);
                        }
                        break;
                }
                break;
            case MESSAGE:
                User user = ViewUtils.getDisplayAuthor(comment);
                ChatActivity.navigateToBountyPrivateChat(activity, null, user, mBounty, null);
                break;
            case PROMOTE_AS_REPLY:
                Services.get().getBountyService().promoteComment(comment);
                break;
        }
    }

    public void setComment(@NonNull final Comment comment,
                           Bounty bounty,
                           BountyResponse response,
                           BaseActivity activity) {
        mActivityRef = new WeakReference<>(activity);
        mBounty = bounty;
        mBountyResponse = response;

        User user = ViewUtils.getDisplayAuthor(comment);
        // Trimmed, with a null name becoming empty, so nameLength below matches exactly the
        // characters appended.
        String userName = StringUtils.trimToEmpty(user.getName());

        String mainText = comment.getText();
        String rewardString = null;
        // The reward is formatted only when it is present and non-empty; otherwise rewardString
        // stays null and the text-only branch below is taken.
        if (comment.getReward() != null && !comment.getReward().isEmpty()) {
            rewardString = CurrencyUtils.formatReward(itemView.getContext(), comment.getReward());
        }
        // There are three outcomes. With no reward and no text, the placeholder string is used.
        // With a reward and no text, the reward alone is shown. With both, the result is reward
        // then text, so a reward R and text Nice give "R: Nice".
        if (TextUtils.isEmpty(rewardString)) {
            if (TextUtils.isEmpty(mainText)) {
                mainText = activity.getString(R.string.deafening_silence);
            }
        } else {
            if (TextUtils.isEmpty(mainText)) {
                mainText = rewardString;
            } else {
                mainText = String.format(Locale.getDefault(), "%s: %s", rewardString, mainText);
            }
        }

        StringBuilder builder = new StringBuilder(mainText);
        builder.append(" - ").append(userName);

        // prefixLength marks the end of the name, and later the end of the badge. Every span range
        // is derived backward from it. For example, "Hi - Ann" gives prefixLength 8 and nameLength
        // 3, so the name covers [5,8).
        int prefixLength = builder.length();
        int nameLength = userName.length();

        User.Reputation reputation = user.getReputationAsData();
        // A reputation with no type is handled as NONE, so the switch always matches a case.
        User.ReputationType reputationType = ObjectUtils.firstNonNull(reputation.getType(), User.ReputationType.NONE);
        String reputationText = null;
        int reputationIconRes = 0;
        int reputationBackgroundColor = 0;
        int reputationTextColor = 0;
        int reputationIconColor = 0;
        switch (reputationType) {
            case NONE:
                break;
            case PRO:
                reputationBackgroundColor = ContextCompat.getColor(itemView.getContext(), R.color.edge_grey);
                reputationTextColor = ContextCompat.getColor(itemView.getContext(), R.color.color_white);
                reputationText = itemView.getContext().getString(R.string.reputation_pro);
                break;
            case VIP:
                reputationBackgroundColor = ContextCompat.getColor(itemView.getContext(), R.color.edge_orange);
                reputationTextColor = ContextCompat.getColor(itemView.getContext(), R.color.color_white);
                reputationText = itemView.getContext().getString(R.string.reputation_vip);
                break;
            // VERIFIED and CUSTOM take their label from the reputation. A blank label becomes a
            // single space so there is still one character for an icon to replace. When no valid
            // custom color parses, CUSTOM falls back to white text and VERIFIED to the comment
            // color.
            case VERIFIED:
            case CUSTOM:
                reputationText = StringUtils.trimToEmpty(reputation.getText());
                if (StringUtils.isEmpty(reputationText)) {
                    reputationText = " ";
                }
                Integer reputationColor = IconsUtils.parseColorOpt(reputation.getColor());
                reputationTextColor = reputationColor != null
                        ? reputationColor
                        : ContextCompat.getColor(itemView.getContext(),
                        reputationType == User.ReputationType.CUSTOM ? R.color.color_white : R.color.comment_color);
                reputationIconColor = reputationColor != null
                        ? reputationColor
                        : ContextCompat.getColor(itemView.getContext(), R.color.comment_color);
                // Only CUSTOM gets a grey pill background. A VERIFIED reputation without its own
                // icon name falls back to the bundled verified drawable.
                if (reputationType == User.ReputationType.CUSTOM) {
                    reputationBackgroundColor = ContextCompat.getColor(itemView.getContext(), R.color.edge_grey);
                } else if (!reputation.isIconic()) {
                    reputationIconRes = R.drawable.ic_verified;
                }
                break;
        }

        // Every type except NONE assigns reputationText, so any non-NONE reputation adds a badge.
        boolean hasReputation = reputationText != null;
        if (hasReputation) {
            builder.append(" ").append(reputationText);
            // Both counters grow by the badge plus its leading space, so the clickable name span
            // also covers the badge. Continuing the example, a badge "PRO" makes prefixLength 12
            // and nameLength 7, giving a span of [5,12).
            prefixLength += reputationText.length() + 1;
            nameLength += reputationText.length() + 1;
        }

        // The bullet and time are appended after prefixLength, so no badge, icon or name span
        // reaches them.
        String displayText = builder
                .append(" \u2022 ")
                .append(DateUtil.getRelativeTimeToNowShort(itemView.getContext(), comment.getSentAt()))
                .toString();

        SpannableString spannableString = new SpannableString(displayText);
        if (hasReputation) {
            // The icon is sized to the text height so it lines up with the surrounding glyphs.
            int iconSize = (int) mCommentText.getTextSize();
            Drawable icon = null;
            if (reputation.isIconic()) {
                icon = new IconicsDrawable(itemView.getContext(), reputation.getIconName()).sizePx(iconSize);
            } else if (reputationIconRes != 0) {
                icon = ContextCompat.getDrawable(itemView.getContext(), reputationIconRes);
                if (icon != null) {
                    icon.setBounds(0, 0, iconSize, iconSize);
                }
            }
            if (icon != null) {
                if (reputationIconColor != 0) {
                    DrawableCompat.setTint(icon, reputationIconColor);
                }
                // The image replaces the last character of the badge. For a blank label that is
                // the placeholder space, so the icon stands alone.
                spannableString.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BASELINE), prefixLength - 1, prefixLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // A blank label, which is just the placeholder space, gets no background or color.
            if (StringUtils.isNotBlank(reputationText)) {
                // Badges with a background (PRO, VIP, CUSTOM) are drawn as a rounded pill with 2dp
                // padding. Those without one, such as VERIFIED, only get a text color.
                if (reputationBackgroundColor != 0) {
                    int textColor = reputationTextColor != 0
                            ? reputationTextColor
                            : ContextCompat.getColor(itemView.getContext(), R.color.comment_color);
                    int hPad = ViewUtils.dpToPx(itemView.getContext(), 2);
                    int vPad = hPad;
                    RoundedBackgroundSpan roundedBackgroundSpan = new RoundedBackgroundSpan(
                            reputationText, reputationBackgroundColor, textColor, hPad, vPad);
                    // The range [prefixLength - label length, prefixLength) covers exactly the
                    // badge text and not its leading space.
                    spannableString.setSpan(roundedBackgroundSpan, prefixLength - reputationText.length(), prefixLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (reputationTextColor != 0) {
                    spannableString.setSpan(
                            new ForegroundColorSpan(reputationTextColor), prefixLength - reputationText.length(), prefixLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // Makes the name and any badge open the author's profile. The TextView still needs a
        // movement method for clickable spans to respond to taps, and none is set here.
        spannableString.setSpan(new UserClickableSpan(activity, user), prefixLength - nameLength, prefixLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mCommentText.setText(spannableString);
        // Returning true consumes the long press so no other click handling follows it.
        mCommentText.setOnLongClickListener((v) -> {
            showMoreMenu(comment);
            return true;
        });
    }

    /**
     * A static nested class, so the span holds the activity and author it was given rather than
     * the holder.
     */
    private static class UserClickableSpan extends ClickableSpan {

        final BaseActivity activity;
        final User author;

        public UserClickableSpan(BaseActivity activity, User user) {
            this.activity = activity;
            this.author = user;
        }

        @Override
        public void onClick(@NonNull View widget) {
            BaseProfileActivity.navigate(activity, null, author);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Does not call super, so neither the default underline nor the link color is applied,
            // and the name is drawn in the normal text paint.
            ds.setUnderlineText(false);
        }
    }

}
