/*
 * Reads one JSON-RPC style request, {"method": "logEvent", "params": {"eventName": "x"}}, into its
 * typed RpcRequest. params may be left out when the method takes none. An unknown method throws
 * MethodNotFoundException; JSON that does not parse, or a required param that is missing or of the
 * wrong type, throws IllegalArgumentException. Optional params default to null, and awaitResponse
 * and shouldTriggerSession to false.
 */
package com.appsflyer.pluginbridge.parser

import com.appsflyer.pluginbridge.model.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The parser keeps no per-instance state. Every call builds its own JSONObject and Params, and the
 * builder table lives in the companion object.
 */
class JsonRpcRequestParser {

    /**
     * Params are wrapped before the method is read, but nothing is looked up in them until the
     * builder runs. A missing method raises "Missing param 'method'" rather than
     * MethodNotFoundException, and a non-string method such as 5 raises "must be a string".
     * Top-level JSON that is not an object, such as [], fails in JSONObject and becomes "Malformed
     * JSON".
     */
    fun parse(json: String): RpcRequest {
        val root = try {
            JSONObject(json)
        } catch (e: JSONException) {
            throw IllegalArgumentException("Malformed JSON: ${e.message}")
        }
        // optJSONObject gives null when params is absent, JSON null or not an object, such as an
        // array. That case is treated as an empty object, so a required param then reports as
        // missing.
        val params = Params(root.optJSONObject("params") ?: JSONObject())
        val method = Params(root).string("method")
        // The lookup is case-sensitive and exact, so "Init" or "init " throws
        // MethodNotFoundException.
        val build = builders[method] ?: throw MethodNotFoundException(method)
        return build(params)
    }

    /**
     * Params wraps one JSON object. Each opt… reader gives null for an absent or JSON-null value;
     * its required form turns that null into "Missing param". A value that is present but of the
     * wrong type always throws.
     */
    private class Params(private val json: JSONObject) {
        /**
         * opt gives null for an absent key, and JSONObject.NULL is mapped to null here. That makes
         * an explicit null the same as an absent key for every reader.
         */
        private fun value(name: String): Any? = json.opt(name)?.takeUnless { it == JSONObject.NULL }

        /**
         * The reified cast means a wrong-typed value throws instead of reading as absent.
         * optString on {"x":5} throws "Param 'x' must be a string" rather than returning null.
         */
        private inline fun <reified T> typed(name: String, kind: String): T? =
            value(name)?.let { it as? T ?: throw IllegalArgumentException("Param '$name' must be $kind") }

        /**
         * Returning Nothing lets this end an elvis chain, as in optString(name) ?: missing(name).
         */
        private fun missing(name: String): Nothing = throw IllegalArgumentException("Missing param '$name'")

        fun optString(name: String): String? = typed(name, "a string")

        fun string(name: String): String = optString(name) ?: missing(name)

        /**
         * Only JSON booleans pass: the string "true" or the number 1 throws "must be a boolean".
         */
        fun optBoolean(name: String): Boolean? = typed(name, "a boolean")

        /**
         * The chain is value, then default, then missing. With default false an absent param gives
         * false (start without awaitResponse). With no default the param is required (stop without
         * shouldStop throws).
         */
        fun boolean(name: String, default: Boolean? = null): Boolean = optBoolean(name) ?: default ?: missing(name)

        /**
         * Any Number subtype is accepted and widened, so an integer 3 becomes 3.0. Fractions are
         * kept.
         */
        fun double(name: String): Double = typed<Number>(name, "a number")?.toDouble() ?: missing(name)

        /**
         * A whole number is detected by comparing the value with its truncated form as doubles.
         * 2.5 against 2.0 throws, while 3.0 passes as 3. For 1e20, toLong saturates to
         * Long.MAX_VALUE, whose double is about 9.22e18 and not 1e20, so it throws too.
         */
        fun long(name: String): Long {
            val number = typed<Number>(name, "a whole number") ?: missing(name)
            if (number.toDouble() != number.toLong().toDouble()) {
                throw IllegalArgumentException("Param '$name' must be a whole number")
            }
            return number.toLong()
        }

        /**
         * The range check round-trips through Int. 3000000000 wraps to -1294967296, which differs
         * from the original, so it throws "out of range".
         */
        fun int(name: String): Int = long(name).let {
            if (it.toInt().toLong() != it) throw IllegalArgumentException("Param '$name' is out of range")
            it.toInt()
        }

        /**
         * List's size comes from the array length. Each element is cast on its own, so one
         * non-string or null element fails the whole param.
         */
        fun strings(name: String): List<String> {
            val array = typed<JSONArray>(name, "an array") ?: missing(name)
            return List(array.length()) { index ->
                array.opt(index) as? String ?: throw IllegalArgumentException("Param '$name' must hold strings")
            }
        }

        /**
         * The object is converted recursively into plain Kotlin maps and lists, so requests never
         * hold org.json types.
         */
        fun optMap(name: String): Map<String, Any?>? = typed<JSONObject>(name, "an object")?.let(::toMap)

        fun map(name: String): Map<String, Any?> = optMap(name) ?: missing(name)

        /**
         * Each value must already be a string, and the error names the key, e.g. "Param
         * 'userParams.a' must be a string". A null value fails as well, because plain turned it
         * into null.
         */
        fun optStringMap(name: String): Map<String, String>? = optMap(name)?.mapValues { (key, value) ->
            value as? String ?: throw IllegalArgumentException("Param '$name.$key' must be a string")
        }

        fun stringMap(name: String): Map<String, String> = optStringMap(name) ?: missing(name)

        /**
         * Every key is kept, and each value is converted through plain.
         */
        private fun toMap(json: JSONObject): Map<String, Any?> =
            json.keys().asSequence().associateWith { plain(json.get(it)) }

        /**
         * JSONObject.NULL becomes null at every depth, and nested objects and arrays are converted
         * the same way. Other values, such as strings, booleans and numbers, pass through as
         * org.json produced them.
         */
        private fun plain(value: Any?): Any? = when (value) {
            JSONObject.NULL -> null
            is JSONObject -> toMap(value)
            is JSONArray -> List(value.length()) { plain(value.get(it)) }
            else -> value
        }
    }

    /**
     * Each builder reads only the params it names, so extra params are ignored. Adding a method
     * means adding an RpcRequest subclass and an entry here whose key equals that subclass's
     * methodName.
     */
    private companion object {
        private val builders: Map<String, (Params) -> RpcRequest> = mapOf(
            "init" to { p -> InitRequest(p.string("devKey")) },
            "start" to { p -> StartRequest(p.boolean("awaitResponse", false)) },
            "stop" to { p -> StopRequest(p.boolean("shouldStop")) },
            "onPause" to { _ -> OnPauseRequest },
            "isStopped" to { _ -> IsStoppedRequest },
            "setDebugLog" to { p -> SetDebugLogRequest(p.boolean("shouldEnable")) },
            "setPluginInfo" to { p -> SetPluginInfoRequest(p.string("plugin"), p.string("pluginVersion")) },
            "setCustomerUserId" to { p -> SetCustomerUserIdRequest(p.string("customerId")) },
            "setCurrencyCode" to { p -> SetCurrencyCodeRequest(p.string("currencyCode")) },
            "setAdditionalData" to { p -> SetAdditionalDataRequest(p.map("customData")) },
            "setAppInviteOneLink" to { p -> SetAppInviteOneLinkRequest(p.string("oneLinkId")) },
            "setMinTimeBetweenSessions" to { p -> SetMinTimeBetweenSessionsRequest(p.int("seconds")) },
            "setHost" to { p -> SetHostRequest(p.string("hostPrefixName"), p.string("hostName")) },
            "setOutOfStore" to { p -> SetOutOfStoreRequest(p.string("sourceName")) },
            "setUserEmail" to { p -> SetUserEmailRequest(p.string("email")) },
            "setUserPhone" to { p -> SetUserPhoneRequest(p.string("countryCode"), p.string("phoneNumber")) },
            "setUserFirstName" to { p -> SetUserFirstNameRequest(p.string("firstName")) },
            "setUserLastName" to { p -> SetUserLastNameRequest(p.string("lastName")) },
            "setUserFbLoginId" to { p -> SetUserFbLoginIdRequest(p.string("fbLoginId")) },
            "clearUserPii" to { _ -> ClearUserPiiRequest },
            "setPartnerData" to { p -> SetPartnerDataRequest(p.string("partnerId"), p.map("data")) },
            "setSharingFilterForPartners" to { p -> SetSharingFilterForPartnersRequest(p.strings("partners")) },
            "setPreinstallAttribution" to { p ->
                SetPreinstallAttributionRequest(p.string("mediaSource"), p.string("campaign"), p.string("siteId"))
            },
            "setConsentData" to { p ->
                SetConsentDataRequest(
                    p.boolean("isUserSubjectToGDPR"),
                    p.optBoolean("hasConsentForDataUsage"),
                    p.optBoolean("hasConsentForAdsPersonalization"),
                    p.optBoolean("hasConsentForAdStorage"),
                )
            },
            "setLogLevel" to { p -> SetLogLevelRequest(p.string("logLevel")) },
            "setIsUpdate" to { p -> SetIsUpdateRequest(p.boolean("isUpdate")) },
            "setAppId" to { p -> SetAppIdRequest(p.string("appId")) },
            "setInstallId" to { p -> SetInstallIdRequest(p.string("installId")) },
            "setImeiData" to { p -> SetImeiDataRequest(p.string("imei")) },
            "setOaidData" to { p -> SetOaidDataRequest(p.string("oaid")) },
            "setAndroidIdData" to { p -> SetAndroidIdDataRequest(p.string("androidId")) },
            "anonymizeUser" to { p -> AnonymizeUserRequest(p.boolean("shouldAnonymize")) },
            "getAppsFlyerUID" to { _ -> GetAppsFlyerUIDRequest },
            "getSdkVersion" to { _ -> GetSdkVersionRequest },
            "getHostName" to { _ -> GetHostNameRequest },
            "getHostPrefix" to { _ -> GetHostPrefixRequest },
            "getOutOfStore" to { _ -> GetOutOfStoreRequest },
            "getAttributionId" to { _ -> GetAttributionIdRequest },
            "isPreInstalledApp" to { _ -> IsPreInstalledAppRequest },
            "isSessionReady" to { _ -> IsSessionReadyRequest },
            "setCollectAndroidID" to { p -> SetCollectAndroidIDRequest(p.boolean("isCollect")) },
            "setDisableAdvertisingIdentifiers" to { p -> SetDisableAdvertisingIdentifiersRequest(p.boolean("isDisable")) },
            "setDisableNetworkData" to { p -> SetDisableNetworkDataRequest(p.boolean("isDisable")) },
            "enableTCFDataCollection" to { p -> EnableTCFDataCollectionRequest(p.boolean("shouldCollect")) },
            "disableAppSetId" to { _ -> DisableAppSetIdRequest },
            "subscribeForDeepLink" to { _ -> SubscribeForDeepLinkRequest },
            "unsubscribeForDeepLink" to { _ -> UnsubscribeForDeepLinkRequest },
            "performDeepLinking" to { p ->
                PerformDeepLinkingRequest(p.string("url"), p.boolean("shouldTriggerSession", false))
            },
            "setDeepLinkTimeout" to { p -> SetDeepLinkTimeoutRequest(p.long("timeout")) },
            "setResolveDeepLinkURLs" to { p -> SetResolveDeepLinkURLsRequest(p.strings("urls")) },
            "setOneLinkCustomDomain" to { p -> SetOneLinkCustomDomainRequest(p.strings("domains")) },
            "appendParametersToDeepLinkingURL" to { p ->
                AppendParametersToDeepLinkingURLRequest(p.string("contains"), p.stringMap("parameters"))
            },
            "addPushNotificationDeepLinkPath" to { p -> AddPushNotificationDeepLinkPathRequest(p.strings("deepLinkPath")) },
            "enableFacebookDeferredApplinks" to { p -> EnableFacebookDeferredApplinksRequest(p.boolean("isEnabled")) },
            "logCrossPromoteImpression" to { p ->
                LogCrossPromoteImpressionRequest(p.string("appId"), p.string("campaign"), p.optStringMap("userParams"))
            },
            "logAndOpenStore" to { p ->
                LogAndOpenStoreRequest(p.string("promotedAppId"), p.string("campaign"), p.optStringMap("userParams"))
            },
            "logInvite" to { p -> LogInviteRequest(p.string("channel"), p.optStringMap("eventParameters")) },
            "generateInviteLink" to { p ->
                GenerateInviteLinkRequest(
                    p.optString("channel"),
                    p.optString("campaign"),
                    p.optString("referrerName"),
                    p.optString("referrerImageUrl"),
                    p.optString("customerId"),
                    p.optString("baseDeepLink"),
                    p.optString("brandDomain"),
                    p.optStringMap("userParams"),
                    p.boolean("awaitResponse", false),
                )
            },
            "logEvent" to { p ->
                LogEventRequest(p.string("eventName"), p.optMap("eventValues"), p.boolean("awaitResponse", false))
            },
            "logAdRevenue" to { p ->
                LogAdRevenueRequest(
                    p.string("monetizationNetwork"),
                    p.string("mediationNetwork"),
                    p.string("currencyIso4217Code"),
                    p.double("revenue"),
                    p.optMap("additionalParameters"),
                )
            },
            "logLocation" to { p -> LogLocationRequest(p.double("latitude"), p.double("longitude")) },
            "logSession" to { _ -> LogSessionRequest },
            "validateAndLogInAppPurchase" to { p ->
                ValidateAndLogInAppPurchaseRequest(
                    p.string("purchaseType"),
                    p.string("purchaseToken"),
                    p.string("productId"),
                    p.optStringMap("additionalParameters"),
                )
            },
            "sendPushNotificationData" to { p ->
                SendPushNotificationDataRequest(
                    p.optString("campaign"),
                    p.optString("pid"),
                    p.boolean("isRetargeting"),
                    p.optMap("additionalParameters"),
                )
            },
            "updateServerUninstallToken" to { p -> UpdateServerUninstallTokenRequest(p.string("token")) },
            "collectDataFromLauncherActivity" to { _ -> CollectDataFromLauncherActivityRequest },
            "registerConversionListener" to { _ -> RegisterConversionListenerRequest },
            "unregisterConversionListener" to { _ -> UnregisterConversionListenerRequest },
            "registerSessionReadyListener" to { _ -> RegisterSessionReadyListenerRequest },
            "unregisterSessionReadyListener" to { _ -> UnregisterSessionReadyListenerRequest },
        )
    }
}
