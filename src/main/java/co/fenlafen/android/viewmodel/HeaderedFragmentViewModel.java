/*
 * Collects header content (banners, matches and news) for list screens and caches it per list id
 * in a live map. setupWith runs only for a logged-in user and starts three monitors on the
 * company-special references; each one passes card lists to saveToCache under the main list's id.
 * Match lists pass through processMatches, which sorts them by match time, picks the main match
 * with getMainMatchIndex, trims older matches and flags the main one. Readers take a list's
 * HeaderData from getHeaderData or observe the whole map, and checkContentLoadedState tells
 * unloaded content from empty content.
 */
package co.fenlafen.android.viewmodel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import co.fenlafen.android.bounty.BountyUtils;
import co.fenlafen.android.isports.ISports;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.service.BountyService;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.ObjectUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class HeaderedFragmentViewModel extends ViewModel {

  /**
   * The most matches kept before the main match after trimming.
   */
  private static final int OLD_MATCHES_TO_SHOW = 2;

  /**
   * Guards the read-modify-write of the cache map in saveToCache.
   */
  private final Object CACHE_LOCK = new Object();
  private final MutableLiveData<Map<String, HeaderData>> headerDataCache = new MutableLiveData<>();

  /**
   * Finds the match that should be shown as the main match.
   *
   * @param list, the matches sorted by match time
   * @return The index of the first started or upcoming match, or the last index if there is none
   */
  private int getMainMatchIndex(List<Card> list) {
    int mainMatchIndex = -1;
    // This is whole seconds despite the name, and it is compared directly with each match time.
    long nowMillis = System.currentTimeMillis() / 1000;

    // then find the first match that is happening now...
    // OR starting in the future
    for (int i = 0; i < list.size(); i++) {
      Card card = list.get(i);
      Bounty bounty = card.getBounty();
      Bounty.MatchInfo matchInfo = bounty.getMatchInfo();
      if (matchInfo == null) {
        continue;
      }

      if (ISports.MatchStatus.asEnum(matchInfo.getStatus()).isStarted()) {
        // found the first match that is happening
        mainMatchIndex = i;
        break;
      }

      // Example: with now at 1000 and two unstarted matches at 900 and 1100, the index is 1.
      if (nowMillis <= matchInfo.getMatchTime()) {
        mainMatchIndex = i;
        break;
      }
    }

    // When no match has started or is upcoming, the last card is chosen. An empty list would give
    // -1, but processMatches never passes one.
    if (mainMatchIndex < 0) {
      mainMatchIndex = list.size() - 1;
    }

    return mainMatchIndex;
  }

  @NonNull
  private List<Card> processMatches(List<Card> cards) {
    if (cards == null || cards.isEmpty()) {
      return Collections.emptyList();
    }

    // Cards missing a bounty or match info go to the end, and the rest are ordered by ascending
    // match time. The sort works in place on the caller's list.
    Collections.sort(cards, (o1, o2) -> {
      if (o1 == null || o1.getBounty() == null || o1.getBounty().getMatchInfo() == null) {
        return 1;
      }
      if (o2 == null || o2.getBounty() == null || o2.getBounty().getMatchInfo() == null) {
        return -1;
      }
      return Long.compare(o1.getBounty().getMatchInfo().getMatchTime(), o2.getBounty().getMatchInfo().getMatchTime());
    });

    int mainMatchIndex = getMainMatchIndex(cards);
    Timber.d("processMatches mainIndex=%s before size=%s", mainMatchIndex, cards.size());

    // trim to only show N old matches
    // assume that cards are already sorted!!
    if (mainMatchIndex > OLD_MATCHES_TO_SHOW) {
      // Example: with the main index at 5, the first 3 cards are removed and the main index
      // becomes 2, so two older matches stay before it.
      int toRemove = mainMatchIndex - OLD_MATCHES_TO_SHOW;
      ListIterator<Card> it = cards.listIterator();
      for (int i = 0; it.hasNext() && i < toRemove; i++) {
        it.next();
        it.remove();
      }
      mainMatchIndex -= toRemove;
    }

    // The main card is marked only when it has match info.
    Card mainCard = cards.get(mainMatchIndex);
    if (mainCard != null && mainCard.getBounty() != null && mainCard.getBounty().getMatchInfo() != null) {
      mainCard.getBounty().getMatchInfo().setMainMatch(true);
    }
    Timber.d("processMatches after size=%s", cards.size());

    return cards;
  }

  private void saveToCache(@NonNull Lists.ListDef listDef, @Nullable List<Card> cards,
                           @NonNull Bounty.BountyType type) {
    if (!OpManager.isLoggedIn()) {
      // nothing is cached when the user is not logged in
      return;
    }

    synchronized (CACHE_LOCK) {
      // Reuses the current map or starts a new one; the same instance is stored back and published
      // again.
      Map<String, HeaderData> data = ObjectUtil.firstNonNull(headerDataCache.getValue(), new HashMap<>());
      HeaderData headerData = ObjectUtil.firstNonNull(data.get(listDef.getId()), new HeaderData());
      if (type == Bounty.BountyType.BANNER) {
        headerData.setBanners(ObjectUtil.firstNonNull(cards, Collections.emptyList()));
      } else if (type == Bounty.BountyType.MATCH) {
        // Only matches pass through processMatches. Banners and news are stored as given, with
        // null replaced by an empty list.
        headerData.setMatches(processMatches(cards));
      } else if (type == Bounty.BountyType.NEWS) {
        headerData.setNews(ObjectUtil.firstNonNull(cards, Collections.emptyList()));
      } else {
        // Any other bounty type is rejected here.
        throw new IllegalArgumentException("Header not yet supporting bounty type:" + type);
      }
      data.put(listDef.getId(), headerData);
      // LiveData.setValue must be called on the main thread.
      headerDataCache.setValue(data);
    }
  }

  public HeaderedFragmentViewModel() {
    // Starts with an empty map, so getHeaderData can be read before any content arrives.
    headerDataCache.setValue(new HashMap<>());
  }

  @Nullable
  public HeaderData getHeaderData(@Nullable Lists.ListDef listDef) {
    if (listDef == null || StringUtils.isEmpty(listDef.getId()) || getHeaderDataCache().getValue() == null) {
      return null;
    }

    return getHeaderDataCache().getValue().get(listDef.getId());
  }

  public MutableLiveData<Map<String, HeaderData>> getHeaderDataCache() {
    return headerDataCache;
  }

  public void setupWith(LifecycleOwner lifecycleOwner,
                        @NonNull Lists.ListDef mainListDef, @NonNull List<Lists.ListDef> listDefs) {
    // nothing is loaded when the user is not logged in
    if (!OpManager.isLoggedIn()) {
      return;
    }

    final BountyService bountyService = Services.get().getBountyService();

    // load banners
    {
      // All three results are stored under mainListDef's id, while banners and news are filtered
      // by the given listDefs.
      BountyUtils.monitorCardsFilteredByListDefs(lifecycleOwner,
        bountyService.getCompanySpecialRef(Bounty.BountyType.BANNER), listDefs,
        cards -> saveToCache(mainListDef, cards, Bounty.BountyType.BANNER)
      );
    }

    // load matches
    {
      BountyUtils.monitorCardsFiltered(lifecycleOwner,
        bountyService.getCompanySpecialRef(Bounty.BountyType.MATCH),
        bounty -> mainListDef.getTypeAsEnum() == Lists.ListType.HOME,
        cards -> saveToCache(mainListDef, cards, Bounty.BountyType.MATCH)
      );
    }

    // load news
    {
      BountyUtils.monitorCardsFilteredByListDefs(lifecycleOwner,
        bountyService.getCompanySpecialRef(Bounty.BountyType.NEWS),
        listDefs, cards -> saveToCache(mainListDef, cards, Bounty.BountyType.NEWS)
      );
    }
  }

  @Data
  public static class HeaderData {

    private List<Card> banners, matches, news;

    @Nullable
    public static Boolean checkContentLoadedState(@Nullable HeaderData headerData, @NonNull Bounty.BountyType contentType) {
      if (headerData == null) {
        return null;
      }

      switch (contentType) {
        case BANNER:
          return headerData.getBanners() != null ? !headerData.getBanners().isEmpty() : null;
        case MATCH:
          return headerData.getMatches() != null ? !headerData.getMatches().isEmpty() : null;
        case NEWS:
          return headerData.getNews() != null ? !headerData.getNews().isEmpty() : null;
        default:
          return false;
      }
    }
  }
}
