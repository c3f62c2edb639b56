/*
 * Drives AppsFlyerRpcHandler with JSON-RPC 2.0 request strings and checks each RpcResponse, plus
 * what reaches the SDK object. Each test builds requests through call, then reads the SDK
 * instance's recorded calls and settings, or the events list that the handler's second lambda
 * fills. The handler gets its context through a lambda over the mutable context field, so a test
 * can swap in an Activity midway. Tests that need a running session call started first. Failures
 * come back as RpcResponse.Error with a code (404, 422 or 500) and a message.
 */
package com.appsflyer.pluginbridge

import android.app.Activity
import android.content.Context
import com.appsflyer.AFLogger
import com.appsflyer.AppsFlyerLib
import com.appsflyer.pluginbridge.handler.AppsFlyerRpcHandler
import com.appsflyer.pluginbridge.model.RpcResponse
import com.appsflyer.share.AFAdRevenueData
import com.appsflyer.share.AFPushData
import com.appsflyer.share.AppsFlyerConsent
import com.appsflyer.share.MediationNetwork
import com.appsflyer.share.platform_extension.Plugin
import com.appsflyer.share.platform_extension.PluginInfo
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppsFlyerRpcHandlerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val events = CopyOnWriteArrayList<String>()
    private var context: Context = app
    /**
     * The first lambda is read on each call, so reassigning context later changes what the handler
     * sees. The second lambda appends each emitted event, as a JSON string, to events.
     */
    private val handler = AppsFlyerRpcHandler({ context }, { events.add(it) })
    /**
     * The assertions read calls and settings from this shared instance, so they rely on the
     * handler acting on the same one and on state left by earlier calls.
     */
    private val sdk = AppsFlyerLib.getInstance()

    /**
     * Every request uses id 1. params is spliced in unquoted, so it must be JSON object text; the
     * default is {}.
     */
    private fun call(method: String, params: String = "{}") =
        handler.execute("""{"jsonrpc":"2.0","id":1,"method":"$method","params":$params}""")

    /**
     * VoidSuccess is the answer for methods that return nothing.
     */
    private fun ok(method: String, params: String = "{}") = assertEquals(RpcResponse.VoidSuccess, call(method, params))

    /**
     * The cast throws if the call answered Error, so value is used only where success is expected.
     */
    private fun value(method: String) = (call(method) as RpcResponse.Success).value

    /**
     * Clears any stopped state first, because start answers 500 while the SDK is stopped, as the
     * lifecycle test shows.
     */
    private fun started() {
        ok("stop", """{"shouldStop":false}""")
        ok("init", """{"devKey":"dev-1"}""")
        ok("start", """{"awaitResponse":true}""")
    }

    @Test
    fun lifecycleStartsStopsAndAnswersStartsCallback() {
        ok("stop", """{"shouldStop":false}""")
        ok("init", """{"devKey":"dev-1"}""")
        // Start answers VoidSuccess both without and with awaitResponse.
        ok("start")
        ok("start", """{"awaitResponse":true}""")
        assertEquals(true, value("isSessionReady"))
        ok("setDebugLog", """{"shouldEnable":true}""")
        ok("setPluginInfo", """{"plugin":"flutter","pluginVersion":"6.1.0"}""")
        // The plugin name "flutter" becomes Plugin.FLUTTER, stored with its version as PluginInfo.
        assertEquals(PluginInfo(Plugin.FLUTTER, "6.1.0"), sdk.settings["pluginInfo"])
        ok("onPause")
        ok("logSession")
        ok("stop", """{"shouldStop":true}""")
        assertEquals(true, value("isStopped"))
        // Once stopped, start is refused with 500 until stop with shouldStop false lifts it.
        assertEquals(RpcResponse.Error(500, "The SDK is stopped"), call("start", """{"awaitResponse":true}"""))
        ok("stop", """{"shouldStop":false}""")
        assertEquals(false, value("isStopped"))
    }

    @Test
    fun eventsAndRevenueReachTheSdkWithTheirValues() {
        started()
        // The whole JSON numbers in the array arrive as Int (1, 2), while 9.5 arrives as Double.
        ok("logEvent", """{"eventName":"af_purchase","eventValues":{"af_revenue":9.5,"items":[1,2]},"awaitResponse":true}""")
        assertEquals("af_purchase" to mapOf("af_revenue" to 9.5, "items" to listOf(1, 2)), sdk.calls.last())
        // A name made only of a space is refused with 500, not 422.
        assertEquals(RpcResponse.Error(500, "Event name must not be empty"),
            call("logEvent", """{"eventName":" ","awaitResponse":true}"""))
        // The mediation name "IronSource" maps to MediationNetwork.IRONSOURCE, and
        // additionalParameters becomes the map paired with the AFAdRevenueData.
        ok("logAdRevenue", """{"monetizationNetwork":"meta","mediationNetwork":"IronSource","currencyIso4217Code":"USD","revenue":0.25,"additionalParameters":{"placement":"p1"}}""")
        val revenue = AFAdRevenueData("meta", MediationNetwork.IRONSOURCE, "USD", 0.25)
        assertEquals("logAdRevenue" to (revenue to mapOf("placement" to "p1")), sdk.calls.last())
        // The purchase type "onetimepurchase" is answered as "one_time_purchase", with result true
        // and the product id echoed.
        val purchase = call("validateAndLogInAppPurchase", """{"purchaseType":"onetimepurchase","purchaseToken":"t1","productId":"gems"}""")
        assertEquals(RpcResponse.Success(mapOf("productId" to "gems", "purchaseType" to "one_time_purchase", "result" to true)), purchase)
        // An empty token gives 500, and the message is the error map's toString.
        assertEquals(RpcResponse.Error(500, "{error=purchaseToken is empty}"),
            call("validateAndLogInAppPurchase", """{"purchaseType":"subscription","purchaseToken":"","productId":"gems"}"""))
        ok("logLocation", """{"latitude":59.9,"longitude":10.7}""")
        assertEquals("logLocation" to (59.9 to 10.7), sdk.calls.last())
        ok("sendPushNotificationData", """{"campaign":"c1","pid":"push","isRetargeting":true}""")
        // The fourth AFPushData value is null because the request does not give it.
        assertEquals(AFPushData("c1", "push", true, null), sdk.calls.last().second)
        ok("updateServerUninstallToken", """{"token":"fcm-1"}""")
        assertEquals("fcm-1", sdk.settings["uninstallToken"])
    }

    /**
     * Listeners registered before started receive the callbacks that the start triggers. events[0]
     * and events[1] come from the start, and events[2] and events[3] come from the two deep-link
     * calls.
     */
    @Test
    fun listenersForwardConversionSessionAndDeepLinkEvents() {
        ok("registerConversionListener")
        ok("registerSessionReadyListener")
        ok("subscribeForDeepLink")
        started()
        assertEquals("onConversionDataSuccess", JSONObject(events[0]).getString("event"))
        // A fresh start reports af_status Organic in the conversion data.
        assertEquals("Organic", JSONObject(events[0]).getJSONObject("data").getString("af_status"))
        assertEquals("""{"event":"onSessionReady","data":null}""", events[1])
        ok("performDeepLinking", """{"url":"elvevik://lesson?id=7"}""")
        // A URL with a scheme gives status FOUND, and the deepLink field is itself JSON text
        // holding the query value id 7.
        val deepLink = JSONObject(events[2]).getJSONObject("data")
        assertEquals("FOUND", deepLink.getString("status"))
        assertEquals("7", JSONObject(deepLink.getString("deepLink")).getString("id"))
        // Text with no scheme is still answered VoidSuccess, and the failure arrives as an event
        // whose error is DEVELOPER_ERROR.
        ok("performDeepLinking", """{"url":"no scheme"}""")
        assertEquals("DEVELOPER_ERROR", JSONObject(events[3]).getJSONObject("data").getString("error"))
        ok("unregisterConversionListener")
        ok("unregisterSessionReadyListener")
        ok("unsubscribeForDeepLink")
        // After all three unsubscribe calls, even a deep link with shouldTriggerSession adds no
        // event, so the count stays at 4.
        ok("performDeepLinking", """{"url":"elvevik://lesson?id=8","shouldTriggerSession":true}""")
        assertEquals(4, events.size)
    }

    @Test
    fun userDataSettingsConsentAndPrivacyReachTheSdk() {
        ok("setCustomerUserId", """{"customerId":"c-1"}""")
        ok("setUserEmail", """{"email":"a@b.c"}""")
        // The country code and number are joined with no separator, giving "+4712345678".
        ok("setUserPhone", """{"countryCode":"+47","phoneNumber":"12345678"}""")
        ok("setCurrencyCode", """{"currencyCode":"NOK"}""")
        ok("setHost", """{"hostPrefixName":"eu.","hostName":"example.test"}""")
        ok("setOutOfStore", """{"sourceName":"amazon"}""")
        ok("setMinTimeBetweenSessions", """{"seconds":30}""")
        ok("setSharingFilterForPartners", """{"partners":["p1","p2"]}""")
        ok("setLogLevel", """{"logLevel":"verbose"}""")
        ok("setConsentData", """{"isUserSubjectToGDPR":true,"hasConsentForDataUsage":false}""")
        ok("setDisableNetworkData", """{"isDisable":true}""")
        ok("disableAppSetId")
        // The keys are read in order. The seconds value is stored as Int 30, and "verbose" becomes
        // AFLogger.LogLevel.VERBOSE.
        assertEquals(listOf("c-1", "a@b.c", "+4712345678", "NOK", 30, listOf("p1", "p2"), AFLogger.LogLevel.VERBOSE),
            listOf("customerUserId", "userEmail", "userPhone", "currencyCode", "minTimeBetweenSessions", "sharingFilter", "logLevel").map { sdk.settings[it] })
        // The two consent values not given in the request stay null.
        assertEquals(AppsFlyerConsent(true, false, null, null), sdk.settings["consent"])
        assertEquals(listOf(true, true), listOf(sdk.settings["disableNetworkData"], sdk.settings["appSetIdDisabled"]))
        // The getters read back what the setters stored: host name and prefix from setHost, and
        // the out-of-store source from setOutOfStore.
        assertEquals(listOf("example.test", "eu.", "amazon", "stand-in", false),
            listOf("getHostName", "getHostPrefix", "getOutOfStore", "getSdkVersion", "isPreInstalledApp").map { value(it) })
        // Two reads of the UID agree, so it is stable within a run.
        assertEquals(value("getAppsFlyerUID"), value("getAppsFlyerUID"))
        assertNull(value("getAttributionId"))
        ok("clearUserPii")
        assertNull(sdk.settings["userEmail"])
        // An unknown level gives 422, and the message lists the valid names in upper case.
        assertEquals(RpcResponse.Error(422, "Unknown logLevel: loud. Valid values: [NONE, ERROR, WARNING, INFO, DEBUG, VERBOSE]"),
            call("setLogLevel", """{"logLevel":"loud"}"""))
    }

    @Test
    fun inviteLinksAreBuiltFromTheGivenParameters() {
        // The one-link id is removed first, so generateInviteLink has none and fails with 500.
        sdk.settings.remove("appInviteOneLink")
        assertEquals(500, (call("generateInviteLink") as RpcResponse.Error).code)
        ok("setAppInviteOneLink", """{"oneLinkId":"AbCd"}""")
        ok("setOneLinkCustomDomain", """{"domains":["go.example.test"]}""")
        // The params text is left unclosed, so the same prefix can be closed with or without
        // awaitResponse; both forms give the same link.
        val params = """{"channel":"sms","campaign":"","userParams":{"ref":"u1"}"""
        // The link is built from the custom domain and the one-link id, then pid af_app_invites,
        // af_channel from the channel and the user params. The empty campaign adds nothing.
        val link = RpcResponse.Success("https://go.example.test/AbCd?pid=af_app_invites&af_channel=sms&ref=u1")
        assertEquals(link, call("generateInviteLink", "$params}"))
        assertEquals(link, call("generateInviteLink", "$params,\"awaitResponse\":true}"))
        started()
        ok("logInvite", """{"channel":"sms"}""")
        // logInvite records the event af_invite, with the channel under af_channel.
        assertEquals("af_invite" to mapOf("af_channel" to "sms"), sdk.calls.last())
        ok("logAndOpenStore", """{"promotedAppId":"com.other","campaign":"x"}""")
        // logAndOpenStore starts an activity with a market URI for the promoted app id, which
        // Robolectric's shadow exposes as the next started activity.
        assertEquals("market://details?id=com.other", shadowOf(app).nextStartedActivity.data.toString())
    }

    @Test
    fun errorsMapToTheirCodes() {
        // An unknown method name gives 404.
        assertEquals(404, (call("fly") as RpcResponse.Error).code)
        assertEquals(RpcResponse.Error(422, "Missing param 'devKey'"), call("init"))
        assertEquals(RpcResponse.Error(422, "Param 'shouldEnable' must be a boolean"), call("setDebugLog", """{"shouldEnable":"yes"}"""))
        assertEquals(RpcResponse.Error(422, "Param 'seconds' must be a whole number"), call("setMinTimeBetweenSessions", """{"seconds":1.5}"""))
        // Truncated JSON is refused with 422 before any method is looked up.
        assertEquals(422, (handler.execute("{\"method\":") as RpcResponse.Error).code)
        assertEquals(422, (call("setPluginInfo", """{"plugin":"cobol","pluginVersion":"1"}""") as RpcResponse.Error).code)
        // The mediation name "none" matches no MediationNetwork and gives 422.
        assertEquals(422, (call("logAdRevenue", """{"monetizationNetwork":"m","mediationNetwork":"none","currencyIso4217Code":"USD","revenue":1}""") as RpcResponse.Error).code)
        // The application context is not an Activity, so the call gives 422.
        assertEquals(RpcResponse.Error(422, "collectDataFromLauncherActivity requires an Activity context"), call("collectDataFromLauncherActivity"))
        // Reassigning the field makes the handler's context lambda return an Activity, so the same
        // call now succeeds.
        context = Robolectric.buildActivity(Activity::class.java).get()
        ok("collectDataFromLauncherActivity")
    }
}
