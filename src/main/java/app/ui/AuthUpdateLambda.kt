/*
 * Renders one navigation destination chosen by kind: 0 the customer sign-in screen, 1 the PIN
 * setup screen and any other value the update dialog. The first two pop the back stack once their
 * model reports done. The update branch keeps checking and checked flags per UpdateBook, starts a
 * check when shown, offers a retry and opens release links in another activity; runUpdateCheck in
 * the companion drives both flags for the initial check and for retries.
 */
package app.ui

import android.content.Intent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.core.net.toUri
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.auth.CustomerFlow
import app.auth.PinSetupViewModel
import app.auth.screens.CustomerAuthScreen
import app.auth.screens.PinSetupScreen
import app.common.UpdateDialog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import net.mivalin.elmbridge.data.UpdateBook

// Auth destinations (CustomerFlow/PinSetup) + the update-check dialog.
class AuthUpdateLambda(
    val state: Any?,
    val navController: NavHostController,
    val kind: Int,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // state is cast per branch without checks, so a mismatched kind throws ClassCastException.
        when (kind) {
            0 -> {
                val flow = state as CustomerFlow
                val s = flow.state
                CustomerAuthScreen(
                    state = s,
                    onEmail = flow::onEmail,
                    onPassword = flow::onPassword,
                    onRemember = flow::onRemember,
                    onSubmit = flow::submit,
                    onClose = { navController.popBackStack() },
                )
                // Reruns when done changes and pops only once it becomes true.
                LaunchedEffect(flow.state.done) { if (flow.state.done == true) navController.popBackStack() }
            }

            1 -> {
                val ps = state as PinSetupViewModel
                val s = ps.state
                PinSetupScreen(
                    state = s,
                    onDigit = ps::onDigit,
                    onDelete = ps::onDelete,
                    onBack = { navController.popBackStack() },
                    onConfirm = ps::confirm,
                    6,
                )
                // Same completion rule as the sign-in branch: the screen closes itself once done
                // is true.
                LaunchedEffect(ps.state.done) { if (ps.state.done == true) navController.popBackStack() }
            }

            else -> {
                val ctx = LocalContext.current
                val book = state as UpdateBook?
                val releaseFlow = remember(book) { book?.release ?: MutableStateFlow(null) }
                val release by releaseFlow.collectAsState()
                val coroutineScope = rememberCoroutineScope()
                // Both flags are remembered per book, so a different book starts again from not
                // checking and not checked.
                val checking = remember(book) { mutableStateOf(false) }
                val checked = remember(book) { mutableStateOf(false) }
                // Runs one check when the destination enters composition or book changes; leaving
                // cancels it, and the finally block still clears checking.
                LaunchedEffect(book) { runUpdateCheck(book, checking, checked) }
                // The first lambda pops the back stack, the fifth starts another check in the
                // composition's coroutine scope, and the last opens a given URL through an
                // ACTION_VIEW intent from the current context.
                UpdateDialog(
                    { navController.popBackStack() },
                    release,
                    checking.value,
                    checked.value,
                    { coroutineScope.launch { runUpdateCheck(book, checking, checked) } },
                    { url: String -> ctx.startActivity(Intent(Intent.ACTION_VIEW, url.toUri())) },
                )
            }
        }
    }

    companion object {
        // Flags the check as running, refreshes the release and marks the check finished however it ends.
        @JvmStatic
        suspend fun runUpdateCheck(
            book: UpdateBook?,
            checking: MutableState<Boolean>,
            checked: MutableState<Boolean>,
        ) {
            checking.value = true
            try {
                // With a null book nothing is refreshed, so the check ends at once with checked
                // true.
                book?.refresh()
            } finally {
                // finally runs on success, exception or cancellation, so checking does not stay
                // true and checked becomes true even after a failed refresh; the exception still
                // propagates to the caller.
                checking.value = false
                checked.value = true
            }
        }
    }
}
