/*
 * Runs one profile-setup step that collects a passport number, a personal numeric code and a
 * passport expiration date. setupContent binds the views and makes text and date changes re-check
 * the input. updateContent prefills the fields from a stored profile, and isContentValid gates the
 * continue button. saveContent writes the values into the profile's basic info and sends that to
 * the user service.
 */
package co.fenlafen.android.profile;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import co.fenlafen.android.R;
import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.LazyDatePicker;
import co.fenlafen.android.util.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Date;

import net.danlew.android.joda.DateUtils;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

public class IdentityStep1 extends ProfileSetupBaseFragment {

	private EditText mPassportNumber;
	private EditText mPersonalNumericCode;
	private LazyDatePicker mPassportExpirationDate;

	@Override
	protected int getBottomBtnText() {
		return R.string.lbl_save_and_continue;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.profile_identity_step_1;
	}

	@Override
	protected boolean isContentValid() {
		// Both text fields must be non-empty and a date must be chosen.
		boolean empty = StringUtils.isAnyEmpty(
				mPassportNumber.getText().toString(),
				mPersonalNumericCode.getText().toString());
		if (empty) {
			return false;
		}
		Date date = mPassportExpirationDate.getDate();
		if (date == null) {
			return false;
		}
		// The date passes only when strictly after today: a moment later today still fails through
		// isToday, while tomorrow passes.
		DateTime dateTime = new DateTime().withMillis(date.getTime());
		return !(dateTime.isBefore(DateTime.now()) || DateUtils.isToday(dateTime));
	}

	@Override
	protected void saveContent(@NonNull UserProfile profile, BaseService.Consumer<Boolean> callback) {

		// Personal info.
		if (profile.getBasicInfo() == null) {
			// Basic info is created when absent so the setters below have an object to write into.
			profile.setBasicInfo(new UserProfile.BasicInfo());
		}
		profile.getBasicInfo().setPersonalNumericalCode(mPersonalNumericCode.getText().toString());

		// Passport info.
		UserProfile.PassportInfo pi = profile.getBasicInfo().getPassportInfo();
		// New passport info is attached to the profile, so the values set next end up in the saved
		// basic info.
		if (pi == null) {
			pi = new UserProfile.PassportInfo();
			profile.getBasicInfo().setPassportInfo(pi);
		}

		pi.setNumber(mPassportNumber.getText().toString());
		pi.setExpirationDateAsDate(mPassportExpirationDate.getDate());

		// The update is not awaited; the callback reports success right away.
		Services.get().getUserService().updateMyWorkProfile(profile.getBasicInfo(), null, null, null);
		callback.accept(true);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void setupContent(@NonNull View content) {
		mPassportNumber = content.findViewById(R.id.profile_passport_number);
		mPersonalNumericCode = content.findViewById(R.id.profile_personal_numerical_code);
		ViewUtils.addTextChangeListener(mTextChangeListener, mPassportNumber,
				mPersonalNumericCode);

		mPassportExpirationDate = content.findViewById(R.id.profile_passport_expiration_date);
		mPassportExpirationDate.setOnDateTimePickListener(dateTime -> {
			// An expired or same-day date only shows an error here; the continue button is gated
			// separately by isContentValid through the date change listener.
			if (dateTime.isBefore(DateTime.now()) || DateUtils.isToday(dateTime)) {
				mPassportExpirationDate.setError(getString(R.string.msg_card_frm_expired,
						StringUtils.lowerCase(getString(R.string.lbl_passport))));
			}
		});
		mPassportExpirationDate.setOnDateChangeListener(changed -> {
			mContinueBtn.setEnabled(isContentValid());
		});
		TextInputLayout personalNumericCodeLayout =
				content.findViewById(R.id.profile_personal_numerical_code_layout);
		// The end icon of the code field opens a dialog explaining the code.
		personalNumericCodeLayout.setEndIconOnClickListener(v -> new MaterialDialog.Builder(requireContext())
				.content(R.string.msg_personal_numerical_code_info)
				.positiveText(R.string.ok)
				.show());
	}

	@Override
	protected void updateContent(@NonNull UserProfile profile) {
		// Without basic info nothing is prefilled; the passport fields fill only when passport
		// info exists.
		if (profile.getBasicInfo() == null) {
			return;
		}
		mPersonalNumericCode.setText(profile.getBasicInfo().getPersonalNumericalCode());
		UserProfile.PassportInfo passport = profile.getBasicInfo().getPassportInfo();
		if (passport != null) {
			mPassportNumber.setText(passport.getNumber());
			mPassportExpirationDate.setDate(passport.getExpirationDateAsDate());
		}
	}
}
