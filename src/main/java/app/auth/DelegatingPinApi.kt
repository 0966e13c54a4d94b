/*
 * Wraps an AuthApi so that logout, PIN login, PIN change, session refresh and sync report
 * authorization failures to a listener. Every other AuthApi call goes straight to the inner API
 * unreported. Each wrapped call awaits the inner result, passes it to handleResult, then returns
 * the same result to the caller.
 */
package app.auth

import app.garage.AuthApi
import app.garage.AuthSession
import app.garage.ErrResult
import app.garage.Forbidden
import app.garage.Result
import app.garage.Unauthorized
import app.garage.UserSummary
import app.ui.DisposableEffectDispatcher

class DelegatingPinApi(
    private val inner: AuthApi,
    private val onResult: DisposableEffectDispatcher
) : AuthApi by inner {

    // Reports authorization failures to the listener: true when unauthorized, false when forbidden.
    private fun handleResult(result: Result<*>) {
        // Successes and any other error kind pass without calling the listener.
        if (result is ErrResult) {
            val e = result.error
            if (e is Unauthorized) {
                onResult.invoke(true)
            } else if (e is Forbidden) {
                onResult.invoke(false)
            }
        }
    }

    override suspend fun logout(): Result<Unit> {
        val result = inner.logout()
        // The listener hears of the failure before the caller gets the result.
        handleResult(result)
        return result
    }

    override suspend fun loginWithPin(pin: String): Result<Unit> {
        val result = inner.loginWithPin(pin)
        handleResult(result)
        return result
    }

    override suspend fun changePin(currentPin: String, newPin: String): Result<Unit> {
        val result = inner.changePin(currentPin, newPin)
        handleResult(result)
        return result
    }

    override suspend fun refreshSession(): Result<AuthSession> {
        val result = inner.refreshSession()
        handleResult(result)
        return result
    }

    override suspend fun sync(): Result<UserSummary> {
        val result = inner.sync()
        handleResult(result)
        return result
    }
}
