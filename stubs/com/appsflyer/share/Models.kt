/*
 * Stand-ins for the AppsFlyer SDK's value types and callbacks that the plug-in bridge builds and
 * passes (the SDK is an attribution and ad service that no registry here serves and that is not
 * rebuilt).
 */
package com.appsflyer.share

enum class MediationNetwork(val value: String) {
    GOOGLE_ADMOB("googleadmob"),
    IRONSOURCE("ironsource"),
    APPLOVIN_MAX("applovinmax"),
    CUSTOM_MEDIATION("custom_mediation"),
}

enum class AFPurchaseType(val value: String) {
    SUBSCRIPTION("subscription"),
    ONE_TIME_PURCHASE("one_time_purchase"),
}

data class AFAdRevenueData(
    val monetizationNetwork: String,
    val mediationNetwork: MediationNetwork,
    val currencyIso4217Code: String,
    val revenue: Double,
)

data class AFPurchaseDetails(val purchaseType: AFPurchaseType, val purchaseToken: String, val productId: String)

data class AFPushData(
    val campaign: String?,
    val pid: String?,
    val isRetargeting: Boolean,
    val additionalParameters: Map<String, Any?>?,
)

data class AppsFlyerConsent(
    val isUserSubjectToGDPR: Boolean,
    val hasConsentForDataUsage: Boolean?,
    val hasConsentForAdsPersonalization: Boolean?,
    val hasConsentForAdStorage: Boolean?,
)

interface AppsFlyerConversionListener {
    fun onConversionDataSuccess(conversionData: Map<String, Any>)

    fun onConversionDataFail(errorMessage: String)
}

interface AppsFlyerInAppPurchaseValidationCallback {
    fun onInAppPurchaseValidationFinished(validationResult: Map<String, Any?>)

    fun onInAppPurchaseValidationError(validationError: Map<String, Any?>)
}

fun interface SessionReadyListener {
    fun onSessionReady()
}
