package co.fenlafen.android.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.ui.ListManager;
import co.fenlafen.android.util.DashboardUtils;

import timber.log.Timber;

/**
 * The home tab: the dashboard for users allowed to see it, otherwise the home feed, the lists
 * shown on the home screen under their header. A list opened from the dashboard, or asked for
 * with setAutoOpenList, goes on top of it, and back returns to the home content.
 */
public class HomeScreenFragment extends Fragment implements DashboardUtils.NavigationController {

    private static final String TAG_HOME_CONTENT = "home_content";

    /**
     * A list asked for before the view exists, opened once it does.
     */
    @Nullable
    private Lists.ListDef mAutoOpenList;

    public HomeScreenFragment() {
        // Built by reflection from the bottom navigation.
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_screen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        // After a restore the content fragment already exists. Creating another would stack a
        // second copy in the container.
        Fragment content = fm.findFragmentByTag(TAG_HOME_CONTENT);
        if (content == null) {
            content = createHomeContent();
            if (content != null) {
                fm.beginTransaction()
                        .replace(R.id.home_screen_container, content, TAG_HOME_CONTENT)
                        .commit();
            }
        } else if (content instanceof DashboardFragment) {
            // A restored dashboard has lost its controller, which was not in its arguments.
            ((DashboardFragment) content).setNavigationController(this);
        }

        // Cleared before navigating and opened after the home content commit, so the list lands on
        // top of it.
        if (mAutoOpenList != null) {
            Lists.ListDef listDef = mAutoOpenList;
            mAutoOpenList = null;
            navigateTo(listDef);
        }
    }

    @Nullable
    private Fragment createHomeContent() {
        // Users without the dashboard get the home list, else the stream list. With neither, the
        // container stays empty.
        if (OpManager.isAllowed(Op.SEE_DASHBOARD)) {
            return DashboardFragment.newInstance(this);
        }
        ListManager listManager = new ListManager(getContext());
        Lists.ListDef homeDef = listManager.getHomeDef();
        if (homeDef == null) {
            homeDef = listManager.getStreamDef();
        }
        if (homeDef == null) {
            Timber.w("No home list to show");
            return null;
        }
        return HeaderedViewPagerFragment.newInstance(homeDef);
    }

    /**
     * Opens the list on top of the home content.
     */
    @Override
    public void navigateTo(@NonNull Lists.ListDef listDef) {
        // Before the view exists only the latest request is kept. An earlier pending list is
        // dropped.
        if (getView() == null) {
            mAutoOpenList = listDef;
            return;
        }
        // The back stack entry lets back return to the home content. That content was committed
        // without one, so it is never popped.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.home_screen_container, HeaderedViewPagerFragment.newInstance(listDef))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public void setAutoOpenList(@NonNull Lists.ListDef listDef) {
        navigateTo(listDef);
    }

    /**
     * Back closes a list opened on top of the home content.
     *
     * @return true when the back press was used here
     */
    public boolean consumeBackPress() {
        // getChildFragmentManager throws on a fragment that is not attached.
        if (!isAdded()) {
            return false;
        }
        FragmentManager fm = getChildFragmentManager();
        // Entries come only from lists opened with navigateTo.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return true;
        }
        return false;
    }
}
