/*
 * Builds the education setup step: a yes/no choice for whether the user attended school and, for
 * "yes", a highest-grade picker and a school-country picker. Grade options and their display names
 * are computed lazily, cached once per fragment, and used as parallel lists indexed by picker
 * position. The yes/no buttons work as a two-way toggle whose selected state drives
 * isContentValid, saveContent and the visibility of the follow-up fields. updateContent replays a
 * saved answer by clicking the matching button, then restores the grade and country.
 */
package co.fenlafen.android.profile;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import co.fenlafen.android.R;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.model.UserProfile.GradeType;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.LocationUtils;
import co.fenlafen.android.util.UserUtil;
import co.fenlafen.android.util.ViewUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;

/**
 * <pre>
 *     Education experience information of a new user.
 * </pre>
 */
public class ProfileEducationStep1 extends ProfileSetupBaseFragment {

    private TextView mYesBtn;
    private View mYesContainer;
    private TextView mNoBtn;

    private EditText mHighestGradeCompleted;
    private EditText mSchoolCountry;

    /**
     * The grade actually chosen; the text field only shows its name, so this is what validation
     * and saving read.
     */
    private GradeType mHighestGradeSelected;

    /**
     * Both caches hold either the computed list or the reference object itself, used as a marker
     * for a null result, so a null is also computed only once.
     */
    private final AtomicReference<Object> gradeOptions = new AtomicReference<>();
    private final AtomicReference<Object> gradeNames = new AtomicReference<>();

    @Override
    protected int getBottomBtnText() {
        return R.string.lbl_save_and_continue;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.profile_education_step_1;
    }

    public List<CharSequence> getGradeNames() {
        Object names = this.gradeNames.get();
        // Double-checked locking: the unlocked read handles the common cached case, and the second
        // read under the lock stops two threads from both computing the list.
        if (names == null) {
            synchronized (this.gradeNames) {
                names = this.gradeNames.get();
                if (names == null) {
                    // Names are derived from getGradeOptions, so both lists share order; index i
                    // of one corresponds to index i of the other.
                    names = UserUtil.getGradeNames(getContext(), getGradeOptions());
                    // The reference itself marks a null result so it is not computed again
                    if (names == null) {
                        names = this.gradeNames;
                    }
                    this.gradeNames.set(names);
                }
            }
        }
        // Turns the marker back into null for callers.
        return (List<CharSequence>) (names == this.gradeNames ? null : names);
    }

    /**
     * Same caching scheme as getGradeNames, locked on its own reference.
     */
    public List<GradeType> getGradeOptions( ) {
        Object options = this.gradeOptions.get();
        if (options == null) {
            synchronized (this.gradeOptions) {
                options = this.gradeOptions.get();
                if (options == null) {
                    options = UserUtil.getGradeTypeOptions();
                    // The reference itself marks a null result so it is not computed again
                    if (options == null) {
                        options = this.gradeOptions;
                    }
                    this.gradeOptions.set(options);
                }
            }
        }
        return (List<GradeType>) (options == this.gradeOptions ? null : options);
    }

    @Override
    protected boolean isContentValid() {
        // "No" needs nothing else; "Yes" also needs a valid grade and a school country. With
        // neither button selected, the content is invalid.
        if (mNoBtn.isSelected()) return true;

        if (mYesBtn.isSelected()) {
            if (this.mHighestGradeSelected != null && this.mHighestGradeSelected.isValid()) {
                if (StringUtils.isNotEmpty(mSchoolCountry.getText().toString())) return true;
            }
        }

        return false;
    }

    @Override
    protected void saveContent(@NonNull UserProfile profile, BaseService.Consumer<Boolean> onSaved) {
        if (profile.getEducationExperience() == null) {
            profile.setEducationExperience(new UserProfile.EducationExperience());
        }

        // Stays false when neither button is selected, in which case nothing is sent and onSaved
        // receives false.
        boolean finalStatus = false;

        if (mNoBtn.isSelected()) {
            finalStatus = true;

            // Clears the follow-up answers so a previously saved "yes" leaves no grade or location
            // behind.
            profile.getEducationExperience().setDidAttendSchool(false);
            profile.getEducationExperience().setHighestGradeCompleted(null);
            profile.getEducationExperience().setHighestGradeCompletedType(null);
            profile.getEducationExperience().setSchoolLocation(null);
        }
        else if (mYesBtn.isSelected()) {
            finalStatus = true;

            profile.getEducationExperience().setDidAttendSchool(true);
            if (mHighestGradeSelected != null) {
                // The grade is stored twice, as a legacy integer and as the enum name;
                // updateContent reads both back through GradeType.asEnum.
                profile.getEducationExperience().setHighestGradeCompleted(mHighestGradeSelected.toOldStyleInt());
                profile.getEducationExperience().setHighestGradeCompletedType(mHighestGradeSelected.name());
            }
            profile.getEducationExperience().setSchoolLocation(
                    LocationUtils.getCountryCode(getContext(), mSchoolCountry.getText().toString()));
        }

        if (finalStatus) {
            // Only the education section is passed; the other arguments are null.
            Services.get().getUserService().updateMyWorkProfile(
                    null, // Basic info
                    profile.getEducationExperience(),
                    null, null
            );
        }

        onSaved.accept(finalStatus);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void setupContent(@NonNull View root) {
        mYesBtn = root.findViewById(R.id.profile_yes_btn);
        mYesContainer = root.findViewById(R.id.profile_yes_container);
        mNoBtn = root.findViewById(R.id.profile_no_btn);

        mHighestGradeCompleted = root.findViewById(R.id.profile_highest_grade_completed);
        mSchoolCountry = root.findViewById(R.id.profile_school_country);

        ViewUtils.addTextChangeListener(mTextChangeListener,
                mHighestGradeCompleted,
                mSchoolCountry
        );

        ArrayAdapter<CharSequence> gradeNamesAdapter = new ArrayAdapter<>(requireContext(),
                R.layout.simple_spinner_item_layout, getGradeNames());

        ViewUtils.setupEditTextWithDrawable(mHighestGradeCompleted,
                R.drawable.bar_chart_black_24, gradeNamesAdapter,
                (parent, view, position, id) -> {
                    // Relies on the parallel order of the two cached lists: picking position 2
                    // selects the third grade option and shows the third name.
                    mHighestGradeSelected = getGradeOptions().get(position);
                    mHighestGradeCompleted.setText(getGradeNames().get(position));
                }, true);

        ArrayAdapter<CharSequence> countryNamesAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.country_names, R.layout.simple_spinner_item_layout);

        ViewUtils.setupEditTextWithDrawable(mSchoolCountry, R.drawable.ic_flag_black_24px, countryNamesAdapter, (parent, view, position, id) -> {
            mSchoolCountry.setText(countryNamesAdapter.getItem(position));
        }, true);

        // Both start unselected, so the step is invalid until the user answers.
        mNoBtn.setSelected(false);
        mYesBtn.setSelected(false);

        // Each button deselects the other and shows or hides the follow-up fields, then re-checks
        // validity, since selection is not a text change the text listener would see.
        mYesBtn.setOnClickListener(view -> {
            mYesBtn.setSelected(true);
            mYesContainer.setVisibility(View.VISIBLE);
            mNoBtn.setSelected(false);
            mContinueBtn.setEnabled(isContentValid());
        });

        mNoBtn.setOnClickListener(view -> {
            mYesBtn.setSelected(false);
            mYesContainer.setVisibility(View.GONE);
            mNoBtn.setSelected(true);
            mContinueBtn.setEnabled(isContentValid());
        });
    }

    @Override
    protected void updateContent(@NonNull UserProfile profile) {
        if (profile.getEducationExperience() == null) return;

        if (profile.getEducationExperience().getDidAttendSchool() != null) {
            (profile.getEducationExperience().getDidAttendSchool() ? mYesBtn : mNoBtn).callOnClick();
        }

        this.mHighestGradeSelected = GradeType.asEnum(
                profile.getEducationExperience().getHighestGradeCompletedType(),
                profile.getEducationExperience().getHighestGradeCompleted());

        mHighestGradeCompleted.setText(UserUtil.getGradeName(getContext(),
                this.mHighestGradeSelected));

        // Falls back to the user's own country when no school location was saved.
        UserData user = Services.get().getUserService().getMyUserDataOpt();
        mSchoolCountry.setText(LocationUtils.getCountryName(getContext(),
                StringUtils.firstNonEmpty(profile.getEducationExperience().getSchoolLocation(),
                        user != null ? user.getCountryCode() : null)));
    }
}
