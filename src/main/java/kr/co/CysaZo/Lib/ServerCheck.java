package kr.co.CysaZo.Lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import kr.co.CysaZo.Common.AppMain;
import kr.co.CysaZo.R;
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

/**
 * A check the server decides before study (CheckDeviceAuth, CheckOneDayMotp): one GET of a Company
 * URL answered {"IsSuccess":"YES","AuthYn":"Y"|"N"}. "Y" goes on (onDone(true)); "N" shows the
 * check's message and stops (onDone(false)); no answer or IsSuccess other than YES is onError().
 * Callbacks run on the main thread.
 */
public class ServerCheck {
	public interface Callback {
		void onDone(boolean next);

		void onError();
	}

	public final int urlType;
	public final String refusalMessage;

	public ServerCheck(int urlType, String refusalMessage) {
		this.urlType = urlType;
		this.refusalMessage = refusalMessage;
	}

	public String getUrl(Activity activity) {
		return AppMain.CompanyInfo.getUrl(activity, urlType);
	}

	/** showProgress shows a loading dialog while the server answers. */
	public void check(final Activity activity, boolean showProgress, final Callback callback) {
		Call call = new Call(getUrl(activity)).setCookies(new LoginPreference(activity).getCookie());
		if (showProgress && !activity.isFinishing()) {
			ProgressDialog dialog = new ProgressDialog(activity);
			dialog.setMessage(activity.getString(R.string.message_loading));
			dialog.setCancelable(false);
			call.setDialog(dialog);
		}
		call.call(new kr.co.fensaza.network.Callback() {
			@Override
			public void onResponse(Call call, int responseCode, Response response) {
				if (!(response instanceof JsonResponse) || !"YES".equalsIgnoreCase(((JsonResponse) response).getString("IsSuccess"))) {
					callback.onError();
				} else if ("Y".equalsIgnoreCase(((JsonResponse) response).getString("AuthYn"))) {
					callback.onDone(true);
				} else {
					if (!activity.isFinishing()) {
						new AlertDialog.Builder(activity).setMessage(refusalMessage).setPositiveButton("확인", null).show();
					}
					callback.onDone(false);
				}
			}
		});
	}
}
