package co.fenlafen.android.tutors;

/**
 * Callbacks of one tutorial tip. None of them closes the tip; the listener decides whether to
 * dismiss it.
 */
public interface TutorialListener {

    /**
     * The tip's button was pressed; only tips built with the button shown call this.
     */
    void onButtonClicked();

    /**
     * The user tapped outside the highlighted view or pressed back.
     */
    void onDismissClicked();

    /**
     * The highlighted view was tapped; left tells whether the tap fell in its left half.
     */
    void onHighlightedAreaPressed(boolean left);
}
