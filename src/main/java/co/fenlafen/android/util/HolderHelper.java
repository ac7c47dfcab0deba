package co.fenlafen.android.util;

import android.view.View;

import co.fenlafen.android.ui.AuthorPref;

/**
 * Gives action listeners the views of a card holder that take part in shared-element transitions,
 * and the author preference the card was drawn with.
 */
public interface HolderHelper {
    /**
     * The avatar view animated into the profile screen.
     */
    View getUserAnimatedView();

    /**
     * The view animated into the details screen.
     */
    View getDetailsAnimatedView();

    /**
     * The author preference the card was bound with.
     */
    AuthorPref getAuthorPref();
}
