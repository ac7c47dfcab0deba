/*
 * Base for list screens that share one layout holding a RecyclerView, a progress bar and an
 * EmptyLayout. onCreateView inflates that layout and stores the three views, so showProgress and
 * updateEmptyState work only after it has run. Subclasses must supply the empty-state icon and may
 * override the title, subtitle, button text, bottom-bar flag and button handler, all of which
 * updateEmptyState hands to EmptyLayout. A host activity implementing
 * OnRecyclerFragmentActionListener is picked up in onAttach, so subclasses can report empty-button
 * clicks and item counts tagged with a ContentType.
 */
package co.fenlafen.android.bounty;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.ui.EmptyLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Recycler fragment supporting empty layout with progress bar
 */
public abstract class RecyclerFragment extends Fragment {
    /**
     * Source retention means this only lets lint check that an int argument is one of the nine
     * constants 0 to 8; nothing of it remains at runtime.
     */
    @IntDef({ContentType.TYPE_MEMBERS, ContentType.TYPE_MESSAGES, ContentType.TYPE_RECOMMENDATIONS,
             ContentType.TYPE_BUNDLE_CARDS, ContentType.TYPE_RESPONSES, ContentType.TYPE_ENDORSEMENTS,
             ContentType.TYPE_BADGES, ContentType.TYPE_INVITEES, ContentType.TYPE_APPLICATIONS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ContentType {
        int TYPE_MEMBERS = 0;
        int TYPE_MESSAGES = 1;
        int TYPE_RECOMMENDATIONS = 2;
        int TYPE_BUNDLE_CARDS = 3;
        int TYPE_RESPONSES = 4;
        int TYPE_ENDORSEMENTS = 5;
        int TYPE_BADGES = 6;
        int TYPE_INVITEES = 7;
        int TYPE_APPLICATIONS = 8;
    }

    /**
     * Callbacks to the host; both carry the ContentType so one activity can serve several lists.
     */
    public interface OnRecyclerFragmentActionListener {
        void onEmptyButtonClicked(@ContentType int contentType);
        void onDataChanged(@ContentType int contentType, long itemCount);
    }
    protected EmptyLayout mEmptyLayout;

    protected ProgressBar mProgressBar;

    protected RecyclerView mRecyclerView;
    /**
     * Set in onAttach only when the host implements the interface; otherwise it stays null unless
     * assigned elsewhere, since the field is public.
     */
    public OnRecyclerFragmentActionListener mOnRecyclerFragmentActionListener;

    @DrawableRes
    protected abstract int getEmptyStateIconResId();
    /**
     * The three text getters return -1 unless overridden, and updateEmptyState passes that value
     * to EmptyLayout unchanged.
     */
    @StringRes
    protected int getEmptyStateTitleResId() { return -1; }
    @StringRes
    protected int getEmptyStateSubtitleResId() { return -1; }
    @StringRes
    protected int getButtonTextResId() { return -1; }
    /**
     * Passed as the last argument to populateEmptyListLayout; subclasses without a bottom bar
     * override this to return false.
     */
    protected boolean hasBottomBar() { return true; }

    /**
     * Wired to the empty-state button by updateEmptyState; it does nothing unless overridden.
     */
    protected void onEmptyStateButtonClick() { }

    @Override
    public void onAttach(@NonNull Context pContext) {
        super.onAttach(pContext);
        // A host that does not implement the interface leaves the field untouched.
        if (pContext instanceof OnRecyclerFragmentActionListener) {
            mOnRecyclerFragmentActionListener = (OnRecyclerFragmentActionListener) pContext;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater pInflater, @Nullable ViewGroup pContainer,
                             @Nullable Bundle pSavedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container.
        View view = pInflater.inflate(R.layout.fragment_w_recycler_view_and_progress, pContainer,
                                      false);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        return view;
    }

    protected void showProgress(boolean pShow) {
        mProgressBar.setVisibility(pShow ? View.VISIBLE : View.GONE);
    }

    /**
     * When the list is empty, EmptyLayout is filled from the overridable getters each time;
     * otherwise it is hidden.
     */
    protected void updateEmptyState(boolean pEmpty) {
        if (pEmpty)
            mEmptyLayout.populateEmptyListLayout(getEmptyStateIconResId(), getEmptyStateTitleResId(),
                                                 getEmptyStateSubtitleResId(),
                                                 getButtonTextResId(),
                                                 emptyButton -> onEmptyStateButtonClick(),
                                                 hasBottomBar());
        else
            mEmptyLayout.setVisibility(View.GONE);
    }
}
