/*
 * Checks that CommandCatalog and the command classes agree in both directions. The sent table maps
 * each command class to a command built with its sender's values, the exact payload hex those
 * values give, and optionally a truncated payload. The first test checks that the catalog's option
 * classes and the table's classes are the same set. For each class it encodes, decodes into a
 * blank instance, re-encodes, and expects the short payload to be refused. The second test checks
 * that every class's family and code lead back to the option that lists it.
 */
package app.commands

import app.actions.ClearBondingCacheCommand
import app.actions.DisableBluetoothPinCommand
import app.actions.EnableBluetoothPinCommand
import app.command.*
import app.ntag.*
import app.packet.prefixed.*
import app.payload.*
import app.standalone.*
import app.system.*
import ble.payload.*
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import protocol.CommandMessage
import protocol.Raw
import protocol.hex
import java.util.UUID
import kotlin.reflect.full.createInstance

@RunWith(RobolectricTestRunner::class)
class CommandCatalogTest {
    private val catalog = CommandCatalog(RuntimeEnvironment.getApplication())
    /**
     * Looks up ids 0 through 73 when the test is built. The !! makes construction fail if any id
     * in that range has no option, so an option added beyond 73 needs this range widened before it
     * is covered.
     */
    private val options = (0..73).map { catalog.getCommandById(it)!! }

    /**
     * A null short, the default, skips the refusal check for that row. An empty string instead
     * requires the parser to reject an empty payload.
     */
    private fun t(m: CommandMessage, payload: String, short: String? = null) = Triple(m, payload, short)

    /**
     * A 16-byte key of ascending bytes for commands that take a full key. In the key commands'
     * short payloads, the key alone is the full payload minus its leading byte.
     */
    private val key = "000102030405060708090A0B0C0D0E0F"
    private val keyBytes = hex(key)

    /** Each class as its sender builds it, the payload that gives, and a payload too short for it. */
    private val sent = listOf(
        t(GetBatteryCommand(), ""), t(GetHardwareVersionCommand(), ""), t(GetLibraryVersionCommand(), ""),
        t(PingCommand(), ""), t(ActivateRedLedCommand(), ""), t(DeactivateRedLedCommand(), ""),
        t(ActivateGreenLedCommand(), ""), t(DeactivateGreenLedCommand(), ""), t(ActivateBlueLedCommand(), ""),
        t(DeactivateBlueLedCommand(), ""), t(ActivateBuzzerCommand(), ""), t(DeactivateBuzzerCommand(), ""),
        t(GetBootConfigurationCommand(), ""), t(DisableBluetoothPinCommand(), ""),
        t(SetConfigItemCommand(0x0C, hex("01")), "0C01", ""), t(ClearBondingCacheCommand(), "0C", ""),
        t(ConfigureScanCooldownCommand(1, 5), "010005", "0100"), t(EnableBluetoothPinCommand("123456"), "313233343536", "31323334"),
        t(SetBootConfigurationCommand(hex("000F0032")), "000F0032"),
        t(GetNfcLibraryVersionCommand(), ""), t(StopNfcCommand(), ""),
        t(ScanNdefCommand(10, 2), "0A02", "0A"), t(ContinuousModeCommand(10, 2), "0A02", "0A"),
        t(ScanTagCommand(10, 2), "0A02", "0A"), t(ContinuousCommand(10, 2), "0A02", "0A"),
        t(TextMessageCommand(10, "Hi"), "0A4869", ""), t(EmulateTextCommand(10, "Hi"), "0A4869", ""),
        t(WriteUriCommand(10, 4, "a.io".toByteArray()), "0A04612E696F", "0A"),
        t(EmulateUriCommand(10, 4, "a.io".toByteArray()), "0A04612E696F", "0A"),
        t(LockTagCommand(10, ByteArray(0)), "0A", ""), t(TappyTagHandshakeCommand(hex("CAFE"), 10), "0ACAFE", ""),
        t(AutoPollCommand(0, 5, false), "000500", "0005"), t(AutoPollNdefCommand(5), "05", ""),
        t(DispatchTagsCommand(10), "0A", ""), t(DispatchTagsResponse(10), "0A", ""),
        t(DetectMifareClassicCommand(10), "0A", ""), t(GetClassicVersionCommand(), ""), t(PageRangeCommand(10, 4, 8), "0A0408", "0A04"),
        t(DetectType4Command(10), "0A", ""), t(DetectType4ModulatedCommand(10), "0A", ""), t(DetectType4ModulatedWithAfiCommand(10, 0x3A), "0A3A", "0A"),
        t(GetType4LibraryVersionCommand(), ""), t(TransceiveApduCommand(hex("00A4")), "00A4"), t(DetectHceTargetCommand(10), "0A", ""),
        t(NtagReadNdefWithPasswordStringCommand(10, "pw"), "0A027077", "0A05"),
        t(NtagWriteTextWithPasswordStringCommand(10, true, "pw", "Hi"), "0A0102707748 69", "0A01"),
        t(NtagWriteUriWithPasswordStringCommand(10, false, "pw", 4, "a.io".toByteArray()), "0A00027077 04612E696F", "0A00027077"),
        t(NtagReadNdefWithPasswordBytesCommand(10, hex("01020304"), hex("0506")), "0A010203040506", "0A010203"),
        t(NtagWriteTextWithPasswordBytesCommand(10, true, hex("01020304"), hex("0506"), "Hi"), "0A01010203040506 4869", "0A010102030405"),
        t(NtagWriteUriWithPasswordBytesCommand(10, false, hex("01020304"), hex("0506"), 4, "a.io".toByteArray()), "0A00010203040506 04612E696F", "0A00010203040506"),
        t(ChangeReadNdefPasswordCommand(10, keyBytes, keyBytes), "0A$key$key", "0A$key"),
        t(ChangeWriteNdefPasswordCommand(10, keyBytes, keyBytes), "0A$key$key", "0A$key"),
        t(GetStMicroLibraryVersionCommand(), ""), t(GetI2cSettingCommand(10), "0A", ""),
        t(LockReadAccessCommand(10, keyBytes), "0A$key", key), t(LockWriteAccessCommand(10, keyBytes), "0A$key", key),
        t(PermaLockNdefWriteAccessCommand(10, keyBytes), "0A$key", key), t(StMicroReadNdefWithPasswordCommand(10, keyBytes), "0A$key", key),
        t(UnlockReadAccessCommand(10, keyBytes), "0A$key", key), t(UnlockWriteAccessCommand(10, keyBytes), "0A$key", key),
        t(StMicroWriteNdefWithPasswordCommand(10, keyBytes, hex("D1")), "0A${key}0001D1", "0A$key"),
        t(GetCheckinCountCommand(), ""), t(GetStandaloneFamilyVersionCommand(), ""), t(GetStationInfoCommand(), ""),
        t(GetStandaloneTimeAndDateCommand(), ""), t(ResetCheckinsCommand(), ""),
        t(GetCheckinsCommand(1, 65535), "0001FFFF", "0001FF"), t(ReadCheckinCardUidCommand(10), "0A", ""),
        t(SetStationIdCommand(4660), "1234", "12"), t(SetStationNameCommand("Gate"), "47617465"),
        t(SetDateTimeCommand(hex("1A0C1F173B3B03")), "1A0C1F173B3B03", "1A0C"),
        t(DebitWristbandShortCommand(1250, 10), "000004E20A", "0000"), t(DebitWristbandFullCommand(1250, 10), "000004E20A", "0000"),
        t(TopupWristbandShortCommand(1250, 10), "000004E20A", "0000"), t(TopupWristbandFullCommand(1250, 10), "000004E20A", "0000"),
        t(GetWristbandStatusCommand(10), "0A"), t(CloseoutWristbandCommand(10), "0A"), t(GetWristcoinLibraryVersionCommand(), ""),
        t(EventIdPacket(UUID.fromString("01234567-89ab-cdef-0011-223344556677")), "0123456789ABCDEF0011223344556677", "0123")
    ).associateBy { it.first.javaClass as Class<*> }

    @Test
    fun everyOptionsClassesEncodeTheirSendersValuesAndDecodeThem() {
        // Both sides must match exactly. A class listed by an option but missing from the table
        // fails here, and so does a row whose class no option lists. associateBy keeps one row per
        // class, so a repeated class would quietly replace its earlier row.
        assertEquals(options.flatMap { it.commandClasses }.toSet(), sent.keys)
        for ((cls, e) in sent) {
            val (command, payload, short) = e
            // Spaces in the expected strings only group bytes. For example,
            // ConfigureScanCooldownCommand(1, 5) gives 01 followed by 0005.
            // DebitWristbandShortCommand(1250, 10) gives 1250 = 0x04E2 in four bytes, 000004E2,
            // followed by 0A.
            assertArrayEquals(cls.name, hex(payload), command.payload)
            // createInstance needs a constructor callable with no arguments, so every listed class
            // must have one. Parsing into this blank instance and reading its payload back shows
            // that parse and encode agree.
            val fresh = cls.kotlin.createInstance() as CommandMessage
            fresh.parsePayload(command.payload)
            assertArrayEquals(cls.name, command.payload, fresh.payload)
            // For example, PageRangeCommand's "0A04" lacks the last of its three bytes, and
            // LockReadAccessCommand's short payload is the key without its leading byte.
            if (short != null) assertThrows(cls.name, Exception::class.java) { fresh.parsePayload(hex(short)) }
        }
    }

    @Test
    fun findCommandMapsEveryOptionsFamilyAndCodeBack() {
        // Each class is built blank and looked up by its own family and code. The mapping
        // therefore depends on what the class declares, not on the option.
        for (option in options) for (cls in option.commandClasses) {
            val m = cls.kotlin.createInstance() as CommandMessage
            val found = catalog.findCommand(Raw(m.commandFamily, m.commandCode.toInt()))
            // ClearBondingCache sends a set-config-item command, so the two share family and code
            if (option.id == 17 || option.id == 39) assertTrue(found?.id in setOf(17, 39))
            else assertEquals(cls.name, option, found)
        }
        // A family and code pair that matches no option must give null rather than some other
        // option.
        assertNull(catalog.findCommand(Raw(hex("0009"), 0x55)))
    }
}
