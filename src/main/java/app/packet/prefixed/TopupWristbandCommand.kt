package app.packet.prefixed

import errors.CommandException
import wristband.ByteConversions
import wristband.TappyCommand

// Four-byte sequence number, optionally followed by a single flags byte.
abstract class TopupWristbandCommand() : TappyCommand() {

    constructor(sequenceNumber: Int, flags: Byte) : this() {
        this.sequenceNumber = sequenceNumber
        this.flags = flags
    }

    private var sequenceNumber: Int = 0
    private var flags: Byte? = null

    /**
     * Output is the four sequence-number bytes, plus the flags byte as a fifth byte when flags is
     * set. The no-arg constructor leaves flags null.
     */
    final override fun toBytes(): ByteArray {
        return ByteConversions.intToBytes(sequenceNumber)
            .run { flags?.let { this + it } ?: this }
    }

    /**
     * A payload under four bytes throws. Only the fifth byte is read as flags; later bytes are
     * ignored.
     */
    final override fun fromBytes(payload: ByteArray) {
        if (payload.size < 4) {
            throw CommandException("Payload too short")
        }
        sequenceNumber = ByteConversions.bytesToInt(payload)
        if (payload.size > 4) {
            flags = payload[4]
        }
    }

    fun getSequenceNumber(): Int {
        return sequenceNumber
    }
}
