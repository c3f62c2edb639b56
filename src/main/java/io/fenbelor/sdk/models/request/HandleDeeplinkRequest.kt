/*
 * Bundles a deeplink URL with token, platform, install instance, device data and optional referrer
 * map; timestamp defaults to creation time in milliseconds.
 */
package io.fenbelor.sdk.models.request

internal data class HandleDeeplinkRequest(
    val token: String,
    val platform: String,
    val install_instance_id: String,
    val deeplink_url: String,
    val device_data: Map<String, Any>,
    val meta_install_referrer: Map<String, Any?>? = null,
    val timestamp: Long = System.currentTimeMillis()
)
