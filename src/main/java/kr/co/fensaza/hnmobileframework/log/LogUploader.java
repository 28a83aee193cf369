/*
 * Keeps log records as JSON strings in an in-memory queue that is copied to current.log in the
 * app's LOG directory, and sends that queue to one of two HTTP endpoints chosen by HNLogMgr.
 * enqueueLog appends a record, rewrites the file, then posts a delayed start of a java.util.Timer
 * whose task calls sendPendingLogs every flushPeriod ms. That method starts at most one send task
 * at a time, guarded by the sending flag. KafkaSendTask posts one record with a bearer token and
 * gets or refreshes tokens when that fails, while AwsLogSendTask posts up to 20 form-encoded
 * records. Records leave the queue when the server reports success, or on the single-record path
 * when JSON parsing fails. Most failures cancel the timer, and onPostExecute reschedules it.
 */
package kr.co.fensaza.hnmobileframework.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

import kr.co.fensaza.hnmobileframework.R;
import kr.co.fensaza.hnmobileframework.utils.HNFileUtils;
import kr.co.fensaza.network.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Work happens on three kinds of thread: callers of enqueueLog, the Timer thread that calls
 * sendPendingLogs, and AsyncTask threads. The uploader's own monitor guards pendingLogs and the
 * file rewrites done by enqueueLog and the tasks. The volatile flags are read and written without
 * that lock.
 */
public class LogUploader {

    public static final String TAG = "gr";

    /**
     * Set true after fetchTokens or refreshAccessToken stores a new token.
     * KafkaSendTask.onPostExecute reads it and clears it to choose a 3 s retry instead of a 30 s
     * one.
     */
    public volatile boolean tokenRefreshed;
    /** Shared by the main, Timer and upload threads, which touch it only while holding this uploader. */
    public ArrayList<String> pendingLogs;
    /**
     * True from the moment sendPendingLogs starts a task until that task's onPostExecute or
     * onCancelled clears it. While it is true, timer ticks start nothing.
     */
    public volatile boolean sending = false;
    /**
     * Set by every scheduleFlush, and while it is true enqueueLog posts no new start. It is
     * cleared only when a tick finds the queue empty or a send task succeeds.
     */
    public volatile boolean retryScheduled;
    /**
     * Milliseconds between timer ticks, 10000 unless the two-argument constructor sets it.
     * scheduleFlush reads it only when it creates a new Timer.
     */
    public int flushPeriod;
    public Context context;

    /**
     * Null means no periodic flush is running. scheduleFlush creates a Timer only in that case,
     * and cancelTimer sets it back to null so the next scheduleFlush starts a fresh one.
     */
    public volatile Timer timer;
    /**
     * createFlushTask rebuilds this before each new Timer, since a TimerTask that has been
     * scheduled once cannot be scheduled again.
     */
    public TimerTask flushTask;

    /**
     * Stays null until initLogState runs, and getCurrentLogFile builds its path under it.
     */
    public File logDir;

    /**
     * The queue starts empty and is not loaded from disk here; initLogState does that.
     */
    public LogUploader(Context context) {
        this.context = context;
        this.flushPeriod = 10000;
        this.pendingLogs = new ArrayList<>();
    }

    public LogUploader(Context context, int flushPeriod) {
        this(context);
        this.flushPeriod = flushPeriod;
    }

    /**
     * Must run before any enqueue or send, because it sets logDir and loads the queue from disk.
     * When no LOG directory can be had (null context), HNLogMgr.logDirReady is cleared and the
     * queue is left as it is.
     */
    public void initLogState() {
        logDir = getLogDirectory();
        if (logDir != null) {
            HNLogMgr.logDirReady = true;
            // With no stored access token, the file is first rewritten from the in-memory queue.
            // On a fresh instance that queue is empty, so writeLogFile passes the file to
            // deleteFile, and the reload below goes through getCurrentLogFile, which calls
            // makeFile again.
            if (getAccessToken(context) == null)
                writeLogFile(getCurrentLogFile(), pendingLogs);

            // Replaces the queue with the file's records, one list entry each as readFileAsList
            // returns them.
            pendingLogs = readPendingLogs();
        } else {
            HNLogMgr.logDirReady = false;
        }
    }

    /**
     * Returns null only when context is null. Otherwise it returns the LOG directory under the
     * app's private files directory, calling makeDirectory first if it is missing.
     */
    public final File getLogDirectory() {
        File logDir = null;
        if (context != null) {
            logDir = new File(context.getFilesDir(), "LOG");
            if (!HNFileUtils.isFileExist(logDir))
                HNFileUtils.makeDirectory(logDir);
        }
        return logDir;
    }

    /**
     * Goes through getCurrentLogFile, so the size trim there can run before the read.
     */
    public final ArrayList<String> readPendingLogs() {
        return HNFileUtils.readFileAsList(getCurrentLogFile());
    }

    /**
     * Synchronized because the trim below can remove entries from pendingLogs, which other threads
     * share.
     */
    public final synchronized File getCurrentLogFile() {
        File logFile = new File(logDir, "current.log");
        if (!HNFileUtils.isFileExist(logFile))
            HNFileUtils.makeFile(logFile);
        else {
            // Above 10 * 1024 * 1024 = 10,485,760 bytes, the ten oldest records are removed from
            // the in-memory queue, or from the file's records while that queue is still empty (as
            // at init), and the file is rewritten from what remains.
            if (logFile.length() > 10 * 1024 * 1024L) {
                ArrayList<String> logs = pendingLogs.isEmpty() ? HNFileUtils.readFileAsList(logFile) : pendingLogs;
                // Example: a 10,500,000-byte file with 3 queued records loses all 3, and
                // writeLogFile then deletes the file because the list is empty.
                for (int i = 0; i < 10 && !logs.isEmpty(); i++)
                    logs.remove(0);
                writeLogFile(logFile, logs);
            }
        }
        return logFile;
    }


    /**
     * A null or empty list removes the file instead of writing an empty one, so an empty queue
     * leaves no file until getCurrentLogFile makes one.
     */
    public final void writeLogFile(File logFile, ArrayList<String> logs) {
        if (logs == null || logs.size() == 0)
            HNFileUtils.deleteFile(logFile);
        else
            HNFileUtils.writeFile(logFile, logs);
    }

    /**
     * Synchronized so the append and the file rewrite cannot interleave with a send task's
     * removals. Each call rewrites the whole file with every queued record, so the cost grows with
     * queue length.
     */
    public synchronized void enqueueLog(Map log) {

        // Fetched before the append so that the size trim runs first.
        File logFile = getCurrentLogFile();
        // An empty queue is reloaded from the file, so records saved earlier stay ahead of the new
        // one.
        if (pendingLogs == null || pendingLogs.size() == 0) {
            pendingLogs = readPendingLogs();
        }


        // The Map goes through org.json's JSONObject(Map), so each record becomes compact JSON
        // text with control characters escaped.
        pendingLogs.add(toJson(log));

        writeLogFile(logFile, pendingLogs);

        // While retryScheduled is true nothing is posted. Otherwise a start is posted for 1 s
        // later, and it does nothing if a timer is already running.
        if (!retryScheduled) {
            scheduleFlush(1000);
        }
    }

    public final String toJson(Map log) {
        return new JSONObject(log).toString();
    }

    /**
     * Runs on the Timer thread on each tick. An empty queue clears retryScheduled and returns
     * without stopping the timer, so ticks go on every flushPeriod.
     */
    public final synchronized void sendPendingLogs() {
        int sendCnt = pendingLogs.size();
        if (sendCnt == 0) {
            retryScheduled = false;
            return;
        }

        // Skips this tick while an earlier task is still in flight. Without this check the serial
        // executor would queue more tasks over the same head records.
        if (sending) return;
        sending = true;

        if (HNLogMgr.getInstance().isAWSApplogServer()) {
            sendCnt = Math.min(pendingLogs.size(), 20); // 한번 전송시 20 item 만 전송
            // The count is fixed here and passed as the task's argument. Example: 45 queued
            // records go out as 20, 20 and 5 over three successful ticks.
            new AwsLogSendTask(LogUploader.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, sendCnt);
        } else {
            // The Kafka task takes no argument and sends only the head record on each run.
            new KafkaSendTask(LogUploader.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    public final void createFlushTask() {
        flushTask = new TimerTask() {
            @Override
            public void run() {
                sendPendingLogs();
            }
        };
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the delayed start runs on that
     * thread; onPostExecute, one of the callers, runs on the main thread. When a timer already
     * exists the posted runnable does nothing, yet retryScheduled has still been set true.
     */
    public final void scheduleFlush(int delay) {
        retryScheduled = true;
        Handler mainHandler = new Handler();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (timer == null) {
                    createFlushTask();
                    timer = new Timer();
                    // The first tick runs at once, then one every flushPeriod ms.
                    timer.schedule(flushTask, 0, flushPeriod);
                }
            }
        }, delay);
    }

    /**
     * Stops further ticks, but a send already started keeps going. The send tasks call this from
     * their background threads while scheduleFlush's runnable reads timer on the Handler's thread.
     */
    public final void cancelTimer() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every CR, LF, tab, backspace and form-feed character. The alternatives are tried
     * left to right, so a CRLF or LFCR pair is removed in a single match.
     */
    public static String stripEscapes(String s) {
        return s.replaceAll("(\r\n|\n\r|\r|\n|\t|\b|\f|\\|\")", "");
    }

    /**
     * apply() writes to disk asynchronously, but the in-memory SharedPreferences value is visible
     * to getAccessToken at once.
     */
    public final void saveAccessToken(String token) {
        SharedPreferences sh = context.getSharedPreferences("AUTH", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        editor.putString("accessToken", token);
        editor.apply();
    }

    public final void saveRefreshToken(String token) {
        SharedPreferences sh = context.getSharedPreferences("AUTH", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        editor.putString("refreshToken", token);
        editor.apply();
    }

    /**
     * Holds the uploader weakly, so once it has been collected each callback returns without doing
     * any work. Sends only the head record, and picks the next retry delay from tokenRefreshed.
     */
    public static class KafkaSendTask extends AsyncTask<Integer, Void, Boolean> {
        public final WeakReference<LogUploader> owner;

        public KafkaSendTask(LogUploader uploader) {
            owner = new WeakReference<>(uploader);
        }

        @Override
        public Boolean doInBackground(Integer... integers) {
            LogUploader uploader = owner.get();
            if (uploader == null) return false;

            HttpURLConnection conn;
            URL url;
            DataOutputStream outStr = null;
            BufferedReader in = null;
            boolean success = false;
            try {
                String bodyString;
                // Only the read of the head record is locked. The network exchange runs without
                // the lock, so enqueueLog is not blocked for up to the 30 s timeouts.
                synchronized (uploader) {
                    // An empty queue returns false before any request is made, which onPostExecute
                    // treats as a failure and reschedules.
                    if (uploader.pendingLogs.size() == 0) return false;
                    bodyString = sanitizeLog(uploader.pendingLogs.get(0));
                }
                url = new URL(Call.serverUrl(uploader.context.getString(R.string.kafka_auth_url)));
                conn = (HttpURLConnection) url.openConnection();

                // With no stored access token no log request is sent. The else branch cancels the
                // timer and fetches new tokens synchronously on this background thread.
                String accessToken = loadAccessToken(uploader.context);
                if (accessToken != null) {
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    conn.setRequestProperty("Accept", "application/json");
                    conn.setRequestProperty("Authorization", "Bearer " + accessToken);
                    conn.setRequestProperty("sun.net.http.retryPost", "false");
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);

                    // The body has the shape {"topic": <HNLogMgr topic>, "field": <the record
                    // parsed back into an object>}. A record that is not valid JSON throws
                    // JSONException here.
                    JSONObject json = new JSONObject();
                    json.put("topic", HNLogMgr.getInstance().getTopic());
                    JSONObject jsonField = new JSONObject(bodyString);
                    json.put("field", jsonField);

                    Log.d(TAG, "bodyString:" + bodyString);
                    outStr = new DataOutputStream(conn.getOutputStream());
                    outStr.write(json.toString().trim().getBytes(StandardCharsets.UTF_8));
                    outStr.flush();

                    // getResponseCode completes the request. Any code other than 200, including
                    // 401, cancels the timer and refreshes the access token.
                    int responseCode = conn.getResponseCode();
                    switch (responseCode) {
                        case HttpsURLConnection.HTTP_OK:
                            StringBuffer sb = new StringBuffer();
                            in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                            while (true) {
                                String line = in.readLine();
                                if (line == null)
                                    break;
                                sb.append(line);
                            }

                            // A 200 still counts as a failure unless the body's result string
                            // contains "success". A missing result key throws JSONException, which
                            // is handled below.
                            JSONObject jsonObject = new JSONObject(sb.toString());
                            String result = jsonObject.getString("result");
                            if (!result.contains("success")) {
                                cancelTimerOf(uploader);
                                refreshAccessTokenOf(uploader);
                            } else {
                                try {
                                    success = true;
                                    synchronized (uploader) {
                                        // Removes the head record, the one just sent, only after
                                        // the server reports success and under the lock, then
                                        // rewrites the file from what remains.
                                        String removedLog = uploader.pendingLogs.remove(0);
                                        Log.d(TAG, removedLog);
                                        writeLogs(uploader, getLogFile(uploader), uploader.pendingLogs);
                                    }
                                } catch (Exception e) {
                                    cancelTimerOf(uploader);
                                    StringWriter sw = new StringWriter();
                                    e.printStackTrace(new PrintWriter(sw));
                                    Log.e(TAG, sw.toString());
                                }
                            }
                            break;
                        case HttpsURLConnection.HTTP_UNAUTHORIZED:
                            cancelTimerOf(uploader);
                            refreshAccessTokenOf(uploader);
                            break;
                        default:
                            cancelTimerOf(uploader);
                            refreshAccessTokenOf(uploader);
                            break;
                    }
                } else {
                    // 토큰을 새로 얻어 옴.
                    cancelTimerOf(uploader);
                    fetchTokensOf(uploader);
                }
            } catch (JSONException e) {
                success = false;
                synchronized (uploader) {
                    uploader.pendingLogs.remove(0);
                    writeLogs(uploader, getLogFile(uploader), uploader.pendingLogs);
                }
                cancelTimerOf(uploader);
                e.printStackTrace();
            } catch (Exception e) {
                cancelTimerOf(uploader);
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Log.e(TAG, sw.toString());
            } finally {
                try {
                    if (outStr != null)
                        outStr.close();
                    if (in != null)
                        in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return success;
        }

        @Override
        public void onPostExecute(Boolean result) {
            LogUploader uploader = owner.get();
            if (uploader == null) return;
            if (!result) {
                if (isTokenRefreshed(uploader)) {
                    setTokenRefreshed(uploader, false);
                    scheduleFlushOf(uploader, 3000);
                } else {
                    scheduleFlushOf(uploader, 30000);
                }
            } else
                setRetryScheduled(uploader, false);

            // Cleared on every outcome so that a later tick may start a new task.
            setSending(uploader, false);
        }

        /**
         * Both cancel callbacks clear sending, because AsyncTask skips onPostExecute for a
         * cancelled task. Without this, sending would stay true and block every tick.
         */
        @Override
        public void onCancelled() {
            super.onCancelled();
            LogUploader uploader = owner.get();
            if (uploader == null) return;
            setSending(uploader, false);
        }

        /**
         * AsyncTask calls this variant with the result, and its super call leads to the
         * no-argument form, so both run and each clears sending.
         */
        @Override
        public void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);
            LogUploader uploader = owner.get();
            if (uploader == null) return;
            setSending(uploader, false);
        }
    }


    /**
     * Sends the first sendCnt records as one form-encoded POST to HNLogMgr's URL, with no token.
     */
    public static class AwsLogSendTask extends AsyncTask<Integer, Void, Boolean> {
        public final WeakReference<LogUploader> owner;

        public AwsLogSendTask(LogUploader uploader) {
            owner = new WeakReference<>(uploader);
        }

        @Override
        public Boolean doInBackground(Integer... integers) {

            LogUploader uploader = owner.get();
            if (uploader == null) return false;

            boolean success = false;

            HttpURLConnection conn;
            URL url;
            BufferedOutputStream outStr = null;

            BufferedReader in = null;
            StringBuffer sb;
            try {
                // Query example for two records: recordNum=2&base64encoded=N&L0=<first record
                // URL-encoded>&L1=<second record URL-encoded>.
                int sendCnt = integers[0];
                String query = "recordNum=" + sendCnt + "&base64encoded=N";
                synchronized (uploader) {
                    for (int i = 0; i < sendCnt; i++) {
                        // If the queue holds fewer records than the count fixed in
                        // sendPendingLogs, nothing is sent and false is returned without
                        // cancelling the timer.
                        if (uploader.pendingLogs.size() < sendCnt)
                            return false;
                        // URL-encoding as UTF-8 turns each record's quotes, ampersands, equals
                        // signs and control characters into %XX escapes, so they cannot split the
                        // form fields.
                        String encodedLog = URLEncoder.encode(uploader.pendingLogs.get(i), "UTF-8");
                        query += "&L" + i + "=" + encodedLog;
                    }
                }

                String bodyString = sanitizeLog(query);
                url = new URL(HNLogMgr.getInstance().getUrl());
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);

                conn.connect();

                Log.d(TAG, "bodyString:" + bodyString);

                outStr = new BufferedOutputStream(conn.getOutputStream());
                outStr.write(bodyString.getBytes(StandardCharsets.UTF_8));
                outStr.flush();

                sb = new StringBuffer();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    in = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
                    while (true) {
                        String line = in.readLine();
                        if (line == null)
                            break;

                        sb.append(line);
                    }

                    JSONObject jsonObject = new JSONObject(sb.toString());
                    // The outcome comes from the body's boolean "success" key. A 200 with false
                    // cancels the timer and keeps every record.
                    success = jsonObject.getBoolean("success");
                    if (success) {
                        Log.d(TAG, "sendCnt:" + sendCnt);
                        synchronized (uploader) {
                            Log.d(TAG, "pendingLogs_size:before:" + uploader.pendingLogs.size());
                            // Removes exactly sendCnt records from the head under the lock, then
                            // rewrites the file with the rest.
                            for (int i = 0; i < sendCnt; i++) {
                                uploader.pendingLogs.remove(0);
                            }

                            Log.d(TAG, "pendingLogs_size:after:" + uploader.pendingLogs.size());
                            writeLogs(uploader, getLogFile(uploader), uploader.pendingLogs);
                        }
                    } else {
                        cancelTimerOf(uploader);
                    }
                } else {
                    // A non-200 code cancels the timer and logs the body of the error stream. The
                    // records stay queued and success stays false.
                    cancelTimerOf(uploader);
                    Log.e(TAG, "responseCode:" + responseCode);
                    in = new BufferedReader(new InputStreamReader(conn.getErrorStream(), StandardCharsets.UTF_8));
                    while (true) {
                        String line = in.readLine();
                        if (line == null)
                            break;

                        sb.append(line);
                    }
                    Log.e(TAG, sb.toString());
                }
            } catch (Exception e) {
                cancelTimerOf(uploader);
                e.printStackTrace();
            } finally {
                try {
                    if (outStr != null)
                        outStr.close();
                    if (in != null)
                        in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return success;
        }

        /**
         * Any failure retries after a fixed 30000 ms, and tokenRefreshed plays no part here.
         */
        @Override
        public void onPostExecute(Boolean result) {
            LogUploader uploader = owner.get();
            if (uploader == null) return;

            if (!result)
                scheduleFlushOf(uploader, 30000);
            else
                setRetryScheduled(uploader, false);

            setSending(uploader, false);
        }

        /**
         * Clears sending for a cancelled task, as KafkaSendTask does.
         */
        @Override
        public void onCancelled() {
            super.onCancelled();
            LogUploader uploader = owner.get();
            if (uploader == null) return;
            setSending(uploader, false);
        }

        @Override
        public void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);
            LogUploader uploader = owner.get();
            if (uploader == null) return;
            setSending(uploader, false);
        }
    }

    /**
     * Runs synchronously on the caller's thread, which is a send task's background thread. It
     * sends the stored refresh token as a bearer header, and any non-200 falls back to fetchTokens
     * for a whole new pair. Failures are only printed, so callers learn the outcome through
     * tokenRefreshed.
     */
    public final void refreshAccessToken() {
        HttpURLConnection conn;
        URL url;
        BufferedReader in = null;
        StringBuffer sb;

        try {
            String refreshToken = getRefreshToken(context);

            url = new URL(Call.serverUrl(context.getString(R.string.kafka_refresh_url)));
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Authorization", "Bearer " + refreshToken);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);

            // getResponseCode sends the request; nothing is written to the output stream.
            int responseCode = conn.getResponseCode();

            if (responseCode != HttpsURLConnection.HTTP_OK) {
                fetchTokens();
                return;
            }

            sb = new StringBuffer();
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            while (true) {
                String line = in.readLine();
                if (line == null)
                    break;

                sb.append(line);
            }

            // Only access_token is read, so the stored refresh token is kept. A missing key makes
            // Gson's get return null, and the call on it throws, which the catch below handles.
            JsonObject jsonObject = new JsonParser().parse(sb.toString()).getAsJsonObject();
            String access_token = jsonObject.get("access_token").getAsString();

            saveAccessToken(access_token);
            // Set only on this success path; KafkaSendTask.onPostExecute reads it and clears it.
            tokenRefreshed = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The static pass-throughs from here through fetchTokensOf let the static nested tasks reach
     * the uploader they hold only weakly. Each one forwards to the matching instance member and
     * adds no checks of its own.
     */
    public static void refreshAccessTokenOf(LogUploader uploader) {
        uploader.refreshAccessToken();
    }

    public static TimerTask getFlushTask(LogUploader uploader) {
        return uploader.flushTask;
    }

    public static Timer getTimer(LogUploader uploader) {
        return uploader.timer;
    }

    public static boolean isTokenRefreshed(LogUploader uploader) {
        return uploader.tokenRefreshed;
    }

    public static boolean setTokenRefreshed(LogUploader uploader, boolean tokenRefreshed) {
        uploader.tokenRefreshed = tokenRefreshed;
        return tokenRefreshed;
    }

    public static void scheduleFlushOf(LogUploader uploader, int period) {
        uploader.scheduleFlush(period);
    }

    public static Timer setTimer(LogUploader uploader, Timer timer) {
        uploader.timer = timer;
        return uploader.timer;
    }

    public static int getFlushPeriod(LogUploader uploader) {
        return uploader.flushPeriod;
    }

    public static void initFlushTask(LogUploader uploader) {
        uploader.createFlushTask();
    }

    public static void cancelTimerOf(LogUploader uploader) {
        uploader.cancelTimer();
    }

    public static boolean setSending(LogUploader uploader, boolean sending) {
        uploader.sending = sending;
        return uploader.sending;
    }

    public static boolean setRetryScheduled(LogUploader uploader, boolean scheduled) {
        uploader.retryScheduled = scheduled;
        return uploader.retryScheduled;
    }

    public static void writeLogs(LogUploader uploader, File file, ArrayList<String> logs) {
        uploader.writeLogFile(file, logs);
    }

    public static void sendPendingLogsOf(LogUploader uploader) {
        uploader.sendPendingLogs();
    }


    public static File getLogFile(LogUploader uploader) {
        return uploader.getCurrentLogFile();
    }


    public static void fetchTokensOf(LogUploader uploader) {
        uploader.fetchTokens();
    }

    /**
     * Exchanges the api_key string resource for a new access and refresh token pair, posted as
     * {"api_key": ...} JSON. On 200 both tokens are stored and tokenRefreshed is set. On any other
     * code the stored tokens stay as they were and nothing is raised.
     */
    public final void fetchTokens() {
        HttpURLConnection conn;
        URL url;
        DataOutputStream outStr = null;
        BufferedReader in = null;
        StringBuffer sb;

        try {

            url = new URL(Call.serverUrl(context.getString(R.string.kafka_token_url)));
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);

            // Opening the output stream connects, and the body must be fully written before
            // getResponseCode reads the reply.
            outStr = new DataOutputStream(conn.getOutputStream());
            JSONObject json = new JSONObject();
            json.put("api_key", context.getString(R.string.kafka_api));
            outStr.write(json.toString().trim().getBytes(StandardCharsets.UTF_8));
            outStr.flush();
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                sb = new StringBuffer();
                in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while (true) {
                    String line = in.readLine();
                    if (line == null)
                        break;

                    sb.append(line);
                }

                JsonObject jsonObject = new JsonParser().parse(sb.toString()).getAsJsonObject();
                String access_token = jsonObject.get("access_token").getAsString();
                String refresh_token = jsonObject.get("refresh_token").getAsString();

                saveAccessToken(access_token);
                saveRefreshToken(refresh_token);
                tokenRefreshed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outStr != null)
                    outStr.close();
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null context and a missing saved value both yield null, which KafkaSendTask and
     * initLogState treat as having no token.
     */
    public static String getAccessToken(Context context) {
        if (context == null) return null;

        SharedPreferences sh = context.getSharedPreferences("AUTH", Context.MODE_PRIVATE);
        return sh.getString("accessToken", null);
    }

    public static String getRefreshToken(Context context) {
        if (context == null) return null;

        SharedPreferences sh = context.getSharedPreferences("AUTH", Context.MODE_PRIVATE);
        return sh.getString("refreshToken", null);
    }

    public static String loadAccessToken(Context context) {
        return getAccessToken(context);
    }

    /**
     * Returns the live queue itself, not a copy, so changes made through it affect sending and the
     * next rewrite of the file.
     */
    public static ArrayList getPendingLogs(LogUploader uploader) {
        return uploader.pendingLogs;
    }

    public static Context getContext(LogUploader uploader) {
        return uploader.context;
    }

    public static String getTag() {
        return TAG;
    }


    /**
     * Static entry point both send tasks use; it gives the same result as stripEscapes.
     */
    public static String sanitizeLog(String log) {
        return stripEscapes(log);
    }

}
