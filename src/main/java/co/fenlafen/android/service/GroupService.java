/*
 * Reads and changes group data in the Firebase Realtime Database under the groups, groupMembers,
 * groupStreams, groupSubCards and listStats nodes. Reads go through getAsync and addConsumer, so
 * each returns a Task and also reports to an optional consumer. Changes are sent with addToQueue
 * as an action followed by alternating name and value arguments. Some methods, such as
 * makeMemberAdmin, removeMember, updateGroupRoles and updateRoles, also write the new value
 * straight to the database before queueing. Lookups of the current owner or user go through the
 * shared Services object.
 */
package co.fenlafen.android.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.model.Group;
import co.fenlafen.android.model.Member;
import co.fenlafen.android.model.RoleStringUtils;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.util.JsonUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

@SuppressWarnings("WeakerAccess")
public class GroupService extends BaseService {
    GroupService(Services services) {
        super(services);
    }

    private DatabaseReference getGroupRef(String groupId) {
        return getGroupsRef().child(groupId);
    }

    private DatabaseReference getGroupStreamsRef() {
        return getDBRef("groupStreams");
    }

    private DatabaseReference getGroupSubCardsRef() {
        return getDBRef("groupSubCards");
    }

    private DatabaseReference getGroupsRef() {
        return getDBRef("groups");
    }

    /**
     * The path text contains the literal "{ownerId}", which is not substituted here. For listId
     * "abc" the result is "listStats/{ownerId}/abc/".
     */
    private DatabaseReference getListStatsRef(@NonNull String listId) {
        return getDBRef(String.format("listStats/%s/%s/", "{ownerId}", listId));
    }

    public void acceptMember(@NonNull User group, @NonNull User member) {
        addToQueue(QueueAction.ACCEPT_MEMBER, "groupId", group.getId(),
                "memberId", member.getId());
    }

    public void addMember(@NonNull User group, @NonNull User member) {
        addToQueue(QueueAction.ADD_MEMBER, "groupId", group.getId(),
                "memberId", member.getId());
    }

    /**
     * push() on the owner's groupMembers node only creates a fresh unique key, which becomes the
     * new group id. Nothing is written at that pushed location. ADD_GROUP is queued before any
     * ADD_MEMBER, so the member actions always follow the group they refer to. When members is
     * null or empty, only the group action is queued.
     */
    public String createGroup(User userId, @NonNull Group.GroupType subType,
                              @NonNull String name, @Nullable String description,
                              @NonNull Group.JoiningStrategy joiningStrategy,
                              List<User> members) {
        DatabaseReference groupMembers = getGroupMembersRef(userId).push();
        String newGroupId = groupMembers.getKey();

        addToQueue(QueueAction.ADD_GROUP, "groupId", newGroupId,
                "ownerId", userId.getId(), "subType", subType.toString(),
                "name", name, "description", description,
                "joiningStrategy", joiningStrategy.toString());

        Timber.d("createNewGroup [%s]", groupMembers.toString());

        if (members != null && !members.isEmpty())
            for (User user : members)
                addToQueue(QueueAction.ADD_MEMBER, "groupId", newGroupId,
                        "memberId", user.getId());

        return newGroupId;
    }

    public void deleteGroup(@NonNull User group) {
        addToQueue(QueueAction.DELETE_GROUP, "groupId", group.getId());
    }

    /**
     * This reads the company's entry under the current user's owner group. With no owner, it
     * returns a failed task whose exception says "Not part of a team", and the consumer gets that
     * failure too.
     */
    public Task<Member> getEmployeeMember(@NonNull User company,
                                          Consumer<Result<Member>> consumer) {
        User owner = getServices().getUserService().getMyOwner();
        if (owner != null) {
            Task<Member> task = getAsync(getGroupMemberRef(owner, company), Member.class);
            return addConsumer(task, consumer);
        } else return forException(new Exception("Not part of a team"), consumer);
    }

    public Task<Group> getGroup(@NonNull User owner, Consumer<Result<Group>> consumer) {
        Task<Group> task = getAsync(getGroupRef(owner.getId()), Group.class);
        return addConsumer(task, consumer);
    }

    public Task<Member> getGroupMember(@NonNull User owner, @NonNull User member,
                                       Consumer<Result<Member>> consumer) {
        Task<Member> task = getAsync(getGroupMemberRef(owner, member), Member.class);
        return addConsumer(task, consumer);
    }

    public DatabaseReference getGroupMemberRef(@NonNull User owner, @NonNull User member) {
        return getGroupMembersRef(owner).child(member.getId());
    }

    public DatabaseReference getGroupMembersRef(@NonNull User owner) {
        return getDBRef("groupMembers").child(owner.getId());
    }

    /**
     * The result is settled in one of three ways. It is the profile's stream key if that is set.
     * Otherwise it is the group's key if the group read succeeds with a key. Otherwise it is the
     * id itself. For example, when the profile has no key and the group has key "s1", the task
     * yields "s1". When neither has a key, it yields userId. Only a failed group read fails the
     * task.
     */
    public Task<String> getGroupStreamKey(@NonNull String userId,
                                          Consumer<Result<String>> consumer) {
        // check the user's profile first
        // if not found - then check the group (in case it's a virtual group)
        // if not found - use the id itself
        TaskCompletionSource<String> taskCompletionSource =
                new TaskCompletionSource<>();

        addConsumer(getAsync(getServices().getUserService()
                        .getUserProfileRef(userId), UserProfile.class),
                profileResult -> {
                    if (profileResult.data == null ||
                            profileResult.data.getStreamKey() == null) {
                        addConsumer(getAsync(getGroupRef(userId), Group.class),
                                groupResult -> {
                                    if (groupResult.isError()) {
                                        taskCompletionSource.setException(groupResult.getError().getException());
                                    } else {
                                        // A missing group record is not treated as an error. It
                                        // falls back to userId in the same way as a group without
                                        // a stream key.
                                        taskCompletionSource.setResult(groupResult.data != null &&
                                                groupResult.data.getStreamKey() != null ?
                                                groupResult.data.getStreamKey() :
                                                userId);
                                    }
                                });
                    } else {
                        taskCompletionSource
                                .setResult(profileResult.data.getStreamKey());
                    }
                });

        return addConsumer(taskCompletionSource.getTask(), consumer);
    }

    /**
     * Children are ordered by the nested field "bounty/<sort key name>", taken from the sort's
     * stream ordering. So each child is expected to hold a bounty object with that field.
     */
    @NonNull
    public Query getGroupStreamRef(@NonNull String streamId,
                                   @NonNull Bounty.SortKey sort) {
        String path = "bounty/" + sort.getSortByStream().getSortKeyName();

        return getGroupStreamsRef().child(streamId).orderByChild(path);
    }

    /**
     * This public overload takes a stream id and a sort. It returns a sorted query, while the
     * no-argument private overload returns the bare root reference.
     */
    @NonNull
    public Query getGroupSubCardsRef(@NonNull String streamId,
                                   @NonNull Bounty.SortKey sort) {
        String path = "bounty/" + sort.getSortByStream().getSortKeyName();

        return getGroupSubCardsRef().child(streamId).orderByChild(path);
    }

    public DatabaseReference getListStatsByListIdRef(@NonNull String bountyId) {
        return getListStatsRef(bountyId).child("list");
    }

    /**
     * This returns null when the current user has no owner group, so callers must check the result
     * before using it.
     */
    public DatabaseReference getMyEmployeesRef() {
        User owner = getServices().getUserService().getMyOwner();
        return owner != null ? getGroupMembersRef(owner) : null;
    }

    public Task<Member> getMyGroupMembership(@NonNull User owner,
                                             Consumer<Result<Member>> consumer) {
        return getGroupMember(owner, getServices().
                getUserService().getMyUser(), consumer);
    }

    /**
     * The edge API call is turned into a Task by toTask. The owner's id and the member's user id
     * are the two values sent.
     */
    public Task<EdgeApiData.MemberDeletePermissionResult> getPermissionToDeleteGroupMember(@NonNull User groupOwner,
                                                                                 @NonNull Member member,
                                                                                 Consumer<Result<EdgeApiData.MemberDeletePermissionResult>> consumer) {
        Task<EdgeApiData.MemberDeletePermissionResult> task = toTask(getServices().getEdgeAPI()
                .getPermissionForDeleteMember(groupOwner.getId(),
                        member.getUser().getId()));

        return addConsumer(task, consumer);
    }

    /**
     * The final path segment is the current user's id. updateLastReadTime catches the
     * NotLoggedInException that this chain can throw.
     */
    public DatabaseReference getUserListStatsByListIdRef(@NonNull String bountyId) {
        return getListStatsRef(bountyId).child(getServices().getUserService().getMyUserId());
    }

    /**
     * When the member already has the requested admin state, nothing is written or queued.
     * Otherwise the role string is stored in memberRoles and also sent as an UPDATE_CAPS action
     * with MEMBER scope, so both places get the same value.
     */
    public void makeMemberAdmin(@NonNull User owner, @NonNull Member member,
                                boolean isAdmin) {
        if (member.isGroupAdmin() == isAdmin) return;

        String role = isAdmin ? Member.MemberRole.ADMIN.toString() :
                Member.MemberRole.MEMBER.toString();

        getGroupMemberRef(owner, member.getUser()).
                child("memberRoles").setValue(role);

        addToQueue(QueueAction.UPDATE_CAPS, "groupId", owner.getId(), "scope",
                Group.RoleScope.MEMBER, "granteeId", member.getUser().getId(),
                "roles", role);
    }

    public void rejectMember(@NonNull User group, @NonNull User member) {
        addToQueue(QueueAction.REJECT_MEMBER, "groupId", group.getId(),
                "memberId", member.getId());
    }

    /**
     * The membership node is deleted at once, before the REMOVE_MEMBER action is queued. Readers
     * of the reference therefore see the removal without waiting on the queue.
     */
    public void removeMember(@NonNull User group, @NonNull User member) {
        getGroupMemberRef(group, member).removeValue();

        addToQueue(QueueAction.REMOVE_MEMBER, "groupId", group.getId(),
                "memberId", member.getId());
    }

    /**
     * The argument list always starts with "companyId" and the owner's id. Each optional field
     * adds its own name and value pair. The name is added only when non-empty, while description
     * and avatar are added whenever non-null, including an empty string. For example, name "Shop"
     * with all other fields null gives ["companyId", id, "name", "Shop"]. The address is sent as
     * JSON.
     */
    public void updateCompany(@NonNull User owner, @Nullable String name,
                              @Nullable String avatar,
                              @Nullable String description,
                              @Nullable UserData.Address address,
                              @Nullable Locale locale) {
        List<Object> args = new ArrayList<>(
                Arrays.asList("companyId", owner.getId()));

        if (!StringUtils.isEmpty(name)) args.addAll(Arrays.asList("name", name));
        if (avatar != null) args.addAll(Arrays.asList("avatar", avatar));
        if (description != null)
            args.addAll(Arrays.asList("description", description));
        if (address != null)
            args.addAll(Arrays.asList("address", JsonUtils.toJson(address)));
        if (locale != null) args.addAll(Arrays.asList("locale", locale.toString()));

        addToQueue(QueueAction.UPDATE_COMPANY, args.toArray());
    }

    /**
     * This follows the same pair layout as updateCompany, keyed by "groupId". The name and shortId
     * are skipped when empty, and the other fields are skipped only when null. serverAvatarUrl is
     * sent under the name "avatar".
     */
    public void updateGroup(@NonNull User owner, @Nullable String shortId, @Nullable String name,
                            @Nullable String serverAvatarUrl,
                            @Nullable String description,
                            @Nullable Group.JoiningStrategy joiningStrategy) {
        List<Object> args = new ArrayList<>(
                Arrays.asList("groupId", owner.getId()));

        if (!StringUtils.isEmpty(name)) args.addAll(Arrays.asList("name", name));
        if (serverAvatarUrl != null)
            args.addAll(Arrays.asList("avatar", serverAvatarUrl));
        if (!StringUtils.isEmpty(shortId))
            args.addAll(Arrays.asList("shortId", shortId));
        if (description != null)
            args.addAll(Arrays.asList("description", description));
        if (joiningStrategy != null)
            args.addAll(Arrays.asList("joiningStrategy", joiningStrategy.toString()));

        addToQueue(QueueAction.UPDATE_GROUP, args.toArray());
    }

    public void updateGroupRoles(@NonNull User owner, boolean visibility,
                                 @NonNull Map<String, Boolean> roles) {
        // defaultIfEmpty turns a null serialization into "", so the stored and queued value is
        // never null.
        String rolesStr = StringUtils.defaultIfEmpty(RoleStringUtils.serializeRoleFlags(roles, false), "");

        // A true visibility flag writes visibilityRoles and uses VISIBILITY scope. A false flag
        // writes inheritRoles and uses INHERIT scope, so the stored field and the queued scope
        // always match.
        getGroupRef(owner.getId()).child(visibility ?
                "visibilityRoles" :
                "inheritRoles").setValue(rolesStr);

        Group.RoleScope scope = visibility ? Group.RoleScope.VISIBILITY :
                Group.RoleScope.INHERIT;

        addToQueue(QueueAction.UPDATE_CAPS, "groupId", owner.getId(),
                "scope", scope, "roles", rolesStr);
    }

    /**
     * When no user is logged in, the exception is swallowed and nothing is written.
     */
    public void updateLastReadTime(@NonNull String bountyId) {
        try {
            getUserListStatsByListIdRef(bountyId)
                    .child("lastReadAt")
                    .setValue(System.currentTimeMillis());
        } catch (NotLoggedInException ignored) {
        }
    }

    /**
     * All removals are queued before any additions. A user in both lists therefore ends up with
     * REMOVE_MEMBER followed by ADD_MEMBER.
     */
    public void updateMembers(@NonNull User owner, @NonNull List<User> removedMembers,
                              @NonNull List<User> addedMembers) {
        for (User user : removedMembers) {
            Timber.d("updateMembers removing [%s]", user.getName());
            removeMember(owner, user);
        }

        for (User user : addedMembers) {
            Timber.d("updateMembers adding [%s]", user.getName());
            addMember(owner, user);
        }
    }

    /**
     * The owner comes from the Services singleton rather than from getServices(). Without an
     * owner, the method only logs a warning and neither writes nor queues. The roles go to the
     * member's "roles" field with USER scope, which is separate from the "memberRoles" field that
     * makeMemberAdmin sets.
     */
    public void updateRoles(@NonNull User companyOrVPA,
                            @NonNull Map<String, Boolean> roles) {
        User owner = Services.get().getUserService().getMyOwner();

        if (owner == null) {
            Timber.w("We don't have an owner group");
            return;
        }

        String rolesStr = StringUtils.defaultIfEmpty(
                RoleStringUtils.serializeRoleFlags(roles, false), "");

        getGroupMemberRef(owner, companyOrVPA).child("roles").setValue(rolesStr);

        addToQueue(QueueAction.UPDATE_CAPS, "groupId", owner.getId(),
                "scope", Group.RoleScope.USER, "granteeId", companyOrVPA.getId(),
                "roles", rolesStr);
    }
}
