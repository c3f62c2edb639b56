/*
 * The SDK's log: debug lines are written only when init was given debug = true; warnings and
 * errors always are.
 */
package logging

import android.util.Log

internal object SdkLogger {
    @Volatile
    var debugEnabled: Boolean = false

    fun debug(tag: String, message: String) {
        if (debugEnabled) Log.d(tag, message)
    }

    fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }

    fun error(tag: String, message: String, error: Throwable? = null) {
        Log.e(tag, message, error)
    }
}
