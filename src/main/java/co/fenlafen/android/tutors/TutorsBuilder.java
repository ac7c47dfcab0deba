package co.fenlafen.android.tutors;

import androidx.annotation.NonNull;

/**
 * Builds a Tutors tip. By default the tip shows its button.
 */
public class TutorsBuilder {

    private boolean mShowButton = true;

    public TutorsBuilder showButton(boolean showButton) {
        mShowButton = showButton;
        return this;
    }

    @NonNull
    public Tutors build() {
        return Tutors.newInstance(mShowButton);
    }
}
