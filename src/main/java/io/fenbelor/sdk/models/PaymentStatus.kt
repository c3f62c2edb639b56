/*
 * Lists four payment states, each with a wire string equal to its name; InAppPayment matches
 * incoming status strings against these values exactly.
 */
package io.fenbelor.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Serializes as the uppercase wire value.
 */
enum class PaymentStatus(val value: String) {
  @SerializedName("PAYMENT_INITIATED") PAYMENT_INITIATED("PAYMENT_INITIATED"),
  @SerializedName("PAYMENT_COMPLETED") PAYMENT_COMPLETED("PAYMENT_COMPLETED"),
  @SerializedName("PAYMENT_FAILED") PAYMENT_FAILED("PAYMENT_FAILED"),
  @SerializedName("PAYMENT_CANCELLED") PAYMENT_CANCELLED("PAYMENT_CANCELLED"),
}
