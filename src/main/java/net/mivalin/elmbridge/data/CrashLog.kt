package net.mivalin.elmbridge.data

import java.io.File
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Case-insensitive; the token ends at whitespace or any character outside this class.
 */
private val BEARER = Regex("(?i)bearer\\s+[A-Za-z0-9._\\-+/=]+")

/** Removes the last crash log. */
fun clearCrash(dir: File) {
    File(dir, "crash-last.txt").delete()
}

/** [clearCrash] under the name the settings screen calls. */
fun clearLastCrash(dir: File) = clearCrash(dir)

/** Formats a crash report, redacting anything that looks like a bearer token. */
fun formatCrash(
    thread: String,
    error: Throwable,
): String {
    val trace = StringWriter().apply { error.printStackTrace(PrintWriter(this)) }
    return redactCrash("thread=$thread\n$trace")
}

/** Replaces anything that looks like a bearer token with a placeholder. */
fun redactCrash(text: String): String = text.replace(BEARER, "Bearer [redacted]")

/** Installs a default uncaught exception handler that records the last crash, then defers to the previous handler. */
fun installCrashLog(dir: File) {
    // Captured before replacing, so chaining never calls this handler itself.
    val previous = Thread.getDefaultUncaughtExceptionHandler()
    Thread.setDefaultUncaughtExceptionHandler { thread, error ->
        try {
            dir.mkdirs()
            File(dir, "crash-last.txt").writeText(formatCrash(thread.name, error))
        } catch (e: Exception) {
        }
        // Runs even when writing failed, so the earlier handler still sees every crash.
        previous?.uncaughtException(thread, error)
    }
}

/** Returns the last crash log, or null when there has been none. */
fun lastCrashText(dir: File): String? =
    File(dir, "crash-last.txt").takeIf { it.isFile }?.readText()?.take(4000)?.takeIf { it.isNotBlank() }
