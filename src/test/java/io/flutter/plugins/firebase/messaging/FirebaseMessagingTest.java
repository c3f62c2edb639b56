/*
 * Tests the background-handler gate, its handle clearing, the parsing of the manifest value and
 * the remote-message dispatcher's delivery and pending buffer. resetForTests runs in setUp and
 * after every meta-data change, so gate decisions follow the latest flag. Handles are written
 * directly into the preferences file and key that FlutterFirebaseMessagingBackgroundExecutor
 * reads. The dispatcher tests check main-thread delivery, and that messages sent before any
 * listener is added are buffered, capped at 50 and dropped once older than 60 000 ms.
 */
package io.flutter.plugins.firebase.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        FlutterFirebaseMessagingBackgroundGate.resetForTests();
    }

    private static RemoteMessage message(String id) {
        // Only the message id is read back, so a sender and an id are enough.
        return new RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId(id).build();
    }

    private void storeHandle(long handle) {
        // commit writes synchronously, so the gate can read the handle at once.
        context.getSharedPreferences(FlutterFirebaseMessagingBackgroundExecutor.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE)
                .edit().putLong(FlutterFirebaseMessagingBackgroundExecutor.CALLBACK_HANDLE_KEY, handle).commit();
    }

    private void setManifestFlag(Object value) {
        Bundle metaData = new Bundle();
        // Only a Boolean is stored, so null leaves the key absent. The new Bundle replaces all
        // meta-data.
        if (value instanceof Boolean) metaData.putBoolean(FlutterFirebaseMessagingBackgroundGate.METADATA_KEY, (Boolean) value);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        FlutterFirebaseMessagingBackgroundGate.resetForTests();
    }

    @Test
    public void gateDecidesFromManifestFlagAndStoredHandle() {
        storeHandle(42L);
        setManifestFlag(null);
        // With handle 42 stored, both an absent flag and true start the handler; only the explicit
        // false below gives SKIP_DISABLED.
        assertEquals(BackgroundHandlerStartDecision.Action.START, FlutterFirebaseMessagingBackgroundGate.decide(context));
        assertFalse(FlutterFirebaseMessagingBackgroundGate.handlerDisabled(context));
        setManifestFlag(true);
        assertEquals(BackgroundHandlerStartDecision.Action.START, FlutterFirebaseMessagingBackgroundGate.decide(context));
        assertFalse(FlutterFirebaseMessagingBackgroundGate.handlerDisabled(context));
        setManifestFlag(false);
        assertEquals(BackgroundHandlerStartDecision.Action.SKIP_DISABLED, FlutterFirebaseMessagingBackgroundGate.decide(context));
        assertTrue(FlutterFirebaseMessagingBackgroundGate.handlerDisabled(context));
    }

    @Test
    public void clearingRemovesTheStoredHandle() throws InterruptedException {
        storeHandle(42L);
        FlutterFirebaseMessagingBackgroundGate.clearHandles(context);
        // With the handle removed, readPluginCallbackHandle falls back to 0, so the decision is
        // SKIP_NO_HANDLE.
        assertEquals(BackgroundHandlerStartDecision.Action.SKIP_NO_HANDLE, FlutterFirebaseMessagingBackgroundGate.decide(context));
        storeHandle(7L);
        FlutterFirebaseMessagingBackgroundGate.clearHandlesAsync(context);
        // Waits for the asynchronous clear before reading, so the 0 below reflects the removal.
        FlutterFirebaseMessagingBackgroundGate.awaitClearForTests();
        assertEquals(0L, FlutterFirebaseMessagingBackgroundExecutor.readPluginCallbackHandle(context));
    }

    @Test
    public void manifestValueReadsOnlyBooleans() {
        assertEquals(Boolean.TRUE, BackgroundHandlerStartDecision.manifestValue(true));
        // The string "false" parses too, while an Integer or null gives null.
        assertEquals(Boolean.FALSE, BackgroundHandlerStartDecision.manifestValue("false"));
        assertEquals(null, BackgroundHandlerStartDecision.manifestValue(1));
        assertEquals(null, BackgroundHandlerStartDecision.manifestValue(null));
    }

    @Test
    public void dispatchReachesListenerOnMainThreadAndLiveData() throws InterruptedException {
        List<String> heard = new ArrayList<>();
        List<String> observed = new ArrayList<>();
        FlutterFirebaseRemoteMessageDispatcher dispatcher = FlutterFirebaseRemoteMessageDispatcher.getInstance();
        // The listener checks that it runs on the main looper even though dispatch happens on
        // another thread.
        FlutterFirebaseRemoteMessageDispatcher.Listener listener = m -> {
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            heard.add(m.getMessageId());
        };
        dispatcher.addListener(listener);
        FlutterFirebaseRemoteMessageLiveData.getInstance().observeForever(m -> observed.add(m.getMessageId()));
        Thread sender = new Thread(() -> {
            dispatcher.dispatch(message("m1"));
            dispatcher.dispatch(message("m2"));
        });
        sender.start();
        sender.join();
        // Deliveries are posted to the main looper, which runs them only when idled here, after
        // the sender thread has joined.
        shadowOf(Looper.getMainLooper()).idle();
        // Removes the listener from the shared singleton so later tests do not reach it.
        dispatcher.removeListener(listener);
        assertEquals(List.of("m1", "m2"), heard);
        // LiveData's postValue can merge posts that arrive before the main thread runs, so only
        // the latest id, m2, is sure to be observed.
        assertTrue(observed.contains("m2"));
    }

    @Test
    public void pendingMessagesAreDeliveredWhileFreshAndCapped() {
        // A one-slot array serves as a mutable clock read by the lambda. The executor
        // Runnable::run delivers inline, so addListener hands over pending messages before it
        // returns.
        long[] now = {1_000L};
        FlutterFirebaseRemoteMessageDispatcher dispatcher =
                new FlutterFirebaseRemoteMessageDispatcher(Runnable::run, () -> now[0], null);
        // 51 messages arrive with no listener, and the cap keeps 50, dropping the oldest, q0,
        // which the log under FLTFireMsgDispatcher names.
        for (int i = 0; i < 51; i++) dispatcher.dispatch(message("q" + i));
        List<String> heard = new ArrayList<>();
        // 61 000 − 1 000 = 60 000 ms of age is still fresh, so all 50 are delivered.
        now[0] = 61_000L;
        dispatcher.addListener(m -> heard.add(m.getMessageId()));
        assertEquals(50, heard.size());
        assertEquals("q1", heard.get(0));
        assertTrue(ShadowLog.getLogsForTag("FLTFireMsgDispatcher").get(0).msg.contains("q0"));

        FlutterFirebaseRemoteMessageDispatcher stale =
                new FlutterFirebaseRemoteMessageDispatcher(Runnable::run, () -> now[0], null);
        stale.dispatch(message("old"));
        // This message was sent at 61 000, and at 121 001 it is 60 001 ms old, one past the limit,
        // so it is dropped.
        now[0] += 60_001L;
        List<String> none = new ArrayList<>();
        stale.addListener(m -> none.add(m.getMessageId()));
        assertTrue(none.isEmpty());
    }
}
