/*
 * Shows the post stream of one user, company or group profile in a recycler list. newInstance
 * builds the arguments and onCreate decodes them. onViewCreated then calls reloadContent, which
 * looks up the stream key once through the group service, builds a query ordered by the current
 * sort order, and installs a card adapter bound to that query. When there is no stream key, an
 * empty adapter and the empty state are shown instead. The empty-state title depends on the
 * profile kind, the joining strategy and whether the viewer may see content, and the host can
 * change the strategy later through handleJoiningStrategy.
 */
package co.fenlafen.android.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.RecyclerFragment;
import co.fenlafen.android.card.CardRecyclerAdapter;
import co.fenlafen.android.card.CardsListAdapter;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.model.Group;
import co.fenlafen.android.model.SortOrder;
import co.fenlafen.android.model.User;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.CardsListItemsDecoration;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.LifecycleUtils;
import co.fenlafen.android.util.UserUtil;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class ProfileStreamFragment extends RecyclerFragment {
  /**
   * Bundle keys. Both values are stored as enum ordinals and decoded in onCreate by indexing
   * values().
   */
  private static final String SORT_ORDER = "SORT_ORDER";
  private static final String JOINING_STRATEGY = "JOINING_STRATEGY";

  private User mUser;
  private String mStreamKey;
  private SortOrder mCurrentSortOrder;
  private CardRecyclerAdapter mAdapter;
  private Group.JoiningStrategy mJoiningStrategy;
  private boolean mCanSeeContent;

  public static ProfileStreamFragment newInstance(@NonNull User user, SortOrder sortOrder) {
    // Defaults: no joining strategy, which is stored as UNKNOWN, and content visible.
    return newInstance(user, sortOrder, null, true);
  }

  public static ProfileStreamFragment newInstance(@NonNull User user, SortOrder sortOrder, @Nullable Group.JoiningStrategy joiningStrategy, boolean canSeeContent) {
    ProfileStreamFragment fragment = new ProfileStreamFragment();

    Bundle args = new Bundle();
    BundleUtil.addUserToBundle(args, user);
    args.putInt(SORT_ORDER, sortOrder.ordinal());
    args.putInt(JOINING_STRATEGY,
        joiningStrategy != null ? joiningStrategy.ordinal() : Group.JoiningStrategy.UNKNOWN.ordinal()
    );
    BundleUtil.putExtraBoolean(args, canSeeContent);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  protected int getEmptyStateIconResId() {
    return IconsUtils.getIncomingIcon();
  }

  @Override
  protected int getEmptyStateTitleResId() {
    int emptyTitleResId;
    // USER and COMPANY each get their own title; every other kind falls back to the group title.
    switch (mUser.getKindAsEnum()) {
      case USER:
        emptyTitleResId = R.string.lbl_no_user_posts;
        break;
      case COMPANY:
        emptyTitleResId = R.string.lbl_no_company_posts;
        break;
      default:
        emptyTitleResId = R.string.lbl_no_group_posts;
        break;
    }

    return UserUtil.getEmptyContentResId(mCanSeeContent, mJoiningStrategy, emptyTitleResId);
  }

  public void handleJoiningStrategy(@NonNull Group.JoiningStrategy joiningStrategy) {
    mJoiningStrategy = joiningStrategy;

    // Before RESUMED only the field changes, and the new strategy is used the next time the empty
    // state is built. The empty state is refreshed only when there is no adapter yet or its list
    // is empty, so a list that has cards is left alone.
    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
      if (mAdapter == null || mAdapter.isEmpty()) {
        updateEmptyState(true);
      }
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mUser = BundleUtil.getUserFromBundle(getArguments());
    // These are ordinals written by newInstance; arguments built any other way could pick the
    // wrong constant or throw ArrayIndexOutOfBoundsException.
    mCurrentSortOrder = SortOrder.values()[getArguments().getInt(SORT_ORDER)];
    mJoiningStrategy = Group.JoiningStrategy.values()[getArguments().getInt(JOINING_STRATEGY)];
    mCanSeeContent = BundleUtil.getExtraBoolean(getArguments());
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    Context context = getContext();
    if (context == null) {
      return;
    }

    mRecyclerView.addItemDecoration(new CardsListItemsDecoration(context));

    reloadContent(mCurrentSortOrder);
  }

  private void prepareQuery(@NonNull BaseService.Consumer<Query> onQueryReady) {
    prepareStreamKey(streamKey -> {
      mStreamKey = streamKey;
      // An empty key, meaning the profile has no stream, gives a null query, which reloadContent
      // shows as an empty list.
      Query loadQuery = TextUtils.isEmpty(mStreamKey)
          ? null
          : Services.get().getGroupService().getGroupStreamRef(mStreamKey, mCurrentSortOrder.sortKey);
      onQueryReady.accept(loadQuery);
    });
  }

  private void prepareStreamKey(@NonNull BaseService.Consumer<String> onStreamKey) {
    // mStreamKey stays null until the first lookup answers. After that the cached value, even if
    // empty, is reused, so later reloads such as a sort change skip the service call.
    if (mStreamKey == null) {
      LifecycleUtils.register(getViewLifecycleOwner().getLifecycle(), Services.get().getGroupService().getGroupStreamKey(mUser.getId(), result -> {
        // Missing data becomes "" and present data is trimmed, so a key made only of spaces also
        // ends up empty and produces no query.
        onStreamKey.accept(result.hasData() ? StringUtils.trimToEmpty(result.getData()) : "");
      }));
    } else {
      onStreamKey.accept(mStreamKey);
    }
  }

  public void reloadContent(SortOrder sortOrder) {
    // The sort order is stored even before the fragment is created, so the first reload from
    // onViewCreated uses it.
    mCurrentSortOrder = sortOrder;
    Timber.i("ProfileStream %s reloadContent %s", mUser, mCurrentSortOrder);
    if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
      return;
    }

    prepareQuery(loadQuery -> {
      // The activity may be gone by the time the key lookup answers; in that case nothing is
      // shown.
      BaseActivity activity = (BaseActivity) getActivity();
      if (activity == null) {
        return;
      }

      if (loadQuery == null) {
        Timber.i("ProfileStream null query");
        showProgress(false);
        updateEmptyState(true);
        // A data-less adapter is still set so the list does not keep showing cards from an earlier
        // query.
        mRecyclerView.setAdapter(new CardsListAdapter(activity, null));
      } else {
        Timber.i("ProfileStream query ref %s", loadQuery.getRef());
        mAdapter = new CardRecyclerAdapter(
            activity,
            this,
            loadQuery,
            DisplayContext.builder().location(DisplayLocation.GROUPS).build()
        );
        // Runs once the adapter reports that loading finished. It hides progress, shows the empty
        // state only if no cards came back, and refreshes the decoration bounds for the visible
        // items.
        mAdapter.setCompletionListener(this, e -> {
          showProgress(false);
          updateEmptyState(mAdapter.isEmpty());
          CardsListItemsDecoration.refreshVisibleBoundsIndexes(mRecyclerView);
        });
        mRecyclerView.setAdapter(mAdapter);
      }
    });
  }

  @Override
  protected void updateEmptyState(boolean isEmptyList) {
    super.updateEmptyState(isEmptyList);

    // The empty layout gets a white rounded background only while it is shown as empty, and is
    // transparent otherwise.
    if (isEmptyList) {
      mEmptyLayout.setBackgroundResource(R.drawable.bg_white_rounded);
    } else {
      mEmptyLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_transparent));
    }
  }
}
