package kr.co.CysaZo;

import android.os.Bundle;

import kr.co.CysaZo.Base.TabWebviewActivity;
import kr.co.CysaZo.Company.Company;

/**
 * 교육중심(리더십) 강의실 탭(409): 탭 URL(eURL_H_LEADERSHIP_CLASSROOM, 사용자의 MyPage)을 웹뷰로 보여 준다.
 */
public class HLeaderShipActivity extends TabWebviewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSelectTab(Company.eTAB_H_LEADERSHIP_CLASSROOM);
    }
}
