/*
 * Checks the parsing rules in parseObdResponse and Dtc, and the timeouts of Elm327 and
 * WifiTransport, using scripted text and sockets instead of an adapter or a car. parseObdResponse
 * takes the raw adapter text, the command, the expected reply service byte, an optional PID and
 * DID, and the protocol number. It returns a status, the payloads split by ECU header and, for a
 * refusal, its negative code.
 */
package net.mivalin.elmbridge.obd

import elm.transport.WifiTransport
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

/** The rules a read rests on: reply framing, error statuses, code framing and timeouts. */
class ElmResponseTest {
    /**
     * Turns spaced hex such as "41 0D 3C" into bytes by first dropping the spaces.
     */
    private fun hex(text: String) = hexToBytes(text.replace(" ", ""))

    @Test
    fun headerLengthFollowsTheProtocolAndIsoTpFramesAreJoined() {
        // On protocol "6" the header is three hex digits. The length byte 03 keeps three data
        // bytes and drops the AA padding.
        val can11 = parseObdResponse("7E8 03 41 0D 3C AA AA AA AA\r\r>", "010D", 0x41, 0x0D, null, "6")
        assertEquals("7E8", can11.payloads.single().header)
        assertArrayEquals(hex("41 0D 3C"), can11.payloads.single().data)
        // On protocol "7" the header is four bytes, joined without spaces.
        val can29 = parseObdResponse("18 DA F1 10 03 41 0D 3C\r>", "010D", 0x41, 0x0D, null, "7")
        assertEquals("18DAF110", can29.payloads.single().header)
        // On protocol "3" the header is three bytes, and every byte after it, including the last
        // one, stays in the data.
        val legacy = parseObdResponse("48 6B 10 41 0D 3C 9F\r>", "010D", 0x41, 0x0D, null, "3")
        assertEquals("486B10", legacy.payloads.single().header)
        assertArrayEquals(hex("41 0D 3C 9F"), legacy.payloads.single().data)

        // An ISO-TP reply from 7E8: a first frame announcing the total length, then two
        // consecutive frames numbered 21 and 22.
        val vin = "7E8 10 14 49 02 01 34 54 31\r7E8 21 42 31 31 48 4B 39 4A\r7E8 22 55 35 31 34 32 36 30\r>"
        val joined = parseObdResponse(vin, "0902", 0x49, 0x02, null, "6")
        assertEquals("ok", joined.status)
        // After the first three bytes of the joined payload, the rest is the VIN as text.
        assertEquals("4T1B11HK9JU514260", String(joined.payloads.single().data.sub(3), Charsets.ISO_8859_1))
        // Cutting the reply before the last frame leaves fewer bytes than the first frame
        // announced, so the status is "unfinished".
        val cut = parseObdResponse(vin.substringBefore("\r7E8 22"), "0902", 0x49, 0x02, null, "6")
        assertEquals("unfinished", cut.status)
        assertTrue(cut.unfinished)
    }

    @Test
    fun silenceRefusalsAndNegativeRepliesGetTheirStatus() {
        // The SEARCHING... line the adapter prints before NO DATA does not change the status.
        assertEquals("no_data", parseObdResponse("SEARCHING...\rNO DATA\r\r>", "0100", 0x41, 0x00).status)
        assertEquals("unable", parseObdResponse("UNABLE TO CONNECT\r>", "0100", 0x41, 0x00).status)
        assertEquals("question", parseObdResponse("?\r>", "01ZZ", 0x41).status)
        // 7F marks a refusal of service 22, and the byte after the service is kept as negativeCode
        // 0x31.
        val negative = parseObdResponse("7E8 03 7F 22 31 AA AA AA AA\r>", "22F190", 0x62, null, 0xF190, "6")
        assertEquals("negative", negative.status)
        assertEquals(0x31, negative.negativeCode)
        // A positive reply from another ECU wins over a refusal.
        val mixed = parseObdResponse("7E9 03 7F 22 11\r7E8 06 62 F4 0D 3C\r>", "22F40D", 0x62, null, 0xF40D, "6")
        assertEquals("ok", mixed.status)
        assertEquals("7E8", mixed.payloads.single().header)
    }

    @Test
    fun canCodesFollowTheServiceByteAndLegacyCodesFollowACount() {
        assertEquals("can", Dtc.framing("6"))
        assertEquals("legacy", Dtc.framing("3"))
        // In "can" framing the code pairs start right after the 43 byte. In "legacy" framing a
        // count byte comes first, and bytes beyond the counted codes are ignored. The top two bits
        // of each code's first byte pick its letter, so 0x40 gives C and 0xC1 gives U.
        assertEquals(listOf("P0133", "P0301"), Dtc.parseMode(hex("43 01 33 03 01"), "can"))
        assertEquals(listOf("P0133", "C0035"), Dtc.parseMode(hex("43 02 01 33 40 35 00"), "legacy"))
        assertEquals(listOf("U0100"), Dtc.parseMode(hex("43 C1 00 00 00"), "can"))
    }

    @Test
    fun anAdapterThatNeverPromptsTimesOut() {
        // An adapter that answers every line with nothing never sends the ">" prompt, so send can
        // only time out.
        val elm = Elm327(MemoryTransport(object : ScriptedAdapter { override fun handle(line: String) = "" }))
        try {
            elm.send("0100")
            fail("no reply should time out")
        } catch (e: ElmError) {
            assertEquals("0100 timed out", e.message)
            // The timeout also sets the shared ScanLive.timedOut flag.
            assertTrue(ScanLive.timedOut)
        }

        // This loopback socket accepts the connection but never writes. readUntilPrompt therefore
        // must give up after its 0.3 wait and throw TransportTimeout.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silent ->
            val wifi = WifiTransport(Socket(InetAddress.getLoopbackAddress(), silent.localPort))
            silent.accept().use {
                wifi.write("ATZ\r".latin1())
                try {
                    wifi.readUntilPrompt(0.3)
                    fail("no prompt should time out")
                } catch (_: TransportTimeout) {
                } finally {
                    wifi.close()
                }
            }
        }
    }
}
