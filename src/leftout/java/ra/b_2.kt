/*
 * Pushes bytes from an `e_2` source down one of two paths fixed by whichever constructor ran. The
 * stream constructor sets J to 1 and makes L an OutputStream. The other sets J to 0 and makes L a
 * nested b_2. Every method switches on J and casts L to match. In mode 1 the source's segment
 * chain is consumed in place, while mode 0 delegates to the nested sink and wraps each delegated
 * call between `K.h()` and `K.i()`, throwing what `K.k` returns when `i()` is true.
 */
package ra

import app.auth.screens.ByteArrays
import java.io.IOException
import java.io.OutputStream

// Sink that writes straight to a platform OutputStream (J == 1) or forwards to another
// b_2 with every call guarded by the timeout K (J == 0).
class b_2 : s_2 {
    /**
     * Mode flag: 1 for the stream path, 0 for the nested path, set once by the constructor.
     */
    @JvmField
    val J: Int

    /**
     * Either the OutputStream or the nested b_2, as chosen by J.
     */
    @JvmField
    val L: Any

    /**
     * Called around every write and, in mode 0, around each delegated call.
     */
    @JvmField
    val K: t_2

    /**
     * Stream path: writes go directly into the given stream.
     */
    constructor(stream: OutputStream, timeout: t_2) {
        J = 1
        L = stream
        K = timeout
    }

    override fun x(byteCount: Long, source: e_2) {
        when (J) {
            1 -> {
                // Runs before any byte moves, checking byteCount against source.K.
                ByteArrays.checkOffsetAndCount(source.K, 0L, byteCount)
                var remaining = byteCount
                while (remaining > 0L) {
                    // Called once per segment, before each write to the stream.
                    K.f()
                    val head = source.J!!
                    // Copies at most one segment per pass: with remaining 10000 and a segment
                    // holding 8192 bytes, 8192 are written and then 1808 on the next segment.
                    val toCopy = minOf(remaining, (head.c - head.b).toLong()).toInt()
                    (L as OutputStream).write(head.a, head.b, toCopy)
                    head.b += toCopy
                    remaining -= toCopy
                    source.K -= toCopy
                    if (head.b == head.c) {
                        // A drained head is unlinked from the source by moving source.J to
                        // head.a(), and the old head is passed to q_2.a.
                        source.J = head.a()
                        q_2.a(head)
                    }
                }
            }
            else -> {
                val sink = L as b_2
                ByteArrays.checkOffsetAndCount(source.K, 0L, byteCount)
                var remaining = byteCount
                while (remaining > 0L) {
                    // Gather whole segments up to 64 KiB (or the rest) for one timed write.
                    var toWrite = 0L
                    var head: p_2 = source.J!!
                    // Example with 8192-byte segments and remaining 100000: eight segments reach
                    // 65536 and the loop stops there; the next pass, with 34464 left, sums to
                    // 40960 and is clamped to 34464.
                    while (toWrite < 65536L) {
                        val segmentSize = head.c - head.b
                        toWrite += segmentSize
                        if (toWrite < remaining) {
                            head = head.f!!
                        } else {
                            toWrite = remaining
                            break
                        }
                    }
                    val t = K
                    t.h()
                    try {
                        try {
                            // The nested sink consumes from source itself, so each outer pass
                            // restarts at the new source.J.
                            sink.x(toWrite, source)
                        } catch (e: IOException) {
                            // k receives the caught IOException here, or null after a call that
                            // returned normally.
                            throw if (t.i()) t.k(e) else e
                        }
                    } catch (e: Throwable) {
                        t.i()
                        throw e
                    }
                    // Even a successful call throws when i() reports true afterward.
                    if (t.i()) {
                        throw t.k(null)
                    }
                    remaining -= toWrite
                }
            }
        }
    }
    override fun flush() {
        when (J) {
            1 -> (L as OutputStream).flush()
            else -> {
                val sink = L as b_2
                val t = K
                t.h()
                try {
                    try {
                        sink.flush()
                    } catch (e: IOException) {
                        throw if (t.i()) t.k(e) else e
                    }
                } catch (e: Throwable) {
                    t.i()
                    throw e
                }
                if (t.i()) {
                    throw t.k(null)
                }
            }
        }
    }
    override fun close() {
        when (J) {
            1 -> (L as OutputStream).close()
            else -> {
                val sink = L as b_2
                val t = K
                t.h()
                try {
                    try {
                        sink.close()
                    } catch (e: IOException) {
                        throw if (t.i()) t.k(e) else e
                    }
                } catch (e: Throwable) {
                    t.i()
                    throw e
                }
                if (t.i()) {
                    throw t.k(null)
                }
            }
        }
    }
    /**
     * Both modes return the same K object.
     */
    override fun d(): w_2 = K
    override fun toString(): String {
        return when (J) {
            // L's own toString is embedded, so a nested chain prints as
            // "AsyncTimeout.sink(sink(<stream>))".
            1 -> "sink($L)"
            else -> "AsyncTimeout.sink($L)"
        }
    }

    /**
     * Nested path: x, flush and close all forward to the given sink.
     */
    constructor(timeout: t_2, sink: b_2) {
        J = 0
        K = timeout
        L = sink
    }
}
