/*
 * Lists four payment states, each with a wire string equal to its name; InAppPayment matches
 * incoming status strings against these values exactly.
 */
package io.fenbelor.sdk.models

import com.google.gson.annotations.SerializedName as b_2

/**
 * Serializes as the uppercase wire value.
 */
enum class PaymentStatus(val value: String) {
  @b_2("PAYMENT_INITIATED") PAYMENT_INITIATED("PAYMENT_INITIATED"),
  @b_2("PAYMENT_COMPLETED") PAYMENT_COMPLETED("PAYMENT_COMPLETED"),
  @b_2("PAYMENT_FAILED") PAYMENT_FAILED("PAYMENT_FAILED"),
  @b_2("PAYMENT_CANCELLED") PAYMENT_CANCELLED("PAYMENT_CANCELLED"),
}
