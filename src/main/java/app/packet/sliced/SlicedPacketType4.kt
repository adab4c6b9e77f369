/*
 * Drops the first payload byte to form body, keeping the whole payload for toBytes.
 */
package app.packet.sliced

import command.TappyRequest

class SlicedPacketType4(): TappyRequest() {

    private var body: ByteArray = byteArrayOf()

    private var rawPayload: ByteArray = byteArrayOf()

    override fun toBytes(): ByteArray {
        return rawPayload
    }

    override fun fromBytes(payload: ByteArray) {
        // A one-byte payload such as [9] gives an empty body, and an empty payload does not throw
        // either.
        body = payload.sliceArray(1 until payload.size)
        rawPayload = payload
    }

    fun getBody(): ByteArray {
        return body
    }

    override fun commandId(): Byte {
        return 0x04
    }

    companion object
}
