package co.fenlafen.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import co.fenlafen.android.util.MiscStringUtils;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import org.apache.commons.lang3.StringUtils;

@IgnoreExtraProperties
public class Bounty implements HasId,
		HasAttachments,
		HasFavorite,
		HasBadges,
		HasTags,
		HasIdentityMode,
		HasLikes {
	private String type;

	@Nullable
	private AddressedTo to;

	@Nullable
	private Order order;

	@Nullable
	private Distribution distribution;

	@Getter
	@Setter
	@Data
	@NoArgsConstructor
	public static class Distribution {
		@Nullable
		private List<Areas> areasList;

		// Get multiple areas/types for specified exclusion flag, e.g. for 'target' or 'exclude' area of restriction
		@Exclude
		public List<Area> getAreas(
				@Nullable Boolean exclude,
				@NonNull AreaType... areaTypes) {

			List<Area> selected = new ArrayList<>();

			if (areasList == null) {
				return selected;
			}

			for (Areas areas : areasList) {
				for (Area area : areas.areas) {
					// A null flag disables the include/exclude filter, so both sides are returned
					// together.
					if (exclude != null && area.exclude != exclude) {
						continue;
					}

					// Filter out types if passed
					if (areaTypes.length > 0) {
						AreaType areaType = area.getTypeAsEnum();
						boolean proceed = false;
						for (AreaType type: areaTypes) {
							if (type == areaType) {
								proceed = true;
								break;
							}
						}
						if (!proceed) {
							continue;
						}
					}

					selected.add(area);
				}
			}

			return selected;
		}

		@Exclude
		public @NonNull List<Area> getIncludes(@NonNull AreaType... types) {
			return getAreas(false, types);
		}

		@Exclude
		public @NonNull List<Area> getExcludes(@NonNull AreaType... types) {
			return getAreas(true, types);
		}

		// Get 'target' area part
		@Exclude
		public @NonNull String getTargetArea() {
			return format(false);
		}

		// Get 'exclude' area part
		@Exclude
		public @NonNull String getExcludeArea() {
			return format(true);
		}

		// Get formatted presentation of distribution for specified exclusion flag, e.g. for 'target' or 'exclude' area of restriction
		public @NonNull String format(@Nullable Boolean exclude) {
			if (areasList == null || areasList.isEmpty()) {
				return "";
			}

			List<String> result = new ArrayList<>();

			for (Areas areas : areasList) {
				String selected = areas.format(exclude);
				if (!StringUtils.isEmpty(selected)) {
					result.add(selected);
				}
			}

			if (result.isEmpty()) {
				return "";
			}

			// Groups are separated by newlines while areas inside a group use "; ", e.g. one group
			// of "A" and "B" plus a group of "C" gives "A; B\nC".
			return MiscStringUtils.join(result, "\n");
		}

		// Check if distribution is fully empty
		@Exclude
		public boolean isEmpty() {
			return isEmpty(null);
		}

		// Check if distribution is empty
		@Exclude
		public boolean isEmpty(@Nullable Boolean exclude) {
			if (areasList == null || areasList.isEmpty()) {
				return true;
			}

			for (Areas areas : areasList) {
				if (!areas.isEmpty(exclude)) {
					return false;
				}
			}

			return true;
		}

		// Check if include distribution is fully empty
		@Exclude
		public boolean isIncludesEmpty() {
			return isEmpty(false);
		}

		// Check if exclude distribution is empty
		@Exclude
		public boolean isExcludesEmpty() {
			return isEmpty(true);
		}

		public void add(@Nullable Area area, @Nullable Boolean exclude) {
			if (area != null && exclude != null) {
				// A non-null flag rewrites the area's inclusion side before storing; a null flag
				// stores the area with whatever exclude value it already carries.
				area = area.as(exclude);
			}
			add(area);
		}

		@SuppressWarnings("SimplifiableIfStatement")
		public void add(@Nullable Area area) {
			if (area == null || area.isEmpty()) {
				return;
			}
			if (areasList == null) {
				areasList = new ArrayList<>();
			}
			if (areasList.isEmpty()) {
				areasList.add(new Areas());
			}
			// Only one element is currently used
			areasList.get(0).add(area);
		}

		@SuppressWarnings("SimplifiableIfStatement")
		public static boolean equals(@Nullable Distribution distribution1,
		                             @Nullable Distribution distribution2) {
			if (distribution1 == null && distribution2 == null) {
				return true;
			}
			if (distribution1 == null || distribution2 == null) {
				return false;
			}
			// Delegates to the Lombok-generated equals, which compares areasList element by
			// element.
			return distribution1.equals(distribution2);
		}

		@Exclude
		public Map<String, Object> toMap() {
			HashMap<String, Object> result = new HashMap<>();
			// The key comes from Fields so the map matches the property name the database mapper
			// uses for this field.
			result.put(Fields.areasList, areasList);
			return result;
		}

		// Group of area labels used for targeting
		@Data
		@NoArgsConstructor
		public static class Areas {
			private List<Area> areas;

			/**
			 * A null flag returns the backing list itself, possibly null; a non-null flag always
			 * returns a new list or an empty immutable one.
			 */
			public @Nullable List<Area> select(@Nullable Boolean exclude) {
				// Return 'all' areas
				if (exclude == null) {
					return areas;
				}

				// Return nothing
				if (areas == null || areas.isEmpty()) {
					return Collections.emptyList();
				}

				// Filter areas by exclusion flag
				List<Area> selected = new ArrayList<>();

				for (Area area : areas) {
					if (exclude != area.exclude) {
						continue;
					}
					selected.add(area);
				}

				return selected;
			}

			@Exclude
			public boolean isEmpty() {
				if (areas == null || areas.isEmpty()) {
					return true;
				}
				for (Area area : areas) {
					if (!area.isEmpty()) {
						return false;
					}
				}
				return true;
			}

			@Exclude
			public boolean isEmpty(@Nullable Boolean exclude) {
				if (areas == null || areas.isEmpty()) {
					return true;
				}
				for (Area area : areas) {
					// Areas on the other side are ignored, so a group holding only excludes is
					// empty for the include side.
					if (exclude != null && exclude != area.isExclude()) {
						continue;
					}
					if (!area.isEmpty()) {
						return false;
					}
				}
				return true;
			}

			public @NonNull String format(@Nullable Boolean exclude) {
				// The whole-group check ignores the flag; the filtered loop below can still
				// produce nothing, which the later empty check turns into "".
				if (isEmpty()) {
					return "";
				}
				List<String> result = new ArrayList<>();
				for (Area area : areas) {
					if (exclude != null && exclude != area.isExclude()) {
						continue;
					}
					String areaText = area.getText();
					// Empty areas are skipped here even though isEmpty() above passed, because
					// that check only needs one non-empty area in the group.
					if (!area.isEmpty()) {
						result.add(areaText);
					}
				}
				if (result.isEmpty()) {
					return "";
				}
				return MiscStringUtils.join(result, "; ");
			}

			public void add(Area area) {
				if (area == null || area.isEmpty()) {
					return;
				}
				if (areas == null) {
					areas = new ArrayList<>();
				}
				// Duplicates are dropped by Area equality, which covers all five fields, so the
				// same label with a different count or exclude flag is kept as a separate entry.
				if (!areas.contains(area)) {
					areas.add(area);
				}
			}
		}

		// Type of label within area
		public enum AreaType {
			NONE,
			GROUP,
			SURVEY_CHOICE,
			SSO_MANAGER,
			GEO,
			FAMILIES_CONTENT,
			UNKNOWN;

			public static AreaType asEnum(String value) {
				if (StringUtils.isEmpty(value)) {
					return AreaType.NONE;
				}

				try {
					// Matching is case-insensitive through upper-casing with the US locale, so
					// "geo" maps to GEO on any device locale.
					return valueOf(value.toUpperCase(Locale.US));
				} catch (IllegalArgumentException e) {
					// Any unrecognised name maps to UNKNOWN rather than throwing, so stored data
					// with newer types still loads.
					return AreaType.UNKNOWN;
				}
			}

			@Exclude
			public @NonNull Area include(@NonNull String text, String code) {
				return new Area(toString(), false, text, code, null);
			}

			@Exclude
			public @NonNull Area exclude(@NonNull String text, String code) {
				return new Area(toString(), true, text, code, null);
			}
		}

		// Single area label used for targeting
		@Getter
		@Setter
		@Data
		@NoArgsConstructor
		@AllArgsConstructor
		public static class Area {
			// Type of area, as defined in AreaType
			private String type;

			// Inclusion or exclusion
			private boolean exclude;

			// Area label
			private String text;

			// Area value code
			private String code;

			// Area related count
			private Integer count;

			@Exclude
			public boolean isEmpty() {
				// An area is empty when its type is missing or blank (NONE) or its text is blank;
				// an unrecognised type (UNKNOWN) with text still counts as present.
				return getTypeAsEnum() == AreaType.NONE || StringUtils.isEmpty(text);
			}

			@Exclude
			public Area as(@Nullable Boolean exclude) {
				if (exclude == null) {
					return this;
				}
				// The same instance is returned when nothing changes; otherwise a copy is made so
				// the caller's area is never mutated.
				if (this.exclude == exclude) {
					return this;
				}
				return new Area(this.type, exclude, this.text, this.code, this.count);
			}

			@Exclude
			public AreaType getTypeAsEnum() {
				return AreaType.asEnum(type);
			}
		}

		public static final class Fields {
			public static final String areasList = "areasList";
		}
	}

	// Addressee text and app link
	@Getter
	@Setter
	@Data
	@NoArgsConstructor
	public static class AddressedTo {
		@Getter
		@Setter
		@Nullable
		private String text;

		// App link
		@Getter
		@Setter
		@Nullable
		private String appLink;

		public static final class Fields {
			public static final String text = "text";
			public static final String appLink = "appLink";
		}
	}

	@Getter
	@Setter
	@Data
	@NoArgsConstructor
	public static class AgentInfo {
		@Nullable
		private String createdOn;

		@Nullable
		private String editedOn;

		public static final class Fields {
			public static final String createdOn = "createdOn";
			public static final String editedOn = "editedOn";
		}
	}

	/**
	 * SortFilter describes how some constants should be filtered
	 */
	public enum SortFilter {
		/**
		 * Needs to be filtered by type
		 */
		TYPE,
		/**
		 * Needs to be filtered by list name
		 */
		LIST,
		/**
		 * No filtering
		 */
		NONE
	}

	/**
	 * SortOrder describes how all constants in current filter should be sorted
	 */
	public enum SortOrder {
		PRIORITY,
		RECENT,
		POPULAR,
		DISCUSSED,
		UPDATED
	}

	/**
	 * Sorting key that is used to sort bounty streams
	 */
	public enum SortKey {

		// Sort keys when UPDATED is selected:
		SORT_ORDER_CREATOR(SortFilter.NONE, SortOrder.UPDATED, "creatorUpdatedAtSortKey"),

		// Sort keys filtered by type
		SORT_ORDER_BY_TYPE_RECENT(SortFilter.TYPE, SortOrder.RECENT, "typeCreatedAtSortKey"),
		SORT_ORDER_BY_TYPE_POPULAR(SortFilter.TYPE, SortOrder.POPULAR, "typePopularitySortKey"),
		SORT_ORDER_BY_TYPE_DISCUSSED(SortFilter.TYPE, SortOrder.DISCUSSED, "typeDiscussedSortKey"),

		// Sort keys filtered by list
		SORT_ORDER_BY_LIST_RECENT(SortFilter.LIST, SortOrder.RECENT, "listCreatedAtSortKey"),
		SORT_ORDER_BY_LIST_POPULAR(SortFilter.LIST, SortOrder.POPULAR, "listPopularitySortKey"),
		SORT_ORDER_BY_LIST_DISCUSSED(SortFilter.LIST, SortOrder.DISCUSSED, "listDiscussedSortKey"),

		// Sort keys without filter
		SORT_ORDER_BY_STREAM_RECENT(SortFilter.NONE, SortOrder.RECENT, "streamCreatedAtSortKey"),
		SORT_ORDER_BY_STREAM_POPULAR(SortFilter.NONE, SortOrder.POPULAR, "streamPopularitySortKey"),
		SORT_ORDER_BY_STREAM_DISCUSSED(SortFilter.NONE, SortOrder.DISCUSSED, "streamDiscussedSortKey");

		/**
		 * The filter that is used to sort this item
		 */
		private final SortFilter sortFilter;

		/**
		 * The order that is used to sort this item
		 */
		private final SortOrder sortOrder;

		/**
		 * The key that is used to sort
		 */
		private final String sortKeyName;

		/**
		 * Get enum value by sort key name
		 *
		 * @param sortKeyName the sort key which we want to get enum for it
		 * @return The {@link SortKey} that represents this sort key, or null otherwise
		 */
		@Nullable
		public static SortKey bySortKeyName(String sortKeyName) {
			SortKey[] keys = SortKey.values();
			for (SortKey key : keys) {
				if (key.sortKeyName.equals(sortKeyName)) {
					return key;
				}
			}

			return null;
		}

		/**
		 * @param sortFilter helps to choose sort keys
		 * @return sort keys for specific sort filter
		 */
		public static SortKey[] getSortKeys(SortFilter sortFilter) {
			switch (sortFilter) {
				case NONE:
					return new Bounty.SortKey[]{
							Bounty.SortKey.SORT_ORDER_BY_STREAM_RECENT,
							Bounty.SortKey.SORT_ORDER_BY_STREAM_POPULAR,
							Bounty.SortKey.SORT_ORDER_BY_STREAM_DISCUSSED
					};
				case TYPE:
					return new Bounty.SortKey[]{
							Bounty.SortKey.SORT_ORDER_BY_TYPE_RECENT,
							Bounty.SortKey.SORT_ORDER_BY_TYPE_POPULAR,
							Bounty.SortKey.SORT_ORDER_BY_TYPE_DISCUSSED
					};
				case LIST:
					return new Bounty.SortKey[]{
							Bounty.SortKey.SORT_ORDER_BY_LIST_RECENT,
							Bounty.SortKey.SORT_ORDER_BY_LIST_POPULAR,
							Bounty.SortKey.SORT_ORDER_BY_LIST_DISCUSSED
					};
				default:
					// Unreachable for current constants; a null filter throws NullPointerException
					// at the switch before this point.
					throw new IllegalArgumentException("Unhandled filter: " + sortFilter);
			}
		}

		/**
		 * @param sortOrder helps to choose desired order
		 * @return sort keys for specific sort order
		 */
		public static SortKey[] getSortKeys(SortOrder sortOrder) {
			switch (sortOrder) {
				case PRIORITY:
					// PRIORITY has no dedicated sort key, so callers get an empty array.
					return new Bounty.SortKey[]{
					};
				case RECENT:
					return new Bounty.SortKey[]{
							Bounty.SortKey.SORT_ORDER_BY_TYPE_RECENT,
							Bounty.SortKey.SORT_ORDER_BY_LIST_RECENT,
							Bounty.SortKey.SORT_ORDER_BY_STREAM_RECENT
					};
				case POPULAR:
					return new Bounty.SortKey[]{
							Bounty.SortKey.SORT_ORDER_BY_TYPE_POPULAR,
							Bounty.SortKey.SORT_ORDER_BY_LIST_POPULAR,
							Bounty.SortKey.SORT_ORDER_BY_STREAM_POPULAR
					};
				case DISCUSSED:
					return new Bounty.SortKey[]{
							Bounty.SortKey.SORT_ORDER_BY_TYPE_DISCUSSED,
							Bounty.SortKey.SORT_ORDER_BY_LIST_DISCUSSED,
							Bounty.SortKey.SORT_ORDER_BY_STREAM_DISCUSSED
					};
				case UPDATED:
					// UPDATED is served only by the creator key, which has no type or list
					// variant.
					return new Bounty.SortKey[]{
							Bounty.SortKey.SORT_ORDER_CREATOR
					};
				default:
					throw new IllegalArgumentException("Unhandled order: " + sortOrder);
			}
		}

		public static SortKey[] getSortKeysForRecent() {
			return getSortKeys(SortOrder.RECENT);
		}

		public static SortKey[] getSortKeysForPopular() {
			return getSortKeys(SortOrder.POPULAR);
		}

		public static SortKey[] getSortKeysForDiscussed() {
			return getSortKeys(SortOrder.DISCUSSED);
		}

		@Nullable
		public static SortKey valueOf(SortFilter filter, SortOrder order) {
			SortKey[] keys = SortKey.values();
			for (SortKey key : keys) {
				// The first constant in declaration order wins; each filter/order pair is unique,
				// and PRIORITY or UPDATED with TYPE or LIST yields null.
				if (key.is(filter, order))  {
					return key;
				}
			}
			return null;
		}

		SortKey(SortFilter sortFilter, SortOrder sortOrder, String key) {
			this.sortFilter = sortFilter;
			this.sortOrder = sortOrder;
			this.sortKeyName = key;
		}

		public SortFilter getSortFilter() {
			return this.sortFilter;
		}

		public SortOrder getSortOrder() {
			return this.sortOrder;
		}

		public String getSortKeyName() {
			return this.sortKeyName;
		}

		public boolean is(SortFilter filter, SortOrder order) {
			return this.sortFilter == filter && this.sortOrder == order;
		}

		/**
		 * Keeps the sort order and switches the filter to LIST; SORT_ORDER_CREATOR maps to itself.
		 */
		public SortKey getSortByList() {
			switch (this) {
				case SORT_ORDER_BY_TYPE_DISCUSSED:
				case SORT_ORDER_BY_LIST_DISCUSSED:
				case SORT_ORDER_BY_STREAM_DISCUSSED: return SORT_ORDER_BY_LIST_DISCUSSED;
				case SORT_ORDER_BY_TYPE_POPULAR:
				case SORT_ORDER_BY_LIST_POPULAR:
				case SORT_ORDER_BY_STREAM_POPULAR: return SORT_ORDER_BY_LIST_POPULAR;
				case SORT_ORDER_BY_TYPE_RECENT:
				case SORT_ORDER_BY_LIST_RECENT:
				case SORT_ORDER_BY_STREAM_RECENT: return SORT_ORDER_BY_LIST_RECENT;
				default: // no type or list filter when creator updated sort order is set
					return this;
			}
		}

		/**
		 * Keeps the sort order and switches the filter to TYPE; SORT_ORDER_CREATOR maps to itself.
		 */
		public SortKey getSortByType() {
			switch (this) {
				case SORT_ORDER_BY_LIST_DISCUSSED:
				case SORT_ORDER_BY_STREAM_DISCUSSED:
				case SORT_ORDER_BY_TYPE_DISCUSSED: return SORT_ORDER_BY_TYPE_DISCUSSED;
				case SORT_ORDER_BY_LIST_POPULAR:
				case SORT_ORDER_BY_STREAM_POPULAR:
				case SORT_ORDER_BY_TYPE_POPULAR: return SORT_ORDER_BY_TYPE_POPULAR;
				case SORT_ORDER_BY_LIST_RECENT:
				case SORT_ORDER_BY_STREAM_RECENT:
				case SORT_ORDER_BY_TYPE_RECENT: return SORT_ORDER_BY_TYPE_RECENT;
				default: // no type or list filter when creator updated sort order is set
					return this;
			}
		}

		/**
		 * Keeps the sort order and drops the filter; SORT_ORDER_CREATOR maps to itself.
		 */
		public SortKey getSortByStream() {
			switch (this) {
				case SORT_ORDER_BY_LIST_DISCUSSED:
				case SORT_ORDER_BY_TYPE_DISCUSSED:
				case SORT_ORDER_BY_STREAM_DISCUSSED: return SORT_ORDER_BY_STREAM_DISCUSSED;
				case SORT_ORDER_BY_LIST_POPULAR:
				case SORT_ORDER_BY_TYPE_POPULAR:
				case SORT_ORDER_BY_STREAM_POPULAR: return SORT_ORDER_BY_STREAM_POPULAR;
				case SORT_ORDER_BY_LIST_RECENT:
				case SORT_ORDER_BY_TYPE_RECENT:
				case SORT_ORDER_BY_STREAM_RECENT: return SORT_ORDER_BY_STREAM_RECENT;
				default: // no type or list filter when creator updated sort order is set
					return this;
			}
		}
	}

	public enum Visibility {
		GLOBAL,
		INTERNAL;

		@NonNull
		public static Visibility asEnum(@Nullable String value) {
			// Both a missing value and an unrecognised name fall back to INTERNAL, so visibility
			// never defaults to GLOBAL.
			if (StringUtils.isEmpty(value)) {
				return INTERNAL;
			}

			try {
				return valueOf(value.toUpperCase(Locale.US));
			} catch (Exception e) {
				return INTERNAL;
			}
		}
	}
}
