/*
 * Immutable description of one bottom-sheet row. Its label is given as text or a string resource,
 * its icon as an icon-font name or a drawable resource, and text size and colour resources are
 * optional. Lombok's @Data generates getters, equals, hashCode and toString. The value -1 marks an
 * unset icon resource, text size or colour, and the view holder checks for it. The constructors
 * that take text set nameResId to 0, while buildFrom sets it to -1.
 */
package co.fenlafen.android.ui;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import lombok.Data;

@Data
public class BottomSheetOption {

  private final String name;
  @StringRes
  private final int nameResId;

  private final String icon ;
  @DrawableRes
  private final int iconResId;

  private final int textSizeResId;
  private final int textColorResId;

  public BottomSheetOption(int nameResId, int iconResId) {
    this.name = null;
    this.nameResId = nameResId;
    this.icon = null;
    this.iconResId = iconResId;
    this.textSizeResId = -1;
    this.textColorResId = -1;
  }

  public BottomSheetOption(int nameResId, String icon) {
    this.name = null;
    this.nameResId = nameResId;
    this.icon = icon;
    this.iconResId = -1;
    this.textSizeResId = -1;
    this.textColorResId = -1;
  }

  public BottomSheetOption(String name, String icon) {
    this.name = name;
    this.nameResId = 0;
    this.icon = icon;
    this.iconResId = -1;
    this.textSizeResId = -1;
    this.textColorResId = -1;
  }

  /**
   * Used for plain styled text rows: there is no icon, and size and colour come from the given
   * resources.
   */
  public BottomSheetOption(String name, @DimenRes int textSizeResId, @ColorRes int textColorResId) {
    this.name = name;
    this.nameResId = 0;
    this.icon = null;
    this.iconResId = -1;
    this.textSizeResId = textSizeResId;
    this.textColorResId = textColorResId;
  }

  /**
   * Full constructor; the caller supplies every field, including any -1 markers.
   */
  public BottomSheetOption(String name, int nameResId, String icon, int iconResId, int textSizeResId, int textColorResId) {
    this.name = name;
    this.nameResId = nameResId;
    this.icon = icon;
    this.iconResId = iconResId;
    this.textSizeResId = textSizeResId;
    this.textColorResId = textColorResId;
  }

  /**
   * Keeps the base option's icon and styling but replaces its label with already-resolved text, so
   * the string resource is no longer consulted.
   */
  public static BottomSheetOption buildFrom(String name, @NonNull BottomSheetOption baseOption) {
    return new BottomSheetOption(name, -1, baseOption.icon, baseOption.iconResId, baseOption.textSizeResId, baseOption.textColorResId);
  }


}
