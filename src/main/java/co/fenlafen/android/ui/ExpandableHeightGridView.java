/*
 * A GridView that measures itself to the full height of all its rows instead of the height its
 * parent offers, then stores that height in its own layout params.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {
    public ExpandableHeightGridView(Context context) {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure with the largest possible height so every row is shown
        int expandSpec = MeasureSpec.makeMeasureSpec(16777215, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        // The parent's width spec is passed through unchanged, and writing the measured height
        // into the layout params keeps that height for the parent's later layout passes.
        params.height = getMeasuredHeight();
    }
}
