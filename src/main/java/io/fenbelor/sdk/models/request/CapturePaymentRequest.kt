/*
 * Carries one payment to capture: its identifiers, amount, payment type, status and optional event
 * data, each field paired with a snake_case key. Type and status take defaults when not given.
 */
package io.fenbelor.sdk.models.request

import io.fenbelor.sdk.models.PaymentStatus
import io.fenbelor.sdk.models.PaymentType
import com.google.gson.annotations.SerializedName

/**
 * @property paymentId            Mandatory (non-blank) payment identifier
 * @property userId               Mandatory user identifier
 * @property amount               Mandatory monetary amount
 * @property type                 Type of payment
 * @property status               Status of payment
 * @property eventData            Additional event data
 */
data class CapturePaymentRequest(
    @SerializedName("payment_id") val paymentId: String,
    @SerializedName("user_id")    val userId:    String,
    @SerializedName("amount")     val amount:    Double,
    @SerializedName("type")       val type:      PaymentType = PaymentType.DEFAULT,
    @SerializedName("status")     val status:    PaymentStatus = PaymentStatus.PAYMENT_COMPLETED,
    @SerializedName("event_data") val eventData: Map<String, Any>? = null,
) {
    /**
     * Rejects an empty or whitespace-only paymentId such as "  " with IllegalArgumentException at
     * construction, copy() included; userId gets no such check.
     */
    init {
        require(paymentId.isNotBlank()) { "paymentId must not be blank" }
    }
}
