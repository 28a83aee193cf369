package kr.co.CysaZo.Base;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import kr.co.CysaZo.Common.FensazaReceiver;
import kr.co.CysaZo.R;

/**
 * 앱의 Application. 회사 설정(AppMain.CompanyInfo)은 init 에서 만든다.
 */
public abstract class BaseApplication extends Application {

    /** AppMain.CompanyInfo 가 없으면 다시 만든다. */
    public abstract void init();

    @Override
    public void onCreate() {
        super.onCreate();
        init();

        // Crashlytics(푸시, 로그인)가 쓰는 Firebase 를 값 리소스(google_services.xml)로 시작한다.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                    .setApplicationId(getString(R.string.google_app_id))
                    .setApiKey(getString(R.string.google_api_key))
                    .setProjectId(getString(R.string.project_id))
                    .build());
        }

        // Android 7 부터 매니페스트의 CONNECTIVITY_CHANGE 는 오지 않아 실행 중에 등록한다.
        registerReceiver(new FensazaReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
