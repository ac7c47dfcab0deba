/*
 * Builds the sorted list of groups a user belongs to and publishes it, together with a loading
 * flag. loadContent may create a synthetic team-company entry, then observes the user's
 * group-member reference. Each snapshot goes to updateGroups, which resets the list and asks
 * computeGroupState about every member. That method looks up the follow record and my membership
 * state, derives the joined value, and hands back either the member or null for a hidden
 * invite-only group. Kept members are inserted and re-sorted one at a time as the callbacks
 * arrive.
 */
package co.fenlafen.android.viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import co.fenlafen.android.model.Group;
import co.fenlafen.android.model.Member;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserSocial;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.FirebaseQueryLiveData;
import co.fenlafen.android.util.MemberUtils;

import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class GroupsViewModel extends ViewModel {

  private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
  private final MutableLiveData<List<Member>> groupsLiveData = new MutableLiveData<>();
  private final List<Member> groupsList = new ArrayList<>();
  /**
   * Sort order is: entries with no member or no user first, then the team-company entry, then the
   * rest by name. StringUtils.compare puts null names before all others.
   */
  private final Comparator<Member> groupsSortingComparator = (o1, o2) -> {
    if (o1 == null || o1.getUser() == null) {
      return -1;
    }
    if (o2 == null || o2.getUser() == null) {
      return 1;
    }
    if ("TEAM_COMPANY".equals(o1.getUser().getId())) {
      return -1;
    }
    if ("TEAM_COMPANY".equals(o2.getUser().getId())) {
      return 1;
    }
    return StringUtils.compare(o1.getUser().getName(), o2.getUser().getName());
  };
  private Member teamCompany;
  /**
   * Bumped once per snapshot, so callbacks started for an older snapshot can tell that they are
   * stale.
   */
  private int groupsGeneration;

  /**
   * Makes two nested async lookups: the follow state of the group's user, then my membership in
   * that group. joined ends as true when joined, false when pending, or null when rejected. It is
   * left as it was when there is no follow record, no active membership and no pending flag.
   */
  private void computeGroupState(Member member, final BaseService.Consumer<Member> consumer) {
    Services.get().getUserService().checkSocialActionState(member.getUser(), UserSocial.SocialActionType.FOLLOW, followResult -> {
      final boolean followed = (followResult != null && followResult.getActedAt() != null);
      // The pending value is read only when present; a missing value counts as false.
      final boolean pending = (followResult != null && followResult.getPending() != null) ? followResult.getPending() : false;

      Services.get().getGroupService().getMyGroupMembership(member.getUser(), myGroupMembership -> {
        Member.MemberState myGroupMemberState = myGroupMembership.hasData() ?
          myGroupMembership.getData().getStateAsEnum() : Member.MemberState.UNKNOWN;

        if (followed) {
          // record is found
          switch (myGroupMemberState) {
            case REJECTED:
              // if rejected, unjoined state
              member.setJoined(null);
              break;
            case PENDING:
              member.setJoined(false);
              break;
            default:
              // otherwise joined
              member.setJoined(true);
              break;
          }
        } else {
          switch (myGroupMemberState) {
            case ACTIVE:
              // an active membership means joined, regardless of the follow record
              member.setJoined(true);
              break;
            default:
              // no record found and group state is not active...
              if (pending) {
                // if pending, then treat as pending
                member.setJoined(false);
              }
              break;
          }
        }

        Group.JoiningStrategy joiningStrategy = member.getJoiningStrategyAsEnum();
        // isNotTrue treats both false and null as not joined, so an invite-only group is hidden
        // while pending or rejected.
        if (joiningStrategy == Group.JoiningStrategy.INVITE_ONLY && BooleanUtils.isNotTrue(member.getJoined())) {
          Timber.d("computeGroupState %s OUT: f=%s p=%s js=%s ms=%s j=%s\n%s",
            member.getUser().getName(),
            followed, pending,
            joiningStrategy, myGroupMemberState, member.getJoined(),
            member
          );
          // invite-only group that is not joined
          // -> remove this from the list of the groups for this user
          consumer.accept(null);
        } else {
          // -> show the group for this user
          Timber.d("computeGroupState %s: f=%s p=%s js=%s ms=%s j=%s\n%s)",
            member.getUser().getName(),
            followed, pending,
            joiningStrategy, myGroupMemberState, member.getJoined(),
            member
          );
          consumer.accept(member);
        }
      });
    });
  }

  @NonNull
  private Member initTeamCompany(Context context) {
    Member teamCompany = new Member();
    User user = new User();
    user.setId("TEAM_COMPANY");
    user.setName(MemberUtils.getTeamCompanyName(context));
    teamCompany.setGroup(true);
    teamCompany.setUser(user);

    return teamCompany;
  }

  private void updateGroups(@Nullable DataSnapshot dataSnapshot) {
    loading.setValue(true);
    // Pre-increment gives this snapshot a fresh value, which every callback below compares
    // against.
    final int generation = ++groupsGeneration;

    // clean up old data
    groupsList.clear();
    if (teamCompany != null) {
      groupsList.add(0, teamCompany);
    }
    // Publishes the cleared list at once, holding only the team-company entry if there is one, so
    // that old groups disappear before the lookups finish.
    groupsLiveData.setValue(groupsList);

    final List<Member> newGroupList = MemberUtils.getMembersList(dataSnapshot, false);
    int listSize = newGroupList.size();
    if (listSize > 0) {
      // Counts finished callbacks, whether the group was kept or dropped. With 3 members, loading
      // turns false after the third callback. It is an AtomicInteger because a lambda can only
      // capture effectively final variables.
      final AtomicInteger i = new AtomicInteger();

      for (Member member : newGroupList) {
        computeGroupState(member, group -> {
          // Callbacks from an older snapshot neither add groups nor change loading.
          if (generation != groupsGeneration) {
            return;
          }
          if (group != null) {
            // update to have joined information
            groupsList.add(group);
            // The list is re-sorted after each insert because the callbacks return in any order.
            Collections.sort(groupsList, groupsSortingComparator);
            groupsLiveData.setValue(groupsList);
          }
          if (i.incrementAndGet() >= listSize) {
            loading.setValue(false);
          }
        });
      }
    } else {
      loading.setValue(false);
    }
  }

  public MutableLiveData<List<Member>> getGroupsLiveData() {
    return groupsLiveData;
  }

  public MutableLiveData<Boolean> getLoading() {
    return loading;
  }

  public void loadContent(@NonNull Fragment fragment, @NonNull User user) {
    // the team company / everybody entry is only shown when allowed
    if (OpManager.isAllowed(Op.SEE_GROUP_EVERYBODY)) {
      teamCompany = initTeamCompany(fragment.requireContext());
    }

    final FirebaseQueryLiveData memberSnapshotLiveData = new FirebaseQueryLiveData(Services.get().getGroupService().getGroupMembersRef(user));
    // The observer is bound to the fragment's view lifecycle. Each call creates a new query live
    // data and registers a new observer.
    memberSnapshotLiveData.observe(fragment.getViewLifecycleOwner(), this::updateGroups);
  }
}
