/*
 * Lists the user's transactions from a Firebase query that the user service builds, capped at the
 * first 50 entries. The shared account list base class drives loading; the adapter's completion
 * callback hides progress and shows the empty state when nothing was loaded.
 */
package co.fenlafen.android.account;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import co.fenlafen.android.R;
import co.fenlafen.android.service.Services;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;

/**
 * Fragment showing user transactions list.
 */
public class AccountTransactionsFragment extends AccountListBaseFragment<TransactionsRecyclerAdapter> {

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.account_transactions_title);
    }

    @Override
    @StringRes
    protected int getEmptyStateTitle() {
        return R.string.empty_state_transactions_title;
    }

    @Override
    @NonNull
    protected Query getSource() {
        // limitToFirst(50) keeps only the first 50 children in the query's order, so older or
        // later entries beyond that are never shown.
        return Services.get()
                .getUserService()
                .getMyTransactions()
                .limitToFirst(50);
    }

    @Override
    protected TransactionsRecyclerAdapter createAdapter(Query source) {
        // Create cursor adapter from given source data
        return new TransactionsRecyclerAdapter(getActivity(), source) {
            @Override
            public void onCompletion(DatabaseError error) {
                // Runs whether or not the query failed; an error simply ends up showing the empty
                // state if the adapter has no items.
                showProgress(false);
                showEmptyHome(getAdapter().isEmpty());
            }
        };
    }

    public static AccountTransactionsFragment newInstance() {
        return new AccountTransactionsFragment();
    }
}
