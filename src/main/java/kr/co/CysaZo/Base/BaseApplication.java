package kr.co.CysaZo.Base;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.google.firebase.FirebaseApp;

import kr.co.CysaZo.Common.FensazaReceiver;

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
            FirebaseApp.initializeApp(this);
        }

        // 푸시(FCMMessagingService, GCMLibIntentService)와 학습 알림(FensazaReceiver)의 알림 채널. HomeActivity 와 같은 채널이다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(FensazaReceiver.NOTI_CHANEL_ID, "푸시 알림", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("푸시 수신시 알림");
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

        // Android 7 부터 매니페스트의 CONNECTIVITY_CHANGE 는 오지 않아 실행 중에 등록한다.
        registerReceiver(new FensazaReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
