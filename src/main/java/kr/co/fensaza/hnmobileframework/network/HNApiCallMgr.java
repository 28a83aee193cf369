/*
 * Uploads one file per request as a multipart POST, each on its own thread. Each reqFileUpload
 * method builds a path on the current host and calls upload, which copies the cookie, origin and
 * progress listener into an Upload, registers it in the shared list and starts a thread. The
 * Upload streams the head bytes, the file and the tail bytes, checking the shared pause flag and
 * its own cancel flag between chunks, then reads the response and posts the result to the main
 * thread. The list lets apiCancelAll reach every running upload, and each Upload removes itself
 * when it ends.
 */
package kr.co.fensaza.hnmobileframework.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.FileAction;

/**
 * 파일 업로드 (multipart/form-data, 파일 필드 "file"). 진행률은 HNProgressListener 로, 결과는
 * HNCallback 으로 메인 스레드에서 알린다. pause 는 전송을 멈추고 resume 은 잇는다.
 * apiCancelAll 은 진행 중인 업로드를 끊고 결과를 알리지 않는다.
 * host, cookie, origin, listener 는 요청할 때의 값이 그 요청에 쓰인다.
 * 주소는 Call.serverUrl 을 거친다 (fensaza.server 설정).
 */
public class HNApiCallMgr {
    /**
     * Shared instance, created on the first getInstance call under the class lock, so settings
     * made through it apply to every later upload.
     */
    private static HNApiCallMgr instance;

    /**
     * Uploads still running. Guarded by synchronizing on the list itself, because worker threads
     * remove entries while apiCancelAll walks it.
     */
    private final List<Upload> uploads = new ArrayList<>();
    /**
     * Monitor for paused: workers wait on it and resume notifies it.
     */
    private final Object pauseLock = new Object();
    /**
     * Shared by all uploads. While it is true, every worker blocks before writing its next chunk.
     */
    private boolean paused;

    private String hostUrl = "";
    private String cookie;
    private String origin;
    private HNProgressListener progressListener;

    public static synchronized HNApiCallMgr getInstance(Context context) {
        if (instance == null)
            instance = new HNApiCallMgr();
        return instance;
    }

    public void setHostUrl(String hostUrl) {
        this.hostUrl = hostUrl;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    /**
     * Only uploads started after this call see the new listener; running ones keep the listener
     * copied when they started.
     */
    public void setProgressListener(HNProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /** 갤러리 사진 업로드. pathType 은 저장 위치 (예: Community). */
    public void reqFileUploadGallery(String pathType, String filePath, HashMap<String, Object> params, HNCallback callback) {
        // pathType is appended to the query as it is, without encoding, so it must already be
        // URL-safe.
        upload(hostUrl + "/Common/MobileUpload?path=" + pathType, filePath, params, callback);
    }

    public void reqFileUploadCommonV2(String filePath, HashMap<String, Object> params, HNCallback callback) {
        upload(hostUrl + "/Common/FileUploadV2", filePath, params, callback);
    }

    public void reqFileUploadTelerik(String filePath, HashMap<String, Object> params, HNCallback callback) {
        upload(hostUrl + "/Common/TelerikUpload", filePath, params, callback);
    }

    public void reqFileUploadFtp(String filePath, HashMap<String, Object> params, HNCallback callback) {
        upload(hostUrl + "/FTPFileUpload.ashx", filePath, params, callback);
    }

    /**
     * Takes effect at the next chunk boundary; a chunk already being written finishes first.
     */
    public void pause() {
        synchronized (pauseLock) {
            paused = true;
        }
    }

    public void resume() {
        synchronized (pauseLock) {
            paused = false;
            // Wakes every worker waiting in waitWhilePaused.
            pauseLock.notifyAll();
        }
    }

    /**
     * Marks each running upload canceled and disconnects it, so no result callback is delivered
     * for any of them.
     */
    public void apiCancelAll() {
        synchronized (uploads) {
            for (Upload up : uploads)
                up.cancel();
            // Each worker also removes itself in its finally block; removing an entry already
            // cleared here does nothing.
            uploads.clear();
        }
        // Clears the pause flag and wakes paused workers so they see canceled and exit; uploads
        // started afterwards are therefore not paused.
        resume();
    }

    private void upload(String url, String filePath, HashMap<String, Object> params, HNCallback callback) {
        // Call.serverUrl is applied once here, and the current cookie, origin and listener are
        // copied, so later setter calls do not change this upload.
        Upload up = new Upload(Call.serverUrl(url), filePath, params, cookie, origin, progressListener, callback);
        synchronized (uploads) {
            uploads.add(up);
        }
        // Each upload gets its own thread, and nothing here limits how many run at once.
        new Thread(up).start();
    }

    private class Upload implements Runnable {
        final String url;
        final String filePath;
        final HashMap<String, Object> params;
        final String cookie;
        final String origin;
        final HNProgressListener listener;
        final HNCallback callback;
        /**
         * Main-looper handler, so progress and result callbacks reach the main thread from the
         * worker.
         */
        final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Written by cancel on the caller's thread and read by the worker, hence volatile.
         */
        volatile boolean canceled;
        /**
         * Published so cancel can reach it. It stays null until the worker opens it; in that
         * window the canceled flag alone stops the upload at the next chunk.
         */
        volatile HttpURLConnection conn;

        Upload(String url, String filePath, HashMap<String, Object> params, String cookie, String origin,
               HNProgressListener listener, HNCallback callback) {
            this.url = url;
            this.filePath = filePath;
            this.params = params;
            this.cookie = cookie;
            this.origin = origin;
            this.listener = listener;
            this.callback = callback;
        }

        /**
         * Disconnecting makes a blocked write or read on the worker fail, which lands in the catch
         * block; the result is then dropped because canceled is set.
         */
        void cancel() {
            canceled = true;
            HttpURLConnection c = conn;
            if (c != null)
                c.disconnect();
        }

        @Override
        public void run() {
            final HashMap<String, Object> map = new HashMap<>();
            boolean success = false;
            try {
                File file = new File(filePath);
                // The boundary changes per request through System.nanoTime.
                String boundary = "----HNBoundary" + System.nanoTime();
                // The head holds the params parts and the file part's headers, built by
                // FileAction.multipartHead. The tail closes the body with the boundary followed by
                // "--".
                byte[] headBytes = FileAction.multipartHead(boundary, params, "file", file.getName(),
                        "Content-Type: application/octet-stream").getBytes(StandardCharsets.UTF_8);
                byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
                // The file length is read once. It sizes both the fixed-length body and the
                // percent.
                long total = file.length();

                InputStream fileIn = new FileInputStream(file);
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                if (cookie != null)
                    conn.setRequestProperty("Cookie", cookie);
                if (origin != null)
                    conn.setRequestProperty("Origin", origin);
                // The declared length must match the bytes written exactly: head 300, file 10000
                // and tail 50 give 10350. Fixed-length mode also streams the body instead of
                // buffering it in memory.
                conn.setFixedLengthStreamingMode(headBytes.length + total + tailBytes.length);
                try (OutputStream out = conn.getOutputStream(); InputStream in = fileIn) {
                    out.write(headBytes);
                    byte[] buf = new byte[8192];
                    long sent = 0;
                    // Last percent reported. It starts at -1 so the first chunk always reports.
                    int shown = -1;
                    for (int n; (n = in.read(buf)) != -1; ) {
                        // Pause is checked before each chunk and cancel right after it, so a
                        // cancel made during a pause exits without writing more.
                        waitWhilePaused();
                        // Returning here closes both streams, then finally disconnects and
                        // unregisters, and the canceled check after finally skips the callback.
                        if (canceled)
                            return;
                        out.write(buf, 0, n);
                        sent += n;
                        // sent * 100 is computed as a long before narrowing. With total 20000,
                        // 8192 gives 40, 16384 gives 81 and 20000 gives 100. An empty file never
                        // enters the loop, so total 0 is never divided by.
                        int percent = (int) (sent * 100 / total);
                        // Progress is posted only when the whole percent changes, so small chunks
                        // of a big file do not flood the main thread.
                        if (percent != shown) {
                            shown = percent;
                            progress(sent, percent);
                        }
                    }
                    out.write(tailBytes);
                }

                int code = conn.getResponseCode();
                // Codes from 400 up are read from the error stream, which can be null; the body
                // then stays empty.
                InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (in != null) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; )
                        body.write(buf, 0, n);
                    in.close();
                }
                map.put("responseCode", code);
                map.put("result", body.toString("UTF-8"));
                // Only 2xx counts as success. Every other code goes to executeFail with "HTTP
                // <code>" as the error.
                success = code >= 200 && code < 300;
                if (!success)
                    map.put("error", "HTTP " + code);
            } catch (Exception e) {
                // Any failure, including a disconnect from cancel or an interrupt while paused,
                // gives code -1 and an empty result.
                map.put("responseCode", -1);
                map.put("result", "");
                map.put("error", e.toString());
            } finally {
                // Disconnect runs on every path, and the upload unregisters itself so apiCancelAll
                // no longer reaches it.
                if (conn != null)
                    conn.disconnect();
                synchronized (uploads) {
                    uploads.remove(this);
                }
            }
            if (canceled)
                return;
            final boolean ok = success;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, because apiCancelAll may run between
                    // posting this and running it.
                    if (canceled)
                        return;
                    if (ok)
                        callback.executeSuccess(map);
                    else
                        callback.executeFail(map);
                }
            });
        }

        /**
         * Loops on wait to absorb spurious wakeups and stops waiting once the upload is canceled.
         * The wakeup comes from resume, which apiCancelAll also calls.
         */
        private void waitWhilePaused() throws InterruptedException {
            synchronized (pauseLock) {
                while (paused && !canceled)
                    pauseLock.wait();
            }
        }

        private void progress(final long sent, final int percent) {
            // With no listener nothing is posted at all.
            if (listener == null)
                return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(sent, percent);
                }
            });
        }
    }
}
