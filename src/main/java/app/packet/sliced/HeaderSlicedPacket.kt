/*
 * Splits a payload into its first byte and a body that begins at index two; toBytes returns the
 * unsplit array.
 */
package app.packet.sliced

import command.TappyRequest

class HeaderSlicedPacket(): TappyRequest() {

    private var headerByte: Byte = 0
    private var body: ByteArray = byteArrayOf()

    private var rawPayload: ByteArray = byteArrayOf()

    override fun toBytes(): ByteArray {
        return rawPayload
    }

    fun getHeaderByte(): Byte {
        return headerByte
    }

    override fun fromBytes(payload: ByteArray) {

        // An empty payload throws here; a one- or two-byte payload yields an empty body, because
        // the slice range then starts at or past the end.
        headerByte = payload[0]

        // The body starts after the header byte and the byte following it.
        body = payload.sliceArray(2 until payload.size)

        rawPayload = payload
    }

    fun getBody(): ByteArray {
        return body
    }

    override fun commandId(): Byte {
        return 0x09
    }

    companion object
}
