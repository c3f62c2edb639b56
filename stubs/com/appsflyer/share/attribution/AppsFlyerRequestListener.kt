/*
 * Stand-in for the AppsFlyer SDK's request callback (the SDK is not served here).
 */
package com.appsflyer.share.attribution

interface AppsFlyerRequestListener {
    fun onSuccess()

    fun onError(errorCode: Int, errorDesc: String)
}
