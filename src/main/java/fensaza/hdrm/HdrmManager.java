package fensaza.hdrm;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fensaza.exception.ToToastException;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

/**
 * The older "hdrm" container (played only up to Android 8.1):
 * <pre>
 * 0   4 bytes  "HDRM"
 * 4  32 bytes  owner, as in HdrmV2Manager
 * 36 ...       the media, each byte XOR key[position % 16]; key as in HdrmV2Manager with format "hdrm"
 * </pre>
 */
public class HdrmManager {
	public static final int HEADER_LENGTH = 36;
	private static final byte[] MAGIC = {'H', 'D', 'R', 'M'};

	private static final Map<String, byte[]> grantedKeys = new ConcurrentHashMap<>();

	/** Throws when the file is not an hdrm file of this device and user. */
	public static void isEqualDeviceUUID(Context context, File file, String userId) throws Exception {
		String deviceGuid = new LoginPreference(context).getDeviceGuid();
		byte[] head = HdrmV2Manager.readHead(file, HEADER_LENGTH);
		if (head == null || !Arrays.equals(Arrays.copyOf(head, 4), MAGIC)
				|| !Arrays.equals(Arrays.copyOfRange(head, 4, HEADER_LENGTH), HdrmV2Manager.owner(deviceGuid, userId))) {
			throw new ToToastException("이 기기에서 다운로드한 학습 파일이 아닙니다.\n파일을 삭제 후 다시 다운로드해 주시기 바랍니다.");
		}
		grantedKeys.put(file.getCanonicalPath(), HdrmV2Manager.contentKey("hdrm", deviceGuid, userId));
	}

	public static InputStream decode(File file, final long offset) throws IOException {
		final byte[] key = grantedKeys.get(file.getCanonicalPath());
		if (key == null) {
			throw new IOException("owner not checked: " + file.getName());
		}
		InputStream in = new FileInputStream(file);
		HdrmV2Manager.skipFully(in, HEADER_LENGTH + offset);
		return new FilterInputStream(in) {
			private long position = offset;

			@Override
			public int read() throws IOException {
				int b = super.read();
				return b < 0 ? b : (b ^ key[(int) (position++ % 16)]) & 0xff;
			}

			@Override
			public int read(byte[] buf, int off, int len) throws IOException {
				int n = super.read(buf, off, len);
				for (int i = 0; i < n; i++) buf[off + i] ^= key[(int) (position++ % 16)];
				return n;
			}
		};
	}

	public static long contentLength(File file) {
		return file.length() - HEADER_LENGTH;
	}
}
