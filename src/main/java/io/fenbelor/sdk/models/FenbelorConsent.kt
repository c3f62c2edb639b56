/*
 * Carries three consent flags; isEmpty reports whether all are UNKNOWN, and toMap renames them to
 * the is_eea, ad_user_data and ad_personalization keys.
 */
package io.fenbelor.sdk.models

/**
 * User consent state. Each field defaults to [ConsentStatus.UNKNOWN].
 */
data class FenbelorConsent(
    val isEEA: ConsentStatus = ConsentStatus.UNKNOWN,
    val hasConsentForDataUsage: ConsentStatus = ConsentStatus.UNKNOWN,
    val hasConsentForAdsPersonalization: ConsentStatus = ConsentStatus.UNKNOWN,
) {
    internal fun isEmpty(): Boolean =
        isEEA == ConsentStatus.UNKNOWN &&
            hasConsentForDataUsage == ConsentStatus.UNKNOWN &&
            hasConsentForAdsPersonalization == ConsentStatus.UNKNOWN

    // Only statuses with a wire value are included in the payload.
    internal fun toMap(): Map<String, String> {
        // A key is added only when wireValue() is non-null, so the map holds between zero and
        // three entries.
        val map = mutableMapOf<String, String>()
        isEEA.wireValue()?.let { map["is_eea"] = it }
        hasConsentForDataUsage.wireValue()?.let { map["ad_user_data"] = it }
        hasConsentForAdsPersonalization.wireValue()?.let { map["ad_personalization"] = it }
        return map
    }
}
