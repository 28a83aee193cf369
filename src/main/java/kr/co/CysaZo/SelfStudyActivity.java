package kr.co.CysaZo;

import android.os.Bundle;

import kr.co.CysaZo.Base.TabWebviewActivity;
import kr.co.CysaZo.Company.Company;

/**
 * 자습실(교양) 탭(404, 코드 166): 탭 URL(eURL_SELFSTUDY, 기본 호스트의 /Imagine)을 웹뷰로 보여 준다.
 */
public class SelfStudyActivity extends TabWebviewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSelectTab(Company.eTAB_SELFSTUDY);
    }
}
