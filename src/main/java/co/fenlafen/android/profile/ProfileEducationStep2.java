/*
 * A profile-setup step asks whether the user completed a certification and, on "yes", collects a
 * title, an institution, start and end dates and an optional attachment. setupContent binds the
 * views and listeners, and updateContent refills them from a loaded profile by replaying a click
 * on the stored yes/no choice. isContentValid gates the continue button. saveContent either clears
 * the certifications or stores a single certification entry, uploading a picked but
 * not-yet-uploaded attachment first, and reports the outcome through the success consumer. The
 * attachments handler is built lazily on first use.
 */
package co.fenlafen.android.profile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.attachments.AttachmentsHandler;
import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.LazyDatePicker;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.DateUtil;
import co.fenlafen.android.util.ObjectUtil;
import co.fenlafen.android.util.Tools;
import co.fenlafen.android.util.ViewUtils;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class ProfileEducationStep2 extends ProfileSetupBaseFragment {

	private TextView mYesBtn;
	private View mYesContainer;
	private TextView mNoBtn;
	private EditText mCertificationTitle;
	private EditText mInstitutionName;
	private LazyDatePicker mStartDate;
	private LazyDatePicker mEndDate;
	@Nullable
	private Attachments.Attachment mCertificationAttachment;
	/**
	 * Holds the lazily built handler as Object so the reference itself can be stored as a marker
	 * meaning "build returned null".
	 */
	private final AtomicReference<Object> attachmentsHandler = new AtomicReference<>();
	private final BaseService.Consumer<Attachments.Attachment> mListener;
	private final View.OnClickListener btnsActivationListener;

	public ProfileEducationStep2() {
		// Passed to the handler in buildAttachmentsHandler; it stores the attachment it receives
		// and re-evaluates the continue button, since an attachment change may follow field edits.
		mListener = certAttachment -> {
			mCertificationAttachment = certAttachment;
			Timber.d("mCertificationAttachment=%s", mCertificationAttachment);

			mContinueBtn.setEnabled(isContentValid());
		};

		// Shared by the upload-PDF and take-picture views: it hides the keyboard and refreshes the
		// handler's content before the click proceeds.
		btnsActivationListener = view -> {
			Tools.hideKeyboard(requireActivity());
			getAttachmentsHandler().refreshContent();
			view.callOnClick();

		};
	}

	/**
	 * Binds a new handler to this fragment with the certification container, the take-picture and
	 * upload-PDF views, the current profile, CREATOR visibility and mListener.
	 */
	private AttachmentsHandler buildAttachmentsHandler() {
		AttachmentsHandler attachmentsHandler = new AttachmentsHandler(this);
		attachmentsHandler.setup(
				R.id.profile_certification_container,
				R.id.profile_take_picture,
				R.id.profile_upload_pdf,
				getUserProfile(),
				Attachments.Attachment.Visibility.CREATOR,
				mListener);
		return attachmentsHandler;
	}

	/**
	 * Replaces the certifications map with exactly one entry, keyed by the attachment id.
	 * firstNonEmpty skips both null and "", so the key is "title" when there is no attachment or
	 * its id is empty. Order and URL are filled only when an attachment exists. Both pickers must
	 * hold a date, because getDate().getTime() is called unguarded; saveContent checks this before
	 * calling. The result is pushed through updateMyWorkProfile with the other arguments null.
	 */
	private void saveCertificationInfo(@NonNull final UserProfile.EducationExperience educationExperience) {
		String key = StringUtils.firstNonEmpty(mCertificationAttachment == null ? null : mCertificationAttachment.getId(), "title");

		// Creating or clearing the map here keeps at most one certification stored.
		if (educationExperience.getCertifications() == null) {
			educationExperience.setCertifications(new HashMap<>());
		} else {
			educationExperience.getCertifications().clear();
		}

		UserProfile.CertificationInfo certificationInfo = new UserProfile.CertificationInfo(
				mCertificationAttachment == null ? null : educationExperience.getNextCertificationOrder(),
				mCertificationAttachment == null ? null : mCertificationAttachment.getUrl(),
				mCertificationTitle.getText().toString(),
				mInstitutionName.getText().toString(),
				DateUtil.DATE_FORMAT.print(mStartDate.getDate().getTime()),
				DateUtil.DATE_FORMAT.print(mEndDate.getDate().getTime())
		);

		educationExperience.getCertifications().put(key, certificationInfo);
		Timber.d("saveCertification success, certifications=[%s]", educationExperience.getCertifications());
		Services.get().getUserService().updateMyWorkProfile(null, educationExperience,
				null, null);
	}

	/**
	 * Double-checked lazy initialisation, in which the recheck inside the lock keeps a single
	 * build when calls race. A null build result is stored as the reference itself, so later calls
	 * return null without rebuilding. Callers in this class dereference the result directly.
	 */
	public AttachmentsHandler getAttachmentsHandler() {
		Object attachmentsHandlerTmp = attachmentsHandler.get();
		if (attachmentsHandlerTmp == null) {
			synchronized (attachmentsHandler) {
				attachmentsHandlerTmp = attachmentsHandler.get();
				if (attachmentsHandlerTmp == null) {
					attachmentsHandlerTmp = buildAttachmentsHandler();
					if (attachmentsHandlerTmp == null) {
						attachmentsHandlerTmp = attachmentsHandler;
					}
					attachmentsHandler.set(attachmentsHandlerTmp);
				}
			}
		}

		// Turns the marker back into null.
		return attachmentsHandlerTmp == attachmentsHandler ? null : (AttachmentsHandler) attachmentsHandlerTmp;
	}

	@Override
	protected int getBottomBtnText() {
		return R.string.lbl_save_and_continue;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.profile_education_step_2;
	}

	/**
	 * "No" is always valid and no selection is never valid. "Yes" needs both dates plus a
	 * non-blank title and institution. The attachment and the date order are not checked here;
	 * saveContent rejects a start that falls after the end.
	 */
	@Override
	protected boolean isContentValid() {
		//noinspection SimplifiableIfStatement
		if (mNoBtn.isSelected()) {
			return true;

		} else if (!mYesBtn.isSelected()) {
			return false;

		} else { // so, ... mYesBtn.isSelected() == true
			return mStartDate.getDate() != null && mEndDate.getDate() != null && StringUtils.isNoneBlank(mCertificationTitle.getText().toString(), mInstitutionName.getText().toString());
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to the handler, which may be built at this point if nothing used it
		// earlier.
		getAttachmentsHandler().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		getAttachmentsHandler().onRequestPermissionsResult(requestCode);
	}

	@Override
	protected void saveContent(@NonNull UserProfile myProfile, final BaseService.Consumer<Boolean> success) {
		// Creates the education record on first save so that the branches below can write to it.
		if (myProfile.getEducationExperience() == null) {
			myProfile.setEducationExperience(new UserProfile.EducationExperience());
		}

		boolean validStatus = false;
		// "No" sets the completion flag to false, drops all certifications and saves; it reports
		// true.
		if (mNoBtn.isSelected()) {
			validStatus = true;
			myProfile.getEducationExperience().setDidCompleteDorC(false);
			myProfile.getEducationExperience().setCertifications(null);
			Services.get().getUserService().updateMyWorkProfile(null, myProfile.getEducationExperience(),
					null, null);

		} else if (mYesBtn.isSelected()) {
			// Validation errors show a message and leave validStatus false, so success receives
			// false.
			if (mStartDate.getDate() == null || mEndDate.getDate() == null) {
				Salute.error(requireContext(), R.string.error_field_invalid, Toast.LENGTH_SHORT).show();

			} else if (mStartDate.getDate().getTime() > mEndDate.getDate().getTime()) {
				Salute.error(requireContext(), R.string.msg_dates_order_error, Toast.LENGTH_SHORT).show();

			} else { // so, ... mStartDate.getDate().getTime() <= mEndDate.getDate().getTime()
				myProfile.getEducationExperience().setDidCompleteDorC(true);

				// a picked attachment without id has not been uploaded yet
				if (mCertificationAttachment != null && StringUtils.isEmpty(mCertificationAttachment.getId())) {
					// Success is reported later from this callback, with true only when an
					// uploaded attachment comes back. The certification is saved with that
					// attachment's id and URL and then added to the user's attachments.
					getAttachmentsHandler().uploadNewAttachments(myProfile, newAttachment -> {
						final boolean myStatus = newAttachment != null;
						if (myStatus) {
							mCertificationAttachment = newAttachment;
							saveCertificationInfo(myProfile.getEducationExperience());
							Services.get().getUserService().addAttachment(Services.get().getUserService().getMyUser(), newAttachment);
						}

						success.accept(myStatus);

					});
					// Returning here keeps the trailing accept from reporting a second, premature
					// result.
					return;

				} else {
					// Either there is no attachment or it already has an id, so the info is saved
					// at once.
					validStatus = true;
					saveCertificationInfo(myProfile.getEducationExperience());
				}
			}
		}

		// Reached on the "No" branch, on validation failure, on an immediate save, and when
		// neither choice is selected (false).
		success.accept(validStatus);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void setupContent(@NonNull final View view) {
		mYesBtn = view.findViewById(R.id.profile_yes_btn);
		mYesContainer = view.findViewById(R.id.profile_yes_container);
		mNoBtn = view.findViewById(R.id.profile_no_btn);
		mCertificationTitle = view.findViewById(R.id.profile_title_of_certification);
		mStartDate = view.findViewById(R.id.profile_start_date);
		mEndDate = view.findViewById(R.id.profile_end_date);
		mInstitutionName = view.findViewById(R.id.profile_institution_name);

		// STATIC LISTENERS
		ViewUtils.addTextChangeListener(mTextChangeListener, mCertificationTitle, mInstitutionName);
		mStartDate.setOnDateChangeListener(newValue -> mContinueBtn.setEnabled(isContentValid()));
		mEndDate.setOnDateChangeListener(newValue -> mContinueBtn.setEnabled(isContentValid()));
		view.findViewById(R.id.profile_upload_pdf).setOnClickListener(btnsActivationListener);
		view.findViewById(R.id.profile_take_picture).setOnClickListener(btnsActivationListener);

		// Both toggles start unselected, so isContentValid stays false until the user picks one.
		mNoBtn.setSelected(false);
		mYesBtn.setSelected(false);
		// "Yes" reveals the details container and re-evaluates, because previously entered fields
		// may already satisfy validation.
		mYesBtn.setOnClickListener(btnView -> {
			mYesBtn.setSelected(true);
			mYesContainer.setVisibility(View.VISIBLE);
			mNoBtn.setSelected(false);

			mContinueBtn.setEnabled(isContentValid());
			mContinueBtn.setText(getBottomBtnText());
		});
		// "No" hides the details; the entered values stay in their views but saveContent ignores
		// them on this branch.
		mNoBtn.setOnClickListener(btnView -> {
			mYesBtn.setSelected(false);
			mYesContainer.setVisibility(View.GONE);
			mNoBtn.setSelected(true);

			if (isContentValid()) {
				mContinueBtn.setEnabled(true);
				mContinueBtn.setText(getBottomBtnText());

			} else {
				mContinueBtn.setEnabled(false);
				mContinueBtn.setText(R.string.lbl_pending_for_entry);
			}
		});
	}

	@Override
	protected void updateContent(@NonNull final UserProfile myProfile) {
		// With no education record there is nothing to restore, so the button state is left as
		// setupContent set it.
		if (myProfile.getEducationExperience() == null) {
			return;
		}

		// Replaying the click runs the same toggle side effects as a user tap; a null flag leaves
		// both toggles unselected.
		if (myProfile.getEducationExperience().getDidCompleteDorC() != null) {
			if (myProfile.getEducationExperience().getDidCompleteDorC()) {
				mYesBtn.callOnClick();
			} else {
				mNoBtn.callOnClick();
			}
		}

		// Only the first certification is restored, matching saveCertificationInfo, which stores a
		// single entry.
		UserProfile.CertificationInfo certificationInfo = ObjectUtil.getFirst(myProfile.getEducationExperience().getCertifications());
		if (certificationInfo != null) {
			// The attachment is recovered by matching the certification's stored URL against the
			// profile's attachments.
			mCertificationAttachment = myProfile.getAttachments() == null ? null : myProfile.getAttachments().getByUrl(certificationInfo.getUrl());
			mCertificationTitle.setText(certificationInfo.getTitle());
			if (mCertificationAttachment != null) {
				getAttachmentsHandler().displaySingleAttachmentPreview(mCertificationAttachment);
			}

			// A date is restored only from a non-empty string; an empty one leaves the picker
			// unchanged.
			if (StringUtils.isNotEmpty(certificationInfo.getStartDate())) {
				mStartDate.setDate(DateUtil.parseDate(certificationInfo.getStartDate()).toDate());
			}

			if (StringUtils.isNotEmpty(certificationInfo.getEndDate())) {
				mEndDate.setDate(DateUtil.parseDate(certificationInfo.getEndDate()).toDate());
			}

			mInstitutionName.setText(certificationInfo.getInstitutionName());
		}

		// Recomputed here because the toggle click above ran before the title, institution and
		// dates were filled in.
		mContinueBtn.setEnabled(isContentValid());
	}

}
