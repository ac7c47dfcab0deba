/*
 * Builds one control for a response action inside a given container and wires it to a listener.
 * The constructor inflates either a full button layout or an icon-and-text layout, depending on
 * the action's isButton flag, and adds it to the container. As a result, only the fields for that
 * kind of control are non-null. setup then fills in the label, icon, tint and click handler for
 * the action. Each click passes the action, bounty and response to the listener's
 * onActionSelected. draw creates the control and runs setup in that order.
 */
package co.fenlafen.android.response;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.PointCurrency;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.ResCache;
import co.fenlafen.android.util.PointsUtils;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

public class ResponseActionButton {

    /**
     * Null for icon-and-text actions. It is set only when the action's isButton is true.
     */
    final Button btn;

    /**
     * These four fields are null for button actions. They are set only for the icon-and-text
     * layout.
     */
    private final View textsContainer;
    private final ImageView iconV;
    private final TextView mainTv;
    private final IconicsDrawable icon;

    private final ResCache res;

    @NonNull
    private final ResponseAction action;

    ResponseActionButton(ViewGroup container,
                         ResponseAction action,
                         ResCache res,
                         boolean response) {
        this.action = action;
        this.res = res;

        final Context ctx = container.getContext();
        final View content;
        if (action.isButton()) {
            btn = (Button) LayoutInflater.from(ctx).inflate(R.layout.main_button, container, false);
            content = btn;
            // Clearing the transformation method shows the label exactly as set, without the
            // button's default text transformation.
            btn.setTransformationMethod(null);

            textsContainer = null;
            iconV = null;
            mainTv = null;
            icon = null;
        } else {
            btn = null;
            content = LayoutInflater.from(ctx).inflate(R.layout.action_button, container, false);
            textsContainer = content;
            iconV = content.findViewById(R.id.action_btn_icn);
            mainTv = content.findViewById(R.id.action_btn_txt);
            // One icon drawable per control, sized from a dimension resource. setup reuses it by
            // assigning a glyph to it.
            icon = new IconicsDrawable(ctx).sizePx(ctx.getResources().getDimensionPixelSize(R.dimen.action_buttons_icon_size));
        }

        // The view is attached as soon as it is built, so it appears in the container even for
        // actions that setup leaves blank.
        container.addView(content);
    }

    /**
     * The created object is not kept. The click lambdas hold the references they need.
     */
    public static void draw(ViewGroup container,
                            ResponseAction action,
                            Bounty bounty,
                            BountyResponse bountyResponse,
                            ResCache res,
                            @NonNull BountyResponseActionListener responseActionListener,
                            boolean response) {
        final ResponseActionButton resBtn = new ResponseActionButton(container, action, res, response);
        resBtn.setup(container.getContext(),
                bounty,
                bountyResponse,
                responseActionListener);
    }

    /**
     * The parameter res is the response and hides the ResCache field of the same name, so colors
     * are read through this.res. Each case relies on the matching layout: RATE, COMMENT, BOOKMARK,
     * LIKE and CHANGE_OFFER use the icon fields, while EDIT, PUBLISH, DECLINE and APPROVE use btn.
     * Any other action leaves the inflated view empty with no click handler.
     */
    public void setup(Context ctx,
                      @NonNull Bounty bty,
                      @NonNull BountyResponse res,
                      @NonNull BountyResponseActionListener actionListener) {

        switch (action) {
            case RATE: {
                // Works out the current user's rating of this response from the response's rating
                // data. The result controls both the text shown and what a tap does.
                final PointCurrency myRating = Services.get().getUserService().getMyRating(res.getRating());
                icon.icon(GoogleMaterial.Icon.gmd_star);
                int tintColor;
                // STAR, STAR2 or STAR3 means the user has already rated, so the star rating is
                // shown in orange. Any other value shows the effective points from the response
                // and bounty ratings in green.
                switch (myRating) {
                    case STAR:
                    case STAR2:
                    case STAR3:
                        mainTv.setText(String.valueOf(PointsUtils.getStarRating(res.getRating())));
                        tintColor = this.res.mColorEdgeOrange;
                        break;
                    default:
                        mainTv.setText(String.valueOf(PointsUtils.getEffectiveStarPointsValue(res.getRating(), bty.getRating())));
                        tintColor = this.res.mEdgeGreenColor;
                        break;
                }
                // Already rated: just tell the user, otherwise open the rating action
                textsContainer.setOnClickListener(v -> {
                    // myRating is captured when setup runs, so a tap reflects the rating at draw
                    // time until the control is drawn again.
                    switch (myRating) {
                        case STAR:
                        case STAR2:
                        case STAR3: {
                            // The multiplier serves both as the plural quantity and as the number
                            // formatted into the text.
                            String stars = ctx.getResources().getQuantityString(R.plurals.lbl_stars_count, myRating.multiplier(), myRating.multiplier());
                            actionListener.getActivity().showMessage(ctx.getString(R.string.lbl_you_rated_this_frm, ctx.getString(R.string.lbl_response), stars));
                            break;
                        }
                        default:
                            actionListener.onActionSelected(ResponseAction.RATE, bty, res);
                            break;
                    }
                });
                iconV.setImageDrawable(icon);
                ImageViewCompat.setImageTintList(iconV, ColorStateList.valueOf(tintColor));
                break;
            }
            case COMMENT: {
                // Stats may be null, in which case the count stays 0.
                int commentCount = 0;
                if (res.getStats() != null) {
                    commentCount = res.getStats().getCommentCount();
                }
                // A count of 0 shows an empty label rather than "0"; for example, 3 comments show
                // "3".
                mainTv.setText(commentCount > 0 ? String.valueOf(commentCount) : "");
                Drawable drawable = ContextCompat.getDrawable(ctx, R.drawable.ic_mode_comment_black);
                // getDrawable can return null. Tinting is then skipped, and setImageDrawable(null)
                // leaves the icon blank.
                if (drawable != null) {
                    DrawableCompat.setTint(drawable, this.res.mEdgeGreenColor);
                }
                iconV.setImageDrawable(drawable);
                textsContainer.setOnClickListener(v -> actionListener.onActionSelected(ResponseAction.COMMENT, bty, res));
                break;
            }
            case BOOKMARK: {
                mainTv.setText(null);
                icon.icon(GoogleMaterial.Icon.gmd_bookmark_border);
                iconV.setImageDrawable(icon);
                // A favorited response is tinted orange and any other is tinted green. The outline
                // glyph is the same in both cases.
                ImageViewCompat.setImageTintList(iconV, ColorStateList.valueOf(res.isFavorite() ? this.res.mColorEdgeOrange : this.res.mEdgeGreenColor));
                textsContainer.setOnClickListener(v -> actionListener.onActionSelected(ResponseAction.BOOKMARK, bty, res));
                break;
            }
            case LIKE: {
                int likesCount = 0;
                if (res.getStats() != null) {
                    likesCount = res.getStats().getLikesCount();
                }
                mainTv.setText(likesCount > 0 ? String.valueOf(likesCount) : "");
                // A liked response gets the filled heart and orange tint; otherwise it gets the
                // outline heart and green tint.
                icon.icon(res.isLiked() ? GoogleMaterial.Icon.gmd_favorite : GoogleMaterial.Icon.gmd_favorite_border);
                iconV.setImageDrawable(icon);
                ImageViewCompat.setImageTintList(iconV, ColorStateList.valueOf(res.isLiked() ? this.res.mColorEdgeOrange : this.res.mEdgeGreenColor));
                textsContainer.setOnClickListener(v -> actionListener.onActionSelected(ResponseAction.LIKE, bty, res));
                break;
            }
            case CHANGE_OFFER: {
                // The label is lowercased with the default locale.
                mainTv.setText(ctx.getString(R.string.menu_change_offer).toLowerCase());
                icon.icon(GoogleMaterial.Icon.gmd_edit);
                iconV.setImageDrawable(icon);
                ImageViewCompat.setImageTintList(iconV, ColorStateList.valueOf(this.res.mEdgeGreenColor));
                textsContainer.setOnClickListener(v -> actionListener.onActionSelected(ResponseAction.EDIT, bty, res));
                break;
            }
            case EDIT:
                // Unlike DECLINE and APPROVE, EDIT and PUBLISH keep the layout's own text color.
                btn.setText(R.string.lbl_bounty_edit);
                btn.setBackgroundResource(R.drawable.bg_btn_bounty_action_secondary);
                btn.setOnClickListener(v -> actionListener.onActionSelected(ResponseAction.EDIT, bty, res));
                break;
            case PUBLISH:
                btn.setText(ctx.getString(R.string.menu_bounty_publish));
                btn.setBackgroundResource(R.drawable.bg_btn_bounty_action_primary);
                btn.setOnClickListener(v -> actionListener.onActionSelected(ResponseAction.PUBLISH, bty, res));
                break;
            case DECLINE:
                btn.setText(ctx.getString(R.string.decline));
                btn.setTextColor(this.res.mColorWhite);
                btn.setBackgroundResource(R.drawable.bg_btn_bounty_action_secondary);
                btn.setOnClickListener(v -> actionListener.onActionSelected(ResponseAction.DECLINE, bty, res));
                break;
            case APPROVE:
                btn.setText(ctx.getString(R.string.approve));
                btn.setTextColor(this.res.mColorWhite);
                btn.setBackgroundResource(R.drawable.bg_btn_bounty_action_primary);
                btn.setOnClickListener(v -> actionListener.onActionSelected(ResponseAction.APPROVE, bty, res));
                break;
            default:
                break;
        }
    }

}
