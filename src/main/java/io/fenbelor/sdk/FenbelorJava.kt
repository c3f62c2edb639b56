/*
 * Exposes the FenbeLor singleton to Java callers through a single shared wrapper. Each
 * suspending SDK call is launched as its own coroutine on a background IO scope, and its outcome
 * is reported through a FenbeLorCallback: onSuccess gets null for Void operations or the fetched
 * value, and onError gets any caught Exception. These methods return at once, and callbacks run on
 * a background thread rather than the caller's. Launched calls are not ordered against each other,
 * so a caller that needs init finished first should wait for init's callback. The settings getters
 * and setters near the end run synchronously on the calling thread.
 */
package io.fenbelor.sdk

import android.content.Context
import io.fenbelor.sdk.models.IntegrationData
import io.fenbelor.sdk.models.request.CapturePaymentRequest
import io.fenbelor.sdk.models.request.RemovePaymentRequest
import io.fenbelor.sdk.models.request.UserDataRequest
import io.fenbelor.sdk.models.response.AttributionData
import io.fenbelor.sdk.models.response.DeeplinkData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class FenbelorJava private constructor() {
    private val sdk: FenbeLor = FenbeLor.getInstance()
    /**
     * SupervisorJob keeps a failure in one launched call from cancelling the scope and its sibling
     * calls.
     */
    private val scope: CoroutineScope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO
    )

    companion object {
        // Volatile together with the synchronized re-check means at most one wrapper is created,
        // even when several threads race the first call.
        @Volatile
        private var instance: FenbelorJava? = null

        @JvmStatic
        fun getInstance(): FenbelorJava {
            return instance ?: synchronized(this) {
                instance ?: FenbelorJava().also { instance = it }
            }
        }
    }

    /**
     * JvmOverloads gives Java overloads that drop trailing defaulted parameters. Because
     * privacyMode comes last, a Java caller who wants to set it must also pass every parameter
     * before it, including callback.
     */
    @JvmOverloads
    fun init(
        context: Context,
        token: String,
        link: String? = null,
        source: String? = null,
        secretKey: String? = null,
        keyId: String? = null,
        debug: Boolean? = false,
        callback: FenbeLorCallback<Void>? = null,
        privacyMode: Boolean? = null,
    ) {
        scope.launch {
            try {
                // Whatever init throws is reported to the callback rather than rethrown, so a Java
                // caller who passes no callback never sees a failure.
                sdk.init(context, token, link, source, secretKey, keyId, debug, privacyMode)
                callback?.onSuccess(null)
            } catch (e: Exception) {
                callback?.onError(e)
            }
        }
    }

    @JvmOverloads
    fun signup(
        userData: UserDataRequest,
        additionalData: Map<String, Any?>? = null,
        callback: FenbeLorCallback<Void>? = null,
    ) {
        scope.launch {
            try {
                sdk.signup(userData, additionalData)
                callback?.onSuccess(null)
            } catch (e: Exception) {
                callback?.onError(e)
            }
        }
    }

    @JvmOverloads
    fun capturePayment(
        paymentData: CapturePaymentRequest,
        callback: FenbeLorCallback<Void>? = null,
    ) {
        scope.launch {
            try {
                sdk.capturePayment(paymentData)
                callback?.onSuccess(null)
            } catch (e: Exception) {
                callback?.onError(e)
            }
        }
    }

    @JvmOverloads
    fun removePayment(
        removePayment: RemovePaymentRequest,
        callback: FenbeLorCallback<Void>? = null,
    ) {
        scope.launch {
            try {
                sdk.removePayment(removePayment)
                callback?.onSuccess(null)
            } catch (e: Exception) {
                callback?.onError(e)
            }
        }
    }

    @JvmOverloads
    fun setUserData(userData: UserDataRequest, callback: FenbeLorCallback<Void>? = null) {
        scope.launch {
            try {
                sdk.setUserData(userData)
                callback?.onSuccess(null)
            } catch (e: Exception) {
                callback?.onError(e)
            }
        }
    }

    @JvmOverloads
    fun setPushToken(pushToken: String, callback: FenbeLorCallback<Void>? = null) {
        scope.launch {
            try {
                sdk.setPushToken(pushToken)
                callback?.onSuccess(null)
            } catch (e: Exception) {
                callback?.onError(e)
            }
        }
    }

    /**
     * Unlike the Void operations, this callback is required, because the fetched data is only
     * delivered through it.
     */
    fun getAttributionData(callback: FenbeLorCallback<AttributionData>) {
        scope.launch {
            try {
                val data = sdk.getAttributionData()
                callback.onSuccess(data)
            } catch (e: Exception) {
                callback.onError(e)
            }
        }
    }

    /**
     * A null or unmatched URL is handed to the SDK unchanged, and whatever it returns, null
     * included, is passed to onSuccess.
     */
    fun handleDeeplink(deeplinkUrl: String?, callback: FenbeLorCallback<DeeplinkData?>) {
        scope.launch {
            try {
                val data = sdk.handleDeeplink(deeplinkUrl)
                callback.onSuccess(data)
            } catch (e: Exception) {
                callback.onError(e)
            }
        }
    }

    @JvmOverloads
    fun trackEvent(
        eventName: String,
        eventData: Map<String, Any?>? = null,
        eventId: String? = null,
        callback: FenbeLorCallback<Void>? = null,
    ) {
        scope.launch {
            try {
                sdk.trackEvent(eventName, eventData, eventId)
                callback?.onSuccess(null)
            } catch (e: Exception) {
                callback?.onError(e)
            }
        }
    }

    /**
     * Cancelling the scope stops pending calls, and calls made later on this same object never
     * start. Clearing instance makes the next getInstance build a fresh wrapper and scope.
     */
    fun destroy() {
        scope.coroutineContext.cancel()
        sdk.destroy()
        instance = null
    }

    @JvmOverloads
    fun setAdditionalData(
        integrationData: IntegrationData,
        callback: FenbeLorCallback<Void>? = null,
    ) {
        scope.launch {
            try {
                sdk.setAdditionalData(integrationData)
                callback?.onSuccess(null)
            } catch (e: Exception) {
                callback?.onError(e)
            }
        }
    }

    /**
     * Runs directly on the caller's thread with no callback, unlike the launched operations above.
     */
    fun setDisableAaidCollection(disabled: Boolean) {
        sdk.setDisableAaidCollection(disabled)
    }

    fun isAaidCollectionDisabled(): Boolean {
        return sdk.isAaidCollectionDisabled()
    }

    fun enablePIIHashing(enabled: Boolean) {
        sdk.enablePIIHashing(enabled)
    }

    fun isPIIHashingEnabled(): Boolean {
        return sdk.isPIIHashingEnabled()
    }

    fun isPrivacyModeEnabled(): Boolean {
        return sdk.isPrivacyModeEnabled()
    }

    fun hashWithSHA256(input: String): String {
        return sdk.hashWithSHA256(input)
    }
}
