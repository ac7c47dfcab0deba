/*
 * Describes navigation to the account screen, optionally narrowed to one AccountFragment part.
 * When the route is built from a fragment, it reads the part name back out of the fragment's
 * extra. getIntent writes that name into the SingleFragActivity intent under the same key, so the
 * part survives the round trip.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.account.AccountFragment;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.SingleFragActivity;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@AllArgsConstructor
@ToString
public class AccountRoute extends BaseRoute {

    // The key that SingleFragActivity passes on to the fragment (BundleUtil.passExtra, getExtra).
    private static final String EXTRA_PART = "argExtra";

    @NonNull
    private final Context context;
    
    @Getter
    private final AccountFragment.Parts part;
    
    @Getter
    private final int notificationId = NotificationIds.ACCOUNT.getId();

    /**
     * Rebuilds the route inside the hosting fragment. A null or empty extra means no part. Any
     * other value must be the exact name of a Parts constant, as getIntent writes it, or valueOf
     * throws.
     */
    public AccountRoute(@NonNull Context context, @NonNull Fragment fragment) {
        this.context = context;
        String extra = BundleUtil.getExtra(fragment);
        this.part = TextUtils.isEmpty(extra) ? null : AccountFragment.Parts.valueOf(extra);
    }

    @Override
    public Intent getIntent() {
        Intent intent = SingleFragActivity.newIntent(context, SingleFragActivity.Content.ACCOUNT);
        if(part != null) intent.putExtra(EXTRA_PART, part.name());
        return intent;
    }

    @Override
    public String getAppPath() {
        return "/my/account";
    }

    @NonNull
    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Fragment getFragment() {
        return AccountFragment.newInstance();
    }
}
