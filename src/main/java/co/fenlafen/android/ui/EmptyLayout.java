/*
 * ScrollView that shows an empty-state panel made of an image, a title, a subtitle, a button and a
 * spacer view found after inflation. The overloads turn string ids into text, with -1 meaning
 * none, and all lead to the CharSequence version. That version makes the view visible, swaps in a
 * no-connection message when offline, fills or hides each text, and sizes the spacer to make room
 * for tall images and a bottom navigation bar. onFinishInflate must have run before any populate
 * or update call, since the child fields are set there.
 */
package co.fenlafen.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import co.fenlafen.android.R;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.ViewUtils;

public class EmptyLayout extends ScrollView {
    /**
     * Reference height, read from a bundled drawable when the view is built. Images taller than
     * this add an offset.
     */
    private final int DEFAULT_DRAWABLE_HEIGHT = ContextCompat.getDrawable(getContext(), R.drawable.es_account).getIntrinsicHeight();

    private ImageView imageView;
    private TextView title;
    private TextView subtitle;
    private Button button;
    private View correctionView;

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String getString(int id) {
        // -1 becomes null, which is passed on to populateOrHide for that view.
        return id != -1 ? getContext().getString(id) : null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        imageView = findViewById(R.id.image);
        title = findViewById(R.id.title);
        subtitle = findViewById(R.id.subtitle);
        button = findViewById(R.id.button);
        correctionView = findViewById(R.id.correction_view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // super still handles the event, but every touch is reported as unhandled so parents get a
        // chance to handle it.
        super.onTouchEvent(ev);
        return false;
    }

    public void populateEmptyListLayout(@DrawableRes int image, int titleString, int subtitleString, int buttonString, OnClickListener onClickListener, boolean requiresBottomNavOffset) {
        populateEmptyListLayout(image, getString(titleString), getString(subtitleString), getString(buttonString), onClickListener, requiresBottomNavOffset);
    }

    public void populateEmptyListLayout(@DrawableRes int image, int titleString, int subtitleString, boolean requiresBottomNavOffset) {
        // No button: the id -1 gives null text, and no listener is set.
        populateEmptyListLayout(image, titleString, subtitleString, -1, null, requiresBottomNavOffset);
    }

    public void populateEmptyListLayout(@DrawableRes int image, CharSequence title, CharSequence subtitle) {
        // No button, and the bottom navigation offset is always added.
        populateEmptyListLayout(image, title, subtitle, null, null, true);
    }

    public void populateEmptyListLayout(@DrawableRes int image, CharSequence title, CharSequence subtitle, CharSequence buttonTitle, OnClickListener onClickListener, boolean requiresBottomNavOffset) {
        // Set the view visible.
        this.setVisibility(VISIBLE);
        int offset = 0;
        
        // Replace the contents if we're offline.
        if (AppUtil.isNetworkNotAvailable(getContext())) {
            // When offline, the caller's image, title and subtitle are replaced and the button
            // text is cleared.
            image = R.drawable.es_connection;
            title = getContext().getString(R.string.empty_state_no_connection_title);
            subtitle = getContext().getString(R.string.empty_state_no_connection_subtitle);
            buttonTitle = null;
        }

        // Now set the drawable.
        Drawable drawable = image != 0 ? ContextCompat.getDrawable(getContext(), image) : null;
        imageView.setImageDrawable(drawable);

        // Populate everything else.
        ViewUtils.populateOrHide(this.title, title);
        ViewUtils.populateOrHide(this.subtitle, subtitle);
        ViewUtils.populateOrHide(button, buttonTitle);
        button.setOnClickListener(onClickListener);

        // Check if we need an offset for larger drawable images.
        int drawableHeight = (null == drawable) ? 0 : drawable.getIntrinsicHeight();
        if (drawableHeight > DEFAULT_DRAWABLE_HEIGHT) {
            // Example: with a default height of 200 and a drawable 300 tall, the offset is (300 -
            // 200) / 2 = 50.
            offset = (drawableHeight - DEFAULT_DRAWABLE_HEIGHT) / 2;
        }

        // And not to forget to correct the offset, if we require bottomNav
        if (requiresBottomNavOffset) {
            // The compound assignment truncates the float dimension into the int offset.
            offset += getResources().getDimension(R.dimen.bottom_navigation_height);
        }

        // Adjust the offset if necessary.
        if (0 != offset) {
            // When the offset is 0 the spacer height is left as is, so a height set by an earlier
            // call stays.
            correctionView.getLayoutParams().height = offset;
        }
    }

    public void updateSubtitle(String subtitle) {
        // Changes only the subtitle; the image, button and spacer are left as they are.
        ViewUtils.populateOrHide(this.subtitle, subtitle);
    }

    public void updateTitle(String title) {
        ViewUtils.populateOrHide(this.title, title);
    }
}
