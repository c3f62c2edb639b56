/*
 * Stand-in for the AppsFlyer SDK's cross-promotion helper (the SDK is not served here): logs the
 * impression or click as an event; logAndOpenStore then opens the promoted app's store page.
 */
package com.appsflyer.share

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.appsflyer.AppsFlyerLib

object CrossPromotionHelper {
    @JvmStatic
    fun logCrossPromoteImpression(context: Context, appId: String, campaign: String, parameters: Map<String, String>?) {
        log(context, "af_cross_promotion_impression", appId, campaign, parameters)
    }

    @JvmStatic
    fun logAndOpenStore(context: Context, promotedAppId: String, campaign: String, parameters: Map<String, String>?) {
        log(context, "af_cross_promotion", promotedAppId, campaign, parameters)
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$promotedAppId"))
        context.startActivity(store.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    private fun log(context: Context, event: String, appId: String, campaign: String, parameters: Map<String, String>?) {
        val values = parameters.orEmpty() + mapOf("af_promoted_app" to appId, "c" to campaign)
        AppsFlyerLib.getInstance().logEvent(context, event, values)
    }
}
