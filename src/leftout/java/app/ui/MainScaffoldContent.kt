/*
 * Holds the dependencies of the main screen and, when invoked inside a composable with the
 * scaffold's inner padding, renders HomeScreen with them. The padding becomes a Modifier, and the
 * update list is read from its state at composition time. The top bar goes in as a lambda that
 * calls MainTopBar with the session, auth and PIN callbacks and states. Most constructor values
 * are forwarded unchanged under HomeScreen's parameter names.
 */
package app.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import app.auth.AuthViewModel
import app.auth.SessionViewModel
import app.home.HomeScreen
import app.scan.BluetoothReaderChecker
import app.scan.ResultSaver
import app.scan.ScanPrefs
import app.scan.ScanRepository
import app.search.SearchScreenStateHolder
import net.mivalin.elmbridge.data.UpdateBook

class MainScaffoldContent(
    private val createdState: SearchScreenStateHolder,
    private val navController: NavController,
    private val exportService: ResultSaver,
    private val tsaClient: ScanRepository,
    private val csrBuilder: ScanPrefs,
    private val keyManager: BluetoothReaderChecker,
    private val saveResult: Function0<Unit>,
    private val clearResult: Function1<Throwable, Unit>,
    private val book: UpdateBook,
    private val updateList: MutableState<List<*>>,
    private val sessionViewModel: SessionViewModel,
    private val authViewModel: AuthViewModel,
    private val onDigit: Function1<Any?, Unit>,
    private val onDelete: Function1<Any?, Unit>,
    private val onConfirm: Function0<Unit>,
    private val pinState: MutableState<*>,
    private val confirmState: MutableState<*>
) {
    /**
     * Because invoke is an operator, callers write content(padding) inside the scaffold body, and
     * the call runs in the caller's composition.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        val modifier = Modifier.padding(padding)
        // Reading updateList.value during composition subscribes this composable to the state, so
        // a new list triggers recomposition. HomeScreen receives the list snapshot, not the
        // MutableState.
        val updates = updateList.value
        // book is passed as forceUpdate. The top bar is handed over as a composable lambda, so
        // MainTopBar composes only where and when HomeScreen calls scope.
        HomeScreen(
            createdState = this.createdState,
            navController = this.navController,
            exportService = this.exportService,
            modifier = modifier,
            scope = {
                MainTopBar(
                    sessionViewModel,
                    authViewModel,
                    onDigit,
                    onDelete,
                    saveResult,
                    navController,
                    onConfirm,
                    pinState,
                    confirmState
                )
            },
            tsaClient = this.tsaClient,
            csrBuilder = this.csrBuilder,
            keyManager = this.keyManager,
            updateList = updates,
            saveResult = this.saveResult,
            clearResult = this.clearResult,
            forceUpdate = this.book
        )
    }
}
