/*
 * Shows a web page in a WebView inside a fragment, with a title taken first from the URL host and
 * later from the page's own title. newInstance stores a title and a URL in the arguments, and
 * onCreate reads them back. onCreateView finds the views, and onViewCreated sets up the clients
 * and settings, loads the URL and installs back handling. Both clients feed page titles into
 * updateTitleFromPageIfRequired, which passes changes to a SingleFragActivity host. Back presses
 * step through the WebView history before reaching the activity.
 */
package co.fenlafen.android.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.PagedFragment;
import co.fenlafen.android.util.SingleFragActivity;
import co.fenlafen.android.util.ViewUtils;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class WebViewFragment extends Fragment implements PagedFragment {
	/**
	 * Used when no title or no parseable URL is available.
	 */
	private static final String DEFAULT_TITLE = "Unknown";

	private String mTitle;
	private String mUrl;

	private WebView mWebView;
	private ProgressBar mProgress;

	/**
	 * Lets the anonymous WebView clients below reach the private title update.
	 */
	static void updateTitleFromPage(WebViewFragment webViewFragment, String title) {
		webViewFragment.updateTitleFromPageIfRequired(title);
	}

	private static String getTitle(@Nullable Lists.ListDef list) {
		// Passes the list's effective code through URL host parsing, so a code that is not a URL
		// yields DEFAULT_TITLE.
		return getTitle(list.getEffectiveCode());
	}

	private static String getTitle(@Nullable String url) {
		if (url == null) return DEFAULT_TITLE;

		try {
			URL _url = new URL(url);
			// Only the host is kept, dropping scheme, path and query.
			return _url.getHost();

		} catch (MalformedURLException e) {
			// Malformed input, such as a string with no scheme, falls back instead of throwing.
			return DEFAULT_TITLE;
		}
	}

	public static WebViewFragment newInstance(@NonNull Lists.ListDef list) {
		return newInstance(getTitle(list), list.getEffectiveUrl());
	}

	public static WebViewFragment newInstance(@NonNull String url) {
		return newInstance(getTitle(url), url);
	}

	private static WebViewFragment newInstance(@Nullable String title, @NonNull String url) {
		WebViewFragment fragment = new WebViewFragment();

		final Bundle args = new Bundle();
		// Index 0 holds the title and index 1 holds the URL; onCreate reads them back with the
		// same indexes.
		BundleUtil.putExtraString(args, 0, title);
		BundleUtil.putExtraString(args, 1, url);
		fragment.setArguments(args);

		return fragment;
	}

	private void updateTitleFromPageIfRequired(String newTitle) {
		// Only a SingleFragActivity host takes its screen title from the page.
		if (!(getActivity() instanceof SingleFragActivity)) return;

		// Empty titles, which pages can report before loading, and titles that have not changed
		// are skipped, so both clients can call this freely.
		if (StringUtils.isEmpty(newTitle)) return;
		if (StringUtils.equals(mTitle, newTitle)) return;

		// mTitle is updated before the host is told, so getTitle matches what the screen shows.
		mTitle = newTitle;
		(((BaseActivity) getActivity())).setScreenTitle(mTitle);
		(((BaseActivity) getActivity())).refreshActionBarColors();
	}

	@Override
	public String getTitle() {
		return mTitle;
	}

	@Override
	public boolean isSortable() {
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) { }

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) { }

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing or empty title argument falls back to DEFAULT_TITLE, so mTitle is never empty
		// after creation.
		mTitle = StringUtils.defaultIfEmpty(BundleUtil.getExtraString(getArguments(), 0), DEFAULT_TITLE);
		mUrl = BundleUtil.getExtraString(getArguments(), 1);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.webview_layout, container, false);
		mWebView = v.findViewById(R.id.web_view);
		mProgress =  v.findViewById(R.id.web_progress);

		return v;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgress.setProgress(newProgress);
				// The bar stays visible while loading and is hidden at 100, when the page is
				// complete.
				ViewUtils.setVisibility(newProgress < 100? View.VISIBLE : View.GONE, mProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// A title can arrive here during loading and again at onPageFinished; the equality
				// check drops the repeat.
				updateTitleFromPage(WebViewFragment.this, title);
				super.onReceivedTitle(view, title);
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				updateTitleFromPage(WebViewFragment.this, view.getTitle());
				super.onPageFinished(view, url);
			}
		});

		// Mixed content mode only exists from API 21, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Clients and settings are set before loading so the first page already reports progress
		// and titles.
		mWebView.loadUrl(mUrl);

		// With no host activity, the page still loads but back presses are not intercepted.
		if (getActivity() == null) return;

		// Tied to the view lifecycle, so the callback is removed when the fragment's view is
		// destroyed.
		getActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				boolean interceptBackPress = mWebView != null && mWebView.canGoBack();

				Timber.d("handleOnBackPressed intercept? %s", interceptBackPress);

				if (interceptBackPress) {
					mWebView.goBack();

				} else {
					// The callback is disabled before delegating, so the activity's back handling
					// skips this callback instead of calling it again.
					setEnabled(false);
					if (getActivity() == null) return;
					getActivity().onBackPressed();
				}
			}
		});
	}

	@Override
	public void refreshContent(int i) {
		// Ignores the argument and reloads the current page; this needs the view to have been
		// created, since mWebView is set in onCreateView.
		mWebView.reload();
	}
}
