/*
 * Names one captured payment to remove.
 */
package io.fenbelor.sdk.models.request

import com.google.gson.annotations.SerializedName

data class RemovePaymentRequest(
    @SerializedName("payment_id") val paymentId: String,
    @SerializedName("user_id") val userId: String,
)
