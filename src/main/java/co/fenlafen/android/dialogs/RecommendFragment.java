/*
 * Form fragment for recommending a person for a bounty, with name, email, phone and note fields.
 * Continue validates the fields into an Applicant, wraps it in a BountyResponse held in
 * mNewResponse, and opens a confirmation dialog. That dialog's positive button sends the
 * recommendation, marks the bounty as recommended and finishes the activity. The add-contact
 * button picks a phonebook contact and copies its details into the fields. Both buttons depend on
 * onViewCreated, which binds the fields and reads the bounty.
 */
package co.fenlafen.android.dialogs;

import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Applicant;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.CurrencyUtils;
import co.fenlafen.android.util.PersonalName;
import co.fenlafen.android.util.PhonebookUtil;

import com.afollestad.materialdialogs.MaterialDialog;

import org.apache.commons.lang3.StringUtils;

public class RecommendFragment extends Fragment implements View.OnClickListener {
    /**
     * Read from the arguments in onViewCreated.
     */
    private Bounty mBounty;
    /**
     * Response built on Continue; the confirmation dialog reads its applicant and note, so it must
     * be set before that dialog opens.
     */
    private BountyResponse mNewResponse;

    private EditText mRecommendNameEt;
    private EditText mRecommendEmailEt;
    private EditText mRecommendPhoneET;
    private EditText mRecommendTextEt;

    /**
     * Builds Applicant, or null if invalid.
     */
    private Applicant buildApplicant() {
        // Every check runs even after one fails, so all bad fields show their errors at once.
        boolean isValid = true;

        String applicantName = mRecommendNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(applicantName)) {
            isValid = false;
            mRecommendNameEt.setError(getContext().getString(R.string.applicant_name_empty));
        }

        // Email must be a valid email address if provided.
        String email = mRecommendEmailEt.getText().toString().trim();
        if (!TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            isValid = false;
            mRecommendEmailEt.setError(getContext().getText(R.string.applicant_email_invalid));
        }

        // Phone must be valid if provided.
        String phone = mRecommendPhoneET.getText().toString().trim();
        // The phone field has a formatting watcher, so the text checked here may include the
        // separators it inserts.
        if (!TextUtils.isEmpty(phone) && !Patterns.PHONE.matcher(phone).matches()) {
            isValid = false;
            mRecommendPhoneET.setError(getContext().getText(R.string.applicant_phone_invalid));
        }

        // Either phone or email must be provided.
        if (TextUtils.isEmpty(email) && TextUtils.isEmpty(phone)) {
            // Example: name "Ann" with both contact fields blank passes the first three checks but
            // fails here, and only a toast is shown.
            isValid = false;
            Salute.info(getContext(), R.string.applicant_contact_details_empty, Toast.LENGTH_SHORT).show();
        }

        if (isValid) {
            // A blank email or phone is passed as an empty string; the constructor takes phone
            // before email.
            return new Applicant(applicantName, phone, email);
        }

        return null;
    }

    /**
     * Builds BountyResponse, or null if invalid.
     */
    private BountyResponse buildResponse() {
        // Returns null without touching the bounty when the applicant is invalid.
        Applicant applicant = buildApplicant();
        if (applicant == null) return null;

        // The response is tied to the bounty's info and to the identity mode OpManager gives for
        // this bounty.
        BountyResponse response = BountyResponse.newInstance(mBounty.asBountyInfo(), OpManager.getIdentityMode(mBounty));
        // The note is stored untrimmed, unlike the applicant fields.
        response.setNote(mRecommendTextEt.getText().toString());

        response.ensureRecommendation().setApplicant(applicant);

        return response;
    }

    @NonNull
    public static RecommendFragment newInstance(@NonNull Bounty bounty) {
        RecommendFragment fragment = new RecommendFragment();
        Bundle args = BundleUtil.bountyToBundle(bounty);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.recommendation_continue_btn) {
            // A null result leaves mNewResponse null and keeps the form open with its errors.
            mNewResponse = buildResponse();
            if (mNewResponse != null)
                setupSendRecommendationView(mNewResponse.getRecommendation().getApplicant().getName());
        } else if (id == R.id.recommendation_add_contact_btn) {
            ((BaseActivity) getActivity()).pickContact(contact -> {
                // A null contact leaves the fields unchanged.
                if (contact != null) {
                    setContactDetails(contact);
                }
            });
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recommend_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        // The arguments must hold a bounty, as newInstance provides; the code below dereferences
        // it directly.
        mBounty = BundleUtil.getBountyFromBundle(getArguments());

        mRecommendNameEt = root.findViewById(R.id.recommend_name);
        mRecommendEmailEt = root.findViewById(R.id.recommend_email);
        mRecommendPhoneET = root.findViewById(R.id.recommend_phone);
        // Formats the phone number as it is typed.
        mRecommendPhoneET.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        mRecommendTextEt = root.findViewById(R.id.recommend_text);

        TextView dialogTitle = root.findViewById(R.id.dialog_title);
        // The reward title is set only for bounties whose response type is a person; without
        // terms, a null reward and the lbl_the_reward label are passed to formatReward.
        if (mBounty.getTypeAsEnum().getResponseType().isPerson()) {
            dialogTitle.setText(Html.fromHtml(getString(R.string.lbl_you_get_frm_recommendation,
                    CurrencyUtils.formatReward(getActivity(), mBounty.getTerms() != null ? mBounty.getTerms().getDistributionReward() : null, getActivity().getString(R.string.lbl_the_reward))
            )));
        }

        root.findViewById(R.id.recommendation_continue_btn).setOnClickListener(this);
        root.findViewById(R.id.recommendation_add_contact_btn).setOnClickListener(this);
    }

    /**
     * Copies only the non-null parts, so a contact without an email keeps whatever email was
     * typed.
     */
    public void setContactDetails(@NonNull PhonebookUtil.Contact contact) {
        if (contact.getName() != null)
            mRecommendNameEt.setText(contact.getName());
        if (contact.getEmail() != null)
            mRecommendEmailEt.setText(contact.getEmail());
        if (contact.getPhoneNo() != null)
            mRecommendPhoneET.setText(contact.getPhoneNo());
    }

    public void setupSendRecommendationView(String applicantName) {
        // The full name goes into the dialog title and text, the first name only into the hint.
        String applicantFirstName = new PersonalName(applicantName).getFirstName();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View userView = inflater.inflate(R.layout.send_recommendation_content, null, false);

        ((TextView) userView.findViewById(R.id.send_recommendation_tv)).setText(getString(R.string.dialog_send_recommendation_text, applicantName));

        EditText sendRecommendationEt = userView.findViewById(R.id.send_recommendation_et);
        sendRecommendationEt.setHint(getString(R.string.dialog_send_recommendation_hint, applicantFirstName));

        // Back dismisses only the dialog, leaving the form and mNewResponse for another try.
        new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.dialog_send_recommendation_title, applicantName))
                .customView(userView, true)
                .negativeText(R.string.back)
                .onNegative((dialog, which) -> dialog.dismiss())
                .positiveText(R.string.dialog_send_recommendation_positive_btn)
                .onPositive((dialog, which) -> {
                    // A blank second note becomes null; it is sent alongside the note from the
                    // form.
                    String note = StringUtils.trimToNull(sendRecommendationEt.getText().toString());
                    Applicant applicant = mNewResponse.getRecommendation().getApplicant();
                    // If sendRecommendation throws, the interaction is not marked; either way the
                    // dialog closes and the activity finishes.
                    try {
                        Services.get().getResponseService().sendRecommendation(mBounty, applicant, mNewResponse.getNote(), note);
                        Services.get().getBountyService().markBountyInteraction(mBounty, Bounty.Interaction.RECOMMEND);
                    } catch (BaseService.ValidationException e) {
                        AppUtil.handle(e);
                    }
                    dialog.dismiss();
                    getActivity().finish();
                })
                .build()
                .show();
    }
}
