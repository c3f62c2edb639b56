/*
 * Stand-in for the AppsFlyer SDK's deep-link types (the SDK is not served here): a listener, the
 * result that it receives, and the deep link whose click event holds the link and its parameters.
 */
package com.appsflyer.share.deeplink

import org.json.JSONObject

fun interface DeepLinkListener {
    fun onDeepLinking(result: DeepLinkResult)
}

class DeepLink(val clickEvent: JSONObject)

class DeepLinkResult(val status: Status, val error: Error?, val deepLink: DeepLink?) {
    enum class Status { FOUND, NOT_FOUND, ERROR }

    enum class Error { TIMEOUT, NETWORK, UNEXPECTED, DEVELOPER_ERROR }
}
