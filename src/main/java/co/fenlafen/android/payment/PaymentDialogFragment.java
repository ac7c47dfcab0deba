/*
 * Lets the user pay a bounty's reward to one or more people, in one of two modes chosen by whether
 * a user came in the arguments. In confirmation mode that user is the only receiver and is shown
 * with the amount; a user outside a company also gets their saved payment cards loaded into a
 * spinner while the fragment is resumed. In selection mode the list first holds the bounty's
 * claimants, added at once, and then gains candidates from one asynchronous server call. Picking a
 * row (single mode) or confirming the checked rows (multiple mode) opens a confirmation dialog.
 * Accepting it copies the chosen users into mPaymentReceivers and calls pay(), which pays them,
 * notifies the listener and dismisses.
 */
package co.fenlafen.android.payment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.CardInfo;
import co.fenlafen.android.model.PayeeCandidate;
import co.fenlafen.android.model.User;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.BaseDialogFragment;
import co.fenlafen.android.ui.EmptyLayout;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.CurrencyUtils;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

public class PaymentDialogFragment extends BaseDialogFragment {

    /**
     * Counts finished asynchronous loads; the progress bar hides once this reaches
     * mExpectedNbOfResponses.
     */
    final AtomicInteger mProcessedResults = new AtomicInteger();
    /**
     * Users that pay() sends the reward to; a user passed in the arguments becomes the only entry,
     * and a confirmed selection replaces its contents.
     */
    private final List<User> mPaymentReceivers = new ArrayList<>();
    /**
     * Users checked in multiple-selection mode, kept in click order; in confirmation mode it stays
     * empty.
     */
    private final List<User> mSelectedPayoutCandidates = new ArrayList<>();
    private EmptyLayout mEmptyLayout;
    private RecyclerView mSelectReceiversRV;
    private AppCompatSpinner mSelectCardSpinner;
    private View mSelectReceiversLayout;
    private View mConfirmReceiverLayout;
    private TextView mTitleTv;
    private Bounty mBounty;
    private Button mConfirmReceiversBtn;
    private ProgressBar mProgressBar;
    /**
     * Number of asynchronous loads setupRecyclerView starts; it is 1, for the payee candidate
     * call.
     */
    private int mExpectedNbOfResponses;
    private PayoutListAdapter mPayoutListAdapter;
    private ImageView mAvatarImage;
    private TextView mUsernameTxt;
    private TextView mAmount;
    /**
     * Read once in onCreate; it picks the empty-state text and decides whether the card spinner is
     * loaded.
     */
    private boolean mIsPartOfACompany;
    /**
     * Set only in confirmation mode for users outside a company; while it is null, onResume and
     * onPause do nothing with card data.
     */
    private DatabaseReference mCardInfoRef;

    @Nullable
    private OnPaymentDoneListener mPaymentDoneListener;

    /**
     * Rebuilds the card spinner from the full child list each time the payments node changes.
     */
    private final ValueEventListener mCardInfoListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            // A missing node leaves the spinner exactly as it was.
            if (!dataSnapshot.exists())
                return;

            // Children that fail to convert to CardInfo come back null and are skipped, so a node
            // with three children where one is unreadable gives two cards plus the appended entry.
            List<CardInfo> listItem = new ArrayList<>();
            for (DataSnapshot ds : dataSnapshot.getChildren()) {
                CardInfo card = DataUtils.getValue(ds, CardInfo.class);
                if (card != null)
                    listItem.add(card);
            }

            // append an empty card info entry at the end of the list
            listItem.add(new CardInfo());

            CardInfoSpinnerAdapter cardInfoSpinnerAdapter = new CardInfoSpinnerAdapter(getActivity(), listItem);
            mSelectCardSpinner.setAdapter(cardInfoSpinnerAdapter);
            mSelectCardSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            Timber.e(databaseError.getMessage());
        }
    };

    /**
     * Without a user in the arguments the dialog opens in selection mode.
     */
    public static PaymentDialogFragment newInstance(@NonNull Bounty bounty) {
        Bundle bundle = new Bundle();
        PaymentDialogFragment paymentDialogFragment = new PaymentDialogFragment();
        BundleUtil.addBountyToBundle(bundle, bounty);
        paymentDialogFragment.setArguments(bundle);
        return paymentDialogFragment;
    }

    /**
     * With a user in the arguments the dialog opens in confirmation mode, with that user as the
     * receiver.
     */
    public static PaymentDialogFragment newInstance(@NonNull User user, @NonNull Bounty bounty) {
        Bundle bundle = new Bundle();
        PaymentDialogFragment paymentDialogFragment = new PaymentDialogFragment();
        BundleUtil.addBountyToBundle(bundle, bounty);
        BundleUtil.addUserToBundle(bundle, user);
        paymentDialogFragment.setArguments(bundle);
        return paymentDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBounty = BundleUtil.getBountyFromBundle(getArguments());

        // The user read from the arguments is the receiver to pay, despite the variable name.
        User payer = BundleUtil.getUserFromBundle(getArguments());
        if (payer != null)
            mPaymentReceivers.add(payer);

        mIsPartOfACompany = OpManager.isPartOfCompany();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built here, so setupDialogMode runs before onResume and mCardInfoRef is
        // already set when the listener is attached.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        ViewUtils.removeTitle(dialog);

        View view = View.inflate(getContext(), R.layout.dialog_fragment_payment, null);
        dialog.setContentView(view);

        mSelectReceiversLayout = view.findViewById(R.id.payment_contact_picker_layout);
        mConfirmReceiverLayout = view.findViewById(R.id.confirm_user_layout);

        mSelectReceiversRV = view.findViewById(R.id.payment_contact_picker);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mAvatarImage = view.findViewById(R.id.image);
        mUsernameTxt = view.findViewById(R.id.username);
        mAmount = view.findViewById(R.id.payment_amount);

        mSelectCardSpinner = view.findViewById(R.id.payment_card_spinner);
        mEmptyLayout = view.findViewById(R.id.empty_layout);

        mConfirmReceiversBtn = view.findViewById(R.id.confirm_receivers_btn);

        // In confirmation mode mSelectedPayoutCandidates is empty, so this goes straight to pay()
        // with the user from the arguments; in multiple mode the button stays disabled until a row
        // is checked.
        mConfirmReceiversBtn.setOnClickListener(v ->
            requestPaymentConfirmation(mSelectedPayoutCandidates));


        mTitleTv = view.findViewById(R.id.payment_topbar_title);

        view.findViewById(R.id.payment_dismiss_dialog).setOnClickListener(v -> dismiss());

        // Must run after every view above is looked up, because both modes write to these views.
        setupDialogMode();

        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with onResume so the card listener is registered only while the fragment is
        // resumed.
        if (mCardInfoRef != null)
            mCardInfoRef.removeEventListener(mCardInfoListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mCardInfoRef != null)
            mCardInfoRef.addValueEventListener(mCardInfoListener);

        ViewUtils.setDialogSize(this, 0.95, 0.9);
    }

    /**
     * Runs once per finished asynchronous load; with one expected response, the first call hides
     * the progress bar.
     */
    private void onNewResultsIn() {
        int nbOfFinishedCalls = mProcessedResults.incrementAndGet();
        if (nbOfFinishedCalls >= mExpectedNbOfResponses) {
            showProgress(false);
        }
        // The adapter shares PayoutSet's list, so rows added by the callback appear only after
        // this notify.
        mPayoutListAdapter.notifyDataSetChanged();
        showEmptyList(mPayoutListAdapter.getItemCount() == 0);
    }

    /**
     * Returns true only when the payment call returned without a ValidationException; an empty
     * receiver list does nothing and returns false.
     */
    private boolean pay() {
        if (mPaymentReceivers.isEmpty())
            return false;

        try {
            // The full bounty reward is passed together with the whole receiver list in one call.
            Services.get().getBountyService().payBounty(mBounty, mBounty.getReward(), mPaymentReceivers);

            // The listener gets the fragment's own receiver list, and it runs before the dialog is
            // dismissed.
            if (mPaymentDoneListener != null)
                mPaymentDoneListener.onPaymentDone(mPaymentReceivers);
            dismiss();
            return true;
        } catch (BaseService.ValidationException ex) {
            // On a validation failure the dialog stays open and false is returned, so the caller
            // shows no success message.
            AppUtil.handle(ex);
        }

        return false;
    }

    /**
     * An empty list means the receivers are already set (confirmation mode), so payment happens
     * without a second dialog.
     */
    private void requestPaymentConfirmation(List<User> receivers) {
        if (receivers.isEmpty()) {
            pay();
            return;
        }

        // create a receiver string
        List<String> receiversString = new ArrayList<>();
        for (User receiver : receivers) {
            User user = User.ensureUser(receiver);
            receiversString.add(user.getName());
        }

        // For example, receivers named Ann, Bo and Cy give the text "Ann and Bo and Cy".
        String receiversStringMerged = TextUtils.join(" and ", receiversString);

        // Cancelling this dialog also dismisses the payment fragment, not just the confirmation.
        new MaterialDialog.Builder(getContext())
            .content(getString(R.string.lbl_payout_via_payroll_confirmation,
                receiversStringMerged,
                CurrencyUtils.formatReward(getContext(), mBounty.getReward())))
            .positiveText(R.string.lbl_confirm)
            .onPositive((dialog, which) -> {
                // Receivers replace any left from an earlier failed pay().
                mPaymentReceivers.clear();
                mPaymentReceivers.addAll(receivers);
                // The success message needs the host activity to be a BaseActivity; any other host
                // makes this cast throw ClassCastException.
                if (pay()) {
                    ((BaseActivity) getActivity()).showMessage(
                        getString(R.string.user_will_receive_the_payment,
                            receiversStringMerged,
                            CurrencyUtils.formatReward(getContext(), mBounty.getReward()))
                        , 0);
                }
            })
            .negativeText(R.string.cancel)
            .onNegative((dialog, which) -> dismiss())
            .build().show();
    }

    private void setupDialogMode() {
        // The receiver list is filled only in onCreate, so the mode is fixed by the arguments.
        boolean modeSelect = mPaymentReceivers.isEmpty();
        mSelectReceiversLayout.setVisibility(modeSelect ? View.VISIBLE : View.GONE);
        mConfirmReceiverLayout.setVisibility(modeSelect ? View.GONE : View.VISIBLE);

        if (modeSelect)
            mTitleTv.setText(
                    getString(
                          R.string.payment_title_pay_amount_to,
                          CurrencyUtils.formatReward(getContext(), mBounty.getReward())));
        else
            mTitleTv.setText(getString(R.string.payment_title_pay_to));

        // The placeholder avatar is set first; confirmation mode then replaces it with the
        // receiver's picture.
        mAvatarImage.setImageResource(IconsUtils.getIcUnknownAvatar());

        if (modeSelect) {
            setupRecyclerView();
        } else
            setupPaymentConfirmation();
    }

    private void setupPaymentConfirmation() {
        // Only the first receiver is displayed; in this mode the list holds exactly the one user
        // from the arguments.
        ViewUtils.populateUser(mPaymentReceivers.get(0), mUsernameTxt, mAvatarImage);

        mAmount.setText(CurrencyUtils.formatReward(getContext(), mBounty.getReward()));

        // Company members get no card spinner, so mCardInfoRef stays null.
        if (!mIsPartOfACompany) {
            mCardInfoRef = Services.get().getUserService().getMyUserPaymentsRef();
        }

        mConfirmReceiversBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Builds selection mode: claims go in synchronously, then the candidate call adds more rows
     * and ends the progress state.
     */
    private void setupRecyclerView() {
        boolean isMultipleSelection;

        showProgress(true);
        // Reset so that the count matches only the call started below.
        mProcessedResults.set(0);

        // Add the claims of the bounty (synchronous)
        PayoutSet payoutSet = new PayoutSet();
        payoutSet.addBounty(mBounty);
        mPayoutListAdapter = new PayoutListAdapter(payoutSet.getPayoutList());
        mSelectReceiversRV.setAdapter(mPayoutListAdapter);

        // PARTICIPANT bounties let several users be paid together, and the confirm button starts
        // disabled until at least one is checked.
        if (mBounty.getReceiver() == Bounty.Terms.RewardReceiver.PARTICIPANT) {
            isMultipleSelection = true;
            mPayoutListAdapter.setMultipleSelection(true);
            // show the multiple selection confirm button
            mConfirmReceiversBtn.setVisibility(View.VISIBLE);
            mConfirmReceiversBtn.setEnabled(false);
        } else {
            // In single mode, tapping a row starts confirmation directly, so the shared confirm
            // button is hidden.
            isMultipleSelection = false;
            mPayoutListAdapter.setMultipleSelection(false);
            // hide the multiple selection confirm button
            mConfirmReceiversBtn.setVisibility(View.GONE);
            mConfirmReceiversBtn.setEnabled(false);
        }

        // Load the payee candidates (asynchronous)
        mExpectedNbOfResponses = 1;
        // Must be set before this call so the callback's count has the correct target.
        Services.get().getBountyService().listPayeeCandidates(mBounty.getId(), result -> {
            // A result without data or users adds nothing, but onNewResultsIn still runs, so the
            // progress bar hides and the empty state can show.
            if (result.hasData() && result.getData().getUsers() != null) {
                for (PayeeCandidate payeeCandidate : result.getData().getUsers()) {
                    payoutSet.addCandidate(payeeCandidate);
                }
            }

            // Candidates whose user id is already in the list, such as a claimant, are dropped by
            // PayoutSet, so the earlier entry stays.
            onNewResultsIn();
        });

        // isMultipleSelection is captured here, so the mode chosen above fixes how every later tap
        // is handled.
        mPayoutListAdapter.setUserActionListener(payeeCandidate -> {
            if (!isMultipleSelection)
                requestPaymentConfirmation(Collections.singletonList(payeeCandidate.getUser()));
            else {
                // The adapter flips the checked flag before calling this listener, so isChecked is
                // the new state.
                if (payeeCandidate.isChecked())
                    mSelectedPayoutCandidates.add(payeeCandidate.getUser());
                else
                    mSelectedPayoutCandidates.remove(payeeCandidate.getUser());
                // The button is enabled exactly while at least one user is checked.
                mConfirmReceiversBtn.setEnabled(!mSelectedPayoutCandidates.isEmpty());
            }
        });
    }

    /**
     * When the list is empty the empty layout is filled, and its subtitle depends on whether the
     * user belongs to a company; otherwise it is hidden.
     */
    private void showEmptyList(boolean empty) {
        if (empty) {
            mEmptyLayout.populateEmptyListLayout(
                R.drawable.es_no_results, -1, mIsPartOfACompany ?
                    R.string.empty_state_pay_to_company_subtitle :
                    R.string.empty_state_pay_to_subtitle,
                false);

            // The empty layout's button is hidden for any bounty that is not ACTIVE.
            if (mBounty != null && mBounty.getStateAsEnum() != Bounty.BountyState.ACTIVE){
                mEmptyLayout.findViewById(R.id.button).setVisibility(View.GONE);
            }
        } else
            mEmptyLayout.setVisibility(View.GONE);
    }

    /**
     * The progress bar and the list are never visible at the same time.
     */
    private void showProgress(boolean show) {
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        mSelectReceiversRV.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public void setPaymentDoneListener(@Nullable OnPaymentDoneListener paymentDoneListener) {
        mPaymentDoneListener = paymentDoneListener;
    }

    /**
     * Called after a successful payment, with the users who were paid.
     */
    public interface OnPaymentDoneListener {
        void onPaymentDone(List<User> payers);
    }
}
