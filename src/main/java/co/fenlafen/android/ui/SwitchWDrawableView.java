/*
 * A compound view that inflates a layout with a label, an optional icon and a switch, taking the
 * label text and the icon name from XML attributes. Tapping the label toggles the switch. The
 * checked state and the change listener pass straight through to the switch. The icon is hidden
 * when no icon name is given or when a null click listener is set.
 */
package co.fenlafen.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import co.fenlafen.android.R;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;

public class SwitchWDrawableView extends LinearLayout {

    private IconicsImageView mIconView;
    private SwitchCompat mCheckMark;

    public SwitchWDrawableView(Context context) {
        super(context);
        init(null, 0);
    }

    public SwitchWDrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SwitchWDrawableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Each constructor ends here. The layout is inflated into this view first, so every
     * findViewById below can find its child.
     */
    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.switch_w_drawable_layout, this);

        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.SwitchWDrawableView, 0, 0);

        final String text = a.getString(R.styleable.SwitchWDrawableView_switchview_text);
        TextView tv = findViewById(R.id.switch_text);
        tv.setText(text);
        // The lambda reads mCheckMark only when clicked, so it works even though mCheckMark is
        // assigned at the end of init.
        tv.setOnClickListener(view -> mCheckMark.setChecked(!mCheckMark.isChecked()));


        String iconName = a.getString(R.styleable.SwitchWDrawableView_switchview_icon);
        mIconView = findViewById(R.id.switch_drawable);
        // An empty or missing icon name hides the icon view; otherwise the Iconics library turns
        // the name into a drawable.
        if (TextUtils.isEmpty(iconName)) {
            mIconView.setVisibility(View.GONE);
        } else {
            mIconView.setIcon(new IconicsDrawable(getContext(), iconName));
        }
        // The TypedArray is recycled once both attributes have been read, as the framework
        // requires.
        a.recycle();

        mCheckMark = findViewById(R.id.switch_toggle);
    }

    public boolean isChecked() {
        return mCheckMark.isChecked();
    }

    public void setChecked(boolean checked) {
        mCheckMark.setChecked(checked);
    }

    /**
     * A non-null listener shows the icon again, even if init hid it because no icon name was
     * given.
     */
    public void setIconClickListener(@Nullable OnClickListener listener) {
        if (listener == null) {
            mIconView.setVisibility(GONE);
        } else {
            mIconView.setVisibility(VISIBLE);
            mIconView.setOnClickListener(listener);
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mCheckMark.setOnCheckedChangeListener(listener);
    }
}
