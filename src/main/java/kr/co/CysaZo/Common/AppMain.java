package kr.co.CysaZo.Common;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import kr.co.CysaZo.Company.Company;

/**
 * 앱 전역 값
 */
public final class AppMain {
    /** 현재 회사 설정 (MainApplication 에서 생성) */
    public static Company CompanyInfo;

    /** 네트워크 변경 수신 여부 (FensazaReceiver) */
    private static String networkChangeYn = "N";

    private AppMain() {
    }

    public static void setNetworkChangeYn(String yn) {
        networkChangeYn = yn;
    }

    /** 알림 아이콘으로 쓰는 앱 아이콘 리소스 id */
    public static int getApplicationIcon(Context context) {
        return context.getApplicationInfo().icon;
    }

    public static void setSoftKeyboardVisible(View view, boolean visible) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
