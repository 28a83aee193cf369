/*
 * Writes each message both to logcat and as a timestamped line appended to a log file in the app's
 * files directory, and can share a copy of that file through a send chooser. Every file access
 * (append, size check, delete, copy) runs under one static lock, so the separate instances that
 * get() hands out never interleave writes or copy a half-written line. The file is deleted once it
 * has grown past the limit, and the next line starts a new one. For mailing, the log is first
 * copied into the cache directory under the lock, and the copy is what gets shared.
 */
package fensaza.log;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs to logcat and to files/fensaza.log, which the learner can send by mail from the
 * settings. The file starts over once it passes 1 MB.
 */
public class FensazaLog {
    /**
     * Threshold of 1,048,576 bytes. It is checked before each append, so the file can pass it by
     * one line before it is deleted.
     */
    private static final long MAX_FILE_SIZE = 1024 * 1024;
    /**
     * Static because get() builds a new instance on each call, and all of them share the same
     * file.
     */
    private static final Object FILE_LOCK = new Object();

    private final File logFile;

    private FensazaLog(Context context) {
        this.logFile = new File(context.getFilesDir(), "fensaza.log");
    }

    public static FensazaLog get(Context context) {
        // Uses the application context, so no activity is kept alive by the instance. Creating one
        // is cheap because it only holds a path.
        return new FensazaLog(context.getApplicationContext());
    }

    public void d(String tag, String msg) {
        Log.d(tag, msg);
        write("D", tag, msg);
    }

    public void i(String tag, String msg) {
        Log.i(tag, msg);
        write("I", tag, msg);
    }

    public void e(String tag, String msg) {
        Log.e(tag, msg);
        write("E", tag, msg);
    }

    public void printStackTrace(Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        // The whole trace goes out as one multi-line error message under the tag "FensazaLog", so
        // it reaches both logcat and the file.
        e("FensazaLog", trace.toString());
    }

    /**
     * Opens a mail app with a copy of the log attached as {fileNamePrefix}_{yyyyMMddHHmmss}.txt.
     */
    public void sendLogFileForMail(Activity activity, String fileNamePrefix) {
        // The timestamp has 14 digits and second resolution, so two sends within the same second
        // reuse and overwrite the same cache file.
        File mailFile = new File(activity.getCacheDir(), fileNamePrefix + "_"
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".txt");
        try {
            // Holding the lock keeps write() from appending to or deleting the log while it is
            // being copied.
            synchronized (FILE_LOCK) {
                copy(logFile, mailFile);
            }
        } catch (IOException ex) {
            // If the copy fails, the trace is logged and no chooser opens.
            printStackTrace(ex);
            return;
        }
        // getUriForFile throws IllegalArgumentException unless a FileProvider with this authority
        // covers the cache directory.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", mailFile);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, fileNamePrefix);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without any storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "로그 보내기"));
    }

    private void write(String level, String tag, String msg) {
        // The time is taken before the lock, so under contention the timestamps of adjacent lines
        // can appear slightly out of order.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        synchronized (FILE_LOCK) {
            // length() is 0 for a missing file, so the first write simply creates it.
            if (logFile.length() > MAX_FILE_SIZE) {
                logFile.delete();
            }
            try (FileWriter writer = new FileWriter(logFile, true)) {
                writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
            } catch (IOException ex) {
                // Goes straight to logcat rather than through e(), which would call write() again.
                Log.e("FensazaLog", "log file not written", ex);
            }
        }
    }

    private static void copy(File from, File to) throws IOException {
        if (!from.exists()) {
            // An empty file is created so that a send made before any log line attaches an empty
            // log instead of failing to open the file.
            from.createNewFile();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }
}
