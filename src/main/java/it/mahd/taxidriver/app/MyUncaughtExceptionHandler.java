package it.mahd.taxidriver.app;

import android.content.Context;

import it.mahd.taxidriver.util.SaveLogs;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes an uncaught exception with its stack trace to today's log, then hands it on to the
 * handler that was the default when this one was built, so the process still ends as usual.
 */
public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public MyUncaughtExceptionHandler(Context context) {
        this.context = context;
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        new SaveLogs(context).writeLog("MyUncaughtExceptionHandler", "uncaughtException",
                "thread " + thread.getName() + ": " + trace);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
