package fensaza.hdrm;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import fensaza.exception.ToToastException;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

/**
 * The "hdrmv2" container of a downloaded course file, written by the download side (encode) and
 * served to the player by HdrmWebServer (decode):
 * <pre>
 * 0   8 bytes  "HDRMV2" 0x00 0x02
 * 8  32 bytes  owner: SHA-256 of UTF-8 (device GUID + "\n" + user id)
 * 40 16 bytes  IV, random per file
 * 56 ...       the media, AES-128/CTR; key = first 16 bytes of SHA-256 of UTF-8 ("hdrmv2\n" + device GUID + "\n" + user id)
 * </pre>
 * The device GUID is LoginPreference.getDeviceGuid() of the downloading device. A file plays only
 * on that device for that user: isEqualDeviceUUID checks the owner and only then lets the server
 * decode it.
 */
public class HdrmV2Manager {
	public static final int HEADER_LENGTH = 56;
	private static final byte[] MAGIC = {'H', 'D', 'R', 'M', 'V', '2', 0, 2};
	private static final BigInteger COUNTER_RANGE = BigInteger.ONE.shiftLeft(128);

	// canonical path -> content key, for files whose owner was checked
	private static final Map<String, byte[]> grantedKeys = new ConcurrentHashMap<>();

	public static boolean isRightDrmFile(String path) {
		byte[] head = readHead(new File(path), MAGIC.length);
		return head != null && Arrays.equals(head, MAGIC);
	}

	/**
	 * Throws when the file was downloaded on another device or by another user; otherwise lets
	 * HdrmWebServer decode it.
	 */
	public static void isEqualDeviceUUID(Context context, File file, String userId) throws Exception {
		String deviceGuid = new LoginPreference(context).getDeviceGuid();
		byte[] head = readHead(file, HEADER_LENGTH);
		if (head == null || !Arrays.equals(Arrays.copyOfRange(head, MAGIC.length, MAGIC.length + 32), owner(deviceGuid, userId))) {
			throw new ToToastException("이 기기에서 다운로드한 학습 파일이 아닙니다.\n파일을 삭제 후 다시 다운로드해 주시기 바랍니다.");
		}
		grantedKeys.put(file.getCanonicalPath(), contentKey("hdrmv2", deviceGuid, userId));
	}

	/** Writes plain (the media) into out as an hdrmv2 file owned by deviceGuid and userId. */
	public static void encode(InputStream plain, OutputStream out, String deviceGuid, String userId) throws IOException {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		out.write(MAGIC);
		out.write(owner(deviceGuid, userId));
		out.write(iv);
		OutputStream body = new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, contentKey("hdrmv2", deviceGuid, userId), iv, 0));
		byte[] buf = new byte[8192];
		for (int n; (n = plain.read(buf)) != -1; ) body.write(buf, 0, n);
		body.close();
	}

	/** The media of a checked file from byte offset on. */
	public static InputStream decode(File file, long offset) throws IOException {
		byte[] key = grantedKeys.get(file.getCanonicalPath());
		if (key == null) {
			throw new IOException("owner not checked: " + file.getName());
		}
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		byte[] iv = new byte[16];
		in.skipBytes(MAGIC.length + 32);
		in.readFully(iv);
		long block = offset / 16;
		skipFully(in, block * 16);
		InputStream media = new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, key, iv, block));
		skipFully(media, offset % 16);
		return media;
	}

	public static long contentLength(File file) {
		return file.length() - HEADER_LENGTH;
	}

	static byte[] owner(String deviceGuid, String userId) {
		return sha256(deviceGuid + "\n" + userId);
	}

	static byte[] contentKey(String format, String deviceGuid, String userId) {
		return Arrays.copyOf(sha256(format + "\n" + deviceGuid + "\n" + userId), 16);
	}

	static byte[] readHead(File file, int length) {
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			byte[] head = new byte[length];
			in.readFully(head);
			return head;
		} catch (IOException e) {
			return null;
		}
	}

	static void skipFully(InputStream in, long count) throws IOException {
		byte[] buf = new byte[4096];
		while (count > 0) {
			int n = in.read(buf, 0, (int) Math.min(buf.length, count));
			if (n < 0) throw new IOException("offset beyond the end");
			count -= n;
		}
	}

	private static Cipher cipher(int mode, byte[] key, byte[] iv, long block) throws IOException {
		byte[] counter = new BigInteger(1, iv).add(BigInteger.valueOf(block)).mod(COUNTER_RANGE).toByteArray();
		byte[] counterBlock = new byte[16];
		int n = Math.min(counter.length, 16);
		System.arraycopy(counter, counter.length - n, counterBlock, 16 - n, n);
		try {
			Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
			cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(counterBlock));
			return cipher;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private static byte[] sha256(String text) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
