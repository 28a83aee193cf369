package kr.co.CysaZo.Crypto;

import android.content.Context;

import kr.co.fensaza.hnmobileframework.utils.crypto.CryptoUtil;

/**
 * 이전 방식의 비밀번호 암호화 ("pwd"). mlccustom LoginPreference 가 CryptoUtil.Decrypt 로 읽으므로
 * CryptoUtil 의 이전 방식을 그대로 쓴다.
 */
public class CryptoManager {

	public static String Encrypt(Context context, String plain) {
		return CryptoUtil.Encrypt(context, plain);
	}

	public static String Decrypt(Context context, String text) {
		return CryptoUtil.Decrypt(context, text);
	}
}
