/*
 * Exposes one company's settings as live data bound to the "settings" child of that company's
 * database node. setCompanyId binds only on the first call after creation or after clearing. The
 * atomic compare-and-set makes that check and set one step. Clearing stops the listener and resets
 * the flag.
 */
package co.fenlafen.android.viewmodel;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;

import co.fenlafen.android.model.CompanySettings;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.FirebaseLiveData;

import com.google.firebase.database.DatabaseReference;

import java.util.concurrent.atomic.AtomicBoolean;

public class CompanySettingModel extends ViewModel {

  public final FirebaseLiveData<CompanySettings> companySettingsLiveData = new FirebaseLiveData<>(CompanySettings.class, true);

  private final AtomicBoolean mIsInitialized = new AtomicBoolean();

  @Override
  @CallSuper
  protected void onCleared() {
    companySettingsLiveData.stopListening();
    mIsInitialized.set(false);
  }

  public void setCompanyId(@NonNull String companyId) {
    // Later calls, even with a different company id, are ignored until onCleared runs.
    if (mIsInitialized.compareAndSet(false, true)) {
      DatabaseReference ref = Services.get().getUserService().getCompanyRef(companyId).child("settings");

      companySettingsLiveData.setRef(ref);
    }
  }
}
