/*
 * Shows the signed-in user's work profile: a header with the user's name, picture, reputation and
 * account age, plus four completion cards. Tapping a card opens profile setup for that card's
 * category. onCreateView inflates the layout, stores the header and card views in fields and hides
 * the unused more button. onViewCreated then fills the header from the locally known user and
 * draws every card at 0%. It then observes the profile view model, so each profile it emits
 * redraws the age and the four percentages. setupStateView does the drawing both for the 0%
 * placeholders and for the live values.
 */
package co.fenlafen.android.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import co.fenlafen.android.R;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.ProgressView;
import co.fenlafen.android.util.UserUtil;
import co.fenlafen.android.util.ViewUtils;
import co.fenlafen.android.viewmodel.UserProfileModel;

import com.google.firebase.auth.FirebaseUser;

public class WorkProfileFragment extends Fragment {
    private TextView mNameTv;
    private ImageView mUserPicture;
    private TextView mReputationTv;
    private TextView mCreationDate;

    private View mIdentityStepsView;
    private View mEducationExperienceView;
    private View mWorkExperienceView;
    private View mBasicStepsView;

    /**
     * Sets up one card: tapping it starts ProfileSetupActivity for the category, the title comes
     * from the category's label resource, and the progress view shows the percentage as formatted
     * text plus a fill. Calling it again on the same card replaces the listener, text and
     * progress. It needs an attached fragment, because requireContext throws otherwise.
     */
    private void setupStateView(View stateView, ProfileSetupActivity.Category category, int progress) {
        stateView.setOnClickListener(v -> ProfileSetupActivity.start(v.getContext(), category));
        TextView stateTitle = stateView.findViewById(R.id.state_title);
        stateTitle.setText(category.labelId);
        ProgressView stateProgress = stateView.findViewById(R.id.state_progress);
        stateProgress.setIconStyle(ProgressView.IconStyle.NONE);
        stateProgress.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_black));
        stateProgress.setText(getString(R.string.lbl_percentage_text_frm, progress, getString(R.string.lbl_completed)));
        stateProgress.updateContent(progress, ContextCompat.getDrawable(requireContext(), R.drawable.bg_dark_grey_rounded));
        // Asks the progress view to redraw so the new text and fill become visible.
        stateProgress.invalidate();
        stateView.setVisibility(View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.work_profile_fragment, container, false);
        mUserPicture = view.findViewById(R.id.user_picture);
        mNameTv = view.findViewById(R.id.user_name);
        mReputationTv = view.findViewById(R.id.user_reputation);
        // The account age is shown in the view whose id is bounty_age.
        mCreationDate = view.findViewById(R.id.bounty_age);
        // No need for this "more" button
        View moreBtn = view.findViewById(R.id.more_icn);
        moreBtn.setVisibility(View.GONE);
        // Setup views
        mBasicStepsView = view.findViewById(R.id.work_profile_basic_steps_state);
        mEducationExperienceView = view.findViewById(R.id.work_profile_education_experience_state);
        mWorkExperienceView = view.findViewById(R.id.work_profile_work_experience_state);
        mIdentityStepsView = view.findViewById(R.id.work_profile_identity_steps_state);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header comes from the user service once, when the view is created; later profile
        // emissions only update the age and the cards.
        final User user = Services.get().getUserService().getMyUser();
        ViewUtils.populateUser(getContext(), user, mNameTv, mUserPicture, mReputationTv);
        // States View
        setupStateView(mBasicStepsView, ProfileSetupActivity.Category.BASIC_STEPS, 0);
        setupStateView(mEducationExperienceView, ProfileSetupActivity.Category.EDUCATION_EXPERIENCE, 0);
        setupStateView(mWorkExperienceView, ProfileSetupActivity.Category.WORK_EXPERIENCE, 0);
        setupStateView(mIdentityStepsView, ProfileSetupActivity.Category.IDENTITY_STEPS, 0);

        // Profile View Model
        UserProfileModel userProfileModel = new ViewModelProvider(this).get(UserProfileModel.class);
        FirebaseUser firebaseUser = Services.get().getCurrentUser();
        // With no signed-in Firebase user, no id is set, so the cards keep their 0% placeholders
        // unless the model emits anyway.
        if (firebaseUser != null) {
            userProfileModel.setUserId(firebaseUser.getUid());
        }
        // Observing with the view lifecycle owner stops the callbacks once the view is destroyed,
        // which matters because they write into view fields. On a null profile every value falls
        // back to 0; a profile whose createdAt is null passes 0L as the age.
        userProfileModel.userProfileLiveData.observe(getViewLifecycleOwner(), (UserProfile profile) -> {
            ViewUtils.populateAge(mCreationDate,
                    profile != null && profile.getCreatedAt() != null ? profile.getCreatedAt().longValue() : 0L, true);
            setupStateView(mBasicStepsView, ProfileSetupActivity.Category.BASIC_STEPS,
                    profile == null ? 0 : profile.getBasicInfoCompletionPercentage());
            setupStateView(mEducationExperienceView, ProfileSetupActivity.Category.EDUCATION_EXPERIENCE,
                    profile == null ? 0 : profile.getEducationExperienceCompletionPercentage());
            setupStateView(mWorkExperienceView, ProfileSetupActivity.Category.WORK_EXPERIENCE,
                    profile != null ? profile.getWorkExperienceCompletionPercentage() : 0);
            // The identity percentage is computed by UserUtil from the whole profile, and the
            // profile is passed even when it is null.
            setupStateView(mIdentityStepsView, ProfileSetupActivity.Category.IDENTITY_STEPS,
                    UserUtil.getIdentityCompletionPercentage(profile));
        });
    }
}
