/*
 * Form for writing or editing a comment or product review. onViewCreated reads the bounty, the
 * optional response and the optional comment being edited from the arguments. It then fills the
 * reference preview and the text, shows the rating bar for product bounties and sets up the
 * identity-mode switch. The publish item in the options bar calls comment(), which checks the
 * text, edits the existing comment or adds a new one to the response or bounty, increases the
 * matching comment count and closes the activity. Settings change events rebuild that item's label
 * and click handler.
 */
package co.fenlafen.android.comment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.events.SettingsChangeEvent;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.Comment;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.ui.SwitchWDrawableView;
import co.fenlafen.android.ui.TextPreview;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.IdentityModeController;
import co.fenlafen.android.util.ViewUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreateCommentFragment extends Fragment {

    private static final boolean SHOW_TOP_LABEL = false;

    private TextPreview mRefPreview;
    private TextView mTopLabel;
    private EditText mCommentEt;
    private Bounty mBounty;
    private BountyResponse mBountyResponse;
    /**
     * Reads the anonymity switch; comment() takes the identity mode from here for both new and
     * edited comments.
     */
    private IdentityModeController identityModeController;
    private Comment mEditingComment;
    private RatingBar mRatingBar;
    /**
     * Set in onViewCreated from the bounty type; decides the hint, the error text, the action
     * label and whether a star rating is required.
     */
    private boolean mIsProductReview;

    /**
     * Kept so that a settings change can rebuild the action item without access to the Menu.
     */
    private MenuItem mActionMenu;

    /**
     * The text is trimmed first, so input made only of whitespace counts as empty and only sets an
     * error on the field.
     */
    private void comment() {
        final String string = mCommentEt.getText().toString().trim();
        if (TextUtils.isEmpty(string)) {
            mCommentEt.setError(getString(mIsProductReview ?
                    R.string.lbl_write_a_product_review : R.string.comment_missing));
        }
        else {
            // Editing changes the comment's text and identity mode in place and always goes
            // through the bounty service, even when the comment belongs to a response. No comment
            // count is increased.
            if (mEditingComment != null) {
                mEditingComment.setText(string);
                mEditingComment.setIdentityMode(identityModeController.getIdentityMode());
                Services.get().getBountyService().editComment(mEditingComment);
            }
            else {
                final Comment comment = Comment.newComment(string, identityModeController.getIdentityMode());
                if (mBountyResponse != null) {
                    Services.get().getResponseService().addComment(mBounty, mBountyResponse, comment);
                    Services.get().getResponseService().increaseCommentStat(mBounty, mBountyResponse);
                }
                else {
                    // Bounty comment

                    final int stars = mIsProductReview ? (int) mRatingBar.getRating() : 0;
                    // A review with no stars shows an error and returns without closing the
                    // screen, so the typed text is kept.
                    if (mIsProductReview && stars == 0) {
                        Salute.error(getActivity(), R.string.lbl_give_a_rating).show();
                        return;
                    }

                    Services.get().getBountyService().addComment(mBounty, comment, stars);
                    Services.get().getBountyService().increaseCommentStat(mBounty);
                }
            }
            // Reached only after an edit or a submission has been passed to a service.
            getActivity().finish();
        }
    }

    /**
     * The response and comment are passed to the bundle helpers even when they are null.
     */
    public static CreateCommentFragment newInstance(@NonNull Bounty bounty,
            @Nullable BountyResponse bountyResponse, @Nullable Comment comment) {
        final CreateCommentFragment fragment = new CreateCommentFragment();
        final Bundle bundle = BundleUtil.bountyToBundle(bounty);

        BundleUtil.addBountyResponseToBundle(bundle, bountyResponse);
        BundleUtil.addCommentToBundle(bundle, comment);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A null item, before the menu exists, is ignored. Otherwise the item is labelled with
     * R.string.send for reviews or R.string.menu_bounty_publish for other bounties, and clicking
     * it runs comment().
     */
    private void refreshActionMenu(MenuItem actionMenu) {
        if (actionMenu == null) {
            return;
        }
        mActionMenu = ViewUtils.setupMenuItem(getActivity(), actionMenu,
                getString(mIsProductReview ? R.string.send : R.string.menu_bounty_publish),
                true, view -> comment());
    }

    //
    // Events
    //
    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void on(final SettingsChangeEvent event) {
        // A sticky event can arrive when the view is gone; without a view there is no form whose
        // action item needs refreshing.
        if (getView() == null) {
            return;
        }

        // The refresh is tied to the COMPANY_SETTINGS and SYSTEM_SETTINGS reasons only.
        AppUtil.executeIfMemberOf(() -> refreshActionMenu(mActionMenu), event.getReason(),
                new SettingsChangeEvent.Reason[]{SettingsChangeEvent.Reason.COMPANY_SETTINGS,
                        SettingsChangeEvent.Reason.SYSTEM_SETTINGS});
    }

    //
    // UI Lifecycle
    //
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The retained instance keeps fields such as the comment being edited across configuration
        // changes.
        setRetainInstance(true);
        // Without this call, onCreateOptionsMenu is never invoked and the publish item never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_create, menu);

        // Builds the publish item from the inflated menu's action entry.
        refreshActionMenu(menu.findItem(R.id.menu_create_action));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.create_comment_fragment, container, false);

        int padding = getResources().getDimensionPixelSize(R.dimen.page_horizontal_margins);
        view.setPadding(padding, getResources().getDimensionPixelSize(R.dimen.page_vertical_margins), padding, 0);

        mCommentEt = view.findViewById(R.id.create_comment_et);
        mRefPreview = view.findViewById(R.id.create_comment_reference_preview);
        mTopLabel = view.findViewById(R.id.create_comment_top_label);
        mRatingBar = view.findViewById(R.id.create_comment_rating_bar);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBounty = BundleUtil.getBountyFromBundle(getArguments());

        // A missing bounty shows an error and closes the activity, leaving the remaining fields
        // unset.
        if (mBounty == null) {
            Salute.error(getActivity(), R.string.missing_bounty_in_comment, Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }

        mIsProductReview = mBounty.getTypeAsEnum() == Bounty.BountyType.PRODUCT;

        mTopLabel.setVisibility(View.GONE);

        Bounty.BountyBehaviour behaviour = mBounty.getTypeAsEnum().getBehaviour();

        if (!mIsProductReview) { // not for product review
            // For other bounties whose behaviour is flagged neither as response-as-comments nor as
            // no-explicit-response, a heads-up message is shown. The cast requires the host to be
            // a BaseActivity.
            if (!behaviour.isResponseAsComments() && !behaviour.isNoExplicitResponse()) {
                ((BaseActivity) getActivity()).showMessage(getString(R.string.lbl_heads_up_comments));
            }
        }

        mBountyResponse = BundleUtil.getBountyResponseFromBundle(getArguments());
        // The preview quotes the response note when the comment is on a response. Otherwise it
        // shows the product name for reviews or the bounty description.
        if (mBountyResponse != null) {
            mRefPreview.setup(mBountyResponse.getNote(), null);
        }
        else {
            mRefPreview.setup(mIsProductReview ? mBounty.getProduct().getName() : mBounty.getDescriptionText(), null);
        }

        mEditingComment = BundleUtil.getCommentFromBundle(getArguments());
        // Fills in the field with the existing text when editing.
        if (mEditingComment != null) {
            mCommentEt.setText(mEditingComment.getText());
        }

        identityModeController = new IdentityModeController(
                (SwitchWDrawableView) view.findViewById(R.id.create_comment_control_anonymity_switch),
                R.string.anonimity_help_title, R.string.anonimity_help_content);

        if (mIsProductReview) {
            mCommentEt.setHint(R.string.lbl_write_a_product_review);
            mRatingBar.setVisibility(View.VISIBLE);
            // Reviews prepare the switch with a null mode; other bounties use the mode OpManager
            // gives for the bounty.
            identityModeController.prepare(null);
        }
        else {
            identityModeController.prepare(OpManager.getIdentityMode(mBounty));
        }

        // Subscribing last means a sticky settings event is handled only after every field above
        // is set.
        AppUtil.subscribeToEventBus(this);
    }
}
