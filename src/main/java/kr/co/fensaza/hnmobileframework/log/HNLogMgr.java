package kr.co.fensaza.hnmobileframework.log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;

import kr.co.fensaza.network.Call;

/**
 * 앱 로그 전송 관리. 기록은 LogUploader 에 넘겨 LOG/current.log 에 쌓고 서버로 보낸다.
 * AWS app-log 주소가 있으면 AWS 로 묶어서, 없으면 Kafka(topic) 로 한 건씩 보낸다.
 */
public class HNLogMgr {
    /** LogUploader 가 로그 폴더를 쓸 수 있을 때 true. */
    public static boolean logDirReady;

    private static HNLogMgr instance;

    private LogUploader uploader;
    private String url = "";
    private String topic = "";

    public static synchronized HNLogMgr getInstance() {
        if (instance == null)
            instance = new HNLogMgr();
        return instance;
    }

    /**
     * awsUrl: AWS app-log 주소 ("" 이면 Kafka), topic: Kafka topic.
     * 다시 부르면 이전 전송 타이머를 멈추고 새로 시작한다.
     */
    public synchronized void init(Context context, String awsUrl, String topic) {
        this.url = awsUrl;
        this.topic = topic;
        if (uploader != null)
            uploader.cancelTimer();
        uploader = new LogUploader(context.getApplicationContext());
        uploader.initLogState();
    }

    public boolean isAWSApplogServer() {
        return !TextUtils.isEmpty(url);
    }

    public String getTopic() {
        return topic;
    }

    /** AWS app-log 주소. fensaza.server 설정이 있으면 그 서버로 바뀐다. */
    public String getUrl() {
        return Call.serverUrl(url);
    }

    /**
     * 기록 한 건을 전송 큐에 넣는다. LogUploader 가 메인 스레드의 Handler 로 전송을 예약하므로
     * 어느 스레드에서 불러도 메인 스레드에서 넣는다. init 전이거나 로그 폴더가 없으면 버린다.
     */
    public void sendLog(final Map<String, ?> log) {
        final LogUploader target = uploader;
        if (target == null || !logDirReady)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.enqueueLog(log);
            }
        });
    }
}
