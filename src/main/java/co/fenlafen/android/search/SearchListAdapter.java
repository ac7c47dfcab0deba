/*
 * Binds search hits to a RecyclerView, one row per hit with an avatar and highlighted text. A hit
 * whose object type can't be resolved gets a separate view type backed by a bare View, so it takes
 * up no real row. Every holder shares one click listener, made in the constructor, that sends
 * avatar and row clicks to handleSearchItemClick. That method picks a destination from the object
 * type. swapContent replaces the whole list and rebinds everything.
 */
package co.fenlafen.android.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Search;
import co.fenlafen.android.profile.BaseProfileActivity;
import co.fenlafen.android.profile.FriendProfileActivity;
import co.fenlafen.android.routing.BaseRoute;
import co.fenlafen.android.routing.BountyRoute;
import co.fenlafen.android.routing.FriendProfileRoute;
import co.fenlafen.android.routing.ResponseRoute;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.ResCache;
import co.fenlafen.android.util.HighlightRenderer;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Adapter to display Search list.
 */
public class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.ViewHolder> {

  /** Unsupported search object type */
  private static final int VIEW_NONE = Integer.MAX_VALUE;

  /**
   * Owned by the adapter. swapContent copies entries into this list, so later changes to the
   * caller's list don't show until the next swap.
   */
  private final List<Search.Base> mItems = new ArrayList<>();

  private final LayoutInflater mInflater;

  private final SearchItemClickListener mSearchItemClickListener;
  private final HighlightRenderer mHighlightRenderer;

  /**
   * Holders report clicks through these two callbacks. The adapter implements both in its
   * constructor.
   */
  public interface SearchItemClickListener {

    void onAvatarClick(ViewHolder viewHolder, Search.Base search);

    void onSearchItemClick(ViewHolder viewHolder, Search.Base search);
  }

  /**
   * Serves both view types. For the placeholder View both lookups return null, which is why the
   * avatar listener is attached only when the avatar exists.
   */
  public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final ImageView mAuthorIcn;
    final TextView mText;
    final SearchItemClickListener mSearchItemClickListener;

    Search.Base mSearchItem;


    public ViewHolder(View itemView,
        SearchItemClickListener searchItemClickListener) {
      super(itemView);

      mAuthorIcn = itemView.findViewById(R.id.search_result_author);
      mText = itemView.findViewById(R.id.search_result_text);
      mSearchItemClickListener = searchItemClickListener;
      if (mAuthorIcn != null) {
        mAuthorIcn.setOnClickListener(this);
      }
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

      // Only the avatar's id marks an avatar click. A click anywhere else on the row counts as a
      // row click.
      if (view.getId() == R.id.search_result_author) {
        mSearchItemClickListener.onAvatarClick(this, mSearchItem);
      } else {
        mSearchItemClickListener.onSearchItemClick(this, mSearchItem);
      }
    }

    /**
     * Chooses the display text in order: highlighted text if present, then plain text. For a USER
     * hit that still has empty text, the author name is used. For example, a user hit with no
     * highlight and empty text shows the author's name.
     */
    void populateItem(Search.Base searchItem) {
      this.mSearchItem = searchItem;
      Search.SearchObjectType objectType = searchItem.getObjectTypeAsEnum();
      // The placeholder comes from getPlaceholderId, which gives 0 when the type is unknown.
      ViewUtils.loadImage(mAuthorIcn, searchItem.getAuthorAvatar(), getPlaceholderId(objectType));
      String text;
      if (searchItem.getHighlightResult() != null && searchItem.getHighlightResult().getText() != null) {
        text = searchItem.getHighlightResult().getText().getValue();
      } else {
        text = searchItem.getText();
      }

      if (StringUtils.isEmpty(text) && objectType == Search.SearchObjectType.USER) {
        text = searchItem.getAuthorName();
      }

      mText.setText(mHighlightRenderer.renderHighlights(text));
    }
  }

  /**
   * The listener captures the activity for navigation. Avatar clicks are forced to USER, so
   * tapping an avatar opens the author's profile whatever the hit's own type.
   */
  public SearchListAdapter(final BaseActivity activity) {
    ResCache resCache = new ResCache(activity);

    mInflater = LayoutInflater.from(activity);
    mSearchItemClickListener = new SearchItemClickListener() {
      @Override
      public void onAvatarClick(ViewHolder viewHolder, Search.Base search) {
        handleSearchItemClick(activity, viewHolder, search, Search.SearchObjectType.USER);
      }

      @Override
      public void onSearchItemClick(ViewHolder viewHolder, Search.Base search) {
        handleSearchItemClick(activity, viewHolder, search, search.getObjectTypeAsEnum());
      }
    };

    mHighlightRenderer = new HighlightRenderer(resCache);
  }

  /**
   * Uses objectID when it is set and falls back to id otherwise.
   */
  private String getObjectID(Search.Base object) {
    return object.getObjectID() != null ? object.getObjectID() : object.getId();
  }

  @DrawableRes
  private int getPlaceholderId(@Nullable Search.SearchObjectType searchObjectType) {
    // A null type returns 0, which Android treats as no drawable resource.
    if (searchObjectType == null) {
      return 0;
    }

    // Every known type falls through to the same unknown-avatar drawable.
    switch (searchObjectType) {
      case USER:
      case BOUNTY:
      case COMMENT:
      case RESPONSE:
      default:
        return IconsUtils.getUnknownAvatar();
    }
  }

  /**
   * Routes a click by type. USER navigates at once, passing the avatar view, and returns. BOUNTY,
   * RESPONSE and COMMENT build a route that is started after the switch. A null or unsupported
   * type does nothing.
   */
  private void handleSearchItemClick(@NonNull BaseActivity activity, ViewHolder viewHolder, Search.Base search,
      @Nullable Search.SearchObjectType searchObjectType) {

    if (searchObjectType == null) {
      return;
    }

    BaseRoute toDetails;
    switch (searchObjectType) {
      case USER:
        BaseProfileActivity
            .navigate(activity, viewHolder.mAuthorIcn, search.getAuthor());
        return;

      case BOUNTY:
        toDetails = new BountyRoute(activity, getObjectID(search), BountyRoute.Part.DETAILS);
        break;

      case RESPONSE:
        toDetails =
            new ResponseRoute(activity, search.getBountyId(), getObjectID(search), ResponseRoute.Part.DETAILS);
        break;

      // Comment links are tried in order: user profile, then response, then bounty. For example, a
      // comment with both a responseId and a bountyId opens that response's details. A comment
      // with none of the three does nothing.
      case COMMENT:
        // Check how to link the comment
        if (search.getUserId() != null) {
          toDetails =
              new FriendProfileRoute(activity, search.getUserId(), FriendProfileActivity.Parts.NONE,
                  0);

        } else if (search.getResponseId() != null) {
          toDetails =
              new ResponseRoute(activity, search.getBountyId(), search.getResponseId(),
                  ResponseRoute.Part.DETAILS);

        } else if (search.getBountyId() != null) {
          toDetails = new BountyRoute(activity, search.getBountyId(), BountyRoute.Part.DETAILS);

        } else
          return;
        break;

      // Returning on every unhandled branch guarantees toDetails is assigned whenever execution
      // reaches startActivity.
      default:
        // unsupported search object type
        return;
    }
    toDetails.startActivity();

  }

  @Override
  public int getItemCount() {
    return mItems.size();
  }

  /** 避免干扰 RecyclerView 布局（类型为空时使用空视图） */
  @Override
  public int getItemViewType(int position) {
    // Hits with an unresolved type get VIEW_NONE. All others use the default type 0, so the
    // adapter has exactly two view types.
    return mItems.get(position).getObjectTypeAsEnum() == null ? VIEW_NONE : super.getItemViewType(position);
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    // VIEW_NONE holders have no text view to fill, so binding is skipped for them.
    if (holder.getItemViewType() == VIEW_NONE) {
      return;
    }
    Search.Base searchItem = mItems.get(position);
    holder.populateItem(searchItem);
  }

  @Override
  @NonNull
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

    // 避免干扰 RecyclerView 布局
    if (viewType == VIEW_NONE) {
      View view = new View(mInflater.getContext());
      return new ViewHolder(view, mSearchItemClickListener);
    }

    View view = mInflater.inflate(R.layout.search_result_list_item, viewGroup, false);
    return new ViewHolder(view, mSearchItemClickListener);
  }

  /**
   * A null or empty list simply clears the adapter. notifyDataSetChanged rebinds every row instead
   * of computing item-level changes.
   */
  public void swapContent(List<Search.Base> items) {
    mItems.clear();

    if (items != null && !items.isEmpty()) {
      mItems.addAll(items);
    }
    notifyDataSetChanged();
  }
}
