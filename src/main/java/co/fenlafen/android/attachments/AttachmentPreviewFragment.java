/*
 * Shows one attachment full screen inside a single page of the gallery pager. newInstance stores
 * the entity id and the attachment in the fragment arguments. onViewCreated reads them back,
 * builds a zoomable image view and adds it to a plain FrameLayout root. Video and audio
 * attachments also get a tap handler that opens the player with the same entity id and attachment.
 */
package co.fenlafen.android.attachments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Attachments.Attachment;
import co.fenlafen.android.model.Attachments.Attachment.AttachmentType;
import co.fenlafen.android.ui.PlayerActivity;
import co.fenlafen.android.ui.ZoomableImageView;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.ViewUtils;

public class AttachmentPreviewFragment extends Fragment {

  private static final String ENTITY_ID = "ENTITY_ID";

  public static AttachmentPreviewFragment newInstance(final String entityId, final Attachment attachment) {

    // Setup arguments bundle.
    final Bundle args = new Bundle();
    args.putString(ENTITY_ID, entityId);
    BundleUtil.addAttachmentToBundle(args, attachment);

    final AttachmentPreviewFragment fragment = new AttachmentPreviewFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                           @Nullable final Bundle savedInstanceState)
  {
    // A bare FrameLayout is enough, because the image view is added in code once the view exists.
    return new FrameLayout(getActivity());
  }

  @Override
  public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    final String entityId = getArguments().getString(ENTITY_ID);
    final Attachment attachment = BundleUtil.getAttachmentFromBundle(getArguments());
    // With no attachment in the arguments the page stays an empty frame.
    if (attachment == null) return;

    final AttachmentType type = attachment.getTypeAsEnum();
    final ImageView zoomableImageView = ZoomableImageView.createZoomableImageView(getContext(), attachment);
    // Only VIDEO and AUDIO are clickable; every other type is displayed only.
    switch (type) {
      case VIDEO:
      case AUDIO: {
        zoomableImageView.setOnClickListener(v -> {
          PlayerActivity.playAttachment(getActivity(), entityId, attachment);
        });
        break;
      }
    }

    ((ViewGroup) view).addView(zoomableImageView);

    // The scale type and the black background are set after the view is added to the frame, and
    // before the attachment is drawn into it.
    zoomableImageView.setScaleType(ScaleType.FIT_CENTER);
    zoomableImageView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_black));
    ViewUtils.displayAttachment(getActivity(), zoomableImageView, attachment, -1, ScaleType.CENTER_INSIDE);
  }
}
