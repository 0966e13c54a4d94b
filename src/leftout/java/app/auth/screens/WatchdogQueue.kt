package app.auth.screens

import app.io.WatchdogNode
import java.util.concurrent.TimeUnit

/**
 * Removes and returns the timed-out node at the head of the queue. Returns the head itself when the queue
 * stayed empty for the whole idle period, otherwise null after waiting.
 */
@Throws(InterruptedException::class)
fun awaitNext(): WatchdogNode? {
    // head is a sentinel, and the first queued node is head.next.
    val node = app.io.WatchdogNode.head!!.next
    if (node == null) {
        val startNs = System.nanoTime()
        app.io.WatchdogNode.condition.await(app.io.WatchdogNode.timeoutMillis, TimeUnit.MILLISECONDS)
        // Recheck after waking, so an early wakeup or a newly queued node never counts as idle.
        if (app.io.WatchdogNode.head!!.next == null && System.nanoTime() - startNs >= app.io.WatchdogNode.idleNanos) {
            return app.io.WatchdogNode.head // The idle timeout elapsed.
        }
        return null // Woken early, or a node was queued meanwhile.
    }

    val waitNs = node.deadlineNanos - System.nanoTime()

    // The head of the queue hasn't timed out yet. Await that.
    if (waitNs > 0L) {
        // Waiting for the next watchdog node to time out, or for the next task to be queued.
        app.io.WatchdogNode.condition.await(waitNs, TimeUnit.NANOSECONDS)
        // Return null so the caller rechecks the head, which may have changed during the wait.
        return null
    }

    // The head of the queue has timed out. Remove it.
    app.io.WatchdogNode.head!!.next = node.next
    // Clear the link so the removed node keeps no reference into the queue.
    node.next = null
    return node
}
