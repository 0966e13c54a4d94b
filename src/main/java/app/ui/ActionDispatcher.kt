/*
 * Packs many small UI callbacks into one invokable object. The constructor takes a target, a kind
 * number and a value, and invoke casts target and value to the types that kind expects before
 * acting. Nothing is kept between calls beyond these three fields. Most kinds return Unit; kind 9
 * returns the regex match or null, and kind 10 returns a configured UsbTransport. If a kind gets
 * the wrong target or value type, the call fails with ClassCastException at the cast.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.scan.ReaderChoice
import app.scan.ReaderViewModel
import app.scan.ScanCar
import app.scan.ScanState
import androidx.activity.result.ActivityResultLauncher
import app.advanced.PidModeMatcher
import app.auth.PinSetupState
import app.auth.LoginState
import elm.transport.ChipType
import elm.transport.TransportFactory
import elm.transport.UsbTransport
import app.vehicle.CustomerFormState
import app.vehicle.PlateColourSwatch
import app.vehicle.VehicleAndPhoneUtils
import app.vehicle.VehicleFormViewModel
import app.vehicle.VehicleHistoryUiState
import app.vehicle.InputStep
import app.garage.CustomerDetail
import app.garage.CustomerRow
import app.garage.PlateInfo
import app.garage.ScanSummary
import app.lifecycle.VinCameraSlot
import app.session2.ScanSession
import app.session2.BayState
import androidx.navigation.NavHostController
import net.mivalin.elmbridge.data.AlertSpec
import net.mivalin.elmbridge.data.AppRelease
import net.mivalin.elmbridge.data.GaugeLayout
import net.mivalin.elmbridge.data.GaugeSpec
import net.mivalin.elmbridge.data.PidSpec
import net.mivalin.elmbridge.data.clearCrash
import net.mivalin.elmbridge.obd.LinkLost
import net.mivalin.elmbridge.obd.u8
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.text.Regex

/**
 * Runs one of several small actions, picked by [kind], on a [target] and a [value].
 */
@Suppress("UNCHECKED_CAST")
class ActionDispatcher(
    val target: Any,
    val kind: Int,
    val value: Any?,
) : () -> Any? {
    /**
     * Dispatches on kind alone, so the caller must pair each kind with matching target and value
     * types. For example, kind 2 needs an ActivityResultLauncher<String> and a
     * MutableState<Boolean>.
     */
    override fun invoke(): Any? = when (kind) {
        // On the first form step navigate away, otherwise switch the form's step.
        0 -> {
            val vm = target as VehicleFormViewModel
            val nav = value as NavHostController
            // Ordinal 1 steps back to Vin and also drops the "vin" field error and the decoding
            // flag, so the earlier step shows no stale error. Ordinal 2 steps back to Model, and
            // any higher ordinal throws NoWhenBranchMatchedException.
            when (vm.uiState.formStep.ordinal) {
                0 -> nav.popBackStack()
                1 -> vm.uiState =
                    vm.uiState.copy(step = InputStep.Vin, fieldErrors = vm.uiState.fieldErrors - "vin", decoding = false)
                2 -> vm.uiState = vm.uiState.copy(step = InputStep.Model)
                else -> throw NoWhenBranchMatchedException()
            }
            Unit
        }
        // Pass on the state's vehicle id, or else its car's id.
        1 -> {
            val cb = target as (Any?) -> Any?
            val state = value as ScanState
            // When both ids are null the callback still runs and receives null.
            val usedVehicle = state.vehicleId ?: state.car?.id
            cb.invoke(usedVehicle)
            Unit
        }
        // Launch the image picker unless the flag is set.
        2 -> {
            val launcher = target as ActivityResultLauncher<String>
            val usedVehicle = value as MutableState<Boolean>
            val isBusy = usedVehicle.value
            if (!isBusy) launcher.launch("image/*")
            Unit
        }
        3 -> {
            (target as (Any?) -> Any?)(value as ScanCar)
            Unit
        }
        // Close the session, cancel the load, then run the callback or start picking.
        4 -> {
            val vm = target as ReaderViewModel
            val onDisconnect = value as (() -> Any?)?
            vm.session.closeTransport()
            vm.loadJob?.cancel()
            vm.loadJob = null
            if (onDisconnect != null) onDisconnect() else vm.startPicking()
            Unit
        }
        // Open the release's URL, or the default downloads page when it is blank.
        5 -> {
            val cb = target as (Any?) -> Any?
            val hit = value as AppRelease
            val url = hit.url
            // A blank or whitespace-only URL is replaced by the fixed downloads address; any other
            // URL passes through unchanged.
            cb.invoke(if (url.isBlank()) "https://app.example/downloads" else url)
            Unit
        }
        6 -> {
            (target as (Any?) -> Any?)(value as ReaderChoice)
            Unit
        }
        // Drop the crash log and bump the counter.
        7 -> {
            val context = target as Context
            val usedCount = value as MutableIntState
            // The counter goes up only after the log is cleared, so Compose readers of the int
            // state see the change once the file is gone.
            clearCrash(context.getFilesDir())
            usedCount.intValue = usedCount.intValue + 1
            Unit
        }
        // Share the crash log text through a chooser.
        8 -> {
            val context = target as Context
            val message = value as String
            // ACTION_SEND with a plain-text type lets any text-sharing app accept the log; the
            // chooser gets a null title.
            val share = Intent("android.intent.action.SEND").apply {
                type = "text/plain"
                putExtra("android.intent.extra.SUBJECT", "Autora crash")
                putExtra("android.intent.extra.TEXT", message)
            }
            context.startActivity(Intent.createChooser(share, null))
            Unit
        }
        // Returns the first match in the string, or null when nothing matches, as the result of
        // invoke.
        9 -> (target as Regex).find(value as String)
        // Open the USB serial adapter, detect its chip, claim a bulk interface and set it up.
        10 -> {
            val session = target as ScanSession
            val device = value as UsbDevice
            // Permission must already be granted; this branch does not request it and throws
            // LinkLost instead.
            val usbManager = session.app.getSystemService("usb") as UsbManager
            if (!usbManager.hasPermission(device)) {
                throw LinkLost("USB permission was denied.")
            }
            val connection = usbManager.openDevice(device)
                ?: throw LinkLost("USB serial failed: the device did not open.")
            // The vendor id picks FTDI, CP210X or CH340 directly. Other devices count as CDC when
            // the device class or any interface class is 2 or 10, and as UNKNOWN otherwise. With
            // zero interfaces the range 0..-1 is empty, so only the device class decides.
            val chip = when (device.getVendorId()) {
                1027 -> ChipType.FTDI
                4292 -> ChipType.CP210X
                6790 -> ChipType.CH340
                else -> if (device.getDeviceClass() == 2 ||
                    IntRange(0, device.getInterfaceCount() - 1).any { i ->
                        val intf = device.getInterface(i)
                        intf.getInterfaceClass() == 2 || intf.getInterfaceClass() == 10
                    }
                ) ChipType.CDC else ChipType.UNKNOWN
            }
            var dataIf: UsbInterface? = null
            var comm: UsbInterface? = null
            // dataIf keeps the first interface with a bulk endpoint pair. comm is overwritten on
            // each match, so it ends as the last class-10 interface with bulk endpoints, and it is
            // set only for CDC chips.
            for (i in 0 until device.getInterfaceCount()) {
                val iface = device.getInterface(i)
                val ifaceEnds = TransportFactory.findBulkEndpoints(iface)
                if (ifaceEnds != null && dataIf == null) {
                    dataIf = iface
                }
                if (chip == ChipType.CDC &&
                    iface.getInterfaceClass() == 10 &&
                    ifaceEnds != null
                ) {
                    comm = iface
                }
            }
            // Preference order is comm, then dataIf, then interface 0 even if it has no bulk
            // endpoints; that last case is caught by the endpoint check after claiming.
            val chosen = if (comm != null) comm else
                (dataIf ?: if (device.getInterfaceCount() > 0) device.getInterface(0) else null)
            if (chosen == null) {
                connection.close()
                throw LinkLost("USB serial failed: no bulk data interface on this device.")
            }
            // Claiming with force true detaches any kernel driver from the interface. On failure
            // nothing was claimed, so only the connection is closed.
            if (!connection.claimInterface(chosen, true)) {
                connection.close()
                throw LinkLost("USB serial failed: the interface is busy.")
            }
            // Endpoints are looked up again because the chosen interface may be interface 0, which
            // was picked without a check. From here on, every failure releases the interface
            // before closing the connection.
            val ends = TransportFactory.findBulkEndpoints(chosen)
            if (ends == null) {
                val lost = LinkLost("USB serial failed: the interface has no bulk in and out endpoints.")
                connection.releaseInterface(chosen)
                connection.close()
                throw lost
            }
            val bulkIn = ends.first
            val bulkOut = ends.second
            // Only LinkLost is caught here. The catch undoes the claim and closes the connection
            // before rethrowing, so a failed setup leaves the interface released and the
            // connection closed.
            try {
                when (chip) {
                    ChipType.FTDI -> {
                        // The four FTDI requests go out in this fixed order, each on the chosen
                        // interface's id.
                        TransportFactory.setupFtdi(connection, 0, 0, chosen.getId())
                        TransportFactory.setupFtdi(connection, 3, 49230, chosen.getId())
                        TransportFactory.setupFtdi(connection, 4, 8, chosen.getId())
                        TransportFactory.setupFtdi(connection, 1, 771, chosen.getId())
                    }
                    ChipType.CP210X -> {
                        val enabled = 1
                        // Each CP210x control transfer has a 1000 ms timeout, and a negative
                        // return stops setup with LinkLost at that step.
                        if (connection.controlTransfer(65, 0, enabled, chosen.getId(), null, 0, 1000) < 0) {
                            throw LinkLost("USB serial failed: the CP210x adapter rejected setup.")
                        }
                        // The value 38400 is written as four little-endian bytes and sent as the
                        // data stage of the next transfer.
                        val baudBytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                            .putInt(38400).array()
                        if (connection.controlTransfer(65, 30, 0, chosen.getId(), baudBytes, baudBytes.size, 1000) < 0) {
                            throw LinkLost("USB serial failed: the CP210x adapter rejected setup.")
                        }
                        if (connection.controlTransfer(65, 3, 2048, chosen.getId(), null, 0, 1000) < 0) {
                            throw LinkLost("USB serial failed: the CP210x adapter rejected setup.")
                        }
                        if (connection.controlTransfer(65, 7, 771, chosen.getId(), null, 0, 1000) < 0) {
                            throw LinkLost("USB serial failed: the CP210x adapter rejected setup.")
                        }
                    }
                    ChipType.CH340 -> {
                        val version = ByteArray(8)
                        // Only version[0] of this reply is used, to choose the last setup request
                        // below; the transfer's return value is not consulted.
                        connection.controlTransfer(192, 95, 0, 0, version, 8, 1000)
                        TransportFactory.setupCh340(connection, 161, 0, 0)
                        TransportFactory.setupCh340(connection, 154, 4882, 55682)
                        TransportFactory.setupCh340(connection, 154, 3884, 7)
                        TransportFactory.setupCh340(connection, 161, 50076, 25731)
                        val majorVersion = u8(version[0])
                        // A first version byte below 32 takes the first request and any other
                        // value the second; both come after the four common requests.
                        if (majorVersion < 32) {
                            TransportFactory.setupCh340(connection, 154, 1542, 16777119)
                        } else {
                            TransportFactory.setupCh340(connection, 164, 65439, 0)
                        }
                    }
                    // CDC setup receives the device itself as well as the connection and the
                    // claimed interface.
                    ChipType.CDC -> TransportFactory.setupCdcAcm(connection, device, chosen)
                    else -> {
                        // UNKNOWN chips end here after the interface was claimed, so the catch
                        // below still releases it.
                        throw LinkLost("USB serial failed: this device is not CDC-ACM, FTDI, CP210x, or CH340.")
                    }
                }
            } catch (cause: LinkLost) {
                connection.releaseInterface(chosen)
                connection.close()
                throw cause
            }
            // Bulk out comes before bulk in here, the reverse of the order in the pair from
            // findBulkEndpoints.
            UsbTransport(connection, bulkOut, bulkIn, chip, chosen)
        }
        // Switch to the picked gauge layout.
        11 -> {
            val session = target as ScanSession
            val layout = value as GaugeLayout
            // Only the layout id is passed on, so the store selects the layout by id.
            session.store.selectGaugeLayout(layout.id)
            Unit
        }
        // Toggle the flag and reset the step to 0.
        12 -> {
            val open = target as MutableState<Boolean>
            val step = value as MutableState<Int>
            open.value = !open.value
            step.value = 0
            Unit
        }
        13 -> {
            val session = target as ScanSession
            val gauge = value as GaugeSpec
            // Every gauge sharing this pid is removed, not just the picked one. The list is
            // replaced by a new one, and touch() follows the change.
            session.store.gauges = session.store.gauges.filterNot { it.pid == gauge.pid }
            session.store.touch()
            Unit
        }
        // Stop a running trip, or clear the trip values and start a new one.
        14 -> {
            val state = target as BayState
            val session = value as ScanSession
            if (state.tripRunning) {
                val gate = session.gate
                // stopAll runs only when tripOff returns true, but the state is marked stopped
                // either way. Totals are updated before the report is built.
                if (gate.tripOff()) gate.stopAll()
                session.updateState { it.copy(tripRunning = false) }
                session.updateTripTotals()
                session.buildReport()
            } else {
                // All six trip fields are nulled before the gate is armed, so the new trip starts
                // without values from the previous one.
                session.startDistanceKm = null
                session.endDistanceKm = null
                session.distanceKm = null
                session.fuelSample = null
                session.speedSample = null
                session.fuelLitres = null
                // The state shows "not read" and tripRunning true even when tripOn returns false;
                // live reading starts only when it returns true.
                val armed = session.gate.tripOn()
                session.updateState { it.copy(tripDistance = "not read", tripFuel = "not read", tripOdo = "not read", tripRunning = true) }
                if (armed) session.startLiveRead()
            }
            Unit
        }
        15 -> {
            val session = target as ScanSession
            val alert = value as AlertSpec
            // Alerts are removed in place by id, while gauges and customs get new lists. Every
            // alert with that id is removed.
            session.store.alerts.removeAll { it.id == alert.id }
            session.store.touch()
            Unit
        }
        16 -> {
            val session = target as ScanSession
            val pid = value as PidSpec
            // The same PidSpec is matched with 0 for customs and 1 for jobCustoms, and both lists
            // are replaced before a single touch().
            session.store.customs = session.store.customs.filterNot(PidModeMatcher(pid, 0))
            session.store.jobCustoms = session.store.jobCustoms.filterNot(PidModeMatcher(pid, 1))
            session.store.touch()
            Unit
        }
        // Put the map's "sku" entry into the text state, or an empty string.
        17 -> {
            val map = target as Map<*, *>
            val text = value as MutableState<String>
            val sku = map["sku"]
            // A missing key and a null value both give an empty string; any other value goes in
            // through toString().
            text.value = sku?.toString() ?: ""
            Unit
        }
        18 -> {
            (target as (Any?) -> Any?)(!(value as LoginState).passwordVisible)
            Unit
        }
        19 -> {
            (target as (Any?) -> Any?)(!(value as PinSetupState).pinVisible)
            Unit
        }
        // Open the dialer with the customer's phone number.
        20 -> {
            val context = target as Context
            val phone = (value as CustomerDetail).phone
            // The number is normalized before it is appended to "tel:". DIAL only opens the dialer
            // and does not place the call. FLAG_ACTIVITY_NEW_TASK lets this start from a Context
            // that is not an Activity.
            val dial = Intent(
                "android.intent.action.DIAL",
                Uri.parse("tel:" + VehicleAndPhoneUtils.normalizePhone(phone)),
            )
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(dial)
            Unit
        }
        21 -> {
            (target as (Any?) -> Any?)((value as CustomerRow).id)
            Unit
        }
        22 -> {
            (target as (Any?) -> Any?)((value as PlateInfo).id)
            Unit
        }
        // Adopt the picked colour and store it in the context map.
        23 -> {
            val form = target as CustomerFormState
            val hit = value as PlateColourSwatch
            // The colour is set before contextMap is rebuilt, so currentColour() is read after the
            // update. The map is replaced with a single "colour" entry.
            form.colour.value = hit.colour
            form.contextMap.value = mapOf("colour" to form.currentColour())
            Unit
        }
        24 -> {
            val state = target as VehicleHistoryUiState
            val cb = value as (Any?) -> Any?
            val usedVehicle = state.vehicleId
            // With no vehicle id the callback is not called at all, whereas kind 1 passes null.
            if (usedVehicle != null) {
                cb.invoke(usedVehicle)
            }
            Unit
        }
        25 -> {
            (target as (Any?) -> Any?)((value as ScanSummary).id)
            Unit
        }
        // Release the slot and complete its pending scan with the text, if not done yet.
        else -> {
            // Every kind not matched above lands here, including negatives and values above 25.
            val usedSlot = target as VinCameraSlot
            val frame = value as String
            // The slot is released before the scan is completed. A scan that already completed
            // keeps its first result, and this frame is dropped.
            usedSlot.release()
            val job = usedSlot.lastScan
            if (!job.isCompleted) job.complete(frame)
            Unit
        }
    }
}
