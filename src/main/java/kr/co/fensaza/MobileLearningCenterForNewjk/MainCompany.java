/*
 * Sets the fixed values for this app's Company and supplies its tab set, URL handler, login page,
 * home URL and the activity that follows each step. HybridConstant.CURRENT_MODE chooses between
 * local unpacked pages and the remote content host, through FileUtil.getPrefixPath. URL types and
 * activity types not handled here go to the base Company.
 */
package kr.co.fensaza.MobileLearningCenterForNewjk;

import android.content.Context;
import android.util.Log;

import fensaza.SharedPreference.ConfigPreference;
import fensaza.domain.DomainAddress;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kr.co.CysaZo.Common.UrlAction;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.Control.TabControl;
import kr.co.CysaZo.Fragment.LoginScreenType;
import kr.co.CysaZo.hybridBridge.HybridConstant;
import kr.co.CysaZo.hybridBridge.util.FileUtil;

public class MainCompany extends Company {
    public MainCompany() {
        ShowRuleId = false;
        //------------------------------------------------------------------------------//
        AppName = "SMART 연수원";
        //------------------------------------------------------------------------------//
        Seq = 0;
        DrmUse = true;
        GCMSendManageEnabled = true;
        htmlDownUrl = "http://app.example/config/htmlversion";
        appServerAppId = "YOUR_APP_SERVER_APP_ID";
        AppLoginScreenType = LoginScreenType.HTML_LAYOUT; // 로그인 화면 종류
        eURL_DEFAULT_HOST = "https://lms.example";
        AppCode = "newjk";
    }

    @Override
    public void CreateViewModel(Context c) {
        // The list is cleared first so that calling this more than once does not add duplicate
        // entries.
        ViewModelList.clear();

        setViewModel(eTAB_NOTICE, "공지사항");
        setViewModel(eTAB_QNA, "1:1 친절상담");
        setViewModel(eTAB_MEMBERINFO, "회원정보 관리");
        setViewModel(eTAB_PASSWORD, "비밀번호변경");
        setViewModel(eTAB_CONFIG, "환경설정");
        setViewModel(eTAB_VERSION, "버전정보");
        setViewModel(eTAB_DOWNLOAD_CENTER, "다운로드센터");
    }

    @Override
    public TabControl getTabControl() {
        return new NewjkTabControl();
    }

    @Override
    public UrlAction getUrlAction() {
        return new NewjkUrlAction();
    }

    @Override
    public String getHtmlLoginPath(Context c) {
        if (HybridConstant.CURRENT_MODE) {
            // In local mode getPrefixPath ignores appCode, so the path becomes .../html/login.htm.
            // Note the ".htm" ending, unlike the ".html" pages built in FileUtil.
            HtmlLoginPath = FileUtil.getPrefixPath(c, "newjk_" + Seq) + "login.htm";
        } else {
            HtmlLoginPath = FileUtil.getPrefixPath(c, "newjk_25059") + "login.htm";
        }

        // The login path is logged only when DomainAddress reports a server that is not the real
        // one.
        if (!DomainAddress.isRealServer()) Log.d("TEST", "Login Path : " + HtmlLoginPath);
        return HtmlLoginPath;
    }

    @Override
    public String getUniqueAppName() {
        return "newjk_" + Seq;
    }

    @Override
    public String getUrl(Context c, int type) {
        // The base result is kept for every type except the three cases below.
        String rtnStr = super.getUrl(c, type);
        switch (type) {
            case eURL_HOME: {
                String param = getDefaultHostUrl(c);
                try {
                    param = "?domain=" + URLEncoder.encode(getDefaultHostUrl(c), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // On a server that is not the real one, "&testdomain=" is added with the pre-host
                // of the preferred domain, with its http or https scheme removed. On the real
                // server this part is empty.
                String testDomain = DomainAddress.isRealServer() ? "" : "&testdomain=" + new ConfigPreference(c).getServerDomainType().getPreHost().replace("http://", "").replace("https://", "");

                // Local and remote mode are chosen the same way as in getHtmlLoginPath, and the
                // page here is home.htm.
                if (HybridConstant.CURRENT_MODE)
                    rtnStr = FileUtil.getPrefixPath(c, "newjk_" + Seq) + "home.htm" + param + testDomain;
                else
                    rtnStr = FileUtil.getPrefixPath(c, "newjk_25059") + "home.htm" + param + testDomain;
                break;
            }
            case eURL_LOGIN: {
                // Login and classroom URLs come from the base class's older URL builders instead
                // of the hybrid pages.
                rtnStr = super.getOldUrl(c, type);
                break;
            }
            case eURL_CLASSROOM: {
                rtnStr = super.getCustomOldUrl(c, type);
                break;
            }
        }
        return rtnStr;
    }

    @Override
    public Class<?> getNextActivity(int type) {
        Class<?> rtnClass = null;
        switch (type) {
            // The intro screen leads to login. After login, and for the home type, the result is
            // the home activity. Any other type is resolved by the base class.
            case eNEXT_ACTIVITY_INTRO: {
                rtnClass = NewjkLoginActivity.class;
                break;
            }
            case eNEXT_ACTIVITY_LOGIN:
            case eACTIVITY_HOME: {
                rtnClass = NewjkHomeActivity.class;
                break;
            }
            case eACTIVITY_LOGIN: {
                rtnClass = NewjkLoginActivity.class;
                break;
            }
            default:
                rtnClass = super.getNextActivity(type);
                break;
        }
        return rtnClass;
    }
}
