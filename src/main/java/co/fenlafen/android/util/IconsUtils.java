/*
 * Themes Android views from a look-and-feel definition that is stored as JSON in the default
 * shared preferences. refreshLookAndFeel writes that definition and getLookAndFeelDef reads it
 * back on every decorate call. Action bar icon and background colours are read instead from the
 * live user settings in Services. Every colour string goes through parseColorOpt, so an empty or
 * unparseable value becomes null, and the caller then leaves that styling alone or uses a supplied
 * default. Remote background images are loaded by Glide into custom targets, with a colour as
 * placeholder and error drawable. Images that fit are tiled or centred, and larger ones are scaled
 * or cropped.
 */
package co.fenlafen.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.arch.core.util.Function;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import co.fenlafen.android.EdgeApplication;
import co.fenlafen.android.R;
import co.fenlafen.android.events.SettingsChangeEvent;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.LookAndFeelDef;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.model.User;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseUser;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class IconsUtils {

    /**
     * Chooses which background image decorateWindow loads: the chat background for CHAT, and the
     * general page background otherwise.
     */
    public enum PageType {
        DEFAULT,
        CHAT
    }

    public static void applyCustomLookAndFeel(@Nullable Activity activity,
            boolean lastViewIsTab, View... views) {
        // The three colours are parsed once up front and reused for every view. Any of them may be
        // null, and a null colour means that property is left unchanged.
        final LookAndFeelDef lookAndFeelDef = IconsUtils.getLookAndFeelDef(activity);
        Timber.i("decorateViews lookAndFeelDef %s", lookAndFeelDef);
        final Integer bkgndColor = IconsUtils.parseColorOpt(lookAndFeelDef.getBkgndColor());
        Integer headerColor = IconsUtils.parseColorOpt(lookAndFeelDef.getSectionHeaderColor());
        Integer headerBkgndColor = IconsUtils.parseColorOpt(
                lookAndFeelDef.getSectionHeaderBkgndColor());
        for (final View view : views) {
            if (view == null) {
                continue;
            }
            // EditText and Button are TextView subclasses, so they also take the header colour
            // here rather than a background colour.
            if (view instanceof TextView) {
                if(lastViewIsTab){
                    // In tab mode a configured tab label colour replaces the section header
                    // colour. Because headerColor is reassigned, the change also holds for every
                    // view that follows in the array.
                    headerColor = ObjectUtil.firstNonNull(IconsUtils.parseColorOpt(lookAndFeelDef.getTabLabelColor()), headerColor);
                }
                if (headerColor != null) {
                    final TextView textView = ((TextView) view);
                    textView.setTextColor(headerColor);
                    for (Drawable drawable : textView.getCompoundDrawables()) {
                        if (drawable == null) {
                            continue;
                        }
                        // SRC_IN keeps each compound drawable's shape but replaces its pixels with
                        // the header colour, so icons match the text colour.
                        drawable.setColorFilter(new PorterDuffColorFilter(headerColor, PorterDuff.Mode.SRC_IN));
                    }
                }
            } else if (view instanceof Spinner) {
                final SpinnerAdapter adapter = ((Spinner) view).getAdapter();
                // Only a CustomArrayAdapter can take colours. A spinner with any other adapter is
                // left unchanged.
                if (adapter instanceof CustomArrayAdapter) {
                    if (headerColor != null) {
                        ((CustomArrayAdapter) adapter).setTextColor(headerColor);
                    }
                    if (headerBkgndColor != null) {
                        ((CustomArrayAdapter) adapter).setBackgroundColor(headerBkgndColor);
                    }
                    ((CustomArrayAdapter) adapter).notifyDataSetChanged();
                }
            } else if (view instanceof TabLayout) {
                final TabLayout tabLayout = (TabLayout) view;
                // In tab mode the tab strip falls back to the page background when no section
                // header background is set. These reassignments also carry over to any later
                // views.
                if(lastViewIsTab){
                    headerBkgndColor = ObjectUtil.firstNonNull(headerBkgndColor, bkgndColor);
                    headerColor = ObjectUtil.firstNonNull(IconsUtils.parseColorOpt(lookAndFeelDef.getTabLabelColor()), headerColor);
                }
                if (headerBkgndColor != null) {
                    tabLayout.setBackgroundColor(headerBkgndColor);
                }
                if (headerColor != null) {
                    // Recolours the tabs that have custom TextView labels and installs a listener,
                    // so tabs selected later are recoloured too.
                    refreshTabLayoutDecorations(tabLayout, headerColor);
                }
                if (bkgndColor != null) {
                    // The selected-tab indicator uses the page background colour, not the header
                    // colour.
                    tabLayout.setSelectedTabIndicatorColor(bkgndColor);
                }
            }else if (bkgndColor != null) {
                view.setBackgroundColor(bkgndColor);
            }
        }
    }


    /**
     * Same as the main overload with tab mode off, so the tab label colour is never used and the
     * tab strip gets no background fallback.
     */
    public static void applyCustomLookAndFeel(@Nullable Activity activity, View... views) {
        IconsUtils.applyCustomLookAndFeel(activity, false, views);
    }

    /**
     * Get the title displayed
     *
     * @param screenTitle to get the tile from (if provided)
     * @return the title
     */
    @Nullable
    static CharSequence getActionBarTitle(@Nullable ActionBar actionBar,
            @Nullable TextView screenTitle) {
        // Package-visible wrapper around the private getScreenTitle. The anonymous Glide target
        // below calls it to re-read the title when the image arrives.
        return IconsUtils.getScreenTitle(actionBar, screenTitle);
    }

    /**
     * Apply the selected or unselected colour to a tab
     *
     * @param tab to set select color for
     * @param selectedColor to apply to the selected tab
     * @param unselectedColor apply to the unselected tab
     */
    static void applyTabSelectionColor(final TabLayout.Tab tab, @ColorInt final int selectedColor,
            @ColorInt final int unselectedColor) {
        // Package-visible wrapper around the private updateTabColor, called from the tab selection
        // listener created in refreshTabLayoutDecorations.
        IconsUtils.updateTabColor(tab, selectedColor, unselectedColor);
    }

    /**
     * Decorate the action bar with the custom background colour and image
     *
     * @param activity to displayed in
     * @param actionBar of the activity to be decorated
     * @param enforcedBkgnd to override (if set)
     * @param screenTitle of the activity to be decorated, used instead of the ActionBar title
     * when provided
     * @param customActionBar definition to apply style from
     * @param defaultToolbarBkgnd colour used when no custom background colour is set
     */
    public static void decorateActionBar(@Nullable final Activity activity,
            @Nullable final ActionBar actionBar, final int enforcedBkgnd,
            @Nullable final TextView screenTitle,
            @Nullable final BaseSettings.CustomActionBar customActionBar,
            @ColorInt final int defaultToolbarBkgnd) {
        if (activity == null || actionBar == null || customActionBar == null) {
            return;
        }
        // A value other than -1 means the caller already forced a background, so the custom action
        // bar styling is skipped entirely.
        if (enforcedBkgnd != -1) {
            Timber.d("decorateActionBar enforced bgk already set");
            return;
        }
        final CharSequence title = IconsUtils.getScreenTitle(actionBar, screenTitle);
        // An empty title picks the no-title image, which is later centred. A visible title picks
        // the normal image, which is later tiled.
        final boolean showNoTitleBkg = StringUtils.isEmpty(title);
        final String strUrl = showNoTitleBkg ? customActionBar.getNoTitleBkgndImage()
                : customActionBar.getBkgndImage();
        Timber.d("decorateActionBar title[%s] -> [%s]", title, customActionBar);
        final Integer bkgndColor = IconsUtils.parseColorOpt(customActionBar.getBkgndColor());
        // The optional custom colour is used as the Glide placeholder and error drawable, and as
        // the flat background when no image URI is available.
        final ColorDrawable fallback = bkgndColor == null ? null : new ColorDrawable(bkgndColor);
        Uri uri = null;
        try {
            uri = Uri.parse(strUrl);
        } catch (Exception e) {
            // If parsing throws, uri stays null and the method falls through to the plain colour
            // background below.
            Timber.d("decorateActionBar can't parse bkgnd image: %s", strUrl);
        }
        if (uri == null) {
            if (fallback != null) {
                actionBar.setBackgroundDrawable(fallback);
            } else {
                // With neither an image nor a custom colour, the caller's default toolbar colour
                // is applied so the bar never keeps a stale background.
                actionBar.setBackgroundDrawable(new ColorDrawable(defaultToolbarBkgnd));
            }
            return;
        }
        final int[] displaySpecs = ViewUtils.getDisplaySpecs(activity);
        final int screenWidth = displaySpecs[0];
        // Target size is the full screen width by the default action bar height. Larger bitmaps
        // are scaled down to it in onResourceReady.
        final int defaultHeight = ViewUtils.getDefaultActionBarHeight(activity);
        Timber.d("decorateActionBar uri %s : %sx%s", uri, screenWidth, defaultHeight);
        RequestBuilder<Bitmap> requestBuilder = Glide.with(activity).asBitmap().load(uri);
        if (fallback != null) {
            Timber.d("decorateActionBar has fallback %s", customActionBar.getBkgndColor());
            requestBuilder = requestBuilder.placeholder(fallback).error(fallback);
        }

        CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
            @Override
            public void onResourceReady(@NonNull Bitmap resource,
                    @Nullable Transition<? super Bitmap> transition) {
                // The load is asynchronous, so the title may have been set while it ran. Showing
                // the no-title image under a real title is avoided by re-checking here and giving
                // up.
                if (showNoTitleBkg && !StringUtils.isEmpty(
                        IconsUtils.getActionBarTitle(actionBar, screenTitle))) {
                    Timber.i("decorateActionBar title no longer empty, abort setting noTitleBkg");
                    return;
                }
                Timber.i("decorateActionBar onResourceReady w %s h %s target size w %s h %s",
                        resource.getWidth(), resource.getHeight(), screenWidth, defaultHeight);
                final BitmapDrawable img;
                // A bitmap that already fits, such as 200x100 on a 1080-wide screen with a 168 px
                // bar, is used as is. One that is too wide or too tall in either dimension goes
                // through BitmapUtil.resize.
                if (resource.getWidth() <= screenWidth && resource.getHeight() <= defaultHeight) {
                    img = new BitmapDrawable(activity.getResources(), resource);
                } else {
                    img = new BitmapDrawable(
                            activity.getResources(),
                            BitmapUtil.resize(resource, screenWidth, defaultHeight));
                    Timber.i("decorateActionBar resized from w %s h %s to w %s h %s",
                            resource.getWidth(), resource.getHeight(),
                            img.getIntrinsicWidth(), img.getIntrinsicHeight()
                    );
                }
                if (showNoTitleBkg) {
                    img.setGravity(Gravity.CENTER);
                } else {
                    img.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                }
                // The colour layer sits under the image in the LayerDrawable, so transparent or
                // untiled parts of the image show the custom colour, or the default toolbar colour
                // when none is set.
                final ShapeDrawable bkgndColorLayer = new ShapeDrawable();
                final Paint paint = bkgndColorLayer.getPaint();
                paint.setColor(bkgndColor == null ? defaultToolbarBkgnd : bkgndColor);
                final LayerDrawable layerDrawable = new LayerDrawable(
                        new Drawable[]{bkgndColorLayer, img});
                actionBar.setBackgroundDrawable(layerDrawable);
            }
        };
        requestBuilder.into(target);
    }

    public static void decorateNavBar(@Nullable final Activity activity,
            @Nullable final AHBottomNavigation navigation) {
        if (navigation == null) {
            return;
        }
        final LookAndFeelDef lookAndFeelDef = IconsUtils.getLookAndFeelDef(activity);
        final Integer bkgndColor = IconsUtils.parseColorOpt(lookAndFeelDef.getNavBarBkgndColor());
        if (bkgndColor != null) {
            Timber.i("decorateNavBar bkgndColor %s", bkgndColor);
            // Both the library's default background colour and the view's own background are set
            // to the same colour.
            navigation.setDefaultBackgroundColor(bkgndColor);
            navigation.setBackgroundColor(bkgndColor);
        }
        final Integer activeColorCode = IconsUtils.parseColorOpt(
                lookAndFeelDef.getNavBarActiveIconColor());
        final Integer defaultColorCode = IconsUtils.parseColorOpt(
                lookAndFeelDef.getNavBarIconColor());
        // With neither icon colour configured, the navigation keeps its existing accent and
        // inactive colours.
        if (activeColorCode == null && defaultColorCode == null) {
            return;
        }
        Timber.i("decorateNavBar activeColorCode %s defaultColorCode %s",
                lookAndFeelDef.getNavBarActiveIconColor(), lookAndFeelDef.getNavBarIconColor());
        final int inactiveColor;
        if (activeColorCode != null) {
            navigation.setAccentColor(activeColorCode);
            if (defaultColorCode != null) {
                inactiveColor = defaultColorCode;
            } else {
                // Only an active colour is set, so the inactive colour is that colour at half
                // alpha. For example, opaque 0xFF336699 gives 0x80336699.
                inactiveColor = IconsUtils.getInactiveColor(activeColorCode);
            }
        } else {
            // Only the normal icon colour is set, so it becomes the accent for the selected item
            // and its half-alpha version marks the others.
            navigation.setAccentColor(defaultColorCode);
            inactiveColor = IconsUtils.getInactiveColor(defaultColorCode);
        }
        navigation.setInactiveColor(inactiveColor);
    }

    /**
     * Apply the default page background theme
     *
     * @param context or activity with the rootView
     * @param rootView to be decorated
     */
    public static void decorateWindow(@NonNull final Activity context,
            @Nullable final Window rootView) {
        // Uses the general page background image rather than the chat one.
        decorateWindow(context, rootView, PageType.DEFAULT);
    }

    /**
     * Apply the default or chat page background theme
     *
     * @param context or activity with the rootView
     * @param rootView background to be decorated
     * @param type of the page
     */
    public static void decorateWindow(@NonNull final Activity context,
            @Nullable final Window rootView, @NonNull final PageType type) {
        if (rootView == null) {
            return;
        }
        final LookAndFeelDef lookAndFeelDef = IconsUtils.getLookAndFeelDef(context);
        final Integer bkgndColor = IconsUtils.parseColorOpt(lookAndFeelDef.getBkgndColor());
        if (bkgndColor != null) {
            Timber.i("decorateWindow colorCode %s", lookAndFeelDef.getBkgndColor());
            // The plain colour is applied right away, so the window has the themed colour while
            // any image loads and also when no image is configured.
            rootView.setBackgroundDrawable(new ColorDrawable(bkgndColor));
        }
        final String customBkgndUrl;
        switch (type) {
            case CHAT:
                customBkgndUrl = lookAndFeelDef.getChatBkgndImage();
                break;
            case DEFAULT:
            default:
                customBkgndUrl = lookAndFeelDef.getBkgndImage();
        }
        if (!TextUtils.isEmpty(customBkgndUrl)) {
            final int fallbackColor;
            if (bkgndColor != null) {
                fallbackColor = bkgndColor;
            } else {
                // Without a custom colour, the app's default background colour resource is used as
                // the Glide placeholder and error drawable.
                fallbackColor = ContextCompat.getColor(context, R.color.default_bkg_color);
            }
            final ColorDrawable fallback = new ColorDrawable(fallbackColor);
            RequestBuilder<Bitmap> requestBuilder = Glide.with(context)
                    .asBitmap()
                    .load(customBkgndUrl)
                    .error(fallback)
                    .placeholder(fallback);

            // The first two display spec values are compared with the bitmap's width and height to
            // choose between tiling and cropping.
            final int[] displaySpecs = ViewUtils.getDisplaySpecs(context);
            CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
                @Override
                public void onResourceReady(@NonNull Bitmap resource,
                        @Nullable Transition<? super Bitmap> transition) {
                    final BitmapDrawable img;
                    // A bitmap no larger than the display in both dimensions is repeated to fill
                    // the window. A larger one is centre-cropped to the display size so it is not
                    // shrunk and distorted.
                    if (resource.getWidth() <= displaySpecs[0]
                            && resource.getHeight() <= displaySpecs[1]) {
                        img = new BitmapDrawable(context.getResources(), resource);
                        Timber.i("decorateWindow tiling %s from w %s h %s", customBkgndUrl,
                                resource.getWidth(), resource.getHeight());
                        img.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    } else {
                        img = new BitmapDrawable(context.getResources(),
                                BitmapUtil.centerCrop(resource, displaySpecs[0], displaySpecs[1]));
                        Timber.i("decorateWindow cropping %s from w %s h %s to w %s h %s",
                                customBkgndUrl, resource.getWidth(), resource.getHeight(),
                                img.getIntrinsicWidth(), img.getIntrinsicHeight());
                    }
                    rootView.setBackgroundDrawable(img);
                }
            };
            requestBuilder.into(target);
        }
    }

    /**
     * Draw the splash logo, loading the custom one if configured
     *
     * @param splashLogo image to be re-drawn
     * @param defaultDrawableId fallback to if the URL image fails to load
     */
    private static void drawSplashLogo(@NonNull final ImageView splashLogo,
            @DrawableRes final int defaultDrawableId) {
        // The default logo is shown at once. Glide then swaps in the configured URL image, or
        // keeps the default as placeholder and on error.
        splashLogo.setImageResource(defaultDrawableId);
        final String logoUrl = getLookAndFeelDef(splashLogo.getContext()).getSplashLogoUrl();
        Glide.with(splashLogo)
                .load(logoUrl)
                .error(defaultDrawableId)
                .placeholder(defaultDrawableId)
                .into(splashLogo);
    }

    /**
     * Returns the Christmas drawable only when the stored mode is CHRISTMAS and that drawable has
     * real content. Otherwise it returns the default, so a blank Christmas resource never replaces
     * the normal one.
     */
    private static int getChristmasImage(final Context context,
            @DrawableRes final int christmasDrawableId, @DrawableRes final int defaultDrawableId) {
        if (IconsUtils.isChristmasMode()
                && !IconsUtils.isEmptyImage(context, christmasDrawableId)) {
            return christmasDrawableId;
        }
        return defaultDrawableId;
    }

    /**
     * Extract a custom action bar colour
     *
     * @param colorFunc Function to extract colour
     * @return colour if present, null otherwise
     */
    @ColorInt
    @Nullable
    public static Integer getCustomActionBarColor(
            Function<BaseSettings.CustomActionBar, String> colorFunc) {

        // Reads the live user settings, not the look-and-feel stored in preferences. A null action
        // bar definition, or a colour that is empty or fails to parse, gives null.
        final BaseSettings.CustomActionBar customActionBar =
                Services.get().getUserService().getSettings().getActionBar();
        return customActionBar != null ? parseColorOpt(colorFunc.apply(customActionBar))
                : null;
    }

    /**
     * Extract the custom action bar icons colour
     *
     * @return theme icon colour
     */
    @Nullable
    public static Integer getCustomActionBarIconsColor() {
        // The icon colour is what tintActionBarViews, tintDrawables and updateToolbarIconsColor
        // use to decide whether a custom tint applies.
        return IconsUtils.getCustomActionBarColor(BaseSettings.CustomActionBar::getIconColor);
    }

    @DrawableRes
    public static int getDefaultDrawerHeaderBkgnd(final Context context) {
        // If the drawer header resource is an empty image, the page header background is used in
        // its place. getDefaultPageHeaderBkgnd mirrors this the other way round.
        return isEmptyImage(context, R.drawable.drawer_header_bkg) ? R.drawable.page_header_bkg
                : R.drawable.drawer_header_bkg;
    }

    @DrawableRes
    public static int getDefaultPageHeaderBkgnd(final Context context) {
        // Falls back to the drawer header background when the page header resource is empty. If
        // both are empty, the empty drawer one is returned.
        return isEmptyImage(context, R.drawable.page_header_bkg)
                ? R.drawable.drawer_header_bkg : R.drawable.page_header_bkg;
    }

    public static int getIcUnknownAvatar() {
        return getIcUnknownAvatar(null);
    }

    /**
     * Company users get the company placeholder icon. A null user or any other kind gets the
     * generic avatar.
     */
    public static int getIcUnknownAvatar(@Nullable User u) {
        if(u!= null &&u.getKindAsEnum()== User.UserKind.COMPANY){
            return R.drawable.ic_unknown_company;
        }

        return R.drawable.ic_unknown_avatar;
    }

    @ColorInt
    public static int getInactiveColor(@ColorInt final int color) {
        // Only the alpha channel is halved and RGB is kept. Alpha 255 becomes Math.round(127.5) =
        // 128, and alpha 0 stays 0.
        final float ratio = 0.5f;
        return Color.argb(Math.round(Color.alpha(color) * ratio),
                Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int getIncomingIcon() {
        return R.drawable.es_incoming;
    }

    @NonNull
    private static LookAndFeelDef getLookAndFeelDef() {
        // Uses the application context so callers without a Context, such as isChristmasMode, can
        // still read the stored definition.
        return IconsUtils.getLookAndFeelDef(EdgeApplication.getInstance().getApplicationContext());
    }

    /**
     * Read the theme decoration from the shared preferences
     *
     * @return the theme to decorate app
     * @param context context used to access global shared preferences
     */
    @NonNull
    public static LookAndFeelDef getLookAndFeelDef(final Context context) {
        final String key;
        final String saved;
        // The JSON string is the one written by refreshLookAndFeel under the same key. A null
        // context or no saved value yields a fresh default LookAndFeelDef, so callers never get
        // null.
        if (context != null && (saved = PreferenceManager.getDefaultSharedPreferences(context)
                .getString((key = context.getString(R.string.key_look_and_feel_def)), null))
                != null) {
            Timber.i("getLookAndFeelDef [%s]", saved);
            return JsonUtils.fromJson(saved, LookAndFeelDef.class);
        }
        return new LookAndFeelDef();
    }

    /**
     * Get the effective title displayed to the user
     *
     * @param screenTitle to get the tile from (if provided)
     * @return the title
     */
    @Nullable
    private static CharSequence getScreenTitle(@Nullable ActionBar actionBar,
            @Nullable TextView screenTitle) {
        // An explicit screen title view takes priority over the ActionBar title, even when its
        // text is empty. Null is returned only when both are absent.
        return screenTitle != null ? screenTitle.getText()
                : actionBar != null ? actionBar.getTitle() : null;
    }

    /**
     * Get the launch bckgnd for the app
     *
     * @param context to access resources
     * @return the appropriate drawable-id
     */
    private static int getSplashBkg(final Context context) {
        // The context is not used, so the fixed startup background resource is always returned.
        return R.drawable.startup_bkg;
    }

    /**
     * Get the launch logo for the app
     *
     * @param context to access resources
     * @return the appropriate drawable-id
     */
    private static int getStartupLogo(final Context context) {
        // The context is not used, so the fixed startup logo resource is always returned.
        return R.drawable.startup_logo;
    }

    public static int getUnknownAvatar() {
        return R.drawable.unknown_avatar;
    }

    public static Uri getUserAvatar(Context context, User user) {
        String url = user.getAvatar();
        // When no avatar URL is set, a resource URI is built instead: the company icon for
        // companies, otherwise whatever getUriForUnknownAvatar gives for this user.
        if (url == null) {
            if(user.getKindAsEnum()== User.UserKind.COMPANY){
                return ViewUtils.getUriFromResId(context, R.drawable.ic_unknown_company);
            }

            return ViewUtils.getUriForUnknownAvatar(context, user);
        } else {
            return Uri.parse(url);
        }
    }

    public static Uri getUserAvatar(Context context, FirebaseUser user) {
        Uri url = user.getPhotoUrl();
        // A Firebase account with no photo gets the unknown-avatar URI built with no user, so the
        // company case here can't apply.
        if (url == null) {
            return ViewUtils.getUriForUnknownAvatar(context, null);
        } else {
            return url;
        }
    }

    /**
     * Whether the Christmas look and feel is active
     *
     * @return true if we are to decorate in default christmas theme, false otherwise
     */
    private static boolean isChristmasMode() {
        // Reads the mode from the stored definition through the application context, so it matches
        // what was last saved by refreshLookAndFeel.
        return IconsUtils.getLookAndFeelDef().getModeAsEnum()
                == LookAndFeelDef.LookAndFeelMode.CHRISTMAS;
    }

    public static boolean isEmptyImage(final Context context, @DrawableRes final int id) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds only fills outWidth and outHeight without allocating pixels, which
        // keeps this check cheap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), id, options);
        // A resource counts as empty when it is under 2 px in both dimensions, such as a 1x1
        // placeholder. A 1x100 strip is not empty.
        return options.outWidth < 2 && options.outHeight < 2;
    }

    /**
     * Parse a colour code, returning NULL when it is empty or invalid
     *
     * @param colorCode to be parsed to integer value
     * @return parsed colorCode or NULL
     */
    @ColorInt
    @Nullable
    public static Integer parseColorOpt(final String colorCode) {
        // Empty or null input returns null before parsing, so Color.parseColor is never called
        // with it.
        if (StringUtils.isEmpty(colorCode)) {
            return null;
        }
        try {
            // Accepts forms such as "#RRGGBB" and "#AARRGGBB". For example, "#FF0000" gives
            // 0xFFFF0000, while "#F00" throws and becomes null.
            return Color.parseColor(colorCode);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static void refreshLookAndFeel(final Context context, SettingsChangeEvent.Reason reason) {
        if (context == null) {
            Timber.e("refreshLookAndFeel failed, NULL context");
            return;
        }
        final LookAndFeelDef lookAndFeelDef;
        // On sign-out the stored definition is reset to defaults, so the next user does not
        // inherit the previous user's theme. Every other reason copies the current user's
        // settings.
        switch (reason) {
            case SIGN_OUT:
                lookAndFeelDef = new LookAndFeelDef();
                break;
            default:
                lookAndFeelDef = Services.get().getUserService().getSettings().getLookAndFeel();
        }
        final String json = JsonUtils.toJson(lookAndFeelDef);
        Timber.i("refreshLookAndFeel refresh: %s\n%s", reason, json);
        // apply() updates the in-memory preferences at once and writes to disk later, so a
        // getLookAndFeelDef call made right after this already sees the new JSON.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(context.getString(R.string.key_look_and_feel_def), json)
                .apply();
    }

    /**
     * Apply color-based custom tab styling.
     *
     * @param tabLayout to set tab listener for
     * @param selectedColor to use for tabs, can be NULL (only removes the previous listener)
     */
    private static void refreshTabLayoutDecorations(@Nullable final TabLayout tabLayout,
            @Nullable final Integer selectedColor) {
        if (tabLayout == null) {
            return;
        }
        // The previous listener is kept in a view tag and removed here, so repeated decoration
        // replaces the listener instead of adding one more handler on every call.
        final Object trackedListener = tabLayout.getTag(R.string.tagTabListener);
        if (trackedListener instanceof TabLayout.OnTabSelectedListener) {
            tabLayout.removeOnTabSelectedListener((TabLayout.OnTabSelectedListener) trackedListener);
        }
        if (selectedColor == null) {
            return;
        }

        // Unselected tabs use the selected colour at half alpha, the same rule decorateNavBar
        // uses.
        final int unselectedColor = IconsUtils.getInactiveColor(selectedColor);

        // The existing tabs are coloured now, because the listener below only fires on later
        // selection changes.
        for (int i = 0, limit = tabLayout.getTabCount(); i < limit; ++i) {
            updateTabColor(tabLayout.getTabAt(i), selectedColor, unselectedColor);
        }

        final TabLayout.OnTabSelectedListener tabSelectedListener
                = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(final TabLayout.Tab tab) {
            }
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                IconsUtils.applyTabSelectionColor(tab, selectedColor, unselectedColor);
            }
            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {
                IconsUtils.applyTabSelectionColor(tab, selectedColor, unselectedColor);
            }
        };
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        // Stores the new listener under the same tag so the next call can find and remove it.
        tabLayout.setTag(R.string.tagTabListener, tabSelectedListener);
    }

    /**
     * Set the splash background, logo and version label
     *
     * @param backgroundImage to set drawable to
     * @param logoImage to set drawable to
     * @param appNameV to set splash version and name to
     */
    public static void setupSplash(@NonNull final ImageView backgroundImage,
            @NonNull final ImageView logoImage, @NonNull final TextView appNameV) {
        final Context context = backgroundImage.getContext();
        final int defaultBkg = IconsUtils.getSplashBkg(context);
        // The default background is shown immediately. Glide replaces it with the configured
        // image, or shows the default again if the load fails.
        backgroundImage.setImageResource(defaultBkg);

        final String bkgndUrl = getLookAndFeelDef(context).getSplashBkgndUrl();
        Glide.with(backgroundImage).load(bkgndUrl).error(defaultBkg).into(backgroundImage);

        IconsUtils.drawSplashLogo(logoImage, IconsUtils.getStartupLogo(context));

        // The name and version label appears only when the SEE_STARTUP_APP_VERSION operation is
        // allowed, and is removed from layout otherwise.
        if (OpManager.isAllowed(Op.SEE_STARTUP_APP_VERSION)) {
            appNameV.setText(context.getString(R.string.format_any,
                    context.getString(R.string.app_name), AppUtil.getReleaseVersionNumber(context)));
            appNameV.setVisibility(View.VISIBLE);
        } else {
            appNameV.setVisibility(View.GONE);
        }
    }

    public static void tintActionBarViews(View... views) {
        if (views == null || views.length == 0) {
            return;
        }
        for (final View view : views) {
            if (view == null) {
                continue;
            }
            if (view instanceof AppCompatEditText) {
                final Integer iconTint = IconsUtils.getCustomActionBarIconsColor();
                if (iconTint == null) {
                    return;
                }
                final EditText editText = ((AppCompatEditText) view);
                editText.setTextColor(iconTint);
                // Tints the field's background drawable, such as its underline, with the icon
                // colour so it matches the text.
                DrawableCompat.setTint(editText.getBackground(), iconTint);
            }
            if (view instanceof SearchView) {
                final Integer iconTint = IconsUtils.getCustomActionBarIconsColor();
                if (iconTint == null) {
                    return;
                }
                final SearchView.SearchAutoComplete searchEditText =
                        view.findViewById(R.id.search_src_text);
                if (searchEditText != null) {
                    searchEditText.setTextColor(iconTint);
                    // The hint becomes a single space that an ImageSpan draws over, so the search
                    // field shows a magnifier icon instead of hint text.
                    final SpannableString hintText = new SpannableString(" ");
                    final Drawable searchIcon = ContextCompat.getDrawable(view.getContext(),
                            R.drawable.places_ic_search);
                    if (searchIcon == null) {
                        return;
                    }
                    // An ImageSpan draws with the drawable's bounds, so they are set to the
                    // intrinsic size or the icon would have zero size.
                    searchIcon.setBounds(0, 0, searchIcon.getIntrinsicWidth(),
                            searchIcon.getIntrinsicHeight());
                    hintText.setSpan(new ImageSpan(searchIcon, ImageSpan.ALIGN_BOTTOM),
                            0, 1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                    searchEditText.setHint(hintText);
                    // Tinting after setHint still has effect because the span holds this same
                    // drawable object.
                    DrawableCompat.setTint(searchIcon, iconTint);
                }
                final ImageView closeButton = view.findViewById(R.id.search_close_btn);
                if (closeButton != null) {
                    closeButton.setColorFilter(iconTint);
                }
                final ImageView searchButton = view.findViewById(R.id.search_button);
                if (searchButton != null) {
                    searchButton.setColorFilter(iconTint);
                }
            }
            if (view instanceof TabLayout) {
                final TabLayout tabLayout = (TabLayout) view;
                final Integer barColorOpt =
                        IconsUtils.getCustomActionBarColor(BaseSettings.CustomActionBar::getBkgndColor);
                if (barColorOpt == null) {
                    return;
                }
                // The tab indicator takes the custom action bar background colour, not the icon
                // colour.
                tabLayout.setSelectedTabIndicatorColor(barColorOpt);
            }
        }
    }

    /**
     * Tints the drawables with tintColor
     *
     * @param drawables Drawables to tint
     * @param tintColor Colour to tint with
     */
    public static void tintDrawables(@NonNull final List<Drawable> drawables,
            @ColorInt final int tintColor) {
        for (final Drawable drawable : drawables) {
            if (drawable == null) {
                continue;
            }
            // Iconics drawables are coloured through their own color() call. All others get a
            // standard tint through DrawableCompat.
            if (drawable instanceof IconicsDrawable) {
                ((IconicsDrawable) drawable).color(tintColor);
            } else {
                DrawableCompat.setTint(drawable, tintColor);
            }
        }
    }

    /**
     * Tints the drawables with custom colour if present Otherwise with default colour
     *
     * @param drawables Drawables to tint
     * @param defaultTintColor Default colour to tint with
     * @param dontUseCustom whether to skip the custom colour
     */
    public static void tintDrawables(final List<Drawable> drawables,
            @ColorInt final int defaultTintColor, final boolean dontUseCustom) {
        // Null or empty lists return early, before the settings service is queried for a custom
        // colour.
        if (drawables == null || drawables.isEmpty()) {
            return;
        }
        final int tintColor;
        // The custom action bar icon colour wins when it is allowed and configured. For example, a
        // configured "#FFFFFF" with default black tints everything white, unless dontUseCustom is
        // true.
        if (!dontUseCustom) {
            final Integer configuredTint = IconsUtils.getCustomActionBarIconsColor();
            if (configuredTint != null) {
                tintColor = configuredTint;
            } else {
                tintColor = defaultTintColor;
            }
        } else {
            tintColor = defaultTintColor;
        }
        tintDrawables(drawables, tintColor);
    }

    /**
     * Tints the toolbar's image buttons, action menu items and overflow icon with the icons colour
     *
     * @param toolbar to tint text and drawables in
     * @param iconTint to be used
     */
    private static void tintToolbarChildren(
            @NonNull final Toolbar toolbar, @ColorInt final int iconTint) {
        // Image buttons are tinted by walking the toolbar's view tree. The overflow icon is a
        // drawable, not a child view, so it is tinted separately below.
        tintViewGroupChildren(toolbar, iconTint, true);

        final Drawable overflowIcon = toolbar.getOverflowIcon();
        if (overflowIcon != null) {
            Drawable wrapped = overflowIcon;
            // Tints the toolbar's overflow drawable in place.
            DrawableCompat.setTint(wrapped, iconTint);
        }
    }

    /**
     * Tint image buttons recursively and, at the top level, action menu item texts
     *
     * @param vg to be tinted
     * @param iconTint to be used
     * @param isTop should be set to true if not recursing
     */
    private static void tintViewGroupChildren(final ViewGroup vg,
            @ColorInt final int iconTint, final boolean isTop) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            final View child = vg.getChildAt(i);

            // SRC_ATOP paints the tint over the button's opaque pixels, so the icon shape is kept
            // in the new colour.
            if (child instanceof AppCompatImageButton) {
                ((AppCompatImageButton) child).setColorFilter(iconTint,
                        PorterDuff.Mode.SRC_ATOP);
            }

            // ActionMenuView is itself a ViewGroup, so its image buttons are tinted by this
            // recursion, and its text items by the posted block below.
            if (child instanceof ViewGroup) {
                tintViewGroupChildren((ViewGroup) child, iconTint, false);
            }

            // Only direct children of the top-level toolbar are checked, so a nested
            // ActionMenuView gets no text colouring.
            if (isTop && child instanceof ActionMenuView) {
                final ActionMenuView actionMenuView = (ActionMenuView) child;
                //its possible that the action menu wont be ready yet, so we need to wait before we can tint it
                actionMenuView.post(() -> {
                    for (int x = 0; x < actionMenuView.getChildCount(); x++) {
                        final View yetAnotherChild = actionMenuView.getChildAt(x);
                        if (yetAnotherChild instanceof ActionMenuItemView) {
                            ((ActionMenuItemView) yetAnotherChild)
                                    .setTextColor(iconTint);
                        }

                        // Items that are both ActionMenuItemView and AppCompatTextView get the
                        // same colour twice, which has no further effect.
                        if (yetAnotherChild instanceof AppCompatTextView) {
                            ((AppCompatTextView) yetAnotherChild)
                                    .setTextColor(iconTint);
                        }
                    }

                });
            }
        }
    }

    private static void updateTabColor(final TabLayout.Tab tab, @ColorInt final int selectedColor,
            @ColorInt final int unselectedColor) {
        // Only tabs whose custom view is a TextView can be coloured. Default tab views and empty
        // slots are left as they are.
        if (tab == null || !(tab.getCustomView() instanceof TextView)) {
            return;
        }
        final TextView tabTitle = (TextView) tab.getCustomView();
        Timber.d("updateTabColor tab: %s selected? %s", tabTitle.getText().toString(),
                tab.isSelected());
        // The colour follows the tab's current selection state, so the same call serves both the
        // select and unselect callbacks.
        tabTitle.setTextColor(tab.isSelected() ? selectedColor : unselectedColor);
    }

    public static void updateToolbarIconsColor(@Nullable final Toolbar toolbar,
            final String color) {
        if (toolbar == null) {
            return;
        }

        // An empty argument means the configured action bar icon colour is used. A non-empty
        // string that fails to parse gives null, and nothing is tinted.
        final Integer iconsColor = StringUtils.isEmpty(color) ?
                IconsUtils.getCustomActionBarIconsColor() : IconsUtils.parseColorOpt(color);
        if (iconsColor == null) {
            return;
        }
        // change the icon color for the toolbar and all the contained ActionMenuItemViews (app bar + overflow) WITH ONE CALL
        tintToolbarChildren(toolbar, iconsColor);
    }

}
