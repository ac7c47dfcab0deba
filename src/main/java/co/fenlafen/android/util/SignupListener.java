/*
 * Callbacks for a signup flow to set the title and finish.
 */
package co.fenlafen.android.util;

import androidx.annotation.Nullable;

public interface SignupListener {
    void setScreenTitle(@Nullable CharSequence screenTitle);
    void onComplete();
}
