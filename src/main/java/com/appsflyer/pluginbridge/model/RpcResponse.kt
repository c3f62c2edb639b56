/*
 * What the bridge answers: VoidSuccess, Success with a value, or Error with an HTTP-like code
 * (404 unknown method, 422 bad input, 500 failure) and its message.
 */
package com.appsflyer.pluginbridge.model

sealed class RpcResponse {
    object VoidSuccess : RpcResponse()

    data class Success(val value: Any?) : RpcResponse()

    data class Error(val code: Int, val message: String) : RpcResponse()
}
