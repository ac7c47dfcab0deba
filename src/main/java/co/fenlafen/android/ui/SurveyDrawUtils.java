package co.fenlafen.android.ui;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.bounty.BountyUtils;
import co.fenlafen.android.bounty.OnBountyActionListener;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Survey;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Draws the options of a survey bounty (poll, MCQ, score, checklist, funding) as rows in a bounty
 * card: open options while the user can still answer, then the user's choice, the right and wrong
 * answers of a quiz, or the share of answers each option got.
 */
public final class SurveyDrawUtils {

    /**
     * Looks of one option row, applied by CheckableProgressView.
     */
    public enum SurveyAnswerDisplayStyle {
        /**
         * Answered survey, an option the user did not pick.
         */
        UNCHECKED,
        /**
         * Open for an answer.
         */
        ENABLED,
        /**
         * The user's pick, no results yet.
         */
        CHECKED,
        /**
         * Every item of a checklist is checked.
         */
        CHECKED_ALL,
        /**
         * The option with most answers.
         */
        RESULT_LEADING,
        /**
         * Answered or closed survey with results, for an option that is not the leading one.
         */
        RESULT,
        /**
         * Quiz option the user picked that has the top weight.
         */
        CHECKED_RIGHT_ANSWER,
        /**
         * Quiz option with the top weight that the user did not pick, shown as the key.
         */
        UNCHECKED_RIGHT_ANSWER,
        /**
         * Quiz option the user picked that is not the top weight.
         */
        CHECKED_WRONG_ANSWER,
        /**
         * Closed before the user answered, no results.
         */
        DISABLED,
        /**
         * Closed before the user answered, with results.
         */
        DISABLED_W_PROGRESS
    }

    private SurveyDrawUtils() {
    }

    /**
     * Replaces the container's content with one row per option. While the survey is answerable a
     * tap on an option goes to listener.onSurveyOptionSelected; checked checklist items take no
     * more taps.
     */
    public static void setupSurvey(@NonNull LinearLayout container, @NonNull ResCache resCache,
                                   @NonNull Bounty bounty, @NonNull Survey survey,
                                   @NonNull OnBountyActionListener listener) {
        // Removes old rows first, so that drawing the same container again does not stack
        // duplicates.
        container.removeAllViews();
        List<Survey.Option> options = survey.getOptions();
        // With no options the container stays empty.
        if (options == null) {
            return;
        }

        final Context context = container.getContext();
        final Survey.SurveyType type = survey.getTypeAsEnum();
        final List<String> myChoices = bounty.getSurveyChoices();
        final Survey.SurveyResult result = bounty.getSummary() != null ? bounty.getSummary().getSurveyResult() : null;
        final int total = result != null ? result.getTotalCount() : 0;
        final boolean answerable = bounty.isSurveyAnswerable();
        // Results are shown only once the survey can no longer be answered and at least one answer
        // was counted. With a total of 0 there are no shares to show.
        final boolean showResults = !answerable && total > 0;
        final Survey.SurveyAnswer leading = result != null ? result.getLeadingSurveyAnswer() : null;
        final Integer maxWeight = survey.getMaxWeight();
        final boolean checklist = type == Survey.SurveyType.CHECKLIST;
        // Only a checklist can be all checked, and a checklist with no options never is.
        final boolean allChecked = checklist && containsAll(myChoices, options);
        // Funding bounties are styled from their funding state, never through getStyle.
        final BountyUtils.FundingState fundingState = type == Survey.SurveyType.FUNDING
                ? BountyUtils.getFundingState(bounty) : null;

        for (int i = 0; i < options.size(); i++) {
            final Survey.Option option = options.get(i);
            // myChoices is used without a null check, so getSurveyChoices must give a list, empty
            // when the user has not answered.
            final boolean mine = myChoices.contains(option.getCode());
            final Survey.SurveyAnswer answer = result != null && option.getCode() != null
                    ? result.getSurveyAnswer(option.getCode()) : null;
            // 0 when there is no result, or when the option's code is null or has no answer
            // recorded.
            final int percentage = answer != null ? answer.getPercentage(total) : 0;

            CheckableProgressView row = new CheckableProgressView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                // The spacing goes between rows only; the first row has no top margin.
                params.topMargin = resCache.getSpaceOffset();
            }
            container.addView(row, params);
            // Once results are known each option shows its share of the answers after its text.
            row.setText(showResults || fundingState != null
                    ? String.format(Locale.getDefault(), "%s  %d%%",
                    StringUtils.defaultString(option.getText()), percentage)
                    : StringUtils.defaultString(option.getText()));

            if (fundingState != null) {
                // Funding rows always show a percentage, even while the survey is still open.
                row.setProgressAndStyle(fundingState, percentage, resCache);
            } else {
                SurveyAnswerDisplayStyle style = getStyle(option, mine, myChoices.isEmpty(), answerable,
                        showResults, leading, maxWeight, type, checklist, allChecked, bounty.isOutbound());
                // The last flag marks the user's pick on single-choice rows only. Checklist rows
                // show the pick through setChecked instead.
                row.setProgressAndStyle(resCache, percentage, style, checklist, mine && !checklist);
                if (checklist) {
                    row.setChecked(mine);
                }
            }

            // Checked checklist items take no more taps; unchecked items and every option of other
            // types stay tappable while the survey is answerable.
            if (answerable && !(checklist && mine)) {
                row.setOnClickListener(v -> listener.onSurveyOptionSelected(bounty, option));
            }
        }
    }

    @NonNull
    private static SurveyAnswerDisplayStyle getStyle(@NonNull Survey.Option option, boolean mine,
                                                     boolean noAnswer, boolean answerable,
                                                     boolean showResults,
                                                     @Nullable Survey.SurveyAnswer leading,
                                                     @Nullable Integer maxWeight,
                                                     Survey.SurveyType type, boolean checklist,
                                                     boolean allChecked, boolean outbound) {
        // The order of the checks matters. A checklist is decided first, then an open survey, then
        // the quiz key, then the results, and last the plain answered and closed states.
        if (checklist) {
            if (allChecked) {
                return SurveyAnswerDisplayStyle.CHECKED_ALL;
            }
            if (mine) {
                return SurveyAnswerDisplayStyle.CHECKED;
            }
            return answerable ? SurveyAnswerDisplayStyle.ENABLED : SurveyAnswerDisplayStyle.DISABLED;
        }
        // An open survey shows every option as open, even options the user picked before.
        if (answerable) {
            return SurveyAnswerDisplayStyle.ENABLED;
        }
        // A quiz the user answered shows the key: weighted MCQ options with the top weight are
        // the right ones.
        if (type == Survey.SurveyType.MCQ && maxWeight != null && !noAnswer) {
            // Right means the option reaches the survey's top weight, and only when a maximum
            // weight is set.
            boolean right = option.isCorrectChoice(maxWeight);
            if (mine) {
                return right ? SurveyAnswerDisplayStyle.CHECKED_RIGHT_ANSWER
                        : SurveyAnswerDisplayStyle.CHECKED_WRONG_ANSWER;
            }
            // A wrong option the user did not pick falls through to the results or plain styles
            // below.
            if (right) {
                return SurveyAnswerDisplayStyle.UNCHECKED_RIGHT_ANSWER;
            }
        }
        if (showResults) {
            // A user who did not answer sees the shares as disabled, unless the bounty is
            // outbound.
            if (noAnswer && !outbound) {
                return SurveyAnswerDisplayStyle.DISABLED_W_PROGRESS;
            }
            return leading != null && StringUtils.equals(leading.getCode(), option.getCode())
                    ? SurveyAnswerDisplayStyle.RESULT_LEADING : SurveyAnswerDisplayStyle.RESULT;
        }
        if (mine) {
            return SurveyAnswerDisplayStyle.CHECKED;
        }
        // Closed without results: the user's own survey looks unchecked, and one they never
        // answered looks disabled.
        return noAnswer ? SurveyAnswerDisplayStyle.DISABLED : SurveyAnswerDisplayStyle.UNCHECKED;
    }

    private static boolean containsAll(@NonNull List<String> choices, @NonNull List<Survey.Option> options) {
        for (Survey.Option option : options) {
            if (!choices.contains(option.getCode())) {
                return false;
            }
        }
        // The loop passes trivially for an empty list, which must not count as all checked.
        return !options.isEmpty();
    }
}
