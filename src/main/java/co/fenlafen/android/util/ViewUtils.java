/*
 * Static helpers that connect Android views to the app's models and services: they load images and
 * attachments through Glide, fill text views with user names, ages, reputation badges and rich
 * text, size dialogs, and wire up menus, tabs, pickers, timers and database listeners. Many
 * helpers share each view's single tag slot as state: boxed integer markers for click lock,
 * tagged, empty and default, a Long date in milliseconds, a CountDownTimer, or an Integer colour.
 * Setting one of these replaces whatever another helper stored there. Image loading goes through
 * loadImage, which sends avatar and local-resource URLs to AvatarInfo and everything else to
 * Glide, with options built by getRequestOptions. Attachment display runs from displayAttachments
 * into a custom pager, an inline collage and YouTube players that all sit in the same containers.
 */
package co.fenlafen.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.util.Supplier;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager.widget.ViewPager;

import co.fenlafen.android.R;
import co.fenlafen.android.attachments.AttachmentMenuDialogFragment;
import co.fenlafen.android.attachments.AttachmentsUtils;
import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.Comment;
import co.fenlafen.android.model.EntityType;
import co.fenlafen.android.model.HasAttachments;
import co.fenlafen.android.model.HasTags;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.model.PaymentSummary;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.model.SystemInfo;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.service.Analytics;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.AuthorPref;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.BaseRecyclerAdapter;
import co.fenlafen.android.ui.CustomAttachmentsAdapter;
import co.fenlafen.android.ui.DateTimePickerDialogFragment;
import co.fenlafen.android.ui.EllipsizingTextView;
import co.fenlafen.android.ui.GlideBlurTransformation;
import co.fenlafen.android.ui.HashTagHelper;
import co.fenlafen.android.ui.ImagesCollage;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.ui.SwipeToDeleteCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

import timber.log.Timber;

public class ViewUtils {
    /**
     * CLICK_LOCK_TAG, EMPTY_TAG and VIEW_TAG all hold -1, so isClickLocked, isTaggedAsEmpty and
     * isTagged give the same answer for a given view. Only DEFAULT_TAG (-2) can be told apart.
     * Each is compared as a boxed Integer against the view's tag.
     */
    private static final int CLICK_LOCK_TAG = -1;
    /**
     * Used as the maxWidth for StringUtils.abbreviate, so the count includes the one-character
     * ellipsis: a 200-character text becomes its first 127 characters plus "…".
     */
    private static final int DEFAULT_ELLIPSIS_LENGTH = 128;
    private static final int DEFAULT_TAG = -2;
    private static final int EMPTY_TAG = -1;
    /**
     * Same rule as above: a 30-character name is shown as its first 23 characters followed by "…",
     * 24 characters in all.
     */
    private static final int MAX_USERNAME_LENGTH = 24;
    /**
     * Sentinel for "no value" in getStyledText and setupMenuItem. It equals the ARGB int
     * 0xFFFFFFFF, so passing opaque white as a colour is read as "no colour".
     */
    public static final int NOT_SET = -1;
    private static final boolean USE_ROUNDED_CORNERS = true;
    private static final int VIEW_TAG = -1;

    /**
     * Resolves the string through the tab layout's own context, then delegates to the String
     * overload.
     */
    public static void addCustomTab(TabLayout tabLayout, LayoutInflater layoutInflater, @StringRes int tabTitleRes) {
        addCustomTab(tabLayout, layoutInflater, tabLayout.getContext().getString(tabTitleRes));
    }

    /**
     * The layout is inflated with attachToRoot false so the TabLayout, not the inflater, adds the
     * view when the tab is added. The new tab goes at the end and is not selected explicitly here.
     */
    public static void addCustomTab(TabLayout tabLayout, LayoutInflater layoutInflater, String tabTitle) {
        TextView customTabView = (TextView) layoutInflater.inflate(R.layout.custom_tab, tabLayout, false);
        customTabView.setText(tabTitle);
        TabLayout.Tab customTab = tabLayout.newTab();
        customTab.setCustomView(customTabView);
        tabLayout.addTab(customTab);
    }

    /**
     * If the watcher or the array is null, nothing happens, and null entries are skipped. The same
     * watcher instance is registered on every field, so its callbacks cannot tell which field
     * changed unless the watcher tracks that itself.
     */
    public static void addTextChangeListener(TextWatcher watcher, EditText... editTexts) {
        if (watcher == null || editTexts == null) {
            return;
        }
        for (EditText editText : editTexts) {
            if (editText != null) {
                editText.addTextChangedListener(watcher);
            }
        }
    }

    /**
     * Drag flags are 0, so items can only be swiped, either left or right, and never reordered.
     * What a swipe does is left to SwipeToDeleteCallback and the adapter it receives.
     */
    public static void attachSwipeToDismiss(@NonNull RecyclerView view, @NonNull BaseRecyclerAdapter<?, ?> adapter) {
        SwipeToDeleteCallback callback = new SwipeToDeleteCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, adapter);
        new ItemTouchHelper(callback).attachToRecyclerView(view);
    }

    /**
     * Pairs with startAndTagTimer: a timer stored in the tag is cancelled but left in the tag. Any
     * other kind of tag is ignored.
     */
    public static void cleanupTimer(View view) {
        if (view == null) {
            return;
        }
        Object tag = view.getTag();
        if (tag instanceof CountDownTimer) {
            ((CountDownTimer) tag).cancel();
        }
    }

    /**
     * Returns 0 for a null context. The float result is truncated toward zero: 10 dp at density
     * 2.625 gives 26.25, which becomes 26.
     */
    public static int convertToPx(@Nullable Context context, int unit, int size) {
        if (context == null) {
            return 0;
        }
        return (int) TypedValue.applyDimension(unit,
                size, context.getResources().getDisplayMetrics()
        );
    }

    /**
     * Returns null either when there is no context or when creation throws. The exception is
     * logged, and callers must check for null.
     */
    public static VectorDrawableCompat createVectorDrawable(@Nullable Context context, @DrawableRes int drawableRes) {
        if (context == null) {
            return null;
        }
        try {
            return VectorDrawableCompat.create(context.getResources(), drawableRes, null);
        } catch (Exception e) {
            Timber.w(e);
            return null;
        }
    }

    /**
     * If the resource gives no drawable, the view is left unchanged. Otherwise the tint is applied
     * and the drawable is placed according to the drawablePos bit mask.
     */
    public static void decorateView(@NonNull TextView view, int drawablePos,
                                    @DrawableRes int drawableRes, @ColorRes int colorRes) {
        Drawable drawable = ContextCompat.getDrawable(view.getContext(), drawableRes);
        if (drawable == null) {
            return;
        }
        DrawableCompat.setTint(drawable, ContextCompat.getColor(view.getContext(), colorRes));
        decorateView(view, drawablePos, drawable);
    }

    /**
     * Example masks: 5 (1|4) puts the same drawable at the left and right, 0 clears all four
     * slots, and 15 fills every side. Any side not selected is set to null, which removes a
     * drawable already there.
     */
    public static void decorateView(@NonNull TextView view, int drawablePos, Drawable drawable) {
        // drawablePos bits: 1 = left, 2 = top, 4 = right, 8 = bottom
        view.setCompoundDrawablesWithIntrinsicBounds(
                (drawablePos & 1) != 0 ? drawable : null,
                (drawablePos & 2) != 0 ? drawable : null,
                (drawablePos & 4) != 0 ? drawable : null,
                (drawablePos & 8) != 0 ? drawable : null
        );
    }

    /**
     * The icon's pixel size comes from the dimension resource, so each side chosen in drawablePos
     * gets the same square icon.
     */
    public static void decorateView(@NonNull TextView view, int drawablePos,
                                    GoogleMaterial.Icon icon, @ColorRes int colorRes, @DimenRes int dimenRes) {
        decorateView(view, drawablePos, new IconicsDrawable(view.getContext())
                .icon(icon)
                .colorRes(colorRes)
                .sizePx(view.getContext().getResources().getDimensionPixelSize(dimenRes)));
    }

    /**
     * Defaults to centre-crop scaling and to forcing a square override of displaySize.
     */
    public static void displayAttachment(Activity context, ImageView previewView,
                                         Attachments.Attachment picture, int displaySize) {
        displayAttachment(context, previewView, picture, displaySize, ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Defaults overrideSize to true, so a positive displaySize always resizes to displaySize ×
     * displaySize.
     */
    public static void displayAttachment(Activity context, ImageView previewView,
                                         Attachments.Attachment picture, int displaySize,
                                         ImageView.ScaleType scaleType) {
        displayAttachment(context, previewView, picture, displaySize, true, scaleType);
    }

    /**
     * Remote attachments load from a URL. Local ones (with a local URI) branch on type: video and
     * audio return early without the sizing and placeholder options below, and every other type
     * falls through to share them.
     */
    public static void displayAttachment(Activity context, ImageView previewView,
                                         Attachments.Attachment picture, int displaySize,
                                         boolean overrideSize,
                                         ImageView.ScaleType scaleType) {
        final RequestBuilder<Drawable> request;
        if (picture.getLocalUri() == null) {
            // Prefers a cover at 1024×768 when the attachment offers one, and otherwise loads the
            // attachment's own URL.
            Attachments.Attachment.Cover cover = picture.getCover(1024, 768);
            request = Glide.with(context).load(cover != null ? cover.getUrl() : picture.getUrl());
        } else {
            Attachments.Attachment.AttachmentType picType = picture.getTypeAsEnum();
            Timber.d("displayAttachment [%s] url [%s] size [%d]", picType, picture.getLocalUri(), displaySize);
            switch (picType) {
                case VIDEO:
                    // Glide reads a frame from the local video URI directly into the view, with no
                    // size override, scaling or placeholder.
                    Glide.with(context)
                            .load(Uri.parse(picture.getLocalUri()))
                            .into(previewView);
                    return;
                case AUDIO:
                    // Cover art is read synchronously on the calling thread and set as a bitmap.
                    // Whatever the view showed before is replaced, even if the result is null.
                    previewView.setImageBitmap(AppUtil.getSongCoverArt(context, Uri.parse(picture.getLocalUri())));
                    return;
                default:
                    request = Glide.with(context).load(Uri.parse(picture.getLocalUri()));
                    break;
            }
        }
        RequestOptions options = new RequestOptions();
        // A positive size overrides only when overrideSize is true; if not, Glide sizes to the
        // view. A size of 0 or less uses the full screen, for example 1080×2340 on a screen of
        // that size.
        if (displaySize > 0) {
            if (overrideSize) {
                options = options.override(displaySize, displaySize);
            }
        } else {
            // Get display size
            int[] displaySpecs = getDisplaySpecs(context);
            options = options.override(displaySpecs[0], displaySpecs[1]);
        }
        // Any scale type other than CENTER_INSIDE, including FIT_CENTER or null, ends up
        // centre-cropped.
        options = scaleType == ImageView.ScaleType.CENTER_INSIDE ? options.centerInside() : options.centerCrop();
        options = options.placeholder(R.drawable.loadimg_placeholder);
        request.apply(options).into(previewView);
    }

    public static void displayAttachments(@NonNull BaseActivity context, @NonNull LinearLayout displayContainer,
                                          @Nullable LinearLayout customDisplayContainer, @NonNull HasAttachments entity,
                                          @Nullable String locale, boolean canRemove, ImagesCollage.ImageType imageType,
                                          int imageWidthPx, @Nullable View.OnClickListener overrideClickListener) {
        // A missing attachments object is replaced with an empty one, so the steps below never
        // deal with null at this point.
        Attachments attachments = ObjectUtils.firstNonNull(entity.getAttachments(), new Attachments());
        // A non-empty locale picks the locale-specific attachment set, which can be null and is
        // checked below.
        final Attachments locAtt = !TextUtils.isEmpty(locale) ? attachments.getEffectiveAttachments(locale) : attachments;
        // Cleanup
        displayContainer.removeAllViews();
        if (customDisplayContainer != null) {
            customDisplayContainer.removeAllViews();
        }
        if (locAtt == null || locAtt.isEmpty()) {
            return; // No preview, no parsing
        }
        // The inline list leaves out YouTube attachments, which are added as players at the end
        // instead.
        List<Attachments.Attachment> inAttachments = locAtt.getAttachments(
                Attachments.Attachment.DisplayStyle.INLINE,
                Attachments.Attachment.AttachmentType.allExcept(Attachments.Attachment.AttachmentType.YOUTUBE));
        List<Attachments.Attachment> customPictures;
        // Only a Bounty gets the product/promotion pager. This also makes sure
        // displayCustomAttachments, which casts the entity to Bounty, receives a Bounty.
        if (entity instanceof Bounty) {
            customPictures = AttachmentsUtils.getAttachmentsByMeaning(locAtt,
                    Attachments.Attachment.Meaning.PRODUCT, Attachments.Attachment.Meaning.PROMOTION);
        } else {
            customPictures = Collections.emptyList();
        }
        // Product and promotion pictures are removed from the inline list only when they were
        // actually shown in the custom container. With no custom container they stay in the
        // collage.
        if (customDisplayContainer != null && !customPictures.isEmpty()) {
            displayCustomAttachments(context, customDisplayContainer, customPictures, entity);
            // De-duplicate
            AppUtil.removeIf(inAttachments, attachment ->
                    attachment.getMeaningAsEnum() == Attachments.Attachment.Meaning.PRODUCT ||
                            attachment.getMeaningAsEnum() == Attachments.Attachment.Meaning.PROMOTION);
        }
        // The collage and any YouTube players share displayContainer, with players added after the
        // collage.
        displayInlineAttachments(context, displayContainer, entity, canRemove,
                imageType, imageWidthPx,
                overrideClickListener,
                inAttachments);
        List<Attachments.Attachment> videoAttachments = locAtt.getAttachments(
                Attachments.Attachment.DisplayStyle.INLINE, Attachments.Attachment.AttachmentType.YOUTUBE
        );
        displayYoutubeAttachments(context, displayContainer, videoAttachments);
    }

    /**
     * Uses the first inline attachment as a preview, loaded circle-cropped through the 5-argument
     * loadImage. With no attachments, the no-image placeholder resource is shown.
     */
    public static void displayAttachmentsPreview(@NonNull ImageView container, @NonNull Bounty bounty) {
        List<Attachments.Attachment> inAttachments = bounty.getAttachments() == null ?
                Collections.emptyList() : bounty.getAttachments().getInlineAttachments();
        if (inAttachments.isEmpty()) {
            container.setImageResource(R.drawable.ic_no_image_placeholder);
        } else {
            loadImage(container, inAttachments.get(0).getUrl(), R.drawable.ic_no_image_placeholder,
                    null, false);
        }
    }

    /**
     * Precondition: entity must be a Bounty, because of the cast below. displayAttachments
     * guarantees this, since it only builds a non-empty list for Bounty entities.
     */
    private static void displayCustomAttachments(BaseActivity context, LinearLayout displayContainer,
                                                 @NonNull List<Attachments.Attachment> attachmentList,
                                                 @NonNull HasAttachments entity) {
        displayContainer.setVisibility(View.VISIBLE);
        View customAttachmentView = LayoutInflater.from(context).inflate(R.layout.custom_attachments_layout, displayContainer, false);
        // A list of 0 or 1 items counts as "only one". This choice selects both the adapter mode
        // and the height below.
        boolean onlyOneItem = attachmentList.size() <= 1;
        Bounty bounty = ((Bounty) entity);
        CustomAttachmentsAdapter.setup(customAttachmentView.findViewById(R.id.custom_pictures_pager),
                customAttachmentView.findViewById(R.id.pager_circle_indicator), context, bounty.getEntityId(),
                bounty.getDescriptionText(), attachmentList, onlyOneItem);
        // The value computed here is used as the layout height of the pager view: 230 dp for one
        // item and 254 dp for several, converted to pixels.
        int containerPadding = convertToPx(context, TypedValue.COMPLEX_UNIT_DIP, onlyOneItem ? 230 : 254);
        displayContainer.addView(customAttachmentView, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, containerPadding));
    }

    /**
     * An empty list returns before anything is made visible, so the container keeps whatever
     * visibility it had.
     */
    public static void displayInlineAttachments(@NonNull BaseActivity context,
                                                @NonNull LinearLayout displayContainer,
                                                @NonNull HasAttachments entity,
                                                boolean canRemove, ImagesCollage.ImageType imageType, int imageWidthPx,
                                                @Nullable View.OnClickListener overrideClickListener,
                                                @NonNull List<Attachments.Attachment> inAttachments) {
        if (inAttachments.isEmpty()) {
            return;
        }
        displayContainer.setVisibility(View.VISIBLE);
        // A new collage is added on every call. Callers such as displayAttachments clear the
        // container first, so collages do not pile up.
        ImagesCollage imagesCollage = new ImagesCollage(context, imageType, imageWidthPx);
        displayContainer.addView(imagesCollage,
                new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
        // When the user picks "remove" from an attachment's menu, the collage rebuilds from the
        // same inAttachments list. The removal is therefore expected to have changed that list or
        // the entity first.
        imagesCollage.setup(context, entity, inAttachments, canRemove, (result, previewPicture) -> {
            if (result == AttachmentMenuDialogFragment.AttachmentMenuOption.REMOVE_FROM_ATTACHMENTS) {
                imagesCollage.refreshContent(context, entity, inAttachments);
            }
        });
        // Applied after setup, so a non-null override takes precedence over whatever click
        // handling setup installed. Whether null resets that handling depends on ImagesCollage.
        imagesCollage.overrideClickListener(overrideClickListener);
    }

    /**
     * Display embedded YouTube videos into the attachements.
     *
     * @param context             Host
     * @param displayContainer    Container
     * @param attachementVideoUrl List of potential youtube videos
     */
    public static void displayYoutubeAttachments(AppCompatActivity context, @NonNull LinearLayout displayContainer, @NonNull List<Attachments.Attachment> attachementVideoUrl) {
        // Each attachment gets its own player, and entries without a YouTube id are skipped inside
        // setupInlineYoutubeAttachment.
        if (attachementVideoUrl.isEmpty()) {
            return;
        }
        for (Attachments.Attachment attachment : attachementVideoUrl) {
            setupInlineYoutubeAttachment(context, displayContainer, attachment);
        }
    }

    /**
     * Convenience wrapper: for example, 16 dp at density 3.0 returns 48 px, and a null context
     * returns 0.
     */
    public static int dpToPx(Context context, int dp) {
        return convertToPx(context, TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    /**
     * The view's tag, if it is a Long, seeds the picker with that date in milliseconds. Any other
     * tag starts the picker at today.
     */
    public static void editDate(TextView dateView, String title, boolean autocomplete, OnDoneListener listener) {
        // Get Current Date (if any)
        DatePickerDialog.OnDateSetListener consumer = (view, year, month, day) -> {
            // A fresh Calendar keeps the current time of day, so only the date parts change.
            // Picking a date therefore stores that date at the moment of picking, not at midnight.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            // Writes the timestamp back into the tag, so the next editDate call opens on the date
            // that was just chosen.
            updateDisplayedDate(dateView, calendar.getTimeInMillis());
            listener.onDone();
        };
        Calendar calendar = Calendar.getInstance();
        if (dateView.getTag() instanceof Long) {
            calendar.setTimeInMillis((Long) dateView.getTag());
        }
        // The month passes through unchanged because Calendar and DatePickerDialog both count
        // months from 0, with January being 0.
        DatePickerDialog dialog = new DatePickerDialog(dateView.getContext(), consumer,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));
        dialog.setMessage(title);
        dialog.show();
    }

    /**
     * Precondition: the tag must be null or a Long, because any other type fails the cast. A null
     * tag opens the picker at the current time.
     */
    public static void editDateTime(TextView dateView, String title, boolean isDue, OnDoneListener listener) {
        // Get Current Date (if any)
        DateTimePickerDialogFragment.newInstance(dateView.getContext(), title,
                dateView.getTag() == null ? DateTime.now() : new DateTime(((Long) dateView.getTag()).longValue()),
                isDue,
                date -> {
                    // Stores the chosen instant as a Long in milliseconds in the tag, which is the
                    // form this method reads back on the next call.
                    dateView.setTag(date.getTime());
                    dateView.setText(DateUtil.getFormattedTimestamp(dateView.getContext(), date.getTime()));
                    listener.onDone();
                })
                .show();
    }

    /**
     * Precondition: the view must already have layout params, since they are read without a null
     * check. Setting them back on the view makes the new height take effect.
     */
    public static void editHeight(@Nullable View view, int newHeight) {
        if (view == null) {
            return;
        }
        view.getLayoutParams().height = newHeight;
        view.setLayoutParams(view.getLayoutParams());
    }

    public static void fetchBitmap(Context context, String url, BaseService.Consumer<Bitmap> consumer) {
        // Generated avatars are drawn synchronously and the consumer is called before the method
        // returns. It can receive null when the drawable reports no intrinsic size.
        if (AvatarInfo.isAvatarUrl(url)) {
            Drawable originalDrawable = AvatarInfo.parseAvatarUri(context, url).createTextDrawable(context);
            consumer.accept(getBitmapFromDrawable(originalDrawable));
            return;
        }
        // The CustomTarget has no size, so Glide delivers the bitmap at its original dimensions,
        // asynchronously. Clearing the request, for example when the context's lifecycle ends,
        // reports null to the consumer.
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                consumer.accept(null);
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                consumer.accept(resource);
            }
        });
    }

    /**
     * Works in two parts: the scroll listener adds vertical scroll distance into scrollOffset
     * while a scroll is in progress, and the layout listener uses that running total when the
     * list's bottom edge moves.
     */
    public static void fixRecyclerViewScrollIssues(RecyclerView topicThreadRecyclerView, AtomicInteger scrollOffset) {
        topicThreadRecyclerView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // A positive value means the bottom moved up and the view got shorter. Example: bottom
            // goes from 1800 to 1200, so topDiff is 600 and the list scrolls by 600.
            int topDiff = oldBottom - bottom;
            // When the view grows, for example from 1200 to 1800 (topDiff -600), it scrolls back
            // by the tracked offset if that is smaller in size: an offset of -250 scrolls -250,
            // and an offset of -900 is capped to -600. The scroll is posted so it runs after this
            // layout pass.
            if (topDiff != 0) {
                // The layout height changed, so scroll by the amount of shift
                // or by the tracked scroll offset.
                topicThreadRecyclerView.post(() -> topicThreadRecyclerView.scrollBy(
                        0, topDiff <= 0 && Math.abs(scrollOffset.get()) < Math.abs(topDiff) ? scrollOffset.get() : topDiff));
            }
        });
        topicThreadRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // keeps track of the both latest scrolled state and new state
            final AtomicInteger state = new AtomicInteger(RecyclerView.SCROLL_STATE_IDLE);

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Leaves IDLE for whatever new state is reported. If the tracked state is not
                // IDLE, it is left alone here.
                state.compareAndSet(RecyclerView.SCROLL_STATE_IDLE, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Trace: when SETTLING ends with IDLE, this compare-and-set succeeds and
                        // returns. When a drag ends without a fling, it fails and execution falls
                        // through so the DRAGGING→IDLE step below can run.
                        if (state.compareAndSet(RecyclerView.SCROLL_STATE_SETTLING, newState))
                            return;
                        // else fall through
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        // Turns DRAGGING into the new state: SETTLING when a fling starts, or IDLE
                        // when reached through the fall-through above.
                        state.compareAndSet(RecyclerView.SCROLL_STATE_DRAGGING, newState);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // Usually has no effect, since the first compare-and-set has already moved
                        // IDLE to DRAGGING.
                        state.compareAndSet(RecyclerView.SCROLL_STATE_IDLE, newState);
                        break;
                }
            }

            // Scrolls reported while the tracked state is IDLE, for example layout-driven scrolls,
            // are not added to scrollOffset. scrollOffset is not reset anywhere in this method.
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // if listener gets called without any monitored event, we ignore it
                // otherwise log the scrolled difference
                if (state.get() != RecyclerView.SCROLL_STATE_IDLE) {
                    // we only need to handle vertical scroll
                    scrollOffset.getAndAdd(dy);
                }
            }
        });
    }

    /**
     * Null becomes an empty string, so the result is never null. On API 24 and above, legacy mode
     * is requested explicitly. Older releases use the single-argument form.
     */
    public static Spanned fromHtml(String value) {
        if (value == null) {
            value = "";
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(value);
    }

    /**
     * Returns null for drawables without an intrinsic size, such as colour drawables, which report
     * -1. Otherwise it draws the drawable into an ARGB_8888 bitmap of exactly that size.
     */
    private static Bitmap getBitmapFromDrawable(Drawable drawable) {
        final Canvas canvas = new Canvas();
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Resolves the theme's actionBarSize and converts the dimension to pixels. It returns 0 when
     * there is no activity or the attribute does not resolve.
     */
    public static int getDefaultActionBarHeight(@Nullable Activity activity) {
        if (activity == null) {
            return 0;
        }
        TypedValue typedValue = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, activity.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * With AUTO, the author is shown if set, otherwise the creator; the owner is not considered.
     */
    @NonNull
    public static User getDisplayAuthor(Bounty bounty) {
        return getDisplayAuthor(bounty, AuthorPref.AUTO);
    }

    /**
     * ensureUser turns a null choice into a placeholder user, so callers can always read from the
     * result.
     */
    @NonNull
    public static User getDisplayAuthor(Bounty bounty, @NonNull AuthorPref pref) {
        return User.ensureUser(
                getDisplayUser(pref, bounty.getCreator(), bounty.getOwner(), bounty.getAuthor()));
    }

    /**
     * Responses have no owner, so null is passed in the owner position.
     */
    @NonNull
    public static User getDisplayAuthor(BountyResponse response) {
        return User.ensureUser(
                getDisplayUser(AuthorPref.AUTO, response.getCreator(), null, response.getAuthor()));
    }

    @NonNull
    public static User getDisplayAuthor(Comment comment) {
        return User.ensureUser(
                getDisplayUser(AuthorPref.AUTO, comment.getCreator(), null, comment.getAuthor()));
    }

    /**
     * Returns { widthPixels, heightPixels } of the default display for the activity's window.
     * displayAttachment uses it as the size override when no size is given.
     */
    static int[] getDisplaySpecs(@NonNull Activity context) {
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{
                metrics.widthPixels,
                metrics.heightPixels
        };
    }

    /**
     * Priority is author, then owner, then creator, and the first one that is not null wins. It
     * returns null only when all three are null.
     */
    private static User getDisplayUser(User creator, User owner, User author) {
        if (author != null) {
            return author;
        }
        if (owner != null) {
            return owner;
        }
        return creator;
    }

    /**
     * Selection by preference: CREATOR uses only the creator. OWNER uses the owner, falling back
     * to the creator. EXTERNAL uses author, then owner, then creator. AUTO and any other value use
     * the author, falling back to the creator.
     */
    private static User getDisplayUser(@NonNull AuthorPref pref, User creator, User owner, User author) {
        switch (pref) {
            case CREATOR:
                return creator;
            case OWNER:
                return getDisplayUser(creator, owner, null);
            case EXTERNAL:
                return getDisplayUser(creator, owner, author);
            case AUTO:
            default:
                return getDisplayUser(creator, null, author);
        }
    }

    /**
     * Looks the drawable up by entry name in the app's own package. Returns null when the context
     * is null or the name is empty. An unknown name gives identifier 0, and ResourcesCompat then
     * fails to find it.
     */
    @Nullable
    public static Drawable getDrawableByName(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }
        Resources resources = context.getResources();
        return ResourcesCompat.getDrawable(resources, resources.getIdentifier(name, "drawable", context.getPackageName()), null);
    }

    /**
     * A custom action-bar icon colour, when one is configured, wins in both states: it is used
     * directly for available actions and in its inactive form otherwise. Without it, green or dark
     * grey is used.
     */
    @ColorInt
    public static int getMenuItemColor(Context context, boolean actionAvailable) {
        Integer customColor = IconsUtils.getCustomActionBarIconsColor();
        if (actionAvailable) {
            return customColor != null ? customColor : ContextCompat.getColor(context, R.color.edge_green);
        } else {
            return customColor != null
                    ? IconsUtils.getInactiveColor(customColor)
                    : ContextCompat.getColor(context, R.color.edge_dark_grey);
        }
    }

    /**
     * With a parent bounty, a DISTRIBUTION rebounty shows this bounty's own display author, and
     * any other rebounty type shows the parent's author. With no parent, a placeholder user from
     * ensureUser is returned.
     */
    @Exclude
    public static User getParentBountyDisplayAuthor(Bounty bounty) {
        if (bounty.getOriginBounty() != null) {
            return bounty.getEffectiveRebountyTypeAsEnum() == Bounty.RebountyType.DISTRIBUTION
                    ? ViewUtils.getDisplayAuthor(bounty)
                    : bounty.getOriginBounty().getAuthor();
        } else {
            return User.ensureUser(null);
        }
    }

    /**
     * Always circle-cropped, with no loading spinner and no blur.
     */
    private static RequestOptions getRequestOptions(ImageView imageView, @DrawableRes int placeholder, String placeholderIconName) {
        return getRequestOptions(imageView, placeholder, placeholderIconName, true, false, false);
    }

    private static RequestOptions getRequestOptions(ImageView imageView, @DrawableRes int placeholder, String placeholderIconName,
                                                    boolean isCircle, boolean loading) {
        return getRequestOptions(imageView, placeholder, placeholderIconName, isCircle, loading, false);
    }

    /**
     * Builds Glide options in a fixed order: crop shape, then placeholder, then an optional blur
     * transform added last.
     */
    private static RequestOptions getRequestOptions(ImageView imageView, @DrawableRes int placeholder, String placeholderIconName,
                                                    boolean isCircle, boolean loading, boolean doBlur) {
        RequestOptions options;
        if (isCircle) {
            options = RequestOptions.circleCropTransform();
        } else {
            options = new RequestOptions();
        }
        // A running spinner replaces any resource or icon placeholder while the image loads.
        if (loading) {
            CircularProgressDrawable loadingDrawable = new CircularProgressDrawable(imageView.getContext());
            loadingDrawable.setCenterRadius(30f);

            loadingDrawable.start();
            options = options.placeholder(loadingDrawable);
        } else {
            // -1 means "no resource placeholder". When an icon name is also given, the icon is set
            // after the resource and replaces it, so the icon wins.
            if (placeholder != -1) {
                options = options.placeholder(placeholder);
            }
            if (placeholderIconName != null) {
                options = options
                        .placeholder(new IconicsDrawable(imageView.getContext(), placeholderIconName)
                                .color(Color.BLACK)
                                .sizeDp(34)
                                .backgroundColorRes(R.color.color_grey_400)
                        );
            }
        }
        // The blur transformation is added after any circle crop and so runs after it.
        return doBlur ? options.transform(new GlideBlurTransformation()) : options;
    }

    /**
     * Gives only the crop shape with no placeholder. loadImage uses it for the error and
     * resource-only requests, where the placeholder itself is what gets loaded.
     */
    private static RequestOptions getRequestOptions(ImageView imageView, boolean isCircle) {
        return getRequestOptions(imageView, -1, null, isCircle, false);
    }

    /**
     * Returns the resource id behind a theme attribute.
     */
    public static int getResource(BaseActivity context, int attrRes) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrRes, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * Any receiver other than PARTICIPANT, including future values, is labelled as winner.
     */
    @StringRes
    public static int getRewardReceiverRes(Bounty.Terms.RewardReceiver rewardReceiver) {
        switch (rewardReceiver) {
            case PARTICIPANT:
                return R.string.lbl_participant;
            default:
                return R.string.lbl_winner;
        }
    }

    /**
     * The radius is in pixels and is applied to all four corners.
     */
    public static PaintDrawable getRoundedColorBackground(@ColorInt int color, int radius) {
        PaintDrawable drawable = new PaintDrawable(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Only an Activity can report a size here. Any other context returns (0, 0).
     */
    public static Point getScreenSize(Context context) {
        Point panelSize = new Point();
        if (context instanceof Activity) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getSize(panelSize);
        }
        return panelSize;
    }

    /**
     * Styles only the first occurrence of pattern. Precondition: pattern must occur in text,
     * because otherwise start is -1 and setSpan rejects the negative range. Example: "Pay 5 now"
     * with pattern "5" spans positions 4 to 5.
     */
    public static Spannable getStyledText(Context context, String text, String pattern, int style,
                                          float textSize, int textColor) {
        Spannable spannable = new SpannableString(text);
        int start = text.indexOf(pattern);
        int end = start + pattern.length();
        spannable.setSpan(new StyleSpan(style), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // textSize is a relative factor, for example 1.5 for one and a half times the size.
        // NOT_SET skips size and colour separately.
        if (textSize != NOT_SET) {
            spannable.setSpan(new RelativeSizeSpan(textSize), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (textColor != NOT_SET) {
            spannable.setSpan(new ForegroundColorSpan(textColor), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Chooses black text on light colours and white text on dark ones. The cut-off is a lightness
     * strictly above 0.375, so a colour with lightness 0.5 gets black and one with 0.3 gets white.
     */
    @ColorRes
    public static int getTextColorRes(@ColorInt int chromaColor) {
        return ColorUtil.lightness(chromaColor) > 0.375 ? android.R.color.black : android.R.color.white;
    }

    static Uri getUriForUnknownAvatar(Context context, @Nullable User user) {
        return getUriFromResId(context, IconsUtils.getIcUnknownAvatar(user));
    }

    public static Uri getUriFromResId(Context context, @DrawableRes int resId) {
        Resources resources = context.getResources();
        return Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                        resources.getResourcePackageName(resId)
                        + '/' + resources.getResourceTypeName(resId)
                        + '/' + resources.getResourceEntryName(resId));
    }

    /**
     * The message is chosen in order: connection or login wording for those exception types, then
     * the error's own message, then a generic n/a string. A null error uses the "not available"
     * string. The operation string resource must accept one string argument.
     */
    static void handleDatabaseError(@NonNull Context context, @StringRes int operationMessageRes, BaseService.DataError error) {
        String errorMessage = null;
        if (error != null) {
            Exception ex = error.getException();
            if (ex instanceof BaseService.NotConnectedException) {
                errorMessage = context.getString(R.string.not_connected);
            } else if (ex instanceof BaseService.NotLoggedInException) {
                errorMessage = context.getString(R.string.not_logged_in);
            }
            if (errorMessage == null) {
                errorMessage = error.getMessage();
            }
            if (errorMessage == null) {
                errorMessage = context.getString(R.string.n_a);
            }
        } else {
            errorMessage = context.getString(R.string.not_available);
        }
        Salute.warn(context,
                context.getString(operationMessageRes, errorMessage),
                Toast.LENGTH_LONG).show();
    }

    public static void hide(View... views) {
        setVisibility(View.GONE, views);
    }

    /**
     * Always inflates the main menu and shows the config item. The created icon is handed to
     * iconReceiver, so the caller can change its colour later.
     */
    public static void inflateConfigMenu(Context context,
                                         Menu menu, MenuInflater menuInflater,
                                         BaseService.Consumer<List<Drawable>> iconReceiver) {
        menuInflater.inflate(R.menu.menu_main, menu);
        MenuItem configItem = menu.findItem(R.id.config_icon);
        IconicsDrawable icon = new IconicsDrawable(context)
                .icon(GoogleMaterial.Icon.gmd_tune)
                .sizePx(context.getResources().getDimensionPixelSize(R.dimen.menu_icon_size_small));
        configItem.setIcon(icon);
        configItem.setVisible(true);
        iconReceiver.accept(Collections.singletonList(icon));
    }

    /**
     * A non-filterable top list hides the menu. If not, the menu appears only when the bottom list
     * exists and is filterable. Examples: top null with bottom filterable shows it, and top
     * filterable with bottom null does not.
     */
    public static void inflateConfigMenu(Context context,
                                         Menu menu, MenuInflater menuInflater,
                                         BaseService.Consumer<List<Drawable>> iconReceiver,
                                         @Nullable Lists.ListDef topListDef,
                                         @Nullable Lists.ListDef bottomListDef) {
        if (topListDef != null && !topListDef.isFilterable()) {
            return;
        }
        if (bottomListDef != null && bottomListDef.isFilterable()) {
            inflateConfigMenu(context, menu, menuInflater, iconReceiver);
        }
    }

    /**
     * Does nothing unless canChange is true. The white "more" icon is sized from the
     * menu_icon_size dimension.
     */
    public static void inflateMoreMenu(FragmentActivity activity, Toolbar toolbar, boolean canChange) {
        if (!canChange) {
            return;
        }
        toolbar.inflateMenu(R.menu.menu_more);
        toolbar.getMenu().findItem(R.id.menu_more)
                .setIcon(new IconicsDrawable(activity)
                        .icon(GoogleMaterial.Icon.gmd_more_vert)
                        .colorRes(R.color.color_white)
                        .sizePx(activity.getResources().getDimensionPixelSize(R.dimen.menu_icon_size)));
    }

    /**
     * Because CLICK_LOCK_TAG has the same value as VIEW_TAG and EMPTY_TAG, a view tagged by tag()
     * or tagAsEmpty(true) also reports as click-locked.
     */
    public static boolean isClickLocked(View view) {
        return view.getTag() != null && view.getTag().equals(CLICK_LOCK_TAG);
    }

    /**
     * A null activity counts as destroyed, so callers can use this as a single guard before
     * touching the UI.
     */
    public static boolean isDestroyed(FragmentActivity activity) {
        return activity == null || activity.isDestroyed();
    }

    /**
     * True only for a comment with no text and a non-empty reward, that is, a comment that only
     * carries a reward.
     */
    public static boolean isRewardOnly(@Nullable Comment comment) {
        return comment != null &&
                TextUtils.isEmpty(comment.getText()) &&
                comment.getReward() != null && !comment.getReward().isEmpty();
    }

    public static boolean isTagged(View view) {
        return view.getTag() != null && view.getTag().equals(VIEW_TAG);
    }

    public static boolean isTaggedAsDefault(View view) {
        return view.getTag() != null && view.getTag().equals(DEFAULT_TAG);
    }

    public static boolean isTaggedAsEmpty(View view) {
        return view.getTag() != null && view.getTag().equals(EMPTY_TAG);
    }

    /**
     * The view stops being clickable, and its touch listener returns false so events are not
     * consumed by that listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void letTouchPass(View view) {
        view.setClickable(false);
        view.setOnTouchListener((v, event) -> false);
    }

    /**
     * Connects both directions: swiping the pager selects the tab, and selecting a tab moves the
     * pager. Reselecting or unselecting a tab does nothing.
     */
    public static void linkViewPagerToTabLayout(ViewPager viewPager, TabLayout tabLayout) {
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Runs a gesture detector alongside the TextView's own touch handling, so text selection keeps
     * working while a confirmed single tap (not part of a double tap) becomes a click.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void listenToSelectableTextViewClicks(TextView textView, View.OnClickListener onClickListener) {
        final GestureDetectorCompat gdt = new GestureDetectorCompat(textView.getContext(),
                new GestureDetector.SimpleOnGestureListener());
        gdt.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A set click lock takes in exactly one tap: the tap clears the lock and the
                // listener is not called. The next tap goes through normally.
                if (isClickLocked(textView)) {
                    setClickLockEnabled(textView, false);
                    // to prevent propagation of the click to the textview -> expand
                } else {
                    onClickListener.onClick(textView);
                }
                // Returning false from each detector callback does not affect the view, because
                // the touch listener below already returns false for every event.
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });

        // Every event is fed to the detector, and returning false leaves the event for the
        // TextView itself, for example for selection and links.
        textView.setOnTouchListener((v, event) -> {
            gdt.onTouchEvent(event);
            return false;
        });
    }

    /**
     * Shows a generated group avatar from up to two initials of the name.
     */
    public static void loadGroupImage(ImageView teamAvatarView, String teamName) {
        AvatarInfo.newGroupAvatar(MiscStringUtils.extractInitials(teamName, 2))
                .loadAvatarImage(teamAvatarView);
    }

    /**
     * Circle-cropped and without a placeholder icon.
     */
    public static void loadImage(ImageView imageView, String avatarUrl,
                                 @DrawableRes int placeholder) {
        loadImage(imageView, avatarUrl, placeholder, null);
    }

    private static void loadImage(ImageView imageView, String avatarUrl,
                                  @DrawableRes int placeholder, String placeholderIconName) {
        loadImage(imageView, avatarUrl, placeholder, placeholderIconName, true);
    }

    public static void loadImage(ImageView imageView, String avatarUrl,
                                 @DrawableRes int placeholder, String placeholderIconName,
                                 boolean isCircle) {
        loadImage(imageView, avatarUrl, placeholder, placeholderIconName, isCircle, false);
    }

    public static void loadImage(ImageView imageView, String avatarUrl,
                                 @DrawableRes int placeholder, String placeholderIconName,
                                 boolean isCircle, boolean loading) {
        loadImage(imageView, avatarUrl, placeholder, placeholderIconName, isCircle, loading, false);
    }

    /**
     * Dispatch order: generated avatar URLs, then local resource names, then a Glide load. A forum
     * icon name is first swapped for the bundled forum drawable, which then takes the
     * resource-placeholder path.
     */
    public static void loadImage(ImageView imageView, String avatarUrl,
                                 @DrawableRes int placeholder, String placeholderIconName,
                                 boolean isCircle, boolean loading, boolean doBlur) {
        // Use community feed icon
        if (StringUtils.equals(placeholderIconName, GoogleMaterial.Icon.gmd_forum.name())) {
            placeholder = R.drawable.ic_forum;
            placeholderIconName = null;
        }
        // Generated and local avatars skip Glide completely, so placeholder, loading, circle and
        // blur options do not apply to them.
        if (AvatarInfo.isAvatarUrl(avatarUrl)) {
            AvatarInfo.parseAvatarUri(imageView.getContext(), avatarUrl).loadAvatarImage(imageView);
        } else if (AvatarInfo.isLocalRes(avatarUrl)) {
            imageView.setImageDrawable(getDrawableByName(imageView.getContext(),
                    AvatarInfo.getLocalResName(avatarUrl)));
        } else {
            try {
                RequestBuilder<?> builder;
                // With a URL, a failed load falls back to loading the placeholder resource with
                // the same circle setting.
                if (avatarUrl != null) {
                    RequestOptions requestOptions = getRequestOptions(
                            imageView, placeholder, placeholderIconName, isCircle, loading, doBlur);
                    builder = Glide.with(imageView)
                            .load(avatarUrl)
                            .apply(requestOptions)
                            .error(Glide.with(imageView).load(placeholder)
                                    .apply(getRequestOptions(imageView, isCircle)));
                } else if (placeholderIconName != null) {
                    // With no URL but an icon name, the icon itself is loaded as the image. It is
                    // always circle-cropped through the 3-argument options, whatever isCircle is.
                    builder = Glide.with(imageView)
                            .load(new IconicsDrawable(imageView.getContext(), placeholderIconName)
                                    .color(Color.BLACK)
                                    .sizeDp(34))
                            .apply(getRequestOptions(imageView, placeholder, placeholderIconName));
                } else if (placeholder != -1) {
                    // With only a resource placeholder, that resource is loaded as the image. With
                    // none of the three, the view keeps its current content.
                    RequestOptions requestOptions = getRequestOptions(
                            imageView, isCircle);
                    builder = Glide.with(imageView).load(placeholder).apply(requestOptions);
                } else {
                    // Nothing to load
                    return;
                }
                // An IllegalArgumentException raised while building or starting the request is
                // caught, and the view is then left as it was.
                builder.into(imageView);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * With no resource placeholder (-1), the named icon stands in both while loading and when no
     * URL is given. The image is circle-cropped.
     */
    public static void loadImageWithPlaceholderIcon(ImageView imageView, String avatarUrl,
                                                    String fallbackIconName) {
        loadImage(imageView, avatarUrl, -1, fallbackIconName);
    }

    /**
     * Clears the flags that keep the screen on and show the activity over the lock screen.
     */
    public static void lockScreenOff(Activity activity) {
        activity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Keeps the screen on and shows the activity over the lock screen.
     */
    public static void lockScreenOn(Activity activity) {
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The transition bundle is built from the shared view. If starting the activity throws
     * IllegalArgumentException, a short error message is shown instead of crashing.
     */
    public static void navigate(@NonNull Activity currentView, View sharedView, Intent destinationIntent) {
        Bundle options = BundleUtil.createActivityOptionsBundle(currentView, sharedView);
        try {
            ContextCompat.startActivity(currentView, destinationIntent, options);
        } catch (IllegalArgumentException e) {
            Salute.error(currentView, "Cannot start activity", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is needed. It wraps a
     * bare View that has no content.
     */
    public static RecyclerView.ViewHolder newHiddenHolder(Context context) {
        View hiddenView = new View(context);
        return new RecyclerView.ViewHolder(hiddenView) {
        };
    }

    public static void populateAge(@NonNull TextView ageView, long postedAt) {
        populateAge(ageView, postedAt, false);
    }

    /**
     * A timestamp of 0 hides the view. forceDate shows the locale's default date format, aligned
     * to the end. Otherwise a relative age is shown with no expiry part.
     */
    public static void populateAge(@NonNull TextView ageView, long postedAt, boolean forceDate) {
        if (postedAt == 0) {
            ageView.setVisibility(View.GONE);
            return;
        }
        if (forceDate) {
            ageView.setText(DateFormat.getDateInstance().format(new Date(postedAt)));
            ageView.setGravity(Gravity.END);
        } else {
            // Passing isActive false means the expiry value (0) is ignored.
            populateAgeAndExpiry(ageView, postedAt, false, 0l);
        }
    }

    /**
     * Example output: "• 3d / expires in 2d" when there is an active expiry, or "• 3d" without
     * one. An empty age gives an empty string instead of a lone bullet.
     */
    private static void populateAgeAndExpiry(@NonNull TextView ageView, long postedAt,
                                             boolean isActive, Long expiresAt) {
        if (postedAt == 0) {
            ageView.setVisibility(View.GONE);
            return;
        }
        ageView.setGravity(Gravity.START);
        ageView.setVisibility(View.VISIBLE);
        String expiresInText = null;
        // The expiry is shown only for an active item with a positive expiry time.
        String expiresInDate = ((isActive && expiresAt != null && expiresAt > 0)) ?
                DateUtil.getRelativeTimeToNowShort(ageView.getContext(), expiresAt) : null;
        if (!TextUtils.isEmpty(expiresInDate)) {
            expiresInText = ageView.getContext().getString(R.string.expires_in_frm, expiresInDate);
        }

        String ageInShortFormatShort = DateUtil.getRelativeTimeToNowShort(ageView.getContext(), Long.valueOf(postedAt));
        String ageInShortFormatSmart = DateUtil.getRelativeTimeToNowSmart(ageView.getContext(), postedAt);
        String ageText;
        // With an expiry part, the short age comes first. The view is selected, which lets a
        // marquee-ellipsized TextView scroll.
        if (!TextUtils.isEmpty(expiresInText)) {
            ageText = (TextUtils.isEmpty(ageInShortFormatShort) ? "" : ageInShortFormatShort + " / ") + expiresInText;
            ageView.setSelected(true);
        } else {
            // Without an expiry, the smart relative form is preferred and the short form is the
            // fallback.
            ageText = ObjectUtil.firstNonNull(ageInShortFormatSmart, ageInShortFormatShort);
        }
        ageView.setText(!TextUtils.isEmpty(ageText) ? "\u2022 " + ageText : "");
    }

    /**
     * Jobs always show a fixed date. For other bounties, expiry counts as active only when it
     * should be checked and has not passed yet.
     */
    public static void populateAgeAndExpiry(@NonNull TextView ageView, @NonNull Bounty bounty) {
        if (bounty.getTypeAsEnum() == Bounty.BountyType.JOB) {
            populateAge(ageView, bounty.getEffectivePostedAt(), true);
            return;
        }
        populateAgeAndExpiry(ageView, bounty.getEffectivePostedAt(),
                bounty.shouldCheckForExpiry() && !bounty.isExpired(),
                bounty.getExpiresAt());
    }

    /**
     * Shows "<date> <separator> <n items>", where n is the number of inline attachments and 0 when
     * there are none. The count picks the plural form.
     */
    public static void populateAlbumInfo(@NonNull TextView infoView, @NonNull Bounty bounty) {
        String date = DateFormat.getDateInstance().format(new Date(bounty.getCreatedAt()));
        int itemCount = bounty.getAttachments() == null ? 0 : bounty.getAttachments().getInlineAttachments().size();
        String itemDescription = infoView.getResources().getQuantityString(R.plurals.lbl_items_count, itemCount, itemCount);
        infoView.setText(infoView.getContext().getString(R.string.format_frm_per_frm, date, itemDescription));
    }

    /**
     * Null and empty values hide the view and leave its old text in place.
     */
    public static void populateOrHide(@NonNull TextView view, @Nullable CharSequence value) {
        if (!TextUtils.isEmpty(value)) {
            view.setText(value);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * A null user still fills the name and avatar views with the placeholder user, and hides the
     * reputation view.
     */
    public static void populateUser(Context context, User user,
                                    TextView usernameView, ImageView avatarView,
                                    TextView reputationView) {
        populateUser(user, usernameView, avatarView);
        setUserReputation(context, user == null ? null : user.getReputationAsData(),
                reputationView);
    }

    public static void populateUser(User user,
                                    TextView usernameView, ImageView avatarView) {
        populateUser(user, usernameView, avatarView, IconsUtils.getIcUnknownAvatar(user), true);
    }

    /**
     * Null views are skipped, so callers can fill the name only or the avatar only.
     */
    private static void populateUser(User user,
                                     TextView usernameView, ImageView avatarView,
                                     @DrawableRes int unknownAvatar,
                                     boolean circular) {
        User author = User.ensureUser(user);
        if (usernameView != null) {
            // Undercover users show a fixed label. Users posting on someone's behalf show the "on
            // behalf of" format. The result is cut to 24 characters.
            usernameView.setText(StringUtils.abbreviate(
                    author.isUndercover() ?
                            usernameView.getContext().getString(R.string.lbl_undercover_user) :
                            author.isFakeAuthor() ?
                                    usernameView.getContext().getString(R.string.lbl_on_behalf_of_frm, author.getName()) :
                                    author.getName(),
                    "\u2026", MAX_USERNAME_LENGTH));
        }
        if (avatarView != null) {
            // A "no avatar" value becomes null, so loadImage takes the placeholder path and shows
            // unknownAvatar, using the circular flag.
            loadImage(avatarView,
                    User.Avatar.isNoAvatar(author.getAvatar()) ? null : author.getAvatar(),
                    unknownAvatar, null, circular);
        }
    }

    /**
     * Returns a TextView inflated from the layout matching the style, not yet attached to the
     * container. Unknown styles throw IllegalArgumentException.
     */
    public static TextView prepareLabelTv(@NonNull ViewGroup container, @LabelStyle int labelStyle) {
        int resource;
        switch (labelStyle) {
            case LabelStyle.BOUNTY_STATUS:
                resource = R.layout.bounty_status_tv;
                break;
            case LabelStyle.BADGE:
                resource = R.layout.badge_label_tv;
                break;
            case LabelStyle.RESPONSE_STATUS:
                resource = R.layout.response_status_tv;
                break;
            default:
                throw new IllegalArgumentException("Unknown label: " + labelStyle);
        }
        return (TextView) LayoutInflater.from(container.getContext()).inflate(resource, container, false);
    }

    /**
     * Reads the legal info from the user service settings and puts the terms link into the HTML
     * string. Links keep their underline because createJobLink is false.
     */
    public static void prepareTermsTv(TextView communityRulesTv) {
        SystemInfo.LegalInfo legalInfo = Services.get().getUserService().getSettings().getLegalInfo();
        Context context = communityRulesTv.getContext();
        ViewUtils.setHyperlinkText(communityRulesTv, context.getString(R.string.i_agree_to_terms,
                AppUtil.getTermsUrl(context, legalInfo)), false);
    }

    /**
     * Following shows a filled grey background with white text. Not following shows a green stroke
     * with green text.
     */
    public static void refreshFollowingBtnStyle(@NonNull Button followBtn, boolean isFollowing) {
        followBtn.setBackgroundResource(isFollowing ? R.drawable.bg_grey_rounded : R.drawable.bg_white_green_stroke_rect_rounded);
        followBtn.setTextColor(ContextCompat.getColor(followBtn.getContext(),
                isFollowing ? R.color.color_white : R.color.edge_green));
    }

    public static void removeAllViews(ViewGroup container) {
        if (container == null) {
            return;
        }
        container.removeAllViews();
    }

    /**
     * Android only accepts requestFeature before the dialog's content is set, so this must run
     * before the dialog is shown or its content view is set.
     */
    public static void removeTitle(Dialog dialog) {
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
    }

    /**
     * A new renderer is created for each call, and the context is only used to resolve strings and
     * currency.
     */
    public static String renderPaymentSummary(Context context, PaymentSummary summary) {
        return new PaymentSummaryRenderer(context).renderPaymentSummary(summary);
    }

    /**
     * Runs the listener once, right before the first draw after registration, when width and
     * height are already measured.
     */
    public static void runJustBeforeBeingDrawn(final View view, final ViewSizeListener listener) {
        final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so later frames do not call it again.
                // Returning true lets the current frame draw.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                listener.onViewSizeMeasured(view.getWidth(), view.getHeight());
                return true;
            }
        };
        view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Does nothing when there is no activity or no support action bar.
     */
    public static void setActionBarVisible(BaseActivity activity, boolean isVisible) {
        if (activity == null) {
            return;
        }
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        if (isVisible) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }

    /**
     * The size is set in pixels from a dimension resource: details size for single layouts,
     * summary size otherwise.
     */
    public static void setBodyStyle(TextView bodyTv, boolean isSingleLayout) {
        bodyTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                bodyTv.getContext().getResources().getDimension(
                        isSingleLayout ? R.dimen.body_details_text_size : R.dimen.body_summary_text_size));
    }

    /**
     * A disabled button is tagged, so isTagged(button) is true while disabled. Enabling clears the
     * whole tag.
     */
    public static void setButtonEnabled(@NonNull Button button, boolean isEnabled,
                                        @DrawableRes int enabledBkg, @DrawableRes int disabledBkg) {
        button.setBackground(ContextCompat.getDrawable(button.getContext(),
                isEnabled ? enabledBkg : disabledBkg));
        tag(button, !isEnabled);
    }

    /**
     * Disabling sets the tag to null, which also removes any other tag value the view had.
     */
    public static void setClickLockEnabled(View view, boolean value) {
        view.setTag(value ? CLICK_LOCK_TAG : null);
    }

    /**
     * Set dialog width and height by percentage of the screen width and height
     *
     * @param widthPercentage  0 - 1.0 range
     * @param heightPercentage 0 - 1.0 range
     */
    public static void setDialogSize(@Nullable Dialog dialog, double widthPercentage,
                                     double heightPercentage) {
        if (dialog == null) {
            return;
        }
        setDialogSize(dialog.getWindow(), widthPercentage, heightPercentage);
    }

    /**
     * Values of 0 or more are fractions of the display size. Negative values pass through
     * unchanged as layout constants, so -2 gives WRAP_CONTENT and -1 gives MATCH_PARENT. Example:
     * 0.9 on a 1080-pixel-wide display gives 972.
     */
    public static void setDialogSize(@Nullable Window window, double widthPercentage,
                                     double heightPercentage) {
        if (window == null) {
            return;
        }
        // Store access variables for window and blank point
        Point size = new Point();
        // Store dimensions of the screen in point
        window.getWindowManager().getDefaultDisplay().getSize(size);
        // Set the width of the dialog proportional to percentage of the screen width
        if (!(widthPercentage < 0)) {
            widthPercentage *= size.x;
        }
        // Set the height of the dialog proportional to percentage of the screen height
        if (!(heightPercentage < 0)) {
            heightPercentage *= size.y;
        }
        // Casting truncates, so 0.333 × 1080 = 359.64 becomes 359.
        window.setLayout((int) widthPercentage, (int) heightPercentage);
        window.setGravity(Gravity.CENTER);
    }

    public static void setDialogSize(@NonNull DialogFragment dialogFragment, double widthPercentage,
                                     double heightPercentage) {
        setDialogSize(dialogFragment.getDialog(), widthPercentage, heightPercentage);
    }

    /**
     * Applied only if the dialog already has a window.
     */
    public static void setDialogSoftInputMode(Dialog dialog, int inputMode) {
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(inputMode);
        }
    }

    /**
     * Does nothing when there is no profile, no user data, no current user or no reputation view.
     */
    public static void setDrawerHeaderReputation(View profile, UserData userData) {
        if (profile == null || userData == null || userData.getMyself() == null) {
            return;
        }
        TextView view = profile
                .findViewById(R.id.material_drawer_account_header_user_reputation);
        if (view == null) {
            return;
        }
        // Stores white in the tag. setUserReputation reads it for custom and verified badges, so
        // it overrides the badge's own colour.
        view.setTag(ContextCompat.getColor(view.getContext(), R.color.color_white));
        setUserReputation(profile.getContext(), userData.getMyself().getReputationAsData(), view);
    }

    /**
     * A null hyperlink re-parses the view's current text as HTML. A link movement method is
     * installed so links respond to taps.
     */
    public static void setHyperlinkText(TextView textView, String hyperlink, boolean createJobLink) {
        String replacedInnerText = hyperlink == null ? textView.getText().toString() : hyperlink;
        // The cast relies on the parsed result being Spannable, which underlineHyperlinks needs in
        // order to add spans.
        Spannable sp = (Spannable) fromHtml(replacedInnerText);
        if (createJobLink) {
            underlineHyperlinks(sp);
        }
        textView.setText(sp);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Maximising, or a configured limit of 0 or less, gives unlimited lines through
     * Integer.MAX_VALUE.
     */
    public static void setMaxLines(TextView descriptionTv, boolean maximize, EntityType entityType) {
        int maxLines = maximize ? -1 : Services.get().getRemoteConfig().getMaxLines(entityType);
        descriptionTv.setMaxLines(maxLines > 0 ? maxLines : Integer.MAX_VALUE);
    }

    /**
     * Full shows everything. Otherwise a positive preview length from the meta info cuts the text
     * to that many characters with no ellipsis. Without one, the text is abbreviated to 128
     * characters including "…".
     */
    public static void setRichViewText(@NonNull TextView textView, Bounty bounty, boolean full) {
        setRichViewText(textView,
                full ? bounty.getDescriptionText() :
                        bounty.getMetaInfo() != null && bounty.getMetaInfo().getPreviewLength() > 0 ?
                                StringUtils.substring(bounty.getDescriptionText(), 0, bounty.getMetaInfo().getPreviewLength()) :
                                StringUtils.abbreviate(bounty.getDescriptionText(), "\u2026", DEFAULT_ELLIPSIS_LENGTH));
    }

    /**
     * Builds a helper for all three magic characters (#, ^, @). It styles matching words in the
     * text it applies to the view.
     */
    public static void setRichViewText(@NonNull TextView textView, String textWithMagicChars) {
        HashTagHelper.create(textView.getContext(), MagicChars.all(), true)
                .applyTo(textView, textWithMagicChars);
    }

    public static void setRichViewText(@NonNull TextView textView, String textWithMagicChars, boolean full) {
        setRichViewText(textView, textWithMagicChars, full, DEFAULT_ELLIPSIS_LENGTH);
    }

    /**
     * For example, with maxLen 10, "abcdefghijklmn" becomes "abcdefghi…". Text of length 10 or
     * less is left as it is.
     */
    public static void setRichViewText(@NonNull TextView textView, String textWithMagicChars, boolean full, int maxLen) {
        setRichViewText(textView, full ? textWithMagicChars : StringUtils.abbreviate(textWithMagicChars, "\u2026", maxLen));
    }

    /**
     * Returns early on a null or empty array, and null views are skipped.
     */
    public static void setRoundedColorBackground(@ColorInt int color,
                                                 @DimenRes int radiusRes,
                                                 View... views) {
        if (views == null || views.length == 0) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                setRoundedColorBackground(view, color, radiusRes);
            }
        }
    }

    /**
     * The radius comes from a dimension resource in pixels. Each view gets its own new drawable.
     */
    public static void setRoundedColorBackground(@NonNull View view, @ColorInt int color, @DimenRes int radiusRes) {
        view.setBackground(ViewUtils.getRoundedColorBackground(color,
                view.getContext().getResources().getDimensionPixelSize(radiusRes)));
    }

    /**
     * Non-empty HTML wins and is parsed. Otherwise the plain text is set, even when it is null.
     */
    public static void setText(TextView field, String htmlText, String plainText) {
        if (field != null) {
            if (!TextUtils.isEmpty(htmlText)) {
                field.setText(ViewUtils.fromHtml(htmlText));
            } else {
                field.setText(plainText);
            }
        }
    }

    /**
     * Applies only below API 23. From API 23 on, the method returns without changing anything.
     */
    public static void setTextViewDrawableColor(@NonNull TextView textView, @ColorInt int color) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return;
        }
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                // SRC_IN keeps each drawable's shape and replaces its colours with the given
                // colour.
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Unlike the other varargs helpers, this one does not check the array or its entries for null.
     */
    public static void setTextViewsColor(@ColorInt int color, TextView... textViews) {
        for (TextView tv : textViews) {
            tv.setTextColor(color);
        }
    }

    /**
     * The typeface is always SANS_SERIF, whatever font the views had before. Only the style (bold,
     * italic) varies.
     */
    public static void setTextViewsStyle(int textStyle, TextView... textViews) {
        if (textViews == null || textViews.length == 0) {
            return;
        }
        for (TextView tv : textViews) {
            if (tv != null) {
                tv.setTypeface(Typeface.SANS_SERIF, textStyle);
            }
        }
    }

    /**
     * Precondition: the layout's parent must be an AppBarLayout, because the params are cast to
     * its LayoutParams. Disabling clears all scroll flags, which pins the toolbar.
     */
    public static void setToolbarCollapsible(@Nullable CollapsingToolbarLayout collapsingToolbarLayout, boolean enabled) {
        if (collapsingToolbarLayout != null) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
            params.setScrollFlags(enabled ?
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                            | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                    : 0);
            collapsingToolbarLayout.setLayoutParams(params);
        }
    }

    /**
     * Defaults to the rectangular badge style.
     */
    private static void setUserReputation(Context context, User.Reputation reputation,
                                          TextView reputationView) {
        setUserReputation(context, reputation, reputationView, Style.RECT);
    }

    /**
     * Does nothing when the context or the view is missing. Otherwise the view is always reset,
     * then shown or hidden depending on whether the reputation type is valid.
     */
    public static void setUserReputation(Context context, User.Reputation reputation,
                                         TextView reputationView, @Style int style) {
        if (context == null || reputationView == null) {
            return;
        }
        // Clears any icon left from an earlier user first, since the same view may be reused.
        reputationView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        if (reputation == null || reputation.getType() == null
                || !reputation.getType().isValid()) {
            reputationView.setVisibility(View.GONE);
            return;
        }
        reputationView.setVisibility(View.VISIBLE);
        User.ReputationType type = ObjectUtils.firstNonNull(reputation.getType(), User.ReputationType.NONE);
        @DrawableRes int bkrd;
        switch (type) {
            // VIP and PRO use fixed text, white text colour and a background that follows the
            // shape style. They fall through to the shared setBackground at the end.
            case VIP:
                reputationView.setText(context.getText(R.string.reputation_vip));
                reputationView.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                bkrd = style == Style.RECT ? R.drawable.bg_user_reputation_vip : R.drawable.bg_user_reputation_vip_oval;
                break;
            case PRO:
                reputationView.setText(context.getText(R.string.reputation_pro));
                reputationView.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                bkrd = style == Style.RECT ? R.drawable.bg_user_reputation_pro : R.drawable.bg_user_reputation_pro_oval;
                break;
            // CUSTOM and VERIFIED show the reputation's own text. Text colour comes from an
            // Integer tag, then the reputation's colour, then white.
            case CUSTOM:
            case VERIFIED:
                reputationView.setText(StringUtils.trimToEmpty(reputation.getText()));
                Integer textColor = ObjectUtil.firstNonNull(
                        reputationView.getTag() instanceof Integer ? (Integer) reputationView.getTag() : null,
                        IconsUtils.parseColorOpt(reputation.getColor()));
                reputationView.setTextColor(textColor != null ? textColor :
                        ContextCompat.getColor(context, R.color.color_white));
                Drawable reputationDrawable;
                // An icon-based reputation shows the named icon at 20 dp, tinted with the text
                // colour or black.
                if (reputation.isIconic()) {
                    IconicsDrawable iconicsDrawable =
                            new IconicsDrawable(reputationView.getContext(), reputation.getIconName()).sizeDp(20);
                    iconicsDrawable.color(textColor != null ? textColor :
                            ContextCompat.getColor(reputationView.getContext(), R.color.color_black));
                    reputationDrawable = iconicsDrawable;
                } else if (type == User.ReputationType.VERIFIED) {
                    // A verified reputation without its own icon uses the bundled verified icon.
                    reputationDrawable = ContextCompat.getDrawable(context, R.drawable.ic_verified);
                } else {
                    // A custom reputation without an icon breaks out of the switch, so it gets a
                    // background badge instead of an icon.
                    bkrd = style == Style.RECT ? R.drawable.bg_user_reputation_custom : R.drawable.bg_user_reputation_custom_oval;
                    break;
                }
                // The icon goes to the end (right) slot. The background is cleared, since icon
                // badges have no badge background.
                reputationView.setCompoundDrawablesWithIntrinsicBounds(null, null, reputationDrawable, null);
                reputationView.setBackground(null);
                return;
            // Any other valid type returns with the view visible but with its old text, colour and
            // background.
            default:
                return;
        }
        reputationView.setBackground(ContextCompat.getDrawable(context, bkrd));
    }

    /**
     * Null views are skipped, but a null array is not checked.
     */
    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * Turns the EditText into a tap-to-choose field. TYPE_NULL keeps the soft keyboard away, and a
     * modal popup list opens on each finger lift.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static <T> void setupEditTextWithAdapter(@NonNull EditText editText,
                                                    ArrayAdapter<T> adapter,
                                                    AdapterView.OnItemClickListener onItemClickListener) {
        editText.setInputType(InputType.TYPE_NULL);
        ListPopupWindow popup = new ListPopupWindow(editText.getContext());
        popup.setAdapter(adapter);
        popup.setAnchorView(editText);
        popup.setModal(true);
        // After the caller's listener runs, the popup closes.
        popup.setOnItemClickListener((parent, itemView, position, id) -> {
            onItemClickListener.onItemClick(parent, itemView, position, id);
            popup.dismiss();
        });
        // Only ACTION_UP is consumed to show the popup. Other events return false and go to the
        // EditText as normal.
        editText.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                popup.show();
                return true;
            }
            return false;
        });
    }

    public static <T> void setupEditTextWithDrawable(EditText editText, @DrawableRes int drawableRes,
                                                     ArrayAdapter<T> adapter,
                                                     AdapterView.OnItemClickListener onItemClickListener,
                                                     boolean dim) {
        // A drawable that fails to load (null) leaves the field without an icon, but the adapter
        // setup below still runs.
        VectorDrawableCompat drawable = createVectorDrawable(editText.getContext(), drawableRes);
        if (drawable != null) {
            if (dim) {
                // Alpha runs from 0 to 255, so 30 is about 12% opacity.
                drawable.setAlpha(30); // dim the icon
            }
            editText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        // Without an adapter, the field stays an ordinary editable text field.
        if (adapter != null) {
            setupEditTextWithAdapter(editText, adapter, onItemClickListener);
        }
    }

    public static void setupEditTextWithDrawable(EditText editText, @DrawableRes int drawableRes, boolean dim) {
        setupEditTextWithDrawable(editText, drawableRes, null, null, dim);
    }

    /**
     * Uses the view's tag as state: the listener tags the view whenever it ellipsizes.
     */
    public static void setupExpandableTextView(@NonNull EllipsizingTextView descriptionView, int ellipsizeLimit) {
        // Set listener to set the state to expanded/collapsed if ellipsizing
        descriptionView.addEllipsizeListener(isEllipsized -> tag(descriptionView, isEllipsized));
        // Starts collapsed at the given character limit.
        descriptionView.setMaxChars(ellipsizeLimit);
        // Handle title/description click -> it depends on the state of the description
        descriptionView.setOnClickListener(view -> {
            // isTagged is true while the text is ellipsized. A tap on ellipsized text lifts the
            // character limit, and a tap on full text restores it.
            boolean expanded = ViewUtils.isTagged(descriptionView);
            descriptionView.setMaxChars(expanded ? Integer.MAX_VALUE : ellipsizeLimit, true);
        });
    }

    /**
     * Taps go through listenToSelectableTextViewClicks, so a click lock takes the next tap and
     * text selection keeps working.
     */
    public static void setupExpandableTextView(@NonNull EllipsizingTextView descriptionView,
                                               @NonNull View previewControl,
                                               boolean enableExpand, EntityType trigger) {
        // Set listener to set the state to expanded/collapsed if ellipsizing
        descriptionView.addEllipsizeListener(isEllipsized -> tag(descriptionView, isEllipsized));
        // Handle title/description click -> it depends on the state of the description
        listenToSelectableTextViewClicks(descriptionView, descriptionTextClickedView -> {
            // Outcomes: ellipsized text expands. Unlimited text collapses to the configured line
            // count. Anything else, or any tap when expansion is disabled, is passed to
            // previewControl as a click.
            boolean handled = false;
            if (enableExpand) {
                boolean expanded = ViewUtils.isTagged(descriptionView);
                if (expanded) {
                    descriptionView.setMaxLines(Integer.MAX_VALUE);
                    handled = true;
                } else if (descriptionView.getMaxLines() == Integer.MAX_VALUE) {
                    // Applies the remote-config line limit for the trigger entity type.
                    setMaxLines(descriptionView, false, trigger);
                    handled = true;
                }
            }
            if (!handled) {
                // Send event to preview
                previewControl.callOnClick();
            }
        });
    }

    /**
     * Skips attachments with no YouTube id. The player is bound to the activity lifecycle so it is
     * released with it. Initialization is manual so the video can be cued, not autoplayed, once
     * the player is ready. The player's default options leave out the fullscreen button.
     */
    private static void setupInlineYoutubeAttachment(AppCompatActivity context, @NonNull LinearLayout parent,
                                                     @NonNull Attachments.Attachment video) {
        final String youTubeVideoId = video.getYouTubeVideoId();
        if (StringUtils.isEmpty(youTubeVideoId)) {
            return;
        }
        // The container is made visible only when an id exists, so a list with no valid video
        // leaves it as it was.
        parent.setVisibility(View.VISIBLE);
        YouTubePlayerView youTubePlayerView = new YouTubePlayerView(context);
        // Automatic initialization is off so that initialize() below can pass its own listener and
        // option flag.
        youTubePlayerView.setEnableAutomaticInitialization(false);
        parent.addView(youTubePlayerView);
        // The player watches the activity lifecycle, so it is released along with the activity.
        context.getLifecycle().addObserver(youTubePlayerView);
        youTubePlayerView.initialize(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                // Cueing at 0 seconds loads the video's first frame without starting playback.
                youTubePlayer.cueVideo(youTubeVideoId, 0f);
                Timber.d("Youtube attachment [%s]-> ready", youTubeVideoId);
            }

            @Override
            public void onError(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerError reason) {
                // Turns the error into its name for the log. Values not listed here log as null.
                String error;
                switch (reason) {
                    case UNKNOWN:
                        error = "UNKNOWN";
                        break;
                    case INVALID_PARAMETER_IN_REQUEST:
                        error = "INVALID_PARAMETER_IN_REQUEST";
                        break;
                    case HTML_5_PLAYER:
                        error = "HTML_5_PLAYER";
                        break;
                    case VIDEO_NOT_FOUND:
                        error = "VIDEO_NOT_FOUND";
                        break;
                    case VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER:
                        error = "VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER";
                        break;
                    default:
                        error = null;
                }
                Timber.d("Youtube attachment [%s] error -> %s", youTubeVideoId, error);
            }
        }, true);
    }

    /**
     * Does nothing for empty content. Otherwise it sets the formatted text, makes the part after
     * the prefix bold and selects the view so a marquee can run.
     */
    public static void setupMarqueePartBoldTextView(TextView textView, String prefix, String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        String marqueeText = textView.getContext().getString(R.string.format_any, prefix, content);
        SpannableStringBuilder marquee = new SpannableStringBuilder(marqueeText);
        // The bold range starts one character after the prefix, so the format is assumed to place
        // the prefix first, then exactly one separator character, then the rest. Example: the
        // prefix "Now" gives bold from index 4 to the end.
        marquee.setSpan(new StyleSpan(Typeface.BOLD),
                prefix.length() + 1,
                marqueeText.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        textView.setText(marquee);
        textView.setSelected(true);
    }

    public static MenuItem setupMenuItem(Context context, MenuItem item, int titleRes,
                                         View.OnClickListener onClickListener) {
        return setupMenuItem(context, item, context.getString(titleRes), onClickListener);
    }

    /**
     * The menu item gets an inflated TextView as its action view. Clicks are handled by that
     * view's listener, not by the menu's item-selected callback.
     */
    public static MenuItem setupMenuItem(Context context, MenuItem item, String title,
                                         @ColorInt int titleColor,
                                         View.OnClickListener onClickListener) {
        TextView labelTv = (TextView) LayoutInflater.from(context)
                .inflate(R.layout.menu_text_action_layout, null);
        item.setActionView(labelTv);
        // NOT_SET gives plain text. Any other colour is applied as a foreground span over the
        // whole title.
        if (titleColor == NOT_SET) {
            labelTv.setText(title);
        } else {
            SpannableString menuTitle = new SpannableString(title);
            menuTitle.setSpan(new ForegroundColorSpan(titleColor), 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            labelTv.setText(menuTitle, TextView.BufferType.SPANNABLE);
        }
        labelTv.setOnClickListener(onClickListener);
        return item;
    }

    public static MenuItem setupMenuItem(Context context, MenuItem item, String title,
                                         View.OnClickListener onClickListener) {
        return setupMenuItem(context, item, title, NOT_SET, onClickListener);
    }

    /**
     * The colour reflects whether the action is available. A configured custom icon colour takes
     * precedence.
     */
    public static MenuItem setupMenuItem(Context context, MenuItem item, String title,
                                         boolean actionAvailable,
                                         View.OnClickListener onClickListener) {
        return setupMenuItem(context, item, title, getMenuItemColor(context, actionAvailable),
                onClickListener);
    }

    /**
     * Whether the device is a phone is read from a boolean resource, so the value can vary by
     * resource qualifiers.
     */
    public static void setupOrientationLock(Activity activity) {
        setupOrientationLock(activity, activity.getResources().getBoolean(R.bool.isPhone));
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public static void setupOrientationLock(Activity activity, boolean isPhone) {
        // Phones are limited to portrait, following the sensor between the two portrait
        // directions. Other devices leave the orientation unspecified.
        int orientation = isPhone ?
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT :
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        // The platform can throw IllegalStateException when some activities request an
        // orientation. It is logged and the orientation stays unchanged.
        try {
            activity.setRequestedOrientation(orientation);
        } catch (IllegalStateException e) {
            Timber.w(e, "See https://stackoverflow.com/questions/48072438/java-lang-illegalstateexception-only-fullscreen-opaque-activities-can-request-o");
        }
    }

    /**
     * Approval shows no text and a grey touch icon at the end. Any other state, or a null
     * response, shows the "response in" text with no icon. The circle background is always
     * applied.
     */
    public static void setupResponseInTextView(TextView copyTv, @Nullable BountyResponse response) {
        BountyResponse.ResponseState responseState = response == null ? null : response.getStateAsEnum();
        copyTv.setText(responseState == BountyResponse.ResponseState.APPROVAL ? "" :
                copyTv.getContext().getString(R.string.response_in));
        copyTv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                responseState == BountyResponse.ResponseState.APPROVAL ?
                        new IconicsDrawable(copyTv.getContext(), GoogleMaterial.Icon.gmd_touch_app)
                                .color(ContextCompat.getColor(copyTv.getContext(), R.color.edge_dark_grey))
                                .sizeDp(24) :
                        null, null);
        copyTv.setBackground(ContextCompat.getDrawable(copyTv.getContext(),
                R.drawable.bg_circle_white_w_grey_stroke));
    }

    /**
     * The adapter comes from the supplier and is both set on the spinner and returned, so the
     * caller can update it later.
     */
    public static CustomArrayAdapter setupSpinnerContent(@NonNull Spinner spinner, Supplier<CustomArrayAdapter> adapterCreator) {
        CustomArrayAdapter durationAdapter = adapterCreator.get();
        spinner.setAdapter(durationAdapter);
        return durationAdapter;
    }

    /**
     * A null default position keeps the spinner's own initial selection. The position must be
     * inside the list.
     */
    public static CustomArrayAdapter setupSpinnerContent(@NonNull Spinner spinner, List<String> items, Integer defaultPosition) {
        CustomArrayAdapter adapter = setupSpinnerContent(spinner, () -> new CustomArrayAdapter(spinner.getContext(), items));
        if (defaultPosition != null) {
            spinner.setSelection(defaultPosition);
        }
        return adapter;
    }

    /**
     * Rebuilds the tag row from scratch each time. EDITED always comes before PINNED.
     */
    public static void setupTags(@NonNull LinearLayout container, @NonNull LayoutInflater layoutInflater,
                                 @NonNull HasTags hasTags) {
        container.removeAllViews();
        List<Tag> tagList = new ArrayList<>();
        // Drafts show neither tag.
        boolean isDraft = hasTags instanceof Bounty && ((Bounty) hasTags).getStateAsEnum().isDraft();
        // EDITED needs an edit time and a non-draft. For a Bounty, it must also already be stored
        // in Firebase. Entities that are not a Bounty only need the first two.
        if (hasTags.getEditedAt() != null
                && !isDraft
                && !(hasTags instanceof Bounty && !((Bounty) hasTags).isStoredInFirebase())) {
            tagList.add(Tag.EDITED);
        }
        if (hasTags.getPinnedAt() != null && !isDraft) {
            tagList.add(Tag.PINNED);
        }
        for (Tag tag : tagList) {
            TextView tagView = (TextView) layoutInflater.inflate(R.layout.bounty_tag_view,
                    container, false);
            tagView.setText(tag.getLabel());
            container.addView(tagView);
        }
    }

    /**
     * All three must hold: tutorials enabled remotely, the rebounty intro not yet seen (missing
     * user data counts as not seen), and the bounty is not a talent recommendation.
     */
    public static boolean shouldShowTutorial(UserData userData, Bounty bounty) {
        return Services.get().getRemoteConfig().isTutorialEnabled() &&
                (userData == null || userData.getFlows() == null ||
                        !userData.getFlows().isRebountyIntro()) &&
                bounty.getTypeAsEnum() != Bounty.BountyType.TALENT_RECOMMENDATION;
    }

    public static void show(View... views) {
        setVisibility(View.VISIBLE, views);
    }

    public static void showMenuItem(@NonNull Menu menu, int itemId, boolean visible) {
        MenuItem menuItem = menu.findItem(itemId);
        if (menuItem != null) {
            menuItem.setVisible(visible);
        }
    }

    /**
     * Keeps at most one timer per view. Any timer already in the tag is cancelled before the new
     * one replaces it and starts.
     */
    public static void startAndTagTimer(@Nullable View view, CountDownTimer timer) {
        if (view == null) {
            return;
        }
        cleanupTimer(view);
        view.setTag(timer);
        timer.start();
    }

    /**
     * Sets or clears the -1 marker. Clearing sets the tag to null, which removes any value another
     * helper stored there.
     */
    public static void tag(View view, boolean shouldBeTagged) {
        view.setTag(shouldBeTagged ? VIEW_TAG : null);
    }

    /**
     * Uses -2, the only marker value that differs from the others.
     */
    static void tagAsDefault(View view, boolean shouldBeTagged) {
        view.setTag(shouldBeTagged ? DEFAULT_TAG : null);
    }

    public static void tagAsEmpty(View view, boolean shouldBeTagged) {
        view.setTag(shouldBeTagged ? EMPTY_TAG : null);
    }

    /**
     * Removing the listener first means setChecked does not report this change. The given listener
     * is then installed and replaces whatever listener the button had before.
     */
    public static void toggleSilently(CompoundButton compoundButton, boolean checked, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        // for now, disable calling listener to avoid unwanted calls
        compoundButton.setOnCheckedChangeListener(null);
        compoundButton.setChecked(checked);
        // re-enable listener
        compoundButton.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Listens only while the badge is attached to a window. It shows the child count and hides
     * the badge when the count is 0 or the read is cancelled.
     */
    public static void trackCount(TextView badgeTv, @NonNull DatabaseReference ref) {
        if (badgeTv == null) {
            return;
        }
        final ValueEventListener countListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (badgeTv == null) {
                    // No badge view to update
                    return;
                }
                // Counts the direct children at the reference. The count is cast from long to int
                // and then formatted with the default locale.
                int count = (int) dataSnapshot.getChildrenCount();
                badgeTv.setText(String.format(Locale.getDefault(), "%d", count));
                badgeTv.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                if (badgeTv == null) {
                    return;
                }
                badgeTv.setVisibility(View.GONE);
            }
        };
        listenWhileAttached(badgeTv, ref, countListener);
    }

    /**
     * Keeps the listener on the query only while the view is attached to a window: it is added
     * now if the view is attached, and again at each attach, and removed at each detach.
     */
    public static void listenWhileAttached(@NonNull View view, @NonNull Query query, @NonNull ValueEventListener listener) {
        // Registers right away only if the view is already attached. Each later attach registers
        // again, and each detach unregisters, so no updates arrive while the view is off screen.
        if (view.isAttachedToWindow()) {
            query.addValueEventListener(listener);
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                query.addValueEventListener(listener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                query.removeEventListener(listener);
            }
        });
    }

    /**
     * Despite the name, each span added here turns underlining off in its drawing. It is laid over
     * the full range of every link span, so links show without the usual underline.
     */
    private static void underlineHyperlinks(Spannable sp) {
        for (URLSpan urlSpan : sp.getSpans(0, sp.length(), URLSpan.class)) {
            sp.setSpan(new UnderlineSpan() {
                           @Override
                           public void updateDrawState(@NonNull TextPaint ds) {
                               ds.setUnderlineText(false);
                           }
                       },
                    sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan),
                    0);
        }
    }

    /**
     * An empty URL shows the default resource, and -1 means none. A resource that cannot be found
     * is logged and reported, and the view's background is left unchanged.
     */
    public static void updateBackground(@NonNull View bkgndView, String bkgndUrl, int defaultBkgnd,
                                        String viewName) {
        if (TextUtils.isEmpty(bkgndUrl)) {
            Timber.d("updateBackground earlyExit %s -> %s", viewName, bkgndUrl);
            // No input, just set the default background (if set) and return
            if (defaultBkgnd != -1) {
                try {
                    bkgndView.setBackgroundResource(defaultBkgnd);
                } catch (Resources.NotFoundException e) {
                    Timber.w(e, "Cannot set the background");
                    Analytics.logException(e);
                }
            }
            return;
        }
        // The load is tied to the view's lifecycle. The drawable becomes the background when it is
        // ready.
        Glide.with(bkgndView)
                .load(bkgndUrl)
                .into(new CustomTarget<Drawable>() {
                    // Clearing does nothing, so the last loaded background stays on the view.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        bkgndView.setBackground(resource);
                    }
                });
    }

    /**
     * The tag holds the raw millisecond value, which editDate reads back as its starting date.
     */
    public static void updateDisplayedDate(TextView dateField, long timestamp) {
        dateField.setTag(timestamp);
        dateField.setText(DateUtil.SIMPLE_DATE_FORMAT.print(timestamp));
    }

    /**
     * Uses the page-header default from IconsUtils when no URL is given.
     */
    public static void updatePageHeaderBackground(@NonNull View pageHeader, String pageHeaderBkgnd,
                                                  String viewName) {
        updateBackground(pageHeader, pageHeaderBkgnd,
                IconsUtils.getDefaultPageHeaderBkgnd(pageHeader.getContext()), viewName);
    }

    /**
     * Replaces the pager's private scroller through reflection. If the field cannot be found or
     * set, the error is logged and the pager keeps its own scroller.
     */
    public static void updateViewPagerScrollDuration(@NonNull ViewPager viewpager, int desiredDuration) {
        // Update viewpager scroll duration (time it takes to scroll between cards)
        // by replacing its private scroller through reflection
        try {
            Field f = ViewPager.class.getDeclaredField("mScroller");
            f.setAccessible(true);
            Scroller customScroller;
            // A quintic ease-out: t becomes (t-1)^5 + 1. At halfway (t = 0.5) the position is 1 -
            // 0.03125 = 0.96875, so most of the movement happens early.
            customScroller = new Scroller(viewpager.getContext(), t -> {
                        t -= 1.0f;
                        return t * t * t * t * t + 1.0f;
                    }) {
                        // Ignores the duration asked for and always uses desiredDuration, in
                        // milliseconds, for every page scroll.
                        @Override
                        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                            super.startScroll(startX, startY, dx, dy, desiredDuration);
                        }
                    };
            f.set(viewpager, customScroller);
        } catch (Exception e) {
            Timber.e(e, "Failed to updateViewPagerScrollDuration");
        }
    }

    /**
     * The params object passed in is the one given back to the view, so the new width applies on
     * the next layout.
     */
    public static void updateWidthParams(View view, ViewGroup.MarginLayoutParams layoutParams, int newWidth) {
        layoutParams.width = newWidth;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Retained only in source. Its int fields are the accepted values of prepareLabelTv, which
     * throws for any other value.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LabelStyle {
        int BOUNTY_STATUS = 0;
        int RESPONSE_STATUS = 1;
        int BADGE = 2;
    }

    /**
     * Shape choices for reputation badges. RECT selects the rectangular backgrounds, and any other
     * value selects the oval ones.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Style {
        int RECT = 0;
        int OVAL = 1;
    }

    /**
     * Prefix characters that mark hashtags, bounty references and user mentions in rich text.
     */
    public enum MagicChars {
        HASHTAG("#"),
        BOUNTY("^"),
        USER("@");

        private final String chr;

        MagicChars(String chr) {
            this.chr = chr;
        }

        /**
         * Joins the characters in declaration order, giving "#^@".
         */
        public static String all() {
            StringBuilder result = new StringBuilder();
            for (MagicChars magicChars : MagicChars.values()) {
                result.append(magicChars.chr);
            }
            return result.toString();
        }

        /**
         * Example: HASHTAG with content "news" gives "#news". Null or empty content gives "-" with
         * no prefix.
         */
        public String applyTo(@NonNull Supplier<String> contentProvider) {
            String content = contentProvider.get();
            return TextUtils.isEmpty(content) ? "-" : chr + content;
        }

        public String getChr() {
            return chr;
        }
    }

    /**
     * Labels shown by setupTags. Each constant holds a string resource id.
     */
    public enum Tag {
        PINNED(R.string.lbl_pinned),
        EDITED(R.string.lbl_edited);

        final int label;

        Tag(int label) {
            this.label = label;
        }

        public int getLabel() {
            return label;
        }
    }

    /**
     * Called once by runJustBeforeBeingDrawn with the view's measured size in pixels.
     */
    public interface ViewSizeListener {
        void onViewSizeMeasured(int width, int height);
    }

    /**
     * Holds only a context and builds text lines in the form label, separator, amount, using
     * string resources.
     */
    private static class PaymentSummaryRenderer {
        private final Context context;

        public PaymentSummaryRenderer(Context context) {
            this.context = context;
        }

        /**
         * The amount is formatted by CurrencyUtils. The payment_summary_line format takes the
         * label, the separator and the amount, in that order.
         */
        private String renderPaymentSummaryLine(String label, Reward amount) {
            String sep = context.getString(R.string.payment_summary_sep);
            return context.getString(R.string.payment_summary_line,
                    label,
                    sep,
                    CurrencyUtils.formatReward(context, amount));
        }

        /**
         * Produces a line with an empty label and a separator made entirely of spaces, so the
         * total-separator text lines up in the amount column of the lines above.
         */
        private String renderPaymentSummaryTotalSep() {
            String originalSep = context.getString(R.string.payment_summary_sep);
            StringBuilder blankSep = new StringBuilder(originalSep);
            // Each character becomes a space, so the length stays the same: a 3-character
            // separator becomes 3 spaces.
            for (int i = 0; i < originalSep.length(); i++) {
                blankSep.setCharAt(i, ' ');
            }
            return context.getString(R.string.payment_summary_line,
                    "",
                    blankSep.toString(),
                    context.getString(R.string.payment_summary_total_sep));
        }

        /**
         * Used by equals so that both objects must accept each other before fields are compared.
         */
        protected boolean canEqual(Object other) {
            return other instanceof PaymentSummaryRenderer;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof PaymentSummaryRenderer)) return false;
            final PaymentSummaryRenderer other = (PaymentSummaryRenderer) o;
            if (!other.canEqual((Object) this)) return false;
            final Object thisContext = this.getContext();
            final Object otherContext = other.getContext();
            if (thisContext == null ? otherContext != null : !thisContext.equals(otherContext))
                return false;
            return true;
        }

        public Context getContext() {
            return this.context;
        }

        @Override
        public int hashCode() {
            // Example: a null context gives 1 × 59 + 43 = 102. Otherwise the result is 59 plus the
            // context's hash code.
            final int PRIME = 59;
            int result = 1;
            final Object contextValue = this.getContext();
            result = result * PRIME + (contextValue == null ? 43 : contextValue.hashCode());
            return result;
        }

        /**
         * Line order: subtotal, platform fee, each tax, bypass funds, account funds, then a
         * separator and the charged amount. Parts that are null are skipped, but the subtotal is
         * always present.
         */
        String renderPaymentSummary(PaymentSummary paymentSummary) {
            List<String> lines = new ArrayList<>();
            // Subtotal
            lines.add(renderPaymentSummaryLine(paymentSummary.getSummary(), paymentSummary.getTotalValue()));
            // Platform fee
            if (paymentSummary.getPlatformFee() != null) {
                lines.add(renderPaymentSummaryLine(context.getString(R.string.payment_summary_platform_fee), paymentSummary.getPlatformFee()));
            }
            // Taxes
            if (paymentSummary.getTaxes() != null) {
                for (PaymentSummary.Tax tax : paymentSummary.getTaxes()) {
                    lines.add(renderPaymentSummaryLine(tax.getShortName(), tax.getValue()));
                }
            }
            // Funds
            if (paymentSummary.getBypassFunds() != null) {
                lines.add(renderPaymentSummaryLine(context.getString(R.string.payment_summary_bypass_funds), paymentSummary.getBypassFunds()));
            }
            if (paymentSummary.getAccountFunds() != null) {
                lines.add(renderPaymentSummaryLine(context.getString(R.string.payment_summary_account_funds), paymentSummary.getAccountFunds()));
            }
            // Charged amount
            if (paymentSummary.getChargeAmount() != null) {
                // The blank-aligned separator appears only when a charged amount follows it.
                lines.add(renderPaymentSummaryTotalSep());
                lines.add(renderPaymentSummaryLine(context.getString(R.string.payment_summary_charge_amount), paymentSummary.getChargeAmount()));
            }
            // Lines are joined with "\n", with no trailing newline.
            return MiscStringUtils.join(lines, "\n");
        }

        @Override
        public String toString() {
            return "ViewUtils.PaymentSummaryRenderer(context=" + this.getContext() + ")";
        }
    }
}
