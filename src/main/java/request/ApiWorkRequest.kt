/*
 * One API call of the SDK: the method (the path under the base URL) and its JSON parameters. The
 * shared gson writes them, with the SDK's Double and Float adapters.
 */
package request

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.fenbelor.sdk.network.DoubleTypeAdapter
import io.fenbelor.sdk.network.FloatTypeAdapter

internal data class ApiWorkRequest(val method: String, val params: Map<String, Any?>) {
    companion object {
        val gson: Gson = GsonBuilder()
            .registerTypeAdapter(Double::class.java, DoubleTypeAdapter())
            .registerTypeAdapter(Double::class.javaObjectType, DoubleTypeAdapter())
            .registerTypeAdapter(Float::class.java, FloatTypeAdapter())
            .registerTypeAdapter(Float::class.javaObjectType, FloatTypeAdapter())
            .create()
    }
}
