/*
 * Wraps an update check as a suspend function that takes a coroutine scope, so it can be handed to
 * a coroutine launcher; the variant decides whether a missing book skips checkForUpdates.
 */
package app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import net.mivalin.elmbridge.data.UpdateBook

class BookUpdateCoroutine(
    private val book: UpdateBook?,
    private val isCheckingForUpdates: MutableState<Boolean>,
    private val updateStatusMessage: MutableState<String?>,
    private val variant: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (variant) {
            // Variant 0 only checks for updates when a book is present.
            0 -> if (book != null) {
                checkForUpdates(book, isCheckingForUpdates, updateStatusMessage)
            }
            else -> checkForUpdates(book, isCheckingForUpdates, updateStatusMessage)
        }
    }
}
