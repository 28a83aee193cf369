/*
 * Entry and login screen. onCreate reads the saved flags, drops repeated push extras, skips ahead
 * when already logged in from a push, and otherwise may refresh the html bundle before
 * showLoginScreen installs a fragment. Logins typed on the page (through PathClass), automatic
 * logins and fingerprint logins all go through DoLoginAction. Its answer leads either to
 * doLoginSuccess, which saves everything and calls goNextActivity, or to doLoginFail. scriptJson
 * and scriptUrlAction hold one pending page request and are cleared after it is answered. The
 * incoming intent's extras are copied into the next screen.
 */
package kr.co.CysaZo;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import kr.co.CysaZo.Base.BaseActivity;
import kr.co.CysaZo.Common.UrlAction;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.Fragment.ILoginFragment;
import kr.co.CysaZo.Fragment.InputSeqXmlFragment;
import kr.co.CysaZo.Fragment.LoginHtmlFragment;
import kr.co.CysaZo.Fragment.LoginScreenType;
import kr.co.CysaZo.Lib.FingerPrint;
import kr.co.CysaZo.Lib.FingerprintDialog;
import kr.co.CysaZo.hybridBridge.util.FileUtil;
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.ErrorResponse;
import kr.co.fensaza.network.FileAction;
import kr.co.fensaza.network.FileInfo;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.ListCallback;
import kr.co.fensaza.network.Response;

/**
 * 시작 화면이자 로그인 화면. 회사의 로그인 화면(HTML 페이지 또는 회사 번호 입력)을 띄우고, 로그인(Company URL 1)에
 * 성공하면 로그인 정보를 저장하고 홈(코드 101)으로 간다. 푸시와 SSO 로 들어온 값은 다음 화면으로 넘긴다.
 */
public class LoginActivity extends BaseActivity {
    public static final String MSG_EMPTY_ID = "아이디를 입력해 주세요.";
    public static final String MSG_EMPTY_PASSWORD = "비밀번호를 입력해 주세요.";
    public static final String MSG_LOGIN_FAIL = "아이디 또는 비밀번호가 일치하지 않습니다.";
    public static final String MSG_WRONG_COMPANY_SEQ = "기업고유번호가 잘못 입력되었습니다.\n다시 확인 후 입력해 주세요.";

    /**
     * Null until showLoginScreen or checkCompanySeq installs a fragment; setLoginFragment keeps it
     * in step with the visible fragment.
     */
    public ILoginFragment loginFragment;
    public PathClass pathClass = new PathClass();

    /**
     * Seeded from LoginPreference in onCreate, changed by the page through PathClass, and saved
     * with the login in doLoginSuccess.
     */
    public boolean isSaveId;
    public boolean isAutoLogin;
    public String affiliatedCode = "";
    /**
     * Kept by DoLoginAction so that doLoginSuccess can save the account that actually succeeded.
     */
    public String loginId = "";
    public String loginPassword = "";

    /** 로그인 결과를 기다리는 페이지의 요청(app://{json})과 그 UrlAction */
    public JSONObject scriptJson;
    /**
     * Set together with scriptJson in PathClass.doLogin and used only while scriptJson is
     * non-null.
     */
    public UrlAction scriptUrlAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A KILL_APP intent only closes this screen, before any login work starts.
        if (getIntent().getBooleanExtra("KILL_APP", false)) {
            finish();
            return;
        }

        LoginPreference preference = new LoginPreference(this);
        isSaveId = preference.isSaveId();
        isAutoLogin = preference.isAutoLogin();

        // 같은 푸시로 다시 들어오면 그 값은 버린다.
        String uniqueSeq = getIntent().getStringExtra("UNIQUE_SEQ");
        if (uniqueSeq != null) {
            // A repeated UNIQUE_SEQ replaces the intent with a bare one, which drops all its
            // extras (DEFINE_NOTIFY, sso and the rest), so the push is not handled twice; a new
            // value is stored for the next comparison.
            if (uniqueSeq.equals(preference.getUniqueSeq())) {
                setIntent(new Intent(this, getClass()));
            } else {
                preference.setUniqueSeq(uniqueSeq);
            }
        }

        // 로그인된 채로 푸시를 누르면 바로 다음 화면으로 간다.
        if (getCompany().isLogin() && getIntent().hasExtra("DEFINE_NOTIFY")) {
            // Leaves without showing a login screen; goNextActivity finishes this activity.
            goNextActivity();
            return;
        }

        // Both paths end in showLoginScreen, whether or not the download succeeds.
        if (getCompany().hasHtmlDownload()) {
            downloadHtml();
        } else {
            showLoginScreen();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes later reads in showLoginScreen and goNextActivity see the
        // newest extras.
        setIntent(intent);
        if (intent.getBooleanExtra("KILL_APP", false)) finish();
    }

    @Override
    public void onFirstResume() {
    }

    public PathClass getCratedJsClass() {
        return pathClass;
    }

    /**
     * 회사의 html 묶음 버전을 확인하고, 새 버전이면 patch_버전.zip 을 받아 html/ 에 푼다.
     * 확인이나 다운로드에 실패하면 가지고 있는 페이지로 로그인 화면을 띄운다.
     */
    public void downloadHtml() {
        new Call(getCompany().getHtmlDownloadUrl()).call(new Callback() {
            @Override
            public void onResponse(Call call, int responseCode, Response response) {
                if (!(response instanceof JsonResponse)) {
                    showLoginScreen();
                    return;
                }
                JsonResponse json = (JsonResponse) response;
                // Example: version "12" gives "patch_12.zip".
                final String zipName = "patch_" + json.getString("version") + ".zip";
                File appDir = new File(Environment.getDataDirectory() + "/data/" + getPackageName());
                // When the app folder exists and FileUtil finds this version's zip, the download
                // is skipped.
                if (appDir.exists() && FileUtil.checkFileExist(zipName, LoginActivity.this)) {
                    showLoginScreen();
                    return;
                }
                try {
                    File zipFile = FileUtil.initDownloadFile(LoginActivity.this, zipName);
                    new FileAction(1002).addFileList(new FileInfo(zipFile.getPath(), json.getString("url"))).execute(new ListCallback() {
                        @Override
                        public void onResponse(FileAction action, List<Response> responses) {
                            // Only one file is queued, so only the first response is checked.
                            if (!(responses.get(0) instanceof ErrorResponse)) {
                                try {
                                    FileUtil.unzipFile(LoginActivity.this, zipName);
                                    FileUtil.deleteZipFileOthers(LoginActivity.this, zipName);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // When unzipping fails, this version's zip is deleted.
                                    FileUtil.deleteZipFile(LoginActivity.this, zipName);
                                }
                            }
                            showLoginScreen();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    showLoginScreen();
                }
            }
        });
    }

    /**
     * 로그인 화면을 띄운다. XML 화면 회사는 회사 번호를 모르면 먼저 회사 번호를 묻는다.
     * 자동 로그인이면 저장된 아이디와 비밀번호로 바로 로그인한다.
     */
    public void showLoginScreen() {
        // Network callbacks can arrive after the activity has finished, so nothing is shown then.
        if (isFinishing()) return;

        LoginPreference preference = new LoginPreference(this);
        // A saved company number of 0 means it is unknown, so XML-layout companies ask for it
        // first.
        if (getCompany().getAppLoginScreenType() == LoginScreenType.XML_LAYOUT && preference.getCompanySeq() == 0) {
            setLoginFragment(new InputSeqXmlFragment());
        } else {
            setLoginFragment(new LoginHtmlFragment());
        }

        // SSO 로 다른 사용자가 오면 저장된 계정으로 로그인하지 않는다.
        String ssoUserId = getIntent().getBooleanExtra("sso", false) ? getIntent().getStringExtra("userId") : null;
        String userId = preference.getUserId();
        String password = preference.getPassword();
        // The saved account is used only when both values are present and no SSO user, or the same
        // SSO user, came in. Example: SSO user "kim" with saved "lee" shows the form with no
        // automatic login.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(password)
                && (TextUtils.isEmpty(ssoUserId) || ssoUserId.equals(userId))) {
            // Automatic login comes before the fingerprint prompt; with neither, the user types
            // the account.
            if (isAutoLogin) DoLoginAction(userId, password);
            else if (preference.isUseBiometric()) showFingerprintLogin(userId, password);
        }
    }

    /** 지문 로그인을 켠 사용자는 지문이 맞으면 저장된 계정으로 로그인하고, 아니면 비밀번호 칸으로 간다. */
    public void showFingerprintLogin(final String userId, final String password) {
        // Without Android M or fingerprint hardware this returns quietly and leaves the form as it
        // is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !new FingerPrint(this).isFingerHardware()) return;
        FingerprintDialog dialog = new FingerprintDialog(this);
        dialog.setListener(new FingerprintDialog.FingerprintListener() {
            @Override
            public void onSuccess() {
                DoLoginAction(userId, password);
            }

            @Override
            public void onFail() {
                loginFragment.focusUserPasswordField();
            }
        });
        dialog.show();
    }

    public void setLoginFragment(Fragment fragment) {
        loginFragment = (ILoginFragment) fragment;
        // commitAllowingStateLoss does not throw when the call comes from a network callback after
        // the state has been saved.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
    }

    /** 회사 번호 확인 결과 (InputSeqXmlFragment) */
    public void checkCompanySeq(boolean isSuccess) {
        if (isSuccess) {
            setLoginFragment(new LoginHtmlFragment());
        } else {
            // On a wrong number the input fragment stays in place, so the user can try again.
            new AlertDialog.Builder(this)
                    .setMessage(MSG_WRONG_COMPANY_SEQ)
                    .setPositiveButton(R.string.button_ok, null)
                    .show();
        }
    }

    public void openDial(String telUri) {
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(telUri)));
    }

    /** 로그인 요청: Company URL 1 에 uid, pw, cSeq 를 POST 한다. 답은 JSON 의 IsSuccess (YES). */
    public void DoLoginAction(String id, String pass) {
        loginId = id;
        loginPassword = pass;

        int companySeq = new LoginPreference(this).getCompanySeq();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", id);
        params.put("pw", pass);
        // A saved company number above 0 wins over the company's default. Example: saved 0 and
        // default 17 send "17".
        params.put("cSeq", String.valueOf(companySeq > 0 ? companySeq : getCompany().getSeq()));
        if (!TextUtils.isEmpty(affiliatedCode)) params.put("affiliatedCode", affiliatedCode);

        // The loading dialog is hidden first in the callback, whatever the answer is.
        ShowDialog(this, "", false);
        new Call(getCompany().getUrl(this, Company.eURL_LOGIN)).setMethod("POST").setParamMap(params).call(new Callback() {
            @Override
            public void onResponse(Call call, int responseCode, Response response) {
                HideDialog();
                if (response instanceof JsonResponse && "YES".equalsIgnoreCase(((JsonResponse) response).getString("IsSuccess"))) {
                    // The page gets its callback before the screen changes, and the request is
                    // cleared so it is answered only once.
                    if (scriptJson != null) scriptUrlAction.callAppSchemeCallback(scriptJson, true, loginId);
                    scriptJson = null;
                    doLoginSuccess(call, (JsonResponse) response);
                } else {
                    // A JSON answer that is not YES means wrong credentials; anything else is
                    // treated as a connection error.
                    doLoginFail(response instanceof JsonResponse ? MSG_LOGIN_FAIL : getString(R.string.message_conected_error));
                }
            }
        });
    }

    /** 로그인 성공: 회사와 로그인 정보, 답이 준 세션 쿠키를 저장하고 다음 화면으로 간다. */
    public void doLoginSuccess(Call call, JsonResponse response) {
        Company company = getCompany();
        LoginPreference preference = new LoginPreference(this);
        // The server's company number replaces the local one and is the value saved below.
        int companySeq = response.getInt("CompanySeq");

        company.setLoginSeq(companySeq);
        company.setLoginBoolean(true);
        company.resetDefaultHostUrlAfterLogin();
        if (!TextUtils.isEmpty(response.getString("CompanyDomain"))) preference.setDomainInfo(response.getString("CompanyDomain"));

        preference.setLoginInfo(loginId, companySeq, loginPassword, isAutoLogin, isSaveId);
        // Calls that later take the cookie from LoginPreference reuse this session.
        preference.saveCookie(call.getResponseCookies());
        // Both flags are true only when the answer says "Y", ignoring case; a missing field gives
        // false.
        preference.setCheckAuthDevice("Y".equalsIgnoreCase(response.getString("UseCheckAuthDevice")));
        preference.setCheckOneDayMotp("Y".equalsIgnoreCase(response.getString("UseCheckOneDayMotp")));
        company.initConfig(this);

        goNextActivity();
    }

    /** 로그인 실패: 페이지가 요청했으면 페이지의 오류 콜백으로, 아니면 알림창으로 알린다. */
    public void doLoginFail(String message) {
        // A page request is answered only through its callback; no alert is shown.
        if (scriptJson != null) {
            scriptUrlAction.callAppSchemeCallback(scriptJson, false, message);
            scriptJson = null;
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, null)
                .show();
        if (loginFragment != null) loginFragment.setPasswordText();
    }

    /**
     * 홈(101)으로 간다. SSO 로 과정이 지정되면 강의실(141)의 SSO 학습 페이지로 간다.
     * 들어온 값(TAB_INDEX, NEXT_URL, navigateurl 등)은 그대로 넘긴다.
     */
    public void goNextActivity() {
        Intent intent = getIntent();
        Intent next;
        // SSO with a processCd goes to the classroom screen with type userCourseRoom; both
        // branches copy every extra from the current intent.
        if (intent.getBooleanExtra("sso", false) && !TextUtils.isEmpty(intent.getStringExtra("processCd"))) {
            next = new Intent(this, getCompany().getNextActivity(Company.eACTIVITY_CLASSROOM));
            next.putExtras(intent);
            next.putExtra("type", "userCourseRoom");
        } else {
            next = new Intent(this, getCompany().getNextActivity(Company.eNEXT_ACTIVITY_LOGIN));
            next.putExtras(intent);
        }
        startActivity(next);
        // Finishing this screen keeps Back from returning to the login screen.
        finish();
    }

    /** 로그인 페이지의 app://{"type":"scriptbridge"} 요청을 받는 객체 (UrlAction) */
    public class PathClass {

        public void setLoginInfo(boolean isSaveId, boolean isAutoLogin) {
            LoginActivity.this.isSaveId = isSaveId;
            LoginActivity.this.isAutoLogin = isAutoLogin;
        }

        /** 아이디와 비밀번호가 비었으면 알리고 false */
        public boolean checkLogin(String id, String pwd, boolean isAutoLogin) {
            // isAutoLogin is updated even when the check fails.
            LoginActivity.this.isAutoLogin = isAutoLogin;
            if (TextUtils.isEmpty(id)) {
                ShowToast(MSG_EMPTY_ID);
                loginFragment.focusUserIdField();
                return false;
            }
            if (TextUtils.isEmpty(pwd)) {
                ShowToast(MSG_EMPTY_PASSWORD);
                loginFragment.focusUserPasswordField();
                return false;
            }
            return true;
        }

        /** 결과를 urlAction.callAppSchemeCallback 으로 페이지에 돌려준다. */
        public void doLogin(JSONObject json, String id, String pwd, UrlAction urlAction, String affiliatedCode) {
            // Stores the pending page request that DoLoginAction answers through
            // callAppSchemeCallback.
            scriptJson = json;
            scriptUrlAction = urlAction;
            doLogin(id, pwd, affiliatedCode);
        }

        public void doLogin(String id, String pwd, String affiliatedCode, int companySeq) {
            // The company number is saved first so that DoLoginAction sends it as cSeq.
            new LoginPreference(LoginActivity.this).setCompanySeq(companySeq);
            doLogin(id, pwd, affiliatedCode);
        }

        public void doLogin(String id, String pwd, String affiliatedCode) {
            // The code stays in the field for later logins too; an empty value is left out of the
            // request.
            LoginActivity.this.affiliatedCode = affiliatedCode;
            DoLoginAction(id, pwd);
        }
    }
}
