/*
 * Holds an event identifier as a payload; each secondary constructor first runs the primary one,
 * which sets a zeroed 16-byte array, then passes its bytes through fromBytes, so the length check
 * covers both.
 */
package app.packet.prefixed

import java.util.UUID
import command.CommandException
import wristband.ByteConversions
import wristband.TappyCommand

class EventIdPacket() : TappyCommand() {

    constructor(eventId: ByteArray) : this() {
        fromBytes(eventId)
    }

    constructor(eventId: UUID) : this() {
        fromBytes(ByteConversions.uuidToBytes(eventId))
    }

    private var eventId: ByteArray = ByteArray(UUID_BYTE_COUNT)

    override fun toBytes(): ByteArray {
        return eventId
    }

    override fun fromBytes(payload: ByteArray) {
        // Only a minimum length is checked, so a 20-byte payload is stored whole and returned by
        // toBytes.
        if (payload.size < UUID_BYTE_COUNT) {
            throw CommandException("Payload too short")
        }
        eventId = payload
    }

    fun getEventId(): ByteArray {
        return eventId
    }

    override fun commandId(): Byte {
        return 0x01
    }

    companion object {

        private const val UUID_BYTE_COUNT = 16
    }
}
