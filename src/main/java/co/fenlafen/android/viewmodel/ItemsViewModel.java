/*
 * Loads paged lists of bounties and caches each list's cards in a live map keyed by list id.
 * fetchContent asks the bounty service for one page, or on refresh for everything up to that page.
 * onResult merges the reply into that list's ListData under a lock and then publishes the map.
 * Empty or failed replies leave the cached items in place.
 */
package co.fenlafen.android.viewmodel;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.model.Filter;
import co.fenlafen.android.model.ListResult;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.BountyService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.ObjectUtil;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

import timber.log.Timber;

/**
 * Caches and fetches the contents of multiple lists.
 */
public class ItemsViewModel extends ViewModel {

  /**
   * Items per page, also the unit used for offsets.
   */
  private static final int PAGE_SIZE = 30;

  @SuppressWarnings("FieldCanBeLocal")
  private final Object CACHE_LOCK = new Object();
  private final MutableLiveData<Map<String, ListData>> itemsListsData = new MutableLiveData<>();

  private void onResult(String listDefId, BaseService.Result<ListResult> result, boolean refreshAll) {
    synchronized (CACHE_LOCK) {
      Map<String, ListData> dataMap = ObjectUtil.firstNonNull(itemsListsData.getValue(), new HashMap<>());

      ListData listData = ObjectUtil.firstNonNull(dataMap.get(listDefId), new ListData());

      // need to refresh?
      if (refreshAll) {
        // A refresh drops the cached items before new ones are added, so a refresh that returns
        // nothing leaves the list empty.
        listData.reset();
      }

      // Errors, null data and empty pages are all treated as bringing no new items.
      if (result == null || result.isError() || result.getData() == null
        || result.getData().getList() == null || result.getData().getList().isEmpty()) {
        Timber.d("onResult refreshAll=%s cacheSize=%s newSize=%s", refreshAll, listData.items.size(), 0);
        if (listData.isEmpty()) {
          listData = listData.reset();
          dataMap.put(listDefId, listData);
        } else {
          dataMap.put(listDefId, listData);
        }
      } else {
        Timber.d("onResult refreshAll=%s  cacheSize=%s newTotalCount=%s", refreshAll, listData.items.size(), result.getData().getTotalCount());
        listData = listData.append(result.getData().getList());
        dataMap.put(listDefId, listData);
      }

      itemsListsData.setValue(dataMap);
    }
  }

  public Task<ListResult> fetchContent(String listDefId, Filter filter, Bounty.BountyType bountyType, int page, boolean refreshAll) {
    BountyService bountyService = Services.get().getBountyService();
    // Example with page 3: a refresh asks for 90 items from offset 0, and a normal fetch asks for
    // 30 items from offset 90. A refresh of page 0 still asks for 30 items through max(page, 1).
    return bountyService.getList(bountyType.name(), "", filter,
      refreshAll ? 0 : page * PAGE_SIZE,
      refreshAll ? Math.max(page, 1) * PAGE_SIZE : PAGE_SIZE,
      result -> onResult(listDefId, result, refreshAll)
    );
  }

  public MutableLiveData<Map<String, ListData>> getItemsListsData() {
    return itemsListsData;
  }

  public int getPageSize() {
    return PAGE_SIZE;
  }

  @Data
  public static class ListData {
    private final List<Card> items = new ArrayList<>();

    /**
     * Wraps each bounty in a new card, appends them in order, and returns this for chaining.
     */
    public ListData append(@Nullable List<Bounty> cards) {
      if (cards == null || cards.isEmpty()) {
        return this;
      }

      // bounties NOT CARDS!!
      for (Bounty bounty : cards) {
        Card card = new Card();
        card.setBounty(bounty);
        items.add(card);
      }

      return this;
    }

    public boolean isEmpty() {
      return items.isEmpty();
    }

    public ListData reset() {
      items.clear();
      return this;
    }
  }
}
