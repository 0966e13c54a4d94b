package app.scan

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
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
            saver = saver, fixedId = readerId, initialReaders = readers,
        )
    val uiState: StateFlow<ScanState> = session.state

    /**
     * Launched at construction, so the session runs before any UI collects uiState. It ends when
     * viewModelScope is cancelled.
     */
    var startJob: Job? =
        viewModelScope.launch {
            session.start()
        }

    /** The latest pick, reader choice or retry; a new one cancels the one before. */
    var loadJob: Job? = null

    override fun onCleared() {
        // Drop a connect still in flight, then stop the session's own work.
        // loadJob is viewModelScope's and ends with it.
        session.cancelScan()
        session.scope.cancel()
    }

    /** Open the reader picker (re-discover). */
    fun startPicking() {
        // Cancel any connect still in flight before re-picking.
        loadJob?.cancel()
        loadJob = null
        session.started = true
        // Clears a stale connect error so the picker does not open showing it.
        session.state.update { it.copy(step = ReaderMode.Pick, error = null) }
        viewModelScope.launch {
            session.search("")
        }
    }

    /** The readers the screen offers; a Bluetooth selection stays only while its address is still listed. */
    var readers: List<ReaderChoice>
        get() = session.state.value.readers
        set(found) {
            // An unchanged list leaves the UI state untouched.
            if (found == session.state.value.readers) return
            session.state.update { current ->
                val kept = current.selected
                val stillThere = kept == null || kept.kind != ReaderType.Bluetooth || found.any {
                    it.kind == ReaderType.Bluetooth && it.address.equals(kept.address, ignoreCase = true)
                }
                current.copy(readers = found, selected = if (stillThere) kept else null)
            }
        }

    fun query(value: String) {
        viewModelScope.launch { session.search(value) }
    }

    fun pick(car: ScanCar) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch { session.startScan(car) }
    }

    /** Surrounding whitespace is removed before the address is stored. */
    fun wifi(value: String) {
        session.state.update { it.copy(wifiAddress = value.trim()) }
    }

    fun choose(choice: ReaderChoice) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch { session.connectAndScan(choice) }
    }

    /** Connects the selected reader again; nothing happens when none is selected. */
    fun retry() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val choice = session.state.value.selected ?: return@launch
            session.connectAndScan(choice)
        }
    }

    fun anotherReader() {
        session.state.update { it.copy(step = ReaderMode.Reader, error = null) }
    }

    /** Keeps the rejected scan where it is; the choice buttons go away. */
    fun keep() {
        session.state.update { it.copy(acknowledged = true) }
    }

    /** Close the reader link and go back to picking a car. */
    fun anotherCar() {
        session.closeTransport()
        startPicking()
    }

    /** Digits only, at most 7: "12a345" becomes "12345". */
    fun mileage(value: String) {
        session.state.update { it.copy(mileage = value.filter { c -> c.isDigit() }.take(7)) }
    }

    fun refresh() {
        viewModelScope.launch { session.refreshCars() }
    }

    /** Stops a connect or read that is running; the screen goes back to the reader step. */
    fun abandonLiveScan() {
        session.cancelScan()
    }
}
