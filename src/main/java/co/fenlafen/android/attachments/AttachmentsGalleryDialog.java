/*
 * Shows a list of attachments as a full-screen, swipeable gallery dialog, with a toolbar for the
 * title, closing and a more-options menu. show packs everything into the arguments bundle.
 * onViewCreated unpacks it, builds the pager and wires the toolbar. Choosing an option from the
 * more menu reports it, together with the attachment on the current page, to the listener, then
 * closes the gallery. Orientation handling is set in onCreate and reset in onDestroy through the
 * same helper.
 */
package co.fenlafen.android.attachments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import co.fenlafen.android.R;
import co.fenlafen.android.attachments.AttachmentMenuDialogFragment.AttachmentMenuOption;
import co.fenlafen.android.model.Attachments.Attachment;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.BaseDialogFragment;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.ViewUtils;

import java.util.List;

import timber.log.Timber;

public class AttachmentsGalleryDialog extends BaseDialogFragment {

  /**
   * The arguments key for whether the entity was sent by the current user; onViewCreated passes
   * this value to inflateMoreMenu.
   */
  private static final String IS_MINE = "IS_MINE";

  private ViewPager viewPager;
  /**
   * It is set only by show through the setter, not restored from the arguments.
   */
  private OnAttachmentMenuListener<AttachmentMenuOption> optionSelectedListener;

  public static void show(final BaseActivity activity,
                          @Nullable final String title, // Optional title to display on dialog
                          @Nullable final String entityId, // entityId of attachment message
                          @NonNull final List<Attachment> attachments, // Attachments to display
                          final Attachment selected, // Attachment to start viewing with
                          final boolean thisIsMine, // Attachment for entity sent by current user?
                          final OnAttachmentMenuListener<AttachmentMenuOption> optionListener)
  {
    // Setup arguments bundle.
    final Bundle args = new Bundle();
    BundleUtil.addAttachmentsToBundle(args, attachments);
    // The title uses the default extra-string slot and the entity id uses slot 1. onViewCreated
    // must read them back from the same slots.
    BundleUtil.putExtraString(args, title);
    BundleUtil.putExtraString(args, 1, entityId);
    BundleUtil.addAttachmentToBundle(args, selected);
    args.putBoolean(IS_MINE, thisIsMine);

    final AttachmentsGalleryDialog fragment = new AttachmentsGalleryDialog();
    fragment.setArguments(args);
    fragment.setOptionSelectedListener(optionListener);
    fragment.show(activity.getSupportFragmentManager(), AttachmentsGalleryDialog.class.getSimpleName());
  }

  @Override
  public void onCreate(@Nullable final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The full-screen style must be set in onCreate, before the dialog is built.
    setStyle(STYLE_NORMAL, R.style.DialogFullScreen);
    ViewUtils.setupOrientationLock(getActivity(), false);
  }

  @Override
  public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                           @Nullable final Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.attachments_gallery_dialog, container, false);
  }

  @Override
  public void onDestroy() {
    ViewUtils.setupOrientationLock(getActivity());
    super.onDestroy();
  }

  @Override
  public void onStart() {
    super.onStart();
    // The dialog window is sized in onStart, once it exists, so it fills the screen in both
    // directions.
    ViewUtils.setDialogSize(this, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
  }

  @Override
  public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    final String title = BundleUtil.getExtraString(getArguments());
    final String entityId = BundleUtil.getExtraString(getArguments(), 1);
    final List<Attachment> attachments = BundleUtil.getAttachmentsFromBundle(getArguments());
    // Without attachments there is nothing to page through, so the dialog closes itself.
    if (attachments == null || attachments.size() == 0) {
      dismissAllowingStateLoss();
      return;
    }

    final Attachment selectedAttachment = BundleUtil.getAttachmentFromBundle(getArguments());

    // indexOf returns -1 when the selected attachment is not in the list, and max clamps that to
    // 0. So a missing selection opens the first page, and a match at index 3 opens the fourth
    // page.
    final int index = selectedAttachment == null ? 0 : attachments.indexOf(selectedAttachment);
    final int offset = Math.max(index, 0);

    Timber.d("onViewCreated size [%d] index [%d]", attachments.size(), offset);

    viewPager = view.findViewById(R.id.image_preview_content_viewpager);
    final AttachmentsAdapter previewAdapter = new AttachmentsAdapter(getChildFragmentManager(), entityId, attachments);
    viewPager.setAdapter(previewAdapter);
    // Two pages on each side of the current one are kept alive.
    viewPager.setOffscreenPageLimit(2);
    viewPager.setCurrentItem(offset);

    final Toolbar toolbar = view.findViewById(R.id.attachments_gallery_toolbar);
    toolbar.setTitle(title);
    toolbar.setNavigationOnClickListener(v -> dismissAllowingStateLoss());

    ViewUtils.inflateMoreMenu(getActivity(), toolbar, getArguments().getBoolean(IS_MINE));

    toolbar.setOnMenuItemClickListener((final MenuItem item) -> {
      if (item.getItemId() == R.id.menu_more) {
        // Picking more opens the attachment menu over the gallery. The attachment is looked up by
        // the pager's position at the moment of the pick, not when the menu opened.
        AttachmentMenuDialogFragment.show(requireActivity(), (option, s) -> {
          // Forward the chosen option together with the attachment currently shown.
          optionSelectedListener.onMenuOption(option, attachments.get(viewPager.getCurrentItem()));
          dismissAllowingStateLoss();
        });
        return true;
      } else {
        // Any other toolbar menu item simply closes the gallery.
        dismissAllowingStateLoss();
        return true;
      }
    });
  }

  public void setOptionSelectedListener(
      @Nullable final OnAttachmentMenuListener<AttachmentMenuOption> optionSelectedListener)
  {
    this.optionSelectedListener = optionSelectedListener;
  }
}
