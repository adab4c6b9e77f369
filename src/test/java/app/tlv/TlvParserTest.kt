/*
 * Covers the TLV codec, wristband state parsing built on it, and the byte and hex helpers. write
 * serializes TLVs the same way TlvParser.parse reads them. state builds a wristband state payload
 * with every required tag, so single tags can be dropped or their bytes changed to test refusals.
 * The same state bytes are parsed both through ExtendedCommandRouter's status answer and through
 * WristbandStatePacket, and each must read the same fields.
 */
package app.tlv

import app.bytestring.ByteBufferWriter
import app.wristband.WristbandStatePacket
import app.wristband.WristbandStatusMessage
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import protocol.Raw
import protocol.hex
import wristband.ByteConversions
import wristband.ExtendedCommandRouter
import wristband.InvalidScratchStateException
import wristband.InvalidTopupSupportException
import wristband.ScratchState
import wristband.TopupConfigurationSupport
import wristband.WristbandParseException
import java.util.UUID

class TlvParserTest {
    /**
     * Writes each TLV in list order into one buffer.
     */
    private fun write(tlvs: List<Tlv>): ByteArray = ByteBufferWriter().also { w -> tlvs.forEach { it.writeTo(w) } }.toByteArray()

    /** A wristband state: every required tag holding its own number, plus an optional tag extra. */
    private fun state(scratch: Int = 1, topup: Int = 0, drop: Int = -1, extra: Int = -1): ByteArray {
        // Each integer tag holds its own number as four big-endian bytes, so a field read from tag
        // 17 must equal 17. extra = -1 means no optional tag, because the filter below drops type
        // -1.
        val ints = listOf(16, 17, 18, 20, 21, 22, 23, 6, 19, 24, 43, 54, 55, 56, 57, 64, extra)
        val tlvs = listOf(Tlv(12, hex("04A1B2C3")), Tlv(14, hex("0203")), Tlv(48, byteArrayOf(scratch.toByte())),
            Tlv(49, byteArrayOf(topup.toByte()))) + ints.map { Tlv(it, ByteConversions.intToBytes(it)) }
        // drop removes one required tag so a test can check that its absence is refused.
        return write(tlvs.filter { it.type != drop && it.type != -1 })
    }

    @Test
    fun parseReadsWhatWriteToWrites() {
        val tlvs = listOf(Tlv(1, hex("AA")), Tlv(0x1234, ByteArray(0)), Tlv(0xFE, ByteArray(300) { it.toByte() }))
        val bytes = write(tlvs)
        // one-byte type and length; 0xFF escapes a two-byte type or length
        assertArrayEquals(hex("0101AA FF123400"), bytes.sliceArray(0..6))
        // Type 0xFE fits in one byte, but length 300 = 0x012C does not, so it is written as FF 01
        // 2C.
        assertArrayEquals(hex("FE FF012C"), bytes.sliceArray(7..10))
        assertEquals(tlvs, TlvParser.parse(bytes))
        assertEquals(tlvs[1], TlvParser.findTlv(tlvs, 0x1234))
        assertNull(TlvParser.findTlv(tlvs, 2))
        assertThrows(Tlv.TlvParseException::class.java) { TlvParser.requireTlv(tlvs, 2) }
        // The length declares five value bytes, but only two follow.
        assertThrows(Tlv.TlvException::class.java) { TlvParser.parse(hex("0105AABB")) }
        // The FF escape promises a two-byte length, but only one byte remains.
        assertThrows(Tlv.TlvException::class.java) { TlvParser.parse(hex("01FF01")) }
    }

    @Test
    fun wristbandStateAnswersParseIntoTheState() {
        // code 2 of family {00,09} is the status answer
        val status = ExtendedCommandRouter().parseResponse(Raw(hex("0009"), 2, state(extra = 15))) as WristbandStatusMessage
        val s = status.wristbandState
        assertArrayEquals(hex("04A1B2C3"), s.uid)
        assertEquals(2.toByte(), s.majorVersion)
        assertEquals(3.toByte(), s.minorVersion)
        // offlineCreditTotal comes from optional tag 15, which extra supplied. onlineCreditTotal
        // stays null because tag 47 is absent.
        assertEquals(15, s.offlineCreditTotal)
        assertEquals(17, s.debitTotal)
        assertNull(s.onlineCreditTotal)
        // The defaults, scratch byte 1 and top-up byte 0, read as Scratched and Supported.
        assertEquals(ScratchState.Scratched, s.scratchState)
        assertEquals(TopupConfigurationSupport.Supported, s.topupConfigurationSupport)
        assertFalse(s.topupNeeded)
        // the full-response answer of a top-up spells the same parse differently
        val packet = WristbandStatePacket().apply { parsePayload(state(scratch = 3, topup = 2, extra = 47)) }
        assertEquals(47, packet.resultingWristbandState.onlineCreditTotal)
        // Scratch byte 3 with top-up byte 2 gives a state that needs a top-up.
        assertTrue(packet.resultingWristbandState.topupNeeded)
    }

    @Test
    fun wristbandStateRefusesMissingTagsAndUnknownStates() {
        assertThrows(WristbandParseException::class.java) { WristbandStatusMessage().parsePayload(state(drop = 16)) }
        assertThrows(WristbandParseException::class.java) { WristbandStatePacket().parsePayload(state(drop = 64)) }
        assertThrows(InvalidScratchStateException::class.java) { WristbandStatusMessage().parsePayload(state(scratch = 4)) }
        // topup = -1 is stored as the byte 0xFF, which is not a known top-up support value.
        assertThrows(InvalidTopupSupportException::class.java) { WristbandStatePacket().parsePayload(state(topup = -1)) }
        // A single tag 12 with an empty value, and nothing else.
        assertThrows(command.CommandException::class.java) { WristbandStatusMessage().parsePayload(hex("0C00")) }
    }

    @Test
    fun byteAndHexConversions() {
        assertArrayEquals(hex("000004D2"), ByteConversions.intToBytes(1234))
        // Reads the first four bytes big-endian and ignores the rest, so FFFFFFFE is -2.
        assertEquals(-2, ByteConversions.bytesToInt(hex("FFFFFFFE 01")))
        // Offset 1 skips the leading 00.
        assertEquals(0x01020304, ByteConversions.bytesToInt(hex("00 01020304"), 1))
        // Three bytes cannot make a four-byte int.
        assertThrows(IndexOutOfBoundsException::class.java) { ByteConversions.bytesToInt(hex("010203")) }
        val uuid = UUID.fromString("01234567-89ab-cdef-0011-223344556677")
        assertArrayEquals(hex("0123456789ABCDEF0011223344556677"), ByteConversions.uuidToBytes(uuid))
        // hex: an even count of hex digits in either case; "" is hex
        for (s in listOf("", "0a", "FF00aB")) assertTrue(s, util.HexUtils.isHexString(s))
        for (s in listOf("A", "0G", "0x01", " 01")) assertFalse(s, util.HexUtils.isHexString(s))
        assertArrayEquals(hex("0AFF"), util.HexUtils.hexStringToByteArray("0aff"))
    }
}
