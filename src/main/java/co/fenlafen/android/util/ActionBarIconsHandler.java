/*
 * Receives a list of action bar icon drawables through the service Consumer callback, keeps it,
 * and tints the whole list with one fixed color, passing the ignoreCustom flag on to IconsUtils
 * unchanged.
 */
package co.fenlafen.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import co.fenlafen.android.R;
import co.fenlafen.android.service.BaseService;

import java.util.List;

public class ActionBarIconsHandler implements BaseService.Consumer<List<Drawable>> {

	private final @ColorInt int defaultColor;
	private final boolean ignoreCustom;

	/**
	 * Null until accept runs, so refreshIconsColor called before then hands null to the tint
	 * helper.
	 */
	private List<Drawable> mIconDrawables;
	
	public ActionBarIconsHandler(@ColorInt int color, boolean ignoreCustom ) {
		this.defaultColor = color;
		this.ignoreCustom = ignoreCustom;
	}

	public ActionBarIconsHandler(Context context) {
		// This form reads the menu icon color resource and always passes false for ignoreCustom.
		this(ContextCompat.getColor(context, R.color.color_menu_icon), false);
	}
	
	@Override
	public void accept(@NonNull List<Drawable> mIconDrawables) {
		this.mIconDrawables = mIconDrawables;
		refreshIconsColor();
	}

	/**
	 * Can be called again later to reapply the same color to the stored list.
	 */
	public void refreshIconsColor() {
		IconsUtils.tintDrawables(mIconDrawables, this.defaultColor, this.ignoreCustom);
	}
}
