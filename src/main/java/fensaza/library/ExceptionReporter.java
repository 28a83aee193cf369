package fensaza.library;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fensaza.log.FensazaLog;

/**
 * Reports a non-fatal error: to the log file, and to Crashlytics with the message as its log
 * line.
 */
public class ExceptionReporter {
    private final Context context;

    private ExceptionReporter(Context context) {
        this.context = context;
    }

    public static ExceptionReporter getReporter(Context context) {
        return new ExceptionReporter(context);
    }

    public void printException(String message, Throwable e) {
        FensazaLog.get(context).e("ExceptionReporter", message);
        FensazaLog.get(context).printStackTrace(e);

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log(message);
        crashlytics.recordException(e);
    }
}
