/*
 * Stand-in for the AppsFlyer SDK's invite helper (the SDK is not served here). An invite link
 * needs the app's invite OneLink id: without one set, there is no generator.
 */
package com.appsflyer.share

import android.content.Context
import com.appsflyer.AppsFlyerLib

object ShareInviteHelper {
    @JvmStatic
    fun generateInviteUrl(context: Context): LinkGenerator? {
        val sdk = AppsFlyerLib.getInstance()
        val oneLinkId = sdk.settings["appInviteOneLink"] as String? ?: return null
        @Suppress("UNCHECKED_CAST")
        val customDomain = (sdk.settings["oneLinkCustomDomains"] as List<String>?)?.firstOrNull()
        return LinkGenerator(oneLinkId, customDomain ?: sdk.getHostPrefix() + sdk.getHostName())
    }

    @JvmStatic
    fun logInvite(context: Context, channel: String, parameters: Map<String, String>?) {
        AppsFlyerLib.getInstance().logEvent(context, "af_invite", parameters.orEmpty() + ("af_channel" to channel))
    }
}
