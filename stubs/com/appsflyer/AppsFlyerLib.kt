/*
 * Stand-in for the AppsFlyer SDK's entry point (the SDK is an attribution and ad service that no
 * registry here serves and that is not rebuilt). It sends nothing anywhere: setters keep their
 * values in settings, which the getters read back; logged actions are kept in calls. start needs
 * the dev key from init and no stop; it then makes the session ready and answers the listeners:
 * the conversion listener with conversion data from the preinstall attribution that was set, and
 * the session-ready listener. performDeepLinking answers the subscribed deep-link listener with the
 * link's query parameters.
 */
package com.appsflyer

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.Uri
import com.appsflyer.share.AFAdRevenueData
import com.appsflyer.share.AFPurchaseDetails
import com.appsflyer.share.AFPushData
import com.appsflyer.share.AppsFlyerConsent
import com.appsflyer.share.AppsFlyerConversionListener
import com.appsflyer.share.AppsFlyerInAppPurchaseValidationCallback
import com.appsflyer.share.SessionReadyListener
import com.appsflyer.share.attribution.AppsFlyerRequestListener
import com.appsflyer.share.deeplink.DeepLink
import com.appsflyer.share.deeplink.DeepLinkListener
import com.appsflyer.share.deeplink.DeepLinkResult
import com.appsflyer.share.platform_extension.PluginInfo
import java.util.Collections
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

class AppsFlyerLib {
    val settings: MutableMap<String, Any?> = Collections.synchronizedMap(LinkedHashMap())
    val calls = CopyOnWriteArrayList<Pair<String, Any?>>()

    private var conversionListener: AppsFlyerConversionListener? = null
    private var sessionReadyListener: SessionReadyListener? = null
    private var deepLinkListener: DeepLinkListener? = null
    private var stopped = false

    @Volatile
    var isSessionReady: Boolean = false
        private set

    companion object {
        const val SDK_VERSION = "stand-in"
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance(): AppsFlyerLib = instance
    }

    fun init(devKey: String, listener: AppsFlyerConversionListener?, context: Context): AppsFlyerLib {
        settings["devKey"] = devKey
        conversionListener = listener
        settings["packageName"] = context.packageName
        return this
    }

    /**
     * Unlike the real SDK, which contacts its servers and reports conversion data later, this stub
     * sends nothing and calls the request, conversion and session-ready listeners at once on the
     * caller's thread, in that order.
     */
    fun start(listener: AppsFlyerRequestListener? = null) {
        val refusal = refusal()
        if (refusal != null) {
            listener?.onError(41, refusal)
            conversionListener?.onConversionDataFail(refusal)
            return
        }
        val firstLaunch = !isSessionReady
        isSessionReady = true
        calls.add("start" to null)
        listener?.onSuccess()
        conversionListener?.onConversionDataSuccess(conversionData(firstLaunch))
        sessionReadyListener?.onSessionReady()
    }

    fun stop(shouldStop: Boolean, context: Context) {
        stopped = shouldStop
        if (shouldStop) isSessionReady = false
    }

    fun isStopped(): Boolean = stopped

    fun onPause(context: Context) {
        calls.add("onPause" to null)
    }

    fun logSession(context: Context) {
        calls.add("logSession" to null)
    }

    fun logEvent(
        context: Context,
        eventName: String,
        eventValues: Map<String, Any?>?,
        listener: AppsFlyerRequestListener? = null,
    ) {
        val refusal = refusal() ?: if (eventName.isBlank()) "Event name must not be empty" else null
        if (refusal != null) {
            listener?.onError(40, refusal)
            return
        }
        calls.add(eventName to eventValues)
        listener?.onSuccess()
    }

    fun logAdRevenue(adRevenueData: AFAdRevenueData, additionalParameters: Map<String, Any?>?) {
        calls.add("logAdRevenue" to (adRevenueData to additionalParameters))
    }

    fun logLocation(context: Context, latitude: Double, longitude: Double) {
        calls.add("logLocation" to (latitude to longitude))
    }

    /**
     * The real SDK validates the purchase through its servers; this stub validates nothing, so
     * after init any non-blank token is reported as finished with result true.
     */
    fun validateAndLogInAppPurchase(
        details: AFPurchaseDetails,
        additionalParameters: Map<String, String>?,
        callback: AppsFlyerInAppPurchaseValidationCallback,
    ) {
        val refusal = refusal() ?: if (details.purchaseToken.isBlank()) "purchaseToken is empty" else null
        if (refusal != null) {
            callback.onInAppPurchaseValidationError(mapOf("error" to refusal))
            return
        }
        calls.add("validateAndLogInAppPurchase" to (details to additionalParameters))
        callback.onInAppPurchaseValidationFinished(
            mapOf("productId" to details.productId, "purchaseType" to details.purchaseType.value, "result" to true)
        )
    }

    fun sendPushNotificationData(pushData: AFPushData) {
        calls.add("sendPushNotificationData" to pushData)
    }

    fun updateServerUninstallToken(context: Context, token: String) {
        settings["uninstallToken"] = token
    }

    fun collectDataFromLauncherActivity(activity: Activity) {
        calls.add("collectDataFromLauncherActivity" to activity.intent?.data?.toString())
    }

    fun registerConversionListener(listener: AppsFlyerConversionListener) {
        conversionListener = listener
    }

    fun unregisterConversionListener() {
        conversionListener = null
    }

    fun registerSessionReadyListener(listener: SessionReadyListener) {
        sessionReadyListener = listener
    }

    fun unregisterSessionReadyListener() {
        sessionReadyListener = null
    }

    fun subscribeForDeepLink(listener: DeepLinkListener) {
        deepLinkListener = listener
    }

    /**
     * The real SDK resolves the link through its servers; this stub only parses the URL. A link
     * without a scheme gives ERROR with DEVELOPER_ERROR, and any other link gives FOUND, with the
     * link and its query parameters as the click event.
     */
    fun performDeepLinking(url: String, shouldTriggerSession: Boolean) {
        val uri = Uri.parse(url)
        val result = if (uri.scheme == null) {
            DeepLinkResult(DeepLinkResult.Status.ERROR, DeepLinkResult.Error.DEVELOPER_ERROR, null)
        } else {
            val clickEvent = JSONObject().put("link", url)
            uri.queryParameterNames.forEach { clickEvent.put(it, uri.getQueryParameter(it)) }
            DeepLinkResult(DeepLinkResult.Status.FOUND, null, DeepLink(clickEvent))
        }
        deepLinkListener?.onDeepLinking(result)
        if (shouldTriggerSession) start()
    }

    fun setDebugLog(shouldEnable: Boolean) { settings["debugLog"] = shouldEnable }
    fun setPluginInfo(pluginInfo: PluginInfo) { settings["pluginInfo"] = pluginInfo }
    fun setCustomerUserId(customerUserId: String) { settings["customerUserId"] = customerUserId }
    fun setCurrencyCode(currencyCode: String) { settings["currencyCode"] = currencyCode }
    fun setAdditionalData(customData: Map<String, Any>) { settings["additionalData"] = customData }
    fun setAppInviteOneLink(oneLinkId: String) { settings["appInviteOneLink"] = oneLinkId }
    fun setMinTimeBetweenSessions(seconds: Int) { settings["minTimeBetweenSessions"] = seconds }
    fun setOutOfStore(sourceName: String) { settings["outOfStore"] = sourceName }
    fun setUserEmail(email: String) { settings["userEmail"] = email }
    fun setUserFirstName(firstName: String) { settings["userFirstName"] = firstName }
    fun setUserLastName(lastName: String) { settings["userLastName"] = lastName }
    fun setUserFbLoginId(fbLoginId: String) { settings["userFbLoginId"] = fbLoginId }
    fun setPartnerData(partnerId: String, data: Map<String, Any>) { settings["partnerData.$partnerId"] = data }
    fun setConsentData(consent: AppsFlyerConsent) { settings["consent"] = consent }
    fun setLogLevel(logLevel: AFLogger.LogLevel) { settings["logLevel"] = logLevel }
    fun setIsUpdate(isUpdate: Boolean) { settings["isUpdate"] = isUpdate }
    fun setAppId(appId: String) { settings["appId"] = appId }
    fun setInstallId(installId: String) { settings["installId"] = installId }
    fun setImeiData(imei: String) { settings["imei"] = imei }
    fun setOaidData(oaid: String) { settings["oaid"] = oaid }
    fun setAndroidIdData(androidId: String) { settings["androidId"] = androidId }
    fun anonymizeUser(shouldAnonymize: Boolean) { settings["anonymizeUser"] = shouldAnonymize }
    fun setCollectAndroidID(isCollect: Boolean) { settings["collectAndroidId"] = isCollect }
    fun setDisableAdvertisingIdentifiers(isDisable: Boolean) { settings["disableAdvertisingIdentifiers"] = isDisable }
    fun setDisableNetworkData(isDisable: Boolean) { settings["disableNetworkData"] = isDisable }
    fun enableTCFDataCollection(shouldCollect: Boolean) { settings["tcfDataCollection"] = shouldCollect }
    fun disableAppSetId() { settings["appSetIdDisabled"] = true }
    fun setDeepLinkTimeout(timeout: Long) { settings["deepLinkTimeout"] = timeout }
    fun enableFacebookDeferredApplinks(isEnabled: Boolean) { settings["facebookDeferredApplinks"] = isEnabled }
    fun setSharingFilterForPartners(vararg partners: String) { settings["sharingFilter"] = partners.toList() }
    fun setResolveDeepLinkURLs(vararg urls: String) { settings["resolveDeepLinkURLs"] = urls.toList() }
    fun setOneLinkCustomDomain(vararg domains: String) { settings["oneLinkCustomDomains"] = domains.toList() }
    fun addPushNotificationDeepLinkPath(vararg path: String) { settings["pushNotificationDeepLinkPath"] = path.toList() }

    fun setHost(hostPrefixName: String, hostName: String) {
        settings["hostPrefix"] = hostPrefixName
        settings["hostName"] = hostName
    }

    fun setUserPhone(countryCode: String, phoneNumber: String) {
        settings["userPhone"] = countryCode + phoneNumber
    }

    fun clearUserPii() {
        listOf("userEmail", "userPhone", "userFirstName", "userLastName", "userFbLoginId").forEach { settings.remove(it) }
    }

    fun setPreinstallAttribution(mediaSource: String, campaign: String, siteId: String) {
        settings["preinstallAttribution"] = mapOf("media_source" to mediaSource, "campaign" to campaign, "af_siteid" to siteId)
    }

    fun appendParametersToDeepLinkingURL(contains: String, parameters: Map<String, String>) {
        settings["deepLinkingURLParameters.$contains"] = parameters
    }

    fun getAppsFlyerUID(context: Context): String {
        val prefs = context.getSharedPreferences("appsflyer-stand-in", Context.MODE_PRIVATE)
        return prefs.getString("uid", null)
            ?: "${System.currentTimeMillis()}-${UUID.randomUUID()}".also { prefs.edit().putString("uid", it).apply() }
    }

    fun getSdkVersion(): String = SDK_VERSION

    fun getHostName(): String = settings["hostName"] as String? ?: "stand-in.invalid"

    fun getHostPrefix(): String = settings["hostPrefix"] as String? ?: ""

    fun getOutOfStore(context: Context): String? = settings["outOfStore"] as String?

    /** No other app on this machine shares an attribution id, so there is none. */
    fun getAttributionId(context: Context): String? = null

    fun isPreInstalledApp(context: Context): Boolean =
        context.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0

    private fun refusal(): String? = when {
        settings["devKey"] == null -> "init was not called with a dev key"
        stopped -> "The SDK is stopped"
        else -> null
    }

    /**
     * Conversion data here comes only from setPreinstallAttribution, not from a server. With none
     * set it is af_status Organic plus is_first_launch; otherwise it is Non-organic plus
     * media_source, campaign and af_siteid. is_first_launch is true for the first start after init
     * or after stop(true).
     */
    private fun conversionData(firstLaunch: Boolean): Map<String, Any> {
        @Suppress("UNCHECKED_CAST")
        val preinstall = settings["preinstallAttribution"] as Map<String, Any>?
        val status = if (preinstall == null) "Organic" else "Non-organic"
        return mapOf("af_status" to status, "is_first_launch" to firstLaunch) + preinstall.orEmpty()
    }
}
