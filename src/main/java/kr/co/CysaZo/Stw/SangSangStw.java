package kr.co.CysaZo.Stw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.webkit.WebView;
import android.widget.Toast;

import fensaza.domain.DomainAddress;
import fensaza.drm.download.DownloadSangSangContentsActivity;
import fensaza.library.Utilities;
import fensaza.player.stwplayer.FensazaStwPlayerActivity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import kr.co.CysaZo.Base.BaseActivity;
import kr.co.CysaZo.Base.PermissionCheckListener;
import kr.co.CysaZo.Lib.CheckDeviceAuth;
import kr.co.CysaZo.Lib.CheckOneDayMotp;
import kr.co.CysaZo.R;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

/**
 * The SangSang (Imagine micro-learning) protocol of the web pages, the counterpart of PlayerStw:
 * <ul>
 * <li>sangsangplay://?goods_id=&amp;se_goods_id=&amp;contract_no=&amp;contents_seq=&amp;contents_nm=&amp;contents_url=&amp;... plays
 * the contents online in the player (playerType "webSangSang"), the query going on as the extras
 * the SangSang player model reads;</li>
 * <li>sangsangdownplay://?goods_id=&amp;contents_seq= plays the downloaded contents through the
 * SangSang download screen (storage permission first).</li>
 * </ul>
 * Both pass the device-auth and 1Day-mOTP checks first, as PlayerStw does.
 */
public class SangSangStw {
	public static final String SCHEME_PLAY = "sangsangplay://";
	public static final String SCHEME_DOWNLOAD_PLAY = "sangsangdownplay://";
	public static final String PLAYER_TYPE = "webSangSang";
	/** Query keys the player reads as int. */
	public static final List<String> INT_KEYS = Arrays.asList("contract_no", "contents_seq", "view_no", "last_view_sec", "view_sec", "alert_sec");

	public Activity activity;
	public WebView webView;
	public String userID;
	public String pendingUrl = "";

	public SangSangStw(Activity activity, WebView webView, String userID) {
		this.activity = activity;
		this.webView = webView;
		this.userID = userID;
	}

	/**
	 * After a play started, the page is reloaded once on the next resume so that it shows the new
	 * progress. Returns true when it reloaded.
	 */
	public boolean CheckAction() {
		String url = pendingUrl;
		pendingUrl = "";
		if ("".equals(url) || webView == null) return false;
		webView.reload();
		return true;
	}

	public void Destroy() {
		activity = null;
		webView = null;
	}

	/**
	 * True when the URL is a SangSang one, even while opening waits on a check.
	 */
	public boolean HasSangSangProtocol(String url) {
		String lc_url = url.toLowerCase();
		if (!lc_url.startsWith(SCHEME_PLAY) && !lc_url.startsWith(SCHEME_DOWNLOAD_PLAY)) return false;

		final String url_param = url;
		if (new LoginPreference(activity).getUseCheckAuthDevice() && DomainAddress.isRealServer()) {
			new CheckDeviceAuth().check(activity, true, new CheckDeviceAuth.Callback() {
				@Override
				public void onDone(boolean next) {
					if (next) checkMotpThenOpen(url_param);
				}

				@Override
				public void onError() {
					showCheckError();
				}
			});
		} else {
			checkMotpThenOpen(url);
		}
		return true;
	}

	public final void checkMotpThenOpen(final String url) {
		if (activity == null) return;
		if (new LoginPreference(activity).getCheckOneDayMotp()) {
			new CheckOneDayMotp().check(activity, true, new CheckOneDayMotp.Callback() {
				@Override
				public void onDone(boolean next) {
					if (next) openUrl(url);
				}

				@Override
				public void onError() {
					showCheckError();
				}
			});
		} else {
			openUrl(url);
		}
	}

	public final void showCheckError() {
		if (activity != null) Toast.makeText(activity, R.string.player_msg_movie_response_fail, Toast.LENGTH_SHORT).show();
	}

	public final void openUrl(String url) {
		if (activity == null) return;
		final Uri uri = Uri.parse(url);

		if (url.toLowerCase().startsWith(SCHEME_PLAY)) {
			Intent intent = new Intent(activity, FensazaStwPlayerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("playerType", PLAYER_TYPE);
			intent.putExtra("userId", userID);
			// the same values as JSON (jsonString), as the download screen hands them: the floating
			// player rebuilds the full player and its play log from it
			JSONObject json = new JSONObject();
			try {
				json.put("playerType", PLAYER_TYPE);
				for (String key : uri.getQueryParameterNames()) {
					String value = uri.getQueryParameter(key);
					if (INT_KEYS.contains(key)) {
						intent.putExtra(key, parseInt(value));
						json.put(key, parseInt(value));
					} else {
						intent.putExtra(key, value);
						json.put(key, value);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			intent.putExtra("jsonString", json.toString());
			activity.startActivity(intent);
			pendingUrl = "refresh";
			return;
		}

		// The download screen needs the storage where the contents lie.
		final String[] permissions = Utilities.getDownloadPermission();
		final BaseActivity baseActivity = (BaseActivity) activity;
		if (baseActivity.isPermissionGrantedAlready(permissions)) {
			openDownloaded(uri);
		} else {
			new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Material_Light_Dialog_Alert))
					.setTitle(R.string.dialog_permission_title)
					.setMessage(R.string.dialog_permission_storage_alert)
					.setPositiveButton(R.string.dialog_permission_ok_button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							baseActivity.requestPermissionToGrant(permissions, new PermissionCheckListener() {
								@Override
								public void onPermissionGranted() {
									openDownloaded(uri);
								}

								@Override
								public void onPermissionDenied() {
									Toast.makeText(baseActivity, R.string.dialog_permission_storage_alert, Toast.LENGTH_SHORT).show();
								}
							});
						}
					})
					.show();
		}
	}

	/** Plays the downloaded contents at once (quick_study) in the SangSang download screen. */
	public final void openDownloaded(Uri uri) {
		Intent intent = new Intent(activity, DownloadSangSangContentsActivity.class);
		intent.putExtra("goodsId", uri.getQueryParameter("goods_id"));
		intent.putExtra("contentsSeq", parseInt(uri.getQueryParameter("contents_seq")));
		intent.putExtra("quick_study", true);
		activity.startActivity(intent);
		pendingUrl = "refresh";
	}

	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
