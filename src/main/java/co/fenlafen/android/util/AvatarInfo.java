/*
 * Describes how an avatar is drawn: its type, initials, text and background colors, and an
 * optional tinted icon. Builder decodes an avatar string through User.Avatar.valueOf and parses
 * its optional colors. resolve fills in the missing ones, and build makes the immutable result.
 * loadAvatarImage shows a fixed drawable for FAKE and UNDERCOVER types, an unknown-avatar icon
 * when there are no initials, and otherwise an oval TextDrawable. Static helpers add and detect
 * the "localres:" prefix and detect "avatar:" strings. Lombok @Data generates the getters, equals,
 * hashCode and toString.
 */
package co.fenlafen.android.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import co.fenlafen.android.R;
import co.fenlafen.android.model.User;

import com.mikepenz.iconics.IconicsDrawable;

import lombok.Data;

@Data
public class AvatarInfo {
    public static final boolean USE_ROUND_AVATAR = true;

    /**
     * newLocalResAvatar adds this prefix and getLocalResName strips it again.
     */
    public static final String LOCAL_RES_INDICATOR = "localres:";
    private final User.Avatar.AvatarType type;
    private final String initials;
    @ColorInt
    private final int foregroundColor;
    @ColorInt
    private final int backgroundColor;
    private final String iconName;
    @ColorInt
    private final int iconTint;

    /**
     * Colors are boxed so that null means "not given". build must follow resolve, because unboxing
     * a null color into the int constructor parameter throws NullPointerException.
     */
    public static class Builder {
        @ColorInt
        Integer iconTint;
        private final User.Avatar avatar;
        @ColorInt
        private Integer backgroundColor;
        @ColorInt
        private Integer foregroundColor;

        public Builder(@NonNull String avatarName) {
            avatar = User.Avatar.valueOf(avatarName, null);
            // resolve treats a null from parseColorOpt as a missing color.
            backgroundColor = IconsUtils.parseColorOpt(avatar.getBackgroundColor());
            foregroundColor = IconsUtils.parseColorOpt(avatar.getForegroundColor());
            iconTint = IconsUtils.parseColorOpt(avatar.getIconTint());
        }

        public AvatarInfo build() {
            return new AvatarInfo(avatar.getType(), avatar.getInitials(), foregroundColor,
                    backgroundColor, avatar.getIconName(), iconTint);
        }

        public Builder resolve(Context context) {
            if (backgroundColor == null) {
                backgroundColor = ContextCompat.getColor(context, R.color.edge_blue);
            }
            if (foregroundColor == null) {
                // Derived from the background color, which is why the background is resolved
                // first.
                int accentColorRes = ViewUtils.getTextColorRes(backgroundColor);
                foregroundColor = ContextCompat.getColor(context, accentColorRes);
            }
            // Applied whether the foreground color was given or defaulted.
            foregroundColor = ColorUtil.adjustAlpha(foregroundColor, 0.5f); //set default text transparency to 50%

            if (iconTint == null) {
                iconTint = Color.BLACK;
            }
            return this;
        }
    }

    public AvatarInfo(User.Avatar.AvatarType type, String initials, @ColorInt int foregroundColor,
                      @ColorInt int backgroundColor, String iconName, @ColorInt int iconTint) {
        this.type = type;
        this.initials = initials;
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.iconName = iconName;
        this.iconTint = iconTint;
    }

    /**
     * Group avatars bypass Builder: black text on light gray, white icon tint, and no icon name.
     */
    public static AvatarInfo newGroupAvatar(String initials) {
        return new AvatarInfo(User.Avatar.AvatarType.GROUP, initials, Color.BLACK, Color.LTGRAY, null, Color.WHITE);
    }

    public static String newLocalResAvatar(String resName) {
        return LOCAL_RES_INDICATOR + resName;
    }

    /**
     * Requires isLocalRes(key) to be true. "localres:ic_x" gives "ic_x", and a key shorter than
     * the prefix throws StringIndexOutOfBoundsException.
     */
    public static String getLocalResName(String key) {
        return key.substring(LOCAL_RES_INDICATOR.length());
    }

    public static boolean isAvatarUrl(String uri) {
        return  uri != null && uri.startsWith("avatar:");
    }

    public static boolean isLocalRes(String uri) {
        return  uri != null && uri.startsWith(LOCAL_RES_INDICATOR);
    }

    public static AvatarInfo parseAvatarUri(Context context, @NonNull String encoded) {
        AvatarInfo avatarInfo = new AvatarInfo.Builder(encoded)
                .resolve(context)
                .build();
        return avatarInfo;
    }

    /**
     * An icon is built only when iconName is set, tinted with iconTint. The initials are
     * upper-cased and drawn over the background color in an oval.
     */
    public TextDrawable createTextDrawable(Context context) {
        TextDrawable textDrawable = TextDrawable.builder(context)
                .beginConfig()
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .height(ViewGroup.LayoutParams.MATCH_PARENT)
                .icon(iconName != null ? new IconicsDrawable(context, iconName).color(iconTint) : null)
                .textColor(foregroundColor)
                .fontSize(0.5f)
                .toUpperCase()
                .shape(new OvalShape())
                .endConfig()
                .build(initials, backgroundColor);
        return textDrawable;
    }

    public void loadAvatarImage(ImageView iv) {
        // Stays 0 on the text path, so setImageResource(0) clears the foreground image and the
        // background text drawable shows through.
        int imageRes = 0;
        switch (type) {
            case FAKE:
                imageRes = R.drawable.fake_avatar;
                break;
            case UNDERCOVER:
                imageRes = R.drawable.anonymous_avatar;
                break;
            default:
                // Only the text path sets a background; the other paths keep whatever background
                // the view already had.
                if (initials == null) {
                    imageRes = IconsUtils.getIcUnknownAvatar();
                } else {
                    Drawable textDrawable = createTextDrawable(iv.getContext());
                    iv.setBackground(textDrawable);
                }
        }
        iv.setImageResource(imageRes);
    }
}
