/*
 * The SDK's core. init keeps the app's token and settings and announces the install to the server;
 * every later call builds its request model and sends it through ApiExecutor, except trackEvent,
 * which queues its request for QueueScheduler to send through WorkManager. The AAID, PII-hashing
 * and privacy-mode flags are plain settings read back by their getters.
 */
package io.fenbelor.sdk

import android.content.Context
import android.os.Build
import com.google.gson.reflect.TypeToken
import core.ApiExecutor
import io.fenbelor.sdk.models.InAppPayment
import io.fenbelor.sdk.models.IntegrationData
import io.fenbelor.sdk.models.request.CapturePaymentRequest
import io.fenbelor.sdk.models.request.HandleDeeplinkRequest
import io.fenbelor.sdk.models.request.RemovePaymentRequest
import io.fenbelor.sdk.models.request.TrackEventApiRequest
import io.fenbelor.sdk.models.request.UpdatePushTokenRequest
import io.fenbelor.sdk.models.request.UserDataRequest
import io.fenbelor.sdk.models.response.AttributionData
import io.fenbelor.sdk.models.response.DeeplinkData
import java.security.MessageDigest
import java.util.UUID
import logging.SdkLogger
import request.ApiWorkRequest
import scheduler.QueueScheduler

/**
 * Calls other than the flag setters, their getters, hashWithSHA256 and destroy need the state that
 * init stores last. Until an init has returned, context(), token() and installId() throw
 * IllegalStateException.
 */
class FenbeLor private constructor() {
    private var context: Context? = null
    private var token: String? = null
    private var installInstanceId: String? = null
    /**
     * This is set only after signup or setUserData has been sent without throwing, and it is added
     * to trackEvent requests. It stays null until then.
     */
    private var userId: String? = null
    /**
     * init sets this before its network call, so the value holds even when that call throws.
     */
    private var privacyMode = false

    @Volatile
    private var aaidCollectionDisabled = false

    @Volatile
    private var piiHashing = false

    companion object {
        private const val PLATFORM = "android"
        private const val PREFS = "io.fenbelor.sdk"
        /**
         * toParams uses this type to read a model back as a plain map.
         */
        private val mapType = object : TypeToken<Map<String, Any?>>() {}.type

        @Volatile
        private var instance: FenbeLor? = null

        /**
         * The first check skips the lock once an instance exists. The second check, under the
         * lock, makes sure concurrent first calls create only one instance.
         */
        @JvmStatic
        fun getInstance(): FenbeLor {
            return instance ?: synchronized(this) {
                instance ?: FenbeLor().also { instance = it }
            }
        }
    }

    /**
     * The steps run in order: check the token, set logging and privacy mode, load or create the
     * install id, send init, and only then store context, token and install id. If the server call
     * throws, those three fields keep their earlier values, so on a first init the other calls
     * still throw "init has not finished".
     */
    suspend fun init(
        context: Context,
        token: String,
        link: String?,
        source: String?,
        secretKey: String?,
        keyId: String?,
        debug: Boolean?,
        privacyMode: Boolean?,
    ) {
        require(token.isNotBlank()) { "token must not be blank" }
        val appContext = context.applicationContext
        SdkLogger.debugEnabled = debug == true
        this.privacyMode = privacyMode == true
        val prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // The id is created once and saved before the network call, so it survives a failed init
        // and is reused by every later init for this app's data.
        val installId = prefs.getString("install_instance_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("install_instance_id", it).apply() }
        // The token and install id are passed directly because the fields are not set yet, and
        // send() would throw.
        ApiExecutor(appContext).execute(
            "init",
            base(token, installId) + mapOf(
                "link" to link,
                "source" to source,
                "key_id" to keyId,
                "secret_key" to secretKey,
                "privacy_mode" to this.privacyMode,
                "device_data" to deviceData(),
            ),
        )
        this.context = appContext
        this.token = token
        this.installInstanceId = installId
    }

    /**
     * additional_data is added after the user fields. userId changes only if the send returns
     * without throwing.
     */
    suspend fun signup(userData: UserDataRequest, additionalData: Map<String, Any?>?) {
        send("signup", userParams(userData) + ("additional_data" to additionalData))
        userId = userData.userId
    }

    suspend fun setUserData(userData: UserDataRequest) {
        send("set_user_data", userParams(userData))
        userId = userData.userId
    }

    suspend fun capturePayment(paymentData: CapturePaymentRequest) {
        send("capture_payment", toParams(paymentData))
    }

    suspend fun removePayment(removePayment: RemovePaymentRequest) {
        require(removePayment.paymentId.isNotBlank()) { "paymentId must not be blank" }
        send("remove_payment", toParams(removePayment))
    }

    suspend fun setPushToken(pushToken: String) {
        require(pushToken.isNotBlank()) { "pushToken must not be blank" }
        // The request model already carries the token, platform and install id that send would add.
        val request = UpdatePushTokenRequest(token(), pushToken, PLATFORM, installId())
        ApiExecutor(context()).execute("update_push_token", toParams(request))
    }

    suspend fun setAdditionalData(integrationData: IntegrationData) {
        require(!integrationData.isEmpty()) { "integrationData holds no identifier" }
        send("set_additional_data", integrationData.toMap())
    }

    /**
     * Gson gives null for an empty answer body, which is turned into an IllegalStateException
     * here.
     */
    suspend fun getAttributionData(): AttributionData {
        val answer = send("attribution", emptyMap())
        return ApiWorkRequest.gson.fromJson(answer, AttributionData::class.java)
            ?: throw IllegalStateException("The server sent no attribution data")
    }

    /**
     * A null or blank URL returns null before any init check, so it never throws, even before
     * init. The request model carries token, platform and install id itself, so it goes to
     * ApiExecutor directly rather than through send.
     */
    suspend fun handleDeeplink(deeplinkUrl: String?): DeeplinkData? {
        if (deeplinkUrl.isNullOrBlank()) return null
        val request = HandleDeeplinkRequest(token(), PLATFORM, installId(), deeplinkUrl, deviceData())
        val answer = ApiExecutor(context()).execute("handle_deeplink", toParams(request))
        return ApiWorkRequest.gson.fromJson(answer, DeeplinkData::class.java)
    }

    /**
     * This is not a suspend function. It checks its input, builds the request and queues it, and
     * the network send happens later through QueueScheduler. A failed InAppPayment.extract result
     * is thrown by getOrThrow before anything is queued.
     */
    fun trackEvent(eventName: String, eventData: Map<String, Any?>?, eventId: String?) {
        require(eventName.isNotBlank()) { "eventName must not be blank" }
        val split = InAppPayment.extract(eventData).getOrThrow()
        @Suppress("UNCHECKED_CAST")
        val request = TrackEventApiRequest.build(
            token = token(),
            eventName = eventName,
            eventData = split.eventData as Map<String, Any>?,
            eventId = eventId,
            platform = PLATFORM,
            installInstanceId = installId(),
            userId = userId,
            payment = split.payment,
        )
        QueueScheduler.enqueue(context(), ApiWorkRequest("track_event", toParams(request)))
    }

    /**
     * This clears the singleton only if it is still this object. The next getInstance then returns
     * a fresh instance that has to be initialised again.
     */
    fun destroy() {
        synchronized(Companion) {
            if (instance === this) instance = null
        }
    }

    fun setDisableAaidCollection(disabled: Boolean) {
        aaidCollectionDisabled = disabled
    }

    fun isAaidCollectionDisabled(): Boolean = aaidCollectionDisabled

    fun enablePIIHashing(enabled: Boolean) {
        piiHashing = enabled
    }

    fun isPIIHashingEnabled(): Boolean = piiHashing

    fun isPrivacyModeEnabled(): Boolean = privacyMode

    /**
     * This gives lowercase hex of the UTF-8 bytes, 64 characters for the 32-byte digest. The
     * format adds 256 to negative bytes, so the byte -1 prints as "ff". The input is hashed
     * exactly as given, with no trimming or case change.
     */
    fun hashWithSHA256(input: String): String =
        MessageDigest.getInstance("SHA-256").digest(input.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }

    private fun context(): Context = context ?: throw IllegalStateException("FenbeLor.init has not finished")

    private fun token(): String = token ?: throw IllegalStateException("FenbeLor.init has not finished")

    private fun installId(): String = installInstanceId ?: throw IllegalStateException("FenbeLor.init has not finished")

    /**
     * These three keys start every request that goes through send.
     */
    private fun base(token: String, installId: String): Map<String, Any?> =
        mapOf("token" to token, "platform" to PLATFORM, "install_instance_id" to installId)

    /**
     * In Map plus, the right-hand map wins on duplicate keys, so a key in params overrides the
     * base value of the same name.
     */
    private suspend fun send(method: String, params: Map<String, Any?>): String =
        ApiExecutor(context()).execute(method, base(token(), installId()) + params)

    /**
     * Hashing covers only email, phone and name, and only when they are non-null. The other fields
     * of userData are sent unchanged.
     */
    private fun userParams(userData: UserDataRequest): Map<String, Any?> {
        val sent = if (piiHashing) {
            userData.copy(
                email = userData.email?.let { hashWithSHA256(it) },
                phone = userData.phone?.let { hashWithSHA256(it) },
                name = userData.name?.let { hashWithSHA256(it) },
            )
        } else {
            userData
        }
        return toParams(sent)
    }

    private fun deviceData(): Map<String, Any> =
        mapOf("os" to PLATFORM, "os_version" to Build.VERSION.RELEASE, "model" to Build.MODEL)

    /**
     * The model is written to a Gson tree and read back as a map. Keys therefore follow the
     * models' serialized names: RemovePaymentRequest's paymentId becomes payment_id.
     */
    private fun toParams(model: Any): Map<String, Any?> =
        ApiWorkRequest.gson.fromJson(ApiWorkRequest.gson.toJsonTree(model), mapType)
}
