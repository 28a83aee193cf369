package fensaza.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fensaza.library.hunetplayer.R;

/**
 * A page shown over the player: an HTML frame of a course ("type_frame_html"), the quiz that
 * pauses the movie ("type_pause_movie") or the pledge page ("type_promise_submit"). With a base
 * URL, that page is loaded first to set the study cookies, then the page itself.
 * The page answers through schemes: "closemovie://" closes the player, "moveframe://?takeCourseSeq=
 * &chapterNo=&frameNo=" moves the player to that frame, "close://" (or back) closes the page.
 */
public class HtmlOnPlayerActivity extends Activity {
	public static final String INTENT_KEY_TYPE = "intent_key_type";
	public static final String INTENT_KEY_URL = "intent_key_url";
	public static final String INTENT_KEY_BASE_URL = "intent_key_base_url";
	public static final String INTENT_KEY_ACTION = "intent_key_action";

	private WebView webView;
	private String pendingUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html_course);

		webView = (WebView) findViewById(R.id.wvHtml);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return handleUrlScheme(url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// the cookie page is done; now the page itself
				if (pendingUrl != null) {
					String next = pendingUrl;
					pendingUrl = null;
					view.loadUrl(next);
				}
			}
		});

		String url = getIntent().getStringExtra(INTENT_KEY_URL);
		String baseUrl = getIntent().getStringExtra(INTENT_KEY_BASE_URL);
		if (baseUrl != null) {
			pendingUrl = url;
			webView.loadUrl(baseUrl);
		}
		else {
			webView.loadUrl(url);
		}
	}

	private boolean handleUrlScheme(String url) {
		String lcUrl = url.toLowerCase();
		Intent data = new Intent();
		if (lcUrl.startsWith("closemovie://")) {
			data.putExtra(INTENT_KEY_ACTION, "action_close_movie");
		}
		else if (lcUrl.startsWith("moveframe://")) {
			Uri uri = Uri.parse(url);
			data.putExtra(INTENT_KEY_ACTION, "action_move_frame");
			data.putExtra("intent_key_take_course_seq", uri.getQueryParameter("takeCourseSeq"));
			data.putExtra("intent_key_chapter_no", uri.getQueryParameter("chapterNo"));
			data.putExtra("intent_key_frame_no", uri.getQueryParameter("frameNo"));
		}
		else if (lcUrl.startsWith("close://")) {
			data = null;
		}
		else {
			return false;
		}
		setResult(RESULT_OK, data);
		finish();
		return true;
	}

	/** Back walks the page history, then closes the page (for a frame this closes the player). */
	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		}
		else {
			setResult(RESULT_OK);
			finish();
		}
	}
}
