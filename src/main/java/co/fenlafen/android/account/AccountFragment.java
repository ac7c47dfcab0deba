/*
 * Hosts the account screen: a collapsible statistics header above a tabbed section, plus an
 * options menu for addresses and cash-out. onViewCreated installs both child fragments and then
 * listens to the signed-in user's account reference. Each update is stored in mAccount and pushed
 * into the statistics fragment. The cash-out action and the intent-extra handling receive a
 * supplier of mAccount rather than the value, so they read whatever account the listener has
 * stored at the moment they call it. The initial tab index travels through the arguments to the
 * tabs fragment.
 */
package co.fenlafen.android.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.address.MyAddressesActivity;
import co.fenlafen.android.model.Account;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.FirebaseUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class AccountFragment extends Fragment {
    private Account mAccount;
    private AccountStatisticsFragment mAccountStatisticsFragment;

    /**
     * When the snapshot does not exist, mAccount keeps its previous value, which may still be
     * null; the statistics fragment is refreshed either way and hides itself for a null account.
     */
    private final ValueEventListener mAccountListener = new ValueEventListener() {
        @Override
        public void onCancelled(@NonNull DatabaseError dbError) {
            AppUtil.onFirebaseDataError("Cannot access account", dbError);
        }

        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
                mAccount = DataUtils.getValue(dataSnapshot, Account.class);
            }
            // Relies on onViewCreated having created mAccountStatisticsFragment before this
            // listener is registered.
            mAccountStatisticsFragment.refreshContent(mAccount);

        }
    };

    public static AccountFragment newInstance() {
        // Defaults to the first account tab, index 0.
        return newInstance(0);
    }

    public static AccountFragment newInstance(int initialPageIndex) {
        final Bundle args = new Bundle();
        BundleUtil.putExtraInt(args, initialPageIndex);

        final AccountFragment newInstance = new AccountFragment();
        newInstance.setArguments(args);
        return newInstance;
    }

    public Account getAccount() {
        return mAccount;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the framework to call onCreateOptionsMenu and onPrepareOptionsMenu on this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_account, menu);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.collapsible_top_layout, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.action_my_addresses) {
            MyAddressesActivity.startActivity(getActivity());
            return true;
        } else if (id == R.id.action_cash_out) {
            AccountUtils.cashout(this, () -> mAccount);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Cash-out is hidden for users whose settings mark them as part of a company; the
        // addresses entry appears only when the SEE_ADDRESSES operation is allowed.
        menu.findItem(R.id.action_cash_out).setVisible(!Services.get().getUserService().getSettings().isPartOfCompany());
        menu.findItem(R.id.action_my_addresses).setVisible(OpManager.isAllowed(Op.SEE_ADDRESSES));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup the child fragments
        mAccountStatisticsFragment = AccountStatisticsFragment.newInstance();
        // Both containers are replaced under fixed tags; commitAllowingStateLoss lets the
        // transaction go through even if the host's state has already been saved.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.collapsible_container, mAccountStatisticsFragment, "collapsible_container")
                .replace(R.id.bottom_container, AccountTabsFragment.newInstance(BundleUtil.getExtraInt(getArguments())), "bottom_container")
                .commitAllowingStateLoss();

        // Listen to the my account DB ref
        FirebaseUtils.setupValueEventListener(this, Services.get().getUserService().getMyAccountRef(), mAccountListener, false);

        // Check if we've been told to perform some action
        AccountUtils.handleIntentExtras(this, () -> mAccount);
    }

    public enum Parts {ACCOUNT, CASH_OUT}
}
