/*
 * Presents a configuration-item command with inner code 12 as its own command type. It does this
 * by passing payload, id and family through to a wrapped SetConfigItemCommand, and it rejects any
 * parsed payload whose inner code differs.
 */
package app.actions

import app.protocol.BaseCommand
import app.protocol.CommandException
import app.system.SetConfigItemCommand

class ClearBondingCacheCommand : BaseCommand() {
    // 12 is the code of the clear bonding cache request
    private val wrappedCommand: SetConfigItemCommand = SetConfigItemCommand(12.toByte())

    override fun getPayload(): ByteArray {
        return wrappedCommand.payload
    }

    /**
     * The payload is stored in the wrapped command before the code check, so it keeps that payload
     * even when the check throws.
     */
    override fun setPayload(payload: ByteArray) {
        wrappedCommand.setPayload(payload)
        if (wrappedCommand.innerCommandCode != 12) {
            throw CommandException("must be a clear blutooth bonding cache command")
        }
    }

    override fun getCommandId(): Byte {
        return wrappedCommand.commandId
    }

    override fun getCommandFamily(): ByteArray {
        return wrappedCommand.commandFamily
    }
}
