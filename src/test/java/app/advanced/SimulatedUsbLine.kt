/*
 * Replaces UsbDeviceConnection so a USB serial link reaches the simulated adapter kept in the
 * companion object. Claiming, releasing and closing always succeed, and control transfers are
 * logged by request code for the test. Bulk OUT bytes are fed to adapter and its replies are
 * queued; bulk IN reads drain that queue. Because every connection shares the companion state,
 * reset must run before each test.
 */
package app.advanced

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import stubs.adapter.SimulatedElm327

/**
 * A USB serial line with the simulated adapter at its far end, in place of Robolectric's
 * UsbDeviceConnection (whose bulk transfers only go out): what the app writes to the out
 * endpoint reaches [adapter], and its answers come back on the in endpoint.
 */
@Implements(UsbDeviceConnection::class)
class SimulatedUsbLine {
    @Implementation
    protected fun claimInterface(intf: UsbInterface, force: Boolean) = true

    @Implementation
    protected fun releaseInterface(intf: UsbInterface) = true

    @Implementation
    protected fun close() = Unit

    @Implementation
    protected fun controlTransfer(requestType: Int, request: Int, value: Int, index: Int, buffer: ByteArray?, length: Int, timeout: Int): Int {
        // Logs only the request code and reports the whole length as transferred.
        setup += request
        return length
    }

    @Implementation
    protected fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, length: Int, timeout: Int) = bulkTransfer(endpoint, buffer, 0, length, timeout)

    @Implementation
    protected fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, offset: Int, length: Int, timeout: Int): Int {
        if (endpoint.direction == UsbConstants.USB_DIR_OUT) {
            // Each byte goes to the adapter in order, and any reply bytes it completes are queued
            // for the next IN transfer; the write always reports the full length.
            for (i in offset until offset + length) adapter.receive(buffer[i].toInt() and 0xFF)?.forEach { replies.put(it) }
            return length
        }
        // Only the first byte waits, up to the timeout; if none arrives, 0 bytes are read.
        val first = replies.poll(timeout.toLong(), TimeUnit.MILLISECONDS) ?: return 0
        buffer[offset] = first
        var n = 1
        // Later bytes are taken without waiting, and the index is evaluated before the poll. With
        // three bytes queued and a length of 64, the fourth pass raises n to 4, finds the queue
        // empty and returns 3.
        while (n < length) buffer[offset + n++] = replies.poll() ?: return n - 1
        return n
    }

    companion object {
        var adapter = SimulatedElm327()
        /** The control requests the app sent to set the chip up. */
        val setup = mutableListOf<Int>()
        /**
         * A blocking queue, because the app's read waits on it while writes fill it.
         */
        private val replies = LinkedBlockingQueue<Byte>()

        fun reset(to: SimulatedElm327) {
            adapter = to
            setup.clear()
            replies.clear()
        }
    }
}
