/*
 * The server's attribution of this install: the source and link that it credits.
 */
package io.fenbelor.sdk.models.response

import com.google.gson.annotations.SerializedName

data class AttributionData(
    @SerializedName("install_instance_id") val installInstanceId: String?,
    @SerializedName("source") val source: String?,
    @SerializedName("link") val link: String?,
)
