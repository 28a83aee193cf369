package kr.co.CysaZo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import kr.co.CysaZo.Base.TabWebviewActivity;
import kr.co.CysaZo.Company.Company;

/**
 * 강의(과정) 탭 화면 (402, 인문강좌는 403; 코드 160, 161). TAB_ID 탭의 URL 을 띄우며, NEXT_PARAM("?이름=값...")이
 * 있으면 그 값을 붙여서, NEXT_URL 이 있으면 그 페이지로 간다. 더 뒤로 갈 수 없을 때 BACK_URL 이 있으면 그 페이지를 띄운다.
 */
public class LectureActivity extends TabWebviewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSelectTab(getBundleValue(getIntent().getExtras(), "TAB_ID", Company.eTAB_LECTURE));
    }

    @Override
    public void setLoadUrl(String url) {
        String nextParam = getBundleValue(getIntent().getExtras(), "NEXT_PARAM", "");
        if (!TextUtils.isEmpty(nextParam) && url.contains("?")) nextParam = "&" + nextParam.substring(1);
        super.setLoadUrl(url + nextParam);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String backUrl = getBundleValue(getIntent().getExtras(), "BACK_URL", "");
        if (keyCode == KeyEvent.KEYCODE_BACK && !m_WebView.canGoBack() && !TextUtils.isEmpty(backUrl)) {
            getIntent().removeExtra("BACK_URL");
            m_WebView.loadUrl(backUrl);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
