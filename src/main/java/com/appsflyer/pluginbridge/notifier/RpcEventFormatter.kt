/*
 * Formats an SDK event for the host: one JSON object with the event name and its data, e.g.
 * {"event":"onSessionReady","data":null}.
 */
package com.appsflyer.pluginbridge.notifier

import org.json.JSONObject

object RpcEventFormatter {
    fun formatEvent(eventName: String, data: Any?): String =
        JSONObject()
            .put("event", eventName)
            .put("data", JSONObject.wrap(data) ?: JSONObject.NULL)
            .toString()
}
