/*
 * Sends structured event records to a remote log. Each public overload fills a HashMap with its
 * own fields ("data" map, "exception" trace text, "url", "response_code"/"response", "message").
 * It then passes the map to send(), which adds the shared fields and hands it to HNLogMgr. send()
 * is static synchronized, so the one-time HNLogMgr init guarded by the started flag runs exactly
 * once even when threads race. That init runs on the first send of the process, with the
 * application context and package name.
 */
package fensaza.log;

import android.content.Context;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Response;
import kr.co.fensaza.hnmobileframework.log.HNLogMgr;

/**
 * Remote event log. Each call builds one record (level "_DEBUG_"/"_WARN_", title, code, what went
 * wrong, device and user) and hands it to HNLogMgr, whose LogUploader keeps it on disk until sent
 * (Kafka, with the app's package as topic).
 */
public class LogSendManager {
    /**
     * Read and written only inside send() under the class lock. It is set after init returns, so
     * if init throws, the next send tries again.
     */
    private static boolean started;

    public static void sendSimpleLog(Context ctx, String level, String title, String code) {
        // Empty map, so the record carries only the fields send() adds.
        send(ctx, level, title, code, new HashMap<String, Object>());
    }

    public static void sendLog(Context ctx, String level, String title, String code, Map<String, String> data) {
        HashMap<String, Object> record = new HashMap<>();
        // The caller's map is stored as is, and may be null.
        record.put("data", data);
        send(ctx, level, title, code, record);
    }

    public static void sendLog(Context ctx, String level, String title, String code, Exception e) {
        send(ctx, level, title, code, exceptionRecord(e));
    }

    public static void sendLog(Context ctx, String level, String title, String code, Exception e, Map<String, String> data) {
        HashMap<String, Object> record = exceptionRecord(e);
        record.put("data", data);
        send(ctx, level, title, code, record);
    }

    public static void sendLog(Context ctx, String level, String title, String code, Exception e, String message) {
        HashMap<String, Object> record = exceptionRecord(e);
        // The message sits beside the trace as a separate key.
        record.put("message", message);
        send(ctx, level, title, code, record);
    }

    public static void sendLog(Context ctx, String level, String title, String code, Call call, Response res, Map<String, String> data) {
        HashMap<String, Object> record = callRecord(call, data);
        // A null response leaves out both response keys but keeps url and data.
        if (res != null) {
            record.put("response_code", res.getResponseCode());
            record.put("response", res.toString());
        }
        send(ctx, level, title, code, record);
    }

    public static void sendLog(Context ctx, String level, String title, String code, Call call, List<Response> res, Map<String, String> data) {
        HashMap<String, Object> record = callRecord(call, data);
        List<String> responses = new ArrayList<>();
        // res must not be null, since iterating over null throws NullPointerException. Each entry
        // becomes "<code> <toString>", e.g. code 500 gives "500 " followed by the response text.
        for (Response response : res) {
            responses.add(response.getResponseCode() + " " + response);
        }
        // Same "response" key as the single-response overload, but holding a list of strings
        // instead of one string.
        record.put("response", responses);
        send(ctx, level, title, code, record);
    }

    private static HashMap<String, Object> exceptionRecord(Exception e) {
        HashMap<String, Object> record = new HashMap<>();
        StringWriter trace = new StringWriter();
        // printStackTrace includes causes and suppressed exceptions, so the whole chain lands in
        // one string.
        e.printStackTrace(new PrintWriter(trace));
        record.put("exception", trace.toString());
        return record;
    }

    /** The call may be null (an upload without a Call). */
    private static HashMap<String, Object> callRecord(Call call, Map<String, String> data) {
        HashMap<String, Object> record = new HashMap<>();
        // With no Call the record has no "url" key.
        if (call != null) {
            record.put("url", call.getUrl());
        }
        record.put("data", data);
        return record;
    }

    /**
     * The class-level lock covers the started check, the init and the hand-off, so no record
     * reaches HNLogMgr before init has run.
     */
    private static synchronized void send(Context ctx, String level, String title, String code, HashMap<String, Object> record) {
        Context app = ctx.getApplicationContext();
        LoginPreference loginPreference = new LoginPreference(app);
        // These are put after the overload's own keys, so they overwrite any same-named key
        // already in the record.
        record.put("level", level);
        record.put("title", title);
        record.put("code", code);
        // Local device time with milliseconds; the string has no time zone.
        record.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
        record.put("app", app.getPackageName());
        record.put("os", "Android " + Build.VERSION.RELEASE);
        record.put("device", Build.MANUFACTURER + " " + Build.MODEL);
        // LoginPreference is read on every call, so a change of user shows up in the very next
        // record.
        record.put("user_id", loginPreference.getUserId());
        record.put("company_seq", loginPreference.getCompanySeq());

        if (!started) {
            HNLogMgr.getInstance().init(app, "", app.getPackageName());
            started = true;
        }
        HNLogMgr.getInstance().sendLog(record);
    }
}
