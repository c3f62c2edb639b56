/*
 * Runs one queued API call inside WorkManager and maps its outcome to success, retry or failure.
 * doWork reads a method name and a JSON parameter map from the input data, rebuilds an
 * ApiWorkRequest and hands it to ApiExecutor. Network errors and HTTP 408, 429 or 5xx ask
 * WorkManager for a retry until the attempt limit is reached. Parse errors and other failures end
 * the work at once. Both outcomes attach output Data built by the two helpers, which carries a
 * 1-based attempt number.
 */
package io.fenbelor.sdk.work

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import com.google.gson.reflect.TypeToken

import java.io.IOException
import java.net.SocketTimeoutException

import core.ApiExecutor

import logging.SdkLogger

import request.ApiWorkRequest

import retrofit2.HttpException

/**
 * WorkManager Worker for executing an API request with built-in retry logic.
 */
internal class ApiWorker(
    val context: Context,
    val workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    companion object {
        private const val TAG = "ApiWorker"
        private const val MAX_RETRY_ATTEMPTS = 3
    }

    override suspend fun doWork(): Result {
        // Check retry attempts
        if (runAttemptCount >= MAX_RETRY_ATTEMPTS) {
            SdkLogger.warn(TAG, "Max retries ($MAX_RETRY_ATTEMPTS) exceeded for work")
            return Result.failure(buildFailureData("Max retries exceeded"))
        }

        // Extract work data
        val method = workerParams.inputData.keyValueMap["api_method"] as? String
        // as? yields null when a key is missing or holds a non-String value, and that leads to the
        // invalid-data failure below.
        val paramsJson = workerParams.inputData.keyValueMap["parameters"] as? String

        val workRequest = try {
            if (method.isNullOrBlank() || paramsJson.isNullOrBlank()) {
                null
            } else {
                // The anonymous subclass keeps the generic Map<String, Any> type available to Gson
                // at runtime.
                val mapType = object : TypeToken<Map<String, Any>>() {}.type
                // A JSON literal null parses to null and is replaced with an empty map.
                val params: Map<String, Any> = ApiWorkRequest.gson.fromJson<Map<String, Any>>(
                    paramsJson,
                    mapType
                ) ?: emptyMap()
                SdkLogger.debug("FenbeLorWorkRequest", "API Method: $method")
                SdkLogger.debug("FenbeLorWorkRequest", "Parameters: $params")
                ApiWorkRequest(method, params)
            }
        } catch (e: Exception) {
            // Malformed JSON lands here, and returning null sends the run to a failure without
            // retry.
            SdkLogger.error("FenbeLorWorkRequest", "Failed to parse work data", e)
            null
        }


        SdkLogger.debug(TAG, "Work request: $workRequest")

        if (workRequest == null) {
            SdkLogger.error(TAG, "Invalid work request data")
            return Result.failure(buildFailureData("Invalid work request data"))
        }

        return try {
            // Any exception thrown by ApiExecutor.execute is classified in the catch below, and a
            // normal return counts as success.
            SdkLogger.debug(TAG, "Executing work request: ${workRequest.method}, attempt: ${runAttemptCount + 1}")
            
            // Execute the API call via ApiExecutor
            ApiExecutor(context).execute(workRequest.method, workRequest.params)
            
            SdkLogger.debug(TAG, "Work request completed successfully: ${workRequest.method}")
            Result.success(buildSuccessData())
        } catch (e: Exception) {
            SdkLogger.error(TAG, "Work request exception: ${workRequest.method}", e)
            
            when {
                e is IOException || e is SocketTimeoutException -> {
                    // Network exception - retry
                    SdkLogger.warn(TAG, "Network error, will retry: ${e.message}")
                    // With MAX_RETRY_ATTEMPTS at 3, counts 0 and 1 retry and count 2 fails, so a
                    // request runs at most three times.
                    if (runAttemptCount < MAX_RETRY_ATTEMPTS - 1) {
                        Result.retry()
                    } else {
                        Result.failure(buildFailureData(e.message ?: "Network error"))
                    }
                }
                e is HttpException -> {
                    // Retrofit exceptions - check status code
                    when (val code = e.code()) {
                        in 500..599, 408, 429 -> {
                            // Server error, timeout, or rate limit - retry
                            SdkLogger.warn(TAG, "Retriable HTTP error $code, will retry")
                            // This uses the same cut-off as the network branch, so count 2 returns
                            // failure; every other status code fails on the first attempt.
                            if (runAttemptCount < MAX_RETRY_ATTEMPTS - 1) {
                                Result.retry()
                            } else {
                                Result.failure(buildFailureData("HTTP error $code"))
                            }
                        }
                        else -> {
                            // Other status codes - don't retry
                            SdkLogger.error(TAG, "Non-retriable HTTP error $code")
                            Result.failure(buildFailureData("HTTP error $code"))
                        }
                    }
                }
                else -> {
                    // Other errors - don't retry
                    SdkLogger.error(TAG, "Non-retriable error: ${e.message}")
                    Result.failure(buildFailureData(e.message ?: "Unknown error"))
                }
            }
        }
    }
    
    /**
     * The attempt is reported 1-based, so a failure on runAttemptCount 2 reports attempt 3.
     */
    fun buildFailureData(error: String): Data {
        return workDataOf(
            "success" to false,
            "error" to error,
            "attempt" to runAttemptCount + 1
        )
    }
    
    fun buildSuccessData(): Data {
        return workDataOf(
            "success" to true,
            "attempt" to runAttemptCount + 1
        )
    }
}
