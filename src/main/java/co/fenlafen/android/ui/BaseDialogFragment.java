package co.fenlafen.android.ui;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Common base of the app's dialog fragments.
 */
public class BaseDialogFragment extends DialogFragment {

    /**
     * Shows the dialog over the activity; does nothing when the activity is gone or its state is
     * already saved, where a fragment transaction would fail.
     */
    public void show(@Nullable FragmentActivity activity, @Nullable String tag) {
        if (activity == null || activity.isFinishing()
                || activity.getSupportFragmentManager().isStateSaved()) {
            return;
        }
        // The checks above must stay ahead of this call, which commits a fragment transaction; a
        // null tag is passed on as is.
        show(activity.getSupportFragmentManager(), tag);
    }
}
