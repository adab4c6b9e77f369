/*
 * Command packet with code 5 that carries an optional int amount converted through
 * ByteConversions. If no amount is set, it serializes to an empty payload.
 */
package app.wristband

import wristband.ByteConversions
import wristband.TappyCommand
import command.CommandException

class AmountPacket: TappyCommand() {
    override fun commandCode(): Byte {
        return 5;
    }

    var amount: Int? = null
    private set

    override fun toBytes(): ByteArray {
        if (amount != null) {
            return ByteConversions.intToBytes(amount!!);
        } else {
            return byteArrayOf()
        }
    }
    override fun fromBytes(payload: ByteArray) {
        // Four bytes are the minimum for bytesToInt. Longer payloads are passed to it whole.
        if (payload.size < 4)
            throw CommandException("Payload too short")

        amount = ByteConversions.bytesToInt(payload);
    }

    companion object Defaults {
    }
}
