/*
 * Final step of the work-profile setup flow: it shows a fixed layout, has nothing to validate, and
 * reports success on save without changing the profile.
 */
package co.fenlafen.android.profile;

import android.view.View;

import androidx.annotation.NonNull;

import co.fenlafen.android.R;
import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.service.BaseService;

public class ProfileWorkStep3 extends ProfileSetupBaseFragment {

    @Override
    protected int getBottomBtnText() {
        return R.string.lbl_save;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.profile_work_step_3;
    }

    @Override
    protected boolean isContentValid() {
        return true;
    }

    @Override
    protected void saveContent(@NonNull UserProfile userProfile, BaseService.Consumer<Boolean> completionListener) {
        completionListener.accept(true);
    }

    @Override
    protected void setupContent(@NonNull View contentView) {
        // Content is always valid, so the save button starts enabled.
        mContinueBtn.setEnabled(isContentValid());
    }

    @Override
    protected void updateContent(@NonNull UserProfile userProfile) {

    }
}
