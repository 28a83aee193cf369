package kr.co.CysaZo.Common;

/**
 * 인텐트 "DEFINE_NOTIFY" 로 전달하는 값
 */
public enum Define {
    /** 푸시 알림을 눌러 앱이 시작됨 */
    NOTIFY_GCM_NOTI_REGIST(1);

    private final int value;

    Define(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
