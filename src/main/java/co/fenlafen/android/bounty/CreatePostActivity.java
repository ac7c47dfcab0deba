/*
 * Builds the screen for creating or editing a post on top of BaseCreateActivity. onCreate checks
 * each BountyUiFeature for mType, wires only the views whose feature is on and, in edit mode,
 * fills them from editBounty. Picks from dialogs come back through onGenericItemSelected, and
 * reward-spinner changes go through refreshRewardSelection. isValidBounty checks the entered
 * values, and saveExtraData copies them into a Bounty. The has* flags and feature checks set in
 * onCreate decide which view fields are non-null, so later methods read a view only under the same
 * flag or feature check. Distribution targets are loaded asynchronously and cached in
 * mDistributionTargets for the selector and for turning field text back into areas.
 */
package co.fenlafen.android.bounty;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import co.fenlafen.android.R;
import co.fenlafen.android.dialogs.DistributionsListSelector;
import co.fenlafen.android.groups.SelectableMembersFragment;
import co.fenlafen.android.model.Badges;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Currency;
import co.fenlafen.android.model.DistributionTargetsResult;
import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.model.Money;
import co.fenlafen.android.model.Promotion;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.model.Settings;
import co.fenlafen.android.model.Survey;
import co.fenlafen.android.model.User;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.ChoicesHandler;
import co.fenlafen.android.ui.ExpiryDialogFragment;
import co.fenlafen.android.ui.ListManager;
import co.fenlafen.android.ui.PlaceAutocompleteAdapter;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.ui.SwitchWDrawableView;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.CurrencyUtils;
import co.fenlafen.android.util.DateUtil;
import co.fenlafen.android.util.GenericItemSelectionListener;
import co.fenlafen.android.util.MemberUtils;
import co.fenlafen.android.util.ObjectUtil;
import co.fenlafen.android.util.PickBadgeDialogFragment;
import co.fenlafen.android.util.PickPromotionDialogFragment;
import co.fenlafen.android.util.PointsUtils;
import co.fenlafen.android.util.Producer;
import co.fenlafen.android.util.RewardType;
import co.fenlafen.android.util.RewardUtils;
import co.fenlafen.android.util.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Places;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Objects picked in dialogs arrive at onGenericItemSelected, which dispatches on their runtime
 * type: badge rows, promotions, users, attachment lists.
 */
public class CreatePostActivity extends BaseCreateActivity implements GenericItemSelectionListener {

    /**
     * Fallback maximum length of the amount field, used when MONEY is not offered or the current
     * reward type is not MONEY.
     */
    private static final int DEFAULT_AMOUNT_MAX_LENGTH = 7;
    /**
     * Star points used when the rating feature is off or the shown value cannot be parsed as an
     * int.
     */
    private static final int DEFAULT_RATE_STAR_POINTS_VALUE = 1;

    /**
     * Set once in onCreate; saveExtraData reads mInfoTargetGroup only when this is true, because
     * the view is looked up only then.
     */
    private boolean hasDistTargetGroup;
    private boolean hasDistExcludeGroup;
    /**
     * Absolute time in epoch milliseconds, computed once in onCreate; getExpiryDate returns it
     * when the date view carries no usable tag.
     */
    private long mDefaultExpiryDate;
    /**
     * Whether the expiry UI exists for this type, which differs from isExpiryEnabled: whether the
     * user has currently switched expiry on.
     */
    private boolean hasExpiryFeature;
    /**
     * When false, saveExtraData stores a null expiry even though a date may still sit in the tag
     * of mExpiryDateTv.
     */
    private boolean isExpiryEnabled;
    /**
     * Turned off for sub-bounties even when the feature is enabled; guards every use of
     * mScheduleForEt and mClearScheduleFor.
     */
    private boolean hasScheduleFor;
    /**
     * Turned off for sub-bounties; guards every use of mOnBehalfOfEt.
     */
    private boolean hasOnBehalfOf;
    /**
     * Unlike the flags above, this one stays on only for sub-bounties.
     */
    private boolean hasTimeToRespond;
    /**
     * Turned off during contest creation; decides whether the reward is validated and written on
     * save.
     */
    private boolean hasReward;
    /**
     * When false, getStarPointsValue returns the default without touching the rating views, which
     * are never looked up.
     */
    private boolean hasRatingValueFeature;

    /**
     * Maximum amount length returned by the money restriction setup; applied to the amount field
     * only while MONEY is the selected reward type.
     */
    private int mAmountMaxLength;
    /**
     * Zero until getMoneyAmount fills it; getMoneyAmount keeps any positive value already stored
     * here.
     */
    private int mMoneyMaxAmount;
    /**
     * Stays zero unless the GOAL feature is on, yet it is always passed to validateChoices.
     */
    private int mGoalMaxAmount;

    private EditText mInfoTargetGroup;
    private EditText mInfoExcludeGroup;
    private View    mClearExpiry;
    private View    mClearScheduleFor;
    /**
     * Visible only while expiry is off, and mExpiryDateTv only while it is on; updateExpiryState
     * keeps the two opposite.
     */
    private TextView mAddExpiryTimeTv;
    /**
     * Its tag holds the expiry as a Long in epoch milliseconds, and its text the remaining time
     * measured from mExpiryLengthReferenceTime.
     */
    private TextView mExpiryDateTv;
    /**
     * Its tag holds the scheduled post time as a Long, or null, which the clear button sets and
     * which saveExtraData saves as a null post time.
     */
    private EditText mScheduleForEt;
    /**
     * Its tag holds the chosen User, or null, meaning the post goes out for the current user.
     */
    private EditText mOnBehalfOfEt;
    /**
     * Its tag holds the response limit in seconds as a Long; saveExtraData reads the tag, not the
     * text.
     */
    private EditText mTimeToRespondEt;
    private EditText mGoalEt, mMinGoalEt;
    private EditText mTargetUrlEt;
    private SwitchWDrawableView mAutoCloseSwitch;
    private EditText mPriceET;

    /**
     * The instant the shown expiry length was computed; passed to ExpiryDialogFragment together
     * with the absolute date so the dialog measures the length from the same instant.
     */
    private long                mExpiryLengthReferenceTime;
    private Spinner             mRewardSpinner;
    private Spinner             mRewardReceiversSpinner;
    private TextView            mRewardFieldTv;
    /**
     * Parallel to the reward spinner's entries: spinner position i stands for mRewardTypes.get(i),
     * and indexOf turns a type back into a position.
     */
    private List<RewardType>    mRewardTypes;
    private ChoicesHandler      mChoicesHandler;
    /**
     * Changes only after a type is fully applied; when a badge or promotion pick cannot start, the
     * spinner is set back to this type.
     */
    private RewardType          mCurrentRewardType = RewardType.MONEY;
    /**
     * onGenericItemSelected sets one of mBadge and mPromotion and clears the other; a non-null
     * mPromotion makes a tap on the reward field open the promotion picker instead of the badge
     * picker.
     */
    private Badges.Badge mBadge;
    private Promotion    mPromotion;
    /**
     * Filled asynchronously in onCreate; null means the list has not arrived yet, which the pick
     * methods report with a progress message.
     */
    private EdgeApiData.ListBadgesResult     mListBadgesResult;
    private EdgeApiData.ListPromotionsResult mListPromotionsResult;

    private AutoCompleteTextView mBountyTargetArea;
    private AutoCompleteTextView mBountyExcludeArea;

    /**
     * Cache of the distribution areas; null when not loaded yet or when the last fetch returned no
     * data.
     */
    private List<Bounty.Distribution.Area> mDistributionTargets;

    private EditText mShowInEt;
    /**
     * Null when DISPLAY_IN is off, empty for sub-bounties; the Integer tag of mShowInEt is an
     * index into this list.
     */
    private List<Lists.ListDef> showInLists;
    private TextView mRateStarValueTv;
    private TextView mRateStarPointTv;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this returns early, every feature view field stays null.
        if (editBounty == null) {
            // The card of an edit link is still loading (see BaseCreateActivity.onCreate).
            return;
        }

        // Three cases: a sub-bounty hides the target group even when the feature is on; a creation
        // context that names a target group shows it even when the feature is off; otherwise the
        // feature flag decides.
        if (OpManager.isFeatureEnabled(mType, BountyUiFeature.DIST_TARGET_GROUP) && editBounty.isSubBounty()) {
            hasDistTargetGroup = false;
            BountyUiFeature.DIST_TARGET_GROUP.updateVisibility(this, mType, false);
        }
        else if (!OpManager.isFeatureEnabled(mType, BountyUiFeature.DIST_TARGET_GROUP) && mBountyCreationContext != null &&
                 mBountyCreationContext.getTargetGroup() != null) {
            hasDistTargetGroup = true;
            BountyUiFeature.DIST_TARGET_GROUP.updateVisibility(this, mType, true);
        }
        else hasDistTargetGroup = OpManager.isFeatureEnabled(mType, BountyUiFeature.DIST_TARGET_GROUP);

        if (hasDistTargetGroup) {
            mInfoTargetGroup = findViewById(R.id.create_bounty_distribution_target_group);
            // Tapping opens the area selector, whose result replaces the text of this field.
            mInfoTargetGroup.setOnClickListener(v -> showDistributionSelector(mInfoTargetGroup));

            // Prefills the joined target area text; getAreasByText later parses this same text
            // back into areas on save.
            if (editBounty.getDistribution() != null && !editBounty.getDistribution().isIncludesEmpty()) {
                mInfoTargetGroup.setText(editBounty.getDistribution().getTargetArea());
            }

            // The separator stays hidden until the areas are known to be non-empty;
            // getDistributionAreas may answer at once from the cache or later, after the network
            // call.
            final View separator = findViewById(R.id.create_bounty_distribution_target_separator);
            ViewUtils.hide(separator);
            getDistributionAreas(items -> {
                if (items != null && !items.isEmpty()) {
                    ViewUtils.show(separator, findViewById(R.id.create_bounty_distribution_group_area));
                }
            });
        }

        hasDistExcludeGroup = OpManager.isFeatureEnabled(mType, BountyUiFeature.DIST_EXCLUDE_GROUP);
        BountyUiFeature.DIST_EXCLUDE_GROUP.updateVisibility(this, mType, hasDistExcludeGroup);

        if (hasDistExcludeGroup) {
            mInfoExcludeGroup = findViewById(R.id.create_bounty_distribution_exclude_group);
            mInfoExcludeGroup.setOnClickListener(v -> showDistributionSelector(mInfoExcludeGroup));

            if (editBounty.getDistribution() != null && !editBounty.getDistribution().isExcludesEmpty()) {
                mInfoExcludeGroup.setText(editBounty.getDistribution().getExcludeArea());
            }
        }

        // Fills mDistributionTargets so that getAreasByText can match field text against the known
        // areas in saveExtraData.
        if (hasDistTargetGroup || hasDistExcludeGroup) {
            refreshDistributionTargets(null);
        }

        hasExpiryFeature = OpManager.isFeatureEnabled(mType, BountyUiFeature.EXPIRY_DATE);
        BountyUiFeature.EXPIRY_DATE.updateVisibility(this, mType, hasExpiryFeature);

        if (hasExpiryFeature) { // Expiry
            mClearExpiry = findViewById(R.id.create_bounty_expiry_clear_toggle);
            // The clear toggle only switches expiry off; the date stays in the tag of
            // mExpiryDateTv.
            mClearExpiry.setOnClickListener((v) -> {
                updateExpiryState(true);
            });

            mAddExpiryTimeTv = findViewById(R.id.create_bounty_expiry_time_add);
            mAddExpiryTimeTv.setText(getString(R.string.frm_length));
            // Expiry is enabled first because the date view's click handler does nothing while
            // isExpiryEnabled is false; in the reverse order callOnClick would open no dialog.
            mAddExpiryTimeTv.setOnClickListener((v) -> {
                updateExpiryState(false);
                mExpiryDateTv.callOnClick();
            });

            mExpiryDateTv = findViewById(R.id.create_bounty_expiry_date_tv);
            // Guarded by isExpiryEnabled; the dialog gets the current reference time and date, and
            // its result goes to updateExpiryDate.
            mExpiryDateTv.setOnClickListener((v) -> {
                if (isExpiryEnabled) {
                    ExpiryDialogFragment.newInstance(
                        this,
                        mExpiryLengthReferenceTime,
                        getExpiryDate(),
                        this::updateExpiryDate
                    ).show();
                }
            });

            // One day for surveys, one week otherwise
            mDefaultExpiryDate = System.currentTimeMillis() + (mType == BountyUiType.SURVEY ? 86400000L : 604800000L);
            // A missing expiry becomes 0 so that the two checks below treat it like no expiry.
            long expiryDate = ObjectUtil.firstNonNull(editBounty.getExpiresAt(), 0L);
            // A new post, or an edited post without an expiry, starts with expiry off and the
            // default date ready. Example: editing a post whose expiresAt is null gives 0, so
            // expiry is off and the default date is shown once the user turns it on.
            updateExpiryState(!mIsInEditMode || expiryDate <= 0);
            updateExpiryDate(!mIsInEditMode || expiryDate <= 0 ? mDefaultExpiryDate : expiryDate);
        }

        // The category row is hidden for every type.
        BountyUiFeature.CATEGORY.updateVisibility(this, mType, false);
        if (OpManager.isFeatureEnabled(mType, BountyUiFeature.DISPLAY_IN)) {
            // Sub-bounties get an empty list, which hides the picker below; otherwise only
            // postable lists with a non-empty name are offered.
            showInLists = editBounty.isSubBounty() ?
                Collections.emptyList() :
                AppUtil.filter(new ListManager(this).getPostableListDefs(mType.bountyType, false), def -> StringUtils.isNotEmpty(def.getName()));

            if (showInLists.isEmpty()) {
                BountyUiFeature.DISPLAY_IN.updateVisibility(this, mType, false);
            }
            else {
                mShowInEt = findViewById(R.id.create_bounty_show_in_et);
                // Index 0 is the default; in edit mode the first list that isListOf reports for
                // the bounty wins.
                int selectedDbNameIdx = 0;

                if (mIsInEditMode) {
                    for (int i = 0; i < showInLists.size(); i++) {
                        if (showInLists.get(i).isListOf(editBounty)) {
                            selectedDbNameIdx = i;
                            break;
                        }
                    }
                }

                mShowInEt.setText(showInLists.get(selectedDbNameIdx).getName());
                // The index is kept in the tag so the dialog can preselect it and saveExtraData
                // can map it back to a ListDef.
                mShowInEt.setTag(selectedDbNameIdx);

                final List<String> listNames = ListManager.getListNames(showInLists);
                mShowInEt.setOnClickListener(view -> {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(CreatePostActivity.this)
                        .title(R.string.lbl_show_in)
                        .items(listNames);

                    int curIndex = 0;
                    // The instanceof check falls back to index 0 when the tag is missing or holds
                    // another type.
                    if (mShowInEt.getTag() instanceof Integer) {
                        curIndex = (Integer)mShowInEt.getTag();
                    }

                    builder.itemsCallbackSingleChoice(curIndex, (dialog, itemView, which, text) -> {
                        mShowInEt.setText(listNames.get(which));
                        mShowInEt.setTag(which);
                        return true;
                    }).show();
                });
            }
        }

        hasScheduleFor = OpManager.isFeatureEnabled(mType, BountyUiFeature.SCHEDULE_FOR);
        // Sub-bounties cannot be scheduled, so the row is hidden and the flag cleared before any
        // view is looked up.
        if (hasScheduleFor && editBounty.isSubBounty()) {
            hasScheduleFor = false;
            BountyUiFeature.SCHEDULE_FOR.updateVisibility(this, mType, false);
        }

        if (hasScheduleFor) {
            mScheduleForEt = findViewById(R.id.create_bounty_schedule_for_et);
            mClearScheduleFor = findViewById(R.id.create_bounty_schedule_for_clear_btn);
            // Only an existing post time shows a formatted date and the clear button; otherwise
            // the field keeps its initial text.
            if (mIsInEditMode && editBounty.getPostAt() != null) {
                mScheduleForEt.setTag(editBounty.getPostAt());
                mScheduleForEt.setText(DateUtil.getFormattedTimestamp(this, editBounty.getPostAt()));
                mClearScheduleFor.setVisibility(View.VISIBLE);
            }
            // After a time is picked, the callback turns the text black and reveals the clear
            // button.
            mScheduleForEt.setOnClickListener(view -> ViewUtils.editDateTime(mScheduleForEt, getString(R.string.lbl_schedule_for), true, () -> {
                mScheduleForEt.setTextColor(ContextCompat.getColor(this, R.color.color_black));
                mClearScheduleFor.setVisibility(View.VISIBLE);
            }));
            // Clearing puts back the "immediate" label in faded text and empties the tag, so
            // saveExtraData stores a null post time.
            mClearScheduleFor.setOnClickListener(view -> {
                mScheduleForEt.setText(R.string.lbl_immediate);
                mScheduleForEt.setTextColor(ContextCompat.getColor(this, R.color.color_black_40op));
                mScheduleForEt.setTag(null);
                mClearScheduleFor.setVisibility(View.GONE);
            });
        }

        hasOnBehalfOf = OpManager.isFeatureEnabled(mType, BountyUiFeature.POST_ON_BEHALF_OF);
        if (hasOnBehalfOf && editBounty.isSubBounty()) {
            hasOnBehalfOf = false;
            BountyUiFeature.POST_ON_BEHALF_OF.updateVisibility(this, mType, false);
        }
        if (hasOnBehalfOf) {
            mOnBehalfOfEt = findViewById(R.id.create_bounty_post_for_et);
            // The tag holds the User object itself so that saveExtraData can hand it to
            // setOnBehalfOf without a lookup.
            if (mIsInEditMode && editBounty.getOnBehalfOf() != null) {
                mOnBehalfOfEt.setTag(editBounty.getOnBehalfOf());
                mOnBehalfOfEt.setText(editBounty.getOnBehalfOf().getName());
                mOnBehalfOfEt.setTextColor(ContextCompat.getColor(this, R.color.color_black));
            }
            else {
                mOnBehalfOfEt.setText(R.string.lbl_myself);
                mOnBehalfOfEt.setTextColor(ContextCompat.getColor(this, R.color.color_black_40op));
            }
            // The member picker is shown untagged; a picked User is applied in the User branch of
            // onGenericItemSelected.
            mOnBehalfOfEt.setOnClickListener(view -> {
                SelectableMembersFragment
                    .newInstance()
                    .show(getSupportFragmentManager(), null);
            });
        }

        hasTimeToRespond = OpManager.isFeatureEnabled(mType, BountyUiFeature.TIME_TO_RESPOND);
        // Inverse of the other sub-bounty rules: the response time applies only to sub-bounties
        // and is hidden for top-level posts.
        if (hasTimeToRespond && !editBounty.isSubBounty()) {
            hasTimeToRespond = false;
            BountyUiFeature.TIME_TO_RESPOND.updateVisibility(this, mType, false);
        }

        if (hasTimeToRespond) {
            mTimeToRespondEt = findViewById(R.id.create_bounty_time_to_respond_field);
            // Twenty seconds is the default when the bounty has no time limit.
            Long value = ObjectUtil.firstNonNull(editBounty.getTimeLimit(), 20L);
            mTimeToRespondEt.setTag(value);
            mTimeToRespondEt.setText(getString(R.string.frm_sec, Long.toString(value)));

            // Thirty-six choices from 5 to 180 seconds in steps of 5: item i reads (i + 1) * 5
            // seconds.
            final CharSequence[] items = new CharSequence[36];
            for (int i = 0; i < items.length; i++) items[i] = getString(R.string.frm_sec, Integer.toString((i + 1) * 5));
            mTimeToRespondEt.setOnClickListener(view -> {
                int selectedIdx = 0;
                if (mTimeToRespondEt.getTag() instanceof Long) {
                    long selectedValue = (Long)mTimeToRespondEt.getTag();
                    // Maps seconds back to an item index. Example: 20 gives (20 - 1) / 5 = 3, the
                    // "20 sec" item; 22 gives 21 / 5 = 4, the "25 sec" item, so values between
                    // steps preselect the next step up.
                    selectedIdx = (int)((selectedValue - 1) / 5);
                }

                final int curIndex = selectedIdx;
                new MaterialDialog.Builder(CreatePostActivity.this)
                    .title(R.string.lbl_time_to_respond)
                    .items(items)
                    .itemsCallbackSingleChoice(curIndex, (dialog, itemView, which, text) -> {
                        mTimeToRespondEt.setText(items[which]);
                        // Inverse of the mapping above: item 3 stores 20 seconds.
                        mTimeToRespondEt.setTag(Long.valueOf((which + 1) * 5));
                        return true;
                    }).show();
            });
        }

        if (OpManager.isFeatureEnabled(mType, BountyUiFeature.TARGET_URL)) {
            mTargetUrlEt = findViewById(R.id.create_bounty_target_url_et);
            if (mIsInEditMode) {
                // In edit mode the saved URL fills the field; isValidBounty later requires it to
                // be non-empty except for NEWS.
                mTargetUrlEt.setText(editBounty.getTargetUrl());
            }
        }

        if (OpManager.isFeatureEnabled(mType, BountyUiFeature.AUTO_CANCEL)) {
            mAutoCloseSwitch = findViewById(R.id.create_bounty_auto_close);
            if (mIsInEditMode) {
                // The saved auto-close setting is restored only in edit mode; otherwise the switch
                // keeps its layout default.
                mAutoCloseSwitch.setChecked(editBounty.isAutoClose());
            }
        }

        hasReward = OpManager.isFeatureEnabled(mType, BountyUiFeature.REWARD);
        // Contests carry no reward, so the reward row is hidden and neither validated nor saved.
        if (hasReward && isContestCreation) {
            hasReward = false;
            BountyUiFeature.REWARD.updateVisibility(this, mType, false);
        }
        // FUNDING always gets the reward controls, limited to MONEY, even when the REWARD feature
        // is off, in which case hasReward stays false and the reward is neither checked nor saved.
        if (hasReward || mType == BountyUiType.FUNDING) {
            mRewardFieldTv = findViewById(R.id.create_bounty_reward_field);
            mRewardSpinner = findViewById(R.id.create_bounty_amount_type_spinner);
            final Settings settings = Services.get().getUserService().getSettings();
            // The names shown in the spinner follow the order of mRewardTypes, which keeps
            // positions and types aligned.
            mRewardTypes = mType == BountyUiType.FUNDING ? Collections.singletonList(RewardType.MONEY) : RewardType.listRewardTypes(settings);
            ViewUtils.setupSpinnerContent(mRewardSpinner, RewardType.listRewardNames(this, mRewardTypes, settings.getMyCurrency()), null);

            // Badge and promotion lists load asynchronously; until they arrive, the pick methods
            // show a progress message instead of a dialog.
            if (mRewardTypes.contains(RewardType.BADGE)) {
                Services.get().getSystemService().listBadges(editBounty, result -> mListBadgesResult = result.getData());
            }
            if (mRewardTypes.contains(RewardType.PROMOTION)) {
                Services.get().getSystemService().listPromotions(editBounty, result -> mListPromotionsResult = result.getData());
            }

            // Tapping the reward label reopens the matching picker: promotions when one is chosen,
            // badges otherwise.
            mRewardFieldTv.setOnClickListener(v -> {
                if (mPromotion != null) onPromotionRewardSelected(); else onBadgeRewardSelected();
            });

            // Modify reward field if editing
            if (mIsInEditMode) {
                final Reward reward = editBounty.getReward();
                // Picks the reward type from what the saved reward holds, checking points,
                // vouchers, badges and promotions in that order; an empty or money reward means
                // MONEY. A reward matching none of the four keeps the current type.
                if (reward != null && !reward.isEmpty() && !reward.hasMoney()) {
                    if (reward.hasPoints()) {
                        mCurrentRewardType = RewardType.POINTS;

                    } else if (reward.hasVouchers()) {
                        mCurrentRewardType = RewardType.VOUCHER;

                    } else if (reward.hasBadges()) {
                        mCurrentRewardType = RewardType.BADGE;
                        mBadge = ObjectUtil.getFirst(reward.getEffectiveBadges());
                        // The first effective badge becomes the selection, and its label replaces
                        // the amount field.
                        refreshAmountField(mBadge.getInfo());

                    } else if (reward.hasPromotions()) {
                        mCurrentRewardType = RewardType.PROMOTION;
                        mPromotion = ObjectUtil.getFirst(reward.getPromotions());
                        refreshAmountField(mPromotion);
                    }
                }
                else mCurrentRewardType = RewardType.MONEY;
                // Moves the spinner to the restored type; the listener is not attached yet, so
                // this does not open a picker.
                mRewardSpinner.setSelection(mRewardTypes.indexOf(mCurrentRewardType));
            }
            else {
                // A new post starts with the first offered type.
                mCurrentRewardType = mRewardTypes.get(0);
            }

            // Money limits are set up only when MONEY is offered; moneyTypeIdx == 0 tells the
            // setup whether MONEY is the first, preselected type.
            final int moneyTypeIdx = mRewardTypes.indexOf(RewardType.MONEY);
            if (moneyTypeIdx >= 0) {
                // The stored value, the settings limit and the remote-config limit for the user's
                // currency are tried in that order.
                mMoneyMaxAmount = getMoneyAmount(mMoneyMaxAmount, settings, settings::getMaxMoneyAmount);
                mAmountMaxLength = RewardUtils.setupMoneyContentRestrictions(mMoneyMaxAmount, DEFAULT_AMOUNT_MAX_LENGTH, moneyTypeIdx == 0, R.string.reward, mBountyAmount);
            }
            else mAmountMaxLength = DEFAULT_AMOUNT_MAX_LENGTH;

            // The listener is registered only when the posted task runs, 1000 ms later in edit
            // mode, so selection events delivered before then, including the one from setSelection
            // above, never reach applyRewardType.
            mRewardSpinner.postDelayed(() -> {
                mRewardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                        // Change amount hint based on current reward type
                        applyRewardType(CreatePostActivity.this, mRewardTypes.get(position));
                    }

                    @Override
                    public void onNothingSelected(final AdapterView<?> parent) {}
                });
            }, mIsInEditMode ? 1000 : 0);
        }

        // The price is kept as the reward's money; editing shows the stored amount, and the label
        // shows the user's currency.
        if (OpManager.isFeatureEnabled(mType, BountyUiFeature.PRICE)) {
            mPriceET = findViewById(R.id.create_bounty_price_et);
            final TextView priceCurrencyTV = findViewById(R.id.create_bounty_price_currency);
            if (mIsInEditMode && editBounty.getReward() != null && editBounty.getReward().hasMoney()) {
                mPriceET.setText(editBounty.getReward().getMoney().getAmount());
            }
            priceCurrencyTV.setText(Services.get().getUserService().getSettings().getMyCurrency().toString());
        }

        // The spinner entries follow RewardReceiver.values() order, so a position equals an
        // ordinal, which saveExtraData relies on.
        if (OpManager.isFeatureEnabled(mType, BountyUiFeature.REWARD_RECEIVERS)) {
            mRewardReceiversSpinner = findViewById(R.id.create_bounty_reward_amount_receivers_spinner);

            final List<String> rewardRecipients = new ArrayList<>();
            for (final Bounty.Terms.RewardReceiver rewardReceiver : Bounty.Terms.RewardReceiver.values()) {
                rewardRecipients.add(getString(ViewUtils.getRewardReceiverRes(rewardReceiver)));
            }

            // In edit mode the saved receiver's ordinal preselects the entry.
            ViewUtils.setupSpinnerContent(mRewardReceiversSpinner, rewardRecipients, mIsInEditMode ? editBounty.getReceiver().ordinal() : null);
        }

        if (OpManager.isFeatureEnabled(mType, BountyUiFeature.GOAL)) {
            mGoalEt = findViewById(R.id.create_bounty_goal_et);
            mMinGoalEt = findViewById(R.id.create_bounty_minimum_goal_et);
            final Settings settings = Services.get().getUserService().getSettings();
            final String fundingRewardTypeName = RewardType.getRewardName(this, RewardType.MONEY, settings.getMyCurrency());
            final TextView goalTypeTV = findViewById(R.id.create_bounty_goal_type_tv);
            goalTypeTV.setText(fundingRewardTypeName);
            final TextView minGoalTypeTV = findViewById(R.id.create_bounty_minimum_goal_type);
            minGoalTypeTV.setText(fundingRewardTypeName);
            // The goal limit uses the fundraising maximum from settings, falling back to the
            // remote-config maximum.
            mGoalMaxAmount = getMoneyAmount(mGoalMaxAmount, settings, settings::getMaxFundraisingAmount);
            // Goal and minimum goal share one maximum amount and length; the restrictions are
            // switched on at once because both fields always hold money.
            final int amountMaxLength = RewardUtils.setupMoneyContentRestrictions(mGoalMaxAmount, DEFAULT_AMOUNT_MAX_LENGTH, true, R.string.lbl_goal, mGoalEt, mMinGoalEt);
            RewardUtils.toggleAmountFieldsContentRestrictionsState(true, amountMaxLength, mGoalEt, mMinGoalEt);
            mGoalEt.setHint(mType.amountHintResId);
            mMinGoalEt.setHint(mType.amountHintResId);
            mGoalEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            mMinGoalEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

            if (mIsInEditMode) {
                // Editing fills both fields from the effective goal values of the bounty.
                RewardUtils.populateReward(mGoalEt, editBounty.getEffectiveFundingGoal());
                RewardUtils.populateReward(mMinGoalEt, editBounty.getEffectiveMinFundingGoal());
            }
        }

        hasRatingValueFeature = OpManager.isFeatureEnabled(mType, BountyUiFeature.RATING_VALUE);
        BountyUiFeature.RATING_VALUE.updateVisibility(this, mType, hasRatingValueFeature);

        if (hasRatingValueFeature) {
            mRateStarValueTv = findViewById(R.id.create_bounty_rating_star_value_tv);
            mRateStarPointTv = findViewById(R.id.create_bounty_rating_star_point_tv);
            // Editing shows the effective star points of the stored rating; new posts start at 1.
            final int starPoints = mIsInEditMode ? PointsUtils.getEffectiveStarPointsValue(editBounty.getRating(), null) : DEFAULT_RATE_STAR_POINTS_VALUE;
            mRateStarValueTv.setText(String.valueOf(starPoints));
            mRateStarPointTv.setText(CurrencyUtils.getPointsNoun(this, starPoints));
            findViewById(R.id.create_bounty_rating_value_container).setOnClickListener(v -> {
                // The dialog starts from the shown value; its callback only updates the text,
                // which getStarPointsValue parses again on save.
                SetRatingValueDialogFragment.newInstance(this, getStarPointsValue(), value -> {
                    mRateStarValueTv.setText(String.valueOf(value));
                    mRateStarPointTv.setText(CurrencyUtils.getPointsNoun(this, value));
                }).show();
            });
        }

        // Survey-like types use ChoicesHandler for their options; editing puts the survey question
        // back into the description field.
        if (mType.bountyType.isSurveyType()) {
            mChoicesHandler = new ChoicesHandler((LinearLayout)findViewById(R.id.create_bounty_choices_container), mType.bountyType);
            Survey currentSurvey = mIsInEditMode ? editBounty.getAsSurvey() : null;
            if (currentSurvey != null) {
                mBountyDescription.setText(currentSurvey.getQuestion());
            }

            // The add button's label depends on the type: item for checklists, option for MCQ,
            // pledge for funding, choice otherwise.
            if (OpManager.isFeatureEnabled(mType, BountyUiFeature.CHOICES)) {
                mChoicesHandler.setup(currentSurvey);
                final TextView addSurveyChoiceView = findViewById(R.id.create_bounty_add_survey_choice);
                addSurveyChoiceView.setText(
                    mType == BountyUiType.CHECKLIST ? R.string.lbl_add_item :
                        (mType == BountyUiType.MCQ ? R.string.lbl_add_option :
                            (mType == BountyUiType.FUNDING ? R.string.lbl_add_pledge : R.string.lbl_add_choice)));
                addSurveyChoiceView.setOnClickListener(v -> mChoicesHandler.addNewOption());
            }
        }

        // Both area fields share one region autocomplete adapter; pressing Done on the exclude
        // field starts the save right away.
        if (BountyUiFeature.DISTRIBUTION_AREA.appliesTo(mType)) {
            mBountyTargetArea = findViewById(R.id.create_bounty_distribution_target_area);
            mBountyExcludeArea = findViewById(R.id.create_bounty_distribution_exclude_area);
            PlaceAutocompleteAdapter adapter = createRegionAutocompleteAdapter();
            mBountyTargetArea.setAdapter(adapter);
            mBountyExcludeArea.setAdapter(adapter);
            mBountyExcludeArea.setOnEditorActionListener((textView, id, keyEvent) -> {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    handleSaveBounty();
                    return true;
                }
                return false;
            });

            // Prefilled from originalBounty, while the group fields above read editBounty.
            if (mIsInEditMode && originalBounty.getDistribution() != null) {
                mBountyTargetArea.setText(originalBounty.getDistribution().getTargetArea());
                mBountyExcludeArea.setText(originalBounty.getDistribution().getExcludeArea());
            }
        }
    }

    /**
     * Dispatches on the runtime type of the pick: badge row, promotion, user, list of attachments.
     * Null does nothing, and any other non-null object shows a warning. Badge and promotion picks
     * clear each other and then update the reward label.
     */
    @Override
    public void onGenericItemSelected(@Nullable final Object item) {
        Timber.i("onGenericItemSelected %s", item);
        boolean isRewardItem = false;
        Object rewardInfo = null;

        if (item instanceof EdgeApiData.ListBadgesResult.BadgeRow) {
            final Badges.Badge badge = ((EdgeApiData.ListBadgesResult.BadgeRow)item).getBadge();

            // A row without a badge sets the spinner back to the last applied reward type and
            // leaves the current badge unchanged.
            if (badge == null) {
                mRewardSpinner.setSelection(mRewardTypes.indexOf(mCurrentRewardType));
                return;
            }
            mBadge = badge;
            mPromotion = null;
            rewardInfo = mBadge.getInfo();
            isRewardItem = true;
        } else if (item instanceof Promotion) {
            mPromotion = (Promotion)item;
            mBadge = null;
            rewardInfo = mPromotion;
            isRewardItem = true;

        } else if (item instanceof User) {
            final User assignee = (User)item;
            mOnBehalfOfEt.setTag(assignee);
            mOnBehalfOfEt.setText(assignee.getName());
            mOnBehalfOfEt.setTextColor(ContextCompat.getColor(this, R.color.color_black));

        } else if (item instanceof List) { // File attachment(s)
           // A List is taken as attachments and handed to onAttachmentsListUpdated.
           onAttachmentsListUpdated(item);

        } else if (item != null) {
            Salute.warn(this, "Unknown item: " + item, Toast.LENGTH_LONG).show();
        }

        if (isRewardItem) {
            refreshAmountField(rewardInfo);
        }
    }

    /**
     * Reads the value from the shown text, because the rating dialog callback updates only the
     * text views.
     */
    private int getStarPointsValue() {
        if (!hasRatingValueFeature) return DEFAULT_RATE_STAR_POINTS_VALUE;
        try {
            return Integer.parseInt(mRateStarValueTv.getText().toString());
        } catch (NumberFormatException ex) {
            return DEFAULT_RATE_STAR_POINTS_VALUE;
        }
    }

    /**
     * Returns current when it is positive, otherwise a positive value from valueSrc, otherwise the
     * remote-config maximum for the user's currency. Example: current 0 and a settings value of
     * null or 0 fall through to the remote-config limit.
     */
    private int getMoneyAmount(final int current, final Settings settings, Producer<Integer> valueSrc) {
        if (current > 0) {
            return current;
        }
        Integer value;
        if ((value = valueSrc.get()) != null && value > 0) {
            return value;
        }
        return Services.get().getRemoteConfig().getMaxAmount(settings.getMyCurrency());
    }

    /**
     * Shows the current badge label, then opens the badge picker. When the list has not arrived,
     * or is null or empty, it shows a message, sets the spinner back to mCurrentRewardType and
     * returns false, so refreshRewardSelection keeps the old type.
     */
    private boolean onBadgeRewardSelected() {
        refreshAmountField(mBadge == null ? null : mBadge.getInfo());
        if (mListBadgesResult == null || mListBadgesResult.getList() == null || mListBadgesResult.getList().isEmpty()) {
            Salute.info(CreatePostActivity.this, mListBadgesResult == null ? R.string.general_progress : R.string.no_badge_available, Toast.LENGTH_SHORT).show();
            mRewardSpinner.setSelection(mRewardTypes.indexOf(mCurrentRewardType));
            return false;
        }

        Timber.i("onBadgeRewardSelected %s", mListBadgesResult);
        PickBadgeDialogFragment.newInstance(mListBadgesResult).show(getSupportFragmentManager(), PickBadgeDialogFragment.class.getSimpleName());
        return true;
    }

    /**
     * Same flow as onBadgeRewardSelected, using the promotion list and
     * PickPromotionDialogFragment.
     */
    private boolean onPromotionRewardSelected() {
        refreshAmountField(mPromotion);
        if (mListPromotionsResult == null || mListPromotionsResult.getList() == null || mListPromotionsResult.getList().isEmpty()) {
            Salute.info(CreatePostActivity.this, mListPromotionsResult == null ? R.string.general_progress : R.string.no_promotion_available, Toast.LENGTH_SHORT).show();
            mRewardSpinner.setSelection(mRewardTypes.indexOf(mCurrentRewardType));
            return false;
        }
        Timber.i("onPromotionRewardSelected %s", mListPromotionsResult);
        PickPromotionDialogFragment.newInstance(mListPromotionsResult).show(getSupportFragmentManager(), PickPromotionDialogFragment.class.getSimpleName());
        return true;
    }

    /**
     * Returns the Long in the date view's tag; a missing tag, which fails on unboxing, or a tag of
     * another type falls back to the default date.
     */
    private long getExpiryDate() {
        try {
            return (long)mExpiryDateTv.getTag();
        } catch (Exception ignored) {
            return mDefaultExpiryDate;
        }
    }

    /**
     * Takes the current time as the new reference, shows the time left from it until dateInMillis,
     * and stores the absolute date in the tag.
     */
    private void updateExpiryDate(long dateInMillis) {
        mExpiryLengthReferenceTime = System.currentTimeMillis();
        mExpiryDateTv.setText(DateUtil.getDaysHrsMinTimeUntilFormat(this, mExpiryLengthReferenceTime, dateInMillis));
        mExpiryDateTv.setTag(dateInMillis);
    }

    /**
     * Disabled shows only the "add" label; enabled shows the date and the clear toggle.
     */
    private void updateExpiryState(final boolean disabled) {
        isExpiryEnabled = !disabled;
        mAddExpiryTimeTv.setVisibility(disabled ? View.VISIBLE : View.GONE);
        mExpiryDateTv.setVisibility(disabled ? View.GONE : View.VISIBLE);
        mClearExpiry.setVisibility(disabled ? View.GONE : View.VISIBLE);
    }

    /**
     * A BadgeInfo or Promotion hides the amount field and shows its label or description in
     * mRewardFieldTv; anything else, including null, shows the amount field again. The amount
     * field is hidden even when mRewardFieldTv is absent.
     */
    private void refreshAmountField(@Nullable final Object rewardInfo) {
        if (rewardInfo instanceof Badges.BadgeInfo) {
            mBountyAmount.setVisibility(View.GONE);
            if (mRewardFieldTv == null) return;
            mRewardFieldTv.setVisibility(View.VISIBLE);
            mRewardFieldTv.setText(((Badges.BadgeInfo)rewardInfo).getLabel());

        } else if (rewardInfo instanceof Promotion) {
            mBountyAmount.setVisibility(View.GONE);
            if (mRewardFieldTv == null) return;
            mRewardFieldTv.setVisibility(View.VISIBLE);
            mRewardFieldTv.setText(((Promotion)rewardInfo).getDescription());

        } else {
            mBountyAmount.setVisibility(View.VISIBLE);
            if (mRewardFieldTv != null) mRewardFieldTv.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches all targets with both filters null; a result without data stores null, so a later
     * getDistributionAreas call fetches again. onComplete may be null.
     */
    private void refreshDistributionTargets(final BaseService.Consumer<List<Bounty.Distribution.Area>> onComplete) {
        Services.get().getBountyService().listDistributionTargets(null, null, result -> {
            mDistributionTargets = result.hasData() ? result.getData().getList() : null;
            if (onComplete != null) onComplete.accept(mDistributionTargets);
        });
    }

    /**
     * Answers at once from the cache, otherwise fetches. An empty list is cached and never fetched
     * again, while a null cache always triggers a new request.
     */
    private void getDistributionAreas(final BaseService.Consumer<List<Bounty.Distribution.Area>> onDone) {
        if (mDistributionTargets != null) {
            onDone.accept(mDistributionTargets);
        }
        else refreshDistributionTargets(onDone);
    }

    @Override
    boolean isValidBounty() {
        // A missing description fails for every type that shows one except NEWS; whitespace alone
        // counts as missing.
        if (BountyUiFeature.DESCRIPTION.appliesTo(mType)) {
            final String desc = StringUtils.trimToNull(mBountyDescription.getText().toString());
            if (mType != BountyUiType.NEWS && desc == null) {
                mBountyDescription.setError(getString(R.string.bounty_desc_missing));
                return false;
            }
        }

        // Only MONEY and POINTS amounts are checked; badge, promotion and voucher rewards pass
        // without an amount check.
        if (hasReward) {
            final boolean rewardOptional = OpManager.isFeatureEnabled(mType, BountyUiFeature.REWARD_OPTIONAL);
            switch (mCurrentRewardType) {
                case MONEY:
                    if (!RewardUtils.isValidMoneyAmount(mBountyAmount, mMoneyMaxAmount, rewardOptional, R.string.bounty_amount_missing, R.string.bounty_amount_invalid, this::showMessage)) {
                        return false;
                    }
                    // falls through to the points check

                case POINTS:
                    if (!RewardUtils.isValidPointsAmount(mBountyAmount, rewardOptional, R.string.bounty_amount_missing, R.string.bounty_amount_invalid, R.string.bounty_amount_too_big)) {
                        return false;
                    }
                    break;
            }
        }

        if (OpManager.isFeatureEnabled(mType, BountyUiFeature.GOAL)) {
            // The user's currency is used to parse the goal fields below.
            final Currency currency = RewardUtils.getMyCurrency(this);

            // The goal is required and the minimum goal optional; both share the fundraising
            // maximum.
            if (!RewardUtils.isValidMoneyAmount(mGoalEt, mGoalMaxAmount, false, R.string.bounty_goal_missing, R.string.error_invalid_value, this::showMessage)) {
                return false;
            }
            if (!RewardUtils.isValidMoneyAmount(mMinGoalEt, mGoalMaxAmount, true, R.string.bounty_min_goal_missing, R.string.error_invalid_value, this::showMessage)) {
                return false;
            }

            // Parsing runs only after both validations pass, so the required goal is present here.
            final BigDecimal goalAmount = RewardUtils.parseMoneyAmount(mGoalEt, mGoalMaxAmount, false, currency, getString(R.string.bounty_goal_missing), getString(R.string.error_invalid_value));
            final BigDecimal minGoalAmount = RewardUtils.parseMoneyAmount(mMinGoalEt, mGoalMaxAmount, true, currency, getString(R.string.bounty_min_goal_missing), getString(R.string.error_invalid_value));
            
            // The minimum must not exceed the goal. Example: goal 100 and minimum 150 give -50,
            // below zero, so the minimum field shows an error naming 100 in the user's currency.
            if (minGoalAmount != null && goalAmount.subtract(minGoalAmount).compareTo(BigDecimal.ZERO) < 0) {
                mMinGoalEt.setError(getString(R.string.min_goal_error_frm, CurrencyUtils.formatMoney(this, new Money(goalAmount, currency))));
                return false;
            }
        }

        if (OpManager.isFeatureEnabled(mType, BountyUiFeature.CHOICES) && mChoicesHandler != null) {
            // Choices are checked against the goal maximum, which stays 0 when GOAL is off.
            if (!mChoicesHandler.validateChoices(mGoalMaxAmount, this::showMessage)) {
                return false;
            }
        }

        // The URL is required for every type that shows it except NEWS.
        if (OpManager.isFeatureEnabled(mType, BountyUiFeature.TARGET_URL) && (mType != BountyUiType.NEWS)) {
            String val = mTargetUrlEt.getText().toString();
            if (StringUtils.isEmpty(val)) {
                mTargetUrlEt.setError(getString(R.string.error_field_required));
                return false;
            }
        }

        return true;
    }

    /**
     * A creation context with a fixed target group only shows where the post will go. Otherwise it
     * loads the areas, reports when there are none, and opens the selector with the field's text
     * as the current choice, writing the result back joined by "; ".
     */
    private void showDistributionSelector(final EditText distributionField) {
        if (mBountyCreationContext != null && mBountyCreationContext.getTargetGroup() != null) {
            Salute.info(this, getString(R.string.msg_post_will_be_sent_to_frm, mBountyCreationContext.getTargetGroup().getName()), Toast.LENGTH_SHORT).show();
            return;
        }

        getDistributionAreas(result -> {
            if (result == null || result.isEmpty()) {
                showMessage(getString(R.string.msg_no_distribution_areas, MemberUtils.getTeamCompanyName(this)));
                return;
            }

            DistributionsListSelector.show(this, result, distributionField.getText().toString(), areas -> {
                // The "; " separator must match the one getAreasByText splits on, so the text
                // turns back into the same areas on save.
                final String distributionText = TextUtils.join("; ", BountyUtils.distributionAreasToTextList(areas));
                distributionField.setText(distributionText);

            });
        });
    }

    /**
     * Turns field text back into areas; empty or blank text gives an empty list.
     */
    @NonNull
    private List<Bounty.Distribution.Area> getAreasByText(final String distributionText) {
        final String text = StringUtils.trimToNull(distributionText);
        if (TextUtils.isEmpty(text)) return Collections.emptyList();

        // Text starting with the BOUNTY marker is one survey-choice area, whose code is the whole
        // text; saveExtraData later splits that code at the first "/".
        if (text.startsWith(ViewUtils.MagicChars.BOUNTY.getChr())) {
            Bounty.Distribution.Area area = new Bounty.Distribution.Area();
            area.setType(Bounty.Distribution.AreaType.SURVEY_CHOICE.toString());
            area.setCode(text);
            area.setText(text);
            return Collections.singletonList(area);
        }

        // Other text is matched against the cached targets; when mDistributionTargets is null the
        // result depends on filterSelectedDistributionAreas.
        return BountyUtils.filterSelectedDistributionAreas(mDistributionTargets, text, "; ");
    }

    @Override
    protected void saveExtraData(final Bounty bounty) {
        // Star points are always written, as the default 1 when the rating feature is off.
        PointsUtils.setStarPointsValue(bounty, getStarPointsValue());

        if (hasReward) {
            final String rewardAmount = StringUtils.trimToNull(mBountyAmount.getText().toString());
            // The reward comes from the current type, the trimmed amount text (null when empty),
            // the chosen badge and the chosen promotion.
            bounty.setReward(RewardUtils.getReward(mCurrentRewardType, rewardAmount, mBadge, mPromotion));
        }

        // The price is set as money on the reward set just above or on a new reward; unparsable
        // input sets that money to null instead of failing the save.
        if (OpManager.isFeatureEnabled(mType, BountyUiFeature.PRICE)) {
            final Currency currency = Services.get().getUserService().getSettings().getMyCurrency();
            Reward reward = bounty.getReward() == null ? new Reward() : bounty.getReward();
            try {
                final BigDecimal price = RewardUtils.parseMoneyAmount(mPriceET, null, false, currency, getString(R.string.bounty_price_invalid), getString(R.string.bounty_price_invalid), false);
                reward.setMoney(new Money(price, currency));
            } catch (Exception ex) {
                reward.setMoney(null);
            }
            bounty.setReward(reward);
        }

        if (OpManager.isFeatureEnabled(mType, BountyUiFeature.REWARD_RECEIVERS)) {
            if (bounty.getTerms() == null) bounty.setTerms(new Bounty.Terms());

            // The spinner position indexes RewardReceiver.values(), which works because the
            // entries were built in the same order.
            bounty.getTerms().setReceiver(Bounty.Terms.RewardReceiver.values()[mRewardReceiversSpinner.getSelectedItemPosition()].toString());
        }

        if (hasScheduleFor) {
            // A null tag, as after clearing, saves a null post time.
            bounty.setPostAt(mScheduleForEt.getTag() == null ? null : (Long)mScheduleForEt.getTag());
        }

        if (hasOnBehalfOf) {
            // A null tag means no on-behalf-of user.
            bounty.setOnBehalfOf(mOnBehalfOfEt.getTag() == null ? null : (User)mOnBehalfOfEt.getTag());
        }

        if (hasTimeToRespond) {
            bounty.setTimeLimit(mTimeToRespondEt.getTag() == null ? null : (Long)mTimeToRespondEt.getTag());
        }

        if (OpManager.isFeatureEnabled(mType, BountyUiFeature.AUTO_CANCEL)) {
            Bounty.Terms terms = bounty.getTerms();
            if (terms == null) { terms = new Bounty.Terms(); bounty.setTerms(terms); }
            terms.setAutoClose(mAutoCloseSwitch.isChecked());
        }

        // With one list it is used directly; with more, the tag's index picks one, and an index
        // out of range stores a null list.
        if (showInLists != null && showInLists.size() > 0) {
            Lists.ListDef list = null;

            if (showInLists.size() == 1) {
                list = showInLists.get(0);
            }
            else {
                final int selectedIdx = mShowInEt.getTag() instanceof Integer ? (Integer)mShowInEt.getTag() : 0;

                if (selectedIdx >= 0 && selectedIdx < showInLists.size()) {
                    list = showInLists.get(selectedIdx);
                }
            }

            bounty.setListDef(list);
        }

        if (hasExpiryFeature) {
            // Expiry off saves null even when a date is still in the tag.
            bounty.setExpiresAt(!isExpiryEnabled ? null : getExpiryDate());
        }

        // One Distribution collects group includes, group excludes and geographic areas; it is
        // saved only when something was added.
        Bounty.Distribution d = new Bounty.Distribution();
        Bounty.AddressedTo to = null;
        if (hasDistTargetGroup) {
            for (Bounty.Distribution.Area include : getAreasByText(StringUtils.trimToNull(mInfoTargetGroup.getText().toString()))) {
                d.add(include, false);
            }

            // The addressee text is built from included areas only; excludes are added after this
            // block.
            if (!d.isIncludesEmpty()) {
                to = new Bounty.AddressedTo();
                final List<String> toTextList = new ArrayList<>();
                for (Bounty.Distribution.Areas item : d.getAreasList()) {
                    for (Bounty.Distribution.Area area : item.select(false)) {
                        String text;
                        // Each area gets its own wording: managers through the group-of string,
                        // survey choices from the two parts of their code split at the first "/",
                        // other types from their text.
                        switch (area.getTypeAsEnum()) {
                            case SSO_MANAGER:
                                text = getString(R.string.bounty_to_group_of, area.getText());
                                break;
                            case SURVEY_CHOICE: {
                                String[] textGroups = area.getCode().split("/", 2);
                                text = getString(R.string.bounty_to_survey, textGroups[0], textGroups[1]);
                                break;
                            }
                            default:
                                text = area.getText();
                                break;
                        }
                        toTextList.add(text);
                    }
                }
                to.setText(TextUtils.join("; ", toTextList));
            }
        }
        // No target group, or no included area, clears the addressee.
        bounty.setTo(to);

        if (hasDistExcludeGroup) {
            for (Bounty.Distribution.Area exclude : getAreasByText(StringUtils.trimToNull(mInfoExcludeGroup.getText().toString()))){
                // The true flag adds each area as an exclusion.
                d.add(exclude, true);
            }
        }

        if (BountyUiFeature.DISTRIBUTION_AREA.appliesTo(mType)) {
            final String targetArea = StringUtils.trimToNull(mBountyTargetArea.getText().toString());
            final String excludeArea = StringUtils.trimToNull(mBountyExcludeArea.getText().toString());

            if (!TextUtils.isEmpty(targetArea)) {
                // Free-text geographic include and exclude areas come from the autocomplete
                // fields.
                d.add(Bounty.Distribution.AreaType.GEO.include(targetArea, null));
            }
            if (!TextUtils.isEmpty(excludeArea)) {
                d.add(Bounty.Distribution.AreaType.GEO.exclude(excludeArea, null));
            }
        }
        // An empty distribution is saved as null.
        bounty.setDistribution(d.isEmpty() ? null : d);

        // A survey is built when choices are enabled or the type is SCORE; types not named in the
        // switch leave the survey type unset.
        if (mChoicesHandler != null &&
                (OpManager.isFeatureEnabled(mType, BountyUiFeature.CHOICES) || mType == BountyUiType.SCORE)) {
            final Survey survey = new Survey();

            switch (mType) {
                case SCORE: survey.setType(Survey.SurveyType.SCORE.getName()); break;
                case CHECKLIST: survey.setType(Survey.SurveyType.CHECKLIST.getName()); break;
                case MCQ: survey.setType(Survey.SurveyType.MCQ.getName()); break;
                case FUNDING: survey.setType(Survey.SurveyType.FUNDING.getName()); break;
            }

            // The description text becomes the question; the description itself is then replaced
            // by the serialized survey.
            survey.setQuestion(mBountyDescription.getText().toString());

            // Without the reward feature, options are filled as money.
            final RewardType rewardType = hasReward ? mCurrentRewardType : RewardType.MONEY;

            if (OpManager.isFeatureEnabled(mType, BountyUiFeature.GOAL)) {
                if (bounty.getTerms() == null) {
                    bounty.setTerms(new Bounty.Terms());
                }

                // Goal and minimum goal are built from the raw field text as MONEY rewards and
                // stored in the terms.
                Reward goalReward = RewardUtils.getReward(RewardType.MONEY, mGoalEt.getText().toString(), null, null);

                bounty.getTerms().setGoalReward(goalReward);
                Reward minGoalReward = RewardUtils.getReward(RewardType.MONEY, mMinGoalEt.getText().toString(), null, null);

                bounty.getTerms().setMinReward(minGoalReward);
            }

            mChoicesHandler.populateSurveyOptions(survey, rewardType);

            // The whole survey, serialized by toString, becomes the bounty's description.
            final String desc = survey.toString();
            final Bounty.Description descriptionWrapper = new Bounty.Description(desc);
            bounty.setDescription(descriptionWrapper);
        }

        if (OpManager.isFeatureEnabled(mType, BountyUiFeature.TARGET_URL)) {
            // The URL is saved as typed, including an empty string for NEWS.
            bounty.setTargetUrl(mTargetUrlEt.getText().toString());
        }
    }

    /**
     * Region-only place suggestions; enableAutoManage ties the GoogleApiClient connection to this
     * activity's lifecycle.
     */
    private PlaceAutocompleteAdapter createRegionAutocompleteAdapter() {
        final AutocompleteFilter regionFilter = new AutocompleteFilter.Builder()
                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_REGIONS)
                .build();

        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, null)
                .addApi(Places.GEO_DATA_API)
                .build();
        return new PlaceAutocompleteAdapter(this, googleApiClient, null, regionFilter);
    }

    /**
     * Called from the anonymous spinner listener; it only forwards to refreshRewardSelection.
     */
    static private void applyRewardType(final CreatePostActivity activity, final RewardType rewardType) {
        activity.refreshRewardSelection(rewardType);
    }

    /**
     * Sets up the amount field for the chosen type. Points take whole numbers and money takes
     * decimals; vouchers hide the field but keep its space. Badge and promotion return early when
     * their picker cannot open, leaving mCurrentRewardType as it was.
     */
    private void refreshRewardSelection(final RewardType rewardType) {
        switch (rewardType) {
            case POINTS:
                mBountyAmount.setHint(mType.pointsHintResId);
                mBountyAmount.setVisibility(View.VISIBLE);
                mBountyAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
                refreshAmountField(null);
                break;

            case PROMOTION:
                if (!onPromotionRewardSelected()) return;
                break;

            case BADGE:
                if (!onBadgeRewardSelected()) return;
                break;

            case VOUCHER:
                refreshAmountField(null);
                mBountyAmount.setVisibility(View.INVISIBLE);
                break;

            default:
                mBountyAmount.setHint(mType.amountHintResId);
                mBountyAmount.setVisibility(View.VISIBLE);
                mBountyAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                refreshAmountField(null);
                break;
        }

        mCurrentRewardType = rewardType;
        // The money length limit applies only to MONEY; other types use the default length of 7.
        RewardUtils.toggleAmountFieldsContentRestrictionsState(rewardType == RewardType.MONEY, rewardType == RewardType.MONEY ? mAmountMaxLength : DEFAULT_AMOUNT_MAX_LENGTH, mBountyAmount);
    }

}
