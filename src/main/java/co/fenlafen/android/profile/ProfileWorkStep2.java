/*
 * Second step of the work-profile setup flow: the user picks an experience level from a dropdown
 * and adds or removes workplace cards, each a ProfileWorkplaceView. updateContent fills the screen
 * from a UserProfile. add and the card listener keep mWorkplaces and mWorkplacesContainer in step
 * and renumber the cards. Each change re-checks isContentValid to enable the inherited continue
 * button. saveContent writes the level and the workplaces back into the profile and passes the
 * work experience to the user service; updateContent relies on the views that setupContent looks
 * up.
 */
package co.fenlafen.android.profile;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import co.fenlafen.android.R;
import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.ProfileWorkplaceView;
import co.fenlafen.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class ProfileWorkStep2 extends ProfileSetupBaseFragment {

    /**
     * Position chosen in the experience_levels array; saveContent reuses it as an ordinal of
     * WorkExperienceLevel, so the array and the enum must list levels in the same order. It stays
     * 0 until a level is picked or loaded.
     */
    private int mExperienceLvlIndex;
    private EditText mExperienceLevel;
    private LinearLayout mWorkplacesContainer;
    /**
     * Workplace cards in display order, kept parallel to the children of mWorkplacesContainer so
     * that the card at index i carries title i+1.
     */
    private final List<ProfileWorkplaceView> mWorkplaces = new ArrayList<>();

    @Override
    protected int getBottomBtnText() {
        return R.string.lbl_save_and_continue;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.profile_work_step_2;
    }

    @Override
    protected boolean isContentValid() {
        // A blank or whitespace-only level counts as missing, and every workplace card must also
        // report valid content.
        String experienceLevel = StringUtils.trimToNull(mExperienceLevel.getText().toString());
        if(experienceLevel == null) {
            return false;
        }
        for (ProfileWorkplaceView workplaceView : mWorkplaces) {
            if(!workplaceView.isValidContent()) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void saveContent(@NonNull UserProfile userProfile, BaseService.Consumer<Boolean> completionListener) {
        // The work-experience section is created on demand so the getters below never return null.
        if(userProfile.getWorkExperience() == null) {
            userProfile.setWorkExperience(new UserProfile.WorkExperience());
        }
        // Maps the remembered dropdown position to the enum constant; e.g. position 2 stores the
        // name of values()[2].
        userProfile.getWorkExperience().setExperienceLevel(UserProfile.WorkExperienceLevel.values()[mExperienceLvlIndex].name());
        Map<String, UserProfile.WorkplaceExperience> workplaceExperienceMap = userProfile.getWorkExperience().getWorkplaceExperience();
        // The map is emptied or replaced so the saved workplaces are exactly the cards on screen,
        // not merged with earlier entries.
        if(workplaceExperienceMap == null) {
            userProfile.getWorkExperience().setWorkplaceExperience(new HashMap<>());
        } else {
            workplaceExperienceMap.clear();
        }
        for (ProfileWorkplaceView profileWorkplaceView : mWorkplaces) {
            UserProfile.WorkplaceExperience workplaceExperience = profileWorkplaceView.getWorkplaceExperience();
            // Keyed by start date: if two cards share a start date, only the later card stays in
            // the map.
            userProfile.getWorkExperience().getWorkplaceExperience().put(workplaceExperience.getStartDate(), workplaceExperience);
        }
        // Completion is reported as success right after this call, without waiting for its
        // outcome.
        Services.get().getUserService().updateMyWorkProfile(null, null, userProfile.getWorkExperience(), null);
        completionListener.accept(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void setupContent(@NonNull View contentView) {

        mExperienceLevel = contentView.findViewById(R.id.profile_work_experience_level);
        mExperienceLevel.addTextChangedListener(mTextChangeListener);

        mWorkplacesContainer = contentView.findViewById(R.id.profile_work_experiences_container);

        ArrayAdapter<CharSequence> experienceLevelAdapter = ArrayAdapter.createFromResource(getContext(), R.array.experience_levels, R.layout.simple_spinner_item_layout);
        // Picking a row stores its index and shows its label; setting the text also triggers
        // mTextChangeListener.
        AdapterView.OnItemClickListener experienceLevelListener = (parent, v, position, id) -> {
            mExperienceLvlIndex = position;
            mExperienceLevel.setText(experienceLevelAdapter.getItem(position));
        };
        ViewUtils.setupEditTextWithDrawable(mExperienceLevel, R.drawable.bar_chart_black_24, experienceLevelAdapter, experienceLevelListener, true);

        // Passing null adds an empty card.
        contentView.findViewById(R.id.profile_add_additional_experience).setOnClickListener(v -> add(null));
    }

    @Override
    protected void updateContent(@NonNull UserProfile userProfile) {
        if(userProfile.getWorkExperience() == null) {
            return;
        }
        // Only an explicit false skips the step; a null answer still shows it.
        if(userProfile.getWorkExperience().getDidWorkFullTime() != null && !userProfile.getWorkExperience().getDidWorkFullTime()) {
            // Skip this screen
            goToNextStep();
            return;
        }
        UserProfile.WorkExperienceLevel exp = userProfile.getWorkExperience().getWorkExperienceLevelAsEnum();
        // An UNKNOWN level leaves the field unchanged, so validation fails until the user picks
        // one.
        if(exp != UserProfile.WorkExperienceLevel.UNKNOWN) {
            String[] experienceLevels = getResources().getStringArray(R.array.experience_levels);
            mExperienceLvlIndex = exp.ordinal();
            mExperienceLevel.setText(experienceLevels[exp.ordinal()]);
        }
        // Both collections are cleared together before rebuilding, so loading the profile again
        // does not duplicate cards.
        mWorkplaces.clear();
        mWorkplacesContainer.removeAllViews();
        if(userProfile.getWorkExperience().getWorkplaceExperience() == null || userProfile.getWorkExperience().getWorkplaceExperience().isEmpty()) {
            return;
        }
        // Cards are added in the map's iteration order, which need not follow start dates.
        for (UserProfile.WorkplaceExperience workplaceExperience : userProfile.getWorkExperience().getWorkplaceExperience().values()) {
            add(workplaceExperience);
        }
    }


    private final ProfileWorkplaceView.ProfileWorkplaceListener mProfileWorkplaceViewListener = new ProfileWorkplaceView.ProfileWorkplaceListener() {
        @Override
        public void onRemove(@NonNull ProfileWorkplaceView workplaceView) {
            Timber.d("Work Experience onRemove %s\nmWorkplaces.Count=%s, mWorkplaceContainer.childrenCount=%s",
                    workplaceView,
                    mWorkplaces.size(),
                    mWorkplacesContainer.getChildCount());
            try {
                mWorkplaces.remove(workplaceView);
                mWorkplacesContainer.removeView(workplaceView);
                {
                    // Renumbers the remaining cards from 1 so titles stay consecutive; e.g.
                    // removing card 2 of 3 turns card 3 into card 2.
                    int index = 1;
                    for (ProfileWorkplaceView profileWorkplaceView : mWorkplaces) {
                        profileWorkplaceView.updateTitle(index++);
                    }
                }
                mContinueBtn.setEnabled(isContentValid());
            } catch (Exception e) {
                Timber.e(e, "Work Experience onRemove error: failed to remove %s\nmWorkplaces.Count=%s, mWorkplaceContainer.childrenCount=%s",
                        workplaceView,
                        mWorkplaces.size(),
                        mWorkplacesContainer.getChildCount());
            }
        }

        @Override
        public void onValidityChange(boolean isValid) {
            // The changed card's own flag is combined with a full check of the level and every
            // card.
            mContinueBtn.setEnabled(isValid && isContentValid());
        }
    };

    private void add(UserProfile.WorkplaceExperience workplaceExperience) {
        ProfileWorkplaceView profileWorkplaceView = new ProfileWorkplaceView(requireContext(), mProfileWorkplaceViewListener);
        profileWorkplaceView.setWorkplaceExperience(workplaceExperience);
        // Titles are 1-based: the first card added to an empty list gets title 1.
        int position = mWorkplaces.size() + 1;
        profileWorkplaceView.updateTitle( position );
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only the first card gets a top margin, and every card gets a bottom margin, so
        // neighbouring cards are spaced once.
        layoutParams.topMargin = mWorkplaces.isEmpty() ? getResources().getDimensionPixelSize(R.dimen.default_padding) : 0;
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.default_padding);
        mWorkplacesContainer.addView(profileWorkplaceView, layoutParams);
        mWorkplaces.add(profileWorkplaceView);
        mContinueBtn.setEnabled(isContentValid());
    }
}
