/*
 * Builds the home dashboard as a banner followed by up to three sections: market, buy/sell and
 * stream. The market and buy/sell sections are added only when the user's permissions allow them,
 * and the stream only when the list manager has one. The header views of these sections are
 * gathered in one list, so that a later company or system settings change can restyle them
 * together with the action bar icons. The navigation controller comes in through newInstance. The
 * fragment subscribes to the event bus once its view is built and ignores settings events while it
 * has no view.
 */
package co.fenlafen.android.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BaseCreateActivity;
import co.fenlafen.android.bounty.BountyUiType;
import co.fenlafen.android.events.SettingsChangeEvent;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.ListManager;
import co.fenlafen.android.util.ActionBarIconsHandler;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.DashboardUtils;
import co.fenlafen.android.util.IconsUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DashboardFragment extends Fragment {

  /**
   * This list is passed to DashboardUtils.addDashboardSection for every section added; it is
   * cleared before each rebuild so that a recreated view does not keep the previous view's
   * headers.
   */
  private final List<View> headerViews = new ArrayList<>();

  private ListManager listManager;
  private DashboardUtils.NavigationController navigationController;
  private ActionBarIconsHandler actionBarIconsHandler;

  /**
   * The controller is set directly on the new instance rather than carried in an argument bundle.
   */
  public static DashboardFragment newInstance(DashboardUtils.NavigationController navigationController) {
    DashboardFragment fragment = new DashboardFragment();
    fragment.setNavigationController(navigationController);
    return fragment;
  }

  /**
   * Because the event is sticky, the last posted event is delivered as soon as onViewCreated
   * subscribes, so the freshly built headers get the current styling; it runs on the main thread
   * because it touches views.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void on(SettingsChangeEvent settingsChangeEvent) {
    if (getView() == null) {
      return;
    }
    // Only the COMPANY_SETTINGS and SYSTEM_SETTINGS reasons trigger the restyle; events with any
    // other reason are ignored.
    AppUtil.executeIfMemberOf(() -> {
      IconsUtils.applyCustomLookAndFeel(getActivity(), headerViews.toArray(new View[0]));
      actionBarIconsHandler.refreshIconsColor();
    }, settingsChangeEvent.getReason(),
        new SettingsChangeEvent.Reason[]{SettingsChangeEvent.Reason.COMPANY_SETTINGS,
            SettingsChangeEvent.Reason.SYSTEM_SETTINGS});
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    listManager = new ListManager(getContext());
    actionBarIconsHandler = new ActionBarIconsHandler(getContext());
    // This lets the fragment take part in the host's options menu.
    setHasOptionsMenu(true);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.dashboard_layout, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Sections need a BaseActivity; hosted in any other activity, the dashboard stays empty and
    // the fragment never subscribes to events.
    final BaseActivity activity = (getActivity() instanceof BaseActivity)
        ? (BaseActivity) getActivity()
        : null;
    if (activity == null) {
      return;
    }
    headerViews.clear();

    DashboardUtils.setupBanner(activity, view.findViewById(R.id.dashboard_banner));
    LinearLayout container = view.findViewById(R.id.dashboard_content_container);

    // The order of these checks fixes the on-screen order: market, then buy/sell, then stream.
    if (OpManager.isAllowed(Op.SEE_MARKET)) {
      DashboardUtils.addDashboardSection(activity, container, navigationController,
          listManager.getMarketDef(), null, headerViews);
    }
    if (OpManager.isAllowed(Op.SEE_BUY_SELL)) {
      // Only the buy/sell section gets a click action, which opens creation of a classified
      // bounty; the other sections pass null.
      DashboardUtils.addDashboardSection(activity, container, navigationController,
          listManager.getBuySellDef(),
          view1 -> BaseCreateActivity.startActivity(activity, BountyUiType.CLASSIFIED, null,
              BaseCreateActivity.REQ_CODE_CREATE_BOUNTY),
          headerViews);
    }
    if (listManager.hasStream()) {
      DashboardUtils.addDashboardSection(activity, container, navigationController,
          listManager.getStreamDef(), null, headerViews);
    }

    // Subscribing last, after the headers exist, lets the sticky settings event style them
    // straight away.
    AppUtil.subscribeToEventBus(this);
  }

  public void setNavigationController(DashboardUtils.NavigationController navigationController) {
    this.navigationController = navigationController;
  }
}
