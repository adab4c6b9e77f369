/*
 * Base for the top-up messages, holding an amount and an optional timeout. toBytes and fromBytes
 * are final, so subclasses supply only commandId and cannot change the layout. Only the amount has
 * a getter.
 */
package app.packet.prefixed

import errors.CommandException
import wristband.ByteConversions
import wristband.TappyCommand

// Four-byte amount in cents, optionally followed by a single timeout byte.
abstract class TopupWristbandCommand() : TappyCommand() {

    /**
     * amount and timeout are initialized in the primary constructor first, so the values assigned
     * here are the ones kept.
     */
    constructor(amount: Int, timeout: Byte) : this() {
        this.amount = amount
        this.timeout = timeout
    }

    private var amount: Int = 0
    private var timeout: Byte? = null

    /**
     * Output is the four amount bytes, plus the timeout byte as a fifth byte when timeout is
     * set. The no-arg constructor leaves timeout null.
     */
    final override fun toBytes(): ByteArray {
        return ByteConversions.intToBytes(amount)
            .run { timeout?.let { this + it } ?: this }
    }

    /**
     * A payload under four bytes throws. Only the fifth byte is read as timeout; later bytes are
     * ignored.
     */
    final override fun fromBytes(payload: ByteArray) {
        if (payload.size < 4) {
            throw CommandException("Payload too short")
        }
        amount = ByteConversions.bytesToInt(payload)
        if (payload.size > 4) {
            // A four-byte payload leaves timeout as it was, so decoding into an instance that
            // already held a timeout keeps the old value.
            timeout = payload[4]
        }
    }

    fun getAmount(): Int {
        return amount
    }
}
