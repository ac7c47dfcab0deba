package co.fenlafen.android.ui;

import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Survey;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.util.RewardType;
import co.fenlafen.android.util.RewardUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Handle the addition and population of choices in MCQ, Checklist, and Funding bounties.
 */
public class ChoicesHandler {
    /**
     * The first this many options never get a delete button.
     */
    public static final int DEFAULT_SURVEY_INITIAL_OPTIONS = 2;
    @NonNull
    public final LinearLayout mContainer;
    @NonNull
    public final Bounty.BountyType mBountyType;
    private final List<ChoiceView> mSurveyChoices = new ArrayList<>();

    public ChoicesHandler(@NonNull LinearLayout container, @NonNull Bounty.BountyType bountyType) {
        // Fails fast here instead of at a later use of the container.
        Objects.requireNonNull(container, "mContainer is marked non-null but is null");
        Objects.requireNonNull(bountyType, "mBountyType is marked non-null but is null");
        mContainer = container;
        mBountyType = bountyType;
    }

    private void addSurveyOption(int index, Survey.Option option, Integer maxWeight) {
        ChoiceView v = (ChoiceView) LayoutInflater.from(mContainer.getContext()).inflate(
                R.layout.choice_view_layout, mContainer, false);
        // The view is inserted at index in the container and, at the end, in mSurveyChoices,
        // keeping both in the same order.
        mContainer.addView(v, index);
        //  Setup the hint and checkbox for the new option view
        v.setHint(mContainer.getContext().getString(getChoiceHint(mBountyType), option.getCode()));
        if (isCheckable()) {
            // maxWeight decides which stored option counts as correct; new options pass 100.
            v.setChecked(option.isCorrectChoice(maxWeight));
            v.setCheckable(true, (buttonView, isChecked) -> {
                // Checking one option unchecks the rest, giving single-choice behaviour;
                // unchecking does nothing.
                if (isChecked) {
                    //  Uncheck all other options
                    for (ChoiceView options : mSurveyChoices) {
                        if (options != v) {
                            options.setChecked(false);
                        }
                    }
                }
            });
        } else {
            v.setCheckable(false, null);
        }
        //  Setup the onClick listener for the delete button of the option view
        //  Remove button will not appear for the default two inputs
        if (index >= DEFAULT_SURVEY_INITIAL_OPTIONS) {
            View delete = v.findViewById(R.id.choice_delete_imv);
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(v1 -> {
                try {
                    // Removal drops the view from both the container and the list so validation
                    // and population skip it.
                    mContainer.removeView(v);
                    mSurveyChoices.remove(v);
                } catch (Exception ignored) { }
            });
        }
        //  Setup the edit text view for the new option view
        v.setText(option.getText());
        if (mBountyType == Bounty.BountyType.FUNDING) {
            // Funding options take decimal numbers because the text is parsed into a pledge
            // reward.
            v.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        mSurveyChoices.add(index, v);
    }

    @StringRes
    private int getChoiceHint(Bounty.BountyType bountyType) {
        switch (bountyType) {
            case MCQ: return R.string.option_frm;
            case CHECKLIST: return R.string.item_frm;
            case FUNDING: return R.string.pledge_amount_frm;
        }
        // Bounty types without their own hint fall back to the general choice hint.
        return R.string.choice_frm;
    }

    private boolean isCheckable() {
        return mBountyType == Bounty.BountyType.MCQ;
    }

    public void addNewOption() {
        // The new option goes last, its code taken from its position.
        int index = mSurveyChoices.size();
        Survey.Option option = new Survey.Option();
        option.setCode(Survey.getCodeByIndex(index));
        addSurveyOption(index, option, 100);
    }

    /**
     * Populate Array of Options based on content in UI.
     *
     * @param survey     - {@link Survey} survey object to populate
     * @param rewardType - {@link RewardType} type of reward used for funding options
     */
    public void populateSurveyOptions(@NonNull Survey survey, RewardType rewardType) {
        if (mSurveyChoices.isEmpty()) {
            // With no choice views, a five-to-one star scale is built: e.g. i = 3 gives code index
            // 3, text "★★★" and weight 3.
            StringBuilder stars = new StringBuilder();
            for (int i = 5; i > 0; i--) {
                //  Adding {i} stars to the option
                for (int star = 0; star < i; star++) {
                    stars.append('★');
                }
                String options = stars.toString();
                Survey.Option option = new Survey.Option();
                option.setCode(Survey.getCodeByIndex(i));
                option.setText(options);
                option.setWeight(i);
                // Reset so the next option starts from no stars.
                stars.delete(0, stars.length());
                survey.add(option);
            }
        } else {
            int i = 0;
            //  For each view inside the options container
            for (ChoiceView choiceView : mSurveyChoices) {
                Survey.Option option = new Survey.Option();
                // Codes are renumbered from 0 in current order, so codes close up after a
                // deletion.
                option.setCode(Survey.getCodeByIndex(i++));
                // Checked options get weight 100, others 0.
                option.setWeight(choiceView.isChecked() ? 100 : 0);
                String optionText = choiceView.getText();
                option.setText(optionText);
                if (survey.getTypeAsEnum() == Survey.SurveyType.FUNDING) {
                    //  Setting the pledge reward from the option text
                    option.setReward(RewardUtils.getReward(rewardType, optionText, null, null));
                }
                survey.add(option);
            }
        }
    }

    /**
     * A null survey starts with the default two blank options; a survey with null options adds
     * none.
     */
    public void setup(@Nullable Survey survey) {
        if (survey != null) {
            List<Survey.Option> options = survey.getOptions();
            if (options != null) {
                for (int i = 0; i < options.size(); i++) {
                    addSurveyOption(i, options.get(i), survey.getMaxWeight());
                }
            }
        } else {
            for (int i = 0; i < DEFAULT_SURVEY_INITIAL_OPTIONS; i++) {
                addNewOption();
            }
        }
    }

    /**
     * Validate the content of the dynamic survey options in this UI.
     *
     * @return - true if every option has text and, for checkable surveys, one option is checked
     */
    public boolean validateChoices(int minOptions, @Nullable BaseService.Consumer<String> callback) {
        //  Survey is valid if not checkable or if one option is checked
        boolean valid = !isCheckable();
        for (ChoiceView option : mSurveyChoices) {
            if (TextUtils.isEmpty(option.getText())) {
                //  All choices must contain valid input
                option.setError(mContainer.getContext().getString(R.string.error_field_required));
                // Stops at the first empty option, so only that one shows an error.
                return false;
            }
            valid |= option.isChecked();
        }
        if (!valid) {
            // The toast is shown only when every option has text but none is checked.
            Salute.error(mContainer.getContext(), R.string.description_info_post_test,
                    Toast.LENGTH_LONG).show();
        }
        return valid;
    }
}
