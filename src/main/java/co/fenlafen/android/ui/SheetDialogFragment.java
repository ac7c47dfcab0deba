/*
 * A bottom-sheet dialog that reports a chosen option of type T, with optional extra text, to a
 * single listener and then dismisses itself by default. Subclasses call handleOption from their
 * views. show adds the fragment through a committed transaction and logs a warning, instead of
 * throwing, when the manager refuses the commit.
 */
package co.fenlafen.android.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import timber.log.Timber;

public class SheetDialogFragment<T> extends BottomSheetDialogFragment {

  public interface OnOptionSelectedListener<T> {
    void onOptionSelected(T option, String data);
  }

  private OnOptionSelectedListener<T> optionListener;

  /**
   * Dismisses the dialog once the sheet is swiped fully hidden; slide progress is ignored.
   */
  private final BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback
          = new BottomSheetBehavior.BottomSheetCallback() {

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
      if (newState == BottomSheetBehavior.STATE_HIDDEN) {
        dismiss();
      }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {

    }
  };

  protected void handleOption(T option) {
    handleOption(option, null);
  }

  /**
   * With no listener set, the option is dropped and the sheet stays open, because
   * onPostOptionSelected runs only after a listener call.
   */
  protected void handleOption(T option, String data) {
    if (optionListener != null) {
      optionListener.onOptionSelected(option, data);
      onPostOptionSelected();
    }
  }

  /**
   * Subclasses can override this to keep the sheet open after a selection.
   */
  protected void onPostOptionSelected() {
    dismiss();
  }

  public void setOptionListener(OnOptionSelectedListener<T> optionListener) {
    this.optionListener = optionListener;
  }

  public void show(FragmentActivity fragmentActivity, String tag) {
    if (fragmentActivity == null) return;
    show(fragmentActivity.getSupportFragmentManager(), tag);
  }

  @Override
  public void show(@NonNull FragmentManager fragmentManager, @Nullable String tag) {
    // commit throws IllegalStateException once the manager's state has been saved, for example
    // after onSaveInstanceState. In that case the sheet is not shown and only a warning is logged.
    try {
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.add(this, tag);
      transaction.commit();
    } catch (IllegalStateException ex) {
      Timber.w(ex);
    }
  }
}
