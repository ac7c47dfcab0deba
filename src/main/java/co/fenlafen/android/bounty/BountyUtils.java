/*
 * Static helpers that decide what a bounty card, detail screen or menu shows, and what a tap or
 * action on it does. Most methods read fields of a Bounty and turn them into labels, counts,
 * badges, string resources or view rows. Some methods query Firebase and hand results to a
 * callback, and the filtered monitor detaches its listener when the owner's lifecycle is
 * destroyed. Job applications and response-state checks share one private id: the apply path
 * inserts a placeholder outbound response under it, and getMyResponseState reports that
 * placeholder as PENDING.
 */
package co.fenlafen.android.bounty;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.util.Predicate;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import co.fenlafen.android.R;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.model.Badges;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.BountyResponse.ResponseState;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.model.HasBadges;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.model.Promotion;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.model.ShoppingCart;
import co.fenlafen.android.model.VisibilityMode;
import co.fenlafen.android.profile.ProfileSetupActivity;
import co.fenlafen.android.routing.ListDefRoute;
import co.fenlafen.android.routing.Route;
import co.fenlafen.android.routing.Router;
import co.fenlafen.android.service.Analytics;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.BenefitsGridAdapter;
import co.fenlafen.android.ui.CommentsLoader;
import co.fenlafen.android.ui.HashTagHelper;
import co.fenlafen.android.ui.ListManager;
import co.fenlafen.android.ui.ResCache;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BadgesUtils;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.DateUtil;
import co.fenlafen.android.util.MiscStringUtils;
import co.fenlafen.android.util.ObjectUtil;
import co.fenlafen.android.util.OnDoneListener;
import co.fenlafen.android.util.SingleFragActivity;
import co.fenlafen.android.util.SyncFetchUtil;
import co.fenlafen.android.util.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Holds only static members and keeps no state apart from the placeholder response id constant.
 */
public class BountyUtils {

  /**
   * Key used by withTempOutboundResponse for the placeholder response, and checked by
   * getMyResponseState to tell that placeholder apart from a response loaded from the server.
   */
  private static final String TEMP_OUTBOUND_RESPONSE_ID = "tempResponseId";

  /**
   * Adds one label/value row to the container, but only when the value text is non-empty, so job
   * fields that are missing produce no blank rows.
   */
  private static void addTwoColumnsView(@NonNull LinearLayout container,
      @StringRes int leftTextRes,
      @NonNull String rightText) {
    if (StringUtils.isEmpty(rightText))
      return;

    // Inflates against the container with attachToRoot false so its layout params are resolved,
    // then adds the row explicitly as the last child.
    View subView = LayoutInflater.from(container.getContext())
        .inflate(R.layout.two_columns_texts, container, false);
    TextView leftTv = subView.findViewById(R.id.two_columns_left_tv);
    leftTv.setText(leftTextRes);
    TextView rightTv = subView.findViewById(R.id.two_columns_right_tv);
    rightTv.setText(rightText);
    container.addView(subView);
  }

  /**
   * Only RATE is restricted; every other action is always allowed.
   */
  public static boolean canShowAction(BountyAction action, @NonNull Bounty bounty) {
    if (action != BountyAction.RATE)
      return true;

    // Rating needs all four conditions: someone else created the bounty, it is not outbound, its
    // state is active, and the current user still has votes left.
    return !Services.get()
        .getUserService()
        .isMe(bounty.getCreator())
        && !bounty.isOutbound()
        && bounty.getStateAsEnum().isActive()
        && Services.get()
        .getUserService()
        .isHavingVotesLeft();
  }

  /**
   * Product cards never show in the stream, classified bounty cards are kept out too, and every
   * other card type is shown.
   */
  public static boolean canShowInStream(@NonNull Card card) {
    switch (card.getCardType()) {
      case PRODUCT:
        return false;
      case BOUNTY:
        return card.getBounty().getTypeAsEnum() != Bounty.BountyType.CLASSIFIED;
      default:
        return true;
    }
  }

  /**
   * Always returns a new mutable list, which is empty for null or empty input, so callers can add
   * to the result without checks.
   */
  @NonNull
  public static ArrayList<String> distributionAreasToTextList(@Nullable List<Bounty.Distribution.Area> areas) {
    if (areas != null && !areas.isEmpty()) {

      ArrayList<String> list = new ArrayList<>(areas.size());
      for (Bounty.Distribution.Area area : areas) {
        // Areas with null or empty text are dropped, so the result can be shorter than the input.
        // For example, areas with texts "North", "" and "South" give ["North", "South"].
        if (TextUtils.isEmpty(area.getText()))
          continue;

        list.add(area.getText());
      }
      return list;
    }

    return new ArrayList<>();
  }

  /**
   * Adds a funding-progress label only for FUNDING bounties whose state is active or closed;
   * drafts and other states get no label.
   */
  public static void drawFundingLabel(ViewGroup viewGroup, Bounty bounty, ResCache resCache) {
    if (bounty.getTypeAsEnum() != Bounty.BountyType.FUNDING)
      return;

    if (!bounty.getStateAsEnum().isClosed() && !bounty.getStateAsEnum().isActive()) {
      return;
    }

    TextView tv = ViewUtils.prepareLabelTv(viewGroup, ViewUtils.LabelStyle.BOUNTY_STATUS);
    viewGroup.addView(tv);

    // Total pledges stay null unless every link from summary to funding result to total pledges is
    // present, so decorateFundingLabel must accept a null actual amount.
    Reward actualPledges = null;
    if (bounty.getSummary() != null
        && bounty.getSummary().getSurveyResult() != null
        && bounty.getSummary().getSurveyResult().getFundingResult() != null
        && bounty.getSummary().getSurveyResult().getFundingResult().getTotalPledges() != null) {
      actualPledges = bounty.getSummary().getSurveyResult().getFundingResult().getTotalPledges();
    }

    // The label is added to the group before it is decorated, so it keeps the position it was
    // given even if decoration changes its text.
    resCache.decorateFundingLabel(tv, bounty.getEffectiveMinFundingGoal(), bounty.getEffectiveFundingGoal(),
        actualPledges);
  }

  // Loads the first product image of each of my orders into the cover image
  public static void drawMyLastOrderIcon(ImageView coverImage, ImageView coverImageTopIndicator) {
    // A single-value read: the image is set once from the current orders and is not updated when
    // they change later.
    Query query = Services.get().getBountyService().getMyOrdersRef();

    query.addListenerForSingleValueEvent(new ValueEventListener() {
      @Override
      public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

        // Returning on zero children is what makes the first children.next() in the do-while below
        // safe.
        if (dataSnapshot.getChildrenCount() == 0)
          return;

        if (coverImage != null) {
          Iterator<DataSnapshot> children = dataSnapshot.getChildren().iterator();

          // Each order card whose product list is non-empty and whose first product has an image
          // URL triggers another load into the same view, so the last such order in snapshot order
          // is the one left set.
          do {
            DataSnapshot snapshot = children.next();
            Card card = DataUtils.getValue(snapshot, Card.class);
            if (card != null &&
                card.getBounty() != null &&
                card.getBounty().getOrder() != null &&
                card.getBounty().getOrder().getProductsInfo() != null &&
                card.getBounty().getOrder().getProductsInfo().getProducts() != null &&
                !card.getBounty().getOrder().getProductsInfo().getProducts().isEmpty()) {

              ShoppingCart.ProductInfo firstProduct = ObjectUtil.getFirst(
                  card.getBounty().getOrder().getProductsInfo().getProducts()
              );

              // Inside the do-while, continue jumps to the hasNext() check, so an order without a
              // usable image skips ahead instead of stopping the loop.
              if (firstProduct == null || firstProduct.getImageUrl() == null)
                continue;

              ViewUtils.loadImage(coverImage, firstProduct.getImageUrl(),
                  R.drawable.place_orders, null, false);
              // The cast requires coverImage to sit directly inside a RelativeLayout. The -10 dp
              // top margin, the indicator and the cleared color filter are applied only once a
              // product image has been found.
              RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
              params.topMargin = ViewUtils.dpToPx(coverImage.getContext(), -10);
              coverImage.setLayoutParams(params);
              coverImageTopIndicator.setVisibility(View.VISIBLE);
              coverImage.clearColorFilter();
            }
          } while (children.hasNext());
        }
      }

      @Override
      public void onCancelled(@NonNull DatabaseError databaseError) {
      }
    });
  }

  /**
   * Returns null and adds nothing when the user state is not visible. Otherwise it returns the
   * label that was added, so the caller can style it further.
   */
  @Nullable
  public static TextView drawStatusLabel(ViewGroup viewGroup, BountyUserState state, String headText, ResCache resCache) {
    if (!state.isVisible())
      return null;

    TextView tv = ViewUtils.prepareLabelTv(viewGroup, ViewUtils.LabelStyle.BOUNTY_STATUS);
    viewGroup.addView(tv);

    resCache.decorateStatusLabel(tv, state, headText);
    return tv;
  }

  /**
   * Puts the id into a Bundle because SyncFetchUtil.fetchArgBounty reads the bounty id from
   * fragment-style arguments rather than taking it directly.
   */
  public static void fetchBountyById(FragmentActivity activity,
      LifecycleOwner lifecycleOwner,
      String bountyId,
      BaseService.Consumer<Bounty> onReceivedListener) {

    Bundle args = new Bundle();
    BundleUtil.addBountyIdToBundle(args, bountyId);

    SyncFetchUtil
        .fetchArgBounty(activity, lifecycleOwner, args, onReceivedListener);
  }

  /**
   * Returns the areas whose text exactly matches, case-sensitively, one of the delimited selected
   * texts, in the order of the areas list. For example, "North,South" with delimiter "," keeps
   * areas "North" and "South" and drops "East".
   */
  @NonNull
  public static List<Bounty.Distribution.Area> filterSelectedDistributionAreas(@Nullable List<Bounty.Distribution.Area> areas,
      @Nullable String selectedTextsAsJoinedString,
      String delim) {

    if (areas == null || areas.isEmpty())
      return Collections.emptyList();

    // StringUtils.split returns null for null input, treats every character of delim as a
    // separator and skips empty tokens, so ",,North" yields just ["North"].
    String[] selectedTexts = StringUtils.split(selectedTextsAsJoinedString, delim);
    List<String> selectedTextsAsList;
    if (selectedTexts == null)
      selectedTextsAsList = Collections.emptyList();
    else
      selectedTextsAsList = Arrays.asList(selectedTexts);

    // A null, empty or delimiter-only selection string selects nothing, and the result is an
    // immutable empty list.
    if (selectedTextsAsList.isEmpty())
      return Collections.emptyList();

    List<Bounty.Distribution.Area> filteredList = new ArrayList<>();

    for (Bounty.Distribution.Area area : areas) {
      if (selectedTextsAsList.contains(area.getText()))
        filteredList.add(area);
    }

    return filteredList;
  }

  /**
   * A missing stats or rating object counts as 0, and so does any action not listed in the switch.
   */
  public static int getActionStatsCount(BountyAction action, @NonNull Bounty bounty) {
    int count = 0;

    switch (action) {
      case COMMENT:
        if (bounty.getStats() != null)
          count = bounty.getStats().getCommentCount();
        break;
      case LIKE:
        if (bounty.getStats() != null)
          count = bounty.getStats().getLikesCount();
        break;
      case RATE:
        if (bounty.getRating() != null)
          count = bounty.getRating().getTotalStars();
        break;
      case RESPOND:
        if (bounty.getStats() != null)
          count = bounty.getStats().getResponseCount();
        break;
    }

    return count;
  }

  /**
   * Returns null rather than "0", so a view can hide the count when there is nothing to show.
   */
  public static String getActionStatsCountAsString(BountyAction action, @NonNull Bounty bounty) {
    int count = getActionStatsCount(action, bounty);
    return count > 0
        ? Integer.toString(count)
        : null;
  }

  /**
   * Job bounties with job info get country, industry and skill badges added to their existing
   * Badges, or to a new one if none exist. Every other bounty returns its stored badges unchanged,
   * which may be null.
   */
  public static Badges getBadges(@NonNull Context context, @NonNull Bounty bounty) {
    if (bounty.getTypeAsEnum() == Bounty.BountyType.JOB
        && bounty.getJobInfo() != null) {

      Badges badges = ObjectUtil.firstNonNull(bounty.getBadges(), new Badges());

      if (!StringUtils.isEmpty(bounty.getJobInfo().getCountryCode())) {
        // The index into country_codes is used to read country_names, so the two resource arrays
        // must stay parallel and of equal length. The match ignores case, and the loop stops at
        // the first hit, so at most one country badge is added.
        int index = 0;
        String[] codes = context.getResources().getStringArray(R.array.country_codes);

        for (String code : codes) {
          if (bounty.getJobInfo().getCountryCode().equalsIgnoreCase(code)) {
            Badges.BadgeInfo badge = new Badges.BadgeInfo();
            badge.setCode(Badges.BadgeType.COUNTRY.name());
            badge.setLabel(context.getResources().getStringArray(R.array.country_names)[index]);
            badges.addBadge(badge);
            break;
          }
          index++;
        }
      }

      // Each non-null industry entry becomes a badge with its map key as the code and the industry
      // name as the label. The skill set below is handled the same way.
      Map<String, Bounty.JobInfo.IndustryInfo> industryMap = bounty.getJobInfo().getIndustries();
      if (industryMap != null) {
        Iterator<Map.Entry<String, Bounty.JobInfo.IndustryInfo>> iterator1 = industryMap.entrySet().iterator();
        while (iterator1.hasNext()) {
          Map.Entry<String, Bounty.JobInfo.IndustryInfo> entry = iterator1.next();
          if (entry != null && entry.getValue() != null) {
            Badges.BadgeInfo badge = new Badges.BadgeInfo();
            badge.setCode(entry.getKey());
            badge.setLabel(entry.getValue().getName());
            badges.addBadge(badge);
          }

        }
      }

      if (bounty.getJobInfo().getSkillSet() != null) {
        Iterator<Map.Entry<String, Bounty.JobInfo.SkillInfo>> iterator2 = bounty.getJobInfo().getSkillSet().entrySet()
            .iterator();
        while (iterator2.hasNext()) {
          Map.Entry<String, Bounty.JobInfo.SkillInfo> entry = iterator2.next();
          if (entry != null && entry.getValue() != null) {
            Badges.BadgeInfo badge = new Badges.BadgeInfo();
            badge.setCode(entry.getKey());
            badge.setLabel(entry.getValue().getName());
            badges.addBadge(badge);
          }

        }
      }

      return badges;
    }

    return bounty.getBadges();
  }

  /**
   * Only job bounties have a bookmark label; for every other type the result is null.
   */
  public static String getBookmarkActionText(Context context, Bounty.BountyType type) {
    if (type == Bounty.BountyType.JOB)
      return context.getString(R.string.lbl_bookmark);

    return null;
  }

  /**
   * Returns null for types excluded by hasBountyCopy, for distribution rebounties, and for any
   * user state without a case below.
   */
  public static CharSequence getBountyInfoCopy(Context context, @NonNull Bounty bounty) {
    if (!hasBountyCopy(bounty.getTypeAsEnum()))
      return null;

    if (bounty.isDistroRebounty())
      return null;

    // The text is chosen from the combined direction-plus-state value. For example, an outbound
    // bounty in draft maps to OUT_DRAFT and gets the draft copy.
    BountyUserState userState = BountyUserState.fromBounty(bounty);

    switch (userState) {
      case OUT_DRAFT:
        return context.getText(R.string.bounty_info_draft);
      case OUT_ACTIVE:
      case OUT_SCHEDULED:
        if (bounty.getTypeAsEnum() == Bounty.BountyType.TALENT_RECOMMENDATION)
          return null;

        return context.getText(R.string.bounty_info_ready);
      case OUT_POSTED:
        return context.getText(R.string.bounty_info_posted);
      case OUT_PAUSED:
        return context.getText(R.string.bounty_info_paused);
      case OUT_REJECTED:
        return context.getText(R.string.bounty_info_rejected);
      case OUT_RETRACTED:
        return context.getText(R.string.bounty_info_retraced);
      case OUT_ARCHIVED:
        return context.getText(R.string.bounty_info_archived);
      case IN_TALENT_PENDING:
        return context.getText(R.string.bounty_info_talent_pending);
      case IN_TALENT_INTERESTED:
        if (!bounty.isResumeSent())
          return context.getText(R.string.bounty_info_talent_interested);
        else
          return null;
      case IN_RECEIVED:
        // The received-bounty copy uses getString with the display author's name as a format
        // argument, while most other cases use getText, which keeps any styled spans in the
        // resource.
        String name = ViewUtils.getDisplayAuthor(bounty).getName();
        return context.getString(R.string.bounty_info_frm_paid_the_bounty, name);
      case IN_EXPIRED:
      case OUT_EXPIRED:
        return context.getString(R.string.bounty_info_expired);
    }

    return null;
  }

  /**
   * Collects the non-empty option names in the order 1, 2, 3 and joins them with ", ". For
   * example, options "Red", empty and "Large" produce "Red" and "Large" joined. Returns null when
   * all three are empty.
   */
  public static String getFlavourInfo(ShoppingCart.ProductInfo productInfo) {
    List<String> options = new ArrayList<>();
    if (!TextUtils.isEmpty(productInfo.getOpt1Name()))
      options.add(productInfo.getOpt1Name());
    if (!TextUtils.isEmpty(productInfo.getOpt2Name()))
      options.add(productInfo.getOpt2Name());
    if (!TextUtils.isEmpty(productInfo.getOpt3Name()))
      options.add(productInfo.getOpt3Name());

    if (options.isEmpty())
      return null;

    return MiscStringUtils.join(options, ", ");
  }

  /**
   * Checks are ordered, and the first match wins: no survey data, no summary, progress COMPLETED,
   * no minimum goal, pledges at or above the minimum, and finally closed versus active.
   */
  @NonNull
  public static FundingState getFundingState(@NonNull Bounty bounty) {

    // A bounty without survey data is reported as FAILED, whatever its state.
    if (bounty.getAsSurvey() == null) {
      return FundingState.FAILED;
    }

    Bounty.Summary summary = bounty.getSummary();
    // Without a summary, the state decides: closed gives CLOSED_NOT_PLEDGED, otherwise
    // ACTIVE_NOT_PLEDGED.
    if (summary == null) {
      return bounty.getStateAsEnum().isClosed()
          ? FundingState.CLOSED_NOT_PLEDGED
          : FundingState.ACTIVE_NOT_PLEDGED;
    }

    if (summary.getProgressStateAsEnum() == Bounty.ProgressState.COMPLETED) {
      return FundingState.GOAL_REACHED;
    }

    Reward actualPledges = null;
    if (bounty.getSummary() != null
        && bounty.getSummary().getSurveyResult() != null
        && bounty.getSummary().getSurveyResult().getFundingResult() != null
        && bounty.getSummary().getSurveyResult().getFundingResult().getTotalPledges() != null) {
      actualPledges = bounty.getSummary().getSurveyResult().getFundingResult().getTotalPledges();
    }

    // A minimum goal that compares equal to null is treated as having no minimum goal. This is
    // checked before the pledge comparison, so NO_MIN_GOAL wins over MIN_GOAL_REACHED.
    if (Reward.compare(null, bounty.getEffectiveMinFundingGoal(), true) == 0) {
      return FundingState.NO_MIN_GOAL;
    }

    // A comparison result of zero or more means pledges have met the minimum goal. Below it, a
    // closed bounty is FAILED and an open one is still ACTIVE_PLEDGED.
    int c = Reward.compare(actualPledges, bounty.getEffectiveMinFundingGoal(), true);
    if (c >= 0) {
      return FundingState.MIN_GOAL_REACHED;
    }

    if (bounty.getStateAsEnum().isClosed()) {
      return FundingState.FAILED;
    } else {
      return FundingState.ACTIVE_PLEDGED;
    }
  }

  /**
   * A null response means NONE. The placeholder added by withTempOutboundResponse reads as
   * PENDING, because that placeholder carries no state of its own. Any other response reports its
   * stored state.
   */
  @NonNull
  public static ResponseState getMyResponseState(BountyResponse myResponse) {
    if (myResponse == null) {
      return ResponseState.NONE;
    }

    return TEMP_OUTBOUND_RESPONSE_ID.equals(myResponse.getId())
        ? ResponseState.PENDING
        : myResponse.getStateAsEnum();
  }

  /**
   * Reads the sent-cards count once. Both success and failure report through the listener, with 0
   * on failure.
   */
  public static void getMySentCount(@Nullable LifecycleOwner owner, BaseService.Consumer<Long> listener) {
    Services.get().getBountyService().getMySentCards().addListenerForSingleValueEvent(new ValueEventListener() {
      @Override
      public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        final long total = dataSnapshot.getChildrenCount();
        Timber.d("getMySentCount -> %d", total);

        // The listener is called only when an owner was given and its lifecycle is at least
        // CREATED. With a null owner, or one already destroyed, the result is logged and dropped.
        if (owner != null && owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
          listener.accept(total);
        }
      }

      @Override
      public void onCancelled(@NonNull DatabaseError databaseError) {
        Timber.d("getMySentCount -> 0, error=%s", databaseError);

        if (owner != null && owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
          listener.accept(0L);
        }
      }
    });
  }

  /**
   * The cover is the product image URL of the first bounty in the promotion. Returns null when
   * there is no promotion, the first entry is missing, or it has no product.
   */
  public static String getPromotionCoverUrl(@Nullable Promotion promotion) {
    Bounty firstPromo = promotion == null
        ? null
        : ObjectUtil.getFirst(promotion.getProducts());

    return firstPromo != null && firstPromo.getProduct() != null
        ? firstPromo.getProduct().getImageUrl()
        : null;
  }

  /**
   * Missing job info or a null remaining-positions value counts as 0, so callers only need to
   * check for a count above zero.
   */
  private static int getRemainingPositionsCount(@NonNull Bounty bounty) {
    return bounty.getJobInfo() != null
        && bounty.getJobInfo().getRemainingPositions() != null
        ? bounty.getJobInfo().getRemainingPositions()
        : 0;
  }

  /**
   * Returns a string resource id: send for classifieds, apply for jobs, and the publish label for
   * every other type.
   */
  public static int getReplyActionText(@NonNull Bounty bounty) {
    switch (bounty.getTypeAsEnum()) {
      case CLASSIFIED:
        return R.string.btn_send;
      case JOB:
        return R.string.lbl_apply;
      default:
        return R.string.menu_bounty_publish;
    }
  }

  public static GoogleMaterial.Icon getReplyIcon(@NonNull Bounty.BountyType bountyType) {
    switch (bountyType) {
      case CLASSIFIED:
        return GoogleMaterial.Icon.gmd_local_offer;
      default:
        return GoogleMaterial.Icon.gmd_reply;
    }
  }

  /**
   * Classifieds switch between seeing an existing offer and making one. Jobs show applied,
   * accepted or apply. Other types show the response count, which is null when it is zero.
   */
  public static String getReplyLabel(Context context, @NonNull Bounty bounty, ResponseState responseState) {
    switch (bounty.getTypeAsEnum()) {
      case CLASSIFIED:
        return context.getString(responseState != ResponseState.NONE
            ? R.string.menu_see_my_offer
            : R.string.menu_make_an_offer
        );
      case JOB:
        // Any submitted state counts as applied and is checked before ACCEPTED, so ACCEPTED only
        // shows if it is not among the submitted states.
        if (ResponseState.SUBMITTED_RESPONSE_STATES.contains(responseState)) {
          return context.getString(R.string.lbl_applied);
        } else if (responseState == ResponseState.ACCEPTED) {
          return context.getString(R.string.bounty_state_accepted);
        } else {
          return context.getString(R.string.lbl_apply_for_job);
        }
      default:
        return getActionStatsCountAsString(BountyAction.RESPOND, bounty);
    }
  }

  public static int getReplyTitle(@NonNull Bounty bounty) {
    int resId;
    Bounty.BountyType type = bounty.getTypeAsEnum();

    // The order of checks matters. CLASSIFIED comes first, then the response-as-comments
    // behaviour, then JOB, so a job type whose behaviour responds as comments gets the comment
    // title rather than the apply title.
    if (type == Bounty.BountyType.CLASSIFIED) {
      resId = R.string.menu_make_an_offer;
    } else if (bounty.getTypeAsEnum().getBehaviour().isResponseAsComments()) {
      resId = R.string.lbl_comment_on;
    } else if (type == Bounty.BountyType.JOB) {
      resId = R.string.lbl_apply_to;
    } else {
      resId = R.string.lbl_reply_to;
    }

    return resId;
  }

  /**
   * Null-safe: a missing bounty or missing stats gives 0.
   */
  public static int getSubBounties(Bounty bounty) {
    if (bounty == null)
      return 0;

    Bounty.BountyStats stats = bounty.getStats();
    if (stats == null)
      return 0;

    return stats.getSubBounties();
  }

  /**
   * Shows a warning only when a context is present, the caller has not asked to skip it, and the
   * fetched bounty is null or not valid. A valid bounty produces no warning.
   */
  public static void handleBountyFetchFailure(@Nullable Context context,
      boolean skipWarning,
      @Nullable Bounty fetchedBounty,
      Bounty.BountyType type) {
    if (context == null)
      return;

    if (skipWarning)
      return;

    if (fetchedBounty == null || !fetchedBounty.isValid()) {
      Salute.warn(context,
          context.getString(R.string.no_bounty_warning, BountyStrings.getBountyTypeCapitalized(context, type)),
          Toast.LENGTH_LONG)
          .show();
    }
  }

  /**
   * Routes the bounty's target URL. Handlers are tried in order and stop at the first that
   * accepts: hashtag, list definition, web view, then app link. A URL that none of them accept is
   * ignored.
   */
  public static void handleBountyTap(@Nullable FragmentActivity activity, @Nullable Bounty bounty) {
    if (activity == null || bounty == null)
      return;

    String uri = bounty.getTargetUrl();
    if (StringUtils.isEmpty(uri))
      return;

    // Banner taps are logged before routing, so the event is recorded even if no handler accepts
    // the URL.
    if (bounty.getTypeAsEnum() == Bounty.BountyType.BANNER) {
      Analytics.logBannerSeen(bounty.getId(),
          Services.get().getUserService().getMyUser().getId());
    }

    // canHandle both checks the URI and, judging by the return, consumes the tap when it matches,
    // so nothing further opens.
    if (HashTagHelper.canHandle(activity, uri))
      return;

    Lists.ListDef listDef = ListManager.getListDefFromAction(activity, uri);
    // Starting a list route returns, so the web view or app-link check below does not open a
    // second screen for the same URI.
    if (listDef != null) {
      new ListDefRoute(activity, listDef).startActivity();
      return;
    }

    // Web-viewable URLs open in a web view. Only other URLs are tried as app links, and an app
    // link with no matching route does nothing.
    if (AppUtil.canOpenInWebView(uri)) {
      SingleFragActivity.openWebView(activity, uri);
    } else if (Router.isAppLink(activity, Uri.parse(uri))) {
      Route route = new Router(activity)
          .getRouteByAppLink(uri, null);
      if (route != null)
        route.startActivity();
    }
  }

  /**
   * Shows and wires the detail screen's action menu item for JOB and TRIVIA bounties. It hides the
   * item for a null bounty or any other type, and does nothing when there is no item.
   */
  public static void handleDetailsActionMenu(BaseActivity activity,
      Bounty bounty,
      MenuItem actionMenu,
      OnDoneListener onDoneListener) {

    if (actionMenu == null)
      return;

    if (bounty == null) {
      actionMenu.setVisible(false);
      return;
    }

    switch (bounty.getTypeAsEnum()) {
      case JOB: {
        actionMenu.setVisible(true);
        // Looks up the current user's response once, so both the label and the click handler use
        // the same response captured at setup time.
        BountyResponse myResponse = bounty.getMyResponse(Services.get().getUserService().getMyUser());
        ResponseState responseState = getMyResponseState(myResponse);

        // The reply label is lowercased and then capitalized, so only its first letter is upper
        // case. The item uses its highlighted color only while the user has no response.
        ViewUtils.setupMenuItem(activity, actionMenu,
            StringUtils.capitalize(getReplyLabel(activity, bounty, responseState)
                .toLowerCase()),
            ViewUtils.getMenuItemColor(activity, responseState == ResponseState.NONE),
            v -> handleJobAction(activity, bounty, myResponse, onDoneListener));

        break;
      }
      case TRIVIA: {
        actionMenu.setVisible(true);

        ViewUtils.setupMenuItem(activity, actionMenu,
            activity.getString(R.string.menu_bounty_publish),
            ViewUtils.getMenuItemColor(activity, bounty.getStateAsEnum().isDraft()),
            v -> {
              // Publishing requires a success message. Without one, the user gets a warning and
              // onDoneListener is not called.
              if (bounty.isSuccessMessageAdded()) {

                new DefaultBountyActionListener(activity, DisplayContext.builder().build())
                    .onPublishBounty(bounty);
                onDoneListener.onDone();

              } else {
                Salute.warn(activity, R.string.msg_contest_needs_success_message)
                    .show();
              }
            });

        break;
      }
      default:
        actionMenu.setVisible(false);
    }
  }

  /**
   * Either applies to the job, asks the user to complete their work profile, or shows an info
   * toast when a response is no longer allowed.
   */
  private static void handleJobAction(BaseActivity activity,
      Bounty bounty,
      BountyResponse myResponse,
      OnDoneListener onDoneListener) {
    Bounty.BountyType bountyType = bounty.getTypeAsEnum();

    // When responses are allowed, a completed work profile is required before sending. Otherwise
    // the user is offered the profile setup screen and nothing is sent.
    if (bounty.isResponseAllowed()) {

      if (Services.get().getUserService().isWorkProfileCompleted()) {

        // The application is sent directly with a fixed note string, and success is logged right
        // away, without waiting for any result from the response service.
        Services.get().getResponseService()
            .sendResponseDirectly(bounty, activity.getString(R.string.msg_job_apply_note));
        Analytics.applyToJobSuccess(bounty.getId());

        // The confirmation dialog closes itself after 2000 ms. Its dismiss listener does the local
        // follow-up work.
        AppUtil.displayTaskCompletedDialog(activity, AppUtil.TaskCompletedConfig.builder()
            .titleResId(R.string.lbl_congratulations)
            .msgResId(R.string.msg_apply_confirmation_text)
            .autoDismissDelay(2_000)
            .onDismissListener(dialog -> {
              // Inserting the placeholder response lets getMyResponseState report PENDING straight
              // away, before the real response is loaded. onDoneListener is optional here.
              withTempOutboundResponse(bounty);
              if (onDoneListener == null)
                return;

              onDoneListener.onDone();
            })
            .build());

      } else {
        Analytics.applyToJobFailedIncompleteProfile(bounty.getId());

        new MaterialDialog.Builder(activity)
            .content(R.string.msg_incomplete_work_profile)
            .positiveText(android.R.string.ok)
            .onPositive((dialog, which) -> ProfileSetupActivity.start(activity))
            .negativeText(android.R.string.cancel)
            .show();
      }
    } else {
      // An accepted applicant sees congratulations. Anyone else blocked from responding is told
      // they already applied to this kind of bounty.
      ResponseState responseState = getMyResponseState(myResponse);
      String msg = responseState == ResponseState.ACCEPTED
          ? activity.getString(R.string.lbl_congratulations)
          : activity.getString(R.string.lbl_you_already_applied_frm,
          BountyStrings.getBountyTypeAsText(activity,
              bountyType));

      Salute.info(activity, msg, Toast.LENGTH_LONG)
          .show();
    }
  }

  /**
   * Lists the types that never show info copy; getBountyInfoCopy returns null early for them.
   * Every type not listed has copy.
   */
  public static boolean hasBountyCopy(@NonNull Bounty.BountyType type) {
    switch (type) {
      case AUTOSUGGESTION:
      case SCORE:
      case MCQ:
      case CHECKLIST:
      case TMOB_CHALLENGE:
      case ROLEPLAY:
      case TMOB_COACHING:
      case BANNER:
      case BUNDLE:
      case ALBUM:
      case QUEST:
      case SURVEY:
      case FUNDING:
      case MATCH:
      case CLASSIFIED:
      case NEWS:
      case QUESTION:
      case THREAD:
      case TRIVIA:
        return false;
      default:
        return true;
    }
  }

  /**
   * Only classifieds can be free. A missing reward, missing money or a zero amount all count as
   * free, so a classified with no reward at all is free.
   */
  public static boolean isFree(@NonNull Bounty bounty) {
    return bounty.getTypeAsEnum() == Bounty.BountyType.CLASSIFIED
        && (
        bounty.getReward() == null
            || bounty.getReward().getMoney() == null
            || bounty.getReward().getMoney().isZero()
    );
  }

  /**
   * Keeps listening to the query and passes the cards whose bounty passes the predicate to the
   * listener, until the lifecycle owner is destroyed.
   */
  public static void monitorCardsFiltered(@NonNull LifecycleOwner lifecycleOwner,
      @NonNull Query query,
      Predicate<Bounty> bountyPredicate,
      BaseService.Consumer<List<Card>> listener) {

    ValueEventListener valueEventListener = new ValueEventListener() {
      @Override
      public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        List<Card> filteredCards = null;

        // A missing or childless snapshot gives null, while a non-empty snapshot where nothing
        // passes gives an empty list, so the listener must handle both.
        if (dataSnapshot.exists() && dataSnapshot.getChildrenCount() != 0) {
          filteredCards = new ArrayList<>();

          for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
            Card card = DataUtils.getValue(snapshot, Card.class, false);
            if (card != null
                && card.getBounty() != null
                && bountyPredicate.test(card.getBounty())) {

              filteredCards.add(card);
            }
          }
        }

        // Called on every data change, so the listener receives a new full filtered list each
        // time, not the changes since the last one.
        listener.accept(filteredCards);
      }

      @Override
      public void onCancelled(@NonNull DatabaseError databaseError) {
        // A cancelled query also reports null, the same as having no data.
        listener.accept(null);
      }
    };

    // The listener is attached before the lifecycle observer is registered. It is removed only on
    // ON_DESTROY, so it keeps firing while the owner is stopped.
    query.addValueEventListener(valueEventListener);

    // The observer keeps references to both the query and the listener, which are needed to detach
    // that same listener instance later.
    lifecycleOwner.getLifecycle().addObserver(new LifecycleObserver() {
      @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
      private void onDestroy() {
        query.removeEventListener(valueEventListener);
      }
    });
  }

  /**
   * Wraps monitorCardsFiltered with a predicate that accepts a bounty when any of the given list
   * definitions claims it.
   */
  public static void monitorCardsFilteredByListDefs(@NonNull LifecycleOwner lifecycleOwner,
      @NonNull Query query,
      @NonNull List<Lists.ListDef> listDefs,
      BaseService.Consumer<List<Card>> listener) {

    monitorCardsFiltered(lifecycleOwner, query, bounty -> {

      // An empty listDefs list accepts nothing, so a non-empty snapshot gives the listener an
      // empty list.
      for (Lists.ListDef listDef : listDefs) {
        if (listDef.isListOf(bounty))
          return true;
      }
      return false;

    }, listener);
  }

  /**
   * Fills the container with the benefits grid first, then adds rows in a fixed order: place of
   * work, expiration, term and probation. Each row is added only when its value is present.
   */
  public static void populateJobInfoDetails(@Nullable LinearLayout container,
      @Nullable Bounty.JobInfo jobInfo) {
    if (container == null ||
        jobInfo == null)
      return;

    BenefitsGridAdapter.setup(container, jobInfo.getBenefitsAsList());

    if (StringUtils.isNotEmpty(jobInfo.getPlaceOfWork())) {
      addTwoColumnsView(container,
          R.string.lbl_place_of_work,
          jobInfo.getPlaceOfWork());
    }

    // An expiration of exactly 0 shows the when-filled label instead of a date. Any other value is
    // shown as the time left from now.
    if (jobInfo.getExpirationDate() != null) {
      long expiration = jobInfo.getExpirationDate();

      Context context = container.getContext();
      String text = expiration == 0
          ? context.getString(R.string.lbl_when_filled)
          : DateUtil.getDaysHrsMinTimeUntilFormat(context,
          System.currentTimeMillis(),
          jobInfo.getExpirationDate());

      addTwoColumnsView(container,
          R.string.lbl_job_expiration_date,
          text);
    }
    // Term and probation are formatted through resource strings that take the number of years or
    // days.
    if (jobInfo.getTermYrs() != null) {
      addTwoColumnsView(container,
          R.string.lbl_term,
          container.getContext().getString(R.string.lbl_frm_years, jobInfo.getTermYrs()));
    }
    if (jobInfo.getProbationDays() != null) {
      addTwoColumnsView(container,
          R.string.lbl_probation,
          container.getContext().getString(R.string.lbl_frm_days, jobInfo.getProbationDays()));
    }
  }

  /**
   * Shows or hides the comments area, then builds the info text from counts and notes. Nothing at
   * all is done when there is no comments layout or the bounty has no id.
   */
  public static void setupSocialStatistics(@NonNull TextView infoTv,
      @Nullable LinearLayout commentsLl,
      @NonNull Bounty bounty, BaseActivity activity,
      boolean isExpanded,
      boolean disableSocialStats) {

    // Returning here leaves infoTv and commentsLl exactly as they were.
    if (commentsLl == null || StringUtils.isEmpty(bounty.getId())) {
      return;
    }

    // The comment list is shown only in expanded mode, and comments are loaded only in that mode.
    commentsLl.setVisibility(isExpanded
        ? View.VISIBLE
        : View.GONE);

    // With social stats disabled, the info text is hidden and none of the text below is built. The
    // comment section may still load if the view is expanded.
    if (disableSocialStats) {
      infoTv.setVisibility(View.GONE);
      return;
    }
    infoTv.setVisibility(View.VISIBLE);

    Bounty.BountyType type = bounty.getTypeAsEnum();

    if (isExpanded) {
      CommentsLoader commentsLoader = new CommentsLoader(bounty,
          commentsLl,
          activity);

      Query commentsQuery = Services.get().getBountyService().getBountyCommentsQuery(bounty.getId());
      commentsLoader.setupComments(commentsQuery, false);
    }

    // Parts are joined with ", " on one line. For example, a SURVEY with 3 responses and 2
    // comments gives the votes count then the comments count. Notes appended after it go on new
    // lines.
    List<String> parts = new ArrayList<>();

    // Only these four types show a response count. Each uses its own plural, and THREAD reuses the
    // comments plural.
    if (type == Bounty.BountyType.SURVEY
        || type == Bounty.BountyType.MCQ
        || type == Bounty.BountyType.JOB
        || type == Bounty.BountyType.THREAD) {
      int responseCount = getActionStatsCount(BountyAction.RESPOND, bounty);
      if (responseCount > 0) {

        int resId;
        if (type == Bounty.BountyType.SURVEY)
          resId = R.plurals.lbl_votes_count;
        else if (type == Bounty.BountyType.MCQ)
          resId = R.plurals.lbl_responses_count;
        else if (type == Bounty.BountyType.JOB)
          resId = R.plurals.lbl_applications_count;
        else
          resId = R.plurals.lbl_comments_count;

        parts.add(activity.getResources().getQuantityString(resId, responseCount, responseCount));
      }
    }

    int commentCount = getActionStatsCount(BountyAction.COMMENT, bounty);
    if (commentCount > 0) {
      int resId = R.plurals.lbl_comments_count;
      parts.add(activity.getResources().getQuantityString(resId, commentCount, commentCount));
    }

    // Open positions appear only when above zero, which in practice means job bounties with that
    // value set.
    int remainingPositions = getRemainingPositionsCount(bounty);
    if (remainingPositions > 0) {
      int resId = R.plurals.lbl_open_positions_count;
      parts.add(activity.getResources().getQuantityString(resId, remainingPositions, remainingPositions));
    }

    String statsText = TextUtils.join(", ", parts);

    // The audience text is abbreviated to 48 characters when expanded and 24 when collapsed.
    if (bounty.getTo() != null &&
        !TextUtils.isEmpty(bounty.getTo().getText())) {
      statsText = MiscStringUtils.concatOnNewLine(statsText,
          activity.getString(R.string.audience_frm,
              StringUtils.abbreviate(bounty.getTo().getText(),
                  isExpanded ? 48 : 24)));
    }

    // For outbound bounties, the name of the first postable list that contains the bounty is
    // added. The search stops at that first match even when its name is empty.
    if (bounty.isOutbound()) {
      ListManager listManager = new ListManager(activity);
      List<Lists.ListDef> postTargets = listManager.getPostableListDefs(bounty.getTypeAsEnum(), false);
      for (Lists.ListDef postTarget : postTargets) {
        if (postTarget.isListOf(bounty)) {
          if (!StringUtils.isEmpty(postTarget.getName())) {
            statsText = MiscStringUtils.concatOnNewLine(statsText,
                activity.getString(R.string.show_in_frm,
                    postTarget.getName()));
          }

          break;
        }
      }
    }

    // Summary progress text is added only in expanded mode.
    if (isExpanded && bounty.getSummary() != null) {
      statsText = MiscStringUtils.concatOnNewLine(statsText,
          bounty.getSummary().getProgressText());
    }

    // Bundles always get a sub-post count line, which is 0 when stats are missing.
    if (bounty.getTypeAsEnum().isBundle()) {
      statsText = MiscStringUtils.concatOnNewLine(statsText,
          activity.getString(R.string.bundle_of_frm_posts,
              bounty.getStats() != null
                  ? bounty.getStats().getSubBounties()
                  : 0));
    }

    // A note is added when the bounty's effective response visibility is PRIVATE.
    if (bounty.getEffectiveResponseVisibilityMode().getVisibilityTypeAsEnum()
        == VisibilityMode.VisibilityType.PRIVATE) {
      statsText = MiscStringUtils.concatOnNewLine(statsText,
          activity.getString(R.string.lbl_replies_private_list));
    }

    // Scheduled posts show the publish time. Drafts use the to-be-published wording and all other
    // states use the will-be-published wording.
    if (bounty.isScheduled()) {
      statsText = MiscStringUtils.concatOnNewLine(statsText, activity.getString(
          bounty.getStateAsEnum().isDraft()
              ? R.string.msg_to_be_published_on_frm
              : R.string.msg_will_be_published_on_frm,
          DateUtil.getFormattedTimestamp(activity, bounty.getPostAt())));
    }

    // Visibility is decided again here, because an empty result hides infoTv even though it was
    // made visible above.
    infoTv.setVisibility(!TextUtils.isEmpty(statsText)
        ? View.VISIBLE
        : View.GONE);

    infoTv.setText(statsText);
  }

  /**
   * The detail screen closes only when it shows no bounty or shows the deleted one. Main and
   * single-fragment screens stay open. Any other activity closes.
   */
  public static boolean shouldCloseActivityAfterDelete(BaseActivity activity,
      @NonNull Bounty bounty) {
    if (activity instanceof BountyDetailsActivity) {
      Bounty shownBounty = ((BountyDetailsActivity) activity).getLocalBounty();
      return shownBounty == null || StringUtils.equals(shownBounty.getId(), bounty.getId());

    } else if (activity instanceof MainActivity || activity instanceof SingleFragActivity) {
      // These screens host lists, so deleting one item should not close them.
      return false;
    }

    return true;
  }

  /**
   * Adds or removes a badge of the given type. If the owner has no Badges yet, an empty one is
   * created and attached first, even when removing.
   */
  public static void updateBadges(@NonNull Context context,
      @NonNull HasBadges hasBadges,
      Badges.BadgeType badgeType,
      boolean add) {

    Badges badges = hasBadges.getBadges();
    if (badges == null) {
      badges = new Badges();
      hasBadges.setBadges(badges);
    }

    // An added badge uses the type name as both code and id, and its label comes from BadgesUtils.
    if (add) {
      Badges.BadgeInfo badge = new Badges.BadgeInfo();
      badge.setCode(badgeType.name());
      badge.setId(badgeType.name());
      badge.setLabel(BadgesUtils.getDisplayName(context, badgeType, null));
      badges.addBadge(badge);
    } else {
      // Removal goes by the type's toString() value, which is the same as name() unless the enum
      // overrides toString.
      badges.removeBadge(badgeType.toString());
    }
  }

  /**
   * Replaces all of the bounty's outbound responses with a single placeholder created by the
   * current user, and returns the same bounty so the call can be chained.
   */
  public static Bounty withTempOutboundResponse(Bounty bounty) {
    BountyResponse tempResponse = new BountyResponse();
    tempResponse.setCreator(Services.get().getUserService().getMyUser());
    // Collections.singletonMap is immutable, so any later code that adds to this map must replace
    // it rather than modify it.
    bounty.setOutboundResponses(
        Collections.singletonMap(
            TEMP_OUTBOUND_RESPONSE_ID,
            tempResponse
        )
    );

    return bounty;
  }

  /**
   * Each constant carries the exact string stored in fieldName, which can differ from the
   * constant's own name, for example SUBBOUNTIES maps to "subBounties".
   */
  public enum BountyStatsType {
    PENDING_CHATS("pendingChats"),
    TALKING("talking"),
    REACH("reach"),
    REBOUNTIES("rebounties"),
    SUBBOUNTIES("subBounties"),
    SHARES_SENT("sharesSent"),
    SHARES_RECV("sharesRecv"),
    PARTICIPANT_COUNT("participantCount"),
    RESPONSE_COUNT("responseCount"),
    COMMENT_COUNT("commentCount"),
    SUCCESS_MESSAGE_ADDED("successMessageAdded");

    public final String fieldName;

    BountyStatsType(String fieldName) {
      this.fieldName = fieldName;
    }
  }

  /**
   * The possible results of getFundingState; which one is returned depends on the order of checks
   * in that method.
   */
  public enum FundingState {
    ACTIVE_NOT_PLEDGED,
    CLOSED_NOT_PLEDGED,
    ACTIVE_PLEDGED,
    NO_MIN_GOAL,
    MIN_GOAL_REACHED,
    GOAL_REACHED,
    FAILED
  }

}
