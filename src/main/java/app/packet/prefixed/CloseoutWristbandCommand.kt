/*
 * Wristband message with command id 0x07 whose body is a single optional byte, absent when built
 * without an argument.
 */
package app.packet.prefixed

import wristband.TappyCommand

class CloseoutWristbandCommand() : TappyCommand() {

    /**
     * The initializer of optionalByte runs in the primary constructor, before this body, so the
     * byte set here is not reset to null.
     */
    constructor(optionalByte: Byte) : this() {
        this.optionalByte = optionalByte
    }

    private var optionalByte: Byte? = null

    /**
     * Serializes to zero bytes when no byte was set, otherwise to exactly one.
     */
    override fun toBytes(): ByteArray = if (optionalByte == null) {
        byteArrayOf()
    } else {
        byteArrayOf(optionalByte!!)
    }

    /**
     * An empty payload leaves the byte unchanged; only the first byte is kept.
     */
    override fun fromBytes(payload: ByteArray) {
        if (payload.isNotEmpty()) {
            optionalByte = payload[0]
        }
    }

    override fun commandId(): Byte {
        return 0x07
    }

    companion object
}
