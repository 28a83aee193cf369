/*
 * Marks the SangSang tab as selected once super.onCreate has set up the base tab web view screen.
 */
package kr.co.CysaZo;

import android.os.Bundle;

import kr.co.CysaZo.Base.TabWebviewActivity;
import kr.co.CysaZo.Company.Company;

/**
 * 상상스터디 탭(407): 탭 URL(eURL_SANGSANG)을 웹뷰로 보여 준다.
 */
public class SangSangActivity extends TabWebviewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSelectTab(Company.eTAB_SANGSANG);
    }
}
