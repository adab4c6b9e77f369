/*
 * Turns a generic message of family {0x00, 0x09} into a concrete typed command or response, with
 * the same check-family, pick-by-code and parse-payload steps as CommandRouter. Unknown codes
 * return null, and a wrong family throws IllegalArgumentException. FAMILY_MARKER is the same array
 * object as family, not a copy, and @JvmField exposes both to Java as plain static fields.
 */
package wristband

import app.packet.prefixed.GetWristcoinLibraryVersionCommand
import app.packet.prefixed.EventIdPacket
import app.packet.prefixed.CloseoutWristbandCommand
import app.packet.prefixed.GetWristbandStatusCommand
import app.packet.prefixed.TopupWristbandShortCommand
import app.packet.prefixed.TopupWristbandFullCommand
import app.packet.prefixed.DebitWristbandShortCommand
import app.packet.prefixed.DebitWristbandFullCommand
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
    /**
     * Returns the companion array, the same one checkFamily compares against.
     */
    override val family: ByteArray
        get() = Companion.family

    override fun parseCommand(commandMessage: CommandMessage): CommandMessage? {
        checkFamily(commandMessage)
        val ret: CommandMessage
        // Commands use codes 1 to 7 plus -1; the response table maps those same numbers to
        // different classes.
        when (commandMessage.getCommandCode().toInt()) {
            1 -> ret = EventIdPacket()
            2 -> ret = GetWristbandStatusCommand()
            3 -> ret = DebitWristbandShortCommand()
            4 -> ret = DebitWristbandFullCommand()
            5 -> ret = TopupWristbandShortCommand()
            6 -> ret = TopupWristbandFullCommand()
            7 -> ret = CloseoutWristbandCommand()
            -1 -> ret = GetWristcoinLibraryVersionCommand()
            else -> return null
        }
        // Payload parsing runs on the new instance before it is returned, and its exceptions
        // propagate.
        ret.parsePayload(commandMessage.getPayload())
        return ret
    }

    override fun parseResponse(commandMessage: CommandMessage): CommandMessage? {
        checkFamily(commandMessage)
        val ret: CommandMessage
        // 0x7f is 127, a positive value, so it matches without the sign issue that affects -1.
        when (commandMessage.getCommandCode().toInt()) {
            1 -> ret = EmptyMessage()
            2 -> ret = WristbandStatusMessage()
            3 -> ret = ValueMessage()
            4 -> ret = ResultingWristbandStateMessage()
            5 -> ret = AmountPacket()
            6 -> ret = WristbandStatePacket()
            7 -> ret = WristbandStateMessage()
            0x7f -> ret = LabeledPacket()
            -1 -> ret = PairMessage()
            else -> return null
        }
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
         * A content comparison means any array equal to {0, 9} passes, including FAMILY_MARKER.
         */
        private fun checkFamily(commandMessage: CommandMessage) {
            if (!Arrays.equals(commandMessage.getCommandFamily(), family)) {
                throw IllegalArgumentException("Specified message is for a different command family")
            }
        }
    }
}
