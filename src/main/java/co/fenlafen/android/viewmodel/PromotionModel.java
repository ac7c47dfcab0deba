/*
 * Loads one promotion from the database into live data. The first setPromotionId binds the live
 * data to the user service's promotion reference. Later calls are ignored until onCleared stops
 * listening and clears the flag.
 */
package co.fenlafen.android.viewmodel;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;

import co.fenlafen.android.model.Promotion;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.FirebaseLiveData;

import com.google.firebase.database.DatabaseReference;

import java.util.concurrent.atomic.AtomicBoolean;

public class PromotionModel extends ViewModel {

  public final FirebaseLiveData<Promotion> promotionLiveData = new FirebaseLiveData<>(Promotion.class, false);
  private final AtomicBoolean mIsInitialized = new AtomicBoolean();

  public Promotion getPromotion() {
    // Null until the first value arrives.
    return promotionLiveData.getValue();
  }

  @Override
  @CallSuper
  protected void onCleared() {
    promotionLiveData.stopListening();
    mIsInitialized.set(false);
  }

  public void setPromotionId(@NonNull String promotionId) {
    // compareAndSet lets only one caller bind, even if several calls run at once.
    if(mIsInitialized.compareAndSet(false, true)) {
      DatabaseReference ref = Services.get().getUserService().getPromotionRef(promotionId);
      promotionLiveData.setRef(ref);
    }
  }
}
