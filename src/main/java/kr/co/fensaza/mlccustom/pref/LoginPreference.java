/*
 * Keeps login-related settings in one SharedPreferences store, each value under a fixed string
 * key, with a getter that supplies a default when the key is absent. Some setters use commit() and
 * return its result, while others use apply(). User id and password are written only in encrypted
 * form through CryptoUtil.deviceEncrypt, yet the getters still fall back to the older enid,
 * user_id and pwd entries. Consent flags are packed into one JSON string, and the Google API key
 * is stored encrypted through StoreUtil.
 */
package kr.co.fensaza.mlccustom.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

import kr.co.fensaza.hnmobileframework.utils.crypto.CryptoUtil;
import kr.co.fensaza.hnmobileframework.utils.crypto.StoreUtil;

import org.json.JSONObject;

/***************************************************************************
 * 로그인 정보를 저장한다.
 * <p>
 * 1. 한 번만 저장되는 값
 * - device_guid : uuid
 * <p>
 * 2. 앱 업데이트 상태 값
 * - app_update : ready / complete
 * <p>
 * 3. 로그인시 저장되는 값
 * - user_id(X) : 아이디 --> enc_id : 암호화된 아이디
 * - company_seq : 회사시퀀스
 * - pwd(X) : 비밀번호 --> enc_pwd : 암호화된 비밀번호
 * - auto_login : 자동로그인 여부
 * - save_id : 아이디 저장여부
 * - user_rule_id : 회원아이디 규칙 ID
 * - cookies : 쿠키값
 **************************************************************************/
public class LoginPreference extends BasePreference {
    /**
     * Kept for the CryptoUtil and StoreUtil calls, which need a Context.
     */
    public final Context context;

    public LoginPreference(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public String getPreferenceName() {
        return "Login";
    }

    //////////////////////////////////////////////////////////////////////////////
    // 1. 한 번만 저장되는 값

    /**
     * 기기 고유값. 저장된 값이 없으면 uuid를 생성해서 저장한다.
     *
     * @return 기기 GUID
     */
    public String getDeviceGuid() {
        // The id is created once and then kept. apply() writes in the background but updates the
        // in-memory values at once, so the getString below already sees the new id.
        if (!pref.contains("device_guid")) {
            // uuid 생성
            String deviceGuid = UUID.randomUUID().toString().toUpperCase();
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("device_guid", deviceGuid);
            editor.apply();
        }
        return pref.getString("device_guid", "");
    }

    /**
     * 마지막으로 앱을 설치한 날짜
     */
    public void setLastInstallDate(String lastInstallDate) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("last_install_date", lastInstallDate);
        editor.apply();
    }

    /**
     * 마지막으로 앱을 설치한 날
     */
    public String getLastInstallDate() {
        return pref.getString("last_install_date", "");
    }


    //////////////////////////////////////////////////////////////////////////////
    // 2. 앱 업데이트 상태 값

    /**
     * 앱 업데이트 준비 여부
     */
    public boolean getAppUpdate() {
        // True only while the stored value is "ready"; "complete" or a missing key both give
        // false.
        return "ready".equals(pref.getString("app_update", ""));
    }

    public boolean setAppUpdate() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("app_update", "ready");
        // commit() writes synchronously and returns whether the value reached storage, unlike the
        // apply() used by many other setters here.
        return editor.commit();
    }

    public boolean resetAppUpdate() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("app_update", "complete");
        return editor.commit();
    }

    //////////////////////////////////////////////////////////////////////////////
    // 3. 로그인시 저장되는 값

    /**
     * 쿠키 저장
     */
    public boolean saveCookie(String cookie) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("cookies", cookie);
        return editor.commit();
    }

    public String getCookie() {
        return pref.getString("cookies", "");
    }

    /**
     * 자동로그인 설정
     */
    public boolean setAutoLogin(boolean isAutoLogin) {
        SharedPreferences.Editor editor = pref.edit();
        // Turning auto-login on forces save_id to true as well, while turning it off leaves
        // save_id as it was.
        if (isAutoLogin) {
            editor.putBoolean("save_id", true); // setAutoLogin할 때 아이디 저장도 true로 저장한다.
        }
        editor.putBoolean("auto_login", isAutoLogin);
        return editor.commit();
    }

    /**
     * 자동로그인 여부
     */
    public boolean isAutoLogin() {
        // Defaults to true when nothing has been stored yet, as isSaveId does.
        return pref.getBoolean("auto_login", true);
    }

    /**
     * 로그인 시 아이디 저장여부
     */
    public boolean isSaveId() {
        return pref.getBoolean("save_id", true);
    }

    /**
     * 사용자 아이디, 회사시퀀스를 설정한다.
     */
    public boolean setLoginInfo(String userId, int companySeq, String password, boolean isAutoLogin, boolean isSaveId) {
        // All removals and puts go into one editor and one commit, so the old user_id, enid and
        // pwd entries are dropped in the same write that stores the encrypted values.
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("user_id");
        editor.remove("enid");
        // 아이디 암호화.
        editor.putString("enc_id", CryptoUtil.deviceEncrypt(context, userId));
        editor.putInt("company_seq", companySeq);
        editor.remove("pwd");
        // 비밀번호 암호화.
        editor.putString("enc_pwd", CryptoUtil.deviceEncrypt(context, password));
        editor.putBoolean("auto_login", isAutoLogin);
        editor.putBoolean("save_id", isSaveId);

        return editor.commit();
    }

    /**
     * API 서버 날짜.
     * 20010212 이런식
     */
    public String getApiServerDate() {
        // The default 19000101 stands for no date received yet, and as an eight-digit string it
        // sorts before any real date in the same format.
        return pref.getString("api_server_date", "19000101");
    }

    public void setApiServerDate(String apiServerDate) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("api_server_date", apiServerDate);
        editor.apply();
    }

    /**
     * 자동로그인 날짜
     * 20010212 이런식
     */
    public String getAutoLoginValue() {
        return pref.getString("auto_login_value", "19000101");
    }

    public void setAutoLoginValue(String autoLoginValue) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("auto_login_value", autoLoginValue);
        editor.apply();
    }

    /**
     * 자동로그인 로직 변경 저장용
     * 20010212 이런식
     */
    public String getAutoLoginNewValue() {
        // Kept under a separate key from auto_login_value, with the same 19000101 default, so the
        // two dates are tracked independently.
        return pref.getString("auto_login_new_value", "19000101");
    }

    public void setAutoLoginNewValue(String autoLoginNewValue) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("auto_login_new_value", autoLoginNewValue);
        editor.apply();
    }

    /**
     * 회사시퀀스
     */
    public int getCompanySeq() {
        // Returns 0 when no company has been stored; setLoginInfo writes this same key.
        return pref.getInt("company_seq", 0);
    }

    public void setCompanySeq(int companySeq) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("company_seq", companySeq);
        editor.apply();
    }

    /**
     * 사용자 아이디.
     * 암호화된 항목(enc_id)이 있으면 복호화해서 불러오고, 이전 암호화 항목(enid)이 있으면 이전 방식으로 복호화해서 불러오며,
     * 둘 다 없는 경우는 기존항목(user_id) 에서 그대로 불러온다.
     */
    public String getUserId() {
        // The newest format wins: enc_id is decrypted with deviceDecrypt, otherwise enid with the
        // older Decrypt, otherwise the plain user_id is returned, which is empty if it was never
        // stored.
        if (pref.contains("enc_id")) {
            return CryptoUtil.deviceDecrypt(context, pref.getString("enc_id", ""));
        } else {
            if (pref.contains("enid")) {
                return CryptoUtil.Decrypt(context, pref.getString("enid", ""));
            } else {
                return pref.getString("user_id", "");
            }
        }
    }

    /**
     * 사용자 암호.
     * 암호화된 항목(enc_pwd)이 있으면 복호화해서 불러오고, 없는 경우는 기존항목(pwd) 을 이전 방식으로 복호화해서 불러온다.
     */
    public String getPassword() {
        if (pref.contains("enc_pwd")) {
            return CryptoUtil.deviceDecrypt(context, pref.getString("enc_pwd", ""));
        } else {
            // Without enc_pwd, the old pwd entry is decrypted, and an empty string is passed when
            // that key is absent too.
            return CryptoUtil.Decrypt(context, pref.getString("pwd", ""));
        }
    }

    /**
     * 사용자 암호 저장설정.
     */
    public boolean setPassword(String password) {
        SharedPreferences.Editor editor = pref.edit();
        // Removing pwd in the same commit means getPassword reads enc_pwd from then on.
        editor.remove("pwd");
        // 비밀번호 암호화.
        editor.putString("enc_pwd", CryptoUtil.deviceEncrypt(context, password));
        return editor.commit();
    }

    ////////////////////////////////////////////////////////////////////////////
    public void setLoginTryCount(int loginTryCount) {
        SharedPreferences.Editor editor = pref.edit();
        // The count is stored as given, with no bounds applied here; getLoginTryCount returns 0
        // until it is set.
        editor.putInt("login_try_count", loginTryCount);
        editor.apply();
    }

    public int getLoginTryCount() {
        return pref.getInt("login_try_count", 0);
    }

    ////////////////////////////////////////////////////////////////////////////
    public void setLastLoginLockTime(long lastLoginLockTime) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("last_login_lock_time", lastLoginLockTime);
        editor.apply();
    }

    public long getLastLoginLockTime() {
        // 0 means no lock time has been recorded.
        return pref.getLong("last_login_lock_time", 0);
    }
    ////////////////////////////////////////////////////////////////////////////
    /**
     * 개인정보 동의 값 저장
     */
    public void setPrivateInfoAgree(String key, boolean value) {
        try {
            // Keys are lowercased, so lookups ignore case. setPrivateInfoAgree("Marketing", true)
            // stores {"marketing":true}, and isPrivateInfoAgree("MARKETING") then returns true.
            key = key.toLowerCase();
            String jsonStr = pref.getString("private_info_agree", "");
            JSONObject json;
            if (TextUtils.isEmpty(jsonStr)) {
                json = new JSONObject();
            } else {
                // Existing consents are parsed and kept, so each call adds or overwrites one key
                // in the JSON object. If the stored text does not parse, the exception is caught
                // and nothing is written.
                json = new JSONObject(jsonStr);
            }
            json.put(key, value);

            SharedPreferences.Editor editor = pref.edit();
            editor.putString("private_info_agree", json.toString());
            editor.apply();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPrivateInfoAgree(String key) {
        // Stays false when no JSON is stored, when the key is absent, or when parsing or reading
        // fails.
        boolean result = false;
        try {
            key = key.toLowerCase();
            String jsonStr = pref.getString("private_info_agree", "");
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject json = new JSONObject(jsonStr);
                if (json.has(key.toLowerCase())) {
                    result = json.getBoolean(key.toLowerCase());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 비밀번호 규칙 설명.
     */
    public String getPasswordRuleHint() {
        return pref.getString("password_hint", "비밀번호");
    }

    public void setPasswordRuleHint(String ruleExplain) {
        SharedPreferences.Editor editor = pref.edit();
        StringBuffer sb = new StringBuffer();
        sb.append("비밀번호");
        // ruleExplain must be non-null. For example, "8 chars" becomes 비밀번호(8 chars), and an empty
        // string leaves just 비밀번호, the same text as the getter's default.
        if (!ruleExplain.equals("")) {
            sb.append("(");
            sb.append(ruleExplain);
            sb.append(")");
        }
        editor.putString("password_hint", sb.toString());
        editor.apply();
    }


    /**
     * 사용자 아이디 규칙 설명.
     */
    public String getUserIdRuleHint() {
        return pref.getString("user_id_hint", "아이디");
    }

    public void setUserIdRuleHint(String ruleExplain) {
        SharedPreferences.Editor editor = pref.edit();

        StringBuffer sb = new StringBuffer();
        sb.append("아이디");
        // Uses the same wrapping as the password hint, so "email" becomes 아이디(email).
        if (!ruleExplain.equals("")) {
            sb.append("(");
            sb.append(ruleExplain);
            sb.append(")");
        }

        editor.putString("user_id_hint", sb.toString());
        editor.apply();
    }


    /**
     * 회원아이디 규칙 ID 저장
     */
    public void setRuleId(String ruleId) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("user_rule_id", ruleId);
        editor.apply();
    }

    /**
     * 회원아이디 규칙 ID 조회
     */
    public String getRuleId() {
        return pref.getString("user_rule_id", "");
    }

    /**
     * The four landing values are written in one commit, so they change together.
     */
    public boolean setMobileLandingInfo(String use, String url, String startDate, String endDate) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("mobile_landing_use", use);
        editor.putString("mobile_landing_url", url);
        editor.putString("mobile_landing_startdate", startDate);
        editor.putString("mobile_landing_enddate", endDate);
        return editor.commit();
    }

    public boolean getMobileLandingUse() {
        // Only the exact value "Y" enables landing; a missing value defaults to "N".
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

    /**
     * 버전 구분
     *
     * @return 기본값:0
     */
    public int getVersionGubun() {
        return pref.getInt("version_gubun", 0);
    }

    public void setVersionGubun(int gubun) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("version_gubun", gubun);
        editor.apply();
    }


    public void setUseBiometric(boolean isUseBiometric) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("use_biometric", isUseBiometric);
        editor.apply();
    }

    public boolean isUseBiometric() {
        // Biometric login stays off until it is set to true.
        return pref.getBoolean("use_biometric", false);
    }


    public String makeUniqueSeq() {
        // Draws a random integer from 0 to 9,999,999. The value is only returned here; storing it
        // is left to setUniqueSeq.
        int uniqueInt = (int)(Math.random() * 10000000);
        String uniqueSeq = String.valueOf(uniqueInt);

        // If the draw equals the last stored sequence, it is lowered by one. A stored "4821" and a
        // draw of 4821 give "4820", and a draw of 0 against a stored "0" gives "-1".
        if (uniqueSeq.equals(getUniqueSeq())) {
            uniqueInt--;
            uniqueSeq = String.valueOf(uniqueInt);
        }

        return uniqueSeq;
    }

    public void setUniqueSeq(String uniqueSeq) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("unique_seq", uniqueSeq);
        editor.apply();
    }

    public String getUniqueSeq() {
        return pref.getString("unique_seq", "");
    }

    /**
     * Read back through getChangeDomain, which uses the same change_trans_domain key.
     */
    public boolean setChangeTransDomain(boolean isUse) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("change_trans_domain", isUse);
        return editor.commit();
    }

    public boolean getChangeDomain() {
        return pref.getBoolean("change_trans_domain", false);
    }

    public boolean setUseDataFree(boolean dataFree) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("use_data_free", dataFree);
        return editor.commit();
    }
    public boolean isUseDataFree() {
        return pref.getBoolean("use_data_free", false);
    }

    public String getDomainInfo() {
        // Empty when no domain info has been saved.
        return pref.getString("domain_info", "");
    }

    public void setDomainInfo(String domain) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("domain_info", domain);
        editor.apply();
    }

    /**
     * Returns the default image URL when no logo URL has been saved.
     */
    public String getGateLogoUrl() { return pref.getString("gate_logo_url", "https://images.example/edu/customize/standard/mobile/logo@3x.png");}

    public void setGateLogoUrl(String url) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("gate_logo_url", url);
        editor.apply();
    }

    public void setCheckOneDayMotp(boolean use) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("use_check_one_day_motp", use);
        // Uses a synchronous commit, so the flag is stored before this method returns.
        editor.commit();
    }

    public boolean getCheckOneDayMotp() {
        return pref.getBoolean("use_check_one_day_motp", false);
    }

    public void setCheckAuthDevice(boolean use) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("use_check_auth_device", use);
        editor.apply();
    }

    public boolean getUseCheckAuthDevice() {
        return pref.getBoolean("use_check_auth_device", false);
    }

    public void setGoogleApiKey(String googleApiKey) {
        SharedPreferences.Editor editor = pref.edit();
        // Only the StoreUtil-encrypted form is stored, under enc_google.
        editor.putString("enc_google", StoreUtil.getInstance(context).encrypt(googleApiKey));
        editor.apply();
    }

    public String getGoogleApiKey() {
        // 값이 없을 경우 "" 만 리턴한다.
        String encKey = pref.getString("enc_google", "");
        // An empty stored value is returned as is, without calling decrypt.
        if("".equals(encKey)) {
            return encKey;
        } else {
            return StoreUtil.getInstance(context).decrypt(encKey);
        }
    }

    /**
     * 제휴사 id 입력 값 저장
     */
    public void setAffiliatedCode(String affiliatedCode) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("affiliated_code", affiliatedCode);
        editor.apply();
    }

    /**
     * 제휴사 id 입력 값 조회
     */
    public String getAffiliatedCode() {
        return pref.getString("affiliated_code", "");
    }

    /**
     * 제휴사 코드 사용 여부 저장
     */
    public void setAffiliatedCode(boolean isUse) {
        // This boolean overload of setAffiliatedCode stores the usage flag under its own key,
        // which isUseAffiliatedCode reads. It leaves the code string from the String overload
        // untouched.
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("is_use_affiliated_code", isUse);
        editor.apply();
    }

    /**
     * 제휴사 코드 사용 여부 조회
     */
    public boolean isUseAffiliatedCode() {
        return pref.getBoolean("is_use_affiliated_code", false);
    }

    /**
     * 관리함메모리체크 화면 노출 설정
     */
    public void setHideMemoryCheck(boolean isHide) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("hide_memory_check", isHide);
        editor.apply();
    }

    /**
     * 관리함메모리체크 화면 노출 설정
     */
    public boolean getHideMemoryCheck() {
        return pref.getBoolean("hide_memory_check", false);
    }

    /**
     * 아이디 규칙 노출 여부 저장
     */
    public void setIdRuleDisplayMobileYn(boolean isDisplay) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("id_rule_display", isDisplay);
        editor.apply();
    }

    /**
     * 아이디 규칙 노출 여부 조회
     */
    public boolean getIdRuleDisplayMobileYn() {
        return pref.getBoolean("id_rule_display", false);
    }

    /**
     * 회원가입 기능 사용 여부 저장
     */
    public void setMemberJoinDisplayYn(boolean isDisplay) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("member_join_display", isDisplay);
        editor.apply();
    }

    /**
     * 회원가입 기능 사용 여부 조회
     */
    public boolean getMemberJoinDisplayYn() {
        // The member-join feature reads as disabled until it is set.
        return pref.getBoolean("member_join_display", false);
    }

    /**
     * 로그인 배경 색상 저장
     */
    public void setBgColor(String color) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("bg_color", color);
        editor.apply();
    }

    /**
     * 로그인 배경 색상 조회
     */
    public String getBgColor() {
        // Empty when no background colour has been saved.
        return pref.getString("bg_color", "");
    }

}
