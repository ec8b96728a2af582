// Stand-in for the crash-report SDK (c.e.b.f.e.a_2, with its start strategy b_2 and crash callback
// a_3): a() installs an uncaught-exception handler once the strategy's delay has passed on the main
// looper. A crash is logged with the app id, the user id set through d(), the strategy's package,
// version and channel, and the extra fields and data the callback gives; it is kept in `crashes`
// and then handed on to the handler that was there before.
package c.e.b.f.e;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class a_2 {
    private static final String TAG = "CrashStandIn";

    /** One line per crash handled. */
    public static final List<String> crashes = Collections.synchronizedList(new ArrayList<String>());

    private static volatile String appId = "";
    private static volatile String userId = "";
    private static volatile boolean debug;
    private static volatile b_2 strategy;
    private static boolean started;

    public static synchronized void a(Context context, String id, boolean debugMode, b_2 userStrategy) {
        appId = id == null ? "" : id;
        debug = debugMode;
        strategy = userStrategy;
        if (started) {
            return;
        }
        started = true;
        long delay = userStrategy == null ? 0 : userStrategy.delay;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread, Throwable error) {
                        handle(0, error);
                        if (previous != null) {
                            previous.uncaughtException(thread, error);
                        }
                    }
                });
                Log.i(TAG, "crash handler installed for app " + appId);
            }
        }, delay);
    }

    public static void d(String id) {
        userId = id == null ? "" : id;
    }

    static void handle(int category, Throwable error) {
        String type = error.getClass().getName();
        String message = String.valueOf(error.getMessage());
        String stack = Log.getStackTraceString(error);
        b_2 s = strategy;
        Map<String, String> extras = null;
        byte[] data = null;
        if (s != null && s.callback != null) {
            try {
                extras = s.callback.a(category, type, message, stack);
                data = s.callback.b(category, type, message, stack);
            } catch (Throwable callbackError) {
                Log.e(TAG, "crash callback failed", callbackError);
            }
        }
        String line = "app=" + appId + " user=" + userId
                + (s == null ? "" : " package=" + s.packageName + " version=" + s.appVersion + " channel=" + s.channel)
                + " type=" + type + " message=" + message + " extras=" + extras
                + " data=" + (data == null ? 0 : data.length) + " bytes";
        crashes.add(line);
        Log.e(TAG, line + (debug ? "\n" + stack : ""));
    }

    public static class b_2 {
        final Context context;
        String packageName = "";
        String appVersion = "";
        String channel = "";
        long delay;
        a_3 callback;

        public b_2(Context context) {
            this.context = context;
        }

        public void q(String name) {
            packageName = name;
        }

        public void s(String version) {
            appVersion = version;
        }

        public void p(String ch) {
            channel = ch;
        }

        public void r(long delayMillis) {
            delay = delayMillis;
        }

        public void u(a_3 crashCallback) {
            callback = crashCallback;
        }
    }

    /** Asked at each crash for extra fields (a) and extra data (b); the base adds neither. */
    public abstract static class a_3 {
        public Map<String, String> a(int category, String type, String message, String stack) {
            return null;
        }

        public byte[] b(int category, String type, String message, String stack) {
            return null;
        }
    }
}
