/*
 * Runs one suspend body chosen by an integer code, casting the single captured argument to the
 * type that body expects. Several bodies drive a view model: they set loading or submitting flags,
 * call an API or repository, then write a new immutable state built from the result and from the
 * state read again after the call. Other bodies refresh a book, load or reset PIN data, sign out,
 * or collect a flow until it ends. If the argument does not match the chosen code, the cast
 * throws.
 */
package app.ui

import app.advanced.ObdLists
import app.auth.DelegatingPinApi
import app.auth.PinSetupState
import app.auth.PinSetupViewModel
import app.auth.VehicleFlow
import app.garage.CustomerDetail
import app.garage.ErrResult
import app.garage.Success
import app.garage.VehicleDetail
import app.vehicle.CustomerEditViewModel
import app.vehicle.EditCustomerUiState
import app.vehicle.EditCustomerViewModel
import app.vehicle.InputStep
import app.vehicle.ReaderEmpty
import app.vehicle.ReaderOff
import app.vehicle.ResultSaver
import app.vehicle.UpdateVehicleState
import app.vehicle.VehicleExtras
import app.vehicle.VehicleFormViewModel
import app.vehicle.VinValue
import app.vehicle.colourSwatches
import app.vehicle.summarize
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import net.mivalin.elmbridge.data.UpdateBook
import net.mivalin.elmbridge.obd.VinFields
import net.mivalin.elmbridge.obd.vinFields
import app.scan2.s9_2
import app.ui3.k4_2

/**
 * Runs one of several coroutine bodies, selected by [kind], against the captured [argument].
 */
@Suppress("kotlin:S6560")
class SuspendTask(
    private val argument: Any?,
    private val kind: Int,
) {
    @Suppress(
        "kotlin:S6560", "kotlin:S1192", "kotlin:S3776",
        "kotlin:S107", "kotlin:S1151", "kotlin:S134", "kotlin:S3776", "kotlin:S3776"
    )
    /**
     * Every branch returns Unit except code 6, which returns whatever the captured function
     * returns. Any code outside 0 to 16, including negative ones, goes to the vehicle-loading
     * branch.
     */
    suspend fun CoroutineScope.invoke(): Any? {
        when (kind) {
            0 -> {
                // This is the only branch that accepts a null argument; a null ends the call with
                // Unit and nothing is refreshed.
                val book = argument as UpdateBook? ?: return Unit
                book.refresh()
            }

            1 -> (argument as DelegatingPinApi).load()
            2 -> h9.a0_2.h(ConnectionMemory((argument as j1.h_2), null, 10))
            3 -> (argument as k9.q_2).collect(l9.u_2.J)
            4 -> {
                val owner = argument as k4_2
                val ref = kotlin.jvm.internal.v_2()
                owner.W.a().collect(a1.f(ref, 7, owner))
            }
            5 -> (argument as s3.c_2).b()
            6 -> {
                // The System.nanoTime value is read after the 16 millisecond wait, so it gives the
                // resume time, not the call time.
                delay(16L)
                return (argument as kotlin.jvm.functions.Function1<Long, Any?>).invoke(System.nanoTime())
            }
            7 -> {
                val viewModel = argument as PinSetupViewModel
                val store = viewModel.tokenStore
                // The remote reset runs first; if it throws, the store, the gate and the screen
                // state are left unchanged.
                viewModel.api.resetPin()
                val status = store.read()
                // With no stored status there is nothing to clear, but the screen state is still
                // reset.
                if (status != null) {
                    val updated = status.copy(pinHash = null, pinEnabled = false)
                    store.write(updated)
                    store.flush()
                    viewModel.gate.update(updated)
                }
                viewModel.setState(PinSetupState())
            }
            8 -> {
                val flow = argument as VehicleFlow
                val account = flow.account
                // Cancellation is rethrown so the coroutine still stops; any other sign-out
                // failure is swallowed and the local cleanup below runs anyway.
                try { flow.api.signOut() } catch (e: CancellationException) { throw e } catch (ignored: Exception) {}
                flow.cache.clear()
                account.setAccount(null)
                account.setActive(false)
                // Busy is set to true here, and signedOut is set last, after the cache and the
                // account have been cleared.
                account.setBusy(true)
                flow.signedOut.value = true
            }
            9 -> {
                val target = argument as w0.t0_2
                target.h()
            }
            10 -> {
                val node = argument as x0.s_2
                val firstRef = kotlin.jvm.internal.v_2()
                val secondRef = kotlin.jvm.internal.v_2()
                val thirdRef = kotlin.jvm.internal.v_2()
                node.W.a().collect(h1.m_2(firstRef, secondRef, thirdRef, node, 2))
            }
            11 -> s9_2.a(argument as x0.y_2, null)
            12 -> {
                val node = argument as x0.m0_2
                // Runs until the coroutine is cancelled.
                while (true) {
                    node.g0?.j()
                    if (node.b0 != null) {
                        t1.d_2.F(currentCoroutineContext()).h(d2.n_2(1, x0.j_2.N))
                        node.b0?.let { (it as x0.y0_2).d() }
                    }
                }
            }
            13 -> {
                val target = argument as y2.x
                val handler = target.Y
                handler.invoke(target)
            }
            14 -> {
                val viewModel = argument as VehicleFormViewModel
                // isSubmitting is raised before the read, and readVin then runs on the IO
                // dispatcher.
                viewModel.setUiState(viewModel.getUiState().copy(isSubmitting = true))
                val reader = viewModel.vinReader
                when (val result = withContext(Dispatchers.IO) { reader.readVin() }) {
                    is VinValue -> {
                        viewModel.setUiState(viewModel.getUiState().copy(isSubmitting = false))
                        viewModel.applyVin(result.vin)
                    }
                    // Both reader failures return the form to the VIN step and add a warning under
                    // the key vin; only the reason text differs.
                    ReaderOff -> viewModel.setUiState(viewModel.getUiState().copy(
                        inputStep = InputStep.Vin,
                        isSubmitting = false,
                        warnings = viewModel.getUiState().warnings + ("vin" to "reader_off"),
                    ))
                    ReaderEmpty -> viewModel.setUiState(viewModel.getUiState().copy(
                        inputStep = InputStep.Vin,
                        isSubmitting = false,
                        warnings = viewModel.getUiState().warnings + ("vin" to "reader_empty"),
                    ))
                }
            }
            15 -> {
                val viewModel = argument as CustomerEditViewModel
                // isLoading is true only when no customer is held yet. The first open shows
                // loading, but a reload over data already shown does not.
                viewModel.setState(viewModel.state().copy(isLoading = viewModel.state().customer == null, loadError = false))
                val repository = viewModel.repository
                val customerId = viewModel.customerId
                // On error, loadError is raised only if there is still no customer, so a failed
                // reload keeps the old data.
                when (val result = repository.api.getCustomer(customerId)) {
                    is Success<*> -> viewModel.setState(viewModel.state().copy(
                        isLoading = false, loadError = false, customer = result.value as CustomerDetail,
                    ))
                    is ErrResult -> viewModel.setState(viewModel.state().copy(
                        isLoading = false, loadError = viewModel.state().customer == null,
                    ))
                }
            }
            16 -> {
                val viewModel = argument as EditCustomerViewModel
                // A form that has edits keeps isLoading off, so the edits stay visible during the
                // fetch.
                if (!viewModel.state().isDirty()) {
                    viewModel.setState(viewModel.state().copy(isLoading = true, loadError = false))
                }
                val api = viewModel.api
                val customerId = viewModel.customerId
                // On error, loadError is raised only when both name and originalName are empty.
                when (val result = api.getCustomer(customerId)) {
                    is Success<*> -> {
                        // Dirtiness is checked again after the suspended call, since the user may
                        // have edited meanwhile; in that case the fetched data is discarded and
                        // only the flags are cleared.
                        if (viewModel.state().isDirty()) {
                            viewModel.setState(viewModel.state().copy(isLoading = false, loadError = false))
                        } else {
                            val detail = result.value as CustomerDetail
                            // The new state sets the current and the original fields to the same
                            // fetched values.
                            viewModel.setState(EditCustomerUiState(
                                isLoading = false,
                                name = detail.name,
                                phone = detail.phone,
                                email = detail.email,
                                originalName = detail.name,
                                originalPhone = detail.phone,
                                originalEmail = detail.email,
                            ))
                        }
                    }
                    is ErrResult -> viewModel.setState(viewModel.state().copy(
                        isLoading = false,
                        loadError = viewModel.state().originalName.length == 0 && viewModel.state().name.length == 0,
                    ))
                }
            }
            else -> {
                val viewModel = argument as ResultSaver
                val currentYear = viewModel.currentYear
                if (!viewModel.state().isDirty()) {
                    viewModel.setState(viewModel.state().copy(isLoading = true, loadError = false))
                }
                val api = viewModel.api
                val vehicleId = viewModel.vehicleId
                val result = api.getVehicle(vehicleId)
                if (result is Success<*>) {
                    if (!viewModel.state().isDirty()) {
                        val detail = result.value as VehicleDetail
                        val yearValue = detail.year
                        // A missing or non-positive year gives empty text: 2019 gives "2019",
                        // while 0 or null gives "".
                        val year = if (yearValue != null && yearValue > 0) yearValue.toString() else ""
                        val vin = detail.vin ?: ""
                        val fields: VinFields? = vinFields(vin, viewModel.catalog, currentYear)
                        // If the VIN decodes, its year, make and model replace the stored ones. A
                        // missing VIN is decoded as "".
                        val resolvedYear = if (fields != null) fields.year else year
                        val make = if (fields != null) fields.make else detail.make
                        val model = if (fields != null) fields.model else detail.model
                        val extras = VehicleExtras()
                        var colour = detail.colour.trim()
                        // Colour is trimmed and matched against swatch names, ignoring case. For
                        // example, " red " with a swatch named Red gives colour Red and an empty
                        // otherColour. Teal with no swatch gives Other and otherColour Teal. A
                        // blank colour leaves both empty.
                        val swatch = colourSwatches.firstOrNull { it.name.equals(colour, ignoreCase = true) }
                        extras.engine.value = detail.engine
                        extras.transmission.value = detail.transmission
                        extras.colour.value = if (swatch != null) swatch.name else if (colour.isEmpty()) "" else "Other"
                        if (swatch != null) {
                            colour = ""
                        }
                        extras.otherColour.value = colour
                        val odometer = detail.odometer
                        extras.odometer.value = (odometer?.toString() ?: "")
                        // Current and original fields get the same values, and the make and model
                        // option lists come from the resolved make and model.
                        viewModel.setState(UpdateVehicleState(
                            detail.plate, make, model, resolvedYear, vin, detail.notes, extras,
                            summarize(extras), extras.engineLabel(), extras.odometerLabel(), extras.colourLabel(),
                            detail.plate, make, model, resolvedYear, vin, detail.notes,
                            ObdLists.yearOptions(currentYear), ObdLists.optionsFor(make, emptyList()), ObdLists.optionsFor(model, emptyList()),
                        ))
                        return Unit
                    }
                    // This is reached only when the user edited during the fetch; the flags are
                    // cleared and the edits are kept.
                    viewModel.setState(viewModel.state().copy(isLoading = false, loadError = false))
                }
                else if (result is ErrResult) {
                    // loadError is raised only when vin, originalVin and originalMake are all
                    // empty. A result that is neither Success nor ErrResult leaves the state
                    // unchanged, including any loading flag.
                    viewModel.setState(viewModel.state().copy(
                        isLoading = false,
                        loadError = viewModel.state().originalVin.length == 0 && viewModel.state().vin.length == 0 && viewModel.state().originalMake.length == 0,
                    ))
                }
            }
        }
        return Unit
    }
}
