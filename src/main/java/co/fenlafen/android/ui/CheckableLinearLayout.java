/*
 * Inflates item_connection_type into itself and acts as a checkable row whose checked state is the
 * visibility of its selection icon. setChecked updates the icon, the container background (green
 * or transparent) and the text color (white or black) together. isChecked reads the icon back, so
 * toggle works from what is on screen. The four colors are resolved once in the constructor.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import co.fenlafen.android.R;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
    private final TextView mTextView;
    private final ImageView mImageView;
    private final RelativeLayout mContainerView;
    private final int mCheckedColor;
    private final int mUncheckedColor;
    private final int mWhiteColor;
    private final int mBlackColor;

    public CheckableLinearLayout(Context context) {
        super(context);
        // Inflating with this as the root lets the findViewById calls below search inside the row.
        // An id absent from the layout leaves its field null, which isChecked and setChecked
        // allow.
        LayoutInflater.from(context).inflate(R.layout.item_connection_type, this);
        mTextView = findViewById(R.id.name);
        mImageView = findViewById(R.id.selected_icon);
        mContainerView = findViewById(R.id.option_container);
        mCheckedColor = ContextCompat.getColor(context, R.color.edge_green);
        mUncheckedColor = ContextCompat.getColor(context, android.R.color.transparent);
        mWhiteColor = ContextCompat.getColor(context, android.R.color.white);
        mBlackColor = ContextCompat.getColor(context, R.color.color_black);
    }

    @Override
    public boolean isChecked() {
        // No separate flag is kept, so anything else that shows or hides the icon also changes the
        // checked state. A null icon always reads as unchecked.
        return mImageView != null && mImageView.getVisibility() == VISIBLE;
    }

    @Override
    public void setChecked(boolean checked) {
        if (mImageView != null) {
            // INVISIBLE, unlike GONE, keeps the icon's space, so the row layout does not shift
            // when selection changes.
            mImageView.setVisibility(checked ? VISIBLE : INVISIBLE);
        }
        if (mContainerView != null) {
            mContainerView.setBackgroundColor(checked ? mCheckedColor : mUncheckedColor);
        }
        if (mTextView != null) {
            mTextView.setTextColor(checked ? mWhiteColor : mBlackColor);
        }
    }

    public void setName(String name) {
        // A null name keeps whatever text was shown before.
        if (name != null) {
            mTextView.setText(name);
        }
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
