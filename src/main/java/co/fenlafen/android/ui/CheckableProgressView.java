/*
 * Draws a row of an optional checkbox beside a ProgressView, styled either for a bounty funding
 * state or for a survey answer. Each public setProgressAndStyle overload maps its enum to a fixed
 * set of arguments for updateStyle. updateStyle shows or hides the checkbox, tints its check icon
 * or sets the progress icon, sets the text color, and either only sets a background or fills the
 * progress view with a percentage. A percentage of -1 means no progress bar. Checked state lives
 * only in the checkbox.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyUtils;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsCheckBox;

public class CheckableProgressView extends LinearLayout implements Checkable {

    private final IconicsCheckBox mCheckbox;
    private final ProgressView mProgressView;

    public CheckableProgressView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.checkable_progress_view, this);
        mCheckbox = findViewById(R.id.checkable_progress_checkbox);
        mProgressView = findViewById(R.id.checkable_progress_view);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * If checkable is true, the checkbox is shown with a 24dp check-box icon tinted with
     * checkColor and iconStyle is ignored. If it is false, the checkbox is GONE and checkColor is
     * ignored. checkColor is a color resource resolved here, while progressViewTextColor is
     * already a color value.
     */
    private void updateStyle(boolean checkable,
                             float percentageProgress,
                             ProgressView.IconStyle iconStyle,
                             @ColorRes int checkColor,
                             @ColorInt int progressViewTextColor,
                             @DrawableRes int backgroundDrawable) {
        mCheckbox.setVisibility(checkable ? VISIBLE : GONE);
        if (checkable) {
            mCheckbox.setCheckedIcon(new IconicsDrawable(getContext())
                .icon(GoogleMaterial.Icon.gmd_check_box)
                .color(ContextCompat.getColor(getContext(), checkColor))
                .sizeDp(24));
        } else {
            mProgressView.setIconStyle(iconStyle);
        }
        mProgressView.setTextColor(progressViewTextColor);
        // -1 is matched exactly; any other value, including 0, goes to updateContent. For example,
        // ACTIVE_NOT_PLEDGED passes -1 and gets only a background, while FAILED passes the
        // caller's percentage.
        if (percentageProgress == -1f) {
            mProgressView.setBackground(ContextCompat.getDrawable(getContext(), backgroundDrawable));
        } else {
            mProgressView.updateContent(percentageProgress,
                ContextCompat.getDrawable(getContext(), backgroundDrawable));
        }
        // Requests a redraw so the new background and colors appear without waiting for another
        // layout pass.
        invalidate();
    }

    @Override
    public boolean isChecked() {
        return mCheckbox.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        // Only the checkbox state changes, not the colors or background; call setProgressAndStyle
        // to restyle.
        mCheckbox.setChecked(checked);
    }

    public void setMinWidthInDp(int dp) {
        mProgressView.setMinWidthInDp(dp);
    }

    /**
     * Never shows the checkbox. ACTIVE_NOT_PLEDGED ignores percentage. Closed or failed states use
     * grey, active pledged uses orange, and the goal states use green. A state with no case leaves
     * the view as it was, and a null state throws when the switch reads it.
     */
    public void setProgressAndStyle(BountyUtils.FundingState state, float percentage,
                                    ResCache resCache) {
        switch (state) {
            case ACTIVE_NOT_PLEDGED:
                updateStyle(false, -1f, ProgressView.IconStyle.NONE, R.color.transparent,
                    resCache.mColorBlack60, R.drawable.bg_white_grey_stroke_rect_rounded_normal);
                break;
            case CLOSED_NOT_PLEDGED:
            case FAILED:
                updateStyle(false, percentage, ProgressView.IconStyle.NONE, R.color.transparent,
                        resCache.mColorBlack, R.drawable.bg_grey_rect_rounded);
                break;
            case ACTIVE_PLEDGED:
                updateStyle(false, percentage, ProgressView.IconStyle.NONE, R.color.transparent,
                        resCache.mColorBlack60, R.drawable.bg_orange_rect_rounded);
                break;
            case NO_MIN_GOAL:
            case MIN_GOAL_REACHED:
            case GOAL_REACHED:
                updateStyle(false, percentage, ProgressView.IconStyle.NONE, R.color.transparent,
                        resCache.mColorBlack, R.drawable.bg_green_rounded);
                break;
        }
    }

    /**
     * checked is passed as updateStyle's checkable argument, so it decides whether the checkbox is
     * shown, not whether it is ticked. Only RESULT_LEADING, RESULT and DISABLED_W_PROGRESS use
     * percentage; the rest pass -1. showIcon picks RIGHT or NONE except in the answer cases.
     */
    public void setProgressAndStyle(ResCache resCache, float percentage,
                                    SurveyDrawUtils.SurveyAnswerDisplayStyle style,
                                    boolean checked, boolean showIcon) {
        switch (style) {
            case UNCHECKED:
                updateStyle(checked, -1f,
                    showIcon ? ProgressView.IconStyle.RIGHT : ProgressView.IconStyle.NONE,
                    R.color.edge_orange, resCache.mColorBlack60,
                    R.drawable.bg_white_grey_stroke_rect_rounded);
                break;
            case ENABLED:
                updateStyle(checked, -1f,
                    showIcon ? ProgressView.IconStyle.RIGHT : ProgressView.IconStyle.NONE,
                    R.color.edge_orange, resCache.mEdgeGreenColor,
                    R.drawable.bg_white_green_stroke_rect_rounded);
                break;
            case CHECKED:
                updateStyle(checked, -1f,
                    showIcon ? ProgressView.IconStyle.RIGHT : ProgressView.IconStyle.NONE,
                    R.color.edge_orange, resCache.mColorBlack60, R.drawable.bg_grey_rect_rounded);
                break;
            case CHECKED_ALL:
                updateStyle(checked, -1f,
                    showIcon ? ProgressView.IconStyle.RIGHT : ProgressView.IconStyle.NONE,
                    R.color.edge_orange, resCache.mColorBlack60,
                    R.drawable.bg_orange_rect_rounded);
                break;
            // RESULT_LEADING and RESULT differ only in check tint and background, orange versus
            // grey, which marks the leading result.
            case RESULT_LEADING:
                updateStyle(checked, percentage,
                    showIcon ? ProgressView.IconStyle.RIGHT : ProgressView.IconStyle.NONE,
                    R.color.edge_orange, resCache.mColorBlack60,
                    R.drawable.bg_orange_rect_rounded);
                break;
            case RESULT:
                updateStyle(checked, percentage,
                    showIcon ? ProgressView.IconStyle.RIGHT : ProgressView.IconStyle.NONE,
                    R.color.edge_dark_grey, resCache.mColorBlack60, R.drawable.bg_grey_rect_rounded);
                break;
            // The three answer cases ignore showIcon. A checked right answer shows RIGHT, an
            // unchecked right answer shows no icon, and a checked wrong answer shows WRONG on red
            // instead of green.
            case CHECKED_RIGHT_ANSWER:
                updateStyle(checked, -1f, ProgressView.IconStyle.RIGHT,
                    R.color.transparent, resCache.mColorBlack60,
                    R.drawable.bg_green_rounded);
                break;
            case UNCHECKED_RIGHT_ANSWER:
                updateStyle(checked, -1f, ProgressView.IconStyle.NONE,
                    R.color.transparent, resCache.mColorBlack60,
                    R.drawable.bg_green_rounded);
                break;
            case CHECKED_WRONG_ANSWER:
                updateStyle(checked, -1f, ProgressView.IconStyle.WRONG,
                    R.color.transparent, resCache.mColorBlack60,
                    R.drawable.bg_red_rounded);
                break;
            case DISABLED:
                updateStyle(checked, -1f,
                    showIcon ? ProgressView.IconStyle.RIGHT : ProgressView.IconStyle.NONE,
                    R.color.edge_dark_grey, resCache.mColorBlack60,
                    R.drawable.bg_grey_rect_rounded);
                break;
            // Hides the checkbox whatever checked is, and draws percentage on orange.
            case DISABLED_W_PROGRESS:
                updateStyle(false, percentage, ProgressView.IconStyle.NONE,
                    R.color.edge_dark_grey, resCache.mColorBlack60,
                    R.drawable.bg_orange_rect_rounded);
                break;
        }
    }

    public void setText(final CharSequence charSequence) {
        mProgressView.setText(charSequence);
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
