package kr.co.fensaza.MobileLearningCenterForNewjk;

import kr.co.CysaZo.Base.BaseApplication;
import kr.co.CysaZo.Common.AppMain;

/*
각 회사별 어플리케이션을 설정하며, 'MainCompany' 는 각회사별 company 를 설정하는 곳이다.
'init' 에서는 company 가 없으면 다시 설정한다.
 */
public class MainApplication extends BaseApplication {
    public MainApplication() {
        AppMain.CompanyInfo = new MainCompany();
    }

    @Override
    public void init() {
        // Recreates MainCompany only when it has been cleared, keeping an existing instance.
        if ( AppMain.CompanyInfo == null ) AppMain.CompanyInfo = new MainCompany();
    }
}
