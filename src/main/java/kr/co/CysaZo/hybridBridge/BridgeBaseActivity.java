package kr.co.CysaZo.hybridBridge;

import android.text.TextUtils;

import kr.co.CysaZo.Base.TabWebviewActivity;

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

    @Override
    public void onFirstResume() {
        String url = getLoadingUrl();
        if (TextUtils.isEmpty(url)) return;
        setLoadUrl(url);
    }

    @Override
    public void onBackPressed() {
        finishApp();
    }
}
