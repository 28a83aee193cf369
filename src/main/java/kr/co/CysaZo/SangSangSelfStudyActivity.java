package kr.co.CysaZo;

import android.os.Bundle;

import kr.co.CysaZo.Base.TabWebviewActivity;
import kr.co.CysaZo.Company.Company;

/**
 * 상상스터디 자습실 탭(408, 코드 165): 탭 URL(eURL_SANGSANG_SELFSTUDY)을 웹뷰로 보여 준다.
 */
public class SangSangSelfStudyActivity extends TabWebviewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSelectTab(Company.eTAB_SANGSANG_SELFSTUDY);
    }
}
