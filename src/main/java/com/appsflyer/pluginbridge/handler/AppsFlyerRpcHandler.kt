/*
 * Turns bridge RPC requests, either as JSON strings or as typed RpcRequest objects, into calls on
 * an AppsFlyerLib instance and wraps each outcome in an RpcResponse. The string entry point parses
 * with JsonRpcRequestParser and passes the typed request to the dispatching execute. Its when
 * expression routes each request kind to one private handler, which returns VoidSuccess, Success
 * with a value, or a 422 Error for an unrecognised enum-like input. Calls that can report back
 * asynchronously either return at once or, when asked to await, block the caller in awaitCallback
 * until a one-shot callback answers or a per-call timeout expires. Conversion, session-ready and
 * deep-link listeners are built lazily and kept in fields. They forward SDK events to the host as
 * strings from RpcEventFormatter, handed to pluginNotifier.
 */
package com.appsflyer.pluginbridge.handler

import android.app.Activity
import android.content.Context

import com.appsflyer.AFLogger
import com.appsflyer.AppsFlyerLib
import com.appsflyer.pluginbridge.model.AddPushNotificationDeepLinkPathRequest
import com.appsflyer.pluginbridge.model.AnonymizeUserRequest
import com.appsflyer.pluginbridge.model.AppendParametersToDeepLinkingURLRequest
import com.appsflyer.pluginbridge.model.ClearUserPiiRequest
import com.appsflyer.pluginbridge.model.CollectDataFromLauncherActivityRequest
import com.appsflyer.pluginbridge.model.DisableAppSetIdRequest
import com.appsflyer.pluginbridge.model.EnableFacebookDeferredApplinksRequest
import com.appsflyer.pluginbridge.model.EnableTCFDataCollectionRequest
import com.appsflyer.pluginbridge.model.GenerateInviteLinkRequest
import com.appsflyer.pluginbridge.model.GetAppsFlyerUIDRequest
import com.appsflyer.pluginbridge.model.GetAttributionIdRequest
import com.appsflyer.pluginbridge.model.GetHostNameRequest
import com.appsflyer.pluginbridge.model.GetHostPrefixRequest
import com.appsflyer.pluginbridge.model.GetOutOfStoreRequest
import com.appsflyer.pluginbridge.model.GetSdkVersionRequest
import com.appsflyer.pluginbridge.model.InitRequest
import com.appsflyer.pluginbridge.model.IsPreInstalledAppRequest
import com.appsflyer.pluginbridge.model.IsSessionReadyRequest
import com.appsflyer.pluginbridge.model.IsStoppedRequest
import com.appsflyer.pluginbridge.model.LogAdRevenueRequest
import com.appsflyer.pluginbridge.model.LogAndOpenStoreRequest
import com.appsflyer.pluginbridge.model.LogCrossPromoteImpressionRequest
import com.appsflyer.pluginbridge.model.LogEventRequest
import com.appsflyer.pluginbridge.model.LogInviteRequest
import com.appsflyer.pluginbridge.model.LogLocationRequest
import com.appsflyer.pluginbridge.model.LogSessionRequest
import com.appsflyer.pluginbridge.model.MethodNotFoundException
import com.appsflyer.pluginbridge.model.OnPauseRequest
import com.appsflyer.pluginbridge.model.PerformDeepLinkingRequest
import com.appsflyer.pluginbridge.model.RegisterConversionListenerRequest
import com.appsflyer.pluginbridge.model.RegisterSessionReadyListenerRequest
import com.appsflyer.pluginbridge.model.RpcRequest
import com.appsflyer.pluginbridge.model.RpcResponse
import com.appsflyer.pluginbridge.model.SendPushNotificationDataRequest
import com.appsflyer.pluginbridge.model.SetAdditionalDataRequest
import com.appsflyer.pluginbridge.model.SetAndroidIdDataRequest
import com.appsflyer.pluginbridge.model.SetAppIdRequest
import com.appsflyer.pluginbridge.model.SetAppInviteOneLinkRequest
import com.appsflyer.pluginbridge.model.SetCollectAndroidIDRequest
import com.appsflyer.pluginbridge.model.SetConsentDataRequest
import com.appsflyer.pluginbridge.model.SetCurrencyCodeRequest
import com.appsflyer.pluginbridge.model.SetCustomerUserIdRequest
import com.appsflyer.pluginbridge.model.SetDebugLogRequest
import com.appsflyer.pluginbridge.model.SetDeepLinkTimeoutRequest
import com.appsflyer.pluginbridge.model.SetDisableAdvertisingIdentifiersRequest
import com.appsflyer.pluginbridge.model.SetDisableNetworkDataRequest
import com.appsflyer.pluginbridge.model.SetHostRequest
import com.appsflyer.pluginbridge.model.SetImeiDataRequest
import com.appsflyer.pluginbridge.model.SetInstallIdRequest
import com.appsflyer.pluginbridge.model.SetIsUpdateRequest
import com.appsflyer.pluginbridge.model.SetLogLevelRequest
import com.appsflyer.pluginbridge.model.SetMinTimeBetweenSessionsRequest
import com.appsflyer.pluginbridge.model.SetOaidDataRequest
import com.appsflyer.pluginbridge.model.SetOneLinkCustomDomainRequest
import com.appsflyer.pluginbridge.model.SetOutOfStoreRequest
import com.appsflyer.pluginbridge.model.SetPartnerDataRequest
import com.appsflyer.pluginbridge.model.SetPluginInfoRequest
import com.appsflyer.pluginbridge.model.SetPreinstallAttributionRequest
import com.appsflyer.pluginbridge.model.SetResolveDeepLinkURLsRequest
import com.appsflyer.pluginbridge.model.SetSharingFilterForPartnersRequest
import com.appsflyer.pluginbridge.model.SetUserEmailRequest
import com.appsflyer.pluginbridge.model.SetUserFbLoginIdRequest
import com.appsflyer.pluginbridge.model.SetUserFirstNameRequest
import com.appsflyer.pluginbridge.model.SetUserLastNameRequest
import com.appsflyer.pluginbridge.model.SetUserPhoneRequest
import com.appsflyer.pluginbridge.model.StartRequest
import com.appsflyer.pluginbridge.model.StopRequest
import com.appsflyer.pluginbridge.model.SubscribeForDeepLinkRequest
import com.appsflyer.pluginbridge.model.UnregisterConversionListenerRequest
import com.appsflyer.pluginbridge.model.UnregisterSessionReadyListenerRequest
import com.appsflyer.pluginbridge.model.UnsubscribeForDeepLinkRequest
import com.appsflyer.pluginbridge.model.UpdateServerUninstallTokenRequest
import com.appsflyer.pluginbridge.model.ValidateAndLogInAppPurchaseRequest
import com.appsflyer.pluginbridge.notifier.RpcEventFormatter
import com.appsflyer.pluginbridge.parser.JsonRpcRequestParser
import com.appsflyer.sdk_base.logger.LogTag
import com.appsflyer.share.AFAdRevenueData
import com.appsflyer.share.AFPurchaseDetails
import com.appsflyer.share.AFPurchaseType
import com.appsflyer.share.AFPushData
import com.appsflyer.share.AppsFlyerConsent
import com.appsflyer.share.AppsFlyerConversionListener
import com.appsflyer.share.AppsFlyerInAppPurchaseValidationCallback
import com.appsflyer.share.CrossPromotionHelper
import com.appsflyer.share.LinkGenerator
import com.appsflyer.share.MediationNetwork
import com.appsflyer.share.SessionReadyListener
import com.appsflyer.share.ShareInviteHelper
import com.appsflyer.share.attribution.AppsFlyerRequestListener
import com.appsflyer.share.deeplink.DeepLinkListener
import com.appsflyer.share.deeplink.DeepLinkResult
import com.appsflyer.share.platform_extension.Plugin
import com.appsflyer.share.platform_extension.PluginInfo

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Central controller for the AppsFlyer Plugin Bridge
 * 
 * Handles RPC requests and maps them to AppsFlyerLib methods
 */
class AppsFlyerRpcHandler(
    private val contextProvider: () -> Context,
    private val pluginNotifier: (String) -> Unit,
    internal val appsFlyerLib: AppsFlyerLib = AppsFlyerLib.getInstance(),
    private val requestParser: JsonRpcRequestParser = JsonRpcRequestParser()
) {
    
    /**
     * Resolved on first use and then kept, so contextProvider is invoked once for it. Calls that
     * only need a Context use it, while handleInit and handleCollectDataFromLauncherActivity call
     * contextProvider() directly each time.
     */
    private val appContext: Context by lazy { contextProvider().applicationContext }
    
    // Callbacks storage
    private var conversionListener: AppsFlyerConversionListener? = null
    /**
     * Like conversionListener above, this is held between calls: register builds one lazily and
     * reuses it, and unregister sets it back to null so the next register creates a fresh
     * instance. conversionListener is also read by handleInit, so it reaches init only if it was
     * registered first.
     */
    private var sessionReadyListener: SessionReadyListener? = null
    /**
     * Created on first subscribe and reused afterwards; unsubscribing only clears this field, so
     * the next subscribe passes a newly built listener.
     */
    private var deepLinkListener: DeepLinkListener? = null
    
    /**
     * Execute an RPC request
     */
    fun execute(request: RpcRequest): RpcResponse {
        // Logged before dispatch so every request leaves a trace even when its handler throws.
        logDebug("RPC execute: ${request.methodName}")
        // The try is an expression: its value is the handler's response or an Error built from the
        // caught exception. The chained also logs the class name of whichever one came out, for
        // example VoidSuccess or Error.
        return try {
            // This when is used as a value without an else branch, so it must cover every request
            // kind; a new request type needs its own branch here or the code stops compiling.
            // Branches with is match by type and pass the request on, and the others match
            // parameterless requests by equality.
            when (request) {
                // Core Lifecycle
                is InitRequest -> handleInit(request)
                is StartRequest -> handleStart(request)
                
                // Configuration
                is SetDebugLogRequest -> handleSetDebugLog(request)
                is SetPluginInfoRequest -> handleSetPluginInfo(request)
                is SetCustomerUserIdRequest -> handleSetCustomerUserId(request)
                is SetCurrencyCodeRequest -> handleSetCurrencyCode(request)
                is SetAdditionalDataRequest -> handleSetAdditionalData(request)
                is SetAppInviteOneLinkRequest -> handleSetAppInviteOneLink(request)
                is SetMinTimeBetweenSessionsRequest -> handleSetMinTimeBetweenSessions(request)
                is SetHostRequest -> handleSetHost(request)
                is SetOutOfStoreRequest -> handleSetOutOfStore(request)
                
                // User Data
                is SetUserEmailRequest -> handleSetUserEmail(request)
                is SetUserPhoneRequest -> handleSetUserPhone(request)
                is SetUserFirstNameRequest -> handleSetUserFirstName(request)
                is SetUserLastNameRequest -> handleSetUserLastName(request)
                is SetUserFbLoginIdRequest -> handleSetUserFbLoginId(request)
                ClearUserPiiRequest -> handleClearUserPii()
                
                // Advanced Config
                is SetPartnerDataRequest -> handleSetPartnerData(request)
                is SetSharingFilterForPartnersRequest -> handleSetSharingFilterForPartners(request)
                is SetPreinstallAttributionRequest -> handleSetPreinstallAttribution(request)
                
                // GDPR / DMA
                is SetConsentDataRequest -> handleSetConsentData(request)
                
                // Manual Data Setters
                is SetLogLevelRequest -> handleSetLogLevel(request)
                is SetIsUpdateRequest -> handleSetIsUpdate(request)
                is SetAppIdRequest -> handleSetAppId(request)
                is SetInstallIdRequest -> handleSetInstallId(request)
                is SetImeiDataRequest -> handleSetImeiData(request)
                is SetOaidDataRequest -> handleSetOaidData(request)
                is SetAndroidIdDataRequest -> handleSetAndroidIdData(request)
                is AnonymizeUserRequest -> handleAnonymizeUser(request)
                
                // Getters
                GetAppsFlyerUIDRequest -> handleGetAppsFlyerUID()
                // Getter branches put whatever the SDK reports into Success unchanged; nothing is
                // converted or checked on the way.
                GetSdkVersionRequest -> handleGetSdkVersion()
                GetHostNameRequest -> handleGetHostName()
                GetHostPrefixRequest -> handleGetHostPrefix()
                GetOutOfStoreRequest -> handleGetOutOfStore()
                GetAttributionIdRequest -> handleGetAttributionId()
                IsStoppedRequest -> handleIsStopped()
                IsPreInstalledAppRequest -> handleIsPreInstalledApp()
                
                // Advanced Features
                is SetCollectAndroidIDRequest -> handleSetCollectAndroidID(request)
                is SetDisableAdvertisingIdentifiersRequest -> handleSetDisableAdvertisingIdentifiers(request)
                is SetDisableNetworkDataRequest -> handleSetDisableNetworkData(request)
                is EnableTCFDataCollectionRequest -> handleEnableTCFDataCollection(request)
                DisableAppSetIdRequest -> handleDisableAppSetId()
                
                // Deep Linking
                SubscribeForDeepLinkRequest -> handleSubscribeForDeepLink()
                UnsubscribeForDeepLinkRequest -> handleUnsubscribeForDeepLink()
                is PerformDeepLinkingRequest -> handlePerformDeepLinking(request)
                is SetDeepLinkTimeoutRequest -> handleSetDeepLinkTimeout(request)
                is SetResolveDeepLinkURLsRequest -> handleSetResolveDeepLinkURLs(request)
                is SetOneLinkCustomDomainRequest -> handleSetOneLinkCustomDomain(request)
                is AppendParametersToDeepLinkingURLRequest -> handleAppendParametersToDeepLinkingURL(request)
                
                // Attribution & Marketing
                is AddPushNotificationDeepLinkPathRequest -> handleAddPushNotificationDeepLinkPath(request)
                is EnableFacebookDeferredApplinksRequest -> handleEnableFacebookDeferredApplinks(request)
                is LogCrossPromoteImpressionRequest -> handleLogCrossPromoteImpression(request)
                is LogAndOpenStoreRequest -> handleLogAndOpenStore(request)
                is LogInviteRequest -> handleLogInvite(request)
                is GenerateInviteLinkRequest -> handleGenerateInviteLink(request)
                
                // Advanced Features
                is LogAdRevenueRequest -> handleLogAdRevenue(request)
                is LogLocationRequest -> handleLogLocation(request)
                LogSessionRequest -> handleLogSession()
                is ValidateAndLogInAppPurchaseRequest -> handleValidateAndLogInAppPurchase(request)
                is SendPushNotificationDataRequest -> handleSendPushNotificationData(request)
                is UpdateServerUninstallTokenRequest -> handleUpdateServerUninstallToken(request)
                
                // Lifecycle
                is StopRequest -> handleStop(request)
                OnPauseRequest -> handleOnPause()
                
                // Event Handling
                IsSessionReadyRequest -> handleIsSessionReady()
                // Needs the provider to yield an Activity; otherwise the handler answers 422
                // instead of throwing.
                CollectDataFromLauncherActivityRequest -> handleCollectDataFromLauncherActivity()
                is LogEventRequest -> handleLogEvent(request)
                RegisterConversionListenerRequest -> handleRegisterConversionListener()
                UnregisterConversionListenerRequest -> handleUnregisterConversionListener()
                RegisterSessionReadyListenerRequest -> handleRegisterSessionReadyListener()
                UnregisterSessionReadyListenerRequest -> handleUnregisterSessionReadyListener()
            }
        } catch (e: IllegalArgumentException) {
            // An IllegalArgumentException from any handler or SDK call counts as bad input and
            // maps to 422; a null message falls back to fixed text.
            logDebug("RPC execution error: ${e.message}")
            RpcResponse.Error(422, e.message ?: "Invalid parameters")
        } catch (e: Throwable) {
            // Any other Throwable, Errors included, becomes 500. For example, a
            // NullPointerException from the non-null assertion in handleGenerateInviteLink ends up
            // here. This catch must stay last or it would absorb the 422 case.
            logDebug("RPC execution error: ${e.message}")
            RpcResponse.Error(500, e.message ?: "Unknown error")
        }.also { response -> logDebug("RPC response: ${response.javaClass.simpleName}") }
    }
    
    /**
     * Parse and execute a JSON-RPC request string
     */
    fun execute(jsonString: String): RpcResponse {
        // execute(request) already turns handler exceptions into responses, so the catches below
        // classify failures raised while parsing the JSON string.
        return try {
            execute(requestParser.parse(jsonString))
        } catch (e: MethodNotFoundException) {
            // An unknown method name gets its own 404 code; this catch must stay ahead of the
            // broader ones that follow.
            logDebug("RPC parse error: ${e.message}")
            RpcResponse.Error(404, e.message ?: "Unknown method")
        } catch (e: IllegalArgumentException) {
            logDebug("RPC parse error: ${e.message}")
            RpcResponse.Error(422, e.message ?: "Invalid parameters")
        } catch (e: Throwable) {
            logDebug("RPC parse error: ${e.message}")
            RpcResponse.Error(500, e.message ?: "Unknown error")
        }
    }
    
    // ==================== Private Handlers ====================
    
    private fun handleInit(request: InitRequest): RpcResponse {
        // Passes conversionListener as it stands at this moment. It is null unless
        // RegisterConversionListenerRequest ran earlier and no UnregisterConversionListenerRequest
        // has cleared it since. The context comes straight from the provider rather than from
        // appContext.
        appsFlyerLib.init(request.devKey, conversionListener, contextProvider())
        return RpcResponse.VoidSuccess
    }

    private fun handleStart(request: StartRequest): RpcResponse {
        // Without awaitResponse the call returns VoidSuccess at once and the outcome of start is
        // not observed. With it, the calling thread blocks for at most START_TIMEOUT_MILLIS (5,000
        // ms) and gets VoidSuccess on onSuccess, the SDK's error text as a 500 on onError, or a
        // timeout Error.
        if (!request.awaitResponse) {
            appsFlyerLib.start()
            return RpcResponse.VoidSuccess
        }

        return awaitCallback(
            timeoutMillis = START_TIMEOUT_MILLIS,
            interruptedErrorMessage = "Interrupted while waiting for start callback",
            timeoutErrorMessage = "Timed out waiting for start callback",
            createCallback = { onComplete ->
                createRequestListener(onComplete)
            },
            executeWithCallback = { listener ->
                appsFlyerLib.start(listener)
            }
        )
    }

    private fun handleLogEvent(request: LogEventRequest): RpcResponse {
        // Same two modes as handleStart. The plain logEvent overload returns immediately, while
        // the listener overload blocks up to LOG_EVENT_TIMEOUT_MILLIS and reports success, the
        // SDK's error description as a 500, or a timeout.
        if (!request.awaitResponse) {
            appsFlyerLib.logEvent(appContext, request.eventName, request.eventValues)
            return RpcResponse.VoidSuccess
        }

        return awaitCallback(
            timeoutMillis = LOG_EVENT_TIMEOUT_MILLIS,
            interruptedErrorMessage = "Interrupted while waiting for logEvent callback",
            timeoutErrorMessage = "Timed out waiting for logEvent callback",
            createCallback = { onComplete ->
                createRequestListener(onComplete)
            },
            executeWithCallback = { listener ->
                appsFlyerLib.logEvent(appContext, request.eventName, request.eventValues, listener)
            }
        )
    }
    
    private fun handleSetDebugLog(request: SetDebugLogRequest): RpcResponse {
        appsFlyerLib.setDebugLog(request.shouldEnable)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleRegisterConversionListener(): RpcResponse {
        // The listener is built once and kept, so registering twice passes the same object to the
        // SDK; the non-null assertion below relies on the assignment just made.
        if (conversionListener == null) {
            conversionListener = createConversionListener()
        }
        appsFlyerLib.registerConversionListener(conversionListener!!)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleUnregisterConversionListener(): RpcResponse {
        appsFlyerLib.unregisterConversionListener()
        // Clearing the field means a later InitRequest passes null as its conversion listener, and
        // a later register builds a fresh listener.
        conversionListener = null
        return RpcResponse.VoidSuccess
    }
    
    private fun handleRegisterSessionReadyListener(): RpcResponse {
        // Same lazy create-and-reuse pattern as the conversion listener; when the SDK fires it,
        // the host receives SESSION_READY_EVENT_NAME with null data.
        if (sessionReadyListener == null) {
            sessionReadyListener = createSessionReadyListener()
        }
        appsFlyerLib.registerSessionReadyListener(sessionReadyListener!!)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleUnregisterSessionReadyListener(): RpcResponse {
        appsFlyerLib.unregisterSessionReadyListener()
        sessionReadyListener = null
        return RpcResponse.VoidSuccess
    }
    
    private fun handleIsSessionReady(): RpcResponse {
        // Reads the flag once at call time; nothing here waits for the session to become ready.
        val isReady = appsFlyerLib.isSessionReady
        return RpcResponse.Success(isReady)
    }
    
    private fun handleSetPluginInfo(request: SetPluginInfoRequest): RpcResponse {
        // Matching ignores case and accepts three spellings (see resolvePlugin). An unmatched name
        // returns 422 without touching the SDK, and the message lists each entry's pluginName.
        val plugin = resolvePlugin(request.plugin)
            ?: return RpcResponse.Error(
                422,
                "Unknown plugin: ${request.plugin}. Valid values: ${Plugin.entries.map { it.pluginName }}"
            )
        
        // The version string is passed through as given, with no check here.
        val pluginInfo = PluginInfo(plugin, request.pluginVersion)
        appsFlyerLib.setPluginInfo(pluginInfo)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleCollectDataFromLauncherActivity(): RpcResponse {
        // The provider's context is used rather than appContext because an application context is
        // never an Activity; the as? cast yields null for any other Context.
        val activity = contextProvider() as? Activity
        if (activity == null) {
            return RpcResponse.Error(422, "collectDataFromLauncherActivity requires an Activity context")
        }
        appsFlyerLib.collectDataFromLauncherActivity(activity)
        return RpcResponse.VoidSuccess
    }
    
    // ==================== Configuration Setters ====================
    
    private fun handleSetCustomerUserId(request: SetCustomerUserIdRequest): RpcResponse {
        appsFlyerLib.setCustomerUserId(request.customerId)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleSetCurrencyCode(request: SetCurrencyCodeRequest): RpcResponse {
        appsFlyerLib.setCurrencyCode(request.currencyCode)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleSetAdditionalData(request: SetAdditionalDataRequest): RpcResponse {
        val customData = request.customData as Map<String, Any>
        appsFlyerLib.setAdditionalData(customData)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleSetAppInviteOneLink(request: SetAppInviteOneLinkRequest): RpcResponse {
        appsFlyerLib.setAppInviteOneLink(request.oneLinkId)
        return RpcResponse.VoidSuccess
    }
    
    /**
     * The seconds value is forwarded unchanged; no range check happens here.
     */
    private fun handleSetMinTimeBetweenSessions(request: SetMinTimeBetweenSessionsRequest): RpcResponse {
        appsFlyerLib.setMinTimeBetweenSessions(request.seconds)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleSetHost(request: SetHostRequest): RpcResponse {
        appsFlyerLib.setHost(request.hostPrefixName, request.hostName)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleSetOutOfStore(request: SetOutOfStoreRequest): RpcResponse {
        appsFlyerLib.setOutOfStore(request.sourceName)
        return RpcResponse.VoidSuccess
    }
    
    // ==================== User Data Setters ====================
    
    private fun handleSetUserEmail(request: SetUserEmailRequest): RpcResponse {
        appsFlyerLib.setUserEmail(request.email)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleSetUserPhone(request: SetUserPhoneRequest): RpcResponse {
        // Country code and number travel as two separate values; nothing here joins or checks
        // them.
        appsFlyerLib.setUserPhone(request.countryCode, request.phoneNumber)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleSetUserFirstName(request: SetUserFirstNameRequest): RpcResponse {
        appsFlyerLib.setUserFirstName(request.firstName)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleSetUserLastName(request: SetUserLastNameRequest): RpcResponse {
        appsFlyerLib.setUserLastName(request.lastName)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleSetUserFbLoginId(request: SetUserFbLoginIdRequest): RpcResponse {
        appsFlyerLib.setUserFbLoginId(request.fbLoginId)
        return RpcResponse.VoidSuccess
    }
    
    
    private fun handleClearUserPii(): RpcResponse {
        appsFlyerLib.clearUserPii()
        return RpcResponse.VoidSuccess
    }
    
    // ==================== Advanced Config ====================
    
    private fun handleSetPartnerData(request: SetPartnerDataRequest): RpcResponse {
        appsFlyerLib.setPartnerData(request.partnerId, request.data as Map<String, Any>)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleSetSharingFilterForPartners(request: SetSharingFilterForPartnersRequest): RpcResponse {
        // The list is spread into varargs, so an empty list calls the SDK with no partners at all.
        appsFlyerLib.setSharingFilterForPartners(*request.partners.toTypedArray())
        return RpcResponse.VoidSuccess
    }
    
    private fun handleSetPreinstallAttribution(request: SetPreinstallAttributionRequest): RpcResponse {
        appsFlyerLib.setPreinstallAttribution(request.mediaSource, request.campaign, request.siteId)
        return RpcResponse.VoidSuccess
    }
    
    // ==================== GDPR / DMA ====================
    
    private fun handleSetConsentData(request: SetConsentDataRequest): RpcResponse {
        // These arguments are positional, so swapping two of these boolean lines would still
        // compile and silently attach a consent answer to the wrong purpose.
        val consent = AppsFlyerConsent(
            request.isUserSubjectToGDPR,
            request.hasConsentForDataUsage,
            request.hasConsentForAdsPersonalization,
            request.hasConsentForAdStorage
        )
        appsFlyerLib.setConsentData(consent)
        return RpcResponse.VoidSuccess
    }
    
    // ==================== Manual Data Setters ====================
    
    private fun handleSetLogLevel(request: SetLogLevelRequest): RpcResponse {
        // resolveLogLevel uppercases the input and compares exact entry names, so "verbose"
        // matches only if an entry is literally named VERBOSE. On no match the handler returns 422
        // listing every entry name and never calls setLogLevel.
        val logLevel = resolveLogLevel(request.logLevel)
            ?: return RpcResponse.Error(
                422,
                "Unknown logLevel: ${request.logLevel}. Valid values: ${AFLogger.LogLevel.entries.map { it.name }}"
            )
        appsFlyerLib.setLogLevel(logLevel)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleSetIsUpdate(request: SetIsUpdateRequest): RpcResponse {
        appsFlyerLib.setIsUpdate(request.isUpdate)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleSetAppId(request: SetAppIdRequest): RpcResponse {
        appsFlyerLib.setAppId(request.appId)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleSetInstallId(request: SetInstallIdRequest): RpcResponse {
        appsFlyerLib.setInstallId(request.installId)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleSetImeiData(request: SetImeiDataRequest): RpcResponse {
        appsFlyerLib.setImeiData(request.imei)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleSetOaidData(request: SetOaidDataRequest): RpcResponse {
        appsFlyerLib.setOaidData(request.oaid)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleSetAndroidIdData(request: SetAndroidIdDataRequest): RpcResponse {
        appsFlyerLib.setAndroidIdData(request.androidId)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleAnonymizeUser(request: AnonymizeUserRequest): RpcResponse {
        appsFlyerLib.anonymizeUser(request.shouldAnonymize)
        return RpcResponse.VoidSuccess
    }
    
    // ==================== Getters ====================
    
    private fun handleGetAppsFlyerUID(): RpcResponse {
        // The getters that need a Context use the cached application context; the others take no
        // arguments.
        val uid = appsFlyerLib.getAppsFlyerUID(appContext)
        return RpcResponse.Success(uid)
    }
    
    private fun handleGetSdkVersion(): RpcResponse {
        val version = appsFlyerLib.getSdkVersion()
        return RpcResponse.Success(version)
    }
    
    private fun handleGetHostName(): RpcResponse {
        val hostName = appsFlyerLib.getHostName()
        return RpcResponse.Success(hostName)
    }
    
    private fun handleGetHostPrefix(): RpcResponse {
        val hostPrefix = appsFlyerLib.getHostPrefix()
        return RpcResponse.Success(hostPrefix)
    }
    
    private fun handleGetOutOfStore(): RpcResponse {
        val outOfStore = appsFlyerLib.getOutOfStore(appContext)
        return RpcResponse.Success(outOfStore)
    }
    
    private fun handleGetAttributionId(): RpcResponse {
        val attributionId = appsFlyerLib.getAttributionId(appContext)
        return RpcResponse.Success(attributionId)
    }
    
    private fun handleIsStopped(): RpcResponse {
        val stopped = appsFlyerLib.isStopped()
        return RpcResponse.Success(stopped)
    }
    
    private fun handleIsPreInstalledApp(): RpcResponse {
        val isPreinstalled = appsFlyerLib.isPreInstalledApp(appContext)
        return RpcResponse.Success(isPreinstalled)
    }
    
    // ==================== Advanced Features ====================
    
    private fun handleSetCollectAndroidID(request: SetCollectAndroidIDRequest): RpcResponse {
        appsFlyerLib.setCollectAndroidID(request.isCollect)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleSetDisableAdvertisingIdentifiers(request: SetDisableAdvertisingIdentifiersRequest): RpcResponse {
        appsFlyerLib.setDisableAdvertisingIdentifiers(request.isDisable)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleSetDisableNetworkData(request: SetDisableNetworkDataRequest): RpcResponse {
        appsFlyerLib.setDisableNetworkData(request.isDisable)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleEnableTCFDataCollection(request: EnableTCFDataCollectionRequest): RpcResponse {
        appsFlyerLib.enableTCFDataCollection(request.shouldCollect)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleDisableAppSetId(): RpcResponse {
        appsFlyerLib.disableAppSetId()
        return RpcResponse.VoidSuccess
    }
    
    // ==================== Deep Linking ====================
    
    private fun handleSubscribeForDeepLink(): RpcResponse {
        // Same lazy create-and-reuse pattern; each SDK callback is turned into a map by
        // buildDeepLinkResultMap and sent to the host as DEEP_LINK_EVENT_NAME.
        if (deepLinkListener == null) {
            deepLinkListener = createDeepLinkListener()
        }
        appsFlyerLib.subscribeForDeepLink(deepLinkListener!!)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleUnsubscribeForDeepLink(): RpcResponse {
        // Only drops the stored listener: the SDK has no call to remove it, so the listener it
        // still holds forwards nothing once the field is cleared, and the next subscribe creates
        // and passes a new listener.
        deepLinkListener = null
        return RpcResponse.VoidSuccess
    }
    
    private fun handlePerformDeepLinking(request: PerformDeepLinkingRequest): RpcResponse {
        // shouldTriggerSession is forwarded unchanged, and the handler returns VoidSuccess without
        // waiting for any outcome.
        appsFlyerLib.performDeepLinking(request.url, request.shouldTriggerSession)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleSetDeepLinkTimeout(request: SetDeepLinkTimeoutRequest): RpcResponse {
        appsFlyerLib.setDeepLinkTimeout(request.timeout)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleSetResolveDeepLinkURLs(request: SetResolveDeepLinkURLsRequest): RpcResponse {
        // Like the other list-based setters here, the list becomes a vararg array; an empty list
        // passes no URLs.
        appsFlyerLib.setResolveDeepLinkURLs(*request.urls.toTypedArray())
        return RpcResponse.VoidSuccess
    }
    
    private fun handleSetOneLinkCustomDomain(request: SetOneLinkCustomDomainRequest): RpcResponse {
        appsFlyerLib.setOneLinkCustomDomain(*request.domains.toTypedArray())
        return RpcResponse.VoidSuccess
    }
    
    private fun handleAppendParametersToDeepLinkingURL(request: AppendParametersToDeepLinkingURLRequest): RpcResponse {
        appsFlyerLib.appendParametersToDeepLinkingURL(request.contains, request.parameters)
        return RpcResponse.VoidSuccess
    }

    
    // ==================== Attribution & Marketing ====================
    
    private fun handleAddPushNotificationDeepLinkPath(request: AddPushNotificationDeepLinkPathRequest): RpcResponse {
        appsFlyerLib.addPushNotificationDeepLinkPath(*request.deepLinkPath.toTypedArray())
        return RpcResponse.VoidSuccess
    }
    
    private fun handleEnableFacebookDeferredApplinks(request: EnableFacebookDeferredApplinksRequest): RpcResponse {
        appsFlyerLib.enableFacebookDeferredApplinks(request.isEnabled)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleLogCrossPromoteImpression(request: LogCrossPromoteImpressionRequest): RpcResponse {
        // This goes through the static CrossPromotionHelper rather than appsFlyerLib, so an
        // injected AppsFlyerLib has no effect on it. The same holds for logAndOpenStore and the
        // ShareInviteHelper calls below.
        CrossPromotionHelper.logCrossPromoteImpression(
            appContext,
            request.appId,
            request.campaign,
            request.userParams
        )
        return RpcResponse.VoidSuccess
    }
    
    private fun handleLogAndOpenStore(request: LogAndOpenStoreRequest): RpcResponse {
        CrossPromotionHelper.logAndOpenStore(
            appContext,
            request.promotedAppId,
            request.campaign,
            request.userParams
        )
        return RpcResponse.VoidSuccess
    }
    
    private fun handleLogInvite(request: LogInviteRequest): RpcResponse {
        ShareInviteHelper.logInvite(appContext, request.channel, request.eventParameters)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleGenerateInviteLink(request: GenerateInviteLinkRequest): RpcResponse {
        // The non-null assertion throws NullPointerException when the helper returns null, and
        // execute(request) maps that to a 500 Error.
        val linkGenerator = ShareInviteHelper.generateInviteUrl(appContext)!!

        // Apply parameters
        request.channel?.takeIf { it.isNotEmpty() }?.also { linkGenerator.setChannel(it) }
        // Each optional field is applied only when it is non-null and non-empty, so an empty
        // string leaves that setter uncalled instead of passing blank text.
        request.campaign?.takeIf { it.isNotEmpty() }?.also { linkGenerator.setCampaign(it) }
        request.referrerName?.takeIf { it.isNotEmpty() }?.also { linkGenerator.setReferrerName(it) }
        request.referrerImageUrl?.takeIf { it.isNotEmpty() }?.also { linkGenerator.setReferrerImageURL(it) }
        request.customerId?.takeIf { it.isNotEmpty() }?.also { linkGenerator.setReferrerCustomerId(it) }
        request.baseDeepLink?.takeIf { it.isNotEmpty() }?.also { linkGenerator.setBaseDeeplink(it) }
        request.brandDomain?.takeIf { it.isNotEmpty() }?.also { linkGenerator.setBrandDomain(it) }
        // userParams is skipped only when null; an empty map is still passed to addParameters.
        request.userParams?.let { linkGenerator.addParameters(it) }

        // Without awaitResponse the synchronous generateLink() result is returned at once as
        // Success. With it, the asynchronous overload runs and the caller waits up to
        // GENERATE_INVITE_LINK_TIMEOUT_MILLIS (10,000 ms) for the link or an error text.
        if (!request.awaitResponse) {
            val link = linkGenerator.generateLink()
            return RpcResponse.Success(link)
        }

        return awaitCallback(
            timeoutMillis = GENERATE_INVITE_LINK_TIMEOUT_MILLIS,
            interruptedErrorMessage = "Interrupted while waiting for generateInviteLink callback",
            timeoutErrorMessage = "Timed out waiting for generateInviteLink callback",
            createCallback = { onComplete ->
                createGenerateInviteLinkCallback(onComplete)
            },
            executeWithCallback = { listener ->
                linkGenerator.generateLink(appContext, listener)
            }
        )
    }
    
    // ==================== Advanced Features ====================
    
    private fun handleLogAdRevenue(request: LogAdRevenueRequest): RpcResponse {
        // Case-insensitive lookup: accept enum name or enum value, in any casing
        val mediationNetwork = resolveMediationNetwork(request.mediationNetwork)
            ?: return RpcResponse.Error(
                422,
                "Unknown mediationNetwork: ${request.mediationNetwork}. Valid values: ${MediationNetwork.entries.map { it.value }}"
            )

        // Only the resolved enum reaches the SDK; an unmatched mediationNetwork string already
        // returned 422 above and never gets here.
        val adRevenueData = AFAdRevenueData(
            request.monetizationNetwork,
            mediationNetwork,
            request.currencyIso4217Code,
            request.revenue
        )
        appsFlyerLib.logAdRevenue(adRevenueData, request.additionalParameters)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleLogLocation(request: LogLocationRequest): RpcResponse {
        // Latitude and longitude are forwarded as given; no range check happens here.
        appsFlyerLib.logLocation(appContext, request.latitude, request.longitude)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleLogSession(): RpcResponse {
        appsFlyerLib.logSession(appContext)
        return RpcResponse.VoidSuccess
    }
    
    /**
     * Unlike start, logEvent and generateInviteLink, this has no immediate mode. Every call blocks
     * up to PURCHASE_VALIDATION_TIMEOUT_MILLIS (5,000 ms) and returns one of three things: the
     * validation result map as Success, the error map's text as a 500, or a timeout Error.
     */
    private fun handleValidateAndLogInAppPurchase(request: ValidateAndLogInAppPurchaseRequest): RpcResponse {
        // Case-insensitive lookup: accept enum name or enum value, with or without underscores
        val purchaseType = resolvePurchaseType(request.purchaseType)
            ?: return RpcResponse.Error(
                422,
                "Unknown purchaseType: ${request.purchaseType}. Valid values: ${AFPurchaseType.entries.map { it.value }}"
            )

        // Reached only after purchaseType resolved, so an invalid type never starts a validation
        // or blocks the caller.
        val purchaseDetails = AFPurchaseDetails(
            purchaseType,
            request.purchaseToken,
            request.productId
        )
        return awaitCallback(
            timeoutMillis = PURCHASE_VALIDATION_TIMEOUT_MILLIS,
            interruptedErrorMessage = "Interrupted while waiting for purchase validation callback",
            timeoutErrorMessage = "Timed out waiting for purchase validation callback",
            createCallback = { onComplete ->
                createPurchaseValidationCallback(onComplete)
            },
            executeWithCallback = { listener ->
                appsFlyerLib.validateAndLogInAppPurchase(
                    purchaseDetails,
                    request.additionalParameters,
                    listener
                )
            }
        )
    }
    
    private fun handleSendPushNotificationData(request: SendPushNotificationDataRequest): RpcResponse {
        val pushData = AFPushData(
            request.campaign,
            request.pid,
            request.isRetargeting,
            request.additionalParameters
        )
        appsFlyerLib.sendPushNotificationData(pushData)
        return RpcResponse.VoidSuccess
    }
    
    private fun handleUpdateServerUninstallToken(request: UpdateServerUninstallTokenRequest): RpcResponse {
        appsFlyerLib.updateServerUninstallToken(appContext, request.token)
        return RpcResponse.VoidSuccess
    }

    // ==================== Lifecycle ====================

    private fun handleStop(request: StopRequest): RpcResponse {
        appsFlyerLib.stop(request.shouldStop, appContext)
        return RpcResponse.VoidSuccess
    }

    private fun handleOnPause(): RpcResponse {
        appsFlyerLib.onPause(appContext)
        return RpcResponse.VoidSuccess
    }
    
    // ==================== Helper Methods ====================

    // Each callback reports only its first result
    private fun createRequestListener(
        onComplete: (RpcResponse) -> Unit
    ): AppsFlyerRequestListener {
        // Per-listener flag: compareAndSet lets exactly one of onSuccess or onError through. A
        // late or repeated callback therefore cannot overwrite the result that awaitCallback is
        // about to return.
        val isCompleted = AtomicBoolean(false)
        return object : AppsFlyerRequestListener {
            override fun onSuccess() {
                if (isCompleted.compareAndSet(false, true)) {
                    onComplete(RpcResponse.VoidSuccess)
                }
            }

            override fun onError(errorCode: Int, errorDesc: String) {
                if (isCompleted.compareAndSet(false, true)) {
                    // errorCode is not carried into the response; only errorDesc survives, always
                    // under status 500.
                    onComplete(RpcResponse.Error(500, errorDesc))
                }
            }
        }
    }

    private fun createGenerateInviteLinkCallback(
        onComplete: (RpcResponse) -> Unit
    ): LinkGenerator.ResponseListener {
        // Same one-shot guard as createRequestListener: the link string becomes Success and the
        // error text becomes a 500.
        val isCompleted = AtomicBoolean(false)
        return object : LinkGenerator.ResponseListener {
            override fun onResponse(link: String) {
                if (isCompleted.compareAndSet(false, true)) {
                    onComplete(RpcResponse.Success(link))
                }
            }

            override fun onResponseError(error: String) {
                if (isCompleted.compareAndSet(false, true)) {
                    onComplete(RpcResponse.Error(500, error))
                }
            }
        }
    }

    private fun createPurchaseValidationCallback(
        onComplete: (RpcResponse) -> Unit
    ): AppsFlyerInAppPurchaseValidationCallback {
        val isCompleted = AtomicBoolean(false)
        return object : AppsFlyerInAppPurchaseValidationCallback {
            override fun onInAppPurchaseValidationFinished(validationResult: Map<String, Any?>) {
                if (isCompleted.compareAndSet(false, true)) {
                    onComplete(RpcResponse.Success(validationResult))
                }
            }

            override fun onInAppPurchaseValidationError(validationError: Map<String, Any?>) {
                if (isCompleted.compareAndSet(false, true)) {
                    // The error map is flattened with toString into the message, so a map holding
                    // code to 1 arrives as the text {code=1}.
                    onComplete(RpcResponse.Error(500, validationError.toString()))
                }
            }
        }
    }

    /**
     * Generic over the callback type T so one waiting routine serves request listeners, link
     * listeners and purchase-validation callbacks. createCallback receives the completion function
     * and builds the SDK callback, executeWithCallback starts the SDK call with it, and only then
     * does the caller wait.
     */
    private fun <T> awaitCallback(
        timeoutMillis: Long,
        interruptedErrorMessage: String,
        timeoutErrorMessage: String,
        createCallback: ((RpcResponse) -> Unit) -> T,
        executeWithCallback: (T) -> Unit
    ): RpcResponse {
        // A count of one means the first completion releases the waiter. If the SDK calls back
        // synchronously inside executeWithCallback, the latch is already open and await returns
        // true at once.
        val latch = CountDownLatch(1)
        // Placeholder only: completed is true only after countDown, which follows the assignment.
        // The latch's countDown and await pairing makes that write visible to this thread.
        var result: RpcResponse = RpcResponse.VoidSuccess

        executeWithCallback(
            createCallback { response ->
                result = response
                latch.countDown()
            }
        )

        val completed = try {
            latch.await(timeoutMillis, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            // Restores the interrupt flag that await cleared, so code further up this thread can
            // still see the interruption, and reports it as a 500.
            Thread.currentThread().interrupt()
            return RpcResponse.Error(500, interruptedErrorMessage)
        }

        // await returns false when the time runs out. A callback arriving afterwards still writes
        // result, but nothing reads it any more.
        return if (completed) {
            result
        } else {
            RpcResponse.Error(500, timeoutErrorMessage)
        }
    }
    
    private fun notifyPlugin(eventName: String, data: Any?) {
        // runCatching keeps failures in formatting or in pluginNotifier from propagating into the
        // SDK callback that triggered the event; they are logged as errors instead.
        runCatching {
            logDebug("RPC event emitted: $eventName")
            pluginNotifier(RpcEventFormatter.formatEvent(eventName, data))
        }.onFailure { throwable ->
            AFLogger.e(LogTag.PLUGIN_BRIDGE, "Failed to notify plugin", throwable, true, true, false, false)
        }
    }

    private fun logDebug(message: String) {
        AFLogger.d(LogTag.PLUGIN_BRIDGE, message)
    }

    /**
     * Compares the lowercased input with three spellings of each entry: the enum name, pluginName,
     * and pluginName with a leading android_ removed. For an entry whose pluginName is
     * android_example, the inputs android_example, ANDROID_EXAMPLE and example all match. The
     * prefix is removed before lowercasing, so only an exactly lowercase android_ is stripped, and
     * the first match in declaration order wins.
     */
    private fun resolvePlugin(pluginName: String): Plugin? {
        val normalizedPluginName = pluginName.lowercase()
        return Plugin.entries.firstOrNull { plugin ->
            plugin.name.lowercase() == normalizedPluginName ||
                plugin.pluginName.lowercase() == normalizedPluginName ||
                plugin.pluginName.removePrefix("android_").lowercase() == normalizedPluginName
        }
    }

    private fun resolveLogLevel(logLevelName: String): AFLogger.LogLevel? {
        // Only uppercasing is applied, so surrounding spaces or other spellings never match.
        val normalizedLogLevelName = logLevelName.uppercase()
        return AFLogger.LogLevel.entries.firstOrNull { it.name == normalizedLogLevelName }
    }

    private fun resolveMediationNetwork(mediationNetworkName: String): MediationNetwork? {
        // Either the enum name or its value matches, ignoring case; the first match in declaration
        // order wins.
        val normalized = mediationNetworkName.lowercase()
        return MediationNetwork.entries.firstOrNull { network ->
            network.name.lowercase() == normalized ||
                network.value.lowercase() == normalized
        }
    }

    /**
     * Besides name and value, the value is also compared with underscores stripped from both
     * sides. For a value a_b, the inputs A_B, ab and a__b all match, while the enum name gets no
     * such stripping.
     */
    private fun resolvePurchaseType(purchaseTypeName: String): AFPurchaseType? {
        val normalized = purchaseTypeName.lowercase()
        return AFPurchaseType.entries.firstOrNull { type ->
            type.name.lowercase() == normalized ||
                type.value.lowercase() == normalized ||
                type.value.replace("_", "").lowercase() == normalized.replace("_", "")
        }
    }
    
    /**
     * Success data is forwarded as the event payload unchanged. A failure message is wrapped in a
     * one-entry map under ERROR_KEY, so "x" is sent as error mapped to "x".
     */
    private fun createConversionListener(): AppsFlyerConversionListener {
        return object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(conversionData: Map<String, Any>) {
                notifyPlugin("onConversionDataSuccess", conversionData)
            }

            override fun onConversionDataFail(errorMessage: String) {
                notifyPlugin(
                    "onConversionDataFail",
                    mapOf(ERROR_KEY to errorMessage)
                )
            }
        }
    }
    
    private fun createSessionReadyListener(): SessionReadyListener {
        // The session-ready event carries no data, so null is passed on as its payload.
        return SessionReadyListener { notifyPlugin(SESSION_READY_EVENT_NAME, null) }
    }
    
    private fun createDeepLinkListener(): DeepLinkListener {
        return DeepLinkListener { deepLinkResult ->
            if (deepLinkListener != null) {
                notifyPlugin(DEEP_LINK_EVENT_NAME, buildDeepLinkResultMap(deepLinkResult))
            }
        }
    }
    
    /**
     * status is always present, while error and deepLink are added only when the result has them,
     * so a result with neither yields a one-entry map. The deep link is reduced to the toString
     * text of its clickEvent.
     */
    private fun buildDeepLinkResultMap(result: DeepLinkResult): Map<String, Any?> {
        val map = mutableMapOf<String, Any?>(
            "status" to result.status.name
        )

        result.error?.let { error ->
            map[ERROR_KEY] = error.name
        }

        result.deepLink?.let { deepLink ->
            map["deepLink"] = deepLink.clickEvent.toString()
        }

        return map
    }

    private companion object {
        /**
         * Event names and the error key are the literal strings the host receives through
         * RpcEventFormatter.
         */
        private const val ERROR_KEY = "error"
        private const val DEEP_LINK_EVENT_NAME = "onDeepLinking"
        private const val SESSION_READY_EVENT_NAME = "onSessionReady"
        /**
         * Timeouts are in milliseconds: 5,000 ms is 5 seconds for start, logEvent and purchase
         * validation, and 10,000 ms is 10 seconds for invite link generation.
         */
        private const val START_TIMEOUT_MILLIS = 5_000L
        private const val LOG_EVENT_TIMEOUT_MILLIS = 5_000L
        private const val GENERATE_INVITE_LINK_TIMEOUT_MILLIS = 10_000L
        private const val PURCHASE_VALIDATION_TIMEOUT_MILLIS = 5_000L
    }
}
