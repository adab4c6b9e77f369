/*
 * Holds one optional Int. decode needs at least four bytes and converts the whole payload with
 * ByteConversions. encode returns an empty array when value is null or intToBytes yields null.
 */
package app.wristband

import command.CommandException
import wristband.ByteConversions
import wristband.TappyCommand

class ValueMessage : TappyCommand() {
    var value: Int? = null
        private set

    override fun encode(): ByteArray {
        val v = value
        return if (v != null) ByteConversions.intToBytes(v) ?: ByteArray(0) else ByteArray(0)
    }

    override fun decode(payload: ByteArray) {
        require(payload.size >= 4) { throw CommandException("Payload too short") }
        value = ByteConversions.bytesToInt(payload)
    }

    override fun commandCode(): Byte = 0x03

    companion object
}
