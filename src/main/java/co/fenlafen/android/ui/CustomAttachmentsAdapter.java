/*
 * Shows a list of attachments as ViewPager pages with a circle indicator. setup pads the pager,
 * creates the adapter, links the indicator and registers its observer. refreshContent replaces the
 * title, entity id and list, then updates the indicator's visibility and notifies the pager. Each
 * page shows the title or note, a coloured details button that resolves the attachment's action
 * URL through Router, and an image preview. Promotion routes load the promotion once from the
 * bounty service and open the reward details dialog.
 */
package co.fenlafen.android.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.fenlafen.android.R;
import co.fenlafen.android.attachments.AttachmentsUtils;
import co.fenlafen.android.dialogs.RewardDetailsDialogFragment;
import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.model.Promotion;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.routing.PromotionRoute;
import co.fenlafen.android.routing.Route;
import co.fenlafen.android.routing.Router;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.ObjectUtil;
import co.fenlafen.android.util.ViewUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.apache.commons.lang3.StringUtils;

public class CustomAttachmentsAdapter extends PagerAdapter {

    private final BaseActivity mBaseActivity;
    private final CircleIndicator mCircleIndicator;
    private final LayoutInflater mLayoutInflater;

    /**
     * Created once and then cleared and refilled in place by refreshContent; callers' lists are
     * copied in, not held.
     */
    @NonNull
    private List<Attachments.Attachment> mAttachments;
    @NonNull
    private String mTitle;
    @Nullable
    private String mEntityId;

    /**
     * Private, so instances come only from setup; refreshContent runs while mAttachments is still
     * null, which it handles by creating the list.
     */
    private CustomAttachmentsAdapter(BaseActivity baseActivity, CircleIndicator indicator, @Nullable String entityId, @NonNull String title, @Nullable List<Attachments.Attachment> attachments) {
        mBaseActivity = baseActivity;
        mCircleIndicator = indicator;
        mLayoutInflater = LayoutInflater.from(baseActivity);

        refreshContent(title, entityId, attachments);
    }

    private void refreshAdapter() {
        // For example one attachment hides the indicator, while three show it.
        mCircleIndicator.setVisibility(mAttachments.size() > 1 ? View.VISIBLE : View.GONE);

        notifyDataSetChanged();
    }

    @NonNull
    public static CustomAttachmentsAdapter setup(@NonNull ViewPager viewPager, @NonNull CircleIndicator indicator, BaseActivity baseActivity, @Nullable String entityId, @NonNull String title, @Nullable List<Attachments.Attachment> attachments, boolean externalRoomAdapter) {
        final int viewPagerPadding = baseActivity.getResources().getDimensionPixelSize(R.dimen.main_margin_large);
        final int topPadding = baseActivity.getResources().getDimensionPixelSize(R.dimen.main_margin_normal);
        // Left padding is the large margin and right padding is the normal margin.
        viewPager.setPadding(viewPagerPadding, 0, topPadding, 0);
        viewPager.setPageMargin(baseActivity.getResources().getDimensionPixelSize(R.dimen.default_padding));
        // With false, pages draw into the padding so neighbouring pages are partly visible; with
        // true they are clipped to it.
        viewPager.setClipToPadding(externalRoomAdapter);

        CustomAttachmentsAdapter hangoutsAdapter = new CustomAttachmentsAdapter(baseActivity, indicator, entityId, title, attachments);
        viewPager.setAdapter(hangoutsAdapter);

        indicator.setViewPager(viewPager);
        // The indicator's observer is registered so its dots follow the notifyDataSetChanged calls
        // made by refreshContent.
        hangoutsAdapter.registerDataSetObserver(indicator.getDataSetObserver());

        return hangoutsAdapter;
    }

    private void showPromotionDialog(@NonNull String promotionId) {
        Services.get().getBountyService().getPromotionRef(promotionId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                final Promotion promotion = DataUtils.getValue(dataSnapshot, Promotion.class);
                // A missing or unparsable promotion gives a warning instead of a dialog.
                if (promotion == null) {
                    Salute.warn(mBaseActivity, R.string.msg_failed_to_load_promotion).show();
                } else {
                    RewardDetailsDialogFragment.show(mBaseActivity, Reward.valueOf(promotion));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mBaseActivity.hideProgressDialog();
                Salute.warn(mBaseActivity, R.string.lbl_cancelled).show();
            }
        });
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The page object is the view itself, matching isViewFromObject, so it can be removed
        // directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mAttachments.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final View slideView = mLayoutInflater.inflate(R.layout.custom_attachment_item, container, false);
        ViewUtils.setRoundedColorBackground(slideView, ContextCompat.getColor(mBaseActivity, R.color.edge_light_grey), R.dimen.default_corner_radius);

        final Attachments.Attachment attachment = mAttachments.get(position);

        final TextView description = slideView.findViewById(R.id.custom_attachment_item_description_tv);
        // The title is used unless it is null or empty, then the note; if both are empty,
        // firstNonEmpty yields null and the text is cleared.
        description.setText(StringUtils.firstNonEmpty(attachment.getTitle(), attachment.getNote()));
        // Selecting the view is what lets a marquee TextView scroll, if the layout uses one.
        description.setSelected(true);

        final TextView detailsBtn = slideView.findViewById(R.id.custom_attachment_item_details_btn);
        // Promotions get an orange button labelled offer, everything else a green details button,
        // both upper-cased with the root locale.
        if (attachment.getMeaningAsEnum() == Attachments.Attachment.Meaning.PROMOTION) {
            ViewUtils.setRoundedColorBackground(detailsBtn, ContextCompat.getColor(mBaseActivity, R.color.edge_orange), R.dimen.smaller_corner_radius);
            detailsBtn.setText(StringUtils.toRootUpperCase(container.getContext().getString(R.string.lbl_offer)));
        } else {
            ViewUtils.setRoundedColorBackground(detailsBtn, ContextCompat.getColor(mBaseActivity, R.color.edge_green), R.dimen.smaller_corner_radius);
            detailsBtn.setText(StringUtils.toRootUpperCase(container.getContext().getString(R.string.lbl_details)));
        }
        detailsBtn.setOnClickListener(v -> {
            // The route is resolved at click time from the attachment captured for this page.
            final Route route = new Router(v.getContext()).getRoute(attachment.getActionUrl());

            if (route instanceof PromotionRoute) {
                showPromotionDialog(((PromotionRoute) route).getPromotionId());
            } else if (route != null) {
                route.startActivity();
            } else {
                // A URL that Router cannot resolve produces a short toast naming that URL.
                Salute.warn(v.getContext(), v.getContext().getString(R.string.lbl_failed_to_handle_frm, attachment.getActionUrl()), Toast.LENGTH_SHORT).show();
            }
        });

        final ImageView image = slideView.findViewById(R.id.custom_attachment_item_icon);
        ViewUtils.displayAttachment(mBaseActivity, image, attachment, 1, false, ImageView.ScaleType.CENTER_INSIDE);
        // The preview receives the full list along with the tapped attachment, plus the current
        // title and entity id.
        AttachmentsUtils.setupPreviewClickListener(mBaseActivity, image, mTitle, mEntityId, attachment, mAttachments, false, null);

        container.addView(slideView);

        return slideView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    /**
     * A null title becomes an empty string, and a null or empty list leaves zero pages, so
     * getCount returns 0 and the indicator is hidden.
     */
    public void refreshContent(@Nullable String title, @Nullable String entityId, @Nullable List<Attachments.Attachment> attachments) {
        if (mAttachments == null) {
            mAttachments = new ArrayList<>();
        } else {
            mAttachments.clear();
        }
        mTitle = ObjectUtil.firstNonNull(title, "");
        mEntityId = entityId;
        if (attachments != null && !attachments.isEmpty()) {
            mAttachments.addAll(attachments);
        }

        refreshAdapter();
    }
}
