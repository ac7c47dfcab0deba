/*
 * Shows a "post to" dialog that lists share destinations as toggles and reports the chosen ones
 * when Post is pressed. The constructor fills shareBountyOptionsEnabledStates first and then
 * builds one row per entry, so the map must be ready before setupContent runs. Each row is given
 * the shared map and this dialog as its checked-change listener. onCheckedChanged re-reads the map
 * so that Post is enabled only while some value is true. It is a MaterialDialog created through
 * newInstance.
 */
package co.fenlafen.android.bounty;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import co.fenlafen.android.R;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.ui.PostBountyOptionLayout;
import co.fenlafen.android.util.SNAuthManager;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostBountyDialogFragment extends MaterialDialog implements CompoundButton.OnCheckedChangeListener {

  private final OnPostDialogActionListener postDialogActionListener;
  private final Map<PostBountyOption, Boolean> shareBountyOptionsEnabledStates =
      new HashMap<>();
  private Button mPostBtn;

  private PostBountyDialogFragment(
      MaterialDialog.Builder builder, boolean isBounty, OnPostDialogActionListener onPostDialogActionListener) {
    super(builder);
    this.postDialogActionListener = onPostDialogActionListener;
    initPostBountyStates(isBounty);

    final View rootView = this.getCustomView();
    setupContent(rootView);
  }

  /**
   * The entries come from a HashMap, so the returned order need not match the enum order. The list
   * is built fresh from the map each time Post is tapped.
   */
  private List<PostBountyOption> getSelectedShareOptions() {
    final List<PostBountyOption> selectedOptions = new ArrayList<>();
    for (PostBountyOption key : shareBountyOptionsEnabledStates.keySet()) {
      if (shareBountyOptionsEnabledStates.get(key)) {
        selectedOptions.add(key);
      }
    }
    return selectedOptions;
  }

  /**
   * Only options with shouldBeDisplayed get an entry, and for a bounty IN_APP is left out as well.
   * Each entry starts with the user's saved checked state from
   * SNAuthManager.sUserDataPostOptionStates when that map holds the option, and otherwise with the
   * enum's defaultState. For example, a bounty with no saved states gets FACEBOOK, TWITTER and
   * LINKEDIN all false, so Post starts disabled; a non-bounty also gets IN_APP true, which enables
   * Post.
   */
  private void initPostBountyStates(boolean isBounty) {
    PostBountyOption[] values = PostBountyOption.values();
    for (PostBountyOption value : values) {
      if (isBounty) {
        if (value != PostBountyOption.IN_APP) {
          if (value.shouldBeDisplayed) {
            shareBountyOptionsEnabledStates.put(value,
                SNAuthManager.sUserDataPostOptionStates.containsKey(value)
                    ? SNAuthManager.sUserDataPostOptionStates.get(value).isChecked()
                    : value.defaultState);
          }
        }
      } else if (value.shouldBeDisplayed) {
        shareBountyOptionsEnabledStates.put(value,
            SNAuthManager.sUserDataPostOptionStates.containsKey(value)
                ? SNAuthManager.sUserDataPostOptionStates.get(value).isChecked()
                : value.defaultState);
      }
    }
  }

  public static PostBountyDialogFragment newInstance(Context context,
                                                     boolean isBounty,
                                                     OnPostDialogActionListener onPostDialogActionListener) {
    MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
        .title(R.string.post_to)
        .customView(R.layout.fragment_bounty_post_dialog, true);
    return new PostBountyDialogFragment(builder, isBounty, onPostDialogActionListener);
  }

  private void setupContent(View rootView) {
    final View customPostSettings = rootView.findViewById(R.id.bounty_publish_settings);
    customPostSettings.setVisibility(View.GONE);

    // Cancel button
    View cancelBountyPost = rootView.findViewById(
        R.id.bounty_publish_cancel);
    cancelBountyPost.setOnClickListener(view -> dismiss());

    // Post Button
    mPostBtn = rootView.findViewById(R.id.bounty_publish_post);
    // Post starts enabled only if at least one option begins checked.
    mPostBtn.setEnabled(shareBountyOptionsEnabledStates.containsValue(true));
    mPostBtn.setOnClickListener(view -> {
      dismiss();
      postDialogActionListener.onPostSelected(getSelectedShareOptions());
    });

    // Share options
    final LinearLayout shareOptions = rootView
        .findViewById(R.id.bounty_publish_container);
    for (PostBountyOption postOpt : PostBountyOption.values()) {
      // The null check skips options that have no entry, such as IN_APP for a bounty. The row
      // layout params -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
      if (shareBountyOptionsEnabledStates.get(postOpt) != null && postOpt.shouldBeDisplayed) {
        PostBountyOptionLayout option = new PostBountyOptionLayout(getContext());
        option.setup(postOpt,
            postDialogActionListener,
            shareBountyOptionsEnabledStates,
            this);
        shareOptions.addView(option, new LinearLayout.LayoutParams(-1, -2));
      }
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Enablement is recomputed from the map rather than from isChecked, so this relies on the row
    // having already written its new state into the map.
    mPostBtn.setEnabled(shareBountyOptionsEnabledStates.containsValue(true));
  }

  public interface OnPostDialogActionListener {

    void onPostSelected(@NonNull List<PostBountyOption> selectedShareOptions);

    void onShareOptionEnabled(PostBountyOption postOption, CompoundButton view);

    void onMyListsSelected();

  }

}
