package co.fenlafen.android.viewmodel;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import co.fenlafen.android.model.Application;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.service.UserService;
import co.fenlafen.android.util.ObjectUtil;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * The {@link ViewModel} that manages fetching the job responses of the current user,
 * split by {@link ContentType}.
 */
public class ApplicantsViewModel extends ViewModel {

  /**
   * Content types that changes what the request fetches
   */
  public enum ContentType {
    ALL, PENDING, ACCEPTED, REJECTED
  }

  private static final int PAGE_SIZE = 50;

  @Nullable
  public static List<Application.ApplicationStatus> getApplicationStatuses(@NonNull ContentType contentType) {
    switch (contentType) {
      case PENDING:
        return Arrays.asList(Application.ApplicationStatus.PENDING, Application.ApplicationStatus.NEW);
      case ACCEPTED:
        return Collections.singletonList(Application.ApplicationStatus.ACCEPTED);
      case REJECTED:
        return Collections.singletonList(Application.ApplicationStatus.DECLINED);
      default:
        return null;
    }
  }

  /**
   * Contains all the content of all possible results
   */
  private final MutableLiveData<EdgeApiData.ResponseListResult> all = new MutableLiveData<>();

  private final MutableLiveData<Boolean> isAllRefreshing = new MutableLiveData<>();

  /**
   * Contains all the pending content
   */
  private final MutableLiveData<EdgeApiData.ResponseListResult> pending = new MutableLiveData<>();

  private final MutableLiveData<Boolean> isPendingRefreshing = new MutableLiveData<>();
  /**
   * Contains all the accepted content
   */
  private final MutableLiveData<EdgeApiData.ResponseListResult> accepted = new MutableLiveData<>();

  private final MutableLiveData<Boolean> isAcceptedRefreshing = new MutableLiveData<>();

  /**
   * Contains all the rejected content
   */
  private final MutableLiveData<EdgeApiData.ResponseListResult> rejected = new MutableLiveData<>();

  private final MutableLiveData<Boolean> isRejectedRefreshing = new MutableLiveData<>();

  /**
   * The total count for all the data available
   */
  private final MutableLiveData<Integer> totalCount = new MutableLiveData<>();
  /**
   * The total count for all the pending data available
   */
  private final MutableLiveData<Integer> pendingCount = new MutableLiveData<>();
  /**
   * The total count for all the accepted data available
   */
  private final MutableLiveData<Integer> acceptedCount = new MutableLiveData<>();
  /**
   * The total count for all the rejected data available
   */
  private final MutableLiveData<Integer> rejectedCount = new MutableLiveData<>();

  /**
   * Handler that allows us to make a delay before fetching
   */
  private final Handler mDelayHandler = new Handler(Looper.getMainLooper());
  private String mSearchQuery;


  /**
   * Returns the maximum it can load at a single time
   */
  public int getPageSize() {
    return PAGE_SIZE;
  }

  public MutableLiveData<EdgeApiData.ResponseListResult> getAll() {
    return all;
  }

  public MutableLiveData<EdgeApiData.ResponseListResult> getPending() {
    return pending;
  }

  public MutableLiveData<Boolean> getIsAllRefreshing() {
    return isAllRefreshing;
  }

  public MutableLiveData<Boolean> getIsPendingRefreshing() {
    return isPendingRefreshing;
  }

  public MutableLiveData<EdgeApiData.ResponseListResult> getAccepted() {
    return accepted;
  }

  public MutableLiveData<Boolean> getIsAcceptedRefreshing() {
    return isAcceptedRefreshing;
  }

  public MutableLiveData<EdgeApiData.ResponseListResult> getRejected() {
    return rejected;
  }

  public MutableLiveData<Boolean> getIsRejectedRefreshing() {
    return isRejectedRefreshing;
  }

  public MutableLiveData<Integer> getTotalCount() {
    return totalCount;
  }

  public MutableLiveData<Integer> getPendingCount() {
    return pendingCount;
  }

  public MutableLiveData<Integer> getAcceptedCount() {
    return acceptedCount;
  }

  public MutableLiveData<Integer> getRejectedCount() {
    return rejectedCount;
  }

  /**
   * Start the refresh of all content
   */
  public void refreshContent(boolean wait) {
    // Each tab's refreshing flag is set at once, while the fetch itself waits 3000 ms when asked
    // to. Each fetch replaces its list from page 0.
    for (ContentType type : ContentType.values()) {
      setRefreshing(type, true);
      mDelayHandler.postDelayed(() -> {
        fetchContent(type, 0, true);
      }, wait ? 3000 : 0);
    }
  }

  /**
   * Changing the query reloads every tab at once from page 0, with no delay.
   */
  public void updateSearchQuery(String searchQuery) {
    mSearchQuery = searchQuery;
    refreshContent(false);
  }

  @NonNull
  private EdgeApiData.ResponseListResult update(@Nullable EdgeApiData.ResponseListResult oldContentList, @Nullable BaseService.Result<EdgeApiData.ResponseListResult> result, boolean replace) {
    EdgeApiData.ResponseListResult currentResults = oldContentList;
    if (currentResults == null) {
      currentResults = new EdgeApiData.ResponseListResult();
    }
    // A null result, an error or missing data are all handled alike, as an empty page.
    boolean error = result == null || result.isError() || result.getData() == null;
    EdgeApiData.ResponseListResult listResult = error ? new EdgeApiData.ResponseListResult() : result.getData();
    // A successful replace takes the new count. Otherwise the total keeps the larger of the new and
    // old counts, with null counted as 0. A failed fetch yields an empty result whose count is 0 or
    // null, so the old total survives.
    int newTotal = listResult == null ? currentResults.getTotalCount() : (replace && !error) ? (listResult.getTotalCount() == null ? 0 : listResult.getTotalCount()) : NumberUtils.max(listResult.getTotalCount() == null ? 0 : listResult.getTotalCount(),
        currentResults.getTotalCount() == null ? 0 : currentResults.getTotalCount());
    // only update the list if it has data
    if (listResult == null || listResult.getList() == null || listResult.getList().isEmpty()) {
      if (replace) {
        currentResults = listResult != null ? listResult : new EdgeApiData.ResponseListResult();
      }
      currentResults.setTotalCount(newTotal);
      return currentResults;
    }
    // make sure the content not equal to null before setting
    if (currentResults.getList() == null) {
      currentResults.setList(new ArrayList<>());
    }
    if (replace) {
      currentResults.setList(listResult.getList());
    } else {
      // Appending changes the existing list object in place, so the LiveData gets back the same
      // instance it already held.
      currentResults.getList().addAll(listResult.getList());
    }
    // update the total count
    currentResults.setTotalCount(newTotal);
    return currentResults;
  }

  private void setRefreshing(@NonNull ContentType contentType, boolean refreshing) {
    MutableLiveData<Boolean> liveData = null;
    switch (contentType) {
      case PENDING:
        liveData = isPendingRefreshing;
        break;
      case ACCEPTED:
        liveData = isAcceptedRefreshing;
        break;
      case REJECTED:
        liveData = isRejectedRefreshing;
        break;
      case ALL:
        liveData = isAllRefreshing;
        break;
    }
    if (liveData != null) {
      liveData.setValue(refreshing);
    }
  }

  /**
   * Results arrive through the service callback. setValue requires the main thread, so the
   * callback must run there.
   */
  private void onResult(@NonNull ContentType contentType, BaseService.Result<EdgeApiData.ResponseListResult> result, boolean replace) {
    EdgeApiData.ResponseListResult currentResults;
    switch (contentType) {
      case PENDING:
        currentResults = update(pending.getValue(), result, replace);
        pending.setValue(currentResults);
        pendingCount.setValue(currentResults.getTotalCount());
        break;
      case ACCEPTED:
        currentResults = update(accepted.getValue(), result, replace);
        accepted.setValue(currentResults);
        acceptedCount.setValue(currentResults.getTotalCount());
        break;
      case REJECTED:
        currentResults = update(rejected.getValue(), result, replace);
        rejected.setValue(currentResults);
        rejectedCount.setValue(currentResults.getTotalCount());
        break;
      default:
        currentResults = update(all.getValue(), result, replace);
        all.setValue(currentResults);
        totalCount.setValue(currentResults.getTotalCount());
    }

    // The refreshing flag is cleared even when the fetch failed, because update always returns a
    // result.
    setRefreshing(contentType, false);
  }

  /**
   * Fetch the content
   *
   * @param contentType the content type to fetch
   * @param page        the page it should fetch
   * @param replace     true if the contents on the list should be replaced, false if it should be added to the end
   */
  public Task<EdgeApiData.ResponseListResult> fetchContent(@NonNull ContentType contentType, int page, boolean replace) {
    // An append fetch passes false, which clears the refreshing flag that a pull-to-refresh would
    // show. Only a full reload shows it.
    setRefreshing(contentType, replace);
    final String query = mSearchQuery;
    // A replace reload starts at offset 0 and asks for every page seen so far in one request, so
    // page 3 fetches 150 items. An append fetches one page at offset page * 50, so page 2 starts
    // at 100.
    return Services.get().getUserService().getResponsesList(Bounty.BountyType.JOB, query, getApplicationStatuses(contentType), replace ? 0 : (page * getPageSize()), PAGE_SIZE * (replace ? Math.max(page, 1) : 1), result -> {
      if (!Objects.equals(query, mSearchQuery)) {
        return;
      }
      onResult(contentType, result, replace);
    });
  }

}
