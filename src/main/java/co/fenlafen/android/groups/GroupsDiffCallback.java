/*
 * Compares old and new member lists when the list is updated: rows match by their user id, and
 * contents match by deep equality of the Member objects.
 */
package co.fenlafen.android.groups;

import co.fenlafen.android.model.Member;
import co.fenlafen.android.util.DiffCallBack;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class GroupsDiffCallback extends DiffCallBack<Member> {

    public GroupsDiffCallback(List<Member> oldList, List<Member> newList) {
        super(oldList, newList);
    }

    /**
     * A null member or user never matches. Two users whose ids are both null do match, because
     * StringUtils.equals treats two nulls as equal.
     */
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Member oldMember = oldList.get(oldItemPosition);
        Member member = newList.get(newItemPosition);
        return oldMember != null && member != null &&
                oldMember.getUser() != null && member.getUser() != null &&
                StringUtils.equals(oldMember.getUser().getId(), member.getUser().getId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Member oldMember = oldList.get(oldItemPosition);
        Member user = newList.get(newItemPosition);
        if (oldMember == null || user == null || oldMember.getUser() == null || user.getUser() == null) {
            return false;
        }
        // Neither value is an array, so deepEquals falls back to Member's own equals.
        return Objects.deepEquals(oldMember, user);
    }
}
