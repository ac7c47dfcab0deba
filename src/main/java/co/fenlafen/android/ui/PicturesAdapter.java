/*
 * Shows a swipeable row of attachment pictures in a ViewPager, with a CircleIndicator that tracks
 * the pages. setup builds the adapter, attaches it to the pager and binds the indicator.
 * refreshContent replaces the shown list, and each refresh rebuilds every page. Each page's click
 * menu can remove a picture: it is dropped from the local list and the pages are refreshed before
 * the user service is asked to remove it.
 */
package co.fenlafen.android.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.fenlafen.android.R;
import co.fenlafen.android.attachments.AttachmentMenuDialogFragment;
import co.fenlafen.android.attachments.AttachmentsUtils;
import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.ObjectUtil;
import co.fenlafen.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import timber.log.Timber;

public class PicturesAdapter extends PagerAdapter {

    private final BaseActivity mBaseActivity;
    private final CircleIndicator mCircleIndicator;
    /**
     * One list object kept for the adapter's lifetime and cleared and refilled on refresh, so the
     * list handed to every page's click listener is the live one.
     */
    private List<Attachments.Attachment> mAttachments;
    /**
     * Used both to render the picture and as the page's layout height.
     */
    private final int mHeight;
    private final ImageView.ScaleType mScaleType;
    private String mTitle;
    private String mEntityId;
    private boolean mCanEdit;

    @NonNull
    public static PicturesAdapter setup(
            @NonNull ViewPager viewPager,
            @NonNull CircleIndicator circleIndicator,
            BaseActivity baseActivity,
            String entityId,
            int height,
            String title,
            ImageView.ScaleType scaleType,
            @Nullable List<Attachments.Attachment> attachments) {
        // setup PicturesAdapter
        PicturesAdapter adapter = new PicturesAdapter(baseActivity, circleIndicator, entityId, height, title, scaleType, attachments);
        // The adapter is set on the pager before the indicator is bound to that pager.
        viewPager.setAdapter(adapter);

        // setup CircleIndicator with ViewPager
        circleIndicator.setViewPager(viewPager);

        // keep the indicator in sync with data set changes
        adapter.registerDataSetObserver(circleIndicator.getDataSetObserver());

        return adapter;
    }

    private PicturesAdapter(BaseActivity baseActivity, CircleIndicator circleIndicator, String userId, int height, String title, ImageView.ScaleType scaleType, @Nullable List<Attachments.Attachment> attachments) {
        mBaseActivity = baseActivity;
        mCircleIndicator = circleIndicator;
        mHeight = height;
        mScaleType = scaleType;
        // mAttachments is still null here, so this call creates the list. Editing is off until a
        // later refreshContent passes canEdit true.
        refreshContent(title, userId, false, attachments);
    }

    private void refreshAdapter() {
        // The dots show only when there is something to swipe: one picture hides them, two show
        // them.
        mCircleIndicator.setVisibility(mAttachments.size() > 1 ? View.VISIBLE : View.GONE);
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mAttachments.size();
    }

    /**
     * Every page is rebuilt on a refresh, so the page of a removed picture goes with it.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // The position is assumed to be within the current list; getCount reports its size.
        Attachments.Attachment attachment = mAttachments.get(position);

        PreviewImageView imageView = PreviewImageView.createPreviewImageView(mBaseActivity, attachment);

        ViewUtils.displayAttachment(mBaseActivity, imageView, attachment, mHeight, false, mScaleType);

        AttachmentsUtils.setupPreviewClickListener(mBaseActivity, imageView, mTitle, mEntityId, attachment, mAttachments, mCanEdit, (attachmentMenuOption, attachment1) -> {

            // Only the remove option is handled; any other menu option leaves this callback with
            // no effect.
            if (attachmentMenuOption == AttachmentMenuDialogFragment.AttachmentMenuOption.REMOVE_FROM_ATTACHMENTS) {

                Toast toast;

                if (attachment1 == null) {
                    toast = Salute.info(mBaseActivity, R.string.msg_generic_error, Toast.LENGTH_SHORT);
                } else {
                    // indexOf matches by equals. The first picture is treated as the profile
                    // picture and can never be removed.
                    if (mAttachments.indexOf(attachment1) == 0) {
                        toast = Salute.info(mBaseActivity, R.string.msg_cannot_remove_profile_picture, Toast.LENGTH_SHORT);
                    } else {
                        // An empty or null entity id means there is nobody to remove the picture
                        // from, so the error toast is shown instead.
                        if (!TextUtils.isEmpty(mEntityId)) {
                            // remove attachment
                            mAttachments.remove(attachment1);

                            // The local list shrinks before the service call, so the page vanishes
                            // at once. Because getItemPosition returns POSITION_NONE, every page
                            // is rebuilt.
                            refreshAdapter();

                            Timber.d("Removing attachment %s from user %s", attachment1.getId(), mEntityId);

                            Services.get().getUserService().removeAttachment(mEntityId, attachment1);
                            // Returns so that the toast step below runs only in the refusal and
                            // error cases.
                            return;
                        } else {
                            toast = Salute.error(mBaseActivity, R.string.msg_failed_to_remove_attachment, Toast.LENGTH_SHORT);
                        }
                    }
                }

                toast.show();
            }
        });

        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));

        // The view itself is the page key, which isViewFromObject matches by identity and
        // destroyItem removes.
        return imageView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    public void refreshContent(@Nullable String title, @Nullable String entityId, boolean canEdit, @Nullable List<Attachments.Attachment> attachments) {

        if (mAttachments == null) {
            mAttachments = new ArrayList<>();
        } else {
            mAttachments.clear();
        }

        mTitle = ObjectUtil.firstNonNull(title, "");
        mEntityId = entityId;
        mCanEdit = canEdit;

        // A null or empty list leaves zero pages and hides the indicator. The input is copied into
        // the adapter's own list rather than kept.
        if (attachments != null && !attachments.isEmpty()) {
            mAttachments.addAll(attachments);
        }

        refreshAdapter();
    }
}
