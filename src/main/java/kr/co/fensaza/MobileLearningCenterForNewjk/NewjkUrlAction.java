/*
 * Checks URLs before they load in the home flow. It returns true when it has handled the URL
 * itself, by opening the notice screen or switching to the home tab. It returns false for category
 * pages, and for a home URL on the home tab with no history. Other URLs go to the base class.
 */
package kr.co.fensaza.MobileLearningCenterForNewjk;

import java.util.Locale;

import kr.co.CysaZo.Common.UrlAction;
import kr.co.CysaZo.Company.Company;

public class NewjkUrlAction extends UrlAction {


    @Override
    public boolean CheckHomeUrl(String url) {
        // Lower-casing with Locale.US makes the matches case-insensitive and independent of the
        // device locale.
        String check = url.toLowerCase(Locale.US);

        // Category URLs are checked first, so they return false even if they also match a rule
        // below.
        if (check.contains("/lecture/category")) {
            return false;
        }

        // A notice URL opens the notice screen with the header, the notice tab and the original URL.
        if (check.contains("counsel/notice")) {
            m_Company.setStartActivity(m_Activity, Company.eACTIVITY_NOTICE, String.format("SHOW_HEADER=Y&HEADER_TITLE=공지사항&SHOW_TAB=Y&TAB_NUMBER=%d&LOAD_URL=%s", Company.eTAB_NOTICE, url), false, 0);
            return true;
        }

        if (check.contains("/home/home") || check.contains(m_Company.getDefaultHostUrl(m_Activity).replace("http://", "").replace("https://", "") + "/home")) {
            // On the home tab the WebView goes back one page. With no history it returns false and
            // the tab is not switched.
            if (Company.eTAB_HOME == m_TabId) {
                if (!m_Webview.canGoBack()) return false;
                m_Webview.goBack();
            }
            m_Company.onChangeTab(m_Activity, Company.eTAB_HOME, m_TabId);
            return true;
        }

        return super.CheckHomeUrl(url);
    }
}
