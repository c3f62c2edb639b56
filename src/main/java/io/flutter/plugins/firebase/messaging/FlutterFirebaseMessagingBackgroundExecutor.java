/*
 * Keeps the plug-in's background callback handles in the app's SharedPreferences: the plug-in's
 * own dispatcher handle and the user's handler handle. A handle of 0 means none is stored.
 */
package io.flutter.plugins.firebase.messaging;

import android.content.Context;

final class FlutterFirebaseMessagingBackgroundExecutor {
    static final String SHARED_PREFERENCES_KEY = "io.flutter.firebase.messaging.callback";
    static final String CALLBACK_HANDLE_KEY = "callback_handle";
    static final String USER_CALLBACK_HANDLE_KEY = "user_callback_handle";

    private FlutterFirebaseMessagingBackgroundExecutor() {
    }

    static long readPluginCallbackHandle(Context context) {
        if (context == null) return 0;
        return context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE)
                .getLong(CALLBACK_HANDLE_KEY, 0);
    }

    static void clearCallbackHandles(Context context) {
        if (context == null) return;
        context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
                .remove(CALLBACK_HANDLE_KEY)
                .remove(USER_CALLBACK_HANDLE_KEY)
                .commit();
    }
}
