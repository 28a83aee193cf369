/*
 * Routes custom-scheme URLs from a WebView to DRM playback and download handlers, gating them
 * behind optional device-auth and one-day MOTP checks. HasProtocol may run CheckDeviceAuth, and
 * checkMotpThenOpen may then run CheckOneDayMotp. Only after that does openUrl hand the URL to the
 * player or to OnlineDrmDownload. When a check is shown, the URL travels through callbacks and the
 * call returns true at once. Downloads first need storage permission, requested through a dialog
 * and BaseActivity, with dispatchDownload resuming the URL once it is granted.
 */
package kr.co.CysaZo.Stw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.webkit.WebView;
import android.widget.Toast;

import fensaza.data.SQLiteManager;
import fensaza.domain.DomainAddress;
import fensaza.drm.download.library.OnlineDrmDownload;
import fensaza.drm.models.StudyIndexModel;
import fensaza.drm.models.TakeCourseModel;
import fensaza.library.Utilities;
import fensaza.library.player;

import kr.co.CysaZo.Base.BaseActivity;
import kr.co.CysaZo.Base.PermissionCheckListener;
import kr.co.CysaZo.Lib.CheckDeviceAuth;
import kr.co.CysaZo.Lib.CheckOneDayMotp;
import kr.co.CysaZo.R;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

public class PlayerStw {
	public Activity activity;
	public WebView webView;
	public player player;
	public OnlineDrmDownload onlineDrmDownload;
	public ProgressDialog progressDialog = null;
	/**
	 * URL for the next CheckAction: "" means none and "refresh" means reload the page.
	 */
	public String pendingUrl = "";
	/**
	 * Set by Destroy; of the methods here, only ShowDialog checks it.
	 */
	public boolean destroyed = false;

	public PlayerStw(Activity activity, WebView webView, String userID) {
		// The shorter constructors build a default OnlineDrmDownload and player for the same
		// activity and user.
		this(activity, webView, userID, new OnlineDrmDownload(activity, webView, userID));
	}

	public PlayerStw(Activity activity, WebView webView, String userID, OnlineDrmDownload onlineDrmDownload) {
		this(activity, webView, userID, onlineDrmDownload, new player(activity, userID));
	}

	public PlayerStw(Activity activity, WebView webView, String userID, OnlineDrmDownload onlineDrmDownload, player player) {
		this.activity = activity;
		this.webView = webView;

		String root_path = Environment.getExternalStorageDirectory() + "/fensaza_mlc/";
		String content = String.valueOf(new LoginPreference(activity).getCompanySeq());
		TakeCourseModel takeCourseModel = new TakeCourseModel();
		StudyIndexModel studyIndexModel = new StudyIndexModel();
		SQLiteManager dbManager = new SQLiteManager(this.activity);

		this.player = player;
		this.onlineDrmDownload = onlineDrmDownload;
	}


	public boolean CheckAction() {
		String url = pendingUrl;
		// Cleared before the player is asked, so a pending URL is consumed even when the player's
		// "refresh" wins and the URL is never loaded.
		pendingUrl = "";
		String act = player.CheckAction();
		if ("refresh".equals(act)) {
			webView.reload();
			return true;
		} else if ("".equals(url)) {
			return false;
		} else {
			// A pending value of "refresh" is a marker for reloading the current page rather than
			// a URL to load.
			if ("refresh".equals(url)) {
				webView.reload();
			} else {
				webView.loadUrl(url);
			}

			return true;
		}
	}

	public void Destroy() {
		activity = null;
		webView = null;
		destroyed = true;
	}

	public boolean HasProtocol(String url) {
		String lc_url = url.toLowerCase();
		// 수강일 때만 멀티인증 사용
		LoginPreference loginPref = new LoginPreference(activity);
		boolean isUseCheckAuthDevice = loginPref.getUseCheckAuthDevice();
		boolean isOpenUrl = (lc_url.contains("drmplay://") || lc_url.contains("download://") || lc_url.contains("downloadplay://") || lc_url.contains("htmlplayonapp://"));
		// Device auth runs only against the real server; its answer arrives by callback, so true
		// is returned now, and a negative answer or onError drops the URL.
		if (isOpenUrl && isUseCheckAuthDevice && DomainAddress.isRealServer()) {
			final String url_param = url;
			new CheckDeviceAuth().check(activity, true, new CheckDeviceAuth.Callback() {
				@Override
				public void onDone(boolean next) {
					if (next) {
						checkMotpThenOpen(url_param);
					}
				}

				@Override
				public void onError() {

				}
			});
			return true;
		} else {
			return checkMotpThenOpen(url);
		}
	}

	public void ShowToast(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}

	public void HideDialog() {
		if (progressDialog == null)  {
			return;
		}
		try {
			progressDialog.dismiss();
			progressDialog = null;
		}
		catch (Exception ignore)  {}
	}

	/**
	 * dialog를 show
	 */
	public void ShowDialog(Context ctx, String msg, boolean cancelable) {
		if (destroyed) {
			return;
		}

		if (ctx == null)  {
			return;
		}

		// Only one dialog exists at a time; while one is showing, further calls do nothing, even
		// with a different message.
		if (progressDialog == null) {

			progressDialog = new ProgressDialog(ctx);

			// An empty message falls back to the app's loading string.
			if ("".equals(msg))  {
				msg = ctx.getString(R.string.message_loading);
			}
			progressDialog.setMessage(msg);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(cancelable);
			progressDialog.show();
		}
	}

	public final boolean openUrl(String url) {
		String lc_url = url.toLowerCase();

		if (lc_url.contains("drmplay://"))  {
			// drmplay and player URLs reach the player lowercased, while htmlplayonapp passes the
			// original case together with the company sequence from LoginPreference.
			player.ConfirmDrmPlayer(lc_url);
			return true;
		} else if (lc_url.startsWith("player://"))  {
			player.ConfirmDrmPlayer(lc_url);
			return true;
		} else if (lc_url.contains("download://")) {
			// Download schemes need a BaseActivity for permission handling; with any other
			// activity nothing happens, yet true is still returned.
			if (activity instanceof BaseActivity) {
				String[] permissions = Utilities.getDownloadPermission();
				boolean isPermissionGranted = ((BaseActivity) activity).isPermissionGrantedAlready(permissions);
				if (!isPermissionGranted)  {
					// Without permission, the original URL is held by the dialog's listener and
					// dispatched only after the permission is granted.
					requestStoragePermission(permissions, url);
				} else {
					dispatchDownload(url);
				}
			}
			return true;
		} else if (lc_url.contains("downloadplay://")) {
			if (activity instanceof BaseActivity) {
				String[] permissions = Utilities.getDownloadPermission();
				boolean isPermissionGranted = ((BaseActivity) activity).isPermissionGrantedAlready(permissions);
				if (!isPermissionGranted)  {
					requestStoragePermission(permissions, url);
				} else {
					dispatchDownload(url);
				}
			}
			return true;
		} else if (lc_url.contains("htmlplayonapp://")) {
			player.ConfirmDrmPlayerOnApp(url, new LoginPreference(activity).getCompanySeq());
			return true;
		}

		// false means the URL used none of the schemes handled here, leaving it to the caller.
		return false;
	}

	public final void dispatchDownload(String url)  {
		if (url.contains("download://")) {
			onlineDrmDownload.ConfirmDownload(url);
		} else if (url.contains("downloadplay://"))  {
			onlineDrmDownload.DownloadPlay(url);
		}
	}

	public final boolean checkMotpThenOpen(String url) {
		String lc_url = url.toLowerCase();
		LoginPreference loginPref = new LoginPreference(activity);
		boolean isCheckOneDayMotp = loginPref.getCheckOneDayMotp();
		boolean isUseMotpUrl = (lc_url.contains("drmplay://") || lc_url.contains("download://") || lc_url.contains("downloadplay://") || lc_url.contains("htmlplayonapp://"));
		// Uses the same scheme list as HasProtocol; when the one-day MOTP setting is on, openUrl
		// runs only from a callback with next true, and true is returned immediately.
		if (isUseMotpUrl && isCheckOneDayMotp) {
			final String url_param = url;
			new CheckOneDayMotp().check(activity, true, new CheckOneDayMotp.Callback() {
				@Override
				public void onDone(boolean next) {
					if (next) {
						openUrl(url_param);
					}
				}

				@Override
				public void onError() {

				}
			});
			return true;
		} else {
			return openUrl(url);
		}
	}

	public final void requestStoragePermission(String[] permissions, String url) {

		// The dialog has only a positive button, so dismissing it any other way leaves the
		// download undone.
		new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Material_Light_Dialog_Alert))
				.setTitle(R.string.dialog_permission_title)
				.setMessage(R.string.dialog_permission_storage_alert)
				.setPositiveButton(R.string.dialog_permission_ok_button, new StoragePermissionClickListener(this, permissions, url))
				.show();
	}

	/**
	 * Carries the PlayerStw, the permissions and the URL from the dialog to the permission result,
	 * so the download can resume.
	 */
	public class StoragePermissionClickListener implements DialogInterface.OnClickListener {

		public final PlayerStw playerStw;
		public final String[] permissions;
		public final String url;

		public StoragePermissionClickListener(PlayerStw playerStw, String[] permissions, String url) {
			this.playerStw = playerStw;
			this.permissions = permissions;
			this.url = url;
		}

		/**
		 * The cast holds because this listener is only created from openUrl branches that already
		 * checked that activity is a BaseActivity.
		 */
		@Override
		public void onClick(DialogInterface dialogInterface, int i) {

			((BaseActivity) playerStw.activity).requestPermissionToGrant(permissions, new PermissionResultListener(this));
		}

		public class PermissionResultListener implements PermissionCheckListener {

			public final StoragePermissionClickListener clickListener;

			public PermissionResultListener(StoragePermissionClickListener clickListener) {
				this.clickListener = clickListener;
			}

			@Override
			public void onPermissionGranted() {
				// Resumes with the same URL that openUrl first received; a denial drops it
				// silently.
				clickListener.playerStw.dispatchDownload(clickListener.url);
			}

			@Override
			public void onPermissionDenied() {

			}
		}
	}
}
