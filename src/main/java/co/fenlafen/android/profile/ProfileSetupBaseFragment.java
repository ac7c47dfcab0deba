/*
 * Base for one step of a multi-step profile setup. It inflates a shared frame that holds a
 * continue button, puts the subclass's own content layout inside it, and keeps the button enabled
 * only while the subclass reports valid input. The host Activity supplies both the UserProfile
 * being edited and the callback that moves the flow on. Subclass hooks run in a fixed order:
 * setupContent wires the views, updateContent fills them from the profile, and saveContent runs
 * when the button is clicked, moving on only when it reports success.
 */
package co.fenlafen.android.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import co.fenlafen.android.R;
import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.util.AfterTextChangedWatcher;
import co.fenlafen.android.util.OnDoneListener;
import co.fenlafen.android.util.Producer;

public abstract class ProfileSetupBaseFragment extends Fragment {
  protected TextView mContinueBtn;
  protected ScrollView mScrollView;

  private OnDoneListener mDoneListener;
  private Producer<UserProfile> mUserProfileProducer;

  /**
   * Subclasses attach this to their text inputs so each edit re-checks validity. It relies on
   * mContinueBtn already being found, which onViewCreated does before calling setupContent.
   */
  protected final TextWatcher mTextChangeListener = new AfterTextChangedWatcher() {
    @Override
    public void afterTextChanged(Editable s) {
      mContinueBtn.setEnabled(isContentValid());
    }
  };

  protected abstract void setupContent(@NonNull View profileSetupStepContainer);

  protected abstract void updateContent(@NonNull UserProfile userProfile);

  protected abstract int getBottomBtnText();
  @LayoutRes protected abstract int getContentLayoutId();
  protected abstract boolean isContentValid();
  protected abstract void saveContent(@NonNull UserProfile userProfile, BaseService.Consumer<Boolean> onComplete);

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);

    // The host context must implement both OnDoneListener and Producer of UserProfile, or these
    // casts throw ClassCastException on attach.
    mDoneListener = (OnDoneListener) context;
    mUserProfileProducer = (Producer<UserProfile>) context;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.profile_setup_base_fragment, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(root, savedInstanceState);
    mContinueBtn = root.findViewById(R.id.profile_action_btn);
    mContinueBtn.setText(getBottomBtnText());
    // Starts disabled; refreshContent at the end of this method sets the real state once the
    // content is filled.
    mContinueBtn.setEnabled(false);
    mContinueBtn.setOnClickListener(v -> {
      saveContent(getUserProfile(), (success) -> {
        if (success) {
          goToNextStep();
        }
      });
    });

    mScrollView = root.findViewById(R.id.profile_setup_step_scroll);

    FrameLayout contentContainer = root.findViewById(R.id.profile_setup_step_container);
    // Inflated without attaching, so setupContent can find and wire the views before the content
    // is added to the container.
    View contentRoot = LayoutInflater.from(getContext()).inflate(getContentLayoutId(), contentContainer, false);
    setupContent(contentRoot);
    contentContainer.addView(contentRoot);

    // Fills the freshly wired views from the current profile and computes the first real button
    // state.
    refreshContent();
  }

  @NonNull
  protected UserProfile getUserProfile() {
    return mUserProfileProducer.get();
  }

  protected void goToNextStep() {
    mDoneListener.onDone();
  }

  /**
   * Calls made before the fragment reaches CREATED are ignored, so outside callers may invoke this
   * at any time.
   */
  protected void refreshContent() {
    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
      updateContent(getUserProfile());
      mContinueBtn.setEnabled(isContentValid());
    }
  }
}
