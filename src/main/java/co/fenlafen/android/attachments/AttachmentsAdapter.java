/*
 * Feeds the gallery ViewPager with one preview fragment per attachment, sharing one entity id
 * across all pages.
 */
package co.fenlafen.android.attachments;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import co.fenlafen.android.model.Attachments.Attachment;

import java.util.List;

public class AttachmentsAdapter extends FragmentPagerAdapter {

  private final String entityId;

  private final List<Attachment> attachments;

  public AttachmentsAdapter(final FragmentManager fm, final String entityId, final List<Attachment> attachments) {
    // With this behavior only the page on screen reaches the resumed state; neighbouring pages
    // held by the pager stay started.
    super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    this.entityId = entityId;
    this.attachments = attachments;
  }

  @Override
  public int getCount() {
    // The list is read on every call, so its size must match what the pager was last told.
    return attachments.size();
  }

  @NonNull
  @Override
  public Fragment getItem(final int position) {
    // FragmentPagerAdapter calls this only when it holds no fragment for the position, so each
    // page's arguments are fixed when it is first created.
    return AttachmentPreviewFragment.newInstance(entityId, attachments.get(position));
  }
}
