/*
 * The bridge's typed requests, one per method that AppsFlyerRpcHandler serves. A request with
 * parameters is a data class holding them; one without is an object, matched by equality. The
 * method name is the class name without its Request suffix, first letter lowered (InitRequest is
 * init).
 */
package com.appsflyer.pluginbridge.model

/**
 * The method name comes from the runtime class name, so renaming a subclass renames its method.
 * Only the first letter is lowered, so EnableTCFDataCollectionRequest gives
 * enableTCFDataCollection and GetAppsFlyerUIDRequest gives getAppsFlyerUID. The parser's builder
 * keys are written out separately and have to be kept in step with these names by hand.
 */
sealed class RpcRequest {
    val methodName: String
        get() = javaClass.simpleName.removeSuffix("Request").replaceFirstChar { it.lowercase() }
}

// Core lifecycle
data class InitRequest(val devKey: String) : RpcRequest()
/**
 * The false default matters only when code builds this request directly. The parser always passes
 * a value, which falls back to false when awaitResponse is absent or null.
 */
data class StartRequest(val awaitResponse: Boolean = false) : RpcRequest()
/**
 * This has no default, so the parser treats shouldStop as required and throws "Missing param"
 * without it.
 */
data class StopRequest(val shouldStop: Boolean) : RpcRequest()
/**
 * Requests without parameters are single shared objects with no state. Equality is identity, and
 * the parser returns the same instance whatever params were sent.
 */
object OnPauseRequest : RpcRequest()
object IsStoppedRequest : RpcRequest()

// Configuration
data class SetDebugLogRequest(val shouldEnable: Boolean) : RpcRequest()
data class SetPluginInfoRequest(val plugin: String, val pluginVersion: String) : RpcRequest()
data class SetCustomerUserIdRequest(val customerId: String) : RpcRequest()
data class SetCurrencyCodeRequest(val currencyCode: String) : RpcRequest()
/**
 * Nested values arrive as plain Kotlin maps and lists, with JSON null turned into null, so this
 * map may hold null values at any depth.
 */
data class SetAdditionalDataRequest(val customData: Map<String, Any?>) : RpcRequest()
data class SetAppInviteOneLinkRequest(val oneLinkId: String) : RpcRequest()
/**
 * The parser accepts only whole numbers in Int range: 30 and 30.0 pass, while 30.5 and 3000000000
 * throw IllegalArgumentException.
 */
data class SetMinTimeBetweenSessionsRequest(val seconds: Int) : RpcRequest()
data class SetHostRequest(val hostPrefixName: String, val hostName: String) : RpcRequest()
data class SetOutOfStoreRequest(val sourceName: String) : RpcRequest()

// User data
data class SetUserEmailRequest(val email: String) : RpcRequest()
data class SetUserPhoneRequest(val countryCode: String, val phoneNumber: String) : RpcRequest()
data class SetUserFirstNameRequest(val firstName: String) : RpcRequest()
data class SetUserLastNameRequest(val lastName: String) : RpcRequest()
data class SetUserFbLoginIdRequest(val fbLoginId: String) : RpcRequest()
object ClearUserPiiRequest : RpcRequest()

// Advanced config
data class SetPartnerDataRequest(val partnerId: String, val data: Map<String, Any?>) : RpcRequest()
/**
 * Every element must be a string, and a null element throws. An empty array gives an empty list.
 */
data class SetSharingFilterForPartnersRequest(val partners: List<String>) : RpcRequest()
data class SetPreinstallAttributionRequest(val mediaSource: String, val campaign: String, val siteId: String) :
    RpcRequest()

// GDPR / DMA
data class SetConsentDataRequest(
    val isUserSubjectToGDPR: Boolean,
    val hasConsentForDataUsage: Boolean?,
    val hasConsentForAdsPersonalization: Boolean?,
    val hasConsentForAdStorage: Boolean?,
) : RpcRequest()

// Manual data setters
data class SetLogLevelRequest(val logLevel: String) : RpcRequest()
data class SetIsUpdateRequest(val isUpdate: Boolean) : RpcRequest()
data class SetAppIdRequest(val appId: String) : RpcRequest()
data class SetInstallIdRequest(val installId: String) : RpcRequest()
data class SetImeiDataRequest(val imei: String) : RpcRequest()
data class SetOaidDataRequest(val oaid: String) : RpcRequest()
data class SetAndroidIdDataRequest(val androidId: String) : RpcRequest()
data class AnonymizeUserRequest(val shouldAnonymize: Boolean) : RpcRequest()

// Getters
object GetAppsFlyerUIDRequest : RpcRequest()
/**
 * Getter requests carry no input. Any params sent with them are ignored by the parser.
 */
object GetSdkVersionRequest : RpcRequest()
object GetHostNameRequest : RpcRequest()
object GetHostPrefixRequest : RpcRequest()
object GetOutOfStoreRequest : RpcRequest()
object GetAttributionIdRequest : RpcRequest()
object IsPreInstalledAppRequest : RpcRequest()
object IsSessionReadyRequest : RpcRequest()

// Consent and privacy
data class SetCollectAndroidIDRequest(val isCollect: Boolean) : RpcRequest()
data class SetDisableAdvertisingIdentifiersRequest(val isDisable: Boolean) : RpcRequest()
data class SetDisableNetworkDataRequest(val isDisable: Boolean) : RpcRequest()
data class EnableTCFDataCollectionRequest(val shouldCollect: Boolean) : RpcRequest()
object DisableAppSetIdRequest : RpcRequest()

// Deep linking
object SubscribeForDeepLinkRequest : RpcRequest()
object UnsubscribeForDeepLinkRequest : RpcRequest()
/**
 * shouldTriggerSession defaults to false both here and in the parser, so only url is required.
 */
data class PerformDeepLinkingRequest(val url: String, val shouldTriggerSession: Boolean = false) : RpcRequest()
/**
 * The parser reads timeout as a whole number: 1500.0 is accepted as 1500 and 1500.5 is rejected.
 * No unit or range is checked.
 */
data class SetDeepLinkTimeoutRequest(val timeout: Long) : RpcRequest()
data class SetResolveDeepLinkURLsRequest(val urls: List<String>) : RpcRequest()
data class SetOneLinkCustomDomainRequest(val domains: List<String>) : RpcRequest()
data class AppendParametersToDeepLinkingURLRequest(val contains: String, val parameters: Map<String, String>) :
    RpcRequest()

// Attribution and marketing
data class AddPushNotificationDeepLinkPathRequest(val deepLinkPath: List<String>) : RpcRequest()
data class EnableFacebookDeferredApplinksRequest(val isEnabled: Boolean) : RpcRequest()
/**
 * userParams is null when absent or JSON null. When present, every value must be a string, so
 * {"a":1} is rejected.
 */
data class LogCrossPromoteImpressionRequest(
    val appId: String,
    val campaign: String,
    val userParams: Map<String, String>?,
) : RpcRequest()
data class LogAndOpenStoreRequest(
    val promotedAppId: String,
    val campaign: String,
    val userParams: Map<String, String>?,
) : RpcRequest()
data class LogInviteRequest(val channel: String, val eventParameters: Map<String, String>?) : RpcRequest()
/**
 * Every field is optional. An empty or missing params object still builds a request, with all
 * fields null and awaitResponse false.
 */
data class GenerateInviteLinkRequest(
    val channel: String? = null,
    val campaign: String? = null,
    val referrerName: String? = null,
    val referrerImageUrl: String? = null,
    val customerId: String? = null,
    val baseDeepLink: String? = null,
    val brandDomain: String? = null,
    val userParams: Map<String, String>? = null,
    val awaitResponse: Boolean = false,
) : RpcRequest()

// Events and revenue
data class LogEventRequest(
    val eventName: String,
    val eventValues: Map<String, Any?>?,
    val awaitResponse: Boolean = false,
) : RpcRequest()
/**
 * Any JSON number is accepted for revenue and converted, so 3 becomes 3.0. No sign or range check
 * is made.
 */
data class LogAdRevenueRequest(
    val monetizationNetwork: String,
    val mediationNetwork: String,
    val currencyIso4217Code: String,
    val revenue: Double,
    val additionalParameters: Map<String, Any?>?,
) : RpcRequest()
/**
 * Latitude and longitude are taken as any numbers, with no range check.
 */
data class LogLocationRequest(val latitude: Double, val longitude: Double) : RpcRequest()
object LogSessionRequest : RpcRequest()
data class ValidateAndLogInAppPurchaseRequest(
    val purchaseType: String,
    val purchaseToken: String,
    val productId: String,
    val additionalParameters: Map<String, String>?,
) : RpcRequest()
/**
 * campaign and pid may be absent or null, but isRetargeting is required and must be a JSON
 * boolean.
 */
data class SendPushNotificationDataRequest(
    val campaign: String?,
    val pid: String?,
    val isRetargeting: Boolean,
    val additionalParameters: Map<String, Any?>?,
) : RpcRequest()
data class UpdateServerUninstallTokenRequest(val token: String) : RpcRequest()

// Listeners
object CollectDataFromLauncherActivityRequest : RpcRequest()
/**
 * Listener register and unregister requests carry nothing. Whatever they cause happens outside the
 * parser.
 */
object RegisterConversionListenerRequest : RpcRequest()
object UnregisterConversionListenerRequest : RpcRequest()
object RegisterSessionReadyListenerRequest : RpcRequest()
object UnregisterSessionReadyListenerRequest : RpcRequest()
