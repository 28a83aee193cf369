/*
 * Encrypts and decrypts strings with CryptoUtil under the key that CryptoUtil.getKey returns for
 * the name "store". All callers share one instance.
 */
package kr.co.fensaza.hnmobileframework.utils.crypto;

import android.content.Context;

/**
 * 이 설치에만 있는 키로 값을 암호화한다 (enc_google 과 CryptoUtil.deviceEncrypt).
 * 형식은 CryptoUtil 과 같다.
 */
public class StoreUtil {
    private static StoreUtil instance;
    private final Context context;

    private StoreUtil(Context context) {
        this.context = context;
    }

    /**
     * The first call fixes the context. The application context is kept, so later calls with other
     * contexts get the same instance back.
     */
    public static synchronized StoreUtil getInstance(Context context) {
        if (instance == null)
            instance = new StoreUtil(context.getApplicationContext());
        return instance;
    }

    public String encrypt(String plain) {
        return CryptoUtil.encrypt(CryptoUtil.getKey(context, "store"), plain);
    }

    public String decrypt(String text) {
        return CryptoUtil.decrypt(CryptoUtil.getKey(context, "store"), text);
    }
}
