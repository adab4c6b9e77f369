/*
 * Reads the first two payload bytes into separate fields and keeps the whole payload for toBytes.
 */
package app.packet.sliced

import command.TappyRequest

class TwoBytePacket(): TappyRequest() {

    private var firstByte: Byte = 0
    private var secondByte: Byte = 0

    private var rawPayload: ByteArray = byteArrayOf()

    override fun toBytes(): ByteArray {
        return rawPayload
    }

    override fun fromBytes(payload: ByteArray) {
        // Bytes past the second are kept only in rawPayload; a one-byte payload sets firstByte
        // before the next index throws.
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
        return -1
    }

    companion object
}
