/*
 * Handles the actions a user takes on bulletins shown in a BaseActivity. onAction picks an action
 * from the bulletin's call to action, or else from the bulletin type's default action. It then
 * dismisses the bulletin, reports the action to the user service, and invites, starts bounty
 * creation, or routes through Router using the call to action's type, link and extras.
 * onMoreOptions shows a bottom sheet whose dismiss option also dismisses the bulletin.
 */
package co.fenlafen.android.home;

import androidx.annotation.NonNull;

import co.fenlafen.android.bounty.BaseCreateActivity;
import co.fenlafen.android.model.Bulletin;
import co.fenlafen.android.model.FcmData;
import co.fenlafen.android.routing.Route;
import co.fenlafen.android.routing.Router;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.SheetDialogFragment;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;

import timber.log.Timber;

public class DefaultBulletinActionListener implements OnBulletinActionListener {

  private final BaseActivity activity;

  public DefaultBulletinActionListener(BaseActivity activity) {
    this.activity = activity;
  }

  private void displayBottomSheetDialog(SheetDialogFragment<?> dialog) {
    if (dialog != null) {
      dialog.show(getActivity().getSupportFragmentManager(), dialog.getTag());
    }
  }

  public BaseActivity getActivity() {
    return activity;
  }

  @Override
  public void onAction(@NonNull Bulletin bulletin) {
    // The call to action's type wins unless it is missing or NONE; for example, a NONE call to
    // action on a bulletin whose type defaults to DISMISS resolves to DISMISS.
    Bulletin.BulletinAction bulletinAction = Bulletin.BulletinAction.NONE;
    if (bulletin.getCta() != null) {
      bulletinAction = bulletin.getCta().getTypeAsEnum();
    }
    if (bulletinAction == Bulletin.BulletinAction.NONE) {
      bulletinAction = bulletin.getTypeAsEnum().getDefaultAction();
    }
    // Dismissal and reporting happen before the switch, so they run for every action, and the
    // DISMISS case below dismisses a second time.
    onDismissBulletin(bulletin);
    Services.get().getUserService().sendBulletinAction(bulletin, bulletinAction);
    switch (bulletinAction) {
      case INVITE_TEAM:
        AppUtil.invite(activity);
        return;
      case CREATE_BOUNTY:
        BaseCreateActivity.handleCreateClick(getActivity(), null);
        return;
      case DISMISS:
        onDismissBulletin(bulletin);
        return;
      // This case is reached only when both the call to action and the type's default give NONE;
      // routing then relies on the call to action's own type and link.
      case NONE:
        Bulletin.CallToAction callToAction = bulletin.getCta();
        if (callToAction == null) {
          Timber.e("No CTA!");
          return;
        }
        Router router = new Router(activity);
        router.setBulletin(bulletin);
        // The extras map is converted to FcmData for the route; a null route means nothing is
        // opened.
        Route route = router.getRouteByTypeOrAppLink(
            callToAction.getType(),
            callToAction.getLink(),
            BundleUtil.mapToObject(callToAction.getExtras(), FcmData.class)
        );
        if (route != null) {
          route.startActivity();
        }
        return;
      default:
    }
  }

  /**
   * Dismissal passes true here, whereas the connection type screen passes false.
   */
  public void onDismissBulletin(@NonNull Bulletin bulletin) {
    Services.get().getUserService().dismissBulletin(bulletin, true);
  }

  @Override
  public void onMoreOptions(@NonNull Bulletin bulletin) {
    SheetDialogFragment<BulletinMoreOptionsDialogFragment.BulletinMoreOptions> dialogFragment =
        BulletinMoreOptionsDialogFragment.newInstance(bulletin);
    displayBottomSheetDialog(dialogFragment);
    // Only the DISMISS option does anything; every other option is ignored by this listener.
    dialogFragment.setOptionListener((option, text) -> {
      switch (option) {
        case DISMISS:
          onDismissBulletin(bulletin);
          break;
        default:
      }
    });
  }
}
