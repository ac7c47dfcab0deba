/*
 * Binds a contest bounty into a RecyclerView row. The author picked by ViewUtils with the AUTO
 * preference is shown with a white reputation colour, the description is rendered as rich text
 * capped at two lines, and the cover is a fixed drawable under a rounded semi-transparent overlay.
 * Taps on the name or reputation are forwarded to the picture, which reports the user to the
 * listener, while the stream button reports the bounty. The picture and cover are exposed as the
 * animated views for the HolderHelper contract.
 */
package co.fenlafen.android.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.OnBountyActionListener;
import co.fenlafen.android.databinding.ContestStreamLayoutBinding;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.User;
import co.fenlafen.android.util.HolderHelper;
import co.fenlafen.android.util.ViewUtils;

public class ContestStreamHolder extends RecyclerView.ViewHolder implements HolderHelper {
    private static final int DESCRIPTION_MAX_LINES = 2;

    private final ContestStreamLayoutBinding mBinding;

    public ContestStreamHolder(ContestStreamLayoutBinding binding) {
        super(binding.getRoot());
        this.mBinding = binding;

        // Set once in the constructor because the cap does not depend on the bound bounty.
        binding.description.setMaxLines(DESCRIPTION_MAX_LINES);
    }

    @Override
    public AuthorPref getAuthorPref() {
        return AuthorPref.AUTO;
    }

    @Override
    public View getDetailsAnimatedView() {
        return mBinding.contestStreamCoverImg;
    }

    @Override
    public View getUserAnimatedView() {
        return mBinding.userPicture;
    }

    public void setBounty(@NonNull Bounty bounty, OnBountyActionListener listener) {
        final User user = ViewUtils.getDisplayAuthor(bounty, getAuthorPref());

        // The tag carries a colour int and is set before populateUser runs, so it is already on
        // the view when the user is populated.
        mBinding.userReputation.setTag(ContextCompat.getColor(itemView.getContext(), R.color.color_white));
        ViewUtils.populateUser(itemView.getContext(), user, mBinding.userName, mBinding.userPicture, mBinding.userReputation);

        // Description
        ViewUtils.setRichViewText(mBinding.description, bounty, false);

        mBinding.contestStreamCoverImg.setImageResource(R.drawable.startup_bkg);
        ViewUtils.setRoundedColorBackground(ContextCompat.getColor(itemView.getContext(), R.color.color_black_50op), R.dimen.tag_corner_radius, mBinding.coverOverlay);

        // Callbacks
        mBinding.userPicture.setOnClickListener(v -> listener.onUserSelected(this, user));
        // Forwarding through callOnClick makes all three views share the picture's handler, so
        // changing that listener changes all three.
        mBinding.userName.setOnClickListener(v -> mBinding.userPicture.callOnClick());
        mBinding.userReputation.setOnClickListener(v -> mBinding.userPicture.callOnClick());

        // The listener is captured per bind, so a recycled row reports the bounty it was last
        // bound to.
        mBinding.contestStreamBtn.setOnClickListener(v -> listener.onBountySelected(this, bounty));
        ViewUtils.listenToSelectableTextViewClicks(mBinding.description, v -> {
        });
    }
}
