/*
 * Shows a slide page in a WebView, or a centered no-slide message in its place, above a row of
 * four buttons. SetLoadWebView picks which of the two is visible for a slide address. Every button
 * shares one click handler made in button(), which tells the buttons apart by identity and
 * forwards the tap to the listener set by SetEventListener.
 */
package fensaza.player.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensaza.player.interfaces.IPptViewerEventListener;

/**
 * The slide (PPT) page of the current mark in a web view, with previous/next slide, play from the
 * slide's mark and close buttons. "notPt" means the mark has no slide.
 */
public class PptViewer extends FrameLayout {
	public final WebView webView;
	public final TextView txtNoSlide;
	public final Button btnLeft;
	public final Button btnRight;
	public final Button btnPlay;
	public final Button btnClose;
	/**
	 * Null until SetEventListener; clicks before then are dropped.
	 */
	private IPptViewerEventListener listener;

	public PptViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFF000000);

		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		FrameLayout page = new FrameLayout(context);
		webView = new WebView(context);
		// With a WebViewClient set, links followed inside the page load in this view instead of
		// being handed to another app.
		webView.setWebViewClient(new WebViewClient());
		page.addView(webView);
		txtNoSlide = new TextView(context);
		txtNoSlide.setText("교안이 없는 구간입니다.");
		txtNoSlide.setTextColor(0xFFFFFFFF);
		txtNoSlide.setGravity(Gravity.CENTER);
		// Hidden until SetLoadWebView gets no slide.
		txtNoSlide.setVisibility(GONE);
		page.addView(txtNoSlide);
		// Height 0 with weight 1 gives the page all the height left over after the button row.
		column.addView(page, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.CENTER);
		// The handler compares the clicked view with these fields; they are assigned as soon as
		// button() returns, before any tap can arrive.
		btnLeft = button(context, buttons, "◀");
		btnPlay = button(context, buttons, "이 구간 재생");
		btnRight = button(context, buttons, "▶");
		btnClose = button(context, buttons, "닫기");
		column.addView(buttons);
		addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private Button button(Context context, LinearLayout parent, String label) {
		Button button = new Button(context);
		button.setText(label);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null) {
					return;
				}
				// Identity comparison against the stored buttons; the answers from the listener
				// are ignored.
				if (v == btnLeft) {
					listener.OnPptLeftMove();
				}
				else if (v == btnRight) {
					listener.OnPptRightMove();
				}
				else if (v == btnPlay) {
					listener.OnPptPlay();
				}
				else {
					listener.OnPptClose();
				}
			}
		});
		parent.addView(button);
		return button;
	}

	public void SetEventListener(IPptViewerEventListener listener) {
		this.listener = listener;
	}

	public void SetLoadWebView(String pptUrl) {
		// Example: "notPt" or null shows the message and hides the web view without loading
		// anything, so the web view keeps whatever it loaded last.
		boolean noSlide = pptUrl == null || "notPt".equals(pptUrl);
		txtNoSlide.setVisibility(noSlide ? VISIBLE : GONE);
		webView.setVisibility(noSlide ? GONE : VISIBLE);
		if (!noSlide) {
			webView.loadUrl(pptUrl);
		}
	}
}
