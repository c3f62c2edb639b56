/*
 * Maps consent to a stored form (the constant name) and a sent form ("1", "0", or null).
 */
package io.fenbelor.sdk.models

/**
 * Represents the user's consent status.
 */
enum class ConsentStatus {
    GRANTED,
    DENIED,
    UNKNOWN,
    ;

    internal fun storageValue(): String = name

    /**
     * UNKNOWN yields null, so no consent value is sent.
     */
    internal fun wireValue(): String? =
        when (this) {
            GRANTED -> "1"
            DENIED -> "0"
            UNKNOWN -> null
        }

    companion object {
        /**
         * Null or unrecognised stored strings fall back to UNKNOWN.
         */
        internal fun fromStorage(value: String?): ConsentStatus = entries.firstOrNull { it.name == value } ?: UNKNOWN
    }
}
