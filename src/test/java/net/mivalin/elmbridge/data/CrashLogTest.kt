/*
 * Checks that installCrashLog writes an uncaught exception to a file under filesDir with its
 * bearer token redacted, and that lastCrashText reads that file back. It also checks that
 * clearCrash removes the file, after which lastCrashText returns null.
 */
package net.mivalin.elmbridge.data

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CrashLogTest {
    @Test
    fun uncaughtCrashIsWrittenRedactedAndCleared() {
        val dir = ApplicationProvider.getApplicationContext<Context>().filesDir
        val before = Thread.getDefaultUncaughtExceptionHandler()
        try {
            // A no-op default handler is set before installCrashLog, and the earlier handler is
            // restored in finally, so the thrown exception affects no other test.
            Thread.setDefaultUncaughtExceptionHandler { _, _ -> }
            installCrashLog(dir)
            val t = Thread { throw IllegalStateException("Authorization: Bearer abc.def-123") }
            // join waits for the dying thread, and its uncaught-exception handler runs before the
            // thread ends. So the crash file exists by the time it is read.
            t.start(); t.join()
            val text = lastCrashText(dir)!!
            assertTrue(text.startsWith("thread=" + t.name))
            assertTrue(text.contains("Bearer [redacted]"))
            assertEquals(false, text.contains("abc.def-123"))
            clearCrash(dir)
            assertNull(lastCrashText(dir))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
    }
}
