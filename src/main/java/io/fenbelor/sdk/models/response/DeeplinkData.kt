/*
 * The server's reading of a deep link: the URL and the parameters that it carries.
 */
package io.fenbelor.sdk.models.response

import com.google.gson.annotations.SerializedName

data class DeeplinkData(
    @SerializedName("deeplink_url") val deeplinkUrl: String?,
    @SerializedName("params") val params: Map<String, String>?,
)
