/*
 * Paints a drawable across a percentage of the view's width, anchored at the start or the end
 * edge. The values come from updateContent and take effect at the next draw.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ProgressViewBar extends View {

    private Drawable progressDrawable;
    private float percentage = 0.f;
    private boolean alignStart;

    public ProgressViewBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getWidth();
        // Capped at the full width with no minimum; e.g. width 300 at 40% fills 120.
        int lengthToFill = Math.min((int) (percentage * width / 100), width);

        Drawable drawable = progressDrawable;
        if (drawable != null) {
            // With alignStart the bar spans x 0 to 120 in that example; otherwise it hugs the end
            // edge, spanning 180 to 300.
            drawable.setBounds(alignStart ? 0 : width - lengthToFill, 0,
                    alignStart ? lengthToFill : width, getHeight());
            drawable.draw(canvas);
        }

        super.dispatchDraw(canvas);
    }

    public void updateContent(float percentage, @Nullable Drawable progressDrawable,
                              boolean alignStart) {
        this.progressDrawable = progressDrawable;
        this.percentage = percentage;
        this.alignStart = alignStart;
    }
}
