/*
 * Fills a comment section from a Firebase query. The constructor reads the bounty type's behaviour
 * to decide whether comments and ratings are allowed, using the response ops when a response is
 * given and the bounty ops otherwise. setupComments sets the container's visibility and attaches a
 * value listener. On each data change the listener clears both holders and parses every child into
 * a Comment. It then inflates one view per comment through CommentHolder, sending reward-only
 * comments to the ratings holder and the rest to the comments holder, with a button that toggles
 * the ratings. Container and activity are held weakly, so the listener keeps no strong reference
 * to them.
 */
package co.fenlafen.android.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.CommentHolder;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.Comment;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.ViewUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CommentsLoader {

    /**
     * Sentinel stored as the toggle button's tag while rate details are shown; a null tag means
     * hidden, and only its identity matters.
     */
    private static final Object VISIBILITY_TAG = new Object();

    private final WeakReference<LinearLayout> mContainer;
    private final WeakReference<BaseActivity> mActivity;
    private final Bounty mBounty;
    private final boolean allowComments;
    private final boolean allowRatings;

    @Nullable
    private final BountyResponse mBountyResponse;
    /**
     * When true the container starts GONE and is shown only once a snapshot yields at least one
     * parsed comment.
     */
    private final boolean mHideContainerIfNoComments;

    public CommentsLoader(Bounty bounty, LinearLayout container, BaseActivity activity) {
        // No response is passed, so the bounty-level ops decide the permissions and the container
        // is shown up front.
        this(bounty, null, container, activity, false);
    }

    public CommentsLoader(Bounty bounty, @Nullable BountyResponse response, LinearLayout container, BaseActivity activity, boolean hideWhenNoComments) {
        mContainer = new WeakReference<>(container);
        mActivity = new WeakReference<>(activity);
        mHideContainerIfNoComments = hideWhenNoComments;

        mBounty = bounty;
        mBountyResponse = response;
        final Bounty.BountyBehaviour behaviour = bounty.getTypeAsEnum().getBehaviour();
        // A response switches to the response ops; for example the same bounty type may allow
        // comments on the bounty but not on its responses.
        final Bounty.BountyBehaviour.UserOps ops = mBountyResponse != null ? behaviour.getUserResponseOps() : behaviour.getUserBountyOps();
        allowComments = ops.isAllowComments();
        allowRatings = ops.isAllowRating();
    }

    public void setupComments(Query requestedQuery, boolean singleUse) {
        if (mContainer.get() != null) {
            // With comments allowed and no hiding, the container is VISIBLE now; with hiding on it
            // stays GONE until a non-empty snapshot arrives.
            mContainer.get().setVisibility(allowComments && !mHideContainerIfNoComments ? View.VISIBLE : View.GONE);
        }
        // With comments disallowed, no listener is attached, so the container is never filled.
        // With singleUse true, the listener fills the container once and is then removed.
        if (allowComments) {
            final ValueEventListener listener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // Stops before building any views when the container or activity has been
                    // collected or the activity is finishing.
                    if (mContainer.get() == null || mActivity.get() == null || mActivity.get().isFinishing()) {
                        return;
                    }

                    final LinearLayout commentsHolder = mContainer.get().findViewById(R.id.comments_holder);
                    // Both holders are emptied first so each callback rebuilds from the full
                    // snapshot instead of appending, and repeated events do not duplicate views.
                    commentsHolder.removeAllViews();
                    final LinearLayout ratesHolder = mContainer.get().findViewById(R.id.comments_ratings_holder);
                    ratesHolder.removeAllViews();

                    boolean showRateDetailsButton = false;
                    // Proceeds only when the snapshot exists and has at least one child.
                    if (!(!snapshot.exists() || snapshot.getChildrenCount() <= 0)) {
                        final List<Comment> commentList = new ArrayList<>();
                        for (DataSnapshot commentSnap : snapshot.getChildren()) {
                            final Comment comment = DataUtils.getValue(commentSnap, Comment.class);
                            // Children that fail to parse are skipped; each kept comment takes its
                            // snapshot key as its id.
                            if (comment == null) continue;
                            comment.setId(commentSnap.getKey());
                            commentList.add(comment);
                        }

                        // Visibility is only raised here, so once shown the container is not
                        // hidden again by a later empty snapshot.
                        if (mHideContainerIfNoComments && mContainer.get() != null && !commentList.isEmpty()) {
                            mContainer.get().setVisibility(View.VISIBLE);
                        }
                        for (final Comment comment : commentList) {

                            // Inflated without attaching so the view can be added to whichever
                            // holder fits.
                            final View commentView = LayoutInflater.from(mActivity.get()).inflate(R.layout.item_bounty_comment, commentsHolder, false);
                            new CommentHolder(commentView)
                                    .setComment(comment, mBounty, mBountyResponse, mActivity.get());

                            // A reward-only comment is inflated but never added when ratings are
                            // not allowed.
                            if (ViewUtils.isRewardOnly(comment)) {
                                if (allowRatings) {
                                    showRateDetailsButton = true;
                                    ratesHolder.addView(commentView);
                                }
                            } else {
                                commentsHolder.addView(commentView);
                            }
                        }
                    }

                    final TextView toggleRateDetailsBtn = mContainer.get().findViewById(R.id.comments_toggle_rate_details_btn);
                    if (showRateDetailsButton) {
                        toggleRateDetailsBtn.setVisibility(View.VISIBLE);
                        toggleRateDetailsBtn.setOnClickListener(v -> {
                            // A null tag means the ratings are hidden, so the click shows them and
                            // stores the sentinel; the next click reverses both.
                            final boolean isVisible = toggleRateDetailsBtn.getTag() == null;
                            toggleRateDetailsBtn.setTag(isVisible ? VISIBILITY_TAG : null);
                            toggleRateDetailsBtn.setText(isVisible ? R.string.lbl_hide_rate_details : R.string.lbl_see_rate_details);
                            ratesHolder.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                        });
                    } else {
                        toggleRateDetailsBtn.setVisibility(View.GONE);
                        // With no rating shown, the ratings holder is hidden along with its
                        // button.
                        ratesHolder.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            };
            // Single use fills the container once; otherwise the listener stays attached and
            // rebuilds on every change.
            if (singleUse) {
                requestedQuery.addListenerForSingleValueEvent(listener);
            } else {
                requestedQuery.addValueEventListener(listener);
            }
        }
    }
}
