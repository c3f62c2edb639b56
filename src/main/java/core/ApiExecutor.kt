/*
 * Sends one API call: its parameters as a JSON object posted to <base URL>/<method>. The base URL is
 * the application's meta-data io.fenbelor.sdk.BASE_URL. A non-2xx answer throws retrofit's
 * HttpException and a network fault an IOException; the answer's body is returned.
 */
package core

import android.content.Context
import android.content.pm.PackageManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody.Companion.toResponseBody
import request.ApiWorkRequest
import retrofit2.HttpException
import retrofit2.Response

internal class ApiExecutor(private val context: Context) {

    suspend fun execute(method: String, params: Map<String, Any?>): String = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(baseUrl().trimEnd('/') + "/" + method)
            .post(ApiWorkRequest.gson.toJson(params).toRequestBody(JSON))
            .build()
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                throw HttpException(Response.error<Any>(response.code, body.toResponseBody(JSON)))
            }
            body
        }
    }

    private fun baseUrl(): String =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(BASE_URL_KEY)
            ?: throw IllegalStateException("$BASE_URL_KEY is not set in the application's meta-data")

    companion object {
        const val BASE_URL_KEY = "io.fenbelor.sdk.BASE_URL"
        private val JSON = "application/json; charset=utf-8".toMediaType()
        private val client = OkHttpClient()
    }
}
