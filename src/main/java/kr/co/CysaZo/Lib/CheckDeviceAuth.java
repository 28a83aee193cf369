package kr.co.CysaZo.Lib;

import android.app.Activity;
import android.net.Uri;

import kr.co.CysaZo.Common.AppMain;
import kr.co.CysaZo.Company.Company;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

/**
 * Multi-device authentication before study: registers this device (Company URL 62, its
 * ANDROID_ID) for the logged-in user (uid). The server accepts a device it already holds for the
 * user or one that still fits the user's device limit, and refuses the rest.
 */
public class CheckDeviceAuth extends ServerCheck {
	public CheckDeviceAuth() {
		super(Company.eURL_REG_AUTH_DEVICE, "학습 기기로 인증되지 않은 기기입니다.\n인증된 기기에서 학습하시거나 기기 인증을 해제한 뒤 다시 시도해 주세요.");
	}

	@Override
	public String getUrl(Activity activity) {
		return AppMain.CompanyInfo.getUrl(activity, urlType, "uid=" + Uri.encode(new LoginPreference(activity).getUserId()));
	}
}
