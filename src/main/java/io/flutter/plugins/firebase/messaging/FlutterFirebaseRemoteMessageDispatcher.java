/*
 * Delivers remote messages on the main thread. dispatch posts deliver, which always notifies the
 * optional every-message listener first and then either sends the message to a copy of the
 * listener list or queues it with its receive time. The next listener added takes every queued
 * message that is still fresh. A dropped message is logged at most once until the next
 * addListener.
 */
package io.flutter.plugins.firebase.messaging;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

class FlutterFirebaseRemoteMessageDispatcher {
  static final int MAX_PENDING_MESSAGES = 50;
  static final long PENDING_MESSAGE_LIFETIME_MS = 60_000L;
  private static final String TAG = "FLTFireMsgDispatcher";
  private static FlutterFirebaseRemoteMessageDispatcher instance;

  @Nullable private final Listener everyMessageListener;
  private final List<Listener> listeners = new ArrayList<>();
  private final ArrayDeque<PendingMessage> pendingMessages = new ArrayDeque<>();
  private final Executor mainThread;
  private final Clock clock;
  private boolean loggedDroppedMessages = false;

  public FlutterFirebaseRemoteMessageDispatcher(
      Executor mainThread, Clock clock, @Nullable Listener everyMessageListener) {
    this.mainThread = mainThread;
    this.clock = clock;
    this.everyMessageListener = everyMessageListener;
  }

  public static synchronized FlutterFirebaseRemoteMessageDispatcher getInstance() {
    // The instance is created once, and later calls return the same one; it uses an
    // elapsed-realtime clock, and its every-message listener notifies the live-data observers.
    if (instance == null) {
      // Messages are delivered on the main looper.
      Handler handler = new Handler(Looper.getMainLooper());
      instance =
          new FlutterFirebaseRemoteMessageDispatcher(
              handler::post,
              SystemClock::elapsedRealtime,
              msg -> FlutterFirebaseRemoteMessageLiveData.getInstance().notifyObservers(msg));
    }
    return instance;
  }

  public void dispatch(RemoteMessage message) {
    mainThread.execute(
        () -> deliver(message));
  }

  public void addListener(Listener listener) {
    listeners.add(listener);
    // Re-arms the single drop warning so that the next dropped message is logged.
    loggedDroppedMessages = false;

    final long now = clock.elapsedRealtime();
    // The whole queue drains into this one listener, so a listener added later gets none of it.
    while (!pendingMessages.isEmpty()) {
      PendingMessage pendingMessage = pendingMessages.poll();
      // A message is fresh up to exactly 60000 ms old: one received at 1000 and drained at 61000
      // is delivered, but drained at 61001 it is dropped.
      if (now - pendingMessage.receivedAt <= PENDING_MESSAGE_LIFETIME_MS) {
        listener.onRemoteMessage(pendingMessage.message);
      } else {
        logDroppedMessage(pendingMessage.message, "no engine listened to onMessage in time");
      }
    }
  }

  public void removeListener(Listener listener) {
    listeners.remove(listener);
  }

  private void deliver(RemoteMessage remoteMessage) {
    // Notify the every-message listener first, before any foreground delivery or buffering.
    if (everyMessageListener != null) {
      everyMessageListener.onRemoteMessage(remoteMessage);
    }

    if (listeners.isEmpty()) {
      pendingMessages.add(new PendingMessage(remoteMessage, clock.elapsedRealtime()));
      // With the cap at 50, adding a 51st message makes the size 51, so the oldest message is
      // removed and reported and the newest 50 remain.
      if (pendingMessages.size() > MAX_PENDING_MESSAGES) {
        logDroppedMessage(
            pendingMessages.poll().message, "too many waiting for onMessage");
      }
      return;
    }

    // Iterating over a copy means a listener that adds or removes listeners during its callback
    // does not break the loop.
    for (Listener listener : new ArrayList<>(listeners)) {
      listener.onRemoteMessage(remoteMessage);
    }
  }

  private void logDroppedMessage(RemoteMessage remoteMessage, String reason) {
    // Only the first drop since construction or since the last addListener is logged; later drops
    // are silent.
    if (loggedDroppedMessages) return;
    loggedDroppedMessages = true;
    Log.w(TAG, "Dropped foreground message " + remoteMessage.getMessageId() + ": " + reason + ".");
  }

  public interface Listener {
    void onRemoteMessage(RemoteMessage remoteMessage);
  }

  public interface Clock {
    long elapsedRealtime();
  }

  public static final class PendingMessage {
    final RemoteMessage message;
    final long receivedAt;

    public PendingMessage(RemoteMessage message, long receivedAt) {
      this.message = message;
      this.receivedAt = receivedAt;
    }
  }
}
