/*
 * Holds one user's data as live data bound to the user service's reference for a user id.
 * setUserId binds only on its first call, and later calls with any id are ignored until onCleared
 * stops listening and resets the flag. setUser writes a value directly, with no reference
 * involved.
 */
package co.fenlafen.android.viewmodel;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;

import co.fenlafen.android.model.User;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.FirebaseLiveData;

import com.google.firebase.database.DatabaseReference;

import java.util.concurrent.atomic.AtomicBoolean;

public class UserModel extends ViewModel {
    public final FirebaseLiveData<User> userLiveData = new FirebaseLiveData<>(User.class, false);

    private final AtomicBoolean mIsInitialized = new AtomicBoolean();

    public User getUser() {
        return this.userLiveData.getValue();
    }

    @Override
    protected @CallSuper void onCleared() {
        this.userLiveData.stopListening();
        this.mIsInitialized.set(false);
    }

    public void setUser(User userProfile) {
        this.userLiveData.setValue(userProfile);
    }


    public void setUserId(@NonNull String userId) {
        setUserId(userId, false);
    }

    public void setUserId(@NonNull String userId, boolean listenOnce) {
        // The atomic swap lets exactly one caller bind, even when two calls race.
        if (this.mIsInitialized.compareAndSet(false, true)) {
            DatabaseReference ref = Services.get().getUserService().getUserRef(userId);
            this.userLiveData.setRef(ref, listenOnce);
        }
    }
}
