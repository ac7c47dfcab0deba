/*
 * Runs a signup form whose fields appear only when their OpManager flags are on: country and city,
 * phone number and avatar, birth date, gender, and a terms checkbox. Fields are pre-filled from
 * stored user data and from a geo-IP lookup. Most input changes re-run a silent validation that
 * enables or disables the Next button. Pressing Next validates again with visible hints, then
 * sends the agreement time, the avatar and the basic info through the user service and reports
 * completion to the host, which must implement SignupListener. When signup is not required at all,
 * defaults are submitted in onCreate and the screen completes before any view exists.
 */
package co.fenlafen.android.start;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.attachments.AttachmentsHandler;
import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.LazyDatePicker;
import co.fenlafen.android.ui.MoreMenuAttachmentSource;
import co.fenlafen.android.ui.PhoneNumberView;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.AfterTextChangedWatcher;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.DateUtil;
import co.fenlafen.android.util.LocationUtils;
import co.fenlafen.android.util.ObjectUtil;
import co.fenlafen.android.util.SignupListener;
import co.fenlafen.android.util.Tools;
import co.fenlafen.android.util.ViewUtils;

import com.google.firebase.auth.FirebaseUser;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsCheckBox;
import com.mikepenz.iconics.view.IconicsImageView;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import net.rimoto.intlphoneinput.CountriesFetcher;
import net.rimoto.intlphoneinput.Country;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

import timber.log.Timber;

/**
 * Signup screen collecting the user's personal info
 */
public class UserSignupFragment extends Fragment {

    public static UserSignupFragment newInstance() {
        return new UserSignupFragment();
    }


    /**
     * Flags are read once when the fragment is constructed, so a later flag change neither shows
     * fields nor changes validation on this instance.
     */
    private final boolean needsDob = OpManager.isAllowed(Op.NEEDS_SIGNUP_DOB);
    private final boolean needsExplicitTos = OpManager.isAllowed(Op.NEEDS_EXPLICIT_TOS);
    private final boolean needsCity = OpManager.isAllowed(Op.NEEDS_SIGNUP_CITY);
    private final boolean needsPersonalInfo = OpManager.isAllowed(Op.NEEDS_SIGNUP_INFO);
    private final boolean needsSignupGender = OpManager.isAllowed(Op.NEEDS_SIGNUP_GENDER);

    private CountryAdapter mCountryAdapter;
    /**
     * ISO code of the chosen country, set only by picking from the country list or by
     * setCountryCity and never by typing; while it is empty, Next stays disabled.
     */
    private String mSelectedCountryCode;
    /**
     * Becomes true only after the info was saved or the defaults were submitted; the host reads it
     * through isUserInfoUpdated.
     */
    private boolean mUserInfoUpdated;

    private EditText mCountryEdit, mCityEdit;
    private EditText mPhoneNumberViewEt;
    private PhoneNumberView mPhoneNumberView;
    private IconicsImageView mPhoneNumberValidityView;
    private LazyDatePicker mBirthDate;
    private ImageView mPhotoImv;
    private IconicsCheckBox mTermsCB;
    private View mTermsContainer;
    private RadioButton mMaleRb;
    private RadioButton mFemaleRb;
    private Button mNextBtn;
    /**
     * Time the terms were accepted, in epoch milliseconds, or null while they are not accepted;
     * when explicit terms are required, null fails validation.
     */
    private Long mAgreedAt;

    /**
     * Both holders start empty and are filled lazily by their getters.
     */
    private final AtomicReference<Object> attachmentsHandler = new AtomicReference<>();
    private final AtomicReference<Object> localUserProfile = new AtomicReference<>();

    protected final TextWatcher mTextChangeListener = new AfterTextChangedWatcher() {// Refresh the state of the details "Next" action
        @Override
        public void afterTextChanged(Editable s) {
            onInputChanged(UserSignupFragment.this);
        }
    };

    /**
     * Country list shared by the adapter and setCountryCity; onViewCreated loads it before setting
     * up either of them.
     */
    CountriesFetcher.CountryList mCountries;

    private final CompoundButton.OnCheckedChangeListener mMaleCheckChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton b, boolean checked) {
            Tools.hideKeyboard(UserSignupFragment.this);
            // Mirrors the state into the other button without firing that button's listener, so
            // changes never bounce back and forth: checking one unchecks the other, and unchecking
            // one checks the other.
            ViewUtils.toggleSilently(mFemaleRb, !checked, mFemaleCheckChangeListener);
            onInputChanged(UserSignupFragment.this);
        }
    };

    private final CompoundButton.OnCheckedChangeListener mFemaleCheckChangeListener =
            new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton b, boolean checked) {
            Tools.hideKeyboard(UserSignupFragment.this);
            ViewUtils.toggleSilently(mMaleRb, !checked, mMaleCheckChangeListener);
            onInputChanged(UserSignupFragment.this);
        }
    };

    /**
     * Creates the handler on first use, re-reading inside the lock so that concurrent first calls
     * build only one. At that first call the host activity must be a BaseActivity and the fragment
     * must be attached.
     */
    public AttachmentsHandler getAttachmentsHandler() {
        Object h = this.attachmentsHandler.get();
        if (h == null) {
            synchronized (this.attachmentsHandler) {
                h = this.attachmentsHandler.get();
                if (h == null) {
                    h = new AttachmentsHandler((BaseActivity) getActivity());
                    this.attachmentsHandler.set(h);
                }
            }
        }
        return h == attachmentsHandler ? null : (AttachmentsHandler) h;
    }

    /**
     * Lazily builds the profile passed to the attachment picker; its getLevel1Id reports the
     * signed-in Firebase user's uid at call time, or null when nobody is signed in.
     */
    public UserProfile getLocalUserProfile() {
        Object h = this.localUserProfile.get();
        if (h == null) {
            synchronized (this.localUserProfile) {
                h = this.localUserProfile.get();
                if (h == null) {
                    h = new UserProfile() {
                        @Override
                        public String getLevel1Id() {
                            FirebaseUser user = Services.get().getCurrentUser();
                            return user != null ? user.getUid() : null;
                        }
                    };
                    this.localUserProfile.set(h);
                }
            }
        }

        return h == localUserProfile ? null : (UserProfile) h;
    }

    /**
     * Static entry point used by listeners created with the fragment; it only re-evaluates the
     * Next button.
     */
    static void onInputChanged(UserSignupFragment instance) {
        instance.refreshNextState();
    }

    private void refreshNextState() {
        // Until onViewCreated binds the button there is nothing to update.
        if (mNextBtn == null) {
            return;
        }
        // Validates with hints off, so typing never shows errors or toasts; hints appear only from
        // the Next click.
        mNextBtn.setEnabled(validateData(false));
    }

    private void refreshPhoneNumberValidityState(boolean isValid) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // The check or warning icon is hidden while the phone field is empty, so an untouched
        // field shows no warning.
        mPhoneNumberValidityView.setVisibility(
                StringUtils.isNotEmpty(mPhoneNumberViewEt.getText().toString()) ? View.VISIBLE : View.INVISIBLE
        );

        mPhoneNumberValidityView.setIcon(
                new IconicsDrawable(context, isValid ? GoogleMaterial.Icon.gmd_check :
                        GoogleMaterial.Icon.gmd_warning)
        );

        mPhoneNumberValidityView.setColorFilter(
                ContextCompat.getColor(context, isValid ? R.color.edge_green : R.color.edge_warn)
        );
    }

    private void setCountryCity(String country, String city) {
        // A country is applied only while none is selected, so whichever source runs first, geo-IP
        // or stored data, wins, and a country the user picked is kept.
        if (!StringUtils.isEmpty(country) && TextUtils.isEmpty(mSelectedCountryCode)) {
            // Starts from the first list entry and rewrites the code on each pass. It ends with
            // the ISO of the last matching entry or, for a code absent from the list, the first
            // country.
            Country defaultCountry = mCountries.get(0);
            for (Country item : mCountries) {
                if (item.getIso().equals(country)) {
                    defaultCountry = item;
                }
                mSelectedCountryCode = defaultCountry.getIso();
            }
            mCountryEdit.setText(defaultCountry.getName());

            if (needsPersonalInfo) {
                // Keeps the phone field's dialing country in step with the chosen country, but
                // only when the phone field is shown.
                LocationUtils.refreshPhoneCountry(mPhoneNumberView, defaultCountry.getIso());
            }
        }

        // The city is filled only while the field is empty, so typed text is not overwritten.
        if (!StringUtils.isEmpty(city) && TextUtils.isEmpty(mCityEdit.getText())) {
            mCityEdit.setText(city);
        }
    }

    /**
     * Used when no signup screen is needed. It records agreement at the current time, handling a
     * rejection without stopping; once the geo-IP lookup answers, it saves only that country and
     * city, and a null answer saves nothing.
     */
    private void submitDefaultInfoToServer() {
        mAgreedAt = System.currentTimeMillis();
        try {
            Services.get().getUserService().acceptAgreement(null, mAgreedAt);
        } catch (BaseService.ValidationException e) {
            AppUtil.handle(e);
        }

        Services.get().getSystemService().getGeoIPInfo((info) -> {
            if (info == null) {
                return;
            }

            Services.get().getUserService().saveBasicInfo(null,
                    info.getCountry_code(), info.getCity(),
                    null, null,
                    null, null
            );
        });
    }

    /**
     * Rejects a missing date and any birth date later than now minus the remote-config minimum
     * age. With minAge 18, a date 17 years back is after that cutoff and fails, while one 20 years
     * back passes.
     */
    private boolean validateAge(boolean showHints) {
        Date dateOfBirth = mBirthDate.getDate();
        if (dateOfBirth == null) {
            if (showHints) {
                Salute.warn(requireContext(), R.string.dob_missing, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        int minAge = Services.get().getRemoteConfig().minAge();
        if (new DateTime().withMillis(dateOfBirth.getTime()).isAfter(DateTime.now().minusYears(minAge))) {
            if (showHints) {
                Salute.warn(requireContext(),
                        getString(R.string.dob_too_young, minAge, getString(R.string.app_name)),
                        Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        return true;
    }

    /**
     * Accumulates failures instead of returning early, so with hints on, each failing phone check
     * sets its error. As a side effect it also refreshes the phone validity icon.
     */
    private boolean validateData(boolean showHints) {
        // With no selected country code, the result is false whatever the other fields hold.
        boolean isValid = !TextUtils.isEmpty(mSelectedCountryCode);
        if (needsPersonalInfo) {
            String phone = mPhoneNumberViewEt.getText().toString();

            if (StringUtils.trimToNull(phone) == null) {
                if (showHints) {
                    mPhoneNumberViewEt.setError(getString(R.string.error_field_required));
                }
                isValid = false;
            }

            // Checks the shape with Android's generic phone pattern, separately from the phone
            // view's own validity, which drives the icon below.
            if (!Patterns.PHONE.matcher(phone).matches()) {
                if (showHints) {
                    mPhoneNumberViewEt.setError(getString(R.string.error_field_invalid));
                }
                isValid = false;
            }


            refreshPhoneNumberValidityState(mPhoneNumberView.isValid());

            // The avatar URL lives in the image view's tag, set by the picker callback or by
            // refreshUserData.
            String avatarUrl = mPhotoImv.getTag() instanceof String ? (String) mPhotoImv.getTag() : null;
            if (StringUtils.trimToNull(avatarUrl) == null) {
                if (showHints) {
                    Salute.warn(getContext(), getString(R.string.msg_missing_profile_picture),
                            Toast.LENGTH_LONG).show();
                    isValid = false;
                }
            }
        }

        if (needsDob) {
            // Short-circuits, so the age check and its toast run only when the earlier checks
            // passed.
            isValid = isValid && validateAge(showHints);
        }

        if (needsSignupGender) {
            boolean checked = mMaleRb.isChecked() || mFemaleRb.isChecked();
            // Either radio button counts; the listeners keep the two mutually exclusive.
            isValid = isValid && checked;
        }

        // The terms toast shows only when everything else passed, so it never stacks on other
        // hints; a missing agreement fails validation either way.
        if (needsExplicitTos && mAgreedAt == null) {
            if (isValid && showHints) {
                Salute.warn(getContext(),
                        getString(R.string.agree_to_terms, getString(R.string.app_name)),
                        Toast.LENGTH_LONG).show();
            }
            isValid = false;
        }

        return isValid;
    }

    public boolean isUserInfoUpdated() {
        return mUserInfoUpdated;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The getter creates the handler if needed, so a result arriving before any photo pick
        // still reaches a handler.
        if (getAttachmentsHandler() != null) {
            getAttachmentsHandler().onActivityResult(requestCode, resultCode, data);
        }
    }

    private SignupListener mListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement SignupListener; any other host fails here with a
        // ClassCastException.
        mListener = (SignupListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When signup is not required, defaults are sent and the host is told to finish right
        // away. The return skips setting the title, and onAttach has already set the listener.
        if (!OpManager.isAllowed(Op.NEEDS_SIGNUP)) {
            submitDefaultInfoToServer();
            mUserInfoUpdated = true;
            mListener.onComplete();
            return;
        }

        // The title depends on whether the city step is shown.
        mListener.setScreenTitle(getString(
                needsCity ? R.string.setup1_title : R.string.lbl_confirm_your_information));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_signup_layout, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (getAttachmentsHandler() != null) {
            getAttachmentsHandler().onRequestPermissionsResult(requestCode);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCountryEdit = view.findViewById(R.id.signup_country_et);
        mCityEdit = view.findViewById(R.id.signup_city_et);
        mPhoneNumberView = view.findViewById(R.id.signup_phone_nb_et);
        // The edit text inside the phone view is looked up by its own id, so text watchers and
        // errors can target it directly.
        mPhoneNumberViewEt = mPhoneNumberView.findViewById(R.id.intl_phone_edit__phone);
        mPhoneNumberValidityView = view.findViewById(R.id.signup_phone_valid);
        mBirthDate = view.findViewById(R.id.signup_birthdate_et);
        mPhotoImv = view.findViewById(R.id.signup_photo_img);
        mTermsContainer = view.findViewById(R.id.signup_terms_container);
        mTermsCB = view.findViewById(R.id.signup_terms_cb);
        mNextBtn = view.findViewById(R.id.signup_next_btn);

        // Loaded before the adapter and the geo-IP callback, both of which read this list.
        mCountries = CountriesFetcher.getCountries(getContext());

        // A group whose flag is off is set to GONE so its space collapses; validateData skips it
        // under the same flag.
        ViewUtils.setVisibility(needsCity ? View.VISIBLE : View.GONE,
                view.findViewById(R.id.signup_city_til));
        ViewUtils.setVisibility(needsPersonalInfo ? View.VISIBLE : View.GONE,
                view.findViewById(R.id.signup_phone_number_container),
                view.findViewById(R.id.signup_photo_lbl),
                mPhotoImv
        );

        ViewUtils.setVisibility(needsDob ? View.VISIBLE : View.GONE,
                view.findViewById(R.id.signup_dob_lbl),
                mBirthDate);

        ViewUtils.setVisibility((needsExplicitTos ? View.VISIBLE : View.GONE), mTermsContainer);
        ViewUtils.setVisibility(needsSignupGender ? View.VISIBLE : View.GONE,
                view.findViewById(R.id.signup_gender_container));

        mMaleRb = view.findViewById(R.id.signup_male_rb);
        mFemaleRb = view.findViewById(R.id.signup_female_rb);
        // Listeners are attached only when gender is asked; otherwise the radio buttons never
        // trigger validation.
        if (needsSignupGender) {
            mMaleRb.setOnCheckedChangeListener(mMaleCheckChangeListener);
            mFemaleRb.setOnCheckedChangeListener(mFemaleCheckChangeListener);
        }

        if (needsDob) {
            final int minAge = Services.get().getRemoteConfig().minAge();
            // Warns immediately when the picked date is too young but does not block it;
            // validateAge blocks it when Next is pressed.
            mBirthDate.setOnDateTimePickListener(pickedDate -> {
                if (pickedDate.isAfter(DateTime.now().minusYears(minAge))) {
                    Salute.warn(requireContext(),
                            getString(R.string.dob_too_young, minAge, getString(R.string.app_name)),
                            Toast.LENGTH_SHORT)
                            .show();
                }
            });

            // Any date change, valid or not, re-evaluates the Next button.
            mBirthDate.setOnDateChangeListener(dateSet -> refreshNextState());
        }

        mCountryAdapter = new CountryAdapter(getContext(), R.layout.item_country_with_flag_and_phone_number, mCountries);
        ViewUtils.setupEditTextWithDrawable(mCountryEdit, R.drawable.ic_flag_black_24px, mCountryAdapter,
                (parent, view1, position, id) -> {
                    // Picking from the list is the only user action that sets the country code; it
                    // also updates the phone field's dialing country.
                    mSelectedCountryCode = mCountryAdapter.getItem(position).getIso();
                    mCountryEdit.setText(mCountryAdapter.getItem(position).getName());
                    LocationUtils.refreshPhoneCountry(mPhoneNumberView, mSelectedCountryCode);
                }, true);

        // Typing re-runs validation but leaves the selected code unchanged.
        mCountryEdit.addTextChangedListener(mTextChangeListener);

        if (needsCity) {
            ViewUtils.setupEditTextWithDrawable(mCityEdit, R.drawable.ic_location_city_black_24px, true);
            mCityEdit.addTextChangedListener(mTextChangeListener);

            // When personal info is shown as well, the Continue label set below replaces this one.
            mNextBtn.setText(R.string.lbl_lets_go);
        }

        // Asynchronous pre-fill that may arrive before or after refreshUserData; setCountryCity
        // keeps whichever country was applied first.
        Services.get().getSystemService().getGeoIPInfo((info) -> {
            if (info == null) {
                return;
            }
            setCountryCity(info.getCountry_code(), info.getCity());
        });

        if (needsPersonalInfo) {
            mPhoneNumberViewEt.addTextChangedListener(mTextChangeListener);
            mPhotoImv.setOnClickListener(clicked -> {
                Tools.hideKeyboard(UserSignupFragment.this);
                // The picker is limited to images. The resulting URL becomes the view's tag, which
                // validation and the Next click read.
                getAttachmentsHandler().setup(
                        getLocalUserProfile(),
                        (attachment) -> {
                            String url = attachment == null ? null : attachment.getUrl();
                            // An empty or missing URL warns the user, and the tag is still
                            // replaced with that value.
                            if (StringUtils.isEmpty(url)) {
                                Salute.warn(getContext(), R.string.gen_try_again).show();
                            }
                            mPhotoImv.setTag(url);
                            ViewUtils.loadImage(mPhotoImv, url,
                                    R.drawable.loadimg_placeholder, null, false);
                        },
                        MoreMenuAttachmentSource.AttachmentSourceOptions.filter(
                                Attachments.Attachment.AttachmentType.IMAGE)
                );
            });

            // Only updates the icon; the text watcher refreshes the Next state.
            mPhoneNumberView.setOnValidityChange((number, valid) -> {
                refreshPhoneNumberValidityState(valid);
            });
            mNextBtn.setText(R.string.lbl_continue);
        }

        if (needsExplicitTos) {
            TextView termsTv = view.findViewById(R.id.signup_terms_text);
            ViewUtils.prepareTermsTv(termsTv);
            // Tapping the container or the text toggles the checkbox, whose listener holds the
            // agreement time.
            mTermsContainer.setOnClickListener((clicked) -> mTermsCB.setChecked(!mTermsCB.isChecked()));
            termsTv.setOnClickListener((clicked) -> mTermsContainer.callOnClick());

            mTermsCB.setOnCheckedChangeListener((buttonView, isChecked) -> {
                Tools.hideKeyboard(UserSignupFragment.this);

                // Unchecking clears the time, so validation fails again when terms are required.
                mAgreedAt = isChecked ? System.currentTimeMillis() : null;
                refreshNextState();
            });
        }

        mNextBtn.setOnClickListener((clicked) -> {
            Tools.hideKeyboard(UserSignupFragment.this);

            // With hints on, validation shows errors and stops here without saving anything.
            if (!validateData(true)) {
                return;
            }

            // Without explicit terms, mAgreedAt may still be null, so the current time is used.
            mAgreedAt = ObjectUtil.firstNonNull(mAgreedAt, System.currentTimeMillis());

            try {
                // If the agreement call throws a ValidationException, the calls below and the
                // completion callback are skipped.
                Services.get().getUserService().acceptAgreement(null, mAgreedAt);

                String countryCode = mSelectedCountryCode;
                String city = needsCity ? mCityEdit.getText().toString() : null;
                String phoneNumber = needsPersonalInfo ? mPhoneNumberViewEt.getText().toString() : null;
                // When needsDob is on, validation has already rejected a missing date, so
                // getDate() is non-null here.
                String dob = needsDob ? DateUtil.DATE_FORMAT.print(mBirthDate.getDate().getTime()) : null;
                String avatarUrl = mPhotoImv.getTag() instanceof String ? (String) mPhotoImv.getTag() : null;
                // Female is sent whenever male is unchecked; validation has ensured one of the two
                // is checked.
                String gender = !needsSignupGender ? null :
                        (mMaleRb.isChecked() ? UserProfile.Gender.MALE : UserProfile.Gender.FEMALE).name();

                // The avatar is sent whenever a URL tag exists, even when needsPersonalInfo is
                // off.
                if (avatarUrl != null) {
                    Services.get().getUserService().updateMyPicture(avatarUrl);
                }

                String logString = TextUtils.join(", ",
                        Arrays.asList(
                                dob,
                                countryCode,
                                city,
                                phoneNumber
                        )
                );

                Timber.d("saveBasicInfo [%s]\navatarUrl [%s]", logString, avatarUrl);

                Services.get().getUserService().saveBasicInfo(dob, countryCode, city, null, null,
                        phoneNumber, gender);
                // Set before notifying the host, so the host already sees true inside onComplete.
                mUserInfoUpdated = true;
                mListener.onComplete();
            } catch (BaseService.ValidationException e) {
                AppUtil.handle(e);
            }
        });

        refreshUserData();
    }

    /**
     * Restores stored user data into the fields. It does nothing until the view exists, and with
     * no cached data it only refreshes the Next state.
     */
    public void refreshUserData() {
        if (getView() == null) {
            return;
        }

        UserData userData = Services.get().getUserService().getMyUserDataOpt();
        if (userData == null) {
            refreshNextState();
            return;
        }

        setCountryCity(userData.getCountryCode(), userData.getCity());

        if (needsDob && StringUtils.isNotBlank(userData.getDob())) {
            mBirthDate.setDate(DateUtil.parseDate(userData.getDob()).toDate());
        }

        if (needsPersonalInfo) {
            mPhoneNumberView.setNumber(userData.getValidatedPhone());

            if (userData.getMyself() != null) {
                mPhotoImv.setTag(userData.getMyself().getAvatar());
                ViewUtils.loadImage(mPhotoImv, userData.getMyself().getAvatar(),
                        R.drawable.loadimg_placeholder, null, false);
            }
        }

        if (needsSignupGender) {
            // Setting the buttons runs their listeners, which also re-run validation.
            UserProfile.Gender gender = UserProfile.Gender.asEnum(userData.getGender());
            mMaleRb.setChecked(gender == UserProfile.Gender.MALE);
            mFemaleRb.setChecked(gender == UserProfile.Gender.FEMALE);
        }

        Long agreedAt = userData.getLegal() == null ? null : userData.getLegal().getAgreedAt();
        // Checking the box runs its listener, which stamps the current time when terms are
        // required; the next line then replaces that with the stored agreement time.
        mTermsCB.setChecked(agreedAt != null);
        mAgreedAt = agreedAt;

        refreshNextState();
    }


}
