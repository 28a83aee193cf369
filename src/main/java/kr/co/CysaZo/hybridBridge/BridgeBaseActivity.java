package kr.co.CysaZo.hybridBridge;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import fensaza.player.floating.FloatingUtility;

import kr.co.CysaZo.Base.TabWebviewActivity;
import kr.co.CysaZo.Company.Company;
import kr.co.fensaza.hnmobileframework.ui.FloatingViewService;

/**
 * 하이브리드 html (home.htm 등) 을 여는 화면. 페이지는 app://{json} (UrlAction) 과 ScriptBridge
 * (TabWebviewActivity) 로 앱과 통신한다. 웹뷰에서 더 뒤로 갈 수 없을 때 뒤로 버튼은 finishApp 이다.
 */
public abstract class BridgeBaseActivity extends TabWebviewActivity {

    /** 처음 열 페이지 */
    public abstract String getLoadingUrl();

    /** 뒤로 버튼으로 앱을 끝낼 때 (두 번 눌러 종료) */
    public abstract void finishApp();

    /** 바로 앱을 끝낸다. */
    public abstract void exitApp();

    /** 푸시의 TAB_INDEX 가 홈이 아닌 탭이면 그 탭 화면에서 NEXT_URL 을 연다. 홈 탭이면 이 화면에서 연다. */
    @Override
    public void CheckNextUrl(Intent intent) {
        Bundle extra = intent.getExtras();
        int tabId = m_TabControl.GetChildTabId(getBundleValue(extra, "TAB_INDEX", 0));
        if (tabId == -1 || tabId == Company.eTAB_HOME) {
            super.CheckNextUrl(intent);
        } else {
            getCompany().onChangeTab(this, tabId, Company.eTAB_HOME, getBundleValue(extra, "NEXT_URL", ""), getBundleValue(extra, "INDEX_DETAIL", ""));
        }
    }

    @Override
    public void onFirstResume() {
        String url = getLoadingUrl();
        if (TextUtils.isEmpty(url)) return;
        setLoadUrl(url);
    }

    /** KILL_APP (예: OfflineActivity 의 두 번째 뒤로) 로 오면 HomeActivity 처럼 플로팅 플레이어를 멈추고 앱을 끝낸다. */
    @Override
    public void onResume() {
        super.onResume();
        if (getIntent().getBooleanExtra("KILL_APP", false)) {
            stopService(new Intent(this, FloatingViewService.class));
            FloatingUtility.unregisterReceiver(this);
            exitApp();
        }
    }

    @Override
    public void onBackPressed() {
        finishApp();
    }
}
