/*
 * Runs one of seventeen UI actions chosen by caseIndex, casting primary, secondary and tertiary to
 * whatever that case needs, so the order of the constructor values must match the case. The
 * actions cover a biometric unlock, sign-out resets, reader-default choices, a WorkManager
 * progress write, USB connection or permission requests, gauge and profile changes, back-stack
 * navigation, dialing, form reset and a history branch. Most cases change state or prefs and then
 * invoke a passed-in callback last. A value of the wrong type fails with ClassCastException at its
 * cast, before any side effect of that case.
 */
package app.ui

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import android.os.Build
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import androidx.room.BaseRoomConnectionManager
import androidx.room.RoomDatabase
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import app.AccountViewModel
import app.auth.BiometricCallback
import app.auth.CustomerFlow
import app.CustomerFlowState
import app.auth.SessionViewModel
import common.resolveChoice
import app.garage.CustomerDetail
import app.session2.BayState
import app.session2.ScanSession
import app.advanced.AdvRow
import app.advanced.HubScreen
import app.advanced.UsbPermissionReceiver
import java.util.UUID
import kotlinx.coroutines.launch
import net.mivalin.elmbridge.R
import net.mivalin.elmbridge.data.GaugeSpec
import net.mivalin.elmbridge.data.ProfileSpec
import app.scan.ReaderChoice
import app.scan.ScanPrefs
import app.scan.ScanState
import app.vehicle.AddVehicleUiState
import app.vehicle.VehicleAndPhoneUtils
import app.vehicle.VehicleHistoryUiState

// Runs one of several UI actions selected by caseIndex; what the three captured values hold depends on the case.
class UiActionRunner(val primary: Any?, val secondary: Any?, val tertiary: Any?, val caseIndex: Int) : Function0<Any?> {

    /**
     * Maps named arguments onto case 1's slots: flow becomes primary, navController secondary,
     * session tertiary, which matches the casts in case 1.
     */
    constructor(session: SessionViewModel, flow: CustomerFlow, navController: k5.b0_2) : this(flow, navController, session, 1)

    /**
     * Returns Unit for every case except 3, which returns its call's result, and 6, which returns
     * null.
     */
    override fun invoke(): Any? {
        when (caseIndex) {
            0 -> {
                // A null activity skips the prompt entirely and unlocks at once through the else
                // branch.
                val activity = primary as h.j_2?
                val session = tertiary as SessionViewModel
                // Only BIOMETRIC_SUCCESS shows the prompt; any other status, such as no enrolled
                // biometrics or no hardware, unlocks directly without asking.
                if (activity != null && BiometricManager.from(activity).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS) {
                    // The same session is wrapped twice, with selectors 0 and 1, and both are
                    // passed to BiometricCallback in that order.
                    val onSuccess = AuthResultAction(session, 0)
                    val onFailure = AuthResultAction(session, 1)
                    // The main executor makes the callback results arrive on the main thread.
                    val executor = ContextCompat.getMainExecutor(activity)
                    val callback = BiometricCallback(onSuccess, onFailure)
                    val prompt = BiometricPrompt(activity, executor, callback)
                    val title = activity.getString(R.string.biometric_title)
                    val cancel = activity.getString(R.string.biometric_cancel)
                    // BiometricPrompt requires negative button text when device credentials are
                    // not among the allowed authenticators; building without it throws.
                    val info = BiometricPrompt.PromptInfo.Builder()
                        .setTitle(title)
                        .setNegativeButtonText(cancel)
                        .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                        .build()
                    prompt.authenticate(info)
                } else {
                    session.unlock()
                }
            }
            1 -> {
                val session = tertiary as SessionViewModel
                val flow = primary as CustomerFlow
                val navController = secondary as k5.b0_2
                // lock is set before the state is rewritten; the state change only clears
                // customerModified on a copy of the current state.
                session.lock.set(true)
                session.updateState(session.currentState().copy(customerModified = false))
                flow.setState(CustomerFlowState())
                navController.k("sign_in", ActionDispatcher(13))
            }
            2 -> {
                val flow = primary as CustomerFlow
                val account = secondary as AccountViewModel
                val navController = tertiary as k5.b0_2
                flow.setState(CustomerFlowState())
                // launch returns at once, so the next line runs without waiting for SuspendTask;
                // the job belongs to viewModelScope and ends with the view model.
                account.viewModelScope.launch(block = SuspendTask(account, null, 8))
                navController.k("sign_in", ActionDispatcher(22))
            }
            3 -> {
                // Returns that call's result directly, with tertiary cast to String.
                return BaseRoomConnectionManager.DriverWrapper.a(primary as BaseRoomConnectionManager, secondary as BaseRoomConnectionManager.DriverWrapper, tertiary as String)
            }
            4 -> {
                val onChoice = primary as Function1<Any?, Any?>
                val readerState = secondary as t1.t0_2<ReaderChoice?>
                val scanState = tertiary as ScanState
                val choice = readerState.value
                // A null reader choice does nothing; otherwise onChoice receives the resolved
                // choice, not the raw one.
                if (choice != null) {
                    onChoice.invoke(resolveChoice(scanState, choice))
                }
            }
            5 -> {
                val scanPrefs = primary as ScanPrefs
                val revision = secondary as t1.x0_2
                val dialogState = tertiary as t1.t0_2<Boolean>
                // Removes the three keys that SettingsActionHandler case 2 writes, with the same
                // synchronous commit().
                scanPrefs.prefs.edit().remove("default_kind").remove("default_address").remove("default_label").commit()
                // Passes one more than revision.h() to revision.i, as SettingsActionHandler case 2
                // does after saving.
                revision.i(revision.h() + 1)
                dialogState.value = false
            }
            6 -> {
                val updater = primary as h6.m_2
                val uuid = secondary as UUID
                val progress = tertiary as x5.f
                val id = uuid.toString()
                val tag = h6.m_2.c
                x5.r_2.d().a(tag, "Updating progress for $uuid ($progress)")
                val db: WorkDatabase = updater.a
                // A missing work spec throws inside the try; the catch logs and rethrows it, and
                // finally ends the transaction without success, so nothing commits.
                db.beginTransaction()
                try {
                    val workSpec = db.l().h(id)
                        ?: throw IllegalStateException("Calls to setProgressAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.")
                    // Progress is stored only when workSpec.b equals 2; any other value logs and
                    // the outer transaction still commits unchanged.
                    if (workSpec.b == 2) {
                        val workProgress = g6.m_2(id, progress)
                        val dao = db.k()
                        val database: RoomDatabase = dao.J as WorkDatabase_Impl
                        // Room throws here if a suspending transaction is active on this thread.
                        database.assertNotSuspendingTransaction()
                        database.beginTransaction()
                        try {
                            (dao.K as g6.b_2<g6.m_2>).insert(workProgress)
                            database.setTransactionSuccessful()
                        } finally {
                            // The inner finally ends the insert's transaction even when insert
                            // throws; that throw then reaches the outer catch.
                            database.endTransaction()
                        }
                    } else {
                        x5.r_2.d().g(tag, "Ignoring setProgressAsync(...). WorkSpec ($id) is not in a RUNNING state.")
                    }
                    db.setTransactionSuccessful()
                } catch (e: Throwable) {
                    x5.r_2.d().c(tag, "Error updating Worker progress", e)
                    throw e
                } finally {
                    db.endTransaction()
                }
                // Returns null instead of falling through to Unit.
                return null
            }
            7 -> {
                val context = primary as Context
                val session = secondary as ScanSession
                val deviceName = tertiary as String
                val usbManager = context.getSystemService("usb") as UsbManager
                // deviceList is keyed by device name, so a device unplugged since the name was
                // captured gives null.
                val device = usbManager.deviceList[deviceName]
                if (device == null) {
                    val msg = context.getString(R.string.adv_usb_gone)
                    val flow = session.uiState
                    // Retries until flow.g(current, updated) returns true, rebuilding the copy
                    // from a fresh value on each pass so a concurrent change is not overwritten.
                    do {
                        val current = flow.value
                        val updated = (current as BayState).copy(errorMessage = msg)
                    } while (!flow.g(current, updated))
                } else if (usbManager.hasPermission(device)) {
                    // productName can be null, in which case "USB" is used as the name.
                    val name = device.productName ?: "USB"
                    session.startConnection(name, SessionCallback(session, 10, device))
                } else {
                    val sdk = Build.VERSION.SDK_INT
                    // From API 31 a PendingIntent must declare mutability; it is mutable so the
                    // permission result can be added to the broadcast.
                    val flags = if (sdk >= 31) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
                    // setPackage limits the broadcast to this app's own receivers.
                    val permissionIntent = PendingIntent.getBroadcast(context, 0, Intent("com.example.elmbridge.USB_PERMISSION").setPackage(context.packageName), flags)
                    // The receiver is registered before requestPermission so the reply cannot
                    // arrive unheard; on API 33 and above it is marked not exported.
                    val receiver = UsbPermissionReceiver(context, session, device)
                    val filter = IntentFilter("com.example.elmbridge.USB_PERMISSION")
                    if (sdk >= 33) {
                        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
                    } else {
                        context.registerReceiver(receiver, filter)
                    }
                    usbManager.requestPermission(device, permissionIntent)
                }
            }
            8 -> {
                val spec = primary as GaugeSpec
                val list = secondary as List<GaugeSpec>
                val session = tertiary as ScanSession
                // When cycling returns the same pid nothing changes and the store is not touched;
                // when no gauge matches, index is -1 and only touch() runs.
                val spec1 = spec.cycle(list)
                if (spec1.pid != spec.pid) {
                    val store = session.store
                    val index = store.gauges.indexOfFirst { it.pid == spec.pid }
                    if (index >= 0) {
                        store.gauges[index] = spec1
                    }
                    store.touch()
                }
            }
            9 -> {
                val session = primary as ScanSession
                val state = secondary as BayState
                val spec = tertiary as ProfileSpec
                val store = session.store
                // Profiles that also appear in the desk list are selected with a "desk:" prefix.
                val value = if (state.deskProfiles.any { it.id == spec.id }) "desk:" + spec.id else spec.id
                store.setSelectedProfile(value)
                session.store.touch()
            }
            10 -> {
                val backStack = primary as d2.t_2<String>
                val ac = secondary as Function0<*>
                val current = tertiary as t1.t0_2<String>
                if (backStack.isNotEmpty()) {
                    // Example: a back stack ["a","b"] sets current to "b" and leaves ["a"]; an
                    // empty stack calls ac instead.
                    current.value = backStack.removeAt(backStack.lastIndex)
                } else {
                    ac.invoke()
                }
            }
            11 -> {
                val pair = primary as Pair<*, *>
                // Only pair.second is used, cast to String; pair.first is ignored.
                HubScreen.navigateTo(secondary as d2.t_2<String>, tertiary as t1.t0_2<String>, pair.second as String)
            }
            12 -> {
                val row = primary as AdvRow
                HubScreen.navigateTo(secondary as d2.t_2<String>, tertiary as t1.t0_2<String>, row.route)
            }
            13 -> {
                val route = primary as String
                HubScreen.navigateTo(secondary as d2.t_2<String>, tertiary as t1.t0_2<String>, route)
            }
            14 -> {
                val context = primary as Context
                val customer = secondary as CustomerDetail
                val chooserTitle = tertiary as String
                val phone = customer.phone
                // resolveActivity returns null when no activity handles the dial intent, which
                // selects the share path below.
                val canDial = context.packageManager.resolveActivity(VehicleAndPhoneUtils.dialIntent(phone), 0) != null
                val number = customer.phone
                // Dials when a dialer is available, otherwise offers the number as shareable text.
                val intent = if (canDial) {
                    VehicleAndPhoneUtils.dialIntent(number)
                } else {
                    val share = Intent(Intent.ACTION_SEND)
                    share.type = "text/plain"
                    share.putExtra(Intent.EXTRA_TEXT, number)
                    // Only the chooser gets FLAG_ACTIVITY_NEW_TASK; the dial intent is started
                    // without added flags.
                    Intent.createChooser(share, chooserTitle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
            15 -> {
                val onChange = primary as Function1<String, Unit>
                val uiState = secondary as AddVehicleUiState
                val onDone = tertiary as Function0<*>
                // onChange receives an empty string before the form is cleared, and onDone runs
                // last, after every field and the error map are reset.
                onChange.invoke("")
                val form = uiState.form
                form.fullName.value = ""
                form.email.value = ""
                form.notes.value = ""
                form.mobile.value = ""
                form.address.value = ""
                form.errors.value = emptyMap<String, String>()
                onDone.invoke()
            }
            else -> {
                val history = primary as VehicleHistoryUiState
                val onSelected = secondary as Function0<*>
                val onNone = tertiary as Function0<*>
                // Only whether selectedId is null decides; its value is not read.
                if (history.selectedId != null) {
                    onSelected.invoke()
                } else {
                    onNone.invoke()
                }
            }
        }
        // Every case that does not return early ends here with Unit.
        return Unit
    }
}
