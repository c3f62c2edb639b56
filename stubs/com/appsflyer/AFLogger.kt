/*
 * Stand-in for the AppsFlyer SDK's logger (the SDK is an attribution and ad service that no
 * registry here serves and that is not rebuilt): writes to android.util.Log under the tag's name.
 */
package com.appsflyer

import android.util.Log
import com.appsflyer.sdk_base.logger.LogTag

object AFLogger {
    enum class LogLevel { NONE, ERROR, WARNING, INFO, DEBUG, VERBOSE }

    @JvmStatic
    fun d(tag: LogTag, message: String) {
        Log.d(tag.name, message)
    }

    @JvmStatic
    fun e(
        tag: LogTag,
        message: String,
        error: Throwable?,
        toLogcat: Boolean,
        toRemote: Boolean,
        toConsole: Boolean,
        withStackTrace: Boolean,
    ) {
        Log.e(tag.name, message, error)
    }
}
