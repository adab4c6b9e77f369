/*
 * Parses a payload of exactly two bytes, exposing each byte separately and returning the stored
 * array from toBytes.
 */
package app.packet.sliced

import command.TappyRequest
import errors.CommandException

class CheckedTwoBytePacket(): TappyRequest() {

    private var firstByte: Byte = 0
    private var secondByte: Byte = 0

    private var rawPayload: ByteArray = byteArrayOf()


    override fun toBytes(): ByteArray {
        return rawPayload
    }

    override fun fromBytes(payload: ByteArray) {
        // The check runs before any field is set, so a rejected payload leaves the previous bytes
        // and rawPayload in place.
        if(payload.size != 2) {
            throw CommandException()
        }
        firstByte = payload[0]
        secondByte = payload[1]
        rawPayload = payload
    }

    fun getFirstByte(): Byte {
        return firstByte
    }

    fun getSecondByte(): Byte {
        return secondByte
    }

    override fun commandId(): Byte {
        return 2
    }

    companion object
}
