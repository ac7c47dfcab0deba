/*
 * Builds the second basic-profile setup step, which collects citizenship, email, phone number and
 * birth date. When profile data arrives, updateContent hands it to prefill, which fills each field
 * from the profile first and from the cached user data second. Text and date listeners registered
 * in setupContent re-run isContentValid, which requires every field to be filled and the birth
 * date to be more than MIN_AGE years in the past. saveContent writes the fields back into the
 * profile's basic info and sends that section to the user service.
 */
package co.fenlafen.android.profile;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import co.fenlafen.android.R;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.LazyDatePicker;
import co.fenlafen.android.ui.PhoneNumberView;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.DateUtil;
import co.fenlafen.android.util.LocationUtils;
import co.fenlafen.android.util.ViewUtils;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

/**
 * <pre>
 *     Basic information of a new user.
 * </pre>
 */
public class ProfileBasicStep2 extends ProfileSetupBaseFragment {

    /**
     * Age threshold in whole years, shared by the pick-time warning and by isContentValid.
     */
    private static final int MIN_AGE = 18;

    /**
     * Holds the displayed country name, not a country code; codes are converted to names on the
     * way in and back to codes on save.
     */
    private EditText mCitizenship;

    private EditText mEmailEt;
    private PhoneNumberView mPhoneNumberEt;
    /**
     * Inner text field of mPhoneNumberEt, looked up by id in setupContent; its raw text is what
     * gets validated for emptiness and saved.
     */
    private EditText mPhoneNumberViewEt;
    private IconicsImageView mPhoneNumberValidityView;

    private LazyDatePicker mBirthDate;

    /**
     * Pre-fill current fields with any specified {@link UserData} value
     */
    private void prefill(@Nullable UserProfile.BasicInfo profile) {
        // May be null, so each lookup below is guarded and the profile value is always tried
        // first.
        UserData user = Services.get().getUserService().getMyUserDataOpt();
        mEmailEt.setText(StringUtils.firstNonEmpty(profile != null ? profile.getEmail() : null
                , user != null ? user.getEmail() : null));

        mPhoneNumberEt.setNumber(
                StringUtils.firstNonEmpty((profile != null && profile.getAddress() != null) ? profile.getAddress().getPhoneNumber() : null
                        , user != null ? user.getValidatedPhone() : null)
        );

        // firstNonEmpty returns null when both sources are empty, so the date picker is left
        // untouched in that case.
        String birthDate = StringUtils.firstNonEmpty(profile != null ? profile.getDob() : null
                , user != null ? user.getDob() : null);
        if (!TextUtils.isEmpty(birthDate)) {
            mBirthDate.setDate(DateUtil.parseDate(birthDate).toDate(), true);
        }

        String currentCitizenship = StringUtils.firstNonEmpty(
                profile != null ? profile.getCitizenship() : null,
                user != null ? user.getCountryCode() : null
        );
        // The stored citizenship is a code, shown as a country name; the name is then converted
        // back to a code so the phone field's country prefix matches the shown citizenship.
        String countryName = LocationUtils.getCountryName(getContext(), currentCitizenship);
        mCitizenship.setText(countryName);
        LocationUtils.refreshPhoneCountry(mPhoneNumberEt,
                LocationUtils.getCountryCode(getContext(), countryName));
    }

    private void refreshPhoneNumberValidityState(boolean valid) {
        Context ctx = null;
        // Returns without changes when the fragment has no context, since the icon and colour both
        // need one.
        if ((ctx = getContext()) == null) return;

        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift while
        // typing.
        mPhoneNumberValidityView.
                setVisibility(StringUtils.isNotEmpty(mPhoneNumberViewEt.getText().toString())
                        ? View.VISIBLE
                        : View.INVISIBLE);

        mPhoneNumberValidityView.setIcon(new IconicsDrawable(ctx, (valid)
                ? GoogleMaterial.Icon.gmd_check
                : GoogleMaterial.Icon.gmd_warning));

        mPhoneNumberValidityView.setColorFilter(ContextCompat.getColor(ctx,
                (valid) ? R.color.edge_green: R.color.edge_warn));
    }

    @Override
    protected int getBottomBtnText() {
        return R.string.lbl_save_and_continue;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.profile_basic_step_2;
    }

    @Override
    protected boolean isContentValid() {
        // Refreshes the phone icon as a side effect, but phone validity does not decide the
        // result; only emptiness of the phone text is checked.
        refreshPhoneNumberValidityState(mPhoneNumberEt.isValid());

        if (StringUtils.isAnyEmpty(mCitizenship.getText().toString()
                , mEmailEt.getText().toString()
                , mPhoneNumberViewEt.getText().toString()
        )) {
            return false;
        }

        Date date;
        // If date is defined and is more than 18 years ago, we continue...
        if ((date = mBirthDate.getDate()) != null
                && new DateTime().withMillis(date.getTime()).isBefore(DateTime.now().minusYears(MIN_AGE))) return true;

        return false;
    }

    @Override
    protected void saveContent(@NonNull UserProfile profile, BaseService.Consumer<Boolean> onSaved) {
        if (profile.getBasicInfo() == null) profile.setBasicInfo(new UserProfile.BasicInfo());
        // Assumes a birth date is set, which isContentValid requires before saving.
        profile.getBasicInfo().setDob(DateUtil.DATE_FORMAT.print(mBirthDate.getDate().getTime()));
        profile.getBasicInfo().setEmail(mEmailEt.getText().toString());
        // The country name shown in the field is converted back to a code before storing.
        profile.getBasicInfo().setCitizenship(
                LocationUtils.getCountryCode(getContext(), mCitizenship.getText().toString())
        );
        if (profile.getBasicInfo().getAddress() == null) {
            profile.getBasicInfo().setAddress(new UserData.Address());
        }
        profile.getBasicInfo().getAddress().setPhoneNumber(mPhoneNumberViewEt.getText().toString());

        Services.get().getUserService().updateMyWorkProfile(
                profile.getBasicInfo(),
                null, null,
                null);
        // Success is reported right after the update call is made; the result of that call is not
        // awaited here.
        onSaved.accept(true);
    }

    @Override
    protected void setupContent(@NonNull View root) {
        mCitizenship = root.findViewById(R.id.profile_citizenship);
        mEmailEt = root.findViewById(R.id.profile_email);
        mPhoneNumberEt = root.findViewById(R.id.profile_phone_number);
        mPhoneNumberViewEt = mPhoneNumberEt.findViewById(R.id.intl_phone_edit__phone);
        mPhoneNumberValidityView = root.findViewById(R.id.profile_phone_valid);

        ViewUtils.addTextChangeListener(mTextChangeListener,
                mCitizenship,
                mEmailEt,
                mPhoneNumberViewEt
        );

        // The country list comes from the same resource the text field shows, so a picked name can
        // be mapped back to a code.
        ArrayAdapter<CharSequence> spinnerNames = ArrayAdapter.createFromResource(getContext(),
                R.array.country_names, R.layout.simple_spinner_item_layout);

        ViewUtils.setupEditTextWithDrawable(mCitizenship, R.drawable.ic_flag_black_24px, spinnerNames, (parent, view, position, id) -> {
            mCitizenship.setText(spinnerNames.getItem(position));
        }, true);

        mBirthDate = root.findViewById(R.id.profile_date_of_birth);
        mBirthDate.setOnDateTimePickListener(dateTime -> {
            // Only warns about the age limit; the date is still accepted, and isContentValid keeps
            // the continue button disabled.
            if (dateTime.isAfter(DateTime.now().minusYears(MIN_AGE))) {
                Salute.warn(requireContext(), R.string.msg_please_come_back_after_18,
                        Toast.LENGTH_SHORT).show();
            }
        });
        mBirthDate.setOnDateChangeListener(date -> {
            mContinueBtn.setEnabled(isContentValid());
        });
        mPhoneNumberEt.setOnValidityChange((view, valid) -> {
            refreshPhoneNumberValidityState(valid);
        });
    }

    @Override
    protected void updateContent(@NonNull UserProfile profile) {
        this.prefill(profile.getBasicInfo());
    }
}
