/*
 * Holds one tenant's app configuration and turns it into server URLs, activity launches and tab
 * switches. Per-tenant values such as Seq, AppName, the tab list and assorted flags live in public
 * fields; the user id, company seq, domain and password are read from LoginPreference on each
 * call. A tab code goes through getTabUrlType to a URL type, and getUrl builds that URL from the
 * default host with getReplaceUrl, falling back to getOldUrl's older hosts when the first returns
 * an empty string. getDefaultHostUrl, getHtmlLoginPath and getLocalFile rewrite hosts or paths
 * when DomainAddress reports a non-production server. Subclasses must supply getUniqueAppName and
 * can supply intents for extra tabs through getIntentMoveActivityByTab.
 */
package kr.co.CysaZo.Company;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.CheckResult;

import fensaza.SharedPreference.ConfigPreference;
import fensaza.data.enumdata.ServerDomainType;
import fensaza.domain.DomainAddress;
import fensaza.drm.download.DownloadCourseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kr.co.CysaZo.Base.BaseActivity;
import kr.co.CysaZo.ChangeCompanyInfo;
import kr.co.CysaZo.ClassroomActivity;
import kr.co.CysaZo.Common.UrlAction;
import kr.co.CysaZo.ConfigActivity;
import kr.co.CysaZo.Control.TabControl;
import kr.co.CysaZo.CustomActivity1;
import kr.co.CysaZo.CustomActivity2;
import kr.co.CysaZo.CustomActivity3;
import kr.co.CysaZo.DevOptionActivity;
import kr.co.CysaZo.Fragment.LoginScreenType;
import kr.co.CysaZo.HomeActivity;
import kr.co.CysaZo.LabActivity;
import kr.co.CysaZo.LectureActivity;
import kr.co.CysaZo.LocalModalActivity;
import kr.co.CysaZo.LoginActivity;
import kr.co.CysaZo.MainCustomActivity1;
import kr.co.CysaZo.MainCustomActivity2;
import kr.co.CysaZo.MainCustomActivity3;
import kr.co.CysaZo.MoreActivity;
import kr.co.CysaZo.MyStudyWebtoonActivity;
import kr.co.CysaZo.R;
import kr.co.CysaZo.SangSangActivity;
import kr.co.CysaZo.SangSangSelfStudyActivity;
import kr.co.CysaZo.ScheduleActivity;
import kr.co.CysaZo.SelfStudyActivity;
import kr.co.CysaZo.Stw.PlayerStw;
import kr.co.CysaZo.Stw.SangSangStw;
import kr.co.CysaZo.UserTabWebviewActivity;
import kr.co.CysaZo.VersionInfoActivity;
import kr.co.CysaZo.hybridBridge.HybridConstant;
import kr.co.CysaZo.hybridBridge.util.FileUtil;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

public abstract class Company {
    public static final String ADD_LOG_ACTION = "addmobileconnectionlog";
    public static final String INTENT_KEY_MOVE_TO_URL = "_intent_key_move_to_url_";
    public static final String INTENT_RELOADURL = "_intent_key_reload_url_";

    public Class<?> HomeActivity			        ;
    public Class<?> LoginActivity				;
    public Class<?> LectureActivity				;
    public Class<?> ClassroomActivity			;
    public Class<?> MoreActivity  				;
    /**
     * Read and written only through getCustomIntroActivity and setCustomIntroActivity; null until
     * a subclass assigns it.
     */
    public Class<?> CustomIntroActivity          ; // 인트로 액티비티

    /**
     * Stays false until setLoginBoolean(true) is called; isLogin returns it unchanged.
     */
    public boolean loggedIn                         = false;
    /**
     * Ordered list that getViewModel searches from the front; setViewModel appends to it and
     * CreateViewModel clears and refills it.
     */
    public List<ViewModel> ViewModelList            = new ArrayList<ViewModel>();
    public boolean ShowRuleId						= false;
    public String  RuleId				            = "";
    /**
     * Company sequence number; 0 until setSeq runs. The mobile login URLs and the two one-value
     * checks in onChangeTab read this field directly, while getSeq and getDomainUrl(Context)
     * prefer LoginSeq when it is set.
     */
    public int 	   Seq							    = 0;
    /**
     * 0 means "not set": getSeq and getLoginSeq then return Seq instead, so a real login sequence
     * must be non-zero.
     */
    public int 	   LoginSeq						    = 0;
    public String  AppName				            = "";
    public boolean GCMSendManageEnabled				= false;
    public boolean ShowButtonLoginDrm				= true;
    public boolean EnabledSangSangOverlapStudy	    = true;
    public String AppCode                           = "";
    /**
     * Only read back through getAppLoginScreenType; XML_LAYOUT is what callers see until a
     * subclass assigns another value.
     */
    public LoginScreenType AppLoginScreenType       = LoginScreenType.XML_LAYOUT;
    /**
     * Stored as given; getHtmlLoginPath may rewrite the host before returning it on non-production
     * servers.
     */
    public String HtmlLoginPath					    = "";
    public boolean DrmUse							= false;
    public String HReminderUseType					= "";
    public String HStoryUseType						= "";
    /**
     * Free-form code that getEduType matches case-sensitively against three fixed strings.
     */
    public String EduType							= "";
    /**
     * Empty means no restriction; hasTab treats an empty list as "every tab present", so the first
     * addTabType call narrows the set to the listed codes only.
     */
    public List<Integer> tabList					= new ArrayList<Integer>();
    public boolean tabBarEnable						= true;
    /**
     * Copied into LoginPreference by initConfig, so it must hold its final value before initConfig
     * is called.
     */
    public boolean hideMemoryCheck					= false;
    /**
     * Non-empty is one of the two conditions hasHtmlDownload checks; the other is
     * HybridConstant.CURRENT_MODE.
     */
    public String htmlDownUrl						= "";
    public String appServerAppId					= "";
    public float LoginTop							= 0.f;
    public float LoginBottom						= 0.f;

    public float LoginDrmTop						= 0.f;
    public float LoginDrmBottom						= 0.f;
    public boolean ShowDevOption                    = false;      // 개발자 옵션
    public boolean IsCloseAllModal					= false;
    public boolean useFacebook                      = false;

    /**
     * Public and defaulting to 0; getTabIndex returns it as is.
     */
    public int tabIndex                             = 0;

    /**
     * Seq is 0 here and LoginSeq also starts at 0, so until setSeq runs getSeq returns 0 and
     * getDomainUrl(Context) ends in "/CompanyInfo/0".
     */
    public Company() {
        Seq = 0;
    }

    public int getTabIndex(){
    	return tabIndex;
    }
    
    /**
     * Hook for tab codes that onChangeTab's switch does not handle; returning null means no
     * activity is started for that tab, though onChangeTab still applies its finish rules for the
     * current tab.
     */
    public Intent getIntentMoveActivityByTab(Activity activity,int changeTabType){
        return null;
    }

    /**
     * Any int is accepted by setLongPressType; no range check ties it to the three eLONGPRESS_
     * values.
     */
    public int longPressType = eLONGPRESS_NOTHING;
    
    /** 이미지 꾹누름 다운로드 롱프레스 모드*/
    // 0: 선택 동작 없음
    public static final int eLONGPRESS_NOTHING=0;
    // 1: 이미지 꾹 누르면 다운로드
    public static final int eLONGPRESS_DOWNLOAD_IMAGE=1;
    // 2: 컨텐츠 꾹 누르면 다운로드
    public static final int eLONGPRESS_DOWNLOAD_VIDEO=2;

    public int getLongPressType(){
        return longPressType;
    }

    public void setLongPressType(int longPressType){
        this.longPressType = longPressType;
    }

    /** 시작 탭바 메뉴 */
    public static final int eTAB_HOME = 401;
    /**
     * Tab codes are plain ints in the 4xx range and are compared by value in getTabUrlType,
     * onChangeTab, hasTab and getViewModel; they never overlap the small URL type numbers.
     */
    public static final int eTAB_LECTURE = 402;
    public static final int eTAB_LECTURE_INMUN = 403;
    public static final int eTAB_SELFSTUDY = 404;
    public static final int eTAB_CLASSROOM = 405;
    public static final int eTAB_PROCESS = 406;
    public static final int eTAB_SANGSANG = 407;
    public static final int eTAB_SANGSANG_SELFSTUDY = 408;
    public static final int eTAB_H_LEADERSHIP_CLASSROOM = 409;
    public static final int eTAB_H_LEADERSHIP_LECTURE = 410;
    public static final int eTAB_H_LEADERSHIP_MENTOR = 411;
    public static final int eTAB_H_LEADERSHIP_DOWN = 412;
    
    // 교육중심
    public static final int eTAB_EDU_HOME = 413;
    
    // 고객탭 1~3
    public static final int eTAB_MAIN_CUSTOM_1 = 416;
    /**
     * The three main custom tabs map to eURL_CUSTOM_1..3 in getTabUrlType and to
     * MainCustomActivity1..3 in onChangeTab.
     */
    public static final int eTAB_MAIN_CUSTOM_2 = 417;
    public static final int eTAB_MAIN_CUSTOM_3 = 418;

    /** 탭 유형을 추가한다. */
    public void addTabType(int tabType){
        // The contains check keeps each code in the list at most once, so repeated registration
        // does not change tab order; the int is autoboxed, so contains compares Integer values.
        if( tabList.contains(tabType) == false )
            tabList.add(tabType);
	}

    /** 기본탭 상태인지 확인 한다. */
    public boolean hasTab(int tabType){
		// Example: with an empty list hasTab(eTAB_MORE) is true; after addTabType(eTAB_HOME) only
		// hasTab(eTAB_HOME) is true and hasTab(eTAB_MORE) becomes false.
		return tabList.isEmpty() || tabList.contains(tabType);
	}

    /** 커스텀탭 재정의 */
    public static final int eTAB_CUSTOM_1 = 500;
    /**
     * getTabUrlType and onChangeTab handle only the first three custom tabs; eTAB_CUSTOM_4 and
     * eTAB_CUSTOM_5 get URL type 0 and reach onChangeTab's default branch.
     */
    public static final int eTAB_CUSTOM_2 = 501;
    public static final int eTAB_CUSTOM_3 = 502;
    public static final int eTAB_CUSTOM_4 = 503;
    public static final int eTAB_CUSTOM_5 = 504;

    /**
     * These codes are not in numeric order; CreateViewModel registers eTAB_DOWNLOAD_CENTER,
     * eTAB_AUTH_DEVICE and eTAB_PASSWORD among the More menu entries.
     */
    public static final int eTAB_AUTH_DEVICE = 431;
    public static final int eTAB_DOWNLOAD_CENTER = 428;
    public static final int eTAB_HREMINDER = 429;
    public static final int eTAB_HSTORY = 430;
    public static final int eTAB_LABORATORY = 432;
    public static final int eTAB_CHANGE_COMPANYINFO = 433;
    public static final int eTAB_SURVEY = 435; //  설문조사
    public static final int eTAB_ALL_MENU = 436; //  전체 메뉴
    public static final int eTAB_PASSWORD = 445; // 비밀번호 변경

    /** main menu **/
    public static final int eTAB_MORE                =      420;
    /**
     * When onChangeTab leaves a tab whose code is eTAB_VERSION, eTAB_DEVOPTION, eTAB_SCHEDULE or
     * eTAB_CONFIG, it finishes the current activity instead of keeping it in the back stack.
     */
    public static final int eTAB_SCHEDULE            =      421;
    public static final int eTAB_CONFIG              =      422;
    public static final int eTAB_VERSION             =      423;
    public static final int eTAB_FAQ                 =      424;
    public static final int eTAB_QNA                 =      425;
    public static final int eTAB_NOTICE              =      426;
    public static final int eTAB_MEMBERINFO          =      427;
    public static final int eTAB_DEVOPTION           =      446;
    public static final int eTAB_PUSH_HISTORY        =      434;


    /** 상상스터디 메뉴 */
    public static final int eTAB_SANGSANG_HOME		 =		441;
    public static final int eTAB_SANGSANG_BACK		 =		442;
    public static final int eTAB_SANGSANG_FORWARD		=		443;
    public static final int eTAB_SANGSANG_REFRESH		=		444;

    /** url 형태 지정 값 */
    public static final int eURL_LOGIN				 = 1;
    /**
     * URL type codes are the urlType argument of getUrl, getReplaceUrl, getOldUrl, getCustomUrl
     * and getCustomOldUrl; they are not contiguous, and each builder returns an empty string for a
     * code it has no case for.
     */
    public static final int eURL_LOGIN_MOBILE		 = 2;
    public static final int eURL_HOME				 = 10;
    public static final int eURL_CURRICULUM			 = 11;
    public static final int eURL_SELFSTUDY	    	 = 12;
    public static final int eURL_LECTURE			 = 13;
    public static final int eURL_LECTURE_INMUN		 = 14;
    public static final int eURL_CLASSROOM			 = 15;
    public static final int eURL_PROCESS			 = 16;
    public static final int eURL_SANGSANG			 = 17;
    public static final int eURL_SANGSANG_SELFSTUDY	 = 18;
    public static final int eURL_HREMINDER			 = 19;
    public static final int eURL_HSTORY				 = 20;
    public static final int eURL_PASSWORD            = 21; //비밀번호 변경
    public static final int eURL_NOTIFY_EVENT        = 22; //알림 이벤트 발생
    public static final int eURL_APP_USER_INFO       = 23; //사용자 정보 가져오기
    public static final int eURL_PUSH_HISTORY        = 24; // 푸시 히스토리
    public static final int eURL_APP_USAGE_INFO      = 25; // 이용 분석
    public static final int eURL_SURVEY              = 26; // 설문조사
    public static final int eURL_ALL_MENU            = 27; // 전체 메뉴
    public static final int eURL_APP_VERSION         = 40; // 앱 버전
    public static final int eURL_H_LEADERSHIP_CLASSROOM = 41;

    public static final int eURL_MORE_NOTICE         = 30; // 공지사항
    public static final int eURL_MORE_QNA	         = 31; // 자주하는 질문
    public static final int eURL_MORE_MEMBERINFO     = 32; // 회원정보 보기
    public static final int eURL_MORE_FAQ            = 34; // 자주하는 질문상세
    public static final int eURL_MORE_NOTICE_DETAIL  = 35; // 공지사항 상세보기
    public static final int eURL_CUSTOM_PROGRESS	 = 60;
    public static final int eURL_LOCAL_MODAL		 = 61;
    public static final int eURL_REG_AUTH_DEVICE	 = 62; // 기기 인증 등록
    public static final int eURL_RELEASE_AUTH_DEVICE = 63; // 기기 인증 해제
    public static final int eURL_GET_CLIENT_ID       = 64; // 통계 용 클라이언트 ID
    public static final int eURL_REFUND_INFO         = 65; // 환불정보 조회
    public static final int eURL_ONE_DAY_MOTP_INFO   = 66; // 1Day-mOTP 정보 조회

    /** custom tab url 설정 */
    public static final int eURL_CUSTOM_1     		 = 50;
    /**
     * getTabUrlType can produce these codes, but the base getReplaceUrl and getOldUrl have no case
     * for them, so getUrl returns an empty string for them unless a subclass overrides those
     * builders.
     */
    public static final int eURL_CUSTOM_2     		 = 51;
    public static final int eURL_CUSTOM_3     		 = 52;
    public static final int eURL_CUSTOM_4     		 = 53;
    public static final int eURL_CUSTOM_5     		 = 54;

    /** company seq 를 set 한다. */
    public void setSeq(int seq){
        this.Seq = seq;
    }

    /** company login seq 를 set 한다. */
    public void setLoginSeq(int seq){
        this.LoginSeq = seq;
    }

    /** company login seq 를 get 한다. */
    public int getLoginSeq(){
        // Example: Seq=100 and LoginSeq=0 gives 100; after setLoginSeq(205) it gives 205.
        if( LoginSeq == 0 ){
            return Seq;
        }
        return LoginSeq;
    }

    /**
     * 실제 로그인 후 여부
     * @return
     */
    public boolean isLogin(){
        return loggedIn;
    }

    /**
     * 실제 로그인 후 처리 여부 셋
     * @param loggedIn
     */
    public void setLoginBoolean(boolean loggedIn){
        this.loggedIn = loggedIn;
    }

    /** company seq 를 get 한다. */
    public int getSeq()
    {
        // Same result as getLoginSeq, so getSeq() can differ from the Seq field once LoginSeq is
        // set; code that needs the configured company number reads the field.
        if( LoginSeq == 0 ){
            return Seq;
        }
        return LoginSeq;
    }

    /** app name 을 set 한다. */
    public void setAppName(String AppName){
        this.AppName = AppName;
    }

    /** company  ruleid 을 get 한다. */
    public String getRuleId(){
        return RuleId;
    }

    /** ShowRuleId get */
    public boolean getShowRuleId(){
        return ShowRuleId;
    }

    /** setShowRuleId */
    public void setShowRuleId(boolean ShowRulId){
        this.ShowRuleId = ShowRulId;
    }

    /** company  ruleid 을 set 한다. */
    public void setRuleId(String ruleid){
        this.RuleId = ruleid;
    }

    /** getGCMSendManage_Enabled 여부를 get 한다. */
    public boolean getGCMSendManageEnabled(){
        return GCMSendManageEnabled;
    }

    /** getShowButtonLoginDrm 여부를 get 한다. */
    public boolean getShowButtonLoginDrm(){
        return ShowButtonLoginDrm;
    }

    /** getShowButtonLoginDrm 여부를 set 한다. */
    public void setShowButtonLoginDrm(boolean ShowButtonLoginDrm){
        this.ShowButtonLoginDrm = ShowButtonLoginDrm;
    }
    

    /** EnabledSangSangOverlapStudy get */
    public boolean getEnabledSangSangOverlapStudy(){
        return this.EnabledSangSangOverlapStudy;
    }

    /** EnabledSangSangOverlapStudy set */
    public void setEnabledSangSangOverlapStudy(boolean EnabledSangSangOverlapStudy){
        this.EnabledSangSangOverlapStudy = EnabledSangSangOverlapStudy;
    }

    /** appcode get */
    public String getAppCode(){
        return this.AppCode;
    }

    /** appscreenloginparam return*/
    public LoginScreenType getAppLoginScreenType()
    {
        return this.AppLoginScreenType;
    }

    /** appname get */
    public String getAppName(){
        return this.AppName;
    }

    /** 인트로 액티비티 get */
    public Class<?> getCustomIntroActivity(){
        return CustomIntroActivity;
    }

    /** 인트로 액티비티 set */
    public void setCustomIntroActivity(Class<?> customIntroActivity){
        this.CustomIntroActivity = customIntroActivity;
    }

    /** HtmlLoginPath set */
    public void setHtmlLoginPath(String HtmlLoginPath){
        this.HtmlLoginPath = HtmlLoginPath;
    }

    /** HtmlLoginPath get */
    public String getHtmlLoginPath(Context context){
    	if(!DomainAddress.isRealServer()){
	    	if(HtmlLoginPath.contains("://mlc")){
		    	// 테스트 서버일 경우 호스트를 변경한다.
		    	ConfigPreference config = new ConfigPreference(context);
		    	ServerDomainType domainType = config.getServerDomainType();
		    	return HtmlLoginPath.replace("http://", domainType.getPreHost());
	    	}
    	}
        return this.HtmlLoginPath;
    }

    /** DrmUse get */
    public boolean getDrmUse(){
        return DrmUse;
    }

    /** DrmUse DrmUse 회사 여부 */
    public void setDrmUse(boolean DrmUse){
        this.DrmUse = DrmUse;
    }

    /** HReminderUseType set */
    public void setHReminderUseType(String HReminderUseType){
        this.HReminderUseType = HReminderUseType;
    }

    /** HReminderUseType get */
    public String getHReminderUseType(){
        return this.HReminderUseType;
    }

    /** HStoryUseType set */
    public void setHStoryUseType(String HStoryUseType){
        this.HStoryUseType = HStoryUseType;
    }

    /** HStoryUseType get */
    public String getHStoryUseType(){
        return this.HStoryUseType;
    }

    /** EduType set */
    public void setEduType(String EduType){
        this.EduType = EduType;
    }

    /** EduType get */
    public int getEduType(){

    	// Matching is exact and case-sensitive and calls equals on the literals, so an empty, null
    	// or unknown EduType gives eIMAGINE_CONTRACT_NONE (500); "ONLYLEARNING", for example,
    	// gives 501.
    	return "ONLYIMAGINE".equals(EduType) ? eIMAGINE_CONTRACT_ONLYIMAGINE 
    			: "LEARNINGANDIMAGINE".equals(EduType) ? eIMAGINE_CONTRACT_LEARNINGANDIMAGINE
    					: "ONLYLEARNING".equals(EduType) ? eIMAGINE_CONTRACT_ONLYLEARNING 
    							: eIMAGINE_CONTRACT_NONE;
    }
    
    /** getHtmlDownloadUrl get */
    public String getHtmlDownloadUrl(){
    	return this.htmlDownUrl;
    }
    
    /** getAppServerAppId get */
    public String getAppServerAppId(){
    	return this.appServerAppId;
    }


    public boolean hasHtmlDownload(){
    	// Both conditions must hold: a non-empty htmlDownUrl alone returns false when
    	// HybridConstant.CURRENT_MODE is off.
    	return  !TextUtils.isEmpty(htmlDownUrl) && HybridConstant.CURRENT_MODE;
    }

    public boolean isUseFaceBook(){
        return this.useFacebook;
    }

    /** 설정값을 초기화한다. */
    public void initConfig(Context context){
        // Writes the current hideMemoryCheck value into LoginPreference; a change to the field
        // after this call is not saved until initConfig runs again.
        new LoginPreference(context).setHideMemoryCheck(hideMemoryCheck);
    }

    ////////////////////////////////
    // Activity 에 맞는 URL 추가 //
    ////////////////////////////////
    public String getUrl(Context context,int urlType) {
        // getReplaceUrl is tried first, and getOldUrl is used only when it returns empty. Example:
        // eURL_NOTIFY_EVENT has no case in getReplaceUrl, so it yields "", and the JLog.aspx URL
        // comes from getOldUrl.
        String configUrl = getReplaceUrl(context, urlType);
        return TextUtils.isEmpty(configUrl) ? getOldUrl(context, urlType) : configUrl;
    }
    
    /**
     * URL 뒤에 파라미터를 덧붙인다.
     *
     * @param context
     * @param urlType
     * @param exceptionSuffix "&" 혹은 "?" 이후로 적기. 두개 필요할 경우 "&add=1&add2=2"
     * @return
     */
    public String getUrl(Context context, int urlType, String exceptionSuffix) {
    	String url = getUrl(context, urlType);
    	// Picks the separator from whether the base URL already has a query. Example: "H/Survey" +
    	// "a=1" gives "H/Survey?a=1", and "H/App/ApiRoute?type=4&uid=u" gives "...&uid=u&a=1". An
    	// empty base URL gives "?a=1".
    	return url.indexOf("?") > -1 ? String.format("%s&%s", url, exceptionSuffix) : String.format("%s?%s", url, exceptionSuffix);
    }

    /**
     * getUrl 이 만든 로그인 페이지(uid 가 붙은 ApiRoute / JLog.aspx, MLogin.aspx)를 열 때 POST 로 보낼 비밀번호.
     * 비밀번호는 주소(방문 기록, 로그, Referer)에 싣지 않는다. 그 밖의 주소는 null 이다.
     * @param context
     * @param url
     * @return
     */
    public byte[] getLoginPostData(Context context, String url) {
        String name = null;
        // The pw field is used for any URL on the default host starting with "/App/ApiRoute?" and
        // any URL on the MLC host starting with "/App/JLog.aspx?", which covers every uid page
        // that getReplaceUrl and getOldUrl build. The eURL_LOGIN URLs have no "?" and therefore
        // get no body.
        if (url.startsWith(getDefaultHostUrl(context) + "/App/ApiRoute?") || url.startsWith(DomainAddress.getUrlMLC(context) + "/App/JLog.aspx?")) {
            name = "pw";
        } else if (url.startsWith(getDefaultHostUrl(context) + "/ECLS/SSO/MLogin.aspx?") || url.startsWith(eURL_LOGIN_HOST + "/ECLS/SSO/MLogin.aspx?")) {
            name = "passWd";
        }
        // Any URL not matched above returns null, meaning the caller loads it without a POST body.
        if (name == null) {
            return null;
        }
        try {
            // Builds an application/x-www-form-urlencoded body. Example: a password "a b&c"
            // becomes "pw=a+b%26c", which is then turned into UTF-8 bytes.
            return (name + "=" + URLEncoder.encode(new LoginPreference(context).getPassword(), "utf-8")).getBytes("utf-8");
        } catch (UnsupportedEncodingException ex) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; if it
            // does, null means no body is sent.
            ex.printStackTrace();
            return null;
        }
    }
    
    public String getDomainUrl(Context context){
    	// Uses getSeq(), so LoginSeq wins when set. Example: LoginSeq=0 and Seq=7 gives edu host +
    	// "/ApiRoute/CompanyInfo/7".
    	return String.format("%s/ApiRoute/CompanyInfo/%s", DomainAddress.getUrlEdu(context), Integer.toString(getSeq()));
    }
    
    public String getDomainUrl(Context context, int seq){
    	// Ignores Seq and LoginSeq and uses the given number, so callers can look up another
    	// company's info.
    	return String.format("%s/ApiRoute/CompanyInfo/%s", DomainAddress.getUrlEdu(context), Integer.toString(seq));
    }

    public String getAppsUseInfo(Context context){
        return String.format("%s/dts/__AppsUSEKeys", DomainAddress.getUrlApiedumanager(context));
    }

    public String getMobileUITemplate(Context context, int companySeq){
        // companySeq is written in decimal through Integer.toString, with no other encoding.
        return String.format("%s/Api/CommonMobileUiTemplateApply?companySeq=%s", DomainAddress.getUrlEdu(context), Integer.toString(companySeq));
    }
    
    /**
     * 기본 호스트 기준의 URL 을 만든다. 해당하지 않는 유형은 빈 문자열을 반환한다.
     * @param context
     * @param urlType
     * @return
     */
    public String getReplaceUrl(Context context,int urlType) {
        // Works in two passes. The first switch returns URLs that need no user data; only the
        // remaining types read LoginPreference and get the URL-encoded user id, and any type with
        // no case in either switch returns "" so that getUrl falls back to getOldUrl.
        String returnUrl = "";

        switch(urlType){

            /** 버전체크 **/
            case eURL_LOGIN:
                // The result has no query string, so getLoginPostData does not match it and no
                // password body is attached.
                return String.format("%s/App/ApiRoute",getDefaultHostUrl(context), getPackageVersion());

            /** 교양 (자습실) **/
            case eURL_SELFSTUDY:
                return String.format("%s/Imagine",getDefaultHostUrl(context));

            /** 이용분석 **/
            case eURL_APP_USAGE_INFO:
                return String.format("%s/Api/SetPagingLogging",getDefaultHostUrl(context));

            case eURL_REG_AUTH_DEVICE: {
                // ANDROID_ID from Settings.Secure is put into the query as is, without URL
                // encoding.
                String deviceId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
                String devicetype = "android";
                return String.format("%s/ApiRoute/?type=48&deviceId=%s&deviceType=%s", getDefaultHostUrl(context), deviceId, devicetype);
            }

            case eURL_RELEASE_AUTH_DEVICE: {
                String deviceId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
                return String.format("%s/ApiRoute/?type=49&deviceId=%s", getDefaultHostUrl(context), deviceId);
            }

            default:
                break;
        }

        // Preferences are read only after the first switch, so the no-user URLs above never touch
        // LoginPreference.
        LoginPreference loginPreference = new LoginPreference(context);
        String userId = loginPreference.getUserId();
        int compSeq = loginPreference.getCompanySeq();
        try {
            // Encoding makes the id safe inside a query string. Example: "kim@a b" becomes
            // "kim%40a+b"; if encoding fails, the raw id is used.
            userId = URLEncoder.encode(userId, "utf-8");
        }catch(UnsupportedEncodingException ex){
            ex.printStackTrace();
        }

        switch(urlType){

            /** 로그인 **/
            case eURL_LOGIN_MOBILE:
                // Uses the Seq field, not getSeq(), and inserts AppName without encoding; the user
                // id is the encoded one.
                returnUrl= String.format("%s/ECLS/SSO/MLogin.aspx?cSeq=%d&appNm=%s&userId=%s",getDefaultHostUrl(context),Seq,AppName,userId);
                break;

            /** 홈 **/
            case eURL_HOME:
                // The ApiRoute cases differ only in their type number. Each carries the encoded
                // user id as uid, which is also the form getLoginPostData matches to attach the
                // password.
                returnUrl = String.format("%s/App/ApiRoute?type=4&uid=%s",getDefaultHostUrl(context),userId);
                break;

            /** 푸시 이력 히스토리 **/
            case eURL_PUSH_HISTORY:
                returnUrl =  String.format("%s/Mobile/PushHistory",getDefaultHostUrl(context));
                break;

            /** 1Day-mOTP 정보 **/
            case eURL_ONE_DAY_MOTP_INFO:
                // Goes to the host from DomainAddress.getUrlApi instead of the default host, and
                // uses the company seq stored in LoginPreference instead of the Seq field.
                returnUrl = String.format("%s/api/Sync/HrdflexCompanyOneDayMotpCheck?company_seq=%d&user_id=%s",DomainAddress.getUrlApi(context), compSeq, userId);
                break;

            /** 웹툰 **/
            case eURL_SANGSANG:
                returnUrl =  String.format("%s/App/ApiRoute?type=17&uid=%s",getDefaultHostUrl(context),userId);
                break;

            /** 자습실 **/
            case eURL_SANGSANG_SELFSTUDY:
                returnUrl = String.format("%s/App/ApiRoute?type=35&uid=%s",getDefaultHostUrl(context),userId);
                break;

            /** 진도현황 **/
            case eURL_HSTORY:
                returnUrl = String.format("%s/App/ApiRoute?type=37&uid=%s",getDefaultHostUrl(context),userId);
                break;

            /** 비밀번호 변경하기 **/
            case eURL_PASSWORD:
                returnUrl =  String.format("%s/App/ApiRoute?type=40&uid=%s",getDefaultHostUrl(context),userId);
                break;

            /** 버전설문 조사 **/
            case eURL_SURVEY:
                returnUrl = String.format("%s/Survey",getDefaultHostUrl(context));
                break;

            /** 전체메뉴 **/
            case eURL_ALL_MENU:
                returnUrl =  String.format("%s/Home/PopAllMenu?modalByApp=Y",getDefaultHostUrl(context));
                break;

            case eURL_MORE_FAQ: //자주하는 질문 상세
                returnUrl = String.format("%s/App/ApiRoute?type=14&uid=%s",getDefaultHostUrl(context),userId);
                break;

            case eURL_MORE_NOTICE_DETAIL: //공지사항 상세
                returnUrl = String.format("%s/App/ApiRoute?type=20&uid=%s",getDefaultHostUrl(context),userId);
                break;

            /** 암기과목 **/
            case eURL_LECTURE:
                returnUrl = String.format("%s/App/ApiRoute?type=5&uid=%s",getDefaultHostUrl(context),userId);
                break;

            /** 리스크과목 **/
            case eURL_LECTURE_INMUN:
                returnUrl = String.format("%s/App/ApiRoute?type=7&uid=%s",getDefaultHostUrl(context),userId);
                break;

            /** 퓨처 창조반 **/
            case eURL_CLASSROOM:
                returnUrl =  String.format("%s/App/ApiRoute?type=8&uid=%s",getDefaultHostUrl(context),userId);
                break;

            case eURL_MORE_NOTICE:// 공지사항
                returnUrl = String.format("%s/App/ApiRoute?type=13&uid=%s",getDefaultHostUrl(context),userId);
                break;

            case eURL_MORE_QNA:// FAQ
                returnUrl = String.format("%s/App/ApiRoute?type=15&uid=%s",getDefaultHostUrl(context),userId);
                break;

            case eURL_MORE_MEMBERINFO:// 회원정보
                returnUrl = String.format("%s/App/ApiRoute?type=16&uid=%s",getDefaultHostUrl(context),userId);
                break;

            default:
                break;
        }

        // Stays "" for types with no case in the second switch, which tells getUrl to try
        // getOldUrl.
        return returnUrl;
    }

    /**
     * 이전 앱 전용 호출 URL 을 만들기 위한 function
     * getUrl 와의 차이점은 getReplaceUrl(context, urlType) 를 사용하지 않는다
     * @param context
     * @param urlType
     * @return
     */
    public String getOldUrl(Context context,int urlType) {
        // Same two-pass shape as getReplaceUrl, but most pages go through JLog.aspx on the
        // DomainAddress.getUrlMLC host. Several types are built only here: notify event, app
        // version, client id, user info, refund, H-reminder and the leadership classroom.
        String returnUrl = "";

        switch(urlType){

            /** 버전체크 **/
            case eURL_LOGIN:
                // Like eURL_LOGIN in getReplaceUrl, the result has no "?", so getLoginPostData
                // returns null for it.
                return String.format("%s/App/JLog.aspx",DomainAddress.getUrlMLC(context), getPackageVersion());

            /** 교양 (자습실) **/
            case eURL_SELFSTUDY:
                return String.format("%s/Imagine",getDefaultHostUrl(context));

            /** 알림 이벤트 **/
            case eURL_NOTIFY_EVENT:
                return String.format("%s/App/JLog.aspx?type=1004",DomainAddress.getUrlMLC(context));

            /** 이용분석 **/
            case eURL_APP_USAGE_INFO:
                return String.format("%s/Api/SetPagingLogging",getDefaultHostUrl(context));

            /** 앱 버전 **/
            case eURL_APP_VERSION:
                // "&app=%s" is added after formatting, so the returned string still contains a
                // literal %s that the caller must fill in with its own String.format call.
                return String.format("%s/App/JLog.aspx?type=28&device=android",DomainAddress.getUrlMLCForAppVersion(context)) + "&app=%s";

            case eURL_REG_AUTH_DEVICE: {
                String deviceId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
                String devicetype = "android";
                return String.format("%s/ApiRoute/?type=48&deviceId=%s&deviceType=%s", getDefaultHostUrl(context), deviceId, devicetype);
            }

            case eURL_RELEASE_AUTH_DEVICE: {
                String appId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
                return String.format("%s/ApiRoute/?type=49&deviceId=%s", getDefaultHostUrl(context), appId);
            }

            case eURL_GET_CLIENT_ID: //통계용 클라이언트 ID
                return String.format("%s/Sam/Api/GetCredentialBase64", getDefaultHostUrl(context));

            default:
                break;
        }

        LoginPreference loginPreference = new LoginPreference(context);
        String userId = loginPreference.getUserId();
        int compSeq = loginPreference.getCompanySeq();
        try {
            userId = URLEncoder.encode(userId, "utf-8");
        }catch(UnsupportedEncodingException ex){
            ex.printStackTrace();
        }

        switch(urlType){

            /** 로그인 **/
            case eURL_LOGIN_MOBILE:
                // Uses eURL_LOGIN_HOST instead of the default host; getLoginPostData checks that
                // host separately so this page still gets passWd.
                returnUrl= String.format("%s/ECLS/SSO/MLogin.aspx?cSeq=%d&appNm=%s&userId=%s",eURL_LOGIN_HOST,Seq,AppName,userId);
                break;

            /** 홈 **/
            case eURL_HOME:
                returnUrl = String.format("%s/App/JLog.aspx?type=4&uid=%s",DomainAddress.getUrlMLC(context),userId);
                break;

            /** 교육중심 **/
            case eURL_H_LEADERSHIP_CLASSROOM:
                // The host is fixed, and the encoded user id is a path segment rather than a query
                // parameter.
                returnUrl =  String.format("http://leadership.lms.example/App/MyPage/%s",userId);
                break;

            /** 사용자 정보  **/
            case eURL_APP_USER_INFO:
                // The action parameter is always ADD_LOG_ACTION, and the company seq comes from
                // LoginPreference rather than the Seq field.
                returnUrl =  String.format("%s/api.aspx?action=%s&user_id=%s&company_seq=%d", DomainAddress.getUrlMoc(context), ADD_LOG_ACTION,userId,compSeq );
                break;

            /** 푸시 이력 히스토리 **/
            case eURL_PUSH_HISTORY:
                returnUrl =  String.format("%s/Mobile/PushHistory",getDefaultHostUrl(context));
                break;

            /** 버전설문 조사 **/
            case eURL_SURVEY:
                returnUrl = String.format("%s/Survey",getDefaultHostUrl(context));
                break;

            /** 전체메뉴 **/
            case eURL_ALL_MENU:
                returnUrl =  String.format("%s/Home/PopAllMenu?modalByApp=Y",getDefaultHostUrl(context));
                break;

            case eURL_MORE_FAQ: //자주하는 질문 상세
                returnUrl = String.format("%s/App/JLog.aspx?type=14&uid=%s",DomainAddress.getUrlMLC(context),userId);
                break;

            case eURL_MORE_NOTICE_DETAIL: //공지사항 상세
                returnUrl = String.format("%s/App/JLog.aspx?type=20&uid=%s",DomainAddress.getUrlMLC(context),userId);
                break;

            case eURL_REFUND_INFO: //환불정보조회
                // {courseCd} and {takeCourseSeq} are left as literal placeholders, because
                // String.format does not treat braces specially; the caller must replace them
                // before loading the URL.
                returnUrl = String.format("%s/App/JLog.aspx?type=4000&userId=%s&courseCd={courseCd}&takeCourseSeq={takeCourseSeq}",DomainAddress.getUrlMLC(context),userId);
                break;

            case eURL_ONE_DAY_MOTP_INFO: //1Day-mOTP 정보
                returnUrl = String.format("%s/api/Sync/HrdflexCompanyOneDayMotpCheck?company_seq=%d&user_id=%s",DomainAddress.getUrlApi(context), compSeq, userId);
                break;

            /** 암기과목 **/
            case eURL_LECTURE:
                returnUrl = String.format("%s/App/JLog.aspx?type=5&uid=%s",DomainAddress.getUrlMLC(context),userId);
                break;

            /** 리스크과목 **/
            case eURL_LECTURE_INMUN:
                returnUrl = String.format("%s/App/JLog.aspx?type=7&uid=%s",DomainAddress.getUrlMLC(context),userId);
                break;

            /** 퓨처 창조반 **/
            case eURL_CLASSROOM:
                returnUrl =  String.format("%s/App/JLog.aspx?type=8&uid=%s",DomainAddress.getUrlMLC(context),userId);
                break;

            /** 웹툰 **/
            case eURL_SANGSANG:
                returnUrl =  String.format("%s/App/JLog.aspx?type=17&uid=%s",DomainAddress.getUrlMLC(context),userId);
                break;

            /** 자습실 **/
            case eURL_SANGSANG_SELFSTUDY:
                returnUrl = String.format("%s/App/JLog.aspx?type=35&uid=%s",DomainAddress.getUrlMLC(context),userId);
                break;

            /** 일정 **/
            case eURL_HREMINDER:
                // The host is fixed and does not follow getDefaultHostUrl or the non-production
                // host rewriting.
                returnUrl = String.format("http://study.lms.example/Study/HTools/Gate.aspx?userId=%s&typeCd=0&isMobile=Y", userId);
                break;

            /** 진도현황 **/
            case eURL_HSTORY:
                returnUrl = String.format("%s/App/JLog.aspx?type=37&uid=%s",DomainAddress.getUrlMLC(context),userId);
                break;

            /** 비밀번호 변경하기 **/
            case eURL_PASSWORD:
                returnUrl =  String.format("%s/App/JLog.aspx?type=40&uid=%s",DomainAddress.getUrlMLC(context),userId);
                break;

            case eURL_MORE_NOTICE:// 공지사항
                returnUrl = String.format("%s/App/JLog.aspx?type=13&uid=%s",DomainAddress.getUrlMLC(context),userId);
                break;

            case eURL_MORE_QNA:// FAQ
                returnUrl = String.format("%s/App/JLog.aspx?type=15&uid=%s",DomainAddress.getUrlMLC(context),userId);
                break;

            case eURL_MORE_MEMBERINFO:// 회원정보
                returnUrl = String.format("%s/App/JLog.aspx?type=16&uid=%s",DomainAddress.getUrlMLC(context),userId);
                break;

            default:
                break;
        }

        return returnUrl;
    }

    /**
     * get Package Version
     * @return
     */
    public String getPackageVersion(){
        String result = "";
        try {
            // Reads the version through the static BaseActivity.currentActivity; any exception,
            // including a null current activity, is caught and leaves the result as "".
            result = BaseActivity.currentActivity.getPackageManager().getPackageInfo(BaseActivity.currentActivity.getPackageName(),0 ).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /** 기본 호스트 경로 */
    public String defaultHost = "";

    /**
     *  초기화 시 설정
     * @param host
     */
    public void setDefaultHost(Context context ,String host){
    	// The context is not used. An empty host makes getDefaultHostUrl fall back to the domain
    	// stored in LoginPreference.
    	defaultHost = host;
    }

    public String getDefaultHostUrl(Context context){
        LoginPreference pref = new LoginPreference(context);
        // An explicit defaultHost takes priority; the stored domain info is used only when the
        // field is empty, for example after resetDefaultHostUrlAfterLogin.
        String host = defaultHost;
        if(TextUtils.isEmpty(host))
            host = pref.getDomainInfo();

        // 운영이 아닐때 초기 접속호스트를 변경한다.
        if( DomainAddress.isRealServer() == false ){

            // DomainReSetType 가져오기
            ServerDomainType domainType = new ConfigPreference(context).getServerDomainType();

            // URL 의 변경 공통 부분 추출
            if( host.contains("https://") && !host.contains(domainType.getPreHost()) && !host.contains(domainType.getPreHost().replace("http://", "https://"))) {
                if(host.contains("https://test")){
                    host = host.replace("https://test", "https://");
                }
                host = host.replace("https://", domainType.getPreHost());
            }else if(host.contains("http://") && !host.contains(domainType.getPreHost())&& !host.contains(domainType.getPreHost().replace("http://", "https://"))) {
                if(host.contains("http://test")){
                    host = host.replace("http://test", "http://");
                }
                host = host.replace("http://", domainType.getPreHost());
            }
        }

        // DomainAddress.resolveHost is applied on every path, whether or not the host was
        // rewritten.
        return DomainAddress.resolveHost(host);
    }

    /**
     * 갤러리 업로드 URL
     * @return
     */
    public String getGalleryUploadUrl(){
        // Reads the raw defaultHost field with no fallback or rewriting. After
        // resetDefaultHostUrlAfterLogin it returns only "/Common/MobileUpload?path=Community".
        return defaultHost + "/Common/MobileUpload?path=Community";
    }

    /** 기본 호스트를 로그인 후 다시 설정함  */
    public void resetDefaultHostUrlAfterLogin(){
    	// Clearing the field makes later getDefaultHostUrl calls use the domain stored in
    	// LoginPreference.
    	defaultHost = "";
    }

    ////////////////////////////////////
    // 로컬파일 경로 설정
    ////////////////////////////////////
    /**
     * @param context
     * @param localPath
     * @return
     */
    public String getLocalFile(Context context,String localPath){
        // Stays empty on production servers, so the path is returned with only the local prefix in
        // front.
        String testPrifix = "";

        // 운영이 아닐때 로컬파일 서버 변경 test prefix 생성
        if( DomainAddress.isRealServer() == false ) {

            // DomainReSetType 가져오기
            ConfigPreference config = new ConfigPreference(context);
            ServerDomainType domainType = config.getServerDomainType();

            if( localPath.contains("?") ){
                testPrifix+="&";
            }else{
                testPrifix+="?";
            }
            testPrifix+="testdomain=" + domainType.getPreHost().replace("http://", "");
        }

        // The local prefix is keyed by getUniqueAppName(), so each subclass resolves files under
        // its own path.
        String prefixPath = FileUtil.getPrefixPath(context,getUniqueAppName());
        return  prefixPath +  localPath + testPrifix;
    }
    
    /**
     * Each subclass supplies the name that getLocalFile passes to FileUtil.getPrefixPath to build
     * the local file prefix.
     */
    public abstract String getUniqueAppName();

    /**
     * 탭 이동 시 URL to Type
     * @param tabtype
     * @return
     */
    public int getTabUrlType(int tabtype){
        // Returns 0 for tab codes it does not list, such as eTAB_MORE or eTAB_CUSTOM_4, and 0
        // matches no URL type, so getUrl(context, 0) returns "". Both home tabs share eURL_HOME,
        // and both custom tab families share eURL_CUSTOM_1..3.
        int urlType = 0;

        switch(tabtype) {
            case eTAB_HOME    :
            case eTAB_EDU_HOME:
            	urlType = eURL_HOME;
            	break;
            case eTAB_LECTURE         :      urlType = eURL_LECTURE;     break;
            case eTAB_LECTURE_INMUN   :      urlType = eURL_LECTURE_INMUN;   break;
            case eTAB_SELFSTUDY       :      urlType = eURL_SELFSTUDY;   break;
            case eTAB_CLASSROOM       :      urlType = eURL_CLASSROOM;break;

            case eTAB_SANGSANG        :      urlType = eURL_SANGSANG;                                        break;
            case eTAB_SANGSANG_SELFSTUDY :   urlType = eURL_SANGSANG_SELFSTUDY;                              break;
            case eTAB_H_LEADERSHIP_CLASSROOM : urlType = eURL_H_LEADERSHIP_CLASSROOM;                               break;

            case eTAB_NOTICE          :      urlType = eURL_MORE_NOTICE;break;
            case eTAB_QNA             :      urlType = eURL_MORE_QNA;break;
            case eTAB_MEMBERINFO      :      urlType = eURL_MORE_MEMBERINFO;break;
            case eTAB_FAQ             :      urlType = eURL_MORE_FAQ;break;


            case eTAB_PASSWORD        :      urlType = eURL_PASSWORD;break;
            case eTAB_PUSH_HISTORY    :      urlType = eURL_PUSH_HISTORY;break;
            case eTAB_HREMINDER       :      urlType = eURL_HREMINDER;break;
            case eTAB_HSTORY          :      urlType = eURL_HSTORY;break;

            /** 커스텀 탭 유형**/
            case eTAB_CUSTOM_1        :     urlType = eURL_CUSTOM_1;   break;
            case eTAB_CUSTOM_2        :     urlType = eURL_CUSTOM_2;   break;
            case eTAB_CUSTOM_3        :     urlType = eURL_CUSTOM_3;   break;

            /** 버전설문 조사 **/
            case eTAB_SURVEY: urlType = eURL_SURVEY;break;
            /** 전체메뉴 **/
            case eTAB_ALL_MENU: urlType = eURL_ALL_MENU;break;

            case eTAB_MAIN_CUSTOM_1 : urlType = eURL_CUSTOM_1;  break;
            case eTAB_MAIN_CUSTOM_2 : urlType = eURL_CUSTOM_2;  break;
            case eTAB_MAIN_CUSTOM_3 : urlType = eURL_CUSTOM_3;  break;

            default:
                break;
        }

        return urlType;
    }

    /**
     * Builds customised ApiRoute pages for only three URL types; every other type returns "".
     * Unlike getReplaceUrl, it always reads LoginPreference first.
     */
    public String getCustomUrl(Context context,int urlType) {
        String returnUrl = "";

        LoginPreference loginPreference = new LoginPreference(context);
        String userId = loginPreference.getUserId();
        try {
            userId = URLEncoder.encode(userId, "UTF-8");
        }catch(UnsupportedEncodingException ex){
            ex.printStackTrace();
        }

        switch(urlType){
            case eURL_CLASSROOM:
                returnUrl =  String.format("%s/App/ApiRoute?type=46&uid=%s",getDefaultHostUrl(context),userId);
                break;

            case eURL_HOME:
                returnUrl = String.format("%s/App/ApiRoute?type=45&uid=%s",getDefaultHostUrl(context),userId);
                break;

            case eURL_SELFSTUDY:
                returnUrl= String.format("%s/App/ApiRoute?type=38&uid=%s",getDefaultHostUrl(context),userId);
                break;

            default:
                break;
        }

        return returnUrl;
    }

    /**
     * The older MLC-host counterpart of getCustomUrl, covering only classroom and home;
     * eURL_SELFSTUDY and every other type return "".
     */
    public String getCustomOldUrl(Context context,int urlType) {
        String returnUrl = "";

        LoginPreference loginPreference = new LoginPreference(context);
        String userId = loginPreference.getUserId();
        try {
            userId = URLEncoder.encode(userId, "UTF-8");
        }catch(UnsupportedEncodingException ex){
            ex.printStackTrace();
        }

        switch(urlType){
            case eURL_CLASSROOM:
                returnUrl =  String.format("%s/App/JLog.aspx?type=46&uid=%s",DomainAddress.getUrlMLC(context),userId);
                break;

            case eURL_HOME:
                returnUrl = String.format("%s/App/JLog.aspx?type=45&uid=%s",DomainAddress.getUrlMLC(context),userId);
                break;

            default:
                break;
        }

        return returnUrl;
    }


	////////////////////////////////////
	// tabBar
	////////////////////////////////////
	public String eURL_DEFAULT_HOST =		"";
	/**
	 * A public, non-final instance field, so a subclass can point getOldUrl's mobile login and
	 * getLoginPostData's passWd match at another host.
	 */
	public String eURL_LOGIN_HOST =			"https://ssl.lms.example";

    public TabControl getTabControl(){
    	// Returns a new instance on every call, built from five fixed ARGB hex colour strings.
    	return new TabControl("#ffadadad","#ffefefef","#ffefefef","#ff305592","#ff305592");
    }

    @CheckResult
    public boolean isUseTabbar(){
    	// @CheckResult makes lint warn when a caller ignores the returned flag.
    	return tabBarEnable;
    }

    public void setTabBarEnable(boolean tabBarEnable){
    	this.tabBarEnable = tabBarEnable;
    }

    /**
     * getNextActivity maps intro and notify-alarm to LoginActivity and maps eNEXT_ACTIVITY_LOGIN
     * to HomeActivity, the screen shown after login.
     */
    public static final int eNEXT_ACTIVITY_INTRO = 100;
    public static final int eNEXT_ACTIVITY_LOGIN = 101;

    public static final int eNEXT_ACTIVITY_NOTIFY_ALARM = 102;

    public static final int eACTIVITY_HOME = 140;
    public static final int eACTIVITY_CLASSROOM = 141;
    public static final int eACTIVITY_MORE = 150;
    public static final int eACTIVITY_LOGIN = 151;
    public static final int eACTIVITY_SCHEDULE = 152;
    public static final int eACTIVITY_CONFIG = 153;
    public static final int eACTIVITY_VERSION = 154;
    public static final int eACTIVITY_FAQ = 155;
    public static final int eACTIVITY_QNA = 156;
    public static final int eACTIVITY_NOTICE = 157;
    public static final int eACTIVITY_MEMBERINFO = 158;
    public static final int eACTIVITY_DOWNLOAD_CENTER = 159;
    public static final int eACTIVITY_LECTURE = 160;
    public static final int eACTIVITY_LECTURE_INMUN = 161;
    public static final int eACTIVITY_WEBTOON = 162;
    public static final int eACTIVITY_HREMINDER = 163;
    public static final int eACTIVITY_HSTORY = 164;
    public static final int eACTIVITY_SANGSANG_SELFSTUDY = 165;
    public static final int eACTIVITY_SELFSTUDY = 166;
    public static final int eACTIVITY_PASSWORD = 167;
    public static final int eACTIVITY_DEVOPTION = 168;
    public static final int eACTIVITY_MODAL = 169;
    public static final int eACTIVITY_LOCAL_MODAL = 170;
    public static final int eACTIVITY_LABORATORY = 171;
    public static final int eACTIVITY_CHANGE_COMPANYINFO = 172;
    public static final int eACTIVITY_PUSH_HISTORY = 173;
    public static final int eACTIVITY_SURVEY = 174; //  설문조사
    public static final int eACTIVITY_ALL_MENU = 175; //  전체 메뉴

    public static final int eRESOURCE_BACKGROUND_INTRO = 200;
    public static final int eRESOURCE_BACKGROUND_LOGIN = 201;
    public static final int eRESOURCE_NOTIFICATION = 202;
    public static final int eRESOURCE_BUTTON_LOGIN = 203;


    /**
     * getNextActivity has no case for these codes, so passing one to setStartActivity returns null
     * from getNextActivity and the method does nothing.
     */
    public static final int eACTIVITY_CUSTOM_1 = 190;
    public static final int eACTIVITY_CUSTOM_2 = 191;
    public static final int eACTIVITY_CUSTOM_3 = 192;
    public static final int eACTIVITY_CUSTOM_4 = 193;
    public static final int eACTIVITY_CUSTOM_5 = 194;


    public static final int eACTION_LOGIN_HOME_NEXTURL = 200;

    public void setStartActivity(Activity activity, int activityCode, String param, boolean isFinish, int flag){
        // A request code of -1 means a plain startActivity with no result expected.
        setStartActivityForResult(activity, activityCode, param, isFinish, flag, -1);
    }

    public void setStartActivityForResult(Activity activity, int activityCode, String param, boolean isFinish, int flag, int requestCode){
        Class<?> nextActivity = getNextActivity(activityCode);
        if(nextActivity == null){
            // Unknown activity codes start nothing, and they also skip the finish, so the calling
            // activity stays open.
            return;
        }
        // Example: "a=1&b=x=y&c" gives extras a="1" and b="x=y", because the limit of 2 keeps
        // later '=' in the value, and "c" is skipped. Values are not URL-decoded, and an empty
        // param adds no extras.
        String[] paramArray = param.split("\\&");
        Intent intent = new Intent(activity,nextActivity);
        for(int i = 0; i < paramArray.length; i++){
            String[] tmpKeyValue = paramArray[i].split("=", 2);
            if(tmpKeyValue.length != 2){
                continue;
            }
            intent.putExtra(tmpKeyValue[0],tmpKeyValue[1]);
        }
        // Only positive values are added, so 0 means no extra flags.
        if(flag > 0){
            intent.addFlags(flag);
        }

        if (requestCode == -1) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }

        // finish runs after the new activity is started, so the launch happens from a live
        // activity.
        if(isFinish){
            activity.finish();
        }
    }

    public void setStartActivity(Activity activity, int activityCode, HashMap<String, String> param, boolean isFinish, int flag){
        setStartActivityForResult(activity, activityCode, param, isFinish, flag, -1);
    }

    public void setStartActivityForResult(Activity activity, int activityCode, HashMap<String, String> param, boolean isFinish, int flag, int requestCode){
        Class<?> nextActivity = getNextActivity(activityCode);
        if(nextActivity == null){
            return;
        }
        Intent intent = new Intent(activity,nextActivity);
        // Every map entry becomes a String extra; key order does not matter because extras are
        // looked up by key.
        Iterator<String> iterator = param.keySet().iterator();
        while(iterator.hasNext()) {
            String key = iterator.next();
            intent.putExtra(key, param.get(key));
        }
        if(flag > 0){
            intent.addFlags(flag);
        }

        if (requestCode == -1) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }

        if(isFinish){
            activity.finish();
        }
    }



    /**
     * Maps activity codes to classes, and several codes share UserTabWebviewActivity. Any code
     * without a case, including the eACTIVITY_CUSTOM_ codes, returns null, which both
     * setStartActivityForResult overloads treat as "do nothing".
     */
    public Class<?> getNextActivity(int nextActivity)
    {
        switch(nextActivity)
        {
            case eACTIVITY_HOME: return HomeActivity.class;
            case eACTIVITY_CLASSROOM : return ClassroomActivity.class;
            case eNEXT_ACTIVITY_INTRO:
            case eNEXT_ACTIVITY_NOTIFY_ALARM:
                return LoginActivity.class;
            case eNEXT_ACTIVITY_LOGIN:
                return HomeActivity.class;
            case eACTIVITY_MORE:
                return MoreActivity.class;
            case eACTIVITY_LOGIN:
                return LoginActivity.class;
            case eACTIVITY_SCHEDULE:
                return ScheduleActivity.class;
            case eACTIVITY_CONFIG:
                return ConfigActivity.class;
            case eACTIVITY_VERSION:
                return VersionInfoActivity.class;
            case eACTIVITY_FAQ:
                return UserTabWebviewActivity.class;
            case eACTIVITY_QNA:
                return UserTabWebviewActivity.class;
            case eACTIVITY_NOTICE:
                return UserTabWebviewActivity.class;
            case eACTIVITY_MEMBERINFO:
                return UserTabWebviewActivity.class;
            case eACTIVITY_DOWNLOAD_CENTER:
                return DownloadCourseActivity.class;
            case eACTIVITY_LECTURE:
            case eACTIVITY_LECTURE_INMUN:
                return LectureActivity.class;
            case eACTIVITY_WEBTOON:
                return MyStudyWebtoonActivity.class;
            case eACTIVITY_HREMINDER:
                return UserTabWebviewActivity.class;
            case eACTIVITY_HSTORY:
                return UserTabWebviewActivity.class;
            case eACTIVITY_SANGSANG_SELFSTUDY:
                return SangSangSelfStudyActivity.class;
            case eACTIVITY_SELFSTUDY:
                return SelfStudyActivity.class;
            case eACTIVITY_PASSWORD:
            case eACTIVITY_PUSH_HISTORY:
            case eACTIVITY_SURVEY:
            case eACTIVITY_ALL_MENU:
                return UserTabWebviewActivity.class;
            case eACTIVITY_DEVOPTION:
                return DevOptionActivity.class;
            case eACTIVITY_MODAL:
                return UserTabWebviewActivity.class;
            case eACTIVITY_LOCAL_MODAL:
                return LocalModalActivity.class;
            case eACTIVITY_LABORATORY:
                return LabActivity.class;
            case eACTIVITY_CHANGE_COMPANYINFO:
                return ChangeCompanyInfo.class;
        }
        return null;
    }
    
    public void onChangeTab(Activity activity, int selected, int currentTab){
        onChangeTab(activity, selected, currentTab, "", "");
    }

    public void onChangeTab(Activity activity, int selected, int currentTab, String nextUrl, String indexDetail){

        // Selecting the tab that is already shown is ignored and nothing is started or finished.
        if(selected == currentTab) return;

        //tab change
        Intent intent = null;
        // Set only for the home tabs; further down, a HomeActivity value makes the current
        // activity finish and skips the current-tab rules.
        Class nextActivity = null;
        switch (selected){

            case eTAB_LECTURE               : intent = new Intent(activity, getNextActivity(eACTIVITY_LECTURE)); break;
            case eTAB_LECTURE_INMUN         : intent = new Intent(activity, getNextActivity(eACTIVITY_LECTURE_INMUN));break;
            case eTAB_SELFSTUDY             : intent = new Intent(activity, SelfStudyActivity.class);	break;
            case eTAB_HOME                  :
            case eTAB_EDU_HOME              :

            	nextActivity = getNextActivity(eACTIVITY_HOME);
                intent = new Intent(activity, nextActivity);

                // 특정 Company 는 탭바 Home 을 Reload 하도록 설정
                if (Seq == 3752) {
                    // The reload extra is added only when the Seq field (not getSeq) equals this
                    // one value.
                    intent.putExtra("HOME_RELOAD", true);
                }
            	break;

            case eTAB_CLASSROOM             : intent = new Intent(activity, getNextActivity(eACTIVITY_CLASSROOM));break;
            case eTAB_SANGSANG              : intent = new Intent(activity, SangSangActivity.class);	break;
            case eTAB_SANGSANG_SELFSTUDY    : intent = new Intent(activity, getNextActivity(eACTIVITY_SANGSANG_SELFSTUDY)); break;

            case eTAB_MORE                  :
                intent = new Intent(activity, getNextActivity(eACTIVITY_MORE));
                break;
            case eTAB_DOWNLOAD_CENTER       :

                intent = new Intent(activity, getNextActivity(eACTIVITY_DOWNLOAD_CENTER));

                if (Seq == 7997) {
                    // Like HOME_RELOAD, this extra depends on a single exact Seq value.
                    intent.putExtra("secondTabSelect", true);
                }
                break;

		    case eTAB_MAIN_CUSTOM_1:
		    	intent = new Intent(activity,  MainCustomActivity1.class);
		    	break;
		    case eTAB_MAIN_CUSTOM_2:
		    	intent = new Intent(activity, MainCustomActivity2.class);
		    	break;
		    case eTAB_MAIN_CUSTOM_3:
		    	intent = new Intent(activity, MainCustomActivity3.class);
	    	break;

            case eTAB_CUSTOM_1:
                intent = new Intent(activity, CustomActivity1.class);
                break;
            case eTAB_CUSTOM_2:
                intent = new Intent(activity, CustomActivity2.class);
                break;
            case eTAB_CUSTOM_3:
                intent = new Intent(activity, CustomActivity3.class);
                break;

            default:
                // Tabs not handled here, such as eTAB_CUSTOM_4, eTAB_ALL_MENU or eTAB_SURVEY, get
                // their intent from the subclass hook, and that hook returns null in this class.
                intent  = getIntentMoveActivityByTab(activity, selected);
                break;
        }

        // A null intent starts nothing, but the finish rules below still run for the current tab.
        if(intent != null){

            // An empty string means "not given"; the short onChangeTab overload passes "" for both
            // extras.
            if( "".equals(nextUrl) == false )
                intent.putExtra("NEXT_URL",nextUrl);

            if( "".equals(indexDetail) == false )
                intent.putExtra("INDEX_DETAIL",indexDetail);

            // 전체 메뉴는 새로 띄우고 홈, 강의실, 더보기 탭이 아니면 현재 화면을 닫는다.
            if( selected == eTAB_ALL_MENU){

                // The all-menu screen is started without REORDER_TO_FRONT, and the current screen
                // is finished unless it is the home, classroom or more tab.
                activity.startActivity(intent);

                if(currentTab != eTAB_HOME && currentTab != eTAB_CLASSROOM && currentTab != eTAB_MORE){
                	activity.finish();
                }

            }else{

                // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the target
                // activity forward instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);

            }
        }

        // Going home always finishes the current activity; the return skips the current-tab checks
        // below.
        if(nextActivity != null && nextActivity == HomeActivity.class) {
            activity.finish();
            return;
        }

        // Leaving one of these four tabs finishes its activity, so it does not stay behind in the
        // back stack.
        switch (currentTab){
            case eTAB_VERSION:
            case eTAB_DEVOPTION:
            case eTAB_SCHEDULE:
            case eTAB_CONFIG:
                activity.finish();
                break;
        }

    }

	public SangSangStw getSangSangStw(Activity activity, WebView webView, String userID) {
		// A public factory that creates a new bridge object on each call; subclasses can override
		// it to return their own SangSangStw.
		return new SangSangStw(activity, webView,userID);
	}
    
    public PlayerStw getPlayerStw(Activity activity, WebView webView, String userID) {
	// A factory like getSangSangStw, creating a new PlayerStw on each call for the given WebView
	// and user id.
	return new PlayerStw(activity,webView,userID);
}

    /**
     * UrlAction 을 생성한다.
     * @return
     */
    public UrlAction getUrlAction() {
        // A new UrlAction on every call; subclasses can return their own UrlAction here.
        return new UrlAction();
    }

    /**
     * 로컬 저장된 ViewModel 을 가져온다.
     * @param tabType
     * @return
     */
    public ViewModel getViewModel(int tabType){

        // Returns the first entry whose TabId matches, in list order, or null if none does.
        // setViewModel does not reject duplicates, so the earliest registration wins.
        for (ViewModel model : ViewModelList)
        {
            if(model.TabId == tabType)
                return model;
        }
        return null;
    }

    /**
     * ViewModel 을 등록한다.
     * @param tabType
     * @param title
     */
    public void setViewModel(int tabType,String title)
    {
        ViewModel viewModel = new ViewModel();
        viewModel.TabId = tabType;
        viewModel.Title = title;
        // DisplayOrder is the entry's 1-based position at insertion; the first entry after a clear
        // gets 1, the ninth gets 9.
        viewModel.DisplayOrder = ViewModelList.size() + 1;
        ViewModelList.add(viewModel);
    }


    /**
     * ViewModel 을 생성한다.
     * @param context
     */
    public void CreateViewModel(Context context){
        // Clearing first lets this run repeatedly without duplicate entries. The fixed order then
        // gives notice 1, qna 2, member info 3, password 4, push history 5, config 6, version 7,
        // download center 8 and auth device 9.
        ViewModelList.clear();

        /** 이곳에서 로컬 뷰모델을 등록한다. */
        /** 고객센터탭 등록 */
        setViewModel(eTAB_NOTICE,context.getString(R.string.more_activity_label_notice));
        setViewModel(eTAB_QNA,context.getString(R.string.more_activity_label_qna));
        setViewModel(eTAB_MEMBERINFO,context.getString(R.string.more_activity_label_usermodify));

        /** 개인정보보호탭 등록 */
        setViewModel(eTAB_PASSWORD,context.getString(R.string.more_activity_label_password));
        setViewModel(eTAB_PUSH_HISTORY,context.getString(R.string.more_activity_label_pushhistory));

        /** 환경설정 탭 등록 */
        setViewModel(eTAB_CONFIG,context.getString(R.string.more_activity_label_config));
        setViewModel(eTAB_VERSION,context.getString(R.string.more_activity_label_version));

        /** 다운로드 센터 탭 등록 */
        setViewModel(eTAB_DOWNLOAD_CENTER,context.getString(R.string.more_activity_label_downloadcenter));

        /** 기기인증 탭 등록 */
        setViewModel(eTAB_AUTH_DEVICE, context.getString(R.string.more_activity_label_authdevice));
    }

    /**
     * Return values of getEduType; NONE is what getEduType gives for an empty, null or
     * unrecognised EduType.
     */
    public static final int eIMAGINE_CONTRACT_NONE = 500;
    public static final int eIMAGINE_CONTRACT_ONLYLEARNING = 501;
    public static final int eIMAGINE_CONTRACT_ONLYIMAGINE = 502;
    public static final int eIMAGINE_CONTRACT_LEARNINGANDIMAGINE = 503;

    /**
     * Request codes kept in the 10001–10008 range, well above the activity and tab codes.
     */
    public static final int eREQUEST_CODE_FOR_PAGE_REFRESH = 10001;
    public static final int eREQUEST_CODE_MODAL = 10002;
    public static final int eREQUEST_CODE_FOR_TOUR_REFRESH = 10003;
    public static final int eREQUEST_CODE_FOR_FACEBOOK_SHARE = 10004;
    public static final int eREQUEST_CODE_FOR_QRCODE_READER = 10005;
    public static final int eREQUEST_CODE_FOR_GOTO_MAIN_FROM_MODAL = 10006;
    public static final int eREQUEST_CODE_FOR_CLOSE_MODAL_WITH_CALL_SCRIPT = 10007;
    public static final int eREQUEST_CODE_FOR_HOME_RELOAD = 10008;


	public static final int eACTIVITY_RESULT_GALLERY_IMG = 600;
	public static final int eACTIVITY_RESULT_FILE = 601;

    /**
	 * 패키지명을 얻는다.
	 * @param activity
	 * @return
	 */
	public String getPackageName(Activity activity){
		// Uses the given activity, unlike getPackageVersion, which reads
		// BaseActivity.currentActivity.
		return activity.getPackageName();
	}

}
