package app.scan

/** Collects the observed state of a scan into the session. */
internal suspend fun ScanSession.scanFlow(scanId: Long, period: Long) {
    // Suspends until the observed flow completes; cancelling the caller stops collection.
    saver.observe(scanId).collect(ReaderStateCollector(this, period))
}


internal suspend fun z0.b1_2.measure(start: z3.o_2): z3.o_2 {
    val d = f_2.b(start)
    val t1 = start.d(d)
    val rx = b(t1)
    val t2 = t1.d(rx)
    val t3 = f_2.a(t2, rx)
    return start.d(rx.d(t3))
}
