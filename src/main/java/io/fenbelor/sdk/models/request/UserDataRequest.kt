/*
 * The user's identifier and personal fields; with PII hashing on, the personal fields leave the
 * device as SHA-256 hex.
 */
package io.fenbelor.sdk.models.request

import com.google.gson.annotations.SerializedName

data class UserDataRequest(
    @SerializedName("user_id") val userId: String,
    @SerializedName("email") val email: String? = null,
    @SerializedName("phone") val phone: String? = null,
    @SerializedName("name") val name: String? = null,
)
