/*
 * Lets the user re-offer an existing bounty's reward as a new draft bounty, splitting the original
 * amount between a share the user keeps and the amount passed on. onCreate reads the bounty from
 * the intent extras and hands it to onBounty, which derives the original amount, currency and
 * recommended fee, fills both masked fields and only then installs the two text listeners. Each
 * listener clamps its own field to the range from zero to the original amount, writes the
 * complement into the other field and refreshes the amount shown by RebountyHolder. Continue
 * builds the bounty with createRebounty and submits it, while back and the home button submit it
 * only when isPristineRebounty reports the share as edited.
 */
package co.fenlafen.android.bounty;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import co.fenlafen.android.R;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Currency;
import co.fenlafen.android.model.Money;
import co.fenlafen.android.model.PointCurrency;
import co.fenlafen.android.model.Points;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.tutors.TutorialListener;
import co.fenlafen.android.tutors.Tutors;
import co.fenlafen.android.tutors.TutorsBuilder;
import co.fenlafen.android.ui.AuthorPref;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.MaskedEditText;
import co.fenlafen.android.ui.ResCache;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.CurrencyUtils;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.PointsUtils;
import co.fenlafen.android.util.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.math.BigDecimal;

import timber.log.Timber;

public class RebountyActivity extends BaseActivity {
    /**
     * Bounty being rebountied; null until onBounty runs, and createRebounty returns null while it
     * is.
     */
    @Nullable
    private Bounty mOriginalBounty;

    /**
     * Money amount of the original reward and the upper bound for both fields; it stays zero when
     * the original reward has no money part.
     */
    private BigDecimal mOriginalBountyAmount = BigDecimal.ZERO;
    /**
     * Fee from CurrencyUtils for the original reward; it is prefilled into the share field and
     * used by isPristineRebounty.
     */
    private BigDecimal mRecommendedFee = BigDecimal.ZERO;
    /**
     * Amount the user keeps. onBounty resets it to zero even though the share field then shows the
     * recommended fee, so an untouched screen counts as pristine.
     */
    private BigDecimal mMyShareValue = BigDecimal.ZERO;
    /**
     * Amount the new bounty offers; each listener keeps it equal to the original amount minus the
     * share.
     */
    private BigDecimal mRebountyValue = BigDecimal.ZERO;
    /**
     * Currency of the new money reward, taken from the original or, when that has none, from the
     * user's settings.
     */
    private Currency mCurrency;

    private RebountyHolder mRebountyHolder;

    private TextView mContinueView;
    private MaskedEditText mMyShareEditText;
    private MaskedEditText mReBountyAmountEditText;
    private RelativeLayout mBountyAmountContainer;
    private RelativeLayout mMyShareContainer;
    /**
     * Packs the bounty into the extras that onCreate reads back with getBountyFromBundle; a null
     * context starts nothing.
     */
    public static void startActivity(Context context, @NonNull Bounty bounty) {
        if (context != null) {
            Intent intent = new Intent(context, RebountyActivity.class);
            intent.putExtras(BundleUtil.bountyToBundle(bounty));
            context.startActivity(intent);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the superclass handles back, using the values still held in the fields, so
        // leaving by back can store a draft.
        saveDraft();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rebounty);
        initActionBar(true, true);
        setScreenTitle(R.string.lbl_re_bounty);

        // Without a bounty in the extras there is nothing to split, so the screen logs and
        // finishes before any view is looked up.
        Bounty bounty = BundleUtil.getBountyFromBundle(getIntent().getExtras());
        if (bounty == null) {
            Timber.e("Missing required bounty id");
            smartFinish();
            return;
        }

        mContinueView = findViewById(R.id.rebounty_continue);
        mMyShareEditText = findViewById(R.id.rebounty_share);
        mReBountyAmountEditText = findViewById(R.id.rebounty_amount);
        mBountyAmountContainer = findViewById(R.id.bounty_amount_container);
        mMyShareContainer = findViewById(R.id.my_share_container);

        // One listener instance serves both fields, since it keeps only the two colours.
        ColorFocusListener colorFocusListener = new ColorFocusListener(this);
        mMyShareEditText.setOnFocusChangeListener(colorFocusListener);
        mReBountyAmountEditText.setOnFocusChangeListener(colorFocusListener);
        mContinueView.setOnClickListener(v -> handleRebounty());
        // Inputs and Continue stay disabled until onBounty has an amount to split.
        enableRebounty(false);

        View containerView = findViewById(R.id.bounty_container);
        ViewGroup contentView = findViewById(android.R.id.content);

        // The holder draws the preview card of the new bounty inside bounty_container.
        mRebountyHolder = new RebountyHolder(this, new ResCache(this), containerView, contentView);

        // Binds the bounty from the intent at once, so the fields hold values before the user can
        // type.
        onBounty(bounty);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button saves a draft just as back does.
        if (item.getItemId() == android.R.id.home) {
            saveDraft();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onUserData(@NonNull UserData userData) {
        // Two-step tutorial. After a delay, the first step highlights the amount container, and
        // its button opens a second step over the share container that has no button. Dismissing
        // either step records the tutorial as completed. Tapping the highlighted area only
        // dismisses the step, focuses the share field and keeps the keyboard visible.
        if (ViewUtils.shouldShowTutorial(userData, mOriginalBounty)) {

            /*
            Build first tutorial instance
             */
            Tutors tutorsFirst = new TutorsBuilder().build();

            /*
            Create listener for tutorial dialogs
             */
            TutorialListener tutorialDlgListener = new TutorialListener() {
                @Override
                public void onButtonClicked() {
                    // The second step is built only when the first step's button is pressed.
                    Tutors tutorsSecond = new TutorsBuilder().showButton(false).build();

                    TutorialListener tutorialSecondDlgListener = new TutorialListener() {
                        @Override
                        public void onButtonClicked() {
                        }

                        @Override
                        public void onDismissClicked() {
                            tutorsSecond.dismiss();
                            Services.get().getUserService().saveTutorialCompleted();
                        }

                        @Override
                        public void onHighlightedAreaPressed(boolean forward) {
                            tutorsSecond.dismiss();
                            mMyShareEditText.requestFocus();
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    };

                    tutorsSecond.setListener(tutorialSecondDlgListener);
                    // The first step is dismissed before the second is shown, so only one overlay
                    // is on screen.
                    tutorsFirst.dismiss();
                    tutorsSecond.show(getSupportFragmentManager(), mMyShareContainer,
                            getString(R.string.tutorial_my_share_msg));
                }

                @Override
                public void onDismissClicked() {

                    tutorsFirst.dismiss();
                    Services.get().getUserService().saveTutorialCompleted();
                }

                @Override
                public void onHighlightedAreaPressed(boolean forward) {
                    tutorsFirst.dismiss();
                    mMyShareEditText.requestFocus();
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            };

            tutorsFirst.setListener(tutorialDlgListener);
            /*
            Show tutorial dialogs
             */
            new Handler().postDelayed(() -> {
                // Runs 400 ms later on the looper of the thread that called onUserData; the share
                // field takes focus before the first step appears.
                mMyShareEditText.requestFocus();
                tutorsFirst.show(getSupportFragmentManager(), mBountyAmountContainer,
                        getString(R.string.tutorial_rebounty_shares_msg));
            }, 400L);
        }
    }
    /**
     * Toggles Continue and both inputs together, so the user can never edit while submission is
     * blocked, or the reverse.
     */
    private void enableRebounty(boolean enabled) {
        mContinueView.setEnabled(enabled);
        mMyShareEditText.setEnabled(enabled);
        mReBountyAmountEditText.setEnabled(enabled);
    }
    /**
     * Parses the unmasked text and clamps it into the min–max range; text that is not a number
     * falls back to minValue. With min 0 and max 100, "150" gives 100 and an empty field gives 0.
     */
    private BigDecimal getValue(@NonNull MaskedEditText editText, BigDecimal minValue, BigDecimal maxValue) {
        BigDecimal editValue;
        try {
            editValue = new BigDecimal(editText.getText(true).toString());
        } catch (NumberFormatException e) {
            Timber.e(e, "Could not parse double");
            editValue = minValue;
        }

        BigDecimal ret = editValue;
        if (maxValue != null && ret.compareTo(maxValue) > 0) {
            ret = maxValue;
        }
        if (minValue != null && ret.compareTo(minValue) < 0) {
            ret = minValue;
        }
        return ret;
    }
    /**
     * Pristine means the share was never set or still equals zero or the recommended fee.
     * BigDecimal.equals also compares scale, so 10 and 10.00 count as different values here.
     */
    private boolean isPristineRebounty() {
        return mMyShareValue == null
                || mMyShareValue.equals(BigDecimal.ZERO) || mMyShareValue.equals(mRecommendedFee);
    }
    /**
     * Mask shared by both fields. It wraps five digits in the USD format for USD and CAD, in the
     * EUR format for EUR, or in a generic format carrying the currency string for other
     * currencies. It is bare digits for NONE or when the reward has no money.
     */
    @NonNull
    private String getInputMask(@NonNull Bounty pBounty) {
        if (pBounty.getReward() != null && pBounty.getReward().hasMoney()) {
            switch (pBounty.getReward().getMoney().getCurrencyAsEnum()) {
                case USD:
                case CAD:
                    return getString(R.string.format_usd, "99999");

                case EUR:
                    return getString(R.string.format_eur, "99999");

                case NONE:
                    return "99999";

                default:
                    return getString(R.string.format_any, "99999", pBounty.getReward().getMoney().getCurrency());
            }
        }
        return "99999";
    }
    /**
     * Builds an unsaved draft that points back at the original and copies its type and
     * description. The reward takes the kinds present in the original, each set to the current
     * rebounty value.
     */
    private Bounty createRebounty() {
        if (mOriginalBounty == null) {
            return null;
        }
        Bounty newBounty = new Bounty();
        newBounty.setOriginBounty(mOriginalBounty.asOriginForRebounty());

        newBounty.setType(mOriginalBounty.getType());
        // Always a draft here; handleRebounty and saveDraft submit this same object.
        newBounty.setState(Bounty.BountyState.DRAFT.name());
        // Like a card made on the create screen, it takes the identity mode of the settings, from
        // which createBounty sets its creator.
        newBounty.setIdentityMode(OpManager.getIdentityMode());

        Reward reward = new Reward();
        // An original without a reward gives a rebounty without one.
        Reward originalReward = mOriginalBounty.getReward() != null ? mOriginalBounty.getReward() : reward;
        // The money part uses the current split value in the chosen currency, not the original
        // amount.
        if (originalReward.hasMoney()) {
            reward.setMoney(new Money(mRebountyValue, mCurrency));
        }
        if (originalReward.hasPoints()) {
            // Points are whole numbers, so the value is truncated: 70.9 becomes 70 points.
            reward.setPoints(PointsUtils.asMap(new Points(mRebountyValue.intValue(), PointCurrency.POINT)));
        }
        if (originalReward.hasVouchers()) {
            // Vouchers are not carried over; their presence is only logged.
            Timber.w("Deal with vouchers");
        }
        newBounty.setReward(reward);

        newBounty.setDescription(mOriginalBounty.getDescription());

        return newBounty;
    }
    /**
     * When createBounty throws a validation error, it is passed to AppUtil.handle and this screen
     * stays open without opening the details screen.
     */
    private void handleRebounty() {
        Bounty bounty = createRebounty();
        if (bounty != null) {
            try {
                Services.get().getBountyService().createBounty(bounty);
            } catch (BaseService.ValidationException e) {
                AppUtil.handle(e);
                return;
            }
            // On success the details screen opens in rebounty context with the user shown as
            // creator.
            BountyDetailsActivity.startActivity(this, bounty,
                    DisplayContext.builder()
                            .location(DisplayLocation.REBOUNTY)
                            .authorPref(AuthorPref.CREATOR)
                            .build()
            );
            // This screen finishes after starting the details screen, so back from details does
            // not return to the split.
            finish();
        }
    }


    /**
     * Re-binds through onBounty whenever the bounty's snapshot changes, and ignores a snapshot
     * that does not map to a Bounty. A cancelled read disables the inputs and shows an error
     * dialog whose OK button runs onBackPressed, which also tries saveDraft.
     */
    private final ValueEventListener mBountyListener = new ValueEventListener() {
        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            Timber.e(databaseError.getMessage());
            enableRebounty(false);
            onBountyError(databaseError.getMessage());
        }

        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            Bounty bounty = DataUtils.getValue(dataSnapshot, Bounty.class);
            if (bounty != null) {
                onBounty(bounty);
            }
        }
    };


    /**
     * Resets the split for a new bounty: the share field shows the recommended fee and the amount
     * field shows the rest, while mMyShareValue starts at zero.
     */
    private void onBounty(@NonNull Bounty bounty) {
        mOriginalBounty = bounty;
        // Only a money reward sets the amount, currency and fee. A points-only original keeps the
        // earlier values (zero on first bind), so both fields start at 0.
        if (bounty.getReward() != null && bounty.getReward().hasMoney()) {
            Reward reward = bounty.getReward();
            if (reward != null && reward.getMoney() != null) {
                mOriginalBountyAmount = reward.getMoney().getAmountAsBigDecimal();
                mCurrency = reward.getMoney().getCurrencyAsEnum();
            }
            if (mOriginalBountyAmount == null) {
                mOriginalBountyAmount = BigDecimal.ZERO;
            }
            if (mCurrency == null) {
                mCurrency = Services.get().getUserService().getSettings().getMyCurrency();
            }
            if (mOriginalBounty != null && mOriginalBounty.getReward() != null) {
                mRecommendedFee = CurrencyUtils.getRecommendedMiddleFee(mOriginalBounty.getReward());
            }
            if (mRecommendedFee == null) {
                mRecommendedFee = BigDecimal.ZERO;
            }
        }

        mMyShareValue = BigDecimal.ZERO;
        // Example: an original of 100 with a fee of 10 gives a rebounty value of 90.
        mRebountyValue = mOriginalBountyAmount.subtract(mRecommendedFee);

        String inputMask = getInputMask(bounty);
        mMyShareEditText.setMask(inputMask);
        mReBountyAmountEditText.setMask(inputMask);
        // intValue truncates, so a fee of 10.5 is shown as "10" while mRecommendedFee keeps 10.5.
        mMyShareEditText.setText(Integer.toString(mRecommendedFee.intValue()), false);
        mReBountyAmountEditText.setText(Integer.toString(mRebountyValue.intValue()), false);

        enableRebounty(true);
        updateDisplayedAmount();
        mRebountyHolder.bindBounty(bounty);

        // The listeners are installed only after both initial texts are written, so those writes
        // happen before either listener exists.
        mMyShareEditText.setChangeListener(mMyShareChangeListener);
        mReBountyAmountEditText.setChangeListener(mRebountyChangeListener);
    }

    /**
     * Shows the error with the database message; OK goes back, which also runs saveDraft.
     */
    private void onBountyError(String errorText) {
        new MaterialDialog.Builder(RebountyActivity.this)
                .title(R.string.rebounty_error_title)
                .content(getString(R.string.rebounty_error_text, errorText))
                .positiveText(android.R.string.ok)
                .onPositive((dialog, which) -> onBackPressed())
                .build().show();
    }

    /**
     * Text passed to the holder: empty before any bounty, formatted money for a money reward, a
     * plain number for points, and null when the reward has neither.
     */
    void updateDisplayedAmount() {
        String text = null;
        if (mOriginalBounty == null) {
            text = "";
        } else if (mOriginalBounty.getReward() != null && mOriginalBounty.getReward().hasMoney()) {
            text = CurrencyUtils.formatMoney(this, new Money(mRebountyValue, mCurrency), false);
        } else if (mOriginalBounty.getReward() != null && mOriginalBounty.getReward().hasPoints()) {
            text = mRebountyValue.toPlainString();
        }

        mRebountyHolder.updateRebountyAmount(text);
    }

    /**
     * Submits the current split only when the share was edited and an original exists. A
     * validation failure is handled by AppUtil, and back still proceeds.
     */
    private void saveDraft() {
        Bounty bounty = createRebounty();
        if (!isPristineRebounty() && bounty != null) {
            try {
                Services.get().getBountyService().createBounty(bounty);
            } catch (BaseService.ValidationException e) {
                AppUtil.handle(e);
            }
        }
    }

    /**
     * Share edited: the share is clamped to the range 0 to the original amount and the amount
     * field gets the rest. With an original of 100, typing 30 sets the rebounty value to 70.
     */
    private final SimpleTextChangeListener mMyShareChangeListener = new SimpleTextChangeListener() {
        @Override
        public void afterTextChanged(Editable s) {
            mMyShareValue = getValue(mMyShareEditText, BigDecimal.ZERO, mOriginalBountyAmount);
            mRebountyValue = mOriginalBountyAmount.subtract(mMyShareValue);
            mReBountyAmountEditText.setText(mRebountyValue.toPlainString(), false);
            updateDisplayedAmount();
        }
    };

    /**
     * Amount edited: the mirror of the share listener. With an original of 100, typing 120 clamps
     * the amount to 100 and sets the share to 0.
     */
    private final SimpleTextChangeListener mRebountyChangeListener = new SimpleTextChangeListener() {
        @Override
        public void afterTextChanged(Editable s) {
            mRebountyValue = getValue(mReBountyAmountEditText, BigDecimal.ZERO, mOriginalBountyAmount);
            mMyShareValue = mOriginalBountyAmount.subtract(mRebountyValue);
            mMyShareEditText.setText(mMyShareValue.toPlainString(), false);
            updateDisplayedAmount();
        }
    };

    /**
     * Adapter so the two listeners implement only afterTextChanged; the other callbacks do
     * nothing.
     */
    private static abstract class SimpleTextChangeListener implements MaskedEditText.OnTextChange {
        @Override
        abstract public void afterTextChanged(Editable s);

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    }

    /**
     * Shows focused fields in black and unfocused ones in edge blue. The cast requires every view
     * it is attached to to be an EditText.
     */
    private static class ColorFocusListener implements View.OnFocusChangeListener {
        private final int mBlackColor;
        private final int mEdgeColor;

        ColorFocusListener(Context context) {
            mBlackColor = ContextCompat.getColor(context, R.color.color_black);
            mEdgeColor = ContextCompat.getColor(context, R.color.edge_blue);
        }

        @Override
        public void onFocusChange(View view, boolean focused) {
            ((EditText) view).setTextColor(focused ? mBlackColor : mEdgeColor);
        }
    }
}
