/*
 * Carries two raw bytes: decode copies the first two payload bytes into first and second and
 * ignores any more, and encode writes them back in that order.
 */
package app.wristband

import command.CommandException
import wristband.TappyCommand

class PairMessage : TappyCommand() {
    var first: Byte = 0
        private set
    var second: Byte = 0
        private set

    override fun encode(): ByteArray = byteArrayOf(first, second)

    override fun decode(payload: ByteArray) {
        require(payload.size >= 2) { throw CommandException("Payload too short") }
        first = payload[0]
        second = payload[1]
    }

    override fun commandCode(): Byte = 0xFF.toByte()

    companion object
}
