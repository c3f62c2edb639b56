/*
 * Holds the SDK's queued API calls and hands them to WorkManager, one ApiWorker each, which sends
 * and retries them. enqueue asks WorkManager to run QueueFlushWorker; a flush pending before the
 * scheduler started runs as soon as init starts it. awaitFlush answers whether the queue emptied in
 * time.
 */
package scheduler

import android.content.Context
import androidx.work.Configuration
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import io.fenbelor.sdk.queue.QueueFlushWorker
import io.fenbelor.sdk.work.ApiWorker
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import request.ApiWorkRequest

internal object QueueScheduler {
    private const val FLUSH_WORK = "io.fenbelor.sdk.queue.flush"

    @Volatile
    var started = false

    @Volatile
    var pending = false

    private val queue = ConcurrentLinkedQueue<ApiWorkRequest>()
    private val flushLock = Mutex()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private lateinit var workManager: WorkManager

    @Synchronized
    fun init(context: Context) {
        if (started) return
        // Without the host's merged manifest nothing else starts WorkManager.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(context.applicationContext, Configuration.Builder().build())
        }
        workManager = WorkManager.getInstance(context.applicationContext)
        started = true
        if (pending) {
            pending = false
            scope.launch { flush() }
        }
    }

    fun enqueue(context: Context, request: ApiWorkRequest) {
        init(context)
        queue.add(request)
        workManager.enqueueUniqueWork(
            FLUSH_WORK,
            ExistingWorkPolicy.APPEND_OR_REPLACE,
            OneTimeWorkRequest.from(QueueFlushWorker::class.java),
        )
    }

    suspend fun awaitFlush(timeoutMs: Long): Boolean = withTimeoutOrNull(timeoutMs) {
        flush()
        true
    } ?: false

    private suspend fun flush() = flushLock.withLock {
        while (true) {
            val request = queue.peek() ?: break
            val work = OneTimeWorkRequest.Builder(ApiWorker::class.java)
                .setInputData(
                    workDataOf(
                        "api_method" to request.method,
                        "parameters" to ApiWorkRequest.gson.toJson(request.params),
                    )
                )
                .build()
            workManager.enqueue(work).result.get()
            queue.remove(request)
        }
    }
}
