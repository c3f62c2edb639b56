/*
 * Carries one payment to capture: its identifiers, amount, payment type, status and optional event
 * data, each field paired with a snake_case key. Type and status take defaults when not given.
 */
package io.fenbelor.sdk.models.request

import io.fenbelor.sdk.models.PaymentStatus
import io.fenbelor.sdk.models.PaymentType
import com.google.gson.annotations.SerializedName as b_2

/**
 * @property paymentId            Mandatory (non-blank) payment identifier
 * @property userId               Mandatory user identifier
 * @property amount               Mandatory monetary amount
 * @property type                 Type of payment
 * @property status               Status of payment
 * @property eventData            Additional event data
 */
data class CapturePaymentRequest(
    @b_2("payment_id") val paymentId: String,
    @b_2("user_id")    val userId:    String,
    @b_2("amount")     val amount:    Double,
    @b_2("type")       val type:      PaymentType = PaymentType.DEFAULT,
    @b_2("status")     val status:    PaymentStatus = PaymentStatus.PAYMENT_COMPLETED,
    @b_2("event_data") val eventData: Map<String, Any>? = null,
) {
    /**
     * Rejects an empty or whitespace-only paymentId such as "  " with IllegalArgumentException at
     * construction, copy() included; userId gets no such check.
     */
    init {
        require(paymentId.isNotBlank()) { "paymentId must not be blank" }
    }
}
