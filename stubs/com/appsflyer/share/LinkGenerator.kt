/*
 * Stand-in for the AppsFlyer SDK's invite-link builder (the SDK is not served here): builds
 * https://<brand domain or host>/<OneLink id>?<parameters> from what it was given; it contacts no
 * server.
 */
package com.appsflyer.share

import android.content.Context
import android.net.Uri

class LinkGenerator(private val oneLinkId: String, private val host: String) {
    private val parameters = LinkedHashMap<String, String>()
    private var brandDomain: String? = null

    interface ResponseListener {
        fun onResponse(link: String)

        fun onResponseError(error: String)
    }

    fun setChannel(channel: String) = apply { parameters["af_channel"] = channel }
    fun setCampaign(campaign: String) = apply { parameters["c"] = campaign }
    fun setReferrerName(name: String) = apply { parameters["af_referrer_name"] = name }
    fun setReferrerImageURL(url: String) = apply { parameters["af_referrer_image_url"] = url }
    fun setReferrerCustomerId(customerId: String) = apply { parameters["af_referrer_customer_id"] = customerId }
    fun setBaseDeeplink(baseDeepLink: String) = apply { parameters["af_dp"] = baseDeepLink }
    fun setBrandDomain(domain: String) = apply { brandDomain = domain }
    fun addParameters(params: Map<String, String>) = apply { parameters.putAll(params) }

    fun generateLink(): String {
        val builder = Uri.Builder().scheme("https").authority(brandDomain ?: host).appendPath(oneLinkId)
            .appendQueryParameter("pid", "af_app_invites")
        parameters.forEach { (key, value) -> builder.appendQueryParameter(key, value) }
        return builder.build().toString()
    }

    /**
     * Answers the listener at once on the calling thread with the long link built locally, whereas
     * the real SDK asks its server for the link.
     */
    fun generateLink(context: Context, listener: ResponseListener) {
        val link = runCatching { generateLink() }
        link.onSuccess { listener.onResponse(it) }.onFailure { listener.onResponseError(it.message ?: "No link") }
    }
}
