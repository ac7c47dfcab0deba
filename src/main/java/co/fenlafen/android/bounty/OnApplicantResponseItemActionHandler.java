/*
 * Turns an applicant-item action code into a helper call on the stored activity. The email and
 * phone codes use the applicant's email address and phone number, and the resume code opens the
 * recommendation's resume URL.
 */
package co.fenlafen.android.bounty;

import android.app.Activity;

import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.util.AppUtil;

public class OnApplicantResponseItemActionHandler implements OnApplicantResponseItemActionListener {

  final Activity activity;

  public OnApplicantResponseItemActionHandler(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onApplicantItemAction(int action, BountyResponse responseEntity) {
    // Codes other than the three constants do nothing. Each branch dereferences the response's
    // recommendation without a null check.
    switch (action) {
      case OnApplicantResponseItemActionListener.ACTION_EMAIL_CLICK:
        AppUtil.email(activity, responseEntity.getRecommendation().getApplicant().getEmail());
        break;
      case OnApplicantResponseItemActionListener.ACTION_PHONE_CLICK:
        AppUtil.dial(activity, responseEntity.getRecommendation().getApplicant().getPhoneNumber());
        break;
      case OnApplicantResponseItemActionListener.ACTION_RESUME_CLICK:
        AppUtil.openFile(activity, responseEntity.getRecommendation().getResumeUrl());
        break;
    }
  }
}
