/*
 * Work-experience step of the profile setup. The user enters a skillset, answers whether they
 * worked full time, and if yes picks one of five experience ranges. The continue button is enabled
 * once the skillset is non-empty and either "no" is chosen, or "yes" plus a range. A lookups view
 * model supplies the skill options. When any arrive, tapping the skillset field opens a
 * multi-select dialog that writes the chosen text back; when none arrive, the field is disabled.
 * On save the answers go into the profile's work experience and are sent to the user service, and
 * loading an existing profile replays the same clicks to restore the choices.
 */
package co.fenlafen.android.profile;

import android.annotation.SuppressLint;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import co.fenlafen.android.R;
import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.model.LookupType;
import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.MultiSelectDialog;
import co.fenlafen.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;

public class ProfileWorkStep1 extends ProfileSetupBaseFragment {
  /**
   * Holds the lazily created LookupsViewModel, or the reference object itself as a marker when the
   * provider returned null.
   */
  private final AtomicReference<Object> viewModel = new AtomicReference<>();

  private EditText mSkillset;
  private View mYesContainer;
  private TextView mYesBtn;
  private TextView mNoBtn;
  private TextView mExp1;
  private TextView mExp2;
  private TextView mExp3;
  private TextView mExp4;
  private TextView mExp5;

  /**
   * An index from 0 to 4 selects the matching range button and clears the rest; -1 clears all
   * five. Validity is re-checked because picking a range can complete the form.
   */
  private void selectExperience(int choiceNum) {
    mExp1.setSelected(choiceNum == 0);
    mExp2.setSelected(choiceNum == 1);
    mExp3.setSelected(choiceNum == 2);
    mExp4.setSelected(choiceNum == 3);
    mExp5.setSelected(choiceNum == 4);
    mContinueBtn.setEnabled(isContentValid());
  }

  /**
   * Double-checked creation: the lock is taken only while the reference is empty, and the value is
   * read again inside the lock so only one ViewModelProvider result is stored. The loop body
   * always returns on its first pass.
   */
  public LookupsViewModel getViewModel() {
    while (true) {
      Object vm = viewModel.get();

      if (vm == null) {

        synchronized (viewModel) {
          vm = viewModel.get();

          if (vm == null) {
            vm = new ViewModelProvider(this).get(LookupsViewModel.class);

            if (vm == null) {
              vm = viewModel;
            }

            viewModel.set(vm);
          }
        }
      }

      // The marker stored for a null provider result is turned back into null.
      return vm == viewModel ? null : (LookupsViewModel) vm;
    }
  }

  @Override
  protected int getBottomBtnText() {
    return R.string.lbl_save_and_continue;
  }

  @Override
  protected int getContentLayoutId() {
    return R.layout.profile_work_step_1;
  }

  @Override
  protected boolean isContentValid() {
    // The range buttons count only when "yes" is selected, so a range left selected after
    // switching to "no" is ignored.
    return !StringUtils.isEmpty(mSkillset.getText().toString())
        && (mNoBtn.isSelected() || (mYesBtn.isSelected() && (mExp1.isSelected() || mExp2.isSelected() || mExp3.isSelected() || mExp4.isSelected() || mExp5.isSelected())));
  }

  @Override
  protected void saveContent(@NonNull UserProfile userProfile, BaseService.Consumer<Boolean> onComplete) {
    // Creates the work experience on first save so the setters below have an object to write to.
    if (userProfile.getWorkExperience() == null) {
      userProfile.setWorkExperience(new UserProfile.WorkExperience());
    }

    userProfile.getWorkExperience().setSkillset(mSkillset.getText().toString());

    // Stays false only when neither yes nor no is selected, and isContentValid normally keeps the
    // continue button disabled in that state.
    boolean completed = false;

    if (mNoBtn.isSelected()) {
      userProfile.getWorkExperience().setDidWorkFullTime(false);
      // Answering "no" clears any earlier range so an old value is not saved.
      userProfile.getWorkExperience().setWorkExperienceYears(null);
      Services.get().getUserService().updateMyWorkProfile(null, null, userProfile.getWorkExperience(), null);
      completed = true;
    } else if (mYesBtn.isSelected()) {
      userProfile.getWorkExperience().setDidWorkFullTime(true);
      // Maps the selected button to an enum index. For example, the third button gives choice 2
      // and saves the name of WorkExperienceYears.values()[2]. When none of buttons 2 to 5 is
      // selected, the index stays 0, the first button's index.
      int choice = 0;
      if (mExp2.isSelected()) choice = 1;
      else if (mExp3.isSelected()) choice = 2;
      else if (mExp4.isSelected()) choice = 3;
      else if (mExp5.isSelected()) choice = 4;
      userProfile.getWorkExperience().setWorkExperienceYears(UserProfile.WorkExperienceYears.values()[choice].name());
      // onComplete below is called right after this request is issued, without waiting for its
      // outcome.
      Services.get().getUserService().updateMyWorkProfile(null, null, userProfile.getWorkExperience(), null);
      completed = true;
    }

    onComplete.accept(completed);
  }

  @Override
  @SuppressLint("ClickableViewAccessibility")
  protected void setupContent(@NonNull View contentRoot) {
    mSkillset = contentRoot.findViewById(R.id.profile_work_skillset_et);
    ViewUtils.addTextChangeListener(mTextChangeListener, mSkillset);

    mYesBtn = contentRoot.findViewById(R.id.profile_yes_btn);
    mYesContainer = contentRoot.findViewById(R.id.profile_yes_container);
    mNoBtn = contentRoot.findViewById(R.id.profile_no_btn);
    mExp1 = contentRoot.findViewById(R.id.profile_work_experience_1);
    mExp2 = contentRoot.findViewById(R.id.profile_work_experience_2);
    mExp3 = contentRoot.findViewById(R.id.profile_work_experience_3);
    mExp4 = contentRoot.findViewById(R.id.profile_work_experience_4);
    mExp5 = contentRoot.findViewById(R.id.profile_work_experience_5);

    // Both answers start unselected, so the form is invalid until the user or updateContent picks
    // one.
    mNoBtn.setSelected(false);
    mYesBtn.setSelected(false);
    mYesBtn.setOnClickListener(v -> {
      mYesBtn.setSelected(true);
      mYesContainer.setVisibility(View.VISIBLE);
      mNoBtn.setSelected(false);
      mContinueBtn.setEnabled(isContentValid());
    });
    mNoBtn.setOnClickListener(v -> {
      mYesBtn.setSelected(false);
      mYesContainer.setVisibility(View.GONE);
      mNoBtn.setSelected(true);
      mContinueBtn.setEnabled(isContentValid());
    });

    selectExperience(-1);
    mExp1.setOnClickListener(v -> selectExperience(0));
    mExp2.setOnClickListener(v -> selectExperience(1));
    mExp3.setOnClickListener(v -> selectExperience(2));
    mExp4.setOnClickListener(v -> selectExperience(3));
    mExp5.setOnClickListener(v -> selectExperience(4));

    LookupsViewModel lookupsViewModel = getViewModel();
    // Asks for the skill lookups; the observer below reacts each time the skillset list changes.
    lookupsViewModel.refreshLookups(LookupType.SKILL);
    LiveData<List<EdgeApiData.LookupResult.LookupItem>> skillsetData = lookupsViewModel.getSkillsets();
    skillsetData.observe(getViewLifecycleOwner(), new Observer<List<EdgeApiData.LookupResult.LookupItem>>() {
      @Override
      public void onChanged(List<EdgeApiData.LookupResult.LookupItem> skillsets) {

        if (skillsets != null && !skillsets.isEmpty()) {
          mSkillset.setEnabled(true);
          ArrayList<CharSequence> options = new ArrayList<>();
          for (EdgeApiData.LookupResult.LookupItem skillset: skillsets) {
            options.add(skillset.getValue());
          }
          // Multi-line so a longer list of selected skills can wrap.
          mSkillset.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
          mSkillset.setSingleLine(false);
          // When options exist, releasing a touch opens the dialog instead of letting the user
          // edit the text directly. Returning true consumes that event, while other touch events
          // go on to the field.
          mSkillset.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
              MultiSelectDialog.show(
                  getParentFragmentManager(),
                  getString(R.string.please_select),
                  options,
                  it -> mSkillset.setText(it)
              );
              return true;
            }
            else
              return false;
          });
        } else {
          // With no skill options the field cannot be edited, which keeps the form invalid unless
          // a skillset was already filled in.
          mSkillset.setEnabled(false);
        }
      }
    });
  }

  @Override
  protected void updateContent(@NonNull UserProfile userProfile) {
    if (userProfile.getWorkExperience() == null) {
      return;
    }

    mSkillset.setText(userProfile.getWorkExperience().getSkillset());

    if (userProfile.getWorkExperience().getDidWorkFullTime() != null) {
      if (userProfile.getWorkExperience().getDidWorkFullTime()) {
        // callOnClick runs the same listener as a tap, so the selection, the visibility of the
        // yes-range container and the button state are all restored together.
        mYesBtn.callOnClick();
      } else {
        mNoBtn.callOnClick();
      }
    }

    UserProfile.WorkExperienceYears exp = userProfile.getWorkExperience().getWorkExperienceYearsAsEnum();
    // UNKNOWN leaves all range buttons clear. Any other value selects the button at its ordinal,
    // which reverses the index mapping used in saveContent.
    if (exp != UserProfile.WorkExperienceYears.UNKNOWN) {
      selectExperience(exp.ordinal());
    }
  }
}
