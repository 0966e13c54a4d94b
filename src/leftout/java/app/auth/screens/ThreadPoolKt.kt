/*
 * Builds a fixed-size thread pool whose size comes from the CPU count, with threads made by
 * PoolThreadFactory using the given daemon flag.
 */
package app.auth.screens

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import kotlin.math.max
import kotlin.math.min
import threads.PoolThreadFactory

internal fun createExecutor(daemon: Boolean): ExecutorService {
    val cpus: Int = Runtime.getRuntime().availableProcessors()
    // Clamped to 2..4, so 8 CPUs give 4 and 2 CPUs give 2.
    val threadCount: Int = (max(2, min(cpus - 1, 4)))
    val threadFactory: ThreadFactory = PoolThreadFactory(daemon)

    return Executors.newFixedThreadPool(threadCount, threadFactory)
}
