/*
 * Base screen for a user, group or company profile. It shows a header with a rating bar, a
 * description and a picture pager above a ViewPager of tabs, and the set of tabs depends on which
 * operations OpManager allows. onCreate wires the views and keeps tabs and pages in step. onUser
 * takes the loaded user, builds the tabs once and observes a UserProfileModel whose emissions go
 * to populateUserProfile. Child list fragments report item counts through onDataChanged, which
 * retitles tabs via mTabsIndexesMap; the static navigate method routes callers to the right
 * profile activity.
 */
package co.fenlafen.android.profile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import co.fenlafen.android.R;
import co.fenlafen.android.account.AccountBadgesFragment;
import co.fenlafen.android.attachments.AttachmentsUtils;
import co.fenlafen.android.bounty.RecyclerFragment;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.groups.ReviewsListFragment;
import co.fenlafen.android.home.ItemsListFragment;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.model.SortOrder;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.CustomPagerAdapter;
import co.fenlafen.android.ui.ListManager;
import co.fenlafen.android.ui.PicturesAdapter;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.ObjectUtil;
import co.fenlafen.android.util.UserUtil;
import co.fenlafen.android.util.ViewUtils;
import co.fenlafen.android.viewmodel.UserProfileModel;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseProfileActivity extends BaseActivity implements RecyclerFragment.OnRecyclerFragmentActionListener {

    /**
     * Maps a RecyclerFragment content type to its tab position. Only setScreenTabs fills it, and a
     * non-empty map means the tabs are already built.
     */
    private final Map<Integer, Integer> mTabsIndexesMap = new HashMap<>();
    protected PicturesAdapter mAttachmentsAdapter;
    protected RatingBar mRatingBar;
    protected User mUser;
    protected Button mFollowBtn;
    protected TextView mUserDescriptionTv;
    protected UserProfile mUserProfile;
    private CustomPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private AppBarLayout mAppBarLayout;
    /**
     * Position of the Posts tab, or -1 when that tab is absent, which is the case in the jobs
     * layout.
     */
    private int mPostsIndex = -1;

    @NonNull
    private String getTabCountTitle(int tabType, long count) {
        if (tabType == RecyclerFragment.ContentType.TYPE_BADGES) {
            return count > 0 ? getString(R.string.badges_frm, count) : getString(R.string.badges_title);
        } else if (tabType == RecyclerFragment.ContentType.TYPE_ENDORSEMENTS) {
            return count > 0 ? getString(R.string.endosements_frm, count) : getString(R.string.profile_list_title_endorsements);
        } else if (tabType == RecyclerFragment.ContentType.TYPE_APPLICATIONS) {
            return count > 0 ? getString(R.string.applications_frm, count) : getString(R.string.applications);
        }
        return "";
    }

    /**
     * For an anonymous user whom the viewer may unmask, the real user is fetched first while a
     * progress dialog shows. If the fetch returns no data, it falls back to the anonymous user,
     * whom showProfile then refuses.
     */
    public static void navigate(@NonNull final BaseActivity activity, final View imageClicked, @NonNull final User user) {
        if (user.isAnonymous() && OpManager.isAllowed(Op.SEE_REAL_IDENTITY)) {
            activity.showProgressDialog();
            Services.get().getUserService().fetchUser(user.getId(), true, result -> {
                final User realUser = ObjectUtil.firstNonNull(result.getData(), user);
                BaseProfileActivity.showProfile(activity, imageClicked, realUser);
            });
        } else {
            BaseProfileActivity.showProfile(activity, imageClicked, user);
        }
    }

    private void setScreenTabs() {
        // Stops repeated onUser calls from adding duplicate tabs and pager fragments.
        if (!mTabsIndexesMap.isEmpty()) {
            return;
        }
        final List<Integer> tabNames = new ArrayList<>();
        // Jobs layout: Profile (0), Applications (1), Badges (2) and optionally Endorsements (3).
        // The map indexes must match the order in which tabs are added below.
        if (OpManager.isAllowed(Op.SEE_JOBS)) {
            tabNames.add(R.string.profile);
            tabNames.add(R.string.applications);
            mTabsIndexesMap.put(RecyclerFragment.ContentType.TYPE_APPLICATIONS, 1);
            tabNames.add(R.string.badges_title);
            mTabsIndexesMap.put(RecyclerFragment.ContentType.TYPE_BADGES, 2);
            if (OpManager.isAllowed(Op.PROFILE_RATINGS)) {
                // The list holds three items at this point, so inserting at index 3 appends and
                // Endorsements comes last.
                tabNames.add(3, R.string.profile_list_title_endorsements);
                mTabsIndexesMap.put(RecyclerFragment.ContentType.TYPE_ENDORSEMENTS, 3);
            }
        } else {
            // Otherwise the layout is Posts (0), Badges (1) and optionally Endorsements (2).
            tabNames.add(R.string.opt_posts);
            tabNames.add(R.string.badges_title);
            mTabsIndexesMap.put(RecyclerFragment.ContentType.TYPE_BADGES, 1);
            if (OpManager.isAllowed(Op.PROFILE_RATINGS)) {
                tabNames.add(2, R.string.profile_list_title_endorsements);
                mTabsIndexesMap.put(RecyclerFragment.ContentType.TYPE_ENDORSEMENTS, 2);
            }
            // mPostsIndex is only set here, to 0; in the jobs layout it stays -1.
            mPostsIndex = tabNames.indexOf(R.string.opt_posts);
        }
        final LayoutInflater inflater = LayoutInflater.from(this);
        // Each tab and its fragment are added in the same pass, so tab i always shows pager
        // fragment i.
        for (int tabResId : tabNames) {
            final String title = StringUtils.capitalize(getString(tabResId));
            ViewUtils.addCustomTab(mTabLayout, inflater, title);
            if (tabResId == R.string.opt_posts) {
                mPagerAdapter.addFragment(ProfileStreamFragment.newInstance(mUser, SortOrder.SORT_ORDER_RECENT), title);
            } else if (tabResId == R.string.badges_title) {
                mPagerAdapter.addFragment(AccountBadgesFragment.newInstance(mUser, true), title);
            } else if (tabResId == R.string.profile_list_title_endorsements) {
                // The comments on a group or company show as its reviews.
                mPagerAdapter.addFragment(this instanceof GroupProfileActivity ? ReviewsListFragment.newInstance(mUser)
                        : EndorsementsListFragment.newInstance(mUser), title);
            } else if (tabResId == R.string.applications) {
                final ListManager lm = new ListManager(this);
                // The Applications tab shows the MY_JOBS list definition from ListManager, and
                // mUser is not passed into this call.
                mPagerAdapter.addFragment(ItemsListFragment.newInstance(lm.getListDef(Lists.ListType.MY_JOBS.name()),
                        DisplayContext.builder().location(DisplayLocation.LIST_DEF).build()), title);
            } else if (tabResId == R.string.profile) {
                mPagerAdapter.addFragment(UserWorkProfileFragment.newInstance(mUser), title);
            }
        }
        // Styles the tab views only after all custom tabs have been added.
        IconsUtils.applyCustomLookAndFeel(this, true, mTabLayout);
    }

    private static void showProfile(final BaseActivity activity, final View imageClicked, @NonNull final User user) {
        // A null activity returns quietly. Otherwise the progress dialog that navigate may have
        // shown is always hidden before any routing.
        if (activity == null) {
            return;
        }
        activity.hideProgressDialog();
        // Anonymous users reach this point when unmasking is not allowed or the fetch gave
        // nothing. They only get a short toast.
        if (user.isAnonymous()) {
            Salute.info(activity, R.string.msg_cannot_access_profile, Toast.LENGTH_SHORT).show();
            return;
        }
        final User myUser = Services.get().getUserService().getMyUser();
        // The viewer's own profile opens MyProfileActivity. Groups and companies open
        // GroupProfileActivity, and every other kind opens FriendProfileActivity.
        if (user.isMe(myUser)) {
            MyProfileActivity.startActivity(activity, imageClicked);
        } else {
            switch (user.getKindAsEnum()) {
                case GROUP:
                    GroupProfileActivity.openGroupProfile(activity, user);
                    break;
                case COMPANY:
                    GroupProfileActivity.openCompanyProfile(activity, user);
                    break;
                default:
                    FriendProfileActivity.startActivity(activity, imageClicked, user);
                    break;
            }
        }

    }

    private void updateScreenTitle() {
        // Falls back to the unknown-user name when the user's name is null or empty.
        UserUtil.updateProfileScreenTitle(this,
                StringUtils.firstNonEmpty(mUser.getName(), User.UNKNOWN_USER.getName()),
                R.color.color_black_50op
        );
    }

    @Override
    protected String getActionBarViewsColorCode() {
        // Hex colour code for the action bar views; white here.
        return "ffffff";
    }

    protected abstract void handleUserDescription(@Nullable String description);

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_layout);
        initActionBar(true, true);
        mAppBarLayout = findViewById(R.id.app_bar_layout);
        mUserDescriptionTv = findViewById(R.id.user_profile_description);
        mRatingBar = findViewById(R.id.user_profile_rating_bar);
        mFollowBtn = findViewById(R.id.user_profile_join_btn);
        mTabLayout = findViewById(R.id.user_profile_tab_layout);
        mViewPager = findViewById(R.id.user_profile_view_pager);
        mPagerAdapter =
                new CustomPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // Page swipes move the tab indicator, and the tab listener below moves the pager, so the
        // two stay in step.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                final int pos = tab.getPosition();
                // Every tab except Posts gets the white rounded background. When mPostsIndex is
                // -1, no position matches, so all tabs get it.
                mViewPager.setBackgroundResource(pos == mPostsIndex ? 0 : R.drawable.bg_white_rounded);
                mViewPager.setCurrentItem(pos);
            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {
            }
        });

        // The rating bar stays as laid out unless PROFILE_RATINGS is allowed.
        if (OpManager.isAllowed(Op.PROFILE_RATINGS)) {
            mRatingBar.setVisibility(View.VISIBLE);
            // The listener returns true and so consumes every touch, which means the user cannot
            // change the stars directly. A finger lift instead runs the subclass's
            // onRatingBarClick.
            mRatingBar.setOnTouchListener((view, motionEvent) -> {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    onRatingBarClick();
                }
                return true;
            });
        }
        // Set up with empty names and an attachment list built from no attachments. onUser and
        // populateUserProfile refresh it later with real data.
        mAttachmentsAdapter = PicturesAdapter.setup(
                findViewById(R.id.user_attachments_pager),
                findViewById(R.id.pager_circle_indicator),
                this,
                "",
                getResources().getDimensionPixelSize(R.dimen.pictures_adapter_height),
                "",
                ImageView.ScaleType.CENTER_CROP,
                AttachmentsUtils.getAttachmentsList(null, "")
        );
    }

    @Override
    public void onDataChanged(final int listType, final long count) {
        // List types that have no tab, such as posts, are ignored.
        final Integer tabIndex = mTabsIndexesMap.get(listType);
        if (tabIndex == null) {
            return;
        }
        // Checks that the tab exists and has a TextView custom view before retitling it, so a
        // count that arrives before the tabs are built is dropped.
        if (mTabLayout != null && mTabLayout.getTabCount() > tabIndex) {
            final TabLayout.Tab tab = mTabLayout.getTabAt(tabIndex);
            if (tab == null) return;
            final View customView = tab.getCustomView();
            if (!(customView instanceof TextView)) return;
            ((TextView) customView).setText(getTabCountTitle(listType, count));
        }
    }

    @Override
    public void onEmptyButtonClicked(final int listType) {
    }

    protected abstract void onRatingBarClick();

    protected void onUser(final User user) {
        // A missing user shows an error and closes the screen.
        if (user == null) {
            showMessage(getString(R.string.load_profile_error));
            finish();
            return;
        }
        mUser = user;
        updateScreenTitle();
        setScreenTabs();
        // Before any profile has arrived, mUserProfile is null, so null attachments are passed
        // together with the avatar.
        mAttachmentsAdapter.refreshContent(
                mUser.getName(),
                mUser.getId(),
                Services.get().getUserService().isMe(mUser.getId()),
                AttachmentsUtils.getAttachmentsList(mUserProfile == null ? null : mUserProfile.getAttachments(), mUser.getAvatar()));
        // The model is scoped to this activity, so the same instance is returned across
        // configuration changes. Each profile it emits, including null, goes to
        // populateUserProfile.
        final UserProfileModel model = new ViewModelProvider(this).get(UserProfileModel.class);
        model.setUserId(mUser.getId());
        model.userProfileLiveData.observe(this, this::populateUserProfile);
    }

    void populateUserProfile(@Nullable final UserProfile userProfile) {
        mUserProfile = userProfile;
        // A missing profile or a missing rating shows as 0 stars.
        mRatingBar.setRating(userProfile != null && userProfile.getRating() != null ? userProfile.getRating().floatValue() : 0);
        handleUserDescription(userProfile != null ? userProfile.getDescription() : null);
        // The profile's embedded user replaces mUser when present, so the title and pictures use
        // it. Otherwise the user passed to onUser is kept.
        if (userProfile != null && userProfile.getUser() != null) {
            mUser = userProfile.getUser();
        }
        updateScreenTitle();
        mAttachmentsAdapter.refreshContent(
                mUser.getName(),
                mUser.getId(),
                Services.get().getUserService().isMe(mUser.getId()),
                AttachmentsUtils.getAttachmentsList(mUserProfile == null ? null : mUserProfile.getAttachments(), mUser.getAvatar()));

    }

    @Override
    protected void refreshActionBarColors() {
        // Tints the action bar with the same 50% black used for the screen title.
        this.refreshActionBarColors(R.color.color_black_50op);
    }

    @Override
    protected void refreshLookAndFeel() {
        super.refreshLookAndFeel();
        // Reapplies the custom look to both the tabs and the app bar after the base refresh.
        IconsUtils.applyCustomLookAndFeel(this, true, mTabLayout, mAppBarLayout);
    }
}
