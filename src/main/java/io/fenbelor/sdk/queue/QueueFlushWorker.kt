/*
 * WorkManager job that initialises QueueScheduler, waits for it to flush, and reports success or
 * asks WorkManager to retry.
 */
package io.fenbelor.sdk.queue

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters

import scheduler.QueueScheduler

internal class QueueFlushWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        if (!QueueScheduler.started) {
            // The flag is set only when the scheduler has not started yet, and it is set before
            // init runs.
            QueueScheduler.pending = true
        }
        QueueScheduler.init(applicationContext)
        // The 540-second timeout is passed as 540_000 ms, and a false result from awaitFlush makes
        // WorkManager retry the job.
        val success = QueueScheduler.awaitFlush(TIMEOUT_SECONDS * 1_000L)
        return if (success) Result.success() else Result.retry()
    }

    companion object {
        private const val TIMEOUT_SECONDS = 540L
    }
}
