/*
 * Small working replacement of fabbutton's FabButton: a round button showing an icon, with a
 * progress ring around it (a turning arc while indeterminate, else the share done) that switches
 * to the "done" icon when the progress completes.
 */
package mbanje.kurt.fabbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Progress runs from 0 to 100.
 */
public class FabButton extends FrameLayout {

    private static final float MAX_PROGRESS = 100f;

    private final ImageView iconView;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private final float ringWidth;
    private Drawable icon;
    private Drawable doneIcon;
    private boolean indeterminate;
    private boolean showProgress;
    private float progress;

    public FabButton(Context context) {
        this(context, null);
    }

    public FabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // None of fabbutton's own view attributes are read; size and ring width are fixed, colours
        // follow the theme accent.
        setWillNotDraw(false);
        final float density = getResources().getDisplayMetrics().density;
        ringWidth = 4 * density;
        final int circleSize = Math.round(56 * density);

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        final GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(accentColor(context));
        iconView.setBackground(circle);
        final int margin = Math.round(ringWidth * 2);
        final LayoutParams params = new LayoutParams(circleSize, circleSize, Gravity.CENTER);
        params.setMargins(margin, margin, margin, margin);
        addView(iconView, params);

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setColor(accentColor(context));
    }

    private static int accentColor(Context context) {
        final TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return Color.rgb(33, 150, 243);
    }

    /**
     * @param icon     shown while the work runs
     * @param doneIcon shown once {@link #onProgressCompleted()} is called
     */
    public void setIcon(Drawable icon, Drawable doneIcon) {
        this.icon = icon;
        this.doneIcon = doneIcon;
        iconView.setImageDrawable(icon);
    }

    /**
     * With true the ring turns without showing a share; with false it shows the progress.
     */
    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        invalidate();
    }

    /**
     * Shows or hides the progress ring.
     */
    public void showProgress(boolean show) {
        this.showProgress = show;
        invalidate();
    }

    /**
     * @param progress from 0 to 100; reaching 100 completes the progress
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(MAX_PROGRESS, progress));
        if (this.progress >= MAX_PROGRESS) {
            onProgressCompleted();
        } else {
            invalidate();
        }
    }

    /**
     * Hides the ring and shows the done icon.
     */
    public void onProgressCompleted() {
        progress = MAX_PROGRESS;
        showProgress = false;
        indeterminate = false;
        if (doneIcon != null) {
            iconView.setImageDrawable(doneIcon);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!showProgress) {
            return;
        }
        final float half = ringWidth / 2f;
        ringRect.set(iconView.getLeft() - ringWidth - half, iconView.getTop() - ringWidth - half,
                iconView.getRight() + ringWidth + half, iconView.getBottom() + ringWidth + half);
        if (indeterminate) {
            // A quarter arc turning once every 1.2 seconds.
            final float start = (SystemClock.uptimeMillis() % 1200) * 360f / 1200f;
            canvas.drawArc(ringRect, start, 90f, false, ringPaint);
            postInvalidateOnAnimation();
        } else {
            canvas.drawArc(ringRect, -90f, progress * 360f / MAX_PROGRESS, false, ringPaint);
        }
    }
}
