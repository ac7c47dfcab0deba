/*
 * Binds HeaderRecyclerFragment to Retrofit calls. When logged in, refreshAdapter shows progress,
 * obtains a Call from getSource and enqueues it. Success and failure both land in accept, which
 * toasts any error and lets the subclass fill the adapter, showing the empty state when
 * populateAdapter returns false.
 */
package co.fenlafen.android.home;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.ui.Salute;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiHeaderRecyclerFragment<A extends RecyclerView.Adapter<?>, M>
        extends HeaderRecyclerFragment<A, Call<M>> {

    protected abstract boolean populateAdapter(M model);

    /**
     * A detached fragment drops the result. With no view, only the error toast is shown. On
     * failure data is null, and a Retrofit non-2xx response also gives a null body, so
     * populateAdapter must accept null.
     */
    public void accept(M data, @Nullable Throwable throwable) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (throwable != null) {
            Salute.error(context, throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        if (getView() == null) {
            return;
        }
        showEmptyHome(!populateAdapter(data));
        showProgress(false);
    }

    @Override
    protected void enqueueSource(Call<M> source) {
        source.enqueue(new Callback<M>() {
            @Override
            public void onResponse(@NonNull Call<M> call, @NonNull Response<M> response) {
                accept(response.body(), null);
            }

            @Override
            public void onFailure(@NonNull Call<M> call, @NonNull Throwable t) {
                accept(null, t);
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This invokes the parent's refreshAdapter directly, not the override below, so the
        // initial load does not go through its login check.
        super.refreshAdapter();
    }

    @Override
    protected void refreshAdapter() {
        if (!OpManager.isLoggedIn()) {
            return;
        }
        showProgress(true);
        Call<M> source = getSource();
        enqueueSource(source);
    }
}
