package fensaza.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fensaza.library.hunetplayer.R;

/**
 * A page opened over an HTML course ("modal://?url="). The page closes it with "close://", or
 * with "main://?url=" to have the course screen move the app to that URL
 * (result "_intent_key_move_to_url_").
 */
public class ModalActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html_course);

		WebView webView = (WebView) findViewById(R.id.wvHtml);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return handleUrlScheme(url);
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	private boolean handleUrlScheme(String url) {
		if (url.startsWith("main://")) {
			Intent data = new Intent();
			data.putExtra("_intent_key_move_to_url_", Uri.parse(url).getQueryParameter("url"));
			setResult(RESULT_OK, data);
			finish();
		} else if (url.startsWith("close://")) {
			finish();
		} else {
			return false;
		}
		return true;
	}
}
