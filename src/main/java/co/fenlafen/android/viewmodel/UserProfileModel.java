/*
 * Holds one user's profile as live data bound to the user service's profile reference for a user
 * id. Only the first setUserId call binds a reference; onCleared stops listening and clears the
 * flag, so a later call can bind again.
 */
package co.fenlafen.android.viewmodel;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;

import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.FirebaseLiveData;

import com.google.firebase.database.DatabaseReference;

import java.util.concurrent.atomic.AtomicBoolean;

public class UserProfileModel extends ViewModel {
    public final FirebaseLiveData<UserProfile> userProfileLiveData = new FirebaseLiveData<>(UserProfile.class, true);

    private final AtomicBoolean mIsInitialized = new AtomicBoolean();

    public UserProfile getUserProfile() {
        return this.userProfileLiveData.getValue();
    }

    @Override
    protected @CallSuper void onCleared() {
        this.userProfileLiveData.stopListening();
        this.mIsInitialized.set(false);
    }

    public void setUserId(@NonNull String userId) {
        // The atomic swap lets only one of several calls, racing or not, bind the reference.
        if (this.mIsInitialized.compareAndSet(false, true)) {
            DatabaseReference ref = Services.get().getUserService().getUserProfileRef(userId);
            this.userProfileLiveData.setRef(ref);
        }
    }
}
