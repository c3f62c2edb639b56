/*
 * Receives the outcome of one FenbelorJava call: the value (null for Void calls) or the exception.
 */
package io.fenbelor.sdk

interface FenbeLorCallback<T> {
    fun onSuccess(result: T?)

    fun onError(error: Exception)
}
