/*
 * Wraps a FirebaseUI recycler adapter so that rows whose parsed model is null or marked empty are
 * hidden rather than bound, and so that listening follows a lifecycle owner instead of
 * FirebaseUI's own lifecycle hook. SafeSnapshotParser turns a null model into the shared Empty
 * sentinel, and onBindViewHolder then sends each row either to handleEmptyData or to the
 * subclass's populateViewHolder. Data-change and error callbacks both go through onCompletion,
 * which reaches the registered listener only when one is set and ViewUtils does not report the
 * attached activity as destroyed. Swiping a Dismissible item writes its dismissed state and, when
 * a snackbar container exists, offers an undo.
 */
package co.fenlafen.android.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Dismissible;
import co.fenlafen.android.model.HasEmpty;
import co.fenlafen.android.service.Analytics;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.ViewUtils;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.firebase.ui.database.SnapshotParser;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

import timber.log.Timber;

public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends FirebaseRecyclerAdapter<T, VH> {

  private OnCompletionListener completionListener;
  /**
   * Activity used for the destroyed check and as the snackbar host; it stays null until a
   * setCompletionListener overload runs.
   */
  private BaseActivity baseActivity;

  protected BaseRecyclerAdapter(FirebaseRecyclerOptions<T> options, LifecycleOwner lifecycleOwner) {
    super(options);
    // With a null owner no observer is registered, so the adapter never starts listening by
    // itself. An observer added to a lifecycle that is already started is brought up to its state,
    // so listening can begin immediately.
    ListeningStartStopConfig.setup(lifecycleOwner, this);
  }

  /**
   * The lifecycle owner is left null so FirebaseUI does not start or stop listening itself;
   * ListeningStartStopConfig does that instead.
   */
  protected static <T, VH> FirebaseRecyclerOptions<T> buildOptions(SnapshotParser<T> parser, Query baseQuery) {
    return new FirebaseRecyclerOptions.Builder<T>()
        .setLifecycleOwner(null)
        .setQuery(baseQuery, parser)
        .build();
  }

  public BaseRecyclerAdapter(Class<T> modelClass, Class<VH> viewHolderClass, Query baseQuery, LifecycleOwner lifecycleOwner) {
    // The parser gets no OnParse hook, so every null model becomes the Empty sentinel.
    this(buildOptions(new SafeSnapshotParser<>(modelClass, viewHolderClass, null), baseQuery), lifecycleOwner);
  }

  private boolean isDestroyed() {
    return ViewUtils.isDestroyed(baseActivity);
  }

  protected void handleEmptyData(VH holder, int position) {
    // Holders are recycled, so both handlers set visibility explicitly: a row hidden once becomes
    // visible again when it is rebound with data.
    holder.itemView.setVisibility(View.GONE);
  }

  protected void handleNonEmptyData(VH holder, int position) {
    holder.itemView.setVisibility(View.VISIBLE);
  }

  /**
   * Sentinel rows are counted as items, so a list holding only empty rows does not report itself
   * as empty.
   */
  public boolean isEmpty() {
    return getItemCount() == 0;
  }

  protected boolean isEmpty(T item) {
    return item == null;
  }

  @Override
  public void onBindViewHolder(@NonNull final VH holder, int position) {
    T data = null;
    try {
      data = getItem(position);
    } catch (Exception e) {
      Timber.e(e, "Cannot get item at position " + position + " for holder " + holder.getClass());
    }
    onBindViewHolder(holder, position, data);
  }

  @Override
  protected void onBindViewHolder(@NonNull VH holder, int position, @NonNull T item) {
    if (!Empty.isEmpty(item)) {
      handleNonEmptyData(holder, position);
      // Only populateViewHolder is timed, and the metric name ends with the model's simple class
      // name.
      long startTime = System.currentTimeMillis();
      populateViewHolder(holder, item, position);
      Analytics.logTiming(
          "populate_view_holder:" + item.getClass().getSimpleName(),
          startTime
      );
    } else {
      handleEmptyData(holder, position);
    }
  }

  /**
   * Both onDataChanged (with a null error) and onError end here.
   */
  public void onCompletion(@Nullable DatabaseError databaseError) {
    if (completionListener != null && !isDestroyed()) {
      completionListener.onCompletion(databaseError);
    }
  }

  @Override
  public void onDataChanged() {
    onCompletion(null);
  }

  @Override
  public void onError(@NonNull DatabaseError databaseError) {
    onCompletion(databaseError);
  }

  public void onItemSwiped(int position) {
    final T item = getItem(position);
    if (item instanceof Dismissible) {
      final Dismissible dismissible = (Dismissible) item;
      // The reference is captured at swipe time, so the undo action writes to the same node even
      // if positions shift later.
      final DatabaseReference ref = getRef(position);
      // The dismissal is written before any snackbar is shown; without an activity or container it
      // still happens, only without an undo.
      Services.get().getUserService().applyFieldChange(ref, dismissible.dismiss());

      if (baseActivity != null && baseActivity.getSnackbarContainer() != null) {
        Snackbar undoSnack = Snackbar.make(baseActivity.getSnackbarContainer(), R.string.lbl_dismissed, Snackbar.LENGTH_LONG);
        undoSnack.setAction(R.string.undo, v -> Services.get().getUserService().applyFieldChange(ref, dismissible.reactivate()));
        undoSnack.show();
      }
    }
  }

  protected abstract void populateViewHolder(VH viewHolder, T model, int position);

  public void setCompletionListener(@NonNull final Fragment fragment, @NonNull OnCompletionListener listener) {
    // Throws ClassCastException if the fragment's activity is not a BaseActivity, and stores null
    // if the fragment is not attached.
    this.baseActivity = (BaseActivity) fragment.getActivity();
    this.completionListener = listener;
  }

  public void setCompletionListener(@NonNull BaseActivity activity, @NonNull OnCompletionListener listener) {
    this.baseActivity = activity;
    this.completionListener = listener;
  }

  /**
   * Starts the adapter on the first ON_START after ON_CREATE and stops it and unregisters on
   * ON_DESTROY. Later ON_STOP/ON_START pairs change nothing, because needsRefresh is cleared after
   * the first start.
   */
  private static class ListeningStartStopConfig implements LifecycleObserver {

    private final LocalLifecycleListener localListener;
    private LifecycleOwner lifecycleOwner;
    private boolean needsRefresh;

    private ListeningStartStopConfig(LifecycleOwner lifecycleOwner, LocalLifecycleListener localListener) {
      this.localListener = localListener;
      if (lifecycleOwner != null) {
        this.lifecycleOwner = lifecycleOwner;
        this.lifecycleOwner.getLifecycle().addObserver(this);
      }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private void onCreate() {
      needsRefresh = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
      if (localListener != null) {
        localListener.onNeedToStopListening();
      }
      if (lifecycleOwner != null) {
        lifecycleOwner.getLifecycle().removeObserver(this);
      }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onStart() {
      if (needsRefresh) {
        if (localListener != null) {
          localListener.onNeedToStartListening();
        }
        // Cleared only after starting, so later ON_START events skip it until another ON_CREATE.
        this.needsRefresh = false;
      }
    }

    public static <VH extends RecyclerView.ViewHolder, T> void setup(LifecycleOwner lifecycleOwner, final FirebaseRecyclerAdapter<T, VH> adapter) {
      // The instance is not stored anywhere; the lifecycle's observer registration is what keeps
      // it reachable.
      new ListeningStartStopConfig(lifecycleOwner, new LocalLifecycleListener() {
        @Override
        public void onNeedToStartListening() {
          adapter.startListening();
        }

        @Override
        public void onNeedToStopListening() {
          try {
            // A failure here is logged as a warning so the ON_DESTROY handling continues to
            // removeObserver.
            adapter.stopListening();
          } catch (Exception e) {
            Timber.w(e);
          }
        }
      });
    }

    private interface LocalLifecycleListener {
      void onNeedToStartListening();

      void onNeedToStopListening();
    }
  }

  public interface OnCompletionListener {
    void onCompletion(@Nullable DatabaseError databaseError);
  }

  public static class SafeSnapshotParser<T, A extends RecyclerView.ViewHolder> implements SnapshotParser<T> {

    private final Class<T> mModelClass;
    private final Class<A> mHolderClass;
    private final OnParse<T> onParse;

    public SafeSnapshotParser(Class<T> modelClass, Class<A> holderClass, OnParse<T> onParse) {
      this.mModelClass = modelClass;
      this.mHolderClass = holderClass;
      this.onParse = onParse;
    }

    @Override
    @NonNull
    public T parseSnapshot(@NonNull DataSnapshot snapshot) {
      T model = DataUtils.getValue(snapshot, mModelClass, mHolderClass);
      // With no hook, or with a null model, a null result becomes the sentinel, so the returned
      // value is never null. The hook only ever sees non-null models.
      if (onParse == null || model == null) return Empty.safeEmpty(model);
      return onParse.postParse(snapshot, model);
    }
  }

  public static class Empty {
    /**
     * One shared object stands in for every T. It is recognised by identity only and must pass
     * isEmpty before any code uses it as a real T.
     */
    private static final Object EMPTY = new Object();

    @SuppressWarnings("unchecked")
    public static <T> T empty() {
      return (T) EMPTY;
    }

    public static <T> boolean isEmpty(T t) {
      // Three empty cases: null, the sentinel, or a HasEmpty model whose own isEmpty returns true.
      return t == null || t == EMPTY || (t instanceof HasEmpty && ((HasEmpty) t).isEmpty());
    }

    public static <T> T safeEmpty(T t) {
      return t == null ? empty() : t;
    }

    public static <T> T safeEmpty(T t, T safeValue) {
      return t == null ? safeValue : t;
    }
  }

  public interface OnParse<T> {
    T postParse(@NonNull DataSnapshot snapshot, @NonNull T model);
  }
}
