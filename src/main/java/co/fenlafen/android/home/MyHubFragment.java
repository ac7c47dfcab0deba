/*
 * Builds the personal hub screen: the user picture, tiles for points, tickets, badges and order
 * history, a list of drawer entries tagged for the hub, and entries for settings, support, legal
 * and sign-out. onViewCreated wires the views and click targets, builds the entries, then calls
 * refreshThemeColor to paint the container, the notification bell and the entries. A sticky
 * SettingsChangeEvent subscriber repeats that repaint when company or system settings change.
 * onResume refreshes the in-app update footer and the bell. The view binding lives only between
 * onCreateView and onDestroyView, so late callbacks must check it.
 */
package co.fenlafen.android.home;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyUtils;
import co.fenlafen.android.databinding.MyHubFragmentLayoutBinding;
import co.fenlafen.android.drawer.AppDrawer;
import co.fenlafen.android.drawer.OnDrawerNavigation;
import co.fenlafen.android.events.SettingsChangeEvent;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.model.PointCurrency;
import co.fenlafen.android.model.User;
import co.fenlafen.android.profile.BaseProfileActivity;
import co.fenlafen.android.routing.BaseRoute;
import co.fenlafen.android.routing.LegalRoute;
import co.fenlafen.android.routing.SettingsRoute;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.shop.OrdersListActivity;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.LegalOptionsBottomFragment;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BadgesUtils;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.InAppUpdatesHandler;
import co.fenlafen.android.util.MyHubActivityEntryLayout;
import co.fenlafen.android.util.ObjectUtil;
import co.fenlafen.android.util.PagedFragment;
import co.fenlafen.android.util.PointsUtils;
import co.fenlafen.android.util.SingleFragActivity;
import co.fenlafen.android.util.Tools;
import co.fenlafen.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

/**
 * My Hub module fragment
 */
public class MyHubFragment extends Fragment implements PagedFragment {

    /**
     * Assigned in onCreateView and set to null in onDestroyView; any access outside that window
     * fails.
     */
    private MyHubFragmentLayoutBinding binding;

    /**
     * Passed to filterByTag, so only drawer items carrying this tag appear as hub activity
     * entries.
     */
    public static final String DRAWER_ITEMS_TAG = "ACTIVITY";

    /**
     * Holds the entries built by displayActivities; updateActivitiesColors walks this list to
     * recolor them.
     */
    private final List<MyHubActivityEntryLayout> mActivities = new ArrayList<>();
    private InAppUpdatesHandler mInAppUpdatesHandler;
    /**
     * Restored in onCreate from the JSON extra at index 0 that newInstance writes.
     */
    private Lists.ListDef mListDef;

    /**
     * Set to edge_grey in onViewCreated, then replaced by the custom action bar background
     * whenever one is configured.
     */
    @ColorInt
    private int mThemeColor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mListDef = BundleUtil.getExtraJson(getArguments(), 0, Lists.ListDef.class);
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = MyHubFragmentLayoutBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        binding = null;
    }

    private void refreshNotificationIconState() {

        // Removes the SRC_ATOP tint the static branch may have left, so the animated bell is not
        // drawn through it.
        binding.myHubNotificationsIcon.clearColorFilter();

        if (Services.get().getUserService().hasUnreadNotifications()) {

            binding.myHubNotificationsIcon.setAnimation(R.raw.bell);
            binding.myHubNotificationsIcon.playAnimation();
            // A repeat count of -1 keeps the bell animation looping while unread notifications
            // remain.
            binding.myHubNotificationsIcon.setRepeatCount(-1);

        } else {

            // Uses the custom action bar background color when one is set, otherwise black.
            final int iconColor = ObjectUtil.firstNonNull(
                    IconsUtils.getCustomActionBarColor(BaseSettings.CustomActionBar::getBkgndColor),
                    ContextCompat.getColor(requireContext(), R.color.color_black));

            binding.myHubNotificationsIcon.setImageResource(R.drawable.ic_baseline_notifications_24);
            binding.myHubNotificationsIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void refreshThemeColor() {
        // When no custom color is configured, the current mThemeColor is kept rather than reset.
        mThemeColor = ObjectUtil.firstNonNull(IconsUtils.getCustomActionBarColor(BaseSettings.CustomActionBar::getBkgndColor), mThemeColor);

        binding.myHubContainer.setBackgroundColor(mThemeColor);

        refreshNotificationIconState();
        // Passing false colors the primary customizable view of each entry, not the alternate one.
        updateActivitiesColors(mThemeColor, R.dimen.huge_corner_radius, false);
    }

    private void setupActivities() {

        // Drawer items are built for the HUB navigation mode from the current user's data, then
        // narrowed to the hub tag.
        final AppDrawer.ItemsDef itemsDef = AppDrawer.buildItemsDef(getContext(),
                Services.get().getUserService().getMyUserDataOpt(), BaseSettings.NavModeInfo.NavMode.HUB);
        itemsDef.filterByTag(DRAWER_ITEMS_TAG);

        displayActivities(itemsDef.getItems());
    }

    /**
     * PagedFragment callbacks that the hub leaves empty, as it has no selection or paged content
     * to react to.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // NOP
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // NOP
    }

    @Override
    public void refreshContent(int fragmentIndex) {
        // NOP
    }

    @Override
    public String getTitle() {
        return getString(R.string.lbl_my_hub);
    }

    @Override
    public boolean isSortable() {
        // The hub has no sort option.
        return false;
    }

    @Override
    public void onResume() {

        super.onResume();

        // The handler is created in onViewCreated, which runs before onResume.
        mInAppUpdatesHandler.refreshState();
        refreshNotificationIconState();
    }

    private void updateActivitiesColors(int color, int cornerRadius, boolean alternateColor) {
        for (MyHubActivityEntryLayout activityEntryLayout : mActivities) {

            // Null entries from MyHubActivityEntryLayout.setup are skipped.
            if (activityEntryLayout == null) {
                continue;
            }

            ViewUtils.setRoundedColorBackground(activityEntryLayout.getCustomizableView(alternateColor), color, cornerRadius);
        }
    }

    private void displayActivities(@NonNull List<AppDrawer.ItemDef> items) {

        // Old views and entries are removed first, so calling this again does not duplicate rows.
        binding.myHubActivitiesContainer.removeAllViews();

        mActivities.clear();

        // One navigation handler is shared by all entries; the cast requires the host activity to
        // be a BaseActivity.
        final OnDrawerNavigation onDrawerNavigation = OnDrawerNavigation.create((BaseActivity) getActivity(), null);

        for (AppDrawer.ItemDef item : items) {
            mActivities.add(MyHubActivityEntryLayout.setup(item, binding.myHubActivitiesContainer, onDrawerNavigation));
        }

        // Two passes: the alternate views get light grey, then the primary views get the current
        // theme color.
        updateActivitiesColors(ContextCompat.getColor(requireContext(), R.color.edge_light_grey), R.dimen.huge_corner_radius, true);
        updateActivitiesColors(mThemeColor, R.dimen.huge_corner_radius, false);
    }

    /**
     * Being sticky, the last posted event is delivered as soon as the fragment subscribes; MAIN
     * delivery is needed because the handler touches views.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void on(SettingsChangeEvent event) {

        // The repaint runs only for COMPANY_SETTINGS or SYSTEM_SETTINGS reasons; other reasons are
        // ignored.
        AppUtil.executeIfMemberOf(
                () -> {
                    // An event can arrive after the view is destroyed, when binding is null, so
                    // the repaint is skipped then.
                    if (getView() == null || getContext() == null || binding == null) {
                        return;
                    }

                    refreshThemeColor();
                },
                event.getReason(),
                SettingsChangeEvent.Reason.COMPANY_SETTINGS,
                SettingsChangeEvent.Reason.SYSTEM_SETTINGS);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Default theme color, used until a custom action bar color is found.
        mThemeColor = ContextCompat.getColor(requireContext(), R.color.edge_grey);

        final User user = User.ensureUser(Services.get().getUserService().getMyUser());

        ViewUtils.populateUser(user, null, binding.myHubUserPicture);

        binding.myHubUserPicture.setOnClickListener(v -> BaseProfileActivity.navigate((BaseActivity) requireActivity(), binding.myHubUserPicture, user));

        binding.myHubPointsSection.setOnClickListener(v -> SingleFragActivity.startWithContent(requireContext(), SingleFragActivity.Content.ACCOUNT_POINTS));
        binding.myHubTicketsSection.setOnClickListener(v -> SingleFragActivity.startWithContent(requireContext(), SingleFragActivity.Content.ACCOUNT_TICKETS));
        binding.myHubBadgesSection.setOnClickListener(v -> SingleFragActivity.startWithContent(requireContext(), SingleFragActivity.Content.ACCOUNT_BADGES));
        binding.myHubOrderHistorySection.setOnClickListener(v -> OrdersListActivity.startActivity((BaseActivity) requireActivity(), true));

        binding.myHubNotificationsBtn.setOnClickListener(v -> SingleFragActivity.startWithContent(requireContext(), SingleFragActivity.Content.NOTIFICATIONS));

        setupActivities();

        binding.myHubAppSettingsEntry.setOnClickListener(v -> new SettingsRoute(requireContext()).startActivity());

        binding.myHubSupportEntry.setOnClickListener(v -> AppUtil.openSupportChatFor(requireActivity(), null, null, null));

        // Only terms and privacy open a legal route; any other option returns without navigating.
        binding.myHubAppLegalEntry.setOnClickListener(v -> LegalOptionsBottomFragment.show(requireActivity(), (option, value) -> {

            final BaseRoute route;
            switch (option) {

                case TERMS_AND_CONDITIONS:
                    route = new LegalRoute(requireContext(), LegalRoute.Part.TERMS);
                    break;
                case PRIVACY:
                    route = new LegalRoute(requireContext(), LegalRoute.Part.PRIVACY);
                    break;

                default:
                    return;
            }

            route.startActivity();
        }));

        // The host activity is finished once sign-out reports completion.
        binding.myHubAppSignoutEntry.setOnClickListener(v -> AppUtil.signOut(requireContext(), () -> Tools.finishActivity(getActivity())));

        // The update prompt renders into the footer view.
        mInAppUpdatesHandler = new InAppUpdatesHandler(requireActivity(), binding.myHubFooterView);

        ViewUtils.setRoundedColorBackground(ContextCompat.getColor(requireContext(), R.color.color_black_20op), R.dimen.default_corner_radius,
                binding.myHubPointsSection, binding.myHubTicketsSection, binding.myHubBadgesSection, binding.myHubOrderHistorySection);

        // For example, 0 points hides the number and shows the image instead, while 120 shows
        // "120" and hides the image.
        final int points = PointsUtils.getPointsAmount(Services.get().getUserService().getMyAccount(), PointCurrency.POINT);

        ViewUtils.setVisibility(points > 0 ? View.VISIBLE : View.GONE, binding.myHubPointsValue);
        ViewUtils.setVisibility(points <= 0 ? View.VISIBLE : View.GONE, binding.myHubPointsImage);
        // Locale.ROOT keeps the digits ASCII whatever the device locale.
        binding.myHubPointsValue.setText(String.format(Locale.ROOT, "%d", points));

        BadgesUtils.drawMyLastBadgeIcon(binding.myHubBadgesImage);

        // The SRC_IN tint is applied before the last order icon is drawn into this view.
        binding.myHubOrderHistoryImage.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(requireContext(), R.color.color_white_20op), PorterDuff.Mode.SRC_IN));
        BountyUtils.drawMyLastOrderIcon(binding.myHubOrderHistoryImage, binding.myHubOrderTopIcon);

        // Runs after setupActivities so the entries already exist when they are colored.
        refreshThemeColor();

        // Subscribing last means the sticky settings event is handled only after the views are
        // fully built.
        AppUtil.subscribeToEventBus(this);
    }

    /**
     * Stores listDef as JSON at argument index 0, so onCreate can restore it after the fragment is
     * recreated.
     */
    public static MyHubFragment newInstance(@NonNull Lists.ListDef listDef) {
        final MyHubFragment fragment = new MyHubFragment();

        final Bundle args = new Bundle();
        BundleUtil.putExtraJson(args, 0, listDef);

        fragment.setArguments(args);

        return fragment;
    }
}
