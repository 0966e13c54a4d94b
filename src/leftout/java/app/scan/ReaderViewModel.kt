package app.scan

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The reader feature's ViewModel — a thin projection over a [ScanSession], which starts running as soon as
 * the ViewModel is constructed.
 */
class ReaderViewModel(
    links: LinkPicker,
    connector: TransportConnector,
    directory: ScanRepository,
    memory: ConnectionMemory,
    saver: ResultSaver,
    readerId: Long?,
    readers: List<ReaderChoice>,
) : ViewModel() {
    val session: ScanSession =
        ScanSession(
            links = links, connector = connector, directory = directory, memory = memory,
            saver = saver, readerId = readerId, paired = readers,
        )
    val uiState: StateFlow<ScanState> = session.state

    /**
     * Launched at construction, so the session runs before any UI collects uiState. It ends when
     * viewModelScope is cancelled.
     */
    var startJob: Job? =
        viewModelScope.launch {
            with (session) { run() } 
        }

    override fun onCleared() {
        // Drop a connect still in flight, then stop the session's own work.
        session.abortConnecting()
        session.connectJob?.cancel()
        session.connectJob = null
        session.sessionJob.cancel()
    }

    /** Open the reader picker (re-discover). */
    fun startPicking() {
        // Cancel any connect still in flight before re-picking.
        session.connectJob?.cancel()
        session.connectJob = null
        session.started = true
        // Clears a stale connect error so the picker does not open showing it.
        session.state.update { it.copy(step = ReaderMode.Pick, connectError = null) }
        viewModelScope.launch {
            // The empty filter matches what ReaderActionLambda's index 1 loads.
            with (session) { loadReaders("") } 
        }
    }
}
