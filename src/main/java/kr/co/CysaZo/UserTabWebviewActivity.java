package kr.co.CysaZo;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import kr.co.CysaZo.Base.TabWebviewActivity;

/**
 * 메뉴 웹 화면과 모달 웹 화면 (Company 코드 155~158, 163, 164, 167, 169, 173~175).
 * LOAD_URL(인코딩된 주소)이 있으면 그 페이지를, 없으면 TAB_NUMBER 탭의 URL 을 띄운다.
 * SHOW_HEADER=Y 이면 제목(HEADER_TITLE)과 닫기가 있는 머리줄을, SHOW_TAB=N 이면 탭바 없이 보인다.
 */
public class UserTabWebviewActivity extends TabWebviewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extra = getIntent().getExtras();
        // 새 화면이 열리면 앞선 "모달 모두 닫기"는 끝난 것이다.
        getCompany().IsCloseAllModal = false;
        // 새로고침을 요청한 화면(10001)은 이 화면이 닫히면 다시 읽는다.
        setResult(RESULT_OK);

        if ("Y".equals(getBundleValue(extra, "SHOW_HEADER", "N"))) {
            addHeader(getBundleValue(extra, "HEADER_TITLE", ""));
        }
        if ("N".equals(getBundleValue(extra, "SHOW_TAB", "N"))) {
            findViewById(R.id.main_tabMenu).setVisibility(View.GONE);
            findViewById(R.id.main_tab_topbar).setVisibility(View.GONE);
        }
        int tabNumber = getBundleValue(extra, "TAB_NUMBER", 0);
        if (tabNumber > 0) setSelectTab(tabNumber);
    }

    /** 제목과 닫기 버튼이 있는 머리줄 */
    public void addHeader(String title) {
        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);

        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setPadding(24, 24, 24, 24);
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        TextView closeView = new TextView(this);
        closeView.setText(R.string.button_close);
        closeView.setPadding(24, 24, 24, 24);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        header.addView(closeView);

        ((ViewGroup) findViewById(R.id.text_server_host).getParent()).addView(header, 0);
    }

    /** 모달(탭 번호 없이 열린 화면)은 "모달 모두 닫기"(app://closeallmodal) 중이면 닫힌다. */
    @Override
    public void onResume() {
        super.onResume();
        if (getCompany().IsCloseAllModal && !getIntent().hasExtra("TAB_NUMBER")) finish();
    }

    @Override
    public void onFirstResume() {
        String loadUrl = getBundleValue(getIntent().getExtras(), "LOAD_URL", "");
        if (TextUtils.isEmpty(loadUrl)) {
            super.onFirstResume();
            return;
        }
        try {
            loadUrl = URLDecoder.decode(loadUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        setLoadUrl(loadUrl);
    }
}
