/*
 * Runs one upload on a new background thread. upload() posts the opening form, then reads the file
 * in CHUNK_SIZE slices through a RandomAccessFile and posts each one, passing progress and the
 * final result to the main thread with runOnUiThread. pauseUpload, resumeUpload and cancelUpload
 * come from other threads and share paused and canceled under lock. The worker checks them only
 * before each chunk, so a chunk already being posted always finishes. baseHost, originalUri and
 * progressListener are read by the worker, so set them before uploadMovie.
 */
package kr.co.CysaZo.Lib.fileupload;

import android.app.Activity;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import kr.co.fensaza.hnmobileframework.network.HNProgressListener;
import kr.co.fensaza.network.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The movie upload ("aws_trans"): the file goes in chunks to {host}/Common/TourUpload. The first
 * request (form fields siteCode, courseCode, subPath, fileName, fileSize and the page's own
 * parameters) opens the upload and answers an uploadKey; each chunk is then posted with its offset,
 * and the answer to the last one is the uploaded file's JSON. Between chunks the upload can be
 * paused, resumed or cancelled ({host}/Common/TourUploadCancel). Callbacks run on the main thread.
 */
public class TourUploadFile {
    /**
     * Same number as HTTP 413; post() passes any status of 400 or above through to onUploadFail as
     * the code.
     */
    public static final int CODE_BIG_SIZE = 413;
    /**
     * One MiB per request. Example: a 2,621,440-byte file is posted at offsets 0, 1048576 and
     * 2097152, and the last body is 524,288 bytes.
     */
    public static final int CHUNK_SIZE = 1024 * 1024;

    public interface UploadDoneListener {
        void onUploadDone(JSONObject json);

        void onUploadCancel();

        void onUploadFail(int code, String msg);
    }

    public final Activity activity;
    public final AttachFileInfo info;
    public String baseHost;
    public Uri originalUri;
    public HNProgressListener progressListener;

    /**
     * Guards paused and canceled and serves as the monitor for the worker's wait and the notifyAll
     * calls.
     */
    private final Object lock = new Object();
    private boolean paused;
    private boolean canceled;

    public TourUploadFile(Activity activity, AttachFileInfo info) {
        this.activity = activity;
        this.info = info;
    }

    public void setBaseHost(String baseHost) {
        this.baseHost = baseHost;
    }

    /** The page's uploadfile:// command; its parameters other than type, fileType and callback go with the upload. */
    public void setOriginalUri(Uri originalUri) {
        this.originalUri = originalUri;
    }

    /** The progress listener: onProgress(sent bytes, percent). */
    public void setProgressListener(HNProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void pauseUpload() {
        synchronized (lock) {
            paused = true;
        }
    }

    public void resumeUpload() {
        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }
    }

    public void cancelUpload() {
        // Setting canceled also wakes a paused worker so it can leave its wait.
        synchronized (lock) {
            canceled = true;
            lock.notifyAll();
        }
    }

    /**
     * Returns at once; the listener is called later on the main thread.
     */
    public void uploadMovie(final String siteCode, final String courseCode, final String subPath, final UploadDoneListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(siteCode, courseCode, subPath, listener);
            }
        }).start();
    }

    private void upload(String siteCode, String courseCode, String subPath, final UploadDoneListener listener) {
        File file = info.file;
        final long total = file.length();
        try {
            Map<String, String> form = new LinkedHashMap<>();
            if (originalUri != null) {
                for (String key : originalUri.getQueryParameterNames()) {
                    // The check uses startsWith, so keys such as "typeName" or "callbackId" are
                    // dropped as well.
                    if (key.startsWith("type") || key.startsWith("fileType") || key.startsWith("callback")) continue;
                    form.put(key, originalUri.getQueryParameter(key));
                }
            }
            // These puts come after the page's parameters, so they replace any same-named page
            // value; LinkedHashMap keeps that key in its first position.
            form.put("siteCode", siteCode == null ? "" : siteCode);
            form.put("courseCode", courseCode == null ? "" : courseCode);
            form.put("subPath", subPath == null ? "" : subPath);
            form.put("fileName", file.getName());
            form.put("fileSize", String.valueOf(total));

            JSONObject opened = post(baseHost + "/Common/TourUpload", formBody(form), "application/x-www-form-urlencoded");
            // A missing uploadKey throws JSONException and ends in onUploadFail with code -1.
            String uploadKey = opened.getString("uploadKey");

            RandomAccessFile in = new RandomAccessFile(file, "r");
            try {
                // result starts as the opening answer, so an empty file skips the loop and
                // onUploadDone receives that answer.
                JSONObject result = opened;
                byte[] chunk = new byte[CHUNK_SIZE];
                long offset = 0;
                while (offset < total) {
                    synchronized (lock) {
                        while (paused && !canceled) lock.wait();
                        if (canceled) break;
                    }
                    // The cast is safe because the length never exceeds CHUNK_SIZE.
                    int n = in.read(chunk, 0, (int) Math.min(CHUNK_SIZE, total - offset));
                    // The last, shorter chunk is copied so that the body length equals the fixed
                    // length that post() declares.
                    byte[] body = n == CHUNK_SIZE ? chunk : java.util.Arrays.copyOf(chunk, n);
                    result = post(baseHost + "/Common/TourUpload?uploadKey=" + URLEncoder.encode(uploadKey, "UTF-8") + "&offset=" + offset,
                            body, "application/octet-stream");
                    offset += n;
                    final long sent = offset;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The multiplication is done in long. Example: 1,048,576 sent of
                            // 2,621,440 gives 40.
                            if (progressListener != null) progressListener.onProgress(sent, (int) (sent * 100 / total));
                        }
                    });
                }

                // canceled is checked again after the loop, so a cancel that arrives while the
                // last chunk is being posted still ends as a cancel, and onUploadDone is not
                // called.
                if (canceled) {
                    post(baseHost + "/Common/TourUploadCancel?uploadKey=" + URLEncoder.encode(uploadKey, "UTF-8"), new byte[0], "application/octet-stream");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUploadCancel();
                        }
                    });
                    return;
                }

                final JSONObject done = result;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUploadDone(done);
                    }
                });
            } finally {
                // Closes the file on every exit, including the cancel return and thrown
                // exceptions.
                in.close();
            }
        } catch (final UploadException e) {
            // Server refusals keep their HTTP status and the server's message.
            fail(listener, e.code, e.getMessage());
        } catch (IOException | JSONException | InterruptedException e) {
            // Local, network and JSON failures all report code -1 with the exception text.
            fail(listener, -1, e.toString());
        }
    }

    private void fail(final UploadDoneListener listener, final int code, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onUploadFail(code, msg);
            }
        });
    }

    /**
     * Builds an application/x-www-form-urlencoded body in UTF-8. Example: siteCode "A B" gives
     * "siteCode=A+B".
     */
    private static byte[] formBody(Map<String, String> form) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Posts body and reads the JSON answer; an error status becomes an UploadException with the server's message. */
    private static JSONObject post(String url, byte[] body, String contentType) throws IOException, JSONException, UploadException {
        HttpURLConnection conn = (HttpURLConnection) new URL(Call.serverUrl(url)).openConnection();
        conn.setRequestMethod("POST");
        // Each request, chunk or not, gets a 15 s connect timeout and a 60 s read timeout.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(60000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        // Sends the exact body length up front instead of buffering it, so the length must match
        // what is written.
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        out.write(body);
        out.close();

        int status = conn.getResponseCode();
        // Error statuses are read from the error stream, which can be null; in that case the
        // message becomes empty text.
        InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        if (in != null) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) != -1; ) buffer.write(b, 0, n);
            in.close();
        }
        String text = buffer.toString("UTF-8");
        if (status >= 400) {
            String message = text;
            try {
                // Uses the "message" field of a JSON error body, or the raw text when there is no
                // such field or the body is not JSON.
                message = new JSONObject(text).optString("message", text);
            } catch (JSONException e) {
                // the body is the message
            }
            throw new UploadException(status, message);
        }
        // A success body that is not a JSON object throws JSONException, which upload() reports as
        // -1.
        return new JSONObject(text);
    }

    static class UploadException extends Exception {
        final int code;

        UploadException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
