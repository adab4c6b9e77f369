package wristband

import app.packet.prefixed.EmptyPacket
import app.packet.prefixed.EventIdPacket
import app.packet.prefixed.OptionalBytePacket
import app.packet.prefixed.OptionalBytePacketAlt
import app.packet.prefixed.PrefixedAltPacketType5
import app.packet.prefixed.PrefixedAltPacketType6
import app.packet.prefixed.PrefixedPacketType3
import app.packet.prefixed.PrefixedPacketType4
import app.wristband.AmountPacket
import app.wristband.EmptyMessage
import app.wristband.LabeledPacket
import app.wristband.PairMessage
import app.wristband.ResultingWristbandStateMessage
import app.wristband.ValueMessage
import app.wristband.WristbandStateMessage
import app.wristband.WristbandStatePacket
import app.wristband.WristbandStatusMessage
import kotlin.jvm.JvmField
import protocol.CommandFamilyRouter
import protocol.CommandMessage
import java.util.Arrays

/**
 * Routes family {0x00, 0x09}. Code 0x7f exists only in the response table.
 */
class ExtendedCommandRouter : CommandFamilyRouter {
    override val family: ByteArray
        get() = Companion.family

    /**
     * Throws IllegalArgumentException on a family mismatch and returns null for an unmapped code.
     */
    override fun parseCommand(commandMessage: CommandMessage): CommandMessage? {
        checkFamily(commandMessage)
        val ret: CommandMessage
        when (commandMessage.getCommandCode().toInt()) {
            1 -> ret = EventIdPacket()
            2 -> ret = OptionalBytePacketAlt()
            3 -> ret = PrefixedPacketType3()
            4 -> ret = PrefixedPacketType4()
            5 -> ret = PrefixedAltPacketType5()
            6 -> ret = PrefixedAltPacketType6()
            7 -> ret = OptionalBytePacket()
            -1 -> ret = EmptyPacket()
            else -> return null
        }
        ret.parsePayload(commandMessage.getPayload())
        return ret
    }

    /**
     * Response codes map to different classes than the same command codes.
     */
    override fun parseResponse(commandMessage: CommandMessage): CommandMessage? {
        checkFamily(commandMessage)
        val ret: CommandMessage
        when (commandMessage.getCommandCode().toInt()) {
            1 -> ret = EmptyMessage()
            2 -> ret = WristbandStatusMessage()
            3 -> ret = ValueMessage()
            4 -> ret = ResultingWristbandStateMessage()
            5 -> ret = AmountPacket()
            6 -> ret = WristbandStatePacket()
            7 -> ret = WristbandStateMessage()
            // 0x7f is the largest positive signed byte value.
            0x7f -> ret = LabeledPacket()
            -1 -> ret = PairMessage()
            else -> return null
        }
        // A new instance per call, filled from the payload.
        ret.parsePayload(commandMessage.getPayload())
        return ret
    }

    companion object {
        // command family id {0x00, 0x09}
        @JvmField
        val family: ByteArray = ByteArray(
            2
        ) { if (it == 0) 0.toByte() else 9.toByte() }

        // the name CommandCatalog reads
        @JvmField
        val FAMILY_MARKER: ByteArray = family

        /**
         * Compares array contents, not references.
         */
        private fun checkFamily(commandMessage: CommandMessage) {
            if (!Arrays.equals(commandMessage.getCommandFamily(), family)) {
                throw IllegalArgumentException("Specified message is for a different command family")
            }
        }
    }
}
