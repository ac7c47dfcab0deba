package co.fenlafen.android.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import java.util.Locale;
import lombok.Data;
import org.apache.commons.lang3.StringUtils;

/**
 * Fields stored in the database but not declared here are ignored when reading, so they do not
 * make deserialization fail.
 */
@IgnoreExtraProperties
public class Bounty implements
		HasId,
		HasAttachments,
		HasFavorite,
		HasBadges,
		HasTags,
		HasIdentityMode,
		HasLikes {

	public enum SortFilter {
		TYPE,
		LIST,
		NONE
	}

	public enum SortOrder {
		PRIORITY,
		RECENT,
		POPULAR,
		DISCUSSED,
		UPDATED
	}

	public enum DismissReason {
		NO_INTEREST,
		REPORT_PROBLEM
	}

	@Data
	public static class BountyBehaviour {

		/**
		 * These constants must match the field names exactly, because they are the keys under
		 * which the fields are stored.
		 */
		public static final class Fields {

			public static final String allowResponseSorting = "allowResponseSorting";
			public static final String approvable = "approvable";
			public static final String closable = "closable";
			public static final String defaultResponseSorting = "defaultResponseSorting";
			public static final String immutableResponse = "immutableResponse";
			public static final String noExplicitResponse = "noExplicitResponse";
			public static final String noShare = "noShare";
			public static final String onlyPrivateResponses = "onlyPrivateResponses";
			public static final String responseAsComments = "responseAsComments";
			public static final String userBountyOps = "userBountyOps";
			public static final String userResponseOps = "userResponseOps";

		}

		@Data
		public static class UserOps {

			public static final class Fields {

				public static final String allowBookmarks = "allowBookmarks";
				public static final String allowComments = "allowComments";
				public static final String allowLike = "allowLike";
				public static final String allowRating = "allowRating";
				public static final String commentAsIcon = "commentAsIcon";

			}

			private boolean allowComments;
			private boolean commentAsIcon;
			private boolean allowRating;
			private boolean allowLike;
			private boolean allowBookmarks;

			// enables every operation except showing comments as an icon
			private void allowAll() {
				allowComments = true;
				allowRating = true;
				allowLike = true;
				allowBookmarks = true;
			}

			/**
			 * Static entry point for code outside UserOps. allowAll stays private.
			 */
			static void enableAll(UserOps o) {
				o.allowAll();
			}

		}

		private BountyResponse.SortKey defaultResponseSorting;

		private boolean allowResponseSorting;

		private UserOps userBountyOps;
		private UserOps userResponseOps;

		private boolean closable;
		private boolean immutableResponse;
		private boolean onlyPrivateResponses;
		private boolean responseAsComments;
		private boolean noExplicitResponse;
		private boolean noShare;
		private boolean approvable;
	}

	@Data
	public static class Promise {

		public static final class Fields {

			public static final String promisor = "promisor";
			public static final String promiseType = "promiseType";
			public static final String reward = "reward";

		}

		private User promisor;
		private String promiseType;
		private Reward reward;

		@Exclude
		public PromiseType getPromiseTypeAsEnum() {
			return PromiseType.asEnum(promiseType);
		}

	}

	public enum PromiseType {
		NONE,
		MAIN,
		DISTRIBUTION,
		UNKNOWN;

		/**
		 * Null or empty input yields NONE. Any other string that is not an enum name after
		 * upper-casing yields UNKNOWN rather than throwing. For example, "main" maps to MAIN and
		 * "bonus" maps to UNKNOWN.
		 */
		public static PromiseType asEnum(String promiseType) {
			PromiseType result = NONE;
			if (StringUtils.isNotEmpty(promiseType)) {
				try {
					// Locale.US keeps upper-casing independent of the device locale, so under a
					// Turkish locale "distribution" still matches DISTRIBUTION.
					result = PromiseType.valueOf(promiseType.toUpperCase(Locale.US));
				} catch (Exception e) {
					result = UNKNOWN;
				}
			}
			return result;
		}
	}

	private Reward reward;

}
