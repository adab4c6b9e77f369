/*
 * Runs each router over a table of cases, one per command family. Each case pairs a frame the app
 * would send and one a reader would answer with the class the router must pick. The first test
 * checks class and payload for both frames, null for an unmapped response code, and
 * IllegalArgumentException when a router is handed another case's frame. The second test parses
 * two NFC answers and checks how tag type, UID and NDEF bytes are split.
 */
package protocol

import app.command.NdefFoundResponse
import app.command.NfcCommandRouter
import app.command.ScanNdefCommand
import app.command.TagFoundResponse
import app.family.NfcFamilyMarker
import app.family.SystemFamilyMarker
import app.family.Type4FamilyMarker
import app.packet.prefixed.DebitWristbandFullCommand
import app.packet.sliced.TwoBytePacket
import app.payload.ChangeReadNdefPasswordCommand
import app.payload2.ConfigPayload
import app.system.PingCommand
import app.system.SystemCommandRouter
import app.wristband.PairMessage
import ble.payload.ByteValue6
import ble.payload.DetectType4Command
import ble.payload.Type4CommandRouter
import command.CommandRouter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import wristband.ExtendedCommandRouter

/**
 * parseCommand gives a command the app sends its class, parseResponse gives a reader's answer
 * its class; both refuse another family.
 */
class RoutersTest {
    /**
     * One router, a sample command and response frame of its own family, and the classes they must
     * decode to.
     */
    private class Case(val router: CommandFamilyRouter, val command: Raw, val commandClass: Class<*>,
                       val response: Raw, val responseClass: Class<*>)

    private val cases = listOf(
        Case(CommandRouter(), Raw(hex("0008"), 1, ByteArray(33)), ChangeReadNdefPasswordCommand::class.java,
            Raw(hex("0008"), 0xFF, hex("0102")), TwoBytePacket::class.java),
        Case(ExtendedCommandRouter(), Raw(hex("0009"), 4, hex("00000001")), DebitWristbandFullCommand::class.java,
            Raw(hex("0009"), 0xFF, hex("0102")), PairMessage::class.java),
        Case(NfcCommandRouter(), Raw(NfcFamilyMarker.FAMILY_MARKER, 2, hex("0502")), ScanNdefCommand::class.java,
            Raw(NfcFamilyMarker.FAMILY_MARKER, 0x31, hex("02 04A1B2C3D4")), TagFoundResponse::class.java),
        Case(SystemCommandRouter(), Raw(SystemFamilyMarker.FAMILY_MARKER, 3), PingCommand::class.java,
            Raw(SystemFamilyMarker.FAMILY_MARKER, 12, hex("0000 0F00")), ConfigPayload::class.java),
        Case(Type4CommandRouter(), Raw(Type4FamilyMarker.FAMILY_MARKER, 1, hex("05")), DetectType4Command::class.java,
            Raw(Type4FamilyMarker.FAMILY_MARKER, 6, hex("07")), ByteValue6::class.java)
    )

    @Test
    fun eachRouterDecodesItsTablesAndRefusesAnotherFamily() {
        for ((i, c) in cases.withIndex()) {
            // !! turns a null, meaning no class for that code, into a test failure.
            val command = c.router.parseCommand(c.command)!!
            assertEquals(c.commandClass, command.javaClass)
            // The decoded command must keep the payload bytes unchanged.
            assertArrayEquals(c.command.payload, command.payload)
            val response = c.router.parseResponse(c.response)!!
            assertEquals(c.responseClass, response.javaClass)
            assertArrayEquals(c.response.payload, response.payload)
            // Code 0x55 is expected to be unmapped in every family, so the router returns null
            // rather than throwing.
            assertNull(c.router.parseResponse(Raw(c.router.family, 0x55)))
            // The index wraps from the last case to the first, so each router is handed the next
            // case's command frame.
            val other = cases[(i + 1) % cases.size].command
            assertThrows(IllegalArgumentException::class.java) { c.router.parseCommand(other) }
            assertThrows(IllegalArgumentException::class.java) { c.router.parseResponse(other) }
        }
    }

    @Test
    fun nfcAnswersCarryTagAndNdef() {
        // For code 0x31 the UID is every byte after the tag type, with no length byte.
        val tag = NfcCommandRouter().parseResponse(Raw(NfcFamilyMarker.FAMILY_MARKER, 0x31, hex("02 04A1B2C3D4"))) as TagFoundResponse
        assertEquals(2.toByte(), tag.tagType)
        assertArrayEquals(hex("04A1B2C3D4"), tag.uid)
        // tag type, UID length, UID, then the NDEF message
        val ndef = NfcCommandRouter().parseResponse(
            Raw(NfcFamilyMarker.FAMILY_MARKER, 0x32, hex("03 04 A1B2C3D4 D1010B5504") + "example.com".toByteArray())
        ) as NdefFoundResponse
        assertEquals(3.toByte(), ndef.tagType)
        assertArrayEquals(hex("A1B2C3D4"), ndef.uid)
        assertArrayEquals(hex("D1010B5504") + "example.com".toByteArray(), ndef.ndefMessage)
        // A UID length of 7 with only 2 UID bytes left is refused with CommandException.
        assertThrows(command.CommandException::class.java) {
            NfcCommandRouter().parseResponse(Raw(NfcFamilyMarker.FAMILY_MARKER, 0x32, hex("03 07 A1B2")))
        }
    }
}
