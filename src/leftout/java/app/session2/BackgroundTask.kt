/*
 * Runs one of two background jobs picked by kind, casting the constructor's untyped slots to what
 * that job needs. Kind 0 posts JSON to the desk URL held by the ScanSession store and folds the
 * response into session state through a supplied reducer. Any other kind invokes a supplied
 * function, optionally inside a trace section, and reports success or the thrown Throwable to both
 * a posted holder and a callback.
 */
package app.session2

import android.os.Trace
import androidx.lifecycle.g0_2
import kotlinx.coroutines.flow.update
import net.mivalin.elmbridge.data.DeskHttp
import app.auth.screens.fc

@Suppress("UNCHECKED_CAST")
internal class BackgroundTask
    ( private val owner: Any?
    , private val label: String
    , private val value: Any?
    , private val extra: Any?
    , private val callback: Any?
    , private val kind: Int
    ) : Runnable
{
    override fun run() {
        when (kind) {
            0 -> {
                val session = owner as ScanSession
                val path = value as String
                val authHeader = extra as LinkedHashMap<String, Any?>
                val method = callback as (BayState, Map<String, Any?>) -> BayState

                try {
                    val result =
                        DeskHttp.postJson(session.store.deskUrl, label, path, authHeader)
                    // update applies the reducer to the latest state, so changes made by other
                    // threads during the request are not overwritten.
                    session.state.update { method(it, result) }
                } catch (e: Exception) {
                    // A failed request or reducer changes only the error field; every other state
                    // field stays as it was.
                    session.updateState { it.copy(error = e.message) }
                }
            }
            else -> {
                val name = value as () -> Any?
                val complete = extra as g0_2<Any?>
                val callback = callback as e4.i
                val traceEnabled = fc.b()
                try {
                    if (traceEnabled) {
                        // endSection below checks the same captured flag, so a section is closed
                        // only when one was opened.
                        Trace.beginSection(fc.d(label))
                    }
                    try {
                        name.invoke()
                        val success = x5.s_2.b
                        complete.postValue(success)
                        callback.b(success)
                    } catch (throwable: Throwable) {
                        // Throwable, not Exception, is caught, so errors too are reported instead
                        // of escaping run.
                        complete.postValue(x5.u_2(throwable))
                        callback.c(throwable)
                    }
                } finally {
                    if (traceEnabled) {
                        Trace.endSection()
                    }
                }
            }
        }
    }
}
