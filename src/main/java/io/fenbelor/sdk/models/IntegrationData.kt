/*
 * Holds an optional CleverTap identifier; isEmpty and toMap both depend only on whether it is
 * null.
 */
package io.fenbelor.sdk.models

data class IntegrationData(

    var clevertapId: String? = null
) {

    fun isEmpty(): Boolean = clevertapId == null

    // Only set identifiers are included in the map.
    fun toMap(): Map<String, Any?> {
        val map = mutableMapOf<String, Any?>()
        clevertapId?.let { map["clevertap_id"] = it }
        return map
    }
}
