/*
 * Screen that hosts CreateCommentFragment for writing a new comment or editing an existing one on
 * a bounty, optionally tied to a bounty response. The navigate overloads pack the bounty, plus the
 * response or comment when given, into the intent extras. onCreate reads them back and picks the
 * title from the bounty type and whether a comment is being edited. It adds the fragment only on a
 * first creation.
 */
package co.fenlafen.android.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.Comment;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.BundleUtil;

public class CreateCommentActivity extends BaseActivity {

    private static final String FRAGMENT_TAG = CreateCommentFragment.class.getSimpleName();

    public static void navigate(final Context context, final @NonNull Bounty bounty) {
        navigate(context, bounty, null, null);
    }

    public static void navigate(final Context context, final @NonNull Bounty bounty,
            final @NonNull BountyResponse bountyResponse) {
        navigate(context, bounty, bountyResponse, null);
    }

    public static void navigate(final Context context, final @NonNull Bounty bounty,
            final @Nullable Comment comment) {
        navigate(context, bounty, null, comment);
    }

    /**
     * The public overloads pass either a response or a comment but never both, so editing always
     * happens without a response in the extras.
     */
    private static void navigate(final Context context, final @NonNull Bounty bounty,
            final @Nullable BountyResponse bountyResponse, final @Nullable Comment comment) {

        final Intent intent = new Intent(context, CreateCommentActivity.class);
        final Bundle bundle = BundleUtil.bountyToBundle(bounty);

        if (bountyResponse != null) {
            BundleUtil.addBountyResponseToBundle(bundle, bountyResponse);
        }

        if (comment != null) {
            BundleUtil.addCommentToBundle(bundle, comment);
        }

        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    //
    // UI Lifecycle
    //
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_frame);

        // A non-null comment means edit mode, which decides the title chosen below.
        Comment editingComment = BundleUtil.getCommentFromBundle(getIntent().getExtras());

        initActionBar(true, true);

        Bounty bounty = BundleUtil.getBountyFromBundle(getIntent().getExtras());
        // Without a bounty there is nothing to comment on, so an error is shown and the screen
        // closes before a title or fragment is set.
        if (bounty == null) {
            Salute.error(this, R.string.missing_bounty_in_comment, Toast.LENGTH_SHORT).show();
            smartFinish();
            return;
        }

        int titleRes;
        Bounty.BountyType bountyType = bounty.getTypeAsEnum();

        // Example: a PRODUCT bounty always gets the review title, even when editing. A JOB whose
        // behaviour treats responses as comments gets lbl_apply_to when the comment is new and
        // comment_edit_application_title when it is being edited.
        if (bountyType == Bounty.BountyType.PRODUCT) {
            titleRes = R.string.lbl_write_review;
        }
        else if (bountyType.getBehaviour().isResponseAsComments()) {
            if (editingComment != null) { // Edit
                titleRes = bountyType == Bounty.BountyType.JOB ?
                        R.string.comment_edit_application_title : R.string.comment_edit_reply_title;
            }
            else { // New
                titleRes = bountyType == Bounty.BountyType.JOB ?
                        R.string.lbl_apply_to : R.string.lbl_reply_to;
            }
        }
        else {
            titleRes = editingComment != null ? R.string.comment_edit_title : R.string.comment_dialog_title;
        }

        setScreenTitle(titleRes);

        // On recreation the fragment manager restores the existing fragment, and adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            final CreateCommentFragment fragment = CreateCommentFragment.newInstance(
                    bounty, BundleUtil.getBountyResponseFromBundle(getIntent().getExtras()), editingComment);
            getSupportFragmentManager().beginTransaction().add(
                    R.id.frame_fragment_containers, fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        }
    }
}
