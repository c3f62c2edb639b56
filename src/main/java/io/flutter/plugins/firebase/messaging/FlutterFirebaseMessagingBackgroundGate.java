/*
 * Controls whether the background message handler may start, using a manifest meta-data flag, and
 * clears stored callback handles. The flag is read from PackageManager once per process and cached
 * under manifestLock, with null meaning the flag is absent or unreadable. decide combines the
 * cached flag with the stored plugin callback handle. Clearing runs either inline or queued on one
 * background thread.
 */
package io.flutter.plugins.firebase.messaging;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

final class FlutterFirebaseMessagingBackgroundGate {
    static final String METADATA_KEY = "firebase_messaging_background_handler_enabled";
    private static final String TAG = "FLTFireBGExecutor";
    private static final Object manifestLock = new Object();
    /**
     * A single worker runs queued clears one at a time in the order they were submitted, which
     * awaitClearForTests relies on.
     */
    private static final Executor clearExecutor = Executors.newSingleThreadExecutor();
    private static boolean manifestRead = false;
    private static Boolean manifestEnabled = null;

    private FlutterFirebaseMessagingBackgroundGate() {
    }

    private static Context applicationContext(Context context) {
        // A null context gives null, and when getApplicationContext returns null the given context
        // is used instead.
        if (context == null) return null;
        Context applicationContext = context.getApplicationContext();
        return applicationContext != null ? applicationContext : context;
    }

    public static void awaitClearForTests() throws InterruptedException {
        // The countdown is queued behind every clear submitted earlier, so a return means those
        // clears have finished; after five seconds it fails instead.
        CountDownLatch done = new CountDownLatch(1);
        clearExecutor.execute(done::countDown);
        if (!done.await(5L, TimeUnit.SECONDS)) {
            throw new AssertionError("callback handle clear did not finish");
        }
    }

    public static void clearHandles(Context context) {
        FlutterFirebaseMessagingBackgroundExecutor.clearCallbackHandles(applicationContext(context));
    }

    public static void clearHandlesAsync(Context context) {
        // The context is resolved on the calling thread, so the queued task captures only the
        // application context.
        Context applicationContext = applicationContext(context);
        clearExecutor.execute(() -> clearHandles(applicationContext));
    }

    public static BackgroundHandlerStartDecision.Action decide(Context context) {
        Context applicationContext = applicationContext(context);
        return BackgroundHandlerStartDecision.decide(
                FlutterFirebaseMessagingBackgroundExecutor.readPluginCallbackHandle(applicationContext),
                manifestEnabled(applicationContext));
    }

    public static boolean handlerDisabled(Context context) {
        Boolean enabled = manifestEnabled(applicationContext(context));
        // Only an explicit false disables the handler; a missing, unreadable or true flag does
        // not.
        return Boolean.FALSE.equals(enabled);
    }

    private static Boolean loadManifestEnabled(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle or a missing key gives null, the same result as a failed
            // lookup.
            if (info.metaData == null || !info.metaData.containsKey(METADATA_KEY)) return null;
            return BackgroundHandlerStartDecision.manifestValue(info.metaData.get(METADATA_KEY));
        } catch (PackageManager.NameNotFoundException unavailable) {
            Log.w(TAG, "Could not read firebase_messaging_background_handler_enabled from the manifest.", unavailable);
            return null;
        }
    }

    private static Boolean manifestEnabled(Context context) {
        synchronized (manifestLock) {
            if (manifestRead) return manifestEnabled;
        }

        // This returns null without setting manifestRead, so a later call that has a context still
        // loads the flag.
        if (context == null) return null;

        // Two concurrent first-callers could read the same value; the write below
        // is guarded by manifestRead so only the first write wins.
        Boolean enabled = loadManifestEnabled(context);
        synchronized (manifestLock) {
            if (!manifestRead) {
                manifestEnabled = enabled;
                manifestRead = true;
            }
            return manifestEnabled;
        }
    }

    public static void resetForTests() {
        // Clearing the cache makes the next manifestEnabled call that has a context read the
        // manifest again.
        synchronized (manifestLock) {
            manifestRead = false;
            manifestEnabled = null;
        }
    }
}
