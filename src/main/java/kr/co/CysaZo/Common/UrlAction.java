/*
 * Routes each URL that a web view is about to load to a native action. CheckUrl tests the URL
 * against a long chain of schemes and host paths, tried in order. It returns true when it handled
 * the URL itself and false when the web view should load it. Init must run first, because it binds
 * the activity, web view and company object and builds the two player protocol helpers that
 * CheckUrl and CheckAction consult. State carried between calls includes the pending action name
 * read by CheckAction, the play-after action read by callAfterAction, the quick-study record
 * consumed by insertHistory and the upload manager consumed by uploadFIleSelect. Results for
 * web-page bridges go back to the page as javascript: URLs loaded into the same web view.
 */
package kr.co.CysaZo.Common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.vision.barcode.Barcode;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

import fensaza.activities.HtmlCourseActivity;
import fensaza.activities.data.HtmlCourseActivityIntentData;
import fensaza.activities.data.FensazaWebChromeClient;
import fensaza.data.SQLiteManager;
import fensaza.data.enumdata.StudyType;
import fensaza.data.enumdata.TabLocation;
import fensaza.domain.DomainAddress;
import fensaza.drm.download.DownloadCourseActivity;
import fensaza.drm.models.StudyIndexModel;
import fensaza.library.PlayAfterAction;
import fensaza.library.PlayerMessageUtility;
import fensaza.library.Utilities;
import fensaza.log.LogSendManager;
import fensaza.net.Network;
import kr.co.fensaza.hnmobileframework.ui.FloatingViewService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.CysaZo.Base.BaseActivity;
import kr.co.CysaZo.Base.PermissionCheckListener;
import kr.co.CysaZo.Base.TabWebviewActivity;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.GalleryActivity;
import kr.co.CysaZo.HLeaderShipActivity;
import kr.co.CysaZo.HomeActivity;
import kr.co.CysaZo.HtmlLanguageCourseActivity;
import kr.co.CysaZo.Lib.CheckOneDayMotp;
import kr.co.CysaZo.Lib.UploadManager;
import kr.co.CysaZo.LoginActivity;
import kr.co.CysaZo.ModalPostActivity;
import kr.co.CysaZo.R;
import kr.co.CysaZo.Stw.PlayerStw;
import kr.co.CysaZo.Stw.SangSangStw;
import kr.co.fensaza.hnmobileframework.network.HNProgressListener;
import kr.co.fensaza.hnmobileframework.qr.HNQRCodeActivity;
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.ErrorResponse;
import kr.co.fensaza.network.FileAction;
import kr.co.fensaza.network.FileInfo;
import kr.co.fensaza.network.ListCallback;
import kr.co.fensaza.network.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one activity and one web view. Init and setTabId fill the public fields, and
 * Clear drops the activity, company and protocol helpers again, so the instance needs a new Init
 * before further use.
 */
public class UrlAction {
    public BaseActivity m_Activity;
    public Company m_Company;
    public SangSangStw m_SangSangStw;
    public PlayerStw m_PlayerStw;
    /**
     * Tab this instance serves. Home-tab URLs get CheckHomeUrl before anything else, tab-switch
     * routes compare against it to choose between reloading in place and changing tab, and
     * insertHistory stores it with each history row.
     */
    public int m_TabId;
    public WebView m_Webview;
    /**
     * Pending action name. CheckUrl sets "refresh" after launching some study screens, and
     * CheckAction reads and clears it on its next call; it reloads the web view only for that
     * value.
     */
    public String m_ActionNm = "";
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * Created by openUploadChooser and kept until the picked file arrives in uploadFIleSelect,
     * which uses it once and then clears it.
     */
    private UploadManager uploadManager;
    /**
     * What to do when playback returns. The player protocol branches set it to REFRESH, and
     * callAfterAction consumes it.
     */
    private PlayAfterAction playAfterAction = PlayAfterAction.NONE;

    /**
     * Login bridge used by the dologin script command. It is set through setLoginAction, or taken
     * from the activity on the first dologin when the activity is a LoginActivity.
     */
    private LoginActivity.PathClass loginPathClass;

    /**
     * Download progress dialog. It is non-null only while a download dialog exists, which stops
     * showProgressDialog from stacking a second one.
     */
    private ProgressDialog progressDialog;

    public void setPlayAfterAction(PlayAfterAction playAfterAction) {
        this.playAfterAction = playAfterAction;
    }

	public void Init( BaseActivity a_Activity, WebView a_Webview )
	{
        // The stored user id is passed to both protocol helpers built below, so it is read before
        // they are created.
        LoginPreference loginPreference = new LoginPreference(a_Activity);

    	m_Activity = a_Activity;
    	m_Webview = a_Webview;
    	m_Company = a_Activity.getCompany();
        String userID = loginPreference.getUserId();
    	// [상상스퀘어 프로토콜]
    	m_SangSangStw = m_Company.getSangSangStw(a_Activity, a_Webview, userID);
    	m_PlayerStw = m_Company.getPlayerStw(a_Activity, a_Webview, userID);

        // Facebook sharing is set up only when the company enables it; otherwise callbackManager
        // and shareDialog stay null.
        if(m_Company.isUseFaceBook()){
            initFacebook();
        }
	}
    /**
     * Last quick-study record, loaded by CheckUrlWithQuickStudy just before it calls CheckUrl.
     * insertHistory uses its web view URL in place of the current page and then clears it, so it
     * applies to one history row at most.
     */
    private HashMap<String, String> lastStudyInfo = null;

    public void CheckAction(){
		String ActionNm = m_ActionNm;
		m_ActionNm = "";
		if(m_PlayerStw != null && m_PlayerStw.CheckAction()) return;
		if(m_SangSangStw != null && m_SangSangStw.CheckAction()) return;
		if("".equals(ActionNm)) return;
		if(m_Webview == null) return;
		if("refresh".equals(ActionNm)){
			m_Webview.reload();
		}
    }

    /**
     * Returns true when the URL was handled natively and false when the web view should load it.
     * Most tests use the lower-cased copy in url, but the original a_Url is passed onward so query
     * values keep their case. Branches run top to bottom and the first match wins, so a URL that
     * fits two tests takes the earlier one.
     */
    public boolean CheckUrl(String a_Url){
        String url = a_Url.toLowerCase();

        if(!a_Url.startsWith("http") && !a_Url.startsWith("app://")) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("activity", "UrlAction");
            data.put("scheme", a_Url.substring(0, a_Url.indexOf("://")+3));
            data.put("url", a_Url);
            LogSendManager.sendLog(m_Activity, "_DEBUG_", "스킴_기능호출", "B2B_Schemes", data);
        }

        if(m_TabId == Company.eTAB_HOME){
            if(CheckHomeUrl(a_Url)) return true;
        }

    	if(m_SangSangStw != null){
    		// A URL matching either player protocol stops the floating view service, records the
    		// URL in study history and marks the page for refresh after playback.
    		if(m_SangSangStw.HasSangSangProtocol(a_Url)) {
                m_Activity.stopService(new Intent(m_Activity, FloatingViewService.class));
                insertHistory(a_Url, StudyType.MICRO);
                playAfterAction = PlayAfterAction.REFRESH;
                // Of the two player branches, only this one also sets the pending action, so
                // CheckAction reloads the page on its next call; the regular player branch relies
                // on callAfterAction alone.
                m_ActionNm = "refresh";
				return true;
			}
    	}
        if(m_PlayerStw != null){
            if(m_PlayerStw.HasProtocol(a_Url)){
                m_Activity.stopService(new Intent(m_Activity, FloatingViewService.class));
                insertHistory(a_Url, StudyType.REGULAR);
                playAfterAction = PlayAfterAction.REFRESH;
                return true;
            }
        }
        if(!url.startsWith("modal://") && CheckDocumentFile(a_Url)){
            ShowDocumentFile(a_Url);
            return true;
        }
        if (url.startsWith("modal://")) {
            // The test runs on the lower-cased URL, so a localFileUrl parameter written in any
            // case selects the local file screen.
            if(url.contains("localfileurl=")) {
                openLocalFile(a_Url);
                return true;
            } else {
                openModal(a_Url);
                return true;
            }

        } else if (url.startsWith("modalpost://")) {

            openModalPost(a_Url);
            return true;
        } else if (url.startsWith("closemodal://")) {

            // Returns a value to the activity that opened this one. A function parameter takes
            // precedence over a callback, and with neither the activity simply finishes without
            // setting a result.
            Uri uri = Uri.parse(a_Url);

            if (uri.getQueryParameter("function") != null) {
                String function = uri.getQueryParameter("function");

                // The activity's own launch intent is reused as the result intent, so the extras
                // it was started with travel back along with the new one.
                Intent intent = m_Activity.getIntent();
                intent.putExtra("function", function);
                m_Activity.setResult(m_Activity.RESULT_OK, intent);
                m_Activity.finish();

            } else if(uri.getQueryParameter("callback") != null){
                String callback = uri.getQueryParameter("callback");


                try {
                    // The callback is URL-decoded before it is handed back; if decoding fails, the
                    // raw value is used.
                    callback = URLDecoder.decode(callback, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Intent intent = m_Activity.getIntent();
                intent.putExtra("callback", callback);
                m_Activity.setResult(m_Activity.RESULT_OK, intent);
                m_Activity.finish();
            } else {
                m_Activity.finish();
            }

            return true;
        }
        else if(a_Url.contains("htmlplay://")){
            Uri uri = Uri.parse(a_Url);
            insertHistory(a_Url, StudyType.REGULAR);
            LoginPreference loginPreference = new LoginPreference(m_Activity);
            String userName = loginPreference.getUserId();

            HtmlCourseActivityIntentData data = new HtmlCourseActivityIntentData();

            data.setUserID(userName);
            data.setWebChromeClient(new FensazaWebChromeClient());
            data.setLoadURL(a_Url.replace("htmlplay://", ""));
            data.setOsha_yn(TextUtils.isEmpty(uri.getQueryParameter("osha_yn")) ? "N" : uri.getQueryParameter("osha_yn"));

            Intent intent = new Intent(m_Activity, HtmlCourseActivity.class);
            intent.putExtra("data", data);
            // Set before launch so that CheckAction reloads this page when the user comes back.
            m_ActionNm = "refresh";
            startActivityWithMotp(intent, a_Url);
            return true;
        }
        else if((url.contains("lesson.learning.example/lstudyloadingcheck.aspx")
                || url.contains("glesson.learning.example/lstudyloadingcheck.aspx")) && !url.contains("/study/htools/")){

            // Lesson-loading URLs on the two lesson hosts open in the language course screen,
            // except those under /study/htools/, which fall through.
            insertHistory(a_Url, StudyType.REGULAR);
            Uri uri = Uri.parse(a_Url);
            String contentsType = uri.getQueryParameter("contentsType");

            // The scheme is stripped before the URL is passed on, so the course screen receives
            // host and path only, for example "host/a.aspx?x=1".
            a_Url = a_Url.replace("http://", "");
            a_Url = a_Url.replace("https://", "");

            Intent intent = new Intent(m_Activity, HtmlLanguageCourseActivity.class);
            intent.putExtra("url", a_Url);
            intent.putExtra("orientation", contentsType);
            // SINGLE_TOP reuses a course screen already on top of the stack instead of stacking a
            // second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            m_ActionNm = "refresh";
            m_Activity.startActivity(intent);

            return true;
        }
        else if (url.contains("finish://")||url.contains("close://")) {
            // With a reloadUrl parameter, its value goes back to the caller as a result extra
            // before finishing; otherwise the activity finishes without a result.
            if(url.contains("reloadurl=")){
                Uri uri = Uri.parse(a_Url);
                String reloadUrl = uri.getQueryParameter("reloadUrl");
                Intent intent = new Intent();
                intent.putExtra("_intent_key_reload_url_", reloadUrl);
                m_Activity.setResult(Activity.RESULT_OK, intent);
            }
            m_Activity.finish();
            return true;
        }
        else if(url.contains("webtoon://")){
            m_Company.setStartActivity(m_Activity, Company.eACTIVITY_WEBTOON, String.format("webtoonUrl=%s" , URLEncoder.encode(a_Url.replace("webtoon://", ""))), false, 
				Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            return true;
        }
        else if (url.contains("/home/home") || (m_Company.getDefaultHostUrl(m_Activity)+"/home").equalsIgnoreCase(url)) {
            // Returning false on the home tab lets the web view load the home page itself instead
            // of switching to the tab it is already on.
            if(Company.eTAB_HOME == m_TabId) return false;

            m_Company.onChangeTab(m_Activity, Company.eTAB_HOME, m_TabId );

            return true;
        }
        else if (url.contains("downloadcenter://")) {
            m_Company.onChangeTab(m_Activity,Company.eTAB_DOWNLOAD_CENTER,m_TabId);
            return true;
        }
        else if (url.contains("/more/more.aspx")){
            m_Company.onChangeTab(m_Activity, Company.eTAB_MORE, m_TabId );
            return true;
        }
        else if(url.contains("more://")){
            m_Company.setStartActivity(m_Activity, Company.eACTIVITY_MORE, String.format("SHOW_HEADER=Y&SHOW_TAB=Y&TAB_NUMBER=%d", Company.eTAB_MORE), false, 0);
            return true;
        }
        else if (url.indexOf("historyback://") == 0 || url.indexOf("back://")==0) {
            // Goes back in page history when it can. Otherwise any activity other than
            // HomeActivity finishes, and the web view clears its history and loads the company's
            // home page.
            if( m_Webview.canGoBack()){
                m_Webview.goBack();
            }else {
                if(m_Activity.getClass() != HomeActivity.class) m_Activity.finish();
                m_Webview.clearHistory();
                m_Webview.loadUrl(m_Company.getDefaultHostUrl(m_Activity)+"/home");
            }
            return true;
        }
        else if(url.contains("/hstory/detail")){
            m_Company.setStartActivity(m_Activity, Company.eACTIVITY_HSTORY, String.format("SHOW_HEADER=N&SHOW_TAB=N&TAB_NUMBER=%d&LOAD_URL=%s", Company.eTAB_HSTORY,
				URLEncoder.encode(a_Url)), false, 0);
            return true;
        }
        else if(url.startsWith("load://")){
            m_Webview.goBack();
            m_Webview.loadUrl(a_Url.substring("load://".length()) );
            return true;
        }
        else if(url.indexOf("jscall://callphotoview") > -1) {
            // Storage permission is checked first. When it is missing, a dialog asks for it before
            // the gallery can open; when it is granted, the gallery opens at once.
            if ( m_Activity instanceof BaseActivity) {
                String[] permission = Utilities.getDownloadPermission();
                if (!m_Activity.isPermissionGrantedAlready(permission)) {
                    showGalleryPermissionDialog(permission, a_Url);
                } else {
                    openGallery(a_Url);
                }
            }
            return true;
        }
        else if(url.indexOf("logout://") > -1) {
            DoLogout();
            return true;
        }
        else if(url.indexOf("coaching.learning.example/app/mypage/")>-1){

            // CLEAR_TOP removes any activities above an existing HLeaderShipActivity, so the user
            // lands on that instance.
            Intent intent = new Intent(m_Activity, HLeaderShipActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            m_Activity.startActivity(intent);

            return true;
        }
        else if(handleAppScheme(a_Url)){
            return true;
        }
        else if(a_Url.contains("tel:0200000000")) {
            Intent iCall = new Intent("android.intent.action.DIAL");
            iCall.setData(Uri.parse("tel:0200000000"));
            m_Activity.startActivity(iCall);
            return true;
        }
        else if(a_Url.startsWith("tel:")) {
            Intent iCall = new Intent("android.intent.action.DIAL");
            iCall.setData(Uri.parse(a_Url));
            m_Activity.startActivity(iCall);
            return true;
        }
        else if(CheckMp4File(url) || CheckM3U8File(url)){
            Intent intent = new Intent (Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(a_Url), "video/*");
            m_Activity.startActivity(intent);
            return true;
        }

        else if(url.startsWith("more-password://")) {
            m_Company.setStartActivity(m_Activity, Company.eACTIVITY_PASSWORD, String.format("SHOW_HEADER=Y&SHOW_TAB=N&TAB_NUMBER=%d", Company.eTAB_PASSWORD), false, 0);
            return true;
        }
		else if(a_Url.startsWith("membermodify://")) {
            m_Company.setStartActivity(m_Activity, Company.eACTIVITY_MEMBERINFO, String.format("SHOW_HEADER=Y&SHOW_TAB=Y&TAB_NUMBER=%d", Company.eTAB_MEMBERINFO), false, 0);
            return true;
        }
        else if(a_Url.startsWith("downloadfile://") || url.contains("download.aspx")) {
            if ( m_Activity instanceof BaseActivity) {
                String[] permission = Utilities.getDownloadPermission();
                if (!m_Activity.isPermissionGrantedAlready(permission)) {
                    showStoragePermissionDialog(permission, a_Url);
                } else {
                    downloadFile(a_Url);
                }
            }
            return true;
        }
        else if(a_Url.startsWith("qrcoderead://")) {
            if ( m_Activity instanceof BaseActivity) {
                String[] permission = new String[]{
                        Manifest.permission.CAMERA
                };
                // Without camera permission, a dialog requests it and opens the scanner only on
                // grant; with permission, the scanner opens at once.
                if (!m_Activity.isPermissionGrantedAlready(permission)) {
                    showCameraPermissionDialog(permission);
                } else {
                    openQrCodeActivity();
                }
            }
            return true;
        }

        else if (a_Url.startsWith("uploadfile://")) {
            if ( m_Activity instanceof BaseActivity) {
                String[] permission = Utilities.getDownloadPermission();
                // The upload chooser needs the same storage permission as downloads; without it, a
                // dialog asks first.
                if (!m_Activity.isPermissionGrantedAlready(permission)) {
                    showUploadPermissionDialog(permission, a_Url);
                } else {
                    openUploadChooser(a_Url);
                }
            }

            return true;
        }

        else if(url.startsWith("intent:")) {
            Intent intent = null;
            Intent asanIntent = null;

            HashMap<String, String> dataMap = new HashMap<>();
            dataMap.put("schemeUrl", url);

            try {
                // The intent: URI is parsed into an Intent. BROWSABLE is added and component and
                // selector are cleared, so the target is chosen by action, data and package rather
                // than by an explicit class.
                intent = Intent.parseUri(a_Url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);

                // this package is launched through its own view scheme
                if("com.fensaza.asanedufire".equals(intent.getPackage())){
                    // The data string is rewritten so its scheme is followed by "//", and this
                    // plain view intent is started in place of the parsed one.
                    asanIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getDataString().replace("hunetvr:sso", "hunetvr://sso")));
                }

                dataMap.put("schemeUri", intent.getDataString());

                if(intent != null) {
                    // NEW_TASK starts the external app in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if("com.fensaza.asanedufire".equals(intent.getPackage())){
                        m_Activity.startActivity(asanIntent);
                    }else
                    m_Activity.startActivity(intent);

                    LogSendManager.sendLog(m_Activity, "_DEBUG_", "외부앱으로_이동", "B2B_GoToApp", dataMap);

                    return true;
                }
                return false;
            }catch (URISyntaxException e){
                e.printStackTrace();
                Toast.makeText(m_Activity.getApplicationContext(), "실행 구문이 잘못되었습니다.", Toast.LENGTH_SHORT).show();
                dataMap.put("message", "실행 구문이 잘못되었습니다.");
                LogSendManager.sendLog(m_Activity, "_WARN_", "앱이동실패", "B2B_WarnGoToApp", e, dataMap);
            }
            catch(ActivityNotFoundException e){
                // When no activity handles the intent, openApp tries the package's launcher and
                // then the install fallbacks. The toast appears only when openApp reports false,
                // and this branch still reports the URL as handled.
                e.printStackTrace();
                if(intent != null) {
                    if(!openApp(m_Activity, intent, dataMap)){
                        Toast.makeText(m_Activity.getApplicationContext(), "사용 가능한 앱을 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    dataMap.put("message", "intentNULL");
                    LogSendManager.sendLog(m_Activity, "_WARN_", "앱이동실패", "B2B_WarnGoToApp", e, dataMap);
                }
                return true;
            }
            catch(Exception e){
                // Any other failure is logged and returns false, leaving the URL to the web view.
                e.printStackTrace();
                LogSendManager.sendLog(m_Activity, "_WARN_", "앱이동실패", "B2B_WarnGoToApp", e, dataMap);
                return false;
            }
        }
        else if(url.startsWith("http://play.google.com/store/apps/details?id=") || url.startsWith("https://play.google.com/store/apps/details?id=") || url.startsWith("market://details?id=")){

            HashMap<String, String> dataMap = new HashMap<>();
            dataMap.put("schemeUrl", url);

            try{
                Uri uri = Uri.parse(a_Url);
                dataMap.put("schemeUri", uri.toString());
                String id = uri.getQueryParameter("id");

                if (id != null && !id.equals("")) {
                    m_Activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                    LogSendManager.sendLog(m_Activity, "_DEBUG_", "마켓이동", "B2B_GoToStore", dataMap);
                } else {
                    LogSendManager.sendLog(m_Activity, "_WARN_", "마켓이동_package정보없음", "B2B_WarnGoToStore", dataMap);
                }
            }catch (Exception e) {
                e.printStackTrace();
                LogSendManager.sendLog(m_Activity, "_WARN_", "마켓이동_실패", "B2B_WarnGoToStore", e, dataMap);

            }
            return true;
        }

        else if(url.startsWith("calltourmaker:")) {
            try{
                // The tour screen is looked up by name, so its module may be absent;
                // ClassNotFoundException then shows a toast instead of crashing. The raw entry URL
                // and the host URL go along as extras, and the result returns under the tour
                // refresh request code.
                Class<?> cls = Class.forName("kr.co.fensaza.tourmaker.activity.TourMakeActivity");
                Intent intent = new Intent(m_Activity, cls);
                intent.putExtra("_tour_entry_param", a_Url);
                intent.putExtra("_tour_host_url", m_Company.getDefaultHostUrl(m_Activity));
                m_Activity.startActivityForResult(intent, Company.eREQUEST_CODE_FOR_TOUR_REFRESH);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(m_Activity, R.string.scheme_no_module_info, Toast.LENGTH_SHORT).show();
                LogSendManager.sendLog( m_Activity, "_WARN_", "TourMaker요청_모듈없음",
                        "B2B_EXCEPTION_WarnActivityNotFound", e, url);
            }

            return true;
        }
        else if(url.startsWith("kakaotalkshare://")){
//kakaotalkshare://?&title=&thumb=&desc=&link=&linkinstall=&linktype=(0으로설정시 web과 앱모두 동일주소로 연결 1로 설정시 web 과 app 따로설정)&linktitle=
            String[] array = a_Url.substring("kakaotalkshare://".length()).replace("kakaotalkshare://?","").split("&");

            String title = getParamValue("title=", array);
            String thumb = getParamValue("thumb=", array);
            String desc = getParamValue("desc=", array);
            String link = getParamValue("link=" ,array);
            String linkTitle = getParamValue("linktitle=" ,array);
            String linkInstall = getParamValue("linkinstall=", array);
            String linkWeb = getParamValue("linkweb=",array);
            String linkType = getParamValue("linktype=",array);
            try {

                // Each value is URL-decoded. The optional desc, linkinstall and linktype fall back
                // to "", "" and "0", and the thumbnail URL is forced to http.
                title = URLDecoder.decode(title, "UTF-8");
                thumb = URLDecoder.decode(thumb, "UTF-8");
                thumb = thumb.replace("https://", "http://");
                desc = TextUtils.isEmpty(desc) ? "" : URLDecoder.decode(desc, "UTF-8");
                link = URLDecoder.decode(link, "UTF-8");
                linkTitle = URLDecoder.decode(linkTitle, "UTF-8");
                linkInstall = TextUtils.isEmpty(linkInstall) ? "" : URLDecoder.decode(linkInstall, "UTF-8");

                if (!TextUtils.isEmpty(linkWeb)) {
                    linkWeb = URLDecoder.decode(linkWeb, "UTF-8");
                }

                linkType = TextUtils.isEmpty(linkType) ? "0" : URLDecoder.decode(linkType, "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Without an install link, a fixed download page built from the company sequence
            // number is used.
            if ( TextUtils.isEmpty(linkInstall) ) {
                linkInstall = "http://portal.learning.example/areas/"+m_Company.getSeq()+"/down.html";
            }

            if ( TextUtils.isEmpty(linkWeb) ) {
            }

            // [STAGING] 플래그 삽입
            if (!DomainAddress.isRealServer())
            {
                if (!link.startsWith("http://test") && !link.startsWith("https://test"))
                {
                    link = link.replace("http://", "http://test").replace("https://", "https://test");
                    title = "[STAGING]" + title;
                }
            }
            if (TextUtils.isEmpty(thumb) && thumb.contains("http://")) {
                thumb = thumb.replace("http://", "https://");
            }
            ContentObject content = null;
            LinkObject.Builder builder = LinkObject.newBuilder();
            // linktype "1" opens the content as a web page on web and mobile. Any other value
            // passes the link as Android and iOS execution parameters.
            if("1".equals(linkType)) {
                builder.setWebUrl(link).setMobileWebUrl(link);
            }
            else {
                builder.setWebUrl(link).setAndroidExecutionParams(link).setIosExecutionParams(link);
            }
            content = ContentObject.newBuilder(title, thumb,
                    builder.build())
                    .setImageHeight(450)
                    .setImageWidth(800)
                    .setDescrption(desc)
                    .build();

            // The feed always carries an install button first, then a second button labelled with
            // linkTitle or a default label that points at the link in the same web-or-app form as
            // the content.
            FeedTemplate.Builder feedBuilder = FeedTemplate.newBuilder(content)
                    .addButton(new ButtonObject("앱설치하기",
                    LinkObject.newBuilder().setWebUrl(linkInstall).setMobileWebUrl(linkInstall).
                    build()));

            if("1".equals(linkType)) {
                feedBuilder.addButton(new ButtonObject((TextUtils.isEmpty(linkTitle)) ? "앱에서보기" : linkTitle,
                        LinkObject.newBuilder().setWebUrl(link).setMobileWebUrl(link).
                                build()));
            }
            else {
                feedBuilder.addButton(new ButtonObject((TextUtils.isEmpty(linkTitle)) ? "앱에서보기" : linkTitle,
                        LinkObject.newBuilder().setAndroidExecutionParams(link).
                                setIosExecutionParams(link).
                                build()));
            }
            FeedTemplate params = feedBuilder.build();

            // Send failures are logged locally and to the log server with the error code and
            // message; success does nothing.
            KakaoLinkService.getInstance().sendDefault(m_Activity, params, new ResponseCallback<KakaoLinkResponse>() {
                @Override
                public void onFailure(ErrorResult errorResult) {
                    Log.e("KakaoLink", errorResult.toString());
                    HashMap<String, String> datas = new HashMap<>();
                    datas.put("activity", "UrlAction");
                    datas.put("service", "kakaotalk");
                    datas.put("error", String.valueOf(errorResult.getErrorCode()));
                    datas.put("errormessage", errorResult.toString());
                    LogSendManager.sendLog(m_Activity, "_WARN_", "SNS 공유 실패", "B2B_SNS_WarnShareFailed", datas);
                }

                @Override
                public void onSuccess(KakaoLinkResponse result) {
                }
            });
            return true;
        }
        else if(url.startsWith("facebookshare://")) {
            //facebookshare://?linkweb=
            Uri uri = Uri.parse(a_Url);
            String linkWeb = null;
            // linkweb is found case-insensitively by scanning the parameter names; its value is
            // decoded and shared as link content through the dialog created by initFacebook during
            // Init.
            for (String key : uri.getQueryParameterNames()) {
                if (key.equalsIgnoreCase("linkweb")) linkWeb = uri.getQueryParameter(key);
            }

            try {
                linkWeb = URLDecoder.decode(linkWeb, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            shareFacebook(linkWeb);

            return true;
        }
        else if(url.startsWith("clipboard://")){
            String str = a_Url.substring("clipboard://".length());
            try {
                str = URLDecoder.decode(str, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            ClipboardManager clipboard = (ClipboardManager)m_Activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("message",str);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(m_Activity, R.string.toast_copy_to_clipboard, Toast.LENGTH_SHORT).show();
            return true;

        }
        else if(url.startsWith("hunetshare://")){
            try {
                // The share message is the product name, a newline, then a gate URL on the same
                // host that carries goodsId, the re-encoded linkUrl and the company's app code.
                // showShareDialog presents it.
                Uri uri = Uri.parse(a_Url);
                String scheme = uri.getScheme();
                String host = uri.getHost();
                String goodsId = uri.getQueryParameter("goodsId");
                String goodsNm = uri.getQueryParameter("goodsNm");
                String linkUrl = uri.getQueryParameter("linkUrl");
                linkUrl = URLEncoder.encode(linkUrl, "utf-8");
                String msg = String.format("%s\nhttps://%s/Mobile/AppGate?goodsId=%s&linkUrl=%s&appCode=%s", goodsNm, host, goodsId, linkUrl, m_Activity.getCompany().getAppCode());
                m_Activity.showShareDialog(msg);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return true;
        }
        else if(url.startsWith("app://")) {
            JSONObject json = null;
            try {
                String appSchemeParam = URLDecoder.decode(a_Url.replace("app://", ""), "utf-8");
                json = new JSONObject(appSchemeParam);
                if(json.has("type") && TextUtils.equals(json.getString("type"),"scriptbridge")){

                    handleScriptBridge(json);


                }
            } catch (JSONException e) {
                e.printStackTrace();
                if(json != null){
                    callAppSchemeCallback(json, false, e.getMessage());
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                if(json != null){
                    callAppSchemeCallback(json, false, e.getMessage());
                }
            }

            return true;
        }
        else if(url.startsWith("startdetecting://")){
            // The sensor routes act only when the activity is a TabWebviewActivity; other
            // activities ignore them but still consume the URL.
            if(m_Activity instanceof TabWebviewActivity){
                ((TabWebviewActivity)m_Activity).initSensor();
            }
            return true;
        }
        else if(url.startsWith("stopdetecting://")){
            if(m_Activity instanceof TabWebviewActivity){
                ((TabWebviewActivity)m_Activity).stopSensor();
            }
            return true;
        }
        else if(url.startsWith("initdetect://")){
            // If the device has no linear acceleration sensor, the page's stop-popup function is
            // called; the sensor is stopped in every case.
            SensorManager sensorManager = (SensorManager) m_Activity.getSystemService(Context.SENSOR_SERVICE);
            Sensor occSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
            if(occSensor == null){
                m_Webview.loadUrl("javascript:fnOshaStopPop();");
            }

            if(m_Activity instanceof TabWebviewActivity){
                ((TabWebviewActivity)m_Activity).stopSensor();
            }
            return true;
        } else if (url.startsWith("customapp2app://")) {
            return app2appScheme(a_Url);
        }

    	return false;
    }

    public boolean app2appScheme(String url) {
        return false;
    }

    public boolean etestScheme(String scheme) {
        return false;
    }

    public void showStoragePermissionDialog(final String[] permission, final String url){
        // Explains the storage request before the system prompt appears. The listener object
        // receives this instance, the permission list and the URL.
        new AlertDialog.Builder(new ContextThemeWrapper(m_Activity, android.R.style.Theme_Material_Light_Dialog_Alert)).setTitle(R.string.dialog_permission_title).setMessage(R.string.dialog_permission_storage_info).setPositiveButton(R.string.dialog_permission_ok_button, new DownloadPermissionClickListener(this, permission, url)).show();
    }
    private void showGalleryPermissionDialog(final String[] permission, final String url){
        // Same flow as the storage dialog, but with the gallery message and a listener bound to
        // the gallery request.
        new AlertDialog.Builder(new ContextThemeWrapper(m_Activity, android.R.style.Theme_Material_Light_Dialog_Alert)).setTitle(R.string.dialog_permission_title).setMessage(R.string.dialog_permission_storage_gallery_alert).setPositiveButton(R.string.dialog_permission_ok_button, new GalleryPermissionClickListener(this, permission, url)).show();
    }

    private void showUploadPermissionDialog(final String[] permission, final String url){
        // Upload uses the gallery storage message with a listener bound to the upload URL.
        new AlertDialog.Builder(new ContextThemeWrapper(m_Activity, android.R.style.Theme_Material_Light_Dialog_Alert)).setTitle(R.string.dialog_permission_title).setMessage(R.string.dialog_permission_storage_gallery_alert).setPositiveButton(R.string.dialog_permission_ok_button, new UploadPermissionClickListener(this, permission, url)).show();
    }

    private void showCameraPermissionDialog(final String[] permission){
        // On OK it requests camera permission and opens the QR scanner only after a grant; a
        // denial does nothing.
        new AlertDialog.Builder(new ContextThemeWrapper(m_Activity, android.R.style.Theme_Material_Light_Dialog_Alert)).setTitle(R.string.dialog_permission_title).setMessage(R.string.dialog_permission_camera_qr_alert).setPositiveButton(R.string.dialog_permission_ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_Activity.requestPermissionToGrant( permission, new PermissionCheckListener() {
                    @Override
                    public void onPermissionGranted() {
                        openQrCodeActivity();
                    }

                    @Override
                    public void onPermissionDenied() {
                    }
                } );

            }
        }).show();
    }

    public void DoLogout() {
        // Auto-login and the company's login flag are cleared before the login screen starts, so
        // it does not sign in again automatically. CLEAR_TOP and finish then drop the current
        // screen.
        LoginPreference loginPreference = new LoginPreference(m_Activity);
        loginPreference.setAutoLogin(false);
        m_Company.setLoginBoolean(false);

        Intent intent = new Intent(m_Activity, m_Company.getNextActivity(Company.eACTIVITY_LOGIN));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        m_Activity.startActivity(intent);
        m_Activity.finish();
    }

    private void openGallery(String url){
        Uri uri = Uri.parse(url);
        // count defaults to 4 and pathFolderType to "Community"; the picked images come back under
        // the gallery request code.
        int maxUploadCount = uri.getQueryParameter("count") == null ? 4 : Integer.parseInt(uri.getQueryParameter("count"));
        String pathFolderType = uri.getQueryParameter("pathFolderType") ==null ? "Community" : uri.getQueryParameter("pathFolderType");

        Intent intent = new Intent(m_Activity, GalleryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("max_upload_count", maxUploadCount);
        intent.putExtra("path", pathFolderType);
        m_Activity.startActivityForResult(intent ,Company.eACTIVITY_RESULT_GALLERY_IMG);

    }
    private void openQrCodeActivity(){
        Intent intent = new Intent(m_Activity, HNQRCodeActivity.class);
        // onActivityResult matches request code 4097 to route the scan result to onQrCodeResult,
        // so both places must change together.
        m_Activity.startActivityForResult(intent, 4097);
    }

    private void openUploadChooser(String url){
        Uri uri = Uri.parse(url);
        String type = uri.getQueryParameter("type");
        String fileType = uri.getQueryParameter("fileType");
        String callback = uri.getQueryParameter("callback");

        String [] mimeTypes = null;
        // Lower-casing only non-empty values keeps a null fileType from throwing; null then
        // matches no branch below.
        fileType = TextUtils.isEmpty(fileType) ? fileType : fileType.toLowerCase();
        // fileType picks the mime types: img gives images, mov gives videos, pdf gives office
        // documents and plain text, and all gives both. Any other value, including none, opens no
        // picker, though the upload manager is still replaced.
        if("img".equals(fileType)){
            mimeTypes = new String[]{"image/*"};

        }else if("mov".equals(fileType)){
            mimeTypes = new String[]{"video/*"};

        }else if("pdf".equals(fileType)){
            mimeTypes = new String[]{
                    "application/pdf",
                    "application/msword",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    "application/vnd.ms-powerpoint",
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                    "application/vnd.ms-excel",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                    "text/plain"
            };
        }else if("all".equals(fileType)){
            mimeTypes = new String[]{
                    "application/pdf",
                    "application/msword",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    "application/vnd.ms-powerpoint",
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                    "application/vnd.ms-excel",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                    "text/plain",
                    "image/*",
                    "video/*"
            };
        }

        uploadManager = new UploadManager(m_Activity, type, callback, uri);

        if(mimeTypes != null){
            Intent intent;

            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            m_Activity.startActivityForResult(intent, Company.eACTIVITY_RESULT_FILE);
        }
    }

    private void openLocalFile(final String url){
        Uri uri = Uri.parse(url);
        String encodedURL = uri.getQueryParameter("localFileUrl");
        try {
            if (URLDecoder.decode(encodedURL, "utf-8").equals(encodedURL) || encodedURL.contains("//")) {
                encodedURL = URLEncoder.encode(encodedURL, "utf-8");
            }
            // Local files are always opened with refresh requested, so the caller gets the
            // page-refresh result when the modal closes.
            openLocalFileActivity(encodedURL, "Y");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void openLocalFileActivity(String encodedURL, String refreshYn) {
        HashMap<String,String> extra = new HashMap<>();
        extra.put("LOAD_URL",encodedURL );

        // refreshYn "y" in any case starts the local modal for a result under the page-refresh
        // request code; other values start it without a result.
        if(refreshYn.toLowerCase().equals("y")) {
            m_Company.setStartActivityForResult(m_Activity ,Company.eACTIVITY_LOCAL_MODAL, extra,false,0
                    ,Company.eREQUEST_CODE_FOR_PAGE_REFRESH);
        }
        else {
            m_Company.setStartActivity(m_Activity ,Company.eACTIVITY_LOCAL_MODAL, extra,false,0);
        }
    }

    private void openModal(String url){
        try{
            Uri uri = Uri.parse(url);
            String encodedURL = uri.getQueryParameter("url");
            if (URLDecoder.decode(encodedURL,"utf-8").equals(encodedURL) || encodedURL.contains("//")) {
                encodedURL = URLEncoder.encode(encodedURL,"utf-8");
            }

            // title defaults to "". The header shows whenever a title exists, and otherwise only
            // when header=y.
            String title = TextUtils.isEmpty(uri.getQueryParameter("title")) ? "" : uri.getQueryParameter("title");
            String refreshYn = TextUtils.isEmpty(uri.getQueryParameter("refreshYn")) ? "" : uri.getQueryParameter("refreshYn");
            boolean showHeader = TextUtils.isEmpty(title) ? "y".equalsIgnoreCase(uri.getQueryParameter("header")) : !TextUtils.isEmpty(title);

            // URLs for the reader host go through the network check first; any exception is
            // printed and nothing opens.
            if(encodedURL.contains("reader.learning.example")) {
                checkNetworkState(encodedURL, showHeader, title, refreshYn);
            } else {
                goModalActivity(encodedURL, showHeader, title, refreshYn);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void openModalPost(String url){

        Intent i = new Intent(m_Activity, ModalPostActivity.class);
        i.putExtra("url", url);

        m_Activity.startActivity(i);

    }

    public void checkNetworkState(final String encodedURL, final boolean showHeader, final String title, final String refreshYn) {
        int networkSettings = PlayerMessageUtility.getNetworkSettings(m_Activity);
        String message = PlayerMessageUtility.getDownloadMessage(m_Activity, networkSettings);
        // Outcome by network setting: -1, 1 and 3 show only an info dialog and open nothing; 0 and
        // 2 open the modal at once; 4 opens it after the user confirms; any other value does
        // nothing. The dialog text comes from PlayerMessageUtility for the same setting.
        switch (networkSettings) {
            case -1:
            case 1:
            case 3:
                new AlertDialog.Builder(m_Activity).setTitle("알림").setMessage(message).setPositiveButton("확인", null).show();
                break;
            case 0:
                goModalActivity(encodedURL, showHeader, title, refreshYn);
                break;
            case 2:
                goModalActivity(encodedURL, showHeader, title, refreshYn);
                break;
            case 4:
                new AlertDialog.Builder(m_Activity).setTitle("알림").setMessage(message).setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goModalActivity(encodedURL, showHeader, title, refreshYn);
                    }
                }).show();
                break;
        }
    }

    public void ShowDocumentFile(String a_Url){
        String lowerUrl = a_Url.toLowerCase();
        // PDF and Office files are downloaded, after a permission dialog when needed. Other files
        // open in a modal web view: images and text load directly, and anything else is wrapped in
        // the Google Docs viewer address.
        if(lowerUrl.endsWith(".pdf") || lowerUrl.endsWith(".ppt") || lowerUrl.endsWith(".pptx") || lowerUrl.endsWith(".doc")
            ||lowerUrl.endsWith(".docx") || lowerUrl.endsWith(".xls") || lowerUrl.endsWith(".xlsx")){

            String[] permission = Utilities.getDownloadPermission();
            if(!m_Activity.isPermissionGrantedAlready(permission)){
                showStoragePermissionDialog(permission, a_Url);
            }else{
                downloadFile(a_Url);
            }

        }else {
            String encodedURL = "";
            Uri uri = Uri.parse(a_Url);

            if(lowerUrl.contains("url=")){
                String filePath = a_Url.substring(lowerUrl.indexOf("url=")+4, lowerUrl.indexOf("&", lowerUrl.indexOf("url=")) != -1 ? lowerUrl.indexOf("&", lowerUrl.indexOf("url=")) : lowerUrl.length());
                String lowerPath = filePath.toLowerCase();
                if(lowerPath.endsWith(".jpg") || lowerPath.endsWith(".jpeg") || lowerPath.endsWith(".png") || lowerPath.endsWith(".gif") || lowerPath.endsWith(".bmp")
                        || lowerPath.endsWith(".txt"))
                {
                    encodedURL = filePath;
                } else {
                    encodedURL = "https://docs.google.com/gview?embedded=true&url=" + filePath;
                }
            }
            else {
                if (lowerUrl.endsWith(".jpg") || lowerUrl.endsWith(".jpeg") || lowerUrl.endsWith(".png") || lowerUrl.endsWith(".gif") || lowerUrl.endsWith(".bmp")
                        || lowerUrl.endsWith(".txt"))
                {
                    encodedURL = a_Url;
                } else {
                    encodedURL = "https://docs.google.com/gview?embedded=true&url=" + a_Url;
                }
            }

            try {
                if (URLDecoder.decode(encodedURL, "UTF-8").equals(encodedURL) || encodedURL.contains("//")) {
                    encodedURL = URLEncoder.encode(encodedURL, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String title = TextUtils.isEmpty(uri.getQueryParameter("title")) ? "" : uri.getQueryParameter("title");

            // Without a title, the last path segment of the decoded URL becomes the title, which
            // also turns the header on.
            if(TextUtils.isEmpty(title)){
                try {
                    title = new File(URLDecoder.decode(a_Url, "UTF-8")).getName();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            boolean showHeader = TextUtils.isEmpty(title) ? "y".equalsIgnoreCase(uri.getQueryParameter("header")) : !TextUtils.isEmpty(title);

            HashMap<String,String> extr = new HashMap<>();
            extr.put("LOAD_URL",encodedURL );
            extr.put("SHOW_HEADER",showHeader ? "Y":"N" );
            extr.put("HEADER_TITLE",title );

            m_Company.setStartActivity(m_Activity ,Company.eACTIVITY_MODAL,extr,false,0);
        }


    }

    public boolean CheckDocumentFile(String a_Url){

        if(a_Url == null) return false;

        String lowerUrl = a_Url.toLowerCase();
        // The extension must sit at the very end of the URL, so "a.pdf?x=1" is not treated as a
        // document.
        if(!lowerUrl.endsWith(".pdf") && !lowerUrl.endsWith(".ppt") && !lowerUrl.endsWith(".pptx") && !lowerUrl.endsWith(".doc")
                &&!lowerUrl.endsWith(".docx") && !lowerUrl.endsWith(".xls") && !lowerUrl.endsWith(".xlsx")
                && !lowerUrl.endsWith(".jpg") && !lowerUrl.endsWith(".jpeg") && !lowerUrl.endsWith(".png") && !lowerUrl.endsWith(".gif") && !lowerUrl.endsWith(".bmp")
                && !lowerUrl.endsWith(".txt")) return false;

        // Document 창에서 다시 참조가 없도록 막는다.
        return m_Webview == null || m_Webview.getUrl() == null || !m_Webview.getUrl().toLowerCase().contains(lowerUrl);

    }

    /**
     * 홈 URL 핸들링
     */
    public boolean CheckHomeUrl( String a_Url ) {
        // CheckUrl calls this only on the home tab, and a true result ends CheckUrl at once.
        String lowerUrl = a_Url.toLowerCase();

        if ( lowerUrl.startsWith("modal://") )
        {
            // Plain modal links on the home tab open under the close-modal-with-script request
            // code. Document links and links with a local file, reload URL or refresh flag fall
            // through to the general handling in CheckUrl.
            if ( !CheckDocumentFile( a_Url ) && !lowerUrl.contains("localfileurl=")
                    && !lowerUrl.contains("reloadurl") && !lowerUrl.contains("refreshyn") )
            {
                try
                {
                    Uri uri = Uri.parse( a_Url );
                    String LoadUrl= uri.getQueryParameter("url");
                    if (URLDecoder.decode(LoadUrl,"utf-8").equals(LoadUrl) || LoadUrl.contains("//")) {
                        LoadUrl = URLEncoder.encode(LoadUrl,"utf-8");
                    }
                    String Title = TextUtils.isEmpty(uri.getQueryParameter("title")) ? "" : uri.getQueryParameter("title");
                    boolean ShowHeader = TextUtils.isEmpty(Title) ? "y".equalsIgnoreCase(uri.getQueryParameter("header")) : !TextUtils.isEmpty(Title);

                    m_Company.setStartActivityForResult( m_Activity, Company.eACTIVITY_MODAL,
                            String.format("LOAD_URL=%s&SHOW_HEADER=%s&HEADER_TITLE=%s", LoadUrl, ShowHeader ? "Y" : "N", Title), false, 0,
                            Company.eREQUEST_CODE_FOR_CLOSE_MODAL_WITH_CALL_SCRIPT);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return true;
            }
        }
        else if (     lowerUrl.indexOf("/my/my.aspx") > -1
                   || lowerUrl.contains("/imgclassroom/studysummary")
                )
        {
            m_Company.onChangeTab(m_Activity, Company.eTAB_CLASSROOM, m_TabId);
            return true;
        }
        else if ( lowerUrl.indexOf("portal.learning.example/my/mycoursehome.aspx") > -1 )
        {
            // Query values are read by position, not by name: the first three pairs become
            // processCd, processYear and processTerm, and a fourth and fifth pair, if present,
            // become courseCd and takeCourseSeq. Example: "?a=1&b=2&c=3" gives
            // "type=userMenu&processCd=1&processYear=2&processTerm=3".
            String[] parameterArray = a_Url.substring(a_Url.indexOf("?") + 1).split("&");
            String parameterString = "type=userMenu&processCd=" + parameterArray[0].split("=")[1];
            parameterString += "&processYear=" + parameterArray[1].split("=")[1];
            parameterString += "&processTerm=" + parameterArray[2].split("=")[1];
            if(parameterArray.length > 3) {
                parameterString += "&courseCd=" + parameterArray[3].split("=")[1];
            }
            if(parameterArray.length > 4) {
                parameterString += "&takeCourseSeq="+parameterArray[4].split("=")[1];
            }
            m_Company.setStartActivity( m_Activity, Company.eACTIVITY_CLASSROOM, parameterString, false, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            return true;
        }
        else
        if (m_Company.hasTab(Company.eTAB_LECTURE) && (lowerUrl.indexOf("/imgcategory/contents") > -1
                                                      || lowerUrl.indexOf("/imgclassroom/series") > -1
                                                      || lowerUrl.indexOf("/imgclassroom/contents") > -1
                                                      ) )
        {
            Uri uri = Uri.parse(a_Url);
            HashMap<String, String> extra = new HashMap<String, String>();
            String NAVIGATE_URL = "";
            ArrayList<String> names = new ArrayList<String>();
            names.addAll( uri.getQueryParameterNames() );
            // Every query parameter except backURL is appended again to NEXT_PARAM, and backURL
            // goes to BACK_URL. Example: "?a=1&backURL=x&b=2" yields BACK_URL=x and
            // NEXT_PARAM="?a=1&b=2", using the decoded values from getQueryParameter.
            for ( String key : names )
            {
                if (key.equalsIgnoreCase("backURL")) {
                    String value = uri.getQueryParameter("backURL");
                    extra.put("BACK_URL", value);
                } else {
                    String value = uri.getQueryParameter(key);
                    NAVIGATE_URL += (TextUtils.isEmpty(NAVIGATE_URL) ? "?" : "&") + key + "=" + value;
                }
            }
            if (!TextUtils.isEmpty(NAVIGATE_URL)) extra.put("NEXT_PARAM", NAVIGATE_URL);
            extra.put("TAB_ID", String.valueOf(Company.eTAB_LECTURE));

            // With childcategoryyn=y the target URL is not forwarded, so the lecture screen opens
            // without NEXT_URL.
            if (!lowerUrl.contains("childcategoryyn=y")) {
                extra.put("NEXT_URL", a_Url);
            }

            m_Company.setStartActivity(m_Activity, Company.eACTIVITY_LECTURE, extra, false, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            return true;
        }
        else
        if (lowerUrl.contains("/lecture/category_inmun")) // 기본 인문강좌
        {
            m_Company.setStartActivity(m_Activity, Company.eACTIVITY_LECTURE_INMUN,
                    String.format("TAB_ID=%d", Company.eTAB_LECTURE_INMUN), false, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            return true;
        }
        else
        if (lowerUrl.contains("/lecture/category"))
        {
            // Reached only by category URLs that fail the test above, because "/lecture/category"
            // is also a prefix of those URLs.
            m_Company.setStartActivity(m_Activity, Company.eACTIVITY_LECTURE,
                    String.format("TAB_ID=%d", Company.eTAB_LECTURE), false, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            return true;
        }
        else if(lowerUrl.contains(".learning.example/counsel/counsel_noticedetail.aspx")
                || lowerUrl.contains(".learning.example/counsel/noticeview?noticeseq"))
        {
            try
            {
                // The notice number is the value of the first query pair; for example
                // "?noticeSeq=7&x=1" gives 7. It is appended to the company's notice detail URL,
                // which is then encoded for LOAD_URL, and a failure returns false so the web view
                // loads the link.
                String parameter = a_Url.substring(a_Url.indexOf("?") + 1);
                String[] parameters = parameter.split("&");
                String noticeSeq = parameters[0].split("=")[1];

                String url = m_Company.getUrl(m_Activity, Company.eURL_MORE_NOTICE_DETAIL) + "&noticeSeq=" + noticeSeq;
                url = URLEncoder.encode(url, "utf-8");

                m_Company.setStartActivity( m_Activity, Company.eACTIVITY_MODAL,
                        String.format("LOAD_URL=%s&SHOW_HEADER=Y&HEADER_TITLE=공지사항", url), false, 0);
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
        }
        else if (lowerUrl.contains(".learning.example/counsel/notice?noticeseq"))
        {
            String sUrl = null;
            try {
                // The whole link is encoded and shown as it is in a modal with the notice header
                // title.
                sUrl  = URLEncoder.encode(a_Url,"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            m_Company.setStartActivity( m_Activity, Company.eACTIVITY_MODAL,
                    String.format("LOAD_URL=%s&SHOW_HEADER=Y&HEADER_TITLE=공지사항", sUrl), false, 0);

            return true;
        }
        else if (     lowerUrl.contains("portal.learning.example/counsel/counsel_noticelist.aspx")
                || lowerUrl.contains(".learning.example/counsel/notice")
                )
        {
            // This general notice test comes after both notice detail tests, because it would also
            // match their URLs.
            m_Company.setStartActivity( m_Activity, Company.eACTIVITY_NOTICE,
                    String.format("SHOW_HEADER=Y&SHOW_TAB=Y&TAB_NUMBER=%d&HEADER_TITLE=공지사항", Company.eTAB_NOTICE), false, 0);
            return true;
        }
        else if(lowerUrl.contains("portal.learning.example/counsel/counsel.aspx"))
        {
            m_Company.setStartActivity( m_Activity, Company.eACTIVITY_QNA,
                    String.format("SHOW_HEADER=Y&SHOW_TAB=Y&TAB_NUMBER=%d", Company.eTAB_QNA), false, 0);
            return true;
        }
        else if(lowerUrl.contains("/counsel/setrequest"))
        {
            m_Company.setStartActivity( m_Activity, Company.eACTIVITY_QNA,
                    String.format("SHOW_HEADER=Y&SHOW_TAB=Y&TAB_NUMBER=%d&NEXT_URL=%s", Company.eTAB_QNA, a_Url),
                    false, 0);
            return true;
        }
        else if (lowerUrl.contains("/classroom/online"))
        {
            // With a query string, the full URL is passed so the classroom tab opens that page;
            // without one, the tab opens at its default page.
            if(lowerUrl.contains("/classroom/online?"))
            {
                m_Company.onChangeTab(m_Activity, Company.eTAB_CLASSROOM, m_TabId, a_Url, "");
            }
            else
            {
                m_Company.onChangeTab(m_Activity, Company.eTAB_CLASSROOM, m_TabId);
            }
            return true;
        }
        else
        if (lowerUrl.startsWith("more://"))
        {
            m_Company.setStartActivity( m_Activity, Company.eACTIVITY_MORE,
                    String.format("SHOW_HEADER=Y&SHOW_TAB=Y&TAB_NUMBER=%d", Company.eTAB_MORE), false, 0);
            return true;
        }
        return false;
    }

    /**
     * The extension is everything after the last dot. "h/a.mp4" gives "mp4" and matches, while
     * "h/a.mp4?x=1" gives "mp4?x=1" and does not.
     */
    public boolean CheckMp4File(String url) {
        if(url.contains(".mp4")) {
            String extension = "";
            int i = url.lastIndexOf('.');
            if (i == -1) return false;
            extension = url.substring(i+1);
            return "mp4".equals(extension.toLowerCase());
        }
        else
            return false;
    }
    public boolean CheckM3U8File(String url) {
        // Same last-dot rule as CheckMp4File, for "m3u8".
        if(url.contains(".m3u8")) {
            String extension = "";
            int i = url.lastIndexOf('.');
            if (i == -1) return false;
            extension = url.substring(i+1);
            return "m3u8".equals(extension.toLowerCase());
        }
        else
            return false;
    }

    public boolean handleAppScheme(String url){
        String urlLC = url.toLowerCase();

        if (urlLC.indexOf("appstore://") > -1){
            FensazaProtocal ap = new FensazaProtocal();
            ap.TryParse(url);
            url = "market://details?id=" + ap.GetValue("android");
        }
        else if (urlLC.contains("market://")) {
            // market links are opened as they are
        }
        else if (urlLC.contains("outsideurl://")) {
            // Only the scheme prefix is removed; the remainder must already be a full address.
            url = url.replace("outsideurl://", "");
        }
        else if (urlLC.contains("escape://")) {
            url = url.replace("escape://", "http://");
        }
        else if (urlLC.contains("escapes://")) {
            url = url.replace("escapes://", "https://");
        }
        else if (urlLC.startsWith("app://")) {
            String linkToWebView = "";

            Uri uri = Uri.parse(url);
            String type = uri.getHost();
            // closeallmodal sets the company's close-all flag and then continues as changetab.
            if ( type.equalsIgnoreCase("closeallmodal") )
            {
                m_Company.IsCloseAllModal = true;
                type = "changetab";
            }
            if (type.equalsIgnoreCase("privateinfoagree"))
            {
                // The agreement is stored for the current user id as true only when isagress
                // equals "true" in any case; the screen then closes.
                String isAgress = uri.getQueryParameter("isagress");

                LoginPreference loginPreference = new LoginPreference(m_Activity);
                String id = loginPreference.getUserId();
                boolean agreed = isAgress.equalsIgnoreCase("true");
                loginPreference.setPrivateInfoAgree(id, agreed);

                m_Activity.finish();

                return true;
            }
            if (type.equalsIgnoreCase("changetab"))
            {
                String changeTab = uri.getQueryParameter("type");
                String linkUrl = uri.getQueryParameter("url");

                if (linkUrl != null && linkUrl.length() > 0) {

                    try {
                        // linkUrl is encoded twice before it is appended as redirectUrl to the
                        // company home URL. Example: "/x" becomes "%2Fx" and then "%252Fx".
                        linkUrl = URLEncoder.encode(linkUrl, "utf-8");
                        linkUrl = URLEncoder.encode(linkUrl, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    String load_url_param = "&redirectUrl=" + linkUrl;
                    linkUrl = m_Company.getUrl(m_Activity, Company.eURL_HOME) + load_url_param;
                }

                // Each known tab either loads the link in this web view when it is already the
                // current tab, or switches tabs with the link. download and config always switch,
                // and the sangsang case compares with one tab id but switches to the self-study
                // tab. Unknown types are consumed without action, and a missing type closes the
                // screen.
                if(!TextUtils.isEmpty(changeTab)){
                    changeTab = changeTab.toLowerCase();
                    switch (changeTab){
                        case "home" :
                            if (Company.eTAB_HOME == m_TabId) {
                                m_Webview.loadUrl(linkUrl);
                                return true;
                            }

                            m_Company.onChangeTab(m_Activity, Company.eTAB_HOME, m_TabId, linkUrl, "");
                            return true;
                        case "lecture":
                            if (Company.eTAB_LECTURE == m_TabId) {
                                m_Webview.loadUrl(linkUrl);
                                return true;
                            }

                            m_Company.onChangeTab( m_Activity, Company.eTAB_LECTURE, m_TabId, linkUrl, "" );
                            return true;
                        case "sangsang":
                            if (Company.eTAB_SANGSANG == m_TabId) {
                                m_Webview.loadUrl(linkUrl);
                                return true;
                            }

                            m_Company.onChangeTab( m_Activity, Company.eTAB_SANGSANG_SELFSTUDY, m_TabId, linkUrl, "" );
                            return true;
                        case "classroom":
                            if (Company.eTAB_CLASSROOM == m_TabId) {
                                m_Webview.loadUrl(linkUrl);
                                return true;
                            }

                            m_Company.onChangeTab( m_Activity, Company.eTAB_CLASSROOM, m_TabId, linkUrl, "" );
                            return true;
                        case "download":
                            m_Company.onChangeTab( m_Activity, Company.eTAB_DOWNLOAD_CENTER, m_TabId, linkUrl, "" );
                            return true;
                        case "config":
                            m_Company.onChangeTab( m_Activity, Company.eTAB_CONFIG, m_TabId, linkUrl, "" );
                            return true;
                        default:
                            return true;
                    }
                }
                else
                {
                    m_Activity.finish();
                    return true;
                }
            }
            else if (type.equalsIgnoreCase("clipboard")) {
                String setString = uri.getQueryParameter("setString");
                String message = uri.getQueryParameter("message");

                // setString is copied only when it is non-empty, with the given message or a
                // default toast; an empty value does nothing but still returns true.
                if (setString != null && setString.length() > 0) {

                    copyToClipboard(m_Activity, setString);

                    if (message == null) {
                        message = "복사 되었습니다.";
                    }
                    Toast.makeText(m_Activity, message, Toast.LENGTH_LONG).show();
                }
                return true;
            }
            else
            {
                if (!urlLC.contains("url=")) {
                    return false;
                }

                linkToWebView = uri.getQueryParameter("url");
                url = linkToWebView;
            }
        } else {
            // Any other scheme yields "", which makes the method return false.
            url = "";
        }

        if ("".equals(url)) {
            return false;
        }

        Log.d("TEST","view url : "+url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        m_Activity.startActivity(intent);

        return true;
    }


    public boolean callAfterAction(){
        // Consumes the play-after action. REFRESH and CALLBACK return true and leave NONE behind,
        // and CALLBACK also runs "javascript:if(name()){name();}" on the page. Any other value is
        // put back and false is returned.
        PlayAfterAction currentPlayAfterAction = playAfterAction;

        playAfterAction = PlayAfterAction.NONE;

        if(currentPlayAfterAction == PlayAfterAction.REFRESH){
            return true;
        }
        if (currentPlayAfterAction == PlayAfterAction.CALLBACK){
            String javascript =  "javascript:"
                    + "if("+ currentPlayAfterAction.getCallbackName() + "()){" + currentPlayAfterAction.getCallbackName()+ "();}";

            m_Webview.loadUrl(javascript);
            return true;
        }
        playAfterAction = currentPlayAfterAction;
        return false;
    }

    private String getParamValue(String key ,String [] array){
        String result = "";
        // Entries are compared in lower case, so keys must be passed in lower case, and a later
        // match overwrites an earlier one. Example: key "title=" in ["?", "title=A"] returns "A";
        // with no match it returns "".
        for(String value :array){
            if(value.toLowerCase().startsWith(key)){
                // All keys passed here end with '=', so the value starts right after the key; a
                // key without '=' would skip one more character.
                result = value.substring(key.contains("=") ? key.length() : key.length() + 1);
            }
        }
        return result;
    }
    private void downloadFile(String url){

        showProgressDialog();


        File externalDownload = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String path = null;
        String fileName = null;

        try {
            if(url.contains("url=")){
                path = Uri.parse(url).getQueryParameter("url");

                if(path == null){
                    String[] params = url.replace("downloadfile://", "").split("&");

                    if(params.length >0 && (params[0] != null && params[0].contains("url="))){
                        path = params[0].replaceAll("url=", "");
                    }
                }
                path = URLDecoder.decode(path, "UTF-8");

                Log.d("TEST", "url : "+path);
            } else {
                path = url;
            }
            // The file name is the last path segment, decoded once more; for example
            // ".../a%20b.pdf" gives "a b.pdf".
            fileName = URLDecoder.decode(new File(path).getName(),"UTF-8");

            // For one company sequence value, a filedown.asp name is replaced by the fm query
            // value when that value exists.
            if(m_Activity.getCompany().getSeq() == 45755){
                if(fileName.contains("filedown.asp")){
                    String fm = Uri.parse(path).getQueryParameter("fm");
                    if(fm != null){
                        fileName = fm;
                    }
                }
            }

            // A fileName query parameter on the path overrides any name worked out above.
            if(path.contains("fileName")) fileName = Uri.parse(path).getQueryParameter("fileName");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        // A null name covers a missing source and decode failures; the progress dialog is closed
        // and a failure toast is shown.
        if (fileName == null) {
            dismissProgressDialog();
            Toast.makeText(m_Activity, "다운로드에 실패하였습니다.", Toast.LENGTH_SHORT).show();
            return;
        }

        final File file = new File(externalDownload, fileName);

        if (!externalDownload.exists()) {
            externalDownload.mkdir();
        }

        // The download writes path into the public Downloads file, and the callback looks only at
        // the first response.
        new FileAction(1002).addFileList(new FileInfo(file.getPath(), path)).setProgressDialog(progressDialog).execute(new ListCallback() {
            @Override
            public void onResponse(FileAction fileAction, List<Response> responses) {
                Intent intent = null;
                String fileName = file.getName();

                if (responses.get(0) instanceof ErrorResponse) {
                    Toast.makeText(m_Activity, "다운로드에 실패하였습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    String extension;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        Uri contentUri = FileProvider.getUriForFile(m_Activity, m_Activity.getPackageName() + ".fileprovider",  file);

                        extension = MimeTypeMap.getFileExtensionFromUrl(contentUri.toString());
                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(contentUri, mimeType);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    }else {
                        Uri fileURI = Uri.fromFile(file);
                        extension = fileName.substring(fileName.lastIndexOf(".") + 1);

                        intent = new Intent(Intent.ACTION_VIEW);
                        if (isImageFile(extension)) {
                            intent.setDataAndType(fileURI, "image/*");
                        } else {
                            intent.setDataAndType(fileURI, "application/" + extension);
                        }
                    }

                    m_Activity.HideDialog();

                    final String finalExtension = extension;
                    try {
                        m_Activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(m_Activity, android.R.style.Theme_Material_Light_Dialog_Alert));
                        builder.setMessage("이 파일을 열기 위해서는 별도의 앱을 설치하셔야 합니다.\n플레이스토어로 이동하시겠습니까?");
                        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String parameter = "document";
                                if("hwp".equals(finalExtension)) parameter = "hwp";
                                Intent tempIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=" + parameter + "&c=apps&docType=1"));
                                m_Activity.startActivity(tempIntent);
                            }
                        });
                        builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    }
                }
            }
        });

    }

    void insertHistory(String url, StudyType studyType)
    {
        // The source page is the quick-study record's URL when one was loaded, otherwise the
        // current page. The row stores source, target, current time, tab and study type.
        String webView_url = m_Webview.getUrl();

        if(lastStudyInfo != null){
            webView_url = lastStudyInfo.get("webview_url");
        }
        lastStudyInfo = null;


        new SQLiteManager(m_Activity).insertHistory(webView_url, url, Calendar.getInstance().getTimeInMillis(), TabLocation.valueOf(m_TabId), studyType);
    }

    private boolean isImageFile(String format){
        // Matches by suffix, so "jpeg" and "png" match while "pdf" does not; null is rejected.
        if(format == null) return false;
        String[] formats = new String[]{"jpg","jpeg","gif","bmp","png"};

        for( int i = 0; i<formats.length; i++){
            if(format.endsWith(formats[i])) return true;
        }
        return false;
    }

    public boolean copyToClipboard(Context context, String text) {
        try {
            // Devices older than Honeycomb use the legacy text clipboard. The method returns false
            // only when an exception is thrown.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
            } else {
                ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("message",text);
                clipboard.setPrimaryClip(clip);
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public int getTabId() {
        return m_TabId;
    }

    public void setTabId(int m_TabId) {
        this.m_TabId = m_TabId;
    }

    public void Clear() {
    	// Destroys both protocol helpers before dropping the references, so Init must run again
    	// before this instance routes URLs.
    	if(m_SangSangStw != null){
    		m_SangSangStw.Destroy();
    	}
    	if(m_PlayerStw != null){
    		m_PlayerStw.Destroy();
    	}
    	m_SangSangStw = null;
    	m_PlayerStw = null;
    	m_Activity = null;
    	m_Company = null;
	}
    
    public void goModalActivity(String encodedURL, boolean showHeader, String title, String refreshYn) {
        HashMap<String,String> extra = new HashMap<>();
        extra.put("LOAD_URL",encodedURL );
        extra.put("SHOW_HEADER",showHeader ? "Y":"N" );
        extra.put("HEADER_TITLE",title );

        // Both paths start the modal for a result: refreshYn "y" in any case uses the page-refresh
        // request code, and any other value uses the plain modal code.
        if(refreshYn.toLowerCase().equals("y")) {
            m_Company.setStartActivityForResult(m_Activity ,Company.eACTIVITY_MODAL, extra,false,0
                    ,Company.eREQUEST_CODE_FOR_PAGE_REFRESH);
        }
        else {
            m_Company.setStartActivityForResult(m_Activity ,Company.eACTIVITY_MODAL, extra,false,0
                    ,Company.eREQUEST_CODE_MODAL);
        }
    }

    private boolean handleScriptBridge(JSONObject json) throws JSONException {
        // The command is compared in lower case, and a param object is required; without it, the
        // JSONException reaches CheckUrl's error callback. Most commands answer through
        // callAppSchemeCallback, gotologin and gotodownloadcenter only navigate, dologin answers
        // later through handleLogin, and unknown commands return false.
        String command = json.getString("command").toLowerCase();
        JSONObject param = json.getJSONObject("param");

        if(TextUtils.equals(command,"isautologin")){
            LoginPreference preference = new LoginPreference(m_Activity);
            boolean isAutologin = preference.isAutoLogin();
            callAppSchemeCallback(json,true, isAutologin);
        }
        else if(TextUtils.equals(command,"issaveid")){
            LoginPreference preference = new LoginPreference(m_Activity);
            callAppSchemeCallback(json,true, preference.isSaveId());
        }
        else if(TextUtils.equals(command,"isstaging")){
            callAppSchemeCallback(json,true, !DomainAddress.isRealServer());
        }
        else if(TextUtils.equals(command,"isonline")){
            // Online means any network setting other than -1.
            boolean isOnline = PlayerMessageUtility.getNetworkSettings(m_Activity) !=-1 ? true : false;
            callAppSchemeCallback(json,true, isOnline);
        }
        else if(TextUtils.equals(command,"ishdrm")){

            callAppSchemeCallback(json,true, Utilities.isHdrmPlayer() && Utilities.isModuleDownload(m_Activity));
        }
        else if(TextUtils.equals(command,"hasdownloadcontents")){
            boolean hasDownloadContents = false;

            // Downloaded contents are checked only when the company shows the DRM login button;
            // otherwise the answer is false.
            if(m_Company.getShowButtonLoginDrm()){
                hasDownloadContents = Utilities.isDownloadFile(m_Activity);
            }

            callAppSchemeCallback(json,true, hasDownloadContents);
        }
        else if(TextUtils.equals(command, "existsdownloadfileofcourse")){

            JSONArray itemArray = checkDownloadedFiles(param);

            callAppSchemeCallback(json,true, itemArray.toString());
        }else if(TextUtils.equals(command,"existsinstalledapp")){
            // urlScheme is used as a package name, and the answer is true when that package has a
            // launch intent.
            String scheme = param.getString("urlScheme");
            PackageManager manager = m_Activity.getPackageManager();
            Intent intent = manager.getLaunchIntentForPackage(scheme);
            callAppSchemeCallback(json,true ,intent != null);
        }else if(TextUtils.equals(command,"getappversion")){
            callAppSchemeCallback(json,true,m_Activity.getPackageVersion());
        }
        else if(TextUtils.equals(command,"gotologin")){
            LoginPreference loginPreference = new LoginPreference(m_Activity);

            loginPreference.setAutoLogin(false);
            m_Company.setLoginBoolean(false);
            Intent i = new Intent(m_Activity, m_Company.getNextActivity(Company.eACTIVITY_LOGIN));
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            m_Activity.startActivity(i);
        }
        else if(TextUtils.equals(command,"changepassword")){
            // The new password is stored and confirmed with an empty result before the screen goes
            // back.
            String password = param.getString("newPwd");
            LoginPreference loginPreference = new LoginPreference(m_Activity);
            loginPreference.setPassword(password);
            callAppSchemeCallback(json,true, "");
            m_Activity.onBackPressed();
        }
        else if(TextUtils.equals(command,"dologin")){
            // The login bridge is taken lazily from a LoginActivity when none was set through
            // setLoginAction.
            if(loginPathClass == null && m_Activity instanceof LoginActivity){
                loginPathClass = ((LoginActivity)m_Activity).getCratedJsClass();
            }
            handleLogin(json,param);
        }else if(TextUtils.equals(command,"gotodownloadcenter")) {
            m_Activity.startActivity(new Intent(m_Activity, DownloadCourseActivity.class));
        }
        else {
            return false;
        }
        return true;
    }

    private JSONArray checkDownloadedFiles(JSONObject param) throws JSONException {
        // Sets "exist" on each item in place and returns the same array. With the HDRM module, an
        // item exists when it has at least one index row and every row with a path is marked
        // download_complete "y". Without the module, only rows with a positive take_course_seq are
        // checked, and the stored path, or a derived default path, must exist on disk.
        JSONArray listItem = param.getJSONArray("listItem");

        SQLiteManager sqLiteManager = new SQLiteManager(m_Activity);



        for (int i = 0, iLen = listItem.length(); i < iLen; i++) {
            JSONObject params = listItem.getJSONObject(i);
            boolean existFile = false;
            int takeCourseSeq = params.getInt("takeCourseSeq");
            String chapterNo = params.getString("chapterNo");
            if(Utilities.isHdrmPlayer() && Utilities.isModuleDownload(m_Activity)){
                List<StudyIndexModel> studyIndexModelList = sqLiteManager.GetDownStudyIndexDataList(takeCourseSeq, chapterNo);

                existFile = studyIndexModelList.size() > 0  ;

                for (int index = 0, len = studyIndexModelList.size(); index < len; index++) {
                    StudyIndexModel model = studyIndexModelList.get(index);

                    if(!TextUtils.isEmpty(model.full_path)){
                        if(!"y".equals(model.download_complete.toLowerCase())){
                            existFile = false;
                            break;
                        }
                    }
                }

            }else{
                StudyIndexModel studyIndexDownloadInfo = sqLiteManager.GetDownStudyIndexData(takeCourseSeq,chapterNo);
                if(studyIndexDownloadInfo.take_course_seq > 0){
                    String filePath = studyIndexDownloadInfo.full_path;

                    if(TextUtils.isEmpty(filePath)){
                        filePath = Utilities.getDownloadPullPath(m_Activity, String.valueOf(studyIndexDownloadInfo.take_course_seq), studyIndexDownloadInfo.chapter_no);
                    }
                    Log.d("TEST","[ExistsDownloadFileOfCourse] path :: "+filePath);
                    File file = new File(filePath);
                    existFile = file.exists() ? true : false;
                }

            }


            params.put("exist", existFile);


        }
        return listItem;
    }

    private void handleLogin(JSONObject json ,JSONObject param) throws JSONException {
        LoginPreference loginPreference = new LoginPreference(m_Activity);
        // The saved auto-login and save-id flags are the defaults. If param has either flag, both
        // are taken from param and pushed to the login bridge.
        boolean isAutoLogin = loginPreference.isAutoLogin();
        boolean isSaveId = loginPreference.isSaveId();
        int companySeq = -1;

        String id = null;
        String pwd = null;
        String affiliatedCode = "";
        if(param.has("isSaveId") || param.has("isAutoLogin")){
            isSaveId = param.has("isSaveId") ? param.getBoolean("isSaveId") : isSaveId;
            isAutoLogin = param.has("isAutoLogin") ? param.getBoolean("isAutoLogin") :isAutoLogin;
            loginPathClass.setLoginInfo(isSaveId, isAutoLogin);
        }

        if(param.has("companySeq"))
        {
            companySeq = param.getInt("companySeq");
        }

        if( param.has("affiliatedCode") ) {
            affiliatedCode = param.getString("affiliatedCode");
        }


        id = param.getString("id");
        pwd = param.getString("pwd");

        // After checkLogin passes, an offline device gets an error through the callback or a
        // toast. Otherwise the callback form runs when successCallbackName exists, the company
        // form when companySeq > 0, and the plain form in all other cases. A failed check sends
        // the error callback with "".
        if(loginPathClass.checkLogin(id, pwd, isAutoLogin)){
            Network network = new Network(m_Activity);

            if(network.getNetworkType() == Network.STATUS.OFFLINE){//network
                if(json.has("successCallbackName")){
                    callAppSchemeCallback(json, false, m_Activity.getString(R.string.app_msg_none_network));
                }else{
                    Toast.makeText(m_Activity, R.string.app_msg_none_network, Toast.LENGTH_SHORT).show();
                }
                return;
            }

            if(json.has("successCallbackName")){
                loginPathClass.doLogin(json, id, pwd, this, affiliatedCode);
            }else if(companySeq > 0){
                loginPathClass.doLogin(id, pwd, affiliatedCode, companySeq);
            }else{
                loginPathClass.doLogin(id, pwd, affiliatedCode);
            }

        }else{
            callAppSchemeCallback(json,false, "");
        }
    }

    public void callAppSchemeCallback(JSONObject json, boolean isSuccess, Object result) {
        try {
            // With successCallbackName present, errorCallbackName must exist too, or the
            // JSONException is printed and no script runs. Example: name "ok" with result true
            // loads "javascript:ok({"result":true});". Without a callback name, a toast shows the
            // command and param instead.
            String command = json.getString("command");

            if(json.has("successCallbackName")){
                String callbackName = json.getString("successCallbackName");
                String errCallbackName = json.getString("errorCallbackName");
                JSONObject paramResult = new JSONObject();
                paramResult.put("result", result);

                StringBuilder scriptBuilder = new StringBuilder();
                scriptBuilder.append("javascript:");
                if(isSuccess){
                    scriptBuilder.append(callbackName);
                }else{
                    scriptBuilder.append(errCallbackName);
                }

                scriptBuilder.append("(")
                        .append(paramResult.toString())
                        .append(");");

                Log.d("TEST","loadUrl"+scriptBuilder.toString());

                m_Webview.loadUrl(scriptBuilder.toString());
            }else{
                Toast.makeText(m_Activity, "command : "+command+"\nparam : "+json.get("param"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initFacebook(){
        // callbackManager only gets share results when onActivityResult forwards the Facebook
        // share request code. Success and cancel are only logged, and errors are also sent to the
        // log server.
        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(m_Activity);
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Log.e("test", "onSuccess");
                    }

                    @Override
                    public void onCancel() {
                        Log.e("test", "onCancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.e("test", "onError");
                        Map<String, String> data = new HashMap<String, String>();
                        data.put("activity", "UrlAction");
                        data.put("service", "facebook");
                        data.put("errormessage", error.getMessage());
                        LogSendManager.sendLog(m_Activity, "_WARN_", "SNS 공유 실패", "B2B_SNS_WarnShareFailed", error, data);
                    }
                });
    }

    private void shareFacebook(String link) {
        // Shares only when a link-share dialog can be shown; otherwise nothing happens.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(link))
                    .build();

            shareDialog.show(linkContent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){

        // The activity must forward its results here. The Facebook share code goes to the callback
        // manager, and 4097 with RESULT_OK reads the scanned barcode.
        switch (requestCode){
            case Company.eREQUEST_CODE_FOR_FACEBOOK_SHARE:
                callbackManager.onActivityResult(requestCode, resultCode, data);
                break;
            case 4097:
                if(resultCode == Activity.RESULT_OK){
                    Barcode barcode = data.getParcelableExtra("barcode_data");
                    onQrCodeResult(barcode);
                }
                break;
            default:
                break;

        }
    }

    private void onQrCodeResult(Barcode barcode){
        // Only URL and TEXT barcodes fill contents; other formats are logged and the page receives
        // an empty string. Contents are URL-encoded and passed in single quotes to
        // window.OnQrcodeResult, so "a b" arrives as 'a+b'. The scan is logged even when there is
        // no web view.
        String contents = "";

        if(barcode != null){
            switch (barcode.valueFormat) {
                case Barcode.PHONE:
                    Log.i("BARCODE","phone: "+barcode.phone.number);
                    break;
                case Barcode.EMAIL:
                    Log.i("BARCODE","email: "+barcode.email.address);
                    break;
                case Barcode.URL:
                    Log.i("BARCODE","url: "+barcode.url);
                    contents = barcode.displayValue;
                    break;
                case Barcode.WIFI:
                    Log.i("BARCODE",barcode.wifi.ssid);
                    break;
                case Barcode.GEO:
                    Log.i("BARCODE","getPoint: "+barcode.geoPoint.lat+":"+barcode.geoPoint.lng);
                    break;
                case Barcode.CALENDAR_EVENT:
                    Log.i("BARCODE","Calendar: "+barcode.calendarEvent.description);
                    break;
                case Barcode.CONTACT_INFO:
                    Log.i("BARCODE","Contact: "+barcode.contactInfo.title);
                    break;
                case Barcode.DRIVER_LICENSE:
                    Log.i("BARCODE",barcode.driverLicense.licenseNumber);
                    break;
                case Barcode.SMS:
                    Log.i("BARCODE","sms: "+barcode.sms.message);
                    break;
                case Barcode.TEXT:
                    Log.i("BARCODE","text: "+barcode.rawValue);
                    contents = barcode.rawValue;
                    break;

                case Barcode.ISBN:
                case Barcode.PRODUCT:
                default:
                    Log.i("BARCODE",barcode.rawValue);
                    break;
            }
        }

        String encodedContents = "";
        try {
            encodedContents = URLEncoder.encode(contents, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String loadUrl = "javascript:window.OnQrcodeResult('"+encodedContents + "');";

        if(m_Webview!= null){
            m_Webview.loadUrl(loadUrl);
        }

        Log.d("TEST", loadUrl);
        Map<String, String> data = new HashMap<String, String>();
        data.put("originalContents", contents);
        data.put("loadUrl", loadUrl);
        data.put("webviewExist", String.valueOf(m_Webview != null));

        LogSendManager.sendLog(m_Activity, "_DEBUG_", "QR코드_인식", "B2B_JAVASCRIPT_CallQrcodeResult", data);

    }

    public void resetAction() {
        m_ActionNm = "";
    }

    public PlayAfterAction getPlayAfterAction() {
        return playAfterAction;
    }

    public void setLoginAction(LoginActivity.PathClass loginPathClass) {
        this.loginPathClass = loginPathClass;
    }

    public void uploadFIleSelect(Uri uri) {
        // The activity must implement HNProgressListener for the cast to work. The file uploads to
        // the default host, the manager's script is loaded into the web view, and the manager is
        // cleared, so repeat calls do nothing until another chooser opens.
        if (uploadManager != null) {
            uploadManager.setProgressListener((HNProgressListener) m_Activity);
            uploadManager.upload(uri, m_Company.getDefaultHostUrl(m_Activity), new UploadManager.IOnCompleteUploadListener() {
                @Override
                public void callJsCallback(String script) {
                    m_Webview.loadUrl(script);
                }
            });
            uploadManager = null;
        }
    }

    public boolean openApp(Context context, Intent action, HashMap<String, String> dataMap){
        PackageManager manager = context.getPackageManager();

        Intent i = null;
        String packageName = null;
        boolean isOpen = false;
        try {
            packageName = action.getPackage();

            // A package without a launch intent is treated as not installed and goes to the
            // fallbacks below.
            i = manager.getLaunchIntentForPackage(packageName);
            if (i == null) {
                throw new PackageManager.NameNotFoundException();
            }

            i.addCategory(Intent.CATEGORY_LAUNCHER);

            if(action.getData() != null){
                // Each query pair becomes a string extra; "a=1&b=2" gives extras a="1" and b="2".
                String[] parameters = action.getData().getQuery().split("&");

                for (int k = 0; k < parameters.length; k++) {
                    String[] parameter = parameters[k].split("=");
                    i.putExtra(parameter[0], parameter[1]);
                }
            }

            context.startActivity(i);
            isOpen = true;
            LogSendManager.sendLog(m_Activity, "_DEBUG_", "앱단순실행", "B2B_GoToApp", dataMap);


        } catch (Exception e) {
            try {
                // Fallbacks: one package prefix opens a fixed web page, and other packages open
                // the installpageurl from the intent data. If that also fails, the market page for
                // the package opens when the name is known. isOpen is true only after a direct
                // launch or that market fallback.
                if(packageName != null && packageName.startsWith("air.com.fensaza.FensazaEnglish")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.learning.example/muto.html"));
                    m_Activity.startActivity(intent);
                }else{
                    String url = action.getData().getQueryParameter("installpageurl");
                    Intent a2pStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    m_Activity.startActivity(a2pStoreIntent);
                }
                LogSendManager.sendLog(m_Activity, "_DEBUG_", "설치페이지이동", "B2B_GoToStore", dataMap);
            } catch (Exception ee) {
                if (packageName != null && !packageName.equals("")) {
                    m_Activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    LogSendManager.sendLog(m_Activity, "_DEBUG_", "마켓이동", "B2B_GoToStore", dataMap);
                    isOpen = true;
                } else {
                    LogSendManager.sendLog(m_Activity, "_WARN_", "앱이동실패", "B2B_WarnGoToApp", e, dataMap);
                    LogSendManager.sendLog(m_Activity, "_WARN_", "앱설치이동실패", "B2B_WarnGoToStore", ee, dataMap);
                }
            }
        }

        return isOpen;
    }

    private void startActivityWithMotp(final Intent intent, String url){
        url = url.toLowerCase();

        LoginPreference loginPreference = new LoginPreference(m_Activity);
        boolean isCheckOneDayMotp = loginPreference.getCheckOneDayMotp();


        // For htmlplay URLs with the daily MOTP check enabled, the course screen starts only after
        // the check reports success; a failure or error leaves it closed. Otherwise it starts at
        // once. Both paths use the goto-main request code.
        if(url.contains("htmlplay://") && isCheckOneDayMotp){
            final CheckOneDayMotp checkOneDayMotp = new CheckOneDayMotp();

            checkOneDayMotp.check(m_Activity, true, new CheckOneDayMotp.Callback() {
                @Override
                public void onDone(boolean result) {
                    if(result){
                        m_Activity.startActivityForResult(intent, Company.eREQUEST_CODE_FOR_GOTO_MAIN_FROM_MODAL);
                    }
                }

                @Override
                public void onError() {

                }
            });
        }else{
            m_Activity.startActivityForResult(intent, Company.eREQUEST_CODE_FOR_GOTO_MAIN_FROM_MODAL);
        }



    }

    public boolean CheckUrlWithQuickStudy(String a_Url) {

        SQLiteManager sqLiteManager = new SQLiteManager(m_Activity);

        // The last study record is loaded first, so if a player branch matches, insertHistory
        // records that record's page as the source.
        lastStudyInfo = sqLiteManager.getLastStudyInfo();



        return CheckUrl(a_Url);
    }

    private void showProgressDialog(){
        // Only one dialog at a time. It is horizontal from 0 to 100 and cannot be cancelled, and
        // its hide button only dismisses the dialog.
        if (progressDialog != null) return;

        progressDialog = new ProgressDialog(m_Activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("다운로드");
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "숨기기", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissProgressDialog();
            }
        });

        progressDialog.show();
    }

    /**
     * These static helpers expose the private download, gallery and upload-chooser methods to code
     * that holds a UrlAction reference but cannot call private members.
     */
    public static void callDownloadFile(UrlAction urlAction, String url) { urlAction.downloadFile(url); }
    public static void callOpenGallery(UrlAction urlAction, String url) { urlAction.openGallery(url); }
    public static void callOpenUploadChooser(UrlAction urlAction, String url) { urlAction.openUploadChooser(url); }

    private void dismissProgressDialog(){
        // Posts to the UI thread so it can be called from download callbacks. The field is
        // cleared, so the next download builds a new dialog.
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }
}
