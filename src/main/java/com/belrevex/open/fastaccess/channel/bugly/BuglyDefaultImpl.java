package com.belrevex.open.fastaccess.channel.bugly;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * Crash reporting. No Bugly SDK is in this build: this only installs the handler it is handed as
 * the default uncaught-exception handler, ahead of the one that was there before.
 */
public class BuglyDefaultImpl {

    private static final BuglyDefaultImpl instance = new BuglyDefaultImpl();
    /**
     * Read at crash time, so a later initCrashReport changes what runs without installing again.
     */
    private Thread.UncaughtExceptionHandler handler;
    private Thread.UncaughtExceptionHandler previousHandler;
    private boolean installed;

    public static BuglyDefaultImpl getInstance() {
        return instance;
    }

    /**
     * A later call replaces the handler; the default handler is installed only once.
     */
    public synchronized void initCrashReport(Context context, String appChannel, String appId, Boolean debug,
                                             Thread.UncaughtExceptionHandler handler) {
        LogUtil.d("initCrashReport appChannel=" + appChannel + ", appId=" + appId + ", debug=" + debug);
        this.handler = handler;
        if (installed) {
            return;
        }
        installed = true;
        // Kept so the handler that was there before still runs after ours; it may be null.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // A failure in the handler is logged and swallowed so the previous handler still
                // gets the crash.
                try {
                    // A null handler throws here and is caught the same way.
                    BuglyDefaultImpl.this.handler.uncaughtException(t, e);
                } catch (Throwable handlerError) {
                    LogUtil.e("crash handler", handlerError);
                }
                if (previousHandler != null) {
                    previousHandler.uncaughtException(t, e);
                }
            }
        });
    }
}
