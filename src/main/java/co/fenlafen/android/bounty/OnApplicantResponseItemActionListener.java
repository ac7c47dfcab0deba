/*
 * Callback contract for applicant item taps, each identified by one of three integer action codes.
 */
package co.fenlafen.android.bounty;

import co.fenlafen.android.model.BountyResponse;

public interface OnApplicantResponseItemActionListener {
  int ACTION_EMAIL_CLICK = 1;
  int ACTION_PHONE_CLICK = 2;
  int ACTION_RESUME_CLICK = 3;

  void onApplicantItemAction(int action, BountyResponse responseEntity);
}
