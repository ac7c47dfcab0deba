/*
 * Binds a BottomSheetOption to a row view by filling its label and icon and applying any size or
 * colour overrides, then marks the row visible and enabled.
 */
package co.fenlafen.android.ui;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import co.fenlafen.android.R;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;

public class BottomSheetOptionViewHolder {

  private final View view;
  private final IconicsImageView icon;
  private final TextView name;

  public BottomSheetOptionViewHolder(@NonNull View view) {
    this.view = view;
    icon = view.findViewById(R.id.option_icon);
    name = view.findViewById(R.id.option_name);
  }

  public void setEnabled(boolean enabled) {
    // Only the label is enabled or disabled; the icon and the row's click handling are left as
    // they are.
    name.setEnabled(enabled);
  }

  public void setOption(@NonNull BottomSheetOption option) {
    name.setText(option.getName());

    // Size and colour are applied only when not -1; otherwise the row keeps whatever its layout or
    // an earlier call set.
    if (option.getTextSizeResId() != -1) {
      name.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getContext().getResources().getDimension(option.getTextSizeResId()));
    }

    if (option.getTextColorResId() != -1) {
      name.setTextColor(ContextCompat.getColor(view.getContext(), option.getTextColorResId()));
    }

    // An icon-font name takes precedence over a drawable resource. With neither, the icon becomes
    // INVISIBLE, which unlike GONE keeps its space in the row.
    if (!TextUtils.isEmpty(option.getIcon())) {
      icon.setIcon(new IconicsDrawable(view.getContext(), option.getIcon()));
      icon.setVisibility(View.VISIBLE);
    } else if (option.getIconResId() == -1) {
      icon.setVisibility(View.INVISIBLE);
    } else {
      icon.setImageResource(option.getIconResId());
      icon.setScaleType(ImageView.ScaleType.CENTER);
      icon.setVisibility(View.VISIBLE);
    }

    // The row always ends visible and enabled, whatever earlier setVisible or setEnabled calls
    // did.
    setVisible(true);
    setEnabled(true);
  }

  public void setVisible(boolean visible) {
    view.setVisibility(visible ? View.VISIBLE : View.GONE);
  }
}
