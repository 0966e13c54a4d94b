// SuspendLambda and LifecycleCoroutineScopeImpl are internal to their libraries.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.ui

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScopeImpl
import androidx.navigation.NavController
import app.action.ActionCallback
import app.auth.SessionViewModel
import app.scan.BluetoothLink
import app.scan.BluetoothReaderChecker
import app.scan.ReaderChoice
import app.scan.ReaderType
import app.scan.ReaderViewModel
import app.session2.BayState
import app.session2.ScanSession
import app.vehicle.AddCustomerViewModel
import app.vehicle.AddVehicleUiState
import app.vehicle.EditCustomerViewModel
import app.vehicle.EditVehicleUiState
import app.vehicle.InputStep
import app.vehicle.VehicleDetailViewModel
import app.vehicle.VehicleFormViewModel
import elm.transport.TransportFactory
import java.io.ByteArrayOutputStream
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import net.mivalin.elmbridge.obd.ElmTransport
import net.mivalin.elmbridge.obd.LinkLost

/**
 * Coroutine bodies for several screens and for opening the reader link; [caseIndex] picks the one
 * that runs.
 */
class ReaderCoroutine(var receiver: Any?, val argument: Any?, completion: Continuation<Any?>?, val caseIndex: Int) :
    SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Any?>, Any?> {

    /**
     * Leaves receiver null; create fills it with the coroutine scope for cases 5 and 10.
     */
    constructor(argument: Any?, completion: Continuation<Any?>?, caseIndex: Int) :
        this(null, argument, completion, caseIndex)

    /**
     * Builds a fresh instance for each start, so no run shares state with another. The value
     * passed in is the CoroutineScope from invoke. Cases 5 and 10 take it as their receiver, and
     * every other case keeps the receiver given at construction and ignores the value.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Any?> {
        @Suppress("UNCHECKED_CAST")
        val next = completion as Continuation<Any?>
        return when (caseIndex) {
            // These two take the coroutine scope as their receiver.
            5, 10 -> ReaderCoroutine(argument, next, caseIndex).also { it.receiver = value }
            else -> ReaderCoroutine(receiver, argument, next, caseIndex)
        }
    }

    /**
     * Entry point when this object runs as a coroutine block: it binds a copy to the scope and
     * runs its body at once, with Unit as the resume value. No branch calls a suspending function
     * directly, so the body's value comes straight back.
     */
    override fun invoke(scope: CoroutineScope, completion: Continuation<Any?>): Any? {
        return (create(scope, completion) as ReaderCoroutine).invokeSuspend(Result.success(Unit))
    }

    /**
     * The resume result is never read; each branch returns a value it builds itself.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (caseIndex) {
            // Case 0 clears flagged before navigating, so a later run over the same state does not
            // navigate again; offerLock picks between the two routes.
            0 -> {
                val vm = receiver as SessionViewModel
                if (vm.state.flagged) {
                    val lock = vm.state.offerLock
                    vm.setState(vm.state.copy(flagged = false))
                    (argument as NavController).navigate(if (lock) "lock_offer" else "main") { }
                }
                return Unit
            }
            1 -> {
                // Cases 1, 3 and 4 follow one pattern: each checks a single field of its view
                // model (readings non-null, flagged non-null, saved true) and calls n on the
                // controller only when that check passes.
                if ((receiver as VehicleDetailViewModel).state.readings != null) (argument as NavController).n()
                return Unit
            }
            2 -> {
                val vm = receiver as AddCustomerViewModel
                val id = vm.state.savedCustomerId
                // Navigation waits until the customer has an id. For id 42, addVehicleNext gives
                // "customers_vehicle_add/42", otherwise "customers_detail/42".
                if (id != null) {
                    val route = if (vm.state.addVehicleNext)
                        "customers_vehicle_add/${id}"
                    else
                        "customers_detail/${id}"
                    (argument as NavController).navigate(route) { }
                }
                return Unit
            }
            3 -> {
                if ((receiver as EditCustomerViewModel).state.flagged != null) (argument as NavController).n()
                return Unit
            }
            4 -> {
                if ((receiver as VehicleFormViewModel).formState.saved) (argument as NavController).n()
                return Unit
            }
            5 -> {
                val scope = receiver as CoroutineScope
                val owner = argument as LifecycleCoroutineScopeImpl
                val lifecycle = owner.lifecycle
                // Lifecycle states compare by declaration order, so every state from INITIALIZED
                // up registers the owner as observer. Only DESTROYED ranks lower, and then the
                // scope's job is cancelled instead.
                if (lifecycle.currentState >= Lifecycle.State.INITIALIZED)
                    lifecycle.addObserver(owner)
                else
                    scope.coroutineContext.cancel()
                return Unit
            }
            6 -> {
                val choice = receiver as ReaderChoice
                val kind: ReaderType = choice.kind
                val address: String = choice.address
                val checker = argument as BluetoothReaderChecker
                // Case 6 returns an opened transport for the chosen reader kind; the failures
                // handled here throw LinkLost with a message for the user.
                return when (kind) {
                    ReaderType.Wifi -> {
                        // The address is "host:port"; a missing part falls back to the usual ELM WiFi defaults.
                        val host = address.substringBefore(':').ifBlank { "192.168.0.10" }
                        // With no colon, substringAfter yields "35000"; text that is not a number
                        // also falls back. For example ":4000" gives the default host with port
                        // 4000, and "host:abc" gives port 35000.
                        val port = address.substringAfter(':', "35000").toIntOrNull()
                            ?: 35000
                        TransportFactory.openWifi(port, host)
                    }
                    ReaderType.Bluetooth -> {
                        // A null default adapter ends the attempt before any device lookup.
                        val adapter = BluetoothAdapter.getDefaultAdapter() ?: throw LinkLost("Bluetooth is off.")
                        val device = adapter.getRemoteDevice(address)
                        // The context is checked before either link is tried, because the BLE
                        // attempt needs it.
                        val context = checker.context
                            ?: throw LinkLost("Bluetooth is unavailable on this phone.")
                        device.type
                        // Classic is tried first and BLE is the fallback; the last failure is reported.
                        val tries = listOf(BluetoothLink.Classic, BluetoothLink.Ble)
                        var failure: Throwable? = null
                        for (link in tries) {
                            try {
                                // A return inside the loop leaves invokeSuspend with the first
                                // transport that opens; BLE is tried only after Classic has
                                // thrown.
                                return when (link) {
                                    BluetoothLink.Classic -> TransportFactory.openClassic(device)
                                    BluetoothLink.Ble -> TransportFactory.openBle(context, device)
                                }
                            } catch (throwable: Throwable) {
                                failure = throwable
                            }
                        }
                        // A last failure with message "timeout" ends the text with ": timeout"; a
                        // null message or no failure ends it with ".".
                        val reason = failure?.message?.let { ": $it" } ?: "."
                        throw LinkLost("The reader paired but would not talk over Bluetooth$reason")
                    }
                    // The simulated kind has no transport in this branch and always throws.
                    ReaderType.Simulated -> throw LinkLost("Simulated adapter is unavailable.")
                }
            }
            7 -> {
                @Suppress("UNCHECKED_CAST")
                val block = receiver as (ElmTransport) -> Any?
                return block(argument as ElmTransport)
            }
            8 -> {
                val context = receiver as Context
                val uri = argument as Uri
                // Read only the dimensions first so a sample size can be picked before decoding.
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                // The Uri is opened twice because the bounds pass uses up the first stream.
                // runCatching turns an exception from openInputStream into null, and a null stream
                // makes the whole case return null.
                val stream = context.contentResolver.runCatching { openInputStream(uri) }.getOrNull() ?: return null
                stream.use {
                    BitmapFactory.decodeStream(it, null, bounds)
                }
                // A bounds-only decode fills outWidth and outHeight without pixels; values that
                // are not positive mean the data could not be read as an image.
                if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
                // Double the sample size while both sides are still above 2560 px.
                var sample = 1
                // For 6000x4000, sample 2 gives 3000x2000, and the height is no longer above 2560,
                // so it stays 2. For 6000x2000 it stays 1, because both sides must be over the
                // limit.
                while (bounds.outWidth / sample > 2560 && bounds.outHeight / sample > 2560) sample *= 2
                val options = BitmapFactory.Options().apply { inSampleSize = sample }
                val source = context.contentResolver.runCatching { openInputStream(uri) }.getOrNull()?.use {
                    BitmapFactory.decodeStream(it, null, options)
                } ?: return null
                // Scale down so the longer side is at most 1280 px.
                val scaled = 1280f / maxOf(source.width, source.height).toFloat()
                val bitmap = if (scaled < 1f) {
                    val scaledWidth = (source.width * scaled).toInt().coerceAtLeast(1)
                    val scaledHeight = (source.height * scaled).toInt().coerceAtLeast(1)
                    Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, true)
                } else source
                val out = ByteArrayOutputStream()
                // JPEG quality 80 out of 100; the bytes are in out before any bitmap is recycled.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
                // The scaled bitmap is recycled only when it is a separate object, so the source
                // is never recycled twice.
                if (bitmap !== source) bitmap.recycle()
                source.recycle()
                return out.toByteArray()
            }
            9 -> {
                val vm = receiver as ReaderViewModel
                @Suppress("UNCHECKED_CAST")
                val found = argument as List<ReaderChoice>
                // List equality compares the elements in order, so an unchanged scan leaves both
                // the session and the UI state untouched. A changed list updates both.
                if (found != vm.session.readers) {
                    vm.session.readers = found
                    val flow = vm.session.uiState
                    val current = flow.value
                    val kept = current.selected
                    // A Bluetooth selection stays only while its address is still in the list.
                    val stillThere = kept == null || kept.kind != ReaderType.Bluetooth || found.any {
                        it.kind == ReaderType.Bluetooth && it.address.equals(kept.address, ignoreCase = true)
                    }
                    flow.value = current.copy(readers = found, selected = if (stillThere) kept else null)
                }
                return Unit
            }
            10 -> {
                val scope = receiver as CoroutineScope
                val holder = argument as ActionCallback
                // Case 10 empties the slot, then launches a job that cancels and joins the
                // previous one before holder.run starts, so a new run begins only after the old
                // job has finished.
                val previous = holder.activeJob.getAndSet(null)
                val job = scope.launch {
                    previous?.cancelAndJoin()
                    holder.run()
                }
                // The new job is stored only if no other job claimed the slot meanwhile.
                return holder.activeJob.compareAndSet(null, job)
            }
            11 -> {
                val state = receiver as BayState
                val bay = argument as ScanSession
                // The first test uses the state passed in. The second re-reads the live bay state
                // and also needs an elm and an empty VIN.
                if (state.status != "connected" || !bay.profile.modelDecided) return Unit
                if (bay.state.value.status == "connected" && bay.profile.modelDecided && bay.elm != null && bay.state.value.vin.length <= 0) {
                    // Copying elm into a local gives the executor task a non-null value even if
                    // bay.elm changes later.
                    val elm = bay.elm
                    if (elm != null) bay.executor.execute { bay.readVin(elm) }
                }
                return Unit
            }
            12 -> {
                val ui = receiver as AddVehicleUiState
                @Suppress("UNCHECKED_CAST")
                val online = argument as () -> Unit
                // The callback runs only while a scan was requested at the Vin step.
                if (ui.scanRequested && ui.step == InputStep.Vin) online.invoke()
                return Unit
            }
            else -> {
                // Any caseIndex not listed above lands here and calls the function only while the
                // edit state is not yet loaded.
                if (!(receiver as EditVehicleUiState).loaded) (argument as () -> Unit).invoke()
                return Unit
            }
        }
    }

}
