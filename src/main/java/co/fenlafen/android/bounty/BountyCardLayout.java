/*
 * A FrameLayout that inflates bounty_card_layout into itself and shows one bounty in DETAILS mode
 * through a BountyHolder. init reads the display context from the bundle and uses it to build both
 * the holder and a DefaultBountyActionListener. It then stores an optional refresh listener, wires
 * a bookmark callback and finally calls update. update passes the bounty and listener to the
 * holder and does nothing until init has run. The three-argument constructor calls init with no
 * refresh listener.
 */
package co.fenlafen.android.bounty;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.ResCache;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.RefreshRequiredListener;

public class BountyCardLayout extends FrameLayout {
  /**
   * Created in init, handed to the holder on every update, and given an extra callback by
   * setupActionListener.
   */
  private DefaultBountyActionListener mBountyActionListener;

  private BountyHolder mBountyHolder;

  @Nullable
  private RefreshRequiredListener mRefreshRequiredListener;

  public BountyCardLayout(Context context) {
    this(context, null);
  }

  public BountyCardLayout(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    // attachToRoot is true, so the inflated views become children of this FrameLayout.
    LayoutInflater.from(getContext()).inflate(R.layout.bounty_card_layout, this, true);
  }

  public BountyCardLayout(BaseActivity activity,
                          Bounty bounty,
                          Bundle bundle) {
    this(activity);
    init(activity, bounty, bundle, null);
  }

  private void setupActionListener(final Bounty bounty) {
    if (bounty.isStoredInFirebase()) {
      // bounties stored in firebase get no bookmark listener.
      return;
    }
    if (mBountyHolder == null) {
      return;
    }
    // The callback reacts only to BOOKMARK; every other action is ignored here.
    mBountyActionListener.setListener(new NoopBountyActionListener() {
      @Override
      public void onBountyActionSelected(BountyAction action, Bounty bounty, BountyHolder viewHolder) {
        if (action == BountyAction.BOOKMARK) {
          // once bookmarked, hide the buttons and ask for a refresh.
          mBountyHolder.setButtonsVisibility(false);
          if (mRefreshRequiredListener != null) {
            mRefreshRequiredListener.onRefreshRequired();
          }
        }
      }
    });
  }

  public BountyHolder getBountyHolder() {
    return mBountyHolder;
  }

  public void init(BaseActivity activity,
                   Bounty bounty,
                   Bundle bundle,
                   @Nullable RefreshRequiredListener refreshRequiredListener) {
    DisplayContext displayContext = BundleUtil.getDisplayContextFromBundle(bundle);
    // A new holder is built on every init call and replaces any earlier one.
    mBountyHolder = new BountyHolder(activity, new ResCache(getContext()), this, this,
        displayContext, Lists.DisplayMode.DETAILS);
    this.mBountyActionListener = new DefaultBountyActionListener(activity, displayContext);
    this.mRefreshRequiredListener = refreshRequiredListener;
    // This must run after mBountyHolder and mBountyActionListener are assigned, because it sets a
    // callback on the listener and that callback hides the holder's buttons.
    setupActionListener(bounty);
    update(bounty);
  }

  public void update(Bounty bounty) {
    // Returns quietly before init, for example on a layout inflated from XML through the
    // two-argument constructor.
    if (mBountyHolder == null) {
      return;
    }
    mBountyHolder.setBounty(bounty, mBountyActionListener);
  }
}
