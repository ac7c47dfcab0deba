/*
 * One profile setup step for a non-passport identity document, whose type name arrives in the
 * fragment arguments. setupContent reuses the passport layout and wires the number and date fields
 * so that each change re-checks isContentValid to enable the continue button. updateContent fills
 * the fields from the stored card of that type. saveContent writes them back into the identity
 * cards map under the same type name and sends the whole identity to the server.
 */
package co.fenlafen.android.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import co.fenlafen.android.R;
import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.LazyDatePicker;
import co.fenlafen.android.util.UserUtil;
import co.fenlafen.android.util.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.danlew.android.joda.DateUtils;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

/**
 * The step of an identity document other than the passport, of the type that the document list
 * passes: its number and expiration date, saved under the profile's identity cards by type.
 */
public class IdentityCardStep extends ProfileSetupBaseFragment {

	private static final String ARG_TYPE = "type";

	/**
	 * Fixed to Locale.US so saved and parsed dates use the same digits and names whatever the
	 * device locale.
	 */
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat(UserProfile.PassportInfo.DATE_FORMAT, Locale.US);
	private EditText mNumber;
	private LazyDatePicker mExpirationDate;

	@NonNull
	public static IdentityCardStep newInstance(@NonNull UserProfile.IdentityCardType type) {
		IdentityCardStep step = new IdentityCardStep();
		Bundle args = new Bundle();
		args.putString(ARG_TYPE, type.name());
		step.setArguments(args);
		return step;
	}

	private String getType() {
		return requireArguments().getString(ARG_TYPE);
	}

	/**
	 * Today counts as expired even for a time later today: a card expiring today fails, while one
	 * expiring tomorrow passes.
	 */
	private static boolean isExpired(DateTime dateTime) {
		return dateTime.isBefore(DateTime.now()) || DateUtils.isToday(dateTime);
	}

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
		// The expiration date may be left out (a birth certificate has none); a date given must be
		// after today, as for the passport.
		Date date = mExpirationDate.getDate();
		// Example: a typed number with no date is valid, while a typed number with today's date is
		// not.
		return StringUtils.isNotEmpty(mNumber.getText().toString())
				&& (date == null || !isExpired(new DateTime().withMillis(date.getTime())));
	}

	@Override
	protected void saveContent(@NonNull UserProfile profile, BaseService.Consumer<Boolean> callback) {
		if (profile.getIdentity() == null) {
			profile.setIdentity(new UserProfile.Identity());
		}
		if (profile.getIdentity().getIdentityCards() == null) {
			profile.getIdentity().setIdentityCards(new HashMap<>());
		}
		// computeIfAbsent keeps an existing card of this type, so fields this step does not set
		// survive the save.
		UserProfile.IdentityCard card = profile.getIdentity().getIdentityCards()
				.computeIfAbsent(getType(), type -> new UserProfile.IdentityCard());
		card.setType(getType());
		card.setNumber(mNumber.getText().toString());
		Date date = mExpirationDate.getDate();
		// A cleared date stores null, removing any expiry saved earlier.
		card.setExpirationDate(date == null ? null : mDateFormat.format(date));

		// As for the passport, the callback reports success without waiting for the server.
		Services.get().getUserService().updateMyWorkProfile(null, null, null, profile.getIdentity());
		callback.accept(true);
	}

	@Override
	protected void setupContent(@NonNull View content) {
		// The passport's layout, without its personal numerical code.
		content.findViewById(R.id.profile_personal_numerical_code_layout).setVisibility(View.GONE);
		mNumber = content.findViewById(R.id.profile_passport_number);
		ViewUtils.addTextChangeListener(mTextChangeListener, mNumber);

		mExpirationDate = content.findViewById(R.id.profile_passport_expiration_date);
		mExpirationDate.setOnDateTimePickListener(dateTime -> {
			// Only shows an error; whether the step may continue is decided through the date
			// change listener below.
			if (isExpired(dateTime)) {
				mExpirationDate.setError(getString(R.string.msg_card_frm_expired,
						StringUtils.lowerCase(getString(UserUtil.getCardTypeLabel(UserProfile.IdentityCardType.asEnum(getType()))))));
			}
		});
		mExpirationDate.setOnDateChangeListener(changed -> mContinueBtn.setEnabled(isContentValid()));
	}

	@Override
	protected void updateContent(@NonNull UserProfile profile) {
		// No identity, no map, or no card of this type leaves both fields empty.
		UserProfile.IdentityCard card = profile.getIdentity() == null || profile.getIdentity().getIdentityCards() == null
				? null : profile.getIdentity().getIdentityCards().get(getType());
		if (card == null) {
			return;
		}
		mNumber.setText(card.getNumber());
		try {
			mExpirationDate.setDate(card.getExpirationDate() == null ? null : mDateFormat.parse(card.getExpirationDate()));
		} catch (ParseException e) {
			mExpirationDate.setDate(null);
		}
	}
}
