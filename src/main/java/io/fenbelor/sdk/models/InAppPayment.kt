/*
 * Validates and splits a payment block out of a loose event-data map, and converts such blocks to
 * and from maps keyed by the shared KEY_ constants. extract is the strict path: it returns a
 * Result whose failure carries an IllegalArgumentException for the first bad field, and on success
 * removes the five payment keys from the map. fromMap is the lenient path: it returns null only
 * when amount, paymentId or currency is absent or has the wrong type, and it fills in defaults for
 * userId and status. toMap writes status as its wire string, which fromMap can read back.
 */
package io.fenbelor.sdk.models

import kotlin.Result

/**
 * Extraction of the promoted, typed `payment` block from trigger eventData.
 *
 * Validation is all-or-nothing: any malformed promoted field fails the whole extraction.
 * This function is pure (no I/O, no logging, no side effects).
 */
data class InAppPayment(
    val amount: Double,
    val paymentId: String,
    val currency: String,
    val userId: String,
    val status: PaymentStatus,
) {
  /** Result of [extract]: the typed block (null when absent) plus the remaining eventData. */
  data class Split(
      val payment: InAppPayment?,
      val eventData: Map<String, Any?>?,
  )

  fun toMap(): Map<String, Any?> = mapOf(
      KEY_AMOUNT to amount,
      KEY_PAYMENT_ID to paymentId,
      KEY_CURRENCY to currency,
      KEY_USER_ID to userId,
      KEY_STATUS to status.value,
  )

  companion object {
    const val KEY_AMOUNT = "amount"
    const val KEY_PAYMENT_ID = "paymentId"
    const val KEY_CURRENCY = "currency"
    const val KEY_USER_ID = "userId"
    const val KEY_STATUS = "status"

    // Every promoted key; removed from eventData on a successful extraction.
    // A failed validation removes nothing.
    private val PAYMENT_KEYS = setOf(KEY_AMOUNT, KEY_PAYMENT_ID, KEY_CURRENCY, KEY_USER_ID, KEY_STATUS)

    /**
     * Anchored at both ends, so it accepts exactly three ASCII letters in either case; digits,
     * extra characters or non-ASCII letters fail.
     */
    private val CURRENCY_CODE = Regex("^[A-Za-z]{3}$")

    /**
     * Extracts the promoted, typed `payment` block from trigger eventData. Success → (typed
     * block, eventData minus the promoted keys, null when nothing remains); no `paymentId` /
     * null input → success with the input untouched; a bad promoted field → failure carrying a
     * human-readable reason. All-or-nothing.
     */
    @Suppress("CyclomaticComplexMethod")
    fun extract(eventData: Map<String, Any?>?): Result<Split> {
      // A map without paymentId passes through unchanged as a success with no payment, even if it
      // holds amount or currency.
      if (eventData == null || eventData[KEY_PAYMENT_ID] == null) {
        return Result.success(Split(payment = null, eventData = eventData))
      }

      val amountValue = eventData[KEY_AMOUNT]
      val currencyValue = eventData[KEY_CURRENCY]
      // Presence is checked before type, so an amount that is present but not numeric is reported
      // by the amount check below instead.
      if (amountValue == null || currencyValue == null) {
        return Result.failure(
            IllegalArgumentException("amount, paymentId and currency must be sent together"))
      }

      // amount must be a finite number >= 0.
      val amount = (amountValue as? Number)?.toDouble()
      // Any Number subtype is accepted: for example, Int 0 becomes 0.0 and passes, while -0.01 or
      // Double.NaN fails.
      if (amount == null || amount.isInfinite() || amount.isNaN() || amount < 0) {
        return Result.failure(IllegalArgumentException("amount must be a finite number >= 0"))
      }

      val paymentId = eventData[KEY_PAYMENT_ID] as? String
      // A paymentId that is not a String casts to null and is rejected here, as is a blank string
      // such as "  ".
      if (paymentId.isNullOrBlank()) {
        return Result.failure(IllegalArgumentException("paymentId must be a non-empty string"))
      }

      // Whitespace is trimmed before matching, so " usd " passes and is stored as "USD" once
      // uppercase() runs at construction.
      val normalizedCurrency = (currencyValue as? String)?.trim()
      if (normalizedCurrency == null || !CURRENCY_CODE.matches(normalizedCurrency)) {
        return Result.failure(
            IllegalArgumentException("currency must be a 3-letter ISO 4217 code"))
      }

      val userId = eventData[KEY_USER_ID] as? String
      // Unlike fromMap, a missing or non-String userId fails here; an empty string is still
      // accepted.
      if (userId == null) {
        return Result.failure(IllegalArgumentException("userId is required for a payment"))
      }

      val status: PaymentStatus
      val rawStatus = eventData[KEY_STATUS]
      // A missing status defaults to PAYMENT_COMPLETED, and a String must match a wire value
      // exactly, so "payment_failed" fails.
      if (rawStatus == null) {
        status = PaymentStatus.PAYMENT_COMPLETED
      } else if (rawStatus is PaymentStatus) {
        status = rawStatus
      } else if (rawStatus is String) {
        val parsed = PaymentStatus.values().firstOrNull { it.value == rawStatus }
        if (parsed == null) {
          return Result.failure(IllegalArgumentException("status is not valid"))
        }
        status = parsed
      } else {
        return Result.failure(IllegalArgumentException("status is not valid"))
      }

      // This is reached only after every check passes, which keeps extraction all-or-nothing. For
      // example, {paymentId, amount, currency, userId, plan} leaves {plan}, and a map with no
      // extra keys leaves null.
      val remaining: Map<String, Any?>? =
          eventData.filterKeys { it !in PAYMENT_KEYS }.ifEmpty { null }
      return Result.success(
          Split(
              payment = InAppPayment(
                  amount = amount,
                  paymentId = paymentId,
                  currency = normalizedCurrency.uppercase(),
                  userId = userId,
                  status = status),
              eventData = remaining))
    }

    /**
     * Decode of the wire map (camelCase keys). Returns null on a missing `amount`,
     * `paymentId` or `currency`; a missing `userId` becomes an empty string. `status` raw
     * values that don't map to a [PaymentStatus] default to [PaymentStatus.PAYMENT_COMPLETED].
     */
    fun fromMap(data: Map<*, *>?): InAppPayment? {
      if (data == null) {
        return null
      }
      // Unlike extract, no range, blank or currency-format checks are applied here, so values that
      // extract would reject are accepted.
      val amount = (data[KEY_AMOUNT] as? Number)?.toDouble() ?: return null
      val paymentId = data[KEY_PAYMENT_ID] as? String ?: return null
      val currency = data[KEY_CURRENCY] as? String ?: return null
      val userId = data[KEY_USER_ID] as? String ?: ""
      // Each wire value is compared with the raw entry, so a PaymentStatus instance, a differently
      // cased string or an unknown string all fall back to PAYMENT_COMPLETED.
      val status =
          PaymentStatus.values().firstOrNull { it.value == data[KEY_STATUS] } ?: PaymentStatus.PAYMENT_COMPLETED
      return InAppPayment(
          amount = amount,
          paymentId = paymentId,
          currency = currency,
          userId = userId,
          status = status)
    }
  }
}
