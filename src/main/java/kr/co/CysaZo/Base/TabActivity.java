package kr.co.CysaZo.Base;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.Control.TabControl;
import kr.co.CysaZo.Interface.ITabControlEventListener;

/**
 * 하단 탭바가 있는 화면. 탭을 누르면 Company.onChangeTab 으로 화면을 바꾼다.
 */
public abstract class TabActivity extends BaseActivity implements ITabControlEventListener {
    public TabControl m_TabControl;
    public WebView m_TabWebView;

    /** 회사의 TabControl 을 tabLayout 에 그린다. 탭바를 쓰지 않는 회사는 탭바와 상단바를 숨긴다. */
    public void CreateTabControl(LinearLayout tabLayout, View tabTopBarView) {
        m_TabControl = getCompany().getTabControl();
        m_TabControl.setTabLayout(tabLayout, this);
        m_TabControl.InitTab(m_TabControl.getSelectTab());

        if (!getCompany().isUseTabbar()) {
            tabLayout.setVisibility(View.GONE);
            tabTopBarView.setVisibility(View.GONE);
        }
    }

    /** 현재 화면의 탭을 선택 상태로 다시 그린다. */
    public void setSelectTab(int tabId) {
        m_TabControl.InitTab(tabId);
    }

    public boolean containsTabId(int tabId) {
        return m_TabControl.containsTabId(tabId);
    }

    /** 같은 탭을 다시 누르면 새로고침할 웹뷰 */
    public void setWebView(WebView webView) {
        m_TabWebView = webView;
    }

    /** url 을 모달 화면(169)으로 연다. */
    public boolean moveUrl(String url) {
        try {
            url = URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        getCompany().setStartActivity(this, Company.eACTIVITY_MODAL, "LOAD_URL=" + url, false, 0);
        return true;
    }

    @Override
    public void OnTabChanged(int tabId) {
        int currentTab = m_TabControl.getSelectTab();
        if (tabId == currentTab) {
            if (m_TabWebView != null) m_TabWebView.reload();
            return;
        }
        getCompany().onChangeTab(this, tabId, currentTab);
    }
}
