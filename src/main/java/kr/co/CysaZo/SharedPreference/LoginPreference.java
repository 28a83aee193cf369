/*
 * Reads and writes login-related settings in the pref store inherited from BasePreference, one key
 * per setting. It covers credentials, the auto-login and saved-id flags, cookies, app-update
 * state, mobile landing info, and the device-auth, one-day MOTP, biometric and data-free switches.
 * Most setters write through an editor and return commit()'s synchronous success flag. A few
 * setters return nothing, and setPrivateInfoAgree uses apply() instead. The password is stored
 * encrypted under "pwd" through CryptoManager and decrypted on read, while per-company privacy
 * consent lives as one JSON object string under a single key.
 */
package kr.co.CysaZo.SharedPreference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import kr.co.CysaZo.Crypto.CryptoManager;

import org.json.JSONObject;

@Deprecated
public class LoginPreference extends BasePreference {
	public Context context;

	public LoginPreference(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public String getPreferenceName() {
		return "Login";
	}

	public boolean isAutoLogin() {
		// Defaults to true, so auto-login counts as on until a value has been written; isSaveId
		// has the same default.
		return pref.getBoolean("auto_login", true);
	}

	public boolean setAutoLogin(boolean value) {
		SharedPreferences.Editor editor = pref.edit();
		// Turning auto-login on also forces save_id to true, with both keys landing in one commit;
		// turning it off leaves save_id as it was.
		if (value) {
			editor.putBoolean("save_id", true);
		}
		editor.putBoolean("auto_login", value);
		return editor.commit();
	}

	public boolean isSaveId() {
		return pref.getBoolean("save_id", true);
	}

	public boolean getChangeDomain() {
		return pref.getBoolean("change_trans_domain", false);
	}

	public boolean setChangeTransDomain(boolean value) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("change_trans_domain", value);
		return editor.commit();
	}

	public boolean getAppUpdate() {
		String value = pref.getString("app_update", "");
		// Only the exact string "ready" counts: a missing key (read as "") and the "complete"
		// written by resetAppUpdate both give false.
		return "ready".equals(value);
	}

	public boolean setAppUpdate() {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("app_update", "ready");
		return editor.commit();
	}

	public boolean resetAppUpdate() {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("app_update", "complete");
		return editor.commit();
	}

	public String getUserId() {
		return pref.getString("user_id", "");
	}

	public int getCompanySeq() {
		return pref.getInt("company_seq", 0);
	}

	public String getPassword() {
		// The stored value is the form CryptoManager.Encrypt produced in setLoginInfo or
		// setPassword, decrypted here with the same context.
		return CryptoManager.Decrypt(context, pref.getString("pwd", ""));
	}

	/**
	 * All five keys go into one editor and one commit, so they are saved together and the return
	 * value reports that single write.
	 */
	public boolean setLoginInfo(String userId, int companySeq, String password, boolean isAutoLogin, boolean isSaveId) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("user_id", userId);
		editor.putInt("company_seq", companySeq);
		editor.putString("pwd", CryptoManager.Encrypt(context, password));
		editor.putBoolean("auto_login", isAutoLogin);
		editor.putBoolean("save_id", isSaveId);
		return editor.commit();
	}

	public String getCookie() {
		return pref.getString("cookies", "");
	}

	public boolean saveCookie(String value) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("cookies", value);
		return editor.commit();
	}

	// 모바일 랜딩 관련
	public boolean getMobileLandingUse() {
		// Only "Y" means on; a missing key defaults to "N", and any other stored value also reads
		// as false.
		return "Y".equals(pref.getString("mobile_landing_use", "N"));
	}

	public String getMobileLandingUrl() {
		return pref.getString("mobile_landing_url", "");
	}

	public String getMobileLandingStartDate() {
		return pref.getString("mobile_landing_startdate", "");
	}

	public String getMobileLandingEndDate() {
		return pref.getString("mobile_landing_enddate", "");
	}

	public String getLastInstallDate() {
		return pref.getString("last_install_date", "");
	}

	public void setLastInstallDate(String value) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("last_install_date", value);
		editor.commit();
	}

	public boolean setMobileLandingInfo(String mobile_landing_use, String mobile_landing_url, String mobile_landing_startdate, String mobile_landing_enddate) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("mobile_landing_use", mobile_landing_use);
		editor.putString("mobile_landing_url", mobile_landing_url);
		editor.putString("mobile_landing_startdate", mobile_landing_startdate);
		editor.putString("mobile_landing_enddate", mobile_landing_enddate);
		return editor.commit();
	}

	public boolean getUseCheckAuthDevice() {
		return pref.getBoolean("use_check_auth_device", false);
	}

	public void setCheckAuthDevice(boolean isCheck) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("use_check_auth_device", isCheck);
		editor.commit();
	}

	public void setCheckOneDayMotp(boolean isCheck) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("use_check_one_day_motp", isCheck);
		editor.commit();
	}

	public boolean getCheckOneDayMotp() {
		return pref.getBoolean("use_check_one_day_motp", false);
	}

	public void setHideMemoryCheck(boolean isHide) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("hide_memory_check", isHide);
		editor.commit();
	}

	public boolean isUseBiometric() {
		return pref.getBoolean("use_biometric", false);
	}

	public void setUseBiometric(boolean use) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("use_biometric", use);
		editor.commit();
	}

	public boolean setPassword(String pwd) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("pwd", CryptoManager.Encrypt(context, pwd));
		return editor.commit();
	}

	public boolean setUseDataFree(boolean value) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("use_data_free", value);
		return editor.commit();
	}

	public boolean isUseDataFree() {
		return pref.getBoolean("use_data_free", false);
	}

	//개인정보 동의 여부
	public boolean isPrivateInfoAgree(String companyCode) {
		try {
			// Lowercasing makes "ABC" and "abc" share one entry; a null companyCode throws here
			// and ends in the catch, returning false.
			companyCode = companyCode.toLowerCase(); // Conversion to lower case letters

			String jsonString = pref.getString("private_info_agree", "");
			// The whole consent map is one JSON string; for example, after
			// setPrivateInfoAgree("ABC", true) it holds {"abc":true}, and
			// isPrivateInfoAgree("Abc") returns true.
			if (TextUtils.isEmpty(jsonString) == false) {
				JSONObject agreements = new JSONObject(jsonString);
				if (agreements.has(companyCode.toLowerCase())) {
					return agreements.getBoolean(companyCode.toLowerCase());
				}
			}

		} catch (Exception ex) {
			// Unparsable stored JSON or a non-boolean value under the key lands here, and the
			// method falls through to false.
			ex.printStackTrace();
		}

		// No stored map, or no entry for this company, also yields false.
		return false;
	}

	public void setPrivateInfoAgree(String companyCode, boolean isAgree) {
		try {
			companyCode = companyCode.toLowerCase(); // Conversion to lower case letters

			JSONObject agreements;
			// Read-modify-write: entries for other companies are loaded first, so the put below
			// only adds or replaces this company's entry.
			String jsonString = pref.getString("private_info_agree", "");
			if (TextUtils.isEmpty(jsonString)) {
				agreements = new JSONObject();
			} else {
				agreements = new JSONObject(jsonString);
			}

			agreements.put(companyCode, isAgree);

			SharedPreferences.Editor editor = pref.edit();
			editor.putString("private_info_agree", agreements.toString());
			// apply() writes asynchronously and reports no result; an exception before this point,
			// such as unparsable stored JSON, leaves the stored value unchanged.
			editor.apply();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
