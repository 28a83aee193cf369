/*
 * Shows a page's JavaScript alert and confirm as native dialogs, and moves HTML5 full-screen video
 * into the activity's decor view while hiding the WebView. The activity and WebView are transient,
 * so after deserialization they are null until setContextWebView is called; the dialog and
 * full-screen callbacks use them. customView records whether full screen is showing, so each show
 * is paired with one hide.
 */
package fensaza.activities.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.Serializable;

/**
 * The pages' chrome on a screen: JavaScript alert and confirm as dialogs, and video shown full
 * screen over the page. It travels inside HtmlCourseActivityIntentData, so the screen it works on
 * is set again with setContextWebView where it is used.
 */
public class FensazaWebChromeClient extends WebChromeClient implements Serializable {
	/**
	 * Transient, so Java serialization leaves these out and they come back null on the receiving
	 * side.
	 */
	private transient Activity activity;
	private transient WebView webView;
	private transient View customView;
	private transient CustomViewCallback customViewCallback;

	public void setContextWebView(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		// Not cancelable, so only the OK button settles the JsResult; the page's script waits
		// until confirm is called.
		new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).show();
		// True tells the WebView the dialog is handled here, so it shows none of its own.
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		// Back cannot dismiss it: OK calls confirm (the script's confirm returns true), Cancel
		// calls cancel (it returns false).
		new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				})
				.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				}).show();
		return true;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// A second full-screen request while one is showing is refused at once by reporting its
		// view as already hidden.
		if (customView != null) {
			callback.onCustomViewHidden();
			return;
		}
		customView = view;
		// Kept so onHideCustomView can remove exactly this view and report back through this
		// callback.
		customViewCallback = callback;
		((FrameLayout) activity.getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// INVISIBLE keeps the WebView's layout space while the video covers the whole window.
		webView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onHideCustomView() {
		// A hide with nothing shown, such as a repeated call, does nothing.
		if (customView == null)
			return;
		((FrameLayout) activity.getWindow().getDecorView()).removeView(customView);
		customView = null;
		webView.setVisibility(View.VISIBLE);
		// Reported last, after the view is removed and the page is visible again.
		customViewCallback.onCustomViewHidden();
	}
}
