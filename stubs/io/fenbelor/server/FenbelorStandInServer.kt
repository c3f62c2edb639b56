/*
 * Stand-in for the Fenbelor server, which cannot be had here: a small HTTP server on this machine's
 * loopback address (a free port; baseUrl names it). It records every call that it receives (the
 * method is the request path, the body a JSON object) and answers 200 with a JSON object. The
 * attribution call is answered with the source and link that the same install sent in its init call,
 * handle_deeplink with the deep link's query parameters. Status codes put in failures are answered,
 * one per call, before it answers normally again.
 */
package io.fenbelor.server

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList

class FenbelorStandInServer : AutoCloseable {
    data class Call(val method: String, val body: Map<String, Any?>)

    val calls = CopyOnWriteArrayList<Call>()
    val failures = ConcurrentLinkedQueue<Int>()

    private val gson = Gson()
    private val mapType = object : TypeToken<Map<String, Any?>>() {}.type
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val baseUrl: String
        get() = "http://${server.address.hostString}:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> handle(exchange) }
        server.start()
    }

    fun callsTo(method: String): List<Call> = calls.filter { it.method == method }

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestURI.path.trim('/')
        val body: Map<String, Any?> =
            gson.fromJson(exchange.requestBody.reader().readText(), mapType) ?: emptyMap()
        calls.add(Call(method, body))
        val failure = failures.poll()
        val answer = if (failure == null) gson.toJson(answer(method, body)) else "{}"
        val bytes = answer.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(failure ?: 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun answer(method: String, body: Map<String, Any?>): Map<String, Any?> = when (method) {
        "attribution" -> {
            val install = calls.lastOrNull {
                it.method == "init" && it.body["install_instance_id"] == body["install_instance_id"]
            }?.body
            mapOf(
                "install_instance_id" to body["install_instance_id"],
                "source" to install?.get("source"),
                "link" to install?.get("link"),
            )
        }
        "handle_deeplink" -> {
            val url = body["deeplink_url"] as String
            val params = URI(url).rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                val (key, value) = (it.split('=', limit = 2) + "")
                java.net.URLDecoder.decode(key, "UTF-8") to java.net.URLDecoder.decode(value, "UTF-8")
            }
            mapOf("deeplink_url" to url, "params" to params)
        }
        else -> emptyMap()
    }

    override fun close() {
        server.stop(0)
    }
}
