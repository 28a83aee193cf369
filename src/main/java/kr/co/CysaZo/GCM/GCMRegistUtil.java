package kr.co.CysaZo.GCM;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import kr.co.CysaZo.Common.AppMain;
import kr.co.CysaZo.Company.Company;
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

/**
 * Registers the push token of this device with the push server, for a company whose pushes the
 * app server sends (Company.GCMSendManageEnabled): POST {host}/Mobile/RegistPushToken with the
 * app server id, company, user, device guid and token.
 */
public class GCMRegistUtil {

	public static void registerToken(String token, Context context) {
		Company company = AppMain.CompanyInfo;
		if (company == null || !company.getGCMSendManageEnabled()) return;

		LoginPreference pref = new LoginPreference(context);
		Map<String, String> params = new HashMap<>();
		params.put("appId", company.getAppServerAppId());
		params.put("companySeq", String.valueOf(pref.getCompanySeq()));
		params.put("userId", pref.getUserId());
		params.put("deviceId", pref.getDeviceGuid());
		params.put("deviceType", "android");
		params.put("token", token);

		new Call(company.getDefaultHostUrl(context) + "/Mobile/RegistPushToken")
				.setMethod("POST")
				.setParamMap(params)
				.setCookies(pref.getCookie())
				.call(new Callback() {
					@Override
					public void onResponse(Call call, int responseCode, Response response) {
						boolean registered = response instanceof JsonResponse && "YES".equalsIgnoreCase(((JsonResponse) response).getString("IsSuccess"));
						Log.d("GCMRegistUtil", "token registered : " + registered + " (" + responseCode + ")");
					}
				});
	}
}
