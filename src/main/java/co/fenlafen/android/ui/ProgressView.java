/*
 * Draws a horizontal row with a label and an optional icon over a background bar whose length
 * follows a percentage. updateContent sets the percentage and bar drawable used at the next draw.
 * setMinWidthInDp keeps a visible stub even for very low values.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import co.fenlafen.android.R;

public class ProgressView extends LinearLayout {

	private final ImageView mCheckMark;
	private final TextView mProgressTextView;
	private int minWidth;

	private Drawable progressDrawable;
	private float percentage = 0.f;

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.progress_view_layout, this);

		mProgressTextView = findViewById(R.id.progress_tv);
		mCheckMark = findViewById(R.id.progress_checkmark);
		progressDrawable = ContextCompat.getDrawable(context, R.drawable.bg_grey_rect_rounded);

		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		int defaultPadding = getResources().getDimensionPixelSize(R.dimen.default_padding);
		setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int width = getWidth();
		// The fill is percentage of width, raised to minWidth and capped at width; e.g. width 400
		// at 25% fills 100, at 1% fills 4 unless minWidth is larger, and 150% is clamped to 400.
		int lengthToFill = Math.min(Math.max((int) (percentage * width / 100), minWidth), width);

		Drawable drawable = progressDrawable;
		// A null drawable draws no bar, but the children still draw.
		if (drawable != null) {
			drawable.setBounds(0, 0, lengthToFill, getHeight());
			drawable.draw(canvas);
		}

		// Children are drawn after the bar so the text and icon sit on top of it.
		super.dispatchDraw(canvas);
	}

	public void setIconStyle(IconStyle iconStyle) {
		// NONE returns early and leaves the icon as it was; it does not hide an icon shown
		// earlier.
		if (iconStyle == IconStyle.NONE) {
			return;
		}

		mCheckMark.setVisibility(VISIBLE);
		// RIGHT shows the check circle, any other non-NONE style shows the crossed circle, and
		// both get the same tint.
		int drawableId = iconStyle == IconStyle.RIGHT ?
				R.drawable.check_circle_outline_black_24 : R.drawable.highlight_off_black_24;
		mCheckMark.setImageDrawable(ContextCompat.getDrawable(getContext(), drawableId));
		DrawableCompat.setTint(mCheckMark.getDrawable(),
				ContextCompat.getColor(getContext(), R.color.color_black_60op));
	}

	public void setMinWidthInDp(int minWidthInDp) {
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		// Converts dp to pixels with rounding, e.g. 10dp at density 2.75 gives 27.5 + 0.5,
		// truncated to 28px.
		minWidth = (int) ((minWidthInDp * displayMetrics.density) + 0.5f);
	}

	public void setText(CharSequence charSequence) {
		mProgressTextView.setText(charSequence);
	}

	public void setTextColor(@ColorInt int textColor) {
		mProgressTextView.setTextColor(textColor);
	}

	/**
	 * Only stores the values and does not request a redraw; passing null drops the bar, replacing
	 * the default drawable loaded in the constructor.
	 */
	public void updateContent(float percentage, @Nullable Drawable progressDrawable) {
		this.progressDrawable = progressDrawable;
		this.percentage = percentage;
	}

	public enum IconStyle {
		NONE,
		RIGHT,
		WRONG
	}
}
