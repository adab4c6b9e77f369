/*
 * Builds or parses one message from each family base's subclasses and compares family, code and
 * payload bytes through assertMessage. The same four CommandMessage members must hold whichever
 * methods a subclass itself implements. Payloads too short, or with the wrong inner value, must
 * throw CommandException. Expected bytes are written as hex text and turned into bytes by hex,
 * which drops the spaces.
 */
package protocol

import app.actions.ClearBondingCacheCommand
import app.family.SystemFamilyMarker
import app.family.Type4FamilyMarker
import app.packet.prefixed.DebitWristbandShortCommand
import app.packet.sliced.CheckedTwoBytePacket
import app.payload.LockReadAccessCommand
import app.payload2.PairedCodecFive
import app.payload2.SingleBytePayload
import app.payload2.WrappedStatePayload
import app.system.SetConfigItemCommand
import app.wristband.LabeledPacket
import app.wristband.ValueMessage
import ble.payload.DetectType4ModulatedWithAfiCommand
import command.CommandException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** Each family base maps the four CommandMessage members onto its subclasses' own spelling. */
class FamilyBasesTest {
    /**
     * The code is given as an Int and cut to its low 8 bits, so values such as 0x7F are written as
     * plain numbers.
     */
    private fun assertMessage(m: CommandMessage, family: ByteArray, code: Int, payload: String) {
        assertArrayEquals(family, m.commandFamily)
        assertEquals(code.toByte(), m.commandCode)
        assertArrayEquals(hex(payload), m.payload)
    }

    @Test
    fun tappyRequestServesBothSpellings() {
        // Bytes 00 to 0F, so the expected key reads in order.
        val key = ByteArray(16) { it.toByte() }
        // encode/decode/commandType spelling; the first byte is the timeout
        assertMessage(LockReadAccessCommand(7, key), hex("0008"), 4, "07" + "000102030405060708090A0B0C0D0E0F")
        val decoded = LockReadAccessCommand().apply { parsePayload(byteArrayOf(9) + key) }
        assertEquals(9.toByte(), decoded.timeout)
        // 16 bytes, one short of timeout plus key, are refused.
        assertThrows(CommandException::class.java) { LockReadAccessCommand().parsePayload(key) }
        // toBytes/fromBytes/commandId spelling
        val packet = CheckedTwoBytePacket().apply { parsePayload(hex("0A0B")) }
        assertMessage(packet, hex("0008"), 2, "0A0B")
        // One byte is too short for a two-byte packet.
        assertThrows(CommandException::class.java) { CheckedTwoBytePacket().parsePayload(hex("0A")) }
    }

    @Test
    fun tappyCommandServesBothSpellings() {
        // toBytes/fromBytes/commandId: amount as 4 bytes, then the timeout byte
        assertMessage(DebitWristbandShortCommand(1250, 15), hex("0009"), 3, "000004E2 0F")
        // Two bytes cannot hold the 4-byte amount and the timeout.
        assertThrows(CommandException::class.java) { DebitWristbandShortCommand().parsePayload(hex("0001")) }
        // encode/decode/commandCode
        val value = ValueMessage().apply { parsePayload(hex("00000064")) }
        assertMessage(value, hex("0009"), 3, "00000064")
        assertThrows(CommandException::class.java) { ValueMessage().parsePayload(hex("00")) }
        // an empty label encodes as the 3 code bytes, and those decode again
        val label = LabeledPacket().apply { category = 1; subtype = 2; revision = 3 }
        assertMessage(label, hex("0009"), 0x7F, "010203")
        // Parsing those 3 bytes back must not throw.
        LabeledPacket().parsePayload(label.payload)
        // Fewer than the 3 code bytes are refused.
        assertThrows(CommandException::class.java) { LabeledPacket().parsePayload(hex("0102")) }
    }

    @Test
    fun payloadBaseIsType4() {
        // The payload is the two constructor values in order, 05 then 3A. The family comes from
        // the Type 4 marker.
        assertMessage(DetectType4ModulatedWithAfiCommand(5, 0x3A), Type4FamilyMarker.FAMILY_MARKER, 4, "053A")
        val parsed = DetectType4ModulatedWithAfiCommand().apply { parsePayload(hex("0102")) }
        assertEquals(2.toByte(), parsed.second)
        assertThrows(CommandException::class.java) { DetectType4ModulatedWithAfiCommand().parsePayload(hex("01")) }
    }

    @Test
    fun payloadIsTheSystemFamilysAnswerWithItsCodecs() {
        val single = SingleBytePayload().apply { parsePayload(hex("FF")) }
        assertMessage(single, SystemFamilyMarker.FAMILY_MARKER, 8, "FF")
        // unsignedValue reads FF as 255, where the signed byte is -1.
        assertEquals(255, single.unsignedValue)
        assertThrows(CommandException::class.java) { SingleBytePayload().parsePayload(ByteArray(0)) }
        // HeaderCodec: header then extra
        val paired = PairedCodecFive().apply { parsePayload(hex("0102")) }
        assertEquals(1.toByte(), paired.header)
        assertEquals(2.toByte(), paired.extra)
        // Re-encoding gives back the same two bytes.
        assertArrayEquals(hex("0102"), paired.payload)
        // LabelCodec: three codes then the UTF-8 label
        val state = WrappedStatePayload().apply { parsePayload(hex("010203") + "Gate".toByteArray()) }
        // The label is every byte after the three codes, decoded as UTF-8.
        assertEquals("Gate", state.label)
        assertEquals(3.toByte(), state.thirdCode)
        assertEquals(0x7F.toByte(), state.commandCode)
    }

    @Test
    fun baseCommandWrapsAConfigItem() {
        // The payload is the inner code 0C followed by the item's bytes, under outer code 5.
        assertMessage(SetConfigItemCommand(0x0C, hex("0102")), SystemFamilyMarker.FAMILY_MARKER, 5, "0C0102")
        val clear = ClearBondingCacheCommand()
        // ClearBondingCacheCommand encodes as a config item with inner code 0C and no data.
        assertMessage(clear, SystemFamilyMarker.FAMILY_MARKER, 5, "0C")
        clear.parsePayload(hex("0C"))
        // It accepts only its own inner code: 0C parses, 0D throws.
        assertThrows(CommandException::class.java) { clear.parsePayload(hex("0D")) }
        assertThrows(CommandException::class.java) { SetConfigItemCommand().parsePayload(ByteArray(0)) }
        // Compared as an Int, so innerCommandCode must read 0xC8 unsigned, as 200 rather than -56.
        assertEquals(0xC8, SetConfigItemCommand().apply { parsePayload(hex("C8")) }.innerCommandCode)
    }
}
