/*
 * Encrypts short strings with AES-GCM under a per-install key kept in private preferences. getKey
 * loads or creates a key by name, encrypt puts a fresh IV in front of the ciphertext and
 * Base64-encodes both, and decrypt splits that layout apart again. The device methods hand the
 * work to StoreUtil.
 */
package kr.co.fensaza.hnmobileframework.utils.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 아이디, 비밀번호 암호화. AES/GCM, 결과는 Base64(IV 12바이트 + 암호문).
 * 키는 설치마다 한 번 만들어 앱 전용 preference("hn_crypto")에 둔다.
 * - deviceEncrypt / deviceDecrypt : 현재 방식 (enc_id, enc_pwd), StoreUtil 의 키
 * - Encrypt / Decrypt : 이전 방식 (enid, pwd), CryptoManager 와 같은 형식
 */
public class CryptoUtil {

    public static String deviceEncrypt(Context context, String plain) {
        return StoreUtil.getInstance(context).encrypt(plain);
    }

    public static String deviceDecrypt(Context context, String text) {
        return StoreUtil.getInstance(context).decrypt(text);
    }

    public static String Encrypt(Context context, String plain) {
        // The "legacy" key name keeps these values under a key of their own.
        return encrypt(getKey(context, "legacy"), plain);
    }

    /**
     * 빈 값이나 풀 수 없는 값은 "".
     */
    public static String Decrypt(Context context, String text) {
        return decrypt(getKey(context, "legacy"), text);
    }

    static SecretKeySpec getKey(Context context, String name) {
        SharedPreferences pref = context.getSharedPreferences("hn_crypto", Context.MODE_PRIVATE);
        // Locks on the class so two first callers cannot each create and save a different key.
        synchronized (CryptoUtil.class) {
            String saved = pref.getString(name, null);
            if (saved == null) {
                // 32 random bytes give an AES-256 key.
                byte[] raw = new byte[32];
                new SecureRandom().nextBytes(raw);
                saved = Base64.encodeToString(raw, Base64.NO_WRAP);
                // commit writes synchronously, so the key is stored before any value encrypted
                // with it is returned.
                pref.edit().putString(name, saved).commit();
            }
            return new SecretKeySpec(Base64.decode(saved, Base64.NO_WRAP), "AES");
        }
    }

    static String encrypt(SecretKeySpec key, String plain) {
        try {
            // A new random 12-byte IV on every call, so the same text encrypts differently each
            // time.
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            // The output adds a 16-byte tag: 5 plain bytes give 12 + 5 + 16 = 33 bytes, which is
            // 44 Base64 characters.
            byte[] enc = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + enc.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(enc, 0, out, iv.length, enc.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Callers get an unchecked exception instead of a result.
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(SecretKeySpec key, String text) {
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes are the IV. Input shorter than 12 bytes throws
            // IllegalArgumentException here, which turns into "".
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, 12));
            // doFinal checks the tag, so a wrong key or altered text throws and also yields "".
            return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }
}
