/*
 * Runs one of two suspend bodies chosen by caseIndex, casting owner and label to what that branch
 * needs. Case 0 connects a ScanSession's reader and returns the transport, or null when attempt no
 * longer matches the session's generation. Every other index checks a sign-in code. Success stores
 * the account and reports it through the callbacks; failure writes an error state, or locks out
 * after too many failures or an expired code.
 */
package app.scan

import net.mivalin.elmbridge.obd.ElmTransport
import kotlinx.coroutines.CoroutineScope

/** Coroutine body shared by the reader connect and the sign-in code check. */
class ConnectLambda(
    private val caseIndex: Int,
    private val owner: Any,
    private val label: Any,
    private val attempt: Int,
) {
    suspend operator fun invoke(scope: CoroutineScope): Any? =
        when (caseIndex) {
            0 -> {
                val session = owner as ScanSession
                val transport: ElmTransport = session.links.connect(label as ReaderChoice)
                // Generation is compared after connect returns, so an attempt started during the
                // suspend makes this one discard its transport.
                if (attempt != session.generation) {
                    // Superseded mid-connect; the reader isn't owned yet, so close it best-effort.
                    try {
                        transport.close()
                    } catch (_: Exception) {
                    }
                    null
                } else {
                    transport
                }
            }

            else -> {
                val viewModel = owner as SessionViewModel
                // Sets submitting and clears the old error before the suspending verify call.
                viewModel.setState(viewModel.currentState().copy(submitting = true, error = null))
                val result = viewModel.api.verifyCode((viewModel.request as CodeRequest).email, label as String)
                when (result) {
                    is ApiSuccess -> {
                        val store = viewModel.store
                        val callbacks = viewModel.callbacks
                        val stored = store.read()
                        val user = result.value as ApiUser
                        val trusted = stored != null && stored.trusted
                        val email = (viewModel.request as CodeRequest).email
                        val token = stored?.token
                        // Trusted and token come from the stored account; keepSignedIn does too
                        // when one exists, else it comes from the screen's state.
                        val account = buildAccount(
                            user, true, trusted, email, token,
                            if (stored != null) stored.keepSignedIn else viewModel.currentState().keepSignedIn,
                        )
                        viewModel.store.write(account)
                        callbacks.onAccount(account)
                        callbacks.setSignedIn(true)
                        callbacks.setBusy(false)
                        viewModel.setState(viewModel.currentState().copy(code = "", submitting = false, error = null))
                    }

                    is ApiFailure -> {
                        val error = result.error
                        val expired = error is CodeExpired
                        val wrongCode = error is WrongCode
                        // Wrong, expired and exceeded codes count one more attempt; rate limits
                        // and network errors don't.
                        val attempts = if (wrongCode || error is AttemptsExceeded || expired) attempt + 1 else attempt
                        // Stays on the code screen unless the code expired, attempts were
                        // exceeded, or a wrong code reached 5. Attempt 3 plus a wrong code gives 4
                        // and remainingAttempts 1; attempt 4 gives 5 and locks out.
                        if (error !is AttemptsExceeded && !expired && (!wrongCode || attempts < 5)) {
                            if (wrongCode) {
                                viewModel.setState(
                                    viewModel.currentState().copy(
                                        code = "", attempts = attempts, submitting = false, error = VerifyError.Wrong,
                                        remainingAttempts = (5 - attempts).coerceAtLeast(0),
                                    ),
                                )
                            } else {
                                val rateLimited = error is RateLimited
                                val kind = if (rateLimited) VerifyError.RateLimited
                                    else if (error is NetworkError) VerifyError.Network else VerifyError.Wrong
                                viewModel.setState(
                                    viewModel.currentState().copy(
                                        code = "", submitting = false, error = kind,
                                        retryAfterMillis = if (rateLimited) (error as RateLimited).retryAfterMillis else 0L,
                                    ),
                                )
                            }
                        } else {
                            // Too many attempts or an expired code: drop the pending sign-in.
                            viewModel.callbacks.onLockedOut(viewModel.store, expired)
                            // A fresh VerifyState replaces the whole state, so every field not
                            // passed takes its declared default.
                            viewModel.setState(VerifyState(attempts = attempts, error = VerifyError.Wrong, remainingAttempts = 0))
                        }
                    }
                }
                Unit
            }
        }
}
