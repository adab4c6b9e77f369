/*
 * Turns a generic message of command family {0x00, 0x08} into a concrete typed message, using one
 * code table for commands and a separate one for responses. Both paths follow the same steps.
 * First checkFamily rejects foreign messages with an IllegalArgumentException. Then the command
 * code picks a fresh instance, or the method returns null when no case matches. Finally the raw
 * payload is handed to that instance's parsePayload before it is returned.
 */
package command

import app.packet.sliced.CheckedTwoBytePacket
import app.packet.sliced.DoubleSlicedPacket
import app.packet.sliced.EmptyPacket
import app.packet.sliced.HeaderSlicedPacket
import app.packet.sliced.SlicedPacketType11
import app.packet.sliced.SlicedPacketType12
import app.packet.sliced.SlicedPacketType3
import app.packet.sliced.SlicedPacketType4
import app.packet.sliced.SlicedPacketType5
import app.packet.sliced.SlicedPacketType6
import app.packet.sliced.SlicedPacketType7
import app.packet.sliced.SlicedPacketType8
import app.packet.sliced.TwoBytePacket
import app.payload.ChangeReadNdefPasswordCommand
import app.payload.ChangeWriteNdefPasswordCommand
import app.payload.GetStMicroLibraryVersionCommand
import app.payload.StMicroWriteNdefWithPasswordCommand
import app.payload.UnlockReadAccessCommand
import app.payload.UnlockWriteAccessCommand
import app.payload.LockReadAccessCommand
import app.payload.LockWriteAccessCommand
import app.payload.PermaLockNdefWriteAccessCommand
import app.payload.GetI2cSettingCommand
import app.payload.StMicroReadNdefWithPasswordCommand
import protocol.CommandFamilyRouter
import protocol.CommandMessage
import java.util.Arrays

class CommandRouter : CommandFamilyRouter {
    /**
     * Every router instance reports the single companion array, so the family check and callers
     * see the same bytes.
     */
    override val family: ByteArray
        get() = Companion.family

    /**
     * Unknown codes yield null rather than an exception, while a wrong family always throws before
     * any code is looked at.
     */
    override fun parseCommand(commandMessage: CommandMessage): CommandMessage? {
        checkFamily(commandMessage)
        val ret: CommandMessage
        // Codes are compared as Ints, so a negative case only matches a negative toInt() result.
        // For a Byte code, 0xFE becomes -2.
        when (commandMessage.getCommandCode().toInt()) {
            1 -> ret = ChangeReadNdefPasswordCommand()
            2 -> ret = ChangeWriteNdefPasswordCommand()
            3 -> ret = LockWriteAccessCommand()
            4 -> ret = LockReadAccessCommand()
            5 -> ret = UnlockWriteAccessCommand()
            6 -> ret = UnlockReadAccessCommand()
            7 -> ret = GetI2cSettingCommand()
            8 -> ret = StMicroReadNdefWithPasswordCommand()
            9 -> ret = StMicroWriteNdefWithPasswordCommand()
            // The command table covers 1 to 10 and -2. The response table below maps the same
            // numbers to unrelated classes and adds 11, 12 and -1, so callers must choose
            // parseCommand or parseResponse by message direction.
            0xa -> ret = PermaLockNdefWriteAccessCommand()
            -2 -> ret = GetStMicroLibraryVersionCommand()
            else -> return null
        }
        // The instance is returned only after parsePayload finishes, and anything it throws
        // reaches the caller.
        ret.parsePayload(commandMessage.getPayload())
        return ret
    }

    override fun parseResponse(commandMessage: CommandMessage): CommandMessage? {
        checkFamily(commandMessage)
        val ret: CommandMessage
        // Codes 11 and 12 exist only here; -1 here and -2 in parseCommand are the only negative
        // entries in the two tables.
        when (commandMessage.getCommandCode().toInt()) {
            1 -> ret = EmptyPacket()
            2 -> ret = CheckedTwoBytePacket()
            3 -> ret = SlicedPacketType3()
            4 -> ret = SlicedPacketType4()
            5 -> ret = SlicedPacketType5()
            6 -> ret = SlicedPacketType6()
            7 -> ret = SlicedPacketType7()
            8 -> ret = SlicedPacketType8()
            9 -> ret = HeaderSlicedPacket()
            10 -> ret = DoubleSlicedPacket()
            11 -> ret = SlicedPacketType11()
            12 -> ret = SlicedPacketType12()
            -1 -> ret = TwoBytePacket()
            else -> return null
        }
        ret.parsePayload(commandMessage.getPayload())
        return ret
    }

    companion object {
        // command family id {0x00, 0x08}
        val family: ByteArray = ByteArray(
            2
        ) { if (it == 0) 0.toByte() else 8.toByte() }

        /**
         * Arrays.equals compares contents, so any array holding exactly {0, 8} passes, while a
         * different length or byte throws.
         */
        private fun checkFamily(commandMessage: CommandMessage) {
            if (!Arrays.equals(commandMessage.getCommandFamily(), family)) {
                throw IllegalArgumentException("Specified message is for a different command family")
            }
        }
    }
}
