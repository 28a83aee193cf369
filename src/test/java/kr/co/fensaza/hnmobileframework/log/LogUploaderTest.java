/*
 * Tests the log uploader's file-backed queue against an LmsServer that collects uploaded records
 * in logRecords. Records enter through HNLogMgr.sendLog or LogUploader.enqueueLog, are written one
 * JSON object per line to LOG/current.log and sent later: to an endpoint when HNLogMgr.init gets
 * one, with a topic when it gets a topic, the file going once all is sent. The tests reach into
 * the uploader's fields (pendingLogs, timer, sending, retryScheduled) to check the queue after a
 * refused upload, the trimming above ten megabytes, and the order of records queued while an
 * upload thread runs.
 */
package kr.co.fensaza.hnmobileframework.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.LmsServer;

/**
 * The tests run with a plain Application instead of the one the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogUploaderTest {
    private LmsServer server;
    private Application app;
    /**
     * The queue file the uploader keeps under the app's files folder; the tests read it line by
     * line.
     */
    private File logFile;

    @Before
    public void setUp() throws Exception {
        server = LmsServer.start();
        app = RuntimeEnvironment.getApplication();
        logFile = new File(app.getFilesDir(), "LOG/current.log");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Lets main-looper time pass (delayed flushes fire) until the condition holds, 15 s at most. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // idleFor moves the looper's clock 200 ms per round so delayed flush and retry posts fire,
        // while the 20 ms sleep lets upload threads run; 750 rounds of 20 ms give the 15 s limit.
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * The title comes back inside each uploaded record's field object, which is how fieldTitles
     * reads it.
     */
    private static Map<String, String> record(String title) {
        Map<String, String> log = new HashMap<>();
        log.put("level", "_DEBUG_");
        log.put("title", title);
        return log;
    }

    private List<String> fieldTitles() {
        List<String> titles = new ArrayList<>();
        // The server's threads add to logRecords while the test reads, so the copy is taken under
        // its lock; the list keeps arrival order.
        synchronized (server.logRecords) {
            for (JsonObject r : server.logRecords)
                titles.add(r.getAsJsonObject("field").get("title").getAsString());
        }
        return titles;
    }

    @Test
    public void awsModeQueuesRecordsToFileThenUploadsThemInOneBatch() throws Exception {
        HNLogMgr mgr = HNLogMgr.getInstance();
        // An endpoint with an empty topic selects the AWS upload; the kafka test below passes the
        // opposite pair.
        mgr.init(app, "https://applog.example/aws/applog", "");
        mgr.sendLog(record("재생 오류"));
        mgr.sendLog(record("동기화 실패"));
        // idle runs only what is due now, so the records reach the file but the delayed upload has
        // not fired.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> queued = Files.readAllLines(logFile.toPath(), StandardCharsets.UTF_8);
        assertEquals(2, queued.size());
        assertTrue(queued.get(0).contains("재생 오류"));
        assertTrue(server.logRecords.isEmpty());

        // Both records reach the server in the order they were sent, and the queue file is gone
        // once it is empty.
        await(() -> server.logRecords.size() == 2 && !logFile.exists());
        assertEquals(List.of("재생 오류", "동기화 실패"), fieldTitles());
    }

    @Test
    public void kafkaModeFetchesTokensFirstThenPostsRecordWithTopic() throws Exception {
        HNLogMgr mgr = HNLogMgr.getInstance();
        // An empty endpoint with a topic selects Kafka mode; access and refresh tokens must be
        // stored by the time the record is posted.
        mgr.init(app, "", "app_log");
        mgr.sendLog(record("로그인"));

        await(() -> server.logRecords.size() == 1 && !logFile.exists());
        JsonObject sent = server.logRecords.get(0);
        assertEquals("app_log", sent.get("topic").getAsString());
        assertEquals("로그인", sent.getAsJsonObject("field").get("title").getAsString());
        assertNotNull(LogUploader.getAccessToken(app));
        assertNotNull(LogUploader.getRefreshToken(app));
    }

    @Test
    public void refusedUploadKeepsRecordsQueuedOnDisk() throws Exception {
        HNLogMgr.getInstance().init(app, "https://applog.example/aws/no-such-endpoint", "");
        LogUploader uploader = new LogUploader(app);
        uploader.initLogState();
        uploader.enqueueLog(record("첫 기록"));
        // One second of looper time is enough for the upload timer to start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(uploader.timer);

        // a 404 cancels the timer; onPostExecute then clears sending and schedules a retry
        await(() -> uploader.timer == null && !uploader.sending);
        // After the failure nothing is lost: the record is still in pendingLogs and in the file,
        // and a retry is pending.
        assertTrue(uploader.retryScheduled);
        assertEquals(1, uploader.pendingLogs.size());
        assertTrue(Files.readAllLines(logFile.toPath()).get(0).contains("첫 기록"));
        assertTrue(server.logRecords.isEmpty());
    }

    @Test
    public void overTenMegabytesTheTenOldestRecordsAreDropped() throws Exception {
        LogUploader uploader = new LogUploader(app);
        uploader.initLogState();
        // Each line is about 1,117 to 1,120 bytes (1,100 of pad plus the JSON around n), so 9,600
        // lines are about 10.74 million bytes, above the 10,485,760 of ten megabytes.
        String pad = "x".repeat(1100);
        for (int i = 0; i < 9600; i++)
            uploader.pendingLogs.add("{\"n\":" + i + ",\"pad\":\"" + pad + "\"}");
        // The file ends up over the limit, so writeLogFile writes the queue as given without
        // trimming.
        uploader.writeLogFile(logFile, uploader.pendingLogs);
        assertTrue(logFile.length() > 10 * 1024 * 1024L);

        // Adding to an over-limit file drops the ten oldest: 9600 + 1 - 10 = 9591 lines, starting
        // at n 10 and ending with the new record.
        uploader.enqueueLog(record("새 기록"));

        List<String> kept = Files.readAllLines(logFile.toPath(), StandardCharsets.UTF_8);
        assertEquals(9591, kept.size());
        assertTrue(kept.get(0).startsWith("{\"n\":10,"));
        assertTrue(kept.get(1).startsWith("{\"n\":11,"));
        assertTrue(kept.get(9590).contains("새 기록"));

        // a new uploader (as at the next start) finds the file still over the limit and its queue empty
        app.getSharedPreferences("AUTH", Context.MODE_PRIVATE).edit().putString("accessToken", "t").commit();
        // Loading the still-oversized file trims ten more: 9591 - 10 = 9581, now starting at n 20.
        LogUploader next = new LogUploader(app);
        next.initLogState();
        assertEquals(9581, next.pendingLogs.size());
        assertTrue(next.pendingLogs.get(0).startsWith("{\"n\":20,"));
    }

    @Test
    public void recordsQueuedWhileAnUploadRunsAreEachSentOnce() throws Exception {
        HNLogMgr.getInstance().init(app, "https://applog.example/aws/applog", "");
        LogUploader uploader = new LogUploader(app);
        uploader.initLogState();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 2200; i++) titles.add("기록 " + i);
        // The first 2000 records go straight into pendingLogs in toJson's form, without touching
        // the file.
        for (String title : titles.subList(0, 2000)) uploader.pendingLogs.add(uploader.toJson(record(title)));
        // The thread calls doInBackground directly with a batch size of at most 20 and never 0:
        // 2000 queued asks for 20, 7 left asks for 7, none left asks for 1.
        Thread sender = new Thread(() -> {
            LogUploader.AwsLogSendTask task = new LogUploader.AwsLogSendTask(uploader);
            while (server.logRecords.size() < 2200 && !Thread.currentThread().isInterrupted())
                task.doInBackground(Math.max(1, Math.min(uploader.pendingLogs.size(), 20)));
        });
        sender.start();
        // once the upload thread is taking from the head, the main thread queues more
        try {
            await(() -> server.logRecords.size() >= 20);
            for (String title : titles.subList(2000, 2200)) uploader.enqueueLog(record(title));
            // join gives the sender 30 s; the finally interrupts and joins it, so it never
            // outlives the test even when the wait fails.
            sender.join(30000);
        } finally {
            sender.interrupt();
            sender.join();
        }

        // The exact list, in order, shows no record was lost, repeated or reordered between the
        // two threads.
        assertEquals(titles, fieldTitles());
        assertTrue(uploader.pendingLogs.isEmpty());
    }
}
