/*
 * Runs one ReaderViewModel session action picked by caseIndex; indices 2 and 3 both refresh, and
 * any other index reconnects the selected reader.
 */
package app.scan

import kotlinx.coroutines.CoroutineScope

class ReaderActionLambda(
    private val caseIndex: Int,
    private val viewModel: ReaderViewModel,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val session = viewModel.session
        when (caseIndex) {
            0 -> session.run()
            1 -> session.loadReaders("")
            2 -> session.refresh()
            3 -> session.refresh()
            else -> {
                val state = session.state
                val choice = state.value.selected
                if (choice != null) {
                    // started is cleared unless the last event is ReaderReady; with no selection
                    // nothing happens.
                    if (state.value.event !is ReaderReady) {
                        session.started = false
                    }
                    session.connectAndScan(choice)
                }
            }
        }
    }
}
