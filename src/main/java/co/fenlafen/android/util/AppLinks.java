/*
 * Builds app link URIs by putting a base URL in front of a path. The base comes from a string
 * resource or, when that resource is empty, is formatted from a scheme resource and AppUtil's
 * top-level domain.
 */
package co.fenlafen.android.util;

import android.content.Context;
import android.text.TextUtils;

import co.fenlafen.android.R;

public class AppLinks extends BaseAppLinks {

	private final Context context;

	public AppLinks(Context context) {
		this.context = context;
	}

	protected String getBaseUrl() {
		String baseUrl = context.getString(R.string.app_link_prefix);
		if (!TextUtils.isEmpty(baseUrl)) {
			return baseUrl;
		}
		return context.getString(R.string.app_link_prefix_pat,
				context.getString(R.string.app_link_scheme), AppUtil.getTLD(
						context));
	}

	@Override
	protected String uri(String path) {
		// The base URL is resolved again on each call and is not cached.
		return getBaseUrl() + path;
	}

}
