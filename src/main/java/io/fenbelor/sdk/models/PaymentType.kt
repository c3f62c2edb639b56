/*
 * The type of a captured payment.
 */
package io.fenbelor.sdk.models

enum class PaymentType {
    DEFAULT,
}
