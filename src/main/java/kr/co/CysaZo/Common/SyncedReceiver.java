/*
 * Refreshes one WebView when a sync broadcast arrives. If the intent carries a callback_name
 * extra, that name is stored on the UrlAction as a CALLBACK play-after action; otherwise the page
 * is simply reloaded. Nothing happens when either reference is null.
 */
package kr.co.CysaZo.Common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import fensaza.domain.DomainAddress;
import fensaza.library.PlayAfterAction;

public class SyncedReceiver extends BroadcastReceiver
{
    public WebView webView;
    public UrlAction urlAction;

    public SyncedReceiver(WebView webView, UrlAction urlAction) {
        this.webView = webView;
        this.urlAction = urlAction;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("TEST", "onReceive()");
        if (webView != null) {
            Log.d("TEST", "webView != null");
            if (urlAction != null && intent.hasExtra("callback_name")) {
                Log.d("TEST", "callback_name contain");
                // Reloads only when nothing is pending. If an action was already pending, the page
                // is not reloaded and only the callback name replaces the old one.
                if (urlAction.getPlayAfterAction() == PlayAfterAction.NONE) {
                    if (!DomainAddress.isRealServer()) Log.d("TEST", "reload");
                    webView.reload();
                }
                String callback_name = intent.getStringExtra("callback_name");
                PlayAfterAction action = PlayAfterAction.CALLBACK;
                action.setCallbackName(callback_name);
                urlAction.setPlayAfterAction(action);
            } else if (urlAction != null) {
                if (!DomainAddress.isRealServer()) Log.d("TEST", "reload");
                webView.reload();
            }
        }
    }
}
