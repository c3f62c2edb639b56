/*
 * Holds the fields of a tracked-event request, named in snake_case. The companion builder flattens
 * an optional InAppPayment into the top-level payment fields.
 */
package io.fenbelor.sdk.models.request

import io.fenbelor.sdk.models.InAppPayment
import com.google.gson.annotations.JsonAdapter

/**
 * The user and payment fields default to null, so a direct construction without them leaves all of
 * them unset.
 */
data class TrackEventApiRequest(
    val token: String,
    val event_name: String,
    @JsonAdapter(KeepNullsAdapterFactory::class)
    val event_data: Map<String, Any>?,
    val event_id: String?,
    val platform: String,
    val install_instance_id: String,
    val user_id: String? = null,
    val amount: Double? = null,
    val payment_id: String? = null,
    val currency: String? = null,
    val status: String? = null,
    val meta_anonymous_id: String? = null,
) {
    companion object {
        /**
         * A non-blank payment userId wins over userId. For example, a payment userId of " " falls
         * back to a userId of "u1". With a null payment, amount, payment_id, currency and status
         * are all null.
         */
        fun build(
            token: String,
            eventName: String,
            eventData: Map<String, Any>?,
            eventId: String?,
            platform: String,
            installInstanceId: String,
            userId: String?,
            payment: InAppPayment?,
            metaAnonymousId: String? = null,
        ) = TrackEventApiRequest(
            token = token,
            event_name = eventName,
            event_data = eventData,
            event_id = eventId,
            platform = platform,
            install_instance_id = installInstanceId,
            user_id = payment?.userId?.takeIf { it.isNotBlank() } ?: userId,
            amount = payment?.amount,
            payment_id = payment?.paymentId,
            currency = payment?.currency,
            status = payment?.status?.value,
            meta_anonymous_id = metaAnonymousId,
        )
    }
}
