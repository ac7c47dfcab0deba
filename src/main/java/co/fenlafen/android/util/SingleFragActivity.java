/*
 * Hosts a single fragment chosen from intent extras. Intents come in three forms: a list
 * definition under LISTDEF_KEY, a URL string for a web view, or a Content ordinal with an int
 * sub-content. onCreate tries them in that order, so a list definition wins over a URL, and a URL
 * wins over the ordinal. It then sets up the action bar, sets the screen title, passes the
 * intent's extras on to the fragment, and puts the fragment into the frame. The fragment is built
 * only when there is no saved state, so on recreation the fragment manager restores the existing
 * one.
 */
package co.fenlafen.android.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.account.AccountBadgesFragment;
import co.fenlafen.android.account.AccountFragment;
import co.fenlafen.android.account.AccountTicketsFragment;
import co.fenlafen.android.account.AccountTransactionsFragment;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.chat.ChatListFragment;
import co.fenlafen.android.device.DevicesListFragment;
import co.fenlafen.android.home.BountyListFragment;
import co.fenlafen.android.home.HomeScreenFragment;
import co.fenlafen.android.home.MainPart;
import co.fenlafen.android.home.MySentFragment;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.notification.NotificationListFragment;
import co.fenlafen.android.shop.DealsListFragment;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.ListManager;
import co.fenlafen.android.ui.WebViewFragment;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SingleFragActivity extends BaseActivity {
    private static final String LISTDEF_KEY = "listdef.key";

    /**
     * Each entry ties a fragment class, an optional MainPart and a title resource; intents carry
     * the ordinal, so the position of each entry is the value being stored.
     */
    public enum Content {
        DEALS(DealsListFragment.class, null, R.string.drawer_item_deals),
        DEVICES(DevicesListFragment.class, null, R.string.lbl_devices),
        HOME(HomeScreenFragment.class, MainPart.STREAM, R.string.title_edge_home),
        SENT(MySentFragment.class, MainPart.MY_BOUNTIES, R.string.lbl_my_bounties),
        CHAT(ChatListFragment.class, MainPart.CHATS, R.string.title_chat),
        NOTIFICATIONS(NotificationListFragment.class, MainPart.NOTIFICATIONS, R.string.lbl_notifications),
        ACCOUNT(AccountFragment.class, null, R.string.my_account),
        ACCOUNT_POINTS(AccountTransactionsFragment.class, null, R.string.lbl_points),
        ACCOUNT_TICKETS(AccountTicketsFragment.class, null, R.string.lbl_tickets),
        ACCOUNT_BADGES(AccountBadgesFragment.class, null, R.string.badges_title),
        BOOKMARKS(BountyListFragment.class, null, R.string.lbl_bookmarks),
        WEBVIEW(WebViewFragment.class, null, R.string.title_edge_home);

        public final Class<? extends Fragment> mFragmentClass;
        public final MainPart part;
        public final int mTitleResId;

        Content(Class<? extends Fragment> fragmentClass, MainPart part, int titleResId) {
            this.mFragmentClass = fragmentClass;
            this.part = part;
            this.mTitleResId = titleResId;
        }

        /**
         * Returns the first entry whose part matches, or null for a null part or for a part no
         * entry uses; entries with a null part never match because null input returns early.
         */
        public static Content asEnum(MainPart part) {
            if (part == null) {
                return null;
            }
            for (Content content : Content.values()) {
                if (content.part == part) {
                    return content;
                }
            }
            return null;
        }
    }

    public SingleFragActivity() { }

    public static Intent newIntent(Context context, Content content) {
        return newIntent(context, content, 0);
    }

    public static Intent newIntent(Context context, Content content, int subContent) {
        Intent intent = new Intent(context, SingleFragActivity.class);
        Bundle extras = new Bundle();
        // The ordinal goes in the default int slot and the sub-content in slot 1, which is where
        // onCreate reads them back.
        BundleUtil.putExtraInt(extras, content.ordinal());
        BundleUtil.putExtraInt(extras, 1, subContent);
        intent.putExtras(extras);
        return intent;
    }

    public static Intent newIntent(Context context, @NonNull String url) {
        Intent intent = new Intent(context, SingleFragActivity.class);
        Bundle extras = new Bundle();
        BundleUtil.putExtraString(extras, url);
        // The title slot gets the dots string, which onCreate shows as the screen title for the
        // web view.
        BundleUtil.putExtraString(extras, 1, context.getString(R.string.dots));
        intent.putExtras(extras);
        return intent;
    }

    public static void openWebView(Context context, @NonNull String url) {
        context.startActivity(newIntent(context, url));
    }

    public static Intent newIntent(Context context, Lists.ListDef listDef) {
        Intent intent = new Intent(context, SingleFragActivity.class);
        Bundle extras = new Bundle();
        // This intent carries no Content ordinal; onCreate checks for the list definition before
        // anything else.
        BundleUtil.addObjectToBundle(extras, LISTDEF_KEY, listDef);
        intent.putExtras(extras);
        return intent;
    }

    public static void startWithContent(Context context, Content content) {
        startWithContent(context, content, 0);
    }

    public static void startWithContent(Context context, Content content, int subContent) {
        context.startActivity(newIntent(context, content, subContent));
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_single_frame);
        // On recreation the existing fragment and its tag are restored by the fragment manager, so
        // nothing is rebuilt here.
        if (savedState == null) {
            final Fragment fragment;
            final String contentName;
            final String tag;
            Lists.ListDef listDef = BundleUtil.getObjectFromBundle(getIntent().getExtras(), LISTDEF_KEY, Lists.ListDef.class);
            if (listDef != null) {
                fragment = ListManager.setupFragment(listDef, DisplayContext.builder()
                        .location(DisplayLocation.LIST_DEF).build());
                contentName = listDef.getName();
                tag = listDef.getId();
            }
            else {
                String contentUrl = BundleUtil.getExtraString(getIntent().getExtras());
                // An intent without a non-empty URL string falls through to the Content ordinal.
                if (StringUtils.isNotEmpty(contentUrl)) {
                    fragment = WebViewFragment.newInstance(contentUrl);
                    contentName = BundleUtil.getExtraString(getIntent().getExtras(), 1);
                    tag = contentUrl;
                }
                else {
                    // The stored int must be a valid Content ordinal; an out-of-range value throws
                    // ArrayIndexOutOfBoundsException.
                    Content content = Content.values()[BundleUtil.getExtraInt(getIntent().getExtras())];
                    try {
                        if (content == Content.ACCOUNT) {
                            // ACCOUNT receives the sub-content from slot 1; for example,
                            // newIntent(ctx, ACCOUNT, 2) passes 2 to AccountFragment.newInstance.
                            fragment = AccountFragment.newInstance(BundleUtil.getExtraInt(getIntent().getExtras(), 1));
                        }
                        else if (content == Content.BOOKMARKS) {
                            // BOOKMARKS is built from the favorites list definition instead of
                            // through its class's no-arg constructor.
                            fragment = BountyListFragment.newInstance(new ListManager(this).getFavoritesDef(),
                                    DisplayContext.builder().location(DisplayLocation.LIST_DEF).build());
                        }
                        else {
                            // All other entries are created reflectively through the no-arg
                            // constructor, which is where the caught exceptions can come from.
                            fragment = content.mFragmentClass.newInstance();
                        }
                    }
                    catch (InstantiationException | IllegalAccessException e) {
                        Timber.e(e, "SingleFragActivity InstantiationException");
                        // If construction fails, the activity closes without showing anything.
                        finish();
                        return;
                    }

                    contentName = getString(content.mTitleResId);
                    // The enum name is used as the fragment tag, as the list id and the URL are in
                    // the other branches.
                    tag = content.name();
                }

            }

            initActionBar(true, true);
            setScreenTitle(contentName);

            // Runs before the transaction is committed, while the fragment is not yet attached.
            BundleUtil.passExtra(getIntent(), fragment);
            // replace rather than add, so the container holds only this fragment.
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_fragment_containers, fragment, tag).commit();
        }
    }
}
