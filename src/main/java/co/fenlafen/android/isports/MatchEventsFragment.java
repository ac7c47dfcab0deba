/*
 * Lists a match's events as a timeline inside a header-recycler fragment, reading them from the
 * Bounty kept in mMatchBounty. The adapter copies the events out of MatchInfo, adds a generated
 * top entry and, for a finished match, a generated bottom entry, then sorts all entries by minute,
 * latest first. The holder draws entries with custom text as plain labels and real events as a
 * minute bubble with the text on the home or away side. updateContent from the hosting activity
 * replaces the stored bounty and, while the view and adapter exist, rebuilds the list in place and
 * toggles the empty state.
 */
package co.fenlafen.android.isports;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.home.HeaderRecyclerFragment;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Bounty.MatchInfo.MatchEvent;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.ObjectUtil;
import co.fenlafen.android.util.Updatable;
import co.fenlafen.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class MatchEventsFragment extends HeaderRecyclerFragment<MatchEventsFragment.MatchEventsListAdapter, Bounty.MatchInfo> implements Updatable<Bounty> {

    /**
     * Set from the arguments in onCreate unless updateContent has already stored a newer bounty;
     * getSource reads it.
     */
    protected Bounty mMatchBounty;

    public MatchEventsFragment() {
        // Default constructor.
    }

    public static MatchEventsFragment newInstance(@NonNull Bounty bounty) {
        MatchEventsFragment fragment = new MatchEventsFragment();
        Bundle args = new Bundle();
        BundleUtil.addBountyToBundle(args, bounty);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected MatchEventsListAdapter createAdapter(Bounty.MatchInfo source) {
        return new MatchEventsListAdapter(getContext(), source);
    }

    //
    // HeaderRecyclerFragment overrides.
    //

    @Override
    protected List<RecyclerView.ItemDecoration> getItemDecorations() {
        // Intentionally empty, no decorations.
        return Collections.emptyList();
    }

    @NonNull
    @Override
    protected Bounty.MatchInfo getSource() {
        return mMatchBounty.getMatchInfo();
    }

    @Override
    public String getTitle() {
        return getString(R.string.lbl_events);
    }

    @Override
    protected boolean hasHeader() {
        // The header is used only in landscape orientation.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public boolean isSortable() {
        return false;
    }

    //
    // Callbacks from life cycle events.
    //

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An update that arrived before onCreate is newer than the arguments and is kept.
        if (mMatchBounty == null) {
            mMatchBounty = BundleUtil.getBountyFromBundle(getArguments());
        }
    }

    @Override
    protected void onPostViewCreated() {
        // Intentionally empty, not using this hook.
    }

    @Override
    protected void populateEmptyListLayout() {
        mEmptyLayout.populateEmptyListLayout(IconsUtils.getIncomingIcon(),
                null,
                getString(R.string.empty_state_match_events_list));
    }

    @Override
    protected void refreshAdapter() {
        // A new adapter is built from the current bounty on each refresh; its count is zero only
        // when the match has no events, since generated entries are added only alongside real
        // ones.
        mAdapter = createAdapter(getSource());
        mRecyclerView.setAdapter(mAdapter);

        showProgress(false);
        showEmptyHome(mAdapter.getItemCount() == 0);
    }

    @Override
    public void updateContent(@NonNull Bounty content) {
        // The bounty is always kept, so a view built later shows it; the list is only updated
        // while the view exists.
        mMatchBounty = content;
        if ((getAdapter() != null) && isAdded() && (getView() != null)) {
            // The adapter reports false when there are no events, which turns the empty layout on.
            boolean hasEvents = getAdapter().updateContent(content.getMatchInfo(), true);
            showEmptyHome(!hasEvents);
        }
    }

    public static class MatchEventsListAdapter extends RecyclerView.Adapter<MatchEventsListHolder> {

        /**
         * Rebuilt on each updateContent: real events plus the generated top and, for finished
         * matches, bottom entries.
         */
        private final List<Bounty.MatchInfo.MatchEvent> mDataItems = new ArrayList<>();
        private final Context mContext;
        private final LayoutInflater mLayoutInflater;
        private final Bounty.MatchInfo mMatchInfo;
        @ColorInt
        private final int mCustomColor;

        public MatchEventsListAdapter(Context context, Bounty.MatchInfo matchInfo) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
            mMatchInfo = matchInfo;
            // Minute text uses the custom action-bar background colour, or black when none is set.
            mCustomColor = ObjectUtil.<Integer>firstNonNull(IconsUtils.getCustomActionBarColor(BaseSettings.CustomActionBar::getBkgndColor),
                    ContextCompat.getColor(context, R.color.color_black));

            // No notify here, since the adapter is not yet attached to a list.
            updateContent(matchInfo, false);
        }

        @Override
        public int getItemCount() {
            return mDataItems.size();
        }

        @Override
        public void onBindViewHolder(@NonNull MatchEventsListHolder holder, int position) {
            Bounty.MatchInfo.MatchEvent matchEvent = mDataItems.get(position);
            // The first row is told so, letting a generated entry there cut the timeline line
            // above it.
            boolean first = (position == 0);
            holder.populate(matchEvent, mCustomColor, first);
        }

        @NonNull
        @Override
        public MatchEventsListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MatchEventsListHolder(mLayoutInflater.inflate(R.layout.match_event_list_item, parent, false));
        }

        public boolean updateContent(@Nullable Bounty.MatchInfo matchInfo, boolean notify) {
            // Cleared first so repeated updates replace the items rather than adding to them.
            mDataItems.clear();

            if (matchInfo != null && matchInfo.getEvents() != null) {
                mDataItems.addAll(matchInfo.getEvents().values());
            }

            // With no events no generated entries are added either, so an event-less match shows
            // the empty state instead of a timeline.
            if (mDataItems.isEmpty()) {
                if (notify) {
                    notifyDataSetChanged();
                }
                return false;
            }

            // generate the Top fake event
            MatchEvent topEvent = ISportsUtils.generateCustomMatchEvent(mContext, matchInfo, true);
            // Inserted at the front, but the sort below decides its final position by its minute.
            mDataItems.add(0, topEvent);

            // generate the Bottom fake event
            ISports.MatchStatus status = ISports.MatchStatus.asEnum(matchInfo.getStatus());
            // The closing entry is added only for a status that counts as finished.
            if (status.isFinished()) {
                MatchEvent bottomEvent = ISportsUtils.generateCustomMatchEvent(mContext, matchInfo, false);
                mDataItems.add(bottomEvent);
            }

            // sort
            Collections.sort(mDataItems, (dl, dr) -> {
                // Minutes are parsed with toInt, so null or non-numeric values such as "45+2"
                // count as 0 and sort to the end; a null event also counts as 0.
                final int left = dl == null ? 0 : NumberUtils.toInt(dl.getMinute());
                final int right = dr == null ? 0 : NumberUtils.toInt(dr.getMinute());
                // Right before left gives descending order: minutes "3", "45", "12" sort to 45,
                // 12, 3; Collections.sort is stable, so ties keep their order.
                return Integer.compare(right, left);
            });

            if (notify) {
                notifyDataSetChanged();
            }

            return true;
        }
    }

    public static class MatchEventsListHolder extends RecyclerView.ViewHolder {

        private final TextView mHomeEvent;
        private final TextView mAwayEvent;
        private final TextView mEventTime;
        private final View mTopLine;
        private final View mBottomLine;

        public MatchEventsListHolder(View itemView) {
            super(itemView);
            this.mHomeEvent = itemView.findViewById(R.id.match_event_home_text);
            this.mAwayEvent = itemView.findViewById(R.id.match_event_away_text);
            this.mEventTime = itemView.findViewById(R.id.match_event_event_time);
            this.mTopLine = itemView.findViewById(R.id.match_event_top_line);
            this.mBottomLine = itemView.findViewById(R.id.match_event_bottom_line);
        }

        public void populate(MatchEvent matchEvent, @ColorInt int customColor, boolean first) {
            mEventTime.setTextColor(customColor);

            // For a custom-text entry only one connector line is drawn: in the first row the top
            // line is made invisible, elsewhere the bottom one, and INVISIBLE keeps the space.
            if (StringUtils.isNotEmpty(matchEvent.getCustomText())) {
                ViewUtils.setVisibility(View.INVISIBLE, first ? mTopLine : mBottomLine);
                ViewUtils.show(first ? mBottomLine : mTopLine);

                ViewUtils.hide(mHomeEvent, mAwayEvent);
                // Holders are recycled, so the circle background a real event set on a previous
                // bind is cleared here.
                mEventTime.setBackgroundResource(0);
                mEventTime.setText(matchEvent.getCustomText());
            } else {
                // A null home flag is treated as an away event.
                boolean isHome = matchEvent.getHomeEvent() != null && matchEvent.getHomeEvent();
                ViewUtils.show(isHome ? mHomeEvent : mAwayEvent, mTopLine, mBottomLine);
                ViewUtils.hide(isHome ? mAwayEvent : mHomeEvent);
                // A one-character minute gets spaces around it so the bubble keeps its width: "7"
                // becomes " 7' ", while "45" becomes "45'".
                mEventTime.setText(String.format(StringUtils.length(matchEvent.getMinute()) < 2 ? " %s' " : "%s'", matchEvent.getMinute()));
                mEventTime.setBackgroundResource(R.drawable.bg_match_event_time_circle);

                Context context = itemView.getContext();
                String eventTypeString = ISportsUtils.getFriendlyName(context, ISports.EventType.asEnum(matchEvent.getType()));
                String fullMatchMsg = StringUtils.isEmpty(matchEvent.getPlayerName())
                        ? eventTypeString
                        : eventTypeString + "\n" + matchEvent.getPlayerName();
                SpannableString fullMatchMsgSpan = new SpannableString(fullMatchMsg);
                // Only the event type is bold; the player name, when present, follows on the next
                // line in normal weight.
                fullMatchMsgSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, eventTypeString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                (isHome ? mHomeEvent : mAwayEvent).setText(fullMatchMsgSpan);
            }
        }
    }
}
