/*
 * Compares response list entries from the inherited old and new lists for a list-diff callback.
 * Two entries are the same item when their response and user data match, and have the same
 * contents when they are fully equal.
 */
package co.fenlafen.android.util;

import co.fenlafen.android.model.EdgeApiData;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.ObjectUtils;

public class ResponseDataDiffCallback extends DiffCallBack<EdgeApiData.ResponseListResult.ResponseData> {
    public ResponseDataDiffCallback(List<EdgeApiData.ResponseListResult.ResponseData> oldList, List<EdgeApiData.ResponseListResult.ResponseData> newList) {
        super(oldList, newList);
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        EdgeApiData.ResponseListResult.ResponseData oldData = oldList.get(oldItemPosition);
        EdgeApiData.ResponseListResult.ResponseData newData = newList.get(newItemPosition);
        // A null entry on either side counts as a different item.
        if (ObjectUtils.anyNull(oldData, newData)) return false;
        return ObjectUtil.equals(oldData.getResponse(), newData.getResponse()) &&
                ObjectUtil.equals(oldData.getUserData(), newData.getUserData());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Objects.deepEquals falls back to equals() for non-array objects and is true for two
        // nulls, so this depends on ResponseData's equals.
        return Objects.deepEquals(oldList.get(oldItemPosition), newList.get(newItemPosition));
    }
}
