/*
 * Carries a push token together with its token, platform and install instance.
 */
package io.fenbelor.sdk.models.request

data class UpdatePushTokenRequest(
    val token: String,
    val push_token: String,
    val platform: String,
    val install_instance_id: String,
)
