/*
 * Turns the PIN string into the command's payload and back.
 */
package app.actions

import app.system.SystemCommand
import command.CommandException

/**
 * Enables BLE PIN pairing with a six digit PIN (System family, code 0x0F); the payload is the
 * PIN's six ASCII digits.
 */
class EnableBluetoothPinCommand(var pin: String = "000000") : SystemCommand(0x0F) {
    /**
     * The payload length follows pin's length; the default pin gives six bytes.
     */
    override fun getPayload(): ByteArray = pin.toByteArray(Charsets.US_ASCII)

    override fun parsePayload(payload: ByteArray) {
        // Only the first six bytes are read; any bytes after them are ignored.
        if (payload.size < 6) throw CommandException("Payload too short")
        pin = String(payload, 0, 6, Charsets.US_ASCII)
    }
}
