package kr.co.CysaZo;

import android.os.Bundle;

import kr.co.CysaZo.Base.TabWebviewActivity;
import kr.co.CysaZo.Company.Company;

/**
 * 회사 정의 탭 2(501): 회사가 getUrl 로 정하는 eURL_CUSTOM_2 페이지를 웹뷰로 보여 준다.
 */
public class CustomActivity2 extends TabWebviewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSelectTab(Company.eTAB_CUSTOM_2);
    }
}
