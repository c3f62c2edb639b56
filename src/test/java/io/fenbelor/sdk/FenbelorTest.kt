/*
 * Runs the SDK's Java entry point against a local HTTP server whose base URL is placed in the
 * app's manifest meta-data, then checks the request bodies that the server recorded. Before each
 * test a fresh server starts and init completes; after it, destroy and close run. await turns
 * callbacks into blocking results. Tracked events reach the server only once WorkManager runs
 * workers, and ApiWorker is also run directly with hand-built WorkerParameters to check its retry
 * and failure results.
 */
package io.fenbelor.sdk

import android.content.Context
import android.os.Bundle
import android.os.Looper
import androidx.work.ForegroundUpdater
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import core.ApiExecutor
import io.fenbelor.sdk.models.IntegrationData
import io.fenbelor.sdk.models.request.CapturePaymentRequest
import io.fenbelor.sdk.models.request.RemovePaymentRequest
import io.fenbelor.sdk.models.request.UserDataRequest
import io.fenbelor.sdk.models.response.AttributionData
import io.fenbelor.sdk.models.response.DeeplinkData
import io.fenbelor.sdk.work.ApiWorker
import io.fenbelor.server.FenbelorStandInServer
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FenbelorTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: FenbelorStandInServer
    /**
     * A getter, so it asks getInstance on each use.
     */
    private val sdk get() = FenbelorJava.getInstance()

    @Before
    fun startServerAndInit() {
        server = FenbelorStandInServer()
        // The base URL is stored under ApiExecutor.BASE_URL_KEY and set before init runs.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString(ApiExecutor.BASE_URL_KEY, server.baseUrl) }
        // init blocks on its callback, so every test starts with the server's init call already
        // recorded.
        await<Void> { sdk.init(app, "tok", "https://links.example/c1", "campaign", "secret", "key1", true, it) }
    }

    @After
    fun stop() {
        sdk.destroy()
        server.close()
    }

    /**
     * The future completes on either callback. get waits at most 10 seconds, and the callback's
     * own exception is rethrown, unwrapped from ExecutionException, so tests can check its type.
     */
    private fun <T> await(call: (FenbeLorCallback<T>) -> Unit): T? {
        val future = CompletableFuture<T?>()
        call(object : FenbeLorCallback<T> {
            override fun onSuccess(result: T?) { future.complete(result) }
            override fun onError(error: Exception) { future.completeExceptionally(error) }
        })
        return try {
            future.get(10, TimeUnit.SECONDS)
        } catch (e: ExecutionException) {
            throw e.cause!!
        }
    }

    /**
     * single() fails unless exactly one call to the method was recorded, so each test makes each
     * call once.
     */
    private fun body(method: String) = server.callsTo(method).single().body

    @Test
    fun userAndPaymentCallsReachTheServerWithTheirFields() {
        assertEquals("key1", body("init")["key_id"])
        await<Void> { sdk.signup(UserDataRequest("u1", "a@b.c"), mapOf("plan" to "pro"), it) }
        await<Void> { sdk.setUserData(UserDataRequest("u1", phone = "+4712345678"), it) }
        await<Void> { sdk.capturePayment(CapturePaymentRequest("p1", "u1", 9.5), it) }
        await<Void> { sdk.removePayment(RemovePaymentRequest("p1", "u1"), it) }
        await<Void> { sdk.setPushToken("push-1", it) }
        await<Void> { sdk.setAdditionalData(IntegrationData("ct-1"), it) }

        assertEquals("a@b.c", body("signup")["email"])
        assertEquals(mapOf("plan" to "pro"), body("signup")["additional_data"])
        assertEquals("+4712345678", body("set_user_data")["phone"])
        val payment = body("capture_payment")
        // type DEFAULT and status PAYMENT_COMPLETED appear in the body although the request does
        // not set them.
        assertEquals(listOf("p1", 9.5, "DEFAULT", "PAYMENT_COMPLETED"),
            listOf(payment["payment_id"], payment["amount"], payment["type"], payment["status"]))
        assertEquals("p1", body("remove_payment")["payment_id"])
        assertEquals("push-1", body("update_push_token")["push_token"])
        assertEquals("ct-1", body("set_additional_data")["clevertap_id"])
        // init and signup carry the same install_instance_id.
        assertEquals(body("init")["install_instance_id"], body("signup")["install_instance_id"])
    }

    @Test
    fun badInputAndServerFaultsReachOnError() {
        // A blank payment id reaches onError as IllegalArgumentException.
        val blank = runCatching { await<Void> { sdk.removePayment(RemovePaymentRequest(" ", "u1"), it) } }
        assertTrue(blank.exceptionOrNull() is IllegalArgumentException)
        // The queued status makes the next request answer 500, which arrives as a retrofit
        // HttpException carrying that code.
        server.failures.add(500)
        val failed = runCatching { await<Void> { sdk.setPushToken("push-1", it) } }
        assertEquals(500, (failed.exceptionOrNull() as retrofit2.HttpException).code())
        sdk.destroy()
        // After destroy, calls fail with IllegalStateException.
        val notInit = runCatching { await<Void> { FenbelorJava.getInstance().setPushToken("push-1", it) } }
        assertTrue(notInit.exceptionOrNull() is IllegalStateException)
    }

    @Test
    fun attributionAndDeepLinkComeFromTheServersAnswer() {
        val attribution = await<AttributionData> { sdk.getAttributionData(it) }!!
        // Source and link echo the campaign and link strings given to init.
        assertEquals(listOf("campaign", "https://links.example/c1"), listOf(attribution.source, attribution.link))
        val link = await<DeeplinkData?> { sdk.handleDeeplink("elvevik://open?screen=lesson&id=7", it) }!!
        assertEquals(mapOf("screen" to "lesson", "id" to "7"), link.params)
        // A null link answers null through onSuccess, not through an error.
        assertNull(await<DeeplinkData?> { sdk.handleDeeplink(null, it) })
    }

    @Test
    fun settingsReadBackAndHashingAppliesToPersonalFields() {
        sdk.setDisableAaidCollection(true)
        sdk.enablePIIHashing(true)
        assertTrue(sdk.isAaidCollectionDisabled() && sdk.isPIIHashingEnabled())
        assertFalse(sdk.isPrivacyModeEnabled())
        // The SHA-256 hex of "abc". With hashing on, signup's email equals it while user_id stays
        // as given.
        val abc = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"
        assertEquals(abc, sdk.hashWithSHA256("abc"))
        await<Void> { sdk.signup(UserDataRequest("u1", "abc"), null, it) }
        assertEquals(listOf("u1", abc), listOf(body("signup")["user_id"], body("signup")["email"]))
    }

    @Test
    fun trackedEventsReachTheServerThroughWorkManager() {
        // The server's map reads the number 3 back as 3.0, as the assertion below expects.
        await<Void> { sdk.trackEvent("lesson_done", mapOf("lesson" to 3), "e1", it) }
        // The payment keys become top-level fields, with the currency upper-cased to NOK and
        // status PAYMENT_COMPLETED. Only plan is left in event_data.
        val payment = mapOf("paymentId" to "p9", "amount" to 4.99, "currency" to "nok", "userId" to "u1", "plan" to "pro")
        await<Void> { sdk.trackEvent("purchase", payment, null, it) }
        // Polls for up to 20 seconds until both events have reached the server.
        val deadline = System.currentTimeMillis() + 20_000
        while (server.callsTo("track_event").size < 2 && System.currentTimeMillis() < deadline) {
            // WorkManager starts workers on the main thread, which Robolectric runs only when asked.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // Keyed by event name, so the checks do not depend on arrival order.
        val events = server.callsTo("track_event").associate { it.body["event_name"] to it.body }
        assertEquals(mapOf("lesson" to 3.0), events["lesson_done"]!!["event_data"])
        assertEquals("e1", events["lesson_done"]!!["event_id"])
        val purchase = events["purchase"]!!
        assertEquals(listOf("p9", 4.99, "NOK", "u1", "PAYMENT_COMPLETED", mapOf("plan" to "pro")),
            listOf(purchase["payment_id"], purchase["amount"], purchase["currency"], purchase["user_id"],
                purchase["status"], purchase["event_data"]))
    }

    /**
     * attempt becomes the run attempt count. Work runs on the calling thread, the factory creates
     * nothing, and progress or foreground updates throw.
     */
    private fun runWorker(attempt: Int, input: Data): ListenableWorker.Result {
        val direct = Executor { it.run() }
        val params = WorkerParameters(UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(),
            attempt, 0, direct, Dispatchers.Default, WorkManagerTaskExecutor(direct),
            object : WorkerFactory() {
                override fun createWorker(c: Context, name: String, p: WorkerParameters) = null
            },
            ProgressUpdater { _, _, _ -> throw UnsupportedOperationException() },
            ForegroundUpdater { _, _, _ -> throw UnsupportedOperationException() })
        return runBlocking { ApiWorker(app, params).doWork() }
    }

    @Test
    fun apiWorkerRetriesServerFaultsThriceAndFailsOthersAtOnce() {
        val input = workDataOf("api_method" to "track_event", "parameters" to "{\"event_name\":\"x\"}")
        // Queued statuses are used one per request: three 503s, then 400, then normal answers.
        server.failures.addAll(listOf(503, 503, 503, 400))
        assertTrue(runWorker(0, input) is ListenableWorker.Result.Retry)
        assertTrue(runWorker(1, input) is ListenableWorker.Result.Retry)
        // The third 503 (attempt 2) stops retrying, and its output carries attempt 3 and the error
        // text.
        val third = runWorker(2, input)
        assertEquals(listOf(3, "HTTP error 503"), listOf(third.outputData.getInt("attempt", 0), third.outputData.getString("error")))
        // A 400 ends at once on the first attempt.
        assertEquals("HTTP error 400", runWorker(0, input).outputData.getString("error"))
        assertTrue(runWorker(0, input) is ListenableWorker.Result.Success)
        val malformed = runWorker(0, workDataOf("api_method" to "track_event", "parameters" to "{not json"))
        assertTrue(malformed is ListenableWorker.Result.Failure)
        // 3 + 1 + 1 requests, so the malformed parameters failed before any request.
        assertEquals(5, server.callsTo("track_event").size)
        server.close()
        // With the server closed, the connection failure answers Retry.
        assertTrue(runWorker(0, input) is ListenableWorker.Result.Retry)
    }
}
