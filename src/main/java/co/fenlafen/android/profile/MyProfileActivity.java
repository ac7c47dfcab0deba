package co.fenlafen.android.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.UserUtil;

/**
 * The signed-in user's own profile. It shows the same tabs as any other profile, without the
 * follow button, and lets the user edit the profile description.
 */
public class MyProfileActivity extends BaseProfileActivity {

    /**
     * With a view, the profile opens with a shared-element transition from it.
     */
    public static void startActivity(@NonNull BaseActivity activity, @Nullable View sharedElement) {
        Intent intent = new Intent(activity, MyProfileActivity.class);
        activity.startActivity(intent, BundleUtil.createActivityOptionsBundle(activity, sharedElement));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nobody follows themselves.
        mFollowBtn.setVisibility(View.GONE);
        onUser(Services.get().getUserService().getMyUser());
    }

    @Override
    protected void handleUserDescription(@Nullable String description) {
        // The placeholder is only what the field shows; the editor below still gets the raw
        // description.
        mUserDescriptionTv.setText(TextUtils.isEmpty(description)
                ? getString(R.string.lbl_add_your_bio) : description);
        // An empty description opens the editor empty rather than with the placeholder text.
        mUserDescriptionTv.setOnClickListener(v -> UserUtil.changeUserDescription(
                this, null, description, R.string.title_edit_bio));
    }

    @Override
    protected void onRatingBarClick() {
        // The user's own profile cannot be endorsed, so the rating bar only explains why.
        Salute.info(this, R.string.msg_cannot_endorse_yourself, Toast.LENGTH_SHORT).show();
    }
}
