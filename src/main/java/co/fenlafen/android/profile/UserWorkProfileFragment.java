/*
 * Read-only fragment showing a user's work-related profile: skill set, gender, citizenship,
 * highest grade, full-time status and a list of workplaces. newInstance writes the User into the
 * arguments bundle and onCreate reads it back. onCreateView looks up the text views, and
 * onViewCreated asks a UserProfileModel for that user's profile. The LiveData observer, tied to
 * the view lifecycle, refills every field on each update and uses the placeholder string where a
 * section is missing. Most rows go through populate, which bolds the label part.
 */
package co.fenlafen.android.profile;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import co.fenlafen.android.R;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.LocationUtils;
import co.fenlafen.android.util.MiscStringUtils;
import co.fenlafen.android.util.UserUtil;
import co.fenlafen.android.viewmodel.UserProfileModel;

import org.apache.commons.lang3.StringUtils;

public class UserWorkProfileFragment extends Fragment {

    private TextView mSkillset;
    private TextView mGender;
    private TextView mCitizenship;
    private TextView mHighestGrade;
    private TextView mWorkFullTimeExperience;
    private TextView mWorkExperience;
    private User mUser;

    public static UserWorkProfileFragment newInstance(@NonNull User user) {
        Bundle body = new Bundle();
        BundleUtil.addUserToBundle(body, user);

        UserWorkProfileFragment result = new UserWorkProfileFragment();
        result.setArguments(body);
        return result;
    }

    /**
     * Builds "key: value" with only the label and colon in bold; e.g. key "Gender" gives the
     * prefix "Gender: " of length 8, so characters 0 to 7 are bold. A null value appears as the
     * text null.
     */
    private void populate(TextView label, String key, CharSequence value) {
        String keyWithColon = key + ": ";
        SpannableString string = new SpannableString(keyWithColon + value);
        int end = keyWithColon.length();
        string.setSpan(new StyleSpan(Typeface.BOLD), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        label.setText(string);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onViewCreated calls mUser.getId() with no null check, so the arguments must hold a user.
        mUser = BundleUtil.getUserFromBundle(getArguments());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.user_work_profile_fragment, container, false);

        mSkillset = result.findViewById(R.id.user_work_profile_skillset);
        mGender = result.findViewById(R.id.user_work_profile_gender);
        mCitizenship = result.findViewById(R.id.user_work_profile_citizenship);
        mHighestGrade = result.findViewById(R.id.user_work_profile_highest_grade);
        mWorkFullTimeExperience = result.findViewById(R.id.user_work_profile_work_full_time_experience);
        mWorkExperience = result.findViewById(R.id.user_work_profile_work_experiences);

        return result;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        // The ViewModel is scoped to this fragment, so it outlives configuration changes while the
        // fragment exists.
        UserProfileModel userProfileModel = new ViewModelProvider(this).get(UserProfileModel.class);
        userProfileModel.setUserId(mUser.getId());
        userProfileModel.userProfileLiveData.observe(getViewLifecycleOwner(), userProfile -> {
            // Ignores null profiles and updates that arrive after the view is gone.
            if(userProfile == null || getView() == null) {
                return;
            }
            mSkillset.setText(userProfile.getWorkExperience() == null ? getString(R.string.placeholder) : userProfile.getWorkExperience().getSkillset());
            // Any gender value other than MALE is shown with the female label.
            populate(mGender, getString(R.string.lbl_gender), userProfile.getBasicInfo() == null ? getString(R.string.placeholder) : getString( userProfile.getBasicInfo().getGenderAsEnum() == UserProfile.Gender.MALE ? R.string.lbl_male : R.string.lbl_female ));
            populate(mCitizenship, getString(R.string.lbl_citizenship), userProfile.getBasicInfo() == null ? getString(R.string.placeholder) : LocationUtils.getCountryName(getContext(), userProfile.getBasicInfo().getCitizenship()));
            // The grade type is derived from both the type and the value of the highest grade
            // completed; a missing education section gives UNKNOWN.
            UserProfile.GradeType gradeType = userProfile.getEducationExperience() == null ? UserProfile.GradeType.UNKNOWN : UserProfile.GradeType.asEnum( userProfile.getEducationExperience().getHighestGradeCompletedType(),
                    userProfile.getEducationExperience().getHighestGradeCompleted());
            String highestGrade = MiscStringUtils.toString(UserUtil.getGradeName( getContext(), gradeType ));
            // firstNonEmpty falls back to the placeholder when the grade name is null or empty.
            populate(mHighestGrade, getString(R.string.lbl_highest_grade_completed), StringUtils.firstNonEmpty(highestGrade, getString(R.string.placeholder)));
            // The Boolean is shown as the text true or false; a missing section or a null answer
            // shows the placeholder.
            populate(mWorkFullTimeExperience, StringUtils.capitalize(getString(R.string.lbl_full_time)), userProfile.getWorkExperience() == null || userProfile.getWorkExperience().getDidWorkFullTime() == null ? getString(R.string.placeholder) : String.valueOf(userProfile.getWorkExperience().getDidWorkFullTime()));
            // With no workplaces the field is cleared rather than given the placeholder.
            if(userProfile.getWorkExperience() == null || userProfile.getWorkExperience().getWorkplaceExperience() == null || userProfile.getWorkExperience().getWorkplaceExperience().isEmpty()) {
                mWorkExperience.setText("");
            } else {
                StringBuilder sb = new StringBuilder();
                // Each workplace adds four lines (employer, country, supervisor, start - end) and
                // then a blank line, in the map's iteration order.
                for(UserProfile.WorkplaceExperience workplaceExperience : userProfile.getWorkExperience().getWorkplaceExperience().values()) {
                    sb.append(getString(R.string.lbl_employer_name)).append(": ").append(workplaceExperience.getEmployerName()).append("\n");
                    sb.append(getString(R.string.lbl_country)).append(": ").append(LocationUtils.getCountryName(getContext(), workplaceExperience.getCountry())).append("\n");
                    sb.append(getString(R.string.lbl_supervisor_name)).append(": ").append(workplaceExperience.getSupervisorName()).append("\n");
                    sb.append(workplaceExperience.getStartDate()).append(" - ").append(workplaceExperience.getEndDate()).append("\n\n");
                }
                mWorkExperience.setText(sb.toString());
            }
        });
    }

}
