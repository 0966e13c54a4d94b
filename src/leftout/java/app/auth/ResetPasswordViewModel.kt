package app.auth

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import app.garage.AuthApi

class ResetPasswordViewModel(private val api: AuthApi) : ViewModel() {
    private val state = mutableStateOf(ResetState())
    fun getState() = state.value
    /**
     * Each update replaces the whole state, so callers copy the current value.
     */
    fun setState(value: ResetState) {
        state.value = value
    }
}
