/*
 * Shows a webtoon page in a WebView under a toolbar whose visibility a double tap toggles.
 * onCreate binds the views, makes the back area finish the screen, configures the WebView through
 * InitWebView and decodes the webtoonUrl extra. onFirstResume then either rejects an empty value
 * with a toast and finish, or loads that path appended to a fixed base address. A progress dialog
 * is shown when each page starts loading and hidden when it finishes.
 */
package kr.co.CysaZo;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;

import fensaza.activities.data.FensazaWebChromeClient;

import java.net.URLDecoder;

import kr.co.CysaZo.Base.BaseActivity;

public class MyStudyWebtoonActivity extends BaseActivity
{
	private WebView webView;
	private FrameLayout toolBarLayout;
	private LinearLayout backLayout;

	private String webtoonUrl;

	@SuppressLint("SetJavaScriptEnabled")
	public void InitWebView(WebView view)
	{
		final WebView webView = view;

		webView.setHorizontalScrollBarEnabled(false);

		// 자바스크립트 이용가능
		webView.getSettings().setJavaScriptEnabled(true);

		// 줌컨트롤 설정
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);

		// 기존의 WebChromeClient 를 확장한 WebChromeClient 를 새로 생성합니다.
		FensazaWebChromeClient webChromeClient = new FensazaWebChromeClient();
		webChromeClient.setContextWebView(this, webView);
		webView.setWebChromeClient(webChromeClient);

		// 터치 리스너 등록
		webView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					long clickTime = System.currentTimeMillis();
					// The gap is measured from the last touch event of any kind, because the time
					// is also stored after every event below; e.g. a down at 0 ms, an up at 80 ms
					// and a down at 200 ms give 200 - 80 = 120 < 250, so the toolbar toggles.
					if (clickTime - getLastClickTime(MyStudyWebtoonActivity.this) < 250)
					{
						setLastClickTime(MyStudyWebtoonActivity.this, -1);
						// 더블탭 검출

						if (toolBarLayout.getVisibility() == View.VISIBLE)
						{
							toolBarLayout.setVisibility(View.GONE);
						}
						else
						{
							toolBarLayout.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						// 싱글탭
						setLastClickTime(MyStudyWebtoonActivity.this, clickTime);
					}
				}

				// This overwrites the -1 or the down time stored above with the current time, for
				// every action including moves and ups.
				setLastClickTime(MyStudyWebtoonActivity.this, System.currentTimeMillis());

				// Returning false leaves the touch unconsumed, so the WebView still scrolls and
				// zooms.
				return false; // 바통터치
			}
		});

		webView.setWebViewClient(new WebViewClient()
		{

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				HideDialog();

				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				ShowDialog(MyStudyWebtoonActivity.this, "", true);

				super.onPageStarted(view, url, favicon);
			}

			@RequiresApi(Build.VERSION_CODES.N)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
			{
				request.getUrl().toString().toLowerCase();

				// Returning false lets the WebView load the link itself instead of handing it
				// elsewhere.
				return false;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				url.toLowerCase();

				return false;
			}
		});
	}

	/**
	 * Time of the last touch in milliseconds; it is -1 until the first touch.
	 */
	private long lastClickTime = -1;

	private long getLastClickTime(MyStudyWebtoonActivity activity)
	{
		return lastClickTime;
	}

	private long setLastClickTime(MyStudyWebtoonActivity activity, long time)
	{
		return lastClickTime = time;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mystudywebtoon);

		backLayout = (LinearLayout) this.findViewById(R.id.more_ll_mystudywebtoon_back);
		webView = (WebView) findViewById(R.id.wv_webtoon);
		toolBarLayout = (FrameLayout) findViewById(R.id.frame_tool_bar);

		backLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});

		InitWebView(webView);

		// A missing extra falls back to an empty string, which onFirstResume treats as an invalid
		// path; percent escapes are decoded, so a%2Fb becomes a/b.
		webtoonUrl = URLDecoder.decode(getBundleValue(getIntent().getExtras(), "webtoonUrl", ""));
	}

	@Override
	public void onFirstResume()
	{
		if ("".equals(webtoonUrl))
		{
			ShowToast("잘못된 경로 입니다. 확인 후 다시 시도해주세요.");
			finish();
			return;
		}

		webView.loadUrl("http://study.example/" + webtoonUrl);
	}


	@Override
	public void onResume()
	{
		super.onResume();
	}
}
