package kr.co.CysaZo;

import android.view.KeyEvent;

/**
 * 뒤로 버튼이 듣지 않는 웹 화면 (홈의 NOBACK_URL). 페이지의 링크(close:// 등)로만 닫힌다.
 */
public class NoBackActivity extends UserTabWebviewActivity {

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
    }
}
