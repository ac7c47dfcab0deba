package co.fenlafen.android.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import co.fenlafen.android.R;
import co.fenlafen.android.address.CreateAddressFragment;
import co.fenlafen.android.model.AlertType;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.OnDoneListener;
import co.fenlafen.android.util.Producer;
import co.fenlafen.android.viewmodel.UserProfileModel;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseUser;

import java.util.Arrays;
import java.util.List;

/**
 * Pages through the steps of the work profile. Each category has its steps in order; opened for
 * one category, the screen ends after that category's last step, otherwise it goes on through
 * the following categories. The identity document list opens the step of a document with
 * move(Direction.RIGHT, cardType). All steps edit the user's profile, supplied by get().
 */
public class ProfileSetupActivity extends BaseActivity implements OnDoneListener, Producer<UserProfile>,
        CreateAddressFragment.OnAddressSavedListener {

    /**
     * The groups of steps, in the order a full setup walks through them; ADDRESSES is opened on
     * its own from the identity documents. The ordinal travels in the launch intent.
     */
    public enum Category {
        /**
         * Order within a category is the walk order: onDone finds a step by its class with
         * indexOf, so one class must not appear twice in a category.
         */
        BASIC_STEPS(R.string.lbl_basic_steps, ProfileBasicStep2.class),
        EDUCATION_EXPERIENCE(R.string.lbl_education_experience, ProfileEducationStep1.class, ProfileEducationStep2.class),
        WORK_EXPERIENCE(R.string.lbl_work_experience, ProfileWorkStep1.class, ProfileWorkStep2.class, ProfileWorkStep3.class),
        IDENTITY_STEPS(R.string.lbl_identity_steps, ProfileIdCardListStep.class),
        /**
         * The class here only lets getCategory find the title; createStep builds this step itself,
         * with the profile's address.
         */
        ADDRESSES(R.string.lbl_addresses, CreateAddressFragment.class);

        @StringRes
        public final int labelId;
        /**
         * getCategory takes the first category in declaration order whose list holds a step's
         * class.
         */
        final List<Class<? extends Fragment>> steps;

        @SafeVarargs
        Category(@StringRes int labelId, Class<? extends Fragment>... steps) {
            this.labelId = labelId;
            this.steps = Arrays.asList(steps);
        }
    }

    /**
     * RIGHT opens a further step, LEFT goes back to the one before.
     */
    public enum Direction {
        LEFT,
        RIGHT
    }

    /**
     * The categories of a full setup, in order.
     */
    private static final List<Category> FULL_SETUP = Arrays.asList(Category.BASIC_STEPS,
            Category.EDUCATION_EXPERIENCE, Category.WORK_EXPERIENCE, Category.IDENTITY_STEPS);

    private static final String EXTRA_CATEGORY = "category";
    private static final String EXTRA_SINGLE_CATEGORY = "singleCategory";
    private static final String EXTRA_ALERT_TYPE = "alertType";

    private boolean mSingleCategory;
    /**
     * The stored profile, or an empty one until it has loaded.
     */
    @Nullable
    private UserProfile mUserProfile;
    private boolean mProfileLoaded;
    /**
     * True while the address step shown at creation was built before the profile loaded.
     */
    private boolean mAddressStepPending;

    /**
     * @param categoryOrdinal the ordinal of the Category to start with
     * @param singleCategory  true to end after that category, false to go on with the next ones
     * @param alertType       the alert that led here, explained to the user when there is one
     */
    @NonNull
    public static Intent newIntent(@NonNull Context context, int categoryOrdinal, boolean singleCategory,
                                   @Nullable AlertType alertType) {
        Intent intent = new Intent(context, ProfileSetupActivity.class);
        intent.putExtra(EXTRA_CATEGORY, categoryOrdinal);
        intent.putExtra(EXTRA_SINGLE_CATEGORY, singleCategory);
        if (alertType != null) {
            intent.putExtra(EXTRA_ALERT_TYPE, alertType.name());
        }
        return intent;
    }

    /**
     * The whole setup, from the basic steps on.
     */
    public static void start(@NonNull Context context) {
        context.startActivity(newIntent(context, Category.BASIC_STEPS.ordinal(), false, null));
    }

    public static void start(@NonNull Context context, @NonNull Category category) {
        context.startActivity(newIntent(context, category.ordinal(), true, null));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_setup);
        initActionBar(true, true);

        Intent intent = getIntent();
        mSingleCategory = intent.getBooleanExtra(EXTRA_SINGLE_CATEGORY, false);
        // The category travels as an ordinal; an out-of-range one, say 7 with five constants,
        // falls back to BASIC_STEPS. Reordering the enum changes what an ordinal means.
        int ordinal = intent.getIntExtra(EXTRA_CATEGORY, 0);
        Category category = ordinal >= 0 && ordinal < Category.values().length
                ? Category.values()[ordinal] : Category.BASIC_STEPS;

        // Popping a step changes the step on screen, so the title follows it.
        getSupportFragmentManager().addOnBackStackChangedListener(this::refreshTitle);

        UserProfileModel model = new ViewModelProvider(this).get(UserProfileModel.class);
        FirebaseUser user = Services.get().getCurrentUser();
        // Without a signed-in user no id is set on the model.
        if (user != null) {
            model.setUserId(user.getUid());
        }
        model.userProfileLiveData.observe(this, this::onUserProfile);

        // On recreation the fragment manager restores the step on screen, so only the title needs
        // setting.
        if (savedInstanceState == null) {
            showStep(createStep(category, 0), false);
            // LiveData delivers nothing to an observer before it is started, so the profile has
            // not arrived here and the address step was built from the blank profile of get().
            mAddressStepPending = category == Category.ADDRESSES && !mProfileLoaded;
            AlertType alertType = AlertType.asEnum(intent.getStringExtra(EXTRA_ALERT_TYPE));
            // Any alert other than NONE shows the same documents-required message.
            if (alertType != AlertType.NONE) {
                new MaterialDialog.Builder(this)
                        .content(R.string.msg_kyc_documents_required)
                        .positiveText(android.R.string.ok)
                        .show();
            }
        } else {
            refreshTitle();
        }
    }

    /**
     * The first profile that arrives fills the step on screen; later updates are not pushed into
     * it, so they cannot overwrite what the user is typing.
     */
    private void onUserProfile(@Nullable UserProfile userProfile) {
        // A null profile keeps the one held so far.
        if (userProfile == null) {
            return;
        }
        boolean first = !mProfileLoaded;
        mProfileLoaded = true;
        mUserProfile = userProfile;
        Fragment step = getCurrentStep();
        // The address step copies the address when built, so it is rebuilt, without a back-stack
        // entry, once the real profile is there.
        if (mAddressStepPending && step instanceof CreateAddressFragment) {
            mAddressStepPending = false;
            showStep(createStep(Category.ADDRESSES, 0), false);
        } else if (first && step instanceof ProfileSetupBaseFragment && step.getView() != null) {
            ((ProfileSetupBaseFragment) step).refreshContent();
        }
    }

    @NonNull
    @Override
    public UserProfile get() {
        // A blank profile stands in until the stored one loads, and onUserProfile then replaces
        // it.
        if (mUserProfile == null) {
            mUserProfile = new UserProfile();
        }
        return mUserProfile;
    }

    @Nullable
    private Fragment getCurrentStep() {
        return getSupportFragmentManager().findFragmentById(R.id.profile_setup_container);
    }

    @Nullable
    private static Category getCategory(@Nullable Fragment step) {
        // The document steps are in no category's list but belong to the identity category, for
        // the title and for onDone.
        if (step instanceof IdentityStep1 || step instanceof IdentityCardStep) {
            return Category.IDENTITY_STEPS;
        }
        for (Category category : Category.values()) {
            if (step != null && category.steps.contains(step.getClass())) {
                return category;
            }
        }
        return null;
    }

    private void refreshTitle() {
        Category category = getCategory(getCurrentStep());
        if (category != null) {
            setScreenTitle(category.labelId);
        }
    }

    @NonNull
    private Fragment createStep(@NonNull Category category, int index) {
        // ADDRESSES has a single step, so the index is not used.
        if (category == Category.ADDRESSES) {
            UserProfile.BasicInfo basicInfo = get().getBasicInfo();
            // The address stays in the profile; it is not added to the user's address book.
            return CreateAddressFragment.newInstance(basicInfo != null ? basicInfo.getAddress() : null, false);
        }
        try {
            // Every step class needs a no-argument constructor; a missing one fails at once with
            // IllegalStateException.
            return category.steps.get(index).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create step " + category + "/" + index, e);
        }
    }

    /**
     * Later steps go on the back stack, so back returns to the previous step.
     */
    private void showStep(@NonNull Fragment step, boolean addToBackStack) {
        Category category = getCategory(step);
        if (category != null) {
            setScreenTitle(category.labelId);
        }
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.profile_setup_container, step);
        // The first step is shown without an entry, so back from it leaves the screen.
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Goes to a document step of the identity list (RIGHT), or back one step (LEFT). The passport
     * has a step of its own; the other documents share IdentityCardStep.
     */
    public void move(@NonNull Direction direction, @Nullable UserProfile.IdentityCardType cardType) {
        if (direction == Direction.LEFT) {
            FragmentManager fm = getSupportFragmentManager();
            // With no earlier step to return to, LEFT ends the screen.
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            } else {
                finish();
            }
            return;
        }
        // RIGHT with a null card type does nothing.
        if (cardType == UserProfile.IdentityCardType.PASSPORT) {
            showStep(new IdentityStep1(), true);
        } else if (cardType != null) {
            showStep(IdentityCardStep.newInstance(cardType), true);
        }
    }

    /**
     * A step is saved: a document step returns to the document list; otherwise the next step of
     * the category opens, then the first step of the next category, until the setup ends.
     */
    @Override
    public void onDone() {
        Fragment current = getCurrentStep();
        // A saved document goes back to the document list rather than on to the next step.
        if (current instanceof IdentityStep1 || current instanceof IdentityCardStep) {
            move(Direction.LEFT, null);
            return;
        }
        Category category = getCategory(current);
        // A step of no known category ends the setup.
        if (category == null) {
            finish();
            return;
        }
        // E.g. after ProfileWorkStep2 the index is 1; 2 < 3, so ProfileWorkStep3 opens next.
        int index = category.steps.indexOf(current.getClass());
        if (index + 1 < category.steps.size()) {
            showStep(createStep(category, index + 1), true);
            return;
        }
        Category next = nextCategory(category);
        if (next == null) {
            finish();
        } else {
            showStep(createStep(next, 0), true);
        }
    }

    @Nullable
    private Category nextCategory(@NonNull Category category) {
        int index = FULL_SETUP.indexOf(category);
        // Null also for ADDRESSES, which has no place in FULL_SETUP, and after IDENTITY_STEPS, the
        // last one.
        if (mSingleCategory || index < 0 || index + 1 >= FULL_SETUP.size()) {
            return null;
        }
        return FULL_SETUP.get(index + 1);
    }

    /**
     * The address of the ADDRESSES category is the profile's home address.
     */
    @Override
    public void onAddressSaved(@NonNull UserData.Address address) {
        UserProfile profile = get();
        // The address lives in the basic info, which a new profile may not have yet.
        if (profile.getBasicInfo() == null) {
            profile.setBasicInfo(new UserProfile.BasicInfo());
        }
        profile.getBasicInfo().setAddress(address);
        // Only the basic info is sent; the other parts stay null.
        Services.get().getUserService().updateMyWorkProfile(profile.getBasicInfo(), null, null, null);
        // The address step is the only step of ADDRESSES and has no following category, so this
        // finishes the screen.
        onDone();
    }
}
