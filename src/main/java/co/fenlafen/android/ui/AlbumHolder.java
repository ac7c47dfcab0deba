/*
 * A list row that renders a bounty as an album card: cover image, author avatar, name and
 * reputation, a two-line description and a bottom info line. setBounty fills every view through
 * ViewUtils and wires the clicks. Author views route to onUserSelected and everything else routes
 * to onBountySelected, both passing this holder. The HolderHelper methods expose which author to
 * show and which views act as the animated targets.
 */
package co.fenlafen.android.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.OnBountyActionListener;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.User;
import co.fenlafen.android.util.HolderHelper;
import co.fenlafen.android.util.ViewUtils;

public class AlbumHolder extends RecyclerView.ViewHolder implements HolderHelper {

    /**
     * The description is cut to two lines; the limit is applied once in the constructor.
     */
    private static final int DESCRIPTION_MAX_LINES = 2;

    private final ImageView coverImg;
    private final ImageView userPicture;
    private final TextView userName;
    private final TextView userReputation;
    private final EllipsizingTextView description;
    private final TextView bottomTxt;

    public AlbumHolder(final View itemView) {
        super(itemView);

        coverImg = itemView.findViewById(R.id.album_card_cover_img);
        userPicture = itemView.findViewById(R.id.user_picture);
        userName = itemView.findViewById(R.id.user_name);
        userReputation = itemView.findViewById(R.id.user_reputation);
        description = itemView.findViewById(R.id.description);
        description.setMaxLines(DESCRIPTION_MAX_LINES);
        bottomTxt = itemView.findViewById(R.id.album_card_bottom_txt);
    }

    @Override
    public AuthorPref getAuthorPref() {
        // Passed to ViewUtils.getDisplayAuthor in setBounty to choose which author is displayed.
        return AuthorPref.AUTO;
    }

    @Override
    public View getDetailsAnimatedView() {
        return coverImg;
    }

    @Override
    public View getUserAnimatedView() {
        return userPicture;
    }

    public void setBounty(@NonNull final Bounty bounty, final OnBountyActionListener listener) {
        final User displayAuthor = ViewUtils.getDisplayAuthor(bounty, getAuthorPref());
        // The white color is stored as the reputation view's tag before populateUser runs on that
        // view.
        userReputation.setTag(ContextCompat.getColor(itemView.getContext(), R.color.color_white));
        ViewUtils.populateUser(itemView.getContext(), displayAuthor, userName, userPicture, userReputation);
        ViewUtils.setRichViewText(description, bounty, false);
        ViewUtils.displayAttachmentsPreview(coverImg, bounty);
        ViewUtils.populateAlbumInfo(bottomTxt, bounty);
        // Listeners are reassigned on every bind, so a recycled holder reports its current bounty
        // and author.
        userPicture.setOnClickListener(view -> listener.onUserSelected(AlbumHolder.this, displayAuthor));
        // Name and reputation forward to the avatar, so all three share one user handler.
        userName.setOnClickListener(view -> userPicture.callOnClick());
        userReputation.setOnClickListener(view -> userPicture.callOnClick());
        itemView.setOnClickListener(view -> listener.onBountySelected(AlbumHolder.this, bounty));
        // Cover, bottom text and description forward to the row's own click, giving one
        // bounty-selected path.
        coverImg.setOnClickListener(view -> itemView.callOnClick());
        bottomTxt.setOnClickListener(view -> itemView.callOnClick());
        ViewUtils.listenToSelectableTextViewClicks(description, view -> itemView.callOnClick());
    }
}
