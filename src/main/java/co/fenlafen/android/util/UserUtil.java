/*
 * Static helpers for user profiles, identity cards and user actions. The identity completion
 * percentage combines the profile's identity cards, its address completion and the highest KYC
 * level found in the current user's data. Card types and grade types map to labels, hints,
 * required photo sides and attachment-only status. Dialog helpers edit a description, report,
 * block, endorse, adjust an account or edit roles, and each sends its change through a service
 * taken from Services.get(). Other helpers build a UserModel, parse user lists from a database
 * snapshot and pick a bounty's displayed author.
 */
package co.fenlafen.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.RateDialogFragment;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Group;
import co.fenlafen.android.model.Member;
import co.fenlafen.android.model.RoleDef;
import co.fenlafen.android.model.RoleStringUtils;
import co.fenlafen.android.model.Settings;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.model.UserProfile.GradeType;
import co.fenlafen.android.model.UserProfile.IdentityCardType;
import co.fenlafen.android.model.UserSocial;
import co.fenlafen.android.profile.Adjustment;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.AuthorPref;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.viewmodel.UserModel;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

import timber.log.Timber;

public class UserUtil {

    public static final String TEAM_COMPANY_ID = "TEAM_COMPANY";

    /**
     * The result is the number of filled slots over the total slots, with one extra slot for
     * addresses. Without KYC rules the card total is fixed at five: 3 cards and complete addresses
     * give (3+1)/(5+1) = 66.7, rounded to 67. With KYC rules the total is the required count: 3
     * required with 1 missing and incomplete addresses gives 2/(3+1) = 50. A null profile returns
     * 0.
     */
    @Exclude
    public static int getIdentityCompletionPercentage(@Nullable UserProfile userProfile) {
        if (userProfile == null) {
            return 0;
        }

        int totalCount;
        int nonEmptyCount = 0;

        // Card keys come from the profile's identity map. A missing identity or a missing card map
        // falls back to an empty set, so the card count is then zero.
        Set<String> identityCards = userProfile.getIdentity() != null && userProfile.getIdentity().getIdentityCards() != null ?  userProfile.getIdentity().getIdentityCards().keySet() : null;
        identityCards = ObjectUtil.firstNonNull(identityCards, new HashSet<>());
        Pair<UserData.KycLevel, UserData.KycInfo> kycLevelKycInfoPair = getHighestKycData();
        // KYC data counts as absent when there is no level, no info, or info that asks for neither
        // required cards nor a positive minimum of optional cards.
        boolean noKycData = kycLevelKycInfoPair == null || kycLevelKycInfoPair.getRight() == null || ((kycLevelKycInfoPair.getRight().getRequiredCards() == null || kycLevelKycInfoPair.getRight().getRequiredCards().isEmpty()) && (kycLevelKycInfoPair.getRight().getMinOptionalCards() == null || kycLevelKycInfoPair.getRight().getMinOptionalCards() <= 0));
        if (noKycData) {
            // We don't have kyc data yet
            nonEmptyCount += identityCards.size();
            totalCount = 5;
            Timber.d("getIdentityCompletionPercentage noKycInfo nonEmpty %d total %d", nonEmptyCount, totalCount);
        } else {
            // The left value is used as the number of cards the level asks for, and the right
            // value as how many of those the given card keys lack.
            Pair<Integer, Integer> missingCount = kycLevelKycInfoPair.getRight().getMissingCount(identityCards);
            int requiredCount = missingCount.getLeft();
            // This is clamped at zero so that a missing count larger than the required count
            // cannot subtract from the score.
            int completedCount = Math.max(requiredCount - missingCount.getRight(), 0);
            nonEmptyCount += Math.min(completedCount, requiredCount);
            totalCount = requiredCount;
            Timber.d("getIdentityCompletionPercentage kycData=%s nonEmpty %d total %d missingCount %s completedCount [%s]", kycLevelKycInfoPair, nonEmptyCount, totalCount, missingCount, completedCount);
        }
        if (areAddressesCompleted(userProfile)) {
            nonEmptyCount++;
        }
        // The address slot is always added, so the denominator stays at least one when the KYC
        // required count is zero.
        totalCount += 1;
        return (int) Math.round(100.0 * nonEmptyCount / totalCount);
    }

    /**
     * Returns the highest valid KYC level among the keys of the current user's kycLevels map,
     * paired with the info stored under it. The ranking is INTERNATIONAL over EUROPE over LOCAL.
     * Returns null when there is no user data, the map is empty, or no key names a valid level.
     */
    @Nullable
    private static Pair<UserData.KycLevel, UserData.KycInfo> getHighestKycData() {
        UserData userData = Services.get().getUserService().getMyUserDataOpt();
        Map<String, UserData.KycInfo> kycLevels = userData == null ? null : userData.getKycLevels();
        if (kycLevels == null || kycLevels.isEmpty()) {
            return null;
        }
        UserData.KycLevel highestKycLevel = UserData.KycLevel.NONE;
        for (String kycLevelString : kycLevels.keySet()) {
            // Enum.valueOf throws IllegalArgumentException for a key that matches no constant, so
            // each map key must be an exact constant name.
            UserData.KycLevel localKycLevel = UserData.KycLevel.valueOf(kycLevelString);
            if (!localKycLevel.isValid()) {
                continue;
            }
            // The switch runs on the best level found so far. Keys LOCAL, INTERNATIONAL and
            // EUROPE, in that order, go NONE to LOCAL to INTERNATIONAL and then stay there. The
            // default branch replaces any other current level with the candidate.
            switch (highestKycLevel) {
                case LOCAL:
                    if (localKycLevel == UserData.KycLevel.EUROPE || localKycLevel == UserData.KycLevel.INTERNATIONAL) {
                        highestKycLevel = localKycLevel;
                    }
                    break;
                case EUROPE:
                    if (localKycLevel == UserData.KycLevel.INTERNATIONAL) {
                        highestKycLevel = localKycLevel;
                    }
                    break;
                case INTERNATIONAL:
                    break;
                case NONE:
                default:
                    highestKycLevel = localKycLevel;
                    break;
            }
        }
        // The map is read again by the enum's name, because its keys are the same strings that
        // valueOf parsed.
        return highestKycLevel == UserData.KycLevel.NONE ? null : Pair.of(highestKycLevel, userData.getKycLevels().get(highestKycLevel.name()));
    }

    /**
     * Requires a non-null profile. Completion is reached at 100 percent or more.
     */
    public static boolean areAddressesCompleted(UserProfile userProfile) {
        return userProfile.getAddressesCompletionPercentage() >= 100;
    }

    /**
     * A non-null user has its description changed through the group service. A null user changes
     * the signed-in user's own profile. autoDismiss(false) keeps the dialog open while input is
     * checked, so each path on the positive button has to dismiss it explicitly.
     */
    public static void changeUserDescription(BaseActivity activity, @Nullable User user, String description, @StringRes int titleResId) {
        // The view is inflated with no parent because the dialog itself attaches the custom view.
        View view = LayoutInflater.from(activity).inflate(R.layout.edit_description_layout, null);
        final EditText editText = view.findViewById(R.id.description_et);
        editText.setHint(R.string.description_dotted);
        editText.setText(description);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title(titleResId)
                .customView(view, true)
                .autoDismiss(false)
                .positiveText(R.string.lbl_save)
                .onPositive((dialog, p) -> {
                    View customView = dialog.getCustomView();
                    if (customView == null) {
                        return;
                    }
                    String newDescription = editText.getText().toString();
                    // Blank or whitespace-only text is rejected and the dialog stays open, with
                    // the title string shown as the field's error.
                    if (StringUtils.trimToNull(newDescription) == null) {
                        TextInputLayout textInputLayout = customView.findViewById(R.id.description_text_layout);
                        textInputLayout.setError(activity.getString(titleResId));
                        return;
                    }
                    // TextUtils.equals also treats two nulls as equal. An unchanged text closes
                    // the dialog without calling any service.
                    if (TextUtils.equals(description, newDescription)) {
                        Timber.i("Description didn't change, ignore it");
                        dialog.dismiss();
                        return;
                    }
                    Services services = Services.get();
                    if (user != null) {
                        // The new description is the fifth argument and the other fields are
                        // passed as null.
                        services.getGroupService().updateGroup(user, null, null, null, newDescription, null);
                    } else {
                        services.getUserService().updateMyProfile(newDescription);
                    }
                    dialog.dismiss();
                })
                .negativeText(R.string.cancel)
                .onNegative((dialog, p) -> dialog.dismiss());
        MaterialDialog dialog = builder.build();
        // With cancel disabled, back presses and outside taps do not close the dialog, so only its
        // two buttons can.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Attachment-only types and any unlisted type get the placeholder string. Switching on a null
     * cardType throws NullPointerException.
     */
    @StringRes
    public static int getCardTypeLabel(IdentityCardType cardType) {
        switch (cardType) {
            case PASSPORT:
                return R.string.lbl_passport_photo;
            case IDENTITY_CARD:
                return R.string.lbl_id_card;
            case NATIONAL_ID:
                return R.string.lbl_national_identification_card;
            case DRIVING_LICENCE:
                return R.string.lbl_driving_licence;
            case BIRTH_CERTIFICATE:
                return R.string.lbl_birth_certificate;

            // Attachment only
            case BANK_STATEMENT:
            case PROOF_OF_RESIDENCY:
            case GOVERNMENT_LETTER:
            case UTILITY_BILL:
                return R.string.placeholder;
            default:
                return R.string.placeholder;

        }
    }

    /**
     * The card name is lowercased so it can sit inside a sentence. Passport uses the plain
     * passport label rather than the photo label. Birth certificates and attachment-only types
     * fall to the placeholder.
     */
    public static String getCardTypeExpiredLabel(Context context, IdentityCardType cardType) {
        @StringRes int identityCardName;
        switch (cardType) {
            case PASSPORT:
                identityCardName = R.string.lbl_passport;
                break;
            case IDENTITY_CARD:
                identityCardName = R.string.lbl_id_card;
                break;
            case NATIONAL_ID:
                identityCardName = R.string.lbl_national_identification_card;
                break;
            case DRIVING_LICENCE:
                identityCardName = R.string.lbl_driving_licence;
                break;
            default:
                identityCardName = R.string.placeholder;
        }
        return StringUtils.lowerCase(context.getString(identityCardName));
    }

    /**
     * Each string is converted with IdentityCardType.asEnum. Strings that map to the same constant
     * collapse into one entry of the set.
     */
    public static Set<IdentityCardType> loadIdentityCardTypes(@NonNull Set<String> cards) {
        Set<IdentityCardType> result = new HashSet<>();
        for (String card: cards) {
            result.add(IdentityCardType.asEnum(card));
        }
        return result;
    }

    /**
     * Never returns null: a null or non-existent snapshot yields an empty list. Only children that
     * deserialize and have kind USER are kept, in snapshot child order.
     */
    @NonNull
    public static List<User> getUserList(@Nullable DataSnapshot snapshot) {
        List<User> users = new ArrayList<>();
        if (snapshot == null || !snapshot.exists()) {
            return users;
        }
        for (DataSnapshot userSnapshot: snapshot.getChildren()) {
            User user = DataUtils.getValue(userSnapshot, User.class);
            if (user != null && user.getKindAsEnum() == User.UserKind.USER) {
                users.add(user);
            }
        }
        return users;
    }

    /**
     * Builds a debug text from the current Settings and the app's hash keys, followed by the full
     * settings.toString() output. The text is shown read-only in a dialog.
     */
    public static void showSysInfo(Context context) {
        Services services = Services.get();
        Settings settings = services.getUserService().getSettings();
        StringBuilder builder = new StringBuilder();
        builder.append("\nUpgrade:");
        builder.append("\n - hash keys: ").append(MiscStringUtils.join(AppUtil.getHashKeys(context), ", "));
        builder.append("\n - force agreement: ").append(settings.isForceAgreement());
        builder.append("\n - notify upgrade: ").append(settings.isNotifyUpgrade());
        builder.append("\n - force upgrade: ").append(settings.isForceUpgrade());
        builder.append("\n - app info: ").append(JsonUtils.toPrettyJson(settings.getAppInfo()));
        builder.append("\n - legal info: ").append(JsonUtils.toPrettyJson(settings.getLegalInfo()));
        builder.append("\n - part of company: ").append(settings.isPartOfCompany());
        builder.append("\n - identity: ").append(OpManager.getIdentityMode());
        builder.append("\n - bounty types: ").append(JsonUtils.toPrettyJson(settings.getAvailableBountyTypes()));
        builder.append("\n - all roles: ").append(JsonUtils.toPrettyJson(settings.getAvailableRoles()));
        builder.append("\n - my roles: ").append(JsonUtils.toPrettyJson(settings.getMyRoles()));
        builder.append("\n - custom lists: ").append(JsonUtils.toPrettyJson(settings.getCustomLists()));
        builder.append("\n - vouchers enabled: ").append(settings.isVouchersEnabled());
        builder.append("\n - my currency: ").append(settings.getMyCurrency());
        builder.append("\n\n\n").append("Raw Settings:");
        builder.append("\n").append(settings.toString());
        builder.append("\n").append("-----");
        builder.append("\n");
        new MaterialDialog.Builder(context)
                .title(R.string.menu_profile_system_info)
                .content(builder.toString())
                .positiveText(android.R.string.ok)
                .show();
    }

    public static void showRoles(Context context) {
        Services services = Services.get();
        Settings settings = services.getUserService().getSettings();
        new MaterialDialog.Builder(context)
                .title(R.string.menu_profile_roles)
                .content(renderRolesToString(settings))
                .positiveText(android.R.string.ok)
                .show();
    }

    /**
     * Produces one line per role in getMyRoles(), each describing the role with its definition and
     * the names of its bounty types, and then a final BOUNTY_TYPES line. For example, two roles
     * give three lines joined by newlines.
     */
    public static String renderRolesToString(Settings settings) {
        final List<String> result = new ArrayList<>();
        for (String role: settings.getMyRoles()) {
            RoleDef roleDef = settings.getRoleDef(role);
            result.add(RoleStringUtils.describeRole(role, roleDef, new ArrayList<>(settings.getBountyTypes(role, roleDef).keySet())));
        }
        result.add("BOUNTY_TYPES: " + MiscStringUtils.join(settings.getAvailableBountyTypes(), ","));
        return MiscStringUtils.join(result, "\n");
    }

    /**
     * An empty reason shows a warning and opens a fresh dialog through a recursive call. A
     * confirmation message appears only after the service call returns without a
     * ValidationException. That exception is the one nested in BaseService, not the one in this
     * package.
     */
    public static void reportUser(@NonNull final BaseActivity activity, @NonNull final User user, @StringRes int titleResId) {
        new MaterialDialog.Builder(activity)
                .title(titleResId)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(activity.getString(R.string.report_claim_no_reason), "", (dialog, input) -> {
                    final String rationale = input.toString();
                    if (TextUtils.isEmpty(rationale)) {
                        Salute.warn(activity, R.string.report_claim_no_reason, Toast.LENGTH_LONG).show();
                        reportUser(activity, user, titleResId);
                        return;
                    }
                    try {
                        Services.get().getUserService().reportUser(user, rationale);
                        activity.showMessage(activity.getString(R.string.action_reported_confirmation), 0);
                    } catch (BaseService.ValidationException e) {
                        AppUtil.handle(e);
                    }
                }).build().show();
    }

    /**
     * The block update is sent first, and the confirmation dialog is shown without waiting for any
     * result. isBlock selects both the title and the content text.
     */
    public static void changeBlockedState(Context activity, User user, boolean isBlock) {
        Services.get().getUserService().updateUserBlock(user, isBlock);
        int contentResId = isBlock ? R.string.user_blocked_confirmation : R.string.user_unblocked_confirmation;
        new MaterialDialog.Builder(activity)
                .title(isBlock ? R.string.user_blocked_title : R.string.user_unblocked_title)
                .content(contentResId)
                .positiveText(android.R.string.ok)
                .show();
    }

    /**
     * The endorsement state is checked asynchronously. A recorded actedAt means the user was
     * already endorsed, so only a short info toast appears; otherwise the rating dialog opens.
     */
    public static void endorseUser(@NonNull BaseActivity activity, @NonNull final User user) {
        Services.get().getUserService().checkSocialActionState(user, UserSocial.SocialActionType.ENDORSE, state -> {
            if (state != null && state.getActedAt() != null) {
                Salute.info(activity, activity.getString(R.string.lbl_already_endorsed, user.getName()), Toast.LENGTH_SHORT).show();
            } else {
                Timber.i("Endorsing user %s", user);
                RateDialogFragment.show(activity, user);
            }
        });

    }

    /**
     * Same as the overload below, with newUser set to false.
     */
    public static UserModel getUserModelById(@NonNull FragmentActivity activity, @NonNull String newId, @Nullable User user) {
        return getUserModelById(activity, newId, user, false);
    }

    /**
     * ViewModelProvider scopes the model to the activity, so repeated calls return the same
     * instance, and each call resets its user id. The given user is stored only when the model
     * holds none yet, so an already loaded user is not replaced.
     */
    public static UserModel getUserModelById(@NonNull FragmentActivity activity, @NonNull String newId, @Nullable User user, boolean newUser) {
        UserModel groupModel = new ViewModelProvider(activity).get(UserModel.class);
        groupModel.setUserId(newId, newUser);
        if (user != null && groupModel.getUser() == null) {
            groupModel.setUser(user);
        }
        return groupModel;
    }

    /**
     * Passport and birth certificate need a front photo. Identity card, national ID and driving
     * licence need front and back. Every other type needs none. Collections.singletonList and
     * Arrays.asList give fixed-size lists and Collections.emptyList is immutable, so callers must
     * copy before adding.
     */
    @NonNull
    public static List<UserProfile.PhotoType> getRequiredPhotoTypes(@NonNull IdentityCardType cardType) {
        switch (cardType) {
            case PASSPORT:
            case BIRTH_CERTIFICATE:
                return Collections.singletonList(UserProfile.PhotoType.FRONT);
            case IDENTITY_CARD:
            case NATIONAL_ID:
            case DRIVING_LICENCE:
                return Arrays.asList(UserProfile.PhotoType.FRONT, UserProfile.PhotoType.BACK);

            // Attachment only
            case BANK_STATEMENT:
            case PROOF_OF_RESIDENCY:
            case GOVERNMENT_LETTER:
            case UTILITY_BILL:
            default:
                return Collections.emptyList();
        }
    }

    /**
     * A type-specific subtitle is returned only when canSeeContent is false and the strategy is
     * INVITE_ONLY or NEEDS_APPROVAL. Every other case gets the default id.
     */
    public static int getEmptyContentResId(boolean canSeeContent, @Nullable Group.JoiningStrategy strategy, @StringRes int defaultContentId) {
        if (!canSeeContent && strategy != null) {
            switch (strategy) {
                case INVITE_ONLY:
                    return R.string.empty_state_invite_only_subtitle;
                case NEEDS_APPROVAL:
                    return R.string.empty_state_needs_approval_subtitle;
            }
        }
        return defaultContentId;
    }

    /**
     * NONE always comes first. It is followed by each grade type whose isValid() is true, in
     * reverse declaration order.
     */
    public static List<GradeType> getGradeTypeOptions() {
        List<GradeType> options = new ArrayList<>();
        options.add(GradeType.NONE);
        GradeType[] values = GradeType.values();
        // reverse the order of the grade types
        for (int i = values.length - 1; i >= 0; i--) {
            GradeType value = values[i];
            if (value != null && value.isValid()) {
                options.add(value);
            }
        }
        return options;
    }

    /**
     * School grades map to plain, untranslated digits from 1 to 12. Certifications and degrees use
     * localized strings. A null or unlisted type gives an empty string.
     */
    public static CharSequence getGradeName(Context context, GradeType gradeType) {
        if (gradeType == null) {
            return "";
        }
        switch (gradeType) {
            case FIRST_GRADE:
                return "1";
            case SECOND_GRADE:
                return "2";
            case THIRD_GRADE:
                return "3";
            case FOURTH_GRADE:
                return "4";
            case FIFTH_GRADE:
                return "5";
            case SIXTH_GRADE:
                return "6";
            case SEVENTH_GRADE:
                return "7";
            case EIGHTH_GRADE:
                return "8";
            case NINTH_GRADE:
                return "9";
            case TENTH_GRADE:
                return "10";
            case ELEVENTH_GRADE:
                return "11";
            case TWELFTH_GRADE:
                return "12";
            case CERTIFICATION:
                return context.getString(R.string.lbl_certification);
            case ASSOCIATE_DEGREE:
                return context.getString(R.string.lbl_college_degree_1_2);
            case COLLEGE_DEGREE:
                return context.getString(R.string.lbl_college_degree_2_3);
            case BACHELORS_DEGREE:
                return context.getString(R.string.lbl_bachelors_degree_over_4);
        }
        return "";
    }

    @NonNull
    public static List<CharSequence> getGradeNames(Context context, @NonNull List<GradeType> grades) {
        List<CharSequence> values = new ArrayList<>();
        for (GradeType value : grades) {
            values.add(getGradeName(context, value));
        }
        return values;
    }

    /**
     * Does nothing when the activity is null or the title is empty. The colour resource is applied
     * to the action bar background only when the activity has an action bar.
     */
    public static void updateProfileScreenTitle(BaseActivity activity, String screenTitle, @ColorRes int colorRes) {
        if (activity == null || StringUtils.isEmpty(screenTitle)) {
            return;
        }
        activity.setScreenTitle(screenTitle);
        final ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            int color = ContextCompat.getColor(activity, colorRes);
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    /**
     * Only the four numbered ID documents get a number hint. Birth certificate and attachment-only
     * types get the placeholder.
     */
    public static CharSequence getCardTypeNumberHint(Context context, IdentityCardType cardType) {
        final @StringRes int hintRes;
        switch (cardType) {
            case DRIVING_LICENCE:
                hintRes = R.string.lbl_driving_licence_number;
                break;
            case PASSPORT:
                hintRes = R.string.lbl_passport_number;
                break;
            case NATIONAL_ID:
                hintRes = R.string.lbl_national_identification_number;
                break;
            case IDENTITY_CARD:
                hintRes = R.string.lbl_id_card_number;
                break;

            // Attachment only
            case BIRTH_CERTIFICATE:
            case BANK_STATEMENT:
            case PROOF_OF_RESIDENCY:
            case GOVERNMENT_LETTER:
            case UTILITY_BILL:
            default:
                hintRes = R.string.placeholder;
        }
        return context.getString(hintRes);
    }

    /**
     * A FRONT photo is never optional, and identity cards and birth certificates have no optional
     * side. For example, NATIONAL_ID with BACK returns true, while IDENTITY_CARD with BACK returns
     * false.
     */
    public static boolean isPhotoTypeOptional(@NonNull IdentityCardType cardType, @NonNull UserProfile.PhotoType photoType) {
        return cardType != IdentityCardType.IDENTITY_CARD && cardType != IdentityCardType.BIRTH_CERTIFICATE && photoType != UserProfile.PhotoType.FRONT;
    }

    /**
     * The input is trimmed, and blank input becomes null before it is passed to
     * Adjustment.valueOf. When that returns null, a warning appears and the dialog reopens,
     * prefilled with the trimmed text. Otherwise the adjustment's set flag and reward go to the
     * user service.
     */
    public static void updateAccount(@NonNull Context context, final User user, String prefill) {
        new MaterialDialog.Builder(context)
                .title(R.string.update_account_title)
                .content(R.string.update_account_content)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(context.getString(R.string.update_account_hint), prefill, (dialog, input) -> {
                    String name = StringUtils.trimToNull(input.toString());
                    Adjustment adjustment = Adjustment.valueOf(name);
                    if (adjustment == null) {
                        Salute.warn(context, R.string.update_account_nada, Toast.LENGTH_LONG).show();
                        updateAccount(context, user, name);
                        return;
                    }
                    Services.get().getUserService().updateAccount(user, adjustment.isSet(), adjustment.getReward(), null);
                }).show();
    }

    public static void updateRoles(@NonNull Context context, User user, String value) {
        // The employee membership is looked up asynchronously. The role editor opens only when the
        // result has data; otherwise a warning toast appears.
        Services.get().getGroupService().getEmployeeMember(user, result -> {
            if (result.hasData()) {
                MemberUtils.editRoles(context, result.getData());
            } else {
                Salute.warn(context, context.getString(R.string.no_membership_info), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Data
    public static class ReputationSpecs {
        @DrawableRes
        final int resId;
        @ColorInt
        final int color;

        public ReputationSpecs(int resId, int color) {
            this.resId = resId;
            this.color = color;
        }
    }

    /**
     * The first four characters of the code are dropped before parsing, so a code shorter than
     * four characters makes substring throw StringIndexOutOfBoundsException. Only VERIFIED gets
     * the verified icon in black. Any other value gets the unknown avatar with colour 0.
     */
    public static ReputationSpecs getReputationSpecs(Activity activity, String reputationCode) {
        User.ReputationType reputationType = User.ReputationType.asEnum(reputationCode.substring(4));
        if (reputationType == User.ReputationType.VERIFIED) {
            return new ReputationSpecs(R.drawable.ic_verified, ContextCompat.getColor(activity, R.color.color_black));
        }
        return new ReputationSpecs(R.drawable.unknown_avatar, 0);
    }

    public static void informUserAndLogOut(final FragmentActivity ctx, final String message, final String buttonTitle, @Nullable final View progressBar) {
        // A dialog is shown only while the activity is at least RESUMED. Sign-out then runs from
        // the dismiss listener, and because the dialog cannot be cancelled, that happens after the
        // button is pressed.
        if (ctx.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            final MaterialDialog.Builder builder = new MaterialDialog.Builder(ctx)
                    .content(message)
                    .positiveText(buttonTitle)
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .dismissListener(dialog -> AppUtil.signOut(ctx, () -> ViewUtils.hide(progressBar)));
            builder.show();
        } else {
            // user is in the background, just log them out and show a message (instead of showing a dialog)
            Context applicationContext = ctx.getApplicationContext();
            // The application context is used here because the activity is not in the foreground.
            Salute.error(applicationContext, message, Toast.LENGTH_SHORT).show();
            AppUtil.signOut(applicationContext, () -> ViewUtils.hide(progressBar));
        }
    }

    /**
     * Birth certificate and the four document types are attachment-only. The four ID documents,
     * and any type not listed, return false.
     */
    public static boolean isAttachmentOnly(IdentityCardType cardType) {
        switch (cardType) {
            case BIRTH_CERTIFICATE:
            case BANK_STATEMENT:
            case PROOF_OF_RESIDENCY:
            case GOVERNMENT_LETTER:
            case UTILITY_BILL:
                return true;
            case PASSPORT:
            case NATIONAL_ID:
            case DRIVING_LICENCE:
            case IDENTITY_CARD:
                return false;
        }
        return false;
    }

    /**
     * The author is chosen in this order. A distribution rebounty with a known root author uses
     * that root author. Otherwise the on-behalf-of user is used, with its avatar set to FAKE on
     * the returned object when the bounty is outbound. Failing both, the display author comes from
     * the given preference.
     */
    @NonNull
    public static User getAuthor(@NonNull Bounty bounty, AuthorPref preference) {
        User author;
        if (bounty.getEffectiveRebountyTypeAsEnum() == Bounty.RebountyType.DISTRIBUTION && bounty.getRootBounty() != null && bounty.getRootBounty().getAuthor() != null) {
            author = bounty.getRootBounty().getAuthor();
        } else if (bounty.getOnBehalfOf() != null) {
            author = bounty.getOnBehalfOf();
            if (bounty.isOutbound()) {
                author.setAvatar(User.Avatar.FAKE.toString());
            }
        } else {
            author = ViewUtils.getDisplayAuthor(bounty, preference);
        }
        return author;
    }

    /**
     * Returns the union of card types that every KYC level in the current user's data lists for
     * the given requirement. The set is empty when there is no user data or no levels.
     * Enum.valueOf throws IllegalArgumentException for a card name that matches no constant.
     */
    @NonNull
    public static Set<IdentityCardType> loadCardsByRequirement(UserData.KycInfo.CardInfo.Requirement requirement) {
        Set<IdentityCardType> requiredCards = new HashSet<>();
        Services services = Services.get();
        UserData userData = services.getUserService().getMyUserDataOpt();
        Map<String, UserData.KycInfo> kycLevels = userData == null ? null : userData.getKycLevels();
        if (kycLevels != null) {
            Set<IdentityCardType> currentCards = new HashSet<>();
            for (UserData.KycInfo kycLevel: kycLevels.values()) {
                Set<String> currentRequirementCards = kycLevel.getCardsByRequirement(requirement);
                if (currentRequirementCards != null) {
                    for (String card : currentRequirementCards) {
                        currentCards.add(IdentityCardType.valueOf(card));
                    }
                }
                // currentCards keeps growing across levels, so adding it on each pass still yields
                // the plain union.
                requiredCards.addAll(currentCards);
            }
        }
        return requiredCards;
    }
}
