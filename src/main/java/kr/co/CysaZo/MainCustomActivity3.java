package kr.co.CysaZo;

import android.os.Bundle;

import kr.co.CysaZo.Base.TabWebviewActivity;
import kr.co.CysaZo.Company.Company;

/**
 * 회사 정의 메인 탭 3(418): 회사가 getUrl 로 정하는 eURL_CUSTOM_3 페이지를 웹뷰로 보여 준다.
 */
public class MainCustomActivity3 extends TabWebviewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSelectTab(Company.eTAB_MAIN_CUSTOM_3);
    }
}
