/*
 * Shows a dialog for spending stars or a rating on a bounty or a bounty response, or for endorsing
 * a user. The static show overloads put the target, a RatingMode and a RateSystem into the
 * fragment arguments. onCreateDialog reads these back and shows or hides parts of the layout to
 * match. In star mode it also subscribes to the user's account, so the three star rows show how
 * many stars are left. Tapping a row toggles mSelectedCurrency and repaints the rows. Submit then
 * posts an endorsement comment directly or passes the comment and points to DialogActionListener.
 * The account subscription is removed in onDestroyView.
 */
package co.fenlafen.android.bounty;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Account;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.Comment;
import co.fenlafen.android.model.PointCurrency;
import co.fenlafen.android.model.Points;
import co.fenlafen.android.model.Rating;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.model.User;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.BaseDialogFragment;
import co.fenlafen.android.ui.ResCache;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.PointsUtils;
import co.fenlafen.android.util.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class RateDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Called only for bounty and response ratings. It gets the comment text, the constant 1 as the
     * rating value, and Points holding the account's whole available amount of the selected
     * currency.
     */
    public interface DialogActionListener {
        void onRateClicked(String comment, int ratingValuePoint, Points points);
    }

    /**
     * Argument keys that onCreateDialog and onClick read back.
     */
    private static final String RATING_MODE = "RATING_MODE";
    private static final String REF_ITEM_ID = "REF_ITEM_ID";
    private static final String RATING_SYSTEM = "RATING_SYSTEM";

    /**
     * Never set by the user-endorsement overloads, which submit through the user service instead.
     */
    protected DialogActionListener dialogActionListener;
    /**
     * Null means no row is selected. In GIVE_RATINGS it is fixed to RATING at creation; in
     * GIVE_STARS it is toggled by the star rows.
     */
    private PointCurrency mSelectedCurrency;

    private RatingBar mRateUserRatingBar;
    private EditText mRateComment;
    private User mUserToEndorse;

    /**
     * Filled from accountListener, so it stays null until the first snapshot arrives or when
     * GIVE_RATINGS never subscribes.
     */
    private Account mAccount;
    private int mRateSystem;
    private int mMode;
    private View mContentView;
    private DatabaseReference mAccountRef;

    protected ResCache res;

    /**
     * Snapshots that do not exist are ignored and keep the previous account. The context check
     * skips repainting once the fragment has been detached.
     */
    private final ValueEventListener accountListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
                mAccount = DataUtils.getValue(dataSnapshot, Account.class);

                if (getContext() != null) {
                    refreshRatings();
                }
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            AppUtil.onFirebaseDataError("Cannot access account", databaseError);
        }
    };

    /**
     * Bounty and response ratings default to GIVE_STARS; user endorsements default to
     * GIVE_RATINGS.
     */
    public static void show(BaseActivity activity, Bounty bounty, DialogActionListener listener) {
        show(activity, bounty, listener, RateSystem.GIVE_STARS);
    }

    public static void show(BaseActivity activity,
                            Bounty bounty,
                            DialogActionListener listener,
                            @RateSystem int rateSystem) {
        RateDialogFragment rateDialog = new RateDialogFragment();
        Bundle arguments = BundleUtil.bountyToBundle(bounty);
        arguments.putInt(RATING_MODE, RatingMode.RATE_BOUNTY);
        arguments.putInt(RATING_SYSTEM, rateSystem);
        rateDialog.setArguments(arguments);
        rateDialog.setDialogActionListener(listener);
        rateDialog.show(activity.getSupportFragmentManager(), "rate_dialog_fragment");
    }

    public static void show(BaseActivity activity, BountyResponse response, DialogActionListener listener) {
        show(activity, response, listener, RateSystem.GIVE_STARS);
    }

    public static void show(BaseActivity activity,
                            BountyResponse response,
                            DialogActionListener listener,
                            @RateSystem int rateSystem) {

        RateDialogFragment rateDialog = new RateDialogFragment();
        Bundle arguments = new Bundle();
        BundleUtil.addBountyResponseToBundle(arguments, response);
        arguments.putInt(RATING_MODE, RatingMode.RATE_RESPONSE);
        arguments.putInt(RATING_SYSTEM, rateSystem);
        rateDialog.setArguments(arguments);
        rateDialog.setDialogActionListener(listener);
        rateDialog.show(activity.getSupportFragmentManager(), "rate_dialog_fragment");
    }

    public static void show(BaseActivity activity, @NonNull User user) {
        show(activity, user, RateSystem.GIVE_RATINGS);
    }

    public static void show(BaseActivity activity, @NonNull User user, @RateSystem int rateSystem) {
        show(activity, user, null, rateSystem);
    }

    public static void show(BaseActivity activity, @NonNull User user, String itemId) {
        show(activity, user, itemId, RateSystem.GIVE_RATINGS);
    }

    /**
     * itemId may be null; it is stored under REF_ITEM_ID and later copied onto the comment as its
     * referenced bounty id.
     */
    public static void show(BaseActivity activity,
                            @NonNull User user,
                            String itemId,
                            @RateSystem int rateSystem) {

        RateDialogFragment rateDialog = new RateDialogFragment();
        Bundle arguments = new Bundle();
        BundleUtil.addUserToBundle(arguments, user);
        arguments.putInt(RATING_MODE, RatingMode.ENDORSE_USER);
        arguments.putInt(RATING_SYSTEM, rateSystem);
        arguments.putString(REF_ITEM_ID, itemId);
        rateDialog.setArguments(arguments);
        rateDialog.show(activity.getSupportFragmentManager(), "rate_dialog_fragment");
    }

    /**
     * Tapping the selected row again clears the selection. With STAR selected, tapping STAR gives
     * null, while tapping STAR2 gives STAR2.
     */
    private void updateSelectedRating(PointCurrency currency) {
        mSelectedCurrency = (mSelectedCurrency == currency)
                ? null
                : currency;
        refreshRatings();
    }

    private void refreshRatings() {
        // setupRatings needs a context for ContextCompat.getColor and getString.
        if (getContext() == null)
            return;

        setupRatings(1);
        setupRatings(2);
        setupRatings(3);
    }

    /**
     * Null or empty text becomes "". StringUtils.abbreviate caps the result at 60 characters,
     * ellipsis included.
     */
    private void setRateText(TextView tv, String text) {
        if (TextUtils.isEmpty(text))
            text = "";
        tv.setText(StringUtils.abbreviate(text, 60));
    }

    private void setupRatings(int nbRatingStars) {
        // STAR maps to the first row and STAR2 to the second; any other currency returned for the
        // count maps to the third row.
        PointCurrency currency = PointCurrency.getStars(nbRatingStars);
        View ratingLayout;
        switch (currency) {
            case STAR:
                ratingLayout = mContentView.findViewById(R.id.rate_dialog_item_1);
                break;
            case STAR2:
                ratingLayout = mContentView.findViewById(R.id.rate_dialog_item_2);
                break;
            default:
                ratingLayout = mContentView.findViewById(R.id.rate_dialog_item_3);
        }

        int availableRating = PointsUtils.getPointsAmount(mAccount, currency);

        Timber.d("SetupRatings: %d stars, %d available", nbRatingStars, availableRating);

        // The selected row gets a green background with a white star tint and white text; other
        // rows are transparent with a green tint and dimmed black text.
        boolean selectedRating = mSelectedCurrency == currency;
        int bgColor = selectedRating
                ? R.color.edge_green
                : R.color.transparent;

        ratingLayout.setBackgroundColor(ContextCompat.getColor(getContext(), bgColor));
        // Each refresh replaces the row's click listener, so a row only ever has the one set last.
        ratingLayout.setOnClickListener(v -> updateSelectedRating(currency));

        RatingBar ratingBar = ratingLayout.findViewById(R.id.rate_dialog_rating_bar);
        ratingBar.setNumStars(nbRatingStars);
        // The bar is filled only when at least one is available. For example, the two-star row
        // with 0 available shows two empty stars.
        ratingBar.setRating(availableRating > 0 ? nbRatingStars : 0);

        if (availableRating > 0) {
            // Clearing the tint list before setTint keeps an earlier tint list from overriding the
            // new colour. Rows with nothing available keep the drawable's existing tint.
            DrawableCompat.setTintList(ratingBar.getProgressDrawable(), null);
            DrawableCompat.setTint(ratingBar.getProgressDrawable(),
                    selectedRating
                            ? res.mColorWhite
                            : res.mEdgeGreenColor);
        }

        TextView nbVotes = ratingLayout.findViewById(R.id.rate_dialog_nb_of_votes);
        // Negative amounts are shown as 0.
        nbVotes.setText(getString(R.string.multiplier, Math.max(availableRating, 0)));
        nbVotes.setTextColor(ContextCompat.getColor(getContext(),
                                                    selectedRating
                                                            ? R.color.color_white
                                                            : R.color.color_black_70op));
    }

    /**
     * Cancel and a completed rating both fall through to dismiss at the end. Returns inside the
     * submit branch keep the dialog open, and unknown ids return without dismissing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rate_cancel_btn:
                break;
            case R.id.rate_submit_btn:
                if (mSelectedCurrency == null) {
                    Salute.info(getContext(), R.string.lbl_give_a_rating, Toast.LENGTH_SHORT).show();
                    return;
                }
                // In GIVE_RATINGS the amount is the user rating bar's whole-star value; otherwise
                // it is the selected currency's multiplier. An untouched bar gives 0, which only
                // shows the prompt.
                if (mMode == RatingMode.ENDORSE_USER) {
                    int ratingAmount = mRateSystem == RateSystem.GIVE_RATINGS
                            ? (int) mRateUserRatingBar.getRating()
                            : mSelectedCurrency.multiplier();

                    if (ratingAmount == 0) {
                        Salute.info(getContext(), R.string.lbl_give_a_rating, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The comment carries the entered text, the current identity mode, a reward of
                    // ratingAmount in the selected currency, and the optional referenced item id.
                    Comment comment = Comment.newComment(mRateComment.getText().toString(),
                            OpManager.getRealIdentityMode());
                    comment.setReward(Reward.valueOf(new Points(ratingAmount, mSelectedCurrency)));
                    comment.setRefBountyId(getArguments().getString(REF_ITEM_ID));

                    Services.get().getUserService().addComment(mUserToEndorse, comment);

                    // Either dismissing the thanks dialog or pressing OK dismisses this dialog.
                    // The return below skips the final dismiss, so this dialog stays behind the
                    // thanks dialog until it closes.
                    MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                            .title(R.string.endorse_thanks_title)
                            .content(getActivity()
                                             .getString(R.string.endorse_thanks_body,
                                                        mUserToEndorse.getName()))
                            .positiveText(android.R.string.ok)
                            .dismissListener(dialog -> dismiss())
                            .onPositive((dialog, which) -> dismiss())
                            .build();
                    materialDialog.show();
                    return;
                } else {
                    // All available points of the selected currency are offered, not a chosen part
                    // of them.
                    int availableRating = PointsUtils.getPointsAmount(mAccount, mSelectedCurrency);
                    Points requestedPoints = new Points(availableRating, mSelectedCurrency);

                    // The empty-balance check applies only to GIVE_STARS. The plural form and its
                    // count come from the currency's multiplier.
                    if (mRateSystem == RateSystem.GIVE_STARS && availableRating <= 0) {
                        int multiplier = mSelectedCurrency.multiplier();
                        Salute.warn(getContext(),
                                getResources().getQuantityString(R.plurals.warning_no_stars_left,
                                        multiplier,
                                        multiplier), Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }

                    // dialogActionListener is null if the fragment was recreated by the system,
                    // since it is not saved in the arguments; the call is skipped then.
                    if (dialogActionListener != null) {
                        dialogActionListener.onRateClicked(mRateComment.getText().toString(),
                                1,
                                requestedPoints);
                    }
                }
                // Reaching here after a successful rating dismisses the dialog.
                break;
            default:
                return;
        }
        dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Creates res before any row painting, because setupRatings reads its colours. Inflates
        // the content before any findViewById call.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        ViewUtils.removeTitle(dialog);
        ViewUtils.setDialogSoftInputMode(dialog, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        res = new ResCache(getContext());

        mContentView = View.inflate(getContext(), R.layout.dialog_fragment_rate, null);
        dialog.setContentView(mContentView);

        // Missing arguments fall back to RATE_BOUNTY. The rate system then defaults to
        // GIVE_RATINGS for endorsements and GIVE_STARS otherwise.
        mMode = getArguments().getInt(RATING_MODE, RatingMode.RATE_BOUNTY);
        mRateSystem = getArguments().getInt(RATING_SYSTEM, (mMode == RatingMode.ENDORSE_USER)
                ? RateSystem.GIVE_RATINGS
                : RateSystem.GIVE_STARS);

        TextView title = mContentView.findViewById(R.id.rate_dialog_title);
        TextView subtitle = mContentView.findViewById(R.id.rate_dialog_subtitle);
        mRateUserRatingBar = mContentView.findViewById(R.id.rate_rating_bar);
        mRateComment = mContentView.findViewById(R.id.rate_comment);

        mContentView.findViewById(R.id.rate_cancel_btn).setOnClickListener(this);
        mContentView.findViewById(R.id.rate_submit_btn).setOnClickListener(this);

        // Bounty and response modes hide the user header and show the item's text; endorsement
        // mode hides the item text and shows the user's name and picture.
        if (mMode != RatingMode.ENDORSE_USER) {
            mContentView.findViewById(R.id.rate_user_description_container).setVisibility(View.GONE);
            title.setText(R.string.lbl_give_a_rating);
            ViewUtils.setupResponseInTextView(mContentView.findViewById(R.id.rate_rectangle_tv),
                    null);
            TextView rateTextTv = mContentView.findViewById(R.id.rate_text_tv);
            String title2text;
            Rating rating;
            if (mMode == RatingMode.RATE_RESPONSE) {
                BountyResponse bountyResponse = BundleUtil.getBountyResponseFromBundle(getArguments());
                rating = bountyResponse.getRating();
                title2text = bountyResponse.getNote();
            } else {
                    Bounty bounty = BundleUtil.getBountyFromBundle(getArguments());
                    rating = bounty.getRating();
                    title2text = DataUtils.getBountyDescription(bounty);
            }
            setRateText(rateTextTv, title2text);
            int starPointsValue =   PointsUtils.getEffectiveStarPointsValue(rating, null);

            // The subtitle appears only when the item's effective star value exceeds
            // PointsUtils.DEFAULT_STAR_POINTS_VALUE; at or below it the subtitle is hidden.
            if (starPointsValue > PointsUtils.DEFAULT_STAR_POINTS_VALUE) {
                subtitle.setText(getString(R.string.lbl_it_is_frm_times_more, starPointsValue));
            } else {
                subtitle.setVisibility(View.GONE);
            }
        }
        else {
            mContentView.findViewById(R.id.rate_item_description_container).setVisibility(View.GONE);
            subtitle.setVisibility(View.GONE);
            title.setText(R.string.lbl_offer_endorsement_to);
            mUserToEndorse = BundleUtil.getUserFromBundle(getArguments());
            ImageView profileIv = mContentView.findViewById(R.id.rate_user_picture);
            TextView profileNameTv = mContentView.findViewById(R.id.rate_user_name);
            ViewUtils.populateUser(mUserToEndorse, profileNameTv, profileIv);
        }

        // GIVE_STARS hides the user rating bar, subscribes to the account and paints the rows at
        // once; they repaint when account data arrives. GIVE_RATINGS hides the star rows and
        // preselects RATING so submit passes its empty-selection check. Any other value hides
        // neither section and selects nothing.
        switch (mRateSystem) {
            case RateSystem.GIVE_STARS:
                mContentView.findViewById(R.id.rate_give_rating_content).setVisibility(View.GONE);
                mAccountRef = Services.get().getUserService().getMyAccountRef();
                mAccountRef.addValueEventListener(accountListener);
                refreshRatings();
                break;
            case RateSystem.GIVE_RATINGS:
                mContentView.findViewById(R.id.rate_give_stars_content).setVisibility(View.GONE);
                mSelectedCurrency = PointCurrency.RATING;
                break;
        }

        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mAccountRef is set only in GIVE_STARS, so other modes have nothing to remove.
        if (mAccountRef != null)
            mAccountRef.removeEventListener(accountListener);
    }

    public void setDialogActionListener(DialogActionListener dialogActionListener) {
        this.dialogActionListener = dialogActionListener;
    }

    /**
     * Source-retention int constants, stored in the arguments under RATING_MODE.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RatingMode {
        int RATE_BOUNTY   = 0;
        int RATE_RESPONSE = 1;
        int ENDORSE_USER  = 2;
    }

    /**
     * Source-retention int constants, stored in the arguments under RATING_SYSTEM.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RateSystem {
        int GIVE_STARS    = 0;
        int GIVE_RATINGS  = 1;
    }

}
